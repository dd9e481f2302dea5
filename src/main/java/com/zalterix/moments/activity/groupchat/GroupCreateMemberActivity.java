/*
 * Lets the user pick group-chat members from a checkable tree of GradeClass groups, each holding
 * Student children, then sends the choice to the "group/add" request and opens the new chat. The
 * Type extra picks the mode: 1 collects department and teacher ids, anything else collects class
 * and student ids. Selection lives only in the checked flags of the objects in groups.
 * reFlashGridView and updateGridViewData rebuild horizontalList and gridList from those flags, and
 * updateConrimText recounts them for the confirm button. Request results come back through
 * weakRequestHandler into handlerRequestResult, which on success saves a GroupChat record and
 * starts ChatActivity.
 */
package com.zalterix.moments.activity.groupchat;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.app.activity.chat.ChatActivity;
import com.app.activity.contact.onRefreshHorizontal;
import com.app.bean.GradeClass;
import com.app.bean.Student;
import com.app.core.BaseActivity;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.util.DataBaseYxtUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.tortator.core.RequestUtil;
import com.altavio.dao.impl.GetGroupsListImpl;
import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.groupchat.Dao.GroupDaoSingleton;
import com.zalterix.moments.adapter.ExpListReceiverListAdapter;
import com.zalterix.moments.adapter.ReceiverGridViewAdapter;
import com.zalterix.moments.adapter.ReceiverHorizontalListAdapter;
import com.zalterix.moments.widget.HorizontalListView;
import com.zalterix.moments.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 创建群聊添加成员
 */

public class GroupCreateMemberActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener, View.OnClickListener,
        onRefreshHorizontal {

    /**
     * Message codes matched in handlerRequestResult. CREATE_GROUP_CHAT is also passed as the
     * request id when the group is submitted.
     */
    private final static int CONTACTER_COMPLETE = 1;  //选择联系人完成
    private final static int CREATE_GROUP_CHAT = 3;   //创建群聊成功
    public static final int RESULT_SUCCESS = 2;

    private TopNavigationBar topBar;
    private ExpandableListView mLvStudent;
    private TextView tvTitle;
    public static final String KEY_CLASSIDS = "KEY_CLASSIDS";
    public static final String KEY_STUIDS = "KEY_STUIDS";
    public static final String KEY_TEAIDS = "KEY_TEAIDS";
    public static final String KEY_DEPARMENTIDS = "KEY_DEPARMENTIDS";
    public static final String KEY_TEXT = "KEY_TEXT";
    private ExpListReceiverListAdapter expListReceiverListAdapter;



    private HorizontalListView mHlvSimpleList;
    private ReceiverHorizontalListAdapter HLAdapter;
    /**
     * Selection strip contents. A checked GradeClass appears as one entry in place of its
     * students. reFlashGridView clears and refills this list rather than replacing it, then
     * notifies the adapter built from it.
     */
    private List<Object> horizontalList = new ArrayList<Object>();

    //年级班级，班级和一个类似于职务
    private List<GradeClass> groups;
    private List<GradeClass> tempGroups;

    private PopupWindow popupWindow;
    private int itemPopPosition = 0;
    /**
     * Role flags held as "0"/"1" strings. initDataStu sets them, and only the avatar check at its
     * end reads them.
     */
    private String isAdmin, isGradeAdvisor,isClassAdvisor;
    private int type;
    private TextView txtSend,tvGotIt;
    private boolean isFromPublishHomeWork = false;
    /**
     * Request results are delivered to handlerRequestResult through this handler.
     */
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    private MyGridView departStuGridView;
    private ReceiverGridViewAdapter departStuGridViewAdapter;

    private LinearLayout lyDepartStu,llBottom;
    private ImageView imgViewUpStu, imgArrowRight;
    /**
     * Contents of the expanded selection panel, built by the same rule as horizontalList but only
     * when updateGridViewData runs.
     */
    private List<Object> gridList = new ArrayList<Object>();// 选中的年级或者学生
    private boolean isShowHead;// header 是否显示

    @Override
    protected void handlerRequestResult(Message what) {
        super.handlerRequestResult(what);
        Bundle b;
        switch (what.what) {
            case CONTACTER_COMPLETE://获取学生列表
                b = what.getData();
                // With no bundle the current list is left untouched.
                if (b == null) {
                    return;
                }
                // groups is refilled in place rather than reassigned, so the reference handed to
                // the adapter in initDataStu stays the one iterated everywhere else.
                groups.clear();
                groups.addAll((List<GradeClass>) b.get("List"));
                expListReceiverListAdapter.notifyDataSetChanged();
                break;
            case CREATE_GROUP_CHAT://创建群聊天
                // Dismisses the progress dialog before the result is inspected, so it closes on
                // both success and failure.
                RequestUtil.disDialog();
                b = what.getData();
                // State is "1" only when onParse saw result "success". Otherwise it carries the
                // server's state text, which is shown as a toast.
                if ("1".equals(b.getString("State"))) {
                    startChat(b.getString("GroupId"));
                } else {
                    Toast.makeText(this, b.getString("State"), Toast.LENGTH_SHORT).show();
                }
                break;
            // A message with code 100 and obj 1 shows the loading dialog. Other obj values do
            // nothing here, and a non-Integer obj would fail the cast.
            case 100:
                if ((Integer) what.obj == 1) {
                    RequestUtil.showDialog(this, "正在请求数据...");
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_contacter);
        // A missing extra yields 0, which follows the student branch for the title and for id
        // collection.
        type = getIntent().getIntExtra("Type", 0);
        // Order matters: initTopBar and initViewStu must set topBar, imgArrowRight and lyDepartStu
        // before initDataStu, because initDataStu calls reFlashGridView, which updates those
        // views.
        initTopBar();
        initViewStu();
        initDataStu();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recounts on every resume so the confirm button matches the current checked flags.
        updateConrimText();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        groups.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_gotIt://知道了
                gotIt();
                break;
        }
    }


    private void gotIt() {

        // Only the key's existence matters, because initViewStu checks it with contains. The hint
        // therefore shows once per role id, since the role id is appended to the key.
        SPUtils.put(this, "SHARED_PREFERENCES_KEY_SHOW_NEW_GROUP_ALERT_HEADMASTER_WILL_JOIN_IN"
                + RequestUtil.getRoleId(),  "我知道了");

        llBottom.setVisibility(View.GONE);
    }


    private void initTopBar() {
        topBar = ((TopNavigationBar) findViewById(R.id.topNavigationBar));
        if (1 == type) {
            topBar.getTitleTextView().setText("教师群聊");
        } else {
            topBar.getTitleTextView().setText("学生群聊");
        }
        topBar.getRightButton().setText("确定");
        topBar.getRightButton().setVisibility(View.VISIBLE);
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String classIds = "", studentIds = "", departmentIds = "", teacherIds = "";

                // In teacher mode, checked group ids count as department ids and checked children
                // outside checked groups count as teacher ids. The student mode uses the same
                // helpers for class and student ids.
                if (1 == type) {
                    departmentIds = getChooseClass();
                    teacherIds = getChooseStu();
                } else {
                    classIds = getChooseClass();
                    studentIds = getChooseStu();
                }

                // These ids only guard against an empty choice. initSubmitDataRequest computes
                // them again from the same flags when it builds the request.
                if (type == 1 && departmentIds.length() == 0 && teacherIds.length() == 0) {
                    Toast.makeText(GroupCreateMemberActivity.this, "请选择教师", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (type == 2 && classIds.length() == 0 && studentIds.length() == 0) {
                    Toast.makeText(GroupCreateMemberActivity.this, "请选择学生", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The request id is the code handlerRequestResult matches to start the chat.
                initSubmitDataRequest(CREATE_GROUP_CHAT);
            }
        });
    }


    public void initViewStu() {
        lyDepartStu = (LinearLayout) findViewById(R.id.ly_depart);
        departStuGridView = (MyGridView) findViewById(R.id.gridview);
        imgViewUpStu = (ImageView) findViewById(R.id.img_arrow_up);

        mLvStudent = (ExpandableListView) findViewById(R.id.ex_listview);

        tvTitle = (TextView) findViewById(R.id.tv_receiver_title);
        tvTitle.setVisibility(View.GONE);
        // Passing null removes the default expand indicator drawn beside each group.
        mLvStudent.setGroupIndicator(null);
        mHlvSimpleList = (HorizontalListView) findViewById(R.id.hlvCustomListWithDividerAndFadingEdge);

        mLvStudent.setOnScrollListener(this);

        mHlvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a strip entry toggles it. For a group, the group flag and each student's
                // flag are flipped one by one, not set to the group's new state. For example, a
                // checked group whose students are all checked ends fully unchecked, and it drops
                // out of the strip once reFlashGridView rebuilds it.
                Object object = horizontalList.get(position);
                if (object instanceof GradeClass) {
                    GradeClass g = (GradeClass) object;
                    g.changeChecked();
                    for (Student s : g.getListStu()) {
                        s.changeChecked();
                    }
                } else if (object instanceof Student) {
                    Student s = (Student) object;
                    s.changeChecked();
                }
                expListReceiverListAdapter.notifyDataSetChanged();
                reFlashGridView();
            }
        });

        // Tapping the panel background or its up arrow hides the panel. Selection is not changed.
        lyDepartStu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lyDepartStu.setVisibility(View.GONE);
            }
        });

        imgViewUpStu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lyDepartStu.setVisibility(View.GONE);
            }
        });

        departStuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Applies the same toggle as the strip, then rebuilds the panel list as well so
                // the open panel drops the entry.
                Object object = horizontalList.get(position);
                if (object instanceof GradeClass) {
                    GradeClass g = (GradeClass) object;
                    g.changeChecked();
                    for (Student s : g.getListStu()) {
                        s.changeChecked();
                    }
                } else if (object instanceof Student) {
                    Student s = (Student) object;
                    s.changeChecked();
                }
                expListReceiverListAdapter.notifyDataSetChanged();
                reFlashGridView();
                updateGridViewData();
            }
        });

        imgArrowRight = (ImageView) findViewById(R.id.img_arrow_right);
        imgArrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // gridList is refilled before the panel is shown so it reflects the current
                // selection.
                updateGridViewData();
                lyDepartStu.setVisibility(View.VISIBLE);
            }
        });

        // The join hint appears only for role type "2" and only while no preference key exists for
        // this role id. llBottom is looked up only in this branch.
        if("2".equals(RequestUtil.getRoleType())){//显示教师加入的提示
            if(!SPUtils.contains(this,"SHARED_PREFERENCES_KEY_SHOW_NEW_GROUP_ALERT_HEADMASTER_WILL_JOIN_IN"
                    + RequestUtil.getRoleId())){
                llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
                llBottom.setVisibility(View.VISIBLE);
                llBottom.setOnClickListener(this);
                findViewById(R.id.tv_gotIt).setOnClickListener(this);
            }
        }

    }

    public void initDataStu() {
        isAdmin = "0";
        isGradeAdvisor = "0";
        isClassAdvisor = "0";
        // Loads the groups and their children from the local database using the numeric role type
        // and the mode. Integer.valueOf throws NumberFormatException if the role type is not
        // numeric.
        groups = new GetGroupsListImpl(DataBaseYxtUtil.getmCtx()).getGroupsList(Integer.valueOf(RoleServ.getInstance()
                .getYxt().getRoleType()), type);
        if (groups != null) {
            expListReceiverListAdapter = new ExpListReceiverListAdapter(this, groups, this);
            mLvStudent.setAdapter(expListReceiverListAdapter);
            // The adapter handles child clicks itself. It also receives this activity as its
            // onRefreshHorizontal, whose onFresh rebuilds the strip.
            mLvStudent.setOnChildClickListener(expListReceiverListAdapter);
        }

        // For role type "2", each group starts expanded.
        if("2".equals(RoleServ.getInstance().getYxt().getRoleType())){//展开所有的班级
            for (int i = 0; i < groups.size(); i++) {
                mLvStudent.expandGroup(i);
            }
        }




        if (horizontalList != null) {
            HLAdapter = new ReceiverHorizontalListAdapter(this, horizontalList);
        }
        mHlvSimpleList.setAdapter(HLAdapter);
        // Builds the strip from any flags already set on the loaded groups and refreshes the
        // confirm button.
        reFlashGridView();

        departStuGridViewAdapter = new ReceiverGridViewAdapter(this, gridList);
        departStuGridView.setAdapter(departStuGridViewAdapter);

        // Only a grade-advisor-only role hides avatars in the list.
        if ("1".equals(isGradeAdvisor) && "0".equals(isAdmin) && "0".equals(isClassAdvisor)) {// 年级组长，没有管理员权限，则只显示班级
            expListReceiverListAdapter.setShowAvartar(false);
        }
    }

    //刷新
    public void reFlashGridView() {
        // A checked group goes in as one item. Otherwise its checked students go in individually.
        // Example: class A checked, and 2 students of an unchecked class B checked, gives 3 items.
        horizontalList.clear();
        for (GradeClass gClass : groups) {
            if (gClass.getChecked()) {
                horizontalList.add(gClass);
            } else {
                for (Student stu : gClass.getListStu()) {
                    if (stu.getChecked()) {
                        horizontalList.add(stu);
                    }
                }
            }
        }
        HLAdapter.notifyDataSetChanged();
        updateConrimText();
    }

    private void updateConrimText() {
        int count = 0;
        // A checked group adds its whole student list size, whatever each student's flag is. In
        // the example above, 30 students in A plus 2 in B gives 32, so the button reads 确定(32).
        for (GradeClass grade : groups) {
            if (grade.getChecked()) {
                count += grade.getListStu().size();
            } else {
                for (Student stu : grade.getListStu()) {
                    if (stu.getChecked()) {
                        count += 1;
                    }
                }
            }
        }

        // A non-zero count shows the panel arrow and turns the button green. Zero greys the button
        // and also closes the panel, since nothing is left to show.
        if (count != 0) {
            imgArrowRight.setVisibility(View.VISIBLE);
            topBar.getRightButton().setText("确定" + "(" + count + ")");
            change(R.color.txt_green);
        } else {
            imgArrowRight.setVisibility(View.GONE);
            topBar.getRightButton().setText("确定");
            change(R.color.top_right_button_gray);
            lyDepartStu.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    public void showAlertMenu(String title, boolean isMessage) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onFresh() {//接口实现
        reFlashGridView();
    }

    /**
     * Returns comma-joined ids of checked groups with the trailing comma removed, e.g. ids 5 and 8
     * give "5,8". It returns an empty string when none are checked.
     */
    private String getChooseClass() {
        String choose = "";
        for (GradeClass grade : groups) {
            if (grade.getChecked()) {
                choose += grade.getId() + ",";
                continue;
            }
        }
        if (choose.length() != 0) {
            choose = choose.substring(0, choose.length() - 1);
        }
        return choose;
    }

    /**
     * Skips checked groups, so a member already covered by a selected group is not sent a second
     * time.
     */
    private String getChooseStu() {
        String choose = "";
        for (GradeClass grade : groups) {
            if (grade.getChecked()) {
                continue;
            }
            for (Student stu : grade.getListStu()) {
                if (stu.getChecked()) {
                    choose += stu.getId() + ",";
                }
            }
        }

        if (choose.length() != 0) {
            choose = choose.substring(0, choose.length() - 1);
        }
        return choose;
    }

    // 有可能是班级，有可能是年级，有可能是学生
    private String getChooseGradeClass() {
        String choose = "";
        for (GradeClass grade : groups) {
            if (grade.getChecked()) {
                for (Student stu : grade.getListStu()) {
                    if (stu.getChecked()) {
                        choose += stu.getId() + ",";
                    }
                }
                continue;
            }
            for (Student stu : grade.getListStu()) {
                if (stu.getChecked()) {
                    choose += stu.getId() + ",";
                }
            }
        }

        if (choose.length() != 0) {
            choose = choose.substring(0, choose.length() - 1);
        }
        return choose;
    }

    // 转义 群拼接选择的成员的名称
    private String getChooseText(){
        // count starts at 1 for the current user, and only the first checked student's name is
        // added. Trace with three checked students: the name is added at count 1, and count ends
        // at 4. After trimming, this gives "Self、Zhang...(4人)". One student gives
        // "Self、Zhang(2人)". Student flags are counted here, not group flags.
        int count = 1;
        String content = RequestUtil.getRoleName() +"、";
        for (GradeClass grade : groups) {
            for (Student stu : grade.getListStu()) {
                if (stu.getChecked()) {
                    if (count < 2) {
                        content += stu.getFullname()+"、";
                    }
                    count++;
                }
            }
        }

        // content is never empty because it starts with the role name and a separator. The
        // substring just drops the last separator.
        if (content.length() != 0) {
            content = content.substring(0, content.length() - 1);
        }
        if (count > 2) {
            content = content + "...(" + count + "人)";
        }else{
            content = content + "(" + count + "人)";
        }
        return content;
    }

    /**
     * Lists at most two names in total, whether group names or student names. A checked group adds
     * its full student count to stuCount.
     */
    private String getChooseGradeText() {
        int stuCount = 0;
        int classCount = 0;
        int childCount = 0;
        String choose = "";

        for (GradeClass grade : groups) {
            if (grade.getChecked()) {
                stuCount += grade.getListStu().size();
                if (classCount < 2) {
                    classCount++;
                    choose += grade.getGradeClass() + ",";
                }
                continue;
            }
            for (Student stu : grade.getListStu()) {
                if (stu.getChecked()) {
                    stuCount++;
                    if (classCount + childCount < 2) {
                        childCount++;
                        choose += stu.getFullname() + ",";
                    }
                }
            }
        }

        if (choose.length() != 0) {
            choose = choose.substring(0, choose.length() - 1);
        }
        String result;
        // With no checked group and at most two students, only the names are returned. For
        // example, two students give "A,B" and three give "A,B等3个班".
        if (classCount == 0 && stuCount > 2) {
            result = choose + "等" + stuCount + "个班";
        } else if (classCount == 0) {
            result = choose;
        } else {
            result = choose + "等" + stuCount + "个班";
        }
        return result;
    }

    public void initSubmitDataRequest(final int requestId) {
        String params = "";

        // Role type "2" always sends class and student keys, even in teacher mode. Ids are comma
        // lists, quoted inside a single-quoted JSON-like string built by concatenation.
        if ("2".equals(RequestUtil.getRoleType())) {//班主任
             params = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','classIds':'" + getChooseClass() + "'," +
                    "'studentIds':'" + getChooseStu() + "'}";
        } else if (1 == type) {
             params = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','departmentIds':'" + getChooseClass() + "'," +
                    "'teacherIds':'" + getChooseStu() + "'}";
        }else{
            params = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','classIds':'" + getChooseClass() + "'," +
                    "'studentIds':'" + getChooseStu() + "'}";
        }

        RequestUtil.getRequestWithErrorData(weakRequestHandler, "group/add", params, requestId,
                new RequestUtil.ParseJsonInterfaceListener() {

                    @Override
                    public Bundle onParse(JSONObject json) throws Exception {
                        Bundle b = new Bundle();
                        // A missing key makes getString throw JSONException, which leaves onParse
                        // through its throws clause.
                        if (json.getString("result").equals("success")) {
                            b.putString("State", "1");
                            b.putString("GroupId", json.getString("id"));// 刚建群的群id，创建成功后启动聊天
                        } else {
                            b.putString("State", json.getString("state"));
                        }
                        return b;
                    }
                });
    }

    public void change(int colorRes) {
        // Loads the colour resource as a state list and applies it to the confirm button text.
        ColorStateList color = getResources().getColorStateList(colorRes);
        topBar.getRightButton().setTextColor(color);
    }

    // 刷新年级班级列表
    private void updateGridViewData() {
        // Uses the same rule as reFlashGridView, with a checked group as one entry, but fills the
        // panel list.
        gridList.clear();
        for (GradeClass gClass : groups) {
            if (gClass.getChecked()) {
                gridList.add(gClass);
            } else {
                for (Student stu : gClass.getListStu()) {
                    if (stu.getChecked()) {
                        gridList.add(stu);
                    }
                }
            }
        }
        departStuGridViewAdapter.notifyDataSetChanged();
    }

    private void startChat(String groupId) {
        GroupChat groupChat = new GroupChat();
        // Integer.valueOf throws NumberFormatException if the server id is not numeric. The name
        // comes from getChooseText, built from the current checked flags.
        groupChat.setGroupId(Integer.valueOf(groupId));//群表id
        groupChat.setGroupName(getChooseText());//群表name,群成员
        groupChat.setGroupType(3);//新建创建表示为3
        groupChat.setMute(false);//默认不开启免打扰
        groupChat.setOwner(true);
        groupChat.setType(type);
        // The group is stored locally before the chat screen opens.
        GroupDaoSingleton.getInstance().insertGroup(groupChat);

        Intent intent = new Intent(MyApplication.getInstance(), ChatActivity.class);
        Bundle bundle = new Bundle();
        // Passed as a Serializable extra under the key "GroupChat". IS_FROM tells ChatActivity
        // which screen it came from.
        bundle.putSerializable("GroupChat", groupChat);//与chatActivity传值用来解析
        intent.putExtras(bundle);
        intent.putExtra("IS_FROM", GroupChatListActivity.CLASS_NAME);
        startActivity(intent);
    }
}
