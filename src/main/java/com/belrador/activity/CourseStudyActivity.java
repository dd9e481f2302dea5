/*
 * Shows one lesson of a course passed in through the launching Intent, either playing it in an
 * embedded video view or, when the lesson is not free, not paid and not free for the VIP status in
 * MODULE_DATA, showing a cover with a buy button. mCurrentIndex picks the lesson out of
 * mCourseDetail's video list. Each switch of lesson from the contents dialog or the horizontal
 * list first saves the old lesson's seek-bar progress through updateCurrentVideoProgress and then
 * rebuilds the screen in initCurrentVideo. Purchases open a payment Activity, and on return
 * onResume reads a shared-preferences flag to mark the course or one lesson paid. Two main-looper
 * Handlers drive favourite toggling and the sizing of the intro WebView.
 */
package com.belrador.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.core.DBHelper;
import com.app.core.MyApplication;
import com.app.util.DisplayUtil;
import com.app.util.NetUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.tortator.core.BaseWebActivity;
import com.tortator.core.RequestUtil;
import com.tortator.englishorder.OrderByMobilePayActivity;
import com.tortator.util.SelectorUtil;
import com.belrador.bean.CourseDetail;
import com.belrador.bean.CourseVideo;
import com.belrador.bean.ModuleData;
import com.belrador.util.InfoUploadUtil;
import com.belrador.util.StringFormatUtils;
import com.belrador.util.VipHelper;
import com.belrador.widget.dialog.ChooseBuyTypeDialog;
import com.belrador.widget.dialog.CourseVideoListDialog;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvolin.mediaplayer.ScreenClickListener;
import com.ixvolin.mediaplayer.SurfaceVideoView;
import com.ixvolin.mediaplayer.VideoPlayerSelect;
import com.ixvolin.mediaplayer.listener.MediaCompleteStateListener;
import com.zalterix.moments.activity.moments.ShareUtil;

import org.json.JSONObject;

/**
 * The Activity registers itself as the completion listener of every VideoPlayerSelect it creates,
 * so complete and playNext are invoked from the player it builds in playCurrentVideo.
 */
public class CourseStudyActivity extends BaseWebActivity implements View.OnClickListener, MediaCompleteStateListener{

    /**
     * Intent extra keys written by actionStart and read back in initNeededData.
     */
    public final static String INTENT_EXTRA_COURSE_DETAIL = "INTENT_EXTRA_COURSE_DETAIL";
    public final static String INTENT_EXTRA_CURRENT_VIDEO_INDEX = "INTENT_EXTRA_CURRENT_VIDEO_INDEX";
    public final static String INTENT_EXTRA_FROM_TYPE = "INTENT_EXTRA_FROM_TYPE";
    public final static String INTENT_EXTRA_MODULE_DATA = "INTENT_EXTRA_MODULE_DATA";
    /**
     * Static, so the adapter, the buy intents and the VipHelper checks all read the same instance;
     * initNeededData replaces it with the Intent's extra on every creation, and its isVip flag
     * decides VIP pricing and VIP-free playback.
     */
    public static ModuleData MODULE_DATA = new ModuleData();
    /**
     * Group mode shows the horizontal lesson list below the video; video mode shows a course card
     * with a contents button that opens CourseVideoListDialog.
     */
    public final static int FROM_TYPE_GROUP = 0;
    public final static int FROM_TYPE_VIDEO = 1;

    /**
     * Recorded in buyType when the user picks an option in ChooseBuyTypeDialog, so onResume knows
     * whether to mark the whole course or only the current lesson as paid.
     */
    public final static int BUY_TYPE_LESSON = 0;
    public final static int BUY_TYPE_GROUP = 1;


    /**
     * 收藏/取消收藏
     */
    private static final int OPER_COLLECTION = 1;

    /*顶部栏和导航栏*/
    private View rlTopBar;
    /*播放器的父布局，它的位置状态影响播放器的位置样式*/
    private RelativeLayout rlVideoContainer;
    /*播放器布局的父布局，可以很方便的控制视频窗体的显隐*/
    private RelativeLayout rlVideo;
    /*播放器UI*/
    private SurfaceVideoView surfaceVideoView;
    /*第一屏的购买,不能错误的认为它属于播放器的一部分*/
    private RelativeLayout rlBuy;
    /*买课的图片*/
    private ImageView imgCover;
    /*收藏按钮、分享按钮*/
    private ImageView imgCollect, imgShare;
    /*标题*/
    private TextView txtTopBarTitle;
    /*购买按钮*/
    private TextView txtBuy;
    /*视频下方的布局*/
    private View llBelowVideo;


    /**
     * Per-lesson info labels, refilled by initCurrentVideo whenever the lesson changes.
     */
    private TextView txtVideoTitle,txtVideoTeacher,txtVideoScanCount,txtVideoDifficulty,txtVideoPrice,txtVipPrice,txtVideoOrigPrice,txtVideoOrigPriceLine;
    private LinearLayout llIntroduce;
    private CourseDetail mCourseDetail;
    // 进入来源
    private int mFromType = FROM_TYPE_GROUP;
    /*课程列表，单课购买控件组*/
    private LinearLayout llIsGroup,llVideoPrice,llIsVideoContents,llIsGroupDetail,llIsVideo,llIsVideoContainer;
    private TextView txtIsGroupTitle;
    private RecyclerView recyclerViewIsGroup;
    private RecyclerViewAdapter mRecyclerViewAdapter;

    private TextView txtIsVideoTitle,txtIsVideoDesc,txtIsVideoMoney,txtIsVipVideoMoney;
    private ImageView imgIsVideoCover;

    /**
     * Set by buyCourse and consumed once by the next onResume, so the pay flag is only read after
     * a purchase was started from here.
     */
    private boolean checkPayResultOnResume = false;
    /**
     * Index into mCourseDetail.getVideos(); stays -1 until initNeededData reads the Intent, and
     * every lesson switch overwrites it.
     */
    private int mCurrentIndex = -1;
    /**
     * Once the user confirms the mobile-data dialog this stays true for the life of the Activity,
     * so later lessons play without asking again.
     */
    private boolean allowPlayByMobile = false;
    /**
     * A new player is built for each playable lesson in playCurrentVideo; it stays null while only
     * the buy cover has been shown.
     */
    private VideoPlayerSelect videoPlayer;
    private int buyType;

    /**
     * Returns without starting anything when courseDetail is null; CourseDetail and ModuleData are
     * read back with getSerializableExtra, so the objects passed here must be Serializable.
     */
    public static void actionStart(Context mContext, CourseDetail courseDetail, int index, int fromType, ModuleData moduleData){
        if(courseDetail == null){
            return;
        }
        Intent intent = new Intent(mContext, CourseStudyActivity.class);
        intent.putExtra(INTENT_EXTRA_COURSE_DETAIL, courseDetail);
        intent.putExtra(INTENT_EXTRA_CURRENT_VIDEO_INDEX, index);
        intent.putExtra(INTENT_EXTRA_FROM_TYPE, fromType);
        intent.putExtra(INTENT_EXTRA_MODULE_DATA, moduleData);
        mContext.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initNeededData must fill mCourseDetail, mCurrentIndex and the screen size
        // before initTopBar reads the lesson title and before refreshGroup, which ends in
        // initCurrentVideo and needs both the views from initView and mScreenWidth.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_study);
        initNeededData();
        initView();
        initTopBar();
        refreshGroup();
    }

    @Override
    public void onBackPressed() {
        // In landscape the back key only leaves full screen through fullScreenPerform(0); in
        // portrait the current index is returned as "INTENT_EXTRA_INDEX" so the caller can follow
        // the lesson the user ended on.
        int orientation = getResources().getConfiguration().orientation;
         if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            surfaceVideoView.fullScreenPerform(0);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("INTENT_EXTRA_INDEX",mCurrentIndex);
        setResult(RESULT_OK,intent);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Handles rotation in place; only the player window and the visibility of the surrounding
        // views change with orientation.
        super.onConfigurationChanged(newConfig);
        /*设置视频窗体样式*/
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏显示
            /*调整播放器窗口*/
            if(surfaceVideoView != null){
                // In portrait the player first drops its video-select control and resizes its
                // window, and the top bar and details are shown only after that.
                surfaceVideoView.setSelectVideoVisible(View.GONE);
                surfaceVideoView.resetSurfaceView(orientation);
                surfaceVideoView.resetWindowSizeOnPortrait();
            }
            /*最后才显示details布局，*/
            rlTopBar.setVisibility(View.VISIBLE);
            llBelowVideo.setVisibility(View.VISIBLE);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏显示
            /*先调整播放器窗口*/
            if (surfaceVideoView != null) {
                // In landscape the window is sized from the media player's own video width and
                // height; with no player or no MediaPlayer yet, only the surface is reset.
                surfaceVideoView.resetSurfaceView(orientation);
                if(videoPlayer != null) {
                    MediaPlayer mediaPlayer = videoPlayer.getMediaPlayer();
                    if (mediaPlayer != null) {
                        int videoHeight = mediaPlayer.getVideoHeight();
                        int videoWidth = mediaPlayer.getVideoWidth();
                        surfaceVideoView.resetWindowSizeOnLandscape(videoWidth,videoHeight);
                    }
                }
            }
            // Hiding the top bar and the details leaves the video as the only visible content in
            // landscape.
            rlTopBar.setVisibility(View.GONE);
            llBelowVideo.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first, so the pay check runs once per purchase attempt even if this
        // resume finds nothing paid.
        if(checkPayResultOnResume){
            checkPayResultOnResume = false;
            // The paid flag lives in shared preferences under a key built from the role id and
            // role type, defaulting to false; the payment screen is expected to set it to true on
            // success.
            if((Boolean) SPUtils.get(this, "orderBelraDor" + RequestUtil.getRoleId() + RequestUtil.getRoleType(),false)){
                // A course purchase marks the course and every lesson paid, then refreshGroup
                // rebuilds the whole screen; a lesson purchase marks only mCurrentIndex and
                // redraws that lesson.
                if(buyType == BUY_TYPE_GROUP){
                    mCourseDetail.setIsPay("1");
                    for(int i = 0;i<mCourseDetail.getVideos().size();i++) {
                        mCourseDetail.getVideos().get(i).setIsPay("1");
                    }
                    refreshGroup();
                }else if(buyType == BUY_TYPE_LESSON){
                    mCourseDetail.getVideos().get(mCurrentIndex).setIsPay("1");
                    initCurrentVideo();
                }
            }
            // Reset whatever the outcome, so a stale true value cannot mark a later purchase as
            // paid.
            SPUtils.put(this, "orderBelraDor" + RequestUtil.getRoleId() + RequestUtil.getRoleType(),false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only a player that is actually playing; a null player means the buy cover is
        // shown and there is nothing to pause.
        if(videoPlayer != null && videoPlayer.onIsPlaying()){
            videoPlayer.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending web-view measurement messages so the handler does not resize views once
        // the Activity is going away; the last progress of the current lesson is then saved.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        updateCurrentVideoProgress();
    }

    /**
     * Saves how far the current lesson was watched, but only forwards: the value from the player's
     * SeekBar is uploaded and stored only when it beats the lesson's stored percentage. For
     * example, stored "30" and seek bar 45 uploads "45" and stores it, while seek bar 20 does
     * nothing.
     */
    private void updateCurrentVideoProgress(){
        // Returns -1 when rlVideo holds no SeekBar, as when the buy cover is shown instead of a
        // player, and then nothing is saved.
        int progress = getProgress(rlVideo);
        if(progress != -1){
            DBHelper dbHelper2 = new DBHelper(this);
            Cursor cursor = dbHelper2.query("user");
            String mobile = "";
            if(cursor != null) {
                // Takes the mobile of the first user row whose loginflag and logintype are both
                // "1"; with no such row the upload is sent with an empty mobile.
                while (cursor.moveToNext()) {
                    if(cursor.getString(cursor.getColumnIndex("loginflag")).equals("1") && cursor.getString(cursor.getColumnIndex("logintype")).equals("1")){
                        mobile =  cursor.getString(cursor.getColumnIndex("mobile"));
                        break;
                    }
                }
            }
            // The stored percentage is parsed as an int here, so it must hold a plain number for
            // the comparison to run.
            if(progress > Integer.parseInt(mCourseDetail.getVideos().get(mCurrentIndex).getPercentage())){
                InfoUploadUtil.uploadVideoProgress(mCourseDetail.getId(),mCourseDetail.getVideos().get(mCurrentIndex).getId(),String.valueOf(progress),mobile);
                mCourseDetail.getVideos().get(mCurrentIndex).setPercentage(String.valueOf(progress));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Click handler shared by the share, contents, favourite, buy and course-card views; each
        // view only gets this listener where its mode uses it.
        switch (v.getId()){
            case R.id.img_share:
                share();
                break;
            case R.id.ll_isGroupDetail:
                // Closing from the group-detail entry goes through onBackPressed so the current
                // index is returned as the result.
                onBackPressed();
                break;
            case R.id.ll_isVideoContents:{
                // The dialog height is measured once and reused on later openings.
                calDialogHeight();
                CourseVideoListDialog dialog = new CourseVideoListDialog(this,mCourseDetail,mCurrentIndex,mDialogHeight);
                dialog.setOnItemClickListener(new CourseVideoListDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Progress of the lesson being left is saved before the index changes,
                        // because updateCurrentVideoProgress reads mCurrentIndex.
                        updateCurrentVideoProgress();
                        mCurrentIndex = position;
                        initCurrentVideo();
                    }
                });
                dialog.show();
            }
                break;
            case R.id.img_collect:
                // The listener is removed so repeated taps cannot send overlapping favourite
                // requests; mCollectHandler or refreshImgCollect attaches it again once the reply
                // arrives.
                imgCollect.setOnClickListener(null);
                operFavorite();
                break;
            case R.id.txt_buy:
                buyCourse();
                break;
            case R.id.ll_isVideoContainer:
                // Opens the full course page for this course id together with the shared module
                // data.
                CourseDetailActivity.actionStart(this,mCourseDetail.getId(),MODULE_DATA);
                break;
            default:
                break;
        }
    }
    /**
     * Shares the current lesson, using a default title, description and link for any of the
     * lesson's share fields that is null.
     */
    private void share(){
        String title;
        String content;
        String url;
        CourseVideo currentVideo = mCourseDetail.getVideos().get(mCurrentIndex);
        if (currentVideo.getTitle() != null) {
            title = currentVideo.getTitle();
        }else{
            title = "学堂";
        }
        if (currentVideo.getShareContent() != null) {
            content = currentVideo.getShareContent();
        }else{
            content = "您身边的教育专家";
        }
        if (currentVideo.getShareUrl() != null) {
            url = currentVideo.getShareUrl();
        }else{
            url = "http://www.learn-portal.example/";
        }
        String cover = "";
        if(mCourseDetail.getBannerCover() != null){
            cover = mCourseDetail.getBannerCover();
        }
        ShareUtil.showShareApp(this, null, true, url, title, content, null);
    }

    /**
     * Both flags are armed before the dialog opens, and again when an option is chosen, so the
     * payment screen starts from a false pay flag and onResume knows to check it.
     */
    private void buyCourse(){
        checkPayResultOnResume = true;
        SPUtils.put(this,"orderBelraDor" + RequestUtil.getRoleId() + RequestUtil.getRoleType(),false);
        ChooseBuyTypeDialog dialog = new ChooseBuyTypeDialog(this,mCourseDetail,mCurrentIndex);
        dialog.setOnSelectListener(new ChooseBuyTypeDialog.OnSelectListener() {
            @Override
            public void onGroupSelected(ChooseBuyTypeDialog dialog) {
                Intent intent = new Intent(CourseStudyActivity.this, OrderByMobilePayActivity.class);
                intent.putExtra("isBelraDor",true);
                intent.putExtra("isCourseGroup",true);
                intent.putExtra("courserDetail",mCourseDetail);
                intent.putExtra("isVip",MODULE_DATA.isVip);
                buyType = BUY_TYPE_GROUP;
                checkPayResultOnResume = true;
                SPUtils.put(CourseStudyActivity.this,"orderBelraDor" + RequestUtil.getRoleId() + RequestUtil.getRoleType(),false);
                startActivity(intent);
                dialog.dismiss();
            }

            @Override
            public void onLessonSelected(ChooseBuyTypeDialog dialog) {
                Intent intent = new Intent(CourseStudyActivity.this, OrderByMobilePayActivity.class);
                intent.putExtra("isBelraDor",true);
                intent.putExtra("isCourseGroup",false);
                intent.putExtra("courserDetail",mCourseDetail);
                intent.putExtra("currentIndex",mCurrentIndex);
                intent.putExtra("isVip",MODULE_DATA.isVip);
                buyType = BUY_TYPE_LESSON;
                checkPayResultOnResume = true;
                SPUtils.put(CourseStudyActivity.this,"orderBelraDor" + RequestUtil.getRoleId() + RequestUtil.getRoleType(),false);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fills the mode-specific block under the video and always finishes by showing the current
     * lesson, which is why onResume calls it after a course purchase.
     */
    private void refreshGroup(){
        if(mFromType == FROM_TYPE_GROUP){
            llIsGroup.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(mCourseDetail.getLessonCount())){
                // Shown only when the lesson count is non-empty; for a count of "12" the label
                // reads "共12课时".
                txtIsGroupTitle.setText("共"+mCourseDetail.getLessonCount() + "课时");
            }
            llIsGroupDetail.setOnClickListener(this);
        }else if(mFromType == FROM_TYPE_VIDEO){
            llIsVideo.setVisibility(View.VISIBLE);
            llIsVideoContents.setOnClickListener(this);
            llIsVideoContainer.setOnClickListener(this);
            if(!TextUtils.isEmpty(mCourseDetail.getBannerCover())){
                ImageLoader.getInstance().displayImage(mCourseDetail.getBannerCover(),imgIsVideoCover);
            }
            if(!TextUtils.isEmpty(mCourseDetail.getTitle())){
                txtIsVideoTitle.setText(mCourseDetail.getTitle());
            }

            // Joins difficulty and formatted study count, adding the "·" separator only when both
            // exist; a course with only a study count shows just the count with "人学习".
            String str = "";
            if(!TextUtils.isEmpty(mCourseDetail.getDifficultyName())){
                str+= mCourseDetail.getDifficultyName();
                if(!TextUtils.isEmpty(mCourseDetail.getScanCount())){
                    str+="·";
                }
            }
            if(!TextUtils.isEmpty(mCourseDetail.getScanCount())){
                str+= StringFormatUtils.formatScanCount(mCourseDetail.getScanCount())+"人学习";
            }
            txtIsVideoDesc.setText(str);

            if(!TextUtils.isEmpty(mCourseDetail.getVipPrice())){
                // Prices are parsed as doubles and shown with two decimals, so "19.9" becomes
                // "￥19.90"; an empty price leaves the label unchanged.
                txtIsVipVideoMoney.setText("VIP￥"+String.format("%1$.2f",Double.valueOf(mCourseDetail.getVipPrice())));
            }
            if(!TextUtils.isEmpty(mCourseDetail.getDiscountedPrice())){
                txtIsVideoMoney.setText("￥"+String.format("%1$.2f",Double.valueOf(mCourseDetail.getDiscountedPrice())));
            }
            // When the VIP price is shown, the normal price shrinks to 11sp grey so the VIP price
            // stands out; otherwise the normal price is 13sp orange and the VIP label is hidden.
            if(VipHelper.showVip(MODULE_DATA.isVip,mCourseDetail.getIsFree(),mCourseDetail.getVipPrice(),mCourseDetail.getDiscountedPrice())){
                txtIsVipVideoMoney.setVisibility(View.VISIBLE);
                txtIsVideoMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                txtIsVideoMoney.setTextColor(Color.parseColor("#333333"));
            }else{
                txtIsVipVideoMoney.setVisibility(View.GONE);
                txtIsVideoMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                txtIsVideoMoney.setTextColor(Color.parseColor("#ff9a0c"));
            }
        }
        initCurrentVideo();
    }


    /**
     * Toggles the current lesson's favourite state: operType "2" is sent when it is already a
     * favourite and "1" otherwise, and the local flag only changes when mCollectHandler gets a
     * successful reply.
     */
    private void operFavorite(){

        DBHelper dbHelper2 = new DBHelper(this);
        Cursor cursor = dbHelper2.query("user");
        String mobile = "";
        if(cursor != null) {
            while (cursor.moveToNext()) {
                if(cursor.getString(cursor.getColumnIndex("loginflag")).equals("1") && cursor.getString(cursor.getColumnIndex("logintype")).equals("1")){
                    // The mobile is wrapped as a fragment that closes the preceding lessonId value
                    // and opens a mobile entry in the request text; with no logged-in row it stays
                    // empty and the request carries no mobile.
                    mobile = "','mobile':'"+cursor.getString(cursor.getColumnIndex("mobile"));
                    break;
                }
            }
        }
        // 取消收藏
        if ("1".equals(mCourseDetail.getVideos().get(mCurrentIndex).getIsFavorite())) {
            operFavorite("2", OPER_COLLECTION,mobile);
        } else { // 收藏
            operFavorite("1", OPER_COLLECTION,mobile);
        }

    }

    /**
     * Runs on the main thread and receives the favourite request's reply, matched by the
     * OPER_COLLECTION code passed with the request.
     */
    private Handler mCollectHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OPER_COLLECTION:
                    String data = msg.getData().getString("data");
                    // onParse puts the whole JSON into "data" only when result is "success", so a
                    // non-empty string means the server accepted the change and the local flag is
                    // flipped to match.
                    if (!TextUtils.isEmpty(data)) {
                        if ("1".equals(mCourseDetail.getVideos().get(mCurrentIndex).getIsFavorite())) {
                            mCourseDetail.getVideos().get(mCurrentIndex).setIsFavorite("0");
                            Toast.makeText(CourseStudyActivity.this, "取消成功", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            mCourseDetail.getVideos().get(mCurrentIndex).setIsFavorite("1");
                            Toast.makeText(CourseStudyActivity.this, "收藏成功", Toast.LENGTH_SHORT)
                                    .show();
                        }
                        // refreshImgCollect redraws the icon and also attaches the click listener
                        // again after the success path.
                        refreshImgCollect();
                    } else {
                        // On failure the flag is left as it was and only the listener is restored,
                        // so the user can try again.
                        Toast.makeText(CourseStudyActivity.this, "操作失败", Toast.LENGTH_SHORT)
                                .show();
                        imgCollect.setOnClickListener(CourseStudyActivity.this);
                    }
                    break;
                // Message codes 300 and 600 are also treated as failures and re-enable the button.
                case 300:
                case 600:
                    Toast.makeText(CourseStudyActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    imgCollect.setOnClickListener(CourseStudyActivity.this);
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Builds the request body as single-quoted JSON-like text from the role, course id and current
     * lesson id, with the optional mobile fragment spliced in just before operType.
     */
    private void operFavorite(String operType, int aid, String mobile){
        String request = "{'roleId':'" + RequestUtil.getRoleId() 
                + "','roleType':'" + RequestUtil.getRoleType() 
                + "','groupId':'" + mCourseDetail.getId()
                + "','lessonId':'" + mCourseDetail.getVideos().get(mCurrentIndex).getId() 
                + mobile 
                + "','operType':'" + operType 
                + "'}";

        RequestUtil.ParseJsonInterfaceListener parseJsonListener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle data = new Bundle();
                if ("success".equals(jsonObject.getString("result"))) {
                    data.putString("data", jsonObject.toString());
                } else {
                    data.putString("data", "");
                }
                return data;
            }

        };

        // Sent through the encrypted request path; the reply arrives in mCollectHandler with aid
        // as its code.
        RequestUtil.getRequestWithEncrypt(mCollectHandler, "lessonfavorite/operFavorite", request, "1.1", aid,
                parseJsonListener, BelraDorActivity.NEED_ENCRYPT, false);
    }
        /**
     * 刷新收藏按钮的UI
     */
    private void refreshImgCollect() {
        // A null favourite state leaves the button without a listener and the icon unchanged; for
        // any non-null value the listener is attached, but the icon only changes for "0" or "1".
        if (mCourseDetail.getVideos().get(mCurrentIndex).getIsFavorite() != null) {
            imgCollect.setOnClickListener(this);
            if ("0".equals(mCourseDetail.getVideos().get(mCurrentIndex).getIsFavorite())) {
                imgCollect.setImageResource(R.drawable.icon_collection_normal);
            }

            if ("1".equals(mCourseDetail.getVideos().get(mCurrentIndex).getIsFavorite())) {
                imgCollect.setImageResource(R.drawable.icon_collection_click);
            }
        }
    } 
    
    @Override
    public void initView() {
        // Finds every view used later; the webView comes from the base Activity, which is why
        // super.initView runs first.
        super.initView();
        rlTopBar = findViewById(R.id.rl_topBar);
        llBelowVideo = findViewById(R.id.ll_belowVideo);
        imgCollect = (ImageView) findViewById(R.id.img_collect);
        imgShare = (ImageView)findViewById(R.id.img_share);
        imgShare.setOnClickListener(this);

        rlVideoContainer = (RelativeLayout) findViewById(R.id.rl_videoContainer);
        rlVideo = (RelativeLayout) findViewById(R.id.rl_video);
        rlBuy = (RelativeLayout) findViewById(R.id.rl_buy);
        imgCover = (ImageView) findViewById(R.id.img_cover);
        txtBuy = (TextView) findViewById(R.id.txt_buy);
        txtBuy.setOnClickListener(this);
        // Gives the buy button a pressed and normal green background with 5dp rounded corners.
        txtBuy.setBackgroundDrawable(SelectorUtil.createSelector(this, R.color.green_alphabet_normal, R.color.green_alphabet_pressed, DisplayUtil.dip2px(5)));

        txtVideoTitle = (TextView)findViewById(R.id.txt_videoTitle);
        txtVideoTeacher = (TextView)findViewById(R.id.txt_videoTeacher);
        txtVideoDifficulty = (TextView)findViewById(R.id.txt_videoDifficulty);
        txtVideoScanCount = (TextView)findViewById(R.id.txt_videoScanCount);
        llVideoPrice = (LinearLayout) findViewById(R.id.ll_videoPrice);
        txtVideoPrice = (TextView)findViewById(R.id.txt_videoPrice);
        txtVipPrice = (TextView)findViewById(R.id.txt_vipPrice);
        txtVideoOrigPrice= (TextView)findViewById(R.id.txt_videoOrigPrice);
        txtVideoOrigPriceLine = (TextView)findViewById(R.id.txt_videoOrigPriceLine);


        llIsGroup = (LinearLayout)findViewById(R.id.ll_isGroup);
        txtIsGroupTitle = (TextView)findViewById(R.id.txt_isGroupTitle);
        llIsGroupDetail = (LinearLayout)findViewById(R.id.ll_isGroupDetail);
        recyclerViewIsGroup = (RecyclerView)findViewById(R.id.recyclerView_isGroup);
        mRecyclerViewAdapter = new RecyclerViewAdapter();
        // The lesson list scrolls horizontally, and initCurrentVideo scrolls it to the current
        // lesson.
        recyclerViewIsGroup.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerViewIsGroup.setAdapter(mRecyclerViewAdapter);

        llIsVideo = (LinearLayout)findViewById(R.id.ll_isVideo);
        llIsVideoContents = (LinearLayout) findViewById(R.id.ll_isVideoContents);
        llIsVideoContainer =  (LinearLayout) findViewById(R.id.ll_isVideoContainer);
        imgIsVideoCover = (ImageView)findViewById(R.id.img_isVideoCover);
        txtIsVideoTitle = (TextView)findViewById(R.id.txt_isVideoTitle);
        txtIsVideoDesc = (TextView)findViewById(R.id.txt_isVideoDesc);
        txtIsVideoMoney = (TextView)findViewById(R.id.txt_isVideoMoney);
        txtIsVipVideoMoney = (TextView)findViewById(R.id.txt_isVipVideoMoney);


        llIntroduce = (LinearLayout)findViewById(R.id.ll_introduce);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view,url);
                Message message = Message.obtain();
                message.what = MEASURE_WEB_VIEW_HEIGHT;
                mHandler.sendMessageDelayed(message,500);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * Sets the title to the current lesson's title and makes the left button act as back; the
     * right button is hidden.
     */
    private void initTopBar() {
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        txtTopBarTitle = (TextView)findViewById(R.id.txt_topBarTitle);
        String title = mCourseDetail.getVideos().get(mCurrentIndex).getTitle();
        if(!TextUtils.isEmpty(title)){
            txtTopBarTitle.setText(title);
        }

        ImageView leftBtn = topNavigationBar.getLeftButton();
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        leftBtn.setVisibility(View.VISIBLE);
        ImageView rightBtn = topNavigationBar.getRightImageButton();
        rightBtn.setVisibility(View.GONE);
    }

    /**
     * Reads the launch extras, defaulting to lesson 0 and group mode, and stores the screen size
     * used for the 16:9 video height and the dialog height.
     */
    private void initNeededData() {
        Intent intent = getIntent();
        mCourseDetail = (CourseDetail) intent.getSerializableExtra(INTENT_EXTRA_COURSE_DETAIL);
        mCurrentIndex = intent.getIntExtra(INTENT_EXTRA_CURRENT_VIDEO_INDEX, 0);
        mFromType = intent.getIntExtra(INTENT_EXTRA_FROM_TYPE, FROM_TYPE_GROUP);
        MODULE_DATA = (ModuleData) intent.getSerializableExtra(INTENT_EXTRA_MODULE_DATA);

        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);

        mScreenWidth = size.x;
        mScreenHeight = size.y;
        // The mobile stored here is sent with the scan-count upload and the completion report.
        mMobile = RequestUtil.getRoleMobile(MyApplication.getInstance());
    }

    /**
     * Rebuilds the screen for mCurrentIndex: clears any old player, decides between playback and
     * the buy cover, fills the info labels, moves the list highlight and reloads the intro page.
     */
    private void initCurrentVideo(){

        refreshImgCollect();

        // Keeps a 16:9 box until a player takes over; for a screen 1080 pixels wide the container
        // becomes 1080 * 9 / 16 = 607 pixels high.
        int videoViewHeight = mScreenWidth * 9 / 16;
        ViewGroup.LayoutParams containerLayoutParams = rlVideoContainer.getLayoutParams();
        containerLayoutParams.height = videoViewHeight;
        rlVideoContainer.setLayoutParams(containerLayoutParams);
        // Removes the previous player's views and hides both the player and the buy cover, so
        // exactly one of them is shown again below.
        rlVideo.removeAllViews();
        rlVideo.setVisibility(View.GONE);
        rlBuy.setVisibility(View.GONE);
        // An index at or past the end of the lesson list leaves the screen with both the player
        // and the cover hidden.
        if(mCourseDetail != null && mCourseDetail.getVideos().size() > mCurrentIndex) {
            CourseVideo courseVideo = mCourseDetail.getVideos().get(mCurrentIndex);
            // A view count is uploaded each time a lesson is shown, including each switch back to
            // a lesson seen before.
            InfoUploadUtil.uploadScanCount(mCourseDetail.getId(),courseVideo.getId(),mMobile);
            // A lesson plays when it is free, already paid, or free for the current VIP status;
            // any other lesson shows the course banner and the buy button.
            if("1".equals(courseVideo.getIsFree()) || "1".equals(courseVideo.getIsPay()) || VipHelper.isFree(MODULE_DATA.isVip,courseVideo.getVipPrice())){
                playCurrentVideo();
            }else{
                if(!TextUtils.isEmpty(mCourseDetail.getBannerCover())) {
                    ImageLoader.getInstance().displayImage(mCourseDetail.getBannerCover(),imgCover);
                }
                rlBuy.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(courseVideo.getTitle())) {
                txtTopBarTitle.setText(courseVideo.getTitle());
                txtVideoTitle.setText(courseVideo.getTitle());
            }
            if(!TextUtils.isEmpty(courseVideo.getExcTeacherName())){
                txtVideoTeacher.setText(courseVideo.getExcTeacherName());
                txtVideoTeacher.setVisibility(View.VISIBLE);
            }else{
                txtVideoTeacher.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(mCourseDetail.getDifficultyName())){
                txtVideoDifficulty.setText(mCourseDetail.getDifficultyName());
                txtVideoDifficulty.setVisibility(View.VISIBLE);
            }else{
                txtVideoDifficulty.setVisibility(View.GONE);
            }
            // formatScanCount decides whether the count label shows; an empty formatted result
            // hides it.
            if(!TextUtils.isEmpty(StringFormatUtils.formatScanCount(courseVideo.getScanCount()))){
                txtVideoScanCount.setText(StringFormatUtils.formatScanCount(courseVideo.getScanCount())+"人学习");
                txtVideoScanCount.setVisibility(View.VISIBLE);
            }else{
                txtVideoScanCount.setVisibility(View.GONE);
            }
            // A paid lesson hides the whole price block; otherwise "免费" replaces the price for
            // free lessons and the discounted price is used for the rest.
            if("1".equals(courseVideo.getIsPay())){
                llVideoPrice.setVisibility(View.GONE);
            }else{
                llVideoPrice.setVisibility(View.VISIBLE);
                if("1".equals(courseVideo.getIsFree())){
                    txtVideoPrice.setText("免费");
                }else if(!TextUtils.isEmpty(courseVideo.getDiscountedPrice())){
                    txtVideoPrice.setText("￥"+String.format("%1$.2f",Double.valueOf(courseVideo.getDiscountedPrice())));
                }

                if(!TextUtils.isEmpty(courseVideo.getOriginalPrice())){
                    txtVideoOrigPrice.setText("￥"+String.format("%1$.2f",Double.valueOf(courseVideo.getOriginalPrice())));
                    txtVideoOrigPriceLine.setText("￥"+String.format("%1$.2f",Double.valueOf(courseVideo.getOriginalPrice())));
                }
                if(!TextUtils.isEmpty(courseVideo.getVipPrice())){
                    txtVipPrice.setText("VIP￥"+String.format("%1$.2f",Double.valueOf(courseVideo.getVipPrice())));
                }

                // With the VIP price shown, the normal and original prices shrink to 11sp and 8sp
                // so the VIP price leads; without it, the normal price is 23sp orange and the
                // original price 13sp.
                if(VipHelper.showVip(MODULE_DATA.isVip,courseVideo.getIsFree(),courseVideo.getVipPrice(),courseVideo.getDiscountedPrice())){
                    txtVipPrice.setVisibility(View.VISIBLE);
                    txtVideoPrice.setTextColor(Color.parseColor("#333333"));
                    txtVideoPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    txtVideoOrigPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                    txtVideoOrigPriceLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                }else{
                    txtVipPrice.setVisibility(View.GONE);
                    txtVideoPrice.setTextColor(Color.parseColor("#ff9a0c"));
                    txtVideoPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
                    txtVideoOrigPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    txtVideoOrigPriceLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                }
            }

            // Scrolls to the current lesson and rebinds every item so the highlight moves to the
            // new index.
            recyclerViewIsGroup.scrollToPosition(mCurrentIndex);
            mRecyclerViewAdapter.notifyDataSetChanged();

            ViewGroup.LayoutParams layoutParams = llIntroduce.getLayoutParams();
            // The intro container is collapsed to 0 until mHandler measures the newly loaded page
            // and sets its real height.
            layoutParams.height = 0;
            llIntroduce.setLayoutParams(layoutParams);
            if(!TextUtils.isEmpty(courseVideo.getDetailedIntro())) {
                webView.loadUrl(courseVideo.getDetailedIntro());
            }
        }
    }

    /**
     * Builds and starts a player for the current lesson, or first asks for permission when the
     * network type is not 3 and the user has not yet allowed playback on this network.
     */
    private void playCurrentVideo(){

        if(allowPlayByMobile || NetUtil.getAPNType(this) == 3){
            ViewGroup.LayoutParams containerLayoutParams = rlVideoContainer.getLayoutParams();
            // The container height is released to wrap content so the player view sets its own
            // size instead of the 16:9 placeholder.
            containerLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            rlVideoContainer.setLayoutParams(containerLayoutParams);
            CourseVideo courseVideo = mCourseDetail.getVideos().get(mCurrentIndex);
            // A new view and a new player are made per lesson and wired both ways: the player
            // reports to this Activity and to the view, and the view drives the player.
            surfaceVideoView = new SurfaceVideoView(this,this);
            videoPlayer = new VideoPlayerSelect(this,courseVideo.getVideoUrls());
            videoPlayer.setMediaCompleteStateListener(this);
            videoPlayer.setSurfaceVideoViewListener(surfaceVideoView);
            surfaceVideoView.setMediaOnPlayListener(videoPlayer);
            surfaceVideoView.setScreenClickListener(new ScreenClickListener() {
                @Override
                public void onClick(int i) {

                }
            });
            rlVideo.addView(surfaceVideoView);
            rlVideo.setVisibility(View.VISIBLE);
            surfaceVideoView.inintMySurface(videoPlayer);

            // 音频课程显示封面
            if("2".equals(mCourseDetail.getMediaType())){
                surfaceVideoView.setIsAudio(true);
                String cover = mCourseDetail.getBannerCover();
                ImageView imgCover = surfaceVideoView.getImgCover();
                if(!TextUtils.isEmpty(cover)
                        && imgCover != null){
                    ImageLoader.getInstance().displayImage(cover,imgCover);
                }
            }
        }else{
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            //说明框的消息
            builder.setMessage("当前网络为非wifi环境，继续播放将产生流量费用");
            //确定
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                // Confirming sets allowPlayByMobile and calls playCurrentVideo again, which now
                // takes the playing branch; cancelling leaves the buy-free lesson unplayed.
                public void onClick(DialogInterface dialog, int which) {
                    allowPlayByMobile = true;
                    playCurrentVideo();
                    dialog.dismiss();
                }
            });

            //取消
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            //说明框组合并显示
            builder.show();
        }


    }

    /**
     * Screen size from initNeededData, and the contents-dialog height, where 0 means not yet
     * computed.
     */
    private int mScreenWidth, mScreenHeight, mDialogHeight;
    /**
     * The dialog gets the space below the status bar, a 50dp bar and the 16:9 video box. For
     * example a 1080x1920 screen with frame.top 72 and 50dp as 150 pixels gives 1920 - 72 - 150 -
     * 607 = 1091.
     */
    private void calDialogHeight(){
        if(mDialogHeight == 0) {

            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            mDialogHeight = mScreenHeight
                    - frame.top
                    - DisplayUtil.dip2px(50)
                    - mScreenWidth * 9 / 16;
        }
    }

    /**
     * Searches the view tree depth first and returns the progress of the first SeekBar found, or
     * -1 when the subtree has none.
     */
    private int getProgress(View view){

        if(view instanceof SeekBar){
            int progress = ((SeekBar) view).getProgress();
            int index = progress;
            return index;
        }else if(view instanceof ViewGroup){
            int index = -1;
            for(int i = 0;i < ((ViewGroup)view).getChildCount();i++){
                index = getProgress(((ViewGroup) view).getChildAt(i));
                if(index != -1){
                    return index;
                }
            }
        }

        return -1;
    }

    private String mMobile = "";

    @Override
    public void complete() {
        InfoUploadUtil.uploadVideoProgress(mCourseDetail.getId(),mCourseDetail.getVideos().get(mCurrentIndex).getId(),"100",mMobile);
    }

    @Override
    public void playNext() {
        if(surfaceVideoView != null){
            ViewGroup.LayoutParams lp = rlVideoContainer.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            rlVideoContainer.setLayoutParams(lp);
            int percent = Integer.parseInt(mCourseDetail.getVideos().get(mCurrentIndex).getPercentage());
            // A stored percentage of 100 or more, or below 0, restarts from the beginning; "100"
            // starts at 0, while "40" first seeks to 40 and starts only in the seek callback.
            if(percent >= 100 || percent < 0){
                percent = 0;
            }
            if(percent == 0){
                surfaceVideoView.onStart();
            }else {
                videoPlayer.setVideoPercent(Integer.parseInt(mCourseDetail.getVideos().get(mCurrentIndex).getPercentage()));
                videoPlayer.setOnSeekToVideoPercentListener(new VideoPlayerSelect.OnSeekToVideoPercentListener() {
                    @Override
                    public void onSeekToVideoPercent() {
                        surfaceVideoView.onStart();
                    }
                });
            }
        }
    }

    @Override
    public void onNoWifiStart() {

    }


    /**
     * Lists every lesson of the course and reads mCourseDetail directly, so initCurrentVideo calls
     * notifyDataSetChanged after changes to the index or the paid flags.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

        @Override
        public int getItemCount() {
            return mCourseDetail.getVideos().size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(CourseStudyActivity.this).inflate(R.layout.item_recycler_view_course_study_video_list, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int index) {
            CourseVideo courseVideo = mCourseDetail.getVideos().get(index);
            if(!TextUtils.isEmpty(courseVideo.getTitle())){
                holder.txtTitle.setText(courseVideo.getTitle());
            }
            // All three price labels are hidden first because recycled holders may still show the
            // state of another lesson.
            holder.txtPrice.setVisibility(View.GONE);
            holder.txtFree.setVisibility(View.GONE);
            holder.txtVipPrice.setVisibility(View.GONE);
            // A lesson marked free shows "免费" even when it is also paid; otherwise a paid lesson
            // shows "已购买" and any other lesson shows its price.
            if ("1".equals(courseVideo.getIsFree())){
                holder.txtTitle.setLines(2);
                holder.txtFree.setVisibility(View.VISIBLE);
                holder.txtFree.setText("免费");
                GradientDrawable drawable = SelectorUtil.getDrawable(0, Color.parseColor("#00000000"), 1, Color.parseColor("#ff9a0c"));
                holder.txtFree.setBackgroundDrawable(drawable);
            }else if("1".equals(courseVideo.getIsPay())){
                holder.txtTitle.setLines(2);
                holder.txtFree.setVisibility(View.VISIBLE);
                holder.txtFree.setText("已购买");
                GradientDrawable drawable = SelectorUtil.getDrawable(0, Color.parseColor("#00000000"), 1, Color.parseColor("#ff9a0c"));
                holder.txtFree.setBackgroundDrawable(drawable);
            }else{
                if(!TextUtils.isEmpty(courseVideo.getVipPrice())){
                    holder.txtVipPrice.setText("VIP￥"+String.format("%1$.2f",Double.valueOf(courseVideo.getVipPrice())));
                }
                holder.txtTitle.setLines(2);
                if(!TextUtils.isEmpty(courseVideo.getDiscountedPrice())){
                    holder.txtPrice.setText("￥"+String.format("%1$.2f",Double.valueOf(courseVideo.getDiscountedPrice())));
                }
                holder.txtPrice.setVisibility(View.VISIBLE);

                // Same rule as the main price block: with the VIP price shown, the normal price
                // shrinks to 11sp grey, otherwise it is 15sp orange.
                if(VipHelper.showVip(MODULE_DATA.isVip,courseVideo.getIsFree(),courseVideo.getVipPrice(),courseVideo.getDiscountedPrice())){
                    holder.txtVipPrice.setVisibility(View.VISIBLE);
                    holder.txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    holder.txtPrice.setTextColor(Color.parseColor("#333333"));
                }else{
                    holder.txtVipPrice.setVisibility(View.GONE);
                    holder.txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    holder.txtPrice.setTextColor(Color.parseColor("#ff9a0c"));
                }
            }

            // The current lesson gets a white box with a green border and green title; all others
            // get a grey box with no border and a grey title.
            if(index == mCurrentIndex){
                GradientDrawable drawable = SelectorUtil.getDrawable(DisplayUtil.dip2px(5), Color.parseColor("#ffffff"), 1, Color.parseColor("#3cad6b"));
                holder.rlContainer.setBackgroundDrawable(drawable);
                holder.txtTitle.setTextColor(Color.parseColor("#3cad6b"));
            }else{
                GradientDrawable drawable = SelectorUtil.getDrawable(DisplayUtil.dip2px(5), Color.parseColor("#fafafa"), 0, Color.parseColor("#ffffff"));
                holder.rlContainer.setBackgroundDrawable(drawable);
                holder.txtTitle.setTextColor(Color.parseColor("#999999"));
            }
            // Tapping an item saves the progress of the lesson being left before switching, the
            // same as choosing a lesson in the contents dialog.
            holder.rlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateCurrentVideoProgress();
                    mCurrentIndex = index;
                    initCurrentVideo();
                }
            });

        }


        /**
         * Holds the item views found once per inflated row, so binding does not search the layout
         * again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public View rlContainer;
            public TextView txtTitle,txtPrice,txtFree,txtVipPrice;
            public ViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                rlContainer = itemView.findViewById(R.id.rl_container);
                txtTitle = (TextView)itemView.findViewById(R.id.txt_title);
                txtPrice = (TextView)itemView.findViewById(R.id.txt_price);
                txtFree = (TextView)itemView.findViewById(R.id.txt_free);
                txtVipPrice = (TextView)itemView.findViewById(R.id.txt_vipPrice);
            }
        }
    }

    private final static int MEASURE_WEB_VIEW_HEIGHT = 1;
    /**
     * Measures the intro WebView on the main thread; the page height is applied to both the
     * container and the WebView so the whole page shows inside the outer layout.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){
                case MEASURE_WEB_VIEW_HEIGHT:
                    // Measuring with 0,0 uses unspecified specs, so the measured height is the
                    // height of the page content.
                    webView.measure(0,0);
                    int height = webView.getMeasuredHeight();
                    // A height of 50 pixels or less counts as not rendered yet, and the
                    // measurement is posted again every 500ms until the page is taller.
                    if(height > 50) {
                        ViewGroup.LayoutParams layoutParams = llIntroduce.getLayoutParams();
                        layoutParams.height = height;
                        llIntroduce.setLayoutParams(layoutParams);
                        ViewGroup.LayoutParams layoutParams2 = webView.getLayoutParams();
                        layoutParams2.height = height;
                        webView.setLayoutParams(layoutParams2);
                    }else{
                        Message message = Message.obtain();
                        message.what = MEASURE_WEB_VIEW_HEIGHT;
                        mHandler.sendMessageDelayed(message,500);
                    }
                    break;
            }
        }
    };
}
