/*
 * Plays one camera's live stream in a 16:9 video view. The same screen carries a quick-comment
 * strip, a paged comment list, a quality menu, sharing, a flower gift, admin playback and camera
 * commands. onCreateView reads the camera and its limits from the arguments. onViewCreated then
 * builds the controls, sends the camera-info request, creates the player and registers the network
 * and close/rest receivers, and onActivityCreated builds the comment views, requests templates and
 * sets the alarms. Server replies come back into handlerRequestResult, keyed by the what code
 * given to each request. Playback starts only after a camera-info reply sets isCanPlay, and then
 * only on Wi-Fi or once isCanReconnect is set; the network receiver, onResume, the rest dialog and
 * reconnectServer all check that same pair.
 */
package com.zalterix.moments.activity.camera;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.app.core.BaseFragment;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.util.DateUtil;
import com.app.util.DisplayUtil;
import com.app.util.StringUtils;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.gartatra.util.ServerToast;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.qihoo.jiasdk.entity.Camera;
import com.qihoo.jiasdk.entity.CameraSettings;
import com.qihoo.jiasdk.entity.Record;
import com.qihoo.jiasdk.entity.SDRecordData;
import com.qihoo.jiasdk.play.CameraCmdApi;
import com.qihoo.jiasdk.play.PlayEnums;
import com.qihoo.jiasdk.play.PlayerCallback;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.activity.camera.feedback.CameraFeedBackActivity;
import com.zalterix.moments.activity.camera.feedback.Net_Service;
import com.zalterix.moments.activity.camera.playback.AdminPlayBackRecyclerActivity;
import com.zalterix.moments.activity.moments.ShareUtil;
import com.zalterix.moments.activity.setting.ShareCameraAppCustomizePlatform;
import com.zalterix.moments.adapter.CompetitionCommentListAdapter;
import com.zalterix.moments.adapter.RecyclerCameraCommentAdapter;
import com.zalterix.moments.bean.CompetitionCommentBean;
import com.zalterix.moments.bean.LabelGridItem;
import com.zalterix.moments.listener.EditChangedListener;
import com.zalterix.moments.listener.IJkPlayerClickListener;
import com.zalterix.moments.util.MaterialConfirmtDialogUtil;
import com.zalterix.moments.util.MaterialResultDialogUtil;
import com.zalterix.moments.util.ScreenSwitchUtils;
import com.zalterix.moments.widget.MyRecyclerView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播界面
 */
public class NewLiveVideoFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener, AppStatistics, View.OnClickListener {
    /******************************请求标识**************************************/
    private static final int BASE_COMPLETE = 1;
    private static final int COMMENT_POST_COMPLETE = 2;
    private static final int COMMENT_DELETE_COMPLETE = 3;
    private static final int COMMENT_TEMPLATE_COMPLETE = 4;
    private static final int SHARE_APP_TO_MOMENTS_COMPLETE = 5;
    /**
     * Page size sent as pageSize in initListDataRequest, and also the threshold for pull-up
     * loading: a page with fewer than 20 rows is treated as the last one.
     */
    private static final int PAGE_ITEMS = 20;
    /**
     * What code for the camera-info request; its replies are counted in requestTimes and may
     * trigger re-requests with the same code.
     */
    private static final int GET_SINGLE_CAMERA_INFO=21;
    private static final int START_PUSH_COMMAND=22;



    /******************************播放控件**************************************/
    private ImageButton imgSound; // 声音按钮（竖屏）
    private ImageButton imgSoundLand; // 声音按钮（横屏）
    private ImageView imgXhd; // 超清按钮
    private ImageView imgHd; // 高清按钮
    private ImageView imgVga; // 流畅按钮
    private ImageView imgFeedBack; // 摄像头质量反馈按钮
    private TextView txtXhd; // 超清分辨率
    private TextView txtHd; // 高清质量
    private TextView txtVga; // 流畅质量
    private TextView textViewHDD; // 横屏-清晰度
    private LinearLayout linearLayoutMore; // 更多视图
    private LinearLayout linearLayoutBotom; // 底部视图
    private LinearLayout linearLayoutMoreParent; // 竖屏的更多视图父容器
    private LinearLayout linearLayoutMoreLand; // 横屏的更多视图
    private RelativeLayout linearLayoutWifi; // 提示视图
    private ImageButton imgRecord; // 录像按钮
    private ImageButton imgSnap; // 截屏按钮
    private ImageButton imgFull; // 横竖屏切换按钮
    private Button btnMore; // 更多视图按钮
    private Button btnTalk; // 对讲按钮
    private TopNavigationBar topBar; //竖屏时头部bar
    private CustomRelativeLayout customRelativeLayout;  // 视频层布局
    private ImageView imgBack;//退出全屏返回
    private RelativeLayout rlFlower;//送小红花
    private boolean isRecord;//是否正在录像

    private AlphaAnimation appearAnimation;
    private AlphaAnimation disappearAnimation;
    private RelativeLayout rlTool;//隐藏横竖屏
    private LinearLayout linearLayoutTopPortrait;//竖屏状态-拍照、返回等上方布局
    private LinearLayout linearLayoutBottomPortrait;//竖屏状态-下方布局
    /**
     * Main-thread handler used only for the auto-hide runnable. Each re-show removes the pending
     * hide before posting a new one, so the 5-second timer restarts instead of stacking.
     */
    final Handler handler=new Handler();
    /**
     * Hides the portrait top and bottom bars; created in onViewCreated, first posted there and
     * re-posted by the player tap listener.
     */
    private Runnable runnable;

    /**
     * Set by onPlayError and cleared by onPrepared; while it is true, onPause skips stopPlay.
     */
    private boolean isPlayError = false; // 该状态变量用来标识视频播放时，出现异常
    private FrameLayout mFl; // 视频容器
    private View mLoadingPb; // 缓冲进度条
    private View mRetryBtn; // 重新播放按钮
    /**
     * Playback-entry flag from the arguments; "1" shows the admin playback entry for non-admins.
     * It stays "" when the argument is absent, so the equals call in initData has a non-null
     * receiver.
     */
    private String eduIsPlayBack = "";
    private EmptyControlVideo mCameraPlayer;  //IJK 播放器
    /**
     * onPrepared reapplies this to the player's mute setting each time a stream is prepared, so
     * the user's choice survives restarts.
     */
    private boolean isSoundon = false;//是否开启声音（默认关闭声音）
    private int sendDuration = 600000;
    /**
     * Counts reconnectServer calls: attempts 1 to 4 schedule a restart, and the fifth shows the
     * limit toast instead. onPrepared and onPause reset it to 0.
     */
    private int maxReconnectTime = 0;//自动重连次数
    /**
     * Counts onPlayError calls since the last successful prepare; reconnecting only begins from
     * the second error. Reset together with maxReconnectTime.
     */
    private int playErrorTime = 0;//播放出错次数


    /*****************************评论*******************************************/
    private RecyclerCameraCommentAdapter cameraCommentAdapter;
    /**
     * Backs the horizontal template strip. It stays null until initView creates it, which is why
     * the template reply checks it first.
     */
    private List<LabelGridItem> commentList;

    /***************************校园直播评论***************************************/
    private PullToRefreshLayout mRefreshLayout;
    private PullListView mPullListView;
    private MyRecyclerView hListView;
    private EditText editComment;
    private Button btnSend;
    private LinearLayout lyComment;
    /**
     * Rows of the comment list. The list adapter is built over this same list, so every change is
     * followed by updateListData.
     */
    private List<CompetitionCommentBean> itemEntities;
    /**
     * Scratch slot for the list carried by a reply; each handler branch nulls it again after
     * copying the rows into itemEntities.
     */
    private List<CompetitionCommentBean> tempitemEntities;
    private CompetitionCommentListAdapter listItemAdapter;
    /**
     * Row index removed from itemEntities when the delete reply arrives. It must name the row
     * whose id is in deleteId when deleteComment is sent.
     */
    private int deletePosition;
    private int deleteId;

    /******************************参数*****************************************/
    private CameraBean cameraBean;  //摄像头实体
    private Camera camera;//摄像头SDK实体
    private String cameraName; //直播name
    private int cameraId; //当前摄像头的id
    private boolean isAdmin;//是否管理员

    /**
     * Obtained in initData and used both to set and to cancel the close alarm and the hourly rest
     * alarm; cancelAlarm skips the call while it is null.
     */
    private AlarmManager alarm; //观看时长定时器
    private ScreenSwitchUtils instance;

    /**
     * Toast text shown when the close broadcast arrives; an empty or null value is replaced by a
     * default message at that time.
     */
    private String overTip = "";

    /**
     * Viewing limit in seconds from the arguments. Only a value above 0 schedules the close alarm,
     * so 0 means no limit.
     */
    private int second = 0;//后台返回的限制观看时长：单位秒


    private ConnectivityManager mConnectivityManager;
    private NetworkInfo netInfo;
    /**
     * Set when the network changes to Wi-Fi or the user taps play_anymore, and cleared when it
     * changes to mobile data. It lets playback start when isWifi is false and lets onPlayError
     * reconnect.
     */
    private boolean isCanReconnect = false; //当手机网络开启时，可以自动连接播放器
    /**
     * One action string shared by the receiver filter, the close alarm's PendingIntent and
     * cancelAlarm; all three must use the same value for the alarm to reach the receiver and to be
     * cancelled.
     */
    private String actionFlag = "com.zalterix.moments.activity.camera.close";

    /**
     * Reacts to connectivity changes. Wi-Fi allows and restarts playback, mobile data stops it and
     * shows the Wi-Fi warning, and no active network only shows a toast. It is registered on the
     * activity in onViewCreated and unregistered in onDestroy.
     */
    private BroadcastReceiver myNetReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                mConnectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                netInfo = mConnectivityManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isAvailable()) {
                    netInfo.getTypeName();
                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        isCanReconnect = true;
                        // Nothing restarts here until a camera-info reply has set isCanPlay.
                        // Before that, only isCanReconnect is recorded. While the screen is
                        // paused, onResume restarts it.
                        if (isCanPlay) {
                            if (isResumed()) {
                                startPlayIkj();
                            }
                            linearLayoutWifi.setVisibility(View.GONE);
                        }
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // Mobile data withdraws permission and stops the stream. The warning
                        // banner with its play_anymore button is shown only once the camera is
                        // known to be playable.
                        isCanReconnect = false;
                        if (mCameraPlayer != null) {
                            mCameraPlayer.onVideoPause();
                            stopPlay();
                        }
                        if (isCanPlay) {
                            linearLayoutWifi.setVisibility(View.VISIBLE);
                        }

                    }
                } else {
                    // A null or unavailable active network only produces a toast; the player is
                    // left as it is.
                    Toast.makeText(getActivity(), "网络连接断开", Toast.LENGTH_SHORT).show();
                }
            }

        }
    };

/**
 * Handles two alarm broadcasts: the viewing-limit action closes the screen, and the hourly rest
 * action stops the stream and asks whether to continue. Confirming restarts only if isCanPlay, and
 * cancelling closes the activity.
 */
private BroadcastReceiver myCameraReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("CameraCloseAction 已接受", "广播");
        if (intent.getAction().equals(actionFlag)) {
            // The toast uses the receiver's own context, so it is still shown after the activity
            // has been asked to finish.
            getActivity().finish();
            if (StringUtils.isEmpty(overTip)) {
                overTip = "摄像头当前时段播放已结束";
            }
            Toast.makeText(context, overTip, Toast.LENGTH_LONG).show();
        }
        if (intent.getAction().equals("com.zalterix.moments.activity.camera.rest")) {
            // The stream is stopped first so that it stays stopped while the dialog is open.
            if(mCameraPlayer != null) {
                mCameraPlayer.onVideoPause();
                stopPlay();
            }

            MaterialConfirmtDialogUtil.ConfirmListerner confirmListerner=new MaterialConfirmtDialogUtil.ConfirmListerner() {
                @Override
                public void onConfirm() {
                    if (isCanPlay) {
                        startPlayIkj();
                    }
                }

                @Override
                public void onCancel() {
                    getActivity().finish();
                }

            };
            // The dialog only appears when playback would be allowed at all: the camera is
            // playable and the device is on Wi-Fi or has been allowed to play on mobile data.
            if (isCanPlay) {
                if( isWifi() || isCanReconnect){
                    MaterialConfirmtDialogUtil.showDialog(getActivity(), "休息提醒", "您已经连续观看了一个小时,请稍事休息", "关闭", "继续播放", confirmListerner);
                }
            }

        }
    }
};

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case BASE_COMPLETE: //初次加载
                // Initial load, also used after returning from the flower screen; replaces the
                // whole list with the first page.
                tempitemEntities = (List<CompetitionCommentBean>) msg.getData().get("List");
                if (tempitemEntities != null) {
                    itemEntities.clear();
                    itemEntities.addAll(tempitemEntities);
                    updateListData();
                    tempitemEntities = null;
                }
                break;

            case 100: // 请求开始
                // The int in msg.obj is compared with 1, 2 and 5, the same values as
                // BASE_COMPLETE, COMMENT_POST_COMPLETE and SHARE_APP_TO_MOMENTS_COMPLETE. Any
                // other value shows no dialog.
                switch ((int) msg.obj) {
                    case 1:
                        RequestUtil.showDialog(getActivity(), "正在加载数据...");
                        break;
                    case 2:
                        RequestUtil.showDialog(getActivity(), "正在提交评论");
                        break;
                    case 5:
                        RequestUtil.showDialog(getActivity(), "正在分享到班级圈");
                        break;
                }
                break;

            case 702: // 加载更多
                onLoad();
                Bundle data = msg.getData();
                // Row count taken before the new page is appended, so the view can scroll just
                // past the old end. Example: 20 rows before and 20 new ones gives a scroll to
                // position 21.
                int itemsBeforeLoad = mPullListView.getCount();
                tempitemEntities = (List<CompetitionCommentBean>) data.get("List");
                if (tempitemEntities != null) { // 有值
                    itemEntities.addAll(tempitemEntities);
                    updateListData();
                }

                // A full page of 20 or more keeps pull-up enabled; a short or missing page turns
                // it off.
                if (tempitemEntities != null && tempitemEntities.size() >= PAGE_ITEMS) {
                    // 启用上拉加载更多
                    mPullListView.setPullUpEnable(true);
                } else {
                    mPullListView.setPullUpEnable(false);
                }
                tempitemEntities = null;

                // Scrolls only when the list actually grew beyond the old end, so an empty page
                // leaves the position alone.
                if (itemsBeforeLoad + 1 < mPullListView.getCount()) {
                    mPullListView.smoothScrollToPosition(itemsBeforeLoad + 1);
                }


                break;
            case 703: // 刷新
                onLoad();
                tempitemEntities = (List<CompetitionCommentBean>) msg.getData().get("List");
                if (tempitemEntities != null) {
                    itemEntities.clear();
                    itemEntities.addAll(tempitemEntities);
                    updateListData();
                    tempitemEntities = null;
                }
                // A refresh decides pull-up from the total list size, unlike load-more, which
                // looks at the page just received.
                if (itemEntities.size() >= PAGE_ITEMS) {
                    // 启用上拉加载更多
                    mPullListView.setPullUpEnable(true);
                } else {
                    mPullListView.setPullUpEnable(false);
                }
                break;
            case 300:
            // Both codes end the refresh and load-more animations as failed, without touching the
            // list.
            case 600:
                onLoadFail();
                break;
            case SHARE_APP_TO_MOMENTS_COMPLETE:
                Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
                break;
            case COMMENT_POST_COMPLETE:
                Bundle postData = msg.getData();
                String state = postData.getString("State");
                // State "1" is set by postComment's parser on success; any other value is the
                // server's state string, shown as a toast.
                if ("1".equals(state)) {
                    final LabelGridItem item = (LabelGridItem) postData.get("Item");

                    final CompetitionCommentBean competitionCommentBean =new CompetitionCommentBean();
                    // Applies the same single-quote escaping that postComment used in its request
                    // body.
                    competitionCommentBean.setContent(item.getLabelGridName().toString().replace("'","\\'"));
                    competitionCommentBean.setPostTime(DateUtil.getNowDate());
                    competitionCommentBean.setName(RequestUtil.getRoleName());
                    competitionCommentBean.setFaceCode(item.getFaceCode());
                    // The new comment is inserted at index 0, so it appears at the top without
                    // reloading the list.
                    itemEntities.add(0,competitionCommentBean);
                    updateListData();
                    editComment.setText("");
                } else {
                    Toast.makeText(getActivity(), state, Toast.LENGTH_SHORT).show();
                }

                break;
            case COMMENT_DELETE_COMPLETE:
                // Relies on deletePosition still matching the deleted row; the list is not
                // re-fetched.
                itemEntities.remove(deletePosition);
                updateListData();
                break;
            case COMMENT_TEMPLATE_COMPLETE:
                List<LabelGridItem> mList = (List<LabelGridItem>) msg.getData().get("List");
                // Templates are only applied after initView has created commentList. A reply that
                // arrives earlier, or one without templates, is dropped.
                if (commentList != null && mList != null) {
                    commentList.clear();
                    commentList.addAll(mList);
                    if (cameraCommentAdapter != null) {
                        cameraCommentAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case GET_SINGLE_CAMERA_INFO:
                // Counts every camera-info reply since the screen was created; only the retry
                // branch below reads it.
                requestTimes++;
                Log.e("IJKVIdeoFragment","第"+requestTimes+"请求");
                CameraBean camBean= (CameraBean) msg.getData().get("camerabean");
                //动态
                if (camBean!=null&&camBean.isOnline()){
                    // Dynamic push cameras may not be streaming yet, so a reply with push off
                    // triggers a re-query instead of an error dialog.
                    if (camBean!=null&&camBean.isDynamicPush()){
                        if (camBean.isPushOn()) {
                            // From here on the stream counts as playable; nothing in this class
                            // sets isCanPlay back to false. The stream itself starts only on Wi-Fi
                            // or after mobile playback was allowed.
                            isCanPlay = true;
                            if(isWifi() || isCanReconnect ) {
                                startPlayIkj();
                            }
                        }else {
                            Log.e("IJKVIdeoFragment","第"+requestTimes+"请求");
                            // Retries while the count is at most 3. Reply 1, 2 and 3 each pause
                            // 500 ms and re-send, and reply 4 only hides the spinner, so at most
                            // four requests go out.
                            if (requestTimes<=3) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                String params2 = "{\"sn\":\"" + camBean.getSn()+"\"}";
                                NewLiveCameraHelper.getSingleCameraInfo(weakRequestHandler, params2, GET_SINGLE_CAMERA_INFO);
                            } else{
                                if(mLoadingPb != null) {
                                    mLoadingPb.setVisibility(View.INVISIBLE);
                                }
                                Log.e("IJKVIdeoFragment","已经三次请求");
                            }
                        }
                    }else {
                        // Static cameras get a single check: push on starts playback, push off
                        // shows a dialog telling the user to contact the school administrator.
                        if (camBean.isPushOn()){
                            //静态
                            isCanPlay=true;
                            if(isWifi() || isCanReconnect ) {
                                startPlayIkj();
                            }
                        }else {
                            if(mLoadingPb != null) {
                                mLoadingPb.setVisibility(View.INVISIBLE);
                            }
                            // The dialog's button only dismisses it; the screen stays open with
                            // the spinner hidden.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("摄像头无法观看，请联系学校管理员！！！");
                            builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                            builder.show();
                        }
                    }
                }else {
                    if (mLoadingPb!=null){
                        mLoadingPb.setVisibility(View.INVISIBLE);
                    }
                }

                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Created here because statsSend in onViewCreated and statsUpdate in onDestroy both go
        // through it.
        helper = new HomePageHelper(weakRequestHandler, getActivity());

        // Reads every argument once; later methods use these fields. cameraBean is dereferenced
        // later without checks, for example when building the camera-info request.
        cameraBean=(CameraBean)getArguments().getSerializable("CameraBean");
        camera = (Camera) getArguments().getSerializable("Camera");

        cameraName = getArguments().getString("CameraName");
        cameraId = getArguments().getInt("CameraId");
        // getInt yields 0 for a missing key, which initData treats as no viewing limit.
        second = getArguments().getInt("overSecond");
        overTip = getArguments().getString("overTip");
        isAdmin = getArguments().getBoolean("isAdmin");
        //是否能看回放
        if (getArguments().getString("eduIsPlayBack") != null) {
            eduIsPlayBack = getArguments().getString("eduIsPlayBack");
        }

        return inflater.inflate(R.layout.camera_fragment_video_ijk, container, false);
    }

    //初始化IJK播放器
    private void initPlayer(){
        // Whenever cameraBean is present, its own live URL replaces this initial value.
        String liveUrl = "http://ivi.bupt.edu.cn/hls/cctv1.m3u8"; //播放URL
        if(cameraBean!=null){
            liveUrl=cameraBean.getLiveUrl();
            Log.e("校园直播 大华远程url",""+liveUrl);
        }

        // Tapping the video in portrait toggles the top and bottom bars; showing them restarts the
        // 5-second auto-hide. Taps in landscape do nothing here.
        IJkPlayerClickListener listener=new IJkPlayerClickListener() {
            @Override
            public void onClick() {
                // 只有竖屏才显示
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (linearLayoutTopPortrait.getVisibility()==View.VISIBLE) {
                        linearLayoutTopPortrait.setVisibility(View.INVISIBLE);
                        linearLayoutBottomPortrait.setVisibility(View.INVISIBLE);
                    }else {
                        linearLayoutTopPortrait.setVisibility(View.VISIBLE);
                        linearLayoutBottomPortrait.setVisibility(View.VISIBLE);
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable,5000);
                    }
                }
            }
        };

        mCameraPlayer = new EmptyControlVideo(getActivity(),listener);

        mCameraPlayer.setUp(liveUrl, true, "");

        // Must follow the player's construction, because it registers the callbacks on
        // mCameraPlayer.
        setVideoPayAllCallBack();

    }

    private VideoAllCallBack videoAllCallBack;
    /**
     * Attaches the player callbacks. Only prepare, start error and play error change state: they
     * switch between spinner and retry button, track playback errors and start reconnecting. All
     * the other callbacks are empty.
     */
    private void setVideoPayAllCallBack() {
        videoAllCallBack = new VideoAllCallBack() {
            @Override
            public void onStartPrepared(String s, Object... objects) {

                // 直播源是否在线
                if (cameraBean != null && cameraBean.isOnline()) {
                    mLoadingPb.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPrepared(String s, Object... objects) {
                // Reapplies the user's sound choice on each new preparation, since a restart
                // prepares the stream again.
                if (mCameraPlayer != null) {
                    if (isSoundon){
                        GSYVideoManager.instance().setNeedMute(false);
                    }else {
                        GSYVideoManager.instance().setNeedMute(true);
                    }
                }
                mLoadingPb.setVisibility(View.INVISIBLE);
                mRetryBtn.setVisibility(View.INVISIBLE);
                isPlayError=false;
                //重置尝试请求次数
                maxReconnectTime = 0;
                playErrorTime=0;
            }

            @Override
            public void onClickStartIcon(String s, Object... objects) {

            }

            @Override
            public void onClickStartError(String s, Object... objects) {
                // A failed start leaves the retry button visible and does not reconnect.
                mLoadingPb.setVisibility(View.INVISIBLE);
                mRetryBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClickStop(String s, Object... objects) {

            }

            @Override
            public void onClickStopFullscreen(String s, Object... objects) {

            }

            @Override
            public void onClickResume(String s, Object... objects) {

            }

            @Override
            public void onClickResumeFullscreen(String s, Object... objects) {

            }

            @Override
            public void onClickSeekbar(String s, Object... objects) {

            }

            @Override
            public void onClickSeekbarFullscreen(String s, Object... objects) {

            }

            @Override
            public void onAutoComplete(String s, Object... objects) {

            }

            @Override
            public void onEnterFullscreen(String s, Object... objects) {

            }

            @Override
            public void onQuitFullscreen(String s, Object... objects) {

            }

            @Override
            public void onQuitSmallWidget(String s, Object... objects) {

            }

            @Override
            public void onEnterSmallWidget(String s, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekVolume(String s, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekPosition(String s, Object... objects) {

            }

            @Override
            public void onClickBlank(String s, Object... objects) {

            }

            @Override
            public void onClickBlankFullscreen(String s, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekLight(String s, Object... objects) {

            }

            @Override
            public void onPlayError(String s, Object... objects) {
                // Example: on the first error playErrorTime becomes 1 and only the retry button
                // shows. From the second error on, reconnectServer runs if isCanReconnect is true,
                // and it schedules a restart until maxReconnectTime reaches 5.
                mLoadingPb.setVisibility(View.INVISIBLE);
                mRetryBtn.setVisibility(View.VISIBLE);

                isPlayError=true;
                playErrorTime=playErrorTime+1;
                if (playErrorTime>=2){
                    if (isCanReconnect){
                        reconnectServer();
                    }
                }
            }

            @Override
            public void onClickStartThumb(String s, Object... objects) {

            }
        };
        mCameraPlayer.setVideoAllCallBack(videoAllCallBack);
    }

    /**
     * Schedules a restart 1.5 seconds later, or shows a toast once five attempts have been made
     * since the last reset. The delayed task checks isCanPlay again when it runs.
     */
    private void reconnectServer() {
        maxReconnectTime +=1;

        Log.e("PlayerCallback", "PlayerCallback  自动重连次数:" + maxReconnectTime);
        // Example: calls 1 to 4 post a restart, and call 5 and any later call only toast, until
        // onPrepared or onPause resets the count.
        if (maxReconnectTime >= 5) {
            Toast.makeText(getActivity(), "已达到最大自动重连次数", Toast.LENGTH_SHORT).show();
        } else if (maxReconnectTime>= 0){
            weakRequestHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isCanPlay) {
                        startPlayIkj();
                    }
                }
            }, 1500);
        }
    }


    /**
     * Builds the controls in order: the title bar, the tap-to-open screens, the talk animation and
     * the 16:9 video area, then the camera-info request and the player. After that come the
     * auto-hide timer, the two receivers and the shared click listener, and last the default HD
     * row and muted sound. initView and initData in onActivityCreated depend on views found here,
     * such as linearLayoutBotom, rlFlower and btnTalk.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        topBar = (TopNavigationBar) view.findViewById(R.id.topNavigationBar);
        topBar.getTitleTextView().setText(cameraName);
        // Limits the camera name to about 8 ems and ends longer names with an ellipsis.
        topBar.getTitleTextView().setMaxEms(8);
        topBar.getTitleTextView().setEllipsize(TextUtils.TruncateAt.END);
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        topBar.getRightButton().setText("开放时间");
        topBar.getRightButton().setVisibility(View.VISIBLE);
        topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Builds the message by joining the open days and the open time directly.
                builder.setMessage("开放时间:" + cameraBean.getOpenDays() + cameraBean.getOpenTime());
                builder.setPositiveButton("确定", null);
                builder.show();

            }
        });

        customRelativeLayout = (CustomRelativeLayout) view.findViewById(R.id.cusLinear);
        imgXhd = (ImageView) view.findViewById(R.id.img_xhd);
        imgHd = (ImageView) view.findViewById(R.id.img_hd);
        imgVga = (ImageView) view.findViewById(R.id.img_vga);
        txtXhd = (TextView) view.findViewById(R.id.txt_xhd);
        txtHd = (TextView) view.findViewById(R.id.txt_hd);
        txtVga = (TextView) view.findViewById(R.id.txt_vga);
        textViewHDD = (TextView) view.findViewById(R.id.btn_more_land);
        imgBack=(ImageView)view.findViewById(R.id.imgb_close);
        btnMore = (Button) view.findViewById(R.id.btn_more);
        btnTalk=(Button)view.findViewById(R.id.btn_talk);

        rlFlower=(RelativeLayout)view.findViewById(R.id.rl_flower);
        rlFlower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the stored receiver name under a key made of role id and role type before
                // opening the flower screen; onActivityResult reads the same key afterwards.
                SPUtils.put(getActivity(), "receiver" + RequestUtil.getRoleId()+RequestUtil.getRoleType(), "");
                Intent intent=new Intent(getActivity(), FlowerActivity.class);
                intent.putExtra("cameraId",cameraId);
                // Request code 1 is the one onActivityResult checks for the flower result.
                startActivityForResult(intent,1);
            }
        });

        imgFeedBack=(ImageView) view.findViewById(R.id.img_feed_back);
        imgFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(),CameraFeedBackActivity.class);
                intent.putExtra("cameraId",cameraBean.getId());
                intent.putExtra("sn",cameraBean.getSn());
                // Sends the latest speed text received from the speed broadcast, or "0 kb/s" if
                // none has arrived yet.
                intent.putExtra("speed",speed);
                startActivity(intent);
            }
        });

        // Four frames of 300 ms each make a 1.2-second loop, which repeats because oneShot is
        // false.
        final AnimationDrawable anim = new AnimationDrawable();
        anim.addFrame(getResources().getDrawable(R.drawable.live_talk_back_normal), 300);
        anim.addFrame(getResources().getDrawable(R.drawable.live_talk_back_one), 300);
        anim.addFrame(getResources().getDrawable(R.drawable.live_talk_back_two), 300);
        anim.addFrame(getResources().getDrawable(R.drawable.live_talk_back_three), 300);
        anim.setOneShot(false);

        btnTalk.setBackgroundDrawable(anim);
        btnTalk.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // On each touch-down the background is set again and the animation restarted.
                if (motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                    try {
                        if (cameraBean!=null){
                            cameraBean.isOnline();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    btnTalk.setBackgroundDrawable(anim); //需要先设置背景为添加动效的背景图片
                    anim.start(); //开启动画
                }
                // Returning false leaves the touch unconsumed, so the button's normal click
                // handling still runs.
                return false;
            }
        });

        mFl = (FrameLayout) view.findViewById(R.id.video_layout);

        imgSound = (ImageButton) view.findViewById(R.id.imgb_sound);
        imgSoundLand = (ImageButton) view.findViewById(R.id.imgb_sound_land);
        imgFull = (ImageButton) view
                .findViewById(R.id.imgb_full);
        imgRecord = (ImageButton) view.findViewById(R.id.imgb_record);

        linearLayoutMore = (LinearLayout) view.findViewById(R.id.ly_more);
        linearLayoutBotom = (LinearLayout) view.findViewById(R.id.ly_bottom); // 底部控制视图
        linearLayoutMoreParent = (LinearLayout) view.findViewById(R.id.ly_more_parent);
        linearLayoutMoreLand = (LinearLayout) view.findViewById(R.id.ly_more_land); // 横屏的更多视图
        linearLayoutWifi = (RelativeLayout) view.findViewById(R.id.ly_wifi);


        linearLayoutTopPortrait=(LinearLayout)view.findViewById(R.id.ly_top_portrait);
        linearLayoutBottomPortrait=(LinearLayout)view.findViewById(R.id.ly_bottom_portrait);


        // 视频区域按16:9显示
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        android.widget.FrameLayout.LayoutParams lp = null;
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape fills the screen height and derives a 16:9 width. Example: height 1080
            // gives width 1080 × 16 / 9 = 1920.
            lp = new android.widget.FrameLayout.LayoutParams((int) (dm.heightPixels * (double)16/ 9), dm.heightPixels);
            imgFull.setImageResource(R.drawable.ms_ijk_play_enter_full);
        } else if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            imgFull.setImageResource(R.drawable.ms_ijk_play_enter_full);
            // Portrait fills the width and derives the height. Example: width 1080 gives 1080 × 9
            // / 16 = 607.5, cast to 607.
            lp = new android.widget.FrameLayout.LayoutParams(dm.widthPixels, (int) (dm.widthPixels * (double) 9 / 16));
        }

        mLoadingPb = view.findViewById(R.id.loading);
        mRetryBtn = view.findViewById(R.id.retry);

        // An offline camera shows the retry button at once; the camera-info reply later keeps the
        // spinner hidden as well.
        if (cameraBean!=null&&!cameraBean.isOnline()){
            mLoadingPb.setVisibility(View.INVISIBLE);
            mRetryBtn.setVisibility(View.VISIBLE);
        }

        // The request goes out before initPlayer creates mCameraPlayer, and startPlayIkj does
        // nothing while the player is still null.
        String params2 = "{\"sn\":\"" + cameraBean.getSn()+"\"}";
        NewLiveCameraHelper.getSingleCameraInfo(weakRequestHandler, params2, GET_SINGLE_CAMERA_INFO);

        initPlayer();
        // Uses the size computed above; onConfigurationChanged removes and re-adds the player with
        // new sizes later.
        mFl.addView(mCameraPlayer, lp);

        // 默认底部回看视图是隐藏的
        view.findViewById(R.id.ly_bottom_hide).setVisibility(View.GONE);
        customRelativeLayout = (CustomRelativeLayout) view.findViewById(R.id.cusLinear);
        appearAnimation = new AlphaAnimation(0, 1);
        appearAnimation.setDuration(500);
        disappearAnimation = new AlphaAnimation(1, 0);
        disappearAnimation.setDuration(500);
        // Hides the bottom bar completely once its fade-out finishes.
        disappearAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                linearLayoutBotom.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        /**************点击手势监听-隐藏视图**************/
        runnable=new Runnable() {
            @Override
            public void run() {
                // 首屏五秒后隐藏视图
                linearLayoutTopPortrait.setVisibility(View.INVISIBLE);
                linearLayoutBottomPortrait.setVisibility(View.INVISIBLE);
            }
        };
        // The first hide, so the bars disappear 5 seconds after the screen opens.
        handler.postDelayed(runnable,5000);

        linearLayoutMoreLand.setVisibility(View.GONE);
        IntentFilter filter=new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the activity, so it must be unregistered on the same activity; onDestroy
        // does that.
        getActivity().registerReceiver(myNetReceiver,filter);

        IntentFilter myCameraFilter=new IntentFilter();
        myCameraFilter.addAction(actionFlag);
        myCameraFilter.addAction("com.zalterix.moments.activity.camera.rest"); //每小时休息的广播
        // One receiver serves both the viewing-limit action and the hourly rest action; onDestroy
        // unregisters it.
        getActivity().registerReceiver(myCameraReceiver,myCameraFilter);
        // Shows the mobile-data warning at startup whenever the active network is not Wi-Fi,
        // including when there is none.
        if(isWifi()) {
            linearLayoutWifi.setVisibility(View.GONE);
        }else{
            linearLayoutWifi.setVisibility(View.VISIBLE);
        }
        // the layout's buttons hand their clicks to onClick
        for (int id : new int[]{R.id.imgb_record, R.id.txt_teacher_praise, R.id.txt_admin_playback, R.id.imgb_share,
                R.id.imgb_share_land, R.id.play_anymore, R.id.imgb_close, R.id.imgb_full, R.id.imgb_exit_land,
                R.id.ly_xhd, R.id.ly_hd, R.id.ly_vga, R.id.btn_more, R.id.btn_more_land, R.id.imgb_sound,
                R.id.imgb_sound_land, R.id.imgb_snapshot, R.id.get_sd_data, R.id.close_mic, R.id.get_ipc_info,
                R.id.default_time, R.id.set_record_time, R.id.camera_light_on, R.id.camera_light_off,
                R.id.camera_inverse, R.id.camera_nor}) {
            View button = view.findViewById(id);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
        // Simulating a click on the HD row sets HD as the highlighted quality and hides the
        // quality menu, through the click handed to onClick above.
        getView().findViewById(R.id.ly_hd).performClick();

        // Sound starts muted; the matching mute flag is applied in onPrepared.
        isSoundon=false;
        imgSound.setImageResource(R.drawable.ms_ijk_play_sound_mute);
        imgSoundLand.setImageResource(R.drawable.live_v2_live_sound_off_landscape);

        // Sends the live-view statistics record; statsUpdate in onDestroy closes it.
        statsSend();//发送直播统计
        // The speed receiver registered inside getNetSpeed is unregistered in onDestroyView.
        getNetSpeed(getActivity());
    }

    /**
     * Runs after onViewCreated. initView needs linearLayoutBotom from there, and initData binds
     * the list adapter to mPullListView found here, so this order must stay.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRefreshLayout = (PullToRefreshLayout) getView().findViewById(R.id.pullToRefreshLayout);
        mPullListView = (PullListView)getView().findViewById(R.id.pullListView);

        mRefreshLayout.setOnRefreshListener(this);
        // Kept for onStart, onStop and the full-screen button, which call start, stop and
        // toggleScreen on it.
        instance = ScreenSwitchUtils.init(getActivity().getApplicationContext());
        initView();
        initData();
    }
    /**
     * Handles the return from the flower screen, which is started with request code 1. The comment
     * list is reloaded in every case; the thank-you dialog appears only when the result reports a
     * successful payment. The stored name is cleared afterwards, so the next gift starts empty.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1 && resultCode == FlowerActivity.RESULT_OK) {//送小红花返回
            boolean isPaySuccess = data.getBooleanExtra("isPaySuccess", false);
            // The name is read back from the key that was cleared before the flower screen opened.
            String name = SPUtils.get(getActivity(), "receiver" + RequestUtil.getRoleId()+RequestUtil.getRoleType(), "").toString();
            initListDataRequest(BASE_COMPLETE);
            if (isPaySuccess){
                MaterialResultDialogUtil.showDialog(getActivity(),name+"已经收到您送的小红花，非常感谢","确定",null);
            }
            SPUtils.put(getActivity(), "receiver" + RequestUtil.getRoleId()+RequestUtil.getRoleType(), "");
        }
    }

    /**
     * Releases the player and the speed tracking, both set up in onViewCreated. The speed receiver
     * is cleared to null, so it is unregistered at most once.
     */
    @Override
    public void onDestroyView() {
        if (mCameraPlayer!= null) {
            mCameraPlayer.release();
        }
        if (speedReceiver != null) {
            getActivity().unregisterReceiver(speedReceiver);
            speedReceiver = null;
        }
        getActivity().stopService(new Intent(getActivity(), Net_Service.class));
        super.onDestroyView();
    }

    /**
     * Restarts playback when returning to the screen, provided the camera is playable and the
     * network allows it; onPause stopped it.
     */
    @Override
    public void onResume() {
        if (isCanPlay) {
            if( isWifi()||isCanReconnect) {
                startPlayIkj();


            }
        }

        super.onResume();

    }


    /**
     * Resumes the player without seeking and starts the play logic again; it does nothing before
     * initPlayer has run.
     */
    private void startPlayIkj(){
         if(mCameraPlayer!=null){
            mCameraPlayer.onVideoResume(false);
            mCameraPlayer.startPlayLogic();
         }

    }
    /**
     * Pauses the player, stops it unless a play error is pending, and resets both failure counters
     * so the next resume gets the full retry budget.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mCameraPlayer!= null) {
            mCameraPlayer.onVideoPause();
        }

        if(!isPlayError) { // 确保播放错误时，不会去关闭音频
            stopPlay();
        }
        maxReconnectTime =0;
        playErrorTime=0;


    }

    /**
     * Stops the stream only when a player instance exists; any exception from stop is printed and
     * ignored. mCameraPlayer itself must already exist when this is called.
     */
    private void stopPlay() {
        // 正在播放或者缓冲的时候，都要去关闭音频
        if (mCameraPlayer.getGSYVideoManager()!=null&&mCameraPlayer.getGSYVideoManager().getPlayer() != null) {
            try {
                mCameraPlayer.getGSYVideoManager().stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts ScreenSwitchUtils here and stops it in onStop, tying it to the visible lifetime.
     */
    @Override
    public void onStart() {
        super.onStart();
        instance.start(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        instance.stop();
    }


    /**
     * 重新配置视频宽高
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Resizes the video area for the new orientation. The player view is removed and re-added
        // with new size params, the full-screen flag is toggled, and the bottom bar, the more menu
        // and the Wi-Fi banner are moved to their positions for that orientation.
        super.onConfigurationChanged(newConfig);
        android.widget.FrameLayout.LayoutParams lp = null;
        DisplayMetrics dm = null;
        int screenWidth = 0;
        int screenHeight = 0;
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            imgFull.setImageResource(R.drawable.ms_ijk_play_enter_full);
            dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay()
                    .getMetrics(dm);
            screenWidth = dm.widthPixels;
            // Integer arithmetic here: width 1080 gives 1080 × 9 / 16 = 607.
            screenHeight = dm.widthPixels * 9 / 16;
            lp = new android.widget.FrameLayout.LayoutParams(screenWidth, screenHeight);
            // The player is removed first, so the frame never holds two copies of it.
            mFl.removeAllViews();

            mFl.addView(mCameraPlayer, lp);
            getActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
            customRelativeLayout.setLayoutParams(relativeLayoutParams);  // 设置层布局的视频宽高
            linearLayoutWifi.setLayoutParams(relativeLayoutParams);  // 设置Wifi提醒视图宽高
            topBar.setVisibility(View.VISIBLE); // 顶部导航
            imgBack.setVisibility(View.GONE); // 退出全屏
            RelativeLayout.LayoutParams botomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT); // 底部控制条视图
            botomParams.addRule(RelativeLayout.BELOW, R.id.rl_video); // 相对于播放框放置
            linearLayoutBotom.setLayoutParams(botomParams); // 设置底部控制视图参数
            LinearLayout.LayoutParams moreLP = (LinearLayout.LayoutParams) linearLayoutMore.getLayoutParams();
            moreLP.bottomMargin = DisplayUtil.dip2px(5); // 更多视图的底部间距；
            linearLayoutMore.requestLayout(); // 重新起效
            linearLayoutBotom.getBackground().setAlpha(255); // 透明度还原为255;
            linearLayoutBotom.setVisibility(View.INVISIBLE);
            // Stops the pending auto-hide in portrait.
            handler.removeCallbacks(runnable);
            linearLayoutMoreLand.setVisibility(View.GONE); // 隐藏横屏的更多视图
            RelativeLayout.LayoutParams moreParentParams = (RelativeLayout.LayoutParams) linearLayoutMoreParent.getLayoutParams();
            moreParentParams.rightMargin = DisplayUtil.dip2px(160); // 更多视图的右边
            linearLayoutMoreParent.requestLayout();
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // The portrait bars are hidden in landscape, where the video fills the screen.
            linearLayoutTopPortrait.setVisibility(View.INVISIBLE);
            linearLayoutBottomPortrait.setVisibility(View.INVISIBLE);

            imgFull.setImageResource(R.drawable.ms_ijk_play_enter_full);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // 取真实屏幕尺寸，使导航按键不影响播放控件的大小
            if (Build.VERSION.SDK_INT >= 17) {
                getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            } else {
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            }
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            lp = new android.widget.FrameLayout.LayoutParams(screenWidth, screenHeight);
            mFl.removeAllViews();

            mFl.addView(mCameraPlayer, lp);

            // Landscape hides the status bar; the portrait branch clears the same flag.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
            customRelativeLayout.setLayoutParams(relativeLayoutParams);  // 设置层布局的视频宽高
            linearLayoutWifi.setLayoutParams(relativeLayoutParams); // 设置Wifi提醒视图宽高
            topBar.setVisibility(View.GONE); // 顶部导航
            imgBack.setVisibility(View.VISIBLE); // 退出全屏

            RelativeLayout.LayoutParams botomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT); // 底部控制条视图
            botomParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rl_video); // 和视图底部对齐
            botomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.rl_video); // 叠加在底部
            linearLayoutBotom.setLayoutParams(botomParams); // 设置底部控制视图参数
            LinearLayout.LayoutParams moreLP = (LinearLayout.LayoutParams) linearLayoutMore.getLayoutParams();
            moreLP.bottomMargin = DisplayUtil.dip2px(45); // 更多视图的底部间距；
            linearLayoutMore.requestLayout(); // 重新起效
            RelativeLayout.LayoutParams moreParentParams = (RelativeLayout.LayoutParams) linearLayoutMoreParent.getLayoutParams();
            moreParentParams.rightMargin = DisplayUtil.dip2px(130); // 更多视图的右边
            linearLayoutMoreParent.requestLayout();
            linearLayoutBotom.setVisibility(View.GONE); // 底部视图隐藏
            linearLayoutMoreLand.setVisibility(View.VISIBLE); // 横屏的更多视图显示
        }


    }

    /**
     * Shared handler for the buttons registered in onViewCreated; the view id picks the branch.
     * Camera commands run on their own threads, and screen launches pass the camera fields on as
     * extras.
     */
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.imgb_record) {
            // Recording only toggles the flag, the icon and a toast, and makes sure the output
            // folder exists.
            if (isRecord) {
                Toast.makeText(getActivity(), "录像已经保存到本地", Toast.LENGTH_SHORT).show();
                isRecord = false;
                imgRecord.setImageResource(R.drawable.live_v2_live_record_but_bg);
            } else {
                Toast.makeText(getActivity(), "开始录像", Toast.LENGTH_SHORT).show();
                isRecord = true;
                imgRecord.setImageResource(R.drawable.live_v2_live_recording_but_bg);
                File file = new File(Environment.getExternalStorageDirectory(),
                        "360CameraDemo");
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        } else if(id== R.id.txt_teacher_praise){//查看打赏
            // Opens the praise list for this camera with TYPE "1".
            Intent intent=new Intent(getActivity(),CameraPraiseRecyclerActivity.class);
            intent.putExtra("CameraBean",cameraBean);
            intent.putExtra("TYPE", "1");
            startActivity(intent);

        } else if(id == R.id.txt_admin_playback) {
            // Passes on the SDK camera, the name, the id, the admin flag and the bean that the
            // playback screen reads.
            Intent intent = new Intent(getActivity(), AdminPlayBackRecyclerActivity.class);
            intent.putExtra("camera", camera);
            intent.putExtra("CameraName", cameraName);
            intent.putExtra("CameraId", cameraId);
            intent.putExtra("isAdmin",isAdmin);
            intent.putExtra("CameraBean",cameraBean);
            startActivity(intent);
        } else if(id==R.id.imgb_share){
            // Both share buttons show the same share panel; choosing the in-app option posts to
            // moments through publishMomentsRequest.
            View.OnClickListener shareListener = new View.OnClickListener() {
                public void onClick(View v) {
                    publishMomentsRequest(SHARE_APP_TO_MOMENTS_COMPLETE);
                }
            };

            ShareUtil.showShareApp(getActivity(), null, true, new ShareCameraAppCustomizePlatform(), shareListener);

        }else if(id==R.id.imgb_share_land){
            View.OnClickListener shareListener = new View.OnClickListener() {
                public void onClick(View v) {
                    publishMomentsRequest(SHARE_APP_TO_MOMENTS_COMPLETE);
                }
            };

            ShareUtil.showShareApp(getActivity(), null, true, new ShareCameraAppCustomizePlatform(), shareListener);
        }else if (id==R.id.play_anymore ){

            // The user accepts mobile data: this allows reconnects and starts the stream, then
            // hides the warning.
            isCanReconnect =true;
            startPlayIkj();
            linearLayoutWifi.setVisibility(View.GONE);
        } else if(id == R.id.imgb_close) {
            // 点击退出
            topBar.getLeftButton().performClick();

        } else if (id == R.id.imgb_full || id == R.id.imgb_exit_land) {
            // 点击进入全屏或退出全屏
            int orientation = getResources().getConfiguration().orientation;
            // Both orientations call toggleScreen; onConfigurationChanged then does the layout.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                instance.toggleScreen();
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                instance.toggleScreen();
            }
        }else if (id==R.id.ly_xhd){
            //超清
            imgXhd.setImageResource(R.drawable.live_camrea_resolution_pressed);
            // Each quality row only swaps the highlight, the text colours and the two labels, then
            // closes the menu.
            imgHd.setImageResource(R.drawable.live_camrea_resolution_normal);
            imgVga.setImageResource(R.drawable.live_camrea_resolution_normal);
            txtXhd.setTextColor(Color.parseColor("#00aeff"));
            txtHd.setTextColor(Color.parseColor("#323232"));
            txtVga.setTextColor(Color.parseColor("#323232"));
            btnMore.setText("超清");
            textViewHDD.setText("超清");
            linearLayoutMore.setVisibility(View.GONE);
        }else if (id==R.id.ly_hd){
            //高清
            imgXhd.setImageResource(R.drawable.live_camrea_resolution_normal);
            imgHd.setImageResource(R.drawable.live_camrea_resolution_pressed);
            imgVga.setImageResource(R.drawable.live_camrea_resolution_normal);
            txtXhd.setTextColor(Color.parseColor("#323232"));
            txtHd.setTextColor(Color.parseColor("#00aeff"));
            txtVga.setTextColor(Color.parseColor("#323232"));
            btnMore.setText("高清");
            textViewHDD.setText("高清");
            linearLayoutMore.setVisibility(View.GONE);
        }else if (id==R.id.ly_vga) {
            //流畅
            imgXhd.setImageResource(R.drawable.live_camrea_resolution_normal);
            imgHd.setImageResource(R.drawable.live_camrea_resolution_normal);
            imgVga.setImageResource(R.drawable.live_camrea_resolution_pressed);
            txtXhd.setTextColor(Color.parseColor("#323232"));
            txtHd.setTextColor(Color.parseColor("#323232"));
            txtVga.setTextColor(Color.parseColor("#00aeff"));
            btnMore.setText("流畅");
            textViewHDD.setText("流畅");
            linearLayoutMore.setVisibility(View.GONE);
        }else if (id==R.id.btn_more || id==R.id.btn_more_land ) {
            //更多
            if (linearLayoutMore.getVisibility() == View.VISIBLE) {
                // Toggles the quality menu between visible and invisible.
                linearLayoutMore.setVisibility(View.INVISIBLE);
            } else {
                linearLayoutMore.setVisibility(View.VISIBLE);
            }
        }else if(id==R.id.imgb_sound || id == R.id.imgb_sound_land){


            // Flips the mute setting and both sound icons together, and records the choice for
            // onPrepared.
            if (isSoundon){
                GSYVideoManager.instance().setNeedMute(true);

                isSoundon=false;
                imgSound.setImageResource(R.drawable.ms_ijk_play_sound_mute);
                imgSoundLand.setImageResource(R.drawable.live_v2_live_sound_off_landscape);
            }else {

                GSYVideoManager.instance().setNeedMute(false);
                isSoundon=true;
                imgSound.setImageResource(R.drawable.ms_ijk_play_sound_on);
                imgSoundLand.setImageResource(R.drawable.live_v2_live_sound_on_landscape);
            }
        }else if(id == R.id.imgb_snapshot) {
            // 截图目录
            File file = new File(Environment.getExternalStorageDirectory(),
                    "360CameraDemo");
            // Creates the folder if it is missing; no snapshot call follows.
            if (!file.exists()) {
                file.mkdirs();
            }

        } else if (id == R.id.get_sd_data) {

            // Queries the SD-card record data off the main thread, logs it, and posts back to the
            // UI thread only while the fragment is still attached.
            new Thread() {
                @Override
                public void run() {
                    SDRecordData sdRecordData = CameraCmdApi
                            .getSDRecordData(camera);
                    Log.d("CameraCmdApi", "SDRecordData errorCode:"
                            + sdRecordData.errorCode + " sdFreeMB"
                            + sdRecordData.sdFreeMB + " sdTotalMB"
                            + sdRecordData.sdTotalMB + " data:"
                            + sdRecordData.toString());
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (sdRecordData.index != null) {

                                    for (Record record : sdRecordData.index) {

                                    }
                                }
                            }
                        });
                    }

                }
            }.start();
        } else if (id == R.id.close_mic) {
            // Sends the camera's mute command with value 0 on a background thread and logs the
            // error code.
            new Thread() {
                @Override
                public void run() {
                    Log.e("CameraCmdApi", "setCmd Cmd:mute " + " result:"
                            + CameraCmdApi.setCmd(camera, "mute", 0).errorCode);
                }
            }.start();

        } else if (id == R.id.get_ipc_info) {
            // Fetches the camera settings on a background thread, only for logging.
            new Thread() {
                @Override
                public void run() {
                    CameraSettings result = CameraCmdApi
                            .getCameraSetting(camera);
                    Log.e("CameraCmdApi", "getCameraSetting result:"
                            + result.errorCode + " " + result.toString());
                }
            }.start();

        } else if (id == R.id.default_time) {
            // Fills the record time field with the current time minus 60 × 60 × 1000 = 3,600,000
            // ms, in epoch milliseconds.
            long defaultTime = System.currentTimeMillis() - 60 * 60 * 1000;
            ((EditText) getView().findViewById(R.id.record_time))
                    .setText(String.valueOf(defaultTime));
        } else if (id == R.id.set_record_time) {

            String timeStr = ((EditText) getView().findViewById(R.id.record_time))
                    .getText().toString();
            // Empty or non-numeric text is left as it is.
            try {
                Long.valueOf(timeStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        } else if (id == R.id.camera_light_on) {
            // The light and inversion commands each send 1 to turn the feature on or 0 to turn it
            // off, on their own threads, ignoring the result.
            new Thread() {
                @Override
                public void run() {
                    CameraCmdApi.setCmd(camera, "light", 1);
                }
            }.start();

        } else if (id == R.id.camera_light_off) {
            new Thread() {
                @Override
                public void run() {
                    CameraCmdApi.setCmd(camera, "light", 0);
                }
            }.start();
        } else if (id == R.id.camera_inverse) {
            new Thread() {
                @Override
                public void run() {
                    CameraCmdApi.setCmd(camera, "inversion", 1);
                }
            }.start();
        } else if (id == R.id.camera_nor) {
            new Thread() {
                @Override
                public void run() {
                    CameraCmdApi.setCmd(camera, "inversion", 0);
                }
            }.start();
        }

    }


    /**
     * Returns true for any orientation other than landscape, including undefined.
     */
    public boolean isScreenPortrait() {
        return (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * 根据上下文获取手机状态栏高度
     *
     * @param context 上下文
     * @return 手机状态栏高度
     */
    public int getStatusHeight(Context context) {

        // Reads the internal status-bar dimension id by reflection and converts it to pixels. Any
        // failure returns -1.
        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(
                    height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }


    /**
     * 判断是否是wifi链接
     *
     * @return
     */
    private boolean isWifi() {
        // True only when an active network exists and its type is Wi-Fi; Ethernet and mobile
        // return false.
        ConnectivityManager cm = (ConnectivityManager) this.getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;

    }


    //************************************************校园直播评论****************************************************************
    private void initView() {
        // Sets up the comment input and the template strip; it runs in onActivityCreated, after
        // onViewCreated.
        textSpeed=(TextView)getView().findViewById(R.id.txtSpeed);
        lyComment = (LinearLayout) getView().findViewById(R.id.ly_comment);
        editComment = (EditText) getView().findViewById(R.id.commentEdit);
        EditChangedListener colorGoodbadTextWatcher = new EditChangedListener(null, editComment);
        // The comment field accepts at most 50 characters.
        colorGoodbadTextWatcher.setCharMaxNum(50);
        editComment.addTextChangedListener(colorGoodbadTextWatcher);
        btnSend = (Button) getView().findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editComment.getText().toString().trim().length() == 0) {
                    Toast.makeText(getActivity(), "请输入评论内容", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Created here, before the template request in initData, so the template reply has a list
        // to fill.
        commentList = new ArrayList<>();
        cameraCommentAdapter = new RecyclerCameraCommentAdapter(getActivity(), commentList);


        hListView = (MyRecyclerView) getView().findViewById(R.id.hv_comment_list_view);
        LinearLayoutManager rl = new LinearLayoutManager(getActivity());
        // The templates scroll horizontally, with 4 dp between items.
        rl.setOrientation(LinearLayoutManager.HORIZONTAL);
        hListView.setLayoutManager(rl);
        hListView.setAdapter(cameraCommentAdapter);
        hListView.addItemDecoration(new SpaceItemDecoration(DisplayUtil.dip2px(4)));


        cameraCommentAdapter.setOnItemClickLitener(new RecyclerCameraCommentAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {

                // A tap posts that template as a comment directly. The bounds check ignores
                // positions left over after the list has changed.
                if (commentList != null && position < commentList.size()) {
                    postComment(COMMENT_POST_COMPLETE, commentList.get(position), cameraId);
                }

            }
        });
        // Starts with the bottom control bar hidden.
        linearLayoutBotom.setVisibility(View.INVISIBLE);
    }

    /**
     * Applies the camera's feature flags to the controls and builds the comment list adapter. It
     * then requests the comment templates and schedules the viewing-limit and rest alarms.
     */
    private void initData() {

        if(cameraBean!=null){

            if (!cameraBean.isShowLike()){
                rlFlower.setVisibility(View.GONE);
            }
            if (!cameraBean.isShowTalk()){
                btnTalk.setVisibility(View.GONE);
            }

            // The playback entry shows for admins or when the playback flag is "1", and stays
            // invisible otherwise.
            if (isAdmin || eduIsPlayBack.equals("1")) {
                getView().findViewById(R.id.txt_admin_playback).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.txt_admin_playback).setVisibility(View.INVISIBLE);
            }

        }
        /************************评论列表数据处理*********************************/
        tempitemEntities = new ArrayList<CompetitionCommentBean>();

        // The adapter holds this same list, so updateListData only has to notify it.
        itemEntities = new ArrayList<CompetitionCommentBean>();
        // 初始化评论列表适配器数据
        listItemAdapter = new CompetitionCommentListAdapter(getActivity(), itemEntities);
        // 设置布局
        listItemAdapter.setRes(R.layout.ms_item_list_comment_camera);
        mPullListView.setAdapter(listItemAdapter);
        mPullListView.setHeaderDividersEnabled(true);
        // The reply arrives with COMMENT_TEMPLATE_COMPLETE and fills commentList.
        initCommentDataRequest(COMMENT_TEMPLATE_COMPLETE);

        // 到达限制观看时长后关闭直播，并每小时提醒休息
        alarm = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // Example: second = 1800 schedules the close broadcast 30 minutes from now; 0 or less
        // schedules nothing.
        if (second > 0) {
            setAlarm(getActivity(), alarm, second);
        }
        // The hourly rest alarm uses the rest action and the trailing 1; onDestroy cancels it with
        // the same action and number.
        AlarmUtil.setAlarm(getActivity(), alarm, 60*60, "com.zalterix.moments.activity.camera.rest", 1);

    }

    //刷新ListView中的界面中的数据
    private void updateListData() {
        // Builds the adapter on first use, otherwise hands it the current list.
        if (listItemAdapter == null) {
            listItemAdapter = new CompetitionCommentListAdapter(getActivity(), itemEntities);
            mPullListView.setAdapter(listItemAdapter);
        } else {
            listItemAdapter.updateListView(itemEntities);
        }
    }

    /**
     * 初始化评论数据
     */
    public void initListDataRequest(int what) {
        // Load-more (702) asks for rows after those already shown; any other code starts from 0.
        // Example: 40 rows loaded gives lastCount 40.
        int lastCount = 0;
        if (what == 702) { // 加载更多时从已有条数之后取
            lastCount = itemEntities.size();
        }
        // The body is a single-quoted JSON-like string built by concatenation, and every value is
        // sent as a string.
        String params = "{'cameraId':'" + cameraId + "','pageSize':'" + PAGE_ITEMS + "','lastCount':'" + lastCount + "'}";
        RequestUtil.ParseJsonInterfaceListener jsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                // Without a comments array the parser returns null instead of a bundle. The
                // handler branches only use a non-null List.
                if (json.has("comments")) {
                    JSONArray jsonArray = json.getJSONArray("comments");
                    List<CompetitionCommentBean> stuItemBeans = new ArrayList<CompetitionCommentBean>();
                    for (int index = 0; index < jsonArray.length(); index++) {
                        CompetitionCommentBean cameraCommentBean = new CompetitionCommentBean();
                        JSONObject itemJsonEntity = jsonArray.getJSONObject(index);
                        // Each row must contain every key read here; a missing one makes the
                        // org.json getter throw out of onParse.
                        cameraCommentBean.setId(itemJsonEntity.getInt("id"));
                        cameraCommentBean.setRoleId(itemJsonEntity.getString("roleId"));
                        cameraCommentBean.setRoleType(itemJsonEntity.getString("roleType"));
                        cameraCommentBean.setContent(itemJsonEntity.getString("content"));
                        cameraCommentBean.setName(itemJsonEntity.getString("name"));
                        cameraCommentBean.setHead(itemJsonEntity.getString("head"));
                        cameraCommentBean.setPostTime(itemJsonEntity.getString("createTime"));
                        cameraCommentBean.setFaceCode(itemJsonEntity.getString("faceCode"));
                        stuItemBeans.add(cameraCommentBean);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("List", (Serializable) stuItemBeans);
                    return bundle;
                } else {
                    return null;
                }
            }
        };

        // Comment lists use the versioned request with "2_0_0"; the reply comes back under the
        // code passed in.
        RequestUtil.getRequestVersionData(weakRequestHandler, "camera/comment/find", params, "2_0_0", what, jsonInterfaceListener);
    }

    public void deleteComment(int what) {
        // Sends deleteId; the reply removes deletePosition locally.
        String params = "{'id':'" + deleteId + "'}";
        RequestUtil.getRequestData(weakRequestHandler, "announcement/comment/delete", params, what, null);
    }

    /**
     * 刷新加载完更新
     */
    private void onLoad() {
        // Ends both the refresh and the load-more animations as successful, whichever one was
        // running.
        mRefreshLayout.refreshFinish(true);
        mRefreshLayout.loadMoreFinish(true);
    }

    /**
     * 刷新加载完失败更新
     */
    private void onLoadFail() {
        // Ends both animations as failed.
        mRefreshLayout.refreshFinish(false);
        mRefreshLayout.loadMoreFinish(false);
    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
    }

    /**
     * Unregisters both activity receivers, cancels both alarms, closes the statistics record and
     * releases all players. The camera receiver's unregister catches any exception.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(myNetReceiver!=null){
            getActivity().unregisterReceiver(myNetReceiver);
        }
        if(myCameraReceiver!=null){
            try {
                getActivity().unregisterReceiver(myCameraReceiver);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        cancelAlarm(getActivity(),alarm);
        AlarmUtil.cancelAlarm(getActivity(),alarm,"com.zalterix.moments.activity.camera.rest",1);
        statsUpdate();
        GSYVideoManager.releaseAllVideos(); // 防止崩溃
    }


    /**
     * Schedules a one-shot broadcast of actionFlag `second` seconds from now; myCameraReceiver
     * then finishes the activity.
     */
    public void setAlarm(Context context, AlarmManager alarm, int second) {

        // Request code 0 with FLAG_UPDATE_CURRENT means a new call replaces the previous close
        // alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(actionFlag),
                PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, second);
        // RTC uses wall-clock time and does not wake the device; a sleeping device gets the
        // broadcast when it wakes.
        alarm.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);

        Log.e("CameraCloseAction 定时", "已设置 "+second+"s 后关闭");
    }

    /*
     * 取消定时器
     */
    public void cancelAlarm(Context context, AlarmManager alarm) {
        // Rebuilds a PendingIntent with the same action and request code as setAlarm, so it
        // matches the scheduled one and can be cancelled.
        if (alarm!=null){
            Intent intent = new Intent(actionFlag);
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarm.cancel(sender); //取消定时器
            Log.e("CameraCloseAction 定时","取消");
        }
    }


    /**
     * 发布班级圈
     *
     * @param what
     */
    public void publishMomentsRequest(int what) {
        //利用原生的的分享模板 后台在处理
        String params = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType()
                + "','title':'课堂表现','content':'我在用优学通看校园直播，一起来看吧!" + "','pictures':'"
                + "','voices':'" + "','tags':'" + "课堂表现" + "'}";
        // Posts a fixed moments entry under the current role, with empty pictures and voices and a
        // fixed tag; the success toast comes from SHARE_APP_TO_MOMENTS_COMPLETE.
        RequestUtil.getRequestData(weakRequestHandler, "moments/new", params, what, null);
    }

    /**
     * 根据角色信息获取评论常用模板
     *
     * @param what
     */
    public void initCommentDataRequest(int what) {
        // The templates are chosen by role id and role type only, not by camera.
        String params = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.ParseJsonInterfaceListener jsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                // Each template carries display text, type and face code, which postComment sends
                // back unchanged.
                if (json.has("templates")) {
                    JSONArray jsonArray = json.getJSONArray("templates");
                    List<LabelGridItem> items = new ArrayList<LabelGridItem>();
                    for (int index = 0; index < jsonArray.length(); index++) {
                        LabelGridItem labelGridItem = new LabelGridItem();
                        JSONObject itemJsonEntity = jsonArray.getJSONObject(index);
                        labelGridItem.setLabelGridName(itemJsonEntity.getString("content"));
                        labelGridItem.setType(itemJsonEntity.getString("type"));
                        labelGridItem.setFaceCode(itemJsonEntity.getString("faceCode"));
                        items.add(labelGridItem);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("List", (Serializable) items);
                    return bundle;
                } else {
                    return null;
                }
            }
        };
        // Without a templates array the parser returns null, and the handler then leaves
        // commentList as it is.
        RequestUtil.getRequestData(weakRequestHandler, "camera/comment/template", params, what, jsonInterfaceListener);
    }


    /**
     * 提交评论
     *
     * @param what
     * @param labelGridItem
     */
    public void postComment(int what, final LabelGridItem labelGridItem, int myCameraId) {
        // The content is trimmed and its single quotes escaped because it sits inside the
        // single-quoted body.
        String params = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType()
                + "','cameraId':'" + myCameraId
                + "','content':'" + labelGridItem.getLabelGridName().toString().trim().replace("'","\\'")
                + "','type':'" + labelGridItem.getType()
                + "','faceCode':'" + labelGridItem.getFaceCode() + "'}";

        RequestUtil.ParseJsonInterfaceListener jsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                Bundle bundle = new Bundle();
                // On success the original item is echoed back so that the handler can insert it
                // locally; otherwise the server's state string is passed on.
                if (json.getString("result").equals("success")) {
                    bundle.putString("State", "1");
                    bundle.putSerializable("Item", labelGridItem);
                } else {
                    bundle.putString("State", json.getString("state"));
                }
                return bundle;
            }
        };

        // Sent with the error-data variant of the request.
        RequestUtil.getRequestWithErrorData(weakRequestHandler, "camera/comment/add", params, what, jsonInterfaceListener);

    }

    /*******************************统计-直播*********************************/
    private HomePageHelper helper;
    /**
     * Records a live-view statistic with code 103 through the helper created in onCreateView.
     */
    @Override
    public void statsSend() {
        Log.e("VideoFragment","开始");
        helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 103);
    }

    @Override
    public void statsUpdate() {
        // Sends the closing update with code 801 only when a statistic id is present.
        if(statisticId!=null) {
            helper.appStatisticUpdate(801,statisticId);
            Log.e("VideoFragment","结束"+statisticId);
        }
    }

    /**
     * The base-class statistics hooks delegate to the AppStatistics methods above.
     */
    @Override
    protected void statisticsSend() {
        statsSend();
    }

    @Override
    protected void statisticsUpdate() {
        statsUpdate();
    }

    //*********************************************测速********************************************
    private String speed="0 kb/s";
    /**
     * Assigned in initView; the speed receiver writes the latest speed text into it.
     */
    private TextView textSpeed;
    /**
     * Registered in getNetSpeed on the activity and unregistered in onDestroyView.
     */
    private BroadcastReceiver speedReceiver;
    /**
     * Camera-info reply count; it is read by the retry branch of handlerRequestResult.
     */
    private int requestTimes=0;

    //服务动态广播接受者
    private void getNetSpeed(Context mContext){
        //注册服务动态广播接受者
        IntentFilter intentFilter = new IntentFilter();
        // Listens for the speed broadcast and keeps its "speed" extra both for display and for the
        // feedback screen.
        intentFilter.addAction("com.altavio.fmscms.speed");
        speedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                speed =  intent.getStringExtra("speed");
                textSpeed.setText(speed);
            }
        };
        mContext.registerReceiver(speedReceiver, intentFilter);

        //启动测速服务
        Intent netSpeed = new Intent(getActivity(), Net_Service.class);
        // Starts Net_Service; onDestroyView stops it along with the receiver.
        mContext.startService(netSpeed);
    }
    //摄像头播放
    private boolean isCanPlay = false;

    /**
     * Every request in this class is given this handler and a what code, and handlerRequestResult
     * switches on those same codes. reconnectServer also posts its delayed restart here. It is
     * built as part of field initialisation, so it exists before onCreateView uses it.
     */
    WeakRequestHandler weakRequestHandler=new WeakRequestHandler(this);

    /**
     * Maps SDK play states to the spinner and the retry button, and logs the other SDK events. The
     * last state is stored so that reUpdatePlayStatus can apply it again.
     */
    class MyPlayCallback implements PlayerCallback {

        private PlayEnums.PlayStatus mCurrPlayStatus;

        /**
         * Replays the stored status with an empty message.
         */
        public void reUpdatePlayStatus() {
            updatePlayStatus(mCurrPlayStatus, "");
        }

        @Override
        public void updatePlayStatus(PlayEnums.PlayStatus playStatus, String s) {
            mCurrPlayStatus = playStatus;
            Log.d("PlayerCallback", "PlayerCallback updatePlayStatus:"
                    + playStatus + " msg:" + s + " sn:" + camera.getSn());
            // Playing hides both views. Offline, failed and switched-off states show the retry
            // button, and waiting or connecting states show the spinner.
            switch (playStatus) {
                case Playing: {
                    mLoadingPb.setVisibility(View.INVISIBLE);
                    mRetryBtn.setVisibility(View.INVISIBLE);
                    break;
                }
                case CameraOffline: {
                    mLoadingPb.setVisibility(View.INVISIBLE);
                    mRetryBtn.setVisibility(View.VISIBLE);
                    break;
                }
                case PlayerWaiting: {
                    mLoadingPb.setVisibility(View.VISIBLE);
                    mRetryBtn.setVisibility(View.INVISIBLE);
                    break;
                }
                case MasterFailed: {
                    mLoadingPb.setVisibility(View.INVISIBLE);
                    mRetryBtn.setVisibility(View.VISIBLE);
                    break;
                }
                case SoftSwitchOff: {
                    mLoadingPb.setVisibility(View.INVISIBLE);
                    mRetryBtn.setVisibility(View.VISIBLE);
                    break;
                }
                case PlayerFailed: {
                    mLoadingPb.setVisibility(View.INVISIBLE);
                    mRetryBtn.setVisibility(View.VISIBLE);


                    break;
                }
                // Connecting, master-connecting and unknown states all count as loading.
                case PlayerConnecting:
                case MasterConnecting:
                case Unknown: {

                    mLoadingPb.setVisibility(View.VISIBLE);
                    mRetryBtn.setVisibility(View.INVISIBLE);

                    break;
                }
                default:
                    break;
            }
        }

        /**
         * A stream break is only logged.
         */
        @Override
        public void notifyStreamBrake() {
            Log.d("PlayerCallback", "PlayerCallback notifyStreamBrake");

        }

        @Override
        public void updateSnapShot(int errorCode, String errorMsg, String filePath) {
            Log.d("PlayerCallback", "PlayerCallback errorCode:"
                    + errorCode + " errorMsg:" + errorMsg + "updateSnapShot:" + filePath);
        }

        @Override
        public void updateVolume(float value) {
            Log.d("PlayerCallback", "PlayerCallback updateVolume:" + value);
        }


        @Override
        public void updateRecordTime(int time) {
            Log.d("updateRecordTime", "PlayerCallback updateRecordTime:" + time);
        }

        @Override
        public void updateRecordStatus(boolean isRecording, int errorCode,
                                       String errorMsg, String videoPath) {
            Log.d("PlayerCallback", "PlayerCallback updateCmdResult isRecord:"
                    + isRecording + " code:" + errorCode + " msg:" + errorMsg + " filePath:" + videoPath);
        }

        /**
         * Bitrate and frame rate are logged only and are not shown.
         */
        @Override
        public void updateStreamFlow(int dkbps, int dvfps) {
            Log.d("PlayerCallback", "PlayerCallback updateStreamFlow dkbps:" + dkbps + " dvfps:" + dvfps);

        }

        @Override
        public void updateQualityMode(int mode) {
            Log.d("PlayerCallback", "PlayerCallback updateQualityMode:" + mode);
        }

        @Override
        public void updatePlayTime(long playTimeStamp) {


        }
    }
}
