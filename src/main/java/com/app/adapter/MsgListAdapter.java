/*
 * Holds one process-wide adapter for the conversation list, where each row is a Bundle describing
 * the last message of a private or group chat. init creates the instance once, getInstance hands
 * it out, and destroy clears the rows and drops it. Rows come from the database through initData
 * or from callers through the add and delete methods. getView resolves the other party's profile
 * and unread count from DatabaseUtil for each row. requestUserInfo asks for fresh profiles, and
 * ProfileObtainListener turns each reply into a USERINFO_CHANGED message on the handler given to
 * setProfileHandler.
 */
package com.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.activity.chat.ChatActivity;
import com.app.activity.profile.NewProfileActivity;
import com.app.listener.StartActivityListener;
import com.app.packet.ProfilePacketAccesser;
import com.app.packet.process.MessageTask;
import com.app.util.DatabaseUtil;
import com.app.util.DateUtil;
import com.app.util.HandlerMsg;
import com.app.widget.NormalItemView;
import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.groupchat.Dao.GroupDaoSingleton;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息适配器
 */
public class MsgListAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;

    /**
     * Shared instance: it is null before init and again after destroy, so getInstance can return
     * null.
     */
    private static MsgListAdapter msgListAdapter = null;

    private OnClickListenerImp onClickListener = null;

    private List<Bundle> datas = new ArrayList<Bundle>();

    private String myAccountId = null;

    private ProfileObtainListener profile = null;

    private StartActivityListener startActivity = null;

    private final Intent intentChat = new Intent();//会话

    /**
     * Set anew from each row at the start of getView, so it only holds the most recently drawn
     * row's flag.
     */
    private String isGroup = null;

    private MsgListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        onClickListener = new OnClickListenerImp();
        intentChat.setClass(context, ChatActivity.class);
    }

    public static MsgListAdapter getInstance() {
        return msgListAdapter;
    }

    /**
     * Later calls keep the first instance, so the Context from the first call is the one used for
     * inflating and for the chat Intent.
     */
    public static void init(Context context) {
        if (msgListAdapter == null)
            msgListAdapter = new MsgListAdapter(context);
    }

    public String getMyAccountId() {
        return myAccountId;
    }

    public void setMyAccountId(String myAccountId) {
        this.myAccountId = myAccountId;
    }

    public void setStartActivityListener(StartActivityListener listener) {
        startActivity = listener;
    }

    public void destroy() {
        datas.clear();
        msgListAdapter = null;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < getCount() && position >= 0)
            return datas.get(position);
        return null;
    }

    /**
     * Returns the first row whose "groupId" ends with the argument, or null when none does;
     * delItem(String) relies on this lookup.
     */
    public Object getItem(String groupId) {
        Bundle b = null;
        for (Bundle bundle : datas) {
            if (bundle.getString("groupId").endsWith(groupId)) {
                b = bundle;
                break;
            }
        }
        return b;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A new listener replaces any earlier one, and profile stays null until this is called, which
     * is the listener requestUserInfo passes on.
     */
    public void setProfileHandler(Handler h) {
        profile = new ProfileObtainListener();
        if (profile != null)
            profile.setHandler(h);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NormalItemView view = null;
        Bundle b = datas.get(position);

        isGroup = b.getString("is_group");

        String accountId = null;
        String toId = null;
        String toType = null;
        // The row stores both sides of the message; when the sender is the current account, the
        // profile shown is the recipient's, otherwise it is the sender's.
        if (b.getString("from_accId").equals(myAccountId)) {
            // 自己发的
            accountId = b.getString("to_accId");
            toId = b.getString("toId");
            toType = b.getString("toType");
        } else {
            // 别人发的
            accountId = b.getString("from_accId");
            toId = b.getString("fromId");
            toType = b.getString("fromType");
        }

        Bundle data = DatabaseUtil.getUserInfo(accountId, toId, toType);

        if (b != null) {

            if (convertView == null) {
                view = new NormalItemView(mInflater.getContext());
                view.setIsMsgItem(true);
                view.getAvatar().setOnClickListener(onClickListener);
                view.setTag(view);
            } else
                view = (NormalItemView) convertView.getTag();

            // 更新图像
            if (data != null && !"1".equals(isGroup))
                view.setAvatar(data.getString("listhead"));

            // The "burn" flag is checked first, so such messages show a generic placeholder even
            // when they are audio, image or face messages, and only plain messages show their
            // text.
            if ("1".equals(b.getString("burn"))) {
                view.setBottomText("[消息]");
            } else if("audio".equals(b.getString("type"))){
                view.setBottomText("[语音]");
            } else if("image".equals(b.getString("type"))){
                view.setBottomText("[图片]");
            } else if("face".equals(b.getString("type"))){
                view.setBottomText("[动态表情]");
            } else {
                // 更新内容
                view.setBottomText(b.getString("text"));
            }
            // updaye time
            view.setTopRightText(DateUtil.getShorTime(b.getString("date")));
            if (data != null) {
                if (data.getString("username") == null) {
                    view.setTopLeftText(data.getString("uid"));
                } else {
                    view.setTopLeftText(data.getString("username"));
                }
            }
            // 更新未读取消息的个数
            view.setMsgNum(DatabaseUtil.getUnreadMsgNumById(b.getString("groupId"), 0));

            // For group rows the avatar and title set above are replaced by group data.
            if ("1".equals(b.getString("is_group"))) {// 群聊列表
                String groupId = b.getString("groupId");

                // A groupId containing an underscore is looked up by the part after the first
                // underscore, e.g. "a_b_c" gives "b_c". Any exception from the lookup is printed
                // and the row keeps its previous avatar.
                if (groupId.contains("_")) {
                    String groupChatId = groupId.substring(groupId.indexOf("_") + 1, groupId.length());

                    try {
                        view.setGroupAvatar(GroupDaoSingleton.getInstance().getGroupChat(groupChatId).getGroupHead(), b);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Group type "3" picks a teacher or a student default head from
                    // groupMemberType "1" or any other value; every other type gets the generic
                    // group head.
                    if("3".equals(b.getString("groupType"))){
                        if ("1".equals(b.getString("groupMemberType"))) {
                            view.setAvatar(R.drawable.default_group_head_tea);
                        } else {
                            view.setAvatar(R.drawable.default_group_head_stu);
                        }
                    }else{
                        view.setAvatar(R.drawable.default_group_head);
                    }
                }

                // 更新标题
                String title = b.getString("title");
                if (title != null) {
                    view.setTopLeftText(title);
                } else {
                    view.setTopLeftText(b.getString("title"));
                }
            }
        }

        return view;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later add and delete calls change that
     * list too.
     */
    public void setListItems(List<Bundle> listItem) {
        datas = listItem;
    }

    /**
     * Unlike delItem(int), these mutators do not call notifyDataSetChanged, so the caller must
     * refresh the list afterwards.
     */
    public void addItem(List<Bundle> src) {
        datas.addAll(src);
    }

    public void addItem(Bundle bundle) {
        datas.add(bundle);
    }

    public void addItemAtTop(Bundle bundle) {
        datas.add(0, bundle);
    }

    public void delItem(Bundle bundle) {
        datas.remove(bundle);
    }

    public void delItem(int index) {
        datas.remove(index);
        notifyDataSetChanged();
    }

    public void delItem(String groupId) {
        Bundle b = (Bundle) getItem(groupId);
        datas.remove(b);
    }

    /**
     * 初始化联系人或群解
     */
    public void initData() {
        // Clearing first makes this a full reload rather than an append.
        datas.clear();

        DatabaseUtil dbUtil = new DatabaseUtil();
        dbUtil.open();
        List<Bundle> list = dbUtil.getLinkers();
        datas.addAll(list);
        dbUtil.close();
    }

    public void initToData() {
    }

    public void requestUserInfo() {
        for (int i = 0; i < datas.size(); i++) {
            Bundle b = datas.get(i);
            // Group rows are skipped because profiles are only fetched for individual contacts,
            // using the same sender-or-recipient choice as getView.
            if (!"1".equals(b.getString("is_group"))) {
                String accountId;
                String toId;
                String toType;
                String toName;
                if (b.getString("from_accId").equals(myAccountId)) {
                    // 自己发的
                    accountId = b.getString("to_accId");
                    toId = b.getString("toId");
                    toType = b.getString("toType");
                    toName = b.getString("toName");
                } else {
                    // 别人发的
                    accountId = b.getString("from_accId");
                    toId = b.getString("fromId");
                    toType = b.getString("fromType");
                    toName = b.getString("fromName");
                }
                // Results come back through the ProfileObtainListener, which posts
                // USERINFO_CHANGED so the list can be redrawn.
                ProfilePacketAccesser.obtain(accountId, toId, toType, profile);
            }
        }
    }

    /**
     * 删除聊天列表
     *
     * @param index
     */
    public void delChatDalig(int index) {
        // index must be a valid row, since List.get throws for an out-of-range index.
        Bundle bundle = datas.get(index);
        if (bundle != null) {
            String accid = bundle.getString("groupId");
            // 删除数据库当前记录和未读
            delItem(index);

            DatabaseUtil dbUtil = new DatabaseUtil();
            dbUtil.open();
            dbUtil.delLinker(accid);
            dbUtil.close();
            DatabaseUtil.removeMsgNumById(accid, 0);

            // Tells the unread-count handler to refresh, but only when MessageTask has one
            // registered.
            Handler handler = MessageTask.getInstance().getUnreadHandler();
            if (handler != null) {
                handler.sendEmptyMessage(HandlerMsg.UNREAD_MSG_CHANGED);
            }
        }
    }

    private class ProfileObtainListener implements ProfilePacketAccesser.OnObtainListener {

        private Handler msgHandler = null;

        public void setHandler(Handler h) {
            msgHandler = h;
        }

        /**
         * The handler gets a bare message without the profile data; the receiver is expected to
         * reload or redraw.
         */
        @Override
        public void onComplete(boolean success, Bundle bundle) {
            if (msgHandler != null && bundle != null) {
                msgHandler.sendEmptyMessage(HandlerMsg.USERINFO_CHANGED);
            }
        }

    }

    private class OnClickListenerImp implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The avatar's tag is a comma-separated string with at least four fields; e.g.
            // "x,y,z,0" opens the profile with HiNum x, RoleId y and RoleType z, while a fourth
            // field of "1" opens nothing.
            if (id == R.id.ivAvatar) {
                // 点击头像菜单
                String accoundId = (String) v.getTag();
                if (accoundId != null && !"1".equals(accoundId.split(",")[3]) && startActivity != null) {
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("HiNum", accoundId.split(",")[0]);
                    bundle2.putString("RoleId", accoundId.split(",")[1]);
                    bundle2.putString("RoleType", accoundId.split(",")[2]);
                    startActivity.onStartActivity(NewProfileActivity.class, bundle2);
                }
            }
        }

    }
}
