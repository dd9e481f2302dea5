/*
 * Shows one item of a course passed in by the caller. It can be a video or audio piece. Below the
 * player sit its metadata, a horizontal list of every item in the course, and a WebView
 * introduction whose height is set only after the page has loaded. onCreate reads the intent and
 * screen size, binds views and the top bar, then refreshGroup calls initCurrentVideo, which resets
 * the player area, uploads a view count, plays or asks about mobile data, fills the text and loads
 * the intro. Switching items through the list or the dialog first uploads the old item's SeekBar
 * progress, then changes mCurrentIndex and rebuilds. Back returns the last index as the activity
 * result.
 */
package com.selronex.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.core.MyApplication;
import com.app.util.DisplayUtil;
import com.app.util.NetUtil;
import com.app.widget.TopNavigationBar;
import com.tortator.core.BaseWebActivity;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.belrador.bean.CourseDetail;
import com.belrador.bean.CourseVideo;
import com.belrador.util.InfoUploadUtil;
import com.belrador.util.StringFormatUtils;
import com.belrador.widget.dialog.CourseVideoListDialog;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvolin.mediaplayer.ScreenClickListener;
import com.ixvolin.mediaplayer.SurfaceVideoView;
import com.ixvolin.mediaplayer.VideoPlayerSelect;
import com.ixvolin.mediaplayer.listener.MediaCompleteStateListener;

/**
 * Receives player callbacks through MediaCompleteStateListener: complete when an item finishes and
 * playNext when playback is ready to start.
 */
public class CTStudyActivity extends BaseWebActivity implements View.OnClickListener ,
        MediaCompleteStateListener {
    /**
     * The caller must put a Serializable CourseDetail under this key; most methods here read it
     * without a null check.
     */
    public static final String INTENT_EXTRA_COURSE_DETAIL = "INTENT_EXTRA_COURSE_DETAIL";
    /**
     * Index into the course's video list; initNeededData falls back to 0 when the extra is absent.
     */
    public static final String INTENT_EXTRA_CURRENT_VIDEO_INDEX = "INTENT_EXTRA_CURRENT_VIDEO_INDEX";
    private View rlTopBar;
    private TextView txtTopBarTitle;
    private TextView txtVideoTitle;
    private TextView txtVideoTeacher;
    private TextView txtVideoDifficulty;
    private TextView txtVideoScanCount;
    private View llBelowVideo;
    private LinearLayout llIsGroup;
    private TextView txtIsGroupTitle;
    private LinearLayout llIsGroupDetail;
    private RecyclerView recyclerViewIsGroup;
    private LinearLayout llIntroduce;
    private RelativeLayout rlVideoContainer;
    private RelativeLayout rlVideo;
    private SurfaceVideoView surfaceVideoView;
    private VideoPlayerSelect videoPlayer;
    private CourseDetail mCourseDetail;
    /**
     * Shared position in mCourseDetail.getVideos(); the list, dialog, uploads and back result all
     * read it, and only a switch of item changes it after onCreate.
     */
    private int mCurrentIndex = -1;
    private RecyclerViewAdapter mRecyclerViewAdapter;
    /**
     * Screen width and height are read once in initNeededData and not refreshed on rotation; they
     * feed the 16:9 height and the dialog height.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Becomes true once the user accepts the mobile-data prompt and stays true for this activity,
     * so later items play without asking again.
     */
    private boolean allowPlayByMobile = false;
    /**
     * Zero means not yet computed; calDialogHeight fills it once and reuses it.
     */
    private int mDialogHeight;
    private static final int MEASURE_WEB_VIEW_HEIGHT = 1;
    /**
     * Polls the WebView's natural height: when it measures above 50 px, both the intro container
     * and the WebView take that height, otherwise it checks again 500 ms later, repeating until
     * the page has grown.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MEASURE_WEB_VIEW_HEIGHT:
                    webView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    int measuredHeight = webView.getMeasuredHeight();
                    if (measuredHeight > 50) {
                        ViewGroup.LayoutParams layoutParams1 = llIntroduce.getLayoutParams();
                        layoutParams1.height = measuredHeight;
                        llIntroduce.setLayoutParams(layoutParams1);
                        ViewGroup.LayoutParams layoutParams2 = webView.getLayoutParams();
                        layoutParams2.height = measuredHeight;
                        webView.setLayoutParams(layoutParams2);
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
     * Filled in initNeededData and sent with every view-count and progress upload.
     */
    private String mMobile = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ct_study);
        // Data must be read first, because initTopBar and refreshGroup index into mCourseDetail.
        initNeededData();
        initView();
        // Must run before refreshGroup, since initCurrentVideo writes to txtTopBarTitle, which is
        // looked up here.
        initTopBar();
        refreshGroup();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only leaves fullscreen through fullScreenPerform(0); in portrait it
        // finishes and hands mCurrentIndex back under "INTENT_EXTRA_INDEX".
        int nowOri = getResources().getConfiguration().orientation;
        // 横屏
        if (nowOri == Configuration.ORIENTATION_LANDSCAPE) {
            // 设置成竖屏模式
            surfaceVideoView.fullScreenPerform(0);
        } else {
            Intent intent = new Intent();
            intent.putExtra("INTENT_EXTRA_INDEX", mCurrentIndex);
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait restores the top bar and the area below the video. Landscape hides them and
        // sizes the surface to the MediaPlayer's pixel dimensions when a player exists.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (surfaceVideoView != null) {
                surfaceVideoView.setSelectVideoVisible(View.GONE);
                surfaceVideoView.resetSurfaceView(orientation);
                surfaceVideoView.resetWindowSizeOnPortrait();
            }
            rlTopBar.setVisibility(View.VISIBLE);
            llBelowVideo.setVisibility(View.VISIBLE);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (surfaceVideoView != null) {
                surfaceVideoView.resetSurfaceView(orientation);
                if (videoPlayer != null) {
                    MediaPlayer mediaPlayer = videoPlayer.getMediaPlayer();
                    if (mediaPlayer != null) {
                        // 获取视频宽，高
                        int videoHeight = mediaPlayer.getVideoHeight();
                        int videoWidth = mediaPlayer.getVideoWidth();
                        surfaceVideoView.resetWindowSizeOnLandscape(videoWidth, videoHeight);
                    }
                }
            }
            rlTopBar.setVisibility(View.GONE);
            llBelowVideo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only when something is playing, so an idle or declined player is left alone.
        if (videoPlayer != null && videoPlayer.onIsPlaying()) {
            videoPlayer.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending height-measure messages so the handler no longer touches the WebView once
        // the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Saves the progress of the item on screen when leaving; rlVideo still holds its player
        // views here.
        updateCurrentVideoProgress();
    }

    /**
     * Reads progress from the first SeekBar inside rlVideo, or -1 when there is none, for example
     * when mobile playback was declined. It uploads only when the value beats the stored
     * percentage, then stores it so later calls compare against the new value. Example: stored
     * "30", SeekBar at 45, so it uploads "45" and stores "45"; a later reading of 20 uploads
     * nothing. The stored percentage must parse as an integer.
     */
    private void updateCurrentVideoProgress() {
        int progress = getProgress(rlVideo);
        if (progress != -1 &&
                progress > Integer.parseInt(mCourseDetail.getVideos().get(mCurrentIndex).getPercentage())) {
            InfoUploadUtil.uploadVideoProgress(mCourseDetail.getId(),
                    mCourseDetail.getVideos().get(mCurrentIndex).getId(),
                    String.valueOf(progress), mMobile);
            mCourseDetail.getVideos().get(mCurrentIndex).setPercentage(String.valueOf(progress));
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            // This layout works as a second back control.
            case R.id.ll_isGroupDetail:
                // 回退
                onBackPressed();
                break;
            case R.id.ll_isVideoContents:
                // The dialog is sized from the cached height before it is built.
                calDialogHeight();
                CourseVideoListDialog dialog = new CourseVideoListDialog(this, mCourseDetail, mCurrentIndex, mDialogHeight);
                dialog.setOnItemClickListener(new CourseVideoListDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int currentIndex) {
                        // Progress is saved before mCurrentIndex changes, because
                        // updateCurrentVideoProgress reads the index of the item being left.
                        updateCurrentVideoProgress();
                        mCurrentIndex = currentIndex;
                        initCurrentVideo();
                    }
                });
                dialog.show();
                break;
        }
    }

    private void refreshGroup() {
        // The group title "共N个作品" and the school name are set only when non-empty, so otherwise
        // the layout's defaults stay.
        llIsGroup.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(mCourseDetail.getLessonCount())) {
            txtIsGroupTitle.setText("共" + mCourseDetail.getLessonCount() + "个作品");
        }
        llIsGroupDetail.setOnClickListener(this);
        if (!TextUtils.isEmpty(mCourseDetail.getSchoolName())) {
            txtVideoTitle.setText(mCourseDetail.getSchoolName());
        }
        initCurrentVideo();
    }

    @Override
    public void initView() {
        // webView is inherited from BaseWebActivity and is used here only after super.initView().
        super.initView();
        rlTopBar = findViewById(R.id.rl_topBar);
        llBelowVideo = findViewById(R.id.ll_belowVideo);
        rlVideoContainer = findViewById(R.id.rl_videoContainer);
        rlVideo = findViewById(R.id.rl_video);
        txtVideoTitle = findViewById(R.id.txt_videoTitle);
        txtVideoTeacher = findViewById(R.id.txt_videoTeacher);
        txtVideoDifficulty = findViewById(R.id.txt_videoDifficulty);
        txtVideoScanCount = findViewById(R.id.txt_videoScanCount);
        llIsGroup = findViewById(R.id.ll_isGroup);
        txtIsGroupTitle = findViewById(R.id.txt_isGroupTitle);
        llIsGroupDetail = findViewById(R.id.ll_isGroupDetail);
        findViewById(R.id.ll_isVideoContents).setOnClickListener(this);
        recyclerViewIsGroup = findViewById(R.id.recyclerView_isGroup);
        mRecyclerViewAdapter = new RecyclerViewAdapter();
        // Horizontal strip of every item in the course, bound by RecyclerViewAdapter.
        recyclerViewIsGroup.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerViewIsGroup.setAdapter(mRecyclerViewAdapter);
        llIntroduce = findViewById(R.id.ll_introduce);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The height is measured 500 ms after the page finishes, giving the content time
                // to lay out before the handler polls.
                Message message = Message.obtain();
                message.what = MEASURE_WEB_VIEW_HEIGHT;
                mHandler.sendMessageDelayed(message, 500);
            }

            // 使H5界面中的链接可以在本WebView中打开
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this WebView instead of leaving the app.
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void initTopBar() {
        TopNavigationBar topNavigationBar = findViewById(R.id.topNavigationBar);
        txtTopBarTitle = findViewById(R.id.txt_topBarTitle);
        // 课程视频标题
        String videoTitle = mCourseDetail.getVideos().size() > mCurrentIndex
                ? mCourseDetail.getVideos().get(mCurrentIndex).getTitle() : null;
        if (!TextUtils.isEmpty(videoTitle)) {
            txtTopBarTitle.setText(videoTitle);
        }
        ImageView ivLeftBtn = topNavigationBar.getLeftButton();
        ivLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 回退
                onBackPressed();
            }
        });
        // The left button triggers the same back handling as the hardware key.
        ivLeftBtn.setVisibility(View.VISIBLE);
        // 无右侧按钮
        topNavigationBar.getRightButton().setVisibility(View.GONE);
    }

    private void initNeededData() {
        Intent intent = getIntent();
        // The screen size read here stays fixed for the life of the activity.
        mCourseDetail = (CourseDetail) intent.getSerializableExtra(INTENT_EXTRA_COURSE_DETAIL);
        mCurrentIndex = intent.getIntExtra(INTENT_EXTRA_CURRENT_VIDEO_INDEX, 0);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        mScreenWidth = point.x;
        mScreenHeight = point.y;
        mMobile = RequestUtil.getRoleMobile(MyApplication.getInstance());
    }

    private void initCurrentVideo() {
        // The container height is fixed at 16:9 of the screen width; for example 1080 px gives
        // 1080*9/16 = 607 with integer division. It keeps that space when no player is added.
        // playCurrentVideo switches it to WRAP_CONTENT when it really plays.
        int videoHeight = mScreenWidth * 9 / 16;
        ViewGroup.LayoutParams rlVideoContainerVPs = rlVideoContainer.getLayoutParams();
        rlVideoContainerVPs.height = videoHeight;
        rlVideoContainer.setLayoutParams(rlVideoContainerVPs);
        // Old player views are removed and rlVideo hidden before anything else, so a declined or
        // out-of-range item leaves an empty 16:9 area.
        rlVideo.removeAllViews();
        rlVideo.setVisibility(View.GONE);
        // Nothing beyond the reset happens when the index is past the end of the list.
        if (mCourseDetail == null || mCourseDetail.getVideos().size() <= mCurrentIndex) {
            return;
        }
        CourseVideo courseVideo = mCourseDetail.getVideos().get(mCurrentIndex);
        // 上传浏览量
        InfoUploadUtil.uploadScanCount(mCourseDetail.getId(), courseVideo.getId(), mMobile);
        // 播放视频
        playCurrentVideo();
        // 当前视频标题
        if (!TextUtils.isEmpty(courseVideo.getTitle())) {
            txtTopBarTitle.setText(courseVideo.getTitle());
        }
        if (!TextUtils.isEmpty(courseVideo.getExcTeacherName())) {
            txtVideoTeacher.setText(courseVideo.getExcTeacherName());
            txtVideoTeacher.setVisibility(View.VISIBLE);
        } else {
            txtVideoTeacher.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mCourseDetail.getDifficultyName())) {
            txtVideoDifficulty.setText(mCourseDetail.getDifficultyName());
            txtVideoDifficulty.setVisibility(View.VISIBLE);
        } else {
            txtVideoDifficulty.setVisibility(View.GONE);
        }

        // The formatted count is shown with "人学习" only when formatting gives a non-empty string.
        if (!TextUtils.isEmpty(StringFormatUtils.formatScanCount(courseVideo.getScanCount()))) {
            txtVideoScanCount.setText(StringFormatUtils.formatScanCount(courseVideo.getScanCount()) + "人学习");
            txtVideoScanCount.setVisibility(View.VISIBLE);
        } else {
            txtVideoScanCount.setVisibility(View.GONE);
        }
        // Scrolls to the new item and rebinds every row so the highlight moves to mCurrentIndex.
        recyclerViewIsGroup.scrollToPosition(mCurrentIndex);
        mRecyclerViewAdapter.notifyDataSetChanged();
        ViewGroup.LayoutParams layoutParams1 = llIntroduce.getLayoutParams();
        // The intro collapses to zero height until the handler measures the new page; with no
        // intro URL it stays collapsed.
        layoutParams1.height = 0;
        llIntroduce.setLayoutParams(layoutParams1);
        if (!TextUtils.isEmpty(courseVideo.getDetailedIntro())) {
            webView.loadUrl(courseVideo.getDetailedIntro());
        }
    }

    /**
     * NetUtil's APN type 3 is treated as wifi, as noted above. Each call builds a new
     * SurfaceVideoView and VideoPlayerSelect for the current item's URLs.
     */
    private void playCurrentVideo() {
        // 3：wifi 网络
        if (allowPlayByMobile || NetUtil.getAPNType(this) == 3) {
            ViewGroup.LayoutParams rlVideoContainerVPs = rlVideoContainer.getLayoutParams();
            rlVideoContainerVPs.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            rlVideoContainer.setLayoutParams(rlVideoContainerVPs);
            CourseVideo courseVideo = mCourseDetail.getVideos().get(mCurrentIndex);
            // The view and the player are wired in both directions, and this activity receives
            // completion and playNext callbacks.
            surfaceVideoView = new SurfaceVideoView(this, this);
            videoPlayer = new VideoPlayerSelect(this, courseVideo.getVideoUrls());
            videoPlayer.setMediaCompleteStateListener(this);
            videoPlayer.setSurfaceVideoViewListener(surfaceVideoView);
            surfaceVideoView.setMediaOnPlayListener(videoPlayer);
            surfaceVideoView.setScreenClickListener(new ScreenClickListener() {
                @Override
                public void onClick(int touchX) {
                    // 屏幕被点击事件监听
                }
            });

            rlVideo.addView(surfaceVideoView);
            rlVideo.setVisibility(View.VISIBLE);
            // Called after the view is attached to rlVideo and the player is linked to it.
            surfaceVideoView.inintMySurface(videoPlayer);
            // 作品类别（1：视频 2：音频）
            if (!"1".equals(mCourseDetail.getMediaType()) && "2".equals(mCourseDetail.getMediaType())) {
                surfaceVideoView.setIsAudio(true);
                String bannerCover = mCourseDetail.getBannerCover();
                ImageView imgCover = surfaceVideoView.getImgCover();
                if (!TextUtils.isEmpty(bannerCover) && imgCover != null) {
                    ImageLoader.getInstance().displayImage(bannerCover, imgCover);
                }
            }
        } else {
            // Accepting sets allowPlayByMobile and calls this method again, which now passes the
            // check. Cancelling leaves rlVideo hidden and empty, so no progress is found or
            // uploaded for this item.
            new AlertDialog.Builder(this)
                    .setMessage("当前网络为非wifi环境，继续播放将产生流量费用")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            allowPlayByMobile = true;
                            playCurrentVideo();
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * One row per item in the course. The row at mCurrentIndex gets a drawable built with the
     * green colour and a green title; others get a light background and a grey title. Price views
     * are always hidden.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

        @Override
        public int getItemCount() {
            return mCourseDetail.getVideos().size();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(CTStudyActivity.this).inflate(R.layout.item_recycler_view_course_study_video_list, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The position is kept in a local so the click listener switches to the row that was
            // bound.
            int index = position;
            CourseVideo courseVideo = mCourseDetail.getVideos().get(index);
            // 课程标题
            if (!TextUtils.isEmpty(courseVideo.getTitle())) {
                holder.txtTitle.setText(courseVideo.getTitle());
            }
            holder.txtPrice.setVisibility(View.GONE);
            holder.txtFree.setVisibility(View.GONE);
            holder.txtVipPrice.setVisibility(View.GONE);
            if (index == mCurrentIndex) {

                GradientDrawable main = SelectorUtil.getDrawable(DisplayUtil.dip2px(5),
                        Color.parseColor("#ffffff"),
                        1,
                        Color.parseColor("#3cad6b"));
                holder.rlContainer.setBackgroundDrawable(main);
                holder.txtTitle.setTextColor(Color.parseColor("#3cad6b"));
            } else {
                GradientDrawable main = SelectorUtil.getDrawable(DisplayUtil.dip2px(5),
                        Color.parseColor("#fafafa"),
                        0,
                        Color.parseColor("#ffffff"));
                holder.rlContainer.setBackgroundDrawable(main);
                holder.txtTitle.setTextColor(Color.parseColor("#999999"));
            }
            holder.rlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same order as the dialog: save the old item's progress, move the index,
                    // rebuild.
                    updateCurrentVideoProgress();
                    mCurrentIndex = index;
                    initCurrentVideo();
                }
            });
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            public View rootView;
            public View rlContainer;
            public TextView txtTitle;
            public TextView txtPrice;
            public TextView txtFree;
            public TextView txtVipPrice;

            public ViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                rlContainer = itemView.findViewById(R.id.rl_container);
                txtTitle = itemView.findViewById(R.id.txt_title);
                txtPrice = itemView.findViewById(R.id.txt_price);
                txtFree = itemView.findViewById(R.id.txt_free);
                txtVipPrice = itemView.findViewById(R.id.txt_vipPrice);
            }
        }
    }

    /**
     * Available height for the video list dialog, computed once: screen height minus the visible
     * frame's top, minus 50 dp, minus the 16:9 video height. Example: 1920 high, top 63, 50 dp as
     * 150 px and video 607 gives 1920-63-150-607 = 1100.
     */
    private void calDialogHeight() {
        if (mDialogHeight == 0) {
            Rect rect = new Rect();
            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.getWindowVisibleDisplayFrame(rect);
            int videoHeight = mScreenWidth * 9 / 16;
            mDialogHeight = mScreenHeight - rect.top - DisplayUtil.dip2px(50) - videoHeight;
        }
    }

    /**
     * Depth-first search through the view tree that returns the first SeekBar's progress found;
     * views with no SeekBar give -1.
     */
    private int getProgress(View v) {
        int progress = -1;
        if (v instanceof SeekBar) {
            return ((SeekBar) v).getProgress();
        } else if (v instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) v;
            for (int i = 0; i < parent.getChildCount(); i++) {
                progress = getProgress(parent.getChildAt(i));
                if (progress != -1) {
                    break;
                }
            }
        }
        return progress;
    }

    @Override
    public void complete() {
        InfoUploadUtil.uploadVideoProgress(mCourseDetail.getId(),
                mCourseDetail.getVideos().get(mCurrentIndex).getId(),
                "100", mMobile);
    }

    @Override
    public void playNext() {
        if (surfaceVideoView != null) {
            ViewGroup.LayoutParams rlVideoContainerVPs = rlVideoContainer.getLayoutParams();
            rlVideoContainerVPs.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rlVideoContainerVPs.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            rlVideoContainer.setLayoutParams(rlVideoContainerVPs);
            int percent = Integer.parseInt(mCourseDetail.getVideos().get(mCurrentIndex).getPercentage());
            if (percent >= 100 || percent < 0) {
                percent = 0;
            }
            if (percent == 0) {
                surfaceVideoView.onStart();
            } else {
                videoPlayer.setVideoPercent(percent);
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
}
