/*
 * Plays back recorded video from a network camera inside a fragment, with a seekable timeline that
 * is filled from the camera's storage-card index. onCreateView reads the camera and its name from
 * the fragment arguments and creates the player with a callback. onViewCreated then attaches a
 * video view and wires up the timeline, the date picker and the network receiver, and it starts
 * playback thirty minutes back only when on Wi-Fi. Seeks come from a timeline drag, from the date
 * dialog's getDate and from the set_record_time button, and all of them end in setPlayTime. Mobile
 * data stops playback behind a warning overlay; onResume restarts playback only while that overlay
 * is hidden, and play_anymore both starts playback and hides it.
 */
package com.zalterix.moments.activity.camera;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.activity.setting.messagesecurity.DateTimePickDialogUtil;
import com.app.activity.setting.messagesecurity.SettingDateListener;
import com.app.core.BaseFragment;
import com.app.core.WeakReferenceHandler;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;
import com.qihoo.jiasdk.CameraVideoView;
import com.qihoo.jiasdk.Qihoo360Camera;
import com.qihoo.jiasdk.TimeLineView;
import com.qihoo.jiasdk.entity.Camera;
import com.qihoo.jiasdk.entity.CameraSettings;
import com.qihoo.jiasdk.entity.Record;
import com.qihoo.jiasdk.entity.SDRecordData;
import com.qihoo.jiasdk.play.CameraCmdApi;
import com.qihoo.jiasdk.play.CameraPlayer;
import com.qihoo.jiasdk.play.PlayEnums;
import com.qihoo.jiasdk.play.PlayerCallback;
import com.zalterix.moments.util.ScreenSwitchUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class VideoPlayBackFragment extends BaseFragment implements SettingDateListener {

    /**
     * Row holding the end-date field; it is hidden in landscape, and tapping it forwards to the
     * field's own click.
     */
    private LinearLayout lySetDate;
    /**
     * Wi-Fi warning overlay. onResume also reads its visibility as the sign that playback may
     * start, so anything that shows or hides it changes whether the player restarts.
     */
    private RelativeLayout linearLayoutWifi;
    private CustomRelativeLayout customLinearLayout;
    /**
     * Created in onCreateView and set to null in onDestroyView; the methods that run between those
     * two points use it directly.
     */
    private CameraPlayer mCameraPlayer;
    private CameraVideoView mVideoView;
    private View mRetryBtn;
    private View mLoadingPb;
    private FrameLayout mFl;
    private TimeLineView mTimeLineView;
    private ImageView imgBack;
    private RelativeLayout rlTool;
    private ImageButton imgSound, imgFull, imgRecord, imgSnap;
    /**
     * Mirrors the player's mute state for the imgb_sound toggle; it starts true, meaning not
     * muted.
     */
    private boolean isSoundon = true;
    /**
     * True between the imgb_record tap that calls beginRecord and the next one that calls
     * endRecord.
     */
    private boolean isRecord;
    private boolean isAdmin;
    private CameraBean cameraBean;
    private String cameraName;
    private int cameraId;
    private Camera camera;
    private EditText endDatetime;
    private MyPlayCallback mPlayerCallback;
    private NetworkInfo netInfo;
    private ConnectivityManager mConnectivityManager;
    private TopNavigationBar topBar;
    /**
     * Holds the one-second startup task posted in onViewCreated.
     */
    private WeakReferenceHandler handler;
    private ScreenSwitchUtils screenSwitchUtils;
    private Button btnPlayBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // getArguments must be non-null here. The Camera object is passed to the player and to
        // every CameraCmdApi call, while the name only feeds the title.
        cameraBean = (CameraBean) getArguments().getSerializable("CameraBean");
        camera = (Camera) getArguments().getSerializable("Camera");
        cameraName = getArguments().getString("CameraName");
        cameraId = getArguments().getInt("CameraId");
        isAdmin = getArguments().getBoolean("isAdmin");

        // 设置播放信息获取回调的接口对象
        mPlayerCallback = new MyPlayCallback();

        // The player exists before any view does; onViewCreated gives it a video view later. The
        // callback passed here drives the loading and retry views and the timeline cursor.
        mCameraPlayer = Qihoo360Camera.createCameraPlayer(camera, mPlayerCallback);

        View rootView = inflater.inflate(R.layout.ms_fragment_play_back_video, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        topBar = (TopNavigationBar) view.findViewById(R.id.topNavigationBar);
        topBar.getTitleTextView().setText(cameraName + "回放");
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back button closes the whole host activity, not just this fragment.
                getActivity().finish();
            }

        });

        endDatetime = (EditText) view.findViewById(R.id.edt_enddate);

        lySetDate = (LinearLayout) view.findViewById(R.id.ly_set_time);

        linearLayoutWifi = (RelativeLayout) view.findViewById(R.id.ly_wifi);

        mFl = (FrameLayout) view.findViewById(R.id.video_layout);

        imgSound = (ImageButton) view.findViewById(R.id.imgb_sound);
        imgFull = (ImageButton) view.findViewById(R.id.imgb_full);
        imgRecord = (ImageButton) view.findViewById(R.id.imgb_record);

        // Sizes the video box from the screen at creation time. In landscape the width is height ×
        // 16/9, so a 1080-pixel-high screen gives 1920 × 1080. In portrait the height is width ×
        // 9/16, truncated, so 1080 wide gives 1080 × 607. Any other orientation value leaves
        // layoutParams null.
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

        int currentOrientation = getResources().getConfiguration().orientation;
        FrameLayout.LayoutParams layoutParams = null;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {

            layoutParams = new FrameLayout.LayoutParams(
                    (int) (mDisplayMetrics.heightPixels * 16.0 / 9),
                    mDisplayMetrics.heightPixels);

            imgFull.setImageResource(R.drawable.live_v2_live_exit_full);

        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {

            imgFull.setImageResource(R.drawable.live_v2_live_enter_full);

            layoutParams = new FrameLayout.LayoutParams(
                    mDisplayMetrics.widthPixels,
                    (int) (mDisplayMetrics.widthPixels * (9.0 / 16)));
        }

        // The video view is built in code rather than taken from the layout, and it is handed to
        // the player before it joins mFl. Every later resize removes it and adds it back with new
        // params.
        mVideoView = new CameraVideoView(view.getContext(), null);
        mCameraPlayer.setVideoView(mVideoView);

        mFl.addView(mVideoView, layoutParams);

        mLoadingPb = view.findViewById(R.id.loading);
        mRetryBtn = view.findViewById(R.id.retry);

        mTimeLineView = (TimeLineView) view.findViewById(R.id.time_line);
        // Timeline events go to TimeLineNotify, whose onChooseComplete seeks the player.
        mTimeLineView.setTimeLineUpdateListener(new TimeLineNotify());

        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getActivity(), "点击视频", Toast.LENGTH_SHORT).show();
            }
        });

        mFl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getActivity(), "点击视频2", Toast.LENGTH_SHORT).show();
            }
        });

        customLinearLayout = (CustomRelativeLayout) view.findViewById(R.id.cusLinear);
        customLinearLayout.setListener(new CustomRelativeLayout.onSingleTapListener() {
            @Override
            public void onTap() {
            }
        });

        btnPlayBack = (Button) view.findViewById(R.id.get_sd_data);
        // One second after the view is created, the player is switched to quality code 3, the same
        // code the imgb_md button uses. A tap on the get_sd_data button is then simulated, so its
        // click handler runs as if the user had pressed it.
        handler = new WeakReferenceHandler(VideoPlayBackFragment.this);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                mCameraPlayer.changeQuality(3);
                btnPlayBack.performClick();

            }
        }, 1000);

        imgBack = (ImageView) view.findViewById(R.id.imgb_close);
        initSettingDate();

        // Tapping anywhere on the date row opens the same picker as tapping the field itself.
        view.findViewById(R.id.ly_set_time).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                endDatetime.performClick();
            }
        });

        // 注册网络状态广播接收者
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);// 添加接收网络连接状态改变的Action
        getActivity().registerReceiver(myNetReceiver, filter);

        // 判断网络状态
        if (isWifi()) {
            linearLayoutWifi.setVisibility(View.GONE);
        } else {
            linearLayoutWifi.setVisibility(View.VISIBLE);
        }

        // The first start point is thirty minutes ago: 30 × 1000 × 60 = 1,800,000 ms before now.
        // Off Wi-Fi nothing starts here, and play_anymore later uses the same offset.
        if (isWifi() && getActivity() != null) {
            mCameraPlayer.startPlay(System.currentTimeMillis() - 30 * 1000 * 60);
        }
    }

    @Override
    public void onListener() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here because onStart, which follows onActivityCreated in the fragment lifecycle,
        // calls start on it.
        screenSwitchUtils = new ScreenSwitchUtils(this.getActivity().getApplicationContext());

    }

    @Override
    public void onStart() {
        super.onStart();
        screenSwitchUtils.start(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Lays out the screen again for the orientation now in effect. Portrait restores a 16:9 box
     * under the top bar, so 1080 wide gives 1080 × 607 for the video, and it shows the title bar,
     * date row and timeline. Landscape fills the display, hides those three and shows the close
     * button instead.
     */
    @SuppressLint("NewApi")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int mCurrentOrientation = getResources().getConfiguration().orientation;
        if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            imgFull.setImageResource(R.drawable.live_v2_live_enter_full);
            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            getActivity().getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(mDisplayMetrics);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    mDisplayMetrics.widthPixels,
                    (int) (mDisplayMetrics.widthPixels * (9.0 / 16)));
            mFl.removeAllViews();
            mFl.addView(mVideoView, layoutParams);

            // 设置非全屏
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The overlay takes the same size as the video box, so the warning covers it exactly.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    mDisplayMetrics.widthPixels,
                    (int) (mDisplayMetrics.widthPixels * (9.0 / 16)));
            linearLayoutWifi.setLayoutParams(lp);

            topBar.setVisibility(View.VISIBLE);
            imgBack.setVisibility(View.GONE);
            lySetDate.setVisibility(View.VISIBLE);
            mTimeLineView.setVisibility(View.VISIBLE);

        } else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            imgFull.setImageResource(R.drawable.live_v2_live_exit_full);
            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            // From API 17, getRealMetrics includes the system bar area, so in full screen the
            // video can cover the whole panel. Older versions fall back to getMetrics.
            if (Build.VERSION.SDK_INT >= 17) {
                getActivity().getWindowManager()
                        .getDefaultDisplay()
                        .getRealMetrics(mDisplayMetrics);
            } else {
                getActivity().getWindowManager()
                        .getDefaultDisplay()
                        .getMetrics(mDisplayMetrics);
            }

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    mDisplayMetrics.widthPixels,
                    mDisplayMetrics.heightPixels);
            mFl.removeAllViews();
            mFl.addView(mVideoView, layoutParams);

            // 设置全屏
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    mDisplayMetrics.widthPixels,
                    mDisplayMetrics.heightPixels);
            linearLayoutWifi.setLayoutParams(lp);

            topBar.setVisibility(View.GONE);
            imgBack.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            param.addRule(RelativeLayout.ALIGN_BASELINE, R.id.rl_video);
            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.rl_video);
            lySetDate.setVisibility(View.GONE);
            mTimeLineView.setVisibility(View.GONE);

        }
    }

    /**
     * Writes the current time into the end-date field in the picker's own pattern and installs the
     * click that opens the dialog. getDate calls it again to reset the field after a rejected
     * choice.
     */
    public void initSettingDate() {
        // 获取系统当前时间
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        String nowDate = sdf.format(date);

        endDatetime.setText(nowDate);

        endDatetime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog starts at the current minute. It reports the user's choice back
                // through getDate because this fragment is passed to it as its listener.
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                String nowDate = sdf.format(date);
                DateTimePickDialogUtil dateTimePicKDialog =
                        new DateTimePickDialogUtil(getActivity(), nowDate, VideoPlayBackFragment.this);
                dateTimePicKDialog.dateTimePicKDialog(endDatetime, true);

                // The format-and-parse round trip drops the seconds, so the max date is the
                // current minute plus 30 days. For example, 10:15 on the 1st of a 31-day month
                // gives 10:15 on the 31st.
                Calendar maxDate = Calendar.getInstance();
                try {
                    maxDate.setTime(sdf.parse(nowDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                maxDate.add(Calendar.DAY_OF_YEAR, 30);
                sdf.format(maxDate.getTime());

                dateTimePicKDialog.getDatePicker().setMaxDate(maxDate.getTime().getTime());

            }
        });

    }

    @Override
    public void onDestroyView() {
        // The player is released and nulled here, but onResume, onPause and the network receiver
        // still call mCameraPlayer without a null check, so any of them running after this point
        // would throw. The one-second start task is dropped if it has not run yet.
        handler.removeCallbacksAndMessages(null);
        if (mCameraPlayer != null) {
            mCameraPlayer.onDestroy();
            mCameraPlayer = null;
        }

        mVideoView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // The view is made visible and resumed before the player restarts, the reverse of onPause,
        // which stops the player before pausing the view.
        mVideoView.setVisibility(View.VISIBLE);
        mVideoView.onResume();
        // The Wi-Fi warning is hidden only on Wi-Fi or after play_anymore, so mobile data is used
        // only once the user has agreed.
        if (linearLayoutWifi.getVisibility() == View.GONE) {
            mCameraPlayer.startPlay();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        mCameraPlayer.stopPlay();
        mVideoView.onPause();
        super.onPause();
    }

    /**
     * Handles taps on the controls by view id. Player calls run on the calling thread.
     * CameraCmdApi queries each run on a new thread and only log their result, apart from
     * get_sd_data, which posts its result back to the UI. Ids that are not listed fall to default
     * and do nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.umute:
                mCameraPlayer.setMute(false);
                break;
            case R.id.mute:
                mCameraPlayer.setMute(true);
                break;
            // Three pairs of ids send the same quality codes: resolution1 and imgb_hd send 0,
            // resolution2 and imgb_md send 3, and resolution3 and imgb_vga send 1.
            case R.id.resolution1:
                mCameraPlayer.changeQuality(0);
                break;
            case R.id.resolution2:
                mCameraPlayer.changeQuality(3);
                break;
            case R.id.resolution3:
                mCameraPlayer.changeQuality(1);
                break;
            // Resumes without a time argument, unlike play_anymore, which restarts thirty minutes
            // back.
            case R.id.retry:
                mCameraPlayer.startPlay();
                break;
            // Plays over mobile data once the user agrees. Hiding the overlay also lets later
            // onResume calls restart playback.
            case R.id.play_anymore:
                mCameraPlayer.startPlay((System.currentTimeMillis() - 30 * 1000 * 60));
                linearLayoutWifi.setVisibility(View.GONE);
                break;
            case R.id.get_ipc_info:
                // 获取摄像头设置信息
                new Thread() {
                    @Override
                    public void run() {
                        // The settings query runs on its own thread and its result is only logged.
                        CameraSettings settings = CameraCmdApi.getCameraSetting(camera);
                        Log.e("CameraCmdApi", "getCameraSetting result:" + settings.errorCode + " " + settings.toString());
                    }
                }.start();
                break;
            case R.id.get_sd_data:

                // 获取SD卡录像数据并显示到时间轴
                mTimeLineView.startLoading();
                new Thread() {
                    @Override
                    public void run() {
                        final SDRecordData data = CameraCmdApi.getSDRecordData(camera);
                        Log.e("CameraCmdApi", "SDRecordData errorCode:" + data.errorCode + " sdFreeMB" + data.sdFreeMB + " sdTotalMB" + data.sdTotalMB + " data:" + data.toString());
                        // If the fragment has detached by the time the fetch ends, the result is
                        // dropped.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A total size of 0 is treated as no card or an offline
                                    // camera. The timeline spinner is still stopped, and any index
                                    // that came back is still drawn.
                                    if (data.sdTotalMB == 0) {
                                        Toast.makeText(getActivity(), "没有安装存储卡或摄像头离线", Toast.LENGTH_SHORT).show();
                                    }
                                    mTimeLineView.stopLoading();
                                    List<Record> indexList = data.index;
                                    if (indexList != null) {
                                        List<TimeLineView.TimeArea> mTimeAreaList = new ArrayList<>();
                                        for (Record record : indexList) {
                                            // Record times are in seconds and the timeline takes
                                            // milliseconds, so a record from 60 to 120 becomes the
                                            // area 60000 to 120000.
                                            TimeLineView.TimeArea area = new TimeLineView.TimeArea(record.from * 1000L, record.to * 1000l, 1);
                                            mTimeAreaList.add(indexList.indexOf(record), area);
                                        }
                                        // An empty index leaves the timeline as it was.
                                        if (mTimeAreaList.size() > 0) {
                                            mTimeLineView.setVisibility(View.VISIBLE);
                                            mTimeLineView.setTimeAreaList(mTimeAreaList);
                                        }

                                    }


                                }
                            });
                        }
                    }

                }.start();
                break;
            case R.id.set_record_time:
                EditText vEditText = (EditText) getView().findViewById(R.id.record_time);
                // Empty or non-numeric text leaves the play time as it is.
                try {
                    Long recordTime = Long.valueOf(vEditText.getText().toString());
                    mCameraPlayer.setPlayTime(recordTime);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            // Fills record_time with the time one hour ago in milliseconds (60 × 60 × 1000 =
            // 3,600,000 ms before now), so a following set_record_time seeks there.
            case R.id.default_time:
                EditText vEditText1 = (EditText) getView().findViewById(R.id.record_time);
                vEditText1.setText(String.valueOf(System.currentTimeMillis()-60*60*1000));
                break;
            // The shot goes into a fixed folder at the root of external storage, created on first
            // use, and each shot gets a fresh random UUID name.
            case R.id.snap: {
                // 截屏
                File sdPath = Environment.getExternalStorageDirectory();
                File rootFile = new File(sdPath, "360CameraDemo");
                if (!rootFile.exists()) {
                    rootFile.mkdirs();
                }
                mCameraPlayer.snapShot(rootFile.getAbsolutePath(), UUID.randomUUID().toString());
                break;
            }
            // Recording uses the same folder and naming as the snapshot.
            case R.id.record_begin: {
                // 开始录像
                File sdPath1 = Environment.getExternalStorageDirectory();
                File rootFile1 = new File(sdPath1, "360CameraDemo");
                if (!rootFile1.exists()) {
                    rootFile1.mkdirs();
                }
                mCameraPlayer.beginRecord(rootFile1.getAbsolutePath(), UUID.randomUUID().toString());
                break;
            }
            case R.id.record_end:
                // 结束录像
                mCameraPlayer.endRecord();
                break;
            case R.id.talk_start:
                // 开始语言对讲
                mCameraPlayer.beginTalk();
                break;
            case R.id.talk_end:
                // 结束语言对讲
                mCameraPlayer.endTalk();
                break;

            case R.id.set_safe_alarm:
                // 设置安全防护报警方式
                new Thread() {
                    @Override
                    public void run() {
                        // Passes 1 to setMovingAlarm and only logs the returned error code.
                        Log.e("CameraCmdApi", "set_safe_alarm Cmd: result:" + CameraCmdApi.setMovingAlarm(camera, 1).errorCode);

                    }
                }.start();
                break;
            // open_mic sends the mute command with 0 and close_mic sends it with 1; both only log
            // the error code that comes back.
            case R.id.open_mic:
                // 打开机身麦克风
                new Thread() {
                    @Override
                    public void run() {
                        Log.e("CameraCmdApi", "setCmd Cmd:mute  result:" + CameraCmdApi.setCmd(camera, "mute", 0).errorCode);
                    }
                }.start();
                break;
            case R.id.close_mic:
                // 关闭机身麦克风
                new Thread() {
                    @Override
                    public void run() {
                        Log.e("CameraCmdApi", "setCmd Cmd:mute  result:" + CameraCmdApi.setCmd(camera, "mute", 1).errorCode);
                    }
                }.start();
                break;
            case R.id.imgb_hd:
                mCameraPlayer.changeQuality(0);
                Toast.makeText(getActivity(), "超清", Toast.LENGTH_SHORT).show();
                break;
            case R.id.imgb_md:
                mCameraPlayer.changeQuality(3);
                Toast.makeText(getActivity(), "高清", Toast.LENGTH_SHORT).show();
                break;
            case R.id.imgb_vga:
                mCameraPlayer.changeQuality(1);
                Toast.makeText(getActivity(), "流畅", Toast.LENGTH_SHORT).show();
                break;
            case R.id.imgb_close:
                getActivity().finish();
                break;
            // Requests the other orientation and resizes at once from the display metrics read at
            // the tap. Going to portrait gives width × 9/16, so 1080 wide gives 1080 × 607. Going
            // to landscape uses that same height minus the status bar, so 607 − 72 = 535. If
            // getStatusHeight fails it returns -1, and the height becomes 608. The control layer
            // gets the full 16:9 height in both cases.
            case R.id.imgb_full:
                int currentOrientation = getResources().getConfiguration().orientation;
                if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    imgFull.setImageResource(R.drawable.live_v2_live_enter_full);
                    // 竖屏
                    DisplayMetrics mDisplayMetrics = new DisplayMetrics();
                    getActivity().getWindowManager()
                            .getDefaultDisplay()
                            .getMetrics(mDisplayMetrics);

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            mDisplayMetrics.widthPixels,
                            (int) (mDisplayMetrics.widthPixels * (9.0 / 16)));

                    mFl.removeAllViews();
                    mFl.addView(mVideoView, layoutParams);

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            mDisplayMetrics.widthPixels,
                            (int) (mDisplayMetrics.widthPixels * (9.0 / 16)));
                    customLinearLayout.setLayoutParams(lp);
                } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                    imgFull.setImageResource(R.drawable.live_v2_live_exit_full);
                    // 横屏
                    DisplayMetrics mDisplayMetrics = new DisplayMetrics();
                    getActivity().getWindowManager()
                            .getDefaultDisplay()
                            .getMetrics(mDisplayMetrics);

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            mDisplayMetrics.widthPixels,
                            (int) (mDisplayMetrics.widthPixels * (9.0 / 16)) - getStatusHeight(getActivity()));

                    mFl.removeAllViews();
                    mFl.addView(mVideoView, layoutParams);

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            mDisplayMetrics.widthPixels,
                            (int) (mDisplayMetrics.widthPixels * (9.0 / 16)));
                    customLinearLayout.setLayoutParams(lp);

                }

                break;
            case R.id.imgb_sound:
                // Each tap flips the player's mute state, the flag and the icon together.
                if (isSoundon) {
                    mCameraPlayer.setMute(true);
                    isSoundon = false;
                    imgSound.setImageResource(R.drawable.live_v2_live_sound_off);

                } else {
                    mCameraPlayer.setMute(false);
                    isSoundon = true;
                    imgSound.setImageResource(R.drawable.live_v2_live_sound_on);
                }
                break;
            case R.id.imgb_record:
                // A second tap ends the recording that the first one started. The start branch
                // creates the storage folder first, as the snapshot does.
                if (isRecord) {
                    Toast.makeText(getActivity(), "录像已经保存到本地", Toast.LENGTH_SHORT).show();
                    isRecord = false;
                    // 结束录像
                    mCameraPlayer.endRecord();
                    imgRecord.setImageResource(R.drawable.live_v2_live_record_but_bg);

                } else {
                    Toast.makeText(getActivity(), "开始录像", Toast.LENGTH_SHORT).show();
                    isRecord = true;
                    imgRecord.setImageResource(R.drawable.live_v2_live_recording_but_bg);
                    // 开始录像
                    File sdPath = Environment.getExternalStorageDirectory();
                    File rootFile = new File(sdPath, "360CameraDemo");
                    if (!rootFile.exists()) {
                        rootFile.mkdirs();
                    }
                    mCameraPlayer.beginRecord(rootFile.getAbsolutePath(), UUID.randomUUID().toString());
                }
                break;
            case R.id.imgb_snapshot: {
                // 截屏
                File sdPath = Environment.getExternalStorageDirectory();
                File rootFile = new File(sdPath, "360CameraDemo");
                if (!rootFile.exists()) {
                    rootFile.mkdirs();
                }
                mCameraPlayer.snapShot(rootFile.getAbsolutePath(), UUID.randomUUID().toString());
                break;
            }
            default:
                break;
        }
    }

    /**
     * Accepts only a time strictly before now and seeks the player there with the same setPlayTime
     * that the timeline uses. A time at or after now resets the field to the current time and asks
     * for an earlier date. The null check skips the seek once the player has been released.
     */
    @Override
    public void getDate(int year, Date endDate) {
        if (endDate.getTime() < System.currentTimeMillis()) {
            if (mCameraPlayer != null) {
                Toast.makeText(getActivity(), "设置成功，开始回放...", Toast.LENGTH_SHORT).show();
                mCameraPlayer.setPlayTime(endDate.getTime());
            }
        } else {
            initSettingDate();
            Toast.makeText(getActivity(), "请设置当前时间之前的日期", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives player events and drives the loading spinner, the retry button and the timeline
     * cursor. It keeps the last status so that reUpdatePlayStatus can replay it with an empty
     * message.
     */
    class MyPlayCallback implements PlayerCallback {

        private PlayEnums.PlayStatus mCurrPlayStatus;

        public void reUpdatePlayStatus() {
            updatePlayStatus(mCurrPlayStatus, "");
        }

        @Override
        public void updatePlayTime(long playedMillis) {

            // Moves the timeline cursor to the played position, so the timeline follows playback.
            mTimeLineView.updateTime(playedMillis);

        }

        @Override
        public void updatePlayStatus(PlayEnums.PlayStatus status, String errMsg) {

            /* 更新播放回调状态 */
            mCurrPlayStatus = status;
            Log.d("PlayerCallback", "PlayerCallback updatePlayStatus:" + status + " msg:" + errMsg +
                    " sn:" + mCameraPlayer.getSn());

            // Unknown and the connecting and waiting states show the spinner. The offline,
            // switched-off and failed states hide the spinner and show retry, whose tap calls
            // startPlay. Playing hides both, and any other status leaves the views unchanged.
            switch (status) {
                case Playing:
            /* 视频开始播放 */
                    mLoadingPb.setVisibility(View.INVISIBLE);
                    mRetryBtn.setVisibility(View.INVISIBLE);
                    break;
                case Unknown:
                case PlayerConnecting:
                case MasterConnecting:
                case PlayerWaiting:
            /* 等待视频数据 */
                    mLoadingPb.setVisibility(View.VISIBLE);
                    mRetryBtn.setVisibility(View.INVISIBLE);
                    break;
                case CameraOffline:
            /* 摄像头离线*/
                    mLoadingPb.setVisibility(View.INVISIBLE);
                    mRetryBtn.setVisibility(View.VISIBLE);
                    break;
                case SoftSwitchOff:
            /* 功能开关没打开*/
                    mLoadingPb.setVisibility(View.INVISIBLE);
                    mRetryBtn.setVisibility(View.VISIBLE);
                    break;
                case MasterFailed:
                case PlayerFailed:
            /* 播放失败 */
                    mLoadingPb.setVisibility(View.INVISIBLE);
                    mRetryBtn.setVisibility(View.VISIBLE);
                    break;
                default:
            }
        }

        @Override
        public void updateQualityMode(int qualityMode) {
            Log.d("PlayerCallback", "PlayerCallback updateQualityMode:" + qualityMode);
        }

        @Override
        public void updateStreamFlow(int dkbps, int dvfps) {
            Log.d("PlayerCallback", "PlayerCallback updateStreamFlow dkbps:" + dkbps + " dvfps:" + dvfps);
        }

        @Override
        public void updateRecordStatus(boolean isRecord, int errorCode, String errMsg, String filePath) {
            Log.d("PlayerCallback", "PlayerCallback updateCmdResult isRecord:" + isRecord + " code:" + errorCode + " msg:" + errMsg + " filePath:" + filePath);

        }

        @Override
        public void updateSnapShot(int errorCode, String errMsg, String filePath) {
            Log.d("PlayerCallback", "PlayerCallback errorCode:" + errorCode + " errorMsg:" + errMsg + "updateSnapShot:" + filePath);

        }

        @Override
        public void updateRecordTime(int seconds) {
            Log.d("updateRecordTime", "PlayerCallback updateRecordTime:" + seconds);
        }

        @Override
        public void updateVolume(float volume) {
            Log.d("PlayerCallback", "PlayerCallback updateVolume:" + volume);
        }

        @Override
        public void notifyStreamBrake() {
            Log.d("PlayerCallback", "PlayerCallback notifyStreamBrake");
        }
    }

    /**
     * Reacts to timeline events; only onChooseComplete acts on the player, and the others log or
     * do nothing.
     */
    private class TimeLineNotify implements TimeLineView.OnTimeLineUpdateListener {

        @Override
        public void onUpdateTime(long currentTime) {
        }

        @Override
        public void onMoving(long currentTime) {

            Log.e("TimeLineNotify", "onMoving mCurrentTime:" + currentTime);
        }

        @Override
        public void onChooseComplete(long currentTime) {

            // The chosen time uses the same milliseconds as the areas built from the SD index, so
            // it goes straight to setPlayTime.
            Log.e("TimeLineNotify", "onChooseComplete mCurrentTime:" + currentTime);
            // 跳转到所选时间开始回放
            mCameraPlayer.setPlayTime(currentTime);

        }

        @Override
        public void onGoon() {
        }

        @Override
        public void onChooseInvalid() {
            Log.d("TimeLineNotify", "onChooseInvalid ");
        }

        @Override
        public void onInterrupted(String msg) {

            Log.d("TimeLineNotify", "onInterrupted ");
        }

        @Override
        public void onCurrTimeAreaChanged(int previousIndex, int currentIndex) {

            Log.d("TimeLineNotify", "onCurrTimeAreaChanged ");
        }

    }

    /**
     * Treats every orientation other than landscape, including undefined, as portrait.
     */
    public boolean isScreenPortrait() {
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }// 获取状态栏的高度

    /**
     * Gets the status bar height by reading the status_bar_height field of the platform's internal
     * dimension class through reflection, then resolving that resource id to pixels for the given
     * context. Any failure along the way is printed and leaves the result at -1.
     */
    public int getStatusHeight(Context context) {

        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object)
                    .toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }
    @Override
    public void onDestroy() {
        // Unregisters the network receiver that was registered in onViewCreated.
        super.onDestroy();
        if (myNetReceiver != null) {
            getActivity().unregisterReceiver(myNetReceiver);// 取消广播监听者
        }
    }

    /** 广播接收者，监听网络 **/
    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
        // Runs on each connectivity change while registered. It re-reads the active network from
        // the service rather than from the intent.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                mConnectivityManager = (ConnectivityManager) getActivity().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                netInfo = mConnectivityManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isAvailable()) {
                    netInfo.getTypeName();
                    // Wi-Fi resumes playback (through onResume while the screen is paused) and hides
                    // the warning, mobile data stops it and shows the warning, and Ethernet changes
                    // nothing.
                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        if (isResumed()) {
                            mCameraPlayer.startPlay();
                        }
                        linearLayoutWifi.setVisibility(View.GONE);
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {

                    } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        mCameraPlayer.stopPlay();
                        linearLayoutWifi.setVisibility(View.VISIBLE);
                    }

                } else {
                    // With no active or available network it only shows a toast; the player and
                    // the overlay are left as they were.
                    Toast.makeText(getActivity(), "网络连接断开", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * 判断当前是否为wifi连接
     * */
    private boolean isWifi() {
        // Returns true only when the fragment is attached and the active network is Wi-Fi. Being
        // detached, having no active network or any other network type gives false.
        if (getActivity() != null) {
            ConnectivityManager connectManager = (ConnectivityManager) getActivity().getSystemService(
                    Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetInfo = connectManager.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
                return false;
            } else {
                return false;
            }
        }
        return false;
    }

}
