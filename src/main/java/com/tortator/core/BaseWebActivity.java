/*
 * Hosts a web page in a WebView, with a top bar whose back button stops page media and closes the
 * screen, and a spinner shown while the page loads. onCreate only sets the layout, so initView,
 * initLoading and initData must then be called in that order: initData and the progress callback
 * use the webView and imageView those steps assign. initData also creates a MediaPlayer and
 * registers a PhoneReceiver for call broadcasts. When that receiver calls back phoneState, the
 * page's stopPlayMedia() is run. onDestroy unregisters the receiver and releases the player.
 */
package com.tortator.core;

import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.app.core.BaseActivity;
import com.app.widget.TopNavigationBar;
import com.tortator.phonereceiver.IEventPhone;
import com.tortator.phonereceiver.PhoneReceiver;
import com.altavio.youxuetong.R;

/**
 * webview所在页面基类
 */
public class BaseWebActivity extends BaseActivity implements IEventPhone{
    protected TopNavigationBar topBar = null;
    protected WebView webView;
    protected BaseWebAppInterface baseWebAppInterface;
    /**
     * Created in initData, handed to the PhoneReceiver, and released and set to null in onDestroy.
     */
    private MediaPlayer mMediaPlayer;
    public ImageView imageView;
    private Animation operatingAnim;
    private PhoneReceiver phoneReceiver;

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper and posted
     * runnables run there, where the WebView is driven.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_do);

    }

    public void initView() {
        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page media is stopped first so audio does not keep playing after finish().
                clearMedia();
                finish();
            }
        });

        webView = (WebView)findViewById(R.id.webview);
        initWebSetting();
    }

    public void initData() {
        // Replaces the SINGLE_COLUMN algorithm set in configWebView, so NORMAL is the one in
        // effect; webView must already be assigned by initView.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webLoadWait();
        mMediaPlayer = new MediaPlayer();
        // Resolves to the MediaPlayer overload below, not the Context method.
        registerReceiver(mMediaPlayer);
    }

    /**
     * webview加载状态显示圈
     */
    public void initLoading(){
        imageView=(ImageView)findViewById(R.id.img_rotate);
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);

        AccelerateInterpolator lin=new AccelerateInterpolator();   //设置插入器
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            imageView.startAnimation(operatingAnim);
        }
    }
    public void webLoadWait(){
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the load is complete, so the spinner is hidden and stopped. Any lower
                // value restarts it only if it is currently hidden, so a run of updates such as
                // 10, 40, 70 starts the animation once, not three times.
                if (newProgress == 100) {
                    imageView.setVisibility(View.INVISIBLE);
                    imageView.clearAnimation();
                } else {
                    if (View.INVISIBLE == imageView.getVisibility()) {
                        imageView .setVisibility(View.VISIBLE);
                        if (operatingAnim!=null) {
                            imageView.startAnimation(operatingAnim);
                        }
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });

    }
    /**
     * 设置webview控件的配置
     */
    public void initWebSetting(){
        configWebView(webView);
    }

    /**
     * 基本的Webview设置
     */
    protected void configWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        // Remote debugging is switched on only on KitKat or later and when the debuggable flag bit
        // is set in the application flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setAllowFileAccess(true);
        // Pages loaded from file URLs may not read other files or reach other origins, though file
        // access itself is allowed.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, some insecure content is allowed on secure pages.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Every load goes to the network instead of the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link is loaded in this same WebView, and returning true marks the
                // navigation as handled here.
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * 注册广播
     */
    public void registerReceiver(MediaPlayer console_music) {
        // The receiver gets this activity as its IEventPhone callback, which it can use to reach
        // phoneState.
        phoneReceiver = new PhoneReceiver(this,console_music);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        filter.addAction("android.intent.action.PHONE_STATE");
        registerReceiver(phoneReceiver, filter);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // phoneReceiver stays null if initData never ran, so unregistering is skipped then.
        if(phoneReceiver!=null){
            unregisterReceiver(phoneReceiver);
        }
        if(this.mMediaPlayer!=null){
            this.mMediaPlayer.release();
            this.mMediaPlayer=null;
        }

        Log.e("TestPaperdoActivity","onDestroy~~~~~~~~~~~~");
    }
    @Override
    public void phoneState() {
        // The JavaScript call is queued on mHandler's thread rather than run directly in the
        // callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Calls a page-defined function, so the page must declare stopPlayMedia.
                webView.loadUrl("javascript:stopPlayMedia()");
                Log.e("LOG","phoneState");
            }
        });
        Log.e("phoneState","电话转态监听，停止播放和post");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Media is cleared before the default handling, which may close the activity.
            clearMedia();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 清除网页中的媒体
     */
    public void clearMedia() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Relies on the loaded page defining pclear.
                webView.loadUrl("javascript:pclear()");
                Log.e("LOG","clearMedia");
            }
        });
    }
}
