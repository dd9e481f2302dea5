/*
 * Shows the group-chat list: class and department entries built from the launching intent's extras
 * come first, followed by server groups. The server groups are fetched again on every resume.
 * Network results come back through weakRequestHandler into handlerRequestResult, keyed by the
 * same codes passed as request types; code 100 carries the request type in msg.obj so a loading
 * dialog can be shown. Each server list that arrives replaces the local group cache through
 * GroupDaoSingleton. The header row offers group creation: role type "1" gets two creation rows,
 * and other roles get one row that first looks up the class headteacher.
 */
package com.zalterix.moments.activity.groupchat;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.activity.chat.ChatActivity;
import com.app.core.BaseFragmentActivity;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.app.widget.dialog.PromptDialog;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.zalterix.moments.activity.groupchat.Dao.GroupDaoSingleton;
import com.zalterix.moments.adapter.GroupChatListAdapter;
import com.zalterix.moments.entity.ItemClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群聊列表
 */
public class GroupChatListActivity extends BaseFragmentActivity {
    private static final String TAG = "GroupChatListActivity";

    /**
     * Passed to every RequestUtil.getRequestData call; handlerRequestResult switches on msg.what
     * using the request-type codes below.
     */
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    /**
     * ListView
     */
    private PullListView mPullListView;

    /**
     * Used both as the request type for group/find and as the msg.what that carries its parsed
     * list.
     */
    private static final int BASE_INIT_DATA_COMPELETE = 1;
    private static final int GET_HEADMASTER_ID=2;

    /**
     * 定义adapter
     */
    private GroupChatListAdapter listItemAdapter;

    /**
     * 用來装载数据的容器List
     */
    private List<GroupChat> itemEntities;
    /**
     * Holds a parsed server list only between its arrival and the cache refresh; it is set to null
     * afterwards.
     */
    private List<GroupChat> tempitemEntities;
    public static String CLASS_NAME = "GroupChatListActivity";

    private List<ItemClass> listGradeClassStu;//学生年级班级结构
    private List<ItemClass> listGradeClassTea;//教师部门结构
    /**
     * Stays empty until a lookup returns a non-empty id; after that, taps on the create row go
     * straight to member selection.
     */
    private String mHeadmasterId="";
    /**
     * Created only when the lookup returns no id, and kept so that later taps show it again
     * instead of requesting again.
     */
    private PromptDialog noHeadmaster=null;

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case BASE_INIT_DATA_COMPELETE:
                // "List" is the key the group/find parser puts into its bundle.
                tempitemEntities = (List<GroupChat>) msg.getData().get("List");
                if(tempitemEntities != null){
                    // Rebuilds the list with local entries first, then server groups. For example,
                    // 2 classes, 1 department and 3 groups give 6 rows: indices 0–1 with type 2,
                    // index 2 with type 1, and indices 3–5 with type 3.
                    itemEntities.clear();

                    // getGroupChat returns a list on every path, so this check always passes; each
                    // call builds new entries from the intent extras.
                    if(getGroupChat()!=null)
                        itemEntities.addAll(getGroupChat());

                    itemEntities.addAll(tempitemEntities);
                    updateListData();
                    //刷新本地缓存
                    try {
                        // The cache is rewritten with only the server groups. A failure here is
                        // printed, and the list has already been updated by then.
                        GroupDaoSingleton.getInstance().delGroupTable();
                        GroupDaoSingleton.getInstance().insertTable(tempitemEntities);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    tempitemEntities = null;
                }
                break;
            // Both request types show the same loading dialog; onResume always sends type
            // BASE_INIT_DATA_COMPELETE.
            case 100:
                // For code 100 the object is the request type, boxed as an Integer.
                int requestType=(int)msg.obj;
                switch (requestType) {
                    case BASE_INIT_DATA_COMPELETE:
                        RequestUtil.showDialog(this, "正在加载数据...");
                        break;
                    case GET_HEADMASTER_ID:
                        RequestUtil.showDialog(this, "正在加载数据...");
                        break;
                }
                break;
            case GET_HEADMASTER_ID:
                // A comma-joined list of ids from getHeadMasterId; an empty value means no
                // headteacher was found.
                String mheadMasterId=msg.getData().getString("headmasterId");
                if(TextUtils.isEmpty(mheadMasterId)){
                    noHeadmaster=new PromptDialog(this);
                    noHeadmaster.setContent("本班还没有班主任，暂时不能创建群。班主任上任之后再来创建吧~");
                    noHeadmaster.setOnConfirmListener(new PromptDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm(PromptDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    noHeadmaster.show();
                }else{
                    mHeadmasterId=mheadMasterId;
                    Intent it=new Intent(GroupChatListActivity.this, GroupCreateMemberActivity.class);
                    // Type 2 matches the student-group row in the role-"1" header; Type 1 is the
                    // teacher-group row.
                    it.putExtra("Type",2);
                    startActivity(it);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_base_pull);
        getWindow().getDecorView().findViewById(R.id.pullListView)
                .setBackgroundColor(getResources().getColor(
                        R.color.contacter_sml_letter_bacground));
        initTopBar();
        initView();
        initData();
    }

    private void initTopBar() {
        TopNavigationBar topbar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topbar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        topbar.getTitleTextView().setText("群聊");
    }

    private void initView() {
        mPullListView = (PullListView) findViewById(R.id.pullListView);
        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // Position 0 is the header view added below, so row n maps to itemEntities index
                // n−1. For example, tapping position 3 opens itemEntities.get(2).
                if(position>0&&itemEntities.size()>0) {    //位置需要减一
                    Intent intent = new Intent(GroupChatListActivity.this, ChatActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("GroupChat", (Serializable) itemEntities.get(position-1));
                    intent.putExtras(bundle);
                    intent.putExtra("IS_FROM", CLASS_NAME);
                    startActivity(intent);
                }
            }
        });
        //ListView头（header）的实现
        LayoutInflater mInflater = LayoutInflater.from(this);
        View headerView = mInflater.inflate(R.layout.item_list_group_chat_header, null);
        mPullListView.addHeaderView(headerView);

        RelativeLayout rlTop=headerView.findViewById(R.id.rl_top);
        RelativeLayout rlBottom=headerView.findViewById(R.id.rl_bottom);
        TextView tvGroupStu=headerView.findViewById(R.id.tv_group_stu);
        TextView tvGroupTea=headerView.findViewById(R.id.tv_group_tea);
        TextView vDiver=headerView.findViewById(R.id.bottom_divider);
        // Role type "1" sees both creation rows. Any other role sees one "创建群" row, and the bottom
        // row and its divider are hidden.
        if(RoleServ.getInstance().getYxt().getRoleType().equals("1")){
            vDiver.setVisibility(View.VISIBLE);
            rlBottom.setVisibility(View.VISIBLE);
            tvGroupStu.setText("创建学生群");
            tvGroupTea.setText("创建教师群");

            rlTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it=new Intent(GroupChatListActivity.this, GroupCreateMemberActivity.class);
                    it.putExtra("Type",2);
                    startActivity(it);
                }
            });

            rlBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it=new Intent(GroupChatListActivity.this, GroupCreateMemberActivity.class);
                    it.putExtra("Type",1);
                    startActivity(it);
                }
            });
        }else{
            vDiver.setVisibility(View.GONE);
            rlBottom.setVisibility(View.GONE);
            tvGroupStu.setText("创建群");
            rlTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The order of checks matters: a stored no-headteacher dialog wins, then a
                    // known id, and only otherwise is a request sent. The lookup therefore repeats
                    // only until a result arrives.
                    if(noHeadmaster!=null){
                        noHeadmaster.show();
                    }else if(!TextUtils.isEmpty(mHeadmasterId)){
                        Intent it=new Intent(GroupChatListActivity.this, GroupCreateMemberActivity.class);
                        it.putExtra("Type",2);
                        startActivity(it);
                    }else{
                        getHeadMasterId();
                    }
                }
            });
        }
    }

    private void getHeadMasterId(){
        String jsonParam = "{\'roleId\':\'" + RequestUtil.getRoleId() + "\',\'roleType\':\'"
                + RequestUtil.getRoleType() + "\'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject joData) throws Exception {
                // getJSONArray throws if "teachers" is missing, and the exception leaves onParse.
                JSONArray jaList = joData.getJSONArray("teachers");

                int len = jaList.length();
                String headmasterId="";
                if (len > 0) {
                    // Joins the non-empty ids with commas. For example, ids "12", "" and "34"
                    // build "12,34,", and removing the last character gives "12,34".
                    for (int i = 0; i < jaList.length(); i++) {
                        JSONObject objItem = jaList.getJSONObject(i);
                        String id=objItem.getString("id");
                        if(!TextUtils.isEmpty(id)){
                            headmasterId+=id+",";
                        }
                    }

                    if(headmasterId.length() > 0) {
                        headmasterId = headmasterId.substring(0, headmasterId.length() - 1);
                    }
                }

                Bundle bundle = new Bundle();
                bundle.putString("headmasterId",headmasterId);
                return bundle;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler, "student/headteacher/find", jsonParam,
                GET_HEADMASTER_ID, listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first start and again whenever the user returns, for example from a chat or
        // from group creation.
        initListDataRequest(BASE_INIT_DATA_COMPELETE);
    }

    /**
     * 初始化数据加载
     */
    private void initData() {
        tempitemEntities = new ArrayList<GroupChat>();
        itemEntities = new ArrayList<GroupChat>();
        // Either extra may be absent; getGroupChat handles null lists.
        listGradeClassStu = (List<ItemClass>)getIntent().getSerializableExtra("GroupClassStu");
        listGradeClassTea = (List<ItemClass>)getIntent().getSerializableExtra("GroupClassDepart");

        // The adapter gets the same list object that handlerRequestResult clears and refills.
        listItemAdapter = new GroupChatListAdapter(this, itemEntities);
        mPullListView.setAdapter(listItemAdapter);

        //不使用上下拉
        mPullListView.setPullDownEnable(false);
        mPullListView.setPullUpEnable(false);
        mPullListView.setFooterDividersEnabled(false);

        mPullListView.setDivider(new ColorDrawable(Color.parseColor("#e1e1e1")));
        mPullListView.setDividerHeight(1);
    }

    /**
     * 更新数据
     */
    private void updateListData() {
        // initData already creates the adapter, so this normally takes the update branch.
        if (listItemAdapter == null) {
            listItemAdapter = new GroupChatListAdapter(
                    this, this.itemEntities);
            mPullListView.setAdapter(listItemAdapter);
        } else {
            listItemAdapter.updateListView(itemEntities);
        }
    }

    /**
     * 请求数据
     *
     * @param type 请求类型
     */
    public void initListDataRequest(int type) {

        String jsonParam = "{\'roleId\':\'" + RequestUtil.getRoleId() + "\',\'roleType\':\'" + RequestUtil.getRoleType() + "\'}";
        //解析出数据
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject joData) throws Exception {
                // Returning null when there is no "groups" key means no "List" is put into a
                // bundle.
                if (!joData.has("groups")) return null;
                JSONArray jaList = joData.getJSONArray("groups");

                List<GroupChat> list = new ArrayList<GroupChat>();
                for (int i = 0; i < jaList.length(); i++) {
                    GroupChat item = new GroupChat();
                    JSONObject objItem = jaList.getJSONObject(i);
                    // Type 3 marks server groups, type 2 marks student classes and type 1 marks
                    // teacher departments in getGroupChat.
                    item.setGroupType(3);
                    item.setGroupId(objItem.getInt("id"));
                    item.setGroupName(objItem.getString("name"));
                    item.setGroupHead(objItem.getString("head"));
                    // Only the string "1" counts as true; any other value gives false. getString
                    // throws if the key is absent.
                    item.setOwner("1".equals(objItem.getString("isOwner")));
                    item.setType(objItem.getInt("type"));
                    item.setMute("1".equals(objItem.getString("isMute")));

                    list.add(item);
                }

                // Flags only the first server group, the same way getGroupChat flags the first
                // entry of each of its sections.
                if (list.size() > 0)
                    list.get(0).setShowHeader(true);

                Bundle b = new Bundle();
                b.putSerializable("List", (Serializable) list);
                return b;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler, "group/find", jsonParam, type,
                        listener);

    }

    /**
     * 创建年级班级
     */
    private List<GroupChat> getGroupChat() {
        // Student classes come first, then departments. The first entry of each non-empty section
        // gets showHeader. For example, 3 classes and 2 departments flag indices 0 and 3.
        List<GroupChat> tempGroupList = new ArrayList<>();

        if (listGradeClassStu == null)
            return tempGroupList;

        for (ItemClass clazz : listGradeClassStu) {
            GroupChat item = new GroupChat();
            item.setGroupId(clazz.getId());
            item.setGroupName(clazz.getClassName());
            item.setGroupType(2);
            item.setShowHeader(false);
            tempGroupList.add(item);
        }
        if (listGradeClassStu.size() > 0)
            tempGroupList.get(0).setShowHeader(true);

        // Without the student extra, the method has already returned, so department entries are
        // added only when both extras exist.
        if (listGradeClassTea == null)
            return tempGroupList;

        // The index where department entries will start.
        int iTempSize = tempGroupList.size();

        for (ItemClass clazz : listGradeClassTea) {
            GroupChat item = new GroupChat();
            item.setGroupId(clazz.getId());
            item.setGroupName(clazz.getClassName());
            item.setGroupType(1);
            item.setShowHeader(false);
            tempGroupList.add(item);
        }

        // Set only when at least one department was appended.
        if (iTempSize < tempGroupList.size())
            tempGroupList.get(iTempSize).setShowHeader(true);

        return tempGroupList;
    }

}
