/*
 * A LinearLayout that inflates the video layout, wires the play icon, back button, full-screen
 * toggle, seek bar and surface taps, and mirrors player state that is pushed to it. User actions
 * go out through MediaOnPlayListener (onPlay, onSeek, onIsPlaying), while the player calls back
 * through onPrepare, updateProgress, onSecondaryProgress, onComplete, onStop, onStart and
 * onReSize. The field first and a Handler together control when the controls auto-hide. The
 * surface callback is registered only by inintMySurface, which also sizes the surface for the
 * current orientation.
 */
package com.ixvolin.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.example.surfacevideo.R;
import com.ixvolin.mediaplayer.listener.BackClickListener;
import com.ixvolin.mediaplayer.listener.SurfaceViewReSizeListener;

/**
 * Video player view with play controls, seek bar and a full-screen toggle.
 */
public class SurfaceVideoViewSong extends LinearLayout implements View.OnClickListener ,MediaOnStateListener  ,SurfaceViewReSizeListener{
	/**
	 * Stays 0 until a play-icon click schedules the one-off 3-second auto-hide, then becomes 1;
	 * onComplete and onStop reset it to 0 so the next play schedules the hide again.
	 */
	private int first = 0;
	/**
	 * Posts the delayed tasks that hide the controls; created on the thread that constructs the
	 * view.
	 */
	private Handler handler = new Handler();
	private Context context;
	private Activity activity;
	private TextView txtBack;
	private TextView txtPlay;
	private TextView txtPlayBtn;
	private ImageView imgScreen;
	private ImageView imgDefault;
	private SeekBar seekBar;
	private TextView txtCurrentTime;
	private TextView txtTotalTime;
	private ProgressBar progressBar;
	private SurfaceView surfaceView;
	private TableLayout tableLayoutBottom;
	private TableLayout tableLayoutTop;
	private FrameLayout frameVideo;
	/**
	 * Every use of this listener is null-checked, so the view still updates its own icons when
	 * none is set.
	 */
	private MediaOnPlayListener mediaOnPlayListener;
	private MediaOnStateListener mediaOnStateListener;
	private ScreenClickListener screenClickListener;
	private BackClickListener backClickListener;
	/**
	 * Kept as a field so a surface tap can remove a pending hide before posting a new one.
	 */
	private Runnable runnable;
	public MediaOnPlayListener getMediaOnPlayListener() {
		return mediaOnPlayListener;
	}
	public void setMediaOnPlayListener(MediaOnPlayListener mediaOnPlayListener) {
		this.mediaOnPlayListener = mediaOnPlayListener;
	}
	public SurfaceVideoViewSong(Context context,Activity activity) {
		super(context);
		this.context = context;
		this.activity = activity;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.surface_video_view, this);
		txtCurrentTime = (TextView) findViewById(R.id.currenttime);
		txtTotalTime = (TextView) findViewById(R.id.totaltime);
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
		tableLayoutBottom = (TableLayout) findViewById(R.id.controlPanel);
		tableLayoutTop = (TableLayout) findViewById(R.id.controlPanelTop);
		// Hide the secondary play button
		txtPlayBtn.setVisibility(View.GONE);
		// Must run after the findViewById calls above, since it dereferences every one of those
		// views.
		initListener();
		// The play icon stays hidden until onPrepare or a surface tap shows it.
		txtPlay.setVisibility(View.INVISIBLE);
		// Get a existing screen orientation
		Configuration mConfiguration = this.getResources().getConfiguration();
		int orientation = mConfiguration.orientation;
		// A landscape start shows the shrink icon and a portrait start the enlarge icon; any other
		// orientation value keeps the layout's default image.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			imgScreen.setImageResource(R.drawable.en_alphabet_bg_video_to_small);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			imgScreen.setImageResource(R.drawable.en_alphabet_bg_video_to_full);
		}


	}

	public BackClickListener getBackClickListener() {
		return backClickListener;
	}
	public void setBackClickListener(BackClickListener backClickListener) {
		this.backClickListener = backClickListener;
	}
	public ScreenClickListener getScreenClickListener() {
		return screenClickListener;
	}
	public void setScreenClickListener(ScreenClickListener screenClickListener) {
		this.screenClickListener = screenClickListener;
	}

	private void initListener() {
		txtBack.setOnClickListener(this);
		txtPlay.setOnClickListener(this);
		imgScreen.setClickable(true);
		imgScreen.setOnClickListener(this);
		txtPlayBtn.setOnClickListener(this);
		frameVideo.setOnClickListener(this);
		surfaceView.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				// Fires only when the drag is released, not while it moves, and passes both
				// progress and max so the listener can scale the seek target itself.
				if (mediaOnPlayListener != null)
					mediaOnPlayListener.onSeek(bar.getProgress(), bar.getMax());
			}
			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			}
		});
		runnable = new Runnable() {
			@Override
			public void run() {
				txtPlay.setVisibility(View.INVISIBLE);
				tableLayoutBottom.setVisibility(View.INVISIBLE);
				tableLayoutTop.setVisibility(View.INVISIBLE);
			}
		};
		// This replaces the listener set on the surface above, so surface taps, including frame
		// taps forwarded by performClick, toggle the controls rather than reaching onClick.
		surfaceView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (tableLayoutBottom.getVisibility() == View.VISIBLE) {
					tableLayoutBottom.setVisibility(View.INVISIBLE);
					txtPlay.setVisibility(View.INVISIBLE);
					tableLayoutTop.setVisibility(View.INVISIBLE);
				} else {
					tableLayoutBottom.setVisibility(View.VISIBLE);
					txtPlay.setVisibility(View.VISIBLE);
					tableLayoutTop.setVisibility(View.VISIBLE);
				}
				// The icon drawable is refreshed on every tap so it matches the player's current
				// state.
				if (mediaOnPlayListener != null && mediaOnPlayListener.onIsPlaying()) {
					txtPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.en_alphabet_bg_video_playing));
				} else {
					txtPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.en_alphabet_bg_video_pause));
				}
				// Removing first means repeated taps restart the 6-second countdown instead of
				// stacking several hides.
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, 6000);
			}
		});
	}

	/**
	 * Registers the surface callback and sizes the surface for the current orientation.
	 */
	public void inintMySurface(SurfaceHolder.Callback callback) {
		SurfaceHolder holder = surfaceView.getHolder();
		holder.addCallback(callback);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Portrait uses a 16:9 box as wide as the screen, e.g. 1080 wide gives 1080*9/16 = 607
		// high; landscape goes full screen with width from height, e.g. 1080 high gives 1920 wide.
		if (isScreenPortrait()) {
			holder.setFixedSize(dm.widthPixels, (int) (dm.widthPixels * 9.0 / 16));
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			holder.setFixedSize((int) (dm.heightPixels * 16.0 / 9), dm.heightPixels);
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_screen) {
        //Get the current screen orientation
			Configuration mConfiguration = this.getResources().getConfiguration(); 
			int orientation = mConfiguration.orientation;
			// Requests the opposite orientation and swaps the icon; both branches size the surface
			// as width by width*9/16 from metrics read at the moment of the click.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// Set to portrait mode
				imgScreen.setImageResource(R.drawable.en_alphabet_bg_video_to_full);
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				DisplayMetrics dm = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
				surfaceView.getHolder().setFixedSize(dm.widthPixels, (int) (dm.widthPixels * 9.0 / 16));
				// Passes this view's hashCode as its identifier.
				if(screenClickListener!=null)
					screenClickListener.onClick(this.hashCode());
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				imgScreen.setImageResource(R.drawable.en_alphabet_bg_video_to_small);
				activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				DisplayMetrics dm = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
				surfaceView.getHolder().setFixedSize(dm.widthPixels, (int) (dm.widthPixels * 9.0 / 16));
				if(screenClickListener!=null)
					screenClickListener.onClick(this.hashCode());
			}

		} else if (v.getId() == R.id.icon_play) {
			imgDefault.setVisibility(View.INVISIBLE);
			// Both branches call onPlay, so onPlay acts as a toggle; the branch only decides the
			// icon: playing before the click gives the pause icon, otherwise the playing icon is
			// shown and the seek bar and surface are revealed.
			if (mediaOnPlayListener != null && mediaOnPlayListener.onIsPlaying()) {
				mediaOnPlayListener.onPlay();
				progressBar.setVisibility(View.GONE);
				txtPlay.setVisibility(View.VISIBLE);
				txtPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.en_alphabet_bg_video_pause));
			} else {
				if (mediaOnPlayListener != null)
					mediaOnPlayListener.onPlay();
				txtPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.en_alphabet_bg_video_playing));
				txtPlay.setVisibility(View.VISIBLE);
				seekBar.setVisibility(View.VISIBLE);
				surfaceView.setVisibility(View.VISIBLE);
			}
			// Hide the controls shortly after the first play
			if (first == 0) {
				// This local task is not the shared runnable field, so a surface tap's
				// removeCallbacks does not cancel it.
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						txtPlay.setVisibility(View.INVISIBLE);
						tableLayoutBottom.setVisibility(View.INVISIBLE);
						tableLayoutTop.setVisibility(View.INVISIBLE);
					}
				};
				handler.postDelayed(runnable, 3000);
				first = 1;
			}
		} else if (v.getId() == R.id.txt_back) {
			// A registered back listener takes over entirely; only without one does the activity
			// finish.
			if(backClickListener!=null)
				backClickListener.onClick();
			else
			activity.finish();
		} else if (v.getId() == R.id.frame_video) {
			surfaceView.performClick();
		}

	}

	/**
	 * Shows the position and duration once the media is prepared.
	 */
	@Override
	public void onPrepare(final int currentPosition, final int duration) {
		// Scales milliseconds to seek-bar units by multiplying before dividing, e.g. max 100,
		// position 30000 of 120000 gives 25; duration must be nonzero or the int division throws
		// ArithmeticException.
		int total = seekBar.getMax() * currentPosition / duration;
		seekBar.setProgress(total);
		// Positions arrive in milliseconds and are turned into whole seconds for formatting.
		txtCurrentTime.setText(DateTimeUitl.formatTime(currentPosition / 1000));
		txtTotalTime.setText(DateTimeUitl.formatTime(duration / 1000));
		progressBar.setVisibility(View.INVISIBLE);
		imgDefault.setVisibility(View.INVISIBLE);
		txtPlay.setVisibility(View.VISIBLE);
	}

	/**
	 * Media play complete; shows the controls and resets the progress.
	 */
	@Override
	public void onComplete(boolean complete) {
		// Controls are shown and not scheduled to hide, so they stay up after playback ends.
		txtPlay.setVisibility(View.VISIBLE);
		txtPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.en_alphabet_bg_video_pause));
		tableLayoutBottom.setVisibility(View.VISIBLE);
		tableLayoutTop.setVisibility(View.VISIBLE);
		seekBar.setProgress(0);
		txtCurrentTime.setText(DateTimeUitl.formatTime(0));
		first = 0;
	}
	@Override
	public void onSecondaryProgress(int position) {
		// Passed through unscaled, so position must already be in seek-bar units.
		seekBar.setSecondaryProgress(position);
	}
	@Override
	public void updateProgress(final int currentPosition, final int duration) {
		// Same scaling as onPrepare; the total time label is left as onPrepare set it.
		int total = seekBar.getMax() * currentPosition / duration;
		seekBar.setProgress(total);
		txtCurrentTime.setText(DateTimeUitl.formatTime(currentPosition / 1000));
	}
	@Override
	public void onStop() {
		// If still playing, simulating a play-icon click makes onPlay toggle playback off and
		// shows the pause icon.
		if (mediaOnPlayListener != null && mediaOnPlayListener.onIsPlaying()) {
			txtPlay.performClick();
		}
		imgDefault.setVisibility(View.VISIBLE);
		first = 0;
	}
	public void setTextPlayClickable(boolean clickable) {
		txtPlay.setClickable(clickable);
	}
	public void setScreenFullVisible(int visible) {
		imgScreen.setVisibility(visible);
		// Padding values are raw pixels, not density-scaled.
		txtTotalTime.setPadding(0, 26, 20, 26);
	}
	public boolean isScreenPortrait(){
	    Configuration mConfiguration = this.getResources().getConfiguration();
		int orientation = mConfiguration.orientation;
		// Any orientation other than landscape, including undefined, counts as portrait.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return false;
		}
		return true;
	}
	@Override
	public void onStart() {
		startPlay();
	}
	private void startPlay() {
		// Makes the icon clickable again in case setTextPlayClickable disabled it, then runs the
		// icon_play branch of onClick.
		txtPlay.setClickable(true);
		txtPlay.performClick();
	}
	public void setImageDefaultVisible(int visible) {
		imgDefault.setVisibility(visible);
	}
	@Override
	public void onReSize(int videoWidth, int videoHeight) {

		// Forces full screen whatever the orientation, then stretches the frame over the whole
		// display on a black background.
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// Stretch the video frame over the whole screen
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth, screenHeight);
		frameVideo.setBackgroundColor(Color.parseColor("#000000"));
		frameVideo.setLayoutParams(lp);
		// A video that fits is scaled to the screen height keeping its aspect, e.g. 640x360 on
		// 1920x1080 gives 640*1080/360 = 1920 wide.
		if (videoWidth <= screenWidth && videoHeight <= screenHeight) {// video fits: scale to screen height
			int w = videoWidth* dm.heightPixels / videoHeight;
			surfaceView.getHolder().setFixedSize(w, dm.heightPixels);
		} else {// video larger than screen: shrink to fit
			// The larger of the two ratios shrinks both sides by the same factor, e.g. 3840x1600
			// on 1920x1080 gives ratios 2.0 and 1.48, so 1920x800.
			float wRatio = (float) videoWidth / (float) screenWidth;
			float hRatio = (float) videoHeight / (float) screenHeight;
			float ratio = Math.max(wRatio, hRatio);
			int width = (int) Math.ceil((float) videoWidth / ratio);
			int height = (int) Math.ceil((float) videoHeight / ratio);
			surfaceView.getHolder().setFixedSize(width, height);
		}
	}
}
