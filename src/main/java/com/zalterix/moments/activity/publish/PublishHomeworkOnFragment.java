/*
 * Lets a teacher compose and send a homework post made of text, up to six photos, up to three
 * recorded voice clips, a subject, chosen receivers, an optional spoken-homework deadline and an
 * optional scheduled send time. initView wires the views and listeners, and initData then builds
 * the players, the recorder and the adapters on top of them, so the two must run in that order.
 * onPublish validates the form and starts the voice and image uploads in parallel. Each successful
 * upload raises the shared counter upFile, and the completion that brings it to upCountAll sends
 * the final HomeWork/send request with the returned file names. Server replies and upload outcomes
 * come back as messages handled in handlerRequestResult, which shows the result and clears the
 * form after success.
 */
package com.zalterix.moments.activity.publish;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.legacy.app.FragmentCompat;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.PhotoPreviewActivity;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.toolsfinal.StringUtils;

import com.app.activity.setting.messagesecurity.DateTimePickDialogUtil;
import com.app.activity.setting.messagesecurity.SettingDateListener;
import com.app.bean.PermissionRequest;
import com.app.core.BaseFragment;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.util.DateUtil;
import com.app.util.DisplayUtil;
import com.gartatra.util.Constant;
import com.tortator.core.RequestUtil;
import com.tortator.service.MediaPlay;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zalterix.moments.Loader.UILImageLoader;
import com.zalterix.moments.activity.ChooseSubjectActivity;
import com.zalterix.moments.activity.PublishActivity;
import com.zalterix.moments.adapter.ClassGridViewAdapter;
import com.zalterix.moments.adapter.MyHomeWorkGridViewAdapter;
import com.zalterix.moments.entity.ItemClass;
import com.zalterix.moments.listener.EditChangedListener;
import com.zalterix.moments.listener.UILPauseOnScrollListener;
import com.zalterix.moments.upload.ImageFileUploadTask;
import com.zalterix.moments.util.AudioUploadUtil;
import com.zalterix.moments.util.MaterialResultDialogUtil;
import com.zalterix.moments.util.Mp3Recorder;
import com.zalterix.moments.util.ShowRecordPopupWindow;
import com.zalterix.moments.widget.ActionSheet;
import com.zalterix.moments.widget.MyGridView;
import com.zalterix.moments.widget.SlideSwitch;
import com.zalterix.moments.widget.VoicePlayBar;

import java.io.IOException;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as PublishActivity's publish-button callback, as the click listener for the voice, photo
 * and receiver views, and as the SettingDateListener that receives dates picked in
 * DateTimePickDialogUtil.
 */
public class PublishHomeworkOnFragment extends BaseFragment implements PublishActivity.OnPublishBtnListener, View.OnClickListener, SettingDateListener {

    /**
     * Request codes handed to GalleryFinal to tell a camera capture apart from a gallery pick.
     */
    private final int REQUEST_CODE_CAMERA = 1000;
    private final int REQUEST_CODE_GALLERY = 1001;
    private ClassGridViewAdapter classGridViewAdapter;
    private MyHomeWorkGridViewAdapter myHomeWorkGridViewAdapter;
    private MyGridView myGridView;
    private MyGridView myPhotoGridView;
    private TextView txtSubject;
    private ImageView imgPhoto;
    private ImageView imgVoice;
    private EditText editText;

    /**
     * Local photos chosen in the picker. The same list instance backs the photo grid adapter, is
     * preselected when the picker reopens, and is sent to the preview screen, so it is cleared and
     * refilled in place rather than replaced.
     */
    private ArrayList<PhotoInfo> list;
    //Upload成功的图片
    private ArrayList<PhotoInfo> listUp;
    /**
     * Message code for the teacher-course reply requested by initCourseRequest.
     */
    private static final int CLASS_COURSE_COMPLETE = 1;
    /**
     * Count of uploads that succeeded during the current publish, with audio and images both
     * counted; compared against upCountAll to decide when the final request may go out.
     */
    private int upFile;
    /**
     * Number of failed voice uploads in the current publish; only the first failure reports the
     * error and cancels the image tasks.
     */
    private int upAudioFail;
    private EditText endDatetime;
    private EditText scheduleDatetime;
    /**
     * Deadline sent to the server as "yyyy-MM-dd HH:mm:00" for spoken homework, or empty
     * otherwise.
     */
    private String deadLine;
    /**
     * Number of voice slots; audioPaths, audioUrls, mediaPlays, voicePlayBars, isPlayings,
     * picIndexs, timers and tasks all hold three entries, indexed by the same slot.
     */
    private static int VOICE_COUNT = 3;
    private ShowRecordPopupWindow showRecordPopupWindow;
    private Mp3Recorder mp3Recorder;
    private TextView txtSendto;
    private RelativeLayout rlSend;
    private SlideSwitch slideSwitch;
    private boolean isAudioHomeWork;
    private RelativeLayout lyPlayAudio;
    private SlideSwitch scheduleSwitch;
    private boolean isSchedule;
    private LinearLayout lySchedule;
    /**
     * 录音
     */
    private boolean isRecording;
    /**
     * Slot that the recording in progress writes into; chosen when recording starts and reused
     * when it stops to fill in that slot's bar.
     */
    private int voiceBarPosition;
    /**
     * Slot played most recently, so that starting another slot can stop it first.
     */
    private int lastPlayPosition;

    /**
     * 前台跳转标志
     */
    public static final int REQUSET = 1;
    /**
     * Comma-joined ids of the checked class items, refreshed by getChooseClass on publish.
     */
    private String reciever = "";
    private String course = "";
    private List<ItemClass> listClass;
    /**
     * Set while a publish is in progress so that a second tap on the publish button is refused;
     * reset by the success, failure and server-error messages.
     */
    private boolean isPublishing;
    /**
     * Total number of uploads expected in the current publish (voice clips with a path plus
     * entries in list).
     */
    private int upCountAll;
    private TextView tvCount;

    /**
     * Receiver ids returned by ChooseReceiverActivity; written into the request body as they
     * stand.
     */
    private String classIds;
    private String studentIds;
    private String picPath = "";
    private String groupIds;
    /**
     * Scheduled send time in "yyyy-MM-dd HH:mm:00" form, or empty when scheduling is switched off.
     */
    private String scheduleTime;
    /**
     * Passed to every RequestUtil call as the target for its result message, and also used by the
     * upload callbacks to report success or failure.
     */
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    /**
     * Whether each voice slot is currently playing; toggled by the play button and set false by
     * the completion callback.
     */
    private boolean[] isPlayings = new boolean[3];
    private String[] audioUrls = new String[3];
    private MediaPlay[] mediaPlays = new MediaPlay[3];
    /**
     * Image upload tasks started by the current publish, kept so that cancelAllTasks can stop them
     * all when any upload fails or the fragment is destroyed.
     */
    private Set<ImageFileUploadTask> taskCollection;
    /**
     * Number of photos in list that have a non-null local path, i.e. the number of image upload
     * tasks actually started.
     */
    private int upCount;
    /**
     * Per-slot tick counter advanced by the playback timer every second; it selects the frame of
     * the play animation.
     */
    private int[] picIndexs = new int[3];
    /**
     * Play-animation frames; index 2 doubles as the icon shown when playback is paused or stopped.
     */
    private int[] audioPlays = new int[]{R.drawable.ms_icon_voice_play0, R.drawable.ms_icon_voice_play1,
            R.drawable.ms_icon_voice_play};
    private VoicePlayBar[] voicePlayBars = new VoicePlayBar[3];
    private int[] voice_play = new int[]{R.id.voice_bar_0, R.id.voice_bar_1, R.id.voice_bar_2};
    /**
     * One Timer per slot driving the play animation; created in initData and replaced each time a
     * slot starts playing.
     */
    private Timer[] timers;
    /**
     * The playback timers tick on a background thread, so they post here to change the play icon
     * on the main thread.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                int position = (int) msg.obj;
                // The frame index cycles through (picIndexs - 1) % 3: ticks 1, 2, 3, 4 give frames
                // 0, 1, 2, 0.
                voicePlayBars[position].getImgPlay().setImageResource(audioPlays[(picIndexs[position] - 1) % 3]);
                // Once the slot is no longer playing, because it was stopped or its completion
                // callback ran, the icon is reset to the paused frame and the slot's timer is
                // cancelled, which ends the ticks.
                if (!isPlayings[position]) {
                    voicePlayBars[position].getImgPlay().setImageResource(audioPlays[2]);//暂停状态
                    timers[position].cancel();
                }
            }
        }
    };
    TimerTask[] tasks = new TimerTask[3];
    /**
     * Which date field opened the picker: 0 for the deadline, 1 for the schedule time; getDate
     * uses it to apply the 7 to 22 o'clock rule only to the schedule.
     */
    private int clickDatePositon = 0;
    private String audioPath = "";
    /**
     * Local file path of each recorded clip; a blank entry marks a free slot.
     */
    private String[] audioPaths = new String[3];
    private String imgUrl = "";
    private String audioUrl = "";
    private String[] imgUrls = new String[3];

    // 权限请求码
    private static final int PERMISSION_RECORD_AUDIO = 1;
    private static final int PUBLISH_AUDIO_COMPLETE = 2;
    private static final int PUBLISH_HOMEWORK_COMPLETE = 3; //作业发表
    private static final int PUBLISH_PIC_COMPLETE = 4; //图片发表完成
    private static final int PERMISSION_CAMERA = 3;
    public final int REQUEST_CODE_RECEIVER = 13;
    private static final int PUBLISH_FAIL_COMPLETE = 5; //作业失败


    /**
     * Handles request results and upload outcomes posted to weakRequestHandler, dispatching on
     * msg.what.
     */
    @Override
    protected void handlerRequestResult(android.os.Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case CLASS_COURSE_COMPLETE:
                final Bundle classData1 = msg.getData();
                // The reply parsers put tokenValid=true when the server reports tokenValid "0"; in
                // that case the server's state text (or the default message) is shown and the
                // application is told that the token is no longer usable, and nothing else is
                // done.
                boolean isTokenValid1 = classData1.getBoolean("tokenValid", false);
                if (isTokenValid1) {
                    String state = classData1.getString("state", "Token 失效，请重新登录");
                    Toast.makeText(getActivity(), state, Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                    return;
                }
                // Fills the subject with the teacher's course and uses it in the content hint,
                // e.g. a course of X gives the hint "X作业"; a blank course leaves the field as it
                // was.
                course = classData1.getString("course");
                if (!StringUtils.isBlank(course)) {
                    txtSubject.setText(course);
                    editText.setHint(course + "作业");
                }

                break;
            // Codes 300 and 600 arrive for failed requests; both only release the publishing guard
            // and show an error.
            case 300:
                isPublishing = false;
                Toast.makeText(getActivity(), "服务器出错", Toast.LENGTH_SHORT).show();
                break;
            case 600:
                isPublishing = false;
                Toast.makeText(getActivity(), "服务器出错或网络异常", Toast.LENGTH_SHORT).show();
                break;
            // Sent by onPublish with obj 4 just before the uploads start, to show the "publishing"
            // progress dialog.
            case 100:
                int msgDo = (int) msg.obj;
                if (msgDo == 4) {
                    RequestUtil.showDialog(getActivity(), "正在发布...");
                }
                break;
            case PUBLISH_HOMEWORK_COMPLETE:
                final Bundle data = msg.getData();
                boolean isTokenValid = data.getBoolean("tokenValid", false);
                if (isTokenValid) {
                    String state = data.getString("state", "Token 失效，请重新登录");
                    Toast.makeText(getActivity(), state, Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                    return;
                }
                // Success: the progress dialog is closed, the guard released, a confirmation
                // dialog shown, and the whole form reset through clearHomeWorkResult.
                RequestUtil.disDialog();
                isPublishing = false;
                MaterialResultDialogUtil.showDialog(getActivity(), "布置成功，同时已通过手机短信的形式下发", "确定");
                clearHomeWorkResult();
                break;
            case PUBLISH_FAIL_COMPLETE:
                RequestUtil.disDialog();
                isPublishing = false;
                Toast.makeText(getActivity(), "服务器出错或网络异常", Toast.LENGTH_SHORT).show();
                break;
            // All images are uploaded, but the request is sent only if the voice uploads are also
            // done; otherwise the last voice success sends it.
            case PUBLISH_PIC_COMPLETE:
                if (upFile == upCountAll) {//全部成功
                    publishHomeWorkRequest(PUBLISH_HOMEWORK_COMPLETE);
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the views are looked up later through getView() in initView.
        return inflater.inflate(R.layout.ms_activity_publish_homework, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before initData, because initData reads txtSubject and sets adapters
        // and date defaults on views that initView looks up.
        initView();//这个要写到上面
        initData();
    }




    /**
     * Checks the form in order (publish not already running, subject chosen, text or attachments
     * present, receiver chosen, deadline and schedule valid), stops at the first failure with a
     * toast, and otherwise starts the uploads or sends the request directly.
     */
    @Override
    public void onPublish() {
        if (isPublishing) {
            Toast.makeText(getActivity(), "正在发布作业，请稍后点击", Toast.LENGTH_SHORT).show();
            return;
        }
        reciever = getChooseClass();
        if (txtSubject != null) {
            course = txtSubject.getText().toString();
        }
        if (StringUtils.isBlank(course)) {
            Toast.makeText(getActivity(), "请选择学科", Toast.LENGTH_SHORT).show();
            return;
        }
        // Blank text is allowed as long as at least one photo or voice clip is attached;
        // getAllCount counts both.
        if (StringUtils.isBlank(editText.getText().toString().trim()) && getAllCount() == 0) {//有图片并且有图片信息要放行
            Toast.makeText(getActivity(), "请添加内容", Toast.LENGTH_SHORT).show();
            return;
        }
        if (txtSendto.getText().toString().trim().length() == 0) {
            Toast.makeText(getActivity(), "请选择接收人", Toast.LENGTH_SHORT).show();
            return;
        }

        // The picker text "yyyy年MM月dd日 HH:mm" becomes "yyyy-MM-dd HH:mm:00": 年 and 月 turn into
        // dashes, seconds are appended, and 日 is dropped, leaving the form that compare_now_date
        // parses.
        if (isAudioHomeWork) {
            String enDate = endDatetime.getText().toString();
            enDate = enDate.replace("年", "-");
            enDate = enDate.replace("月", "-") + ":00";
            enDate = enDate.replace("日", "");
            deadLine = enDate;
        } else {
            deadLine = "";
        }

        // The deadline must lie strictly more than 60 minutes after now: with now at 10:00, a
        // deadline of 11:00 is refused and 11:01 is accepted.
        if (isAudioHomeWork && !compare_now_date(getNowDate(), deadLine, 1000 * 60 * 60)) {
            Toast.makeText(getActivity(), "截止日期需要比当前日期至少晚60分钟", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isSchedule) {
            String scheDate = scheduleDatetime.getText().toString();
            scheDate = scheDate.replace("年", "-");
            scheDate = scheDate.replace("月", "-") + ":00";
            scheDate = scheDate.replace("日", "");
            scheduleTime = scheDate;
        } else {
            scheduleTime = "";
        }

        // The schedule check goes through DateUtil with a margin of 1000 ms, after the same text
        // conversion as the deadline.
        if (isSchedule && !DateUtil.compare_now_date(DateUtil.getNowDate(), scheduleTime, 1000)) {
            Toast.makeText(getActivity(), "定时时间需要晚于当前时间", Toast.LENGTH_SHORT).show();
            return;
        }
        // Asks the handler to show the progress dialog before any upload starts.
        android.os.Message message = new android.os.Message();
        message.what = 100;
        message.obj = 4;
        weakRequestHandler.sendMessage(message);
        // Counters are reset before the uploads start, since the upload callbacks compare them
        // against upCountAll.
        upFile = 0;
        upAudioFail = 0;
        upCountAll = getAllCount();
        isPublishing = true;
        // Both calls only start asynchronous work; the request is sent later from whichever
        // completion callback finishes the set.
        upLoadAudio();
        upLoadImage();
        // With no photos and no voice clips there is no upload callback to send the request, so it
        // is sent here at once.
        if (list.size() <= 0 && getAllCountAudio() == 0) {
            publishHomeWorkRequest(PUBLISH_HOMEWORK_COMPLETE);
        }
    }

    /**
     * Returns the number of voice clips plus the number of photos; as a side effect it leaves
     * upCountAll holding the voice count, which onPublish then overwrites with the returned total.
     */
    private int getAllCount() {
        upCountAll = 0;
        for (int i = 0; i < VOICE_COUNT; i++) {
            if (!StringUtils.isBlank(audioPaths[i])) {
                upCountAll++;
            }
        }
        return upCountAll + list.size();
    }

    /**
     * Counts the slots that hold a recorded clip path.
     */
    private int getAllCountAudio() {
        int audio_count = 0;
        for (int i = 0; i < VOICE_COUNT; i++) {
            if (!StringUtils.isBlank(audioPaths[i])) {
                audio_count++;
            }
        }
        return audio_count;
    }

    /**
     * Starts one upload task per photo that has a local path, after clearing the results of any
     * earlier publish. The listener receives the photo's index in list, so each uploaded path can
     * be tagged with it.
     */
    private void upLoadImage() {
        if (list.size() > 0) {
            upCount = 0;
            listUp.clear();
            taskCollection.clear();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getPhotoPath() != null) {
                    upCount++;
                    ImageFileUploadTask imageFileUploadTask = new ImageFileUploadTask();
                    imageFileUploadTask.setOnUploadListener(new OnImageUploadListenerImp(i + ""));
                    imageFileUploadTask.execute(list.get(i).getPhotoPath(), "path");
                    taskCollection.add(imageFileUploadTask);
                }
            }
        }
    }

    /**
     * Starts one upload per filled voice slot. The slot index is passed to upLoadFile and comes
     * back as position, so each returned URL lands in the matching audioUrls entry.
     */
    private void upLoadAudio() {
        for (int i = 0; i < 3; i++) {
            if (!StringUtils.isBlank(audioPaths[i])) {
                AudioUploadUtil audioUploadUtil = new AudioUploadUtil();
                audioUploadUtil.setMyListener(new AudioUploadUtil.onUpLoadCompleteListener() {
                    @Override
                    public void onUpLoadSuccess(int position, String audio_url) {
                        // Each success raises the shared counter; the success that makes upFile
                        // equal upCountAll sends the homework request.
                        audioUrls[position] = audio_url;
                        upFile++;
                        if (upFile == upCountAll) {//全部成功
                            publishHomeWorkRequest(PUBLISH_HOMEWORK_COMPLETE);
                        }
                    }

                    @Override
                    public void onUpLoadFailure() {
                        upAudioFail++;
                        // The first voice upload that fails cancels the image uploads and sends
                        // the failure message once.
                        if (upAudioFail == 1) {
                            cancelAllTasks();
                            weakRequestHandler.sendEmptyMessage(PUBLISH_FAIL_COMPLETE);
                        }
                    }

                });
                audioUploadUtil.upLoadFile(i, audioPaths[i]);
            }
        }
    }

    @Override
    public void onListener() {

    }

    /**
     * Looks up the views and attaches the listeners for the text counter, schedule and
     * spoken-homework switches, the recording popup, the three voice bars, the subject chooser,
     * the class grid and the photo grid.
     */
    private void initView() {

        myPhotoGridView = (MyGridView) getView().findViewById(R.id.gridview_photo);
        tvCount = (TextView) getView().findViewById(R.id.tv_count);
        editText = (EditText) getView().findViewById(R.id.homework_send_content);
        // Shows the character count in tvCount and caps the input at 500 characters.
        EditChangedListener editChangedListener = new EditChangedListener(tvCount, editText);
        editChangedListener.setCharMaxNum(500);
        editText.addTextChangedListener(editChangedListener);

        RelativeLayout relativeLayout = (RelativeLayout) getView().findViewById(R.id.rl_choose_subject);
        txtSendto = (TextView) getView().findViewById(R.id.txt_send_to);
        rlSend = (RelativeLayout) getView().findViewById(R.id.rl_send);
        rlSend.setOnClickListener(this);
        imgVoice = (ImageView) getView().findViewById(R.id.img_voice);
        imgPhoto = (ImageView) getView().findViewById(R.id.img_photo);

        endDatetime = (EditText) getView().findViewById(R.id.edt_enddate);

        scheduleSwitch = (SlideSwitch) getView().findViewById(R.id.switch_schedule_time);
        scheduleDatetime = (EditText) getView().findViewById(R.id.edt_schedule_date);
        lySchedule = (LinearLayout) getView().findViewById(R.id.ly_schedule);
        lySchedule.setVisibility(View.GONE);
        scheduleSwitch.setState(false);

        TextView txtPublish = (TextView) getView().findViewById(R.id.txt_publish);
        txtPublish.setBackgroundDrawable(SelectorUtil.createSelector(getActivity(), R.color.green_alphabet_normal, R.color.green_alphabet_pressed, DisplayUtil.dip2px(4)));
        txtPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPublish();
            }
        });

        //开关添加监听
        scheduleSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                // The schedule picker row is shown only while the switch is on; isSchedule decides
                // whether onPublish reads and checks the time.
                isSchedule = true;
                lySchedule.setVisibility(View.VISIBLE);
            }

            @Override
            public void close() {
                isSchedule = false;
                lySchedule.setVisibility(View.GONE);
            }
        });

        //录音


        showRecordPopupWindow = new ShowRecordPopupWindow(getActivity());
        // Closing the popup while recording clicks the record button, which runs its stop branch
        // so that the clip is finished and its bar shown.
        showRecordPopupWindow.setDiListenter(new ShowRecordPopupWindow.dismissListenter() {
            @Override
            public void onDismiss() {
                if (isRecording) {
                    //点击停止录音
                    showRecordPopupWindow.getImgRecord().performClick();
                }
            }
        });
        showRecordPopupWindow.getTxtTip().setText("点击按钮开始录音");
        showRecordPopupWindow.getImgRecord().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click toggles between starting and stopping a recording.
                isRecording = !isRecording;
                Log.e("btnRecord", isRecording + "");
                if (isRecording) {
                    showRecordPopupWindow.getTxtTip().setText("点击按钮录音结束");
                    //开始录音
                    for (int i = 0; i < 3; i++) {
                        if (StringUtils.isBlank(audioPaths[i])) {
                            voiceBarPosition = i;
                            break;
                        }
                    }
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                    Date date = new Date();
                    String dateTimeStr = sdf.format(date);
                    // The file name is the timestamp followed by the slot number, e.g. slot 1
                    // gives RECORD_PATH + "yyyy-MM-dd-HH-mm-ss1.mp3".
                    audioPaths[voiceBarPosition] = Constant.RECORD_PATH + dateTimeStr + voiceBarPosition + ".mp3";
                    mp3Recorder.setSavePath(audioPaths[voiceBarPosition]);
                    try {
                        mp3Recorder.startRecording();
                        showRecordPopupWindow.getImgRecord().setImageResource(R.drawable.ms_icon_recording);
                    } catch (IOException e) {
                    }

                } else {
                    try {
                        showRecordPopupWindow.getTxtTip().setText("点击按钮开始录音");
                        showRecordPopupWindow.getImgRecord().setImageResource(R.drawable.ms_icon_record_start);
                        // After stopping, the slot's player is pointed at the new file and asked
                        // for its duration; the bar becomes visible only when the prepared
                        // callback delivers the formatted duration.
                        mp3Recorder.stopRecording();
                        mediaPlays[voiceBarPosition].setMediaPath(audioPaths[voiceBarPosition]);
                        mediaPlays[voiceBarPosition].getMediaDuration();
                        mediaPlays[voiceBarPosition].setMyPreparedListener(new MediaPlay.onMyPreparedListener() {
                            @Override
                            public long onPrepared(int duration, String formatDuration) {
                                voicePlayBars[voiceBarPosition].getTvDuration().setText(formatDuration);
                                voicePlayBars[voiceBarPosition].setVisibility(View.VISIBLE);
                                return 0;
                            }
                        });
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        //点击弹出录音框
        imgVoice.setOnClickListener(this);

        //音频条的初始化
        for (int i = 0; i < 3; i++) {
            // Each bar's delete and play buttons carry their slot index as a tag, so the shared
            // click handlers know which slot was pressed.
            voicePlayBars[i] = (VoicePlayBar) getView().findViewById(voice_play[i]);
            voicePlayBars[i].getImgBtnDel().setTag(i);
            voicePlayBars[i].getImgPlay().setTag(i);
            voicePlayBars[i].getImgBtnDel().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deleting removes the recorded file, blanks the path and URL so the slot
                    // counts as free, and hides the bar.
                    int position = (int) view.getTag();
                    if (!StringUtils.isBlank(audioPaths[position])) {
                        mediaPlays[position].delMp3(audioPaths[position]);//文件删除
                    }
                    audioPaths[position] = "";
                    audioUrls[position] = "";//地址也需要做该操作
                    voicePlayBars[position].setVisibility(View.GONE);
                }


            });
            //监听音频播放
            voicePlayBars[i].getImgPlay().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starting a different slot while another plays stops the other one first and
                    // posts its index so its icon returns to the paused frame.
                    int position = (int) view.getTag();
                    if (lastPlayPosition != position && isPlayings[lastPlayPosition]) {
                        isPlayings[lastPlayPosition] = !isPlayings[lastPlayPosition];
                        mediaPlays[lastPlayPosition].playStop();
                        android.os.Message message = new android.os.Message();
                        message.what = 1;//UI显示
                        message.obj = lastPlayPosition;
                        myHandler.sendMessage(message);
                    }
                    lastPlayPosition = position;
                    // Toggles this slot; true starts playback with a fresh timer, false stops it
                    // and lets the next timer tick reset the icon.
                    isPlayings[position] = !isPlayings[position];
                    if (isPlayings[position]) {
                        mediaPlays[position].setMyAudioCompleteListener(new MediaPlay.onMyAudioCompleteListener() {
                            @Override
                            public void onCompletion() {
                                // When playback ends by itself the flag is cleared, and the next
                                // timer tick resets the icon and cancels the timer.
                                isPlayings[position] = false;
                            }
                        });
                        mediaPlays[position].setMediaPath(audioPaths[position]);
                        mediaPlays[position].playMedia();
                        // Any timer left from an earlier play of this slot is cancelled before a
                        // new one is made, so only one timer animates each slot.
                        if (timers[position] != null) {
                            timers[position].cancel();
                        }
                        timers[position] = new Timer();
                        tasks[position] = new TimerTask() {
                            @Override
                            public void run() {
                                android.os.Message message = new android.os.Message();
                                message.what = 1;
                                message.obj = position;
                                picIndexs[position]++;
                                myHandler.sendMessage(message);
                            }
                        };
                        // First tick after 10 ms, then one per second; each tick advances
                        // picIndexs and asks myHandler to redraw the icon.
                        timers[position].schedule(tasks[position], 10, 1000);
                    } else {
                        mediaPlays[position].playStop();
                    }
                }
            });

            voicePlayBars[i].getRlPlay().setTag(i);
            // Clicking anywhere on the bar's play area acts as a click on its play button.
            voicePlayBars[i].getRlPlay().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    voicePlayBars[position].getImgPlay().performClick();
                }
            });
        }

        //点击选择学科
        txtSubject = (TextView) getView().findViewById(R.id.txt_choose_subject);
        // The spoken-homework switch shows the deadline row and makes onPublish send a deadline
        // and speaking "1".
        slideSwitch = (SlideSwitch) getView().findViewById(R.id.switch_audio);
        final LinearLayout lydealine = (LinearLayout) getView().findViewById(R.id.ly_deadline);
        lydealine.setVisibility(View.GONE);
        slideSwitch.setState(false);
        //开关添加监听
        slideSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                isAudioHomeWork = true;
                lydealine.setVisibility(View.VISIBLE);
            }

            @Override
            public void close() {
                isAudioHomeWork = false;
                lydealine.setVisibility(View.GONE);
            }
        });
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ChooseSubjectActivity.class);
                intent.putExtra("GradeClassInfo", list);
                startActivityForResult(intent, REQUSET);
            }
        });
        //photo initiation
        imgPhoto.setOnClickListener(this);
        //初始化相关控件与数据
        list = new ArrayList<PhotoInfo>();
        listUp = new ArrayList<PhotoInfo>();

        myGridView = (MyGridView) getView().findViewById(R.id.grid_view_class);
        myGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Item clicks on the class grid toggle the check marks through onClickItem.
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onClickItem(position);
            }
        });


        // Tapping a photo opens the preview screen at that photo with the whole selection.
        myPhotoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PhotoPreviewActivity.class);
                intent.putExtra("photo_list", list);
                intent.putExtra("photo_current", position);
                startActivity(intent);
            }


        });

    }

    /**
     * Creates the upload-task set, the three players, the timer array and the recorder, requests
     * the teacher's course, binds both grid adapters and sets the default deadline and schedule
     * times.
     */
    private void initData() {
        course = txtSubject.getText().toString();
        // 创建集合作为容器
        taskCollection = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            mediaPlays[i] = new MediaPlay();
        }
        timers = new Timer[3];
        mp3Recorder = new Mp3Recorder();
        mp3Recorder.setOnFinishedRecordListener(new Mp3Recorder.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath) {
            }
        });
        listClass = new ArrayList<>();
        //班级的初始化
        initCourseRequest(CLASS_COURSE_COMPLETE);
        // The adapter shares listClass, so checking items in onClickItem only needs
        // notifyDataSetChanged to redraw.
        classGridViewAdapter = new ClassGridViewAdapter(getActivity(), listClass);
        myGridView.setAdapter(classGridViewAdapter);
        myHomeWorkGridViewAdapter = new MyHomeWorkGridViewAdapter(getActivity(), list);
        myPhotoGridView.setAdapter(myHomeWorkGridViewAdapter);

        initSettingDate();
        initScheduleSettingDate();


    }


    /**
     * Sets the deadline field to 18:00 on the next day and makes a click on it open a date-time
     * picker limited to the next 30 days.
     */
    public void initSettingDate() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        String currentTime = sdf.format(date);//用于判断

        System.out.println(currentTime);
        Calendar calendar = Calendar.getInstance();
        try {
            // Formatting and parsing back with a date-only pattern drops the time of day, so the
            // calendar starts at midnight of today before one day is added.
            calendar.setTime(sdf.parse(currentTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String tomorrow1 = sdf.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, 1);//把日期往后增加一天.整数往后推,负数往前移动
        String tomorrow = sdf.format(calendar.getTime()); //这个时间就是日期往后推一天的结果

        // 默认截止时间
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        Date date2 = null;
        try {
            date2 = sdf2.parse(tomorrow + " 18:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        final String timeDate = sdf2.format(date2);

        endDatetime.setText(timeDate);
        // Opens the picker on the default deadline; the picked value is written into endDatetime
        // by the dialog.
        endDatetime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickDatePositon = 0;
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                        getActivity(), timeDate, PublishHomeworkOnFragment.this);
                dateTimePicKDialog.dateTimePicKDialog(endDatetime, true);

                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                String currentTime = sdf.format(date);
                Calendar calendar = Calendar.getInstance();
                try {
                    calendar.setTime(sdf.parse(currentTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The selectable range runs from the current minute to the same minute 30 days
                // later.
                dateTimePicKDialog.getDatePicker().setMinDate(calendar.getTime().getTime());
                calendar.add(Calendar.DAY_OF_YEAR, 30);//最多可选30天后
                String tomorrow = sdf.format(calendar
                        .getTime());
                dateTimePicKDialog.getDatePicker().setMaxDate(
                        calendar.getTime().getTime());


            }
        });

    }

    /**
     * Sets the schedule field to the current time and makes a click on it open a picker starting
     * at the current time and limited to 30 days ahead.
     */
    public void initScheduleSettingDate() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        String timeDate = sdf.format(date);

        scheduleDatetime.setText(timeDate);
        scheduleDatetime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the schedule field as the caller so that getDate applies the allowed-hours
                // check.
                clickDatePositon = 1;
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                String timeDate = sdf.format(date);
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                        getActivity(), timeDate, PublishHomeworkOnFragment.this);
                dateTimePicKDialog.dateTimePicKDialog(scheduleDatetime, true);

                Calendar calendar = Calendar.getInstance();
                try {
                    calendar.setTime(sdf.parse(timeDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                dateTimePicKDialog.getDatePicker().setMinDate(calendar.getTime().getTime());
                calendar.add(Calendar.DAY_OF_YEAR, 30);//最多可选30天后
                String tomorrow = sdf.format(calendar
                        .getTime());
                dateTimePicKDialog.getDatePicker().setMaxDate(
                        calendar.getTime().getTime());


            }
        });
    }


    /**
     * Rebuilds the gallery configuration so that the current selection is preselected, then offers
     * gallery or camera in an action sheet.
     */
    private void showActionSheet() {
        initGallery();//每次调用都新建一次
        getActivity().setTheme(R.style.ActionSheetStyleiOS7);
        ActionSheet.createBuilder(getActivity(), getFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("打开相册", "拍照")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Button 0 opens the multi-select gallery, button 1 the camera; both
                        // report back through mOnHanlderResultCallback.
                        switch (index) {
                            case 0:
                                GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, GalleryFinal.getCoreConfig().getFunctionConfig(), mOnHanlderResultCallback);
                                break;
                            case 1:
                                GalleryFinal.openCamera(REQUEST_CODE_CAMERA, GalleryFinal.getCoreConfig().getFunctionConfig(), mOnHanlderResultCallback);
                                break;
                        }
                    }
                }).show();
    }


    /**
     * Receives the picker result for both gallery and camera requests.
     */
    final GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList != null) {
                // The result replaces the whole selection; earlier photos stay only if they were
                // still selected in the picker, which starts with list preselected.
                list.clear();
                list.addAll(resultList);
                myHomeWorkGridViewAdapter.notifyDataSetChanged();
            }


        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Maximum number of photos the picker lets the user select.
     */
    private static int SELECT_MAXSIZE = 6;

    /**
     * Configures GalleryFinal with multi-select up to SELECT_MAXSIZE, square crop, rotation and
     * preview, with the camera inside the picker off, and preselects the current photos; it also
     * initializes the image loader used for thumbnails.
     */
    private void initGallery() {
        ThemeConfig theme = ThemeConfig.GRAY;
        ThemeConfig.Builder themeBuilder = new ThemeConfig.Builder();
        themeBuilder.build();
        FunctionConfig.Builder builder = new FunctionConfig.Builder();
        builder.setEnableCamera(false);
        builder.setEnableEdit(false);
        builder.setEnableCrop(true);
        builder.setEnableRotate(true);
        builder.setCropSquare(true);
        builder.setEnablePreview(true);
        builder.setMutiSelectMaxSize(SELECT_MAXSIZE);
        builder.setSelected(list);

        FunctionConfig functionConfig = builder.build();

        UILImageLoader imageLoader = new UILImageLoader();
        UILPauseOnScrollListener pauseOnScrollListener = new UILPauseOnScrollListener(false, true);

        CoreConfig coreConfig = new CoreConfig.Builder(getActivity(), imageLoader, theme)
                .setFunctionConfig(functionConfig)
                .setPauseOnScrollListener(pauseOnScrollListener)
                .setNoAnimcation(false)
                .build();
        GalleryFinal.init(coreConfig);
        initImageLoader(getActivity());
    }

    /**
     * Sets up the Universal Image Loader singleton with lowered thread priority, one cached size
     * per image in memory, a 50 MiB disk cache named by MD5 hashes and last-in-first-out loading.
     */
    private void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs(); // Remove for release app
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }


    /**
     * Hides the keyboard using the content field's window token.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Cancels every image upload task started by the current publish; called on any upload failure
     * and on destroy.
     */
    public void cancelAllTasks() {
        if (taskCollection != null) {
            for (ImageFileUploadTask task : taskCollection) {
                task.cancel(false);
            }
        }
    }

    /**
     * Collects the result of one image upload; id is the photo's index in list as text.
     */
    private class OnImageUploadListenerImp implements ImageFileUploadTask.onImageFileUploadListener {
        private String id;

        OnImageUploadListenerImp(String id) {
            this.id = id;
        }

        @Override
        public void onUploadComplete(String path) {
            // A null path means no file name came back, and the upload is neither counted nor
            // reported.
            if (path == null) {
                return;
            }
            // Callbacks for several images can run close together, so adding to listUp and
            // counting are done under the listUp lock.
            synchronized (listUp) {
                PhotoInfo photoInfo = new PhotoInfo();
                photoInfo.setPhotoId(Integer.valueOf(id));
                photoInfo.setPhotoPath(path);
                listUp.add(photoInfo);
                Log.e("url", path);
                upFile++;
                // When every started image task has reported a path, the handler checks whether
                // the voice uploads are finished too before sending the request.
                if (listUp.size() == upCount) {
                    //全部上传成功
                    weakRequestHandler.sendEmptyMessage(PUBLISH_PIC_COMPLETE);
                }
            }
        }


        @Override
        public void transferred(int num) {

        }

        @Override
        public void onUploadFailed() {
            cancelAllTasks();
            weakRequestHandler.sendEmptyMessage(PUBLISH_FAIL_COMPLETE);
        }
    }

    /**
     * Dispatches clicks: the voice icon starts the recording permission flow, the photo icon the
     * camera permission flow, and the receiver row opens the receiver chooser.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_voice:
                startRecording();
                break;
            case R.id.img_photo:
                beforeTakePhoto();
                break;
            case R.id.rl_send:
                Intent i = new Intent(getActivity(), ChooseReceiverActivity.class);
                // 携带 一个标志位来表示  是否是从布置作业页面跳转过去的
                i.putExtra("isFromPublishHomeWork", true);
                startActivityForResult(i, REQUEST_CODE_RECEIVER);
                break;
        }
    }

    /**
     * Wraps showActionSheet in a camera permission request with a denial toast, a rationale dialog
     * that asks the system again, and a dialog for when the user chose not to be asked again.
     */
    private void beforeTakePhoto() {
        PermissionRequest request = new PermissionRequest(PERMISSION_CAMERA, Manifest.permission.CAMERA,
                new Runnable() {
                    @Override
                    public void run() {
                        showActionSheet();
                    }
                }, new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getActivity(), "因为无法获取摄像机的权限，操作无法正常进行", Toast.LENGTH_SHORT).show();
            }
        });
        request.configDeniedDialog(getActivity(), "权限提醒", "为了使用摄像机拍照，我们需要通过您的许可", null,
                new Runnable() {
                    @Override
                    public void run() {
                        // Asks the system for the permission again from the rationale dialog,
                        // using this fragment as the result target.
                        FragmentCompat.requestPermissions(PublishHomeworkOnFragment.this, // 请求系统权限相关的界面
                                new String[]{request.getPermission()},
                                request.getRequestCode());
                    }
                });
        request.configNoLongerAskDialog(getActivity(),
                "权限提醒",
                "因为无法获取摄像机的权限，操作无法正常进行，请开启摄像机权限后再进行操作\n\n设置路径：系统设置-优学通-权限",
                null);
        requestPermission(request);
    }

    /**
     * Wraps showing the recording popup in a microphone permission request, with the same denial,
     * rationale and no-longer-ask dialogs as the camera flow.
     */
    private void startRecording() {
        // 录音之前需要去后台获取录音权限
        PermissionRequest request = new PermissionRequest(PERMISSION_RECORD_AUDIO, Manifest.permission.RECORD_AUDIO,
                new Runnable() {// 获取权限成功后执行录音
                    @Override
                    public void run() {
                        // The popup is anchored to the view hair_growth and shown at the bottom
                        // centre of the screen.
                        showRecordPopupWindow.showAtLocation((View) PublishHomeworkOnFragment.this
                                .getView().findViewById(R.id.hair_growth), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                }, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), "因为无法获取录音的权限，操作无法正常进行", Toast.LENGTH_SHORT).show();
            }
        });
        request.configDeniedDialog(getActivity(), "权限提醒", "为了录音，我们需要通过您的许可", null,
                new Runnable() {
                    @Override
                    public void run() {
                        FragmentCompat.requestPermissions(PublishHomeworkOnFragment.this, // 请求系统权限相关的界面
                                new String[]{request.getPermission()},
                                request.getRequestCode());
                    }
                });
        request.configNoLongerAskDialog(getActivity(),
                "权限提醒",
                "因为无法获取录音的权限，操作无法正常进行，请开启录音权限后再进行操作\n\n设置路径：系统设置-优学通-权限",
                null);
        requestPermission(request);
    }

    /**
     * Builds the HomeWork/send request from the form fields and the uploaded file names, and posts
     * the reply to the handler under msgWhat.
     */
    public void publishHomeWorkRequest(int msgWhat) {
        isPublishing = true;
        String listUpImages = getListUpImages();
        String listUpAudios = getListUpAudios();
        // speaking is "1" for spoken homework and "0" otherwise.
        String setSpeeking = "0";
        if (isAudioHomeWork) {
            setSpeeking = "1";
        }
        // The request body is built with single-quote delimiters, so quotes in the content are
        // escaped as &#39; to keep the string intact.
        String content = editText.getText().toString().trim().replace("\\", "\\\\")
                .replace("\r", "\\r").replace("\n", "\\n").replace("'", "&#39;");
        // The body uses single quotes around every value; title is always empty and receipt always
        // 0.
        String jsonStr = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() +
                "','title':'" + "" + "','groupIds':'" + groupIds + "','classIds':'" + classIds +
                "','studentIds':'" + studentIds + "','content':'" + content + "','subject':'" +
                course + "','pictures':'" + listUpImages + "','voices':'" + listUpAudios +
                "','deadline':'" + deadLine + "','receipt':'" + 0 + "','schedule':'" + scheduleTime
                + "','speaking':'" + setSpeeking + "'}";
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle bundle = new Bundle();
                // The reply parser only marks an expired token; any other reply yields an empty
                // bundle, which the handler treats as success.
                if (jsonObject.has("tokenValid")) {
                    String valid = jsonObject.getString("tokenValid");
                    if ("0".equals(valid)) {
                        bundle.putBoolean("tokenValid", true);
                        if (jsonObject.has("state")) {
                            bundle.putString("state", jsonObject.getString("state"));
                        }
                        return bundle;
                    }
                }
                return bundle;
            }

        };
        // The token header is the role's mobile number and the session token joined by an
        // underscore.
        String mobile_token = RequestUtil.getRoleMobile(MyApplication.getInstance())+"_"+ MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWithToken(weakRequestHandler, "HomeWork/send", jsonStr, "2_0_0", mobile_token,  msgWhat, parseJsonInterfaceListener);
    }

    /**
     * Requests the role's classes and course; the parser returns them under "List" as ItemClass
     * entries with id and name, and under "course".
     */
    public void initListDataRequest(int msgWhat) {
        String jsonStr = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle bundle = new Bundle();
                if (jsonObject.has("tokenValid")) {
                    String valid = jsonObject.getString("tokenValid");
                    if ("0".equals(valid)) {
                        bundle.putBoolean("tokenValid", true);
                        if (jsonObject.has("state")) {
                            bundle.putString("state", jsonObject.getString("state"));
                        }
                        return bundle;
                    }
                }
                String level;
                level = jsonObject.getString("course");

                List<ItemClass> classList = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray("classInfo");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    ItemClass itemClass = new ItemClass();
                    itemClass.setId(object.getInt("id"));
                    itemClass.setClassName(object.getString("name"));
                    classList.add(itemClass);

                }
                // The class list goes into the bundle as Serializable, so the receiving code reads
                // it back under the same key.
                bundle.putSerializable("List", (Serializable) classList);
                bundle.putString("course", level);
                return bundle;
            }

        };
        String mobile_token = RequestUtil.getRoleMobile(MyApplication.getInstance())+"_"+ MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWithToken(weakRequestHandler, "class/findClassByRole", jsonStr, "2_0_0", mobile_token, msgWhat, parseJsonInterfaceListener);
    }

    /**
     * 获取教师的任教科目
     */
    public void initCourseRequest(int msgWhat) {
        // Requests the courses the teacher teaches; the parser returns the server's "course" text
        // under the same key.
        String jsonStr = "{'teacherId':'" + RequestUtil.getRoleId() + "'}";
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle bundle = new Bundle();
                if (jsonObject.has("tokenValid")) {
                    String valid = jsonObject.getString("tokenValid");
                    if ("0".equals(valid)) {
                        bundle.putBoolean("tokenValid", true);
                        if (jsonObject.has("state")) {
                            bundle.putString("state", jsonObject.getString("state"));
                        }
                        return bundle;
                    }
                }
                String gradeName;
                gradeName = jsonObject.getString("course");
                bundle.putString("course", gradeName);
                return bundle;
            }

        };
        String mobile_token = RequestUtil.getRoleMobile(MyApplication.getInstance())+"_"+ MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWithToken(weakRequestHandler, "teacher/course/find", jsonStr, "2_0_0", mobile_token, msgWhat, parseJsonInterfaceListener);
    }

    /**
     * Item 0 is the "select all" entry: clicking it checks or unchecks every item. Any other click
     * toggles one item, then item 0 is checked exactly when all other items are checked, e.g.
     * checking the last of three unchecked classes also checks item 0.
     */
    private void onClickItem(int position) {
        if (position == 0) {
            if (listClass.get(0).isChecked()) {
                for (ItemClass model : listClass) {
                    model.setChecked(false);
                }
            } else {
                for (ItemClass model : listClass) {
                    model.setChecked(true);
                }
            }
        } else {
            listClass.get(position).setChecked(!listClass.get(position).isChecked());
        }
        //判断子节点，如果全部为true则全选勾上
        boolean isAllTrue = true;
        for (int i = 1; i < listClass.size(); i++) {
            if (!listClass.get(i).isChecked()) {
                isAllTrue = false;
                break;
            }
        }
        if (isAllTrue) {
            listClass.get(0).setChecked(true);
        } else {
            listClass.get(0).setChecked(false);
        }
        classGridViewAdapter.notifyDataSetChanged();
    }

    /**
     * Joins the ids of the checked items, skipping item 0, with commas: checked ids 12 and 15 give
     * "12,15"; nothing checked gives "".
     */
    private String getChooseClass() {
        String replys = "";
        if (listClass != null) {
            for (int i = 1; i < listClass.size(); i++) {
                if (listClass.get(i).isChecked()) {
                    replys += listClass.get(i).getId() + ",";
                }
            }
        }
        if (replys.length() != 0) {
            replys = replys.substring(0, replys.length() - 1);
        }
        return replys;

    }


    /**
     * 返回执行事件
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the subject chooser, which counts as success with result code 1000, and the
        // receiver chooser, which uses RESULT_OK; any other result leaves the form unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUSET: {
                // The chosen subject names fill the subject field, the course sent with the
                // homework and the content hint.
                if (resultCode == 1000) {
                    reciever = data.getStringExtra("KEY_SUBJECT_NAMES");
                    txtSubject.setText(data.getStringExtra("KEY_SUBJECT_NAMES"));
                    course = data.getStringExtra("KEY_SUBJECT_NAMES");
                    editText.setHint(data.getStringExtra("KEY_SUBJECT_NAMES") + "作业");
				}
                break;
            }
            case REQUEST_CODE_RECEIVER:

                if (resultCode == Activity.RESULT_OK) {
                    // The receiver chooser returns group, class and student ids separately, plus
                    // the text shown in the receiver row.
                    groupIds = data.getExtras().getString("KEY_GROUPIDS");
                    classIds = data.getExtras().getString("KEY_CLASSIDS");
                    studentIds = data.getExtras().getString("KEY_STUIDS");
                    String text = data.getExtras().getString("KEY_TEXT");
                    txtSendto.setText(text + "");
                }
                break;
        }
    }

    /**
     * Returns true only when nowDate plus time milliseconds is strictly earlier than deadline;
     * equal or later gives false. Both strings must be "yyyy-MM-dd HH:mm:ss", and a string that
     * does not parse also gives false.
     */
    public boolean compare_now_date(String nowDate, String deadline,
                                    long time) {
        boolean isTrue = false;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {

            Date dtNowDate = df.parse(nowDate);
            Date dt2 = df.parse(deadline);

            // With time set to one hour, now at 10:00 and a deadline at 11:00, the sum equals the
            // deadline, so the result is false.
            if (dtNowDate.getTime() + time > dt2.getTime()) {
                System.out.println("dt1 大于 date2");
                isTrue = false;
            } else if (dtNowDate.getTime() + time < dt2.getTime()) {
                System.out.println("dt1小于date2");
                isTrue = true;
            } else {
                System.out.println("dt1等于date2");
                isTrue = false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return isTrue;
    }


    /**
     * Current time in the "yyyy-MM-dd HH:mm:ss" form that compare_now_date expects.
     */
    public String getNowDate() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime = sdf.format(date);//用于判断
        System.out.println(currentTime);
        return currentTime;
    }

    /**
     * Joins the uploaded image paths with ";", keeping only the text after the last "=", in the
     * order the uploads finished: "x?f=a.jpg" and "x?f=b.jpg" give "a.jpg;b.jpg".
     */
    private String getListUpImages() {
        String urls = "";
        for (int i = 0; i < listUp.size(); i++) {
            String url = listUp.get(i).getPhotoPath();
            // 只保留 "=" 后的文件名
            if (url.contains("=")) {
                url = url.substring(url.lastIndexOf("=") + 1);
            }
            urls += url + ";";
        }
        if (urls.length() != 0) {
            urls = urls.substring(0, urls.length() - 1);
        }
        return urls;
    }

    /**
     * Builds the voices field in slot order from the returned URLs, keeping the text after the
     * last "="; a slot whose URL is null or contains no "=" (such as the "" left by deleting a
     * clip) is left out.
     */
    private String getListUpAudios() {
        String urls = "";
        for (int i = 0; i < VOICE_COUNT; i++) {
            String url = audioUrls[i];
            if (url != null) {
                if (url.contains("=")) {
                    url = url.substring(url.lastIndexOf("=") + 1);
                    urls += url + ";";
                }
            }
        }

        if (urls.length() != 0) {
            urls = urls.substring(0, urls.length() - 1);
        }
        return urls;
    }

    /**
     * Resets the form after a successful publish: text, voice clips, photos, upload counters,
     * class checks, receivers and both switches.
     */
    public void clearHomeWorkResult() {
        //清空输入框内的内容
        editText.setText("");
        //音频条与文件信息删除
        for (int i = 0; i < 3; i++) {
            if (voicePlayBars[i].getVisibility() == View.VISIBLE) {
                // Clicking the delete button reuses its handler, so each visible clip's file, path
                // and URL are removed the same way as a manual delete.
                voicePlayBars[i].getImgBtnDel().performClick();
            }
        }
        //清除图片
        list.clear();
        myHomeWorkGridViewAdapter.notifyDataSetChanged();
        //信息置空
        upFile = 0;
        upAudioFail = 0;
        upCount = 0;
        upCountAll = 0;
        listUp.clear();
        taskCollection.clear();
        // Turning the switches off by setState only; the isAudioHomeWork and isSchedule flags are
        // changed by the switches' listeners.
        slideSwitch.setState(false);
        for (ItemClass model : listClass) {
            model.setChecked(false);
        }
        classGridViewAdapter.notifyDataSetChanged();
        txtSendto.setText("");
        scheduleSwitch.setState(false);
        classIds = "";
        studentIds = "";
        groupIds = "";

    }

    /**
     * Stops the image uploads, all playback and animation timers, and a recording still in
     * progress, then drops the recorder.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelAllTasks();
        for (int i = 0; i < 3; i++) {
            if (null != mediaPlays[i]) {
                mediaPlays[i].playStop();
            }
            if (null != timers && null != timers[i]) {
                timers[i].cancel();
            }
        }
        if (isRecording) {
            try {
                mp3Recorder.stopRecording();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (mp3Recorder != null) {
            mp3Recorder = null;
        }
    }

    @Override
    public void getDate(int pos, Date date) {
        //计划发布的时间需要处于7~22点之间
        if (clickDatePositon == 1) {
            // For the schedule field, a picked time before 07:00 or from 22:00 on is rejected: the
            // field is reset to the current time and a toast asks for a time between 7 and 22
            // o'clock, e.g. 21:59 passes and 22:00 does not.
            if (date.getHours() < 7 || date.getHours() >= 22) {
                initScheduleSettingDate();
                Toast.makeText(getActivity(), "请选择7点到22点之间的时间", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
