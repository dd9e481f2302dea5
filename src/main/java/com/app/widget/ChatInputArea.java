/*
 * Builds a chat input bar that switches between the keyboard, an emoji panel, hold-to-talk voice
 * recording and a "plus" panel. Every button click goes through one shared click listener into
 * inputStateChanged, which toggles the soft keyboard through chageSoftInputState and then posts
 * visibility changes to mHandler. TabHost content factories build the emoji tabs as pages of
 * GridViews inside a ViewPager; a grid click comes back to onItemClick, which inserts an image
 * span or passes the click to an external listener. A touch-down on the record button starts a
 * SpeexRecorder 800 ms later, and finishRecord hands the Base64-encoded audio to RecordListener.
 * setRootParent must be called before recording or showAlertMenu, because both read mRootLayout.
 */
package com.app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.core.Configure;
import com.app.util.AudioUtil;
import com.app.util.DisplayUtil;
import com.app.util.FaceConvertUtil;
import com.app.util.StringUtils;
import com.tortator.util.SelectorUtil;
import com.gauss.recorder.SpeexRecorder;
import com.altavio.youxuetong.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;

/**
 * 聊天输入区（包含语音、文字、表情、其它（加号）出现的界面）
 */
public class ChatInputArea extends RelativeLayout implements AdapterView.OnItemClickListener {
	/**
	 * Used twice: as the ViewPager height of every emoji tab, and divided by the row count to size
	 * each grid cell. DisplayUtil.dip2px converts it to pixels before use.
	 */
	private static final int FACE_CONTAINER_HEIGHT = 240; // 表情容器高度，单位dp
	/**
	 * Hard cap applied while typing by the TextWatcher and used to clamp the cursor after an emoji
	 * insert. It is separate from maxInputWords, which is checked only when the user presses send.
	 */
	private static final int MAX_WORDS_COUNT = 180; //输入框最大输入字数
	/**
	 * Set on record touch-down and cleared in reInitRecord. While it is true, the shared click
	 * listener ignores every click.
	 */
	private boolean isRecording = false;
	private Button mBtnFromFile,mBtnTakePhoto;
	/**
	 * Built on the first showAlertMenu call and reused after that. Its two buttons share
	 * mOnClickListener, and the matching cases dismiss the dialog.
	 */
	private AlertDialog mAlertMenu=null;

	public boolean getIsRecording() {
		return isRecording;
	}
	
	/**
	 * Optional external handler from setSoundButtonHandler. It gets what=1 when a recording
	 * gesture starts and what=0 on reset, and is null-checked before each use.
	 */
	private Handler handler;
	/**
	 * Created in init. Message 1 disables the edit text for the duration of a recording and
	 * message 0 enables it again.
	 */
	private Handler editHandler;
	/**
	 * 关联聊天输入区决定键盘出现后的布局
	 */
	private ViewGroup mRootLayout;
	
	/**
	 * "是否支持额外表情，黄脸以外的表情"
	 * true:支持,false:不支持(默认)
	 */
	private boolean mSupportExtFace = false;
	/**
	 * "是否支持闪照"
	 * true:支持(属性默认),false:不支持
	 */
	private boolean mSupportBurn = false;
	/**
	 * 输入文字最大数
	 */
	private int maxInputWords = 0;
	/**
	 * 闪照状态
	 * true:开
	 * false:关,默认
	 */
	private boolean burnType = false;
	/**
	 * 表情按钮同级布局
	 */
	private ViewGroup mLayoutFace;

	/**
	 * 声音按钮同级布局
	 */
	private ViewGroup mLayoutSound;
	/**
	 * 加号按钮同级布局
	 */
	private ViewGroup mLayoutOther;
	/**
	 * 编辑框外层布局
	 */
	private ViewGroup mBkEditLayout;
	// 切换输入状态的按钮
	private ImageView mBtnSound;
	private ImageView mBtnText;
	private ImageView mBtnFace;
	private ImageView mBtnInput;
	private ImageView mBtnOther;
	private ImageView mBtnSoundRecord;
	/**
	 * 新增发照片及相册按钮
	 */
	private ImageView mBtnPhoto;
	private ImageView mBtnAlbum;
	private ImageView mBtnModel;
	/**
	 * 发送按钮
	 */
	private TextView mBtnSend;
	/**
	 * 语音状态的图标
	 */
	private ImageView mSoundRecordState;
	/**
	 * 语音状态的说明文字
	 */
	private TextView mRecordText;
	private EditText mEditText;
	private ImageView faceDel;
	private InputMethodManager mInputMethodManager;

	/**
	 * Touch-down point in view coordinates. A later move of more than 50 px on either axis sets
	 * isMoved.
	 */
	private int mLastMotionX;
	private int mLastMotionY;

	private boolean isCancel = false;
	private boolean isMoved = false;

	/**
	 * Raw screen Y at touch-down and at the latest move. Their difference decides whether the
	 * gesture is in the cancel state.
	 */
	private float y_start = 0;
	private float y_end = 0;
	private TextView mTime;
	private PopupWindow mPopupWindow = null;

	/**
	 * A new timer and task are made for each recording and are cancelled and nulled in
	 * finishRecord, because a cancelled java.util.Timer or TimerTask cannot be scheduled again.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Recording limit in seconds. The countdown text shows MAX_SEC minus the elapsed ticks.
	 */
	private final int MAX_SEC = 60;
	/**
	 * Timer ticks since recording began. The TimerTask thread writes it, and the posted UI
	 * runnable reads it.
	 */
	private int recordTime = 0;


	private Context context;
	/**
	 * Kept so that repeated over-length warnings replace the text of one toast instead of queuing
	 * new ones.
	 */
	private Toast toast;

	/**
	 * Code-only constructor: initAttr is skipped, so extended faces and burn stay false and init
	 * sets maxInputWords to 200.
	 */
	public ChatInputArea(Context context) {
		super(context);
		this.context = context;
		init(context);
	}

	/**
	 * Attributes are read before init because init depends on mSupportExtFace (send button, plus
	 * button, face tabs) and on maxInputWords.
	 */
	public ChatInputArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initAttr(context, attrs);
		init(context);
	}

	public ChatInputArea(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initAttr(context, attrs);
		init(context);
	}

	/**
	 * Reads the ChatBannerView styleable by position: 0 is the maximum word count, 1 is burn
	 * support (default true), 2 is extended-face support (default false).
	 */
	private void initAttr(Context context, AttributeSet attr) {
		if (attr != null) {
			TypedArray array = context.obtainStyledAttributes(attr,
					R.styleable.ChatBannerView);
			if (array != null) {
				maxInputWords = array.getInteger(0, 0);//输入控件最大输入字数
				mSupportExtFace = array.getBoolean(2, false);//是否支持额外表情
				mSupportBurn = array.getBoolean(1, true);//是否支持闪照
			}
			array.recycle();
		}
	}
	/**
	 * Current line limit of the edit text. The watcher compares against it so setMaxLines runs
	 * only when the field switches between empty (1 line) and non-empty (4 lines).
	 */
	private int maxLines = 1;

	/**
	 * Inflates the layout into this view, looks up the children, installs the text watcher and the
	 * send and delete handlers, and then wires the click listeners and face tabs. Views must be
	 * found before setWidgetOnClickListener runs. initFaces relies on mSupportExtFace, which
	 * initAttr has already set.
	 */
	private void init(Context ctx) {
		LayoutInflater.from(ctx).inflate(R.layout.chat_input_area, this, true);
		mInputMethodManager = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		mLayoutSound = (ViewGroup) findViewById(R.id.lySound);
		mLayoutOther = (ViewGroup) findViewById(R.id.lyOther);
		mLayoutFace = (ViewGroup) findViewById(R.id.lytFace);
		mBkEditLayout=(ViewGroup) findViewById(R.id.bk_edit);
		mBkEditLayout.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(4), Color.parseColor("#ffffff"), DisplayUtil.dip2px(0.5f), Color.parseColor("#e1e1e1")));

		mBtnSound = (ImageView) findViewById(R.id.btnSound);
		mBtnText = (ImageView) findViewById(R.id.btnText);
		mBtnFace = (ImageView) findViewById(R.id.btnFace);
		mBtnInput = (ImageView) findViewById(R.id.btnInput);
		mBtnOther = (ImageView) findViewById(R.id.btnOther);
		mBtnSoundRecord = (ImageView) findViewById(R.id.btnSoundRecord);
		mBtnPhoto = (ImageView) findViewById(R.id.btnPhoto);
		mBtnAlbum = (ImageView) findViewById(R.id.btnAlbum);
		mBtnModel = (ImageView) findViewById(R.id.btnModel);
		mBtnSend = (TextView) findViewById(R.id.btnSend);
		// Without extended faces the send button stays visible. With them, the state switches in
		// inputStateChanged show and hide it.
		if(!mSupportExtFace)
			mBtnSend.setVisibility(VISIBLE);

		mSoundRecordState = (ImageView) findViewById(R.id.soundRecordState);
		mEditText = (EditText) findViewById(R.id.editText);
		// The field starts focused, on one line, with middle ellipsis. onTextChanged widens it
		// once text appears.
		mEditText.requestFocus();
		mEditText.setMaxLines(1);
		mEditText.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
		mEditText.addTextChangedListener(new TextWatcher() {

			private CharSequence newText;

			// Grows the field to four lines on the first non-empty change and moves the cursor to
			// the end. It returns the field to one line when the text is cleared. s is saved for
			// afterTextChanged.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if(mEditText.getText().toString().length()>0){
					if(maxLines != 4){
						maxLines = 4;
						mEditText.setMaxLines(maxLines);
						mEditText.setSelection(mEditText.getText().length());
					}
				}else{
					maxLines = 1;
					mEditText.setMaxLines(maxLines);
					mEditText.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
				}
				newText = s;


			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			private int editStart;
			private int editEnd;

			// Trims text longer than MAX_WORDS_COUNT and reports the overflow to editTextHandler
			// with what 3000. setEditTextHandler must therefore be called before text can exceed
			// 180. Example: a paste brings the text to 185 with the cursor at 150. Then k=5, the
			// range 145..150 is deleted and the cursor is set to 150. With the cursor at 185
			// instead, the range 180..185 is deleted and the cursor goes to 180. setText runs this
			// watcher again on the shortened text.
			@Override
			public void afterTextChanged(Editable s) {
				editStart = mEditText.getSelectionStart();
				editEnd = mEditText.getSelectionEnd();
				if (newText.length() > MAX_WORDS_COUNT) {
					editTextHandler.sendEmptyMessage(3000);
					int k = newText.length() - MAX_WORDS_COUNT;
					if (editStart - k >= 0 && editStart <= MAX_WORDS_COUNT) {
						s.delete(editStart - k, editEnd);
					} else if(editStart > MAX_WORDS_COUNT){
						s.delete(MAX_WORDS_COUNT, editEnd);
						editStart = MAX_WORDS_COUNT;
					}
					int tempSelection = editStart;
					mEditText.setText(s);
					mEditText.setSelection(tempSelection);
				}
			}
		});
		// Second send button, with the same rules as the btnSend case. Empty text is not sent.
		// Text longer than maxInputWords shows a centred toast. Otherwise the text goes to
		// onSendButtonClick with cbvparams and the field is cleared. Without extended faces the
		// panels collapse either way.
		Button btnOtherSend = (Button) findViewById(R.id.sendbutton1);
		btnOtherSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnBtnClickListener != null) {
					String text = mEditText.getText().toString();
					// 输入框为空时不发送
					if (!text.equals("") && text != null) {
						if(text.length() > maxInputWords) {
							if (toast != null) {
								toast.setText("不能超过"+maxInputWords+"字");
							} else {
								toast = Toast.makeText(getContext(), "不能超过"+maxInputWords+"字",
										Toast.LENGTH_SHORT);
							}
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}else {
							mOnBtnClickListener.onSendButtonClick(text, cbvparams);
							mEditText.setText("");
						}
					}
				}
				if (!mSupportExtFace) {
					inputStateChanged(InputState.STATE_ALL_HIDE);
				}
			}
		});
		// Backspace that knows about face codes. If the character before the cursor is "]" and
		// "[/" occurs earlier, everything from the last "[/" up to the cursor is removed. Example:
		// "hi[/ab]" with the cursor at 7 deletes 2..7 and leaves "hi". Otherwise one character is
		// removed; at cursor 0 nothing happens.
		faceDel = (ImageView) findViewById(R.id.face_del);
		faceDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int selectionStart = mEditText.getSelectionStart();// 获取光标的位置
				String content = mEditText.getText().toString();// 获取输入框内容
				if (selectionStart > 0) {
					String body = content
							.substring(selectionStart - 1, selectionStart);
					String tempStr = content.substring(0, selectionStart);
					if ("]".equals(body) && tempStr.contains("[/")) {// 判断光标前是否是"]",同时判断之前是否有表情
						int arr = tempStr.lastIndexOf("[/");
						mEditText.getText().delete(arr, selectionStart);// 如果是"]"，则删除这个表情
					} else {
						mEditText.getText().delete(selectionStart - 1,
								selectionStart);// 如果不是"]",则删除一个字符
					}
				}
			}
		});
		// 0 means the attribute was absent or the code-only constructor was used, so the send-time
		// limit falls back to 200.
		if (maxInputWords==0){
			maxInputWords=200;
		}
		if (!mSupportExtFace) {
			mBtnOther.setVisibility(View.GONE);
		}
		if (mHandler == null) {
			mHandler = new Handler();
		}

		// The runnable toggles the keyboard rather than showing or hiding it explicitly.
		// mSoftInputShow must therefore match the real keyboard for chageSoftInputState to move it
		// in the intended direction; setRootParent keeps it updated.
		if (mChangeSoftInput == null) {
			mChangeSoftInput = new Runnable() {
				@Override
				public void run() {
					mInputMethodManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			};
		}
		
		// Posted 800 ms after touch-down and removed in reInitRecord, so a press shorter than 800
		// ms never starts the recorder.
		if (mSoundRecordRunnable == null) {
			mSoundRecordRunnable = new Runnable() {
				@Override
				public void run() {
					startRecording();
				}
			};
		}
		
		setWidgetOnClickListener();
		initFaces();
		// Created on the constructing thread. The record touch listener sends 1 to lock typing
		// during a recording, and reInitRecord sends 0.
		editHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					mEditText.setEnabled(false);
				}else{
					if(msg.what==0){
						mEditText.setEnabled(true);
					}
				}
			};
		};
	}

  public  void setSoundButtonHandler(Handler handler){
  	this.handler=handler;
  }
	/**
	 * editTextHandler is used without a null check in afterTextChanged, so this must be set before
	 * input can pass MAX_WORDS_COUNT.
	 */
	public void setEditTextHandler(Handler handler) {
		editTextHandler = handler;
	}

	/**
	 * 为各按钮控件添加点击事件监听器
	 */
	private void setWidgetOnClickListener() {
		if (mOnClickListener == null) {
			mOnClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(isRecording)return;
					switch (v.getId()) {
					case R.id.btnSound:
						inputStateChanged(InputState.STATE_SOUND);
						break;
					case R.id.btnText:
						inputStateChanged(InputState.STATE_SOFTINPUT);
						break;
					case R.id.btnFace:
						inputStateChanged(InputState.STATE_FACE);
						break;
					case R.id.btnInput:
						inputStateChanged(InputState.STATE_FACE_TO_INPUT);
						break;
					case R.id.btnOther: {
						inputStateChanged(InputState.STATE_OTHER);
					}
						break;
					case R.id.btnPhoto:
						if (mOnBtnClickListener != null) {
							mOnBtnClickListener.OnBtnPhotoClick();
						}
						break;
					// The dialog's camera button triggers the same callback as btnPhoto and then
					// closes the dialog. btnChooseFromLocal below mirrors btnAlbum in the same
					// way.
					case R.id.btnTakeAPhoto:
						if (mOnBtnClickListener != null) {
							mOnBtnClickListener.OnBtnPhotoClick();
						}
						if(mAlertMenu != null)
							mAlertMenu.dismiss();
						break;
					case R.id.btnChooseFromLocal:
						if (mOnBtnClickListener != null) {
							mOnBtnClickListener.OnBtnImageClick();
						}
						if(mAlertMenu != null)
							mAlertMenu.dismiss();
						break;
					case R.id.btnAlbum:
						if (mOnBtnClickListener != null) {
							mOnBtnClickListener.OnBtnImageClick();
						}
						break;
					case R.id.btnModel:
						if (mOnBtnClickListener != null) {
							mOnBtnClickListener.onBtnModelClick();
						}
						if(mAlertMenu != null)
							mAlertMenu.dismiss();
						break;
					// The flag is set before the state change so that chageSoftInputState skips
					// its toggle for this tap. A tap on the field can raise the keyboard on its
					// own, and a toggle here could close it again.
					case R.id.editText:
						mEditTextClick = true;
						inputStateChanged(InputState.STATE_SOFTINPUT);
						break;
					case R.id.btnSend:
						if (mOnBtnClickListener != null) {
							String text = mEditText.getText().toString();
							// 输入框为空时不发送
							if (!text.equals("") && text != null) {
								if(text.length() > maxInputWords) {
									if (toast != null) {
										toast.setText("不能超过"+maxInputWords+"字");
									} else {
										toast = Toast.makeText(context, "不能超过"+maxInputWords+"字",
												Toast.LENGTH_SHORT);
									}
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}else {
									mOnBtnClickListener.onSendButtonClick(text, cbvparams);
									mEditText.setText("");
								}
							}
						}
						if (!mSupportExtFace) {
							inputStateChanged(InputState.STATE_ALL_HIDE);
						}
						break;
					default:
						break;
					}

				}
			};
		}
		mBtnSound.setOnClickListener(mOnClickListener);
		mBtnText.setOnClickListener(mOnClickListener);
		mBtnFace.setOnClickListener(mOnClickListener);
		mBtnInput.setOnClickListener(mOnClickListener);
		mBtnOther.setOnClickListener(mOnClickListener);
		mBtnSend.setOnClickListener(mOnClickListener);
		mBtnPhoto.setOnClickListener(mOnClickListener);
		mBtnAlbum.setOnClickListener(mOnClickListener);
		mEditText.setOnClickListener(mOnClickListener);
		mBtnModel.setOnClickListener(mOnClickListener);
		// A long press lays out text mode without touching the keyboard. It returns false so the
		// edit text's own long-press handling still runs.
		mEditText.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mBtnInput.setVisibility(View.GONE);
						mBtnText.setVisibility(View.GONE);
						mBtnOther.setVisibility(View.GONE);
						mLayoutFace.setVisibility(View.GONE);
						mLayoutSound.setVisibility(View.GONE);
						mLayoutOther.setVisibility(View.GONE);
						mBtnFace.setVisibility(View.VISIBLE);
						mBtnSend.setVisibility(View.VISIBLE);
						mBtnSound.setVisibility(View.VISIBLE);
					}
				});
				return false;
			}
		});
		
		// State machine for hold-to-talk. Returning true consumes every event, which keeps MOVE
		// and UP arriving at this listener.
		mBtnSoundRecord.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				switch (event.getAction()) {
				// Resets the gesture flags, locks typing, notifies the external handler, plays the
				// start sound and schedules startRecording 800 ms later.
				case MotionEvent.ACTION_DOWN:
					// 初始化标识
					isCancel = false;
					isRecording = true;
					isMoved = false;
					editHandler.sendEmptyMessage(1);
					if(handler!=null){
						handler.sendEmptyMessage(1);
					}
					mLastMotionX = x;
					mLastMotionY = y;
					y_start = event.getRawY();
					AudioUtil.playRecordSound();
					postDelayed(mSoundRecordRunnable, 800);
					mSoundRecordState
							.setImageResource(R.drawable.chat_sound_recording);
					if (mRecordText != null) {
						mRecordText.setText(R.string.sound_record_explain);
					}
					break;
				// Example of the cancel threshold: touch-down at raw y 900 and a finger at 780
				// gives 120 > 100, which enters cancel. Moving back to 820 gives 80 ≤ 100, which
				// leaves it.
				case MotionEvent.ACTION_MOVE:
					if (!isMoved
							&& (Math.abs(mLastMotionX - x) > 50 || Math
									.abs(mLastMotionY - y) > 50)) {
						isMoved = true;
					}
					y_end = event.getRawY();
					if(!isCancel){
						if((y_start-y_end) > 100){
							// 上滑超过100像素，进入取消状态
							if (mRecordText != null) {
								mRecordText.setText(R.string.sound_cancel);
							}
							isCancel = true;
						}
					}
					if (isCancel) {
						if ((y_start - y_end) <= 100) {
							// 滑回后退出取消状态
							if (mRecordText != null) {
								mRecordText
										.setText(R.string.sound_record_explain);
							}
							isCancel = false;
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					// A cancelled gesture discards the recording, as cancelRecord does.
					isCancel = true;
				// Reached directly or by fall-through from CANCEL. reInitRecord ends the gesture,
				// and isCancel decides whether finishRecord delivers audio. A release before 800
				// ms finds mRecordBeginTime at 0, so no callback fires.
				case MotionEvent.ACTION_UP:
					reInitRecord();
					break;
				default:
					break;
				}
				return true;
			}
		});
	}
	public void setRecordListener(RecordListener l) {
		mRecordListener = l;
	}
	/**
	 * Recording callbacks. onBeginRecord fires from startRecording. finishRecord calls
	 * onFinishedRecord only when isCancel is false, so it always passes false as cancel, together
	 * with cbvparams from restoreDisplay.
	 */
	public static interface RecordListener {
		/**
		 * 开始录制
		 */
		void onBeginRecord();

		/**
		 * 结束录制
		 * 
		 * @param cancel
		 *            是否已被放弃
		 * @param base64string
		 *            BASE64格式的录音数据
		 * @param second
		 *            长度，单位：秒
		 */
		void onFinishedRecord(boolean cancel, String base64string, int second,Map<String, Object> cbvparams);
	}
	
	/**
	 * 外部监听器，供需要的地方监听输入框中表情的点击
	 */
	public void setOnFaceItemClickListener(OnFaceItemClickListener listener) {
		mFaceItemClickListener = listener;
	}
	/**
	 * 外部监听器，供需要的地方监听输入框中按钮的点击
	 */
	public void setOnBtnClickListener(OnBtnClickListener listener) {
		mOnBtnClickListener = listener;
	}

	/**
	 * 获取编辑框控件
	 * @return
	 */
	public EditText getEditText(){
		return mEditText;
	}
	/**
	 * Maps a group id to a Bundle holding "row" and "column". initFaces fills it before each
	 * addTab, and FaceTabContentFactory reads it when a tab's content is created.
	 */
	private Map<String, Bundle> mFaceGroupInfos = new HashMap<String, Bundle>();
	/**
	 * Reads parallel resource arrays (groups, icons, rows, columns) by the same index i, so they
	 * must have matching lengths. Only the "default" group gets a tab unless extended faces are
	 * supported.
	 */
	private void initFaces() {
		// 初始化Tab和内容
		final TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
		tabHost.setup();
		FaceTabContentFactory factory = new FaceTabContentFactory(getContext());
		Resources res = getResources();
		mFaceSymbols = res.getStringArray(R.array.default_face_symbols);
		String[] faceGroups = res.getStringArray(R.array.face_groups);
		// 与faceGroups对应的icon放在一个arrays.xml资源数组中了
		TypedArray faceIcons = res.obtainTypedArray(R.array.face_group_icons);
		int[] faceRows = res.getIntArray(R.array.face_group_rows);
		int[] faceColumns = res.getIntArray(R.array.face_group_columns);
		LayoutInflater inflater;
		for (int i = 0; i < faceGroups.length; i++) {
			// tab名字从arrays.xml资源数组中读取
			String groupId = faceGroups[i];
			if (mSupportExtFace || groupId.equalsIgnoreCase("default")) {
				Bundle b = new Bundle();
				b.putInt("row", faceRows[i]);
				b.putInt("column", faceColumns[i]);
				mFaceGroupInfos.put(groupId, b);
				// 给Tab按钮设置图标
				inflater = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				View indicator = inflater.inflate(
						R.layout.view_face_group_indicator, null);
				ImageView image = (ImageView) indicator
						.findViewById(R.id.ivIndicator);
				image.setImageDrawable(faceIcons.getDrawable(i));
				TabHost.TabSpec tabSpec = tabHost.newTabSpec(groupId)
						.setIndicator(indicator).setContent(factory);
				tabHost.addTab(tabSpec);
			}
		}
		faceIcons.recycle();

	}
	// 下载的表情包解析
	private List<Map<String, String>> loadExtraFaces(InputStream input)
			throws Exception {
		List<Map<String, String>> data = null;
		Map<String, String> map = null;
		// 解析xml，将每个item的url属性存入List<Map<String, String>>类型的data中
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(input, "UTF-8");
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				data = new ArrayList<Map<String, String>>();
				break;
			case XmlPullParser.START_TAG:
				if (pullParser.getName().equals("item")) {
					map = new HashMap<String, String>();
					map.put("url", pullParser.getAttributeValue(null, "url"));
				}
				break;
			case XmlPullParser.END_TAG:
				if (pullParser.getName().equals("item")) {
					data.add(map);
					map = null;
				}
				break;
			default:
				break;
			}
			event = pullParser.next();
		}
		return data;
	}
	/**
	 * Adds one tab for each entry under Configure.faceFilePath. The tab icon comes from
	 * <entry>/index.png and the content from AddFaceContentFactory. Paths are concatenated without
	 * a separator, so faceFilePath must end with one. Any exception is printed, and tabs added
	 * before it stay in place.
	 */
	private void addFaces() {
		// 初始化Tab和内容
		final TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
		tabHost.setup();
		LayoutInflater inflater;
		try{
			File file = new File(Configure.faceFilePath);
			if (Configure.faceFilePath != null) {
				if(file.exists()){
					//目录存在
					String[] listfile = file.list();
					if(listfile.length == 0){return;}
					for (int i = 0; i < listfile.length; i++) {
						AddFaceContentFactory factory = new AddFaceContentFactory(
								getContext(), listfile[i]);
						String groupId = listfile[i];
						// 给Tab按钮设置图标
						inflater = (LayoutInflater) getContext()
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View indicator = inflater.inflate(
								R.layout.view_face_group_indicator, null);
						ImageView image = (ImageView) indicator
								.findViewById(R.id.ivIndicator);
						Drawable drawable = Drawable.createFromPath(Configure.faceFilePath
								+ listfile[i] + "/index.png");
						image.setImageDrawable(drawable);
						TabHost.TabSpec tabSpec = tabHost.newTabSpec(groupId)
								.setIndicator(indicator).setContent(factory);
						tabHost.addTab(tabSpec);
					}
				}else{
					//目录不存在
					return;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Posts a keyboard toggle only when the requested state differs from the tracked one and the
	 * call did not come from a tap on the field. The tap flag is consumed on every call. Example:
	 * tracked false, show=true, no tap gives one toggle and tracked becomes true.
	 */
	private void chageSoftInputState(boolean show) {
		if (show != mSoftInputShow && !mEditTextClick) {
			mHandler.post(mChangeSoftInput);
			mSoftInputShow = show;
		}
		mEditTextClick = false;
	}
 

	/**
	 * Sets the keyboard first, then posts the visibility changes for the new state. mInputState is
	 * recorded last so that STATE_OTHER can detect a repeated press.
	 */
	public void inputStateChanged(InputState newState) {
		switch (newState) {
		case STATE_ALL_HIDE:
			chageSoftInputState(false);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mBtnInput.setVisibility(View.GONE);
					if(mSupportExtFace)
						mBtnSend.setVisibility(View.GONE);
					mBtnText.setVisibility(View.GONE);
					mLayoutSound.setVisibility(View.GONE);
					mLayoutOther.setVisibility(View.GONE);
					mLayoutFace.setVisibility(View.GONE);
					mBtnFace.setVisibility(VISIBLE);
					mBtnOther.setVisibility(mSupportExtFace ? View.VISIBLE : View.GONE);
					mBtnSound.setVisibility(View.VISIBLE);
				}
			});
			break;
		// The emoji panel appears 200 ms after the keyboard-hide toggle is posted, not in the same
		// message.
		case STATE_FACE:
			chageSoftInputState(false);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {

					if(mSupportExtFace)
					mBtnSend.setVisibility(View.GONE);
					mBtnText.setVisibility(View.GONE);
					mLayoutSound.setVisibility(View.GONE);
					mLayoutOther.setVisibility(View.GONE);
					mBtnFace.setVisibility(View.GONE);
					mBtnOther.setVisibility(mSupportExtFace ? View.VISIBLE : View.GONE);
					mBtnSound.setVisibility(View.VISIBLE);


					mBtnInput.setVisibility(View.VISIBLE);
					mLayoutFace.setVisibility(View.VISIBLE);
				}
			}, 200);
			break;
		// Back from the emoji panel to text. The layout is posted first, then the keyboard is
		// asked to show.
		case STATE_FACE_TO_INPUT:
			mHandler.post(new Runnable() {
				public void run() {
					mBtnInput.setVisibility(View.GONE);
					mLayoutFace.setVisibility(View.GONE);
					mBtnOther.setVisibility(View.GONE);
					mBtnText.setVisibility(View.GONE);
					mLayoutSound.setVisibility(View.GONE);
					mLayoutOther.setVisibility(View.GONE);
					mLayoutFace.setVisibility(View.GONE);
					mBtnFace.setVisibility(View.VISIBLE);
					mBtnSend.setVisibility(View.VISIBLE);
					mBtnSound.setVisibility(View.VISIBLE);
				}
			});
			 chageSoftInputState(true);
			break;
		// Voice mode shows the record area and the text button. When burnType is set, the face and
		// plus buttons are hidden as well.
		case STATE_SOUND:
			chageSoftInputState(false);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(burnType){
						mBtnFace.setVisibility(View.GONE);
						mBtnOther.setVisibility(View.GONE);
					}else{
						mBtnFace.setVisibility(View.VISIBLE);
						mBtnOther
								.setVisibility(mSupportExtFace ? View.VISIBLE : View.GONE);
					}
					mBtnInput.setVisibility(View.GONE);
					if(mSupportExtFace)
					mBtnSend.setVisibility(View.GONE);
					mBtnSound.setVisibility(View.GONE);
					mLayoutOther.setVisibility(View.GONE);
					mLayoutFace.setVisibility(View.GONE);
					mLayoutSound.setVisibility(View.VISIBLE);
					mBtnText.setVisibility(View.VISIBLE);
				}
			});
			break;
		case STATE_SOFTINPUT:
			chageSoftInputState(true);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mBtnInput.setVisibility(View.GONE);
					mBtnText.setVisibility(View.GONE);
					mBtnOther.setVisibility(View.GONE);
					mLayoutFace.setVisibility(View.GONE);
					mLayoutSound.setVisibility(View.GONE);
					mLayoutOther.setVisibility(View.GONE);
					mBtnFace.setVisibility(View.VISIBLE);
					mBtnSend.setVisibility(View.VISIBLE);
					mBtnSound.setVisibility(View.VISIBLE);
				}
			});
			break;
		// A second press of the plus button flips the keyboard against its tracked state, while
		// any other prior state hides it. The runnable reads mSoftInputShow after that update.
		// Example: keyboard up, first press hides it and shows the panel; second press opens the
		// keyboard, hides the panel and resets the face icon.
		case STATE_OTHER: {
			if (InputState.STATE_OTHER == mInputState) {
				chageSoftInputState(!mSoftInputShow);
			} else {
				chageSoftInputState(false);
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mBtnFace.setVisibility(View.VISIBLE);
					mBtnInput.setVisibility(View.GONE);
					if(mSupportExtFace)
					mBtnSend.setVisibility(View.GONE);
					mBtnText.setVisibility(View.GONE);
					mLayoutSound.setVisibility(View.GONE);
					mLayoutFace.setVisibility(View.GONE);
					mBtnSound.setVisibility(View.VISIBLE);

					mBtnOther.setVisibility(mSupportExtFace?View.VISIBLE:View.GONE);
					if (mSoftInputShow) {
						mBtnFace.setImageResource(R.drawable.ms_chat_face);
						mLayoutOther.setVisibility(View.GONE);
					} else {
						mLayoutOther.setVisibility(View.VISIBLE);
					}
				}
			});
		}
			break;
		default:
			break;
		}

		mInputState = newState;

	}

	/**
	 * Treats a gap of more than 100 px between the root view height and this layout's height as an
	 * open keyboard. Example: root 1920 and layout 1100 gives a gap of 820, which means open.
	 * Every call adds one more listener.
	 */
	public void setRootParent(ViewGroup layout) {
		mRootLayout = layout;
		final ViewGroup rootParent = layout;
		rootParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int heightDiff = rootParent.getRootView().getHeight()
						- rootParent.getHeight();
				if (heightDiff > 100) {
					// 说明键盘是弹出状态
					mSoftInputShow = true;
				} else {
					// 说明键盘是隐藏状态
					mSoftInputShow = false;
				}
			}
		});
	}

	/**
	 * Context passed to send and record callbacks. It is set by restoreDisplay and is null until
	 * then.
	 */
	private Map<String, Object> cbvparams;
	/**
	 * params must be non-null. The hint gets ":" plus the target user name when one is present,
	 * and params are kept for later callbacks.
	 */
	public void restoreDisplay(Map<String, Object> params) {
		String hint = "评论";
		if (params.get("targetusername") != null) {
			hint += ":" + params.get("targetusername");
		}
		String ss = FaceConvertUtil.replaceFace2Img(hint);
		mEditText.setHint(ss);
		cbvparams=params;
	}

	/**
	 * Changes only the hint. cbvparams keeps whatever restoreDisplay last set.
	 */
	public void setSayTo(String sayto) {
		String hint = "回复:" + sayto;
		String ss = FaceConvertUtil.replaceFace2Img(hint);
		mEditText.setHint(ss);
	}
	/**
	 * 展示加号按钮的弹出框
	 */
	public void showAlertMenu(){
		if(mAlertMenu==null){
			mAlertMenu = new AlertDialog.Builder(mRootLayout.getContext()).create();
			View view = View.inflate(mRootLayout.getContext(), R.layout.fragment_photo_obtain_dialog, null);
			mBtnTakePhoto = (Button) view.findViewById(R.id.btnTakeAPhoto);
			mBtnFromFile = (Button) view.findViewById(R.id.btnChooseFromLocal);
			mAlertMenu.setView(view);
			mBtnFromFile.setOnClickListener(mOnClickListener);
			mBtnTakePhoto.setOnClickListener(mOnClickListener);
		}
		mAlertMenu.show();
	}

	/**
	 * 取消录音（若原来已经处于正在录音状态的话）
	 */
	public void cancelRecord(){
		isCancel = true;
		if(isRecording){
			reInitRecord();
		}
	}

	/**
	 * 初始化录音标志位等
	 */
	public void reInitRecord(){
		isRecording = false;
		editHandler.sendEmptyMessage(0);
		if(handler!=null){
			handler.sendEmptyMessage(0);
		}
		removeCallbacks(mSoundRecordRunnable);
		finishRecord();
		mSoundRecordState
				.setImageResource(R.drawable.chat_sound_record_stop);
	}


	/**
	 * 0 means no recording is active. finishRecord delivers only when it is > 0 and then sets it
	 * back to 0, so a timeout followed by a release reports once.
	 */
	private long mRecordBeginTime = 0;

	private RecordListener mRecordListener = null;

	private SpeexRecorder recorderInstance = null;

	/**
	 * Runs on the UI thread through postDelayed. It shows the popup (built on first use), starts a
	 * one-second countdown after a one-second delay, stops any earlier recorder and runs a new
	 * SpeexRecorder on its own thread before switching it to recording.
	 */
	private void startRecording() {
		// 记录开始时间，用于在停止录制的时候判断时间长度
		mRecordBeginTime = System.currentTimeMillis();

		// 显示录音弹出框
		if (mPopupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) this.mRootLayout
					.getContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			View recordView = inflater.inflate(R.layout.popwin_recordsound,
					null);
			mTime = (TextView) recordView
					.findViewById(androidx.media.R.id.time);
			mRecordText = (TextView) recordView.findViewById(R.id.explain);
			mPopupWindow = new PopupWindow(recordView,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setAnimationStyle(R.style.chat_expand_anim);
		}

		mPopupWindow.showAtLocation(this.mRootLayout, Gravity.CENTER, 0, 0);
		if (mTime != null) {
			mTime.setText(R.string.sound_record_begin);
		}
		recordTime = 0;
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer thread. recordTime is incremented there and the text
					// update is posted to the view. Example: after 15 ticks the text reads
					// "45/60".
					if (mTime != null) {
						recordTime++;
						mTime.post(new Runnable() {
							@Override
							public void run() {
								mTime.setText(MAX_SEC - recordTime + "/"
										+ MAX_SEC);
							}
						});
						// At 60 ticks finishRecord is posted to the UI thread. A later release
						// reaches finishRecord again, finds mRecordBeginTime at 0 and delivers
						// nothing.
						if (recordTime == MAX_SEC) {
							post(new Runnable() {
								@Override
								public void run() {
									finishRecord();
								}
							});
						}
					}
				}
			};
		}
		mTimer.schedule(mTimerTask, 1000, 1000);
		if (mRecordListener != null) {
			mRecordListener.onBeginRecord();
		}

		if (recorderInstance != null) {
			recorderInstance.setRecording(false);
			recorderInstance = null;
		}

		recorderInstance = new SpeexRecorder();
		new Thread(recorderInstance).start();
		recorderInstance.setRecording(true);
	}

	/**
	 * Stops the recorder, reports the result unless cancelled, tears down the timer and dismisses
	 * the popup. Duration is whole seconds rounded down: 2999 ms reports 2. Base64.DEFAULT inserts
	 * line breaks into the encoded text.
	 */
	private void finishRecord() {
		if (recorderInstance != null) {
			recorderInstance.setRecording(false);
		}

		if (mRecordBeginTime > 0 && !isCancel) {
			final long time = System.currentTimeMillis() - mRecordBeginTime;
			final byte[] bytes = recorderInstance.getEncodebytes();
			if (mRecordListener != null) {
				// When there are no encoded bytes, the callback still fires with a null string and
				// the measured duration.
				if (time > 0 && bytes != null && bytes.length != 0) {
					mRecordListener.onFinishedRecord(isCancel,
							Base64.encodeToString(bytes, Base64.DEFAULT),
							(int) (time / 1000),cbvparams);
				} else {
					mRecordListener.onFinishedRecord(isCancel, null,
							(int) (time / 1000),cbvparams);
				}
			}
		}

		// 取消定时器
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		// 取消对话框
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
		mRecordBeginTime = 0;
	}

	/**
	 * 输入区域不同状态的监听接口
	 */
	public static interface OnBtnClickListener {
		void OnBtnBurnClick(boolean on_off);

		void OnBtnImageClick();

		void OnBtnPhotoClick();

		void onBtnModelClick();

		void onSendButtonClick(String text, Map<String, Object> params);

	}


	private Runnable mChangeSoftInput = null;
	/**
	 * Tracked keyboard visibility. chageSoftInputState and the layout listener from setRootParent
	 * both update it.
	 */
	private boolean mSoftInputShow = false;
	/**
	 * One-shot flag set by a tap on the edit text and cleared by the next chageSoftInputState
	 * call.
	 */
	private boolean mEditTextClick = false;

	private View.OnClickListener mOnClickListener = null;

	private Handler mHandler = null;

	private Handler editTextHandler;// 输入字个数提示

	/**
	 * Static, so every instance shares the last array loaded. onItemClick indexes it by the
	 * position of each file in assets faces/default, so the two orders must match.
	 */
	private static String[] mFaceSymbols;

	private Runnable mSoundRecordRunnable = null;

	private OnBtnClickListener mOnBtnClickListener = null;

	/**
	 * Keeps a weak reference to the dot row. Each dot's plain tag holds a Boolean "selected" flag,
	 * and its icon ids are stored under pageIconDefault and pageIconChecked. On a page change, any
	 * checked dot is reset and the dot at the new position is checked.
	 */
	private static class FacePageChangeListener extends
			ViewPager.SimpleOnPageChangeListener {
		WeakReference<ViewGroup> mDotContainer;

		public FacePageChangeListener(ViewGroup container) {
			mDotContainer = new WeakReference<ViewGroup>(container);
		}

		@Override
		public void onPageSelected(int position) {
			super.onPageSelected(position);
			ViewGroup container = mDotContainer.get();
			if (container == null) {
				return;
			}
			for (int i = 0; i < container.getChildCount(); i++) {
				ImageView iv = (ImageView) container.getChildAt(i);
				if ((Boolean) iv.getTag()) {
					iv.setImageResource((Integer) iv
							.getTag(R.id.pageIconDefault));
					iv.setTag(false);
				}
				if (i == position) {
					iv.setImageResource((Integer) iv
							.getTag(R.id.pageIconChecked));
					iv.setTag(true);
				}
			}
		}
	}

	/**
	 * Receives clicks on faces outside the "default" group, with the group tag and the cell's
	 * faceId tag. For downloaded sets that id is the XML url.
	 */
	public static interface OnFaceItemClickListener {
		public void onItemClick(String group, String faceId);
	}

	private OnFaceItemClickListener mFaceItemClickListener = null;

	/**
	 * Previous state passed to inputStateChanged. STATE_OTHER compares against it.
	 */
	private InputState mInputState = InputState.STATE_ALL_HIDE;

	/**
	 * STATE_BURN has no case in inputStateChanged; it reaches default and is only recorded.
	 */
	public enum InputState {
		/** 全隐藏, 除了"输入"按钮外 */
		STATE_ALL_HIDE,
		/** 显示软键盘 */
		STATE_SOFTINPUT,
		/** 显示表情*/
		STATE_FACE,
		/**
		 * Switches from the emoji panel back to the keyboard.
		 */
		STATE_FACE_TO_INPUT,
		/** 显示声音 */
		STATE_SOUND,
		/** 其他*/
		STATE_OTHER,
		/** 闪照*/
		STATE_BURN
	}

	/**
	 * Serves a fixed list of prebuilt grid pages. A page is added to the container only if it has
	 * no parent, and destroyItem removes it, so the same View objects are reused across passes.
	 */
	private class FacePagerAdapter extends PagerAdapter {

		private final List<View> mData;

		public FacePagerAdapter(List<View> views) {
			mData = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mData.get(position);
			if (view.getParent() == null) {
				container.addView(view);
			}
			return view;
		}

		@Override
		public int getItemPosition(Object object) {
			// 返回POSITION_NONE，使notifyDataSetChanged时重建页面
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Grid cell adapter. Each cell carries its group, face id and index as keyed tags and its
	 * ImageView as the plain tag. The id and index tags are written when the cell view is
	 * inflated.
	 */
	private class FaceAdapter extends BaseAdapter {

		private Context mContext = null;

		private int mRows = 0;

		private String mGroup = "default";

		private List<? extends Map<String, ?>> mData;

		public FaceAdapter(Context context, String group, int rows,
				List<? extends Map<String, ?>> data) {
			mContext = context;
			mGroup = group;
			mRows = rows;
			mData = data;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, ?> item = mData.get(position);
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.view_face_item, null);
				convertView.setTag(R.id.faceGroup, mGroup);
				// Each cell takes an equal share of the container height. For example, 240 split
				// over 3 rows gives items 80 dp high.
				int itemHeight = DisplayUtil.dip2px(FACE_CONTAINER_HEIGHT) / mRows;
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
				ImageView iv = (ImageView) convertView.findViewById(R.id.ivFace);
				convertView.setTag(iv);
				if (item != null) {
					convertView.setTag(R.id.faceId, item.get("id"));
					convertView.setTag(R.id.faceIndex, item.get("index"));
				}
			}
			if (item != null) {
				ImageView iv = (ImageView) convertView.getTag();
				iv.setImageDrawable((Drawable) item.get("drawable"));
			}
			return convertView;
		}
		/**
		 * On API 16 and up this uses the public getter. Older versions read GridView's private
		 * mColumnWidth field by reflection and wrap any failure in a RuntimeException.
		 */
		public int getGridViewColumnWidth(GridView gridView) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				return gridView.getColumnWidth();
			}

			try {
				Field columnWidth = GridView.class.getDeclaredField("mColumnWidth");
				columnWidth.setAccessible(true);
				int width = (Integer) columnWidth.get(gridView);
				columnWidth.setAccessible(false);
				return width;
			} catch (NoSuchFieldException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Builds a tab for an asset group: every file under faces/<tag> becomes a cell, split into
	 * pages of rows×columns. Example: 3×7 = 21 and 50 files close pages at i=20, 41 and 49, giving
	 * 21, 21 and 8 items, with the first dot selected. Only IOException is caught, and a partial
	 * layout is returned in that case.
	 */
	private class FaceTabContentFactory implements
			TabHost.TabContentFactory {
		private Context mContext = null;

		public FaceTabContentFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			Bundle bundle = mFaceGroupInfos.get(tag);
			int rowCount = bundle.getInt("row");
			int columnCount = bundle.getInt("column");
			int itemCount = rowCount * columnCount;

			Resources resources = getResources();
			AssetManager assets = resources.getAssets();
			Drawable d = null;
			String group = tag;
			String root = "faces/" + group;
			LinearLayout layout = new LinearLayout(mContext);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(params);
			layout.setOrientation(LinearLayout.VERTICAL);
			try {
				LinearLayout pageIndexLayout = new LinearLayout(mContext);
				pageIndexLayout.setLayoutParams(params);
				pageIndexLayout.setPadding(0, 10, 0, 10);
				pageIndexLayout.setOrientation(LinearLayout.HORIZONTAL);
				pageIndexLayout.setGravity(Gravity.CENTER);
				List<View> views = new ArrayList<View>();
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				String[] arr = resources.getAssets().list(root);
				GridView gv = null;
				Boolean defaultSelected = true;
				for (int i = 0; i < arr.length; i++) {
					String fname = arr[i];
					InputStream is = assets.open(root + "/" + fname);
					d = Drawable.createFromStream(is, null);
					Map<String, Object> item = new HashMap<String, Object>();
					// The face id is the file name without its extension. index is the file's
					// position in the asset listing.
					String id = fname.substring(0, fname.lastIndexOf("."));
					item.put("id", id);
					item.put("index", i);
					item.put("drawable", d);
					data.add(item);
					// Closes a page when it holds itemCount cells or when the last file is
					// reached.
					if ((i + 1) % itemCount == 0 || i == arr.length - 1) {
						gv = new GridView(mContext);
						gv.setScrollContainer(false);
						gv.setSelector(android.R.color.transparent);
						gv.setVerticalFadingEdgeEnabled(false);
						gv.setVerticalScrollBarEnabled(false);
						if (Build.VERSION.SDK_INT >= 9) {
							gv.setOverScrollMode(View.OVER_SCROLL_NEVER);
						}
						gv.setNumColumns(columnCount);
						FaceAdapter adapter = new FaceAdapter(mContext, tag,
								rowCount, data);
						gv.setAdapter(adapter);
						gv.setOnItemClickListener(ChatInputArea.this);
						views.add(gv);
						pageIndexLayout.addView(getDotView(
								R.drawable.bg_pagination_dot_default,
								R.drawable.bg_pagination_dot_checked,
								defaultSelected));
						defaultSelected = false;
						// A fresh list is started only if more files follow; the final page keeps
						// its own list.
						if (i < arr.length - 1) {
							data = new ArrayList<Map<String, Object>>();
						}
					}
				}
				ViewPager pager = new ViewPager(mContext);
				pager.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						DisplayUtil.dip2px(FACE_CONTAINER_HEIGHT)));
				pager.setAdapter(new FacePagerAdapter(views));
				pager.setOnPageChangeListener(new FacePageChangeListener(
						pageIndexLayout));
				layout.addView(pager);
				layout.addView(pageIndexLayout);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return layout;
		}

		/**
		 * Margins are raw pixels. The plain tag holds the selected flag that
		 * FacePageChangeListener reads.
		 */
		private ImageView getDotView(int defaultIcon, int checkedIcon,
				Boolean defaultSelected) {
			ImageView iv = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			iv.setLayoutParams(params);
			iv.setImageResource((defaultSelected) ? checkedIcon : defaultIcon);
			iv.setTag(defaultSelected);
			iv.setTag(R.id.pageIconDefault, defaultIcon);
			iv.setTag(R.id.pageIconChecked, checkedIcon);
			return iv;
		}

	}

	/**
	 * 扩展表情
	 */
	private class AddFaceContentFactory implements TabHost.TabContentFactory {
		private Context context;
		private String faceSet;

		public AddFaceContentFactory(Context context, String group) {
			this.context = context;
			this.faceSet = group;
		}

		@Override
		public View createTabContent(String tag) {
			Drawable d = null;
			LinearLayout layout = new LinearLayout(context);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(params);
			layout.setOrientation(LinearLayout.VERTICAL);
			try {
				LinearLayout pages = new LinearLayout(context);
				pages.setLayoutParams(params);
				pages.setPadding(0, 10, 0, 10);
				pages.setOrientation(LinearLayout.HORIZONTAL);
				pages.setGravity(Gravity.CENTER);
				List<View> views = new ArrayList<View>();
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				List<Map<String, String>> list = null;
				try {
					InputStream inputStream = new FileInputStream(
							Configure.faceFilePath + faceSet + "/" + faceSet
									+ ".xml");
					list = loadExtraFaces(inputStream);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				String[] arr = new File(Configure.faceFilePath + faceSet
						+ "/image/").list();
				for (int i = 0; i < arr.length; i++) {
					String fname = arr[i];
					d = Drawable.createFromPath(Configure.faceFilePath + faceSet
							+ "/image/" + fname);
					Map<String, Object> item = new HashMap<String, Object>();
					String id = fname.substring(0, fname.lastIndexOf("."));
					item.put("id", list.get(i).get("url"));
					item.put("index", i);
					item.put("drawable", d);
					data.add(item);
					if ((i + 1) % 10 == 0 || i == arr.length - 1) {
						GridView gv = new GridView(context);
						gv.setScrollContainer(false);
						gv.setSelector(android.R.color.transparent);
						gv.setVerticalFadingEdgeEnabled(false);
						gv.setVerticalScrollBarEnabled(false);
						if (Build.VERSION.SDK_INT >= 9) {
							gv.setOverScrollMode(View.OVER_SCROLL_NEVER);
						}
						gv.setNumColumns(5);
						FaceAdapter adapter = new FaceAdapter(context, tag, 2,
								data);
						gv.setAdapter(adapter);
						gv.setOnItemClickListener(ChatInputArea.this);
						views.add(gv);
						pages.addView(getDotView(
								R.drawable.bg_pagination_dot_default,
								R.drawable.bg_pagination_dot_checked, false));
						if (i < arr.length - 1) {
							data = new ArrayList<Map<String, Object>>();
						}
					}
				}
				ViewPager pager = new ViewPager(context);
				pager.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						DisplayUtil.dip2px(FACE_CONTAINER_HEIGHT)));
				pager.setAdapter(new FacePagerAdapter(views));
				pager.setOnPageChangeListener(new FacePageChangeListener(pages));
				layout.addView(pager);
				layout.addView(pages);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return layout;
		}

		/**
		 * Same as FaceTabContentFactory.getDotView, using this factory's context.
		 */
		private ImageView getDotView(int defaultIcon, int checkedIcon,
				Boolean defaultSelected) {
			ImageView iv = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			iv.setLayoutParams(params);
			iv.setImageResource((defaultSelected) ? checkedIcon : defaultIcon);
			iv.setTag(defaultSelected);
			iv.setTag(R.id.pageIconDefault, defaultIcon);
			iv.setTag(R.id.pageIconChecked, checkedIcon);
			return iv;
		}

	}

	/**
	 * For the default group, the symbol at faceIndex goes through FaceConvertUtil. The number
	 * between the first and last double quote of the result is used as a drawable resource id, and
	 * that drawable is scaled to 40×40 px (an 80×80 bitmap scales by 0.5). The span covers the
	 * symbol from its first '[' to its first ']'. Other groups go to the external listener.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String group = (String) view.getTag(R.id.faceGroup);
		if (StringUtils.isEmpty(group)) {
			return;
		}
		if (group.equals("default")) {
			if (mFaceSymbols == null) {
				return;
			}
			Integer faceIndex = (Integer) view.getTag(R.id.faceIndex);
			if (faceIndex < 0) {
				return;
			}
			String faceString = mFaceSymbols[faceIndex];
			String imgString = FaceConvertUtil.replaceFace2Img(faceString);
			int i = Integer.valueOf(imgString.substring(
					imgString.indexOf("\"") + 1,
					imgString.lastIndexOf("\"")));
			Log.e("ChatInputArea", i + "");
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), i); // 得到该图片的信息,如果是gif就是第一帧

			if (bitmap!=null) {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();

				int newWidth = 40; // 这是你想要放的大小,单位应该是像素
				int newHeight = 40;

				float scaleW = (float) newWidth / width;
				float scaleH = (float) newHeight / height;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleW, scaleH);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
						matrix, true);
				ImageSpan span = new ImageSpan(context, bitmap);
				Log.e("ChatInputArea", faceString + "表情");
				SpannableString spannableString = new SpannableString(
						faceString);
				spannableString.setSpan(span, faceString.indexOf('['),
						faceString.indexOf(']') + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// A negative selection start (no selection) becomes 0. Inserting triggers the
				// TextWatcher, which may trim text past 180, so the cursor is clamped to
				// MAX_WORDS_COUNT.
				int index = Math.max(mEditText.getSelectionStart(), 0);
				mEditText.getText().insert(index, spannableString);
				if ((index + spannableString.length()) <= MAX_WORDS_COUNT) {
					mEditText.setSelection(index + spannableString.length());
				} else {
					mEditText.setSelection(MAX_WORDS_COUNT);
				}
			}
			Log.e("输入表情后：", mEditText.getText().toString() + "");
		} else {
			if (mFaceItemClickListener != null) {
				String faceId = (String) view.getTag(R.id.faceId);
				mFaceItemClickListener.onItemClick(group, faceId);
			}
		}
	}
}
