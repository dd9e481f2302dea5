/*
 * Shows a student's class contacts: a horizontal strip of classes, an alphabetised contact list
 * for the selected class, and a banner counting teachers or classmates who still need an invite.
 * Class groups come from getGroupsList as teacher groups (2, 1) followed by student groups (2, 2).
 * The first group of each list gets a "教师" or "同学" suffix, and that suffixed name is also part of
 * the key for the group's banner-dismissed flag in SPUtils. Results come back through handler: the
 * invite list under LOAD_INVITE_COMPLETE and the roster under ROSTER_CONCERN_REVICE, both
 * processed in handlerPacketMsg. Pull-to-refresh queries the roster again and arms a 30-second
 * timeout, which the roster branch cancels when the reply arrives first.
 */
package com.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.activity.profile.NewProfileActivity;
import com.app.bean.GradeClass;
import com.app.bean.Student;
import com.app.core.BaseFragment;
import com.app.core.WeakReferenceHandler;
import com.app.packet.process.FriendTask;
import com.app.util.DataBaseYxtUtil;
import com.app.util.HandlerMsg;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.tortator.core.RequestUtil;
import com.altavio.dao.impl.GetGroupsList;
import com.altavio.dao.impl.GetGroupsListImpl;
import com.altavio.dao.util.UserNeedInvitedDB;
import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.groupchat.GroupChatListActivity;
import com.zalterix.moments.activity.manage.ClassChangeQRCardActivity;
import com.zalterix.moments.activity.manage.InviteActivity;
import com.zalterix.moments.activity.manage.MyClass;
import com.zalterix.moments.adapter.ContacterAdapter;
import com.zalterix.moments.adapter.RecyclerViewAdapter;
import com.zalterix.moments.entity.ItemClass;
import com.zalterix.moments.entity.ItemInvite;
import com.zalterix.moments.entity.User;
import com.zalterix.moments.util.PinyinUtil;
import com.zalterix.moments.widget.MyRecyclerView;
import com.zalterix.moments.widget.Sidebar;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsStudentFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * onActivityResult compares resultCode with this value, so InviteActivity must return 10004
     * for the invite lists to be reloaded.
     */
    public static final int RESULT_OK = 10004;
    /**
     * Tag for the class QR lookup. handlerPacketMsg has no case for it because the parser in
     * initClassQrRequestData fills tempArray itself.
     */
    private static final int LOAD_CLASS_QR_COMPLETE = 1;//始化班级二维码
    /**
     * Tag that sends the parsed invite list to the LOAD_INVITE_COMPLETE case of handlerPacketMsg.
     */
    private static final int LOAD_INVITE_COMPLETE = 2;//初始化邀请数据
    /**
     * Receive-type codes stored on each ItemInvite and appended into its id: "1" for teachers and
     * "2" for students.
     */
    private static final String RECEIVE_TYPE_TEA = "1";
    private static final String RECEIVE_TYPE_STU = "2";
    /**
     * classId values that keep teacher invites (DEPARTMENTID_INVITE) apart from student invites
     * (CLASSID_INVITED) when records are cleared, read and stored through db.
     */
    private static final String DEPARTMENTID_INVITE = "77777777";
    private static final String CLASSID_INVITED = "88888888";
    /**
     * Key suffix for the saved day of the last invite request.
     */
    private static final String INVITE_TIME_STU = "INVITE_TIME_STU";
    /**
     * Key suffix for each group's banner-dismissed flag. The full key is roleId + roleType +
     * suffixed group name + this suffix.
     */
    private static final String INVITE_NEW_VERSION = "INVITE_NEW_VERSION";
    private View rootView;
    private ImageView imgQr;

    //滑动控件
    private SwipeRefreshLayout mSwipeLayout;

    //通讯录列表
    private ListView listView;
    /**
     * Contacts of the selected class, sorted by pinyin initials. The list view's header shifts
     * every contact's position up by one.
     */
    private List<User> contactList;
    private ContacterAdapter contacterAdapter;

    private Sidebar sidebar;

    private LayoutInflater infalter;

    private TextView tv_total;

    //学生班级列表
    private ExpandableListView exTeaList;


    private boolean hidden;

    /**
     * Teacher groups first, then student groups. The banner logic depends on this order, pairing
     * index 0 with teacher invites and index 1 with student invites.
     */
    private List<GradeClass> groups;

    /**
     * Index of the selected class in groups and gradeClasslist. It starts at 0 and is kept across
     * roster refreshes.
     */
    private int groupPosition;
    private GetGroupsList getGroupsList;


    private TextView txtSeeDetails;
    private ImageView imgArrowRight;
    /**
     * Last visible item of the class strip, updated on every scroll. The arrow button scrolls to
     * the item after it.
     */
    private int myLastVisibleItemPosition;
    private ImageView imgClose;
    private RelativeLayout relativeLayoutInvite;
    private UserNeedInvitedDB db;
    /**
     * Today's date as yyyy-MM-dd, compared with time to decide whether the invite list is
     * requested again.
     */
    private String currentTime;

    /**
     * Date saved at the last invite request, or "" if none has been saved.
     */
    private String time;

    /**
     * Invites for classmates and for teachers. They are filled by the invite parser or read back
     * through db, then passed to InviteActivity.
     */
    private ArrayList<ItemInvite> inviteArray = new ArrayList<ItemInvite>();
    private ArrayList<ItemInvite> inviteTeaArray = new ArrayList<ItemInvite>();
    private TextView txtHint;
    /**
     * Dismissed flags read for class positions 0 and 1 when a class is clicked.
     */
    private boolean isOperated;
    private boolean isOperated2;
    /**
     * Class info for the QR screen. It stays null until the class lookup has been parsed, and the
     * QR button checks for that.
     */
    private ArrayList<MyClass> tempArray = null;


    //班级列表
    private MyRecyclerView hListView;
    /**
     * Strip items rebuilt from groups by getGradeClassList, so their indices match groups.
     */
    private List<ItemClass> gradeClasslist;
    private RecyclerViewAdapter gradeClassListviewAdapter;
    //班级群聊 Tv
    private TextView tvGroupName;

    /**
     * Receives the request and roster results that handlerPacketMsg processes.
     */
    private WeakReferenceHandler handler = new WeakReferenceHandler(this);
    /**
     * Daemon timer, so a pending timeout cannot keep the process alive. A cancelled Timer accepts
     * no new tasks, which is why onRefresh replaces it.
     */
    private Timer timer = new Timer(true);

    /**
     * Bound to the looper of the thread that builds the fragment, so the toast and the spinner
     * reset run there rather than on the Timer's own thread.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 is posted only by the task scheduled in onRefresh, 30 seconds after a
                // refresh whose roster reply has not cancelled the timer.
                case 1:

                    Toast.makeText(getActivity(), "服务器或网络异常", Toast.LENGTH_SHORT).show();
                    // 重置刷新图标
                    mSwipeLayout.setRefreshing(false);
                    break;
                default:
                    break;
            }

        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment manager adds the returned view to
        // container.
        rootView = inflater.inflate(
                R.layout.ms_fragment_contacter_role_stu, container,
                false);
        db = new UserNeedInvitedDB(getActivity());
        groups = new ArrayList<GradeClass>();
        //        获取当前时间
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        currentTime = format.format(date);
        // Per-role key. For example, roleId "9" and roleType "3" give
        // INVITE_TIME93INVITE_TIME_STU. Returns "" when nothing has been saved.
        time = (String) SPUtils.get(getActivity(), "INVITE_TIME" + RequestUtil.getRoleId() + RequestUtil.getRoleType() + INVITE_TIME_STU, "");


        getGroupsList = new GetGroupsListImpl(DataBaseYxtUtil.getmCtx());

        // 向服务器发通讯录请求
        FriendTask.getInstance().setHandler(handler);
        FriendTask.getInstance().queryConcern(true);

        TopNavigationBar bar = (TopNavigationBar) rootView.findViewById(R.id.topbar);
        bar.getLeftButton().setVisibility(View.GONE);
        bar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        imgQr = (ImageView) rootView.findViewById(R.id.img_qr);
        imgQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null tempArray means the class lookup has not been parsed yet, so the QR
                // screen is not opened.
                if (tempArray == null) {
                    Toast.makeText(getActivity().getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getActivity(), ClassChangeQRCardActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("itemClassQrList", tempArray);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Same group building as the ROSTER_CONCERN_REVICE branch. The empty ArrayList initial
        // values are discarded for the getGroupsList results.
        List<GradeClass> list_tea = new ArrayList<GradeClass>();
        list_tea = getGroupsList.getGroupsList(2, 1);
        List<GradeClass> list_stu = new ArrayList<GradeClass>();
        list_stu = getGroupsList.getGroupsList(2, 2);
        // Student groups are added only when the teacher list is non-null. Otherwise groups stays
        // empty and no class or contact is shown.
        if (list_tea != null) {
            groups.clear();
            if (list_tea.size() >= 1) {
                // Only the first group of each list gets the suffix; for example, a teacher group
                // "Class 3" becomes "Class 3教师". txtSeeDetails later tests names for these
                // suffixes.
                list_tea.get(0).setGradeClass(list_tea.get(0).getGradeClass() + "教师");
            }
            groups.addAll(list_tea);
            if (list_stu != null) {
                if (list_stu.size() >= 1) {
                    list_stu.get(0).setGradeClass(list_stu.get(0).getGradeClass() + "同学");
                }
                groups.addAll(list_stu);
            }
            // Clears every group's dismissed flag, so a banner closed earlier appears again each
            // time this view is created.
            if (groups.size() > 0) {
                for (int i = 0; i < groups.size(); i++) {
                    SPUtils.put(getActivity(), RequestUtil.getRoleId() + RequestUtil.getRoleType() + groups.get(i).getGradeClass() + INVITE_NEW_VERSION, false);
                }
            }
        }
        //       邀请学生
        txtHint = (TextView) rootView.findViewById(R.id.txt_hint);
        txtSeeDetails = (TextView) rootView.findViewById(R.id.txt_see_details);
        relativeLayoutInvite = (RelativeLayout) rootView.findViewById(R.id.rl_invite);
        imgClose = (ImageView) rootView.findViewById(R.id.img_close);
        // Returning true consumes every touch on the banner, so touches do not fall through to the
        // list underneath.
        relativeLayoutInvite.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the selected class's banner as dismissed. The class click handler reads
                // this flag and keeps the banner hidden for that class.
                SPUtils.put(getActivity(), RequestUtil.getRoleId() + RequestUtil.getRoleType() + groups.get(groupPosition).getGradeClass() + INVITE_NEW_VERSION, true);
                relativeLayoutInvite.setVisibility(View.GONE);
            }
        });

        txtSeeDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), InviteActivity.class);
                Bundle bundle = new Bundle();
                // With one group, the list is chosen by the group's suffix. With two groups,
                // position 0 means teachers and 1 means students. With any other count, neither
                // extra is set.
                if (groups.size() == 1) {
                    if (groups.get(0).getGradeClass().contains("同学")) {
                        bundle.putSerializable("inviteArray", inviteArray);
                        intent.putExtra("isTea", false);
                    } else if (groups.get(0).getGradeClass().contains("教师")) {
                        bundle.putSerializable("inviteArray", inviteTeaArray);
                        intent.putExtra("isTea", true);
                    }
                } else if (groups.size() == 2) {
                    if (groupPosition == 0) {
                        bundle.putSerializable("inviteArray", inviteTeaArray);
                        intent.putExtra("isTea", true);
                    } else if (groupPosition == 1) {
                        bundle.putSerializable("inviteArray", inviteArray);
                        intent.putExtra("isTea", false);
                    }

                }
                intent.putExtra("isMsg", false);
                intent.putExtras(bundle);
                // Request code 0. onActivityResult reloads both invite lists when the result
                // equals RESULT_OK.
                startActivityForResult(intent, 0);
            }
        });
        // initViewTea must run first, because initDataTea uses hListView, listView and tv_total,
        // which it finds.
        initViewTea();
        initDataTea();
        // Fresh lists, because the invite parser appends to them. The same-day branch below
        // replaces them with the stored lists.
        inviteArray = new ArrayList<ItemInvite>();
        inviteTeaArray = new ArrayList<ItemInvite>();
        //      要邀请的班级二维码
        initClassQrRequestData(LOAD_CLASS_QR_COMPLETE);
        // 每天只向服务器请求一次待邀请名单，当天其余时候从本地数据库读取
        if (time.equals("") || !time.equals(currentTime)) {
            SPUtils.put(getActivity(), "INVITE_TIME" + RequestUtil.getRoleId() + RequestUtil.getRoleType() + INVITE_TIME_STU, currentTime);
            db.clearClass(CLASSID_INVITED, RequestUtil.getRoleId(), RequestUtil.getRoleType());
            db.clearClass(DEPARTMENTID_INVITE, RequestUtil.getRoleId(), RequestUtil.getRoleType());
            initInviteListDataRequest(LOAD_INVITE_COMPLETE);
        } else {
            // Same-day path. The banner shows the stored teacher count under the first group's
            // name, and that is replaced by the classmate count when the only group is a classmate
            // group.
            inviteTeaArray = db.getUserInvites(DEPARTMENTID_INVITE, RequestUtil.getRoleId(), RequestUtil.getRoleType());
            inviteArray = db.getUserInvites(CLASSID_INVITED, RequestUtil.getRoleId(), RequestUtil.getRoleType());
            if (groups.size() > 0) {
                if (inviteTeaArray.size() > 0) {
                    relativeLayoutInvite.setVisibility(View.VISIBLE);
                    txtHint.setText(groups.get(0).getGradeClass() + "还有" + inviteTeaArray.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。");
                }
            }
            if (groups.size() == 1) {
                if (groups.get(0).getGradeClass().contains("同学") && inviteArray.size() > 0) {
                    relativeLayoutInvite.setVisibility(View.VISIBLE);
                    txtHint.setText(groups.get(0).getGradeClass() + "还有" + inviteArray.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。");
                }
            }

        }

        return rootView;
    }

    /**
     * 获取需要邀请的同学和教师
     *
     * @param tag
     */
    public void initInviteListDataRequest(final int tag) {

        // Requests the people still to be invited for the current role. The parser appends to
        // inviteArray and inviteTeaArray, and the tagged message then reaches handlerPacketMsg.
        String roleId = RequestUtil.getRoleId();
        String roleType = RequestUtil.getRoleType();

        // JSON built by concatenation with single quotes, e.g. {'roleId':'9','roleType':'3'}.
        String body = "{'roleId':'" + roleId + "','roleType':'" + roleType + "'}";
        // 联系人
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                // 需要邀请的同学
                if (json.has("listStu")) {
                    JSONArray arrStu = json.getJSONArray("listStu");
                    // Each classmate entry starts as not invited (0) and is tagged with
                    // CLASSID_INVITED and receive type "2".
                    for (int i = 0; i < arrStu.length(); i++) {
                        ItemInvite itemInvite = new ItemInvite();
                        JSONObject jsonStu = arrStu.getJSONObject(i);
                        //获取接收者姓名
                        itemInvite.setReceiver(jsonStu.getString("receiver"));
                        //获取接收者手机号
                        itemInvite.setMobile(jsonStu.getString("mobile"));
                        //获取接收者id
                        itemInvite.setReceiveId(jsonStu.getString("receiveId"));
                        //邀请的类型
                        itemInvite.setClassId(CLASSID_INVITED);
                        //字段0，表示未邀请
                        //字段1，表示已邀请
                        itemInvite.setIsInvited(0);
                        itemInvite.setReceiveType(RECEIVE_TYPE_STU);
                        itemInvite.setSendId(RequestUtil.getRoleId());
                        itemInvite.setSendType(RequestUtil.getRoleType());
                        //接收者信息id+接收者类型+发送者id+发送类型
                        String id = jsonStu.getString("receiveId") + RECEIVE_TYPE_STU + RequestUtil.getRoleId() + RequestUtil.getRoleType();
                        itemInvite.setId(id);
                        // Appends without checking for duplicates, which is why onCreateView
                        // creates fresh lists before the request.
                        inviteArray.add(itemInvite);
                    }
                }
                // 需要邀请的教师
                if (json.has("listTea")) {
                    JSONArray arrTea = json.getJSONArray("listTea");
                    // Teacher entries mirror the classmate ones but use DEPARTMENTID_INVITE and
                    // receive type "1".
                    for (int i = 0; i < arrTea.length(); i++) {
                        ItemInvite itemInvite = new ItemInvite();
                        JSONObject jsonStu = arrTea.getJSONObject(i);
                        //获取接收者姓名
                        itemInvite.setReceiver(jsonStu.getString("receiver"));
                        //获取接收者手机号
                        itemInvite.setMobile(jsonStu.getString("mobile"));
                        //获取接收者id
                        itemInvite.setReceiveId(jsonStu.getString("receiveId"));
                        //邀请的类型
                        itemInvite.setClassId(DEPARTMENTID_INVITE);
                        //字段0，表示未邀请
                        //字段1，表示已邀请
                        itemInvite.setIsInvited(0);
                        itemInvite.setReceiveType(RECEIVE_TYPE_TEA);
                        itemInvite.setSendId(RequestUtil.getRoleId());
                        itemInvite.setSendType(RequestUtil.getRoleType());
                        //接收者信息id+接收者类型+发送者id+发送类型
                        String id = jsonStu.getString("receiveId") + RECEIVE_TYPE_TEA + RequestUtil.getRoleId() + RequestUtil.getRoleType();
                        itemInvite.setId(id);
                        inviteTeaArray.add(itemInvite);
                    }
                }
                // Returns no Bundle. The parsed invites are kept in the fields instead.
                return null;
            }

        };
        RequestUtil.getRequestData(handler, "invite/getNeedInvitePerson", body, tag, listener);
    }

    /**
     * 获取班级二维码
     */
    public void initClassQrRequestData(final int load_class_qr_complete) {
        // Looks up the student's class by role id. A response without studentClassInfo still
        // leaves tempArray as an empty list, so the QR button then opens the QR screen with no
        // class.
        String roleId = RequestUtil.getRoleId();
        // Example body: {'studentId':'9'}.
        String body = "{'studentId':'" + roleId + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                tempArray = new ArrayList<>();
                if (json.has("studentClassInfo")) {
                    JSONObject jsonHttpArray = json.getJSONObject("studentClassInfo");
                    MyClass myClass = new MyClass();
                    myClass.setId(jsonHttpArray.getInt("id"));
                    myClass.setCode(jsonHttpArray.getString("code"));
                    myClass.setName(jsonHttpArray.getString("name"));
                    tempArray.add(myClass);
                }
                return null;
            }
        };
        RequestUtil.getRequestData(handler, "student/class/find", body, load_class_qr_complete, listener);

    }

    //班级列表区域
    public void initViewTea() {
        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.id_swipe_ly);
        mSwipeLayout.setOnRefreshListener(this);

        // The refresh spinner cycles through these four colours.
        mSwipeLayout.setColorScheme(android.R.color.holo_green_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_blue_dark);


        imgArrowRight = (ImageView) rootView.findViewById(R.id.img_arrow_right);
        hListView = (MyRecyclerView) rootView.findViewById(R.id.hv_grade_list_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hListView.setLayoutManager(layoutManager);

        //imgArrowRight 点击事件
        imgArrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with items 0–2 visible, myLastVisibleItemPosition is 2 and a tap brings
                // item 3 into view. Before any scroll it is 0, so the first tap targets item 1.
                layoutManager.smoothScrollToPosition(hListView, null, myLastVisibleItemPosition + 1);
            }
        });

        hListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d("test", "StateChanged = " + newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.d("test", "onScrolled");
                // The arrow is shown again on any scroll of the strip.
                imgArrowRight.setVisibility(View.VISIBLE);
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                myLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                if (lastVisibleItemPosition + 1 == gradeClassListviewAdapter.getItemCount()) {
                    Log.d("test", "loading executed");
                }
            }
        });


        listView = (ListView) rootView.findViewById(R.id.lst_contacter);
        infalter = LayoutInflater.from(getActivity());
        // The header holds the class group-chat entry and the footer holds the contact total. Both
        // take up list positions.
        View headerView = infalter.inflate(R.layout.ms_item_contact_list_header, null);

        listView.addHeaderView(headerView);
        RelativeLayout rl = (RelativeLayout) headerView
                .findViewById(R.id.rl_chatroom);
        tvGroupName = (TextView) headerView.findViewById(R.id.tv_group_name);
        //         点击事件
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        GroupChatListActivity.class);
                Bundle bundle = new Bundle();
                // Passes the student groups from getGroupsList(2, 2), rebuilt without the
                // suffixes, rather than the strip items.
                bundle.putSerializable("GroupClassStu", (Serializable) getGradeClassListStu());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        View footerView = infalter.inflate(
                R.layout.ms_item_contact_list_footer, null);
        listView.addFooterView(footerView);

        sidebar = (Sidebar) rootView.findViewById(R.id.sidebar);
        // sidebar receives listView, so it can act on the contact list.
        sidebar.setListView(listView);

        tv_total = (TextView) footerView.findViewById(R.id.tv_total);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view,
                                    int position, long arg3) {
                // 跳过列表头和列表尾
                if (position == 0 || position == contactList.size() + 1) {
                    return;
                }
                Intent intent = new Intent(getActivity(),
                        NewProfileActivity.class);
                intent.putExtra("AutoId", contactList.get(position - 1).getId());
                startActivity(intent);
            }
        });
    }

    //班级列表
    public void initDataTea() {

        // contactList is created once here and later cleared and refilled in place, so
        // contacterAdapter keeps working on the same list object.
        gradeClasslist = new ArrayList<ItemClass>();
        gradeClassListviewAdapter = new RecyclerViewAdapter(getActivity(), gradeClasslist);
        hListView.setAdapter(gradeClassListviewAdapter);
        gradeClassListviewAdapter.setOnItemClickLitener(new RecyclerViewAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Stores the selection first, because the close and details buttons and the roster
                // refresh all read groupPosition.
                groupPosition = position;
                // 在此调用联系人列表拉取的方法
                getContactList(groups.get(position).getListStu());
                tv_total.setText(String.valueOf(contactList.size()) + "位联系人");

                contacterAdapter.notifyDataSetChanged();

                // Position 0 uses the teacher invites and position 1 the classmate invites. The
                // banner hides when that list is empty or the class's dismissed flag is true.
                // Positions above 1 leave the banner as it was.
                if (groupPosition == 0) {
                    isOperated = (Boolean) SPUtils.get(getActivity(), RequestUtil.getRoleId() + RequestUtil.getRoleType() + groups.get(0).getGradeClass() + INVITE_NEW_VERSION, false);
                    if (inviteTeaArray == null || inviteTeaArray.size() == 0) {
                        relativeLayoutInvite.setVisibility(View.GONE);
                    } else {
                        if (isOperated == true) {
                            relativeLayoutInvite.setVisibility(View.GONE);
                        } else {
                            relativeLayoutInvite.setVisibility(View.VISIBLE);
                            txtHint.setText(groups.get(groupPosition).getGradeClass() + "还有" + inviteTeaArray.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。");
                        }
                    }
                } else if (groupPosition == 1) {
                    isOperated2 = (Boolean) SPUtils.get(getActivity(), RequestUtil.getRoleId() + RequestUtil.getRoleType() + groups.get(groupPosition).getGradeClass() + INVITE_NEW_VERSION, false);
                    if (inviteArray == null || inviteArray.size() == 0) {
                        relativeLayoutInvite.setVisibility(View.GONE);
                    } else {
                        if (isOperated2 == true) {
                            relativeLayoutInvite.setVisibility(View.GONE);
                        } else {
                            relativeLayoutInvite.setVisibility(View.VISIBLE);
                            txtHint.setText(groups.get(groupPosition).getGradeClass() + "还有" + inviteArray.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。");
                        }
                    }

                }
            }
        });

        contactList = new ArrayList<User>();
        contacterAdapter = new ContacterAdapter(getActivity(),
                R.layout.ms_item_contact_list, contactList);
        listView.setAdapter(contacterAdapter);
        //加载数据

        if (groups != null) {
            //班级列表数据
            getGradeClassList();
            // With several classes the first one is checked. With exactly one, groupPosition is
            // still 0, so that single item is checked.
            if (gradeClasslist.size() > 1) {
                gradeClasslist.get(0).setChecked(true);
            }
            // 加载联系人数据
            //当只有一条数据时，选中itemclass
            if (gradeClasslist.size() == 1) {
                if (groupPosition < gradeClasslist.size()) {
                    gradeClasslist.get(groupPosition).setChecked(true);
                }
            }
            // The contact list starts with the first group, matching the checked item.
            if (groups.size() >= 1) {
                getContactList(groups.get(0).getListStu());
            }

            tv_total.setText(String.valueOf(contactList.size()) + "位联系人");
            gradeClassListviewAdapter.notifyDataSetChanged();
            contacterAdapter.notifyDataSetChanged();
        }

    }

    //    处理返回结果
    @Override
    protected void handlerPacketMsg(Message msg) {
        switch (msg.what) {
            case LOAD_INVITE_COMPLETE:
                // The teacher count is shown first, under the first group's name. With no teacher
                // invites the banner is hidden.
                if (inviteTeaArray != null && inviteTeaArray.size() != 0) {
                    if (groups.size() > 0) {
                        relativeLayoutInvite.setVisibility(View.VISIBLE);
                        //处理显示多少人未下载优学通并继续邀请
                        txtHint.setText(groups.get(0).getGradeClass() + "还有" + inviteTeaArray.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。");
                    }

                } else {
                    relativeLayoutInvite.setVisibility(View.GONE);
                }

                //*******************访问学生列表******************
                db.addUserNeedInvited(inviteTeaArray);
                // For each parsed classmate invite, an isInvited value of 1 is copied from the
                // record that getUserInvite returns for the same id. A classmate already marked as
                // invited therefore keeps that mark when the list is written back.
                for (int i = 0; i < inviteArray.size(); i++) {
                    String studentId = inviteArray.get(i).getId();
                    if (!db.getUserInvite(studentId).equals("")) {
                        if (db.getUserInvite(studentId).getIsInvited() == 1) {
                            inviteArray.get(i).setIsInvited(db.getUserInvite(studentId).getIsInvited());
                        }
                    }

                }
                db.addUserNeedInvited(inviteArray);
                //仅有同学信息显示
                if (groups.size() == 1) {
                    if (groups.get(0).getGradeClass().contains("同学") && inviteArray.size() > 0) {
                        relativeLayoutInvite.setVisibility(View.VISIBLE);
                        //处理显示多少人未下载优学通并继续邀请
                        txtHint.setText(groups.get(0).getGradeClass() + "还有" + inviteArray.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。");
                    }

                }
                break;
            case HandlerMsg.ROSTER_CONCERN_REVICE:
                if (this.getGroupsList == null) {
                    return;
                }

                // Rebuilds groups as onCreateView does, but without resetting the dismissed flags,
                // so banners closed during this view stay closed.
                List<GradeClass> list_tea = getGroupsList.getGroupsList(2, 1);
                List<GradeClass> list_stu = getGroupsList.getGroupsList(2, 2);
                if (list_tea != null && groups != null) {
                    groups.clear();
                    if (list_tea.size() >= 1) {
                        list_tea.get(0).setGradeClass(list_tea.get(0).getGradeClass() + "教师");
                    }
                    groups.addAll(list_tea);
                    if (list_stu != null) {
                        if (list_stu.size() >= 1) {
                            list_stu.get(0).setGradeClass(list_stu.get(0).getGradeClass() + "同学");
                        }
                        groups.addAll(list_stu);
                    }
                    //班级列表数据
                    getGradeClassList();
                    //根据选中的条目确定元素是否被选中
                    if (gradeClasslist.size() > 1) {
                        if (groupPosition < gradeClasslist.size()) {
                            gradeClasslist.get(groupPosition).setChecked(true);
                        }
                    }
                    //班级条目只有一条数据
                    if (gradeClasslist.size() == 1) {
                        if (groupPosition < gradeClasslist.size()) {
                            gradeClasslist.get(groupPosition).setChecked(true);
                        }
                    }
                    // 加载联系人数据
                    if (groups.size() >= 1) {
                        // Keeps the selected class's contacts instead of jumping back to the first
                        // class.
                        if (groupPosition < groups.size()) {
                            getContactList(groups.get(groupPosition).getListStu());
                        }
                    }

                    tv_total.setText(String.valueOf(contactList.size()) + "位联系人");
                    gradeClassListviewAdapter.notifyDataSetChanged();
                    contacterAdapter.notifyDataSetChanged();

                }
                // Stops the spinner and cancels the timer so the 30-second timeout cannot fire.
                // onRefresh creates a new timer for the next refresh.
                mSwipeLayout.setRefreshing(false);
                timer.cancel();
                Log.i("ContactStuRoleActivity", "联系人更新成功！");
                break;
        }

    }

    @Override
    public void onRefresh() {
        //                刷新数据
        FriendTask.getInstance().queryConcern(true);
        // Cancels any earlier timeout and replaces the timer, so only the latest refresh can time
        // out.
        timer.cancel();

        // 30秒内未收到结果则提示异常
        timer = new Timer(true);
        TimerTask task = new TimerTask() {
            public void run() {
                android.os.Message message = new android.os.Message();
                message.what = 1;
                timerHandler.sendMessage(message);
            }
        };
        // Delay is 30000 ms, i.e. 30 seconds.
        timer.schedule(task, 30000);

    }

    //处理班级列表
    private void getGradeClassList() {
        // Returns early if initDataTea has not created the list yet. Otherwise it rebuilds one
        // item per group, in the same order, so indices line up with groups and groupPosition.
        if (gradeClasslist == null) {
            return;
        }
        gradeClasslist.clear();

        for (GradeClass gradeClass : groups) {
            ItemClass itemClass = new ItemClass();
            itemClass.setId(Integer.valueOf(gradeClass.getId()));
            itemClass.setClassName(gradeClass.getGradeClass());
            gradeClasslist.add(itemClass);
        }
    }


    // 处理联系人列表
    private void getContactList(List<Student> listStu) {
        // Cleared before the null check, so a null listStu leaves an empty list and a total of
        // "0位联系人".
        contactList.clear();
        if (listStu == null) {
            return;
        }

        for (int i = 0; i < listStu.size(); i++) {
            User user = new User();
            user.setId(listStu.get(i).getAuto_id());
            user.setUserName(listStu.get(i).getFullname());
            user.setNick(listStu.get(i).getFullname());
            user.setAvatar(listStu.get(i).getImg());
            // The pinyin initials of the full name are both the sort key and the source of the
            // index letter, e.g. "zs" gives the letter "z".
            String headerName = PinyinUtil.cn2FirstSpell(listStu.get(i).getFullname());
            user.setHeaderName(headerName);
            user.setHeader(getFirstLetter(headerName));

            contactList.add(user);
        }

        // 排序
        Collections.sort(contactList, new Comparator<User>() {
            @Override
            public int compare(User user1, User user2) {
                return user1.getHeaderName().compareTo(user2.getHeaderName());
            }
        });
    }


    //处理联系人首字母
    private String getFirstLetter(String headerName) {
        // Returns the first character only if it is an ASCII letter, keeping its case. For
        // example, "zs" gives "z", while "", null or "3a" give "#".
        if (headerName == null || headerName.length() <= 0) {
            return "#";
        }
        String firstHeader = headerName.substring(0, 1);
        if (firstHeader.matches("[a-zA-Z]")) {
            return firstHeader;
        }
        return "#";
    }

    //   班级群聊班级列表
    private List<ItemClass> getGradeClassListStu() {
        // Reads the student groups afresh, so the suffix added to groups does not appear in the
        // names passed to the group chat screen.
        ArrayList<GradeClass> list_Gradetea_Class = getGroupsList.getGroupsList(2, 2);
        List<ItemClass> gradeClassListStu = new ArrayList<ItemClass>();
        if (list_Gradetea_Class == null) {
            return gradeClassListStu;
        }
        for (GradeClass gradeClass : list_Gradetea_Class) {
            ItemClass itemClass = new ItemClass();
            itemClass.setId(Integer.valueOf(gradeClass.getId()));
            itemClass.setClassName(gradeClass.getGradeClass());
            gradeClassListStu.add(itemClass);
        }
        return gradeClassListStu;
    }

    @Override
    public void onDestroyView() {
        // Stops the timeout and drops any queued message 1, so no toast or spinner reset runs
        // against a destroyed view.
        timer.cancel();
        timerHandler.removeMessages(1);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads both invite lists after InviteActivity returns. The banner text is not updated
        // here; it changes on the next class click.
        if (resultCode == RESULT_OK) {
            inviteArray = db.getUserInvites(CLASSID_INVITED, RequestUtil.getRoleId(), RequestUtil.getRoleType());
            inviteTeaArray = db.getUserInvites(DEPARTMENTID_INVITE, RequestUtil.getRoleId(), RequestUtil.getRoleType());

        }
    }
}
