/*
 * A video player panel built as a LinearLayout: it inflates its own layout, wires every control,
 * and mirrors playback state on screen. A player object set through setMediaOnPlayListener is
 * asked whether it is playing and told to play or seek. Progress, completion and stop come back
 * through the MediaOnStateListener callbacks, which redraw the seek bar, the time labels and the
 * play icon. Taps on the video toggle the bottom panel, and a Handler hides it again six seconds
 * later. Orientation changes are reported to a FullScreenClickListener, and the resize methods
 * refit the surface and window flags. inintMySurface needs the Activity given to the constructor.
 */
package com.ixvolin.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableLayout;
import android.widget.TextView;

import com.example.surfacevideo.R;
import com.ixvolin.mediaplayer.listener.SelectClickListener;

/**
 * One onClick serves every control registered in initListener, telling them apart by view id.
 */
public class SurfaceVideoViewSelect extends LinearLayout implements
OnClickListener, MediaOnStateListener {
	
	private TextView txtCurrentTime;
	private TextView txtTotalTime;
	private TextView txtSelectVideo;
	private ProgressBar progressBar;
	private SeekBar seekBar;
	private TextView txtPlay;
	private ImageView imgDefault;
	private SurfaceView surfaceView;
	private TableLayout tableLayout;
	private TableLayout tableLayoutTop;
	private TextView txtBack;
	private TextView txtPlayBtn;
	private ImageView imgScreen;
	private FrameLayout frameVideo;
	private Runnable runnable;
	/**
	 * Built with no Looper argument, so it posts to the thread that constructed the view; it runs
	 * only the auto-hide tasks.
	 */
	private Handler handler = new Handler();
	private Context context;
	private Activity activity;
	private MediaOnPlayListener mediaOnPlayListener;
	private MediaOnStateListener mediaOnStateListener;

	public MediaOnPlayListener getMediaOnPlayListener() {
		return mediaOnPlayListener;
	}

	public void setMediaOnPlayListener(MediaOnPlayListener mediaOnPlayListener) {
		this.mediaOnPlayListener = mediaOnPlayListener;
	}

	/**
	 * Every findViewById result is dereferenced later without a null check, so the inflated layout
	 * must contain all of these ids.
	 */
	public SurfaceVideoViewSelect(Context context, Activity activity) {
		super(context);
		this.context = context;
		this.activity = activity;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.surface_video_view, this);
		txtCurrentTime = (TextView) findViewById(R.id.currenttime);
		txtTotalTime = (TextView) findViewById(R.id.totaltime);
		txtSelectVideo = (TextView)findViewById(R.id.txt_select_video);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		txtPlay = (TextView) findViewById(R.id.icon_play);
		imgDefault = (ImageView) findViewById(R.id.defalut);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceView.setKeepScreenOn(true);
		txtBack = (TextView) findViewById(R.id.txt_back);
		txtPlayBtn = (TextView) findViewById(R.id.txt_play);
		imgScreen = (ImageView) findViewById(R.id.img_screen);
		frameVideo = (FrameLayout) findViewById(R.id.frame_video);
		tableLayout = (TableLayout) findViewById(R.id.controlPanel);
		tableLayoutTop = (TableLayout) findViewById(R.id.controlPanelTop);
		tableLayoutTop.setVisibility(View.INVISIBLE);
		txtPlayBtn.setVisibility(View.GONE);
		// Must run after the lookups above, because it sets listeners on those fields.
		initListener();
		txtPlay.setVisibility(View.INVISIBLE);
		// Picks the fullscreen icon from the current orientation: landscape shows the shrink
		// image, portrait the enlarge image, and any other value leaves the layout's image.
		int mOrientation = getResources().getConfiguration().orientation;
		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			imgScreen.setImageResource(R.drawable.en_alphabet_bg_video_to_small);
		} else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			imgScreen.setImageResource(R.drawable.en_alphabet_bg_video_to_full);
		}

	}
	
	private SelectClickListener selectClickListener;
	public SelectClickListener getSelectClickListener() {
		return selectClickListener;
	}

	public void setSelectClickListener(SelectClickListener selectClickListener) {
		this.selectClickListener = selectClickListener;
	}
	

	/**
	 * 触屏事件
	 * 
	 */

	private ScreenClickListener screenClickListener;

	public ScreenClickListener getScreenClickListener() {
		return screenClickListener;
	}

	public void setScreenClickListener(
			ScreenClickListener screenClickListener) {
		this.screenClickListener = screenClickListener;
	}


	/**
	 * 横竖屏结果回调
	 *
	 */

	private FullScreenClickListener fullScreenClickListener;
	public FullScreenClickListener getFullScreenClickListener() {
		return fullScreenClickListener;
	}

	public void setFullScreenClickListener(
			FullScreenClickListener fullScreenClickListener) {
		this.fullScreenClickListener = fullScreenClickListener;
	}
	private void initListener() {
		txtBack.setOnClickListener(this);
		txtPlay.setOnClickListener(this);
		txtSelectVideo.setOnClickListener(this);
		imgScreen.setClickable(true);
		imgScreen.setOnClickListener(this);
		txtPlayBtn.setOnClickListener(this);
		frameVideo.setOnClickListener(this);
		// A View holds one click listener, so the anonymous toggle listener set on surfaceView
		// further down replaces this one.
		surfaceView.setOnClickListener(this);

		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// A drag released before setMediaOnPlayListener is ignored.
				if (mediaOnPlayListener != null) {
					// Passes both raw progress and max so the receiver can scale; with the default
					// max of 100, a release at 50 is the halfway point.
					mediaOnPlayListener.onSeek(seekBar.getProgress(),
							seekBar.getMax());
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});

		// Shared auto-hide task that hides the play icon and both panels; the tap handler
		// schedules it.
		runnable = new Runnable() {

			public void run() {
				txtPlay.setVisibility(View.INVISIBLE);
				tableLayout.setVisibility(View.INVISIBLE);
				tableLayoutTop.setVisibility(View.INVISIBLE);
			}
		};
		surfaceView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips the bottom panel and play icon together, so they always show or
				// hide as a pair.
				if (tableLayout.getVisibility() == View.VISIBLE) {
					tableLayout.setVisibility(View.INVISIBLE);
					txtPlay.setVisibility(View.INVISIBLE);
				} else {
					tableLayout.setVisibility(View.VISIBLE);
					txtPlay.setVisibility(View.VISIBLE);
				}

				if (mediaOnPlayListener != null) {
					if (mediaOnPlayListener.onIsPlaying()) {
						// With no player set, the icon falls back to the pause image.
						txtPlay.setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.en_alphabet_bg_video_playing));

					} else {
						txtPlay.setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.en_alphabet_bg_video_pause));
					}
				} else {

					txtPlay.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.en_alphabet_bg_video_pause));
				}
				// Removing first restarts the timer, so the panel hides six seconds after the
				// latest tap rather than the first.
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, 6000);

			}
		});

	}

	/**
	 * Registers the surface callback and sizes the buffer to 16:9. In portrait a 1080-pixel-wide
	 * screen gives 1080 by 607 (607.5 truncated). In landscape a 1080-pixel height gives 1920 by
	 * 1080.
	 */
	public void inintMySurface(Callback callback) {

		/** 设置surfaceview播放的时候width和height */
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(callback);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		DisplayMetrics outMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		if (isScreenPortrait()) {
			surfaceHolder.setFixedSize(outMetrics.widthPixels,
					(int) (outMetrics.widthPixels * 9.0 / 16));
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		} else {
			surfaceHolder.setFixedSize((int) (outMetrics.heightPixels * 16.0 / 9),
					outMetrics.heightPixels);
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		}

	}

	@Override
	public void onClick(View v) {
        // The orientation is only forwarded, and both branches send the same value, so the
        // listener decides which way to switch; an undefined orientation sends nothing.
        if (v.getId()==R.id.img_screen) {
			int mOrientation = getResources().getConfiguration().orientation;
			if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) { // 竖屏

				if (fullScreenClickListener!=null) {
					fullScreenClickListener.onClick(mOrientation);
				}
			} else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) { // 全屏
				if (fullScreenClickListener!=null) {
					fullScreenClickListener.onClick(mOrientation);
				}
			}
		} else if (v.getId() == R.id.icon_play) {
			imgDefault.setVisibility(View.INVISIBLE);
			// The listener gets the same onPlay call either way; this branch only picks which
			// image and controls show.
			if (mediaOnPlayListener!=null && mediaOnPlayListener.onIsPlaying()) {
				mediaOnPlayListener.onPlay();
				progressBar.setVisibility(View.GONE);
				txtPlay.setVisibility(View.VISIBLE);
				txtPlay.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.en_alphabet_bg_video_pause));

			} else {
				// This branch also runs when mediaOnPlayListener is null, so a play press before a
				// listener is set only updates the controls.
				if (mediaOnPlayListener != null) {
					mediaOnPlayListener.onPlay();
				}
				txtPlay.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.en_alphabet_bg_video_playing));
				txtPlay.setVisibility(View.VISIBLE);
				seekBar.setVisibility(View.VISIBLE);
				surfaceView.setVisibility(View.VISIBLE);
				tableLayout.setVisibility(View.INVISIBLE);
				txtPlay.setVisibility(View.INVISIBLE);
			}

			// first is a one-shot latch: the first play press after construction, onComplete or
			// onStop hides the icon and panel after 300 ms.
			if (first == 0) {
				first = 1;
				Runnable run = new Runnable() {

					@Override
					public void run() {
						txtPlay.setVisibility(View.INVISIBLE);
						tableLayout.setVisibility(View.INVISIBLE);
					}
				};
				handler.postDelayed(run, 300);
			}

		} else if (v.getId() == R.id.frame_video) {

			// A tap on the frame is forwarded to the surface's toggle listener, so both areas
			// behave alike.
			surfaceView.performClick();
		}else if (R.id.txt_select_video == v.getId()) {

            if (selectClickListener != null) {
                selectClickListener.onClick();
            }
        }
	}

	private int first = 0;

	@Override
	public void onPrepare(int position, int duration) {

		// Scales time onto the bar: max 100, position 30000 and duration 120000 give 25. Both
		// values are divided by 1000 before formatting, so they are in milliseconds. A duration of
		// 0 throws ArithmeticException.
		int max = seekBar.getMax();
		seekBar.setProgress((max * position) / duration);
		txtCurrentTime.setText(DateTimeUitl.formatTime(position / 1000));
		txtTotalTime.setText(DateTimeUitl.formatTime(duration / 1000));
		progressBar.setVisibility(View.INVISIBLE);
		imgDefault.setVisibility(View.INVISIBLE);
		txtPlay.setVisibility(View.VISIBLE);
	}

	@Override
	public void onComplete(boolean isoncomplete) {
		// Returns the controls to the start state with the pause image. Resetting first re-arms
		// the 300 ms hide for the next play.
		txtPlay.setVisibility(View.VISIBLE);
		txtPlay.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.en_alphabet_bg_video_pause));
		tableLayout.setVisibility(View.VISIBLE);
		seekBar.setProgress(0);
		txtCurrentTime.setText(DateTimeUitl.formatTime(0L));
		first = 0;
	}

	@Override
	public void onSecondaryProgress(int progress) {
		// Passed through unscaled, so the caller must give it in the seek bar's own range.
		seekBar.setSecondaryProgress(progress);
	}

	@Override
	public void updateProgress(int position, int duration) {

		int max = seekBar.getMax();
		// Same scaling as onPrepare, but control visibility is left alone so periodic updates do
		// not reveal hidden controls.
		seekBar.setProgress((max * position) / duration);
		txtCurrentTime.setText(DateTimeUitl.formatTime(position / 1000));

	}

	@Override
	public void onStop() {
		// While playing, the simulated icon click goes through onClick's playing branch, which
		// calls onPlay and shows the pause image.
		if (mediaOnPlayListener !=null && mediaOnPlayListener.onIsPlaying()) {
			txtPlay.performClick();
		}
		imgDefault.setVisibility(View.VISIBLE);

		first = 0;
	}

	@Override
	public void onStart() {
		// Starts through the same path as a user press on the play icon.
		startPlay();
	}
	
	
	public void setScreenFullVisible(int type) {
		imgScreen.setVisibility(type);
		
	}
	/**
	 * type is ignored; the click reports whatever orientation is current.
	 */
	public void fullScreenPerform(int type) {
		imgScreen.performClick();
	}

	public void setTextPlayVisible(int type) {
		txtPlay.setVisibility(type);
	}
	public void setTextPlayClickable(boolean isClick) {
		txtPlay.setClickable(isClick);
	}
	public void setSelectVideoVisible(int type) {
		txtSelectVideo.setVisibility(type);
	}
	
	public void setSurfaceViewVisible(int type) {
		if (surfaceView != null) {
			surfaceView.setVisibility(type);
		}
		
	}
	private void startPlay() {
		
			// Making the icon clickable first lets onStart work even after
			// setTextPlayClickable(false).
			txtPlay.setClickable(true);
			txtPlay.performClick();
		
	}
	
	public boolean isScreenPortrait() {

		// Any orientation other than landscape, undefined included, counts as portrait.
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		} else { 
			return false;
		}

	}
	public void resetWindowSizeOnPortrait(){
		
		// Copies the frame's current params, then makes it full width with content height for the
		// portrait layout.
		LayoutParams layoutParams = new LayoutParams(frameVideo
				.getLayoutParams());
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		layoutParams.width = LayoutParams.FILL_PARENT;
		frameVideo.setLayoutParams(layoutParams);
		
		
	}
	public void resetWindowSizeOnLandscape(int mVideoWidth, int mVideoHeight) {

		// The early return on a zero dimension keeps the divisions below from dividing by zero.
		if (mVideoWidth == 0 || mVideoHeight == 0) {
			return;
		}
		activity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics outMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

		int widthPixels = outMetrics.widthPixels;
		int heightPixels = outMetrics.heightPixels;
		// Black fills the area that the resized surface leaves uncovered.
		frameVideo.setBackgroundColor(Color.parseColor("#000000"));
		LayoutParams layoutParams = new LayoutParams(frameVideo
				.getLayoutParams());
		layoutParams.height = LayoutParams.FILL_PARENT;
		layoutParams.width = LayoutParams.FILL_PARENT;
		frameVideo.setLayoutParams(layoutParams);
		// A video that fits is scaled to the screen height, keeping its aspect: 640 by 360 on a
		// 1920 by 1080 screen becomes 1920 by 1080.
		if (mVideoWidth <= widthPixels && mVideoHeight <= heightPixels) {
			surfaceView.getHolder().setFixedSize(
					mVideoWidth * outMetrics.heightPixels / mVideoHeight,
					outMetrics.heightPixels);
		} else {
			// A video larger than the screen shrinks by the larger ratio, so both sides fit: 2000
			// by 800 on 1920 by 1080 gives ratio 1.0417 and 1920 by 768.
			float wRatio = (float) mVideoWidth / (float) widthPixels;
			float hRatio = (float) mVideoHeight / (float) heightPixels;
			float ratio = Math.max(wRatio, hRatio);
			int width = (int) Math.ceil((float) mVideoWidth / ratio);
			int height = (int) Math.ceil((float) mVideoHeight / ratio);
			surfaceView.getHolder().setFixedSize(width, height);
		}

	}
	public void resetSurfaceView(int i) {

		// 1 restores portrait: enlarge icon, fullscreen flag cleared, 16:9 height from the screen
		// width.
		if (i == 1) {
			imgScreen
					.setImageResource(R.drawable.en_alphabet_bg_video_to_full);
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			DisplayMetrics outMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay()
					.getMetrics(outMetrics);
			surfaceView.getHolder().setFixedSize(
					outMetrics.widthPixels,
					(int) (outMetrics.widthPixels * 9.0 / 16));

		} else if (i == 2) {
			// 2 switches to fullscreen with the shrink icon, using the same 16:9 size from width.
			// In landscape 1920 gives 1920 by 1080. Any other value changes nothing.
			imgScreen
					.setImageResource(R.drawable.en_alphabet_bg_video_to_small);
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			DisplayMetrics outMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay()
					.getMetrics(outMetrics);
			surfaceView.getHolder().setFixedSize(
					outMetrics.widthPixels,
					(int) (outMetrics.widthPixels * 9.0 / 16));
		}
	}
    
}
