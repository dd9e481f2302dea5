/*
 * Shows a homework page from the app's bundled HTML assets in a WebView and lets the page's
 * JavaScript drive native work through an object exposed as "Android". onCreate calls initLoading,
 * initView and initData in that order. The spinner starts first, the WebView is configured and the
 * bridge attached before the page loads, and a chrome client hides the spinner once progress
 * reaches 100. Page script fetches and submits homework through EnglishRequestToServer and
 * requests audio; getMedia keeps one MediaPlayer whose completion posts a Runnable back into the
 * page after delaytime milliseconds. Phone-state broadcasts, the back key and the top-bar back
 * button all end by calling page functions through mHandler.
 */
package com.tortator.homework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.RoleServ;
import com.app.widget.TopNavigationBar;
import com.tortator.phonereceiver.IEventPhone;
import com.tortator.phonereceiver.PhoneReceiver;
import com.tortator.toserver.EnglishRequestToServer;
import com.altavio.youxuetong.R;

import java.io.IOException;

public class HomeWorkDoActivity extends BaseActivity implements IEventPhone {

	private Button button;
	private WebView webView;
	private MediaPlayer mMediaPlayer;
	/**
	 * Delay in milliseconds between the end of a clip and notifying the page. It is 0 until script
	 * sets it through getDelayTime.
	 */
	private long delaytime = 0;
	private TopNavigationBar topBar=null;
	private ImageView imageView;
	private TableLayout tableLayoutTop;
	private TableLayout tableLayoutBottom;
	private Animation operatingAnim;
	/**
	 * Completion callback, created once together with the player in getMedia. stopAudio removes
	 * any pending post of it, so a paused clip cannot still advance the playlist.
	 */
	private Runnable run;
	private Runnable runnable;
	/**
	 * Set by playMultiAudio. The completion callback asks the page for playNext only while this is
	 * true and isPause is false.
	 */
	private boolean isMultiPlay;
	private boolean isPause;
	private PhoneReceiver phoneReceiver;
	private EngHomeWorkStudent engHomeWorkStudent;
	/**
	 * Created on the main thread with the activity. Bridge methods are not called on the main
	 * thread, so they post WebView work here.
	 */
	private Handler mHandler = new Handler();
	public Handler handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {

			}
	};

	private EnglishRequestToServer englishRequestToServer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework_do);
		// Order matters: the spinner must exist before webLoadWait touches imageView, and initView
		// must configure the WebView and bridge before initData loads the page.
		initLoading();
		initView();
		initData();
	}


	public void initView() {
		topBar=(TopNavigationBar) findViewById(R.id.topNavigationBar);
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearMedia();
				HomeWorkDoActivity.this.finish();
			}		
		});
		topBar.setTitleText("家庭作业");
		webView = (WebView) findViewById(R.id.webview);
		initWebSetting();
		// Added before initData loads the page, so window.Android already exists when the page's
		// scripts first run.
		webView.addJavascriptInterface(new WebAppInterface(this), "Android");// 与js交互
	}

	public void initData() {
		// With no extras, bm is null; the NullPointerException is caught and the empty
		// EngHomeWorkStudent created above stays. If the extras lack the key, get returns null and
		// the field becomes null.
		Bundle bm = getIntent().getExtras();
		engHomeWorkStudent = new EngHomeWorkStudent();
		try {
			engHomeWorkStudent = (EngHomeWorkStudent) bm
					.get("EngHomeWorkStudent");
		} catch (Exception e) {
			e.printStackTrace();
		}

		englishRequestToServer = new EnglishRequestToServer();
		// Replaces the SINGLE_COLUMN layout set in initWebSetting, because initData runs after
		// initView.
		android.webkit.WebSettings.LayoutAlgorithm l = android.webkit.WebSettings.LayoutAlgorithm.NORMAL;//normal模式
		webView.getSettings().setLayoutAlgorithm(l);// normal模式图文混排
		webView.loadUrl("file:///android_asset/html/homework_wordtext.html");
		webLoadWait();
	}



	public void initLoading() {
		imageView = (ImageView) findViewById(R.id.img_rotate);
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
		AccelerateInterpolator lin = new AccelerateInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			imageView.startAnimation(operatingAnim);
		}
	}

	private void webLoadWait() {
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Any progress below 100 after the spinner has been hidden, such as a reload from
				// getHomeWork, shows it again. The visibility check keeps repeated progress events
				// from restarting the animation.
				if (newProgress == 100) {
					imageView.setVisibility(View.INVISIBLE);
					imageView.clearAnimation();
				} else {
					if (View.INVISIBLE == imageView.getVisibility()) {
						imageView.setVisibility(View.VISIBLE);
						if (operatingAnim != null) {
							imageView.startAnimation(operatingAnim);
						}
					}

				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	public void initWebSetting() {
		final WebSettings webSetting = webView.getSettings();// webview对象
		// 调试远程WebView
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Remote debugging of the page is switched on only when the app is built with the
			// debuggable flag.
			WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}

		webSetting.setUseWideViewPort(true);
		webSetting.setJavaScriptEnabled(true);// 支持js
		webSetting.setSupportZoom(true); // 支持缩放
		webSetting.setBuiltInZoomControls(true); // 设置支持缩放
		webSetting.setUseWideViewPort(true);
		webSetting
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSetting.setAllowFileAccess(true);
		webSetting.setLoadWithOverviewMode(true);//设置webview加载的页面的模式
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 不缓存
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true always stops the WebView from navigating on its own. Only URLs
				// under the bundled asset folder are loaded again by hand; any other link is
				// dropped.
				if (url != null && url.startsWith("file:///android_asset/")) {
					view.loadUrl(url);
				}
				return true;
			}
		});

	}

	public class WebAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void showToast(String toast) {
			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public void showToast() {
			Toast.makeText(mContext, "js调用java代码", Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public void playAudio(String url) {
			isMultiPlay = false;
		}

		@JavascriptInterface
		public void playMultiAudio(String url) {
			isMultiPlay = true;
			isPause = false;
			// The page passes a path, and the fixed audio host prefix is put in front of it before
			// playback.
			url = "http://audio.schoolapp.example/a/" + url;
			getMedia(url);

		}

		/**
		 * 暂停音频
		 */
		@JavascriptInterface
		public void stopAudio() {
			// isPause is set before pausing, so if run has already been posted it still skips
			// playNext. Removing run cancels a completion post that is still waiting out
			// delaytime.
			isPause = true;
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
			if (run != null) {
				mHandler.removeCallbacks(run);
			}
		}

		@JavascriptInterface
		public int getAdd(int x) {
			Log.i("sdfasdf", x + "");
			return x;
		}

		@JavascriptInterface
		public void getLog(String message) {
			Log.e("LOG", message);
		}

		@JavascriptInterface
		public void getHomeWork() {
			mHandler.post(new Runnable() {
				public void run() {
					webView.loadUrl("file:///android_asset/html/homework_wordtext.html");
					webLoadWait();
					Log.e("LOG", "getHomeWork");
				}
			});
		}

		/**
		 * 查询作业内容
		 */
		@JavascriptInterface
		public String getHomeWorkContent() {
			// The calling bridge thread waits for doPost, and its raw string goes straight back to
			// the script. Parameters are passed as alternating name/value entries.
			String result = englishRequestToServer.doPost(
					"homework/queryHomeWorkContent",
					new String[] { "id",
							String.valueOf(engHomeWorkStudent.getId()),
							"workId",
							String.valueOf(engHomeWorkStudent.getWorkid()) });
			return result;

		}

		@JavascriptInterface
		public void submitHomeWorkJson(String homeWorkJsonString) {
			Log.e("submitHomeWorkJson", "" + homeWorkJsonString);
			String stuCode = RoleServ.getInstance().getYxt().getRoleId();
			String response = englishRequestToServer.doPost(
					"homework/submitHomeWork",
					new String[] { "homeWork", homeWorkJsonString, "stuCode",
							stuCode });
			// Only the exact strings "error" and "exception" count as failure; any other response,
			// including an empty one, is reported as success.
			if (response.equals("error") || response.equals("exception")) {
				mHandler.post(new Runnable() {
					public void run() {
						Toast.makeText(HomeWorkDoActivity.this, "提交失败,请重新提交",
								Toast.LENGTH_SHORT).show();
						webView.loadUrl("javascript:submitError()");
					}
				});
			} else {
				mHandler.post(new Runnable() {
					public void run() {
						Toast.makeText(HomeWorkDoActivity.this, "提交成功",
								Toast.LENGTH_SHORT).show();
						webView.loadUrl("javascript:submitSuccess()");
					}
				});
			}
		}

		@JavascriptInterface
		public String getStuCode() {
			String stuCode = RoleServ.getInstance().getYxt().getRoleId();
			return stuCode;
		}

		@JavascriptInterface
		public long getDelayTime(String delaytimeStr) {
			// A null argument keeps the previous delay and only reads it back. "1500" makes the
			// next clip wait 1.5 s. A non-numeric string throws NumberFormatException.
			if (delaytimeStr != null) {
				delaytime = Long.parseLong(delaytimeStr);
			}
			return delaytime;
		}

		@JavascriptInterface
		public String getBaseUrl() {
			return "https://short.schoolapp.example/mobileservice";
		}

	}

	/**
	 * The first call creates the player, registers the phone receiver and builds run exactly once.
	 * Later calls reset the same player, because setDataSource is allowed only in the idle state.
	 * Playback starts in onPrepared, after prepareAsync. The listeners are set again on every
	 * call, replacing the earlier ones. If setDataSource fails, the error is only printed and
	 * nothing plays.
	 */
	public void getMedia(String url) {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			registerReceiver(mMediaPlayer);
			run = new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:mediaComplete()");
					if (isMultiPlay && !isPause) {
						webView.loadUrl("javascript:playNext()");
					}
					Log.e("add", "javascript:add()");
				}
			};
		} else {
			mMediaPlayer.reset();
		}
		Uri uri = Uri.parse(url);
		try {
			mMediaPlayer.setDataSource(this, uri);
			mMediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(final MediaPlayer mp) {
				mMediaPlayer.start();
			}
		});
		try {
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// With delaytime 2000, the page gets mediaComplete, and playNext if the
					// playlist is still running, 2 s after the clip ends.
					mHandler.postDelayed(run, delaytime);
					Log.e("延迟播放下一个音频", "" + delaytime);
				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * 注册广播，监听电话状态
	 */
	public void registerReceiver(MediaPlayer mediaPlayer) {
		// The receiver gets this activity as its IEventPhone and the current player. It is
		// registered only when the player is first created, so it is registered at most once per
		// activity.
		phoneReceiver = new PhoneReceiver(this, mediaPlayer);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		intentFilter.addAction("android.intent.action.PHONE_STATE");
		registerReceiver(phoneReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isPause is set so that a run posted earlier does not ask the page for playNext. The
		// player is released and nulled, so any later getMedia call would build a new one.
		isPause = true;
		if (phoneReceiver != null) {
			unregisterReceiver(phoneReceiver);
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		Log.e("HomeWorkdoActivity", "onDestroy~~~~~~~~~~~~");
	}

	@Override
	public void phoneState() {
		// Posted so the WebView is touched only on the main thread.
		mHandler.post(new Runnable() {
			public void run() {
				webView.loadUrl("javascript:stopPlayMedia()");
				Log.e("LOG", "phoneState");
			}
		});
		Log.e("phoneState", "电话转态监听，停止播放和post");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// clearMedia only posts pclear; super.onKeyDown then handles the back key as usual.
			clearMedia();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public  void clearMedia(){
		// Posting lets clearMedia be called from any thread, and the page's pclear runs on the
		// main thread.
		mHandler.post(new Runnable() {
			public void run() {
				webView.loadUrl("javascript:pclear()");
				Log.e("LOG", "clearMedia");
			}
		});
		
	}
}
