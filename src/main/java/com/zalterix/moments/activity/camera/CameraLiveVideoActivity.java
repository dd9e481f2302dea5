/*
 * Plays a group's camera videos in one embedded player, with a portrait grid and a landscape side
 * grid for picking a clip and a test button that leads to CompetitionDoActivity. onCreate reads
 * the intent extras. initData then either builds a one-item list from competition extras or
 * requests the list from "camera/video/find". Each reply arrives as a Message in
 * handlerRequestResult, keyed by the request code; the list reply fills engVideoList, rebuilds
 * urlList and creates the player in initVideo. Picking a grid item calls setSelect, which asks the
 * player to play that url. The playNext() callback then asks "camera/video/visit" whether the clip
 * may open, and the CHECK_OPEN_AND_VISIT branch starts playback, asking the user first when not on
 * wifi. engVideoList, urlList and videoIndex must stay aligned by position.
 */
package com.zalterix.moments.activity.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.app.core.BaseActivity;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.tortator.competition.CompetitionDoActivity;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.ixvolin.mediaplayer.FullScreenClickListener;
import com.ixvolin.mediaplayer.NetUtils;
import com.ixvolin.mediaplayer.SurfaceVideoViewSelect;
import com.ixvolin.mediaplayer.VideoPlayerSelect;
import com.ixvolin.mediaplayer.listener.MediaCompleteStateListener;
import com.ixvolin.mediaplayer.listener.SelectClickListener;
import com.zalterix.moments.adapter.VideoSelectedGridViewAdapter;
import com.zalterix.moments.bean.EngVideo;
import com.zalterix.moments.util.MaterialResultDialogUtil;
import com.zalterix.moments.util.NoDoubleClickListener;
import com.zalterix.moments.util.ScreenSwitchSelectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 摄像头列表视频播放页面
 */
public class CameraLiveVideoActivity extends BaseActivity implements SelectClickListener, MediaCompleteStateListener, FullScreenClickListener {
    /**
     * Created only in initVideo and reused after that; it stays null until the video list has been
     * applied, so callbacks check it for null before use.
     */
    private VideoPlayerSelect videoPlayer;
    private TopNavigationBar topBar;
    /**
     * txtTest is the test button; it is shown only while the selected video's isShowTest flag is
     * true.
     */
    private TextView textGroupName,textGroupNameRight,txtTest;
    private GridView gridView,gridViewRight;
    /**
     * Both adapters wrap the same engVideoList instance, one vertical for the portrait grid and
     * one horizontal for the landscape side panel; after any list change both need
     * notifyDataSetChanged.
     */
    private VideoSelectedGridViewAdapter videoSelectedGridViewAdapter,videoSelectedRightGridViewAdapter;
    /**
     * Created in initData; its positions match urlList entries and grid positions, and videoIndex
     * points into it.
     */
    private List<EngVideo> engVideoList;
    /**
     * Filled from the CHECK_IS_ORDER_AND_HENAN reply and also stored per role, so later replies
     * can read them back.
     */
    private boolean is_henan = false,is_order = false;
    private boolean isNotHenanMobile = false;
    private HomePageHelper homePageHelper;
    /*------------------------封装的UI-----------------------------------*/
    private SurfaceVideoViewSelect surfaceVideoView;
    /**
     * Obtained in onCreate, started in onStart and stopped in onStop; onClick(int) uses it to
     * toggle the screen, and initVideo hands it the surface view.
     */
    private ScreenSwitchSelectUtils instance;
    /**
     * Playback position read from the saved "Progress" key in onCreate and passed to the player in
     * initVideo.
     */
    private int progress;
    /**
     * Read from the intent; when either is true the page plays the single video given in the
     * extras instead of loading a list.
     */
    private boolean isFromCompetitionStu,isFromCompetitionAdmin;
    private String activityId,stageId,isManager,topicId,videoUrl;
    private int videoId;

    //http请求码
    private static final int VIDEO_REQUEST_COMPLETE = 1;
    private static final int CHECK_OPEN_AND_VISIT = 2;
    private static final int ATTEND_COMPETITION_COMPLETE = 3;
    private static final int CHECK_IS_ORDER_AND_HENAN = 4;
    /**
     * Passed as the request code to homePageHelper.checkTtlPrice after the order state is known.
     */
    private static final int FUNC_TYPE_CHECK_ENG_TTL = 5;
    private String visitTimes;

    //Window_Handler控制
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    private ConnectivityManager mConnectivityManager;
    private NetworkInfo netInfo;
    /**
     * These keys are appended to the role's sole id, so each role keeps its own stored flags; a
     * sole id of "42" stores under "42CHECK_IS_ORDER".
     */
    private static final String CHECK_IS_ORDER = "CHECK_IS_ORDER";
    private static final String CHECK_IS_HENAN = "CHECK_IS_HENAN";
    private static final String CHECK_IS_NOT_HENAN_MOBILE = "CHECK_IS_NOT_HENAN_MOBILE";
    /**
     * Holds the parsed list only while VIDEO_REQUEST_COMPLETE copies it into engVideoList; it is
     * reset to null afterwards.
     */
    private List<EngVideo> tempitemEntities;
    /**
     * Set to true once the user agrees to play without wifi; later open checks then start playback
     * without asking again.
     */
    private boolean isCanPlay;
    /**
     * From the intent extra "groupId", default 0, and sent in the list request.
     */
    private int groupId;
    private String groupName;
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        String result;
        switch (msg.what) {
            // Code 100 with an Integer obj of 1 shows the loading dialog; any other obj value
            // shows nothing.
            case 100:
                if ((int) msg.obj == 1) {
                    RequestUtil.showDialog(this, "正在加载数据...");
                }
                break;
            case VIDEO_REQUEST_COMPLETE:
                Bundle bundle = msg.getData();
                // The list was stored under "List" as a Serializable by the onParse in
                // initListDataRequest; if it is absent the branch does nothing.
                tempitemEntities = (List<EngVideo>) bundle.get("List");
                if (tempitemEntities != null) {
                    // Refills the list in place instead of reassigning it, because both adapters
                    // keep a reference to this same list object.
                    engVideoList.clear();
                    engVideoList.addAll(tempitemEntities);
                    updateListData();
                    // urlList must be rebuilt before initVideo, which takes the last url as the
                    // player's first source.
                    initUrlList();
                    initVideo();
                    tempitemEntities = null;
                }

                break;
            case CHECK_OPEN_AND_VISIT:
                bundle = msg.getData();
                // "1" allows playback and "0" disables the play text and shows the server's state
                // message; any other value leaves the UI unchanged.
                result = bundle.getString("isCanOpen");
                if ("1".equals(result)) {
                    surfaceVideoView.setTextPlayClickable(true);

                    // Starts at once on wifi or if the user already accepted mobile data;
                    // otherwise it stops the download and playback and asks before going on.
                    if(isCanPlay||NetUtils.isWifiConnected(this)){
                        surfaceVideoView.onStart();
                    }else{
                        if(videoPlayer!=null){
                            videoPlayer.stopDownLoadMedia();
                            videoPlayer.onStop();
                        }
                        try {
                            // The dialog is built only while the activity is not finishing,
                            // because showing a dialog on a closing window can throw; the catch
                            // covers other failures.
                            if(!isFinishing()){
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setMessage("当前网络为非wifi环境，继续播放将产生流量费用");
                                builder.setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        isCanPlay = true;
                                        surfaceVideoView.onStart();
                                    }
                                });
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Cancel keeps isCanPlay false, so the next open check
                                        // asks again.
                                        isCanPlay = false;
                                    }
                                });
                                builder.show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                } else if ("0".equals(result)) {
                    surfaceVideoView.setTextPlayClickable(false);
                    MaterialResultDialogUtil.showDialog(this, bundle.getString("state"), "确定");
                }
                break;
            case ATTEND_COMPETITION_COMPLETE:
                bundle = msg.getData();
                result = bundle.getString("result");
                // This local isManager comes from the reply and hides the field of the same name
                // inside this branch.
                String isOpen = bundle.getString("isOpen");
                String isManager = bundle.getString("isManager");
                // On "success" with isOpen "1", opens CompetitionDoActivity for the video at
                // videoIndex: a manager value of "0" passes StageId, any other value passes
                // TopicId with IsManager "1".
                if ("success".equals(result)) {
                    if ("1".equals(isOpen)) {
                        Intent intent = new Intent();
                        EngVideo video = null;
                        // videoIndex is checked against the list size before the lookup.
                        if(videoIndex < engVideoList.size()){
                            video = engVideoList.get(videoIndex);
                        }
                        if("0".equals(isManager)){
                            intent.setClass(this, CompetitionDoActivity.class);
                            intent.putExtra("ActivityId",video.getActivityId()+"");
                            intent.putExtra("IsManager", "0");
                            intent.putExtra("StageId",video.getStageId()+"");
                            startActivity(intent);
                        }else{
                            intent.setClass(this, CompetitionDoActivity.class);
                            intent.putExtra("ActivityId",video.getActivityId()+"");
                            intent.putExtra("IsManager", "1");
                            intent.putExtra("TopicId",video.getTopicId()+"");
                            startActivity(intent);
                        }

                    } else {
                        MaterialResultDialogUtil.showDialog(this, bundle.getString("state"), "确定");
                    }
                } else {
                    // On a non-success reply, the order dialog appears only when isShowOrderOption
                    // is "1", using the per-role flags stored by CHECK_IS_ORDER_AND_HENAN (default
                    // false); without that key nothing is shown.
                    if(bundle.containsKey("isShowOrderOption")){
                        if("1".equals(bundle.getString("isShowOrderOption"))){
                            homePageHelper.showOrderDialog((Boolean) SPUtils.get(this, RoleServ.getInstance().getSoleId()+ CHECK_IS_HENAN, false)
                                    , (Boolean) SPUtils.get(this, RoleServ.getInstance().getSoleId()+CHECK_IS_NOT_HENAN_MOBILE, false));
                        }else{
                            MaterialResultDialogUtil.showDialog(this, bundle.getString("state"), "确定");
                        }
                    }
                }
                break;
            case CHECK_IS_ORDER_AND_HENAN:
                bundle = msg.getData();
                if(bundle!=null){
                    if(bundle.containsKey("isNotHeNanMobile")){
                        // isNotHeNanMobile and isUnicomHN are optional, and when missing the
                        // fields keep their earlier values; isOrder is read every time.
                        isNotHenanMobile = bundle.getString("isNotHeNanMobile").equals("1");
                    }
                    is_order = bundle.getString("isOrder").equals("1");
                    if(bundle.containsKey("isUnicomHN")){
                        is_henan = bundle.getString("isUnicomHN").equals("1");
                    }
                    // Stores the three flags under role-prefixed keys so
                    // ATTEND_COMPETITION_COMPLETE can read them later, even after the fields are
                    // reset.
                    SPUtils.put(this, RoleServ.getInstance().getSoleId()+ CHECK_IS_ORDER, is_order);
                    SPUtils.put(this, RoleServ.getInstance().getSoleId()+CHECK_IS_HENAN, is_henan);
                    SPUtils.put(this, RoleServ.getInstance().getSoleId()+CHECK_IS_NOT_HENAN_MOBILE, isNotHenanMobile);
                    // The price check uses the is_henan value just received, or the earlier one if
                    // the reply did not carry it.
                    homePageHelper.checkTtlPrice(FUNC_TYPE_CHECK_ENG_TTL,is_henan);
                }
                break;
        }
    }

    /**
     * Parallel to engVideoList: one url per video, in the same order, rebuilt by initUrlList.
     */
    private List<String> urlList;
    /**
     * Hides the landscape side panel by performing a click on ly_label; it is posted two seconds
     * after a pick in the side grid.
     */
    private Runnable runnable;

    /**
     * Message 1 shows the non-wifi data-charge notice with a single confirm button; the network
     * receiver sends it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    AlertDialog.Builder builder = new AlertDialog.Builder(CameraLiveVideoActivity.this);
                    builder.setMessage("当前网络为非wifi环境，继续播放将产生流量费用");
                    builder.setPositiveButton("确定", null);
                    builder.show();
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * On each connectivity change, ethernet and mobile both stop the player and show the notice;
     * wifi passes with no action; no usable network only shows a "connection lost" toast.
     */
    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                netInfo = mConnectivityManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isAvailable()) {
                    netInfo.getTypeName();
                    if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                        Toast.makeText(CameraLiveVideoActivity.this, "有线网络", Toast.LENGTH_SHORT).show();
                        if(videoPlayer!=null){
                            videoPlayer.stopDownLoadMedia();
                            videoPlayer.onStop();
                        }
                        mHandler.sendEmptyMessage(1);
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        Toast.makeText(CameraLiveVideoActivity.this, "当前为3g网络", Toast.LENGTH_SHORT).show();
                        if(videoPlayer!=null){
                            videoPlayer.stopDownLoadMedia();
                            videoPlayer.onStop();
                        }
                        mHandler.sendEmptyMessage(1);
                    }
                } else {
                    Toast.makeText(CameraLiveVideoActivity.this, "网络连接断开", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.en_activity_camera_live_video);
        // Keeps the screen on for as long as this window is shown, so playback is not interrupted
        // by screen timeout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The helper posts its replies to weakRequestHandler, so they arrive in
        // handlerRequestResult under the codes passed to it.
        homePageHelper = new HomePageHelper(weakRequestHandler,this);
        if (savedInstanceState != null) {
            // Restored before initVideo runs, which hands this value to the player.
            progress = (int) savedInstanceState.getInt("Progress");
            Log.i(" savedInstanceState", progress + "");
        }

        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topBar.getTitleTextView().setText("");
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        groupId = getIntent().getIntExtra("groupId", 0);
        groupName = getIntent().getStringExtra("groupName");
        visitTimes = getIntent().getStringExtra("visitTimes");
        urlList = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Unregistered in onDestroy. CONNECTIVITY_ACTION is a sticky broadcast, so registering can
        // deliver the current state at once and stop playback on mobile data.
        registerReceiver(myNetReceiver, filter);
        // Must exist before initData, because initVideo gives it the surface view and onStart
        // calls it.
        instance = ScreenSwitchSelectUtils.init(this);
        // initView binds the views that initData then fills, so this order is required.
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the order state on every resume; the reply is handled under
        // CHECK_IS_ORDER_AND_HENAN.
        homePageHelper.checkOrderState(CHECK_IS_ORDER_AND_HENAN);
    }

    /**
     * 暂停播放
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pauses only a player that exists and is playing; before the list loads videoPlayer is
        // null.
        if (videoPlayer != null && videoPlayer.onIsPlaying()) {
            videoPlayer.onPause();
        }
    }

    /**
     * Fills the header texts, creates the shared list and both adapters, and then picks a source:
     * competition extras build the list locally, otherwise it is requested from the server.
     */
    private void initData() {
        textGroupName.setText(groupName);
        textGroupNameRight.setText(groupName);
        ((TextView)findViewById(R.id.txt_visit_times)).setText(""+visitTimes);
        engVideoList = new ArrayList<>();
        videoSelectedGridViewAdapter = new VideoSelectedGridViewAdapter(this, engVideoList);
        videoSelectedGridViewAdapter.setHorizontal(false);
        gridView.setAdapter(videoSelectedGridViewAdapter);
        videoSelectedRightGridViewAdapter = new VideoSelectedGridViewAdapter(this, engVideoList);
        videoSelectedRightGridViewAdapter.setHorizontal(true);
        gridViewRight.setAdapter(videoSelectedRightGridViewAdapter);
        isFromCompetitionStu = getIntent().getBooleanExtra("isFromCompetitionStu",false);
        isFromCompetitionAdmin = getIntent().getBooleanExtra("isFromCompetitionAdmin",false);
        // Competition mode skips the network list: it builds one video from the extras, hides the
        // grids and header, moves txtTest, then runs the same steps as VIDEO_REQUEST_COMPLETE.
        if(isFromCompetitionStu||isFromCompetitionAdmin) {
            activityId = getIntent().getStringExtra("ActivityId");
            isManager = getIntent().getStringExtra("IsManager");
            // The student flag wins when both are set: students get StageId and admins get
            // TopicId, which the test button later passes on.
            if(isFromCompetitionStu){
                stageId = getIntent().getStringExtra("StageId");
            }else if(isFromCompetitionAdmin){
                topicId = getIntent().getStringExtra("TopicId");
            }
            videoUrl = getIntent().getStringExtra("VideoUrl");
            // Defaults to 0 when the extra is missing.
            videoId = getIntent().getIntExtra("VideoId",0);
            gridView.setVisibility(View.INVISIBLE);
            gridViewRight.setVisibility(View.INVISIBLE);
            EngVideo video = new EngVideo();
            video.setId(videoId);
            video.setVideoUrl(videoUrl);
            video.setSortNum(1);
            video.setShowTest(true);
            video.setName("赛程视频");
            engVideoList.add(video);
            findViewById(R.id.ly_title).setVisibility(View.INVISIBLE);
            findViewById(R.id.txt_divider).setVisibility(View.INVISIBLE);
            findViewById(R.id.txt_visit_times).setVisibility(View.INVISIBLE);
            // Sets the button to 44dp high with 22dp top, 50dp bottom and 23dp side margins,
            // converted to pixels by DisplayUtil.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(44));
            layoutParams.bottomMargin = DisplayUtil.dip2px(50);
            layoutParams.topMargin = DisplayUtil.dip2px(22);
            layoutParams.leftMargin = DisplayUtil.dip2px(23);
            layoutParams.rightMargin = DisplayUtil.dip2px(23);
            txtTest.setLayoutParams(layoutParams);
            // Hidden for now; initVideo shows it again because this video has setShowTest(true).
            txtTest.setVisibility(View.INVISIBLE);
            updateListData();
            initUrlList();
            initVideo();
        }else{
            // The reply arrives asynchronously as VIDEO_REQUEST_COMPLETE, which fills the list and
            // creates the player.
            initListDataRequest(VIDEO_REQUEST_COMPLETE);
        }
    }
    /**
     * Position of the current video in engVideoList and urlList; set to the last item by initVideo
     * and changed by setSelect.
     */
    private int videoIndex;
    /**
     * Binds the views, sets up the test button, positions the side panel and wires both grids to
     * setSelect.
     */
    private void initView() {
        textGroupName = (TextView) findViewById(R.id.txt_group_name);
        textGroupNameRight = (TextView) findViewById(R.id.txt_group_name_right);
        txtTest = (TextView) findViewById(R.id.txt_test);
        txtTest.setBackgroundDrawable(SelectorUtil.createSelector(this, R.color.green_alphabet_normal, R.color.green_alphabet_pressed
                , DisplayUtil.dip2px(4)));
        gridView = (GridView) findViewById(R.id.grid_view_video);
        gridViewRight = (GridView) findViewById(R.id.grid_view_video_right);
        txtTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In competition mode, reopens CompetitionDoActivity with the stored extras;
                // otherwise it asks the server via attendFromVideoTest, whose reply is handled
                // under ATTEND_COMPETITION_COMPLETE.
                Intent intent = new Intent(CameraLiveVideoActivity.this,CompetitionDoActivity.class);
                intent.putExtra("ActivityId",activityId);
                intent.putExtra("IsManager",isManager);
                if(isFromCompetitionStu){
                    intent.putExtra("StageId",stageId);
                    startActivity(intent);
                }else if(isFromCompetitionAdmin){
                    intent.putExtra("TopicId",topicId);
                    startActivity(intent);
                }else{
                    attendFromVideoTest(ATTEND_COMPETITION_COMPLETE);
                }

            }
        });

        LinearLayout inner = (LinearLayout) findViewById(R.id.ly_gridview_inside);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);

        DisplayMetrics dm = DisplayUtil.getDisplayMetrics();

        // The left margin keeps 60% of the screen height: with heightPixels 1920 it is 1920 - 768
        // = 1152 pixels.
        layoutParams.leftMargin = dm.heightPixels - (int)(dm.heightPixels * 1.0 / 2.5);
        inner.setLayoutParams(layoutParams);

        //右侧标签栏的关闭消失
        findViewById(R.id.ly_label).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Slides the panel out and sets it to GONE only when the animation ends, so the
                // panel stays drawn while it moves.
                Animation animation = AnimationUtils.loadAnimation(CameraLiveVideoActivity.this,R.anim.slide_out_right);
                animation.reset();
                findViewById(R.id.ly_label).startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        findViewById(R.id.ly_label).setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A pick in the portrait grid switches the video at once.
                setSelect(position);
            }
        });
        runnable = new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.ly_label).performClick();
            }
        };
        gridViewRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelect(position);
                // Removes any pending hide first, so the panel closes two seconds after the last
                // pick rather than after the first.
                weakRequestHandler.removeCallbacks(runnable);
                weakRequestHandler.postDelayed(runnable,2000);
            }
        });
    }
    /**
     * 网络请求 组织数据
     *
     * @param functionCode 对应的模块码
     */
    public void initListDataRequest(final int functionCode) {

        //设置请求数据
        String requestJson = "{'operatorId':'" + RequestUtil.getRoleId() + "','operatorType':'" + RequestUtil.getRoleType() +
                "','groupId':'"+groupId+"'}";
        //解析完json后需要执行的代码
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject rootJson) throws Exception {
                EngVideo engVideo;
                List<EngVideo> itemEntities;
                JSONObject childJson;
                Bundle bundle;
                JSONArray jsonArray;
                // A reply without "videos" makes onParse return null, and no list Bundle is
                // produced.
                if (rootJson.has("videos")) {
                    jsonArray = rootJson.getJSONArray("videos");
                    itemEntities = new ArrayList<EngVideo>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        engVideo = new EngVideo();
                        childJson = jsonArray.getJSONObject(i);
                        // getInt and getString throw if a key is missing; onParse declares throws
                        // Exception, so one bad entry ends the parse.
                        engVideo.setId(childJson.getInt("id"));
                        engVideo.setName(childJson.getString("title"));
                        // Flags are true only when the integer is exactly 1.
                        engVideo.setNew(childJson.getInt("isShowNew") == 1);
                        engVideo.setVideoUrl(childJson.getString("url"));
                        // sortNum is a 1-based position, so the third entry (i = 2) gets 3.
                        engVideo.setSortNum(i+1);
                        engVideo.setShowTest(childJson.getInt("isShowTest") == 1);
                        engVideo.setActivityId(childJson.getInt("activityId"));
                        engVideo.setStageId(childJson.getInt("stageId"));
                        engVideo.setTopicId(childJson.getInt("topicId"));
                        itemEntities.add(engVideo);
                    }
                    bundle = new Bundle();
                    // ArrayList is Serializable, which lets the list ride in the Bundle; the
                    // handler reads it back under the same "List" key.
                    bundle.putSerializable("List", (Serializable) itemEntities);
                    return bundle;
                } else {
                    return null;
                }
            }
        };
        //发请求 拿数据
        RequestUtil.getRequestData(weakRequestHandler, "camera/video/find", requestJson, functionCode, listener);
    }
    /**
     * 检查视频能否播放并记录访问
     *
     * @param functionCode 对应的模块码
     */
    public void checkRemoteVideoOpen(final int functionCode,int id) {

        //设置请求数据
        String requestJson = "{'operatorId':'" + RequestUtil.getRoleId() + "','operatorType':'" + RequestUtil.getRoleType() +
                "','videoId':'"+id+"','system':'android'}";
        //解析完json后需要执行的代码
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject rootJson) throws Exception {
                Bundle bundle;
                if (rootJson.has("result")) {
                    bundle = new Bundle();
                    bundle.putString("result", rootJson.getString("result"));
                    bundle.putString("state", rootJson.getString("state"));
                    bundle.putString("isCanOpen", rootJson.getString("isCanOpen"));
                    return bundle;
                } else {
                    return null;
                }
            }
        };
        //发请求 拿数据
        RequestUtil.getRequestWithErrorData(weakRequestHandler, "camera/video/visit", requestJson, functionCode, listener);
    }

    /**
     * 从课程视频学习来参加竞赛
     * @param functionCode 对应的模块码
     */
    public void attendFromVideoTest(final int functionCode) {
        EngVideo video = null;
        if(videoIndex < engVideoList.size()){
            video = engVideoList.get(videoIndex);
        }
        //设置请求数据
        String requestJson = "{'operatorId':'" + RequestUtil.getRoleId() + "','operatorType':'" + RequestUtil.getRoleType() +
                "','activityId':'"+video.getActivityId()+"','stageId':'"+video.getStageId()+"'}";
        //解析完json后需要执行的代码
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject rootJson) throws Exception {
                Bundle bundle;
                if (rootJson.has("result")) {
                    bundle = new Bundle();
                    bundle.putString("result", rootJson.getString("result"));
                    bundle.putString("state", rootJson.getString("state"));
                    bundle.putString("isOpen", rootJson.getString("isOpen"));
                    bundle.putString("isManager", rootJson.getString("isManager"));
                    // Added only when present, because the handler tests containsKey before
                    // reading it.
                    if(rootJson.has("isShowOrderOption")){
                        bundle.putString("isShowOrderOption", rootJson.getString("isShowOrderOption"));
                    }
                    return bundle;
                } else {
                    return null;
                }
            }
        };
        //发请求 拿数据
        RequestUtil.getRequestWithErrorData(weakRequestHandler, "activity/attendFromVideo", requestJson, functionCode, listener);
    }

    /**
     * Shows the loading dialog, marks only the chosen video as selected, updates the title and
     * test button, refreshes both grids, then switches the player when index has a url.
     */
    private void setSelect(int index){
        RequestUtil.showDialog(this,"正在加载视频...");
        if(index < engVideoList.size()){
            // Clears every flag first, so exactly one item shows as selected.
            for(EngVideo video : engVideoList){
                video.setSelected(false);
            }
            engVideoList.get(index).setSelected(true);
            topBar.getTitleTextView().setText(engVideoList.get(index).getName());
            if(engVideoList.get(index).isShowTest()){
                txtTest.setVisibility(View.VISIBLE);
            }else{
                txtTest.setVisibility(View.INVISIBLE);
            }
        }
        if(videoSelectedGridViewAdapter!=null&&videoSelectedRightGridViewAdapter!=null){
            videoSelectedGridViewAdapter.notifyDataSetChanged();
            videoSelectedRightGridViewAdapter.notifyDataSetChanged();
        }
        // videoIndex changes only when a url exists at index; out-of-range picks leave the current
        // video playing.
        if(urlList != null && urlList.size() > 0&&index<urlList.size()){

            videoIndex = index;
            // Pauses the old clip and hides the play text before loading the new url.
            videoPlayer.onPause();
            surfaceVideoView.setTextPlayVisible(View.INVISIBLE);
            videoPlayer.playNext(urlList.get(videoIndex));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (videoPlayer != null) {
            outState.putInt("Progress", (int) videoPlayer.getProgress());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (videoPlayer != null) {
            savedInstanceState.putInt("Progress", (int) videoPlayer.getProgress());
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // start and stop on the screen switch helper follow the activity's visible lifetime.
        instance.start(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        instance.stop();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myNetReceiver != null) {
            unregisterReceiver(myNetReceiver);
        }
        if(videoPlayer!=null){
            videoPlayer.stopDownLoadMedia();
        }
        Log.e("mediadownload","onDestroy");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        /*
         * 获取屏幕的参数
         */
        int orientation = getResources().getConfiguration().orientation;
        //竖屏
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            // Portrait: hides the video-select list, resizes the surface for portrait and shows
            // the top bar.
            if(surfaceVideoView!=null){
                surfaceVideoView.setSelectVideoVisible(View.GONE);
                surfaceVideoView.resetSurfaceView(orientation);
                surfaceVideoView.resetWindowSizeOnPortrait();
            }
            topBar.setVisibility(View.VISIBLE);
        }
        /*
         * 横屏，隐藏标题栏
         */
        else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            if(surfaceVideoView!=null){
                // Landscape: shows the select list except in student competition mode, then fits
                // the surface to the video's own width and height from the MediaPlayer.
                if(!isFromCompetitionStu){
                    surfaceVideoView.setSelectVideoVisible(View.VISIBLE);
                }
                surfaceVideoView.resetSurfaceView(orientation);
                if(videoPlayer!=null){
                    MediaPlayer mediaPlayer = videoPlayer.getMediaPlayer();
                    if(mediaPlayer!=null){
                        int Height = mediaPlayer.getVideoHeight();
                        int Width = mediaPlayer.getVideoWidth();
                        surfaceVideoView.resetWindowSizeOnLandscape(Width,Height);
                    }
                }
            }
            topBar.setVisibility(View.GONE);
        }
    }

    /**
     * The completion callback does nothing, so a finished clip does not advance by itself.
     */
    @Override
    public void complete() {

    }

    @Override
    public void onNoWifiStart() {
        setSelect(videoIndex);
    }

    @Override
    public void playNext() {
        checkRemoteVideoOpen(CHECK_OPEN_AND_VISIT,engVideoList.get(videoIndex).getId());
        if(engVideoList != null && engVideoList.size() > 0&&videoIndex<engVideoList.size()){
            topBar.getTitleTextView().setText(engVideoList.get(videoIndex).getName());
            if(engVideoList.get(videoIndex).isShowTest()){
                txtTest.setVisibility(View.VISIBLE);
            }else{
                txtTest.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public void onClick() {
        findViewById(R.id.ly_label).setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        animation.reset();
        findViewById(R.id.ly_label).startAnimation(animation);
    }

    @Override
    public void onClick(int i) {
        instance.toggleScreen();
    }

    /**
     * Both grids show the same list, so both must be refreshed together.
     */
    private void updateListData() {
        videoSelectedGridViewAdapter.notifyDataSetChanged();
        videoSelectedRightGridViewAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds urlList from engVideoList in order, so three videos give urls at positions 0 to 2
     * matching the grid.
     */
    private void initUrlList() {
        urlList.clear();
        for (EngVideo blogPostEntity : engVideoList) {
            urlList.add(blogPostEntity.getVideoUrl());
        }
    }

    /**
     * Creates a surface view and adds it to the activity_video layout, creates the player once,
     * and wires player and surface to each other and to this activity. It starts on the last video
     * in the list.
     */
    private void initVideo() {

        LinearLayout videoLayout = (LinearLayout) findViewById(R.id.activity_video);

        surfaceVideoView = new SurfaceVideoViewSelect(this, this);
        videoLayout.addView(surfaceVideoView);
        surfaceVideoView.setFullScreenClickListener(this);
        instance.setSurfaceVideo(surfaceVideoView);
        String url = "";
        if (urlList != null && urlList.size() > 0) {
            // The last url is chosen, matching the videoIndex of size - 1 set below; with 4 videos
            // that is index 3.
            url = urlList.get(urlList.size() - 1);
        } else {
            url = "";
        }
        // An existing player is kept here and its url is not replaced.
        if (videoPlayer == null) {
            videoPlayer = new VideoPlayerSelect(this, url);
        }
        videoPlayer.setSurfaceVideoViewListener(surfaceVideoView);
        videoPlayer.setProgress(progress);
        videoPlayer.setMediaCompleteStateListener(this);
        surfaceVideoView.setMediaOnPlayListener(videoPlayer);
        surfaceVideoView.setSelectClickListener(this);
        surfaceVideoView.inintMySurface(videoPlayer);

        // With an empty list the title, selection and videoIndex are left unchanged.
        if (engVideoList != null && engVideoList.size() > 0) {
            topBar.getTitleTextView().setText(engVideoList.get(engVideoList.size() - 1).getName());
            engVideoList.get(engVideoList.size() - 1).setSelected(true);
            updateListData();
            videoIndex = engVideoList.size() - 1;
            if(engVideoList.get(engVideoList.size() - 1).isShowTest()){
                txtTest.setVisibility(View.VISIBLE);
            }else{
                txtTest.setVisibility(View.INVISIBLE);
            }
        }
    }

}
