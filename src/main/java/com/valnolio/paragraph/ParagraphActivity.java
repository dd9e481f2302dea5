/*
 * Displays a fixed English dialogue in which each sentence is a clickable span; tapping a sentence
 * highlights it red and toasts its text. Audio runs through the application's MusicPlayService.
 * The activity loads a track paused, toggles playback from a play button, and listens for a
 * completion broadcast that resets the button. Broadcasts, sentence taps and phoneState calls all
 * post to a main-thread Handler keyed by MEDIA_STATE and PHONE_STATE.
 */
package com.valnolio.paragraph;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.MyApplication;
import com.app.widget.TopNavigationBar;
import com.gartatra.service.MusicPlayService;
import com.altavio.youxuetong.R;

import java.util.regex.Pattern;

public class ParagraphActivity extends Activity implements View.OnClickListener,
		IEventPhoneold {
	private String path = "/p911a.mp4";
	private TopNavigationBar topBar = null;
	String paragraphString = "Kangkang:Maria, have you heard the news on TV about the space flight to Mars? Maria:No, I haven’t. Who will take part in the space flight ? Kangkang:Astronauts from China, the United States and Russia. They will travel into space and discuss something new about Mars. I really admire them. I’d like to be an astronaut when I grow up.Maria:It is really cool. However, I think you should first master some basic computer skills.Kangkang:Sure. Maria, what are you going to be?Maria:Mmm, I am not sure. Sometimes I want to be a dancer, but I think I’m going to be a scientist in the future.Kangkang:Why? I think you dance very well.Maria:Yes, I’m sure I can perform ballet on the stage in the future. But I prefer science to dance. It is my favorite subject in school.";
	/**
	 * Any of these characters ends a sentence. The split drops the delimiter, so each piece is one
	 * character shorter than the text its span covers.
	 */
	String regEx = "[:,。？！?.!]";
	Pattern p = Pattern.compile(regEx);
	/**
	 * Computed at construction from the fixed text; getClickableSpan relies on its order and count
	 * matching paragraphString.
	 */
	String[] substrs = p.split(paragraphString);
	// 监听控件
	private TextView mClickableText;
	// 记录各个句子结尾的位置
	private int[] divPeriods;
	// 记录用户点击的是第几个句子
	private int indexClick = -1;
	// 播放／暂停控制
	private TextView txtPause;
	private MusicPlayService mService;
	private MediaCompletionReceiver mediaCompletionReceiver;
	/**
	 * The action a completion broadcast must carry to reach MediaCompletionReceiver.
	 */
	private static final String ACTION_MEDIA_COMPLETION = "com.gartatra.autoclick.OnCompletion";

	/** 状态码 */
	private static final int MEDIA_STATE = 0;
	private static final int PHONE_STATE = 1;
	/**
	 * Created on the main thread, so messages from the receiver or the click handler are handled
	 * there and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MEDIA_STATE:
				Log.e("状态", "我播放完毕");
				// Playback finished, so the button goes back to its play icon.
				txtPause.setBackgroundResource(R.drawable.btn_play_selector);
				break;
			case PHONE_STATE:
				Log.e("状态", "我ye爱你");
				break;
			}
		}
	};

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paragraph);
		// Registering before initView works because the receiver only posts to the handler, which
		// runs after onCreate returns and txtPause is set.
		registReceiver();
		initView();
		initData();
		Log.i("ClickableText:", "onCreate");

	}

	public void initView() {
		topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);

		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ParagraphActivity.this.finish();
			}
		});
		mClickableText = (TextView) this.findViewById(R.id.dyn_txt);
		txtPause = (TextView) findViewById(R.id.txt_play);
		txtPause.setOnClickListener(this);
		mClickableText.setClickable(true);
		// On the first build indexClick is still -1, so no sentence is red.
		mClickableText.setText(getClickableSpan());
		mClickableText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/***
	 * 
	 * 方法: 方法说明：初始化数据 参数：
	 * 
	 * @return void
	 */
	public void initData() {
		// 加载音频后先暂停
		mService = ((MyApplication) getApplication()).getmService();
		// Loads the track and pauses at once, so it is ready but silent until the play button is
		// pressed.
		mService.playMusic("p911a");
		mService.pauseMusic();
	}

	/**
	 * Only posts MEDIA_STATE; the UI change happens in the handler.
	 */
	public class MediaCompletionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Message msg = Message.obtain();
			msg.what = MEDIA_STATE;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 以编程的方式实现广播接收者
	 */
	public void registReceiver() {
		mediaCompletionReceiver = new MediaCompletionReceiver();
		IntentFilter filter = new IntentFilter(ACTION_MEDIA_COMPLETION);
		this.registerReceiver(mediaCompletionReceiver, filter);
	}

	/***
	 * 
	 * 方法: getClickableSpan
	 * 方法说明：获取带有点击超链接的字符串
	 * 
	 * @return SpannableString
	 */
	private SpannableString getClickableSpan() {
		// 设置点击事件
		View.OnClickListener ll = new View.OnClickListener() {
			// Rebuilding the whole span string drops the previous red highlight, so only the newly
			// tapped sentence is marked.
			public void onClick(View v) {
				indexClick = (Integer) v.getTag();
				mClickableText.setText(getClickableSpan());
				// indexClick为用户点击的句子的位置索引
				Toast.makeText(ParagraphActivity.this, substrs[indexClick],
						Toast.LENGTH_SHORT).show();
				Message msg = Message.obtain();
				msg.what = PHONE_STATE;
				handler.sendMessage(msg);
			}
		};

		// SpannableString对象,设置监听
		SpannableString spanStr = new SpannableString(paragraphString);
		// 初始化句子末尾符号的index记录
		divPeriods = new int[substrs.length + 1];
		// The array has one more entry than there are sentences: divPeriods[i] is where sentence i
		// starts and divPeriods[i+1] where it ends, delimiter included.
		divPeriods[0] = 0;
		// 分割各个句子，并标记句子末尾符号的位置
		for (int i = 1; i <= substrs.length; i++) {
			String sentence = substrs[i - 1];
			// Adds one for the delimiter removed by the split. Example: "Kangkang" has length 8,
			// so divPeriods[1] is 9 and span 0 to 9 covers "Kangkang:". "Maria" then gives 9+5+1 =
			// 15, covering "Maria,".
			divPeriods[i] = divPeriods[i - 1] + sentence.length() + 1;
			// 此处可以检查每个句子的长度是否正确
			Log.i("Sentence：", sentence);
			Clickable clickSpan = new Clickable(ll, i - 1);
			// 设置可点击的文本的位置
			spanStr.setSpan(clickSpan, divPeriods[i - 1], divPeriods[i],
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// 如果分割出来的字段 是奇读字段，则显示黑色
			if (i % 2 == 0) {
				ForegroundColorSpan _ForegroundColorSpan = new ForegroundColorSpan(
						Color.BLACK);
				spanStr.setSpan(_ForegroundColorSpan, divPeriods[i - 1],
						divPeriods[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// 将用户点击的句子标为红色
		if (indexClick >= 0) {
			// Uses the same boundaries as the click span, so the red covers exactly the tapped
			// sentence and its delimiter.
			ForegroundColorSpan _ForegroundColorSpan = new ForegroundColorSpan(
					Color.RED);
			spanStr.setSpan(_ForegroundColorSpan, divPeriods[indexClick],
					divPeriods[indexClick + 1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spanStr;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// 监听点击事件
		switch (v.getId()) {
		case R.id.txt_play:
			// After the toggle, the icon follows isPlay(): the pause icon while playing, the play
			// icon otherwise.
			mService.pausePlay();
			if (mService.isPlay()) {
				txtPause.setBackgroundResource(R.drawable.btn_pause_selector);
			} else {
				txtPause.setBackgroundResource(R.drawable.btn_play_selector);
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("ClickableText:", "onResume");
		// mService is null only if initData has not run. Only the not-playing case is corrected
		// here.
		if (mService != null) {
			if (!mService.isPlay()) {
				txtPause.setBackgroundResource(R.drawable.btn_play_selector);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("ClickableText:", "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("ClickableText:", "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registReceiver in onCreate.
		unregisterReceiver(mediaCompletionReceiver);
	}

	@Override
	public void phoneState() {
		Message msg = Message.obtain();
		msg.what = PHONE_STATE;
		handler.sendMessage(msg);
		Log.e("状态", "我爱你");
	}
}
