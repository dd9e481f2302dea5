/*
 * Hosts a WebView for bundled HTML pages and shows a rotating image while a page loads, hiding it
 * once progress reaches 100. Callers must run initView (which sets webView and its settings) and
 * initLoading (which sets imageView and operatingAnim) before initData, because initData overrides
 * a layout setting and installs the progress client that uses the image. initData also creates a
 * MediaPlayer and registers a PhoneReceiver built around it; onDestroy unregisters the receiver
 * and releases the player. Subclasses can override onPageLoaded to react each time a page
 * finishes.
 */
package com.tortator.homework.check;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.app.core.BaseFragment;
import com.app.widget.TopNavigationBar;
import com.tortator.core.BaseWebAppInterface;
import com.tortator.phonereceiver.PhoneReceiver;
import com.altavio.youxuetong.R;

public class BaseWebFragment extends BaseFragment {
    protected BaseWebAppInterface baseWebAppInterface;
    public Animation operatingAnim;
    public ImageView imageView;
    protected WebView webView;
    protected TopNavigationBar topBar = null;

    /**
     * Created in initData and shared with phoneReceiver; onDestroy releases it and sets the field
     * to null.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * posted runnables run on that thread.
     */
    private Handler mHandler =new Handler();
    private PhoneReceiver phoneReceiver;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflating with a null parent leaves the view unattached; the fragment framework attaches
        // the returned view itself.
        return inflater.inflate(R.layout.activity_homework_do, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);



    }

    public void initView(View view) {
        webView = (WebView) view.findViewById(R.id.webview);
        initWebSetting();




    }

    public void initData() {

        // Replaces the SINGLE_COLUMN algorithm set in initWebSetting, so initView must run before
        // initData or this setting is overwritten.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        webLoadWait();

        mMediaPlayer = new MediaPlayer();
        // The receiver is registered with the host activity, so the fragment must be attached when
        // initData runs.
        registerReceiver(mMediaPlayer);

    }


    public void initLoading(View view) {
        // 加载动画
        imageView = (ImageView) view.findViewById(R.id.img_rotate);

        operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
        AccelerateInterpolator accelerateInterpolator=new AccelerateInterpolator();
        operatingAnim.setInterpolator(accelerateInterpolator);
        if (operatingAnim != null) {
            imageView.startAnimation(operatingAnim);
        }
    }

    // 加载完毕时停止滚动图片，显示html界面
    private void webLoadWait() {
        webView.setWebChromeClient(new WebChromeClient() {



            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the spinner is hidden and stopped. For any lower value it is restarted
                // only if it is currently hidden, so a run of updates such as 20, 50, 80 starts it
                // at most once. A later navigation reporting 10 shows it again.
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


    /**
     * 配置WebView信息
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initWebSetting() {
        WebSettings settings = webView.getSettings();
        //KITKAT版本才支持
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote inspection of web contents is turned on only for debuggable builds; otherwise
            // the global setting is left untouched.
            if ((webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        settings.setJavaScriptEnabled(true);//支持js
        settings.setSupportZoom(true);//支持缩放
        settings.setBuiltInZoomControls(true);//设置是否显示缩放工具
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);//设置不显示缩放按钮
        }
        // 设置此属性，可任意比例缩放。 大视图模式
        settings.setUseWideViewPort(true);
        // 适合当前屏幕
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 支持本地执行path
        settings.setAllowFileAccess(true);
        // Scripts in file URLs may read other file URLs, but universal access from file URLs stays
        // off.
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        //缩放至屏幕的大小
        settings.setLoadWithOverviewMode(true);
        //设置缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only bundled asset URLs are loaded inside the WebView. Any other URL is handed
                // to an external ACTION_VIEW handler, and if none exists the exception is only
                // logged. Returning true in every case stops the WebView from navigating on its
                // own.
                if (url != null && url.startsWith("file:///android_asset/")) {
                    view.loadUrl(url);
                } else {
                    try {
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The hook runs after the base client's handling, once per finished page.
                onPageLoaded();
            }
        });

    }

    /** Runs on the main thread each time a page has finished loading. */
    protected void onPageLoaded() {
    }


    /**
     * The receiver is built around the given player and listens for outgoing-call and phone-state
     * broadcasts on the activity.
     */
    public void registerReceiver(MediaPlayer mMediaPlayer) {
        phoneReceiver = new PhoneReceiver(mMediaPlayer);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        filter.addAction("android.intent.action.PHONE_STATE");
        getActivity().registerReceiver(phoneReceiver, filter);//注册 PhoneReceiver
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receiver is non-null only if initData ran, so a fragment destroyed earlier skips
        // unregistering.
        if (phoneReceiver != null) {
            getActivity().unregisterReceiver(phoneReceiver);//取消注册
        }
        if (mMediaPlayer!=null){
            mMediaPlayer.release();
            mMediaPlayer=null;
        }


    }

    @Override
    public void onDestroyView() {
        // Posts a call to the page's pclear() JavaScript function through mHandler so it runs
        // after the current callback returns, before super tears down the view.
        mHandler.post(new Runnable() {

            @Override
            public void run() {

                webView.loadUrl("javascript:pclear()");
                Log.e("LOG","clearMedia");
            }
        });


        super.onDestroyView();
    }

    /**
     * Performs the same page-side pclear() call as onDestroyView, but can be invoked at any time
     * while webView exists.
     */
    public void clearMedia(){
        mHandler.post(new Runnable() {

            @Override
            public void run() {

                webView.loadUrl("javascript:pclear()");
                Log.e("LOG","clearMedia");
            }
        });
    }
}
