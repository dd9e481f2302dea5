package com.app.activity.msgs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.activity.chat.ChatActivity;
import com.app.adapter.MsgListAdapter;
import com.app.bean.Student;
import com.app.core.BaseFragment;
import com.app.core.RoleServ;
import com.app.core.WeakReferenceHandler;
import com.app.core.WeakRequestHandler;
import com.app.fragment.HomePageFragment;
import com.app.listener.StartActivityListener;
import com.app.packet.process.FriendTask;
import com.app.packet.process.MessageTask;
import com.app.util.DatabaseUtil;
import com.app.util.DateUtil;
import com.app.util.HandlerMsg;
import com.app.util.StringUtils;
import com.app.widget.NormalItemView;
import com.app.widget.TopNavigationBar;
import com.app.widget.dialog.PromptDialog;
import com.gartatra.util.SPUtils;
import com.tortator.core.RequestUtil;
import com.altavio.dao.util.ContacterDB;
import com.altavio.dao.util.CurrentRoleDB;
import com.altavio.dao.util.UserNeedInvitedDB;
import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.ContactStuRoleActivity;
import com.zalterix.moments.activity.ContactTeaRoleActivity;
import com.zalterix.moments.activity.groupchat.Dao.GroupDaoSingleton;
import com.zalterix.moments.activity.groupchat.GroupChat;
import com.zalterix.moments.activity.manage.InviteActivity;
import com.zalterix.moments.entity.ItemInvite;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgActivity extends BaseFragment implements View.OnClickListener,
        View.OnLongClickListener {
    private boolean isFirst = true;// 是否第一次加载

    private Intent intent;

    private static final int NEW_MESSAGE_COMPLETE = 1;
    private static final int GROUP_CHAT_COMPLETE = 2;
    private static final int LOAD_INVITE_COMPLETE = 3;
    private static final int MSG_LINKER_COMPLETE = 4;
    private static final int UPDATE_YOUXUETONG = 1;
    private static final String INVITE_NEW_VERSION = "INVITE_NEW_VERSION";
    private static final String NEW_HOMEWORK_CHECK = "NEW_HOMEWORK_CHECK";
    private static final String ENG_HOMEWORK = "engHomework";
    private static final String UNCHECK_ENGHOMEWORK = "uncheckEngHomework";
    private static final String RECEIVE_TYPE = "2";
    private static final String CLASSID_INVITED = "66666666";
    private String time;
    private String currentTime;
    private View parentView;
    private NormalItemView mBusItem, msgCount;// 优惠号，未读评论与回复
    private TextView imgpoint;
    private View mBusDivider, mMsgDivider, mEndDivider;
    private WeakReferenceHandler handle = null;
    private String topBarText;
    private RelativeLayout relativeLayoutInvite;
    private ListView list = null;
    private int newRemind = 0;
    private Context m_context = null;
    private final int UNCLICK = -3;
    private final int BUSINESS_CLICK = -2;
    private final int REMIND_CLICK = -1;
    private int longposition = UNCLICK;
    private StartActivityListener startActivity = null;
    private TextView mTxtDel;

    private AlertDialog mAlertMenu = null;

    private TopNavigationBar topBar;
    private UserNeedInvitedDB db;
    private TextView txtHint;
    private TextView txtSeeDetails;
    private ImageView imgClose;
    private ArrayList<ItemInvite> inviteArray;
    private MsgListAdapter listAdapter;

    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    public MsgActivity() {
        listAdapter = null;
        intent = new Intent();
    }

    /****
     * 网络请求结果回调
     *
     * @param msg
     */
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what){
            case MSG_LINKER_COMPLETE:
                listAdapter.notifyDataSetChanged();
                changeBk();
                break;
            case NEW_MESSAGE_COMPLETE:
                int count = msg.getData().getInt("NEW_MOMENT_COUNT");
                Message m = Message.obtain();
                m.what = 3003;
                m.obj = count;
                MessageTask.getInstance().getMsgMomentsNew().sendMessage(m);
                break;
            case GROUP_CHAT_COMPLETE:
                List<GroupChat> groups = (List<GroupChat>) msg.getData().get("List");
                if (groups != null) {
                    try {
                        GroupDaoSingleton.getInstance().delGroupTable();
                        GroupDaoSingleton.getInstance().insertTable(groups);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            case LOAD_INVITE_COMPLETE:
                if (!(inviteArray == null || inviteArray.size() <= 0)) {
                    db.addUserNeedInvited(inviteArray);
                    relativeLayoutInvite.setVisibility(View.VISIBLE);
                    txtHint.setText("当前班级还有" + inviteArray.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。");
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
        Log.e("MsgActivtiy", "onCreate ............");
        m_context = getActivity();
        db = new UserNeedInvitedDB(getActivity());
        intent.setClass(m_context, RemindActivity.class);
        MsgListAdapter.init(m_context);
        listAdapter = MsgListAdapter.getInstance();
        listAdapter.setMyAccountId(RoleServ.getInstance().getYxt().getAccountId());

        weakRequestHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listAdapter.initData();
                weakRequestHandler.sendEmptyMessage(MSG_LINKER_COMPLETE);
            }
        }, 0);

        handle = new WeakReferenceHandler(this);

        listAdapter.setProfileHandler(handle);

        listAdapter.requestUserInfo();

        startActivity = new StartActivityListener() {
            @Override
            public void onStartActivity(Class<?> cls, Bundle extras) {
                intent.setClass(m_context, cls);
                if (extras != null)
                    intent.putExtras(extras);
                startActivity(intent);
            }
        };

        MsgListAdapter.getInstance().setStartActivityListener(startActivity);

        MessageTask.getInstance().setRemindHandler(handle);// 设置通知
        MessageTask.getInstance().setDelMsgHistory(handle);
        FriendTask.getInstance().queryConcern(true);

        inviteArray = new ArrayList<ItemInvite>();

    }

    @Override
    public void onResume() {
        mBusItem.setMsgNum(DatabaseUtil.getAllBusinessUnreadMsgNum());
        super.onResume();
        Log.e("MsgActivtiy", "onResume() ............");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e("MsgActivtiy", "onCreateView() ............");
        if (parentView == null) {
            parentView = inflater.inflate(R.layout.activity_msg_list, container,
                    false);
            topBar = (TopNavigationBar) parentView
                    .findViewById(R.id.topNavigationBar);

            if (!TextUtils.isEmpty(topBarText)) {
                topBar.setTitleText(topBarText);
            }

            CurrentRoleDB currentRoleDB = new CurrentRoleDB(getActivity());
            final String type = currentRoleDB.getCurrentRole().getRoleType();

            topBar.getRightImageButton().setVisibility(View.GONE);
            topBar.getRightImageButton().setImageResource(R.drawable.ms_icon_contacter);
            topBar.getRightImageButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    ArrayList<Object> fragments = new ArrayList<>();
                    fragments.add(new HomePageFragment());

                    Intent intent = new Intent();
                    if ("2".equals(type)) {
                        intent.setClass(getActivity(), ContactStuRoleActivity.class);
                    } else {
                        intent.setClass(getActivity(), ContactTeaRoleActivity.class);
                    }
                    startActivityForResult(intent, 0);

                }
            });

            txtHint = (TextView) parentView.findViewById(R.id.txt_hint);
            txtSeeDetails = (TextView) parentView.findViewById(R.id.txt_see_details);
            relativeLayoutInvite = (RelativeLayout) parentView.findViewById(R.id.rl_invite);
            imgClose = (ImageView) parentView.findViewById(R.id.img_close);
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    relativeLayoutInvite.setVisibility(View.GONE);
                }
            });
            txtSeeDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), InviteActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("inviteArray", inviteArray);
                    intent.putExtras(bundle);
                    intent.putExtra("isTea", false);
                    intent.putExtra("isMsg", true);
                    startActivityForResult(intent, 0);
                }
            });

            list = (ListView) parentView.findViewById(R.id.friendsList);
            list.setHeaderDividersEnabled(false);
            list.setFooterDividersEnabled(false);
            mBusDivider = parentView.findViewById(R.id.busDivider);
            mMsgDivider = parentView.findViewById(R.id.msgDivider);
            mEndDivider = parentView.findViewById(R.id.endDivider);
            imgpoint = (TextView) parentView.findViewById(R.id.imgpoint);

            mBusItem = (NormalItemView) parentView.findViewById(R.id.busCount);
            mBusItem.setAvatar(R.drawable.defaulthead);
            mBusItem.setIsMsgItem(true);
            mBusItem.showBusiness();
            mBusItem.setTopLeftText("优惠号");
            mBusItem.setBottomText(DatabaseUtil.getLastBusinessMsg());
            mBusItem.setMsgNum(DatabaseUtil.getAllBusinessUnreadMsgNum());
            if (!StringUtils.isEmpty(DateUtil.getShorTime(DatabaseUtil
                    .getLastBusinessTime()))) {
                mBusItem.setVisibility(View.VISIBLE);
                mBusDivider.setVisibility(View.VISIBLE);
            }
            msgCount = (NormalItemView) parentView.findViewById(R.id.msgCount);
            msgCount.setIsMsgItem(true);
            msgCount.setDrawRound(false);
            msgCount.setAvatar(R.drawable.remind);
            msgCount.setTopLeftText("评论与回复");

            msgCount.setBottomText("有"
                    + (DatabaseUtil
                    .getUnreadMsgNumById("reply", 0) == 100 ? "99+"
                    : DatabaseUtil
                    .getUnreadMsgNumById("reply", 0))
                    + "条新回复");
            msgCount.setMsgNum(DatabaseUtil.getUnreadMsgNumById(
                    "reply", 0));

            if (DatabaseUtil.existRemind()
                    || (DatabaseUtil.getUnreadMsgNumById(
                    "reply", 0) > 0)) {
                msgCount.setVisibility(View.VISIBLE);
                mMsgDivider.setVisibility(View.VISIBLE);
            }
            list.setAdapter(listAdapter);
            if (listAdapter.getCount() > 0) {
                mEndDivider.setVisibility(View.VISIBLE);
            }
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view,
                                        int position, long id) {
                    Bundle bundle = (Bundle) listAdapter.getItem(position);
                    if (bundle != null) {
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        String isGroup = bundle.getString("is_group");
                        ContacterDB contacterDB = null;
                        Student contacter = null;
                        if (bundle.getString("from_accId").equals(
                                RoleServ.getInstance().getYxt().getAccountId())) {// 判断发送的消息是否是自己,点击自己的消息直接进入聊天界面
                            intent.putExtra("jid",
                                    bundle.getString("to_accId"));
                            intent.putExtra("RoleId",
                                    bundle.getString("toId"));
                            intent.putExtra("RoleType",
                                    bundle.getString("toType"));
                        } else {
                            if (bundle.getString("from_accId") != null
                                    && bundle.getString("fromId") != null) {
                                contacterDB = new ContacterDB(getActivity());
                                contacter = contacterDB.getContacter(bundle.getString("from_accId"), bundle.getString("fromId"));
                            }
                            if (contacter == null && "0".equals(isGroup)) {
                                Toast.makeText(getActivity(), "该用户不在您的联系人中，无法查看和回复", Toast.LENGTH_SHORT).show();
                                Log.e("MsgActivity", "该联系人通讯录中不存在！");
                                return;
                            }
                            intent.putExtra("jid",
                                    bundle.getString("from_accId"));
                            intent.putExtra("RoleId",
                                    bundle.getString("fromId"));
                            intent.putExtra("RoleType",
                                    bundle.getString("fromType"));
                        }

                        if ("1".equals(isGroup)) {
                            intent.putExtra("IsGroupSend", "1");
                            intent.putExtra("GroupMessageId",
                                    bundle.getString("groupId"));
                            intent.putExtra("GroupMessageType",
                                    bundle.getString("groupType"));
                            intent.putExtra("Title",
                                    bundle.getString("title"));
                            intent.putExtra("GroupMemberType", bundle.getString("groupMemberType"));
                        } else {
                            intent.putExtra("IsGroupSend", "0");
                            intent.putExtra("GroupMessageId",
                                    bundle.getString("groupId"));
                        }
                        startActivity(intent);
                    }
                }

            });

            list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                               int pos, long arg3) {
                    longposition = pos;
                    showAlertMenu();
                    return true;
                }
            });

            mBusItem.setOnClickListener(this);
            msgCount.setOnClickListener(this);

            msgCount.setOnLongClickListener(this);
            mBusItem.setOnLongClickListener(this);
            changeBk();
        }

        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) parentView.getParent();
        if (parent != null) {
            parent.removeView(parentView);
        }
        msgCount.setTopRightText(DateUtil.getShorTime(DatabaseUtil
                .getLastRemindTime()));
        mBusItem.setTopRightText(DateUtil.getShorTime(DatabaseUtil
                .getLastBusinessTime()));
        mBusItem.setMsgNum(DatabaseUtil.getAllBusinessUnreadMsgNum());
        return parentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e("MsgActivtiy", "onActivityCreated() ............");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("MsgActivtiy", "setUserVisibleHint() ............");
        if (isVisibleToUser) {
            if (isFirst) {
                isFirst = false;
                initGroupListDataRequest(GROUP_CHAT_COMPLETE);
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            currentTime = sdf.format(date);
            time = (String) SPUtils.get(getActivity(), "INVITE_TIME" + RequestUtil.getRoleId() + RequestUtil.getRoleType() + INVITE_NEW_VERSION, "");
            if (time.equals("") || !time.equals(currentTime)) {
                SPUtils.put(getActivity(), "INVITE_TIME" + RequestUtil.getRoleId() + RequestUtil.getRoleType() + INVITE_NEW_VERSION, currentTime);
                db.clearClass(CLASSID_INVITED, RequestUtil.getRoleId(), RequestUtil.getRoleType());
                inviteArray.clear();
                initInviteListDataRequest(LOAD_INVITE_COMPLETE);
            } else {
                inviteArray = db.getUserInvites(CLASSID_INVITED, RequestUtil.getRoleId(), RequestUtil.getRoleType());
                if (inviteArray.size() > 0) {
                    relativeLayoutInvite.setVisibility(View.VISIBLE);
                    txtHint.setText("当前班级还有" + inviteArray.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。");
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.busCount: // 优惠号
                break;
            case R.id.msgCount: // 评论与回复
                DatabaseUtil.removeMsgNumById("reply", 0);
                MessageTask.getInstance().getUnreadHandler().sendEmptyMessage(HandlerMsg.UNREAD_MSG_CHANGED);
                newRemind = 0;
                msgCount.setBottomText("有" + newRemind + "条新回复");
                msgCount.setMsgNum(0);
                intent.setClass(m_context, RemindActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.busCount:
                longposition = BUSINESS_CLICK;
                showAlertMenu();
                break;
            case R.id.msgCount:
                longposition = REMIND_CLICK;
                showAlertMenu();
                break;
        }
        return true;
    }

    public void showAlertMenu() {
        if (mAlertMenu == null) {
            mAlertMenu = new AlertDialog.Builder(getActivity()).create();
            final LayoutInflater factory = LayoutInflater
                    .from(getActivity());
            final View TextEntryView = factory.inflate(R.layout.alert_msg_menu, null);
            mTxtDel = (TextView) TextEntryView.findViewById(R.id.del);
            mAlertMenu.setView(TextEntryView);
            mTxtDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAlertMenu.dismiss();
                    if (longposition == REMIND_CLICK) {
                        DatabaseUtil.removeMsgNumById("reply", 0);
                        MessageTask.getInstance().getUnreadHandler().sendEmptyMessage(HandlerMsg.UNREAD_MSG_CHANGED);
                        newRemind = 0;
                        msgCount.setBottomText("有" + newRemind + "条新回复");
                        msgCount.setVisibility(View.GONE);
                        mMsgDivider.setVisibility(View.GONE);
                    } else if (longposition == BUSINESS_CLICK) {
                        DatabaseUtil.removeAllUnreadBusinessMsg();
                        MessageTask.getInstance().getUnreadHandler().sendEmptyMessage(HandlerMsg.UNREAD_MSG_CHANGED);
                        mBusItem.setVisibility(View.GONE);
                        mBusDivider.setVisibility(View.GONE);
                    } else if (longposition > -1) {
                        listAdapter.delChatDalig(longposition);
                    }
                    longposition = -3;
                    changeBk();
                }
            });
        }
        mAlertMenu.show();
    }

    /**
     * 根据会话列表是否为空切换底部分割线和空列表提示
     */
    private void changeBk() {
        if (listAdapter.getCount() > 0) {
            if (mEndDivider != null && imgpoint != null) {
                mEndDivider.setVisibility(View.VISIBLE);
                imgpoint.setVisibility(View.GONE);
            }
        } else {
            if (mEndDivider != null) {
                mEndDivider.setVisibility(View.GONE);
            }
            if (imgpoint != null) {
                imgpoint.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    protected void handlerPacketMsg(Message msg) {
        switch (msg.what) {
            case HandlerMsg.UNREAD_MSG_CHANGED:// 通知listview更新显示
                if ((String) msg.obj != null)
                    MsgListAdapter.getInstance().notifyDataSetChanged();
                break;
            case HandlerMsg.NEW_MSG:// 会话移到列表顶部

                Bundle bundle = msg.getData();
                if (bundle == null || MsgListAdapter.getInstance() == null
                        || bundle.getString("groupId") == null)
                    break;
                String accountId = RoleServ.getInstance().getYxt().getAccountId();
                String myRoleId = RoleServ.getInstance().getYxt().getRoleId();
                String myRoleType = RoleServ.getInstance().getYxt().getRoleType();
                if (((myRoleId.equals(bundle.getString("toId")) && myRoleType.equals(bundle
                        .getString("toType"))) || !accountId.equals(bundle
                        .getString("to_accId")))) {
                    MsgListAdapter.getInstance().delItem(bundle.getString("groupId"));
                    MsgListAdapter.getInstance().addItemAtTop(bundle);
                    MsgListAdapter.getInstance().notifyDataSetChanged();
                }
                break;
            case HandlerMsg.NEW_BUSINESS:// 优惠号
                if (mBusItem != null) {
                    mBusItem.setBottomText(DatabaseUtil.getLastBusinessMsg());
                    mBusItem.setTopRightText(DateUtil.getShorTime(DatabaseUtil
                            .getLastBusinessTime()));
                    mBusItem.setMsgNum(DatabaseUtil.getAllBusinessUnreadMsgNum());
                    mBusItem.setVisibility(View.VISIBLE);
                    mBusDivider.setVisibility(View.VISIBLE);
                }
                break;

            case HandlerMsg.NEW_REMIND:// 评论与回复提醒

                newRemind++;
                if (msgCount != null) {
                    msgCount.setBottomText("有"
                            + (newRemind <= 99 ? newRemind : "99+") + "条新回复");
                    msgCount.setTopRightText(DateUtil.getShorTime(DatabaseUtil
                            .getLastRemindTime()));
                    msgCount.setMsgNum(DatabaseUtil.getUnreadMsgNumById(
                            "reply", 0));
                    msgCount.setVisibility(View.VISIBLE);
                    mMsgDivider.setVisibility(View.VISIBLE);
                }

                break;
            case HandlerMsg.USERINFO_CHANGED:
                MsgListAdapter.getInstance().notifyDataSetChanged();
                break;
            case 3001:// 刷新列表
                listAdapter.initData();
                listAdapter.notifyDataSetChanged();
                break;
        }
        changeBk();
    }

    //根据当前角色获得需要被邀请的数据
    public void initInviteListDataRequest(int handlerKey) {
        String requestParams = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";// 请求参数

        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject response) throws Exception {
                if (response.has("listStu")) {
                    JSONArray responseArray = response.getJSONArray("listStu");
                    ItemInvite itemInvite;
                    for (int i = 0; i < responseArray.length(); i++) {
                        itemInvite = new ItemInvite();
                        JSONObject stuJSON = responseArray.getJSONObject(i);
                        itemInvite.setReceiver(stuJSON.getString("receiver"));
                        itemInvite.setMobile(stuJSON.getString("mobile"));
                        itemInvite.setReceiveId(stuJSON.getString("receiveId"));
                        itemInvite.setClassId(CLASSID_INVITED);
                        itemInvite.setIsInvited(0);
                        itemInvite.setReceiveType("2");
                        itemInvite.setSendId(RequestUtil.getRoleId());
                        itemInvite.setSendType(RequestUtil.getRoleType());
                        itemInvite.setId(stuJSON.getString("receiveId") + RECEIVE_TYPE + RequestUtil.getRoleId() + RequestUtil.getRoleType());
                        inviteArray.add(itemInvite);

					}
				}

                return null;
            }

        };


        RequestUtil.getRequestData(weakRequestHandler, "invite/getNeedInvitePerson", requestParams,
                handlerKey,
                parseJsonInterfaceListener);
    }

    //根据当前角色获得群组数据
    public void initGroupListDataRequest(int handlerKey) {
        String requestParams = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";// 请求参数

        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject response) throws Exception {

                if (response.has("groups")) {
                    JSONArray responseArray = response.getJSONArray("groups");
                    List<GroupChat> groupChatList = new ArrayList<>();
                    GroupChat groupChat;
                    for (int i = 0; i < responseArray.length(); i++) {
                        groupChat = new GroupChat();
                        JSONObject iJSON = responseArray.getJSONObject(i);
                        groupChat.setGroupType(3);
                        groupChat.setGroupId(iJSON.getInt("id"));
                        groupChat.setGroupName(iJSON.getString("name"));
                        groupChat.setGroupHead(iJSON.getString("head"));
                        groupChat.setOwner(("1".equals(iJSON.getString("isOwner"))));
                        groupChat.setType(iJSON.getInt("type"));
                        groupChat.setMute(("1".equals(iJSON.getString("isMute"))));
                        groupChatList.add(groupChat);
                    }

                    if (groupChatList.size() > 0) {
                        groupChatList.get(0).setShowHeader(true);
                    }

                    Bundle data = new Bundle();
                    data.putSerializable("List", (Serializable) groupChatList);
                    return data;

                }

                return null;
            }

        };


        RequestUtil.getRequestData(weakRequestHandler, "group/find", requestParams,
                handlerKey,
                parseJsonInterfaceListener);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("MsgActivtiy", "onDestroy() ............");
    }

    public void showCreateGroupAlert() {
        final String roleId = RequestUtil.getRoleId();
        if (SPUtils.contains(m_context, "SHARED_PREFERENCES_KEY_SHOW_NEW_GROUP_ALERT" + roleId)) {
            return;
        }

        final String text;
        if ("2".equals(RequestUtil.getRoleType())) {
            text = "为规范和加强管理，班主任将以管理员身份加入群聊（包括现有群聊），没有教师的群聊将自动解散~\n如果给您带来不便，请您谅解！";
        } else {
            text = "为规范和加强管理，班主任将以管理员身份加入学生创建的群聊（包括现有群聊）~";
        }
        PromptDialog alert = new PromptDialog(m_context);
        alert.setContent(text);
        alert.setOnConfirmListener(new PromptDialog.OnConfirmListener() {
            @Override
            public void onConfirm(PromptDialog dialog) {
                dialog.dismiss();
            }
        });
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SPUtils.put(m_context, "SHARED_PREFERENCES_KEY_SHOW_NEW_GROUP_ALERT" + roleId, "我知道了");
            }
        });
        alert.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 10004 || resultCode == 10005) {
            inviteArray = db.getUserInvites(CLASSID_INVITED, RequestUtil.getRoleId(), RequestUtil.getRoleType());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setTopBarText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        topBarText = text;
        if (topBar != null) {
            topBar.setTitleText(text);
        }
    }
}
