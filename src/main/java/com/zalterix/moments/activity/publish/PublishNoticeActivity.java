/*
 * A notice composer screen. The teacher enters a title and text, up to six photos and up to three
 * voice recordings, picks receivers on another screen, and can set a scheduled send time and a
 * read-receipt flag. Sending first uploads every recording and photo in parallel. Counters are
 * shared between the upload callbacks and the request handler, and only when the last upload
 * succeeds is the "notice/send" request built with the returned file names. Server replies come
 * back through weakRequestHandler into handlerRequestResult, keyed by the request id passed when
 * each request was started.
 */
package com.zalterix.moments.activity.publish;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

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
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.util.DateUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.Constant;
import com.tortator.core.RequestUtil;
import com.tortator.service.MediaPlay;
import com.altavio.frm.youxuetongs.messagemodel.ModelMainTabsActivity;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zalterix.moments.Loader.UILImageLoader;
import com.zalterix.moments.activity.BaseHideSoftWareActivity;
import com.zalterix.moments.activity.PublishActivity;
import com.zalterix.moments.activity.notice.NoticeTeaRoleActivity;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 发布通知
 * */
public class PublishNoticeActivity extends BaseHideSoftWareActivity implements PublishActivity.OnPublishBtnListener, View.OnClickListener, SettingDateListener {
    /**
     * Message ids checked in handlerRequestResult; several share a numeric value, and a switch on
     * msg.what matches whichever case carries that value.
     */
    private static final int CLASS_COURSE_COMPLETE = 1;        // 获取老师班级及课程完成
    private static final int PUBLISH_NOTICE_COMPLETE = 2;    // 发布信息完成
    private static final int PUBLISH_AUDIO_COMPLETE = 2;
    private static final int CHECK_ADMIN_COMPLETE = 1;        // 教师是否是班级管理员
    private static final int PUBLISH_PIC_COMPLETE = 4;        // 图片上传完成
    private static final int PUBLISH_FAIL_COMPLETE = 5;          // 文件上传失败
    private static final int MULTY_COMPLETE = 3;
    /**
     * Number of voice slots; it sizes audioPaths, audioUrls, mediaPlays, isPlayings, voicePlayBars
     * and the loops over them, and voice_play must list the same number of view ids.
     */
    private static int VOICE_COUNT = 3;                                   //录音条数


    private List<ItemClass> listClass;

    private MyGridView myPhotoGridView;

    private EditText edtTitle, edtContent;
    private TextView tvCount;

    /**
     * Set when sending starts and cleared on success or on any failure message, so onPublish
     * refuses a second send while one is in flight.
     */
    private boolean isPublishing; //防止重复提交

    private EditText endDatetime;
    private boolean isTiming;  //判断发布的通知是否定时
    private boolean isSendMyself;
    private ArrayList<PhotoInfo> list;

    /**
     * Total files for the current send, recordings plus selected photos, fixed by onPublish before
     * uploads begin.
     */
    private int upCountAll;  //需要上传的记录更数
    /**
     * Incremented once by each successful photo or recording upload; when it reaches upCountAll
     * the notice request is sent.
     */
    private int upFile; //上传成功的文件数
    private MyHomeWorkGridViewAdapter myHomeWorkGridViewAdapter;

    private List<ItemClass> itemList;
    private MyGridView myGridView;

    private String studentIds;
    private String teacherIds;
    private String classIds;
    private String groupIds;
    private TextView txtSendto;
    private String departmentIds;
    private ClassGridViewAdapter classGridViewAdapter;
    private ArrayList<PhotoInfo> listUp;
    /**
     * Number of photos actually handed to an upload task in this round, which excludes entries
     * without a path; the photo callback compares listUp's size against it.
     */
    private int upcount;  //上传文件数
    private SlideSwitch switchMe, switchTime;
    private Set<ImageFileUploadTask> taskCollection;
    private TextView txtSubject;
    private String timing;
    private RelativeLayout rlSend;

    private static int SELECT_MAXSIZE = 6;
    private ImageView imgVoice, imgPhoto, imgMsgModel;
    private ShowRecordPopupWindow showRecordPopupWindow;
    private Mp3Recorder mp3Recorder;
    private boolean isRecording;
    private RelativeLayout lyPlayAudio;

    /**
     * Receives server replies and the progress and failure messages, and routes them to
     * handlerRequestResult.
     */
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    private String reciever = "";
    /**
     * Role flags from the role-check reply, each "0" until it arrives; they are forwarded to the
     * receiver chooser.
     */
    private String isAdmin = "0", isGradeAdvisor = "0", isClassAdvisor = "0", isTeacherAdmin = "0", isMessageAdmin = "0";

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case CLASS_COURSE_COMPLETE:  //获取班级完成
                Bundle bundle = msg.getData();
                if (bundle == null) {
                    return;
                }

                // The placeholder entry with id 0 is always placed first so that position 0 acts
                // as the select-all row in the grid and in getChooseClass.
                isAdmin = bundle.getString("isAdmin");
                if (bundle.getString("isAdmin").equals("0")) {
                    itemList.clear();
                    ItemClass tc = new ItemClass();
                    tc.setId(0);
                    tc.setClassName("全部班级");
                    itemList.add(tc);
                    itemList.addAll((Collection<? extends ItemClass>) bundle.get("List"));
                    classGridViewAdapter.notifyDataSetChanged();
                } else if (bundle.getString("isAdmin").equals("1")) {
                    itemList.clear();
                    ItemClass tc = new ItemClass();
                    tc.setId(0);
                    tc.setClassName("全部部门");
                    itemList.add(tc);
                    itemList.addAll((Collection<? extends ItemClass>) bundle.get("List"));
                    classGridViewAdapter.notifyDataSetChanged();
                }

                break;
            case PUBLISH_NOTICE_COMPLETE:
                Bundle bundleNoticeSend = msg.getData();
                // The flag is true only when the parser saw tokenValid "0" in the reply; in that
                // case the session is handed to MyApplication and the form is kept.
                boolean tokenValid = bundleNoticeSend.getBoolean("tokenValid", false);
                if (tokenValid) {
                    String state = bundleNoticeSend.getString("state", "Token 失效，请重新登录");
                    Toast.makeText(PublishNoticeActivity.this, state, Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    isPublishing = false;
                    MaterialResultDialogUtil.showDialog(this, "发布成功，同时已通过手机短信的形式下发", "确定");
                    clearNoticeResult();
                }

                break;
            // Posted when every photo upload has reported. The notice is only sent if recordings
            // have also finished; otherwise the last audio callback sends it.
            case PUBLISH_PIC_COMPLETE:
                if (upFile == upCountAll) {
                    publishNoticeRequest(PUBLISH_NOTICE_COMPLETE);
                }
                break;
            // Any upload failure ends the round: the progress dialog is dismissed and isPublishing
            // is cleared so the teacher can press send again.
            case PUBLISH_FAIL_COMPLETE:
                RequestUtil.disDialog();
                isPublishing = false;
                Toast.makeText(PublishNoticeActivity.this, "服务器出错或网络异常", Toast.LENGTH_SHORT).show();
                break;
            // Role-check reply from getMultyRoleRequest; the five flags replace the "0" defaults
            // unless the token was reported invalid.
            case MULTY_COMPLETE:
                Bundle bundleMulty = msg.getData();
                boolean tokenValid3 = bundleMulty.getBoolean("tokenValid", false);
                if (tokenValid3) {
                    String state = bundleMulty.getString("state", "Token 失效，请重新登录");
                    Toast.makeText(PublishNoticeActivity.this, state, Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    isAdmin = bundleMulty.getString("isAdmin");
                    isGradeAdvisor = bundleMulty.getString("isGradeAdvisor");
                    isClassAdvisor = bundleMulty.getString("isClassAdvisor");
                    isTeacherAdmin = bundleMulty.getString("isTeacherAdmin");
                    isMessageAdmin = bundleMulty.getString("isMessageAdmin");
                }
                break;
            // Progress message whose obj selects the dialog text: 1 for loading, 4 for publishing,
            // as posted by onPublish; other values show nothing.
            case 100:
                int percent = (int) msg.obj;
                if (percent == 1) {
                    RequestUtil.showDialog(PublishNoticeActivity.this, "正在请求数据...");
                } else if (percent == 4) {
                    RequestUtil.showDialog(PublishNoticeActivity.this, "正在发布...");
                }
                break;
            // Codes 600 and 300 end a send without a notice, so the in-flight flag is cleared to
            // allow a retry.
            case 600:
                isPublishing = false;
                Toast.makeText(PublishNoticeActivity.this, "服务器出错或网络异常", Toast.LENGTH_SHORT).show();
                break;
            case 300:  //服务器错误
                isPublishing = false;
                Toast.makeText(PublishNoticeActivity.this, "服务器出错", Toast.LENGTH_SHORT).show();
                break;

        }
    }

    /**
     * Receives the outcome of one photo upload; id is the photo's index in list as a string, which
     * becomes the uploaded PhotoInfo's id.
     */
    private class OnImageUploadListenerImp implements ImageFileUploadTask.onImageFileUploadListener {
        String id = "";

        OnImageUploadListenerImp(String id) {
            this.id = id;
        }

        @Override
        public void onUploadComplete(String result) {

            // A null result is treated as a failed upload and ends the round.
            if (result == null) {
                onUploadFailed();
                return;
            }
            // Callbacks from separate upload tasks may finish in any order, so adding to listUp
            // and counting are done under its lock. listUp therefore holds photos in completion
            // order, which is the order they are joined in getListUpImages.
            synchronized (listUp) {
                PhotoInfo pi = new PhotoInfo();
                pi.setPhotoId(Integer.valueOf(id));
                pi.setPhotoPath(result);
                listUp.add(pi);
                Log.e("url", result);
                upFile++;
                // Example: two photos picked, so upcount is 2. The second completion makes the
                // size 2 and posts PUBLISH_PIC_COMPLETE exactly once.
                if (listUp.size() == upcount) {
                    weakRequestHandler.sendEmptyMessage(PUBLISH_PIC_COMPLETE);
                }
            }
        }

        /**
         * Stops the other photo uploads and reports one failure message to the handler.
         */
        @Override
        public void onUploadFailed() {
            cancelAllTasks();
            weakRequestHandler.sendEmptyMessage(PUBLISH_FAIL_COMPLETE);
        }

        @Override
        public void transferred(int i) {

        }
    }

    ;

    private final int REQUEST_CODE_CAMERA = 1000;
    private final int REQUEST_CODE_GALLERY = 1001;
    public static final int REQUSET = 1;
    private final static int PERMISSION_RECORD_AUDIO = 1;
    private final static int PERMISSION_CAMERA = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_publish_notice);

        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the back arrow and onBackPressed return result code 5001, so the caller is
                // told the screen closed the same way either way.
                Intent i = new Intent(PublishNoticeActivity.this, NoticeTeaRoleActivity.class);
                setResult(5001, i);
                finish();
            }
        });
        topNavigationBar.getRightButton().setText("发送");
        topNavigationBar.getRightButton().setVisibility(View.VISIBLE);
        topNavigationBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPublish();
            }
        });

        // initView must run before initData, because initData sets adapters and the date text on
        // views that initView looks up.
        initView();
        initData();
    }

    public final int REQUEST_CODE_MOMDEL_MSG = 12;
    public final int REQUEST_CODE_RECEIVER = 13;

    /**
     * Binds views and attaches the listeners for receiver selection, recording, playback, photo
     * preview and the two switches. The recorder, players and timers that these listeners use are
     * created later in initData and are only touched once the user clicks.
     */
    private void initView() {
        myPhotoGridView = (MyGridView) findViewById(R.id.gridview_photo);
        edtTitle = (EditText) findViewById(R.id.edt_title);
        edtContent = (EditText) findViewById(R.id.edt_content);
        tvCount = (TextView) findViewById(R.id.tv_count);
        txtSendto = (TextView) findViewById(R.id.txt_send_to);
        rlSend = (RelativeLayout) findViewById(R.id.rl_send);
        EditChangedListener listener = new EditChangedListener(tvCount, edtContent);
        listener.setCharMaxNum(500);
        edtContent.addTextChangedListener(listener);

        endDatetime = (EditText) findViewById(R.id.edt_enddate);
        switchMe = (SlideSwitch) findViewById(R.id.switch_me);
        switchTime = (SlideSwitch) findViewById(R.id.switch_time);

        imgVoice = (ImageView) findViewById(R.id.img_voice);
        imgPhoto = (ImageView) findViewById(R.id.img_photo);
        imgMsgModel = (ImageView) findViewById(R.id.img_msg_model);

        imgVoice.setOnClickListener(this);
        imgPhoto.setOnClickListener(this);
        imgMsgModel.setOnClickListener(this);
        rlSend.setOnClickListener(this);


        list = new ArrayList<PhotoInfo>();
        listUp = new ArrayList<PhotoInfo>();
        myGridView = (MyGridView) findViewById(R.id.grid_view_class);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Position 0 is the select-all row: tapping it sets every entry, itself included,
                // to the opposite of its current state.
                if (position == 0) {
                    if (itemList.get(0).isChecked()) {
                        //全选栏的点击
                        for (ItemClass tc : itemList) {
                            tc.setChecked(false);
                        }
                    } else {
                        for (ItemClass tc : itemList) {
                            tc.setChecked(true);
                        }
                    }
                } else {
                    itemList.get(position).setChecked(!itemList.get(position).isChecked());

                }

                //每次点击更新全选栏状态
                boolean allChecked = true;
                // Recomputes the select-all row from entries 1 onward. Example: with three
                // classes, checking the third while the first two are checked marks row 0, and
                // unchecking any one clears it. With no entries beyond row 0 the loop does not run
                // and row 0 is marked.
                for (int i = 1; i < itemList.size(); i++) {
                    if (itemList.get(i).isChecked()) {

                    } else {
                        allChecked = false;
                        break;
                    }
                }
                if (allChecked) {
                    itemList.get(0).setChecked(true);
                } else {
                    itemList.get(0).setChecked(false);
                }
                classGridViewAdapter.notifyDataSetChanged();

            }
        });
        showRecordPopupWindow = new ShowRecordPopupWindow(PublishNoticeActivity.this);
        showRecordPopupWindow.setDiListenter(new ShowRecordPopupWindow.dismissListenter() {
            @Override
            public void onDismiss() {
                // Closing the popup while recording clicks the record button once more, which
                // takes the stop branch and saves the file.
                if (isRecording) {
                    showRecordPopupWindow.getImgRecord().performClick();
                }
            }
        });
        showRecordPopupWindow.getTxtTip().setText("点击按钮开始录音");

        showRecordPopupWindow.getImgRecord().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button both starts and stops recording; isRecording is flipped first
                // and then decides the branch.
                isRecording = !isRecording;
                Log.e("btnRecord", isRecording + "");
                if (isRecording) {
                    showRecordPopupWindow.getTxtTip().setText("点击按钮录音结束");
                    // Records into the first slot whose path is blank. If all slots are filled,
                    // voiceBarPosition keeps the value it had before.
                    for (int i = 0; i < 3; i++) {
                        if (StringUtils.isBlank(audioPaths[i])) {
                            voiceBarPosition = i;
                            break;
                        }
                    }
                    // The file name is the current time to the second plus the slot index, under
                    // Constant.RECORD_PATH, with an .mp3 extension.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                    String fileName = sdf.format(new Date());
                    audioPaths[voiceBarPosition] = Constant.RECORD_PATH + fileName + voiceBarPosition + ".mp3";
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
                        // After stopping, the slot's player is pointed at the new file. The bar is
                        // shown, with its duration, only when the player's prepared callback
                        // fires.
                        mp3Recorder.stopRecording();
                        mediaPlays[voiceBarPosition].setMediaPath(audioPaths[voiceBarPosition]);
                        mediaPlays[voiceBarPosition].getMediaDuration();
                        mediaPlays[voiceBarPosition].setMyPreparedListener(new MediaPlay.onMyPreparedListener() {
                            @Override
                            public long onPrepared(int mediaDuration, String duration) {
                                voicePlayBars[voiceBarPosition].getTvDuration().setText(duration);
                                voicePlayBars[voiceBarPosition].setVisibility(View.VISIBLE);
                                return 0;
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Each bar's delete and play buttons carry their slot index as a tag, so one shared
        // listener body can serve every slot.
        for (int i = 0; i < VOICE_COUNT; i++) {
            voicePlayBars[i] = (VoicePlayBar) findViewById(voice_play[i]);
            voicePlayBars[i].getImgBtnDel().setTag(i);
            voicePlayBars[i].getImgPlay().setTag(i);

            voicePlayBars[i].getImgBtnDel().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the file for a non-blank path and blanks both the local path and the
                    // uploaded URL. Blank slots are what the recorder reuses and what the upload
                    // count skips.
                    int position = (int) v.getTag();
                    if (!StringUtils.isBlank(audioPaths[position])) {
                        mediaPlays[position].delMp3(audioPaths[position]);
                    }
                    audioPaths[position] = "";
                    audioUrls[position] = "";
                    voicePlayBars[position].setVisibility(View.GONE);
                }
            });
            voicePlayBars[i].getImgPlay().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final int position = (int) v.getTag();

                /*
                  关闭前一个正在播放的录音
                 */
                    if (lastPlayPosition != position && isPlayings[lastPlayPosition]) {
                        // Only one bar plays at a time: a different bar that is still playing is
                        // stopped, and a tick message resets its icon and cancels its timer.
                        isPlayings[lastPlayPosition] = !isPlayings[lastPlayPosition];
                        mediaPlays[lastPlayPosition].playStop();
                        Message m = new Message();
                        m.what = 1;
                        m.obj = lastPlayPosition;
                        myHandler.sendMessage(m);
                    }

                    // isPlayings toggles, so tapping a playing bar stops it instead of restarting
                    // it.
                    lastPlayPosition = position;
                    isPlayings[position] = !isPlayings[position];
                    if (isPlayings[position]) {
                        mediaPlays[position].setMyAudioCompleteListener(new MediaPlay.onMyAudioCompleteListener() {
                            @Override
                            public void onCompletion() {
                                isPlayings[position] = false;
                            }
                        });
                        mediaPlays[position].setMediaPath(audioPaths[position]);
                        mediaPlays[position].playMedia();
                        // Each play replaces the slot's timer. Starting about 10 ms after play
                        // begins, it ticks every second, advancing picIndexs and posting a tick
                        // that myHandler turns into the next icon frame.
                        if (timers[position] != null) {
                            timers[position].cancel();
                        }
                        timers[position] = new Timer();
                        tasks[position] = new TimerTask() {
                            @Override
                            public void run() {
                                Message m = new Message();
                                m.what = 1;
                                m.obj = position;
                                picIndexs[position]++;
                                myHandler.sendMessage(m);
                            }
                        };
                        timers[position].schedule(tasks[position], 10, 1000);
                    } else {
                        mediaPlays[position].playStop();
                    }
                }
            });
            // Tapping anywhere on the bar behaves as tapping its play button.
            voicePlayBars[i].getRlPlay().setTag(i);
            voicePlayBars[i].getRlPlay().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    voicePlayBars[position].getImgPlay().performClick();
                }
            });
        }

        // Opens the gallery's preview screen over the current selection, starting at the tapped
        // photo.
        myPhotoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v,
                                    int postion, long arg3) {
                Intent intent = new Intent(PublishNoticeActivity.this, PhotoPreviewActivity.class);
                intent.putExtra("photo_list", list);
                intent.putExtra("photo_current", postion);
                startActivity(intent);
            }
        });


        // Both switches start off, and the scheduled-time row stays hidden until the timing switch
        // opens.
        switchMe.setState(false);
        final LinearLayout lydealine = (LinearLayout) findViewById(R.id.ly_send_time);
        lydealine.setVisibility(View.GONE);

        switchTime.setState(false);
        switchTime.setSlideListener(new SlideSwitch.SlideListener() {

            @Override
            public void open() {
                isTiming = true;
                lydealine.setVisibility(View.VISIBLE);
            }

            @Override
            public void close() {
                isTiming = false;
                lydealine.setVisibility(View.GONE);
            }
        });
        switchMe.setSlideListener(new SlideSwitch.SlideListener() {

            @Override
            public void open() {
                isSendMyself = true;
            }

            @Override
            public void close() {
                isSendMyself = false;
            }
        });
    }

    /**
     * Creates the shared upload set, the receiver list and adapters, one player per voice slot,
     * the timer array and the recorder, and starts the role check; its reply fills the role flags
     * later.
     */
    private void initData() {
        taskCollection = new HashSet<ImageFileUploadTask>();
        itemList = new ArrayList<>();
        getMultyRoleRequest(MULTY_COMPLETE);
        classGridViewAdapter = new ClassGridViewAdapter(this, itemList);
        myGridView.setAdapter(classGridViewAdapter);

        for (int i = 0; i < VOICE_COUNT; i++) {
            mediaPlays[i] = new MediaPlay();
        }
        // Created here rather than at declaration; onDestroy indexes this array, so it has to
        // exist before the activity can be destroyed.
        timers = new Timer[VOICE_COUNT];
        mp3Recorder = new Mp3Recorder();
        mp3Recorder.setOnFinishedRecordListener(new Mp3Recorder.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath) {

            }
        });

        listClass = new ArrayList<>();

        myHomeWorkGridViewAdapter = new MyHomeWorkGridViewAdapter(this, list);
        myPhotoGridView.setAdapter(myHomeWorkGridViewAdapter);

        initSettingDate();
    }

    /**
     * Writes the current time into the schedule field and (re)attaches the picker. getDate also
     * calls this to reset a rejected choice back to now.
     */
    public void initSettingDate() {

        final Date date = new Date();
        SimpleDateFormat tempFormat = new SimpleDateFormat(
                "yyyy年MM月dd日 HH:mm");
        String t1 = tempFormat.format(date);
        endDatetime.setText(t1);
        endDatetime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = new Date();
                SimpleDateFormat tempFormat = new SimpleDateFormat(
                        "yyyy年MM月dd日 HH:mm");
                String t1 = tempFormat.format(date);
                DateTimePickDialogUtil dateTimePickDialog = new DateTimePickDialogUtil(
                        PublishNoticeActivity.this, t1, PublishNoticeActivity.this);
                dateTimePickDialog.dateTimePicKDialog(endDatetime, true);

                Calendar calendar = Calendar.getInstance();
                try {
                    calendar.setTime(tempFormat.parse(t1));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The picker allows dates from now up to 30 days ahead: min is the current minute,
                // and max is the same calendar moved forward 30 days.
                dateTimePickDialog.getDatePicker().setMinDate(calendar.getTime().getTime());
                calendar.add(Calendar.DAY_OF_YEAR, 30);
                tempFormat.format(calendar.getTime());
                dateTimePickDialog.getDatePicker().setMaxDate(calendar.getTime().getTime());

            }
        });
    }

    /*
    发布通知的请求
     */
    public void publishNoticeRequest(final int requestId) {
        // Sends the notice once all uploads are done; pics and audios are the joined server names
        // collected by the upload callbacks.
        isPublishing = true;
        String pics = getListUpImages();      //已上传到服务器的 多个图片路径
        String audios = getListUpAudios();
        String title = edtTitle.getText().toString().trim();
        String content = edtContent.getText().toString().trim();
        // Values are wrapped in single quotes inside postData, so a quote in user text would end
        // the value early. It is replaced by the HTML entity &#39;.
        title = title.replace("\\", "\\\\").replace("'", "&#39;");
        content = content.replace("\\", "\\\\").replace("'", "&#39;");

        // Every field is added by string concatenation, so an id field that was never set is sent
        // as the text null. Only title and content get the quote and backslash replacement.
        String postData = "{" +
                "'roleId':'" + RequestUtil.getRoleId() + "'," +
                "'roleType':'" + RequestUtil.getRoleType() + "'," +
                "'receipt':'" + (isSendMyself ? "1" : "0") + "'," +  // 是否已读回执
                "'schedule':'" + timing + "'," +    // 定时发布时间，未定时为空
                "'title':'" + title + "'," +
                "'content':'" + content + "'," +
                "'pictures':'" + pics + "'," +
                "'voices':'" + audios + "'," +
                "'groupIds':'" + groupIds + "'," +
                "'classIds':'" + classIds + "'," +
                "'studentIds':'" + studentIds + "'," +
                "'teacherIds':'" + teacherIds + "'," +
                "'departmentIds':'" + departmentIds + "'" + // 部门ID集合
                "}";
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObjectResponse) throws Exception {
                Bundle bundle = new Bundle();
                // The reply is only checked for the expired-token case; any other reply produces
                // an empty bundle, which handlerRequestResult treats as success.
                if (jsonObjectResponse.has("tokenValid") && "0".equals(jsonObjectResponse.getString("tokenValid"))) {
                    bundle.putBoolean("tokenValid", true);
                    if (jsonObjectResponse.has("state")) {
                        bundle.putString("state", jsonObjectResponse.getString("state"));
                    }
                }
                return bundle;
            }
        };
        // The request mark combines the role's mobile and the session token, joined by an
        // underscore.
        String mark = RequestUtil.getRoleMobile(MyApplication.getInstance()) + "_" + MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWithToken(weakRequestHandler, "notice/send", postData, "2_0_0", mark, requestId, parseJsonInterfaceListener);
    }

    private int lastPlayPosition;
    private int voiceBarPosition;

    /**
     * One entry per voice slot. An empty or null path marks a free slot, and a filled path is both
     * uploaded and counted.
     */
    private String[] audioPaths = new String[VOICE_COUNT];
    private int upAudioFail;

    private String[] audioUrls = new String[VOICE_COUNT];

    /**
     * 获得 文件的总个数 ，照片和录音
     * 返回文件总个数的方法
     *
     * @return
     */
    private int getAllCount() {
        // Also leaves upCountAll holding only the recording count. onPublish overwrites it with
        // the returned total right after. Example: two recordings and three photos return 5.
        upCountAll = 0;
        for (int i = 0; i < VOICE_COUNT; i++) {
            if (!StringUtils.isBlank(audioPaths[i])) {
                upCountAll++;
            }
        }

        return upCountAll + list.size();
    }

    /**
     * Counts recordings only, without touching upCountAll; onPublish uses it to decide whether any
     * upload will eventually call publishNoticeRequest.
     */
    private int getAllCountAudio() {
        int upCount = 0;
        for (int i = 0; i < VOICE_COUNT; i++) {
            if (!StringUtils.isBlank(audioPaths[i])) {
                upCount++;
            }
        }

        return upCount;
    }

    /**
     * 上传选择图片到服务器
     */
    private void upLoadImage() {
        // Starts one task per photo that has a path, after clearing the previous round's results
        // and task set so that cancelAllTasks only reaches this round's tasks.
        if (list.size() > 0) {
            upcount = 0;
            listUp.clear();
            taskCollection.clear();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getPhotoPath() != null) {
                    upcount++;
                    ImageFileUploadTask imageUpload = new ImageFileUploadTask();
                    // The index travels with the listener, so each result can be tagged with the
                    // photo it came from.
                    imageUpload.setOnUploadListener(new OnImageUploadListenerImp("" + i));
                    imageUpload.execute(list.get(i).getPhotoPath(), "path");
                    taskCollection.add(imageUpload);
                }
            }
        }
    }


    /**
     * Starts one upload per filled voice slot. Each success stores its URL under the slot index
     * reported back by the uploader.
     */
    private void upLoadAudio() {
        for (int i = 0; i < VOICE_COUNT; i++) {
            if (!StringUtils.isBlank(audioPaths[i])) {
                AudioUploadUtil audioUploadUtil = new AudioUploadUtil();
                audioUploadUtil.setMyListener(new AudioUploadUtil.onUpLoadCompleteListener() {
                    @Override
                    public void onUpLoadSuccess(int position, String audioUrl) {
                        audioUrls[position] = audioUrl;
                        upFile++;
                        if (upFile == upCountAll) {
                            publishNoticeRequest(PUBLISH_NOTICE_COMPLETE);
                        }
                    }

                    @Override
                    public void onUpLoadFailure() {
                        upAudioFail++;
                        // The first failed recording cancels the image uploads and ends the round
                        // with an error.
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


    /**
     * Loads the classes, or the departments when isAdmin is "1", as ItemClass entries with id and
     * name. Its reply reaches the handler under the request id passed in.
     */
    public void initListDataRequest(int requestId) {
        String postData = "{" +
                "'roleId':'" + RequestUtil.getRoleId() + "'," +
                "'roleType':'" + RequestUtil.getRoleType() + "'" +
                "}";
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObjectResponse) throws Exception {
                Bundle bundle = new Bundle();
                if (jsonObjectResponse.has("tokenValid") && "0".equals(jsonObjectResponse.getString("tokenValid"))) {
                    bundle.putBoolean("tokenValid", true);
                    if (jsonObjectResponse.has("state")) {
                        bundle.putString("state", jsonObjectResponse.getString("state"));
                    }
                    return bundle;
                }
                String isAdmin = jsonObjectResponse.getString("isAdmin");
                List listClass = new ArrayList();
                JSONArray jsonArrayList = null;
                // The array key depends on the role: admins get "departments", others "classInfo".
                // The handler uses the same flag to label the select-all row.
                if ("1".equals(isAdmin)) {
                    jsonArrayList = jsonObjectResponse.getJSONArray("departments");
                } else {
                    jsonArrayList = jsonObjectResponse.getJSONArray("classInfo");
                }
                if (jsonArrayList == null) {
                    return null;
                }

                for (int i = 0; i < jsonArrayList.length(); i++) {
                    JSONObject jsonObject = jsonArrayList.getJSONObject(i);
                    ItemClass tc = new ItemClass();
                    tc.setId(jsonObject.getInt("id"));
                    tc.setClassName(jsonObject.getString("name"));
                    listClass.add(tc);
                }

                bundle.putSerializable("List", (Serializable) listClass);
                bundle.putString("isAdmin", isAdmin);
                return bundle;
            }
        };
        String mark = RequestUtil.getRoleMobile(MyApplication.getInstance()) + "_" + MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWithToken(weakRequestHandler, "notice/checkRole", postData, "2_0_0", mark, requestId, parseJsonInterfaceListener);
    }

    /**
     * Asks which roles the current teacher holds; the handler stores the flags for the receiver
     * chooser.
     */
    private void getMultyRoleRequest(final int requestId) {
        String postData = "{" +
                "'teacherId':'" + RequestUtil.getRoleId() + "'" +
                "}";
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObjectResponse) throws Exception {
                Bundle bundle = new Bundle();
                if (jsonObjectResponse.has("tokenValid") && "0".equals(jsonObjectResponse.getString("tokenValid"))) {
                    bundle.putBoolean("tokenValid", true);
                    if (jsonObjectResponse.has("state")) {
                        bundle.putString("state", jsonObjectResponse.getString("state"));
                    }
                    return bundle;
                }
                String isAdmin = jsonObjectResponse.getString("isAdmin");
                String isGradeAdvisor = jsonObjectResponse.getString("isGradeAdvisor");
                String isClassAdvisor = jsonObjectResponse.getString("isClassAdvisor");

                bundle.putString("isAdmin", isAdmin);
                bundle.putString("isGradeAdvisor", isGradeAdvisor);
                bundle.putString("isClassAdvisor", isClassAdvisor);
                // These two keys are optional and default to "0". The three read above are
                // required, and org.json throws JSONException when one is missing.
                bundle.putString("isTeacherAdmin", jsonObjectResponse.has("isTeacherAdmin") ? jsonObjectResponse.getString("isTeacherAdmin") : "0");
                bundle.putString("isMessageAdmin", jsonObjectResponse.has("isMessageAdmin") ? jsonObjectResponse.getString("isMessageAdmin") : "0");
                return bundle;
            }
        };
        String mark = RequestUtil.getRoleMobile(PublishNoticeActivity.this) + "_" + MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWithToken(weakRequestHandler, "teacher/role/check", postData, "2_0_0", mark, requestId, parseJsonInterfaceListener);
    }

    /**
     * Validates the form, then uploads recordings and photos and sends the notice after the last
     * success, or sends at once when there is nothing to upload.
     */
    @Override
    public void onPublish() {
        if (isPublishing) {
            Toast.makeText(this, "正在发布作业，请稍后点击", Toast.LENGTH_SHORT).show();
            return;
        }

        reciever = getChooseClass();
        // A notice needs either text or at least one recording or photo. A title alone is not
        // enough.
        if (edtContent.getText().toString().trim().length() == 0 && getAllCount() == 0) {
            Toast.makeText(this, "请添加内容", Toast.LENGTH_SHORT).show();
            return;
        }

        if (txtSendto.getText().toString().length() == 0) {
            Toast.makeText(this, "请选择接收人", Toast.LENGTH_SHORT).show();
            return;
        }

        if (isTiming) {
            // Turns the displayed "yyyy年MM月dd日 HH:mm" text into "yyyy-MM-dd HH:mm:ss": 年 and 月
            // become dashes, 日 is dropped and ":00" is appended for seconds. Without a schedule
            // the field is sent empty.
            timing = endDatetime.getText().toString().replace("年", "-").replace("月", "-").replace("日", "") + ":00";
        } else {
            timing = "";
        }
        if (isTiming && !DateUtil.compare_now_date(DateUtil.getNowDate(), timing, 1000L)) {
            Toast.makeText(this, "定时时间需要晚于当前时间", Toast.LENGTH_SHORT).show();
            return;
        }


        // Posts progress code 100 with 4, which makes the handler show the publishing dialog.
        Message m = new Message();
        m.what = 100;
        m.obj = 4;
        weakRequestHandler.sendMessage(m);

        // Counters are reset before any upload starts, because callbacks from this round compare
        // against them.
        upFile = 0;
        upAudioFail = 0;
        upCountAll = getAllCount();
        isPublishing = true;
        // Audio and photo uploads run at the same time. Whichever success brings upFile to
        // upCountAll triggers the send.
        upLoadAudio();
        upLoadImage();
        // The send only happens here when there is nothing to upload; otherwise an upload callback
        // sends it.
        if (list.size() > 0 || getAllCountAudio() > 0) {

        } else {
            publishNoticeRequest(PUBLISH_NOTICE_COMPLETE);
        }
    }

    /**
     * Resets the form after a successful send: text, recordings, photos, upload counters, class
     * checks and receiver ids.
     */
    public void clearNoticeResult() {

        edtTitle.setText("");
        edtContent.setText("");
        // Visible bars are deleted through their delete button, so files, paths and URLs are
        // cleared by the same code as a manual delete.
        for (int i = 0; i < VOICE_COUNT; i++) {
            if (voicePlayBars[i].getVisibility() == View.VISIBLE) {
                voicePlayBars[i].getImgBtnDel().performClick();
            }
        }
        list.clear();
        myHomeWorkGridViewAdapter.notifyDataSetChanged();

        upFile = 0;
        upAudioFail = 0;
        upcount = 0;
        upCountAll = 0;
        listUp.clear();
        taskCollection.clear();

        for (ItemClass tc : itemList) {
            tc.setChecked(false);
        }
        classGridViewAdapter.notifyDataSetChanged();

        txtSendto.setText("");
        groupIds = "";
        classIds = "";
        studentIds = "";
        teacherIds = "";
        departmentIds = "";
        switchMe.setState(false);
        switchTime.setState(false);

    }

    /**
     * Joins the ids of checked entries after the select-all row with commas. Example: ids 3 and 7
     * checked give "3,7", and nothing checked gives an empty string.
     */
    private String getChooseClass() {
        String className = "";
        for (int i = 1; i < itemList.size(); i++) {
            if (itemList.get(i).isChecked()) {
                className += itemList.get(i).getId() + ",";
            }
        }
        if (className.length() != 0) {
            className = className.substring(0, className.length() - 1);
        }
        return className;
    }

    // 选择图片：打开相册或拍照
    private void showActionSheet() {

        // The gallery is configured again before each pick, so the current selection is passed in
        // as preselected.
        initGallery();
        setTheme(R.style.ActionSheetStyleiOS7);
        ActionSheet.createBuilder(this, getFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("打开相册", "拍照")
                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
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
     * Handles both gallery and camera results; a non-null result replaces the whole selection
     * instead of adding to it.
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
            Toast.makeText(PublishNoticeActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Configures the gallery library: single-screen multi-select up to SELECT_MAXSIZE, square
     * crop, rotation and preview on, editing off, and the camera option off inside the gallery,
     * since the action sheet offers the camera separately.
     */
    private void initGallery() {
        ThemeConfig theme = ThemeConfig.GRAY;
        ThemeConfig themeConfig = new ThemeConfig.Builder().build();
        FunctionConfig.Builder functionConfigBuilder = new FunctionConfig.Builder();
        //配置功能
        functionConfigBuilder.setEnableCamera(false);      //是否开启拍照
        functionConfigBuilder.setEnableEdit(false);        //是否开启编辑
        functionConfigBuilder.setEnableCrop(true);        //是否开启裁剪
        functionConfigBuilder.setEnableRotate(true);      //是否开启旋转功能
        functionConfigBuilder.setCropSquare(true);         //裁剪正方形
        functionConfigBuilder.setEnablePreview(true);     //是否开启预览功能
        functionConfigBuilder.setMutiSelectMaxSize(SELECT_MAXSIZE); //多选最多张数
        functionConfigBuilder.setSelected(list);           //添加过滤集合
        FunctionConfig functionConfig = functionConfigBuilder.build();
        UILImageLoader con = new UILImageLoader();
        //配置imageloader
        UILPauseOnScrollListener pauseOnScrollListener = new UILPauseOnScrollListener(false, true);
        CoreConfig coreConfig = new CoreConfig.Builder(this, con, theme)
                .setFunctionConfig(functionConfig)
                .setPauseOnScrollListener(pauseOnScrollListener)
                .setNoAnimcation(false)
                .build();

        GalleryFinal.init(coreConfig);
        initImageLoader(this);
    }

    /**
     * Sets up the image loader the gallery uses: lower thread priority, one cached size per image
     * in memory, a 50 MiB disk cache with MD5 file names, and newest-first loading.
     */
    private void initImageLoader(Context mContext) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(mContext);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }

    private void hideSoftInput() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(edtContent.getWindowToken(), 0);
    }

    /**
     * Cancels every photo task of the current round; it is called on the first upload failure and
     * on destroy.
     */
    public void cancelAllTasks() {
        if (taskCollection != null) {
            for (ImageFileUploadTask task : taskCollection) {
                task.cancel(false);
            }
        }

    }

    @Override
    public void onListener() {

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The voice and photo buttons go through a permission check first. The template and
        // receiver screens return through onActivityResult.
        switch (v.getId()) {
            case R.id.img_voice:
                startRecording();
                break;
            case R.id.img_photo:
                startTakePhoto();
                break;
            case R.id.img_msg_model:
                intent = new Intent(PublishNoticeActivity.this, ModelMainTabsActivity.class);
                startActivityForResult(intent, REQUEST_CODE_MOMDEL_MSG);
                break;
            // Passes the role flags so the chooser can offer the receivers these roles allow.
            case R.id.rl_send:
                intent = new Intent(PublishNoticeActivity.this, ChooseReceiverActivity.class);
                intent.putExtra("isAdmin", isAdmin);
                intent.putExtra("isGradeAdvisor", isGradeAdvisor);
                intent.putExtra("isClassAdvisor", isClassAdvisor);
                intent.putExtra("isTeacherAdmin", isTeacherAdmin);
                intent.putExtra("isMessageAdmin", isMessageAdmin);
                startActivityForResult(intent, REQUEST_CODE_RECEIVER);
                break;
        }
    }

    /**
     * Photos need mounted external storage; without it the action sheet is never shown.
     */
    private void startTakePhoto() {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getApplicationContext(), "未检测到SD卡",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The first runnable runs when the camera permission is granted and opens the picker
        // sheet; the second runs when it is denied.
        PermissionRequest request = new PermissionRequest(PERMISSION_CAMERA, Manifest.permission.CAMERA, new Runnable() {
            @Override
            public void run() {
                showActionSheet();
            }
        }, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PublishNoticeActivity.this, "因为无法获取摄像机的权限，操作无法正常进行", Toast.LENGTH_SHORT).show();
            }
        });
        // The rationale dialog's confirm action asks the system for the permission again, using
        // the request's own code so the reply can be matched.
        request.configDeniedDialog(this, "权限提醒", "为了使用摄像机拍照，我们需要通过您的许可", null, new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(PublishNoticeActivity.this, new String[]{request.getPermission()}, request.getRequestCode());
            }
        });
        request.configNoLongerAskDialog(this, "权限提醒", "因为无法获取摄像机的权限，操作无法正常进行，请开启摄像机权限后再进行操作\n\n设置路径：系统设置-优学通-权限", null);
        requestPermission(request);

    }

    private void startRecording() {
        // Once recording permission is granted, the recording popup is shown at the bottom center
        // of the top layout.
        PermissionRequest request = new PermissionRequest(PERMISSION_RECORD_AUDIO, Manifest.permission.RECORD_AUDIO, new Runnable() {
            @Override
            public void run() {
                showRecordPopupWindow.showAtLocation((View) PublishNoticeActivity.this.findViewById(R.id.ly_top_notice), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PublishNoticeActivity.this, "因为无法获取录音的权限，操作无法正常进行", Toast.LENGTH_SHORT).show();
            }
        });
        request.configDeniedDialog(this, "权限提醒", "为了录音，我们需要通过您的许可", null, new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(PublishNoticeActivity.this, new String[]{request.getPermission()}, request.getRequestCode());
            }
        });
        request.configNoLongerAskDialog(this, "权限提醒", "因为无法获取录音的权限，操作无法正常进行，请开启录音权限后再进行操作\n\n设置路径：系统设置-优学通-权限", null);
        requestPermission(request);
    }

    private String course = "";
    private String picPath = "";
    /**
     * Frame counter per voice slot, advanced by each timer tick and used modulo 3 to choose the
     * play icon.
     */
    private int[] picIndexs = new int[3];
    private int[] audioPlays = new int[]{R.drawable.ms_icon_voice_play0, R.drawable.ms_icon_voice_play1, R.drawable.ms_icon_voice_play};
    private VoicePlayBar[] voicePlayBars = new VoicePlayBar[VOICE_COUNT];
    private int[] voice_play = new int[]{R.id.voice_bar_0, R.id.voice_bar_1, R.id.voice_bar_2};
    private boolean[] isPlayings = new boolean[VOICE_COUNT];
    private MediaPlay[] mediaPlays = new MediaPlay[VOICE_COUNT];
    private String audioPath = "";


    /**
     * Runs tick messages on the main thread. Example: a counter of 4 shows frame (4 - 1) % 3 = 0.
     * Once the slot is no longer playing, the final icon is set and its timer cancelled.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int position = (int) (msg.obj);
                voicePlayBars[position].getImgPlay().setImageResource(audioPlays[(picIndexs[position] - 1) % 3]);
                if (!isPlayings[position]) {
                    voicePlayBars[position].getImgPlay().setImageResource(audioPlays[2]);
                    timers[position].cancel();
                }
            }
        }
    };
    Timer[] timers;

    TimerTask[] tasks = new TimerTask[VOICE_COUNT];

    /*
    把上传的图片拼成字符串
     */
    private String getListUpImages() {
        // Joins uploaded photo names with semicolons. For each result, only the text after its
        // last "=" is kept. Example: "a?name=p1.jpg" and "b?name=p2.jpg" give "p1.jpg;p2.jpg".
        String pics1 = "";
        String stringPic;
        for (int i = 0; i < listUp.size(); i++) {
            stringPic = listUp.get(i).getPhotoPath();
            // Results without "=" are kept whole.
            if (stringPic.contains("=")) {
                stringPic = stringPic.substring(stringPic.lastIndexOf("=") + 1);
            }
            pics1 += stringPic + ";";
        }
        if (pics1.length() != 0) {
            pics1 = pics1.substring(0, pics1.length() - 1);
        }

        return pics1;
    }

    /*
  把上传的录音拼成字符串
   */
    private String getListUpAudios() {
        // Joins the names from each slot's uploaded URL in slot order. Unlike photos, a URL
        // without "=" is left out entirely.
        String pics1 = "";
        String stringPic;
        for (int i = 0; i < VOICE_COUNT; i++) {
            stringPic = audioUrls[i];
            if (stringPic != null && stringPic.contains("=")) {
                stringPic = stringPic.substring(stringPic.lastIndexOf("=") + 1);
                pics1 += stringPic + ";";
            }
        }
        if (pics1.length() != 0) {
            pics1 = pics1.substring(0, pics1.length() - 1);
        }
        return pics1;
    }

    @Override
    public void onDestroy() {
        // Releases work that would otherwise outlive the screen: photo tasks, players, playback
        // timers and an active recording.
        super.onDestroy();
        cancelAllTasks();
        for (int i = 0; i < VOICE_COUNT; i++) {
            if (mediaPlays[i] != null) {
                mediaPlays[i].playStop();
            }
            if (timers[i] != null) {
                timers[i].cancel();
            }
        }
        // A recording still running is stopped so the recorder finishes the file.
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


    /**
     * Only results returned with RESULT_OK are applied; a cancelled template or receiver screen
     * leaves the form unchanged.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode,
                                 Intent resultIntent) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_MOMDEL_MSG:
                    String tv = resultIntent.getExtras().getString("ModelMessage");
                    edtContent.setText(tv + "");
                    break;
                // Stores the receiver id lists for the send request and shows the chooser's
                // summary text. onPublish requires that text to be non-empty.
                case REQUEST_CODE_RECEIVER:
                    groupIds = resultIntent.getExtras().getString("KEY_GROUPIDS");
                    classIds = resultIntent.getExtras().getString("KEY_CLASSIDS");
                    studentIds = resultIntent.getExtras().getString("KEY_STUIDS");
                    teacherIds = resultIntent.getExtras().getString("KEY_TEAIDS");
                    departmentIds = resultIntent.getExtras().getString("KEY_DEPARMENTIDS");
                    String obtainResult = resultIntent.getExtras().getString("KEY_TEXT");
                    txtSendto.setText("" + obtainResult);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, resultIntent);
    }

    /**
     * Called by the date picker. Times from 22:00 through 06:59 are rejected, and the field is
     * reset to the current time.
     */
    @Override
    public void getDate(int type, Date date) {
        Log.e("hourse:---", date.getHours() + "");
        if (date.getHours() < 7 || date.getHours() >= 22) {
            initSettingDate();
            Toast.makeText(this, "请选择7点到22点之间的时间", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Matches the back arrow by returning result code 5001 before closing.
     */
    @Override
    public void onBackPressed() {
        setResult(5001, new Intent(this, NoticeTeaRoleActivity.class));
        super.onBackPressed();
    }
}
