/*
 * Plays a group of audio episodes through a MusicService shared via the application object, with a
 * seek bar, an episode list popup, a play-mode switch and a sleep timer popup. The activity
 * registers itself as the service's MusicInfo, so service callbacks drive what happens next:
 * onGetDuration, onGetBufferPercent and onSeekComplete do the one-time seek to an episode's saved
 * percentage and then start or pause it, and onComplete advances according to the play mode. Every
 * episode switch first stores the outgoing percentage into its media entry, reports scan count and
 * progress to the server, then plays the new URL. Two java.util.Timers tick once a second: one
 * refreshes the seek bar, the other runs the sleep countdown. On leaving, back() hands index,
 * reordered list, order label, episode count, remaining time and play mode back to the caller.
 */
package com.dorvovo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.MyApplication;
import com.app.core.WeakReferenceHandler;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.dorvovo.MusicInfo;
import com.dorvovo.MusicService;
import com.dorvovo.bean.DorvoVoMedia;
import com.dorvovo.bean.DorvoVoMediaGroup;
import com.dorvovo.widget.MediaTimerView;
import com.dorvovo.widget.MediaView;
import com.tortator.core.BaseWebActivity;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalterix.moments.widget.BasePopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Receives clicks for play, previous, next, share and the two popup triggers through one onClick
 * switch, and receives playback events from MusicService through the MusicInfo callbacks.
 */
public class DorvoVoPlayActivity extends BaseWebActivity implements OnClickListener, MusicInfo {

    private static final String INTENT_EXTRA_MEDIA_GROUP = "INTENT_EXTRA_MEDIA_GROUP";
    private static final String INTENT_EXTRA_INDEX = "INTENT_EXTRA_INDEX";
    /**
     * The four mode keys are stored in playModel and returned to the caller; changePlayModel
     * cycles through them in the order order, single, random, list for clickCount modulo 4 equal
     * to 0 to 3.
     */
    private static final String PLAY_MODEL_ORDER = "PLAY_MODEL_ORDER"; // 顺序播放
    private static final String PLAY_MODEL_SINGLE = "PLAY_MODEL_SINGLE"; // 单曲播放
    private static final String PLAY_MODEL_RANDOM = "PLAY_MODEL_RANDOM"; // 随机播放
    private static final String PLAY_MODEL_LIST = "PLAY_MODEL_LIST"; // 列表循环
    private static final String TAG = "DorvoVoPlayActivit";
    /**
     * Inside this class this hides Activity.RESULT_OK, so back() calls setResult with 10004 rather
     * than the platform's -1, and the caller has to compare against this value.
     */
    public static final int RESULT_OK = 10004;

    /**
     * ADD_OR_UPDATE and MEASURE_WEB_VIEW_HEIGHT share the value 1 without clashing: the first goes
     * to the network handler, the second only to mHandler.
     */
    private static final int ADD_OR_UPDATE = 1;
    private static final int UPDATE_SCAN_COUNT = 2;
    private static final int MEASURE_WEB_VIEW_HEIGHT = 1;

    private ImageView imgReverse, imgPlay, imgPreMedia, imgNextMedia, imgShare;
    private TextView tvReverse, tvClose, tvDuration, tvCurrent, txtTopBarTitle, tvPlayModel, tvShowTimer;
    private LinearLayout llOrder, llContainer, llIntroduce, llEduPlay;
    private BasePopupWindow popupWindow, popupWindowTimer;
    private SeekBar seekBarMusic;

    private DorvoVoMediaGroup mMediaGroup;
    /**
     * Position of the current episode in dorvoVoMediaList, which is in displayed order; previous
     * and next move it by one, and the list row listeners set it directly.
     */
    private int mIndex;
    /**
     * The list row that currently shows the playing mark; code that changes mIndex unmarks this
     * row before it rebinds the field to the row at the new index.
     */
    MediaView mediaView;
    private List<MediaView> mMediaViewList = new ArrayList<MediaView>();
    private List<MediaTimerView> mTimerViewList = new ArrayList<MediaTimerView>();
    /**
     * The row selected in the timer popup. Every branch that changes the selection unselects it
     * first and then selects the new row.
     */
    MediaTimerView mediaTimerView;
    private MusicService mService;
    /**
     * Set only when order mode finishes the last episode; the next play press restarts that
     * episode from zero instead of resuming.
     */
    private boolean isPlayOver;
    /**
     * isReverse is the current display order. isMusicReverse is a one-shot flag that tells
     * refreshContents to mirror mIndex; refreshContents clears it at the end.
     */
    private boolean isReverse;
    private boolean isMusicReverse;
    /**
     * Set when the play-current-episode countdown reaches zero; initSeekPlayView consumes it and
     * pauses the next track once that track is ready.
     */
    private boolean isTimeOver;
    /**
     * Positions matter: 0 is off, 1 counts down the current track, 2 and 3 are episode limits, and
     * 4 to 8 are fixed minutes. initTime and itemTimerOnClickListener switch on these indexes.
     */
    String[] timeList = {"不开启", "播放当前声音", "播完2集声音", "播完3集声音","10分钟", "20分钟", "30分钟", "60分钟", "90分钟"};
    private String orderStr;
    /**
     * episodeMax is the episode limit (0 means none), episodeTimer counts episodes under that
     * limit, timePlay is the remaining countdown in milliseconds, and timeIndex is the persisted
     * timer row.
     */
    private int episodeMax, episodeTimer, timePlay, timeIndex;
    /**
     * Tap counter for the mode label; only its value modulo 4 matters, and initPlayModel aligns it
     * with the incoming mode so the cycle continues from there.
     */
    private int clickCount = 0;

    private List<DorvoVoMedia> dorvoVoMediaList = new ArrayList<DorvoVoMedia>();
    /**
     * Buffer that back() refills from dorvoVoMediaList and puts into the group, so the result
     * carries the displayed order and the updated percentages.
     */
    private List<DorvoVoMedia> transferMediaList = new ArrayList<DorvoVoMedia>();
    /**
     * Receives responses for the scan-count and progress requests, keyed by request code.
     */
    private WeakReferenceHandler handler = new WeakReferenceHandler(this);
    private String lessonId;
    /**
     * isChange means the next prepared track still has to seek to playPercent, and it is cleared
     * once that seek is issued. isPrepared is set by onGetDuration and cleared before each new
     * play; getPercentage checks it.
     */
    private boolean isChange = true, isPrepared;
    private String playModel = PLAY_MODEL_ORDER;
    /**
     * Saved progress of the track being loaded, from 0 to 100, parsed from the media entry's
     * percentage string.
     */
    private int playPercent;
    private int duration, bufferPercent;
    /**
     * timer and timerTask refresh the seek bar; playTimer and playTimerTask run the sleep
     * countdown. A cancelled java.util.Timer cannot schedule again, so each start builds new
     * instances.
     */
    private Timer timer, playTimer;
    private TimerTask timerTask, playTimerTask;
    MyApplication application;


    /**
     * Opens the player for the given group and playback state, expecting a result.
     */
    public static void actionStart(Activity activity, DorvoVoMediaGroup mediaGroup, int index, boolean isFirstReverse, String orderStr, int episodeTime, int timePlay, String playModel) {
        // With a null group nothing is launched, because onCreate dereferences the group right
        // away.
        if (mediaGroup == null) {
            return;
        }
        Intent intent = new Intent(activity, DorvoVoPlayActivity.class);
        intent.putExtra(INTENT_EXTRA_MEDIA_GROUP, mediaGroup);
        intent.putExtra(INTENT_EXTRA_INDEX, index);
        intent.putExtra("isFirstReverse", isFirstReverse);
        intent.putExtra("orderStr", orderStr);
        intent.putExtra("episodeTimer", episodeTime);
        intent.putExtra("timePlay", timePlay);
        intent.putExtra("playModel", playModel);

        // The result comes back under request code 1, with result code RESULT_OK of this class,
        // from back().
        activity.startActivityForResult(intent, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edu_broadcast_play);

        application = (MyApplication) getApplication();
        // The service outlives this screen, so it may still be playing from an earlier visit;
        // onCreate checks isPlay() below to tell the two cases apart.
        mService = application.getmEduService();

        Intent intent = getIntent();
        mMediaGroup = (DorvoVoMediaGroup) intent.getSerializableExtra(INTENT_EXTRA_MEDIA_GROUP);
        mIndex = intent.getIntExtra(INTENT_EXTRA_INDEX, 0);
        // These extras are read from getExtras() without a null check, which relies on the launch
        // going through actionStart, because that method always writes them.
        orderStr = intent.getExtras().getString("orderStr");
        episodeTimer = intent.getExtras().getInt("episodeTimer");
        timePlay = intent.getExtras().getInt("timePlay");
        playModel = intent.getExtras().getString("playModel");
        Log.d("DorvoVoPlayActivity", "episodeTimer get" + episodeTimer);
        initTopBar();
        // Runs after mMediaGroup and mIndex are read, because loadIntroduce reads both; isReverse
        // is still false at this point.
        initView();
        llEduPlay = (LinearLayout) findViewById(R.id.ll_edu_play);

        ImageView imgImage = (ImageView) findViewById(R.id.img_image);
        imgPlay = (ImageView) findViewById(R.id.img_play);
        imgPreMedia = (ImageView) findViewById(R.id.img_preMedia);
        imgNextMedia = (ImageView) findViewById(R.id.img_nextMedia);
        tvDuration = (TextView) findViewById(R.id.tv_duration);
        seekBarMusic = (SeekBar) findViewById(R.id.seek_bar_music);
        tvCurrent = (TextView) findViewById(R.id.tv_current);

        // Stays disabled until initPlay or initSeekPlayView re-enables it, so it cannot be pressed
        // before a track is ready.
        imgPlay.setEnabled(false);
        imgPlay.setOnClickListener(this);
        imgPreMedia.setOnClickListener(this);
        imgNextMedia.setOnClickListener(this);

        if (!TextUtils.isEmpty(mMediaGroup.getBroadcastImg())) {
            ImageLoader.getInstance().displayImage(mMediaGroup.getBroadcastImg(), imgImage);
        }

        // Progress values are milliseconds, because the max is set to the track duration in
        // initPlay, onGetDuration or onGetBufferPercent.
        seekBarMusic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
                tvCurrent.setText(MusicService.getTimeFromInt(seekBar.getProgress()));
            }

            // 触发操作，拖动
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.e("------------", "开始滑动！");
                // Stops the refresh timer so its once-a-second setProgress does not move the thumb
                // away from the user's finger during the drag.
                cancelTimer();
            }

            // 结束操作
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e("------------", "停止滑动！");
                mService.seekTo(progress);
                // The seek is issued first, then updateSeekBar restarts the refresh timer that the
                // drag start cancelled.
                updateSeekBar();
            }
        });
        // Registered before any play call, so the duration, buffer and completion callbacks of the
        // first track reach this activity.
        mService.setMusicInfo(this);

        // dorvoVoMediaList is a working copy. refreshContents refills it in display order,
        // and mIndex always indexes into it.
        dorvoVoMediaList.addAll(mMediaGroup.getVideos());
        setTopBarText(dorvoVoMediaList.get(mIndex).getTitle());

        lessonId = dorvoVoMediaList.get(mIndex).getId();
        // Integer.valueOf throws NumberFormatException when the stored percentage is not a plain
        // integer string.
        playPercent = Integer.valueOf(dorvoVoMediaList.get(mIndex).getPercentage());
        // If the service is already playing, isChange is set to false so no seek to the saved
        // percentage happens and only the UI is synced; otherwise playback starts and the
        // callbacks do the seek later.
        if (mService.isPlay()) {
            isChange = false;
            initPlay();
        } else {
            mService.play(dorvoVoMediaList.get(mIndex).getVideoUrls());
        }

        // Must run after dorvoVoMediaList is filled, because the button states depend on its size
        // and on mIndex.
        initPlayView();

        tvShowTimer = (TextView) findViewById(R.id.showTimer);

        findViewById(R.id.showContent).setOnClickListener(this);

        tvShowTimer.setOnClickListener(this);

        // Order matters here. Both popups assign llContainer, so the episode rows are added by
        // refreshContents inside initPopWindowContent before initTime rebuilds the timer popup.
        // initPlayModel also needs tvPlayModel, which the episode popup creates.
        initPopWindowContent();
        initPlayModel();
        initTime();

    }

    @Override
    public void initView() {
        super.initView();
        llIntroduce = (LinearLayout) findViewById(R.id.ll_introduce);

        // loadIntroduce replaces this webView with a new one and sets the client again there.
        webView.setWebViewClient(mWebViewClient);

        loadIntroduce();
    }

    //初始化播放时间
    private void initTime() {
        initPopWindowTimerView();
        // The key joins role id and role type, so each role keeps its own timer choice;
        // itemTimerOnClickListener writes it, and 0 (off) is the default.
        timeIndex = (int) SPUtils.get(this, RequestUtil.getRoleId() + RequestUtil.getRoleType() + "timeIndex", 0);
        // mediaTimerView is null only on the first call, so a selection that already exists is not
        // overwritten.
        if (mediaTimerView == null) {
            mediaTimerView = mTimerViewList.get(timeIndex);
            mediaTimerView.ifSelected(true, "");
        }
        if (timeIndex != 0) {
            // Episode rows only restore the limit. Row 1 resumes the track countdown, and minute
            // rows restart from the stored remaining time rather than the full length: row 5 with
            // timePlay 300000 resumes at 05:00.
            if (timeIndex == 2) {
                episodeMax = 2;//初始化集数为2
            } else if (timeIndex == 1) {
                if (!MusicService.getTimeFromInt(timePlay).equals("00:00") && !MusicService.getTimeFromInt(timePlay).equals("00:00:00")) {
                    createPlayTimeCurrent();
                }
            } else if (timeIndex == 3) {
                episodeMax = 3;//初始化集数为3
            } else {
                if (!MusicService.getTimeFromInt(timePlay).equals("00:00") && !MusicService.getTimeFromInt(timePlay).equals("00:00:00")) {
                    createPlayTime(timePlay);
                }
            }
        }

        // A stored choice is dropped back to off if the episode count has already passed its
        // limit, or, for a countdown choice, if no countdown time remains (timePlay shows as zero).
        if (episodeTimer > episodeMax || (episodeMax == 0 && (MusicService.getTimeFromInt(timePlay).equals("00:00") || MusicService.getTimeFromInt(timePlay).equals("00:00:00")))) {
            // For example, with row 2 stored (episodeMax 2) and an incoming episodeTimer of 3, the
            // selection falls back to row 0 and both counters reset.
            timeIndex = 0;
            episodeMax = 0;
            episodeTimer = 0;
            mediaTimerView.ifSelected(false, "");
            mediaTimerView = mTimerViewList.get(timeIndex);
            mediaTimerView.ifSelected(true, "");
        }
    }

    /**
     * Builds the popup with one row per timeList entry. Each row's listener keeps its position,
     * and the popup's container becomes llContainer.
     */
    private void initPopWindowTimerView() {
        if (popupWindowTimer == null) {
            popupWindowTimer = new BasePopupWindow(this, R.style.ActionSheetDialogAnimation);
        }
        popupWindowTimer.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = LayoutInflater.from(this).inflate(R.layout.popwindow_edu_broadcast_timer, null);
        llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        TextView tvClose = (TextView) view.findViewById(R.id.tv_close);

        tvClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindowTimer != null) {
                    popupWindowTimer.dismiss();
                }
            }
        });

        // Clearing first keeps each position in mTimerViewList equal to its timeList index, which
        // initTime and the click listener rely on.
        mTimerViewList.clear();
        if (mTimerViewList.size() < timeList.length) {
            for (int i = 0; i < timeList.length; i++) {
                MediaTimerView mediaTimerView = new MediaTimerView(this);
                mediaTimerView.setData(timeList[i]);
                mediaTimerView.setOnClickListener(new itemTimerOnClickListener(i));
                mTimerViewList.add(mediaTimerView);
                llContainer.addView(mediaTimerView);
            }
        }

        popupWindowTimer.setContentView(view);
        popupWindowTimer.setOutsideTouchable(false);
        popupWindowTimer.setFocusable(true);
    }

    private void loadIntroduce() {
        recreateWebView();

        // The intro area collapses to zero height until mHandler measures the loaded page and
        // expands it.
        ViewGroup.LayoutParams params = llIntroduce.getLayoutParams();
        params.height = 0;
        llIntroduce.setLayoutParams(params);

        List<DorvoVoMedia> dorvoVoMediaList = mMediaGroup.getVideos();
        // The group's own list stays in original order, so the index is mirrored when the display
        // is reversed: with 5 episodes and mIndex 1 in reverse, entry 3 is read.
        DorvoVoMedia dorvoVoMedia = dorvoVoMediaList.get(isReverse ? dorvoVoMediaList.size() - 1 - mIndex : mIndex);
        String detailedIntro = dorvoVoMedia.getDetailedIntro();

        // An empty intro leaves the new WebView blank and the area at zero height.
        if (!TextUtils.isEmpty(detailedIntro)) {
            webView.loadUrl(detailedIntro);
        }
    }

    private void recreateWebView() {
        // Failures while tearing down the old WebView are only printed, so a new one is still
        // built below.
        try {
            llIntroduce.removeAllViews();
            webView.removeAllViews();
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView = new WebView(this);
        // Starts one pixel tall; the measure loop in mHandler sets the real height after the page
        // finishes.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
        webView.setLayoutParams(params);
        webView.setFocusable(false);
        webView.setFocusableInTouchMode(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        configWebView(webView);

        webView.setWebViewClient(mWebViewClient);
        llIntroduce.addView(webView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In this class ic_edu_pause is set whenever playback is stopped and ic_edu_play whenever
        // it runs, so the icon shows the current state.
        if (!mService.isPlay()) {
            imgPlay.setImageResource(R.drawable.ic_edu_pause);
        }
    }

    /**
     * Used when the service was already playing on entry; it reads duration and position straight
     * from the service instead of waiting for callbacks, then starts the refresh timer and enables
     * play.
     */
    private void initPlay() {
        seekBarMusic.setMax(mService.getDuration());
        int currentPosition = mService.getCurrentPosition();
        seekBarMusic.setProgress(currentPosition);
        tvDuration.setText(MusicService.getTimeFromInt(mService.getDuration()));
        updateSeekBar();
        imgPlay.setImageResource(R.drawable.ic_edu_play);
        imgPlay.setEnabled(true);
    }

    private void initTopBar() {
        TopNavigationBar topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topBar.setTitleText("");
        txtTopBarTitle = (TextView) findViewById(R.id.txt_topBarTitle);

        ImageView back = topBar.getLeftButton();
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // back() runs first so the result intent is set before finish delivers it.
                back();
                finish();
            }
        });
        back.setVisibility(View.VISIBLE);
        topBar.getRightButton().setVisibility(View.GONE);

        imgShare = (ImageView) findViewById(R.id.img_share);
        imgShare.setOnClickListener(this);
    }

    private void setTopBarText(String title) {
        if (!TextUtils.isEmpty(title)) {
            txtTopBarTitle.setText(title);
        }
    }

    private void refreshContents() {
        List<DorvoVoMedia> dorvoVoMediaList = mMediaGroup.getVideos();
        // Rows are created only while there are fewer rows than episodes, so the later calls from
        // order() reuse the existing rows and only rebind their data.
        if (mMediaViewList.size() < dorvoVoMediaList.size()) {
            for (int i = 0; i < dorvoVoMediaList.size(); i++) {
                MediaView mediaView = new MediaView(this);
                // Each listener keeps the position i. Because data is rebound in display order,
                // the position always matches dorvoVoMediaList after a reorder.
                mediaView.setOnClickListener(new itemOnClickListener(i));
                mMediaViewList.add(mediaView);
                llContainer.addView(mediaView);
            }
        }

        // The field is cleared here, while the local of the same name still holds the group's list
        // in original order.
        this.dorvoVoMediaList.clear();
        for (int i = 0; i < dorvoVoMediaList.size(); i++) {
            // Reverse order fills both the views and dorvoVoMediaList from the end of the
            // group's list. Every index-based lookup then follows the displayed order.
            DorvoVoMedia data = isReverse ? dorvoVoMediaList.get(dorvoVoMediaList.size() - 1 - i) : dorvoVoMediaList.get(i);
            mMediaViewList.get(i).setData(data);
            this.dorvoVoMediaList.add(data);
        }

        if (isMusicReverse) {
            // Mirroring keeps mIndex on the same episode after the reorder: with 5 episodes,
            // position 1 becomes 3.
            mIndex = mMediaViewList.size() - 1 - mIndex;
            initPlayView();
            // The old row is unmarked before mediaView moves to the row that now holds the current
            // episode.
            mediaView.ifPlaying(false);
            mediaView = mMediaViewList.get(mIndex);
            if (mService.isPlay()) {
                mediaView.ifPlaying(true);
            } else {
                mediaView.ifPause();
            }
        } else {
            mediaView = mMediaViewList.get(mIndex);
        }

        isMusicReverse = false;

    }

    private void initPlayView() {
        // One episode disables both arrows. With more than one, only the arrow that would step out
        // of range is disabled: index 0 disables previous, and the last index disables next. An
        // empty list leaves both unchanged.
        if (dorvoVoMediaList.size() == 1) {
            imgPreMedia.setEnabled(false);
            imgPreMedia.setImageResource(R.drawable.ic_edu_pre_invalid);
            imgNextMedia.setEnabled(false);
            imgNextMedia.setImageResource(R.drawable.ic_edu_next_invalid);
        } else if (dorvoVoMediaList.size() > 1) {
            if (mIndex == 0) {
                imgPreMedia.setEnabled(false);
                imgPreMedia.setImageResource(R.drawable.ic_edu_pre_invalid);
                imgNextMedia.setEnabled(true);
                imgNextMedia.setImageResource(R.drawable.ic_edu_next);
            } else if (mIndex == dorvoVoMediaList.size() - 1) {
                imgNextMedia.setEnabled(false);
                imgNextMedia.setImageResource(R.drawable.ic_edu_next_invalid);
                imgPreMedia.setEnabled(true);
                imgPreMedia.setImageResource(R.drawable.ic_edu_pre);
            } else {
                imgPreMedia.setEnabled(true);
                imgPreMedia.setImageResource(R.drawable.ic_edu_pre);
                imgNextMedia.setEnabled(true);
                imgNextMedia.setImageResource(R.drawable.ic_edu_next);
            }
        }
    }

    /**
     * 顺序播放
     */
    private void orderPlay() {
        // At the last episode playback stops and isPlayOver is set so the play button restarts
        // from zero; otherwise it clicks next, which saves progress and reports like a manual
        // switch.
        if (mIndex == dorvoVoMediaList.size() - 1) {
            isPlayOver = true;
            mService.stopPlay();
            imgPlay.setImageResource(R.drawable.ic_edu_pause);
            mediaView.ifPause();
            Toast.makeText(this, "播放完毕", Toast.LENGTH_SHORT).show();
        } else if (mIndex < dorvoVoMediaList.size() - 1) {
            imgNextMedia.performClick();
        }
    }

    /**
     * 单曲循环
     */
    private void singlePlay() {
        // Setting playPercent to 0 makes the seek after preparation land at the start of the same
        // URL; no progress is stored or reported for this loop.
        isChange = true;
        isPrepared = false;
        playPercent = 0;
        mService.play(dorvoVoMediaList.get(mIndex).getVideoUrls());
    }

    /**
     * 随机播放
     */
    private void randomPlay() {
        isChange = true;
        //每次切换音频先暂存播放比例
        int percent = getPercentage();
        dorvoVoMediaList.get(mIndex).setPercentage(String.valueOf(percent));

        imgPlay.setEnabled(false);
        updateScanCount(UPDATE_SCAN_COUNT, mIndex);
        addOrUpdate(ADD_OR_UPDATE);
        isPrepared = false;
        cancelTimer();
        imgPlay.setImageResource(R.drawable.ic_edu_pause);
        double v = Math.random();
        // Math.random is in [0, 1), so the result runs from 0 to size minus 1 and can repeat the
        // current episode: with 4 episodes and v 0.73, mIndex is 2.
        mIndex = (int) (v * dorvoVoMediaList.size());

        playPercent = Integer.valueOf(dorvoVoMediaList.get(mIndex).getPercentage());
        lessonId = dorvoVoMediaList.get(mIndex).getId();
        mService.play(dorvoVoMediaList.get(mIndex).getVideoUrls());
        initPlayView();

    }

    /**
     * 列表循环
     */
    private void listPlay() {
        // From the last episode it wraps to index 0 and resumes that entry at its saved
        // percentage; otherwise it behaves like a next click.
        if (mIndex == dorvoVoMediaList.size() - 1) {
            isChange = true;
            isPrepared = false;
            mIndex = 0;
            lessonId = dorvoVoMediaList.get(mIndex).getId();
            initPlayView();
            playPercent = Integer.valueOf(dorvoVoMediaList.get(0).getPercentage());
            mService.play(dorvoVoMediaList.get(mIndex).getVideoUrls());
        } else if (mIndex < dorvoVoMediaList.size() - 1) {
            imgNextMedia.performClick();
        }
    }

    /**
     * Counts down to the end of the current track: each tick on the timer thread recomputes
     * duration minus position into timePlay, then posts the label update to the UI thread.
     */
    private void createPlayTimeCurrent() {
        playTimer = new Timer();
        playTimerTask = new TimerTask() {

            @Override
            public void run() {
                timePlay = mService.getDuration() - mService.getCurrentPosition();
                runOnUiThread(updateTimer);

            }

            Runnable updateTimer = new Runnable() {
                @Override
                public void run() {

                    if (mediaTimerView != null) {
                        mediaTimerView.ifSelected(true, "倒计时" + MusicService.getTimeFromInt(mService.getDuration() - mService.getCurrentPosition()));

                    }
                    tvShowTimer.setText(MusicService.getTimeFromInt(mService.getDuration() - mService.getCurrentPosition()));
                    // At zero the label resets and isTimeOver is set; the pause itself happens in
                    // initSeekPlayView when the next track is ready.
                    if (tvShowTimer.getText().toString().equals("00:00") || tvShowTimer.getText().toString().equals("00:00:00")) {
                        tvShowTimer.setText("定时关闭");
                        isTimeOver = true;
                        cancelPlayTimer();
                    }
                }
            };
        };
        // The first tick runs at once, then every 1000 ms.
        playTimer.schedule(playTimerTask, 0, 1000);
    }

    /**
     * Counts timePlay down by 1000 ms per tick. Because the first tick runs at delay 0, a 600000
     * ms choice shows 09:59 first and reaches zero after about ten minutes.
     */
    private void createPlayTime(final int timeplay) {
        timePlay = timeplay;

        playTimer = new Timer();
        playTimerTask = new TimerTask() {

            @Override
            public void run() {
                // timePlay is written from the timer thread and read by back(), which is how the
                // caller gets the remaining time.
                timePlay = timePlay - 1000;
                runOnUiThread(updateTimer);

            }

            Runnable updateTimer = new Runnable() {
                @Override
                public void run() {
                    if (mediaTimerView != null) {
                        mediaTimerView.ifSelected(true, "倒计时" + MusicService.getTimeFromInt(timePlay));
                    }
                    tvShowTimer.setText(MusicService.getTimeFromInt(timePlay));
                    // At zero, playback pauses, the selection falls back to row 0 and this
                    // countdown stops.
                    if (tvShowTimer.getText().toString().equals("00:00") || tvShowTimer.getText().toString().equals("00:00:00")) {
                        tvShowTimer.setText("定时关闭");
                        mService.pause();
                        imgPlay.setImageResource(R.drawable.ic_edu_pause);
                        mediaTimerView.ifSelected(false, "");
                        mediaTimerView = mTimerViewList.get(0);
                        mediaTimerView.ifSelected(true, "");
                        cancelPlayTimer();
                    }
                }
            };
        };
        playTimer.schedule(playTimerTask, 0, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_nextMedia:
                playNextMedia();
                break;
            case R.id.img_play:
                // Playing means pause. Otherwise, after order mode has finished, the same URL is
                // replayed from zero; in all other cases start() resumes in place, with isChange
                // false so nothing seeks.
                if (mService.isPlay()) {
                    imgPlay.setImageResource(R.drawable.ic_edu_pause);
                    mService.pause();
                } else {
                    imgPlay.setImageResource(R.drawable.ic_edu_play);
                    if (isPlayOver) {
                        isChange = true;
                        playPercent = 0;
                        mService.play(dorvoVoMediaList.get(mIndex).getVideoUrls());
                        isPlayOver = false;
                    } else {
                        isChange = false;
                        mService.start();
                    }
                }
                break;
            case R.id.img_preMedia:
                playPreMedia();
                break;
            case R.id.img_share:
                share();
                break;
            case R.id.showContent:
                // Before the list popup opens, the playing mark moves to the row at mIndex and
                // shows play or pause to match the service.
                mediaView.ifPlaying(false);
                mediaView = mMediaViewList.get(mIndex);
                if (mService.isPlay()) {
                    mediaView.ifPlaying(true);
                } else {
                    mediaView.ifPause();
                }
                popupWindow.showAtLocation(llEduPlay, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.showTimer:
                popupWindowTimer.showAtLocation(llEduPlay, Gravity.BOTTOM, 0, 0);
                break;
            default:
                break;
        }
    }

    private void initPopWindowContent() {
        if (popupWindow == null) {
            popupWindow = new BasePopupWindow(this, R.style.ActionSheetDialogAnimation);
        }

        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = LayoutInflater.from(this).inflate(R.layout.popwindow_edu_broadcast, null);
        tvReverse = (TextView) view.findViewById(R.id.tv_reverse);
        imgReverse = (ImageView) view.findViewById(R.id.img_reverse);
        llOrder = (LinearLayout) view.findViewById(R.id.ll_order);
        llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        tvClose = (TextView) view.findViewById(R.id.tv_close);
        tvPlayModel = (TextView) view.findViewById(R.id.tv_play_model);

        llOrder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                order();
            }
        });
        tvClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        tvPlayModel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap advances the counter and changePlayModel applies its value modulo 4.
                clickCount++;
                changePlayModel(clickCount);
            }
        });

        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        // initReverseView toggles only when this label is one of its two known texts.
        tvReverse.setText(orderStr);

        refreshContents();

    }

    private void initPlayModel() {
        // A String switch needs playModel to be non-null; it comes from the launch intent.
        switch (playModel) {
            case PLAY_MODEL_ORDER:
                // clickCount is set to the mode's position so the next tap moves on: from random
                // (2) a tap gives 3, list loop.
                clickCount = 0;
                tvPlayModel.setText("顺序播放");
                tvPlayModel.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_edu_broad_cast_order), null, null, null);
                break;
            case PLAY_MODEL_SINGLE:
                clickCount = 1;
                tvPlayModel.setText("单曲循环");
                tvPlayModel.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_edu_broad_cast_single), null, null, null);
                break;
            case PLAY_MODEL_RANDOM:
                clickCount = 2;
                tvPlayModel.setText("随机播放");
                tvPlayModel.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_edu_broad_cast_random), null, null, null);
                break;
            case PLAY_MODEL_LIST:
                clickCount = 3;
                tvPlayModel.setText("列表循环");
                tvPlayModel.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_edu_broad_cast_list), null, null, null);
                break;
            default:
                break;
        }
    }

    private void changePlayModel(int clickCount) {
        // For example, clickCount 5 gives 5 % 4 = 1, single-track loop.
        switch (clickCount % 4) {
            case 0:
                tvPlayModel.setText("顺序播放");
                playModel = PLAY_MODEL_ORDER;
                tvPlayModel.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_edu_broad_cast_order), null, null, null);
                break;
            case 1:
                tvPlayModel.setText("单曲循环");
                tvPlayModel.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_edu_broad_cast_single), null, null, null);
                playModel = PLAY_MODEL_SINGLE;
                break;
            case 2:
                tvPlayModel.setText("随机播放");
                playModel = PLAY_MODEL_RANDOM;
                tvPlayModel.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_edu_broad_cast_random), null, null, null);
                break;
            case 3:
                tvPlayModel.setText("列表循环");
                playModel = PLAY_MODEL_LIST;
                tvPlayModel.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_edu_broad_cast_list), null, null, null);
                break;

            default:
                break;
        }
    }

    private void playPreMedia() {
        // Progress is stored into the current entry before mIndex changes, so returning later
        // resumes there. This relies on the previous arrow being disabled at index 0 to keep
        // mIndex from going negative.
        isChange = true;
        //每次切换音频先暂存播放比例
        int percent = getPercentage();
        dorvoVoMediaList.get(mIndex).setPercentage(String.valueOf(percent));

        mIndex--;
        if (mIndex == 0) {
            imgPreMedia.setImageResource(R.drawable.ic_edu_pre_invalid);
            imgPreMedia.setEnabled(false);
        }
        imgNextMedia.setEnabled(true);
        imgNextMedia.setImageResource(R.drawable.ic_edu_next);
        playMediaCommonSet();
    }

    private void playNextMedia() {
        // Mirrors playPreMedia and relies on the next arrow being disabled at the last index to
        // keep mIndex in range.
        isChange = true;
        //每次切换音频先暂存播放比例
        int percent = getPercentage();
        dorvoVoMediaList.get(mIndex).setPercentage(String.valueOf(percent));

        mIndex++;
        if (mIndex == dorvoVoMediaList.size() - 1) {
            imgNextMedia.setImageResource(R.drawable.ic_edu_next_invalid);
            imgNextMedia.setEnabled(false);
        }
        imgPreMedia.setEnabled(true);
        imgPreMedia.setImageResource(R.drawable.ic_edu_pre);
        playMediaCommonSet();
    }

    private void playMediaCommonSet() {
        // Order matters. The progress report still uses the outgoing lessonId and isPrepared true,
        // so it describes the episode being left, while the scan count uses the new mIndex.
        // isPrepared is cleared only afterwards.
        imgPlay.setEnabled(false);
        updateScanCount(UPDATE_SCAN_COUNT, mIndex);
        addOrUpdate(ADD_OR_UPDATE);
        isPrepared = false;
        cancelTimer();
        imgPlay.setImageResource(R.drawable.ic_edu_pause);

        // The new episode's saved percentage is loaded so the preparation callbacks can seek to
        // it.
        playPercent = Integer.valueOf(dorvoVoMediaList.get(mIndex).getPercentage());
        lessonId = dorvoVoMediaList.get(mIndex).getId();
        mService.play(dorvoVoMediaList.get(mIndex).getVideoUrls());
    }

    /**
     * The scan-count report looks up the id in dorvoVoMediaList, in the displayed order that
     * index follows.
     */
    private void updateScanCount(int requestCode, int index) {
        String roleId = RequestUtil.getRoleId();
        String roleType = RequestUtil.getRoleType();
        String id = dorvoVoMediaList.get(index).getId();
        String groupId = mMediaGroup.getId();
        String url = "eduvideo/updateScanCount";
        // The body is a JSON-like string built by concatenation with single quotes; system is
        // fixed at 2.
        String params = "{'roleId':'" + roleId + "','roleType':'" + roleType + "','videoId':'" + id + "','groupId':'" + groupId + "','system':'2','mobile':'" + RequestUtil.getRoleMobile(this) + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObj) throws Exception {
                // Returning null means no data is parsed from the response.
                return null;
            }
        };
        RequestUtil.getRequestData(handler, url, params, requestCode, listener);
    }

    /**
     * 进度条添加与更新
     */
    private void addOrUpdate(int requestCode) {
        String roleId = RequestUtil.getRoleId();
        String roleType = RequestUtil.getRoleType();
        String groupId = mMediaGroup.getId();
        String url = "eduprogress/addOrUpdate";
        // lessonId is still the outgoing episode here when called from playMediaCommonSet or
        // randomPlay, and the percentage is recomputed from the service position.
        String params = "{'roleId':'" + roleId + "','roleType':'" + roleType + "','lessonId':'" + lessonId + "','groupId':'" + groupId + "','percentage':'" + getPercentage() + "','mobile':'" + RequestUtil.getRoleMobile(this) + "'}";
        Log.e(TAG, "commit percent " + getPercentage());
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObj) throws Exception {
                return null;
            }
        };
        RequestUtil.getRequestData(handler, url, params, requestCode, listener);
    }

    private int getPercentage() {
        // Returns 0 whenever the track is not prepared, for example before the first onGetDuration
        // or right after a switch.
        int playPosition = 0;
        if (isPrepared) {
            playPosition = mService.getCurrentPosition();
        }
        int percent = 0;
        if (isPrepared) {
            // The position is scaled to 0 to 100 of the duration: 120000 ms of 300000 ms gives 40.
            // A paused track reports the position where it was paused.
            double v = playPosition * 1.0 / duration * 100;
            percent = (int) v;
        }
        return percent;
    }

    private void order() {
        // isMusicReverse is set before refreshContents so that it mirrors mIndex along with the
        // rows.
        isReverse = !isReverse;
        isMusicReverse = true;
        initReverseView();
        refreshContents();
    }

    private void initReverseView() {
        // Toggles the label between its two texts and keeps orderStr in step for the result
        // intent.
        if (tvReverse.getText().toString().equals("正序")) {
            tvReverse.setText("倒序");
            orderStr = "倒序";
            imgReverse.setImageResource(R.drawable.icon_edu_broadcast_order_reverse);
        } else if (tvReverse.getText().toString().equals("倒序")) {
            tvReverse.setText("正序");
            orderStr = "正序";
            imgReverse.setImageResource(R.drawable.icon_edu_broadcast_order);
        }
    }

    private void share() {
        Toast.makeText(this, "Share", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Removes pending measure messages so none of them touches the WebView after the screen is
        // gone; both timers are cancelled too.
        mHandler.removeCallbacksAndMessages(null);
        cancelTimer();
        cancelPlayTimer();
        super.onDestroy();
    }

    @Override
    public void onComplete() {
        // Dispatch by mode first; the episode counter then increases after the next play has been
        // requested.
        switch (playModel) {
            case PLAY_MODEL_ORDER:
                orderPlay();
                break;
            case PLAY_MODEL_SINGLE:
                singlePlay();
                break;
            case PLAY_MODEL_RANDOM:
                randomPlay();
                break;
            case PLAY_MODEL_LIST:
                listPlay();
                break;

            default:
                break;
        }
        // With a limit, episodeTimer counts episodes, starting at 1 when the row is chosen. For
        // row 2, the first completion makes it 2 and the next track starts; the second makes it 3,
        // and initSeekPlayView pauses the third track.
        if (episodeMax != 0) {
            episodeTimer++;
        }

    }

    @Override
    public void onPrepareFail() {

    }

    @Override
    public void onGetDuration(int duration) {
        isPrepared = true;
        this.duration = duration;
        // From Android N on, the seek happens as soon as the duration is known, and onSeekComplete
        // then calls initSeekPlayView; below N, onGetBufferPercent does this instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            double v = playPercent * 1.0 / 100;
            if (isChange) {
                if (isPrepared) {
                    if (playPercent <= 100) {
                        isChange = false;
                        tvDuration.setText(MusicService.getTimeFromInt(duration));
                        seekBarMusic.setMax(duration);
                        // For example, playPercent 40 and duration 300000 seek to 120000 ms.
                        mService.seekTo((int) (v * duration));
                        seekBarMusic.setProgress((int) (v * duration));
                        Log.e(TAG, "get percent " + playPercent);
                    }
                }
            }
        }

    }

    @Override
    public void onGetBufferPercent(int percent) {
        int max = seekBarMusic.getMax();
        // Secondary progress is the buffered share of the max: with max 300000 and 25 percent, it
        // is 75000.
        double secondVProgress = max * (percent / 100.0);
        seekBarMusic.setSecondaryProgress((int) secondVProgress);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            double v = playPercent * 1.0 / 100;
            if (isChange) {
                if (isPrepared) {
                    if (playPercent <= 100) {
                        // Below N, the seek waits until buffering reaches the saved percentage:
                        // with playPercent 40, nothing happens until a buffer report of at least
                        // 40. initSeekPlayView is then called directly.
                        if (playPercent <= percent) {
                            isChange = false;
                            mService.seekTo((int) (v * duration));
                            tvDuration.setText(MusicService.getTimeFromInt(duration));
                            seekBarMusic.setMax(duration);
                            initSeekPlayView();
                        }
                    }
                }
                Log.e(TAG, "get percent " + playPercent);
            }
        }
        Log.e(TAG, "buffer percent " + percent);
    }

    @Override
    public void onSeekComplete() {
        // Only N and above, because below N initSeekPlayView already ran from onGetBufferPercent.
        // Seeks made by dragging the seek bar also land here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            initSeekPlayView();
        }
    }

    //初始化playView，设置当前播放音频信息（手动seek 和 手动切集结果类似）
    private void initSeekPlayView() {
        // The title and intro are refreshed each time a track is ready, since mIndex may have
        // changed.
        setTopBarText(dorvoVoMediaList.get(mIndex).getTitle());
        loadIntroduce();
        if (episodeMax != 0) {
            // An episode limit not yet exceeded starts playback. Once exceeded, playback pauses
            // and the limit and timer row reset to off.
            if (episodeTimer <= episodeMax) {
                mService.start();
                imgPlay.setImageResource(R.drawable.ic_edu_play);
            } else {
                episodeMax = 0;
                episodeTimer = 0;
                mService.pause();
                imgPlay.setImageResource(R.drawable.ic_edu_pause);
                mediaTimerView.ifSelected(false, "");
                mediaTimerView = mTimerViewList.get(0);
                mediaTimerView.ifSelected(true, "");
            }
        } else if (episodeMax == 0) {

            // The track-end countdown, once reached, pauses this newly ready track and resets the
            // row; otherwise playback starts.
            if (isTimeOver) {
                isTimeOver = false;
                mService.pause();
                imgPlay.setImageResource(R.drawable.ic_edu_pause);
                mediaTimerView.ifSelected(false, "");
                mediaTimerView = mTimerViewList.get(0);
                mediaTimerView.ifSelected(true, "");
            } else {
                mService.start();
                imgPlay.setImageResource(R.drawable.ic_edu_play);
            }

        }
        updateSeekBar();
        imgPlay.setEnabled(true);
    }


    /**
     * Any earlier refresh timer is cancelled first so only one runs. The seek bar position is set
     * from the timer thread, and the time text is posted to the UI thread.
     */
    private void updateSeekBar() {
        cancelTimer();
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                seekBarMusic.setProgress(mService.getCurrentPosition());
                runOnUiThread(updateUI);
            }

            Runnable updateUI = new Runnable() {

                @Override
                public void run() {
                    tvCurrent.setText(MusicService.getTimeFromInt(mService.getCurrentPosition()));
                }
            };

        };
        timer.schedule(timerTask, 0, 1000);
    }

    private void cancelPlayTimer() {
        // Both are null until a countdown is first created, so the checks let this run from
        // onDestroy at any time.
        if (playTimer != null) {
            playTimer.cancel();
        }
        if (playTimerTask != null) {
            playTimerTask.cancel();
        }
    }

    private void cancelTimer() {
        // Null until updateSeekBar first runs; the seek bar drag and every episode switch call
        // this.
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity.
        back();
        super.onBackPressed();
    }

    private void back() {
        Intent intent = new Intent();
        intent.putExtra("mIndex", mIndex);
        transferMediaList.clear();
        // The group gets the displayed list with its updated percentages, so the returned mIndex
        // matches its order even when reversed.
        transferMediaList.addAll(dorvoVoMediaList);
        mMediaGroup.setVideos(transferMediaList);
        intent.putExtra("mMediaGroup", mMediaGroup);
        intent.putExtra("orderStr", orderStr);
        intent.putExtra("episodeTimer", episodeTimer);
        intent.putExtra("timePlay", timePlay);
        intent.putExtra("playModel", playModel);
        Log.d("DorvoVoPlayActivity", "episodeTimer back" + episodeTimer);
        setResult(RESULT_OK, intent);
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == MEASURE_WEB_VIEW_HEIGHT) {
                // Measuring with unspecified specs gives the content's natural height. A height of
                // 50 or less is taken as not yet rendered and measured again every 500 ms.
                webView.measure(0, 0);
                int height = webView.getMeasuredHeight();
                Log.d(TAG, "handleMessage: height" + height);
                // Both the container and the WebView get the measured height, replacing the zero
                // and one-pixel heights set in loadIntroduce and recreateWebView.
                if (height > 50) {
                    ViewGroup.LayoutParams params = llIntroduce.getLayoutParams();
                    params.height = height;
                    llIntroduce.setLayoutParams(params);

                    ViewGroup.LayoutParams webParams = webView.getLayoutParams();
                    webParams.height = height;
                    webView.setLayoutParams(webParams);
                } else {
                    android.os.Message message = android.os.Message.obtain();
                    message.what = MEASURE_WEB_VIEW_HEIGHT;

                    mHandler.sendMessageDelayed(message, 500);
                }
            }
        }
    };

    WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            android.os.Message message = android.os.Message.obtain();
            message.what = MEASURE_WEB_VIEW_HEIGHT;
            // The delay gives the page time to lay out before the first measurement.
            mHandler.sendMessageDelayed(message, 500);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            // Links open in this same WebView; returning true stops the system from handling the
            // URL.
            view.loadUrl(url);
            return true;
        }
    };

    private class itemOnClickListener implements OnClickListener {

        /**
         * Displayed position of the row, which refreshContents keeps aligned with
         * dorvoVoMediaList.
         */
        int index;

        public itemOnClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            if ((view instanceof MediaView && ((MediaView) view).getData() != null)) {
                isChange = true;
                //每次切换音频先暂存播放比例
                int percent = getPercentage();
                dorvoVoMediaList.get(mIndex).setPercentage(String.valueOf(percent));

                // Clicking the current row only resumes a paused track, without a seek, because
                // isChange is reset. Any other row sets mIndex first, then switches through
                // playMediaCommonSet and moves the mark.
                if (mIndex == index) {
                    if (!mService.isPlay()) {
                        isChange = false;
                        mService.start();
                        imgPlay.setImageResource(R.drawable.ic_edu_play);
                        mediaView.ifPlaying(true);
                    }
                } else {
                    mIndex = index;
                    mediaView.ifPlaying(false);
                    playMediaCommonSet();
                    mediaView = mMediaViewList.get(mIndex);
                    mediaView.ifPlaying(true);

                    initPlayView();
                }
            }
        }

    }

    private class itemTimerOnClickListener implements OnClickListener {

        /**
         * Position in timeList, which selects the branch below.
         */
        int index;

        public itemTimerOnClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            if ((view instanceof MediaTimerView)) {
                MediaTimerView mediaTimerView = (MediaTimerView) view;
                // The selection is applied only once the seek bar refresh timer exists, that is
                // after a track has been set up; the chosen index is persisted in either case.
                if (timer != null) {
                    DorvoVoPlayActivity.this.mediaTimerView.ifSelected(false, "");
                    DorvoVoPlayActivity.this.mediaTimerView = mTimerViewList.get(index);
                    DorvoVoPlayActivity.this.mediaTimerView.ifSelected(true, "");
                    cancelPlayTimer();
                    switch (index) {
                        case 0:
                            episodeMax = 0;
                            episodeTimer = 0;
                            DorvoVoPlayActivity.this.tvShowTimer.setText("定时关闭");
                            DorvoVoPlayActivity.this.mediaTimerView.ifSelected(true, "");

                            break;
                        case 1:
                            episodeMax = 0;
                            episodeTimer = 0;
                            // Row 1 counts down to the end of the current track instead of a fixed
                            // time.
                            createPlayTimeCurrent();

                            break;
                        case 2:
                            episodeMax = 2;
                            // Episode rows start the counter at 1 so the current episode counts
                            // toward the limit.
                            episodeTimer = 1;
                            DorvoVoPlayActivity.this.tvShowTimer.setText("定时关闭");
                            DorvoVoPlayActivity.this.mediaTimerView.ifSelected(true, "");

                            break;
                        case 3:

                            episodeMax = 3;
                            episodeTimer = 1;
                            DorvoVoPlayActivity.this.tvShowTimer.setText("定时关闭");
                            DorvoVoPlayActivity.this.mediaTimerView.ifSelected(true, "");

                            break;
                        case 4:

                            episodeMax = 0;
                            episodeTimer = 0;
                            // Minute rows pass milliseconds: 10 minutes is 600000.
                            createPlayTime(10 * 60 * 1000);
                            break;
                        case 5:

                            episodeMax = 0;
                            episodeTimer = 0;
                            createPlayTime(20 * 60 * 1000);
                            break;
                        case 6:

                            episodeMax = 0;
                            episodeTimer = 0;
                            createPlayTime(30 * 60 * 1000);
                            break;
                        case 7:

                            episodeMax = 0;
                            episodeTimer = 0;
                            createPlayTime(60 * 60 * 1000);
                            break;
                        case 8:

                            episodeMax = 0;
                            episodeTimer = 0;
                            createPlayTime(90 * 60 * 1000);
                            break;

                        default:
                            break;
                    }


                    popupWindowTimer.dismiss();

                }
                //存刷新后初始化定时播放
                SPUtils.put(DorvoVoPlayActivity.this, RequestUtil.getRoleId() + RequestUtil.getRoleType() + "timeIndex", index);
            }

        }

    }


}
