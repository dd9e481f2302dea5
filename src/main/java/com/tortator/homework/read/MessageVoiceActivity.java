/*
 * Records a voice message to an mp3 file with Mp3Recorder, plays it back with MediaPlay, and
 * uploads it with InjectUtil. All three use Constant.RECORD_PATH + workId + ".mp3", so they share
 * one file. Clicks toggle isRecording and isPlayRecording. Other actions stop recording or
 * playback through performClick on the matching button, so the flags and button backgrounds change
 * the same way as for a user tap. Timer ticks and upload callbacks run off the main thread and
 * only post messages to mHandler, which does the UI work. The listen and upload buttons stay
 * disabled until the first recording stops.
 */
package com.tortator.homework.read;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.Constant;
import com.gartatra.util.DialogFactory;
import com.tortator.phonereceiver.IEventPhone;
import com.tortator.phonereceiver.PhoneReceiver;
import com.tortator.service.MediaPlay;
import com.altavio.frm.youxuetongs.add.AddResultDialog;
import com.altavio.youxuetong.R;
import com.zalterix.moments.util.MaterialResultDialogUtil;
import com.zalterix.moments.util.Mp3Recorder;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MessageVoiceActivity extends BaseActivity implements View.OnClickListener, IEventPhone {

	static final int ANIMATION_DURATION = 600;
	private TextView txtRecord;
	private Animation operatingAnim;
	/**
	 * These codes share mHandler with SHOW_DIALOG, DIS_DIALOG, SERVER_ERROR and SERVER_EXCEPTION,
	 * so all of them must stay distinct.
	 */
	private static final int UPLOAD_SUCCESS = 6;
	private static final int UPLOAD_FAILURE = 7;
	private static final int UPLOAD_DURATION = 8;
	private AddResultDialog addResultDialog;

	private String workId = null;
	private String engHomeWorkStudentId = null;
	private TopNavigationBar topBar = null;

	/**
	 * Counts whole seconds of the current recording. It starts at -1 because the timer's first
	 * tick fires at once and raises it to 0.
	 */
	private int duration = -1;
	private TextView btnListening;
	private TextView btnUpLoad;
	private boolean isPlayRecording;
	private boolean isRecording;
	private RelativeLayout rlListening;
	private RelativeLayout rlUpload;

	private Dialog mDialog = null;
	private static final int SHOW_DIALOG = 0;
	private static final int DIS_DIALOG = 1;
    private static final int SERVER_ERROR = 3;
	private static final int SERVER_EXCEPTION = 5;
 

	private Timer timer;
	private TimerTask task;
	private PhoneReceiver phoneReceiver;
	private MediaPlay mediaPlay;
	private Mp3Recorder mp3Recorder;
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there even for
	 * messages sent from the Timer or upload threads.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG: {
				showRequestDialog((String) msg.obj);
			}
				break;
			case DIS_DIALOG: {
				disDialog();
			}
				break;
			case SERVER_ERROR:
				disDialog();
				Toast.makeText(MessageVoiceActivity.this, "服务器出错",
						Toast.LENGTH_SHORT).show();
				Log.e("FragmentEng", "出错");
				break;

			case SERVER_EXCEPTION:
				disDialog();
				Toast.makeText(MessageVoiceActivity.this, "服务器或网络异常",
						Toast.LENGTH_SHORT).show();
				break;

			case UPLOAD_SUCCESS: {
				disDialog();
				MaterialResultDialogUtil.showDialog(MessageVoiceActivity.this, "留言上传成功","确定");

				Log.i("setMyListener", "上传成功");
			}
				break;

			case UPLOAD_FAILURE: {
				disDialog();
				MaterialResultDialogUtil.showDialog(MessageVoiceActivity.this, "留言上传失败","确定");
			}
				break;
			// Each tick adds one second and shows it; on the third tick duration is 2, and
			// getTimeFromInt(2000) gives "0:02". A tick that arrives after recording stopped
			// cancels the task and resets the counter.
			case UPLOAD_DURATION: {
				duration++;
				TextView txt = (TextView) findViewById(R.id.txt_duration);
				if (txt != null) {
					txt.setText(getTimeFromInt(duration * 1000));
				}
				if (!isRecording) {
					task.cancel();
					duration = -1;
				}
			}
				break;

			}
		}
	};
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_voice);

		initView();
		initData();
	}

	public void initView() {
		topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		Typeface mTypeface = Typeface.createFromAsset(this.getAssets(), "font/Roboto-Thin.ttf");
		TextView txt = (TextView) findViewById(R.id.txt_duration);
		txt.setTypeface(mTypeface);

		btnListening = (TextView) findViewById(R.id.btn_listening);
		btnListening.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Starting playback while recording first stops the recording through its own
				// click handler, so the file is closed before it is played.
				if (isRecording) {
					txtRecord.performClick();
				}
				// True restarts the file from the beginning and false pauses it. The completion
				// listener clears the flag, so the next tap plays the file again instead of
				// pausing.
				isPlayRecording = !isPlayRecording;
				if (isPlayRecording) {
					if (mediaPlay != null && workId != null) {
						mediaPlay
								.setMediaPath(Constant.RECORD_PATH + workId + ".mp3");
						mediaPlay.playMedia();
						mediaPlay
								.setMyCompletionListener(new MediaPlay.onMyCompletionListener() {

									@Override
									public void onCompletion() {
										isPlayRecording = false;
									}
								});
					}
				} else {
					mediaPlay.playPause();
				}
			}
		});
		btnUpLoad = (TextView) findViewById(R.id.btn_upload);
		btnUpLoad.setOnClickListener(this);
		rlListening = (RelativeLayout) findViewById(R.id.rl_listening);
		rlUpload = (RelativeLayout) findViewById(R.id.rl_upload);
		// Both buttons become clickable only in the record button's stop branch, so there is
		// always a finished file to play or send.
		btnUpLoad.setClickable(false);
		btnListening.setClickable(false);

	}

	public void initData() {

		initLoading();
		Intent intent = getIntent();
		try {
			// ReadActivity passes both ids as strings.
			workId="Message"+intent.getStringExtra("WorkId");
			// If the WorkId extra is missing, string concatenation turns workId into
			// "Messagenull", and that name is still used as the file name.
			engHomeWorkStudentId = intent.getStringExtra("EngHomeWorkStudentId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// MediaPlay must exist before registerReceiver, because the phone receiver is given its
		// MediaPlayer.
		mediaPlay = new MediaPlay();
		registerReceiver(mediaPlay.getMediaPlayer());

		mp3Recorder = new Mp3Recorder();
		mp3Recorder.setSavePath(Constant.RECORD_PATH + workId + ".mp3");
		mp3Recorder.setOnFinishedRecordListener(new Mp3Recorder.OnFinishedRecordListener() {

			@Override
			public void onFinishedRecord(String audioPath) {
			}
		});

	}
	/**
	 * 注册广播，接收来电广播
	 * 
	 */
	public void registerReceiver(MediaPlayer mediaPlayer) {
		// 添加广播接收
		phoneReceiver = new PhoneReceiver(this, mediaPlayer);
		// Listens for outgoing calls and phone state changes. The PhoneReceiver gets this activity
		// as its IEventPhone, which is how phoneState is reached.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		filter.addAction("android.intent.action.PHONE_STATE");
		registerReceiver(phoneReceiver, filter);
	}

	/**
	 * Undoes what initData and recording set up: the receiver, playback, an active recording and
	 * the tick timer.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (phoneReceiver != null) {
			this.unregisterReceiver(phoneReceiver);
		}
		if (mediaPlay != null) {
			mediaPlay.playStop();
		}
		if (isRecording) {
			try {
				mp3Recorder.stopRecording();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	public void initLoading() {
		txtRecord = (TextView) findViewById(R.id.img_rotate);
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		txtRecord.setOnClickListener(new View.OnClickListener() {

			// The first tap starts recording and a new Timer that posts UPLOAD_DURATION every 1000
			// ms from time 0. The next tap stops the recorder, enables listening and upload, and
			// cancels the tick task.
			public void onClick(View v) throws IllegalStateException {
				isRecording = !isRecording;
				Log.e("btnRecord", "" + isRecording);
				if (isRecording) {
					try {
						mp3Recorder.startRecording();
						txtRecord.setBackgroundResource(R.drawable.voice_record_yellow);
						timer = new Timer();
						task = new TimerTask() {
							@Override
							public void run() {
								Message message = new Message();
								message.what = UPLOAD_DURATION;
								mHandler.sendMessage(message);
							}
						};
						timer.schedule(task, 0, 1000);
					} catch (IOException e) {

					}
				} else {
					try {
						mp3Recorder.stopRecording();
						txtRecord.setBackgroundResource(R.drawable.voice_record_green);
						btnUpLoad
								.setBackgroundResource(R.drawable.voice_upload_green);
						btnUpLoad.setClickable(true);
						btnListening
								.setBackgroundResource(R.drawable.voice_listen_green);
						btnListening.setClickable(true);
						duration = -1;
						task.cancel();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void phoneState() {
		if (isRecording) {
			txtRecord.performClick();
		} else if (isPlayRecording) {
			btnListening.performClick();
		}
		Log.e("ReadActivity", "电话监听");
	}

	/**
	 * Dismisses any dialog already showing, so at most one progress dialog is open at a time.
	 */
	private void showRequestDialog(String str) {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = DialogFactory.creatRequestDialog(this, str);
		mDialog.show();
	}

	private void disDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Playback and recording are stopped before uploading so the file is complete. The
		// listener only forwards results to mHandler, because InjectUtil calls it from its worker
		// thread.
		case R.id.btn_upload: {
			if (isPlayRecording) {
				btnListening.performClick();
			}
			if (isRecording) {
				txtRecord.performClick();
			}
			InjectUtil injectUtil = new InjectUtil();
			injectUtil.setMyListener(new InjectUtil.onUpLoadCompleteListener() {

				@Override
				public void onUpLoadSuccess() {
					mHandler.sendEmptyMessage(UPLOAD_SUCCESS);
				}

				@Override
				public void onUpLoadFailure() {
					Log.i("setMyListener", "上传失败");
					mHandler.sendEmptyMessage(UPLOAD_FAILURE);
				}

			});

			// "" + engHomeWorkStudentId sends the text "null" when the id extra was absent.
			injectUtil.upLoadFile((Constant.RECORD_PATH + workId + ".mp3"),
					"" + engHomeWorkStudentId, "upLoadCheckHomeWrokAudio");
			// The progress dialog is queued after the upload thread has started, and
			// UPLOAD_SUCCESS or UPLOAD_FAILURE later closes it with disDialog.
			Message msg = Message.obtain();
			msg.what = SHOW_DIALOG;
			msg.obj = "正在上留言...";
			mHandler.sendMessage(msg);
		}
			break;
		}
	}

    /**
     * Turns milliseconds into m:ss, for example 75000 gives s 75, then m 1 and s 15, so "1:15".
     * Values of zero or less give "0:00". Minutes are not capped, so 3600000 gives "60:00".
     */
    public String getTimeFromInt(int time)
    {
        if(time <= 0)
            return "0:00";
        int s = time / 1000;
        int m = s / 60;
        s = s % 60;
        String sm, ss;
        sm = String.valueOf(m);
        ss = String.valueOf(s < 10 ? ("0" + s) : s);
        return sm + ":" + ss;
    }
}
