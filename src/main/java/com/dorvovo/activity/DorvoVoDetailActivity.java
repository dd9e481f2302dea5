/*
 * Shows one media group's detail page and plays its items. It fetches the group from the server
 * using the id in the launching intent, then fills the header, the praise count, an introduction
 * web page and a list of MediaView rows. Playback goes through the application's MusicService,
 * which reports back through the MusicInfo callbacks. mIndex is the shared cursor that addresses
 * both dorvoVoMediaList and mMediaViewList, and mediaView is the row marked as playing. When a
 * track completes, playModel picks the next step, and each item resumes from its stored
 * percentage. Tapping a row hands state to DorvoVoPlayActivity, and onActivityResult restores it.
 */
package com.dorvovo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.util.request.HttpUtil;
import com.app.widget.TopNavigationBar;
import com.app.widget.pagetabview.PageTabView;
import com.gartatra.util.SPUtils;
import com.dorvovo.MusicInfo;
import com.dorvovo.MusicService;
import com.dorvovo.bean.DorvoVoMedia;
import com.dorvovo.bean.DorvoVoMediaGroup;
import com.dorvovo.util.DorvoVoDisplayUtil;
import com.dorvovo.widget.MediaView;
import com.tortator.core.BaseWebActivity;
import com.tortator.core.RequestUtil;
import com.belrador.util.StringFormatUtils;
import com.belrador.widget.ObservableScrollView;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click handler for its own buttons, the scroll listener for the page, the
 * MusicService callback receiver and the tab listener, so all of these events land on the same
 * instance state.
 */
public class DorvoVoDetailActivity extends BaseWebActivity implements View.OnClickListener, ObservableScrollView.ScrollListener, MusicInfo, PageTabView.OnItemClickListener {


    /**
     * Handler passed with every request made here; handlerRequestResult switches on the function
     * type given with each request.
     */
    private WeakRequestHandler mRequestHandler = new WeakRequestHandler(this);
    private static final int FUNC_TYPE_STAR = 2;
    private static final int FUNC_TYPE_GET_DETAIL = 1;
    public static final String INTENT_EXTRA_GROUP_ID = "INTENT_EXTRA_GROUP_ID";
    /**
     * Static so actionStart can set it before the activity exists; getDataFromServer later reads
     * it to choose the request's encryption flags.
     */
    public static boolean IF_ENCRYPT;
    private TopNavigationBar topBar;
    MyApplication application;
    private String mGroupId;
    private LinearLayout llIndicator, llIndicatorTop;
    private PageTabView pageTabView, pageTabViewTop;
    /**
     * Both tab bars receive the same names, so a position means the same section in either bar.
     */
    private String[] mPageTabNames = {"介绍", "目录"};
    private DorvoVoMediaGroup mMediaGroup;
    private LinearLayout llIntroduce, llContents, llComment, llContainer;
    private ImageView ivImage;
    private TextView txtTitle, txtTeacherName, txtScanCount, txtCollect, txtStar;
    private LinearLayout llCollect, llStar, llShare;
    /**
     * One row per media item; after refreshContents, row i shows dorvoVoMediaList item i.
     */
    private List<MediaView> mMediaViewList = new ArrayList<>();
    private int mStatusBarHeight;
    private ImageView imgPlay, imgReverse;
    private TextView tvPlay, tvReverse;
    private MusicService mService;
    /**
     * Set in onGetDuration and cleared once the pre-N buffer callback has performed its single
     * resume seek.
     */
    private boolean isPrepared;
    private int duration, playPercent;
    /**
     * Row currently marked as playing; it stays null until refreshContents runs with a non-empty
     * list.
     */
    MediaView mediaView;
    private String lessonId;

    // ----------------------------- start 侧边导航目录播放部分 -----------------------------

    private boolean isPlayAll = true; // 全部播放
    private int mIndex; // 当前播放下标
    private List<DorvoVoMedia> dorvoVoMediaList = new ArrayList<>();
    // 中转List，按照原列表进行播放切换
    private List<DorvoVoMedia> transferMediaList = new ArrayList<>();
    /**
     * isReverse keeps the display order across refreshes, while isMusicReverse is a one-shot flag
     * from order() that tells refreshContents to mirror mIndex once.
     */
    private boolean isReverse, isMusicReverse; //这两个，一个传递给播放而一个不传递，需要这样干。。。
    private boolean isPlayOver;
    private boolean isTimeOver;
    /**
     * Episode counting is active only while this is non-zero; it is set from the stored timer
     * choice in onResume.
     */
    private int episodeMax; // 集号定时
    private int episodeTimer; // 计集
    /**
     * Remaining countdown in milliseconds; each timer tick subtracts 1000 from it.
     */
    private int timePlay; // 时长播放

    private Timer playTimer;
    private TimerTask playTimerTask;

    /**
     * Mirrors mIndex; a row tap compares its index with this value to decide between resuming and
     * pausing.
     */
    private int secondIndex = 0; // 播放页返回时， DorvoVoDetailActivity 初始化下标
    private String orderStr;
    /**
     * Selects the completion strategy in onComplete; it can be replaced by the value the play
     * screen returns.
     */
    private String playModel = PLAY_MODEL_ORDER;
    private static final String PLAY_MODEL_ORDER = "PLAY_MODEL_ORDER";
    private static final String PLAY_MODEL_LIST = "PLAY_MODEL_LIST";
    private static final String PLAY_MODEL_RANDOM = "PLAY_MODEL_RANDOM";
    private static final String PLAY_MODEL_SINGLE = "PLAY_MODEL_SINGLE";

    private void singlePlay() {
        // Resetting the stored percentage to 0 makes the seek callbacks restart the same item from
        // the beginning instead of its old position; mIndex and mediaView stay unchanged.
        dorvoVoMediaList.get(mIndex).setPercentage(String.valueOf(0));
        mService.play(dorvoVoMediaList.get(mIndex).getVideoUrls());
    }

    private void randomPlay() {
        // Math.random() is in [0,1), so the cast floors the result into 0..size-1; with 5 items,
        // 0.93 gives 4.65, which becomes 4. The same item can be picked again.
        int randomIndex = (int) (Math.random() * dorvoVoMediaList.size());
        mIndex = randomIndex;
        updateScanCount(UPDATE_SCAN_COUNT, randomIndex);
        playMediaCommonSet();
    }

    private void listPlay() {

        // Wraps from the last item to the first; with 4 items, mIndex 3 becomes 0 instead of
        // stopping.
        if (mIndex == dorvoVoMediaList.size() - 1) {
            mediaView.ifPlaying(false);
            mIndex = 0;
            updateScanCount(UPDATE_SCAN_COUNT, 0);
            playMediaCommonSet();

        } else if (mIndex < dorvoVoMediaList.size() - 1) {
            playNextMedia();
        }

    }

    /**
     * Advances the cursor, reports the view for the newly selected item, then starts it.
     */
    private void playNextMedia() {
        ++mIndex;
        updateScanCount(UPDATE_SCAN_COUNT, mIndex);
        playMediaCommonSet();
    }

    private void playMediaCommonSet() {

        // Runs before lessonId and the service position change, so the saved progress belongs to
        // the item that just finished.
        addOrUpdate(ADD_OR_UPDATE);
        // 记录进度

        mediaView.ifPlaying(false);
        // The old row's highlight is cleared first, then mediaView moves to the row at the new
        // cursor.
        mediaView = mMediaViewList.get(mIndex);
        //播放音乐直播课程
        secondIndex = mIndex;
        lessonId = dorvoVoMediaList.get(mIndex).getId();
        mService.play(dorvoVoMediaList.get(mIndex).getVideoUrls());
    }

    private void orderPlay() {
        // At the last item, playback stops instead of advancing; isPlayOver makes the next playAll
        // press replay the current item with play() instead of resuming with start().
        if (mIndex == dorvoVoMediaList.size() - 1) {
            isPlayOver = true;
            mService.stopPlay();
            mediaView.ifPlaying(false);//播放完毕后，重置view
            imgPlay.setImageResource(R.drawable.icon_edu_broadcast_playing);
            tvPlay.setText("继续播放");
            Toast.makeText(DorvoVoDetailActivity.this, "播放完毕", Toast.LENGTH_SHORT).show();
        } else if (mIndex < dorvoVoMediaList.size() - 1) {
            playNextMedia();
        }
    }

    // ----------------------------- end 侧边导航目录播放部分 -----------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The service is fetched and registered as the callback target before any playback control
        // can be used.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edu_broadcast_detail);
        application = (MyApplication) getApplication();
        mService = application.getmEduService();
        mService.setMusicInfo(this);
        mGroupId = getIntent().getStringExtra(INTENT_EXTRA_GROUP_ID);

        initView();
        getDataFromServer();
        // Shows the introduction section first.
        onPageTabItemClick(0);
        // 计时部分
        SPUtils.put(this, RequestUtil.getRoleId() + RequestUtil.getRoleType() + "timeIndex", 0);
    }

    public static void actionStart(Context context, String groupId, boolean IF_ENCRYPTTAG) {
        // An empty id launches nothing and leaves IF_ENCRYPT unchanged.
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        IF_ENCRYPT = IF_ENCRYPTTAG;
        Intent intent = new Intent(context, DorvoVoDetailActivity.class);
        intent.putExtra(INTENT_EXTRA_GROUP_ID, groupId);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        // webView is used further down in this method, so super.initView() must run before it.
        super.initView();
        initTopBar();
        ((ObservableScrollView) findViewById(R.id.scrollView)).setScrollListener(this);

        ivImage = (ImageView) findViewById(R.id.iv_image);
        txtTitle = (TextView) findViewById(R.id.tv_title);
        txtTeacherName = (TextView) findViewById(R.id.tv_teacherName);
        txtScanCount = (TextView) findViewById(R.id.tv_scanCount);

        llCollect = (LinearLayout) findViewById(R.id.ll_collect);
        llCollect.setOnClickListener(this);
        txtCollect = (TextView) findViewById(R.id.tv_collect);

        llStar = (LinearLayout) findViewById(R.id.ll_star);
        llStar.setOnClickListener(this);
        txtStar = (TextView) findViewById(R.id.tv_star);

        llShare = (LinearLayout) findViewById(R.id.ll_share);
        llShare.setOnClickListener(this);

        llIndicator = (LinearLayout) findViewById(R.id.ll_indicator);
        llIndicatorTop = (LinearLayout) findViewById(R.id.ll_introduceTop);
        pageTabView = (PageTabView) findViewById(R.id.pageTabView);
        pageTabViewTop = (PageTabView) findViewById(R.id.pageTabView_top);
        pageTabView.setData(mPageTabNames);
        pageTabViewTop.setData(mPageTabNames);
        pageTabView.setOnItemClickListener(this);
        pageTabViewTop.setOnItemClickListener(this);

        llIntroduce = (LinearLayout) findViewById(R.id.ll_introduce);
        // Links open inside the same WebView, and every finished page load triggers a fresh height
        // measurement of the introduction area.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                view.loadUrl(url);//咱们自己把url加载到咱们自己的webview中。
                return true;//消费者  截获处理
            }

            @Override
            public void onPageFinished(WebView view, String url) { //页面加载完成执行的方法
                ViewGroup.LayoutParams lp = llIntroduce.getLayoutParams();
                // The container height is set to 0 first; the MEASURE_WEB_VIEW_HEIGHT message
                // later gives it the measured page height.
                lp.height = 0;
                llIntroduce.setLayoutParams(lp);

                super.onPageFinished(view, url);

                Message message = Message.obtain();
                // The measurement is posted 500 ms later instead of done at once; the handler
                // keeps retrying until the page measures taller than 50 px.
                message.what = MEASURE_WEB_VIEW_HEIGHT;
                mHandler.sendMessageDelayed(message, 500);
            }
        });

        llContents = (LinearLayout) findViewById(R.id.ll_contents);
        llContainer = (LinearLayout) findViewById(R.id.ll_container);

        llComment = (LinearLayout) findViewById(R.id.ll_comment);

        imgPlay = (ImageView) findViewById(R.id.img_play);
        tvPlay = (TextView) findViewById(R.id.tv_play);
        tvReverse = (TextView) findViewById(R.id.tv_reverse);
        imgReverse = (ImageView) findViewById(R.id.img_reverse);

        findViewById(R.id.ll_playAll).setOnClickListener(this);
        findViewById(R.id.ll_order).setOnClickListener(this);

    }

    private void initTopBar() {
        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        ImageView leftBtn = topBar.getLeftButton();

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOrUpdate(ADD_OR_UPDATE);
                finish();
            }
        });

        leftBtn.setVisibility(View.VISIBLE);
        topBar.getRightButton().setVisibility(View.GONE);
    }

    /**
     * Builds a single-quoted JSON-like string by plain concatenation, so values are inserted as
     * they are; system is fixed at 2. The response arrives under FUNC_TYPE_GET_DETAIL.
     */
    private void getDataFromServer() {

        // {"roleId":"2","roleType":"1","groupId":"2","system":"2"}
        String params = "{'roleId':'" + RequestUtil.getRoleId() + "'" +
                ",'roleType':'" + RequestUtil.getRoleType() + "'" +
                ",'mobile':'" + RequestUtil.getRoleMobile(this) + "'" +
                ",'groupId':'" + mGroupId + "'" +
                ",'system':'" + 2 + "'}";
        HttpUtil.doRequestWithEncrypt(mRequestHandler, "edugroup/getDetail", params, null, FUNC_TYPE_GET_DETAIL, IF_ENCRYPT, IF_ENCRYPT);
    }

    @Override
    protected void handlerRequestResult(Message msg) {
        // The two function types carry the response body under BUNDLE_KEY_RESPONSE. The numeric
        // codes only show or dismiss the loading dialog or show a toast, and code 100 shows the
        // dialog only when msg.obj is 1. UPDATE_SCAN_COUNT and ADD_OR_UPDATE results fall to
        // default and are ignored.
        switch (msg.what) {
            case FUNC_TYPE_GET_DETAIL:
                getDataSuccess(msg.getData().getString("BUNDLE_KEY_RESPONSE"));
                break;
            case FUNC_TYPE_STAR:
                starSuccess(msg.getData().getString("BUNDLE_KEY_RESPONSE"));
                break;
            case 100:
                if ((int) msg.obj == 1) {
                    RequestUtil.showDialog(this, "正在加载...");
                }
                break;
            case 200:
                RequestUtil.disDialog();
                break;
            case 300:
                RequestUtil.Toast(this, 300);
                break;
            case 600:
                RequestUtil.Toast(this, 600);
                break;
            default:

        }
    }

    private void getDataSuccess(String response) {
        // Any parse failure is swallowed, mMediaGroup keeps its previous value (null on first
        // load), and the layout is not refreshed.
        try {
            JSONObject object = new JSONObject(response);
            if (object.has("group")) {
                mMediaGroup = new DorvoVoMediaGroup(object.getString("group"));
            }
        } catch (Exception e) {

        }

        if (mMediaGroup != null) {
            refreshLayout();
        }
    }

    /**
     * Each field is applied only when non-empty, so missing data leaves the layout's default text
     * or image in place.
     */
    private void refreshLayout() {
        String title = mMediaGroup.getTitle();
        if (!TextUtils.isEmpty(title)) {
            topBar.setTitleText(title);
            txtTitle.setText(title);
        }
        if (!TextUtils.isEmpty(mMediaGroup.getBannerCover())) {
            ImageLoader.getInstance().displayImage(mMediaGroup.getBannerCover(), ivImage, DorvoVoDisplayUtil.getImageOptions(5));
        }
        if (!TextUtils.isEmpty(mMediaGroup.getTeacherName())) {
            txtTeacherName.setText(mMediaGroup.getTeacherName());
        }
        String scanCount = mMediaGroup.getScanCount();
        if (!TextUtils.isEmpty(scanCount)) {
            // The same formatter is used for both the view count and the praise count.
            String formatScanCount = StringFormatUtils.formatScanCount(scanCount);
            txtScanCount.setText(formatScanCount + "次浏览");
        }


        refreshStar();

        if (!TextUtils.isEmpty(mMediaGroup.getDetailedIntro())) {
            webView.loadUrl(mMediaGroup.getDetailedIntro());
        }
        refreshContents();
    }

    private void refreshStar() {
        String praiseCount = mMediaGroup.getPraiseCount();
        if (!TextUtils.isEmpty(praiseCount)) {
            String formatPraiseCount = StringFormatUtils.formatScanCount(praiseCount);
            txtStar.setText("点赞(" + formatPraiseCount + ")");
        }
    }

    private void refreshContents() {
        // An empty list hides the contents section and leaves dorvoVoMediaList and mediaView
        // untouched, so playAll returns early.
        if (mMediaGroup.getVideos().size() == 0) {
            llContents.setVisibility(View.GONE);
        } else {
            List<DorvoVoMedia> tempList = mMediaGroup.getVideos();
            // Rows are created only when there are fewer rows than items, as on first load; later
            // refreshes reuse the rows and only rebind their data.
            boolean isAdd = mMediaViewList.size() < tempList.size() ? true : false;

            if (isAdd) {
                for (int i = 0; i < tempList.size(); i++) {
                    MediaView mediaView = new MediaView(DorvoVoDetailActivity.this);
                    // Each listener captures the row position i and not the item, so after a
                    // reorder the same row refers to whichever item now sits at that position.
                    mediaView.setOnClickListener(new itemOnClickListener(i));
                    mMediaViewList.add(mediaView);
                    llContainer.addView(mediaView);
                }
            }

            dorvoVoMediaList.clear();
            for (int i = 0; i < tempList.size(); i++) {
                // ----------------------------- start add 侧边导航目录播放部分 -----------------------------
                // 数据填充部分，重新排列数据填充
                DorvoVoMedia data = isReverse ? tempList.get(tempList.size() - 1 - i) : tempList.get(i);
                mMediaViewList.get(i).setData(data);
                dorvoVoMediaList.add(data);
            }
            if (isMusicReverse) {
                // 倒序时，播放下标也变了，视图也变了
                secondIndex = mIndex = mMediaViewList.size() - 1 - mIndex;
                // Still the old row here, so its highlight is cleared before mediaView moves to
                // the mirrored position.
                mediaView.ifPlaying(false);
                mediaView = mMediaViewList.get(mIndex);
                // 如果转为倒序前处于播放，进入倒序也需要播放状态
                if (mService.isPlay()) {
                    mediaView.ifPlaying(true);
                } else {
                    mediaView.ifPause();
                }
            } else {
                // Without a reorder, lessonId and mediaView follow the current cursor, which is 0
                // on first load.
                lessonId = dorvoVoMediaList.get(mIndex).getId();
                mediaView = mMediaViewList.get(mIndex);
            }

            // Cleared so that later refreshes, such as the one in onActivityResult, do not mirror
            // the index again.
            isMusicReverse = false;
            // ----------------------------- end add 侧边导航目录播放部分 -----------------------------
        }
    }


    @Override
    public void onClick(View v) {
        // The collect and share rows also use this listener but fall through to default, so
        // tapping them does nothing here.
        switch (v.getId()) {
            case R.id.ll_playAll:
                playAll();
                break;
            case R.id.ll_order:
                order();
                break;
            case R.id.ll_star:
                star();
                break;
            default:

        }


    }

    // ----------------------------- start add 侧边导航目录播放部分 -----------------------------
    // 全部播放 或 暂停播放
    public void playAll() {
        // Nothing is playable before the detail data has filled the list.
        if (dorvoVoMediaList.isEmpty()) {
            return;
        }
        // Pausing keeps mIndex, so the next press resumes the same item.
        if (mService.isPlay()) {
            imgPlay.setImageResource(R.drawable.icon_edu_broadcast_playing);
            tvPlay.setText("继续播放");
            mService.pause();
            mediaView.ifPause();
        } else {
            imgPlay.setImageResource(R.drawable.icon_edu_broadcast_pause);
            // There are three resume paths. The first press plays the current item from its stored
            // percentage and reports a view. After the list has finished, the current item is
            // replayed. Otherwise the paused item is resumed.
            if (isPlayAll) {
                isPlayAll = false;
                updateScanCount(UPDATE_SCAN_COUNT, mIndex);
                // The row is not highlighted here; initSeekPlayView marks it playing once the seek
                // callbacks run.
                mService.play(dorvoVoMediaList.get(mIndex).getVideoUrls());
            } else if (isPlayOver) {
                isPlayOver = false;
                mService.play(dorvoVoMediaList.get(mIndex).getVideoUrls());
            } else {
                mService.start();
                // 再次播放时，原音频状态改变
                mediaView.ifPlaying(true);
            }
            tvPlay.setText("暂停播放");
        }
    }
    // ----------------------------- end  侧边导航目录播放部分 -----------------------------

    private void order() {
        // Ignored until the group has loaded, because refreshContents needs mMediaGroup.
        if (mMediaGroup == null) {
            return;
        }
        isReverse = !isReverse;
        isMusicReverse = true;
        initReverseView();
        refreshContents();
    }

    private void initReverseView() {
        // The current label drives the toggle; any text other than the two labels leaves both the
        // text and the icon unchanged.
        if (tvReverse.getText().toString().equals("正序")) {
            tvReverse.setText("倒序");
            imgReverse.setImageResource(R.drawable.icon_edu_broadcast_order_reverse);
        } else if (tvReverse.getText().toString().equals("倒序")) {
            tvReverse.setText("正序");
            imgReverse.setImageResource(R.drawable.icon_edu_broadcast_order);
        }
    }

    private void star() {
        // lessonVideoId is fixed to '0'; the result is handled by starSuccess through
        // FUNC_TYPE_STAR.
        String params = "{'roleId':'" + RequestUtil.getRoleId() + "'" +
                ",'roleType':'" + RequestUtil.getRoleType() + "'" +
                ",'mobile':'" + RequestUtil.getRoleMobile(this) + "'" +
                ",'lessonGroupId':'" + mGroupId + "'" +
                ",'lessonVideoId':'0','system':'2'}";
        HttpUtil.doRequest(mRequestHandler, "FMPraise/add", params, null, FUNC_TYPE_STAR);
    }

    @Override
    public void onPageTabItemClick(int position) {
        // Both tab bars are kept on the same selection; all three sections are hidden, then at
        // most one is shown.
        pageTabView.setSelected(position);
        pageTabViewTop.setSelected(position);

        llIntroduce.setVisibility(View.GONE);
        llContents.setVisibility(View.GONE);
        llComment.setVisibility(View.GONE);

        switch (position) {
            case 0:
                llIntroduce.setVisibility(View.VISIBLE);
                break;
            case 1:
                // The contents section appears only when the group has loaded and contains items.
                if (mMediaGroup != null && mMediaGroup.getVideos().size() != 0) {
                    llContents.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                llComment.setVisibility(View.VISIBLE);
                break;
            default:

        }

    }

    @Override
    public void onScrollChanged(ObservableScrollView view, int x, int y, int oldX, int oldY) {
        // The status bar height is read lazily on the first scroll and then cached.
        if (mStatusBarHeight == 0) {
            mStatusBarHeight = DorvoVoDisplayUtil.getStatusBarHeight(this);
        }
        int[] listenerLocation = new int[2];
        llIndicator.getLocationOnScreen(listenerLocation);
        // When the inline tab bar rises above the status bar height plus 50 dp, the pinned copy
        // appears. INVISIBLE keeps the inline bar's space, so the scroll content does not shift.
        // For example, with a 72 px status bar at density 3, the threshold is 72 + 150 = 222 px.
        if (listenerLocation[1] < mStatusBarHeight + DisplayUtil.dip2px(50.0F)) {
            llIndicatorTop.setVisibility(View.VISIBLE);
            llIndicator.setVisibility(View.INVISIBLE);
        } else {
            llIndicator.setVisibility(View.VISIBLE);
            llIndicatorTop.setVisibility(View.GONE);
        }
    }

    // ----------------------------- start add 侧边导航目录播放部分 -----------------------------
    // MusicInfo 接口监听

    @Override
    public void onPrepareFail() {

    }

    @Override
    public void onComplete() {

        // Maps the model string to a number and dispatches on it; an unrecognised model leaves
        // playback stopped after completion.
        int model = -1;

        switch (playModel) {

            case PLAY_MODEL_ORDER:
                model = 0;
                break;
            case PLAY_MODEL_SINGLE:
                model = 1;
                break;
            case PLAY_MODEL_RANDOM:
                model = 2;
                break;
            case PLAY_MODEL_LIST:
                model = 3;
                break;

            default:

                break;
        }

        switch (model) {
            case 0:
                orderPlay();
                break;
            case 1:
                singlePlay();
                break;
            case 2:
                randomPlay();
                break;
            case 3:
                listPlay();
                break;

            default:

                break;
        }

        // The count is incremented after the next item has been started; initSeekPlayView compares
        // it with episodeMax once that item seeks.
        if (episodeMax != 0) {
            // 计集
            ++episodeTimer;
        }
    }

    // 进度展示
    @Override
    public void onGetBufferPercent(int percent) {
        // Below Android N, the resume seek waits until the buffered percentage reaches the stored
        // percentage, and isPrepared limits it to one seek per item. For example, with a stored 40
        // and a 300000 ms duration, it seeks to 120000 once the buffer reaches 40.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            playPercent = Integer.valueOf(dorvoVoMediaList.get(mIndex).getPercentage());
            double ratio = (double) playPercent / 100;
            if (isPrepared && playPercent <= 100 && playPercent <= percent) {
                isPrepared = false;
                mService.seekTo((int) (ratio * duration));
                initSeekPlayView();
            }
        }
    }

    @Override
    public void onGetDuration(int duration) {
        // The duration is kept for the pre-N buffer path. On N and above, the seek happens at once
        // and initSeekPlayView follows in onSeekComplete; 25% of 200000 ms seeks to 50000.
        isPrepared = true;
        this.duration = duration;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            playPercent = Integer.valueOf(dorvoVoMediaList.get(mIndex).getPercentage());
            double ratio = (double) playPercent;
            mService.seekTo((int) (ratio / 100 * duration));
        }
    }

    @Override
    public void onSeekComplete() {
        // Gated by version because below N, initSeekPlayView is already called from
        // onGetBufferPercent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            initSeekPlayView();
        }
    }

    /**
     * Decides after each seek whether playback continues. Without episode counting, an expired
     * countdown pauses once and otherwise playback goes on. With counting, play continues until
     * episodeTimer exceeds episodeMax; with episodeMax 2, the third completion makes the count 3
     * and pauses. episodeTimer itself is not reset here.
     */
    private void initSeekPlayView() {
        if (episodeMax == 0) {
            if (isTimeOver) {
                isTimeOver = false;
                mService.pause();
                imgPlay.setImageResource(R.drawable.icon_edu_broadcast_playing);
                mediaView.ifPause();
                tvPlay.setText("继续播放");
            } else {
                mService.start();
                mediaView.ifPlaying(true);
            }
        } else {
            if (episodeTimer <= episodeMax) {
                // 保持原播放状态，继续计集
                // 不暂停
                mService.start();
                imgPlay.setImageResource(R.drawable.icon_edu_broadcast_pause);
            } else {
                // 集号到计时，计集恢复初始
                episodeMax = 0;
                // 计集定时设置完毕，暂停播放
                mService.pause();
                imgPlay.setImageResource(R.drawable.icon_edu_broadcast_playing);
                mediaView.ifPause();
                tvPlay.setText("继续播放");
            }
        }
    }
    // ----------------------------- end add 侧边导航目录播放部分 -----------------------------

    @Override
    protected void onDestroy() {
        // Playback is stopped, the countdown is cancelled and the service is stopped when the
        // screen goes away.
        super.onDestroy();

        if (mService != null) {
            mService.stopPlay();
        }
        cancelPlayTimer();
        mService.stopSelf();
    }

    /**
     * Row click handler bound to a fixed row position at creation.
     */
    private class itemOnClickListener implements View.OnClickListener {
        int index;

        public itemOnClickListener(int num) {
            index = num;
        }

        @Override
        public void onClick(View view) {
            if (!(view instanceof MediaView) || ((MediaView) view).getData() == null) {
                return;
            }

            // Stores the current item's progress before leaving the screen, so it can resume there
            // later; this is skipped before the first playback.
            if (!isPlayAll) {
                dorvoVoMediaList.get(mIndex).setPercentage(String.valueOf(getPercentage()));
            }

            // Tapping the row that last played resumes it if paused; tapping any other row pauses
            // the current item so the play screen can start the new one.
            if (index == secondIndex) {
                if (!mService.isPlay()) {
                    mService.start();
                }
            } else {
                mService.pause();
            }

            lessonId = dorvoVoMediaList.get(index).getId();

            isPlayAll = false;
            tvPlay.setText("暂停播放");
            imgPlay.setImageResource(R.drawable.icon_edu_broadcast_pause);
            updateScanCount(UPDATE_SCAN_COUNT, index);

            // A copy of the list in display order, possibly reversed, becomes the group's videos,
            // so the index passed along matches the item shown in that row.
            transferMediaList.clear();
            transferMediaList.addAll(dorvoVoMediaList);

            mMediaGroup.setVideos(transferMediaList);

            // onActivityResult reacts only to request code 1 with RESULT_OK to restore the state
            // returned from this screen.
            DorvoVoPlayActivity.actionStart(DorvoVoDetailActivity.this, mMediaGroup, index, isReverse, tvReverse.getText().toString(), episodeTimer, timePlay, playModel);
        }
    }

    /**
     * Function types sent with the progress and view requests; handlerRequestResult has no case
     * for either, so their replies only reach its default branch.
     */
    private static final int UPDATE_SCAN_COUNT = 3;
    private static final int ADD_OR_UPDATE = 4;

    /**
     * Reports playback progress for lessonId in the current group, using the service position as a
     * whole percent. The parse listener returns null, so nothing from the reply is used. It is
     * skipped before the group loads.
     */
    private void addOrUpdate(int funcType) {
        if (mMediaGroup == null) {
            return;
        }
        String params = "{'roleId':'" + RequestUtil.getRoleId() + "'" +
                ",'roleType':'" + RequestUtil.getRoleType() + "'" +
                ",'lessonId':'" + lessonId + "'" +
                ",'groupId':'" + mMediaGroup.getId() + "'" +
                ",'percentage':'" + getPercentage() + "'" +
                ",'mobile':'" + RequestUtil.getRoleMobile(this) + "'}";

        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                return null;
            }
        };
        RequestUtil.getRequestData(mRequestHandler, "eduprogress/addOrUpdate", params, funcType, listener);
    }

    /**
     * indexParams must be a valid index into dorvoVoMediaList, and mMediaGroup must be loaded.
     * Every caller runs only when the list is non-empty, which implies the group has loaded.
     */
    private void updateScanCount(int funcType, int indexParams) {

        // {"roleId":"1","roleType":"0","groupId":"1","videoId":"2","system":"2"}
        String params = "{'roleId':'" + RequestUtil.getRoleId() + "'" +
                ",'roleType':'" + RequestUtil.getRoleType() + "'" +
                ",'videoId':'" + dorvoVoMediaList.get(indexParams).getId() + "'" +
                ",'groupId':'" + mMediaGroup.getId() + "'" +
                ",'system':'2'" +
                ",'mobile':'" + RequestUtil.getRoleMobile(this) + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                return null;
            }
        };
        RequestUtil.getRequestData(mRequestHandler, "eduvideo/updateScanCount", params, funcType, listener);
    }

    private void starSuccess(String response) {
        // {"result":"success"}
        // {"result":"fail"}
        try {
            JSONObject object = new JSONObject(response);
            // On success, the local count is raised by one instead of being fetched again; an
            // empty count leaves the label as it was.
            if ("success".equals(object.getString("result"))) {
                Toast.makeText(DorvoVoDetailActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
                if (!TextUtils.isEmpty(mMediaGroup.getPraiseCount())) {
                    int praiseCount = Integer.parseInt(mMediaGroup.getPraiseCount());
                    praiseCount += 1;
                    mMediaGroup.setPraiseCount(String.valueOf(praiseCount));
                }
                refreshStar();
            } else if (object.has("state")) {
                Toast.makeText(DorvoVoDetailActivity.this, object.getString("state"), Toast.LENGTH_SHORT).show();
                // When the reply's state text contains the limit phrase, the listener is removed
                // so further taps send no requests.
                if (object.getString("state").contains("超过限制")) {
                    llStar.setOnClickListener(null);
                }
            } else {
                Toast.makeText(DorvoVoDetailActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(DorvoVoDetailActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Truncates to a whole percent; 45300 of 180000 ms gives 0.2516, which becomes 25. A zero
     * duration gives 0.
     */
    private int getPercentage() {
        int current = mService.getCurrentPosition();
        int total = mService.getDuration();
        double percentage = total != 0 ? (double) current / total : 0;
        return (int) (percentage * 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == DorvoVoPlayActivity.RESULT_OK) {
            // Registers this screen again as the service's callback target on return.
            mService.setMusicInfo(this);
            // Clears the highlight on the previously playing row before the cursor changes.
            mediaView.ifPlaying(false);
            timePlay = data.getIntExtra("timePlay", 0);
            episodeTimer = data.getIntExtra("episodeTimer", 0);
            mIndex = data.getIntExtra("mIndex", 0);
            secondIndex = data.getIntExtra("mIndex", 0);
            // The returned group's videos are already in display order, so isReverse is reset
            // below and refreshContents binds them without reversing.
            mMediaGroup = (DorvoVoMediaGroup) data.getSerializableExtra("mMediaGroup");
            orderStr = data.getExtras().getString("orderStr");
            playModel = data.getExtras().getString("playModel");
            tvReverse.setText(orderStr);

            isReverse = false;
            isMusicReverse = false;
            refreshContents();

            // Points mediaView at the returned index and mirrors the service's current playing or
            // paused state on that row.
            mediaView = mMediaViewList.get(mIndex);
            // 如果转为倒序前处于播放，进入倒序也需要播放状态
            if (mService.isPlay()) {
                mediaView.ifPlaying(true);
            } else {
                mediaView.ifPause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Until the first play, the button keeps its initial label; after that, it shows the
        // resume label whenever the service is not playing.
        if (isPlayAll) {
            tvPlay.setText("全部播放");
        } else {
            if (!mService.isPlay()) {
                imgPlay.setImageResource(R.drawable.icon_edu_broadcast_playing);
                tvPlay.setText("继续播放");
            }
        }

        // Stored timer choice: 1 starts a countdown that only flags expiry, 2 and 3 set an episode
        // limit, 4 to 8 start a countdown that pauses at zero, and 0 or anything else does
        // nothing. timePlay comes from the play screen's result.
        timeIndex = (int) SPUtils.get(this, RequestUtil.getRoleId() + RequestUtil.getRoleType() + "timeIndex", 0);
        switch (timeIndex) {
            case 0:
                break;
            case 1:
                createPlayTimeCurrent(timePlay);
                break;
            case 2:
                episodeMax = 2;
                break;
            case 3:
                episodeMax = 3;
                break;
            case 4:
                createPlayTime(timePlay);
                break;
            case 5:
                createPlayTime(timePlay);
                break;
            case 6:
                createPlayTime(timePlay);
                break;
            case 7:
                createPlayTime(timePlay);
                break;
            case 8:
                createPlayTime(timePlay);
                break;
            default:

                break;

        }
    }

    @Override
    public void onBackPressed() {
        // Saves progress before leaving, as the top bar back button does.
        addOrUpdate(ADD_OR_UPDATE);
        super.onBackPressed();
    }

    // 计时播放

    private int timeIndex;
    private static final int MEASURE_WEB_VIEW_HEIGHT = 1;
    /**
     * Measurement loop for the introduction page. measure(0, 0) uses UNSPECIFIED specs, so the
     * WebView reports its full content height. At 50 px or less, the page is treated as not laid
     * out yet and the check is posted again after 500 ms. Otherwise both the container and the
     * WebView get that height, so the outer scroll view scrolls the whole page.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MEASURE_WEB_VIEW_HEIGHT:
                    webView.measure(0, 0);
                    int height = webView.getMeasuredHeight();

                    if (height > 50) {
                        ViewGroup.LayoutParams lp = llIntroduce.getLayoutParams();
                        lp.height = height;
                        llIntroduce.setLayoutParams(lp);

                        ViewGroup.LayoutParams lp2 = webView.getLayoutParams();
                        lp2.height = height;
                        webView.setLayoutParams(lp2);
                    } else {
                        Message message = Message.obtain();
                        message.what = MEASURE_WEB_VIEW_HEIGHT;
                        mHandler.sendMessageDelayed(message, 500);
                    }

                    break;
            }
        }
    };

    /**
     * A countdown that only sets isTimeOver when it reaches zero; the pause happens later, in
     * initSeekPlayView after the next item seeks, instead of immediately.
     */
    private void createPlayTimeCurrent(int timePlay) {
        cancelPlayTimer();
        this.timePlay = timePlay;
        playTimer = new Timer();
        playTimerTask = new TimerTask() {

            @Override
            public void run() {
                // The decrement runs on the Timer thread, and the zero check is posted to the UI
                // thread.
                DorvoVoDetailActivity.this.timePlay -= 1000;
                runOnUiThread(updateTimer);
            }

            Runnable updateTimer = new Runnable() {
                @Override
                public void run() {

                    // Expiry is detected by comparing the formatted remaining time with the two
                    // zero strings that MusicService.getTimeFromInt can return.
                    if (MusicService.getTimeFromInt(DorvoVoDetailActivity.this.timePlay).equals("00:00")
                            || MusicService.getTimeFromInt(DorvoVoDetailActivity.this.timePlay).equals("00:00:00")) {
                        isTimeOver = true;
                        cancelPlayTimer();
                    }
                }
            };
        };
        // Delay 0 with a 1000 ms period, so the first decrement happens at once; 60000 becomes
        // 59000 immediately.
        playTimer.schedule(playTimerTask, 0, 1000);
    }

    /**
     * Same countdown, but reaching zero pauses playback and resets the controls right away.
     */
    private void createPlayTime(int timePlay) {
        cancelPlayTimer();
        this.timePlay = timePlay;
        playTimer = new Timer();
        playTimerTask = new TimerTask() {

            @Override
            public void run() {
                DorvoVoDetailActivity.this.timePlay -= 1000;
                runOnUiThread(updateTimer);
            }

            Runnable updateTimer = new Runnable() {
                @Override
                public void run() {

                    if (MusicService.getTimeFromInt(DorvoVoDetailActivity.this.timePlay).equals("00:00")
                            || MusicService.getTimeFromInt(DorvoVoDetailActivity.this.timePlay).equals("00:00:00")) {
                        mService.pause();
                        imgPlay.setImageResource(R.drawable.icon_edu_broadcast_playing);
                        mediaView.ifPause();
                        tvPlay.setText("继续播放");
                        cancelPlayTimer();
                    }
                }
            };
        };
        playTimer.schedule(playTimerTask, 0, 1000);
    }

    private void cancelPlayTimer() {
        // Both the timer and its task are cancelled. Each create call cancels any earlier timer
        // first.
        if (playTimer != null) {
            // Timer.cancel may be called repeatedly, so leaving the fields set after cancelling
            // lets later calls run without effect.
            playTimer.cancel();
        }
        if (playTimerTask != null) {
            playTimerTask.cancel();
        }
    }
}
