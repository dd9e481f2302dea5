/*
 * Runs the screen where a teacher writes a homework post, attaches up to three recorded voice
 * clips and gallery or camera photos, picks a subject and target classes, and sends it. Recording
 * and playback work in three parallel slots: audioPaths, audioUrls, mediaPlays, voicePlayBars,
 * timers and the other per-slot arrays. Publishing first validates the form, then starts every
 * audio and image upload. The counters upFile and upCountAll track them until the last callback
 * posts PUBLISH_PIC_COMPLETE. Then publishHomeWorkRequest sends the collected URLs. Server and
 * upload results come back as Message codes that handlerRequestResult dispatches through
 * weakRequestHandler.
 */
package com.zalterix.moments.fragment;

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

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.PhotoPreviewActivity;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.toolsfinal.StringUtils;

import com.app.activity.setting.messagesecurity.DateTimePickDialogUtil;
import com.app.activity.setting.messagesecurity.SettingDateListener;
import com.app.core.BaseFragment;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.gartatra.util.Constant;
import com.tortator.core.RequestUtil;
import com.tortator.service.MediaPlay;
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

public class PublishHomeworkFragment extends BaseFragment implements View.OnClickListener, PublishActivity.OnPublishBtnListener, SettingDateListener {
    /**
     * Message codes that are posted to weakRequestHandler and dispatched in handlerRequestResult.
     * The code 100 with obj 4, sent by onPublish, is handled there as well and shows the progress
     * dialog.
     */
    private static final int CLASS_COURSE_COMPLETE = 1;
    private static final int PUBLISH_AUDIO_COMPLETE = 2;
    private static final int PUBLISH_HOMEWORK_COMPLETE = 3;
    private static final int PUBLISH_PIC_COMPLETE = 4;
    private static final int PUBLISH_AUDIO_FAILURE = 5;
    /**
     * Request code used when starting ChooseSubjectActivity. onActivityResult compares against the
     * same value written out as 0x000001.
     */
    public static final int REQUSET = 0x000001;
    private MyGridView myPhotoGridView;

    private final int REQUEST_CODE_CAMERA = 1000;//选择拍摄的requestCode
    private final int REQUEST_CODE_GALLERY = 1001;//选择相册的requestCode
    /**
     * Photos picked through the gallery or camera. The photo grid adapter reads this list
     * directly. Each successful pick replaces its whole content, and its size counts toward the
     * upload total in getAllCount.
     */
    private ArrayList<PhotoInfo> list;
    private MyHomeWorkGridViewAdapter myHomeWorkGridViewAdapter;
    /**
     * Upper bound handed to the gallery's multi-select in initGallery.
     */
    private static int SELECT_MAXSIZE = 6;

    /**
     * Comma-separated class ids, which onPublish rebuilds from the class grid just before sending.
     * onActivityResult also assigns it.
     */
    private String reciever = "";
    private String course = "";
    private String picPath = "";
    /**
     * Sent as the deadline field. For audio homework it holds the picker text converted to
     * yyyy-MM-dd HH:mm:ss; otherwise it is an empty string.
     */
    private String deadLine;

    private Set<ImageFileUploadTask> taskCollection;// 记录当前用户要上传的任务

    /**
     * Shared by the gallery and camera openers in showActionSheet. On success the picked photos
     * replace list. Because initGallery preselects the current list, earlier picks normally come
     * back in resultList. A null result leaves list untouched.
     */
    final GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList != null) {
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
    private MyGridView myGridView;
    /**
     * Backs the class grid. After the class request completes, index 0 holds the synthetic
     * all-classes entry with id 0 and the real classes follow, so selection code starts counting
     * at 1.
     */
    private List<ItemClass> listClass;
    private ClassGridViewAdapter classGridViewAdapter;
    private EditText editText;
    private TextView txtSubject;
    private SlideSwitch slideSwitch;
    /**
     * Receives server responses and upload callbacks and routes them to handlerRequestResult.
     */
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    private ImageView imgVoice;
    private ImageView imgPhoto;
    /**
     * Holds the uploaded images as PhotoInfo objects. photoId is the photo's index in list and
     * photoPath is the returned URL. Its monitor also guards upFile in the audio callbacks, so
     * image and audio completions cannot both miss the final count.
     */
    private ArrayList<PhotoInfo> listUp;
    /**
     * upFile counts finished audio and image uploads, and upCountAll is the expected total from
     * getAllCount. Publishing fires when they become equal. upcount counts image tasks actually
     * started.
     */
    private int upFile;
    private int upCountAll;
    private int upcount;

    private RelativeLayout lyPlayAudio;
    private ShowRecordPopupWindow showRecordPopupWindow;
    /**
     * Slot being recorded. It is set when recording starts and read when it stops and in the
     * prepared callback that reveals the bar.
     */
    private int voiceBarPosition;

    private EditText endDatetime;
    /**
     * Toggled by the record button. The popup dismiss listener and onDestroy check it so a running
     * recording gets stopped.
     */
    private boolean isRecording;
    private Mp3Recorder mp3Recorder;
    /**
     * Follows the slide switch. When true, the deadline row is visible, the deadline is required
     * and checked, and speaking is sent as 1.
     */
    private boolean isAudioHomeWork;
    /**
     * Slot most recently toggled for playback, starting at 0. The play handler uses it to stop a
     * different slot before starting a new one.
     */
    private int lastPlayPosition;
    /**
     * Per-slot state, indexed 0 to VOICE_COUNT-1, alongside the arrays below. A blank audioPaths
     * entry marks a free slot, and audioUrls holds the server URL once that slot's upload
     * succeeds.
     */
    private boolean[] isPlayings = new boolean[VOICE_COUNT];
    private boolean isPlaying;
    private String[] audioUrls = new String[VOICE_COUNT];
    private MediaPlay[] mediaPlays=new MediaPlay[VOICE_COUNT];
    /**
     * Static, so it is initialized when the class loads, before any instance field initializer
     * above sizes an array with it.
     */
    private static int VOICE_COUNT = 3;
    private int[] picIndexs = new int[VOICE_COUNT];
    /**
     * Playback animation frames. The handler cycles indexes 0, 1 and 2, and index 2 doubles as the
     * idle icon.
     */
    private int[] audioPlays = {R.drawable.ms_icon_voice_play0,
            R.drawable.ms_icon_voice_play1, R.drawable.ms_icon_voice_play};
    private VoicePlayBar[] voicePlayBars = new VoicePlayBar[VOICE_COUNT];
    private int[] voice_play = {R.id.voice_bar_0, R.id.voice_bar_1, R.id.voice_bar_2};
    /**
     * Drives the per-slot play animation. Each timer tick posts what=1 with the slot number as
     * obj. Stop actions post the same message so the icon resets.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int position = (int) msg.obj;
                // picIndexs is incremented before every tick message. The values 1, 2, 3 and 4
                // show frames 0, 1, 2 and then 0 again, through (n-1)%3.
                voicePlayBars[position].getImgPlay().setImageResource(audioPlays[(picIndexs[position] - 1) % 3]);
                // Once the slot is no longer playing, because it was stopped or its completion
                // listener ran, the icon goes idle and the timer is cancelled. The animation
                // therefore ends on the first tick after playback ends.
                if (!isPlayings[position]) {
                    voicePlayBars[position].getImgPlay().setImageResource(audioPlays[2]);
                    timers[position].cancel();
                }
            }
        }
    };
    private Timer[] timers;
    TimerTask[] tasks = new TimerTask[VOICE_COUNT];
    private String audioPath = "";
    private String[] audioPaths = new String[VOICE_COUNT];
    private String imgUrl = "";
    private String audioUrl = "";
    private String[] imgUrls = new String[VOICE_COUNT];

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case CLASS_COURSE_COMPLETE:
                Bundle bData = msg.getData();
                if (bData.getBoolean("tokenValid", false)) {
                    String state = bData.getString("state", "Token 失效，请重新登录");
                    Toast.makeText(getActivity(), state, Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    course = bData.getString("course");
                    // Cleared before refilling so a repeated class load does not duplicate
                    // entries.
                    listClass.clear();
                    if (!StringUtils.isBlank(course)) {
                        txtSubject.setText(course);
                    }
                    // Synthetic all-classes header with id 0. onClickItem uses it to select or
                    // clear everything, and getChooseClass skips it.
                    ItemClass itemClass = new ItemClass();
                    itemClass.setId(0);
                    itemClass.setClassName("全部班级");
                    listClass.add(itemClass);
                    // The ItemClass list parsed by initListDataRequest under the key List.
                    listClass.addAll((List<ItemClass>) bData.get("List"));
                    classGridViewAdapter.notifyDataSetChanged();
                }
                break;
            // Posted by onPublish with obj 4 to show the publishing dialog before uploads begin.
            // Other obj values do nothing here.
            case 100:
                int index = (int) msg.obj;
                if (index == 4) {
                    RequestUtil.showDialog(getActivity(), "正在发布...");
                }
                break;

            case PUBLISH_HOMEWORK_COMPLETE:
                Bundle bundle = msg.getData();
                if (bundle.getBoolean("tokenValid", false)) {
                    String state = bundle.getString("state", "Token 失效，请重新登录");
                    Toast.makeText(getActivity(), state, Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    // The dialog opened in case 100 is closed here on success, and then the form
                    // is reset for the next post.
                    RequestUtil.disDialog();
                    MaterialResultDialogUtil.showDialog(getActivity(), "布置成功，同时已通过手机短信的形式下发", "确定");
                    clearHomeWorkResult();
                }
                break;
            case PUBLISH_PIC_COMPLETE:
                // The senders already compare upFile with upCountAll, and the check is repeated
                // here before sending the publish request.
                if (upFile==upCountAll){
                    publishHomeWorkRequest(PUBLISH_HOMEWORK_COMPLETE);
                }
                break;
            case PUBLISH_AUDIO_FAILURE:
                // An audio failure stops the image tasks too, so the post is not sent with missing
                // voice clips.
                cancelAllTasks();
                RequestUtil.disDialog();
                Toast.makeText(getActivity(), "语音上传失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initData, because initData reads txtSubject, myGridView,
        // myPhotoGridView and endDatetime, which initView assigns.
        View view = inflater.inflate(R.layout.ms_fragment_publish_homework, null);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onPublish() {
        reciever = getChooseClass();
        course = txtSubject.getText().toString();

        if (StringUtils.isBlank(course)) {
            Toast.makeText(getActivity(), "请选择学科", Toast.LENGTH_SHORT).show();
        } else if (getAllCountAudio() == 0 && list.isEmpty() && StringUtils.isBlank(editText.getText().toString().trim())) {
            Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isBlank(reciever)) {
            Toast.makeText(getActivity(), "请选择班级", Toast.LENGTH_SHORT).show();
        } else {
            if (isAudioHomeWork){
                // Converts the picker text from yyyy年MM月dd日 HH:mm to yyyy-MM-dd HH:mm and appends
                // :00. This matches the pattern that compare_now_date and getNowDate use.
                deadLine=endDatetime.getText().toString().replace("年", "-").replace("月", "-").replace("日", "")+":00";
            }else {
                deadLine="";
            }
            // The deadline must be strictly more than 3,600,000 ms (60 minutes) after now. A
            // deadline exactly one hour ahead is rejected.
            if (isAudioHomeWork && !compare_now_date(getNowDate(), deadLine, 60 * 60 * 1000)) {
                Toast.makeText(getActivity(), "截止日期需要比当前日期至少晚60分钟", Toast.LENGTH_SHORT).show();
            } else {
                // The dialog is shown through the handler with code 100 and obj 4.
                Message msg = new Message();
                msg.what = 100;
                msg.obj = 4;
                weakRequestHandler.sendMessage(msg);
                // Reset before any upload starts, since the upload callbacks increment it and
                // compare it with upCountAll.
                upFile = 0;

                // For example, two recorded slots and three photos give an upCountAll of 5.
                upCountAll = getAllCount();
                // The audio uploads are started before the image uploads. Each upload reports back
                // through its listener, and whichever one brings upFile up to upCountAll triggers
                // publishing.
                upLoadAudio();
                upLoadImage();
                // With no voice clips and no photos, no upload callback would ever fire, so the
                // request is sent directly. In that case getListUpImages and getListUpAudios work
                // on whatever listUp and audioUrls hold at that moment.
                if (list.size() <= 0&&getAllCountAudio()==0) {
                publishHomeWorkRequest(PUBLISH_HOMEWORK_COMPLETE);
                }

            }

        }
    }

    /**
     * Counts non-blank audio slots into the upCountAll field and returns that count plus
     * list.size(). onPublish then stores the returned total back into upCountAll.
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
     * Number of slots that hold a local recording, counted from audioPaths.
     */
    private int getAllCountAudio() {
        int count = 0;
        for (int i = 0; i < VOICE_COUNT; i++) {
            if (!StringUtils.isBlank(audioPaths[i])) {
                count++;
            }
        }
        return count;
    }

    /**
     * Starts one ImageFileUploadTask per photo that has a path and tags each listener with the
     * photo's index in list. listUp and taskCollection are emptied first so results from an
     * earlier publish are not mixed in.
     */
    private void upLoadImage() {
        if (list.size() > 0) {
            upcount = 0;
            listUp.clear();
            taskCollection.clear();
            for (int i = 0; i < list.size(); i++) {
                // Photos with a null path start no task and are not counted in upcount.
                if (list.get(i).getPhotoPath() != null) {

                    upcount++;
                    ImageFileUploadTask uploadTask = new ImageFileUploadTask();
                    // The index travels as a string and becomes PhotoInfo.photoId in
                    // onUploadComplete.
                    uploadTask.setOnUploadListener(new OnImageUploadListenerImp(i + ""));
                    uploadTask.execute(list.get(i).getPhotoPath(), "path");
                    taskCollection.add(uploadTask);
                }
            }
        }
    }

    /**
     * Starts one AudioUploadUtil per non-blank slot. The slot index passed to upLoadFile comes
     * back in onUpLoadSuccess, so each URL lands in its own slot of audioUrls.
     */
    private void upLoadAudio() {
        for (int i = 0; i < 3; i++) {
            if (!StringUtils.isBlank(audioPaths[i])) {
                AudioUploadUtil audioUploadUtil = new AudioUploadUtil();
                audioUploadUtil.setMyListener(new AudioUploadUtil.onUpLoadCompleteListener() {
                    @Override
                    public void onUpLoadSuccess(int index, String url) {
                        audioUrls[index] = url;
                        // Locked on listUp, the same monitor the image callback uses, so the
                        // increment and the equality check happen as one step.
                        synchronized (listUp) {
                            upFile++;
                            // Whichever upload finishes last, audio or image, posts the single
                            // completion message that leads to the publish request.
                            if (upFile==upCountAll){
                                weakRequestHandler.sendEmptyMessage(PUBLISH_PIC_COMPLETE);
                            }
                        }
                    }

                    @Override
                    public void onUpLoadFailure() {
                        // Posts the failure code. handlerRequestResult then cancels the image
                        // tasks and closes the dialog.
                        weakRequestHandler.sendEmptyMessage(PUBLISH_AUDIO_FAILURE);
                    }
                });
                audioUploadUtil.upLoadFile(i, audioPaths[i]);
            }
        }
    }

    /**
     * Finds the views and wires the record popup, the three voice bars, the audio switch, the
     * subject chooser and both grids. It also creates list and listUp.
     */
    private void initView(View view) {
        myPhotoGridView = (MyGridView) view.findViewById(R.id.gridview_photo);
        editText = (EditText) view.findViewById(R.id.homework_send_content);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_choose_subject);
        imgVoice = (ImageView) view.findViewById(R.id.img_voice);
        imgPhoto = (ImageView) view.findViewById(R.id.img_photo);
        endDatetime = (EditText) view.findViewById(R.id.edt_enddate);
        showRecordPopupWindow = new ShowRecordPopupWindow(getActivity());
        // If the popup is dismissed while recording, a click on the record button runs its stop
        // branch. That stops the recorder and shows the clip's bar.
        showRecordPopupWindow.setDiListenter(new ShowRecordPopupWindow.dismissListenter() {
            @Override
            public void onDismiss() {
                if (isRecording) {
                    showRecordPopupWindow.getImgRecord().performClick();
                }
            }
        });
        showRecordPopupWindow.getTxtTip().setText("点击按钮开始录音");
        showRecordPopupWindow.getImgRecord().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag flips first, so the branch below tells whether this click starts or
                // stops a recording.
                isRecording = !isRecording;
                Log.e("btnRecord", isRecording + "");
                if (isRecording) {
                    // 开始录音
                    showRecordPopupWindow.getTxtTip().setText("点击按钮录音结束");
                    // Takes the first slot whose audioPaths entry is blank. Slots freed by delete
                    // are reused in index order.
                    int freeSlot = -1;
                    for (int i = 0; i < 3; i++) {
                        if (StringUtils.isBlank(audioPaths[i])) {
                            freeSlot = i;
                            break;
                        }
                    }
                    // All three slots are full, so the toggle is undone and the tip text is
                    // restored.
                    if (freeSlot < 0) {
                        isRecording = false;
                        showRecordPopupWindow.getTxtTip().setText("点击按钮开始录音");
                        Toast.makeText(getActivity(), "最多录制3条语音", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    voiceBarPosition = freeSlot;
                    String nowTemp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
                            .format(new Date());
                    // The file name is the second-resolution timestamp plus the slot digit plus
                    // .mp3, so recordings made in the same second in different slots still get
                    // distinct files.
                    audioPaths[voiceBarPosition] = Constant.RECORD_PATH + nowTemp+voiceBarPosition + ".mp3";
                    mp3Recorder.setSavePath(audioPaths[voiceBarPosition]);
                    try {
                        // The recording icon is shown only if startRecording returns without
                        // throwing.
                        mp3Recorder.startRecording();
                        showRecordPopupWindow.getImgRecord().setImageResource(R.drawable.ms_icon_recording);
                    } catch (IOException e) {
                    }
                } else {
                    // 录音结束
                    try {
                        showRecordPopupWindow.getTxtTip().setText("点击按钮开始录音");
                        showRecordPopupWindow.getImgRecord().setImageResource(R.drawable.ms_icon_record_start);
                        mp3Recorder.stopRecording();

                        // Loads the new file's duration. The bar is made visible in the prepared
                        // callback, once the duration text is available.
                        mediaPlays[voiceBarPosition].setMediaPath(audioPaths[voiceBarPosition]);
                        mediaPlays[voiceBarPosition]
                                .getMediaDuration();

                        mediaPlays[voiceBarPosition]
                                .setMyPreparedListener(new MediaPlay.onMyPreparedListener() {

                                    @Override
                                    public long onPrepared(int duration,
                                                           String showTime) {
                                        voicePlayBars[voiceBarPosition].getTvDuration()
                                                .setText(showTime);
                                        voicePlayBars[voiceBarPosition]
                                                .setVisibility(View.VISIBLE);
                                        return 0;
                                    }
                                });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Each bar's delete button, play icon and row carry the slot number as a tag, so one
        // shared listener shape serves all three slots.
        for (int i = 0; i < 3; i++) {
            voicePlayBars[i] = (VoicePlayBar) view.findViewById(voice_play[i]);
            voicePlayBars[i].getImgBtnDel().setTag(i);
            voicePlayBars[i].getImgPlay().setTag(i);
            voicePlayBars[i].getImgBtnDel().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            int position = (int) v.getTag();
                            // The recorded file is removed only when the slot has one. The path
                            // and the uploaded URL are then cleared, which frees the slot for the
                            // next recording.
                            if (!StringUtils.isBlank(audioPaths[position])) {
                                mediaPlays[position].delMp3(audioPaths[position]);
                            }
                            audioPaths[position] = "";
                            audioUrls[position]="";
                            voicePlayBars[position].setVisibility(View.GONE);
                        }
                    });
            voicePlayBars[i].getImgPlay().setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            final int position = (int) v.getTag();

                            // Starting a different slot first stops the one still playing. The
                            // message lets the handler reset that slot's icon and cancel its
                            // timer.
                            if (lastPlayPosition != position) {
                                if (isPlayings[lastPlayPosition]) {
                                    isPlayings[lastPlayPosition] = !isPlayings[lastPlayPosition];
                                    mediaPlays[lastPlayPosition].playStop();
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = lastPlayPosition;
                                    myHandler.sendMessage(msg);
                                }
                            }
                            lastPlayPosition = position;
                            // The toggle decides whether this click plays or stops the tapped
                            // slot.
                            isPlayings[position] = !isPlayings[position];
                            if (isPlayings[position]) {

                                // 播放
                                mediaPlays[position].setMyAudioCompleteListener(
                                        new MediaPlay.onMyAudioCompleteListener() {

                                            @Override
                                            public void onCompletion() {
                                                isPlayings[position] = false;
                                            }
                                        });

                                mediaPlays[position].setMediaPath(audioPaths[position]);
                                mediaPlays[position].playMedia();


                                // A cancelled java.util.Timer cannot take new tasks, so a fresh
                                // Timer is created for each play and the previous one is
                                // cancelled.
                                if (timers[position] != null) {
                                    timers[position].cancel();
                                }
                                timers[position] = new Timer();
                                tasks[position] = new TimerTask() {

                                    @Override
                                    public void run() {
                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.obj = position;
                                        picIndexs[position]++;
                                        myHandler.sendMessage(msg);
                                    }
                                };
                                // The first animation tick comes after 10 ms and the next ones
                                // every 1000 ms.
                                timers[position].schedule(tasks[position], 10, 1000);
                            } else {
                                //停止
                                mediaPlays[position].playStop();
                            }

                        }
                    });
            voicePlayBars[i].getRlPlay().setTag(i);
            // Tapping anywhere on the row behaves like tapping the play icon.
            voicePlayBars[i].getRlPlay().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    voicePlayBars[position].getImgPlay().performClick();
                }
            });

        }
        txtSubject = (TextView) view.findViewById(R.id.txt_choose_subject);
        slideSwitch = (SlideSwitch) view.findViewById(R.id.switch_audio);
        LinearLayout lydealine=(LinearLayout)view.findViewById(R.id.ly_deadline);
        // The deadline row starts hidden to match the switch's initial off state. The open and
        // close callbacks below keep the two in step.
        lydealine.setVisibility(View.GONE);
        slideSwitch.setState(false);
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

        // Opens the subject chooser and passes the current photo list as an extra. The result is
        // handled in onActivityResult under REQUSET.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), ChooseSubjectActivity.class);
                intent.putExtra("GradeClassInfo", (ArrayList<PhotoInfo>) list);
                startActivityForResult(intent, REQUSET);

            }
        });
        imgVoice.setOnClickListener(this);
        imgPhoto.setOnClickListener(this);
        // Both lists are created here, before initData builds the photo adapter on list and before
        // any upload or gallery callback can touch them.
        list = new ArrayList<PhotoInfo>();
        listUp = new ArrayList<PhotoInfo>();
        myGridView = (MyGridView) view.findViewById(R.id.grid_view_class);
        myGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                onClickItem(position);
            }
        });
        // Opens the preview on the full photo list, starting at the tapped position.
        myPhotoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent=new Intent(getActivity(),
                        PhotoPreviewActivity.class);
                intent.putExtra("photo_list", list);
                intent.putExtra("photo_current", position);
                startActivity(intent);
            }
        });

    }

    /**
     * Creates the upload set, the three players and timers, and the recorder. It requests the
     * teacher's classes and attaches the grid adapters, then sets the default deadline.
     */
    private void initData() {
        course = txtSubject.getText().toString();
        taskCollection = new HashSet<ImageFileUploadTask>();
        for (int i = 0; i < 3; i++) {
            mediaPlays[i]= new MediaPlay();
        }
        // One Timer per slot, kept null until a slot is first played. onDestroy checks for null
        // before cancelling.
        timers=new Timer[3];
        mp3Recorder = new Mp3Recorder();
        mp3Recorder
                .setOnFinishedRecordListener(new Mp3Recorder.OnFinishedRecordListener() {

                    @Override
                    public void onFinishedRecord(String filePath) {
                    }
                });

        listClass = new ArrayList<ItemClass>();
        // listClass exists before the request is issued, because handlerRequestResult fills it and
        // then notifies classGridViewAdapter.
        initListDataRequest(CLASS_COURSE_COMPLETE);

        classGridViewAdapter = new ClassGridViewAdapter(getActivity(), listClass);
        myGridView.setAdapter(classGridViewAdapter);
        myHomeWorkGridViewAdapter = new MyHomeWorkGridViewAdapter(getActivity(), list);
        myPhotoGridView.setAdapter(myHomeWorkGridViewAdapter);
        initSettingDate();

    }

    @Override
    public void onListener() {

    }

    /**
     * Builds the default deadline by formatting the current time to the minute, adding 3 hours and
     * then 1 day, so it is 27 hours ahead. For example, a current time of 10:42 gives 13:42 on the
     * following day. The result is written in the yyyy年MM月dd日 HH:mm form that onPublish converts.
     */
    public void initSettingDate() {
        Date date = new Date();// 取时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        String newDate = formatter.format(date);
        System.out.println(newDate);
        Calendar calendar = Calendar.getInstance();
        try {
            // Formatting and parsing again drops the seconds, so the default lands on a whole
            // minute.
            calendar.setTime(formatter.parse(newDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.add(Calendar.HOUR_OF_DAY, 3);// 往后推3小时
        date = calendar.getTime();
        newDate = formatter.format(date);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        date = calendar.getTime(); // 再往后推一天的结果
        final String nextDate_1 = formatter.format(date);
        endDatetime.setText(nextDate_1);
        // The picker opens with the default value as its starting point and writes the chosen
        // value into endDatetime.
        endDatetime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DateTimePickDialogUtil(getActivity(), nextDate_1, PublishHomeworkFragment.this).dateTimePicKDialog(endDatetime, true);
            }
        });
    }

    /**
     * Rebuilds the GalleryFinal config and then shows a two-button sheet. The button index decides
     * between the multi-select gallery and the camera, and both report to
     * mOnHanlderResultCallback.
     */
    private void showActionSheet() {
        initGallery();
        getActivity().setTheme(R.style.ActionSheetStyleiOS7);
        ActionSheet.createBuilder(getActivity(), getChildFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("打开相册", "拍照")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Index 0 is the first other-button title, the album, and index 1 is the
                        // camera.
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
     * Runs before every sheet is shown, so the preselected photos always match the current list.
     * GalleryFinal.init stores the config that showActionSheet reads back through getCoreConfig().
     */
    private void initGallery() {
        //设置主题
        ThemeConfig theme = ThemeConfig.GRAY;
        ThemeConfig theme1 = new ThemeConfig.Builder()//配置主题
                .build();
        //配置功能
        FunctionConfig.Builder configBuilder = new FunctionConfig.Builder();
        configBuilder.setEnableCamera(false);//是否开启拍照
        configBuilder.setEnableEdit(false);//是否开启编辑
        configBuilder.setEnableCrop(true);//是否开启裁切
        configBuilder.setEnableRotate(true);//是否开启旋转功能
        configBuilder.setCropSquare(true);//裁切如果开启的话，是否要裁切成正方形
        configBuilder.setEnablePreview(true);//是否开启预览功能
        configBuilder.setMutiSelectMaxSize(SELECT_MAXSIZE);//配置多选数量

        // Marks the photos already in list as selected when the gallery opens.
        configBuilder.setSelected((ArrayList<PhotoInfo>) list);//添加过滤集合
        FunctionConfig functionConfig = configBuilder.build();

        //配置imageloader
        UILImageLoader imageloader = new UILImageLoader();
        UILPauseOnScrollListener listener = new UILPauseOnScrollListener(false, true);
        CoreConfig coreConfig = new CoreConfig.Builder(getActivity(), imageloader, theme)
                .setFunctionConfig(functionConfig)
                .setPauseOnScrollListener(listener)
                .setNoAnimcation(false)
                .build();
        GalleryFinal.init(coreConfig);
        initImageLoader(getActivity());
    }

    /**
     * Configures the global Universal Image Loader used by the gallery's UILImageLoader. It uses a
     * 50 MiB disk cache with MD5 file names, most recent requests first, and below-normal thread
     * priority.
     */
    private void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
    }

    private void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),
                0);
    }

    /**
     * Receives one image task's result. The id is the photo's index in list, captured when the
     * task is created.
     */
    private class OnImageUploadListenerImp implements ImageFileUploadTask.onImageFileUploadListener {

        String id;

        OnImageUploadListenerImp(String id) {
            this.id = id;
        }

        @Override
        public void transferred(int progress) {

        }

        @Override
        public void onUploadComplete(String uploadedUrl) {
            // A null URL returns without counting, so it does not advance upFile.
            if (uploadedUrl == null) {
                return;
            }
            // listUp and upFile are updated under the listUp monitor. upcount is the number of
            // image tasks started. Once every audio and image upload has been counted, completion
            // is posted to the handler.
            synchronized (listUp) {
                PhotoInfo photoInfo = new PhotoInfo();
                photoInfo.setPhotoId(Integer.valueOf(id));
                photoInfo.setPhotoPath(uploadedUrl);
                listUp.add(photoInfo);
                Log.e("url", uploadedUrl);
                upFile++;
                if (upFile == upCountAll) {
                    weakRequestHandler.sendEmptyMessage(PUBLISH_PIC_COMPLETE);
                }
            }
        }

        @Override
        public void onUploadFailed() {
            cancelAllTasks();
            weakRequestHandler.sendEmptyMessage(200);
            weakRequestHandler.sendEmptyMessage(600);
        }

    }

    /**
     * Passes false to each task's cancel, so a task already running is not interrupted.
     */
    public void cancelAllTasks() {
        if (taskCollection != null) {
            for (ImageFileUploadTask task : taskCollection) {
                task.cancel(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_voice:

                showRecordPopupWindow.showAtLocation((View) getView().findViewById(
                        R.id.hair_growth), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                break;
            case R.id.img_photo:

                showActionSheet();


                break;

        }
    }

    /**
     * Builds the send request from the uploaded image and audio URLs, the text, the selected class
     * ids and the subject. It sends with the given result code, which onPublish and the
     * PUBLISH_PIC_COMPLETE case always set to PUBLISH_HOMEWORK_COMPLETE.
     */
    public void publishHomeWorkRequest(int what) {
        String images = getListUpImages();
        String audios = getListUpAudios();
        String isSppecking = "0";
        if (isAudioHomeWork) {
            isSppecking = "1";
        }
        String contents = editText.getText().toString().trim();
        // Backslashes are doubled first, so the backslashes added for \r and \n are not doubled
        // again. Single quotes become &#39; because every value below sits inside single quotes.
        contents=contents.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace("'", "&#39;");
        String params = "{'roleId':'" + RequestUtil.getRoleId()
                + "','roleType':'" + RequestUtil.getRoleType()
                + "','title':'" + ""
                + "','classIds':'" + reciever
                + "','content':'" + contents
                + "','subject':'" + course

                + "','pictures':'" + images

                + "','voices':'" + audios

                + "','deadline':'" + deadLine
                + "','speaking':'" + isSppecking
                + "'}";
        String url = "HomeWork/send";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle bundle = new Bundle();
                // A tokenValid of "0" from the server sets the bundle's tokenValid flag, which
                // sends handlerRequestResult down its token-expired branch. The state text goes
                // along when present.
                if (jsonObject.has("tokenValid") && "0".equals(jsonObject.getString("tokenValid"))) {
                    bundle.putBoolean("tokenValid", true);
                    if (jsonObject.has("state")) {
                        bundle.putString("state", jsonObject.getString("state"));
                    }
                }
                return bundle;
            }
        };
        // The user number is the role's mobile and the session token joined by an underscore, for
        // the token-checked request.
        String userNumber = RequestUtil.getRoleMobile(MyApplication.getInstance()) + "_" + MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWithToken(weakRequestHandler, url, params, "2_0_0", userNumber, what, listener);
    }

    /**
     * Asks for the role's classes and default subject. The parser turns classInfo entries with id
     * and name into ItemClass objects under List, and course under course, for the
     * CLASS_COURSE_COMPLETE case.
     */
    public void initListDataRequest(final int what) {
        String params = "{'roleId':'" + RequestUtil.getRoleId()
                + "','roleType':'" + RequestUtil.getRoleType() + "'}";
        String url = "class/findClassByRole";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle bundle = new Bundle();
                if (jsonObject.has("tokenValid") && "0".equals(jsonObject.getString("tokenValid"))) {
                    bundle.putBoolean("tokenValid", true);
                    if (jsonObject.has("state")) {
                        bundle.putString("state", jsonObject.getString("state"));
                    }
                } else {
                    String course = jsonObject.getString("course");

                    List list = new ArrayList<ItemClass>();
                    JSONArray array = jsonObject.getJSONArray("classInfo");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObjectClass = array.getJSONObject(i);
                        ItemClass itemClass = new ItemClass();
                        itemClass.setId(jsonObjectClass.getInt("id"));
                        itemClass.setClassName(jsonObjectClass.getString("name"));
                        list.add(itemClass);
                    }
                    bundle.putSerializable("List", (Serializable) list);
                    bundle.putString("course", course);
                }
                return bundle;
            }
        };
        String userNumber = RequestUtil.getRoleMobile(MyApplication.getInstance()) + "_" + MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWithToken(weakRequestHandler, url, params, "2_0_0", userNumber, what, listener);
    }

    /**
     * A tap on position 0 sets every entry to the opposite of the header's current state. Any
     * other tap toggles just that class. The header is then recomputed, so it is checked only when
     * every real class is.
     */
    private void onClickItem(int position) {
        if (position == 0) {
            if (listClass.get(0).isChecked()) {
                for (ItemClass itemClass : listClass) {
                    itemClass.setChecked(false);
                }
            } else {
                for (ItemClass item : listClass) {
                    item.setChecked(true);
                }
            }
        } else {
            listClass.get(position).setChecked(!listClass.get(position).isChecked());
        }
        // For example, with classes at positions 1 and 2 both checked, unchecking 2 clears the
        // header. Re-checking 2 sets it again.
        boolean isAllChoose = true;
        for (int i = 1; i < listClass.size(); i++) {
            if (!listClass.get(i).isChecked()) {
                isAllChoose = false;
                break;
            }
        }
        if (isAllChoose) {
            listClass.get(0).setChecked(true);
        } else {
            listClass.get(0).setChecked(false);
        }
        classGridViewAdapter.notifyDataSetChanged();
    }

    /**
     * Joins the ids of the checked classes after the header with commas and drops the trailing
     * one. Checked ids 12 and 15 give "12,15", and no selection gives an empty string, which
     * onPublish rejects.
     */
    private String getChooseClass() {
        String classStr = "";
        for (int i = 1; i < listClass.size(); i++) {
            if (listClass.get(i).isChecked()) {
                classStr += listClass.get(i).getId() + ",";
            }
        }
        if (classStr.length() != 0) {
            classStr = classStr.substring(0, classStr.length() - 1);
        }
        return classStr;
    }

    /**
     * When the chooser returns result code 1000 for this request, the KEY_SUBJECT_NAMES extra
     * becomes the subject label, course and reciever.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x000001 && resultCode == 1000) {
            reciever = data.getStringExtra("KEY_SUBJECT_NAMES");
            txtSubject.setText(data.getStringExtra("KEY_SUBJECT_NAMES"));
            course = data.getStringExtra("KEY_SUBJECT_NAMES");
        }
    }

    /**
     * Returns true only when nowTime plus min is strictly earlier than deadline. With min at
     * 3,600,000, a deadline exactly 60 minutes after now returns false and one 61 minutes after
     * returns true. Both strings must match yyyy-MM-dd HH:mm:ss, and a parse failure returns
     * false.
     */
    public boolean compare_now_date(String nowTime, String deadline, long min) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dt1 = df.parse(nowTime);
            Date dt2 = df.parse(deadline);
            if ((dt1.getTime() + min) > dt2.getTime()) {
                System.out.println("dt1 大于 date2");
                return false;
            } else if (dt1.getTime() + min < dt2.getTime()) {
                System.out.println("dt1小于date2");
                return true;
            } else {
                System.out.println("dt1等于date2");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void getDate(int flag, Date date) {

    }

    /**
     * Uses the same yyyy-MM-dd HH:mm:ss pattern that compare_now_date parses.
     */
    public String getNowDate() {
        Date date = new Date();// 取时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String newDate = formatter.format(date);
        System.out.println(newDate);
        return newDate;
    }

    /**
     * Joins the uploaded image URLs with semicolons and keeps only the text after the last "=" of
     * any URL that contains one, so "a=b=c" becomes "c". The order is the order in which uploads
     * completed, not the order of list.
     */
    private String getListUpImages() {
        String images = "";
        for (int i = 0; i < listUp.size(); i++) {
            String url = listUp.get(i).getPhotoPath();
            if (url.contains("=")){
                url=url.substring(url.lastIndexOf("=") + 1);
            }
            images += url + ";";
        }

        if (images.length() != 0) {
            images = images.substring(0, images.length() - 1);
        }
        return images;
    }

    /**
     * Takes only the slot URLs that contain "=", keeps the text after the last one, and joins them
     * with semicolons in slot order. Null or empty slots are skipped.
     */
    private String getListUpAudios() {
        String audios = "";
        for (int i = 0; i < VOICE_COUNT; i++) {
            String url = audioUrls[i];
            if (url!=null&&url.contains("=")){
                audios +=url.substring(url.lastIndexOf("=") + 1)+ ";";
            }

        }
        if (audios.length() != 0) {
            audios = audios.substring(0, audios.length() - 1);
        }
        return audios;
    }
    /**
     * Resets the form after a successful send. Clicking each visible bar's delete button removes
     * its file and clears the slot, and then the photos, counters, upload sets, audio switch and
     * class checks are reset as well.
     */
    public void clearHomeWorkResult(){
        editText.setText("");
        for (int i = 0; i <VOICE_COUNT; i++) {
            if (voicePlayBars[i].getVisibility() == View.VISIBLE) {
                voicePlayBars[i].getImgBtnDel().performClick();
            }
        }
        list.clear();
        myHomeWorkGridViewAdapter.notifyDataSetChanged();

        upFile = 0;
        upcount = 0;
        upCountAll = 0;
        listUp.clear();
        taskCollection.clear();
        slideSwitch.setState(false);
        for (ItemClass itemClass : listClass) {
            itemClass.setChecked(false);
        }
        classGridViewAdapter.notifyDataSetChanged();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelAllTasks();

        for (int i = 0; i <VOICE_COUNT ; i++) {
            if (mediaPlays[i]!=null){
                mediaPlays[i].playStop();
            }
            if (timers!=null && timers[i]!=null){
                timers[i].cancel();
            }
        }

        if (isRecording) {// 停止录音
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
}
