/*
 * Shows and edits one group chat's profile: its member grid, name, avatar, do-not-disturb switch
 * and gag (mute-member) list, plus the exit and clear-history actions. onCreate builds a GroupChat
 * from the intent extras. For self-built groups (type 3) it looks the group up in the local group
 * store or adds it there. It then builds the views and starts the permission request. Self-built
 * groups load members from the server on every resume, and class groups load them once from the
 * local class database. Permission and gag-list results arrive through mRequestHandler; the other
 * request results and local messages reach handlerRequestResult through weakRequestHandler, which
 * updates the shared itemEntities list, groupChat and the local store.
 */
package com.zalterix.moments.activity.groupchat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.app.activity.chat.ChatActivity;
import com.app.bean.GradeClass;
import com.app.bean.Student;
import com.app.core.AppManager;
import com.app.core.BaseFragmentActivity;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.fragment.PhotoObtainDialogFragment;
import com.app.packet.ProfilePacketAccesser;
import com.app.packet.process.MessageTask;
import com.app.util.DataBaseYxtUtil;
import com.app.util.DatabaseUtil;
import com.app.util.HandlerMsg;
import com.app.util.StringUtils;
import com.app.widget.TopNavigationBar;
import com.app.widget.dialog.GroupMemberManageDialog;
import com.tortator.core.RequestUtil;
import com.tortator.core.RequestUtil.ParseJsonInterfaceListener;
import com.altavio.dao.impl.GetGroupsList;
import com.altavio.dao.impl.GetGroupsListImpl;
import com.altavio.dao.util.ContacterDB;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zalterix.moments.activity.groupchat.Dao.GroupDaoSingleton;
import com.zalterix.moments.activity.manage.StuManageDialogConfirm;
import com.zalterix.moments.adapter.GroupMemberGridViewAdapter;
import com.zalterix.moments.upload.ImageFileUploadTask;
import com.zalterix.moments.util.MaterialConfirmtDialogUtil;
import com.zalterix.moments.util.NumberUtil;
import com.zalterix.moments.widget.ActionSheet;
import com.zalterix.moments.widget.MyGridView;
import com.zalterix.moments.widget.SlideSwitch;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so the exit, avatar, name, clear-history, see-all and
 * gag-list rows all go through the single onClick switch on the view id.
 */
public class GroupProfileActivity extends BaseFragmentActivity implements View.OnClickListener{

    private static final String TAG = "GroupProfileActivity";
    /**
     * Activity request code for the name editor opened from the name row; its result carries the
     * new name under "GroupName".
     */
    private final static int REQUSET = 2;
    /**
     * The codes from here to REMOVE_MEMBER_GAG are given to RequestUtil as request codes and come
     * back as msg.what in the handlers, while GROUP_MEMBER_COMPLETE also serves as the obj of the
     * what-100 loading message.
     */
    private final static int GROUP_MEMBER_COMPLETE = 1;
    private final static int DELETE_MEMBER_COMPLETE = 3;
    private final static int EDIT_GROUP_PROFILE = 4;
    private final static int EDIT_GROUP_MUTE = 5;
    private final static int EXIT_GROUP = 6;
    /**
     * Local message sent only by delMsgHistory(true) to show the "cleared" toast; it is never a
     * request code.
     */
    private final static int CLEAR_MSG = 11;
    /**
     * Sent by the upload listener after a successful avatar upload to close the upload progress
     * dialog before the group edit request goes out.
     */
    private final static int PUBLISH_PIC_COMPLETE = 7;
    /**
     * The value 102 serves two channels: it is the activity request code of the see-all-members
     * screen, read in onActivityResult, and the network code of getGagedGroupMemberList, whose
     * result mRequestHandler matches through GET_GAGED_GROUP_MEMBER_LIST, also 102.
     */
    private final static int REQUEST_CODE_SEE_ALL_MEMBER = 102;
    /**
     * setMemberGag picks one of these two codes from the member's current gag state, and
     * handlerRequestResult adds or removes that member in mGagedMemberList depending on which code
     * comes back.
     */
    private final static int SET_MEMBER_GAG = 101;
    private final static int REMOVE_MEMBER_GAG = 103;
    /**
     * 裁剪照片
     */
    public static final int REQUEST_CODE_AVATAR = 10;
    /**
     * 拍照
     */
    public static final int REQUEST_CODE_CAMERA_CAPTURE = 11;
    /**
     * 相册
     */
    public static final int REQUEST_CODE_ALBUM = 12;
    /**
     * 获取群组权限
     */
    private static final int GET_OWNED_PERMISSION = 15;
    /**
     * 获取禁言列表
     */
    private static final int GET_GAGED_GROUP_MEMBER_LIST = 102;

    private TopNavigationBar topBar;
    private MyGridView myGridView;
    private RelativeLayout rlGroupName;
    private RelativeLayout rlGroupHead;
    private RelativeLayout rlMessageClear;
    private SlideSwitch slideSwitch;
    private TextView txtDelete;
    private TextView txtMemberAll;
    private LinearLayout llSetTag;

    /**
     * Set in onCreate and non-null afterwards. Its group type picks the id key (groupId or
     * classId), the member source and which rows are shown, and its name, head and mute flag are
     * written back to the local group store after edits.
     */
    private GroupChat groupChat;
    /**
     * Created once in initData and bound to the adapter, so results replace its contents with
     * clear and addAll and never assign a new list; it is also passed whole to the add-member and
     * see-all screens.
     */
    private List<GroupMember> itemEntities;
    /**
     * Holds a received member list only between reading the result message and copying it into
     * itemEntities.
     */
    private List<GroupMember> tempitemEntities;
    private GroupMemberGridViewAdapter groupMemberGridViewAdapter;
    private int deleteId;
    /**
     * Index into itemEntities of the last tapped grid item; the manage dialog, the gag toggle, the
     * delete request and their result handlers all read the member at this index at the moment
     * they run.
     */
    private int itemPosition;
    /**
     * Pending do-not-disturb value, 1 for on and 0 for off. updateMuteDataRequest sends it, and it
     * is copied into groupChat only when the server reports success.
     */
    private int mute;
    private int classId;
    private int groupId;
    private PhotoObtainDialogFragment photoObtainDialogFragment;
    /**
     * App cache directory from StorageUtils; camera captures and cropped avatars are written here.
     */
    private File cacheDir;
    /** 通过拍照出来的图片uri **/
    private Uri cameraUri;
    /**
     * Output file of the crop step; path names the same file as an absolute path for the upload
     * task.
     */
    private Uri avatarUri;
    /**
     * Pending values for the group edit request. An empty string in either one leaves that part of
     * the local group unchanged when the result arrives.
     */
    private String name;
    private String head;
    private String path;

    /**
     * 权限
     */
    private boolean isHaveAddOrDeletePermission = false;
    /**
     * Both flags start false and change only when the checkPermission result arrives; they gate
     * adding, removing and gagging members and choose the exit dialog text.
     */
    private boolean isHaveSilentPermission = false;

    /**
     * Role ids of gagged members, as strings. Each gag-list response replaces the list, and a
     * successful gag or ungag adds or removes one entry locally.
     */
    private ArrayList<GroupMemberWithGag> mGagedMemberList = new ArrayList<GroupMemberWithGag>();

    /**
     * Extras: "groupId" may carry a prefix ending in "_", which is dropped before parsing, so
     * "x_42" becomes 42; "groupType" "3" marks a self-built group; a missing "groupMemberType"
     * defaults to "0". groupChat must exist before initView and initData run, because both read
     * it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_profile);

        String groupId_id = getIntent().getStringExtra("groupId");
        String groupName = getIntent().getStringExtra("groupName");
        String groupType = getIntent().getStringExtra("groupType");
        String type = getIntent().getStringExtra("groupMemberType");// 群类别
        String chatId = groupId_id;
        if (type == null) {
            type = "0";
        }
        if ("3".equals(groupType)) {// 自建群
            // When the store returns a group whose id is 0, a new record is built from the extras
            // and inserted. In this branch the stripped id, groupType and type go through
            // Integer.valueOf without a numeric check, so they must be numeric.
            groupChat = GroupDaoSingleton.getInstance().getGroup(chatId);
            if (groupChat.getGroupId() == 0) {
                if (chatId.contains("_")) {
                    chatId = chatId.substring(chatId.indexOf("_") + 1, chatId.length());
                }
                groupChat = new GroupChat();
                groupChat.setGroupId(Integer.valueOf(chatId));
                groupChat.setGroupName(groupName);
                groupChat.setGroupType(Integer.valueOf(groupType));
                groupChat.setType(Integer.valueOf(type));
                GroupDaoSingleton.getInstance().insertGroup(groupChat);
            } else {
                // A stored record is used as it is, with its type set to 3 so every later check
                // treats it as self-built.
                groupChat.setGroupType(3);
            }
        } else {
            // Other groups are not stored here; a non-numeric id or type leaves the GroupChat
            // default in place and does not throw.
            if (groupId_id.contains("_")) {
                groupId_id = groupId_id.substring(groupId_id.indexOf("_") + 1, groupId_id.length());
            }
            groupChat = new GroupChat();
            if (NumberUtil.isNumeric(groupId_id)) {
                groupChat.setGroupId(Integer.valueOf(groupId_id));
            }
            groupChat.setGroupName(groupName);
            if (NumberUtil.isNumeric(groupType)) {
                groupChat.setGroupType(Integer.valueOf(groupType));
            }
        }
        this.initTopBar();
        this.initView();
        this.initData();
    }

    /**
     * Linear search of mGagedMemberList for an exact string match. Callers pass String.valueOf of
     * the int role id, so 1203 matches an entry "1203" but not "01203".
     */
    private boolean isBeGaged(String roleId) {
        boolean result = false;
        Iterator<GroupMemberWithGag> gagedMembers = mGagedMemberList.iterator();
        while (gagedMembers.hasNext()) {
            GroupMemberWithGag groupmember = gagedMembers.next();
            if (roleId.equals(groupmember.getRoleId())) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * The left button closes the screen. The right button calls addMember, which returns at once
     * until the permission result sets isHaveAddOrDeletePermission; that same result is when the
     * button is made visible.
     */
    private void initTopBar() {
        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getIntent();

        topBar.getRightButton().setText("添加成员");
        topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMember();
            }
        });
    }

    /**
     * Passes the current member list so the add screen knows who is already in the group; the cast
     * holds because itemEntities is the ArrayList built in initData.
     */
    public void addMember() {
        if (!isHaveAddOrDeletePermission) {
            return;
        }
        Intent addMemIntent = new Intent(GroupProfileActivity.this, GroupAddMemberActivity.class);
        addMemIntent.putExtra("groupId", groupChat.getGroupId());
        addMemIntent.putExtra("Type", groupChat.getType());
        Bundle bundle = new Bundle();
        bundle.putSerializable("GroupMembers", (Serializable) itemEntities);
        addMemIntent.putExtras(bundle);
        startActivity(addMemIntent);
    }

    /**
     * Self-built groups reload their members from the server on every resume, which also picks up
     * changes made in the add-member screen; class groups load once in initData. The gag list is
     * refreshed for both kinds.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (groupChat.getGroupType() == 3) {
            initListDataRequest(GROUP_MEMBER_COMPLETE);
        }
        getGagedGroupMemberList();
    }

    /**
     * 获取被禁言成员列表
     */
    private void getGagedGroupMemberList() {
        // The param is a single-quoted JSON-like string built by concatenation. Self-built groups
        // are keyed by groupId, and class groups send the same id as classId.
        String param;
        if (groupChat.getGroupType() == 3) {
            param = "{'type':'1','groupId':'" + groupChat.getGroupId() + "'}";
        } else {
            param = "{'type':'1','classId':'" + groupChat.getGroupId() + "'}";
        }
        ParseJsonInterfaceListener mListener = new ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                ArrayList<GroupMemberWithGag> result = new ArrayList<GroupMemberWithGag>();
                // Self-built groups list gagged members under "members" with "roleId", and class
                // groups under "students" with "id". A result other than "success" yields an empty
                // list, and because the handler skips only a null list, that empties
                // mGagedMemberList.
                String state = jsonObject.getString("result");
                if ("success".equals(state)) {
                    JSONArray membersArray;
                    if (groupChat.getGroupType() == 3) {
                        membersArray = jsonObject.getJSONArray("members");
                        for (int i = 0; i < membersArray.length(); i++) {
                            String roleId = membersArray.getJSONObject(i).getString("roleId");
                            result.add(new GroupMemberWithGag(roleId));
                        }
                    } else {
                        membersArray = jsonObject.getJSONArray("students");
                        for (int i = 0; i < membersArray.length(); i++) {
                            String roleId = membersArray.getJSONObject(i).getString("id");
                            result.add(new GroupMemberWithGag(roleId));
                        }
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("Member", result);
                return bundle;
            }

        };
        String url = "member/silent/silentedList";
        // The result goes to mRequestHandler, not weakRequestHandler, so handlerRequestResult
        // never sees it.
        RequestUtil.getRequestData(mRequestHandler, url, param, REQUEST_CODE_SEE_ALL_MEMBER, mListener);
    }

    /**
     * Must run after initTopBar, because it sets the title on topBar.
     */
    private void initView() {
        topBar.setTitleText("群资料");
        myGridView = (MyGridView) findViewById(R.id.grid_view_stu);

        myGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));//透明底色
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored in the field because the dialog callbacks and the later network results
                // read the member at this index after this method has returned.
                itemPosition = position;

                String myRoleId = RequestUtil.getRoleId();
                int groupMemberRoleId = itemEntities.get(itemPosition).getGroupRoleId();
                // Tapping one's own entry does nothing. RequestUtil.getRoleId must return a number
                // here, because parseInt throws otherwise.
                if (Integer.parseInt(myRoleId) == groupMemberRoleId) {
                    return; // 本人不进行操作
                }

                // Both permission flags go to the dialog, and onRemove and setMemberGag check them
                // again before acting.
                GroupMemberManageDialog dialog = new GroupMemberManageDialog(GroupProfileActivity.this, isHaveAddOrDeletePermission, isHaveSilentPermission);
                dialog.setItemButtonClickListener(new GroupMemberManageDialog.OnItemButtonClickListener() {
                    @Override
                    public void onSend(GroupMemberManageDialog dialog) {
                        // 跳转对话界面
                        ContacterDB db = new ContacterDB(GroupProfileActivity.this);
                        String userId = db.getCurrentRoleUserId();
                        // 查询联系人在本地库中的id
                        int cid = db.queryAutoIdById(String.valueOf(itemEntities.get(itemPosition).getGroupRoleId()), userId);
                        // -1 means the member has no local contact record, so no chat can be
                        // opened.
                        if (cid == -1) {
                            Toast.makeText(GroupProfileActivity.this, "获取联系人信息失败", Toast.LENGTH_SHORT).show();
                        } else {
                            final Student stu = new ContacterDB(GroupProfileActivity.this).getContacter(String.valueOf(cid));
                            // If no user info is cached locally, the profile is fetched first and
                            // the chat opens only from the success callback; otherwise the chat
                            // opens at once.
                            if (DatabaseUtil.getUserInfo(stu.getUid(), stu.getId(),
                                    String.valueOf(stu.getRoleType())) == null) {
                                // haveGetProfileMessageId is static, so a contact id whose profile
                                // request is pending or has succeeded is not requested again while
                                // the process lives. A failed request frees the id for another try.
                                if (haveGetProfileMessageId.contains(stu.getId())) {
                                    // 已请求过同一stuId的联系人信息
                                    Toast.makeText(GroupProfileActivity.this, "获取联系人信息失败", Toast.LENGTH_SHORT).show();
                                } else {
                                    haveGetProfileMessageId.add(stu.getId());
                                    // 获取档案信息
                                    ProfilePacketAccesser.obtain(stu.getUid(), stu.getId(), String.valueOf(stu.getRoleType()), null,
                                            new ProfilePacketAccesser.OnObtainListener() {
                                                @Override
                                                public void onComplete(boolean isFailed, Bundle bundle) {
                                                    if (isFailed) {
                                                        haveGetProfileMessageId.remove(stu.getId());
                                                        Toast.makeText(GroupProfileActivity.this, "获取联系人信息失败", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        // Any open ChatActivity is finished first, so the
                                                        // new chat replaces it instead of stacking on top of
                                                        // it.
                                                        AppManager.getAppManager().finishActivity(ChatActivity.class);
                                                        Intent intent = new Intent(GroupProfileActivity.this, ChatActivity.class);
                                                        intent.putExtra("jid", stu.getUid());
                                                        intent.putExtra("STU", stu);
                                                        GroupProfileActivity.this.startActivity(intent);
                                                    }
                                                }
                                            });
                                }
                            } else {
                                AppManager.getAppManager().finishActivity(ChatActivity.class);
                                Intent intent = new Intent(GroupProfileActivity.this, ChatActivity.class);
                                intent.putExtra("jid", stu.getUid());
                                intent.putExtra("STU", stu);
                                GroupProfileActivity.this.startActivity(intent);
                            }
                        }
                        // Dismissed at once, without waiting for an asynchronous profile fetch to
                        // finish.
                        dialog.dismiss();
                    }

                    @Override
                    public void onGag(GroupMemberManageDialog dialog) {
                        dialog.dismiss();
                        setMemberGag();
                    }

                    @Override
                    public void onRemove(GroupMemberManageDialog dialog) {
                        dialog.dismiss();
                        if (isHaveAddOrDeletePermission) {
                            initConfirmDialog();
                        }
                    }

                    @Override
                    public void onCancel(GroupMemberManageDialog dialog) {
                        dialog.dismiss();
                    }
                });

                // The gag option's label follows the current gag list, matching the toggle that
                // setMemberGag performs.
                if (isBeGaged(String.valueOf(groupMemberRoleId))) {
                    dialog.setGagText("解除禁言");
                }
                dialog.show();//显示窗口
            }
        });

        txtDelete = (TextView) findViewById(R.id.txt_delete_exit);
        rlGroupHead = (RelativeLayout) findViewById(R.id.rl_group_head);
        rlGroupName = (RelativeLayout) findViewById(R.id.rl_group_name);
        rlMessageClear = (RelativeLayout) findViewById(R.id.rl_message_clear);
        txtDelete.setOnClickListener(this);
        // Only the owner can open the avatar picker and the name editor; for everyone else these
        // rows get no click listener.
        if (groupChat.isOwner()) {
            rlGroupHead.setOnClickListener(this);
            rlGroupName.setOnClickListener(this);
        }

        rlMessageClear.setOnClickListener(this);

        // The listener is attached after setState, so setting the initial state from groupChat
        // sends no request through it; each later toggle sends one request carrying the new mute
        // value.
        slideSwitch = (SlideSwitch) findViewById(R.id.switch_shielding);
        if (groupChat.isMute()) {
            slideSwitch.setState(true);
        } else {
            slideSwitch.setState(false);
        }

        slideSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                mute = 1;
                updateMuteDataRequest(EDIT_GROUP_MUTE);
            }

            @Override
            public void close() {
                mute = 0;
                updateMuteDataRequest(EDIT_GROUP_MUTE);
            }
        });

        txtMemberAll = (TextView)findViewById(R.id.txt_member_all);
        llSetTag = (LinearLayout)findViewById(R.id.ll_setGag);
        llSetTag.setOnClickListener(this);
    }

    /**
     * Toggles the tapped member: an already gagged member gets silentedType "0" with
     * REMOVE_MEMBER_GAG, anyone else gets "1" with SET_MEMBER_GAG. The parser returns an empty
     * bundle, so handlerRequestResult acts on the request code alone.
     */
    private void setMemberGag() {
        if (!isHaveSilentPermission) {
            return;
        }
        GroupMember member = itemEntities.get(itemPosition);
        String url = "member/silent/update/status";
        String silentedType = "1";
        int requestCode = SET_MEMBER_GAG;
        if (isBeGaged(String.valueOf(member.getGroupRoleId()))) {
            // 已被禁言
            silentedType = "0"; // 解除
            requestCode = REMOVE_MEMBER_GAG;
        }
        String param;
        // Self-built groups also send the caller's role id and type, while class groups need only
        // classId. In both cases the member's role id goes out as studentIds.
        if (groupChat.getGroupType() == 3) {
            param = "{'roleId':'" + RequestUtil.getRoleId() +
                    "','roleType':'" + RequestUtil.getRoleType() +
                    "','silentedType':'" + silentedType +
                    "','groupId':'" + groupChat.getGroupId() +
                    "','studentIds':'" + member.getGroupRoleId() + "'}";
        } else {
            param = "{'silentedType':'" + silentedType + "','classId':'" + groupChat.getGroupId() + "','studentIds':'" + member.getGroupRoleId() + "'}";
        }
        ParseJsonInterfaceListener mListener = new ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                return new Bundle();
            }

        };
        RequestUtil.getRequestData(weakRequestHandler, url, param, requestCode, mListener);
    }

    /**
     * The permission request starts first. itemEntities and the adapter are created here, before
     * any member result can be copied into them by the handlers.
     */
    private void initData() {
        getOwnedPermisssion();
        cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
        itemEntities = new ArrayList<GroupMember>();
        groupMemberGridViewAdapter = new GroupMemberGridViewAdapter(this, itemEntities);
        myGridView.setAdapter(groupMemberGridViewAdapter);
        // The name row's second child holds the name text; the avatar row's second child likewise
        // holds the image, as used below.
        TextView textView = (TextView) rlGroupName.getChildAt(1);
        textView.setText(groupChat.getGroupName());

        // Class groups get no mute row, divider or exit button here, and their members come from
        // the local database.
        if (groupChat.getGroupType() != 3) {
            findViewById(R.id.ly_ismute).setVisibility(View.GONE);
            findViewById(R.id.txt_ismute_divier).setVisibility(View.GONE);
            txtDelete.setVisibility(View.GONE);

            // Posting defers the database load until onCreate has returned; it then runs later on
            // the main thread, as a separate message.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    initListDataRequest();
                }
            });
        }

        /*----头像---------*/
        displayImageOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.default_group_head).showImageForEmptyUri(R.drawable.default_group_head).cacheInMemory(true).cacheOnDisc(true).build();
        ImageView headView = (ImageView) rlGroupHead.getChildAt(1);
        // A self-built group with a head URL loads it with the teacher or student placeholder
        // options for type 1 or 2; without a URL it shows the matching default drawable. Any other
        // type leaves the image view unchanged.
        if (groupChat.getGroupType() == 3) {
            if (!StringUtils.isEmpty(groupChat.getGroupHead())) {
                if (groupChat.getType() == 1) {
                    ImageLoader.getInstance().displayImage(groupChat.getGroupHead(), headView, this.defaultTeaHeadOptions);
                } else if (groupChat.getType() == 2) {
                    ImageLoader.getInstance().displayImage(groupChat.getGroupHead(), headView, this.defaultStuHeadOptions);
                }
            } else {
                if (groupChat.getType() == 1) {
                    headView.setImageResource(R.drawable.default_group_head_tea);
                } else if (groupChat.getType() == 2) {
                    headView.setImageResource(R.drawable.default_group_head_stu);
                }
            }
        } else {
            headView.setImageResource(R.drawable.default_group_head);
        }

    }

    /**
     * 配置群显示群成员数
     */
    private void configMemberCount() {
        // 群成员数量超过20的配置
        if (this.itemEntities.size() > 20) {
            // With more than 20 members the label invites the full list and becomes clickable: 25
            // members shows "查看全部群成员(25)", while 20 shows "全部群成员(20)" and clears the click
            // listener.
            this.txtMemberAll.setText("查看全部群成员(" + this.itemEntities.size() + ")");
            this.txtMemberAll.setOnClickListener(this);
        } else {
            this.txtMemberAll.setText("全部群成员(" + this.itemEntities.size() + ")");
            this.txtMemberAll.setOnClickListener(null);
        }

    }

    /**
     * Asks the server whether the current role may add or delete members and whether it may gag
     * members, keyed by groupId or classId as elsewhere.
     */
    private void getOwnedPermisssion() {
        String param;
        if (groupChat.getGroupType() == 3) {
            param = "{'roleId':'" + RequestUtil.getRoleId() +
                    "','roleType':'" + RequestUtil.getRoleType() +
                    "','groupId':'" + groupChat.getGroupId() + "'}";
        } else {
            param = "{'roleId':'" + RequestUtil.getRoleId() +
                    "','roleType':'" + RequestUtil.getRoleType() +
                    "','classId':'" + groupChat.getGroupId() + "'}";
        }
        ParseJsonInterfaceListener mListener = new ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                // Each flag is read in its own try block, so a missing key leaves only that flag
                // false. Only the value "1" grants a permission.
                Bundle bundle = new Bundle();
                boolean result1 = false;
                boolean result2 = false;
                try {
                    String state = jsonObject.getString("isHaveAddOrDeletePermission");
                    result1 = "1".equals(state);
                } catch(Exception e) {}
                try {
                    String state = jsonObject.getString("isHaveSilentPermission");
                    result2 = "1".equals(state);
                } catch(Exception e) {}
                bundle.putBoolean("isHaveAddOrDeletePermission", result1);
                bundle.putBoolean("isHaveSilentPermission", result2);
                return bundle;
            }

        };

        String url = "group/member/checkPermission";
        // mRequestHandler reads this result; it only ever makes the add button and the gag row
        // visible and never hides them.
        RequestUtil.getRequestData(mRequestHandler, url, param, GET_OWNED_PERMISSION, mListener);
    }

    /**
     * Offers a single "删除" option, and index 0 leads to the same delete confirmation as the manage
     * dialog. The action sheet theme is applied to the activity before the sheet is built.
     */
    private void showActionSheet() {
        this.setTheme(R.style.ActionSheetStyleiOS7);
        ActionSheet.createBuilder(this, getFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("删除")
                .setBackgroundSelector(R.drawable.ms_btn_dial_selector)
                .setIsShowCancel(true)
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            initConfirmDialog();
                        }
                    }
                }).show();
    }

    /**
     * The confirmation names the member at itemPosition, and confirming sends deleteMemberRequest,
     * which reads the same index.
     */
    private void initConfirmDialog() {
        String dialogContent = "您确认删除" + this.itemEntities.get(this.itemPosition).getGroupMemberName() + "么？";
        StuManageDialogConfirm stuManageDialogConfirm = new StuManageDialogConfirm(this, "删除群成员", dialogContent);
        stuManageDialogConfirm.setConfirmListerner(new MaterialConfirmtDialogUtil.ConfirmListerner() {
            @Override
            public void onConfirm() {
                deleteMemberRequest(DELETE_MEMBER_COMPLETE);
            }

            @Override
            public void onCancel() {

            }
        });
        stuManageDialogConfirm.show();
    }

    /**
     * 退出群
     */
    private void initExitConfirmDialog() {
        // The owner, or anyone with gag permission, gets the stronger warning that leaving
        // disbands the group; confirming sends the exit request.
        String dialogContent = "您确认退出该群组么？";
        if (isHaveSilentPermission || groupChat.isOwner()) { // 拥有禁言权限的成员为群管理员以及群主
            dialogContent = "您是群主（管理员），退出后群聊将解散，确认退出该群组吗？";
        }
        StuManageDialogConfirm stuManageDialogConfirm = new StuManageDialogConfirm(this, "退出群组", dialogContent);
        stuManageDialogConfirm.setConfirmListerner(new MaterialConfirmtDialogUtil.ConfirmListerner() {
            @Override
            public void onConfirm() {
                exitGroupRequest(EXIT_GROUP);
            }

            @Override
            public void onCancel() {

            }
        });
        stuManageDialogConfirm.show();
    }

    /**
     * 从本地数据库加载班级群成员
     */
    public void initListDataRequest() {
        // A what-100 message whose obj is GROUP_MEMBER_COMPLETE (1) makes handlerRequestResult
        // show the loading dialog; obj is boxed as an Integer, which matches the int cast there.
        Message message = Message.obtain();
        message.obj = 1;
        message.what = 100;
        weakRequestHandler.sendMessage(message);

        //--------------------获取数据库数据---------------------//
        GetGroupsList list = new GetGroupsListImpl(DataBaseYxtUtil.getmCtx());
        ArrayList<GradeClass> mlist_grade = new ArrayList<>();
        // Role type "1" reads groups by group type 1 or 2, and any other group type loads nothing,
        // which leaves an empty member list; every other role reads with (2, 2).
        String type = RoleServ.getInstance().getYxt().getRoleType();
        if (type.equals("1")) {
            int typeNum = 0;
            if (groupChat.getGroupType() == 2)
                typeNum = 2;
            else if (groupChat.getGroupType() == 1)
                typeNum = 1;
            if (typeNum != 0)
                mlist_grade = (ArrayList<GradeClass>) list.getGroupsList(1, typeNum);
        } else {
            mlist_grade = (ArrayList<GradeClass>) list.getGroupsList(2, 2);
        }
        List<GroupMember> list_stu = new ArrayList<>();

        if (mlist_grade != null) {
            // The labelled block stops at the first grade whose numeric id equals the group id.
            // Each student in it becomes a GroupMember whose id is the grade id and whose role id,
            // role type, name and image come from the student.
            out:
            {
                for (GradeClass grade : mlist_grade) {
                    if (Integer.valueOf(grade.getId()).intValue() == groupChat.getGroupId()) {
                        for (Student stu : grade.getListStu()) {
                            GroupMember member = new GroupMember();
                            member.setId(Integer.valueOf(grade.getId()));
                            member.setGroupRoleId(Integer.valueOf(stu.getId()));
                            member.setGroupRoleType(Integer.valueOf(stu.getRoleType()));
                            member.setGroupMemberName(stu.getFullname());
                            member.setGroupMemberHead(stu.getImg());
                            member.setType(groupChat.getGroupType());
                            list_stu.add(member);

                        }
                        break out;
                    }
                }
            }
        }
        weakRequestHandler.sendEmptyMessage(200);
        Bundle data = new Bundle();
        // If no grade matches, list_stu stays empty; it still replaces itemEntities, and the
        // screen shows zero members.
        data.putSerializable("List", (Serializable) list_stu);

        Message msg = Message.obtain();
        msg.setData(data);
        msg.what = GROUP_MEMBER_COMPLETE;
        weakRequestHandler.sendMessage(msg);
    }

    /**
     * Fetches a self-built group's members. Each entry must carry id, roleId, roleType, name, head
     * and type, because the org.json getters throw JSONException on a missing key.
     */
    public void initListDataRequest(int requestCode) {
        String param = "{'groupId':'" + groupChat.getGroupId() + "'}";
        ParseJsonInterfaceListener mListener = new ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                // Without a "members" array the parser returns null instead of a bundle.
                String key = jsonObject.has("members") ? "members" : "";
                if (jsonObject.has(key)) {
                    JSONArray jsonArray = jsonObject.getJSONArray(key);
                    List<GroupMember> list = new ArrayList<GroupMember>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obJSONObject = jsonArray.getJSONObject(i);
                        GroupMember itemEntity = new GroupMember();
                        itemEntity.setId(obJSONObject.getInt("id"));
                        itemEntity.setGroupRoleId(obJSONObject.getInt("roleId"));
                        itemEntity.setGroupRoleType(obJSONObject.getInt("roleType"));
                        itemEntity.setGroupMemberName(obJSONObject.getString("name"));
                        itemEntity.setGroupMemberHead(obJSONObject.getString("head"));
                        itemEntity.setType(obJSONObject.getInt("type"));
                        list.add(itemEntity);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("List", (Serializable) list);
                    return bundle;
                } else {
                    return null;
                }
            }

        };

        String url = "group/member/find";
        RequestUtil.getRequestData(weakRequestHandler, url, param, requestCode, mListener);
    }

    /**
     * Removes single quotes, newlines and double quotes from the name because it is spliced into a
     * quoted param string, so "Tom's\n" is sent as "Toms". name must be non-null; callers set it
     * to the edited name or to "".
     */
    public void updateGroupDataRequest(int requestCode) {
        this.name =this.name.replace("'", "");
        this.name =this.name.replace("\n", "");
        this.name =this.name.replace("\"", "");
        // 修改群组
        String param = "{'roleId':'" + RequestUtil.getRoleId() +
                "','roleType':'" + RequestUtil.getRoleType() +
                "','groupId':'" + groupChat.getGroupId() +
                "','name':'" + this.name + "','head':'" + this.head + "'}";

        ParseJsonInterfaceListener mListener = new ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle bundle = new Bundle();
                // State is "1" on success and otherwise the server's "state" text, which
                // handlerRequestResult shows as a toast; the mute and delete parsers below follow
                // the same rule.
                if (jsonObject.getString("result").equals("success")) {
                    bundle.putString("State", "1");
                } else {
                    bundle.putString("State", jsonObject.getString("state"));
                }

                return bundle;
            }

        };

        String url = "group/edit";
        RequestUtil.getRequestWithErrorData(weakRequestHandler, url, param, requestCode, mListener);
    }

    /**
     * Sends the pending mute field. The switch already shows the new position before the server
     * answers.
     */
    public void updateMuteDataRequest(int requestCode) {
        // 群组设置免打扰
        String param = "{'roleId':'" + RequestUtil.getRoleId() +
                "','roleType':'" + RequestUtil.getRoleType() +
                "','groupId':'" + groupChat.getGroupId() +
                "','isMute':'" + this.mute + "'}";

        ParseJsonInterfaceListener mListener = new ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle bundle = new Bundle();
                if (jsonObject.getString("result").equals("success")) {
                    bundle.putString("State", "1");
                } else {
                    bundle.putString("State", jsonObject.getString("state"));
                }
                return bundle;
            }

        };

        String url = "group/member/mute/edit";
        RequestUtil.getRequestWithErrorData(weakRequestHandler, url, param, requestCode, mListener);
    }

    /**
     * Deletes by the member's id field, not its role id, taking the member at itemPosition, which
     * is the same index the result handler removes.
     */
    public void deleteMemberRequest(int requestCode) {
        // 删除群成员
        String param = "{'roleId':'" + RequestUtil.getRoleId() +
                "','roleType':'" + RequestUtil.getRoleType() +
                "','groupId':'" + groupChat.getGroupId() +
                "','memberIds':'" + this.itemEntities.get(this.itemPosition).getId() + "'}";

        ParseJsonInterfaceListener mListener = new ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle bundle = new Bundle();
                if (jsonObject.getString("result").equals("success")) {
                    bundle.putString("State", "1");
                } else {
                    bundle.putString("State", jsonObject.getString("state"));
                }
                return bundle;
            }

        };

        String url = "group/member/delete";
        RequestUtil.getRequestWithErrorData(weakRequestHandler, url, param, requestCode, mListener);
    }

    /**
     * StateText always holds the server's "state" message for the toast, while State is set to "1"
     * only on success.
     */
    public void exitGroupRequest(int requestCode) {
        // 退出群组
        String param = "{'roleId':'" + RequestUtil.getRoleId() +
                "','roleType':'" + RequestUtil.getRoleType() +
                "','groupId':'" + groupChat.getGroupId() + "'}";

        ParseJsonInterfaceListener mListener = new ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle bundle = new Bundle();
                if (jsonObject.getString("result").equals("success")) {
                    bundle.putString("State", "1");
                    bundle.putString("StateText", jsonObject.getString("state"));
                } else {
                    bundle.putString("StateText", jsonObject.getString("state"));
                }

                return bundle;
            }

        };

        String url = "group/exit";
        RequestUtil.getRequestWithErrorData(weakRequestHandler, url, param, requestCode, mListener);
    }

    @Override
    public void onClick(View view) {
        // A local Intent that shares its name with the name field but has no link to it.
        Intent name;
        switch (view.getId()) {
            case R.id.txt_delete_exit:
                initExitConfirmDialog();
                break;
            case R.id.rl_group_head:
                // The photo source dialog is created on the first tap and reused on later taps.
                if (this.photoObtainDialogFragment == null) {
                    this.photoObtainDialogFragment = new PhotoObtainDialogFragment();
                    this.photoObtainDialogFragment.setOnActionListener(new PhotoObtainDialogFragment.OnActionListener() {
                        @Override
                        public void onChooseFromCamera() {
                            // 判断存储卡是否可以用，可用进行存储
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // From Android 7.0, passing a file Uri to another app throws, so
                                // the capture target is shared through the FileProvider with the
                                // package name plus ".provider" as its authority; older versions
                                // pass the file Uri directly.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    // 7.0及以上通过FileProvider共享文件
                                    File tempFile = new File(cacheDir, intent.hashCode() + ".jpg");
                                    Uri uri = FileProvider.getUriForFile(GroupProfileActivity.this, getApplicationContext().getPackageName() + ".provider", tempFile);
                                    // 添加Uri读取权限
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    cameraUri = uri;
                                } else {
                                    cameraUri = Uri.fromFile(new File(cacheDir, intent.hashCode() + ".jpg"));
                                }
                                // 将拍照结果保存至cameraUri
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                                startActivityForResult(intent, REQUEST_CODE_CAMERA_CAPTURE);
                            } else {
                                Toast.makeText(getApplicationContext(), "未检测到SD卡", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onChooseFromPhotoAlbum() {
                            // 判断存储卡是否可以用，可用进行存储
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                // 打开手机中的相册
                                Intent innerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(innerIntent, REQUEST_CODE_ALBUM);
                            } else {
                                Toast.makeText(getApplicationContext(), "未检测到SD卡", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                this.photoObtainDialogFragment.show(getSupportFragmentManager(), "PhotoObtainDialog");
                break;
            case R.id.rl_group_name:
                name = new Intent(GroupProfileActivity.this, EditGroupNameActivity.class);
                name.putExtra("GroupName", groupChat.getGroupName());
                startActivityForResult(name, GroupProfileActivity.REQUSET);
                break;
            case R.id.rl_message_clear:
                showDelDialog();
                break;
            case R.id.txt_member_all:
                seeAllMember();
                break;
            case R.id.ll_setGag:// 设置禁言名单
                this.setGag();
                break;
            default:
                break;
        }
    }

    /**
     * 查看全部群成员
     */
    private void seeAllMember() {
        // Passes the group, both permission flags and the member list; an OK result from that
        // screen opens the add-member screen through onActivityResult.
        Intent seeAllMembIntent = new Intent(GroupProfileActivity.this, GroupProfileSeeAllMemberActivity.class);
        seeAllMembIntent.putExtra("INTENT_EXTRA_KEY_GROUP_CHAT", groupChat);
        seeAllMembIntent.putExtra("INTENT_EXTRA_IS_HAVE_ADD_OR_DELETE_PERMISSION", isHaveAddOrDeletePermission);
        seeAllMembIntent.putExtra("INTENT_IS_HAVE_SILENT_PERMISSION", isHaveSilentPermission);
        Bundle bundle = new Bundle();
        bundle.putSerializable("GroupMembers", (Serializable) itemEntities);
        seeAllMembIntent.putExtras(bundle);
        startActivityForResult(seeAllMembIntent, REQUEST_CODE_SEE_ALL_MEMBER);
    }

    /**
     * 设置群禁言
     */
    private void setGag() {
        // Opens the gag-list editor for the group; the local gag list is refreshed from the server
        // when this activity resumes.
        Intent intent = new Intent(this, GroupGagSettingActivity.class);
        intent.putExtra("INTENT_EXTRA_KEY_GROUP_CHAT", groupChat);
        startActivity(intent);
    }

    /**
     * Only RESULT_OK results are acted on. Camera and album images go to cropPhoto, the cropped
     * file is uploaded, a new name is sent to the server, and an OK from the see-all screen opens
     * the add screen; super is called in every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA_CAPTURE:
                    this.cropPhoto(cameraUri);
                    break;
                case REQUEST_CODE_ALBUM:
                    // The album picker must return an Intent that carries a Uri; if either is
                    // missing, an error toast is shown and processing stops.
                    if (data == null) {
                        Toast.makeText(this, "系统错误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Uri photoUri = data.getData();
                    if (photoUri == null) {
                        Toast.makeText(this, "系统错误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    this.cropPhoto(photoUri);
                    break;
                case REQUEST_CODE_AVATAR:
                    RequestUtil.showDialog(this, "正在上传群头像");
                    // Uploads the file at path, which the crop step wrote; the listener id "0"
                    // later becomes the PhotoInfo id.
                    ImageFileUploadTask task = new ImageFileUploadTask();
                    //设置上传监听
                    task.setOnUploadListener(new OnImageUploadListenerImp("0"));
                    //异步上传
                    task.execute(path, "path");
                    break;
                case REQUSET: //编辑群昵称
                    // head is cleared so the edit request changes only the name, and an empty
                    // returned name sends nothing.
                    this.head = "";
                    this.name = data.getStringExtra("GroupName");
                    if (!StringUtils.isEmpty(this.name)) {
                        this.updateGroupDataRequest(EDIT_GROUP_PROFILE);
                    }
                    break;
                case REQUEST_CODE_SEE_ALL_MEMBER:
                    this.addMember();
                    break;
                default:
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the system crop action for a square 640 by 640 JPEG that is written to a cache file
     * instead of being returned as data; a device without a crop activity gets a toast instead.
     */
    private void cropPhoto(Uri photoUri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(photoUri, "image/*");
            // 设置裁剪
            intent.putExtra("crop", "true");
            // aspectX , aspectY :宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX , outputY : 裁剪图片宽高
            intent.putExtra("outputX", 640);
            intent.putExtra("outputY", 640);
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            intent.putExtra("return-data", false);
            // 不启动人脸识别
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); //输出图片格式
            // avatarUri and path come from the same Intent hashCode, so the upload in
            // onActivityResult reads exactly the file the crop step wrote.
            this.avatarUri = Uri.fromFile(new File(cacheDir, intent.hashCode() + ".jpg"));
            this.path = new File(cacheDir, intent.hashCode() + ".jpg").getAbsolutePath();
            intent.putExtra("output", avatarUri);
            startActivityForResult(intent, REQUEST_CODE_AVATAR);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, "当前设备不支持照片裁剪功能", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Confirming clears the local history and shows the "cleared" toast.
     */
    private void showDelDialog() {
        StuManageDialogConfirm stuDialog = new StuManageDialogConfirm(GroupProfileActivity.this, "清空记录", "您确定要清空聊天记录么？");
        stuDialog.setConfirmListerner(new MaterialConfirmtDialogUtil.ConfirmListerner() {

            @Override
            public void onConfirm() {
                delMsgHistory(true);
            }

            @Override
            public void onCancel() {

            }
        });
        stuDialog.show();

    }
    /**
     * 清空聊天记录
     */
    public void delMsgHistory(boolean isClear) {
        // The raw "groupId" extra is used as the conversation key, including any prefix before "_"
        // that onCreate removes from the numeric id.
        if ((this.getIntent().getStringExtra("groupId") != null)) {
            String jid = this.getIntent().getStringExtra("groupId");
            // Deletes the local conversation record and resets its unread count, then sends a
            // message to each MessageTask handler that is registered so those screens can refresh.
            DatabaseUtil db = new DatabaseUtil();
            db.open();
            db.delLinker(jid);
            db.close();
            //移除该会话未读消息数
            DatabaseUtil.removeMsgNumById(jid, 0);

            if (MessageTask.getInstance().getUnreadHandler() != null) {
                MessageTask.getInstance().getUnreadHandler().sendEmptyMessage(HandlerMsg.UNREAD_MSG_CHANGED);
            }
            if (MessageTask.getInstance().getDelMsgHistory() != null) {
                MessageTask.getInstance().getDelMsgHistory().sendEmptyMessage(3001);
            }
            if (MessageTask.getInstance().getDelMsgChatHistory() != null) {
                MessageTask.getInstance().getDelMsgChatHistory().sendEmptyMessage(3002);
            }

            // Only the clear-history path shows the toast; the exit path passes false.
            if (isClear) {
                weakRequestHandler.sendEmptyMessage(CLEAR_MSG);
            }
        }
    }



    /**
     * Continues the avatar change after the upload. On success it closes the progress dialog and
     * sends a group edit with the new head URL and an empty name, so only the head changes
     * locally.
     */
    private class OnImageUploadListenerImp implements ImageFileUploadTask.onImageFileUploadListener {

        String id;

        OnImageUploadListenerImp(String id) {
            this.id = id;
        }

        @Override
        public void onUploadComplete(String result) {
            // A null result returns without sending any message.
            if (result == null) {
                return;
            }
            // The id string must be numeric, because Integer.valueOf parses it.
            PhotoInfo photoInfo = new PhotoInfo();
            photoInfo.setPhotoId(Integer.valueOf(this.id));
            photoInfo.setPhotoPath(result);
            Log.e("url",result);
            GroupProfileActivity.this.weakRequestHandler.sendEmptyMessage(PUBLISH_PIC_COMPLETE);

            GroupProfileActivity.this.head = result;

            GroupProfileActivity.this.name = "";
            GroupProfileActivity.this.updateGroupDataRequest(EDIT_GROUP_PROFILE);
        }

        @Override
        public void transferred(int percent) {

        }

        @Override
        public void onUploadFailed() {
            // Neither 200 nor 600 has a case in handlerRequestResult below, so only its super call
            // can act on them.
            GroupProfileActivity.this.weakRequestHandler.sendEmptyMessage(200);
            GroupProfileActivity.this.weakRequestHandler.sendEmptyMessage(600);
        }
    }

    /**
     * Created during field initialisation on the main thread, so it runs on the main looper; it
     * handles only the permission result and the gag-list result.
     */
    private Handler mRequestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_OWNED_PERMISSION:
                    Bundle bundle = msg.getData();
                    // Missing keys default to false.
                    isHaveAddOrDeletePermission = bundle.getBoolean("isHaveAddOrDeletePermission", false);
                    isHaveSilentPermission = bundle.getBoolean("isHaveSilentPermission", false);
                    if (isHaveAddOrDeletePermission) {
                        topBar.getRightButton().setVisibility(View.VISIBLE);
                    }
                    if (isHaveSilentPermission) {
                        llSetTag.setVisibility(View.VISIBLE);
                    }
                    break;
                case GET_GAGED_GROUP_MEMBER_LIST:
                    ArrayList<GroupMemberWithGag> member = (ArrayList<GroupMemberWithGag>) msg.getData().get("Member");
                    // A null list keeps the previous gag list, while a non-null one, even an empty
                    // one, replaces it.
                    if (member != null) {
                        mGagedMemberList.clear();
                        mGagedMemberList.addAll(member);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Target of the requests and local messages whose codes handlerRequestResult handles below.
     */
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    /**
     * super runs first for every message, and the switch then acts on this class's codes; any
     * other code falls through with no effect here.
     */
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case CLEAR_MSG:
                Toast.makeText(GroupProfileActivity.this, "消息记录清除成功", Toast.LENGTH_SHORT).show();
                break;
            case GROUP_MEMBER_COMPLETE: {
                // The same list instance stays bound to the adapter, so its contents are replaced
                // and the adapter is notified, never swapped for a new list.
                tempitemEntities = (List<GroupMember>) msg.getData().get("List");
                if (tempitemEntities != null) {
                    itemEntities.clear();
                    itemEntities.addAll(tempitemEntities);
                    configMemberCount();
                    TextView name = (TextView) rlGroupName.getChildAt(1);
                    String groupName = groupChat.getGroupName();
                    // A self-built group's name has its count suffix after the last "(" rewritten,
                    // so "Ann、Bob...(3人)" with 4 members becomes "Ann、Bob...(4人)", and the store
                    // is updated; names without "(" are left alone.
                    if (null != groupName && groupName.contains("(") && groupChat.getGroupType() == 3) {
                        int namePraenIndex = groupName.lastIndexOf("(");
                        String chatName = groupName.substring(0, namePraenIndex);
                        name.setText(chatName + "(" + itemEntities.size() + "人)");
                        groupChat.setGroupName(chatName + "(" + itemEntities.size() + "人)");
                        // 更新数据库
                        GroupDaoSingleton.getInstance().updateGroup(groupChat);
                    }
                    groupMemberGridViewAdapter.notifyDataSetChanged();
                    tempitemEntities = null;
                }
                break;
            }
            case DELETE_MEMBER_COMPLETE: {
                Bundle data = msg.getData();
                String stateString = data.getString("State");
                if ("1".equals(stateString)) {
                    Toast.makeText(GroupProfileActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    // Removes the entry at itemPosition, the index the delete was confirmed for.
                    itemEntities.remove(itemPosition);
                    configMemberCount();
                    TextView name = (TextView) rlGroupName.getChildAt(1);
                    String groupName = groupChat.getGroupName();
                    // Rebuilds the name from the remaining members. With more than one member and
                    // a "(" in the name it becomes the first two names plus the count, e.g.
                    // A、B...(3人); with exactly one it becomes that member's "创建的群组" name; with
                    // none it is unchanged.
                    if (itemEntities.size() > 1) {
                        if (!groupName.contains("(")) {
                        } else {
                            name.setText(itemEntities.get(0).getGroupMemberName() + "、" + itemEntities.get(1).getGroupMemberName() + "..." + "(" + itemEntities.size() + "人)");
                            groupChat.setGroupName(itemEntities.get(0).getGroupMemberName() + "、" + itemEntities.get(1).getGroupMemberName() + "..." + "(" + itemEntities.size() + "人)");
                        }
                    } else if (itemEntities.size() == 1) {
                        name.setText(itemEntities.get(0).getGroupMemberName() + "创建的群组");
                        groupChat.setGroupName(itemEntities.get(0).getGroupMemberName() + "创建的群组");
                    }
                    GroupDaoSingleton.getInstance().updateGroup(groupChat);
                    groupMemberGridViewAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(GroupProfileActivity.this, stateString, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case EDIT_GROUP_PROFILE: {
                Bundle data2 = msg.getData();
                String stateString2 = data2.getString("State");
                if ("1".equals(stateString2)) {
                    Toast.makeText(GroupProfileActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    // This check reads the name field; inside the block a TextView local also
                    // named name hides it, which is why the field is read through
                    // GroupProfileActivity.this.
                    if (!StringUtils.isEmpty(name)) {
                        TextView name = (TextView) rlGroupName.getChildAt(1);
                        name.setText(GroupProfileActivity.this.name);
                        groupChat.setGroupName(GroupProfileActivity.this.name);
                        GroupDaoSingleton.getInstance().updateGroup(groupChat);
                    }
                    // A non-empty head is shown with the placeholder options for type 1 or 2 and
                    // saved to the store.
                    if (!StringUtils.isEmpty(GroupProfileActivity.this.head)) {
                        ImageView imageView = (ImageView) rlGroupHead.getChildAt(1);
                        if (groupChat.getType() == 1) {
                            ImageLoader.getInstance().displayImage(GroupProfileActivity.this.head, imageView, defaultTeaHeadOptions);
                        } else if (groupChat.getType() == 2) {
                            ImageLoader.getInstance().displayImage(GroupProfileActivity.this.head, imageView, defaultStuHeadOptions);
                        }
                        groupChat.setGroupHead(GroupProfileActivity.this.head);
                        GroupDaoSingleton.getInstance().updateGroup(groupChat);
                    }
                } else {
                    Toast.makeText(GroupProfileActivity.this, stateString2, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case EDIT_GROUP_MUTE: {
                Bundle data3 = msg.getData();
                String stateString3 = data3.getString("State");
                if ("1".equals(stateString3)) {
                    // Success commits the pending mute value. On failure groupChat keeps its old
                    // value and only a toast is shown.
                    GroupProfileActivity.this.groupChat.setMute(mute == 0 ? false : true);
                    GroupDaoSingleton.getInstance().updateGroup(groupChat);
                } else {
                    Toast.makeText(GroupProfileActivity.this, stateString3, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case PUBLISH_PIC_COMPLETE:
                RequestUtil.disDialog();
                break;

            // Loading-dialog message whose obj is the action code; within this class only
            // initListDataRequest sends it, with GROUP_MEMBER_COMPLETE, and EDIT_GROUP_MUTE shows
            // no dialog.
            case 100: {
                int action = (int) msg.obj;
                switch (action) {
                    case GROUP_MEMBER_COMPLETE:
                        RequestUtil.showDialog(GroupProfileActivity.this, "正在加载数据...");
                        break;
                    case DELETE_MEMBER_COMPLETE:
                        RequestUtil.showDialog(GroupProfileActivity.this, "正在删除群成员...");
                        break;
                    case EDIT_GROUP_PROFILE:
                        RequestUtil.showDialog(GroupProfileActivity.this, "正在提交数据...");
                        break;
                    case EDIT_GROUP_MUTE:
                        break;
                    case EXIT_GROUP: // 退出该群
                        RequestUtil.showDialog(GroupProfileActivity.this, "正在退出群...");
                        break;
                    case SET_MEMBER_GAG: //禁言
                        RequestUtil.showDialog(GroupProfileActivity.this, "正在操作...");
                        break;
                    case REMOVE_MEMBER_GAG: //解除禁言
                        RequestUtil.showDialog(GroupProfileActivity.this, "正在操作...");
                        break;
                    default:
                        break;
                }
                break;
            }
            case SET_MEMBER_GAG: //禁言
                Toast.makeText(GroupProfileActivity.this, "禁言成功", Toast.LENGTH_SHORT).show();
                // Adds the member at itemPosition, so isBeGaged and the dialog label reflect the
                // change before the next gag-list refresh.
                mGagedMemberList.add(new GroupMemberWithGag(String.valueOf(itemEntities.get(itemPosition).getGroupRoleId())));
                break;
            case REMOVE_MEMBER_GAG: //解除禁言
                Toast.makeText(GroupProfileActivity.this, "解除成功", Toast.LENGTH_SHORT).show();
                //移除已禁言的成员
                removeGagedMember();
                break;
            case EXIT_GROUP: { // 退出该群
                Bundle exitBundle = msg.getData();
                String stateExitString = exitBundle.getString("State");
                // On success the group is removed from the local store, its history is cleared
                // without the toast, any open ChatActivity is finished and this screen closes. In
                // both outcomes the server's text is shown.
                if ("1".equals(stateExitString)) {
                    Toast.makeText(GroupProfileActivity.this, exitBundle.getString("StateText"), Toast.LENGTH_SHORT).show();
                    GroupDaoSingleton.getInstance().deleteGroupById("" + groupChat.getGroupId());
                    delMsgHistory(false);
                    AppManager.getAppManager().finishActivity(ChatActivity.class);
                    finish();
                } else {
                    Toast.makeText(GroupProfileActivity.this, exitBundle.getString("StateText"), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }

    }

    /**
     * 移除已被禁言成员
     */
    private void removeGagedMember() {
        // Removes only the first entry with the member's role id. The loop breaks right after
        // list.remove, because calling the iterator again after that change would throw
        // ConcurrentModificationException.
        String roleId = String.valueOf(itemEntities.get(itemPosition).getGroupRoleId());
        Iterator<GroupMemberWithGag> it = mGagedMemberList.iterator();
        while(it.hasNext()){
            GroupMemberWithGag groupmember = it.next();
            if(roleId.equals(groupmember.getRoleId())){
                mGagedMemberList.remove(groupmember);
                break;
            }
        }
    }

    /**
     * Public and static, so it is shared by every instance of this screen and lasts as long as the
     * process; the grid click handler adds and removes its entries.
     */
    public static ArrayList<String> haveGetProfileMessageId = new ArrayList<>();
    /**
     * Built in initData with the generic group placeholder for empty or failed loads.
     */
    DisplayImageOptions displayImageOptions;
    /**
     * 学生头像显示
     */
    DisplayImageOptions defaultStuHeadOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.default_group_head_stu)
            .showImageOnLoading(R.drawable.default_group_head_stu)
            .showImageOnFail(R.drawable.default_group_head_stu)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * 老师头像显示
     */
    DisplayImageOptions defaultTeaHeadOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.default_group_head_tea)
            .showImageOnLoading(R.drawable.default_group_head_tea)
            .showImageOnFail(R.drawable.default_group_head_tea)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
}
