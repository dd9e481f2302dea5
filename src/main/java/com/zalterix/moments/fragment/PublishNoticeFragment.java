/*
 * Builds a screen for composing a notice (title, content, up to three recorded voice clips and up
 * to six photos) and sending it to chosen classes or departments. Once the host activity is
 * created, a notice/checkRole request fills the recipient grid, headed by an "all" entry at index
 * 0. When onPublish (the PublishActivity.OnPublishBtnListener callback) passes its checks, every
 * clip and photo is uploaded in parallel and each completion bumps upFile. Once upFile reaches
 * upCountAll, one notice/send request carries the joined ids, and noticePublished keeps it to one.
 * Server replies and upload events arrive as codes on weakRequestHandler and are handled in
 * handlerRequestResult, while playback icons animate from Timer ticks posted to myHandler.
 */
package com.zalterix.moments.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.app.core.BaseFragment;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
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
import com.zalterix.moments.widget.VoicePlayBar;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that holds all compose state itself: the recipient list, the photo list, three voice
 * slots and the upload counters shared by the upload callbacks and handlerRequestResult.
 */
public class PublishNoticeFragment extends BaseFragment implements PublishActivity.OnPublishBtnListener, View.OnClickListener {

    /**
     * Recipient entries shown in the class grid; index 0 is always the synthetic "all" entry with
     * id 0, and real classes or departments start at index 1.
     */
    private List<ItemClass> itemList;
    private ClassGridViewAdapter classGridViewAdapter;
    /**
     * Adapter over the selected photo list; it is created in initData with the list that initView
     * builds.
     */
    private MyHomeWorkGridViewAdapter myHomeWorkGridViewAdapter;
    //照相录音以及模板
    private ImageView imgPhoto, imgVoice, imgMsgModel;
    //录音数据
    private ShowRecordPopupWindow showRecordPopupWindow;
    /**
     * Created in initData and set to null in onDestroy, so recording is only possible between
     * those two calls.
     */
    private Mp3Recorder mp3Recorder;
    /**
     * Toggled at the start of each record-button click, so true means a recording was started and
     * not yet stopped.
     */
    private boolean isRecording;
    private boolean isPlaying;
    //通知标题和内容
    private EditText edtTitle, edtContent;
    private TextView txtSubject;
    private RelativeLayout lyPlayAudio;
    //班级内容
    private MyGridView myGridView;
    /**
     * Set to an empty list in initData and not read anywhere in this class.
     */
    private List<ItemClass> listClass;
    //图片
    private ArrayList<PhotoInfo> list;
    private MyGridView myPhotoGridView;
    /**
     * Upload results for photos, appended as each upload finishes, so their order follows
     * completion rather than selection; cleared before each publish.
     */
    private ArrayList<PhotoInfo> listUp;
    //文字统计
    private TextView tvCount;

    /**
     * Request code used to open the message template screen; its result replaces the content text
     * in onActivityResult.
     */
    public final int REQUEST_CODE_MOMDEL_MSG = 12;
    public static final int REQUSET = 1;

    /**
     * Number of voice slots; the per-slot arrays below and the voice_play view ids are all sized
     * or indexed by it.
     */
    private static int VOICE_COUNT = 3;
    /**
     * Largest number of photos the picker lets the user select.
     */
    private static int SELECT_MAXSIZE = 6;

    /**
     * The message codes share values: CHECK_ADMIN_COMPLETE and CLASS_COURSE_COMPLETE are both 1,
     * and PUBLISH_NOTICE_COMPLETE and PUBLISH_AUDIO_COMPLETE are both 2. PUBLISH_PIC_COMPLETE (4)
     * serves both as a message code ("all images uploaded") and as the obj of code 100, where it
     * picks the dialog text.
     */
    private static final int PUBLISH_NOTICE_COMPLETE = 0x02;
    private static final int CHECK_ADMIN_COMPLETE = 0x01;
    private static final int CLASS_COURSE_COMPLETE = 0x01;
    private static final int PUBLISH_PIC_COMPLETE = 0x04;
    private static final int PUBLISH_AUDIO_COMPLETE = 0x02;

    /**
     * Requests get this handler, and the class also posts its own codes (100, 600,
     * PUBLISH_PIC_COMPLETE) to it; handlerRequestResult switches on those codes.
     */
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler((PublishNoticeFragment) this);

    /**
     * Image upload tasks of the current publish, kept so a failure or onDestroy can cancel them.
     */
    private Set<ImageFileUploadTask> taskCollection;
    /**
     * upFile counts finished uploads of both kinds, upcount counts image uploads started, and
     * upCountAll is the total expected (clips plus photos). noticePublished makes sure only the
     * first caller that sees upFile == upCountAll sends the notice.
     */
    private int upFile;
    private int upcount;
    private int upCountAll;
    private boolean noticePublished;
    /**
     * Comma-joined ids of the checked recipients, recomputed at the start of each onPublish.
     */
    private String reciever = "";
    /**
     * Starts as "1" and is replaced by the checkRole reply; "0" means the recipients are classes,
     * "1" means departments.
     */
    private String isAdmin = "1";
    private String course = "";
    private String picPath = "";

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case CHECK_ADMIN_COMPLETE:
                // Reply to notice/checkRole: the recipient list is rebuilt as a fresh "all" entry
                // followed by the returned items, labelled for classes when isAdmin is "0" and for
                // departments when it is "1".
                Bundle bundle = msg.getData();
                if (bundle == null) {
                    return;
                }
                if (bundle.getBoolean("tokenValid", false)) {
                    String state = bundle.getString("state", "Token 失效，请重新登录");
                    Toast.makeText(getActivity(), state, Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    isAdmin = bundle.getString("isAdmin");
                    if (bundle.getString("isAdmin").equals("0")) {
                        itemList.clear();
                        ItemClass itemClass = new ItemClass();
                        itemClass.setId(0);
                        itemClass.setClassName("全部班级");
                        itemList.add(itemClass);
                        // The "List" extra is the ArrayList of ItemClass that
                        // initListDataRequest's parser stores with putSerializable.
                        itemList.addAll((List<ItemClass>) bundle.get("List"));
                        classGridViewAdapter.notifyDataSetChanged();
                    } else if (bundle.getString("isAdmin").equals("1")) {
                        itemList.clear();
                        ItemClass itemClass = new ItemClass();
                        itemClass.setId(0);
                        itemClass.setClassName("全部部门");
                        itemList.add(itemClass);
                        itemList.addAll((List<ItemClass>) bundle.get("List"));
                        classGridViewAdapter.notifyDataSetChanged();
                    }
                }
                break;
            // Reply to notice/send: on success a result dialog opens and the form is reset, so the
            // same notice cannot be sent twice by tapping publish again.
            case PUBLISH_NOTICE_COMPLETE:
                Bundle bundle2 = msg.getData();
                if (bundle2.getBoolean("tokenValid", false)) {
                    String state = bundle2.getString("state", "Token 失效，请重新登录");
                    Toast.makeText(getActivity(), state, Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    MaterialResultDialogUtil.showDialog(getActivity(), "发布成功，同时已通过手机短信的形式下发", "确定");
                    clearNoticeResult();
                }
                break;
            // Progress-dialog request: msg.obj picks the text, so PUBLISH_PIC_COMPLETE shows
            // "publishing" and CLASS_COURSE_COMPLETE shows "loading". Any other value shows
            // nothing.
            case 100:
                switch ((Integer) msg.obj) {
                    case PUBLISH_PIC_COMPLETE:
                        RequestUtil.showDialog(getActivity(), "正在发布...");
                        break;
                    case CLASS_COURSE_COMPLETE:
                        RequestUtil.showDialog(getActivity(), "正在请求数据...");
                        break;
                }
                break;
            // Posted when the last started image upload finishes. The notice goes out here only if
            // the audio uploads are already done too; otherwise the last audio callback sends it.
            case PUBLISH_PIC_COMPLETE:
                if (upFile == upCountAll && !noticePublished) {
                    noticePublished = true;
                    publishNoticeRequest(PUBLISH_NOTICE_COMPLETE);
                }
                break;
            case 600:
                // A failed upload or request ends the round: the dialog closes and the error is shown.
                RequestUtil.disDialog();
                RequestUtil.Toast(getActivity(), 600);
                break;
        }
    }

    //发布信息
    public void publishNoticeRequest(int requestType) {
        String imageIds = getListUpImages();
        String voiceIds =getListUpAudios();
        // The body below is built as a single-quoted JSON-like string, so a quote in the user's
        // text would end a value early; it is sent as &#39; instead.
        String title = (edtTitle.getText().toString().trim()).replace("\\", "\\\\").replace("'", "&#39;");
        String content = (edtContent.getText().toString().trim()).replace("\\", "\\\\").replace("'", "&#39;");

        // Example: with recipients "3,7", two uploaded photos and no clips, the body carries
        // 'reciever':'3,7', the two photo ids joined by ';', and 'voices':''.
        String publishBody = "{'roleId':'" + RequestUtil.getRoleId() + "'," + "'roleType':'" + RequestUtil.getRoleType() + "','isAdmin':'"
                + isAdmin + "','title':'" + title + "','reciever':'" + reciever +
                "','content':'" + content + "','pictures':'" + imageIds +
                "','voices':'" + voiceIds + "'}";

        // The parser only flags an expired token; any other reply becomes an empty bundle, which
        // the handler treats as success.
        RequestUtil.ParseJsonInterfaceListener parseListener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject result) throws Exception {
                Bundle bundle = new Bundle();
                if (result.has("tokenValid") && "0".equals(result.getString("tokenValid"))) {
                    bundle.putBoolean("tokenValid", true);
                    if (result.has("state")) {
                        bundle.putString("state", result.getString("state"));
                    }
                }
                return bundle;
            }
        };
        // The token header value is the role's mobile number and the session token, joined by an
        // underscore.
        String roleInfo = RequestUtil.getRoleMobile(MyApplication.getInstance()) + "_" + MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWithToken(weakRequestHandler, "notice/send", publishBody, "2_0_0",
                roleInfo, requestType, parseListener);
    }

    /**
     * Counts the files a publish will upload. It first stores the number of filled voice slots in
     * upCountAll, then returns that number plus the photo count; onPublish writes the sum back to
     * upCountAll. Example: 2 clips and 3 photos give 5.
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
     * Number of voice slots holding a recording path, counted the same way as in getAllCount but
     * without touching upCountAll.
     */
    private int getAllCountAudio() {
        int n = 0;
        for (int i = 0; i < VOICE_COUNT; i++) {
            if (!StringUtils.isBlank(audioPaths[i])) {
                n++;
            }
        }
        return n;
    }

    //上传图片
    private void upLoadImage() {
        if (list.size() > 0) {
            upcount = 0;
            // listUp and taskCollection are cleared first so results and tasks from an earlier
            // publish are not counted again.
            listUp.clear();
            taskCollection.clear();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getPhotoPath() != null) {
                    upcount++;
                    ImageFileUploadTask task = new ImageFileUploadTask();
                    // The photo's index is passed as a string; the listener stores it as the photo
                    // id of the result.
                    task.setOnUploadListener(new OnImageUploadListenerImp("" + i));
                    task.execute(list.get(i).getPhotoPath(), "path");
                    taskCollection.add(task);
                }
            }
        }
    }

    //上传音频
    private void upLoadAudio() {
        for (int i = 0; i < VOICE_COUNT; i++) {
            if (!StringUtils.isBlank(audioPaths[i])) {
                AudioUploadUtil audioUploadUtil = new AudioUploadUtil();
                audioUploadUtil.setMyListener(new AudioUploadUtil.onUpLoadCompleteListener() {
                    @Override
                    public void onUpLoadSuccess(int id, String audioUrl) {
                        audioUrls[id] = audioUrl;
                        // Finished audio uploads share the upFile counter with finished images.
                        // The check below sends the notice when this clip is the last file of all,
                        // and noticePublished stops a second send.
                        upFile++;
                        if (upFile == upCountAll && !noticePublished) {
                            noticePublished = true;
                            publishNoticeRequest(PUBLISH_NOTICE_COMPLETE);
                        }
                    }

                    @Override
                    public void onUpLoadFailure() {
                        cancelAllTasks();
                        weakRequestHandler.sendEmptyMessage(200);
                        weakRequestHandler.sendEmptyMessage(600);
                    }
                });
                audioUploadUtil.upLoadFile(i, audioPaths[i]);
            }
        }
    }

    /**
     * Sends notice/checkRole to learn whether this role addresses classes or departments, and to
     * get their id/name list; the reply reaches handlerRequestResult under requestType.
     */
    public void initListDataRequest(int requestType) {
        String roleBody = "{'roleId':'" + RequestUtil.getRoleId() + "'," + "'roleType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.ParseJsonInterfaceListener getAdminListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject result) throws Exception {
                Bundle bundle = new Bundle();
                if (result.has("tokenValid") && "0".equals(result.getString("tokenValid"))) {
                    bundle.putBoolean("tokenValid", true);
                    if (result.has("state")) {
                        bundle.putString("state", result.getString("state"));
                    }
                } else {
                    String isAdmin = result.getString("isAdmin");
                    List<ItemClass> itemArrayList = new ArrayList<>();
                    JSONArray array;
                    // An isAdmin of "1" reads the "departments" array; any other value reads
                    // "classInfo".
                    if ("1".equals(isAdmin)) {
                        array = result.getJSONArray("departments");
                    } else {
                        array = result.getJSONArray("classInfo");
                    }
                    if (array == null) {
                        return null;
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        ItemClass itemClass = new ItemClass();
                        itemClass.setId(item.getInt("id"));
                        itemClass.setClassName(item.getString("name"));
                        itemArrayList.add(itemClass);
                    }
                    // ArrayList implements Serializable, so the list can travel in the bundle as
                    // is.
                    bundle.putSerializable("List", (Serializable) itemArrayList);
                    bundle.putString("isAdmin", isAdmin);
                }
                return bundle;
            }
        };
        String roleInfo = RequestUtil.getRoleMobile(MyApplication.getInstance()) + "_" + MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWithToken(weakRequestHandler, "notice/checkRole", roleBody, "2_0_0",
                roleInfo, requestType, getAdminListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData runs here, after onCreateView, because it binds adapters to views and the photo
        // list that initView has already created.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ms_fragment_publish_notice, null);
        initView(view);
        return view;
    }

    /**
     * Joins the ids of checked recipients with commas, skipping the "all" entry at index 0.
     * Example: checked ids 3 and 7 give "3,7"; nothing checked gives "".
     */
    private String getChooseClass() {
        String ids = "";
        for (int i = 1; i < itemList.size(); i++) {
            if (itemList.get(i).isChecked()) {
                ids = ids + itemList.get(i).getId() + ",";
            }
        }
        if (ids.length() != 0) {
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids;
    }

    @Override
    public void onPublish() {
        reciever = getChooseClass();
        if (edtContent.getText().toString().trim().length() == 0) {
            Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_SHORT).show();
        } else if ("0".equals(isAdmin) && reciever.length() == 0) {
            Toast.makeText(getActivity(), "请选择班级", Toast.LENGTH_SHORT).show();
        } else if ("1".equals(isAdmin) && reciever.length() == 0) {
            Toast.makeText(getActivity(), "请选择部门", Toast.LENGTH_SHORT).show();
        } else {
            //提示正在发送
            Message msg = new Message();
            msg.what = 100;
            msg.obj = PUBLISH_PIC_COMPLETE;
            weakRequestHandler.sendMessage(msg);
            // The counters are reset before any upload starts, because the upload callbacks read
            // and update them.
            upFile = 0;
            noticePublished = false;
            upCountAll = getAllCount();
            upLoadAudio();
            upLoadImage();
            // With no files there are no upload callbacks to trigger the send, so it is sent here
            // directly.
            if (list.size() <= 0 && getAllCountAudio() == 0) { //没有图片和音频时直接发布
                publishNoticeRequest(PUBLISH_NOTICE_COMPLETE);
            }
        }
    }

    /**
     * Resets the form after a successful publish. Clicking each visible voice bar's delete button
     * removes its recording file and clears its path and URL, which frees the slot for new
     * recordings.
     */
    public void clearNoticeResult() {
        edtTitle.setText("");
        edtContent.setText("");
        for (int i = 0; i < VOICE_COUNT; i++) {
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
        // The "all" entry is included, so the grid shows nothing selected.
        for (ItemClass item : itemList) {
            item.setChecked(false);
        }
        classGridViewAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the views and wires every click handler: the recipient grid, the record popup, the
     * three voice bars and the photo grid.
     */
    private void initView(View view) {
        myPhotoGridView = (MyGridView) view.findViewById(R.id.gridview_photo);
        edtTitle = (EditText) view.findViewById(R.id.edt_title);
        edtContent = (EditText) view.findViewById(R.id.edt_content);
        tvCount = (TextView) view.findViewById(R.id.tv_count);
        // EditChangedListener receives tvCount and edtContent to show the content length as the
        // user types.
        edtContent.addTextChangedListener(new EditChangedListener(tvCount, edtContent));
        imgVoice = (ImageView) view.findViewById(R.id.img_voice);
        imgPhoto = (ImageView) view.findViewById(R.id.img_photo);
        imgMsgModel = (ImageView) view.findViewById(R.id.img_msg_model);
        imgVoice.setOnClickListener(this);
        imgPhoto.setOnClickListener(this);
        imgMsgModel.setOnClickListener(this);
        list = new ArrayList<PhotoInfo>();
        listUp = new ArrayList<PhotoInfo>();
        myGridView = (MyGridView) view.findViewById(R.id.grid_view_class);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the "all" entry sets every entry to the opposite of its current state;
                // tapping any other entry toggles only that entry.
                if (position == 0) {
                    boolean isCheckedAll = itemList.get(0).isChecked();
                    if (isCheckedAll) {
                        for (ItemClass item : itemList) {
                            item.setChecked(false);
                        }
                    } else {
                        for (ItemClass item : itemList) {
                            item.setChecked(true);
                        }
                    }
                } else {
                    itemList.get(position).setChecked(!itemList.get(position).isChecked());
                }
                // The "all" entry then ends up checked only when every real entry is checked. With
                // just the "all" entry in the list, the loop finds nothing unchecked, so it
                // becomes checked.
                boolean isChecked = true;
                for (int i = 1; i < itemList.size(); i++) {
                    if (!itemList.get(i).isChecked()) {
                        isChecked = false;
                        break;
                    }
                }
                if (isChecked) {
                    itemList.get(0).setChecked(true);
                } else {
                    itemList.get(0).setChecked(false);
                }
                classGridViewAdapter.notifyDataSetChanged();
            }
        });
        //录音视图
        showRecordPopupWindow = new ShowRecordPopupWindow(getActivity());
        // Closing the popup while recording clicks the record button once more, which stops the
        // recording and shows the clip.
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
            public void onClick(View v) {
                // The flag is flipped first, so this click either starts a recording (now true) or
                // stops the one in progress (now false).
                isRecording = !isRecording;
                Log.e("btnRecord", "" + isRecording);
                if (isRecording) {
                    // The first slot with a blank path is used. When all three are full the flag
                    // is set back and the user is told the limit.
                    int freeSlot = -1;
                    for (int i = 0; i < VOICE_COUNT; i++) {
                        if (StringUtils.isBlank(audioPaths[i])) {
                            freeSlot = i;
                            break;
                        }
                    }
                    if (freeSlot < 0) {
                        isRecording = false;
                        Toast.makeText(getActivity(), "最多录制" + VOICE_COUNT + "段语音", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    voiceBarPosition = freeSlot;
                    showRecordPopupWindow.getTxtTip().setText("点击按钮录音结束");
                    // The file name is the current time in the yyyy-MM-dd-HH-mm-ss pattern
                    // followed by the slot index and ".mp3", placed under Constant.RECORD_PATH.
                    String a = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
                    audioPaths[voiceBarPosition] = Constant.RECORD_PATH + a + voiceBarPosition + ".mp3";
                    mp3Recorder.setSavePath(audioPaths[voiceBarPosition]);
                    try {
                        mp3Recorder.startRecording();
                        showRecordPopupWindow.getImgRecord().setImageResource(R.drawable.ms_icon_recording);
                    } catch (IOException e) {
                        // 录音启动失败时保持原状态
                    }
                } else {
                    try {
                        showRecordPopupWindow.getTxtTip().setText("点击按钮开始录音");
                        showRecordPopupWindow.getImgRecord().setImageResource(R.drawable.ms_icon_record_start);
                        // After stopping, the slot's player loads the new file to read its length;
                        // its prepared listener writes the duration text and makes that slot's
                        // voice bar visible.
                        mp3Recorder.stopRecording();
                        mediaPlays[voiceBarPosition].setMediaPath(audioPaths[voiceBarPosition]);
                        mediaPlays[voiceBarPosition].getMediaDuration();
                        mediaPlays[voiceBarPosition].setMyPreparedListener(new MediaPlay.onMyPreparedListener() {
                            @Override
                            public long onPrepared(int duration, String ms_duration) {
                                voicePlayBars[voiceBarPosition].getTvDuration().setText(ms_duration);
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
        // Each bar's delete and play buttons carry the slot index as a tag, so one listener class
        // serves all three slots.
        for (int i = 0; i < VOICE_COUNT; i++) {
            voicePlayBars[i] = (VoicePlayBar) view.findViewById(voice_play[i]);
            voicePlayBars[i].getImgBtnDel().setTag(i);
            voicePlayBars[i].getImgPlay().setTag(i);

            voicePlayBars[i].getImgBtnDel().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    // Deleting removes the recorded file and clears the slot's path and uploaded
                    // URL. A blank path makes the slot the next one the record button uses.
                    if (!StringUtils.isBlank(audioPaths[pos])) {
                        mediaPlays[pos].delMp3(audioPaths[pos]);
                    }
                    audioPaths[pos] = "";
                    audioUrls[pos] = "";
                    voicePlayBars[pos].setVisibility(View.GONE);
                }
            });
            voicePlayBars[i].getImgPlay().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final int position = (int) v.getTag();
                    // Only one clip plays at a time. If another slot is playing, it is stopped and
                    // a tick is posted for it; because its flag is now false, myHandler resets its
                    // icon and cancels its timer.
                    if (lastPlayPosition != position) {
                        if (isPlayings[lastPlayPosition]) {
                            isPlayings[lastPlayPosition] = !isPlayings[lastPlayPosition];
                            mediaPlays[lastPlayPosition].playStop();
                            Message message = new Message();
                            message.what = 0x01;
                            message.obj = lastPlayPosition;
                            myHandler.sendMessage(message);
                        }
                    }
                    lastPlayPosition = position;
                    isPlayings[position] = !isPlayings[position];
                    // Starting playback replaces any old timer for this slot with one that ticks
                    // every second, starting after 10 ms. Each tick advances the slot's frame
                    // counter and posts to myHandler, which draws the next animation frame.
                    if (isPlayings[position]) {
                        mediaPlays[position].setMyAudioCompleteListener(new MediaPlay.onMyAudioCompleteListener() {
                            @Override
                            public void onCompletion() {
                                // The completion listener clears the flag, so the next tick shows
                                // the idle icon and cancels the timer.
                                isPlayings[position] = false;
                            }
                        });

                        mediaPlays[position].setMediaPath(audioPaths[position]);
                        mediaPlays[position].playMedia();
                        if (timers[position] != null) {
                            timers[position].cancel();
                        }
                        timers[position] = new Timer();
                        tasks[position] = new TimerTask() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = 0x01;
                                message.obj = position;
                                picIndexs[position] += 1;
                                myHandler.sendMessage(message);
                            }
                        };
                        timers[position].schedule(tasks[position], 10, 1000);
                    } else {
                        // When the clip is stopped by tapping, its timer keeps running until the
                        // next tick, which sees the cleared flag and cancels it.
                        mediaPlays[position].playStop();
                    }
                }
            });
            voicePlayBars[i].getRlPlay().setTag(i);
            // Tapping the bar's play area behaves like tapping its play button.
            voicePlayBars[i].getRlPlay().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    voicePlayBars[position].getImgPlay().performClick();
                }
            });
            myPhotoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens the preview on the tapped photo, passing the whole selected list.
                    Intent intent = new Intent(getActivity(), PhotoPreviewActivity.class);
                    intent.putExtra("photo_list", list);
                    intent.putExtra("photo_current", position);
                    startActivity(intent);
                }
            });
        }
    }


    /**
     * Request codes for camera and gallery picks; both share the callback below.
     */
    private final int REQUEST_CODE_CAMERA = 1000;
    private final int REQUEST_CODE_GALLERY = 1001;
    //GalleryFinal 回调接口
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

    /**
     * The picker is set up again on every open, so its preselected photos match the current list.
     * Index 0 opens the gallery with multi-select and index 1 opens the camera.
     */
    private void showActionSheet() {
        /**
         * 初始化相册
         */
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
                        switch (index) {
                            case 0:
                                GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, GalleryFinal.getCoreConfig().getFunctionConfig(), mOnHanlderResultCallback);
                                break;
                            case 1:
                                GalleryFinal.openCamera(REQUEST_CODE_CAMERA, GalleryFinal.getCoreConfig().getFunctionConfig(), mOnHanlderResultCallback);
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
    }

    /**
     * 初始化图片选择器GalleryFinal
     */
    private void initGallery() {
        ThemeConfig theme = ThemeConfig.GRAY;
        new ThemeConfig.Builder().build();

        FunctionConfig.Builder functionBuilder = new FunctionConfig.Builder();

        functionBuilder.setEnableCamera(false);   // 无拍照功能
        functionBuilder.setEnableEdit(false);          //  无编辑功能
        functionBuilder.setEnableCrop(true);           //  有裁剪功能
        functionBuilder.setEnableRotate(true);         //  允许旋转
        functionBuilder.setCropSquare(true);           //  裁剪正方形
        functionBuilder.setEnablePreview(true);        //  允许预览
        functionBuilder.setMutiSelectMaxSize(SELECT_MAXSIZE);      //  最多选择相册数
        functionBuilder.setSelected((Collection) list);   //  已选择的相片
        FunctionConfig functionConfig = functionBuilder.build();           //  设置属性

        //配置imageloader
        UILImageLoader imageloader = new UILImageLoader();
        UILPauseOnScrollListener pauseOnScrollListener = new UILPauseOnScrollListener(false, true);

        CoreConfig coreConfig = new CoreConfig.Builder(getActivity(), imageloader, theme)
                .setFunctionConfig(functionConfig)
                .setPauseOnScrollListener(pauseOnScrollListener)
                .setNoAnimcation(false)
                .build();
        GalleryFinal.init(coreConfig);
        initImageLoader(getActivity());
    }

    /**
     * 初始化图片加载
     *
     * @param mContext
     */
    private void initImageLoader(Context mContext) {

        // Loading threads get lower priority, each image is kept in memory at only one size, disk
        // cache files are named by MD5, and LIFO order loads the most recently requested image
        // first.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(mContext);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();

        ImageLoader.getInstance().init(config.build());
    }


    /**
     * Hides the soft keyboard using edtContent's window token.
     */
    private void hideSoftInput() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(edtContent.getWindowToken(), 0);
    }

    /**
     * Only the image upload tasks are cancelled here. The null check covers onDestroy running
     * before initData has created the set.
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
                // The recording popup opens at the bottom centre, anchored to the ly_top_notice
                // view.
                showRecordPopupWindow.showAtLocation((View) getView().findViewById(R.id.ly_top_notice), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.img_photo:
                showActionSheet();
                break;
            case R.id.img_msg_model:
                // The template screen opens for a result; its "ModelMessage" extra fills the
                // content field in onActivityResult.
                Intent moreIntent = new Intent(getActivity(), ModelMainTabsActivity.class);
                startActivityForResult(moreIntent, REQUEST_CODE_MOMDEL_MSG);
                break;
        }
    }

    /**
     * Creates the shared lists and per-slot players and binds both grid adapters. The checkRole
     * request starts here, and its reply fills itemList through handlerRequestResult.
     */
    private void initData() {
        taskCollection = new HashSet<ImageFileUploadTask>();
        itemList = new ArrayList<ItemClass>();
        initListDataRequest(CHECK_ADMIN_COMPLETE);
        classGridViewAdapter = new ClassGridViewAdapter(getActivity(), itemList);
        myGridView.setAdapter(classGridViewAdapter);

        for (int i = 0; i < VOICE_COUNT; i++) {
            mediaPlays[i] = new MediaPlay();
        }
        // One Timer slot per voice bar; entries stay null until that bar first plays.
        timers = new Timer[VOICE_COUNT];

        mp3Recorder = new Mp3Recorder();
        mp3Recorder.setOnFinishedRecordListener(new Mp3Recorder.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath) {

            }
        });
        listClass = new ArrayList<>();
        myHomeWorkGridViewAdapter = new MyHomeWorkGridViewAdapter(getActivity(), list);
        myPhotoGridView.setAdapter(myHomeWorkGridViewAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_MOMDEL_MSG:
                    String msg = data.getExtras().getString("ModelMessage");
                    edtContent.setText("" + msg);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelAllTasks();
        for (int i = 0; i < VOICE_COUNT; i++) {
            if (mediaPlays[i] != null) {
                mediaPlays[i].playStop();
            }
            if (timers != null && timers[i] != null) {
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

    /**
     * One player per voice slot, used both to read a new clip's duration and to play it.
     */
    private MediaPlay mediaPlays[] = new MediaPlay[VOICE_COUNT];

    TimerTask tasks[] = new TimerTask[VOICE_COUNT];
    private Timer timers[];

    /**
     * Runs the playback icon animation. Each 0x01 tick carries a slot index, and the frame is
     * (picIndexs - 1) % 3, so counts 1, 2, 3, 4 show frames 0, 1, 2, 0. Once the slot has stopped,
     * frame 2 stays as the idle icon and the timer is cancelled.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x01:
                    int position = (int) msg.obj;
                    voicePlayBars[position].getImgPlay().setImageResource(audioPlays[(picIndexs[position] - 1) % 3]);
                    if (!isPlayings[position]) {
                        voicePlayBars[position].getImgPlay().setImageResource(audioPlays[2]);
                        timers[position].cancel();
                    }
                    break;
            }
        }
    };

    /**
     * Listener for one image upload task, holding that photo's index as a string.
     */
    private class OnImageUploadListenerImp implements ImageFileUploadTask.onImageFileUploadListener {
        String id;

        OnImageUploadListenerImp(String id) {
            this.id = id;
        }

        @Override
        public void onUploadComplete(String result) {
            // A null result is ignored and does not count toward upFile, so the notice is then not
            // sent by the image path.
            if (result == null) {
                return;
            }
            // Locks on listUp while the result is added and counted. When its size reaches the
            // number of started tasks, PUBLISH_PIC_COMPLETE lets the handler send the notice if
            // the audio uploads are done.
            synchronized (listUp) {
                PhotoInfo photoInfo = new PhotoInfo();
                photoInfo.setPhotoId(Integer.valueOf(id));
                photoInfo.setPhotoPath(result);
                listUp.add(photoInfo);
                Log.e("url", result);
                upFile++;
                if (listUp.size() == upcount) {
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

        @Override
        public void transferred(int progress) {

        }
    }

    /**
     * Joins the uploaded photo results with ';'. Each result keeps only the text after its last
     * '=', or the whole result when it has no '='. Example: "...?id=42" and "...?id=57" give
     * "42;57".
     */
    private String getListUpImages() {
        String aa = "";
        for (int i = 0; i < listUp.size(); i++) {
            String actualUrl = listUp.get(i).getPhotoPath();
            if (actualUrl.contains("=")) {
                actualUrl = actualUrl.substring(actualUrl.lastIndexOf("=") + 1);
            }
            aa = aa + actualUrl + ";";
        }
        if (aa.length() != 0) {
            aa = aa.substring(0, aa.length() - 1);
        }
        return aa;
    }

    /**
     * Joins the uploaded clip ids in slot order with ';', using the text after the last '='. A
     * slot whose URL is null or has no '=' is left out entirely.
     */
    private String getListUpAudios() {
        String aa = "";
        for (int i = 0; i < VOICE_COUNT; i++) {
            String audioUrl = audioUrls[i];
            if (audioUrl != null && audioUrl.contains("=")) {
                String acturlAudioUrl = audioUrl.substring(audioUrl.lastIndexOf("=") + 1);
                aa = aa + acturlAudioUrl + ";";
            }
        }
        if (aa.length() != 0) {
            aa = aa.substring(0, aa.length() - 1);
        }
        return aa;
    }

    /**
     * Tick counters that only grow; myHandler takes them modulo 3 to pick the animation frame.
     */
    private int picIndexs[] = new int[VOICE_COUNT];//播放动画的帧计数

    /**
     * Starts at 0, so the first play checks slot 0 as the previous one.
     */
    private int lastPlayPosition;//上次播放的位置，用于停止上次的播放
    private int voiceBarPosition;//录音点击后的位置
    /**
     * Animation frames; index 2 also serves as the idle icon when playback stops.
     */
    private int[] audioPlays = {R.drawable.ms_icon_voice_play0, R.drawable.ms_icon_voice_play1, R.drawable.ms_icon_voice_play};
    private VoicePlayBar[] voicePlayBars = new VoicePlayBar[VOICE_COUNT];

    /**
     * View ids of the three voice bars, in slot order; initView looks them up by slot index.
     */
    private int[] voice_play = {R.id.voice_bar_0, R.id.voice_bar_1, R.id.voice_bar_2};

    private boolean isPlayings[] = new boolean[VOICE_COUNT];//播放中

    private String audioPath = "";//录音的地址
    //本地路径数组
    private String[] audioPaths = new String[VOICE_COUNT];

    /**
     * Upload URL per slot, set by the audio upload callback and cleared when the clip is deleted.
     */
    private String[] audioUrls = new String[VOICE_COUNT];

}
