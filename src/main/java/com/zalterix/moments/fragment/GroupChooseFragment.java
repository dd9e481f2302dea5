/*
 * Lets the user pick people for a new group chat from groups loaded through GetGroupsListImpl,
 * each holding a list of members, with selections kept as checked flags on GradeClass and Student
 * objects. reFlashGridView and updateGridViewData rebuild the horizontal strip and the pop-out
 * grid from those flags, with a fully checked class appearing as one entry. updateConrimText then
 * puts the head count on the parent top bar's right button. When onPublish fires, the selected ids
 * go to the "group/add" request, the reply comes back through handlerRequestResult, and on success
 * startChat stores the group and opens ChatActivity. setParentTopBar must be called before a count
 * can be shown, and the IsTea argument decides both which contact set is loaded and which id
 * fields are sent.
 */
package com.zalterix.moments.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.app.core.BaseFragment;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.util.DataBaseYxtUtil;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.altavio.dao.impl.GetGroupsList;
import com.altavio.dao.impl.GetGroupsListImpl;
import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.groupchat.Dao.GroupDaoSingleton;
import com.zalterix.moments.activity.groupchat.GroupChat;
import com.zalterix.moments.activity.groupchat.GroupChatListActivity;
import com.zalterix.moments.activity.groupchat.GroupCreateActivity;
import com.zalterix.moments.adapter.ExpListReceiverListAdapter;
import com.zalterix.moments.adapter.ReceiverGridViewAdapter;
import com.zalterix.moments.adapter.ReceiverHorizontalListAdapter;
import com.zalterix.moments.widget.HorizontalListView;
import com.zalterix.moments.widget.MyGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择联系人
 */
public class GroupChooseFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener,
        View.OnClickListener, onRefreshHorizontal , GroupCreateActivity.OnPublishBtnListener{

    public static final String KEY_DEPARMENTIDS = "KEY_DEPARMENTIDS";
    public static final String KEY_CLASSIDS = "KEY_CLASSIDS";
    public static final String KEY_TEAIDS = "KEY_TEAIDS";
    public static final String KEY_STUIDS = "KEY_STUIDS";
    public static final String KEY_TEXT = "KEY_TEXT";
    public static final int RESULT_SUCCESS = 2;
    private static final int CONTACTER_COMPLETE = 1;
    private static final int CREATE_GROUP_CHAT = 2;
    private String isAdmin;
    private String isClassAdvisor;
    private String isGradeAdvisor;
    private String isTea;
    private ExpandableListView mLvStudent;

    private HorizontalListView mHlvSimpleList;
    /**
     * Mirror of the selection shown in the horizontal strip: it holds a GradeClass when the whole
     * class is checked, otherwise each checked Student of that class; it is rebuilt by
     * reFlashGridView.
     */
    private List<Object> horizontalList = new ArrayList<Object>();
    /**
     * Same content as horizontalList, built by the same rule in updateGridViewData, and backs the
     * grid inside lyDepartStu.
     */
    private List<Object> gridList = new ArrayList<Object>();
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    private MyGridView departStuGridView;
    private ImageView imgViewUpStu;
    private LinearLayout lyDepartStu;
    private ExpListReceiverListAdapter expListReceiverListAdapter;
    private ReceiverHorizontalListAdapter HLAdapter;
    private ReceiverGridViewAdapter departStuGridViewAdapter;
    /**
     * groups is the loaded contact list and is shared with expListReceiverListAdapter, so its
     * contents are replaced in place (clear then addAll) to keep the adapter in step.
     */
    private List<GradeClass> groups, tempGroups;
    private boolean isShowHead;

    private TextView tvTitle;
    private PopupWindow popupWindow;
    private ImageView imgArrowRight;
    /**
     * Chooses between the class/findTeaching and notice/reciever/find requests and their payloads
     * in initListDataRequest.
     */
    private boolean isFromPublishHomeWork;
    private TextView txtSend;
    /**
     * When isAdmin is "1", 0 makes the list parser read departments with teachers, and any other
     * value makes it read grades with classes.
     */
    private int itemPopPosition = 0;

    private TopNavigationBar topBar;
    /**
     * Top bar of the hosting screen; its right button shows the selection count, so it must be set
     * before updateConrimText runs with groups loaded.
     */
    private TopNavigationBar parentTopBar;

    public TopNavigationBar getParentTopBar() {
        return parentTopBar;
    }

    public void setParentTopBar(TopNavigationBar parentTopBar) {
        this.parentTopBar = parentTopBar;
    }

    /**
     * Dispatches on msg.what. 100 shows a progress dialog whose text depends on the Integer in
     * msg.obj (1 for loading data, 2 for starting a group chat). CONTACTER_COMPLETE applies a
     * loaded contact list, and CREATE_GROUP_CHAT closes the dialog and acts on the create result.
     */
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case 100:
                int type = (Integer) msg.obj;
                switch (type) {
                    case 1:
                        RequestUtil.showDialog(getActivity(), "正在请求数据...");
                        break;
                    case 2:
                        RequestUtil.showDialog(getActivity(), "正在发起群聊...");
                        break;
                }
                break;
            case CONTACTER_COMPLETE:
                Bundle bundle = msg.getData();
                if (bundle == null) return;
                // The flag is true when the server reported tokenValid "0", so true means the
                // session is no longer valid: the message is shown and the app-wide token handling
                // runs instead of the list being updated.
                boolean isToken = bundle.getBoolean("tokenValid", false);
                if (isToken) {
                    String state = bundle.getString("state", "Token 失效，请重新登录");
                    Toast.makeText(getActivity(), state, Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    // Reads the List key written by the parser in initListDataRequest; the adapter
                    // holds this same list object, so it sees the new data after
                    // notifyDataSetChanged.
                    groups.clear();
                    groups.addAll((List<GradeClass>) bundle.get("List"));
                    expListReceiverListAdapter.notifyDataSetChanged();
                }
                break;

            case CREATE_GROUP_CHAT:
                RequestUtil.disDialog();
                Bundle data = msg.getData();
                String state = data.getString("State");
                // State is "1" only when the parser saw result "success"; otherwise it carries the
                // server's message, which is shown as a toast.
                if ("1".equals(state)) {
                    startChat(data.getString("GroupId"));
                } else {
                    Toast.makeText(getActivity(), state, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_choose_contacter, null);
        initViewStu(view);
        Bundle bundle = getArguments();
        // Arguments must be present, since getArguments is used without a null check; IsTea is
        // read here, before onActivityCreated calls initDataStu, which depends on it.
        isTea = bundle.getString("IsTea");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initDataStu();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes the confirm button whenever visibility changes; before initDataStu has loaded
        // groups, updateConrimText returns at its null check.
        updateConrimText();
    }

    public void initViewStu(View view) {

        topBar = (TopNavigationBar) view.findViewById(R.id.topNavigationBar);

        topBar.setVisibility(View.GONE);

        lyDepartStu = (LinearLayout) view.findViewById(R.id.ly_depart);
        departStuGridView = (MyGridView) view.findViewById(R.id.gridview);
        imgViewUpStu = (ImageView) view.findViewById(R.id.img_arrow_up);
        mLvStudent = (ExpandableListView) view.findViewById(R.id.ex_listview);
        mLvStudent.setGroupIndicator(null);
        mHlvSimpleList = (HorizontalListView) view.findViewById(R.id.hlvCustomListWithDividerAndFadingEdge);
        mLvStudent.setOnScrollListener(this);

        // Tapping a chip in the strip toggles it. A class entry calls changeChecked on the class
        // and on every student in it, and a student entry calls it on that student alone; then the
        // list and the strip are redrawn.
        mHlvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = horizontalList.get(position);
                if (object instanceof GradeClass) {
                    GradeClass gc = (GradeClass) object;
                    gc.changeChecked();
                    for (Student student : gc.getListStu()) {
                        student.changeChecked();
                    }
                } else if (object instanceof Student) {
                    ((Student) object).changeChecked();
                }
                expListReceiverListAdapter.notifyDataSetChanged();
                reFlashGridView();
            }
        });
        // Tapping the panel background or the up arrow only hides the panel; the selection stays
        // as it is.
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
        // The grid shows gridList but is indexed through horizontalList; both are built by the
        // same loop over groups, so positions match while both reflect the same selection. After
        // the toggle, both the strip and the grid are rebuilt.
        departStuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = horizontalList.get(position);
                if (object instanceof GradeClass) {
                    GradeClass gc = (GradeClass) object;
                    gc.changeChecked();
                    for (Student student : gc.getListStu()) {
                        student.changeChecked();
                    }
                } else if (object instanceof Student) {
                    ((Student) object).changeChecked();
                }
                expListReceiverListAdapter.notifyDataSetChanged();
                reFlashGridView();
                updateGridViewData();

            }
        });
        imgArrowRight = (ImageView) view.findViewById(R.id.img_arrow_right);
        // Refreshes gridList before showing the panel so it matches the current selection.
        imgArrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateGridViewData();
                lyDepartStu.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Example: a checked class of 30 plus one checked student in another class gives two entries,
     * the class and the student, not 31. It ends with updateConrimText so the button count follows
     * the strip.
     */
    public void reFlashGridView() {
        horizontalList.clear();
        for (GradeClass gc : groups) {
            if (gc.getChecked()) {
                horizontalList.add(gc);
            } else {
                for (Student student : gc.getListStu()) {
                    if (student.getChecked()) {
                        horizontalList.add(student);
                    }
                }
            }
        }
        HLAdapter.notifyDataSetChanged();
        updateConrimText();
    }

    /**
     * Counts people, not entries: a checked class adds the size of its student list, otherwise
     * each checked student adds one. Example: a class of 30 checked plus 2 students elsewhere
     * gives "确定(32)" in green. Zero resets the label, greys it, and hides the arrow and the
     * selection panel.
     */
    private void updateConrimText() {
        if (groups == null) return;
        int num = 0;
        for (GradeClass gc : groups) {
            if (gc.getChecked()) {
                num += gc.getListStu().size();
            } else {
                for (Student student : gc.getListStu()) {
                    if (student.getChecked()) {
                        num++;
                    }
                }
            }
        }
        if (num != 0) {
            imgArrowRight.setVisibility(View.VISIBLE);
            parentTopBar.getRightButton().setText("确定(" + num + ")");
            change(R.color.txt_green);
        } else {
            imgArrowRight.setVisibility(View.GONE);
            parentTopBar.getRightButton().setText("确定");
            change(R.color.top_right_button_gray);
            lyDepartStu.setVisibility(View.GONE);
        }
    }


    /**
     * The role flags are fixed to "0" here, and the response parser in initListDataRequest
     * branches on them. Contacts are loaded with second argument 1 when isTea is "1" and 2
     * otherwise.
     */
    public void initDataStu() {

        isAdmin = "0";
        isGradeAdvisor = "0";
        isClassAdvisor = "0";

        GetGroupsList getGroupsList = new GetGroupsListImpl(DataBaseYxtUtil.getmCtx());
        if ("1".equals(isTea)) {
            groups = getGroupsList.getGroupsList(1, 1);
        } else {
            groups = getGroupsList.getGroupsList(1, 2);
        }

        if (groups != null) {
            // The same groups list is handed to the adapter, so later in-place changes to it show
            // up after notifyDataSetChanged.
            expListReceiverListAdapter = new ExpListReceiverListAdapter(getContext(), groups, this);
            mLvStudent.setAdapter(expListReceiverListAdapter);
            mLvStudent.setOnChildClickListener(expListReceiverListAdapter);
        }

        if (horizontalList != null) {
            HLAdapter = new ReceiverHorizontalListAdapter(getContext(), horizontalList);
        }
        mHlvSimpleList.setAdapter(HLAdapter);
        // Builds the initial strip and button state from whatever flags the loaded objects already
        // carry.
        reFlashGridView();

        departStuGridViewAdapter = new ReceiverGridViewAdapter(getActivity(), gridList);
        departStuGridView.setAdapter(departStuGridViewAdapter);
        if ("1".equals(isGradeAdvisor) && "0".equals(isAdmin) && "0".equals(isClassAdvisor)) {
            expListReceiverListAdapter.setShowAvartar(false);
        }
    }

    @Override
    public void onFresh() {
        reFlashGridView();
    }

    public void showAlertMenu(String title, boolean isShow) {
    }

    /**
     * Comma-joined ids of fully checked classes; for example, checked classes 4 and 9 give "4,9".
     * Checked students inside unchecked classes add nothing here, and the result is "" when no
     * class is fully checked.
     */
    private String getChooseClass() {
        String text = "";
        for (GradeClass gc : groups) {
            if (gc.getChecked()) {
                text += gc.getId() + ",";
            } else {
                for (Student student : gc.getListStu()) {
                    if (student.getChecked()) {

                    }
                }
            }
        }
        if (text.length() != 0) text = text.substring(0, text.length() - 1);
        return text;
    }

    /**
     * Complement of getChooseClass: ids of checked students, taken only from classes that are not
     * fully checked, so a checked class is sent once as a class and not again per student.
     */
    private String getChooseStu() {
        String text = "";
        for (GradeClass gc : groups) {
            if (gc.getChecked()) {

            } else {
                for (Student student : gc.getListStu()) {
                    if (student.getChecked()) {
                        text += student.getId() + ",";
                    }
                }
            }
        }
        if (text.length() != 0) text = text.substring(0, text.length() - 1);
        return text;
    }

    /**
     * Ids of every checked student in every class, whether or not the class itself is checked;
     * both branches add the same ids.
     */
    private String getChooseGradeClass() {
        String text = "";
        for (GradeClass gc : groups) {
            if (gc.getChecked()) {
                for (Student student : gc.getListStu()) {
                    if (student.getChecked()) {
                        text += student.getId() + ",";
                    }
                }
            } else {
                for (Student student : gc.getListStu()) {
                    if (student.getChecked()) {
                        text += student.getId() + ",";
                    }
                }
            }
        }
        if (text.length() != 0) text = text.substring(0, text.length() - 1);
        return text;
    }

    /**
     * Builds the group name from up to two names joined by "、". Class names are added while fewer
     * than two classes have been added, and student names while fewer than two names have been
     * added in all. A suffix "...(N人)" is added, with N one more than the people counted, when a
     * class is included or more than two people are selected. Examples: students A and B give
     * "A、B"; A, B and C give "A、B...(4人)"; one class of 30 gives "name...(31人)".
     */
    private String getChooseText() {
        String text = "";
        int gradeClassNum = 0;
        int stuNum = 0;
        int total = 0;
        for (GradeClass gc : groups) {
            if (gc.getChecked()) {
                total += gc.getListStu().size();
                if (gradeClassNum < 2) {
                    gradeClassNum++;
                    text += gc.getGradeClass() + "、";
                }
            } else {
                for (Student student : gc.getListStu()) {
                    if (student.getChecked()) {
                        total++;
                        if (gradeClassNum + stuNum < 2) {
                            stuNum++;
                            text += student.getFullname() + "、";
                        }
                    }
                }
            }
        }
        if (text.length() != 0) text = text.substring(0, text.length() - 1);
        if (gradeClassNum == 0 && total > 2) {
            text += "...(" + (total + 1) + "人)";
        } else if (gradeClassNum != 0) {
            text += "...(" + (total + 1) + "人)";
        }
        return text;
    }

    /**
     * Same walk as getChooseText, but names are joined with commas and, under the same conditions,
     * suffixed "等N个班" with N equal to the counted people without adding one; for example, one
     * class of 30 gives "name等30个班".
     */
    private String getChooseGradeText() {
        String text = "";
        int gradeClassNum = 0;
        int stuNum = 0;
        int total = 0;
        for (GradeClass gc : groups) {
            if (gc.getChecked()) {
                total += gc.getListStu().size();
                if (gradeClassNum < 2) {
                    gradeClassNum++;
                    text += gc.getGradeClass() + ",";
                }
            } else {
                for (Student student : gc.getListStu()) {
                    if (student.getChecked()) {
                        total++;
                        if (gradeClassNum + stuNum < 2) {
                            stuNum++;
                            text += student.getFullname() + ",";
                        }
                    }
                }
            }
        }
        if (text.length() != 0) text = text.substring(0, text.length() - 1);
        if (gradeClassNum == 0 && total > 2) {
            text += "等" + total + "个班";
        } else if (gradeClassNum != 0) {
            text += "等" + total + "个班";
        }
        return text;
    }


    /**
     * Fetches the contact list from the server. The payload is built by string concatenation with
     * single quotes: roleId and roleType for notice/reciever/find, or teacherId for
     * class/findTeaching.
     */
    public void initListDataRequest(int handlerNum) {
        String jsonData = "";
        if (!isFromPublishHomeWork) {
            jsonData = "{'roleId':'" + RequestUtil.getRoleId()
                    + "','roleType':'" + RequestUtil.getRoleType() + "'}";
        } else {
            jsonData = "{'teacherId':'" + RequestUtil.getRoleId() + "'}";
        }
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject result) throws Exception {

                Bundle bundle = new Bundle();
                // tokenValid "0" stops parsing and returns only the flag and the optional message.
                if (result.has("tokenValid") && "0".equals(result.getString("tokenValid"))) {
                    bundle.putBoolean("tokenValid", true);
                    if (result.has("state"))
                        bundle.putString("state", result.getString("state"));
                    return bundle;
                }

                List<GradeClass> listStuInfo = new ArrayList<GradeClass>();
                JSONArray jsonArray = null;
                String jsonTag = "students";
                // Picks the outer array and the key of each entry's member array. Admins get
                // departments/teachers or grades/classes according to itemPopPosition, grade
                // advisors get grades/classes, and everyone else gets classes or, for homework,
                // classInfo, both with students.
                if ("1".equals(isAdmin) && result.has("departments") && result.has("grades")) {//校级联系人
                    if (itemPopPosition == 0) {
                        jsonArray = result.getJSONArray("departments");
                        jsonTag = "teachers";
                    } else {
                        jsonArray = result.getJSONArray("grades");
                        jsonTag = "classes";
                    }
                } else if ("1".endsWith(isGradeAdvisor) && result.has("grades")) {//是否拥有年级组联系人查看权限
                    jsonArray = result.getJSONArray("grades");
                    jsonTag = "classes";
                } else if (result.has("classes")) {//班级联系人
                    jsonArray = result.getJSONArray("classes");
                } else if (isFromPublishHomeWork && result.has("classInfo")) {
                    jsonArray = result.getJSONArray("classInfo");
                }

                // When no array matches, the bundle is null rather than an empty list.
                if (jsonArray == null) return null;

                // Example:
                // {"classes":[{"id":"7","name":"C1","students":[{"id":"3","name":"S1"}]}]} becomes
                // one GradeClass 7 named C1 holding one Student 3 named S1.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    GradeClass gc = new GradeClass();
                    gc.setId(json.getString("id"));
                    gc.setGradeClass(json.getString("name"));
                    JSONArray array = json.getJSONArray(jsonTag);
                    List<Student> students = new ArrayList<Student>();
                    for (int j = 0; j < array.length(); j++) {
                        json = array.getJSONObject(j);
                        Student student = new Student();
                        student.setId(json.getString("id"));
                        student.setFullname(json.getString("name"));
                        // Avatar and phone are copied only when members are not classes, and only
                        // when both keys are present.
                        if (!jsonTag.endsWith("classes")) {
                            if (json.has("head") && json.has("mobile")) {
                                student.setImg(json.getString("head"));
                                student.setPhoneNumber(json.getString("mobile"));
                            }
                        }
                        students.add(student);
                    }
                    gc.setListStu((ArrayList<Student>) students);
                    listStuInfo.add(gc);
                }
                // listStuInfo is an ArrayList, which is Serializable, so it can go into the
                // Bundle.
                bundle.putSerializable("List", (Serializable) listStuInfo);
                return bundle;
            }
        };
        if (!isFromPublishHomeWork) {
            // The name passed to the request is the role mobile and the current token joined by an
            // underscore.
            String name = RequestUtil.getRoleMobile(getActivity()) + "_" + MyApplication.getInstance().getToken();
            RequestUtil.getRequestDataWithToken(weakRequestHandler, "notice/reciever/find", jsonData,
                    "2_0_0", name, handlerNum, parseJsonInterfaceListener);
        } else {
            String name = RequestUtil.getRoleMobile(MyApplication.getInstance()) + "_" + MyApplication.getInstance().getToken();
            RequestUtil.getRequestDataWithToken(weakRequestHandler, "class/findTeaching", jsonData,
                    "2_0_0", name, handlerNum, parseJsonInterfaceListener);
        }
    }

    /**
     * 创建群聊
     */
    public void initSubmitDataRequest(int requestNum) {

        // Teacher mode (isTea "1") sends the selection as departmentIds and teacherIds, and any
        // other mode sends classIds and studentIds; in both, whole selected groups come from
        // getChooseClass and the remaining individuals from getChooseStu.
        String jsonData = "";
        if ("1".equals(isTea)) {
            jsonData = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','departmentIds':'"
                    + getChooseClass() + "','teacherIds':'" + getChooseStu() + "'}";

        } else {
            jsonData = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','classIds':'"
                    + getChooseClass() + "','studentIds':'" + getChooseStu() + "'}";
        }
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject result) throws Exception {
                Bundle bundle = new Bundle();
                // A response without "result" makes getString throw, which onParse lets propagate;
                // on success, the new group's id is kept as GroupId for startChat.
                if (result.getString("result").equals("success")) {
                    bundle.putString("State", "1");
                    bundle.putString("GroupId", result.getString("id"));
                } else {
                    bundle.putString("State", result.getString("state"));
                }
                return bundle;
            }
        };
        RequestUtil.getRequestWithErrorData(weakRequestHandler, "group/add", jsonData, requestNum, listener);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the shared groups list, which the list adapter also holds.
        groups.clear();
        Log.e("ContactNewActivity", "onDestroy____~~~~~~~~~~~~");
    }

    /**
     * rgb is a color resource id; it is resolved to a ColorStateList and applied to the parent
     * bar's right button, so parentTopBar must be set.
     */
    public void change(int rgb) {
        ColorStateList csl = getResources().getColorStateList(rgb);
        parentTopBar.getRightButton().setTextColor(csl);
    }

    /**
     * Rebuilds gridList with the same rule as reFlashGridView, so the panel and the strip list the
     * same entries in the same order.
     */
    private void updateGridViewData() {
        gridList.clear();
        for (GradeClass gc : groups) {
            if (gc.getChecked()) {
                gridList.add(gc);
            } else {
                for (Student student : gc.getListStu()) {
                    if (student.getChecked()) {
                        gridList.add(student);
                    }
                }
            }
        }
        departStuGridViewAdapter.notifyDataSetChanged();


    }

    /**
     * Callback of GroupCreateActivity.OnPublishBtnListener. Teacher mode reads group and
     * individual ids into classIds and stuIds, and other modes read them into deparmentIds and
     * teachIds. With nothing selected, a prompt toast is shown; otherwise the create request is
     * sent under CREATE_GROUP_CHAT.
     */
    @Override
    public void onPublish() {
        String classIds = "", deparmentIds = "", teachIds = "", stuIds = "";
        boolean isTeacher = "1".equals(isTea);
        if (isTeacher) {
            classIds = getChooseClass();
            stuIds = getChooseStu();
        } else {
            deparmentIds = getChooseClass();
            teachIds = getChooseStu();
        }
        // Only isTea values "1" and "0" are checked for an empty selection; any other value,
        // including null, goes straight to the request.
        if ("1".equals(isTea) && classIds.length() == 0 && stuIds.length() == 0) {
            Toast.makeText(getContext(), "请选择教师", Toast.LENGTH_SHORT).show();
        } else if ("0".equals(isTea) && deparmentIds.length() == 0 && teachIds.length() == 0) {
            Toast.makeText(getContext(), "请选择学生", Toast.LENGTH_SHORT).show();
        } else
            initSubmitDataRequest(CREATE_GROUP_CHAT);
    }

    /**
     * groupId must be numeric, since Integer.valueOf throws NumberFormatException otherwise. The
     * record takes its name from getChooseText and is marked owned and unmuted, with group type 3
     * and type 1 for teacher mode or 2 otherwise. It is stored through GroupDaoSingleton before
     * ChatActivity is started with it.
     */
    private void startChat(String groupId) {
        GroupChat groupChat = new GroupChat();
        groupChat.setGroupId(Integer.valueOf(groupId));
        groupChat.setGroupName(getChooseText());
        groupChat.setGroupType(3);
        groupChat.setMute(false);
        groupChat.setOwner(true);
        groupChat.setType("1".equals(isTea) ? 1 : 2);
        GroupDaoSingleton.getInstance().insertGroup(groupChat);
        Intent intent = new Intent(MyApplication.getInstance(), ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("GroupChat", groupChat);
        intent.putExtras(bundle);
        intent.putExtra("IS_FROM", GroupChatListActivity.CLASS_NAME);
        startActivity(intent);
    }
}
