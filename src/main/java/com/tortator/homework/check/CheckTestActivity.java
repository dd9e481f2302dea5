/*
 * Hosts a local HTML test-paper page in a WebView and links it to native code both ways: the page
 * calls the object exposed as "Android" to fetch homework content, submit answers and play audio,
 * and native code calls back into the page through javascript: URLs such as mediaComplete,
 * playNext, submitSuccess and stopPlayMedia. onCreate runs initLoading, initView and initData in
 * that order, because initData loads a page into the WebView that initView finds and configures.
 * Audio state is shared between bridge calls and the UI thread: one MediaPlayer is created on
 * first use and then reused, and isMultiPlay and isPause decide whether a finished clip asks the
 * page for the next one. A phone-state receiver is registered again each time the player changes
 * and reports calls through phoneState. onDestroy releases both the receiver and the player.
 */
package com.tortator.homework.check;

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

import org.json.JSONException;
import org.json.JSONObject;

public class CheckTestActivity extends BaseActivity implements IEventPhone {
    private TopNavigationBar topBar = null;

    private WebView webView;
    /**
     * Created while the activity is constructed on the main thread, so everything posted here runs
     * on the UI thread; bridge methods run off that thread and route their WebView calls through
     * this handler.
     */
    private Handler mHandler = new Handler();
    private MediaPlayer mMediaPlayer;
    private TableLayout tableLayoutTop;
    private TableLayout tableLayoutBottom;

    private String homeWorkId;
    private String homeWorkStudentId;
    private EnglishRequestToServer englishRequestToServer;
    private ImageView imageView;
    private Animation operatingAnim;
    private PhoneReceiver phoneReceiver;
    private Button button;
    /**
     * Set by stopAudio and onDestroy and cleared only by playMultiAudio; while it is true, a
     * finished clip does not request playNext.
     */
    private boolean isPause;
    /**
     * True only for clips started through playMultiAudio, so single clips report completion
     * without chaining.
     */
    private boolean isMultiPlay;
    private Runnable runnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_homework_test);

        initLoading();
        initView();
        initData();
    }

    public void initView() {
        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        // The back arrow asks the page to clear its audio state before finishing, the same path
        // the hardware back key takes in onKeyDown.
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearMedia();
                CheckTestActivity.this.finish();
            }
        });
        topBar.setTitleText("查看");
        webView = (WebView) this.findViewById(R.id.webview);
        initWebSetting();
        //设置WebView的js接口
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
    }

    /**
     * 读取作业参数并加载试卷页面
     */
    public void initData() {
        // Expects the starting intent to carry HomeWorkId and HomeWorkStudentId; both are read
        // only here and later embedded in the query built by getHomeWorkContent.
        Bundle bundle = getIntent().getExtras();
        homeWorkId = bundle.getString("HomeWorkId");
        homeWorkStudentId = bundle.getString("HomeWorkStudentId");
        englishRequestToServer = new EnglishRequestToServer();
        // Runs after initWebSetting, so NORMAL replaces the SINGLE_COLUMN algorithm chosen there.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.loadUrl("file:///android_asset/html/check_test_paper.html");
        // Installing the chrome client right after loadUrl still catches the load, because
        // progress is reported asynchronously.
        webLoadWait();
        // No audio has played yet: this receiver only tells the page of calls, and the first audio
        // replaces it with one holding its player.
        registerReceiver(mMediaPlayer);

    }

    /**
     * 控件动画。
     */
    public void initLoading() {
        // Starts the spinner before the page exists; webLoadWait later hides it when loading
        // completes.
        imageView = (ImageView) findViewById(R.id.img_rotate);
        //声明加载动画
        operatingAnim = AnimationUtils.loadAnimation(CheckTestActivity.this, R.anim.rotate);
        //操作动画的Interpolator,可以设置动画行动曲线
        AccelerateInterpolator action = new AccelerateInterpolator();
        operatingAnim.setInterpolator(action);
        //判断进入启动动画
        if (operatingAnim != null) {
            imageView.startAnimation(operatingAnim);
        }
    }

    /**
     * 加载时控制加载动画的隐藏。
     */
    private void webLoadWait() {
        //判断web网页是否加载完成
        webView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int progress) {
                // Only a full 100 hides the spinner; any lower value shows it again if hidden, so
                // a reload through getHomeWork at, say, 10% restarts the animation.
                if (progress == 100) {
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
                super.onProgressChanged(view, progress);
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebSetting() {
        // 得到设置属性
        WebSettings settings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote inspection of page scripts is turned on only when the app was built
            // debuggable.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        // 使得WebView支持JavaScript脚本
        settings.setJavaScriptEnabled(true);
        // 设置出现缩放工具
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        //隐藏缩放按钮
        if (Build.VERSION.SDK_INT >= 11) {
            settings.setDisplayZoomControls(false);
        }
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        // With caching off, every load, including the reload from getHomeWork, reads the page
        // again.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器去打开
                if (url != null && url.startsWith("file:///android_asset/")) {
                    view.loadUrl(url);
                }
                return true;
            }
        });

    }

    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Built once together with the player in getMedia and reused for every clip; stopAudio removes
     * it from mHandler by identity.
     */
    private Runnable run;

    // 播放音频
    public void getMedia(String url) {
        // The first call creates the player, re-registers the phone receiver with it and builds
        // the completion runnable; later calls reset the player to the idle state so setDataSource
        // is accepted again.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            registerReceiver(mMediaPlayer);
            run = new Runnable() {
                public void run() {
                    webView.loadUrl("javascript:mediaComplete()"); // 音频播放结束
                    if (isMultiPlay && !isPause) { // 如果是多播放，并且没有被暂停
                        webView.loadUrl("javascript:playNext()"); // 下一段音频播放
                    }
                    Log.e("add", "javascript:add()");
                }
            };
        } else {
            mMediaPlayer.reset();
        }
        Uri myUri1 = Uri.parse(url); // initialize Uri
        try {
            // A failure here is only printed, so the clip never prepares and the page gets no
            // completion callback for it.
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
        // 准备好了开始播放。
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The null check stops a start after onDestroy has released the player and cleared
                // the field.
                if (mMediaPlayer != null) {
                    mMediaPlayer.start(); // 开始播放
                }
            }
        });

        try {
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion is reported 1.5 s late; e.g. in multi-play a clip ends, and 1500
                    // ms later the page gets mediaComplete and then playNext, unless stopAudio
                    // removed run or set isPause in the meantime.
                    mHandler.postDelayed(run, 1500);
                }

            });
        } catch (Exception e) {

        }
    }

    public void registerReceiver(MediaPlayer mp) {
        // Unregistering first keeps one receiver at a time, so a receiver tied to an older player
        // does not remain registered.
        if (phoneReceiver != null) {
            unregisterReceiver(phoneReceiver);
        }
        // The receiver receives this activity as its IEventPhone and the current player, which is
        // still null when called from initData.
        phoneReceiver = new PhoneReceiver(this, mp);
        IntentFilter phoneFilter = new IntentFilter();
        phoneFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        phoneFilter.addAction("android.intent.action.PHONE_STATE");
        registerReceiver(phoneReceiver, phoneFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before release so a run that is still pending will not ask the page for playNext.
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
        // The page is told to stop on the UI thread; the player itself is not touched here.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:stopPlayMedia()"); // 有电话进来停止音频播放
                Log.e("LOG", "phoneState");
            }
        });
        Log.e("phoneState", "电话转态监听，停止播放和post");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearMedia();
        }
        // Back still goes to the superclass after clearMedia, so the normal back behaviour is
        // kept.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 与js交互时用到的方法，在js里直接调用的
     */
    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * @param toast
         */
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void showToast() {
            Toast.makeText(mContext, "js调用java代码", Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void playAudio(String url) { // 单段播放
            // Leaves isPause as it is; with isMultiPlay false, completion only triggers
            // mediaComplete.
            isMultiPlay = false;
            getMedia(url);
        }

        @JavascriptInterface
        public void playMultiAudio(String url) { // 多段连续播放
           isMultiPlay = true;
           // Clearing isPause re-enables chaining after an earlier stopAudio.
           isPause = false;
           getMedia(url);
        }

        @JavascriptInterface
        public void stopAudio() { // 停止语音播放
            isPause = true;
            // Pausing applies only while sound is playing; removing run also cancels a completion
            // callback still waiting out its 1.5 s delay.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
            if (run != null) {
                mHandler.removeCallbacks(run);
            }
        }


        @JavascriptInterface
        public int getAdd(int value) {
            Log.i("sdfasdf", value + "");
            return value;
        }

        @JavascriptInterface
        public void getLog(String log) {
            Log.e("LOG", log);
        }

        @JavascriptInterface
        public void getHomeWork() { // 重新加载试卷
            // Posted because WebView loads must run on the UI thread; webLoadWait installs a fresh
            // chrome client so the spinner follows the reload.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("file:///android_asset/html/check_test_paper.html");
                    webLoadWait();
                    Log.e("LOG", "getHomeWork");
                }
            });
        }

        @JavascriptInterface
        public String getHomeWorkContent() { // 获取试卷内容及做题内容
            // The request uses single-quoted keys and inserts both ids as they are; ids 12 and 34
            // give {'workId':'12','hsid':'34','isCheck':'1'}, and isCheck is always '1'.
            String jsonToServer = "{'workId':'" + homeWorkId + "'," + "'hsid':'" + homeWorkStudentId + "'," +
                    "'isCheck':'1'}";
            // The POST runs synchronously on the bridge thread, and its reply string goes straight
            // back to the calling script with no parsing.
            String json = englishRequestToServer.doPost("homework/queryHomeWorkPageByVersion",
                    "jsonInfo", jsonToServer, "version", "1_0_0");
            return json;
        }

        @JavascriptInterface
        public void submitHomeWorkJson(String homeWork) {
            Log.e("submitHomeWorkJson", homeWork + "");
            // The student code comes from the current role, the same value getStuCode hands to the
            // page.
            String stuCode = RoleServ.getInstance().getYxt().getRoleId();
            String json = englishRequestToServer.doPost("homework/submitHomeWork", "homeWork", homeWork,
                    "stuCode", stuCode);
            // The literal replies "error" and "exception" mean the request itself failed; anything
            // else is parsed as JSON.
            if (json.equals("error") || json.equals("exception")) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(CheckTestActivity.this, "提交失败,请重新提交", Toast.LENGTH_SHORT).show();
                        webView.loadUrl("javascript:submitError()");
                    }
                });
            } else {
                String result = null;
                try {
                    // Malformed JSON or a missing "result" key leaves result null, which falls
                    // through to the failure branch below.
                    JSONObject jsonObject = new JSONObject(json);
                    result = jsonObject.getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only an exact "success" counts; e.g. {"result":"fail"} or unparsable text both
                // show the retry toast and call submitError.
                if (result != null && result.equals("success")) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CheckTestActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                            webView.loadUrl("javascript:submitSuccess()");
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CheckTestActivity.this, "提交失败,请重新提交", Toast.LENGTH_SHORT).show();
                            webView.loadUrl("javascript:submitError()");
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public String getStuCode() { // 学生ID
            // Read from the role service on every call rather than cached.
            return RoleServ.getInstance().getYxt().getRoleId();
        }

        @JavascriptInterface
        public String getBaseUrl() { // 服务器地址
            return "https://service.example/mobileservice";
        }
    }

    /**
     * Media cleanup is handed to the page's pclear script; the player and any pending run are not
     * touched here.
     */
    public void clearMedia() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:pclear()");
                Log.e("LOG", "clearMedia");
            }
        });
    }
}
