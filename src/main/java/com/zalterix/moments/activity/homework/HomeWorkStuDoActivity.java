/*
 * Records, replays and submits a student's spoken homework answer and an optional parent voice
 * message. The two recordings are saved as mp3 files whose names are built from the homework id,
 * so files left from an earlier visit are found and shown again when the screen reopens.
 * Submitting uploads each present recording through AudioUploadUtil, counts successes and failures
 * in shared fields, and then posts the returned file names to "HomeWork/finishSubmit". Upload
 * failures trigger whole new upload rounds until three have failed. Playback uses one MediaPlay
 * and one Timer per recording, and each timer drives a play-icon animation through myHandler.
 */
package com.zalterix.moments.activity.homework;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.legacy.app.ActivityCompat;

import cn.finalteam.toolsfinal.StringUtils;

import com.app.bean.PermissionRequest;
import com.app.core.BaseActivity;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.util.DateUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.Constant;
import com.tortator.core.RequestUtil;
import com.tortator.service.MediaPlay;
import com.example.materialdialoglibrary.MaterialDialog;
import com.altavio.youxuetong.R;
import com.zalterix.moments.util.AudioUploadUtil;
import com.zalterix.moments.util.Mp3Recorder;
import com.zalterix.moments.widget.VoicePlayBar;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class HomeWorkStuDoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed with the RECORD_AUDIO permission request and used again when the denied
     * dialog asks a second time.
     */
    private static final int PERMISSION_RECORD_AUDIO = 1;
    /**
     * The POST_HOMEWORK_COMPLETE and POST_HOMEWORK_FAIL messages sent through this handler are the
     * ones handled in handlerRequestResult.
     */
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    private Mp3Recorder mp3Recorder;
    private MediaPlay mediaPlay, mediaPlayPar;
    /**
     * audioPath is the file of the current or latest recording. The Stu and Parent paths keep the
     * local file of each role, and the Url fields keep the names returned by the upload.
     */
    private String audioPath = "", audioPathStu = "", audioPathParent = "", audioPathStuUrl = "", audioPathParentUrl = "";
    private String imgUrl = "", audioUrl = "";
    /**
     * Each role has its own flag pair: isStuRecord and isParentRecord choose which file a new
     * recording goes to, and isPlaying and isPlayingPar track playback and stop the icon
     * animation.
     */
    private boolean isParentRecord, isStuRecord, isRecording, isPlaying, isStuAudioPlaying, isParentPlaying, isPlayingPar;
    private String homeWorkFinished;
    /**
     * upFile counts successful uploads and fileUpfail counts failed ones in the current round.
     * upCountAll is the number planned for that round, 1 or 2.
     */
    private int upFile;
    /**
     * Records which role the latest record toggle was for, 0 for student and 1 for parent, so the
     * duration callback updates the matching bar.
     */
    private int record_position;
    private int upCountAll, fileUpfail;
    private int homeworkId;
    private int failTry;
    /**
     * Animation frames for the play icon. The last one is also the resting frame shown once
     * playback stops.
     */
    private int[] audioPlays = {R.drawable.ms_icon_voice_play0, R.drawable.ms_icon_voice_play1, R.drawable.ms_icon_voice_play};
    private Timer timer;
    private int picIndex, picIndexPar;
    TimerTask task;
    private VoicePlayBar voicePlayBar, voicePlayBarParent;

    private TopNavigationBar topBar;
    private TextView txtRecordTip, tvDate;
    private RelativeLayout rlRecord;
    private ImageView imgRecord;
    private TextView txtStuRecord, txtParRecord;
    private MaterialDialog mMaterialDialog;
    private static final int POST_HOMEWORK_COMPLETE = 3;
    private static final int POST_HOMEWORK_FAIL = 4;
    private Timer timerPar;
    private boolean isAudioHomeWork;

    /**
     * Handles the outcome of the submit request and of failed upload rounds. A failure restarts
     * the uploads until the third consecutive failure, which clears failTry and shows an error.
     */
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case POST_HOMEWORK_COMPLETE:
                RequestUtil.disDialog();
                Bundle bundle = msg.getData();
                // The parser puts true under "tokenValid" only when the server returned tokenValid
                // "0". In that case the server's state text is shown and the application-wide
                // token handling runs instead of finishing.
                if (bundle.getBoolean("tokenValid", false)) {
                    Toast.makeText(HomeWorkStuDoActivity.this, bundle.getString("state", "Token 失效，请重新登录"), Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    topBar.getRightButton().setVisibility(View.INVISIBLE);
                    Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
                    // RESULT_OK lets the screen that opened this one know the homework was
                    // submitted.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case POST_HOMEWORK_FAIL:
                failTry++;
                Log.e("失败尝试次数", failTry + "次");
                // failTry counts failed rounds. With values 1 and 2 the uploads are retried, and
                // at 3 the user sees the error and the counter returns to 0, so a later submit
                // gets three more rounds.
                if (failTry == 3) {
                    failTry = 0;
                    RequestUtil.disDialog();
                    Toast.makeText(getApplicationContext(), "服务器或网络异常", Toast.LENGTH_SHORT).show();
                } else {
                    // upFile is cleared so the success count of the new round starts from zero.
                    // Without it, an earlier partial success would already count toward
                    // upCountAll.
                    upFile = 0;
                    // The three mutually exclusive cases plan the same uploads as postHomework:
                    // student only, parent only, or both with upCountAll 2.
                    if (!StringUtils.isBlank(audioPathStu) && StringUtils.isBlank(audioPathParent)) {
                        upCountAll = 1;
                        upLoadAudio(audioPathStu, true);
                    }
                    if (StringUtils.isBlank(audioPathStu) && !StringUtils.isBlank(audioPathParent)) {
                        upCountAll = 1;
                        upLoadAudio(audioPathParent, false);
                    }
                    if (!StringUtils.isBlank(audioPathStu) && !StringUtils.isBlank(audioPathParent)) {
                        upCountAll = 2;
                        upLoadAudio(audioPathStu, true);
                        upLoadAudio(audioPathParent, false);
                    }
                }
                break;
            case 100:
                ((Integer) msg.obj).intValue();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_homework_stu_do);
        initView();
        initData();
    }

    /**
     * Binds views and wires the submit, delete, play and record controls.
     */
    private void initView() {
        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBar.getRightButton().setText("提交");
        topBar.getRightButton().setVisibility(View.VISIBLE);
        topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The success counter is reset before each submit so the completion check in
                // upLoadAudio compares only this round's uploads.
                upFile = 0;
                // At least one of the two recordings must exist before anything is uploaded.
                if (StringUtils.isBlank(audioPathStu) && StringUtils.isBlank(audioPathParent)) {
                    Toast.makeText(getApplicationContext(), "请录音", Toast.LENGTH_SHORT).show();
                } else {
                    postHomework();
                }
            }
        });

        txtRecordTip = (TextView) findViewById(R.id.txt_record_tip);
        tvDate = (TextView) findViewById(R.id.txt_date);
        rlRecord = (RelativeLayout) findViewById(R.id.rl_record);
        imgRecord = (ImageView) findViewById(R.id.img_record);
        imgRecord.setOnClickListener(this);
        voicePlayBar = (VoicePlayBar) findViewById(R.id.voiceBar);
        voicePlayBarParent = (VoicePlayBar) findViewById(R.id.voiceBarPar);
        txtStuRecord = (TextView) findViewById(R.id.txt_stu_record);
        txtParRecord = (TextView) findViewById(R.id.txt_parent_record);
        txtStuRecord.setOnClickListener(this);
        txtParRecord.setOnClickListener(this);

        // Sets the tip text size on both voice bars to 17 sp.
        voicePlayBar.getTvTip().setTextSize(17);
        voicePlayBarParent.getTvTip().setTextSize(17);

        // Deleting the student recording removes its file, clears the path so submit skips it,
        // hides the bar and shows the record prompt again. Clearing isStuRecord makes the next
        // prompt tap start a new recording.
        voicePlayBar.getImgBtnDel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioPathStu != null) {
                    mediaPlay.delMp3(audioPathStu);
                }
                audioPath = "";
                audioUrl = "";
                audioPathStu = "";
                voicePlayBar.setVisibility(View.GONE);
                isStuRecord = false;
                txtStuRecord.setVisibility(View.VISIBLE);
            }
        });
        // Same as the student delete but for the parent message. The file is removed through the
        // student player object, mediaPlay.
        voicePlayBarParent.getImgBtnDel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioPathParent != null) {
                    mediaPlay.delMp3(audioPathParent);
                }
                audioPath = "";
                audioUrl = "";
                audioPathParent = "";
                voicePlayBarParent.setVisibility(View.GONE);
                isParentRecord = false;
                txtParRecord.setVisibility(View.VISIBLE);
            }
        });
        // Toggles student playback. If the parent recording is playing, its button is clicked
        // first, which stops it, so only one plays at a time.
        voicePlayBar.getImgPlay().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlayingPar) {
                    voicePlayBarParent.getImgPlay().performClick();
                }
                isPlaying = !isPlaying;
                if (isPlaying) {
                    // When playback ends, isPlaying becomes false. The next timer tick then shows
                    // the resting icon and cancels the timer.
                    mediaPlay.setMyAudioCompleteListener(new MediaPlay.onMyAudioCompleteListener() {
                        @Override
                        public void onCompletion() {
                            isPlaying = false;
                        }
                    });
                    mediaPlay.setMediaPath(audioPathStu);
                    mediaPlay.playMedia();
                    // Any earlier animation timer is cancelled before a new one starts, so two
                    // timers never tick for the same bar.
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    task = new TimerTask() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = 1;
                            // picIndex is raised on the timer thread before the message is sent,
                            // so the handler sees 1 on the first tick and picks frame 0.
                            picIndex++;
                            myHandler.sendMessage(message);
                        }
                    };
                    // First tick after 10 ms, then one per second, so the icon changes once a
                    // second while audio plays.
                    timer.schedule(task, 10, 1000);
                } else {
                    mediaPlay.playStop();
                }
            }
        });
        // Mirror of the student play button for the parent recording, using mediaPlayPar,
        // timerPar, picIndexPar and message id 2. It also stops student playback first.
        voicePlayBarParent.getImgPlay().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying) {
                    voicePlayBar.getImgPlay().performClick();
                }
                isPlayingPar = !isPlayingPar;
                if (isPlayingPar) {
                    mediaPlayPar.setMyAudioCompleteListener(new MediaPlay.onMyAudioCompleteListener() {
                        @Override
                        public void onCompletion() {
                            isPlayingPar = false;
                        }
                    });
                    mediaPlayPar.setMediaPath(audioPathParent);
                    mediaPlayPar.playMedia();
                    if (timerPar != null) {
                        timerPar.cancel();
                    }
                    timerPar = new Timer();
                    task = new TimerTask() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = 2;
                            picIndexPar++;
                            myHandler.sendMessage(message);
                        }
                    };
                    timerPar.schedule(task, 10, 1000);
                } else {
                    mediaPlayPar.playStop();
                }
            }
        });
        // Tapping anywhere on a bar's play area behaves like tapping its play icon.
        voicePlayBar.getRlPlay().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voicePlayBar.getImgPlay().performClick();
            }
        });
        voicePlayBarParent.getRlPlay().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voicePlayBarParent.getImgPlay().performClick();
            }
        });
    }

    /**
     * Shows a progress dialog and starts uploads for the recordings that exist. upCountAll is set
     * before each upload begins, so the callbacks compare against the right total. If neither path
     * is set, nothing is uploaded.
     */
    public void postHomework() {
        RequestUtil.showDialog(HomeWorkStuDoActivity.this,
                "正在提交...");
        if (!StringUtils.isBlank(audioPathStu) && StringUtils.isBlank(audioPathParent)) {
            upCountAll = 1;
            upLoadAudio(audioPathStu, true);
        }
        if (StringUtils.isBlank(audioPathStu) && !StringUtils.isBlank(audioPathParent)) {
            upCountAll = 1;
            upLoadAudio(audioPathParent, false);
        }
        if (!StringUtils.isBlank(audioPathStu) && !StringUtils.isBlank(audioPathParent)) {
            upCountAll = 2;
            upLoadAudio(audioPathStu, true);
            upLoadAudio(audioPathParent, false);
        }
    }

    /**
     * Reads the homework id, due time and finished flag from the intent, creates the players, the
     * recorder and the first timer, and shows any recordings already on disk.
     */
    private void initData() {
        homeworkId = getIntent().getIntExtra("HomeWorkId", 0);
        String homeWorkTime = getIntent().getStringExtra("HomeWorkTime");
        homeWorkFinished = getIntent().getStringExtra("HomeWorkFinished");
        tvDate.setText(DateUtil.getTime(homeWorkTime));
        // A finished homework ("1") is shown read-only: no submit button, no record area and no
        // delete buttons.
        if ("1".equals(homeWorkFinished)) {
            topBar.getRightButton().setVisibility(View.INVISIBLE);
            rlRecord.setVisibility(View.INVISIBLE);
            voicePlayBar.getImgBtnDel().setVisibility(View.INVISIBLE);
            voicePlayBarParent.getImgBtnDel().setVisibility(View.INVISIBLE);
        }
        mediaPlay = new MediaPlay();
        mediaPlayPar = new MediaPlay();
        timer = new Timer();
        mp3Recorder = new Mp3Recorder();
        mp3Recorder.setOnFinishedRecordListener(new Mp3Recorder.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath) {
            }
        });
        // These names match those built in the img_record branch of continueOnClick. For homework
        // id 42 they are RECORD_PATH + "message42.mp3" and RECORD_PATH + "42.mp3".
        final String parAudioPath = Constant.RECORD_PATH + "message" + homeworkId + ".mp3";
        final String stuAudioPath = Constant.RECORD_PATH + homeworkId + ".mp3";
        File fileStu = new File(stuAudioPath);
        File fileParent = new File(parAudioPath);
        // An existing student file is adopted only inside the prepared callback, which also sets
        // the shown duration and reveals the bar.
        if (fileStu.exists()) {
            mediaPlay.setMediaPath(stuAudioPath);
            mediaPlay.getMediaDuration();
            mediaPlay.setMyPreparedListener(new MediaPlay.onMyPreparedListener() {
                @Override
                public long onPrepared(int duration, String minuteSecond) {
                    audioPathStu = stuAudioPath;
                    voicePlayBar.getTvDuration().setText(minuteSecond);
                    voicePlayBar.setVisibility(View.VISIBLE);
                    txtStuRecord.setVisibility(View.GONE);
                    return 0;
                }
            });
        }
        if (fileParent.exists()) {
            mediaPlayPar.setMediaPath(parAudioPath);
            mediaPlayPar.getMediaDuration();
            mediaPlayPar.setMyPreparedListener(new MediaPlay.onMyPreparedListener() {
                @Override
                public long onPrepared(int duration, String minuteSecond) {
                    // The parent path is adopted when prepared, and voicePlayBarParent is made
                    // visible here.
                    audioPathParent = parAudioPath;
                    voicePlayBarParent.getTvDuration().setText(minuteSecond);
                    voicePlayBarParent.setVisibility(View.VISIBLE);
                    txtParRecord.setVisibility(View.GONE);
                    return 0;
                }
            });

        }
        // The parent bar starts hidden. Its prepared callback above makes it visible again when it
        // runs for an existing file.
        voicePlayBarParent.setVisibility(View.GONE);
    }

    /**
     * Uploads one file and reports into the shared counters. isStu chooses which URL field
     * receives the returned name. The parameter shadows the audioPathStu field, so it may hold the
     * parent path. A blank path starts no upload and never reports back.
     */
    private void upLoadAudio(final String audioPathStu, final boolean isStu) {
        if (!StringUtils.isBlank(audioPathStu)) {
            AudioUploadUtil audioUploadUtil = new AudioUploadUtil();
            audioUploadUtil.setSetTimeout(true);
            audioUploadUtil.setMyListener(new AudioUploadUtil.onUpLoadCompleteListener() {
                @Override
                public void onUpLoadSuccess(int statusCode, String fileName) {
                    if (isStu) {
                        audioPathStuUrl = fileName;
                    } else {
                        audioPathParentUrl = fileName;
                    }
                    upFile++;
                    // The request is posted only when every planned upload in the round succeeded.
                    // For example, with upCountAll 2, success then success gives upFile 2 and the
                    // request is sent.
                    if (upFile == upCountAll) {
                        postHomeWorkRequest(POST_HOMEWORK_COMPLETE);
                    } else if (upFile + fileUpfail == upCountAll) {
                        weakRequestHandler.sendEmptyMessage(POST_HOMEWORK_FAIL);
                        fileUpfail = 0;
                    }
                }

                @Override
                public void onUpLoadFailure() {
                    fileUpfail++;
                    // POST_HOMEWORK_FAIL is sent once every planned upload has finished and at
                    // least one failed. The counter is then reset for the next attempt.
                    if (fileUpfail + upFile == upCountAll) {
                        weakRequestHandler.sendEmptyMessage(POST_HOMEWORK_FAIL);
                        fileUpfail = 0;
                    }
                }
            });
            // Starts the upload with timeouts enabled. Both callbacks above run when it finishes.
            audioUploadUtil.upLoadFile(0, audioPathStu);
        }
    }

    /**
     * Builds the submit payload from the uploaded names and sends it with a token header. msgid is
     * the message id delivered to handlerRequestResult when the request completes.
     */
    public void postHomeWorkRequest(int msgid) {
        // Only the text after the last '=' is kept. For example "file?name=a1.mp3" becomes
        // "a1.mp3". A name without '=' is sent unchanged.
        if (audioPathParentUrl.contains("=")) {
            audioPathParentUrl = audioPathParentUrl.substring(audioPathParentUrl.lastIndexOf("=") + 1);
        }
        if (audioPathStuUrl.contains("=")) {
            audioPathStuUrl = audioPathStuUrl.substring(audioPathStuUrl.lastIndexOf("=") + 1);
        }
        // The payload is a single-quoted JSON-like string. A missing recording is sent as an empty
        // string in parentMsg or answer.
        String POST_HOMEWORK_PARAM = "{'roleId':'" + RequestUtil.getRoleId() + "',"
                + "'homeworkId':'" + homeworkId + "','parentMsg':'" + audioPathParentUrl + "','answer':'" + audioPathStuUrl + "'}";
        RequestUtil.ParseJsonInterfaceListener parseJsonInterface = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle bundle = new Bundle();
                // A missing or non-"0" tokenValid leaves the bundle empty, which
                // handlerRequestResult treats as success.
                if (jsonObject.has("tokenValid")) {
                    if ("0".equals(jsonObject
                            .getString("tokenValid"))) {
                        bundle.putBoolean("tokenValid", true);
                        if (jsonObject.has("state")) {
                            bundle.putString("state",
                                    jsonObject.getString("state"));
                        }
                    }
                }
                return bundle;
            }
        };
        // The token credential is the role's mobile number and the session token joined by "_".
        String userToken = RequestUtil.getRoleMobile(MyApplication.getInstance()) + "_"
                + MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWithToken(weakRequestHandler,
                "HomeWork/finishSubmit", POST_HOMEWORK_PARAM, "2_0_0",
                userToken, msgid, parseJsonInterface);
    }

    /**
     * All three record controls first pass through the microphone permission check. The real
     * action happens in continueOnClick.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.img_record:
            case R.id.txt_parent_record:
            case R.id.txt_stu_record:
                requestRecordAudioPermission(v);
                break;
        }
    }


    /**
     * On grant, the clicked view's action runs on the UI thread. On denial a toast explains why.
     * The denied dialog can request the permission again with the same request code, and the
     * no-longer-ask dialog tells the user to enable it in system settings.
     */
    private void requestRecordAudioPermission(final View v) {
        PermissionRequest request = new PermissionRequest(PERMISSION_RECORD_AUDIO,
                Manifest.permission.RECORD_AUDIO, new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        continueOnClick(v);
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(HomeWorkStuDoActivity.this, "因为无法获取录音的权限，操作无法正常进行",
                        Toast.LENGTH_SHORT).show();
            }
        });
        request.configDeniedDialog(this,"权限提醒","为了录音，我们需要通过您的许可",null,new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(HomeWorkStuDoActivity.this,new String[] {request.getPermission()},request.getRequestCode());
            }
        });
        request.configNoLongerAskDialog(this, "权限提醒", "因为无法获取录音的权限，操作无法正常进行，请开启录音权限后再进行操作\n\n设置路径：系统设置-优学通-权限",
                null);
        requestPermission(request);
    }

    /**
     * The student and parent prompts set which role records, then click imgRecord to toggle the
     * recorder itself. The prompt styling shows recording state and disables the other role's
     * prompt while recording.
     */
    private void continueOnClick(View v) {
        switch (v.getId()) {
            case R.id.txt_stu_record:
                record_position = 0;
                // Starting a student recording clears the parent flag so the img_record branch
                // picks the student file name.
                if (isParentRecord) {
                    isParentRecord = false;
                }
                isStuRecord = !isStuRecord;
                imgRecord.performClick();
                // The student path is taken from audioPath when the prompt is toggled. The
                // prepared callback in the img_record branch sets it again after recording stops.
                audioPathStu = audioPath;
                if (isStuRecord) {
                    txtStuRecord.setText("正在录音,点击结束");
                    txtStuRecord.setTextColor(getResources().getColor(R.color.txt_red));
                    txtParRecord.setEnabled(false);
                    txtParRecord.setTextColor(getResources().getColor(R.color.yxt_font_gray));
                } else {
                    txtStuRecord.setText("点击开始录音");
                    txtStuRecord.setTextColor(getResources().getColor(R.color.txt_green));
                    txtStuRecord.setEnabled(true);
                    txtParRecord.setTextColor(getResources().getColor(R.color.txt_green));
                    txtParRecord.setEnabled(true);

                }
                break;
            case R.id.txt_parent_record:
                record_position = 1;
                // Toggles parent recording and clears the student flag, so the img_record branch
                // writes to the "message" file.
                isParentRecord = !isParentRecord;
                if (isStuRecord) {
                    isStuRecord = false;
                }
                imgRecord.performClick();
                audioPathParent = audioPath;
                if (isParentRecord) {
                    txtParRecord.setText("正在留言,点击结束");
                    txtParRecord.setTextColor(getResources().getColor(R.color.txt_red));
                    txtStuRecord.setEnabled(false);
                    txtStuRecord.setTextColor(getResources().getColor(R.color.yxt_font_gray));
                } else {
                    txtParRecord.setText("点击开始留言");
                    txtParRecord.setEnabled(true);
                    txtParRecord.setTextColor(getResources().getColor(R.color.txt_green));
                    txtStuRecord.setTextColor(getResources().getColor(R.color.txt_green));
                    txtStuRecord.setEnabled(true);

                }
                break;
            case R.id.img_record:
                // isRecording alternates between starting and stopping the recorder on each pass
                // through this branch.
                isRecording = !isRecording;
                Log.e("btnRecord", isRecording + "");
                if (isRecording) {
                    txtRecordTip.setText("点击录音结束");
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                    String date = simpleDateFormat.format(new Date());
                    // The file name depends only on the role and homework id, so a new recording
                    // replaces the earlier file for that role.
                    if (isParentRecord) {
                        audioPath = Constant.RECORD_PATH + "message" + homeworkId + ".mp3";
                    } else {
                        audioPath = Constant.RECORD_PATH + homeworkId + ".mp3";
                    }
                    mp3Recorder.setSavePath(audioPath);
                    try {
                        // The recording icon is shown only if startRecording did not throw.
                        mp3Recorder.startRecording();
                        imgRecord.setImageResource(R.drawable.ms_icon_recording);
                    } catch (IOException e) {
                    }
                } else {
                    try {
                        txtRecordTip.setText("点击录音开始");
                        imgRecord.setImageResource(R.drawable.ms_icon_record_start);
                        // After stopping, the new file is loaded to read its duration. The
                        // callback then shows the bar of the role given by record_position.
                        mp3Recorder.stopRecording();
                        mediaPlay.setMediaPath(audioPath);
                        mediaPlay.getMediaDuration();
                        mediaPlay.setMyPreparedListener(new MediaPlay.onMyPreparedListener() {
                            @Override
                            public long onPrepared(int duration, String minuteSecond) {
                                // For the parent, the duration, bar and prompt are updated.
                                // audioPathParent was taken from audioPath in the
                                // txt_parent_record branch.
                                if (record_position == 1) {
                                    voicePlayBarParent.getTvDuration().setText(minuteSecond);
                                    voicePlayBarParent.setVisibility(View.VISIBLE);
                                    txtParRecord.setVisibility(View.GONE);
                                } else {
                                    audioPathStu = audioPath;
                                    voicePlayBar.getTvDuration().setText(minuteSecond);
                                    voicePlayBar.setVisibility(View.VISIBLE);
                                    txtStuRecord.setVisibility(View.GONE);
                                }
                                return 0;
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                break;
        }
    }

    /**
     * Asks for confirmation before submitting when there is no parent message. Only the positive
     * button starts postHomework. The dialog is created on first use and reused after that.
     */
    public void showConfirmDialog() {
        if (mMaterialDialog == null) {
            mMaterialDialog = new MaterialDialog(this);
        }
        if (mMaterialDialog != null) {
            mMaterialDialog.setTitle("作业提示")
                    .setMessage("作业还没有家长留言，确定提交么？")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMaterialDialog.dismiss();
                            postHomework();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMaterialDialog.dismiss();
                        }
                    }).setCanceledOnTouchOutside(true).show();
        } else {
            Toast.makeText(getApplicationContext(), "You should init firstly!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops both players and both animation timers, and stops an active recording so the recorder
     * is not left running after the screen closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlay != null) {
            mediaPlay.playStop();
        }
        if (mediaPlayPar != null) {
            mediaPlayPar.playStop();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (timerPar != null) {
            timerPar.cancel();
        }
        if (mp3Recorder != null) {
            if (isRecording) {
                try {
                    mp3Recorder.stopRecording();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mp3Recorder = null;
        }
    }

    /**
     * Runs animation ticks on the main thread: id 1 for the student bar and id 2 for the parent
     * bar.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The frame cycles as (index - 1) % 3, so ticks 1, 2, 3, 4 show frames 0, 1, 2, 0.
                // When playback has ended, the resting frame replaces it and the timer is
                // cancelled.
                voicePlayBar.getImgPlay().setImageResource(audioPlays[(picIndex - 1) % 3]);
                if (!isPlaying) {
                    voicePlayBar.getImgPlay().setImageResource(audioPlays[2]);
                    timer.cancel();
                }
            }
            if (msg.what == 2) {
                voicePlayBarParent.getImgPlay().setImageResource(audioPlays[(picIndexPar - 1) % 3]);
                if (!isPlayingPar) {
                    voicePlayBarParent.getImgPlay().setImageResource(audioPlays[2]);
                    timerPar.cancel();
                }
            }
        }
    };


}
