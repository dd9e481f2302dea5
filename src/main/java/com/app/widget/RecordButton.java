/*
 * Records voice while the button is held and hands the Speex-encoded audio, as Base64, to an
 * OnRecordListener. A touch down vibrates and schedules a long-press runnable. If that runnable
 * fires, a dialog with a level bar, cancel icon and hint opens, and a SpeexRecorder starts on its
 * own thread with voiceHandler as its handler. Sliding up toggles cancel mode, and lifting the
 * finger calls finishRecord, which stops the recorder, checks length and data, and reports
 * duration, cancel flag and the current params. Two timers end the recording at the configured
 * maximum and show a countdown over its last 15 seconds.
 */
package com.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.Configure;
import com.app.core.MyApplication;
import com.gauss.recorder.SpeexRecorder;
import com.altavio.youxuetong.R;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RecordButton extends Button {	
	private Handler handler;
	private boolean isMoved;
	/**
	 * Never assigned, so it starts at 0 and the first run of mLongPressRunnable takes it to -1,
	 * leaving only isMoved to decide.
	 */
	private int mCounter;
	private int mLastMotionX;
	private int mLastMotionY;
	private Dialog recordIndicator;
	private View progressView ;
	private ProgressBar microProgress;
	private static ImageView cancelIcon;
	private static TextView hintText;
	Timer timer;
	private Timer countdownTimer;
	private OnRecordListener finishedListener;
	private SpeexRecorder recorderInstance;
	/**
	 * Static, like cancelIcon and hintText, so the cancel state and these dialog views are shared
	 * by every instance.
	 */
	private static boolean isCancle;
	private Vibrator vibrator;
	private long startTime;
	private static final int MIN_INTERVAL_TIME = 1000;// 录音最短时间
	private static final int TOUCH_SLOP = 40;
	private Handler volumeHandler;
	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public RecordButton(Context context) {
		super(context);
		init();
	}
	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		init();
	}
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	public void setOnRecordListener(OnRecordListener listener) {
		this.finishedListener = listener;
	}
	private void init() {
		vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE); // 获取系统服务Vibrato
	}
	/**
	 * Created on the UI thread; each message's what becomes the level bar value, ignored while
	 * cancel mode is on.
	 */
	private Handler voiceHandler = new Handler(){	//定义一个handler
		
		@Override
		public void handleMessage(Message msg) {
			if (!isCancle) {
				microProgress.setProgress(msg.what);	
			}
		}
	};
	private boolean islongpress = false;
	private Runnable mLongPressRunnable = new Runnable() {
		public void run() {
			mCounter--;
			if (mCounter <= 0 && !isMoved) {
				initDialogAndStartRecord();//开始录音和出现对话框
				islongpress = true;
			}
		}
	};
	float y_start = 0;
	float y_end = 0;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			isMoved = false;
			islongpress = false;
			postDelayed(mLongPressRunnable, 800);
			// Waits 800 ms, buzzes 50 ms, pauses 40 ms, buzzes 30 ms, without repeating, so the
			// first buzz lands as the long press fires.
			long[] pattern = { 800, 50, 40, 30 }; // OFF/ON/OFF/ON...
			vibrator.vibrate(pattern, -1);
			y_start = event.getRawY();
			setBackgroundResource(R.drawable.nearcommentsendvoice_on);
			isCancle = false;
			break;

		case MotionEvent.ACTION_MOVE:
			// Moving more than TOUCH_SLOP px on either axis before the long press fires drops it,
			// so no recording starts.
			if ( !isMoved && ( Math.abs(mLastMotionX - x) > TOUCH_SLOP || Math.abs(mLastMotionY - y) > TOUCH_SLOP)) {
				// 如果手指移动了，则取消所有操作
				Log.d("RecordBtn", "\u624b\u79fb\u52a8\u4e86\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
				isMoved = true;
				removeCallbacks(mLongPressRunnable);
			}
			y_end = event.getRawY();
			// Uses raw screen y: sliding more than 40 px above the touch-down point turns cancel
			// mode on, and coming back within 40 px turns it off; the flag is what the listener
			// later receives.
			if (islongpress && !isCancle) {
				if (y_start - y_end> 40) {
					setBackgroundResource(R.drawable.nearcommentsendvoice_on);
					progressView.setVisibility(View.GONE);
					cancelIcon.setVisibility(View.VISIBLE);
					hintText.setText("释放取消发送");
					isCancle = true;
				}
			}
			if (islongpress && isCancle ) {
				if ((y_start - y_end)<=40) {
					cancelIcon.setVisibility(View.GONE);
					progressView.setVisibility(View.VISIBLE);
					hintText.setText("向上滑动取消");
					isCancle = false;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP://手指释放则结束录音和对话框，并开始提交录音
			removeCallbacks(mLongPressRunnable);
			setBackgroundResource(R.drawable.nearcommentsendvoice);
			// A system cancel is reported to the listener as a cancelled recording.
			if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				isCancle = true;
			}
			// Once the max-duration timer has fired, finishRecord was already posted from it, so
			// it is not run a second time.
			if (islongpress && !timeout) {
				finishRecord();
			}
			isCancle = false;
			time = 15;
			if (timer!=null) {
				timer.cancel();
				timer = null;
			}
			if (countdownTimer != null) {
				countdownTimer.cancel();
				countdownTimer = null;
			}
			timeout = false;
			break;
		}
		return true;
	}
	private Map<String, Object> params;
	public void initParams(Map<String, Object> params) {
		this.params = params;
	}
	private void initDialogAndStartRecord() {
		startTime = System.currentTimeMillis();
		recordIndicator = new Dialog(getContext(),R.style.like_toast_dialog_style);
		LayoutInflater li = LayoutInflater.from(getContext());
		progressView= li.inflate(R.layout.voiceprogress,null);
		microProgress=(ProgressBar)progressView.findViewById(R.id.near_comment_microprogress);
		cancelIcon = new ImageView(getContext());
		cancelIcon.setImageResource(R.drawable.cancelicon);
		cancelIcon.setVisibility(View.GONE);
		noticetv = new TextView(getContext());
		noticetv.setText("15秒后将自动发送");
		noticetv.setTextColor(Color.rgb(255, 255, 255));
		noticetv.setGravity(Gravity.CENTER_HORIZONTAL);
		noticetv.setVisibility(View.INVISIBLE);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(10,10,10,10);
		layout.addView(noticetv);
		layout.addView(progressView);
		layout.addView(cancelIcon);
		hintText = new TextView(getContext());
		hintText.setText("向上滑动取消");
		hintText.setTextColor(Color.rgb(255, 255, 255));
		hintText.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(hintText);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		recordIndicator.setContentView(layout,new WindowManager.LayoutParams(
		WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
		recordIndicator.setOnDismissListener(onDismiss);
		WindowManager.LayoutParams lp = recordIndicator.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.height = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.chatbannerdialog_with);
		lp.width = lp.height;
		startRecording();
		recordIndicator.show();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		// Timer threads cannot touch views, so both timers post to the handler given by
		// setHandler, which must be set before a long press. With a maximum of 60000 ms, recording
		// ends at 60 s and the countdown starts at 45 s, showing 15, 14 and so on each second; a
		// maximum under 15000 gives a negative delay, which Timer rejects.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if (islongpress) {
					timeout = true;
					handler.post(finishRecordrun);
				}
			}
		}, Long.parseLong(Configure.getMaxDurationTime()));
		countdownTimer = new Timer();
		countdownTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if (islongpress) {
					handler.post(noticetimerun);
				}
			}
		}, Long.parseLong((Configure.getMaxDurationTime()))-15000, 1000);
	}
	/**
	 * Written by the timer thread; keeps ACTION_UP from finishing a recording the timer already
	 * finished.
	 */
	private boolean timeout = false;
	private Runnable finishRecordrun = new Runnable() {
		
		@Override
		public void run() {
			finishRecord();
		}
	};
	private TextView noticetv;
	private Runnable noticetimerun = new Runnable() {
		
		@Override
		public void run() {
			noticetv.setVisibility(View.VISIBLE);
			// Shows the current count and then decrements it; ACTION_UP puts time back to 15.
			noticetv.setText(time+"秒后将自动发送");
			time --;
		}
	};
	private int time = 15;
	/**
	 * Stops before dismissing the dialog, and the dismiss listener stops the recorder again.
	 * Duration counts from dialog creation, not from touch down.
	 */
	private void finishRecord() {
		final byte[] bytes = stopRecording();//录音结束
		recordIndicator.dismiss();
		long intervalTime = System.currentTimeMillis() - startTime;
		// Under one second the audio is dropped and reported with null data and the cancelled flag
		// set.
		if (intervalTime < MIN_INTERVAL_TIME) {
			Toast.makeText(getContext(), "时间太短！", Toast.LENGTH_SHORT).show();
			finishedListener.onFinishedRecord(null, 0, true, null);
			return;
		}
		if (timer!=null) {
			timer.cancel();
			timer = null;
		}
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		if (bytes == null || bytes.length == 0) {
			Toast.makeText(getContext(), "录音失败，请确认关闭拦截设置", Toast.LENGTH_SHORT).show();
			finishedListener.onFinishedRecord(null, 0, true, null);
			return;
		}
		// Duration is whole seconds, truncated, so 2700 ms gives 2. params are cleared afterwards
		// so they apply to one recording.
		if (finishedListener != null) {			
			// 录音结束,处理录音
			finishedListener
					.onFinishedRecord(
							Base64.encodeToString(bytes, Base64.DEFAULT),
							(int) (intervalTime / 1000),isCancle,params);
			params = null;
		}
	}

	private void cancelRecord() {
		// 取消录音
		this.stopRecording();
		recordIndicator.dismiss();
		Toast.makeText(getContext(), "取消录音！", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 开始录音
	 */
	private void startRecording() {
		if (finishedListener != null) {
			finishedListener.onBeginRecord();
		}
		// Any earlier recorder is told to stop before it is replaced.
		if (recorderInstance != null) {
			recorderInstance.setRecording(false);
			recorderInstance = null;
		}
		recorderInstance = new SpeexRecorder();
		Thread th = new Thread(recorderInstance);
		th.start();
		recorderInstance.setRecording(true);
		recorderInstance.setHandler(voiceHandler);
	}

	/**
	 * 停止录音
	 */
	private byte[] stopRecording() {
		// Needs startRecording to have run first, or recorderInstance is null.
		recorderInstance.setRecording(false);
		return recorderInstance.getEncodebytes();
	}
	public void setParams(Map<String, Object> params) {
		this.params = params;
	}
	
	/**
	 * Stops the recorder whenever the dialog closes, including a dismissal outside finishRecord,
	 * which then triggers no listener callback.
	 */
	private DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			stopRecording();
		}
	};

	/**
	 * onFinishedRecord receives null data and 0 seconds when the recording is too short or empty.
	 */
	public interface OnRecordListener {
		public void onBeginRecord();
		public void onFinishedRecord(String recordData,
				int recordTime, boolean isCanceled, Map<String, Object> params);
	}

}
