/*
 * Shows a live camera stream with its comment list, a strip of comment templates, talk-back,
 * recording, snapshot, sound and quality controls, and pull-to-refresh paging. onCreateView reads
 * the launch arguments and creates the camera player, onViewCreated builds the video view,
 * receivers and default mute and quality state, and onActivityCreated then wires the comment list
 * and sends the first requests. Each server request carries a state code that comes back as
 * msg.what in handlerRequestResult, so every case there pairs with the call that used that code.
 * Playback runs only on Wi-Fi or after the user accepts mobile data, stops in onPause and on a
 * switch to mobile, and failure statuses from MyPlayCallback trigger a capped number of automatic
 * retries. An optional close alarm and an hourly rest alarm arrive as broadcasts that end the
 * screen or pause the stream.
 */
package com.zalterix.moments.activity.camera;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import com.qihoo.jiasdk.CameraVideoView;
import com.qihoo.jiasdk.Qihoo360Camera;
import com.qihoo.jiasdk.entity.Camera;
import com.qihoo.jiasdk.entity.CameraSettings;
import com.qihoo.jiasdk.entity.Record;
import com.qihoo.jiasdk.entity.SDRecordData;
import com.qihoo.jiasdk.play.CameraCmdApi;
import com.qihoo.jiasdk.play.CameraPlayer;
import com.qihoo.jiasdk.play.PlayEnums;
import com.qihoo.jiasdk.play.PlayerCallback;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.activity.camera.feedback.CameraFeedBackActivity;
import com.zalterix.moments.activity.camera.feedback.Net_Service;
import com.zalterix.moments.activity.moments.ShareUtil;
import com.zalterix.moments.activity.setting.ShareCameraAppCustomizePlatform;
import com.zalterix.moments.adapter.CompetitionCommentListAdapter;
import com.zalterix.moments.adapter.RecyclerCameraCommentAdapter;
import com.zalterix.moments.bean.CompetitionCommentBean;
import com.zalterix.moments.bean.LabelGridItem;
import com.zalterix.moments.listener.EditChangedListener;
import com.zalterix.moments.util.MaterialConfirmtDialogUtil;
import com.zalterix.moments.util.MaterialResultDialogUtil;
import com.zalterix.moments.util.ScreenSwitchUtils;
import com.zalterix.moments.widget.MyRecyclerView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 摄像头fragment
 */
@SuppressLint("NewApi")
public class VideoFragment extends BaseFragment implements
        PullToRefreshLayout.OnRefreshListener, AppStatistics {

    /**
     * State codes passed with each request and returned as msg.what in handlerRequestResult;
     * onRefresh and onLoadMore use 703 and 702 in the same way.
     */
    private final static int BASE_COMPLETE = 1;// 加载基础数据
    private final static int COMMENT_POST_COMPLETE = 2;// 提交评论结束
    private final static int COMMENT_DELETE_COMPLETE = 3;// 删除评论结束
    private final static int COMMENT_TEMPLATE_COMPLETE = 4;// 评论模板结束
    private final static int SHARE_APP_TO_MOMENTS_COMPLETE = 5;// 分享到朋友圈
    /**
     * Page size sent as pageSize. A load-more reply with fewer than this many comments turns
     * pull-up loading off, so a page of 13 means no further page is requested.
     */
    private final static int PAGE_ITEMS = 20;// 每页加载数量

    /**
     * 互动列表
     */
    private PullListView mPullListView;// 列表

    private PullToRefreshLayout mRefreshLayout;// 上拉下拉加载

    /**
     * Comments shown in the list. initData creates it and hands it to listItemAdapter, so replies
     * clear and refill this same list rather than replacing it.
     */
    private List<CompetitionCommentBean> itemEntities;// 数据集合

    /**
     * Holds a BASE_COMPLETE reply only while it is copied into itemEntities; it is set back to
     * null right after.
     */
    private List<CompetitionCommentBean> tempitemEntities;

    private CompetitionCommentListAdapter listItemAdapter;// 适配器

    /**
     * Orientation switcher from ScreenSwitchUtils. It is started in onStart, stopped in onStop,
     * and asked to toggle by the full-screen buttons.
     */
    private ScreenSwitchUtils instance;

    /**
     * Limit for automatic reconnects in reconnectServer. Once the count reaches it, only the retry
     * button restarts playback.
     */
    private final static int CONNECTION_COUNT = 3;
    private TextView txtXhd, txtHd, txtVga;// 清晰度
    private ImageView imgXhd, imgHd, imgVga;
    private CameraBean cameraBean;// 摄像头实体
    private Camera camera;
    private ImageView imgBack;// 返回
    private RelativeLayout rlFlower;
    private Button btnMore, btnTalk;// 更多
    private FrameLayout mFl;// 播放部件
    private CameraVideoView mVideoView; // 视频显示view
    private CameraPlayer mCameraPlayer; // 相机的播放器
    private ImageButton imgSound, imgSoundLand, imgFull;// 声音
    private ImageButton imgRecord;// 录像
    private ImageButton imgSnap;// 截屏
    private ImageView imgFeedBack;
    private LinearLayout linearLayoutMore, linearLayoutMoreParent, linearLayoutMoreLand;// 更多界面
    private TextView textViewHDD;// 横屏清晰度
    private RelativeLayout linearLayoutWifi;
    /**
     * Counts automatic reconnects. It starts at 3, which already equals CONNECTION_COUNT, so no
     * automatic retry is scheduled until a Playing status or onPause sets it back to 0.
     */
    private int maxReconnectTime = 3;
    private TextView textSpeed;// 网速
    private CustomRelativeLayout customRelativeLayout;// 整体界面
    private LinearLayout linearLayoutBotom;// 底部
    private View mLoadingPb, mRetryBtn;// 加载条
    private TopNavigationBar topBar;// 标题栏
    private boolean isSoundon = true;// 声音是否为开启
    private boolean isAdmin = false;// 是否是管理员
    private String eduIsPlayBack = "";// 普通员工是否能看回放
    private String cameraName;
    private int cameraId;
    /**
     * Broadcast action for the timed close. The same string registers myCameraReceiver and builds
     * the PendingIntent in setAlarm and cancelAlarm, so all three must keep it identical or the
     * alarm will neither arrive nor cancel.
     */
    private String actionFlag = "com.zalterix.moments.activity.camera.close";// 设置关闭服务标记
    private AlarmManager alarm;
    /**
     * Seconds until the timed close, taken from the overSecond argument. A value of 0 or less sets
     * no close alarm in initData.
     */
    private int second = 0;
    /**
     * Text toasted when the timed close fires. An empty value is replaced by a default message at
     * that moment.
     */
    private String overTip = "";
    /**
     * Set when the user taps play_anymore on mobile data. onResume and the rest reminder treat it
     * like Wi-Fi, and a switch to mobile clears it again.
     */
    private boolean is4GAndPlay = false;
    /**
     * True while a recording started from imgb_record is running. The same button reads this flag
     * to decide whether to start or end the recording.
     */
    private boolean isRecord;// 是否录像
    private HomePageHelper helper;
    private LinearLayout lyComment;            //评论整体布局
    private MyRecyclerView hListView;          //评论的横向列表
    private EditText editComment;              //评论编辑框
    private Button btnSend;                    //评论发送
    //评论列表
    private List<LabelGridItem> commentList;
    private RecyclerCameraCommentAdapter cameraCommentAdapter;


    /**
     * Receives each request result for this fragment. msg.what is the state code given to the
     * request, and list payloads arrive in the Bundle under "List", as built by the matching
     * onParse.
     */
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        List<CompetitionCommentBean> tempList = null;
        switch (msg.what) {
            // The first page on opening or after a flower result replaces the whole list. A null
            // list leaves the current comments as they are.
            case BASE_COMPLETE:
                tempitemEntities = (List<CompetitionCommentBean>) msg.getData().get("List");
                if (tempitemEntities != null) {
                    itemEntities.clear();
                    itemEntities.addAll(tempitemEntities);
                    updateListData();
                    tempitemEntities = null;
                }
                break;
            case COMMENT_POST_COMPLETE:
                Bundle bundle = msg.getData();
                String info = bundle.getString("State");
                // State "1" is set by postComment's parser on success. Any other value is the
                // state text from the server and is shown as a toast.
                if ("1".equals(info)) {
                    LabelGridItem item = (LabelGridItem) bundle.get("Item");
                    // The posted comment is built locally from the tapped template and inserted at
                    // the top, so the list needs no reload. Apostrophes are escaped as in
                    // postComment, so "it's" is shown as "it\'s".
                    CompetitionCommentBean commentBean  = new CompetitionCommentBean();
                    commentBean.setContent(item.getLabelGridName().toString().replace("'","\\'"));
                    commentBean.setPostTime(DateUtil.getNowDate());
                    commentBean.setName(RequestUtil.getRoleName());
                    commentBean.setFaceCode(item.getFaceCode());
                    itemEntities.add(0, commentBean);
                    updateListData();
                    editComment.setText("");
                } else {
                    Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                }
                break;
            case COMMENT_TEMPLATE_COMPLETE:
                //评论列表
                List<LabelGridItem> list = (List<LabelGridItem>) msg.getData().get("List");
                // commentList exists only after initView, so a template reply that arrives earlier,
                // or one without templates, is dropped.
                if(commentList != null && list != null) {
                    commentList.clear();
                    commentList.addAll(list);
                    if(cameraCommentAdapter != null) {
                        cameraCommentAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case COMMENT_DELETE_COMPLETE:
                itemEntities.remove(deletePosition);
                updateListData();
                break;
            case SHARE_APP_TO_MOMENTS_COMPLETE:
                Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
                break;
            // msg.obj holds the state code of the request in progress. 1 shows the loading text, 2
            // the posting text and SHARE_APP_TO_MOMENTS_COMPLETE the sharing text; any other code
            // shows no dialog.
            case 100:
                if ((Integer) msg.obj == 1) {
                    RequestUtil.showDialog(getActivity(), "正在加载数据...");
                } else if (((Integer) msg.obj) == 2) {
                    RequestUtil.showDialog(getActivity(), "正在提交评论");
                } else if (((Integer) msg.obj) == SHARE_APP_TO_MOMENTS_COMPLETE) {
                    RequestUtil.showDialog(getActivity(), "正在分享到班级圈");
                }
                break;
            // Cases 300 and 600 only close the refresh and load-more indicators with the failure
            // flag; the list is left unchanged.
            case 300:
                onLoadFail();
                break;
            // Next page from onLoadMore, appended after the comments already held.
            case 702:           //加载更多
                onLoad();
                Bundle bundleLastPage = msg.getData();
                // Read before appending so the list can scroll to the first new row. With 20 rows
                // held and 20 more loaded, it scrolls to position 21 once the list holds more than
                // 21 entries.
                int oldCount = mPullListView.getCount();
                tempList = (List<CompetitionCommentBean>) bundleLastPage.get("List");
                if (tempList != null) {
                    itemEntities.addAll(tempList);
                    updateListData();
                }
                //若当前数据小于每页的数量,则禁用上拉加载更多
                if (tempList != null && tempList.size() >= PAGE_ITEMS) {
                    mPullListView.setPullUpEnable(true);
                } else {
                    mPullListView.setPullUpEnable(false);
                }
                tempList = null;
                if (oldCount + 1 < mPullListView.getCount()) {
                    mPullListView.smoothScrollToPosition(oldCount + 1);
                }
                break;
            // Pull-down refresh from onRefresh replaces the list with the first page.
            case 703:         //加载最新数据
                onLoad();
                tempList = (List<CompetitionCommentBean>) msg.getData().get("List");
                if (tempList != null) {
                    itemEntities.clear();
                    itemEntities.addAll(tempList);
                    updateListData();
                    tempList = null;
                }
                //若当前数据小于每页的数量,则禁用上拉加载更多
                if (itemEntities.size() >= PAGE_ITEMS) {
                    mPullListView.setPullUpEnable(true);
                } else {
                    mPullListView.setPullUpEnable(false);
                }
                break;
            case 600:
                onLoadFail();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the launch arguments and creates the camera player before the layout is inflated,
     * because onViewCreated hands the video view to this player. getArguments must be set and must
     * carry CameraBean and Camera.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        helper = new HomePageHelper(weakRequestHandler, getActivity());
        cameraBean = (CameraBean) getArguments().getSerializable(
                "CameraBean");
        camera = (Camera) getArguments().getSerializable("Camera");
        cameraName = getArguments().getString("CameraName");
        cameraId = getArguments().getInt("CameraId");
        second = getArguments().getInt("overSecond");
        overTip = getArguments().getString("overTip");
        isAdmin = getArguments().getBoolean("isAdmin");
        // A missing eduIsPlayBack keeps the empty default, so initData's equals("1") test never
        // runs on null.
        if (getArguments().getString("eduIsPlayBack") != null) {
            eduIsPlayBack = getArguments().getString("eduIsPlayBack");
        }
        // The callback is kept in a field and given to the player, which reports play status to it
        // for the loading and retry views.
        mPlayerCallback = new MyPlayCallback();
        mCameraPlayer = Qihoo360Camera.createCameraPlayer(camera,
                mPlayerCallback);
        return inflater.inflate(R.layout.camera_fragment_video, container, false);
    }

    /**
     * Wires the title bar and the flower, feedback and talk buttons, sizes the video area, and
     * registers the network and alarm receivers. It then selects the default quality and mute
     * state and starts the speed service, all before onActivityCreated builds the comment list.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // 初始化标题栏
        topBar = (TopNavigationBar) view
                .findViewById(R.id.topNavigationBar);
        topBar.getTitleTextView().setText(cameraName);// 设置标题
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();

            }
        });
        // The right button shows a dialog with the camera's open days followed by its open time,
        // read from cameraBean.
        topBar.getRightButton().setText("开放时间");
        topBar.getRightButton().setVisibility(View.VISIBLE);
        topBar.getRightButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("开放时间:" + cameraBean.getOpenDays() + cameraBean.getOpenTime());
                builder.setPositiveButton("确定", null);
                builder.show();
            }
        });
        customRelativeLayout = (CustomRelativeLayout) view
                .findViewById(R.id.cusLinear);
        imgXhd = (ImageView) view.findViewById(R.id.img_xhd);
        imgHd = (ImageView) view.findViewById(R.id.img_hd);
        imgVga = (ImageView) view.findViewById(R.id.img_vga);
        txtXhd = (TextView) view.findViewById(R.id.txt_xhd);
        txtHd = (TextView) view.findViewById(R.id.txt_hd);
        txtVga = (TextView) view.findViewById(R.id.txt_vga);
        textViewHDD = (TextView) view.findViewById(R.id.btn_more_land);
        imgBack = (ImageView) view.findViewById(R.id.imgb_close);
        btnMore = (Button) view.findViewById(R.id.btn_more);
        btnTalk = (Button) view.findViewById(R.id.btn_talk);
        rlFlower = (RelativeLayout) view.findViewById(R.id.rl_flower);
        rlFlower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除受赠人的缓存
                SPUtils.put(getActivity(), "receiver" + RequestUtil.getRoleId() + RequestUtil.getRoleType(), "");
                Intent intent = new Intent(getActivity(), FlowerActivity.class);
                intent.putExtra("cameraId", cameraId);
                // Request code 1 is matched in onActivityResult. That method reloads the comments
                // and reads back the receiver name stored under the same preference key cleared
                // just above.
                startActivityForResult(intent, 1);
            }
        });

        imgFeedBack = (ImageView) view.findViewById(R.id.img_feed_back);

        imgFeedBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        CameraFeedBackActivity.class);
                intent.putExtra("cameraId", cameraBean.getId());
                intent.putExtra("sn", cameraBean.getSn());
                // speed is the latest text from the speed broadcast, and "0 kb/s" until the first
                // one arrives.
                intent.putExtra("speed", speed);
                startActivity(intent);
            }
        });

        // 设置动画并设置
        final AnimationDrawable anim = new AnimationDrawable();
        // Four frames of 300 ms each, looped, so one cycle of the talk animation lasts 1.2 s.
        anim.addFrame(getResources()
                .getDrawable(R.drawable.live_talk_back_normal),
                300);
        anim.addFrame(getResources()
                .getDrawable(R.drawable.live_talk_back_one), 300);
        anim.addFrame(getResources()
                .getDrawable(R.drawable.live_talk_back_two), 300);
        anim.addFrame(getResources().getDrawable(
                R.drawable.live_talk_back_three), 300);
        anim.setOneShot(false);
        btnTalk.setBackgroundDrawable(anim);

        // A press starts talk-back and the animation; release or cancel stops both. Talk starts or
        // ends only while cameraBean reports the camera online, and player exceptions are printed,
        // not thrown, so the animation state still updates.
        btnTalk.setOnTouchListener(new View.OnTouchListener() {
            // 为对讲事件设置TocuhListerner 一定要仔细留意对讲的变化状态，防止按钮恢复的时候丢失对讲结束事件。
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        try {
                            if (cameraBean != null && cameraBean.isOnline()) {
                                mCameraPlayer.beginTalk();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        btnTalk.setBackgroundDrawable(anim);
                        anim.start();
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        // Frame 0 is selected before stopping so the button comes to rest on the
                        // normal image, not on a mid-cycle frame.
                        anim.selectDrawable(0);
                        anim.stop();

                        try {
                            if (cameraBean != null && cameraBean.isOnline()) {
                                mCameraPlayer.endTalk();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        anim.selectDrawable(0);
                        anim.stop();
                        try {
                            if (cameraBean != null && cameraBean.isOnline()) {
                                mCameraPlayer.endTalk();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        btnTalk.setBackgroundDrawable(anim);
                        break;
                }
                // Returning false lets the button's own touch handling run too, so the listener
                // keeps receiving the rest of the gesture.
                return false;
            }
        });

        mFl = (FrameLayout) view.findViewById(R.id.video_layout);
        imgSound = (ImageButton) view.findViewById(R.id.imgb_sound);// 声音
        imgSoundLand = (ImageButton) view.findViewById(R.id.imgb_sound_land);// 横屏声音
        imgFull = (ImageButton) view.findViewById(R.id.imgb_full);// 全屏播放
        imgRecord = (ImageButton) view.findViewById(R.id.imgb_record);// 录像
        linearLayoutMore = (LinearLayout) view.findViewById(R.id.ly_more);// 更多
        linearLayoutBotom = (LinearLayout) view.findViewById(R.id.ly_bottom);
        linearLayoutMoreParent = (LinearLayout) view.findViewById(R.id.ly_more_parent);
        linearLayoutMoreLand = (LinearLayout) view
                .findViewById(R.id.ly_more_land);// 横屏更多
        linearLayoutWifi = (RelativeLayout) view
                .findViewById(R.id.ly_wifi);// wifi提示亲
        // 计算控件大小以及位置
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        FrameLayout.LayoutParams lp = null;
        // The starting video size keeps 16:9. In landscape the width comes from the height: 1080
        // px high gives 1080*16/9 = 1920 px wide. In portrait the height comes from the width:
        // 1080 px wide gives (int)(1080*0.5625) = 607 px.
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            double widthDouble = dm.heightPixels;
            lp = new FrameLayout.LayoutParams(
                    (int) (widthDouble * 16.0 / 9.0), dm.heightPixels);

            imgFull.setImageResource(R.drawable.live_v2_live_exit_full);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            imgFull.setImageResource(R.drawable.live_v2_live_enter_full);


            lp = new FrameLayout.LayoutParams(dm.widthPixels,
                    (int) ((double) dm.widthPixels * ((double) 9f / 16f)));


        }

        // The video view is created in code and given to the player before it is added.
        // onConfigurationChanged later re-adds this same view with new sizes.
        mVideoView = new CameraVideoView(view.getContext(), null);
        mCameraPlayer.setVideoView(mVideoView);

        mFl.addView(mVideoView, lp);// 添加视图
        mLoadingPb = view.findViewById(R.id.loading);
        mRetryBtn = view.findViewById(R.id.retry);

        view.findViewById(R.id.ly_bottom_hide).setVisibility(View.GONE);// 隐藏

        // 添加自定义布局
        customRelativeLayout = (CustomRelativeLayout) view
                .findViewById(R.id.cusLinear);

        // Half-second fades. When the fade-out ends, the bottom bar is set GONE, so it takes no
        // space and no touches after fading.
        appearAnimation = new AlphaAnimation(0, 1);
        appearAnimation.setDuration(500);
        disappearAnimation = new AlphaAnimation(1, 0);
        disappearAnimation.setDuration(500);
        disappearAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                linearLayoutBotom.setVisibility(View.GONE);

            }
        });

        // Fades out the bottom bar and hides the quality menu together. onConfigurationChanged
        // removes it from handler when returning to portrait, so the bar stays shown there.
        runnable = new Runnable() {

            @Override
            public void run() {

                linearLayoutBotom.startAnimation(disappearAnimation);
                // 横屏更多也消失
                linearLayoutMore.setVisibility(View.GONE);

            }
        };
        linearLayoutMoreLand.setVisibility(View.GONE);

        // 监听当前网络发生变化
        IntentFilter netIntentFilter = new IntentFilter();
        netIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered for connectivity changes here and unregistered in onDestroy.
        getActivity().registerReceiver(myNetReceiver, netIntentFilter);

        // 监听定时关闭与休息提醒
        IntentFilter closeCameraAction = new IntentFilter();
        closeCameraAction.addAction(actionFlag);

        closeCameraAction.addAction("com.zalterix.moments.activity.camera.rest");
        // One receiver handles both the timed-close action and the rest action; it is unregistered
        // in onDestroy.
        getActivity().registerReceiver(myCameraReceiver, closeCameraAction);

        // Off Wi-Fi the mobile-data notice is shown, and onResume will not start playback until
        // play_anymore sets is4GAndPlay.
        if (isWifi()) {
            linearLayoutWifi.setVisibility(View.GONE);
        } else {
            linearLayoutWifi.setVisibility(View.VISIBLE);
        }
        // Simulates a tap on the ly_hd row so the starting quality is picked before playback
        // begins.
        getView().findViewById(R.id.ly_hd).performClick();// 默认高清
        // The stream starts muted. isSoundon and both sound icons are set to match, so the first
        // tap on either sound button turns sound on.
        if (mCameraPlayer != null) {
            mCameraPlayer.setMute(true);// 设置为静音
        }
        isSoundon = false;
        imgSound.setImageResource(R.drawable.live_v2_live_sound_off);// 声音的
        imgSoundLand
                .setImageResource(R.drawable.live_v2_live_sound_off_landscape);
        // Opens the statistics record; statsUpdate closes it in onDestroy.
        statsSend();// 统计
        // Starts Net_Service and the receiver that updates the speed text; onDestroyView tears
        // both down.
        getNetSpeed(getActivity());// 获取网速

    }

    /**
     * Runs after onViewCreated. initView must come before initData, because the template reply
     * fills commentList, and initData creates itemEntities before sending the first list request.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRefreshLayout = (PullToRefreshLayout) getView().findViewById(
                R.id.pullToRefreshLayout);
        mPullListView = (PullListView) getView().findViewById(R.id.pullListView);
        mRefreshLayout.setOnRefreshListener(this);
        // ScreenSwitchUtils is set up with the application context.
        instance = ScreenSwitchUtils.init(getActivity().getApplicationContext());
        initView();
        initData();
    }

    /**
     * Handles the return from FlowerActivity, started with request code 1. It reloads the first
     * page of comments, thanks the stored receiver when isPaySuccess is true, then clears the
     * stored name so a later result cannot reuse it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == FlowerActivity.RESULT_OK) {
            boolean flag = data.getBooleanExtra("isPaySuccess", false);
            String receiver =SPUtils.get(getActivity(), "receiver" + RequestUtil.getRoleId() + RequestUtil.getRoleType(),"").toString();
            initListDataRequest(BASE_COMPLETE);
            if(flag) {
                MaterialResultDialogUtil.showDialog(getActivity(),  receiver + "已经收到您送的小红花，非常感谢", "确定", null);
            }
            SPUtils.put(getActivity(), "receiver" + RequestUtil.getRoleId() + RequestUtil.getRoleType(), "");

        }
    }

    /**
     * Releases the player and the video view, then stops the speed service and receiver started by
     * getNetSpeed. The network and alarm receivers stay registered until onDestroy.
     */
    @Override
    public void onDestroyView() {
        if (mCameraPlayer != null) {
            mCameraPlayer.onDestroy();
        }
        mVideoView.onDestroy();
        // speedReceiver is set to null after unregistering, so a repeated call skips the
        // unregister.
        if (speedReceiver != null) {
            getActivity().unregisterReceiver(speedReceiver);
            speedReceiver = null;
        }
        getActivity().stopService(new Intent(getActivity(), Net_Service.class));
        super.onDestroyView();
    }

    /**
     * Shows and resumes the video view on every resume. Playback restarts only on Wi-Fi or after
     * the user has accepted mobile data.
     */
    @Override
    public void onResume() {
        mVideoView.setVisibility(View.VISIBLE);
        mVideoView.onResume();
        if (isWifi() || is4GAndPlay) {
            mCameraPlayer.startPlay();
        }

        super.onResume();
    }

    /**
     * Stops the stream and resets the reconnect count, so after returning the automatic retries
     * start again from zero.
     */
    @Override
    public void onPause() {
        mCameraPlayer.stopPlay();
        mVideoView.onPause();
        maxReconnectTime = 0;// 暂停重置最大连接次数
        super.onPause();
    }

    /**
     * The orientation switcher runs only between onStart and onStop.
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

    private AlphaAnimation appearAnimation;
    private AlphaAnimation disappearAnimation;

    /**
     * Rebuilds the screen for the new orientation by detaching the video view and adding it back
     * with new sizes. Portrait gives a 16:9 video under the title bar with the bottom bar and
     * comments below it, and clears full-screen. Landscape gives a full-screen window with video
     * and overlay sized to the display, and hides the bottom bar and comments in favour of the
     * landscape quality box.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FrameLayout.LayoutParams lp = null;
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
            imgFull.setImageResource(R.drawable.live_v2_live_enter_full);
            lyComment.setVisibility(View.VISIBLE);
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            lp = new FrameLayout.LayoutParams(dm.widthPixels,
                    (int) ((double) dm.widthPixels * ((double) 9f / 16f)));
            // removeAllViews comes first because mVideoView can have only one parent, and addView
            // of a view that still has a parent throws.
            mFl.removeAllViews();
            mFl.addView(mVideoView, lp);// 添加
            getActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);// 退出全屏
            // 自定义布局按16:9显示
            RelativeLayout.LayoutParams lpc = null;

            // The overlay and the Wi-Fi notice take the same 16:9 size as the video, so they sit
            // exactly over it.
            lpc = new RelativeLayout.LayoutParams(dm.widthPixels,
                    (int) ((double) dm.widthPixels * ((double) 9f / 16f)));

            customRelativeLayout.setLayoutParams(lpc);
            linearLayoutWifi.setLayoutParams(lpc);
            topBar.setVisibility(View.VISIBLE);// 头标题显示
            imgBack.setVisibility(View.GONE);// 返回隐藏
            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp3.addRule(RelativeLayout.BELOW, R.id.rl_video);// 在视频下方
            linearLayoutBotom.setLayoutParams(lp3);
            // lp4 and lp5 are the views' own params, edited in place and applied by requestLayout.
            // Portrait uses 5 dp and 160 dp; the landscape branch uses 45 dp and 130 dp.
            LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) linearLayoutMore
                    .getLayoutParams();
            lp4.bottomMargin = DisplayUtil.dip2px(5f);
            linearLayoutMore.requestLayout();
            // The bar's background drawable is set fully opaque (255) before the bar is shown.
            linearLayoutBotom.getBackground().setAlpha(255);// 透明度到具体值
            linearLayoutBotom.setVisibility(View.VISIBLE);// 底部显示
            // Cancels any pending hide, so the bar stays visible in portrait.
            handler.removeCallbacks(runnable);// 移除消失
            linearLayoutMoreLand.setVisibility(View.GONE);// 更多框隐藏
            // 更多界面宽度
            RelativeLayout.LayoutParams lp5 = (android.widget.RelativeLayout.LayoutParams) linearLayoutMoreParent
                    .getLayoutParams();

            lp5.rightMargin = DisplayUtil.dip2px(160f);
            linearLayoutMoreParent.requestLayout();
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏模式
            imgFull.setImageResource(R.drawable.live_v2_live_exit_full);
            lyComment.setVisibility(View.GONE);
            DisplayMetrics dm = new DisplayMetrics();
            // From API 17, getRealMetrics includes the system bar area, so the full-screen video
            // covers the whole display; older versions fall back to getMetrics.
            if (Build.VERSION.SDK_INT >= 17) {
                getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            } else {
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            }
            lp = new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
            mFl.removeAllViews();
            mFl.addView(mVideoView, lp);// 添加
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
            // 自定义布局充满宽度
            RelativeLayout.LayoutParams lpc = new RelativeLayout.LayoutParams(
                    dm.widthPixels, dm.heightPixels);
            customRelativeLayout.setLayoutParams(lpc);
            linearLayoutWifi.setLayoutParams(lpc);
            topBar.setVisibility(View.GONE);// 头标题隐藏
            imgBack.setVisibility(View.VISIBLE);// 返回显示
            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp3.addRule(RelativeLayout.ALIGN_BASELINE, R.id.rl_video);// 与视频基线对齐
            lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.rl_video);// 贴近父布局底部
            linearLayoutBotom.setLayoutParams(lp3);
            LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) linearLayoutMore
                    .getLayoutParams();
            lp4.bottomMargin = DisplayUtil.dip2px(45f);// 底部宽度
            linearLayoutMore.requestLayout();// 产生视图
            // 更多界面宽度
            RelativeLayout.LayoutParams lp5 = (android.widget.RelativeLayout.LayoutParams) linearLayoutMoreParent
                    .getLayoutParams();
            lp5.rightMargin = DisplayUtil.dip2px(130f);
            linearLayoutMoreParent.requestLayout();
            linearLayoutBotom.setVisibility(View.GONE);// 底部隐藏
            // 横屏更多框也显示
            linearLayoutMoreLand.setVisibility(View.VISIBLE);// 显示
        }

    }

    /**
     * 控件的点击事件
     */
    public void onClick(View v) {
        // One method serves all the controls, with a branch for each view id it receives.
        int id = v.getId();
        // isRecord decides both the icon and which player call is made. A new recording goes into
        // a fixed folder on external storage, created first if absent, under a random UUID file
        // name.
        if (id == R.id.imgb_record) {// 录制视频 isRecord
            if (isRecord) {
                Toast.makeText(getActivity(), "录像已经保存到本地", Toast.LENGTH_SHORT)
                        .show();
                isRecord = false;
                mCameraPlayer.endRecord();
                imgRecord.setImageResource(R.drawable.live_v2_live_record_but_bg);

            } else {
                Toast.makeText(getActivity(), "开始录像", Toast.LENGTH_SHORT).show();
                isRecord = true;
                imgRecord.setImageResource(R.drawable.live_v2_live_recording_but_bg);
                File dir = new File(Environment.getExternalStorageDirectory(), "360CameraDemo");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                mCameraPlayer.beginRecord(dir.getAbsolutePath(), UUID.randomUUID().toString());
            }
        } else if (id == R.id.txt_teacher_praise) {// 点赞

            Intent intent = new Intent(getActivity(),
                    CameraPraiseRecyclerActivity.class);
            intent.putExtra("CameraBean", cameraBean);
            intent.putExtra("TYPE", "1");// 不能点赞的表示
            startActivity(intent);
        } else if (id == R.id.txt_admin_playback) {// 空间回放
            // Passes the camera and the viewer's rights to the playback screen, then finishes this
            // one, which leads to onDestroyView and onDestroy and their cleanup.
            Intent intent = new Intent(getActivity(),
                    VideoPlayBackActivity.class);
            intent.putExtra("camera", camera);
            intent.putExtra("CameraName", cameraName);
            intent.putExtra("CameraId", cameraId);
            intent.putExtra("isAdmin", isAdmin);
            intent.putExtra("CameraBean", cameraBean);
            startActivity(intent);
            getActivity().finish();
        } else if (id == R.id.imgb_share) {// 分享到朋友圈
            // The listener given to the share sheet posts the moment through
            // publishMomentsRequest, and the reply comes back as SHARE_APP_TO_MOMENTS_COMPLETE.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //分享到朋友圈
                    publishMomentsRequest(SHARE_APP_TO_MOMENTS_COMPLETE);
                }
            };
            ShareUtil.showShareApp(getActivity(), null, true, new ShareCameraAppCustomizePlatform(), onClickListener);

        } else if (id == R.id.imgb_share_land) {
            // The landscape share button opens the same share sheet.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //分享到朋友圈
                    publishMomentsRequest(SHARE_APP_TO_MOMENTS_COMPLETE);
                }
            };
            ShareUtil.showShareApp(getActivity(), null, true, new ShareCameraAppCustomizePlatform(), onClickListener);
        } else if (id == R.id.play_anymore) {// 继续播放
            // The user accepts playing on mobile data. The flag lets onResume and the rest
            // reminder start playback again, until a later switch to mobile clears it.
            is4GAndPlay = true;
            mCameraPlayer.startPlay();
            linearLayoutWifi.setVisibility(View.GONE);// 提示隐藏
        } else if (id == R.id.imgb_close) {// 返回
            topBar.getLeftButton().performClick();// 点击
        } else if (id == R.id.imgb_full || id == R.id.imgb_exit_land) {// 全屏

            // Both orientations make the same toggleScreen call; the views are laid out again in
            // onConfigurationChanged once the orientation actually changes.
            int o = this.getResources().getConfiguration().orientation;
            if (o == Configuration.ORIENTATION_LANDSCAPE) {
                instance.toggleScreen();
            } else if (o == Configuration.ORIENTATION_PORTRAIT) {
                instance.toggleScreen();
            }

        } else if (id == R.id.ly_xhd) {// 超清
            // Each quality branch gives the player its own code, marks its row pressed with blue
            // text (#00aeff) and the others grey, writes its label on both more buttons, and hides
            // the menu.
            mCameraPlayer.changeQuality(0);// 超清
            imgXhd.setImageResource(R.drawable.live_camrea_resolution_pressed);
            imgHd.setImageResource(R.drawable.live_camrea_resolution_normal);
            imgVga.setImageResource(R.drawable.live_camrea_resolution_normal);
            // 改变字体颜色
            txtXhd.setTextColor(Color.parseColor("#00aeff"));
            txtHd.setTextColor(Color.parseColor("#323232"));
            txtVga.setTextColor(Color.parseColor("#323232"));
            btnMore.setText("超清");
            textViewHDD.setText("超清");
            linearLayoutMore.setVisibility(View.GONE);// 更多隐藏
        } else if (id == R.id.ly_hd) {// 高清
            // 选择播放
            if (mCameraPlayer != null) {
                mCameraPlayer.changeQuality(3);// 高清
            }
            imgXhd.setImageResource(R.drawable.live_camrea_resolution_normal);
            imgHd.setImageResource(R.drawable.live_camrea_resolution_pressed);
            imgVga.setImageResource(R.drawable.live_camrea_resolution_normal);
            txtXhd.setTextColor(Color.parseColor("#323232"));
            txtHd.setTextColor(Color.parseColor("#00aeff"));
            txtVga.setTextColor(Color.parseColor("#323232"));
            btnMore.setText("高清");
            textViewHDD.setText("高清");
            linearLayoutMore.setVisibility(View.GONE);// 更多隐藏

        } else if (id == R.id.ly_vga) {// 流畅
            mCameraPlayer.changeQuality(1);// 流畅
            imgXhd.setImageResource(R.drawable.live_camrea_resolution_normal);
            imgHd.setImageResource(R.drawable.live_camrea_resolution_normal);
            imgVga.setImageResource(R.drawable.live_camrea_resolution_pressed);
            txtXhd.setTextColor(Color.parseColor("#323232"));
            txtHd.setTextColor(Color.parseColor("#323232"));
            txtVga.setTextColor(Color.parseColor("#00aeff"));
            btnMore.setText("流畅");
            textViewHDD.setText("流畅");
            linearLayoutMore.setVisibility(View.GONE);// 更多隐藏
        } else if (id == R.id.btn_more || id == R.id.btn_more_land) {// 更多
            // The more button switches the menu between VISIBLE and INVISIBLE, while picking a
            // quality sets it GONE.
            if (linearLayoutMore.getVisibility() == View.VISIBLE) {
                linearLayoutMore.setVisibility(View.INVISIBLE);
            } else {
                linearLayoutMore.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.imgb_sound || id == R.id.imgb_sound_land) {// 声音
            // isSoundon mirrors the player's mute state. The portrait and landscape icons switch
            // together, so either button shows the same state.
            if (isSoundon) {
                mCameraPlayer.setMute(true);
                isSoundon = false;
                imgSound.setImageResource(R.drawable.live_v2_live_sound_off);// 声音
                imgSoundLand
                        .setImageResource(R.drawable.live_v2_live_sound_off_landscape);// 横屏声音

            } else {
                mCameraPlayer.setMute(false);
                isSoundon = true;
                imgSound.setImageResource(R.drawable.live_v2_live_sound_on);// 声音
                imgSoundLand
                        .setImageResource(R.drawable.live_v2_live_sound_on_landscape);// 横屏声音

            }

        } else if (id == R.id.imgb_snapshot) {// 截屏
            // A snapshot goes to the same folder as recordings, under a random UUID name.
            File dir = new File(Environment.getExternalStorageDirectory(), "360CameraDemo");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            mCameraPlayer.snapShot(dir.getAbsolutePath(),
                    UUID.randomUUID().toString());


        } else if (id == R.id.retry) {// 加载失败
            // Manual retry. It leaves maxReconnectTime as it is, so automatic retries resume only
            // after a Playing status resets the count.
            mCameraPlayer.startPlay();
        } else if (id == R.id.umute) {
            // These ids call the player directly, without the icon or flag updates that the main
            // sound, quality, record and talk buttons make.
            mCameraPlayer.setMute(false);
        } else if (id == R.id.mute) {
            mCameraPlayer.setMute(true);
        } else if (id == R.id.resolution1) {
            mCameraPlayer.changeQuality(0);
        } else if (id == R.id.resolution2) {
            mCameraPlayer.changeQuality(3);

        } else if (id == R.id.resolution3) {
            mCameraPlayer.changeQuality(1);
        } else if (id == R.id.record_begin) {
            File dir = new File(Environment.getExternalStorageDirectory(), "360CameraDemo");

            if (!dir.exists()) {
                dir.mkdirs();
            }
            mCameraPlayer.beginRecord(dir.getAbsolutePath(), UUID
                    .randomUUID().toString());
        } else if (id == R.id.record_end) {
            mCameraPlayer.endRecord();
        } else if (id == R.id.talk_start) {
            mCameraPlayer.beginTalk();
        } else if (id == R.id.talk_end) {
            mCameraPlayer.endTalk();
        } else if (id == R.id.get_sd_data) {
            // getSDRecordData runs on a new thread, and its result is posted back with
            // runOnUiThread only while the fragment still has an activity.
            new Thread() {
                public void run() {
                    final SDRecordData sdRecordData = CameraCmdApi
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
                                List<Record> records = sdRecordData.index;

                                if (records != null) {

                                    for (Record record : records) {

                                    }
                                }
                            }
                        });
                    }

                }
            }.start();
        } else if (id == R.id.close_mic) {
            // Camera commands run on new threads. The mute and settings results are only logged.
            new Thread() {
                public void run() {
                    Log.e("CameraCmdApi", "setCmd Cmd:mute" + "  result:"
                            + CameraCmdApi.setCmd(camera, "mute", 0).errorCode);
                }

            }.start();
        } else if (id == R.id.get_ipc_info) {
            new Thread() {
                public void run() {
                    CameraSettings cameraSettings = CameraCmdApi.getCameraSetting(camera);
                    Log.e("CameraCmdApi", "getCameraSetting result:" + cameraSettings.errorCode + " "
                            + cameraSettings.toString());
                }

            }.start();
        } else if (id == R.id.default_time) {
            // Fills the time field with the current time minus 3,600,000 ms, one hour earlier in
            // epoch milliseconds, ready for set_record_time.
            EditText editText = (EditText) getView().findViewById(R.id.record_time);
            editText.setText(String.valueOf(System.currentTimeMillis() - 3600 * 1000));
        } else if (id == R.id.set_record_time) {
            EditText editText = (EditText) getView().findViewById(R.id.record_time);
            // Empty or non-numeric text leaves the play time as it is.
            try {
                Long time = Long.valueOf(editText.getText().toString());
                mCameraPlayer.setPlayTime(time);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.camera_light_on) {
            // For light and inversion, the command value is 1 for the on and inverse views and 0
            // for the off and normal views.
            new Thread() {
                public void run() {
                    CameraCmdApi.setCmd(camera, "light", 1);
                }
            }.start();
        } else if (id == R.id.camera_light_off) {
            new Thread() {
                public void run() {
                    CameraCmdApi.setCmd(camera, "light", 0);
                }
            }.start();
        } else if (id == R.id.camera_inverse) {
            new Thread() {
                public void run() {
                    CameraCmdApi.setCmd(camera, "inversion", 1);
                }
            }.start();
        } else if (id == R.id.camera_nor) {
            new Thread() {
                public void run() {
                    CameraCmdApi.setCmd(camera, "inversion", 0);
                }
            }.start();
        }
    }

    /**
     * Called for each failure status. The count rises first: below CONNECTION_COUNT, a startPlay
     * is posted 1.5 s later; at or above it, only a toast appears. Starting from 0, the first and
     * second failures schedule retries and the third only toasts.
     */
    private void reconnectServer() {
        maxReconnectTime++;
        Log.e("PlayerCallback", "PlayerCallback  自动重连次数:" + maxReconnectTime);

        if (maxReconnectTime >= CONNECTION_COUNT) {// 后面不允许直接播放,只允许手动重连
            Toast.makeText(getActivity(), "已达到最大自动重连次数", Toast.LENGTH_SHORT)
                    .show();
        } else {
            weakRequestHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed retry checks for the player again because it runs 1.5 s after
                    // being scheduled.
                    if (mCameraPlayer != null) {
                        mCameraPlayer.startPlay();
                    }

                }
            }, 1500);
        }
    }

    /**
     * Main-thread handler used to cancel the bottom-bar hide runnable.
     */
    final Handler handler = new Handler();
    Runnable runnable;
    /**
     * Given to every request in this fragment as the target for results, and used to post the
     * delayed reconnect.
     */
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    /**
     * 判断当前屏幕是否是竖屏的
     */
    public boolean isScreenPortrait() {
        // Any orientation other than landscape, including undefined, counts as portrait.
        int o = this.getResources().getConfiguration().orientation;
        return o != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 获取状态栏高度
     *
     * @return
     */
    public int getStatusHeight(Context context) {

        // Reads the status bar height through reflection on the platform's internal dimen class.
        // The static field holds a resource id, which is then turned into pixels. Any failure is
        // printed and -1 returned, so a negative result means the height is unknown.
        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    /**
     * 网络是否为wifi
     *
     * @return
     */
    private boolean isWifi() {
        // True only when an active network exists and is Wi-Fi. No network and mobile data both
        // give false.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
                .getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager
                .getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    private NetworkInfo netInfo;

    private ConnectivityManager mConnectivityManager;

    private MyPlayCallback mPlayerCallback;

    /**
     * 监听网络变化
     */
    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
        // Wi-Fi hides the notice and restarts playback if the fragment is resumed. Mobile data
        // stops playback, clears is4GAndPlay and shows the notice. Loss of network only toasts,
        // and other network types change nothing.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                mConnectivityManager = (ConnectivityManager) getActivity()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                netInfo = mConnectivityManager.getActiveNetworkInfo();

                if (netInfo != null && netInfo.isAvailable()) {
                    /*
                     * 以下是执行重新连网后的码
                     */
                    netInfo.getTypeName();
                    // Mobile data always stops the stream and asks for consent again, even if
                    // play_anymore was tapped before.
                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        // Wi-Fi coming back restarts the stream with no prompt and hides the
                        // mobile-data notice; while the screen is paused, onResume restarts it.
                        if (isResumed()) {
                            mCameraPlayer.startPlay();
                        }
                        linearLayoutWifi.setVisibility(View.GONE);// 隐藏4g文字
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        is4GAndPlay = false;
                        mCameraPlayer.stopPlay();
                        linearLayoutWifi.setVisibility(View.VISIBLE);// 显示4g文字
                    }
                } else {
                    Toast.makeText(getActivity(), "网络连接断开",
                            Toast.LENGTH_SHORT).show();
                }
            }

        }
    };

    /**
     * 监听定时关闭或休息提醒广播
     */
    private BroadcastReceiver myCameraReceiver = new BroadcastReceiver() {
        // The close action finishes the activity and toasts overTip. The rest action stops
        // playback and, when playback was allowed, asks whether to continue or close.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("CameraCloseAction 已接受", "广播");
            if (intent.getAction().equals(actionFlag)) {//定时广播
                getActivity().finish();
                if (StringUtils.isEmpty(overTip)) {
                    overTip = "摄像头当前时段播放已结束";
                }
                Toast.makeText(context, overTip, Toast.LENGTH_LONG).show();
            }
            if (intent.getAction().equals("com.zalterix.moments.activity.camera.rest")) {//休息广播
                if (mCameraPlayer != null) {
                    //先关闭视频
                    mCameraPlayer.stopPlay();
                }
                MaterialConfirmtDialogUtil.ConfirmListerner confirmListener = new MaterialConfirmtDialogUtil.ConfirmListerner() {
                    @Override
                    public void onConfirm() {
                        if (mCameraPlayer != null) {
                            //继续播放视频
                            mCameraPlayer.startPlay();
                        }
                    }

                    @Override
                    public void onCancel() {
                        getActivity().finish();// 点击关闭按钮退出
                    }
                };
                // When the stream was not allowed to play, no prompt is shown and the stream stays
                // stopped.
                if (isWifi() || is4GAndPlay) {
                    MaterialConfirmtDialogUtil.showDialog(getActivity(), "休息提醒", "您已经连续观看了一个小时,请稍事休息", "关闭", "继续播放", confirmListener);
                }
            }
        }
    };

    /**
     * 播放回调
     *
     */
    class MyPlayCallback implements PlayerCallback {

        /**
         * Last status received. reUpdatePlayStatus replays it with an empty message, which for a
         * failure status shows the retry button again and counts another reconnect.
         */
        private PlayEnums.PlayStatus mCurrPlayStatus;

        public void reUpdatePlayStatus() {
            updatePlayStatus(mCurrPlayStatus, "");
        }

        /**
         * Only play status drives the views and reconnects; every other callback in this class
         * only logs.
         */
        @Override
        public void updatePlayStatus(PlayEnums.PlayStatus status, String msg) {
            mCurrPlayStatus = status;
            Log.d("PlayerCallback",
                    "PlayerCallback updatePlayStatus:" + status + " msg:" + msg
                            + " sn:" + mCameraPlayer.getSn());
            switch (status) {
                case Playing:
                    mLoadingPb.setVisibility(View.INVISIBLE);
                    mRetryBtn.setVisibility(View.INVISIBLE);
                    // Reaching Playing resets the reconnect count, so later failures get their
                    // automatic retries again.
                    maxReconnectTime = 0;//满足条件就重置最大重连接次数
                    break;
                case PlayerConnecting:
                case MasterConnecting:
                case PlayerWaiting:
                case Unknown:
                    mLoadingPb.setVisibility(View.VISIBLE);
                    mRetryBtn.setVisibility(View.INVISIBLE);
                    break;
                // Failure statuses show the retry button and call reconnectServer, which decides
                // whether to retry automatically.
                case CameraOffline:
                case MasterFailed:
                case SoftSwitchOff:
                case PlayerFailed:
                    mLoadingPb.setVisibility(View.INVISIBLE);
                    mRetryBtn.setVisibility(View.VISIBLE);
                    reconnectServer();
                    break;
                default:
                    break;
            }

        }

        @Override
        public void updatePlayTime(long playTimeStamp) {

        }

        @Override
        public void updateQualityMode(int mode) {
            Log.d("PlayerCallback", "PlayerCallback updateQualityMode:" + mode);
        }

        @Override
        public void updateStreamFlow(int dkbps, int dvfps) {
            Log.d("PlayerCallback",
                    "PlayerCallback updateStreamFlow dkbps:" + dkbps
                            + " dvfps:" + dvfps);
        }

        @Override
        public void updateRecordStatus(boolean isRecord, int code, String msg,
                                       String fullFileName) {
            Log.d("PlayerCallback",
                    "PlayerCallback updateCmdResult isRecord:" + isRecord
                            + " code:" + code + " msg:" + msg + " filePath:"
                            + fullFileName);

        }

        @Override
        public void updateRecordTime(int time) {
            Log.d("updateRecordTime", "PlayerCallback updateRecordTime:" + time);
        }

        @Override
        public void updateVolume(float volume) {
            Log.d("PlayerCallback", "PlayerCallback updateVolume:" + volume);
        }

        @Override
        public void notifyStreamBrake() {
            Log.d("PlayerCallback", "PlayerCallback notifyStreamBrake");

        }

        @Override
        public void updateSnapShot(int errorCode, String errorMsg, String fullFileName) {
            Log.d("PlayerCallback",
                    "PlayerCallback errorCode:" + errorCode + " errorMsg:"
                            + errorMsg + "updateSnapShot:" + fullFileName);

        }
    }

    private int deleteId = 0;
    private int deletePosition;

    /**
     * Pull-down fetches the first page as state 703, which replaces the list.
     */
    @Override
    public void onRefresh(PullToRefreshLayout view) {
        initListDataRequest(703);
    }

    /**
     * Pull-up fetches the next page as state 702, which appends.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout view) {
        initListDataRequest(702);
    }

    /**
     * Creates and attaches the adapter on first use; otherwise it hands the adapter the updated
     * list. initData creates the adapter first, so later calls take the update path.
     */
    private void updateListData() {
        if (listItemAdapter == null) {
            listItemAdapter = new CompetitionCommentListAdapter(getActivity(),
                    itemEntities);
            mPullListView.setAdapter(listItemAdapter);
        } else {
            listItemAdapter.updateListView(itemEntities);
        }
    }

    /**
     * 获取数据
     */
    public void initListDataRequest(int loadState) {
        // Only load-more (702) sends the number of comments already held as lastCount, for example
        // 40 after two pages. Every other state sends 0 and so asks for the first page.
        int lastCount = 0;
        if (loadState == 702) {
            lastCount = itemEntities.size();
        }

        String jsonData = "{'cameraId':'" + cameraId + "','pageSize':'" + PAGE_ITEMS + "','lastCount':'" + lastCount + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject rootJsonResult) throws Exception {
                // Without a comments key, a null Bundle is returned. Each entry must carry every
                // field read below, because getInt and getString throw on a missing key and the
                // exception leaves onParse.
                if (rootJsonResult.has("comments")) {
                    JSONArray listJsonArray = rootJsonResult
                            .getJSONArray("comments");
                    // This local list shadows the field, so parsing never touches the comments on
                    // screen; they change only in handlerRequestResult.
                    List<CompetitionCommentBean> itemEntities = new ArrayList<CompetitionCommentBean>();
                    for (int i = 0; i < listJsonArray.length(); i++) {
                        CompetitionCommentBean item = new CompetitionCommentBean();
                        JSONObject jsonItem = listJsonArray.getJSONObject(i);
                        item.setId(jsonItem.getInt("id"));
                        item.setRoleId(jsonItem.getString("roleId"));
                        item.setRoleType(jsonItem.getString("roleType"));
                        item.setContent(jsonItem.getString("content"));
                        item.setName(jsonItem.getString("name"));
                        item.setHead(jsonItem.getString("head"));
                        item.setPostTime(jsonItem.getString("createTime"));
                        item.setFaceCode(jsonItem.getString("faceCode"));
                        itemEntities.add(item);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("List", (Serializable) itemEntities);
                    return bundle;
                }
                return null;
            }
        };
        RequestUtil.getRequestVersionData(weakRequestHandler, "camera/comment/find", jsonData, "2_0_0", loadState, listener);
    }


    /**
     * 删除评论
     *
     * @param stateCode
     */
    public void deleteComment(int stateCode) {
        String jsonData = "{'id':'" + deleteId + "'}";
        RequestUtil.getRequestData(weakRequestHandler, "announcement/comment/delete", jsonData, stateCode, null);
    }

    /**
     * Closes both the pull-down and pull-up indicators as successful, whichever gesture started
     * the load.
     */
    private void onLoad() {
        mRefreshLayout.refreshFinish(true);
        mRefreshLayout.loadMoreFinish(true);
    }

    /**
     * Closes both indicators with the failure flag.
     */
    private void onLoadFail() {
        mRefreshLayout.refreshFinish(false);
        mRefreshLayout.loadMoreFinish(false);
    }

    /**
     * Undoes what onViewCreated and initData set up: both receivers, the close alarm and the
     * hourly rest alarm, then closes the statistics record. The camera receiver is unregistered
     * inside try/catch, so an exception there is printed and the alarms are still cancelled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myNetReceiver != null)
            getActivity().unregisterReceiver(myNetReceiver);
        if (myCameraReceiver != null) {
            try {
                getActivity().unregisterReceiver(myCameraReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // cancelAlarm does nothing when alarm was never obtained.
        cancelAlarm(getActivity(), alarm);
        //取消连续观看一小时提醒
        AlarmUtil.cancelAlarm(getActivity(), alarm, "com.zalterix.moments.activity.camera.rest", 1);
        statsUpdate();

    }

    /**
     * @param seconds 定时几秒关闭
     */
    public void setAlarm(Context context, AlarmManager alarm, int seconds) {
        // Schedules one broadcast of actionFlag, seconds from now, with RTC_WAKEUP, so it fires by
        // wall-clock time and wakes the device. seconds = 90 gives a trigger 90,000 ms after the
        // current time. Request code 0 with FLAG_UPDATE_CURRENT means a second call replaces the
        // earlier alarm rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(actionFlag), PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, seconds);
        alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        Log.e("CameraCloseAction 定时", "已设置 " + seconds + "s 后关闭");
    }

    /**
     * 取消定时
     */
    public void cancelAlarm(Context context, AlarmManager alarm) {
        // Rebuilds a PendingIntent equal to setAlarm's, with the same action and request code 0,
        // so AlarmManager matches and cancels it.
        if (alarm != null) {
            Intent intent = new Intent(actionFlag);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarm.cancel(pendingIntent);
            Log.e("CameraCloseAction 定时", "取消");
        }
    }

    /**
     * 分享APP到朋友圈
     *
     * @param stateCode
     */
    public void publishMomentsRequest(int stateCode) {
        // Posts a moment with a fixed title, text and tag and no pictures or voices, as the
        // current role. The reply comes back under the caller's state code.
        String jsonData = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','title':'课堂表现','content':'我在用优学通看校园直播，一起来看吧!','pictures':'','voices':'','tags':'课堂表现'}";
        RequestUtil.getRequestData(weakRequestHandler, "moments/new", jsonData, stateCode, null);
    }

    /**
     * 初始化评论
     *
     * @param stateCode
     */
    public void initCommentDataRequest(int stateCode) {

        // Fetches the comment templates for the current role. Each template needs content, type
        // and faceCode, and the list returns under "List" to the COMMENT_TEMPLATE_COMPLETE case.
        String jsonData = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject rootJsonResult) throws Exception {
                if (rootJsonResult.has("templates")) {
                    JSONArray listJsonArray = rootJsonResult
                            .getJSONArray("templates");
                    List<LabelGridItem> items = new ArrayList<LabelGridItem>();
                    for (int i = 0; i < listJsonArray.length(); i++) {
                        LabelGridItem item = new LabelGridItem();
                        JSONObject jsonItem = listJsonArray.getJSONObject(i);
                        item.setLabelGridName(jsonItem.getString("content"));
                        item.setType(jsonItem.getString("type"));
                        item.setFaceCode(jsonItem.getString("faceCode"));
                        items.add(item);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("List", (Serializable) items);
                    return bundle;
                }
                return null;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler, "camera/comment/template", jsonData, stateCode, listener);
    }

    /**
     * 提交评论
     *
     * @param stateCode
     */
    public void postComment(int stateCode, final LabelGridItem item, final int cameraId) {
        // Content is trimmed, and each apostrophe is escaped with a backslash so it cannot end the
        // single-quoted value; "it's" is sent as "it\'s". item is final so the success Bundle can
        // return the same template object.
        String jsonData = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','cameraId':'" + cameraId + "','content':'" + item.getLabelGridName().toString().trim().replace("'", "\\'") + "','type':'" + item.getType() +"','faceCode':'" + item.getFaceCode() + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject rootJsonResult) throws Exception {
                Bundle bundle = new Bundle();
                // "success" gives State "1" plus the item; anything else passes the server's state
                // text through for the toast.
                if (rootJsonResult.getString("result").equals("success")) {
                    bundle.putString("State", "1");
                    bundle.putSerializable("Item", item);
                } else {
                    bundle.putString("State", rootJsonResult.getString("state"));
                }
                return bundle;
            }
        };
        RequestUtil.getRequestWithErrorData(weakRequestHandler, "camera/comment/add", jsonData, stateCode, listener);
    }


    /**
     * Opens a statistics record through HomePageHelper when the view is created.
     */
    @Override
    public void statsSend() {
        Log.e("VideoFragment", "开始");
        helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 103);
    }

    /**
     * Closes the record only when statisticId has been set.
     */
    @Override
    public void statsUpdate() {
        if (statisticId != null) {
            helper.appStatisticUpdate(801, statisticId);
            Log.e("VideoFragment", "结束" + statisticId);
        }
    }

    /**
     * The BaseFragment statistics hooks forward to the AppStatistics methods above.
     */
    @Override
    protected void statisticsSend() {
        statsSend();
    }

    @Override
    protected void statisticsUpdate() {
        statsUpdate();
    }


    // 当前网速
    private String speed = "0 kb/s";
    /**
     * Registered and cleared by getNetSpeed and onDestroyView.
     */
    private BroadcastReceiver speedReceiver;

    /**
     * 获取每秒网速
     *
     * @param context
     */
    private void getNetSpeed(final Context context) {
        // Registers a receiver for the speed action that stores the value and shows it in
        // textSpeed, then starts Net_Service. Both are undone in onDestroyView.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.altavio.fmscms.speed");
        // 注册广播接收者
        speedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The stored speed is later passed to the feedback screen.
                speed = intent.getStringExtra("speed");
                textSpeed.setText(speed);
            }
        };
        context.registerReceiver(speedReceiver, intentFilter);

        context.startService(new Intent(getActivity(), Net_Service.class));
    }

    /**
     * Looks up the comment views and builds the horizontal template strip, in which a tap posts
     * that template through postComment. commentList and its adapter are created here, before
     * initData's template request can fill them.
     */
    private void initView() {
        textSpeed = (TextView) getView().findViewById(R.id.txtSpeed);
        lyComment = (LinearLayout) getView().findViewById(R.id.ly_comment);
        editComment = (EditText) getView().findViewById(R.id.commentEdit);
        // The comment text box is limited to 50 characters.
        EditChangedListener textChange = new EditChangedListener(null, editComment);
        textChange.setCharMaxNum(50);
        editComment.addTextChangedListener(textChange);
        btnSend = (Button) getView().findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editComment.getText().toString().trim().length() == 0) {
                    Toast.makeText(getActivity(), "请输入评论内容", Toast.LENGTH_SHORT).show();
                }
            }
        });
        commentList = new ArrayList<LabelGridItem>();
        cameraCommentAdapter = new RecyclerCameraCommentAdapter(getActivity(), commentList);
        hListView = (MyRecyclerView) getView().findViewById(R.id.hv_comment_list_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hListView.setLayoutManager(linearLayoutManager);
        hListView.setAdapter(cameraCommentAdapter);
        hListView.addItemDecoration(new SpaceItemDecoration(DisplayUtil.dip2px(4f)));
        //点击发送评论
        cameraCommentAdapter.setOnItemClickLitener(new RecyclerCameraCommentAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores a tap whose position is beyond the current template list.
                if(commentList != null && position < commentList.size()) {
                    postComment(COMMENT_POST_COMPLETE, commentList.get(position), cameraId);
                }
            }
        });
    }

    /**
     * Sets button visibility from cameraBean, creates the comment list and adapter, sends the
     * first list and template requests, and schedules the alarms. A null cameraBean skips only the
     * visibility part.
     */
    private void initData() {
        //设置几个按钮显示
        if (cameraBean != null) {
            if(cameraBean.isShowLike()) {
                rlFlower.setVisibility(View.VISIBLE);            //点赞
            } else {
                rlFlower.setVisibility(View.GONE);
            }
            if(cameraBean.isShowTalk()) {
                btnTalk.setVisibility(View.VISIBLE);             //对讲
            } else {
                btnTalk.setVisibility(View.GONE);
            }


            // Playback is offered to admins or when eduIsPlayBack is "1"; INVISIBLE keeps its
            // space in the row.
            if (isAdmin || eduIsPlayBack.equals("1")) {              //回放
                getView().findViewById(R.id.txt_admin_playback).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.txt_admin_playback).setVisibility(View.INVISIBLE);
            }


            // When online, the praise text is clickable with the teacher icon and dark text. When
            // offline, it is not clickable and shows the pressed icon in light grey.
            if(cameraBean.isOnline()) {                              //在线的时候
                TextView txtPraise = (TextView) getView().findViewById(R.id.txt_teacher_praise);
                txtPraise.setClickable(true);

                Drawable drawablStudent = getActivity().getResources().getDrawable(R.drawable.live_v2_live_praise_stu);
                //调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
                drawablStudent.setBounds(0, 0, drawablStudent.getMinimumWidth(), drawablStudent.getMinimumHeight());
                //使用代码设置该控件的left图标

                Drawable drawablTeacher = getActivity().getResources().getDrawable(R.drawable.live_v2_live_praise_tea);
                //调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
                drawablTeacher.setBounds(0, 0, drawablTeacher.getMinimumWidth(), drawablTeacher.getMinimumHeight());
                txtPraise.setCompoundDrawables(drawablTeacher, null, null, null);
                txtPraise.setTextColor(Color.parseColor("#666666"));
            } else {
                TextView txtPraise = (TextView) getView().findViewById(R.id.txt_teacher_praise);
                txtPraise.setClickable(false);

                Drawable drawablStudent = getActivity().getResources().getDrawable(R.drawable.live_v2_live_praise_pressed);

                //调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
                drawablStudent.setBounds(0, 0, drawablStudent.getMinimumWidth(), drawablStudent.getMinimumHeight());
                txtPraise.setCompoundDrawables(drawablStudent, null, null, null);
                txtPraise.setTextColor(Color.parseColor("#d6d7dc"));
            }
        }

        // The lists and adapter are created before any request is sent, so replies always find
        // itemEntities in place.
        tempitemEntities = new ArrayList<CompetitionCommentBean>();
        itemEntities = new ArrayList<CompetitionCommentBean>();
        listItemAdapter = new CompetitionCommentListAdapter(getActivity(),
                itemEntities);

        listItemAdapter.setRes(R.layout.ms_item_list_comment_camera);

        mPullListView.setAdapter(listItemAdapter);

        mPullListView.setHeaderDividersEnabled(true);

        // Both requests share weakRequestHandler; their replies come back as BASE_COMPLETE and
        // COMMENT_TEMPLATE_COMPLETE in whatever order they arrive.
        initListDataRequest(BASE_COMPLETE);//基础数据
        initCommentDataRequest(COMMENT_TEMPLATE_COMPLETE);//初始化评论的Data


        // 设置定时关闭 second设置
        alarm = (AlarmManager) getActivity().getSystemService(
                Context.ALARM_SERVICE);
        // The close alarm is set only for a positive delay; the rest reminder below uses 60 * 60 =
        // 3600 seconds.
        if(second > 0) {
            setAlarm(getActivity(), alarm, second);
        }
        // 连续观看一个小时提醒开始
        AlarmUtil.setAlarm(getActivity(), alarm, 60 * 60, "com.zalterix.moments.activity.camera.rest", 1);
    }
}
