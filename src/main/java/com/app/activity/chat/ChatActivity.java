/*
 * Runs one chat screen, either one-to-one or group. It works out the conversation from the launch
 * extras and loads its stored messages into ChatMsgViewAdapter. It sends text, face, audio and
 * image messages through UserServ, and writes each one to the local database before it goes out.
 * The timers, the network-watch callback and MessageTask (through setMsgHandler) post codes to
 * chatHandler, and handlerPacketMsg switches on those codes to update delivery marks, typing
 * status, the network banner and new messages. Each sent id is timed in sendingIds, and any id
 * still unconfirmed after 60 seconds is marked failed. For groups, a server query that runs at
 * most every 5 minutes decides whether the user is muted, and if so a banner replaces the input
 * area.
 */
package com.app.activity.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.legacy.app.ActivityCompat;

import com.app.activity.contact.SendChildEntity;
import com.app.activity.setting.AppSetting;
import com.app.adapter.ChatMsgViewAdapter;
import com.app.bean.PermissionRequest;
import com.app.bean.Student;
import com.app.core.BaseActivity;
import com.app.core.RoleServ;
import com.app.core.UserServ;
import com.app.core.WeakReferenceHandler;
import com.app.listener.OnDragTouchListener;
import com.app.listener.StartActivityListener;
import com.app.packet.process.MessageTask;
import com.app.service.NetWorkDetecterService;
import com.app.util.AudioUtil;
import com.app.util.DatabaseUtil;
import com.app.util.DisplayUtil;
import com.app.util.FaceConvertUtil;
import com.app.util.HandlerMsg;
import com.app.util.ImageUtil;
import com.app.util.NotificationUtil;
import com.app.util.StringUtils;
import com.app.widget.ChatInputArea;
import com.app.widget.DragLayout;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.dao.util.ContacterDB;
import com.altavio.frm.youxuetongs.messagemodel.ModelMainTabsActivity;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.upyun.api.ImageUploadTask;
import com.zalterix.moments.activity.groupchat.Dao.GroupDaoSingleton;
import com.zalterix.moments.activity.groupchat.GroupChat;
import com.zalterix.moments.activity.groupchat.GroupChatListActivity;
import com.zalterix.moments.activity.groupchat.GroupProfileActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class ChatActivity extends BaseActivity implements OnClickListener{

    /**
     * Request codes for the camera and record-audio permission requests. The audio code is 2 - 1 =
     * 1, so the two requests use different codes.
     */
    private static final int PERMISSION_CAMERA = 2;
    private static final int PERMISSION_RECORD_AUDIO = PERMISSION_CAMERA - 1;
    private Context context;
    private Bundle bundle;
    private String groupId;
    private String groupName;
    private String groupMessageId;
    private String groupType;
    private String groupMemberType;
    /**
     * hino holds the peer account id. It is the target of chat-state and typing notices and
     * filters incoming packets and events. It comes from the jid extra or the student's uid, and
     * falls back to groupId.
     */
    private String hino        = "";
    /**
     * One Intent is reused for every screen launched from here. Extras put for one launch
     * therefore stay on it for the launches that follow.
     */
    private final Intent intent = new Intent();
    private Bundle mEntity;
    private String name = "";
    private String avatar = "";

    private TopNavigationBar topBar                                                  = null;
    private ListView         mListView                                               = null;
    private DragLayout     drag                                                    = null;
    /**
     * Backing list handed to the adapter. initData clears and refills this same list, so the
     * adapter sees the reload once notified.
     */
    private List<Bundle> mDataArrays                                                 = new ArrayList<Bundle>();
    private ChatMsgViewAdapter mAdapter;
    private PopupWindow      popWindow;

    private ChatRecver          chatRecver                                           = null;

    private WeakReferenceHandler chatHandler;
    private WeakReferenceHandler editTextHandler;

    private StartActivityListener startActivity                                      = null;

    private ImageUploadTask     task                                                 = null;

    private List<Student> toListStu;
    private LinearLayout netWorkError;
    private TextView textViewSetNetWork;
    private String roleId;
    private String roleType;
    /**
     * sending is true while the send-timeout timer is scheduled. sending() checks it so only one
     * timer runs, and stopCheckSending resets it.
     */
    private boolean sending =  false;
    /**
     * input_state becomes true once the peer sends an input event and false on its gone event;
     * composing notices are sent only while it is true. input_stop is true when no composing
     * notice is outstanding.
     */
    private boolean input_state = false;
    private boolean input_stop  = true;
    /**
     * Chat-state values passed to sendChatstates: active on open and on the peer's first input
     * event, paused when typing or recording stops, gone in onDestroy.
     */
    private final String STATE_ACTIVE = "active";
    private final String STATE_PAUSED = "paused";
    private final String STATE_GONE = "gone";
    private Timer inputTimer;
    private TimerTask inputTask;
    private Timer sendingTimer;
    private TimerTask sendingTask;

    /**
     * Ids of sent messages awaiting a delivery receipt, each mapped to its send time in
     * milliseconds. A ConcurrentHashMap lets checkSendingTimeout remove entries while it iterates
     * the key set, without a ConcurrentModificationException.
     */
    private Map<String, Long> sendingIds = new ConcurrentHashMap<String, Long>();
    ImageView rr;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them for album picks,
     * camera captures and template messages.
     */
    public final int REQUEST_CODE_PHOTO_ALBUM                                        = 10;
    public final int REQUEST_CODE_CAMERA                                             = 11;
    public final int REQUEST_CODE_MOMDEL_MSG                                         = 12;
    private TextView mAlertTitle;
    private TextView mAlertBtnDel;
    private TextView mAlertBtnCopy;
    private View.OnClickListener mOnAlertMenuClick;
    private AlertDialog mAlertMenu;
    /**
     * Adapter position of the last long-pressed row, read by the copy and delete actions of the
     * menu. It is -1 until a row is pressed.
     */
    private int itemPosition                                                         = -1;
    private ChatInputArea chatInputArea;
    /**
     * Burn mode, set from the input area. type_chat_burn is the message type given to one-to-one
     * sends and to the sends after an image upload completes.
     */
    private boolean state_burn                                                       = false;
    private Message.Type type_chat_burn                                              = Message.Type.chat;

    /**
     * True for group conversations. It comes from the IsGroupSend extra or from a launch by the
     * group list. It routes sends to sendGroup, shows the group button, and enables the mute
     * checks.
     */
    private boolean isGroupSend                                                      = false;
    private String title = null;
    /**
     * Last connection state reported by the network service. It starts as connected, so only a
     * change of state posts a banner update.
     */
    private boolean conncetState = true;
    private File mPhotoTempFile;
    private NetWorkDetecterService netWorkDetecterService = new NetWorkDetecterService();
    private TextView mAlertBtnChangeState;

    /**
     * Once bound, registers a callback on the network-watch service. The callback posts 902 on
     * reconnect and 901 on disconnect to chatHandler, but only when the state differs from
     * conncetState.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            netWorkDetecterService = ((NetWorkDetecterService.MyBinder) service)
                    .getService();
            netWorkDetecterService
                    .setOnGetConnectState(new NetWorkDetecterService.GetConnectState() {

                        public void GetState(boolean isConnvalue) {
                            if (conncetState != isConnvalue) {
                                conncetState = isConnvalue;
                                if (conncetState) {
                                    chatHandler.sendEmptyMessage(902);
                                } else {
                                    chatHandler.sendEmptyMessage(901);
                                }
                            }
                        }
                    });

        }
    };

    /**
     * Code of the mute-status reply. It is also the what value passed to RequestUtil with the mute
     * query.
     */
    private final static int IF_BE_GAGED = 1;
    private boolean isBeGaged;
    /**
     * Time in milliseconds of the last mute reply. 0 means no reply yet, and then ifBeGaged never
     * skips its query.
     */
    private long lastGetGagStateTime = 0;
    /**
     * Receives the parsed mute result. The flag is cached in shared preferences under a key made
     * of a fixed prefix, groupId and the role id. onResume treats the mere presence of that key as
     * muted, so an unmuted result removes the key rather than storing false.
     */
    private Handler mRequestHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case IF_BE_GAGED:
                    lastGetGagStateTime = System.currentTimeMillis();
                    //获取到是否被禁言的结果
                    final boolean isBeGaged = msg.getData().getBoolean("isBeGaged", false);
                    //把结果保存起来
                    if (isBeGaged) {
                        SPUtils.put(ChatActivity.this, "SHARED_PREFERENCES_KEY_IS_BE_GAGED" + groupId + RequestUtil.getRoleId(), isBeGaged);
                    } else {
                        SPUtils.remove(ChatActivity.this, "SHARED_PREFERENCES_KEY_IS_BE_GAGED" + groupId + RequestUtil.getRoleId());
                    }
                    // isFirstIn is cleared by the first reply, so later replies never toast, even
                    // when the status changes.
                    if (isFirstIn) {
                        isFirstIn = false;
                        if (isBeGaged) {//被禁言时提示
                            Toast.makeText(ChatActivity.this, "您已被禁言", Toast.LENGTH_SHORT).show();
                        } else {//否则只在刚从禁言变为不禁言时提示一次,如果持续为不禁言,不提示
                            if (ChatActivity.this.isBeGaged) {//当前页面显示的是被禁言的状态
                                Toast.makeText(ChatActivity.this, "您已被解除禁言", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    //判断获取到的是否禁言状态是否与当前界面显示为同一种状态
                    if (isBeGaged != ChatActivity.this.isBeGaged) {
                        //不是同一种状态时,修改当前显示并刷新界面
                        ChatActivity.this.isBeGaged = isBeGaged;
                        //禁言后,设置禁言lay显示界面
                        isBeGaged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Keeps the camera temp path, so a capture still finds its file if the activity is recreated
     * while the camera app is in front.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPhotoTempFile != null) {
            outState.putString("photoTempFile", mPhotoTempFile.getPath());
        }
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the temp file saved by onSaveInstanceState before onActivityResult can need it.
        if (savedInstanceState != null && savedInstanceState.getString("photoTempFile") != null) {
            mPhotoTempFile = new File(savedInstanceState.getString("photoTempFile"));
        }
        NotificationUtil.clearNotification();
        setContentView(R.layout.activity_chatmsg);
        context = this;

        // chatHandler receives network, delivery, typing and new-message codes. It is registered
        // with MessageTask both as the message handler and for chat-history deletion.
        // editTextHandler is handed to the input area.
        chatHandler = new WeakReferenceHandler(ChatActivity.this);
        editTextHandler = new WeakReferenceHandler(ChatActivity.this);
        MessageTask.getInstance().setMsgHandler(chatHandler);
        MessageTask.getInstance().setDelMsgChatHistory(chatHandler);

        // Listener given to the adapter so that rows can open other screens. It reuses the shared
        // intent, adding the bundle when one is given.
        startActivity = new StartActivityListener() {
            public void onStartActivity(Class<?> cls, Bundle bundle) {
                intent.setClass(ChatActivity.this, cls);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                startActivity(intent);
            }
        };
        //绑定网络异常监测监听监听服务
        bindService(new Intent(this, NetWorkDetecterService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
        Log.i("onCreate", "绑定网络异常广播服务.....");


        bundle = new Bundle();

        Intent i = getIntent();
        // getExtras() must be non-null here, and the reads of IS_FROM and GroupMessageId below
        // assume the same.
        isGroupSend = "1".equals(getIntent().getExtras().getString("IsGroupSend"));
        if(isGroupSend){
            title = getIntent().getExtras().getString("Title");
            groupMessageId = getIntent().getExtras().getString("GroupMessageId");
            groupName = title;
            groupType = getIntent().getExtras().getString("GroupMessageType");
            groupMemberType = getIntent().getExtras().getString("GroupMemberType");
            bundle.putString("groupName", groupName);
            bundle.putString("groupType", groupType);
            bundle.putString("groupMemberType", groupMemberType);
        }

        // A launch from the group list overrides the extras above. The conversation id becomes
        // role type + group type + "_" + group id; for example, role type 2, group type 3 and id
        // 45 give "23_45". onResume and sendGroup recover "45" as the text after the first
        // underscore.
        if(getIntent().getExtras().getString("IS_FROM","").equals(GroupChatListActivity.CLASS_NAME)){
            GroupChat groupChat = (GroupChat)getIntent().getSerializableExtra("GroupChat");
            isGroupSend = true;
            groupId = ""+ groupChat.getGroupId();
            groupName = groupChat.getGroupName();
            groupType =  ""+ groupChat.getGroupType();
            groupMemberType = "" + groupChat.getType();
            bundle.putString("groupName", groupName);
            bundle.putString("groupType", groupType);
            bundle.putString("groupMemberType", groupMemberType);

            groupMessageId =  RoleServ.getInstance().getYxt().getRoleType()+groupType+"_"+ groupId;
            title = groupName;
            Log.i("Md5", groupMessageId);
        }


        Student stu = new Student();
        hino = i.getStringExtra("jid");
        roleId = i.getStringExtra("RoleId");
        roleType = i.getStringExtra("RoleType");


        // If any of jid, RoleId or RoleType is missing, the student is read from the STU extra.
        // Otherwise a one-to-one chat looks the contact up by jid and role id, and a group chat
        // keeps the freshly created Student.
        if (hino == null || roleId == null || roleType == null) {
            stu = (Student) i.getSerializableExtra("STU");
        } else if(!isGroupSend){
            stu = new ContacterDB(this).getContacter(hino, roleId);
        }

        if(stu != null){
            roleId = stu.getId();
            roleType = String.valueOf(stu.getRoleType());
            List<Student> stus = new ArrayList<>();
            stus.add(stu);
            // A one-to-one chat takes GroupMessageId from the extras. If it is absent, the id is
            // derived by convertToMd5 from the own role, this one peer and the peer's role type.
            if(!isGroupSend){
                groupMessageId = getIntent().getExtras().getString("GroupMessageId");
                if (groupMessageId == null) {
                    groupMessageId = convertToMd5(stus,String.valueOf(stu.getRoleType()),isGroupSend);
                }
            }

            // These to* values stay in the shared bundle, and initEntity copies them into every
            // outgoing message.
            bundle.putString("to_accId", stu.getUid());
            bundle.putString("toId", stu.getId());
            bundle.putString("toType", String.valueOf(stu.getRoleType()));
            bundle.putString("toName", stu.getFullname());
            bundle.putString("toMobile", stu.getPhoneNumber());
            hino = stu.getUid();
        }

        // Group chats have no student uid, so the group id is used wherever the code needs a peer
        // id.
        if (StringUtils.isEmpty(hino)) {
            hino = groupId;
        }
        mEntity = new Bundle();

        // Last resort: reads jid from the extras again when neither the student nor groupId gave a
        // value.
        if (hino == null) {
            Bundle extras = i.getExtras();
            if (extras != null) {
                hino = extras.getString("jid");
            }
        }

        // Opening the conversation zeroes its unread count in the database. The unread and
        // reminder handlers are then told to refresh, and the reminder message carries the peer id
        // in obj.
        DatabaseUtil.removeMsgNumById(groupMessageId, 0);
        if (MessageTask.getInstance().getUnreadHandler() != null) {
            MessageTask.getInstance().getUnreadHandler()
                    .sendEmptyMessage(HandlerMsg.UNREAD_MSG_CHANGED);
        }

        if (MessageTask.getInstance().getMsgRemindHandler() != null) {
            android.os.Message msg = new android.os.Message();
            msg.what = HandlerMsg.UNREAD_MSG_CHANGED;
            msg.obj = hino;
            MessageTask.getInstance().getMsgRemindHandler()
                    .sendMessage(msg);
        }

        // Display name and avatar for the title bar and the adapter, looked up by peer id and
        // role. Face codes in the name are turned into images.
        Bundle userInfo = DatabaseUtil.getUserInfo(hino, roleId, roleType);
        if (userInfo != null) {
            name = FaceConvertUtil
                    .replaceFace2Img(userInfo.getString("username"));
            avatar = userInfo.getString("chathead");
        }

        topBar = (TopNavigationBar) findViewById(R.id.chat_dialog_topbar);
        // Back is ignored while a voice recording runs, so the recording is not cut off by
        // leaving. Otherwise the soft keyboard is hidden before finishing.
        topBar.getLeftButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatInputArea.getIsRecording()) {
                    return;
                }
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(v.getWindowToken(), 0);
                finish();
            }
        });
        // The group-profile button shows only in group chats. It passes groupMessageId as groupId
        // together with the name, type and member type.
        if(isGroupSend){
            topBar.getRightImageButton().setVisibility(View.VISIBLE);
        }else {
            topBar.getRightImageButton().setVisibility(View.INVISIBLE);
        }
        topBar.setRightImageButtonResource(R.drawable.icon_group_chat);
        topBar.getRightImageButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatInputArea.getIsRecording()) {
                    return;
                }
                intent.setClass(context,GroupProfileActivity.class);
                intent.putExtra("groupId", groupMessageId);
                intent.putExtra("groupName", groupName);
                intent.putExtra("groupType", groupType);
                intent.putExtra("groupMemberType", groupMemberType);
                context.startActivity(intent);
            }
        });
        // The title starts as the peer's name; group chats use the group title instead.
        topBar.setTitleText(name);
        if(isGroupSend){
            topBar.setTitleText(title);
        }
        // Registered as not exported, so only broadcasts from inside this app reach ChatRecver.
        // onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ChatRecver.CHATMSG);
        if (chatRecver == null)
            chatRecver = new ChatRecver();
        ContextCompat.registerReceiver(this, chatRecver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // initView must run before the adapter is built, because the adapter takes chatInputArea.
        // initData fills mDataArrays from the database first.
        initView();
        initData();

        mAdapter = new ChatMsgViewAdapter(this, mDataArrays, avatar, name,chatInputArea,isGroupSend);
        mListView.setAdapter(mAdapter);
        mAdapter.setStartActivityListener(startActivity);

        // Scrolls to the last stored message, so the newest one is visible on open.
        mListView.setSelection(mAdapter.getCount() - 1);
        mAdapter.setListView(mListView);

        MessageTask.getInstance().setMsgHandler(chatHandler);

        drag = (DragLayout) findViewById(R.id.drag);
        // Touching the message area hides every input panel. Nothing happens while muted or while
        // recording.
        drag.setOnDragTouchListener(new OnDragTouchListener() {

            @Override
            public void OnTouch() {
                if (isBeGaged) return;
                if (chatInputArea.getIsRecording()) {
                    return;
                }
                inputGone();
            }
        });

        // Tells the peer this chat is active, but only when a peer id is known.
        if (hino != null && !"".equals(hino)) {
            UserServ.getInstance(context).sendChatstates(STATE_ACTIVE, hino);
        }

        // A long press remembers the position and opens the menu for that row's type. Returning
        // false leaves the event unconsumed.
        mListView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                itemPosition = position;
                Bundle item = (Bundle)mAdapter.getItem(position);
                showAlertMenu(item.getString("type"));
                return false;
            }
        });
    }


    @Override
    protected void onResume() {
        // Each return to the screen refreshes the group name from the group store and updates the
        // title and shared bundle. For groups it also shows the cached mute state at once and then
        // asks the server.
        super.onResume();
        NotificationUtil.clearNotification();

        if(isGroupSend){
            GroupChat groupChat = GroupDaoSingleton.getInstance().getGroup(groupMessageId);
            if(groupChat.getGroupName()!=null){
                groupName = groupChat.getGroupName();
                topBar.getTitleTextView().setText(groupName);
                bundle.putString("groupName", groupName);
            }

        }

       //A部分,获取是否被禁言
       if(isGroupSend){//如果是不是群聊天,则不设置被禁言与否
           // groupId here is the text after the first underscore; for example, "23_45" gives "45".
           // The cache key and the mute query both use this value.
           groupId = groupMessageId.substring(groupMessageId.indexOf("_") + 1, groupMessageId.length());
           //先尝试从SharedPreference判断是否被禁言,用以快速响应
           String roleId = RequestUtil.getRoleId();
           isBeGaged = SPUtils.contains(this, "SHARED_PREFERENCES_KEY_IS_BE_GAGED" + groupId + roleId);
           isBeGaged();//设置显示
           // Setting isOnResume makes ifBeGaged query even inside its 5-minute window.
           isOnResume = true;
           ifBeGaged();//发起请求
       }
       //END A部分,获取是否被禁言
    }

    @Override
    protected void onPause() {
        // Cancels any recording in progress when the screen leaves the foreground.
        chatInputArea.cancelRecord();
        super.onPause();
    }

    /**
     * Builds the dialog and its click handler only once and reuses them. Each call just sets which
     * buttons show: delete always, copy only for text rows, and the play-mode switch only for
     * audio rows.
     */
    public void showAlertMenu(String type) {
        if (mAlertMenu == null) {
            mAlertMenu = new AlertDialog.Builder(this).create();
            View view = View.inflate(this, R.layout.alert_chat_menu, null);
            mAlertTitle = (TextView) view.findViewById(androidx.media.R.id.title);
            mAlertTitle.setText(name);
            mAlertBtnDel = (TextView) view.findViewById(R.id.del);
            mAlertBtnCopy = (TextView) view.findViewById(R.id.copy);
            mAlertBtnChangeState = (TextView) view.findViewById(R.id.playState);
            mAlertMenu.setView(view);

            mOnAlertMenuClick = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()){
                        case R.id.copy:
                            try {
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                // Copies the text field of the row at itemPosition to the
                                // clipboard as plain text. Any failure is only printed.
                                ClipData clip = ClipData.newPlainText("", ((Bundle)mAdapter.getItem(itemPosition)).getString("text"));
                                clipboard.setPrimaryClip(clip);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case R.id.del:
                            mAdapter.del(itemPosition);
                            break;
                        case R.id.playState:
                            // Flips between earpiece and speaker playback, then shows a toast with
                            // a 45 by 45 pixel icon in front of the text. The toast sits at the
                            // top, pushed down by the title bar's height.
                            AppSetting.getInstance().setEarphoneMode(!AppSetting.getInstance().isEarphoneMode());
                            ImageView img = new ImageView(ChatActivity.this);
                            String msg;
                            if (AppSetting.getInstance().isEarphoneMode()) {
                                img.setImageResource(R.drawable.earpiece);
                                msg = "已切换至听筒播放模式";
                            } else {
                                img.setImageResource(R.drawable.speaker);
                                msg = "已切换至扬声器播放模式";
                            }
                            Toast toast = Toast.makeText(ChatActivity.this, msg, Toast.LENGTH_SHORT);
                            LinearLayout layout = (LinearLayout)toast.getView();
                            layout.setOrientation(LinearLayout.HORIZONTAL);
                            layout.addView(img,0,new LinearLayout.LayoutParams(45,45));
                            toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL,0, topBar.getHeight());
                            toast.show();
                            break;
                    }

                    // Every menu action closes the dialog after it runs.
                    mAlertMenu.dismiss();
                }
            };
            mAlertBtnDel.setOnClickListener(mOnAlertMenuClick);
            mAlertBtnCopy.setOnClickListener(mOnAlertMenuClick);
            mAlertBtnChangeState.setOnClickListener(mOnAlertMenuClick);
        }

        //init alertMenu
        mAlertBtnCopy.setVisibility(View.GONE);
        // Both optional buttons are hidden first, so a menu reused for a different row type never
        // keeps the last row's buttons.
        mAlertBtnChangeState.setVisibility(View.GONE);
        if ("text".equals(type)) {
            mAlertBtnChangeState.setVisibility(View.GONE);
            mAlertBtnCopy.setVisibility(View.VISIBLE);
        } else if ("audio".equals(type)) {
            mAlertBtnChangeState.setVisibility(View.VISIBLE);
        }

        mAlertMenu.show();
    }

    public void inputGone(){
        // Hides the keyboard and all input panels of the input area at once.
        chatInputArea.inputStateChanged(ChatInputArea.InputState.STATE_ALL_HIDE);

    }

    public void initView() {

        // The network banner's link opens the system settings through onClick.
        netWorkError = (LinearLayout) findViewById(R.id.ly_network);
        textViewSetNetWork = (TextView) findViewById(R.id.txt_to_setnetwork);
        textViewSetNetWork.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.chat_dialog_listview);
        chatInputArea = (ChatInputArea) findViewById(R.id.chatInputArea);
        RelativeLayout rootParent = (RelativeLayout) findViewById(R.id.chatRootParent);
        chatInputArea.setRootParent(rootParent);
        chatInputArea.setEditTextHandler(editTextHandler);

        chatInputArea.setRecordListener(new ChatInputArea.RecordListener() {
            @Override
            public void onFinishedRecord(boolean cancelled, String audioPaath, int duration, Map<String, Object> file) {
                UserServ.getInstance(context).sendChatstates(STATE_PAUSED, hino);
                stopInput();
                if (!cancelled) {
                    if (duration > 1 && !StringUtils.isEmpty(audioPaath)) {
                        send(audioPaath, null, "audio", duration);
                    } else {
                        Toast.makeText(ChatActivity.this, "说话时间太短", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onBeginRecord() {
                // Starting a recording asks for microphone permission; the granted path sends the
                // audio composing notice.
                requestRecordAudioPermission();
            }
        });

        chatInputArea.setOnBtnClickListener(new ChatInputArea.OnBtnClickListener() {

            @Override
            public void onSendButtonClick(String msg, Map<String, Object> map) {
                // Text is sent with duration -1, so no duration field is stored.
                send(msg, null, "text", -1);
            }

            @Override
            public void OnBtnImageClick() {
                // Opens the system picker on external images; the chosen URI comes back as
                // REQUEST_CODE_PHOTO_ALBUM.
                Intent intent = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_CODE_PHOTO_ALBUM);

            }

            @Override
            public void OnBtnPhotoClick() {
                // The camera opens only after the camera permission is granted.
                beforeTakePhoto();
            }

            @Override
            public void onBtnModelClick() {
                Intent intent = new Intent(ChatActivity.this, ModelMainTabsActivity.class);
                startActivityForResult(intent, REQUEST_CODE_MOMDEL_MSG);
            }


            @Override
            public void OnBtnBurnClick(boolean b) {
                // Burn mode only changes the message type used for one-to-one sends; group sends
                // ignore it.
                state_burn = b;
                if(b){
                    type_chat_burn = Message.Type.burn;
                }else type_chat_burn = Message.Type.chat;
            }
        });

        chatInputArea.setOnFaceItemClickListener(new ChatInputArea.OnFaceItemClickListener() {
            @Override
            public void onItemClick(String img, String text) {
                // A face is sent as one string made of the image id and its text joined by a
                // colon, with type "face".
                send(img + ":" + text, null, "face", -1);
            }
        });

        chatInputArea.getEditText().addTextChangedListener(new TextWatcher() {
        @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change sends a text composing notice when input_state and input_stop
                // allow it. It then restarts the 2-second timer, so the paused notice follows 2
                // seconds after the last change.
                if (input_state && input_stop) {
                    UserServ.getInstance(context).sendInput(hino, "composingtype_text");
                    input_stop = false;
                }
                stopInput();
                sendInput();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Wraps the camera launch in a PermissionRequest. takePhoto runs on grant and a toast shows on
     * denial. A denied dialog asks again with request code 2, and a second dialog points to the
     * system settings once the system no longer asks.
     */
    private void beforeTakePhoto() {
        final PermissionRequest permissionRequest = new PermissionRequest(PERMISSION_CAMERA, Manifest.permission.CAMERA, new Runnable() {
            @Override
            public void run() {
                takePhoto();
            }
        }, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ChatActivity.this, "因为无法获取摄像机的权限，操作无法正常进行", Toast.LENGTH_SHORT).show();
            }
        });
        permissionRequest.configDeniedDialog(this, "权限提醒", "为了使用摄像机拍照，我们需要通过您的许可", null, new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(ChatActivity.this, new String[]{permissionRequest.getPermission()}, permissionRequest.getRequestCode());
            }
        });
        permissionRequest.configNoLongerAskDialog(this, "权限提醒", "因为无法获取摄像机的权限，操作无法正常进行，请开启摄像机权限后再进行操作\n\n设置路径：系统设置-优学通-权限", null);

        requestPermission(permissionRequest);
    }

    private void takePhoto() {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File cacheDir = StorageUtils.getCacheDirectory(context);
        // The temp file lives in the StorageUtils cache directory, named from the intent's hash
        // code.
        mPhotoTempFile = new File(cacheDir, "TEMP" + imageCaptureIntent.hashCode() + ".jpg");
        // From API 24, sharing a file URI with another app throws. The capture target is therefore
        // a FileProvider content URI, with authority package name + ".provider" and a read grant.
        // Older versions pass the file URI directly.
        if (Build.VERSION.SDK_INT >= 24) {
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", mPhotoTempFile));
            imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoTempFile));
        }
        startActivityForResult(imageCaptureIntent, REQUEST_CODE_CAMERA);
    }

    private void requestRecordAudioPermission() {
        // The same permission flow as the camera, with request code 1. The grant runnable is
        // posted through runOnUiThread, so the audio composing notice is sent on the main thread
        // whatever thread calls it.
        final PermissionRequest permissionRequest = new PermissionRequest(PERMISSION_RECORD_AUDIO, Manifest.permission.RECORD_AUDIO, new Runnable() {
            @Override
            public void run() {
                //录音权限已开启,录音开始....
                ChatActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (input_state && input_stop) {
                            UserServ.getInstance(context).sendInput(hino, "composingtype_audio");
                            input_stop = false;
                        }
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ChatActivity.this, "因为无法获取录音的权限，操作无法正常进行", Toast.LENGTH_SHORT).show();
            }
        });
        permissionRequest.configDeniedDialog(this, "权限提醒", "为了录音，我们需要通过您的许可", null, new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(ChatActivity.this, new String[]{permissionRequest.getPermission()}, permissionRequest.getRequestCode());
            }
        });
        permissionRequest.configNoLongerAskDialog(this, "权限提醒", "因为无法获取录音的权限，操作无法正常进行，请开启录音权限后再进行操作\n\n设置路径：系统设置-优学通-权限", null);

        requestPermission(permissionRequest);
    }

    public void initData() {
        DatabaseUtil database = new DatabaseUtil();
        // Reloads the conversation by groupMessageId and closes the database afterwards. A null
        // result leaves the current list as it is. It runs from onCreate and for codes 3000 and
        // 3002.
        database.open();
        List<Bundle> msgs = database.getLinkerMsg(groupMessageId);

        if (msgs != null) {
            mDataArrays.clear();
            mDataArrays.addAll(msgs);
        }
        database.close();
    }

    /**
     * Builds the fields shared by every outgoing message, with a new random UUID as id. It returns
     * null when the role name is missing, and send then does nothing.
     */
    private Bundle initEntity() {
        Bundle bundle = new Bundle();
        UUID uuid = UUID.randomUUID();
        String rolename = RoleServ.getInstance().getYxt().getRoleName();
        if (rolename == null) {
            Log.e("ChatActivity", "获取角色信息为空！");
            return null;
        } else {
            String fullname = "";

            // For role type "1" the sender name is the text between the last "[" and the last "]",
            // so "ab[cd]" gives "cd". Other types take the part before the last "[", which gives
            // "ab". A role name without these brackets makes substring throw.
            if(RoleServ.getInstance().getYxt().getRoleType().equals("1")){
                fullname= rolename.substring(rolename.lastIndexOf("[")+1, rolename.lastIndexOf("]"));
            }else {
                fullname = rolename.substring(0, rolename.lastIndexOf("["));
            }


            bundle.putString("from_accId", RoleServ.getInstance().getYxt().getAccountId());
            bundle.putString("fromId", RoleServ.getInstance().getYxt().getRoleId());
            bundle.putString("fromType", RoleServ.getInstance().getYxt().getRoleType());
            bundle.putString("fromName", fullname);
            bundle.putString("groupId", groupMessageId);
        }

        bundle.putString("burn", "0");
        bundle.putString("id", uuid.toString());
        bundle.putString("to_accId", hino);
        bundle.putString("linker", hino);
        bundle.putString("to_accId", hino);

        // Peer fields come from the shared bundle filled in onCreate, and they are null when no
        // student was resolved.
        bundle.putString("toId",this.bundle.getString("toId"));
        bundle.putString("toType",this.bundle.getString("toType"));
        bundle.putString("toId",this.bundle.getString("toId"));
        bundle.putString("toType",this.bundle.getString("toType"));
        bundle.putString("toName",this.bundle.getString("toName"));
        bundle.putString("toMobile",this.bundle.getString("toMobile"));
        if(isGroupSend){
            bundle.putString("is_group","1");
        }else
            bundle.putString("is_group","0");
        return bundle;
    }

    private String send(String msg, Map<String, Object> file, String type, int duration) {
        // Starts a mute check first, limited to one query per 5 minutes. Then stores, shows and
        // transmits one message and returns its id. It returns null when msg is empty or
        // initEntity returned null.
        ifBeGaged();
        String id = null;
        Bundle entity = new Bundle();
        entity = initEntity();
        if (msg.length() > 0 && entity != null) {


            id = entity.getString("id");
            entity.putString("type", type);
            if ("text".equals(type)) {
                // Emoji in typed text are turned into their string codes before storing and
                // sending.
                msg = FaceConvertUtil.replaceEmoji2Str(msg);
            }
            // Only positive durations are stored, so text, face and image messages, sent with -1,
            // carry none.
            if(duration > 0) {
                entity.putString("duration", String.valueOf(duration));
            }
            entity.putString("text", msg);
            entity.putString("date", getDate());
            entity.putString("read", "0");

            String maximageurl = null;
            if (file != null) {
                maximageurl = (String) file.get("maximageurl");
                if(maximageurl != null) {
                    entity.putString("maximageurl", maximageurl);
                }
            }
            if(isGroupSend){
                entity.putString("title", bundle.getString("groupName"));
                entity.putString("groupType",bundle.getString("groupType"));
                entity.putString("groupMemberType",groupMemberType);
            }

            // The message is written to the message table and the conversation list before it is
            // shown or sent, so it stays stored even if sending fails.
            DatabaseUtil database = new DatabaseUtil();
            database.open();
            database.insertMsg(entity);
            database.insertLinker(entity);
            database.close();
            mAdapter.add(entity);
            mAdapter.notifyDataSetChanged();
            // Scrolls to the new last row, so the sent message is visible.
            mListView.setSelection(mListView.getCount() - 1);

            // Images are not sent here. The caller uploads the full picture, and
            // OnImageUploadListenerImp sends it once a URL exists. Other types go out now and are
            // timed for delivery.
            if (!"image".equals(type)) {

                String msgId = entity.getString("id");

                if(isGroupSend){
                    sendGroup(msgId, msg, maximageurl, type, duration);
                }else {
                    UserServ.getInstance(context).sendMsg(msgId,type_chat_burn, msg, entity, type, duration, maximageurl);
                }
                addToSendingList(msgId);
            }
            if (MessageTask.getInstance().getMsgRemindHandler() != null) {
                android.os.Message msg2 = new android.os.Message();
                msg2.what = HandlerMsg.NEW_MSG;
                // For non-text types the reminder gets a copy without text, which leaves the
                // adapter's entity whole.
                if (!"text".equals(type)) {
                    entity = new Bundle(entity);
                    entity.remove("text");
                }
                msg2.setData(entity);
                MessageTask.getInstance().getMsgRemindHandler().sendMessage(msg2);
            }
        }
        return id;
    }

    /**
     * Builds a group packet with GroupChatXml and sends it through UserServ. Nothing is sent when
     * msg is empty, and msgId is returned unchanged either way. The duration travels as text, so
     * -1 becomes "-1".
     */
    public String sendGroup(String msgId,String msg,String fileUrl, String type, int duration){
        String rolename = RoleServ.getInstance().getYxt().getRoleName();
        String fullname = "";

        if(RoleServ.getInstance().getYxt().getRoleType().equals("1")){
            fullname= rolename.substring(rolename.lastIndexOf("[")+1, rolename.lastIndexOf("]"));
        }else {
            fullname = rolename.substring(0, rolename.lastIndexOf("["));
        }


        String groupId = groupMessageId;
        // Strips the role-and-type prefix, so "23_45" becomes "45". An id without an underscore is
        // used as it is.
        if(groupId.contains("_")){
            groupId = groupId.substring(groupId.indexOf("_")+1, groupId.length());
        }
        String from_accId = RoleServ.getInstance().getYxt().getAccountId();
        String fromType = RoleServ.getInstance().getYxt().getRoleType();
        String fromId = RoleServ.getInstance().getYxt().getRoleId();
        String groupName = this.groupName;
        String groupType = this.groupType;
        String to_accId = hino;
        if(msg.length() > 0) {
            GroupChatXml groupChatXml = new GroupChatXml(msgId,from_accId, groupId,groupName, groupType,fromId,
                    fromType, fullname, type, msg,""+ duration, fileUrl, to_accId);
            UserServ.getInstance(this).sendPacket(groupChatXml.buildGroupXml());

        }
        return msgId;
    }

    private String getDate() {
        // Local time as a 19-character yyyy-MM-dd HH:mm:ss string, the format stored with each
        // message.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        return format.format(new Date());
    }

    /**
     * Handles a new message for another conversation addressed to this role. It adds one unread in
     * the database, then notifies the unread handler with the linker id and the reminder handler
     * with the message. For non-text types the text is removed from the passed bundle itself.
     */
    private static void changeMsgCount(Bundle bundle) {
        if (MessageTask.getInstance() != null) {
            Handler unreadHandler = MessageTask.getInstance().getUnreadHandler();
            Handler remindHandler = MessageTask.getInstance().getMsgRemindHandler();

            DatabaseUtil.unreadMsgNumAdd(bundle, 0);
            if (unreadHandler != null) {
                android.os.Message msg = new android.os.Message();
                msg.what = HandlerMsg.UNREAD_MSG_CHANGED;
                msg.obj = bundle.getString("linker");
                msg.setData(bundle);
                unreadHandler.sendMessage(msg);
            }
            if (remindHandler != null) {
                android.os.Message msg2 = new android.os.Message();
                msg2.what = HandlerMsg.NEW_MSG;
                if (!"text".equals(bundle.get("type"))) {
                    bundle.remove("text");
                }
                msg2.setData(bundle);
                remindHandler.sendMessage(msg2);
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 5 and result code 2 removes that message from the list and
        // the database. It then sends a burn notice with a new UUID to the message's sender. This
        // branch expects the result to carry extras.
        if (requestCode == 5) {
            if (resultCode == 2) {
                Bundle bun = data.getExtras();
                if (bun != null) {
                    DatabaseUtil database = new DatabaseUtil();
                    database.open();
                    mAdapter.deleteRow(bun.getString("id"));
                    mAdapter.notifyDataSetChanged();
                    database.delMsg(bun.getString("id"));
                    database.close();
                }
                String burnid = UUID.randomUUID().toString();
                UserServ.getInstance(this).sendburnMsg(burnid, Message.Type.burn, bun.getString("from_accId"), bun.getString("type"), bun.getString("id"));
            }
        } else if (resultCode == RESULT_OK) {
            String fileId = null;
            switch (requestCode) {
                case REQUEST_CODE_PHOTO_ALBUM:
                    // Album pick: the picture is decoded and passed to scalingBitmap with 100 and
                    // 132, compressed as JPEG at quality 80, and Base64-encoded. That text is
                    // stored as an image message. A missing bitmap shows a failure toast and
                    // returns.
                    try {
                        try {
                            Bitmap bitmap = ImageUtil.getBitmapFromUri(data.getData());
                            String msg = null;
                            if (bitmap == null) {
                                Toast.makeText(this, "发送图片失败", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                Bitmap noScruBm = ImageUtil.scalingBitmap(bitmap, 100, 132);
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                noScruBm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                                msg = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
                                bos.close();
                                noScruBm.recycle();
                                fileId = send(msg, null, "image", -1);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The full picture is uploaded only when the thumbnail message was stored,
                        // tagged with its id. The upload reads the content URI, in "uri" mode.
                        if (fileId != null) {
                            task = new ImageUploadTask();
                            task.setOnUploadListener(new OnImageUploadListenerImp(fileId));
                            task.execute(new String[]{
                                    data.getData().toString(),
                                    UserServ.getUsername(),
                                    "uri"
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case REQUEST_CODE_CAMERA:
                    try {
                        try {
                            // Camera capture: the same steps as the album, reading the temp file
                            // and uploading it by its path, in "path" mode.
                            Bitmap bitmap = ImageUtil.getBitmapFromFile(mPhotoTempFile.getPath());
                            String msg = null;
                            if (bitmap == null) {
                                Toast.makeText(this, "发送图片失败", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                Bitmap noScruBm = ImageUtil.scalingBitmap(bitmap, 100, 132);
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                noScruBm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                                msg = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
                                bos.close();
                                noScruBm.recycle();
                                fileId = send(msg, null, "image", -1);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (fileId != null) {
                            task = new ImageUploadTask();
                            task.setOnUploadListener(new OnImageUploadListenerImp(fileId));
                            task.execute(new String[]{
                                    mPhotoTempFile.getPath(),
                                    UserServ.getUsername(),
                                    "path"
                            });
                        }
                    } catch (Exception e) {
                    }

                    break;
                case REQUEST_CODE_MOMDEL_MSG:
                    // A chosen template is put into the text box with the soft keyboard shown, so
                    // the user can edit it before sending.
                    Bundle bundle = data.getExtras();
                    String text = bundle.getString("ModelMessage");
                    chatInputArea.inputStateChanged(ChatInputArea.InputState.STATE_SOFTINPUT);
                    chatInputArea.getEditText().setText(""+text);
                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Finishes an image send after upload. It is bound to the id of the stored thumbnail message.
     */
    private class OnImageUploadListenerImp implements ImageUploadTask.OnImageUploadListener {

        String id;

        OnImageUploadListenerImp(String fileId) {
            id = fileId;
        }

        @Override
        public void onUploadComplete(String url) {
            // A null URL leaves the message without a URL, and nothing is transmitted.
            if (url == null) return;
            try {
                // Finds the stored message by id and records the URL in the database. It then
                // transmits the message with the URL, either through sendGroup or the one-to-one
                // path, and starts its delivery timeout.
                Bundle recvEntity = mAdapter.getMsg(id);
                recvEntity.putString("maximageurl", url);
                DatabaseUtil database = new DatabaseUtil();
                database.open();
                database.updataMsg(recvEntity);
                database.close();
                if(isGroupSend){
                    sendGroup(recvEntity.getString("id"),recvEntity.getString("text"),url,recvEntity.getString("type"),-1);
                }else {
                    UserServ.getInstance(context).sendMsg(recvEntity.getString("id"),type_chat_burn,recvEntity.getString("text"),initEntity(),recvEntity.getString("type"),-1,url);
                }
                addToSendingList(recvEntity.getString("id"));
                mAdapter.notifyDataSetChanged();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUploadFailed() {
        }

        @Override
        public void transferred(int num) {
            // Upload progress is passed to the adapter for the row with this id.
            mAdapter.onUploadImageTransferred(id, num);
        }

    }

    /**
     * Posts MSG_INPUT_PAUS every 2000 ms after a first 2000 ms delay. The timer thread only posts
     * to chatHandler, so the handling runs on its looper. Callers run stopInput first, because a
     * TimerTask that is already scheduled cannot be scheduled again.
     */
    public void sendInput() {
        if (inputTimer == null)
            inputTimer = new Timer();

        if (inputTask == null) {
            inputTask = new TimerTask() {
                @Override
                public void run() {
                    if (chatHandler != null) {
                        chatHandler.sendEmptyMessage(HandlerMsg.MSG_INPUT_PAUS);
                    }
                }
            };
        }
        inputTimer.schedule(inputTask, 2000, 2000);
    }

    /**
     * Cancels the typing timer and task and clears them, so the next sendInput builds new ones.
     * Clearing input_stop here allows the next composing notice.
     */
    public void stopInput() {
        if (inputTimer != null) {
            inputTimer.cancel();
            inputTimer = null;
        }
        if (inputTask != null) {
            inputTask.cancel();
            inputTask = null;
        }
        input_stop = true;
    }

    /**
     * The first check runs 59000 ms after scheduling and then every 100 ms until no id is pending.
     * The sending flag stops a second schedule while one is active.
     */
    public void sending() {
        if (sending)
            return;
        if (sendingTimer == null)
            sendingTimer = new Timer();

        if (sendingTask == null) {
            sendingTask = new TimerTask() {
                @Override
                public void run() {
                    if (chatHandler != null) {
                        chatHandler.sendEmptyMessage(HandlerMsg.MSG_SENDING);
                    }
                }
            };
        }
        sendingTimer.schedule(sendingTask, 59000, 100);
        sending = true;
    }

    /**
     * Cancels the timeout timer and task, and clears the flag so that the next send schedules
     * again.
     */
    public void stopCheckSending() {
        if (sendingTimer != null) {
            sendingTimer.cancel();
            sendingTimer = null;
        }
        if (sendingTask != null) {
            sendingTask.cancel();
            sendingTask = null;
        }
        sending = false;
    }

    /**
     * Each pending id older than 60000 ms is marked failed in the adapter and the database, then
     * dropped. For example, an id sent at time t fails at the first check after t + 60000. The
     * timer stops once nothing is pending.
     */
    public void checkSendingTimeout() {

        Date date = new Date();
        DatabaseUtil database = new DatabaseUtil();
        database.open();
        try {
        long now = date.getTime();
            for (String key : sendingIds.keySet()) {
                long times = sendingIds.get(key);
                if (now - times > 60000) {
                    mAdapter.setErrorid(key);
                    sendingIds.remove(key);
                    database.msgSendError(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        mAdapter.notifyDataSetChanged();
        // Stopping here ends the 100 ms polling once every message is confirmed or failed.
        if (sendingIds.size() == 0) stopCheckSending();
    }

    /**
     * Null or empty ids are ignored. Adding an id that is already pending resets its send time.
     */
    public void addToSendingList(String id) {
        if (id != null && !"".equals(id)) {
        sendingIds.put(id, new Date().getTime());
        sending();
        }
    }

    @Override
    public void handlerPacketMsg(android.os.Message msg) {
        switch (msg.what) {
            // 901 and 902 come from the network-service callback and show or hide the offline
            // banner with a toast.
            case 901:
                netWorkError.setVisibility(View.VISIBLE);
                Toast.makeText(ChatActivity.this, "网络未连接",
                        Toast.LENGTH_SHORT).show();
                break;
            case 902:
                netWorkError.setVisibility(View.GONE);
                Toast.makeText(ChatActivity.this, "网络已经连接",
                        Toast.LENGTH_SHORT).show();
                break;
            case HandlerMsg.MSG_SENDING:
                checkSendingTimeout();
                break;
            // The peer's input event sends the active state only the first time it is seen. Later
            // events just keep input_state true, and return skips the rest of the switch.
            case HandlerMsg.MSG_INPUT:// 输入状态开始
                Bundle data2 = msg.getData();

                if (data2 != null) {
                    String from_accId = data2.getString("from_accId");
                    if (hino.equals(from_accId)) {
                        if (!input_state) {
                            UserServ.getInstance(ChatActivity.this).sendChatstates(STATE_ACTIVE, hino);
                        }
                        input_state = true;
                        return;
                    }
                }
                break;
            case HandlerMsg.MSG_INPUT_PAUS:// 输入状态结束
                // The typing timer fired: tells the peer input paused and resets the typing state,
                // which also cancels the timer.
                UserServ.getInstance(ChatActivity.this).sendChatstates(STATE_PAUSED, hino);
                stopInput();
                break;
            case HandlerMsg.MSG_INPUT_PAUSED:// 对方说话停止
                // Restores the peer's name after a typing or talking indicator, but only in
                // one-to-one chats.
                if (topBar != null && !isGroupSend) {
                    topBar.setTitleText(name);
                }
                break;
            case HandlerMsg.MSG_INPUT_GONE:// 对方说话结束
                String goneFrom = (String) msg.obj;
                // Only a gone event from this peer stops typing notices to it.
                if (hino.equals(goneFrom)) {
                    input_state = false;
                    stopInput();
                    if (topBar != null && !isGroupSend) {
                        topBar.setTitleText(name);
                    }
                }
                break;

            case HandlerMsg.MSG_INPUT_TEXT:// 对方正在输入
                String typingFrom = (String) msg.obj;
                if (hino.equals(typingFrom)) {
                    if (topBar != null && !isGroupSend) {
                        topBar.setTitleText("对方正在输入");
                    }
                }
                break;

            case HandlerMsg.MSG_INPUT_AUDIO:// 对方正在说话
                String talkingFrom = (String) msg.obj;
                if (hino.equals(talkingFrom)) {
                    if (topBar != null && !isGroupSend) {
                        topBar.setTitleText("对方正在说话");
                    }
                }
                break;

            case HandlerMsg.MSG_RECEIVED:
                // A delivery receipt from this peer marks the row as received and stops its
                // timeout.
                Bundle recvEntity = msg.getData();
                if (recvEntity != null) {
                    String from_accId = recvEntity.getString("from_accId");
                    if (hino.equals(from_accId)) {
                        mAdapter.setRecvid(recvEntity.getString("id"));
                        mAdapter.notifyDataSetChanged();
                        String id = recvEntity.getString("id");
                        sendingIds.remove(id);
                    }
                }
                break;
            case HandlerMsg.MSG_SENDERROR:
                // A send error reported for this peer marks the row as failed and stops its
                // timeout.
                Bundle data = msg.getData();
                if (data != null) {
                    String from_accId = data.getString("from_accId");
                    if (hino.equals(from_accId)) {
                        mAdapter.setErrorid(data.getString("id"));
                        sendingIds.remove(data.getString("id"));
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;

            case HandlerMsg.MSG_BURN:
                // A burn event removes the message with that id from the list.
                Bundle data3 = msg.getData();
                Log.v("BURNBURNBUN：", data3.getString("id"));
                if (data3 != null) {
                    mAdapter.deleteRow(data3.getString("id"));
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case HandlerMsg.NEW_MSG:
                // A new message for this conversation is shown only when it is addressed to this
                // role id and role type. A message for another conversation addressed to this role
                // only updates the unread counts.
                Bundle entity = msg.getData();
                if (entity == null) {
                    return;
                }

                String groupIdNew = entity.getString("groupId");
                String roleIdNew = RoleServ.getInstance().getYxt().getRoleId();
                String roleTypeNew = RoleServ.getInstance().getYxt().getRoleType();
                if(groupMessageId.equals(groupIdNew)){
                    if (!roleIdNew.equals(entity.getString("toId")) || !roleTypeNew.equals(entity.getString("toType"))) {
                        return;
                    }else {
                        mAdapter.add(entity);
                        mAdapter.notifyDataSetChanged();
                        if (isGroupSend) {
                            // Group type "3" honours the group's mute setting. Other group types
                            // and one-to-one chats always play the sound.
                            if (!"3".equals(entity.getString("groupType"))) {
                                AudioUtil.recvMsg(AudioUtil.MSG_SOUND, true);
                            } else {
                                GroupChat groupChat = GroupDaoSingleton.getInstance().getGroup(groupMessageId);
                                if (!groupChat.isMute()) {
                                    AudioUtil.recvMsg(AudioUtil.MSG_SOUND, true);
                                }
                            }
                        } else {
                            AudioUtil.recvMsg(AudioUtil.MSG_SOUND, true);
                        }
                    }
                }else if(roleIdNew.equals(entity.getString("toId")) && roleTypeNew.equals(entity.getString("toType"))){
                    //聊天首页时，接收新消息更新未读消息数量
                    changeMsgCount(entity);
                }
                break;

            // The default case sits before 3000 and 3002. A Java switch matches by value, so the
            // order of the cases does not matter.
            default:
                break;
            case 3000:
                // 3000 reports an over-long input and then reloads the messages from the database.
                // 3002 only reloads.
                Toast.makeText(this,"您输入的字数已经超过了限制",Toast.LENGTH_SHORT).show();
                initData();
                mAdapter.notifyDataSetChanged();
                break;
            case 3002:
                initData();
                mAdapter.notifyDataSetChanged();
                break;

        }
    }


    /**
     * Joins the ids with commas, so ["a", "b"] gives "a,b". An empty list gives an empty string.
     */
    public String convertToGroupsIds(List<String> ids){
        String u = "";
        for(String n:ids){
            u += n +",";
        }
        if(!"".equals(u))
            u = u.substring(0, u.lastIndexOf(","));
        return u;

    }

    /**
     * Joins the child ids of every entity with commas, in list order. No children at all gives an
     * empty string.
     */
    public String convertToChildIds(List<SendChildEntity> childEntities){
        String u = "";
        for(SendChildEntity sendChildEntity: childEntities){
            List<String> list = sendChildEntity.getChildIdList();
            for(String n: list){
                u += n+",";
            }
        }
        if(!"".equals(u))
        u = u.substring(0, u.lastIndexOf(","));
        return u;
    }

    /**
     * Builds a stable conversation id. The peers are sorted by id, and the sort changes the
     * caller's list. The text is the own role number followed by each peer id, to_type, and "1" or
     * "0" for group. Its MD5 is returned as 32 lowercase hex characters.
     */
    public String convertToMd5(List<Student> ids, String to_type, boolean isGroup){

        Collections.sort(ids, new Comparator<Student>() {
            @Override
            public int compare(Student o1, Student o2) {
                return o1.getId().compareTo(o2.getId());
            }
        });
        String fromIds = RoleServ.getInstance().getYxt().getRoleType();
        String id = RoleServ.getInstance().getYxt().getRoleId();

        // Role type and role id must be numeric strings, or parsing throws. For example, type "2"
        // and id "123" give 2 * 10^15 + 123 = 2000000000000123.
        long totalRoleId = (long) Integer.valueOf(fromIds) * ((long) Math.pow(10, 15)) + Long.valueOf(id);
        String allIds = "" + totalRoleId;
        for (Student stu : ids) {
            allIds += stu.getId();
        }

        String text = allIds + to_type+(isGroup?"1":"0");
        byte[] bytes = null;
        try {
            bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            byte i = b;
            // Bytes below 0x10 get a leading zero, so 0x0a becomes "0a" and every byte takes
            // exactly two characters.
            if ((i & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(i & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Maps a student to the to* fields used by outgoing messages. A null student gives null.
     */
    public Bundle convertToBundle(Student toStu){
        Bundle bundle = null;
        if(toStu != null){
            bundle = new Bundle();
            bundle.putString("to_accId",toStu.getUid());
            bundle.putString("toId",toStu.getId());
            bundle.putString("toType",String.valueOf(toStu.getRoleType()));
            bundle.putString("toName",toStu.getFullname());
            bundle.putString("toMobile",toStu.getPhoneNumber());
        }
        return bundle;

    }

    @Override
    protected void onDestroy() {
        // Clears the flags and the list, then detaches chatHandler so MessageTask stops posting to
        // it. Then it unregisters the receiver, tells the peer "gone" and stops both timers.
        input_state = false;
        sending = false;
        if (mDataArrays != null) mDataArrays.clear();
        mAdapter.destroy();
        MessageTask.getInstance().setMsgHandler(null);
        if (chatRecver != null) {
            unregisterReceiver(chatRecver);
        }
        UserServ.getInstance(context).sendChatstates(STATE_GONE, hino);
        stopInput();
        stopCheckSending();
        sendingIds.clear();

        super.onDestroy();
        // The network service is unbound after super.onDestroy, which ends its callback to this
        // screen.
        unbindService(serviceConnection);
        Log.i("Message_execute", "onDestroy....解除绑定网络监测服务......");
    }

    /**
     * Receives raw chat packets broadcast inside the app and appends those from this chat's peer
     * as incoming text messages. The fields are cut out of the packet string by fixed markers
     * rather than parsed.
     */
    public class ChatRecver extends BroadcastReceiver {
        public static final String CHATMSG = "com.app.chatMsg";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(CHATMSG)) {
                String packet = intent.getStringExtra("packet");

                // Adding 6 skips the text from= and the opening quote. The sender runs up to the
                // next quote, and the account id is the part before "@". For example,
                // from="u1@host/r" gives u1.
                int from = packet.indexOf("from=") + 6;
                String to = packet.substring(from).substring(0, packet.substring(from).indexOf("\""));
                String accId = to.substring(0, to.indexOf("@"));
                // Only lines from this chat's peer belong in this conversation.
                if (!accId.equals(hino)) {
                    return;
                }
                // Adding 9 skips the 9 characters of <![CDATA[. The body runs to the first ]]>
                // after that point.
                to = packet.substring(packet.indexOf("<![CDATA[") + 9);
                String content = to.substring(0, to.indexOf("]]>"));

                // The message is only added to the list, with the current time, and is not written
                // to the database.
                Bundle entity = new Bundle();
                entity.putString("from_accId", accId);
                entity.putString("to_accId", UserServ.getUsername());
                entity.putString("linker", accId);
                entity.putString("type", "text");
                entity.putString("text", content);
                entity.putString("date", getDate());
                mAdapter.add(entity);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mListView.getCount() - 1);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_to_setnetwork://设置网络
                Intent intent;

                // Above API 10 the general settings screen opens. Older versions open the wireless
                // settings component directly.
                if (android.os.Build.VERSION.SDK_INT > 10) {

                    intent = new Intent(
                            android.provider.Settings.ACTION_SETTINGS);
                } else {
                    intent = new Intent();

                    ComponentName comp = new ComponentName(
                            "com.android.settings",
                            "com.android.settings.WirelessSettings");

                    intent.setComponent(comp);

                    intent.setAction("android.intent.action.VIEW");
                }
                startActivity(intent);

                break;

            default:
                break;
        }

    }

    /**
     * Set by onResume so the next ifBeGaged queries even inside the 5-minute window.
     */
    private boolean isOnResume;//标记是否是从后台切换回来

    /**
     * Shows the muted banner and hides the input area, hiding the keyboard as well. When not muted
     * it does the reverse. It reads only the isBeGaged field.
     */
    private void isBeGaged(){

        if (isBeGaged) {
            findViewById(R.id.tv_beGaged).setBackgroundDrawable(
                    SelectorUtil.getDrawable(
                            DisplayUtil.dip2px(4f),
                            Color.parseColor("#ffffff"),
                            DisplayUtil.dip2px(0.5f),
                            Color.parseColor("#e1e1e1")
                    )
            );
            findViewById(R.id.ll_beGaged).setVisibility(View.VISIBLE);
            chatInputArea.setVisibility(View.GONE);
            //关闭输入法
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        }else{
            findViewById(R.id.ll_beGaged).setVisibility(View.GONE);
            chatInputArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cleared by the first mute reply, so only that reply can show a toast.
     */
    private boolean isFirstIn = true;
    private void ifBeGaged(){
        if (!isGroupSend) {
            return;
        }
        // 5 * 60 * 1000 = 300000 ms. isOnResume is cleared on both paths, so only one call per
        // resume bypasses the window. The query is also skipped entirely for one-to-one chats.
        if (lastGetGagStateTime != 0 && System.currentTimeMillis() - lastGetGagStateTime < 5 * 60 * 1000 && !isOnResume) {//5分钟内不去查询服务器获取状态是否有更新
            isOnResume = false;
            return;
        }
        isOnResume = false;
        String url = "member/silent/silentedList";
        String paramsJson;
        // The query body names the id as groupId for group type "3" and as classId for every other
        // type.
        if("3".equals(groupType)){
            paramsJson = "{'type':'1','groupId':'"+groupId+"'}";
        }else{
            paramsJson = "{'type':'1','classId':'"+groupId+"'}";
        }

        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                final String roleId = RequestUtil.getRoleId();
                boolean isBeGaged = "success".equals(jsonObject.getString("result"));
                if (isBeGaged) {
                    boolean onlyManager = false;

                    if("3".equals(groupType)){
                        JSONArray jsonArray = jsonObject.getJSONArray("members");
                        for (int i = 0;i < jsonArray.length();i++){
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String pUserId = obj.getString("roleId");
                            String memberType = obj.getString("isQuiet");
                            if (roleId.equals(pUserId) && "1".equals(memberType)) {
                                onlyManager = true;
                                break;
                            }
                        }

                    }else {
                        JSONArray jsonArray = jsonObject.getJSONArray("students");
                        for (int i = 0;i < jsonArray.length();i++){
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String pUserId = obj.getString("id");
                            String memberType = obj.getString("isQuiet");
                            if (roleId.equals(pUserId) && "1".equals(memberType)) {
                                onlyManager = true;
                                break;
                            }
                        }
                    }
                    isBeGaged = onlyManager;

                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("isBeGaged", isBeGaged);
                return bundle;
            }
        };

        // The reply arrives on mRequestHandler as IF_BE_GAGED.
        RequestUtil.getRequestWithErrorData(mRequestHandler, url, paramsJson, IF_BE_GAGED, listener);
    }
}
