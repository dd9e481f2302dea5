/*
 * Shows a bundled HTML page in a WebView and exposes a JavaScript bridge named Android. Through
 * the bridge the page fetches and submits homework via EnglishRequestToServer, switches to another
 * bundled page, and plays audio through one MediaPlayer. onCreate calls initLoading, initView and
 * initData in that order, because the progress client uses imageView and initData uses webView.
 * Bridge methods share isMultiPlay, isPause, delaytime and the run callback with the player's
 * completion listener, which together decide whether the page is asked for the next track. Work
 * that touches the WebView or shows a Toast is posted to mHandler.
 */
package com.tortator.homework.check;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

public class CheckListenActivity extends BaseActivity implements IEventPhone {
    private TableLayout tableLayoutTop;
    private TableLayout tableLayoutBottom;
    private Button button;
    private Animation operatingAnim;
    private WebView webView;
    private ImageView imageView;
    private String homeWorkId;
    private String homeWorkStudentId;
    private EnglishRequestToServer englishRequestToServer;
    private MediaPlayer mMediaPlayer;
    /**
     * Created when the activity is instantiated, so its runnables run on the main thread. Bridge
     * methods, which WebView calls on a background thread, post UI work here.
     */
    private Handler mHandler=new Handler();
    /**
     * Built once, together with the player, in the first getMedia call. After every completed
     * track it is posted with a delay of delaytime.
     */
    private Runnable run;
    private Runnable runnable;
    /**
     * Used as the postDelayed delay, so it is in milliseconds. The default 0 fires the completion
     * callback immediately. It is changed only by getDelayTime.
     */
    private long delaytime=0L;
    /**
     * Set true by playMultiAudio and false by playAudio. Read in run to decide whether the page is
     * asked for the next track.
     */
    private boolean isMultiPlay;
    /**
     * Set by stopAudio and onDestroy, and cleared by playMultiAudio. While it is true, a completed
     * track does not trigger playNext.
     */
    private boolean isPause;
    private PhoneReceiver phoneReceiver;

    private TopNavigationBar topBar = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_do);




        // initLoading must come first: initData installs the progress client, which reads
        // imageView and operatingAnim.
        initLoading();
        initView();
        initData();


    }

    public void initView() {



        topBar = (TopNavigationBar) this.findViewById(R.id.topNavigationBar);
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBar.setTitleText("查看");
        webView=(WebView) findViewById(R.id.webview);
        initWebSetting();
        // Registered before initData loads the first page, so scripts on that page can already
        // reach window.Android.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");

    }

    public void  initData() {

        Bundle bundle = getIntent().getExtras();
        // If the launching intent has no extras, getExtras returns null and this line throws.
        homeWorkId = bundle.getString("HomeWorkId");
        homeWorkStudentId=bundle.getString("HomeWorkStudentId");
        englishRequestToServer=new EnglishRequestToServer();
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Loading is asynchronous, so the chrome client installed just after still receives this
        // page's progress callbacks.
        webView.loadUrl("file:///"+ "android_asset/html/" + "check_wordtext.html");

        webLoadWait();
    }

    public void initLoading() {
        // 加载动画
        imageView = (ImageView) findViewById(R.id.img_rotate);

        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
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
            // The flag is set explicitly either way, so release builds turn inspection off.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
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

        //缩放至屏幕的大小
        settings.setLoadWithOverviewMode(true);
        //设置缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
        });
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * The first call creates the player, registers the phone receiver with it and builds run.
     * Later calls reset the player to the idle state so a new data source can be set. Playback
     * starts in onPrepared once prepareAsync finishes.
     */
    public void getMedia(String url) {
        if (mMediaPlayer==null){
            mMediaPlayer = new MediaPlayer();
            registerReceiver(mMediaPlayer);
            run = new Runnable() {
                @Override
                public void run() {

                    // Tells the page the track ended. Example: with delaytime 1500, the page gets
                    // mediaComplete 1.5 s after a track ends, followed by playNext only if
                    // multi-play is on and not paused.
                    webView.loadUrl("javascript:mediaComplete()");
                    if (isMultiPlay&&!isPause){
                        webView.loadUrl("javascript:playNext()");
                    }
                    Log.e("add","javascript:add()");

                }
            };
        }else {
            mMediaPlayer.reset();
        }


        Uri.parse(url);


        // Any failure here is only logged; the player is then never prepared, so nothing plays and
        // no completion fires.
        try {
            mMediaPlayer.setDataSource(url);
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
            public void onPrepared(MediaPlayer mp) {

                mMediaPlayer.start();

            }
        });

        try {
            mMediaPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    // Each completion queues run again; stopAudio removes it if it is still
                    // pending.
                    mHandler.postDelayed(run,delaytime);
                    Log.e("延迟播放下一个音频",delaytime+"");

                }
            });
        }
        catch (Exception e){
        }



    }

    public void registerReceiver(MediaPlayer mMediaPlayer) {
    // Unlike the fragment, the receiver also gets this activity, which implements IEventPhone.
    phoneReceiver = new PhoneReceiver(this,mMediaPlayer);
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
    filter.addAction("android.intent.action.PHONE_STATE");
    registerReceiver(phoneReceiver, filter);//注册 PhoneReceiver
}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting isPause first means a run still queued on mHandler will not request playNext.
        isPause=true;
        // phoneReceiver and mMediaPlayer exist only after the first getMedia call, so both are
        // checked for null.
        if (phoneReceiver != null) {
            unregisterReceiver(phoneReceiver);//取消注册
        }
        if (mMediaPlayer!=null){
            mMediaPlayer.release();
            mMediaPlayer=null;
        }
        Log.e("HomeWorkdoActivity","onDestroy~~~~~~~~~~~~");
    }

    /**
     * JavaScript对象
     */
    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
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
        public void playAudio(String url){
            // Only switches off multi-play; it neither fetches nor plays the given URL.
            isMultiPlay=false;
        }

        @JavascriptInterface
        public void playMultiAudio(String url){
            isMultiPlay=true;
            isPause=false;
            // The page passes a relative path, which is appended to a fixed audio base address.
            String urls="http://audio.studyhub.example/a/"+url;
            getMedia(urls);


        }
        @JavascriptInterface
        public void stopAudio(){
            // Pausing keeps the player's current source. Removing run cancels a delayed completion
            // callback, and isPause blocks playNext if a track completes later.
            isPause=true;
            if (mMediaPlayer!=null&&mMediaPlayer.isPlaying()){
                mMediaPlayer.pause();
            }

            if (run!=null){
                mHandler.removeCallbacks(run);
            }

        }
        @JavascriptInterface
        public int getAdd(int add){
            Log.i("sdfasdf",add+"");
            return add;

        }

        @JavascriptInterface
        public void getLog(String str){
            Log.e("LOG",str);

        }



        @JavascriptInterface
        public void getHomeWork(){
            // The page switch is posted because the WebView must be driven from the main thread.
            // The chrome client is installed again for the new load.
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    webView.loadUrl("file:///" + "android_asset/html/" + "homework_wordtext.html");
                    webLoadWait();


                    Log.e("LOG","getHomeWork");

                }
            });
        }

        @JavascriptInterface
        public String getHomeWorkContent(){
            String url="homework/queryHomeWorkContent";
            // Sends the student-homework id and the homework id as name/value pairs. The page
            // receives whatever string doPost returns.
            String homeWorkJson=englishRequestToServer.doPost(url,"id",homeWorkStudentId,"workId",homeWorkId);
            return homeWorkJson;

        }

        @JavascriptInterface
        public void submitHomeWorkJson(final String homeWork) {

            Log.e("submitHomeWorkJson", homeWork+"");
            String stuCode =  RoleServ.getInstance().getYxt().getRoleId() ;
            String url="homework/submitHomeWork";

            final String result = englishRequestToServer.doPost(url, "homeWork", homeWork,"stuCode", stuCode);

            // The literal results "error" and "exception" count as failure; any other string
            // counts as success. Either way the page is notified through a JavaScript callback on
            // the main thread.
            if (!result.equals("error")&&!result.equals("exception")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CheckListenActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        webView.loadUrl("javascript:submitSuccess()");

                    }
                });
            }


            else{
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CheckListenActivity.this, "提交失败,请重新提交", Toast.LENGTH_SHORT).show();
                        webView.loadUrl("javascript:submitError()");

                    }
                });

            }


        }

        @JavascriptInterface
        public String getStuCode(){

            return RoleServ.getInstance().getYxt().getRoleId() ;


        }

        @JavascriptInterface
        public long getDelayTime(String duration){
            if (duration!=null){
                // A null argument keeps the previous delay. A numeric string such as "2000" sets a
                // 2-second pause between tracks, while a non-numeric string makes parseLong throw.
                delaytime=Long.parseLong(duration);
            }
            return delaytime;
        }

        @JavascriptInterface
        public String getBaseUrl(){
            // Gives the page a fixed service base address.
            String url="https://short.studyhub.example/mobileservice";
            return url;
        }

    }
    /**
     * The IEventPhone callback. It asks the page, on the main thread, to run its stopAudio
     * JavaScript function.
     */
    @Override
    public void phoneState() {

            // 电话状态变化时通知页面停止播放
            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    webView.loadUrl("javascript:stopAudio()");
                    Log.e("LOG","phoneState");
                }
            });
            Log.e("phoneState","电话转态监听，停止播放和post");
        }

}
