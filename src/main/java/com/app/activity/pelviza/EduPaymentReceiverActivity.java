/*
 * Lets the user pick which students, classes or grades a new education fee is billed to, and hands
 * that choice back to the caller. onCreate sets up the top bar and then calls initView and
 * initData in that order. initData binds adapters around the shared groups list and issues one
 * receiver request; handlerRequestResult reads the Bundle that onParse builds and fills groups
 * from it. Checked flags live on the GradeClass and Student objects, and reFlashGridView,
 * updateGridViewData and updateConrimText each recompute their views from those flags. The confirm
 * button turns the flags into an id string, a range code and a short label, returned under
 * RESULT_OK.
 */
package com.app.activity.pelviza;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.activity.contact.onRefreshHorizontal;
import com.app.bean.GradeClass;
import com.app.bean.Student;
import com.app.core.BaseActivity;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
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
 * 发布教育费用时 选择接收人页面
 */

public class EduPaymentReceiverActivity extends BaseActivity implements AbsListView.OnScrollListener, onRefreshHorizontal {

    /**
     * Shadows Activity.RESULT_OK (-1), so the caller must compare the result code with 10005 to
     * detect a confirmed selection.
     */
    public static final int RESULT_OK = 10005;
    private static final String TAG = "EduPaymentReceiverActivity.class";

    private ExpandableListView mLvStudent;
    private ExpListReceiverListAdapter expListReceiverListAdapter;
    private HorizontalListView mHlvSimpleList;
    private ImageView imgViewUpStu;
    private ImageView imgArrowRight;
    private MyGridView departStuGridView;

    private ReceiverGridViewAdapter departStuGridViewAdapter;
    private LinearLayout lyDepartStu;
    /**
     * Top-level rows: grades for admins and grade advisors, classes otherwise. The same list
     * instance is handed to the expandable list adapter, so it is filled in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<GradeClass> groups;
    /**
     * isClass, isStu and isGrade are only ever set to true, inside getAdminIds and getTeaIds, and
     * nothing here resets them, so a value set by one confirm click still holds on the next.
     */
    private boolean isClass;
    private boolean isStu;
    /**
     * isGradeAdvisor and isAdmin are set from the response in handlerRequestResult and choose
     * which id and label builders the confirm button uses.
     */
    private boolean isGradeAdvisor;
    private boolean isAdmin;
    private ReceiverHorizontalListAdapter HLAdapter;
    /**
     * Selected entries shown in the horizontal strip: a checked group appears as one GradeClass
     * entry, otherwise each of its checked Students appears.
     */
    private List<Object> horizontalList = new ArrayList<>();
    /**
     * Holds the same entries as horizontalList, but only updateGridViewData rebuilds it, for the
     * expandable panel.
     */
    private List<Object> gridList = new ArrayList<>();
    private boolean isGrade;
    private TextView tvTitle;
    /**
     * True when updateConrimText counted zero selected students; while it is set, the confirm
     * button refuses to return.
     */
    private boolean isNoStu;
    private TopNavigationBar topBar;
    /**
     * Message code whose Bundle carries the keys that onParse writes.
     */
    private static final int CONTACTER_COMPLETE = 1;
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case CONTACTER_COMPLETE:
                Bundle bundle = msg.getData();
                if (bundle == null) {
                    return;
                }
                // The Bundle flag is true when the server sent tokenValid "0", so true here means
                // the token was rejected. The toast falls back to a fixed re-login message when no
                // state text came back.
                boolean isValid = bundle.getBoolean("tokenValid", false);
                if (isValid) {
                    Toast.makeText(this, bundle.getString("state", "Token 失效，请重新登录"), Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                    break;
                }
                // Both values are read with getString and compared with equals, so the keys must
                // be present; onParse puts them into every non-token Bundle it returns.
                isAdmin = bundle.getString("isAdmin").equals("1");
                isGradeAdvisor = bundle.getString("isGradeAdvisor").equals("1");
                ArrayList teaList = (ArrayList) bundle.get("List");
                // Appends into the list the expandable adapter holds rather than replacing it; the
                // strip and the count are not recomputed here.
                groups.addAll(teaList);
                expListReceiverListAdapter.notifyDataSetChanged();
                break;
            case 100:
                // msg.obj must be an Integer. httpType 1 is the type initData passes to
                // initListDataRequest, and it shows a loading dialog.
                int httpType = (int) msg.obj;
                if (httpType == 1) {
                    RequestUtil.showDialog(this, "正在请求数据...");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_contacter);
        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        // The confirm button starts gray with no count; updateConrimText later adds the count and
        // switches the colour.
        topBar.getRightButton().setText("确定");
        topBar.getRightButton().setTextColor(getResources().getColor(R.color.top_right_button_gray));
        topBar.getRightButton().setVisibility(View.VISIBLE);
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the ids and the label depend on the role flags set when the receiver list
                // loaded; rangeType defaults to "3" and is overridden case by case.
                String ids = "";
                String rangeType = "3";
                String mText = "";
                if (isAdmin || isGradeAdvisor) {
                    // getAdminIds has to run before the checks below because it is what sets
                    // isGrade and isClass for this click.
                    ids = getAdminIds();
                    mText = getChooseAdminText();
                    // Admin path: only whole groups checked gives "2", any child picked inside an
                    // unchecked group gives "3", and nothing selected gives "".
                    if (isGrade && !isClass) {
                        Log.e(TAG, "年级ids" + ids);
                        rangeType = "2";
                    } else if (isClass) {
                        Log.e(TAG, "班级ids" + ids);
                    } else {
                        rangeType = "";
                    }
                } else {
                    // Teacher path: getTeaIds sets isClass and isStu. Only whole classes gives
                    // "3", any single student gives "4", and nothing selected gives "".
                    ids = getTeaIds();
                    mText = getChooseTeaText();
                    if (isClass && !isStu) {
                        Log.e(TAG, "班级ids" + ids);
                    } else if (isStu) {
                        Log.e(TAG, "学生ids" + ids);
                        rangeType = "4";
                    } else {
                        rangeType = "";
                    }
                }
                // This check comes after the id builders, so their flags are already set even when
                // the click is rejected for an empty selection.
                if (isNoStu) {
                    Toast.makeText(getApplicationContext(), "请选择缴费对象", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Returns payerIds (comma-separated ids), payRange (the range code) and payText (a
                // short label) to the caller.
                final Intent data = new Intent();
                data.putExtra("payerIds", ids);
                data.putExtra("payRange", rangeType);
                data.putExtra("payText", mText);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        initView();
        initData();
    }

    /**
     * 初始化 控件data
     */
    public void initView() {
        lyDepartStu = (LinearLayout) findViewById(R.id.ly_depart);
        departStuGridView = (MyGridView) findViewById(R.id.gridview);
        imgViewUpStu = (ImageView) findViewById(R.id.img_arrow_up);
        mHlvSimpleList = (HorizontalListView) findViewById(R.id.hlvCustomListWithDividerAndFadingEdge);
        mHlvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the entry by position in horizontalList, which the strip shows. For a
                // group, changeChecked is called on the group and on each of its students, so
                // their flags follow together.
                Object obj = horizontalList.get(position);
                if (obj instanceof GradeClass) {
                    ((GradeClass) obj).changeChecked();
                    for (Student stu : ((GradeClass) obj).getListStu()) {
                        stu.changeChecked();
                    }
                } else if (obj instanceof Student) {
                    ((Student) obj).changeChecked();
                }
                // Redraws both the expandable list and the strip from the updated flags.
                expListReceiverListAdapter.notifyDataSetChanged();
                reFlashGridView();
            }
        });
        mLvStudent = (ExpandableListView) findViewById(R.id.ex_listview);
        tvTitle = (TextView) findViewById(R.id.tv_receiver_title);
        tvTitle.setText("选择缴费学生");
        tvTitle.setCompoundDrawables(null, null, null, null);
        mLvStudent.setGroupIndicator(null);
        mLvStudent.setOnScrollListener(this);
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
                // Indexes horizontalList, not gridList. Both lists are built from groups by the
                // same rule, so positions line up as long as both were rebuilt after the last
                // change, which the calls below keep true.
                Object obj = horizontalList.get(position);
                if (obj instanceof GradeClass) {
                    ((GradeClass) obj).changeChecked();
                    for (Student stu : ((GradeClass) obj).getListStu()) {
                        stu.changeChecked();
                    }
                } else if (obj instanceof Student) {
                    ((Student) obj).changeChecked();
                }
                expListReceiverListAdapter.notifyDataSetChanged();
                reFlashGridView();
                // Rebuilds the panel's own list so the toggled entry leaves or joins the grid.
                updateGridViewData();
            }
        });

        imgArrowRight = (ImageView) findViewById(R.id.img_arrow_right);
        imgArrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes gridList before showing the panel, since that list is only rebuilt on
                // demand.
                updateGridViewData();
                lyDepartStu.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 重新刷新gridview 数据
     */
    public void reFlashGridView() {
        // Order follows groups and, within an unchecked group, the order of its students. A
        // checked group stands in for all of its students, so none of them are added separately.
        horizontalList.clear();
        for (GradeClass gradeClass : groups) {
            if (gradeClass.getChecked()) {
                horizontalList.add(gradeClass);
            } else {
                for (Student group : gradeClass.getListStu()) {
                    if (group.getChecked()) {
                        horizontalList.add(group);
                    }
                }
            }
        }
        HLAdapter.notifyDataSetChanged();
        // Also recounts the selection, which sets the confirm button's label, its colour and
        // isNoStu.
        updateConrimText();
    }

    private void updateConrimText() {
        // Counts students, not entries: a checked group adds its whole size. Example: group A
        // checked with 30 students, plus 2 checked students in unchecked group B, gives 32 and the
        // label "确定(32)".
        int confirmNum = 0;
        for (GradeClass gradeClass : groups) {
            if (gradeClass.getChecked()) {
                confirmNum += gradeClass.getListStu().size();
            } else {
                for (Student group : gradeClass.getListStu()) {
                    if (group.getChecked()) {
                        confirmNum++;
                    }
                }
            }
        }
        if (confirmNum != 0) {
            imgArrowRight.setVisibility(View.VISIBLE);
            topBar.getRightButton().setText("确定(" + confirmNum + ")");
            change(R.color.txt_green);
            isNoStu = false;
        } else {
            // With nothing selected the panel is hidden as well, since it would be empty.
            imgArrowRight.setVisibility(View.GONE);
            topBar.getRightButton().setText("确定");
            change(R.color.top_right_button_gray);
            lyDepartStu.setVisibility(View.GONE);
            isNoStu = true;
        }
    }

    /**
     * 初始化 data
     */
    public void initData() {
        groups = new ArrayList<>();
        if (groups != null) {
            expListReceiverListAdapter = new ExpListReceiverListAdapter(this, groups, this);
            mLvStudent.setAdapter(expListReceiverListAdapter);
            // 监听子项点击事件
            mLvStudent.setOnChildClickListener(expListReceiverListAdapter);
        }

        if (horizontalList != null) {
            HLAdapter = new ReceiverHorizontalListAdapter(this, horizontalList);
        }
        // HLAdapter must be set before reFlashGridView runs, because that method calls
        // notifyDataSetChanged on it.
        mHlvSimpleList.setAdapter(HLAdapter);
        // Runs on the still-empty groups, so the count starts at zero and isNoStu stays true until
        // the user checks something.
        reFlashGridView();
        departStuGridViewAdapter = new ReceiverGridViewAdapter(this, gridList);
        departStuGridView.setAdapter(departStuGridViewAdapter);

        // Passes type 1, the value that case 100 of handlerRequestResult treats as showing a
        // loading dialog.
        initListDataRequest(1);
    }

    public void initListDataRequest(int type) {
        final String roleType = RequestUtil.getRoleType();
        final String roleId = RequestUtil.getRoleId();
        // The body is built by string concatenation, with single quotes around roleId and
        // roleType.
        String reqParamBody = "{'roleId':'" + roleId + "','roleType':'" + roleType + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject respObj) throws Exception {
                Bundle data = new Bundle();
                // Token rejection is signalled by tokenValid "0". Only then is state copied, and
                // no list is parsed.
                if (respObj.has("tokenValid") && "0".equals(respObj.getString("tokenValid"))) {
                    data.putBoolean("tokenValid", true);
                    if (respObj.has("state")) {
                        data.putString("state", respObj.getString("state"));
                    }
                } else {
                    List<GradeClass> gradeClassList = new ArrayList<>();
                    JSONArray stuArr = null;
                    String row = "";
                    String child_row = "";
                    // getString throws if either key is missing, and onParse declares throws
                    // Exception. These locals shadow the fields, which handlerRequestResult sets
                    // later from the Bundle.
                    String str_isAdmin = respObj.getString("isAdmin");
                    String str_isGradeAdvisor = respObj.getString("isGradeAdvisor");
                    boolean isAdmin = "1".equals(str_isAdmin);
                    boolean isGradeAdvisor = "1".equals(str_isGradeAdvisor);
                    // Admins and grade advisors get grades whose children are classes. Everyone
                    // else, or an admin response without grades, falls through to classes whose
                    // children are students.
                    if (isAdmin && respObj.has("grades")) {
                        //校管理员 grades classes students
                        stuArr = respObj.getJSONArray("grades");
                        row = "grades";
                        child_row = "classes";
                    } else if (isGradeAdvisor && respObj.has("grades")) {
                        //年纪顾问  grades classes students
                        stuArr = respObj.getJSONArray("grades");
                        row = "grades";
                        child_row = "classes";
                    } else {
                        //班主任 课程老师  classes students
                        if (respObj.has("classes")) {
                            stuArr = respObj.getJSONArray("classes");
                            child_row = "students";
                            row = "";
                        }
                    }
                    // With no usable array, onParse returns null instead of a Bundle.
                    if (stuArr == null) {
                        return null;
                    }
                    for (int i = 0; i < stuArr.length(); i++) {
                        JSONObject gradeClassObj = stuArr.getJSONObject(i);
                        GradeClass gradeClass = new GradeClass();
                        gradeClass.setId(gradeClassObj.getString("id"));
                        gradeClass.setGradeClass(gradeClassObj.getString("name"));
                        // row is "" in the classes case, so only grade rows are marked as group
                        // classes.
                        if (row.equals("grades")) {
                            gradeClass.setGoupClass(true);
                        }
                        // Every row must hold an array under child_row, or getJSONArray throws.
                        JSONArray clssArr = gradeClassObj.getJSONArray(child_row);
                        ArrayList<Student> myStuList = new ArrayList<>();
                        for (int j = 0; j < clssArr.length(); j++) {
                            JSONObject groupObj = clssArr.getJSONObject(j);
                            Student myStuItem = new Student();
                            myStuItem.setId(groupObj.getString("id"));
                            myStuItem.setFullname(groupObj.getString("name"));
                            // Avatar and mobile are copied only for student children, and only
                            // when both keys exist.
                            if (!child_row.endsWith("classes") && groupObj.has("head") && groupObj.has("mobile")) {
                                myStuItem.setImg(groupObj.getString("head"));
                                myStuItem.setPhoneNumber(groupObj.getString("mobile"));
                            }
                            // Class children get the same flag as grade rows, so such a child is
                            // itself a group.
                            if (child_row.equals("classes")) {
                                myStuItem.setGoupClass(true);
                            }
                            myStuList.add(myStuItem);
                        }
                        gradeClass.setListStu(myStuList);
                        gradeClassList.add(gradeClass);
                    }
                    // These keys match what handlerRequestResult reads under CONTACTER_COMPLETE.
                    data.putSerializable("List", (Serializable) gradeClassList);
                    data.putString("isAdmin", str_isAdmin);
                    data.putString("isGradeAdvisor", str_isGradeAdvisor);
                }
                return data;
            }
        };
        // The token is the role mobile and the app token joined by "_".
        String token = RequestUtil.getRoleMobile(EduPaymentReceiverActivity.this) + "_" + MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWithToken(weakRequestHandler, "notice/reciever/find",
                reqParamBody, "2_0_0", token, type, listener);
    }

    /**
     * 实现回调
     */
    @Override
    public void onFresh() {
        // initData passes this activity to the expandable list adapter as its onRefreshHorizontal.
        // This callback rebuilds the strip and the count from the current flags.
        reFlashGridView();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * 选取 管理员 时 获取id
     */
    public String getAdminIds() {
        // Collects comma-terminated ids in three buckets: checked groups, checked children inside
        // checked groups, and checked children inside unchecked groups.
        String ids = "";
        String class_stuIds = "";
        String grade_stuIds = "";
        String gradeIds = "";
        for (GradeClass group : groups) {
            if (group.getChecked()) {
                isGrade = true;
                gradeIds += group.getId() + ",";
                for (Student stuGroup : group.getListStu()) {
                    if (stuGroup.getChecked()) {
                        grade_stuIds += stuGroup.getId() + ",";
                    }
                }
            } else {
                for (Student stuGroup : group.getListStu()) {
                    if (stuGroup.getChecked()) {
                        isClass = true;
                        class_stuIds += stuGroup.getId() + ",";
                    }
                }
            }
        }
        // Any child picked from an unchecked group switches the output to child ids, including
        // those under checked groups, and drops the group ids. Example: group 7 checked with
        // children 11 and 12 checked, plus child 21 in an unchecked group, gives "11,12,21"; group
        // 7 alone gives "7".
        if (isClass) {
            ids = grade_stuIds + class_stuIds;
        } else if (isGrade) {
            ids = gradeIds;
        }
        if (ids.length() != 0) {
            // Drops the trailing comma; with nothing selected the result stays "".
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids;
    }

    /**
     * 选取 老师 时 获取id
     */
    private String getTeaIds() {
        // Same scheme as getAdminIds, except that a checked group sets isClass and a child picked
        // from an unchecked group sets isStu.
        String ids = "";
        String class_stuIds = "";
        String grade_stuIds = "";
        String classIds = "";
        for (GradeClass group : groups) {
            if (group.getChecked()) {
                isClass = true;
                classIds += group.getId() + ",";
                for (Student stuGroup : group.getListStu()) {
                    if (stuGroup.getChecked()) {
                        grade_stuIds += stuGroup.getId() + ",";
                    }
                }
            } else {
                for (Student stuGroup : group.getListStu()) {
                    if (stuGroup.getChecked()) {
                        class_stuIds += stuGroup.getId() + ",";
                        isStu = true;
                    }
                }
            }
        }
        // Students win over classes: any individually picked student returns student ids, and only
        // whole classes return class ids.
        if (isStu) {
            ids = grade_stuIds + class_stuIds;
        } else if (isClass) {
            ids = classIds;
        }
        if (ids.length() != 0) {
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids;
    }

    /**
     * 获取选中年纪班级 选中老师时 的选中学生列表
     * 前两个后面加 “ 等”
     */
    private String getChooseAdminText() {
        // Builds a label from at most two names joined by "、", while count tallies every selected
        // student, counting whole checked groups by their size.
        String str = "";
        int classCount = 0;
        int stuCount = 0;
        int count = 0;
        for (GradeClass group : groups) {
            if (group.getChecked()) {
                count += group.getListStu().size();
                // The group branch tests only classCount, so one student named first followed by
                // two checked groups yields three names.
                if (classCount < 2) {
                    classCount++;
                    str += group.getGradeClass() + "、";
                }
            } else {
                for (Student stuGroup : group.getListStu()) {
                    if (stuGroup.getChecked()) {
                        count++;
                        if (classCount + stuCount < 2) {
                            stuCount++;
                            str += stuGroup.getFullname() + "、";
                        }
                    }
                }
            }
        }
        // Removes the trailing "、".
        if (str.length() != 0) {
            str = str.substring(0, str.length() - 1);
        }
        // "等" is appended whenever a group was named, or when more than two students were picked
        // individually. Examples: students A, B and C give "A、B等"; A and B alone give "A、B"; one
        // checked class "Class 1" gives "Class 1等".
        if (classCount == 0 && count > 2) {
            str += "等";
        } else if (classCount != 0) {
            str += "等";
        }
        return str;

    }

    /**
     * 获取选中年纪班级 老师的选中学生列表
     * 前两个后面加 “ 等”
     */
    private String getChooseTeaText() {
        // Same logic as getChooseAdminText, used on the teacher path.
        String str = "";
        int classCount = 0;
        int stuCount = 0;
        int count = 0;
        for (GradeClass group : groups) {
            if (group.getChecked()) {
                count += group.getListStu().size();
                if (classCount < 2) {
                    classCount++;
                    str += group.getGradeClass() + "、";
                }
            } else {
                for (Student stuGroup : group.getListStu()) {
                    if (stuGroup.getChecked()) {
                        count++;
                        if (classCount + stuCount < 2) {
                            stuCount++;
                            str += stuGroup.getFullname() + "、";
                        }
                    }
                }
            }
        }
        if (str.length() != 0) {
            str = str.substring(0, str.length() - 1);
        }
        if (classCount == 0 && count > 2) {
            str += "等";
        } else if (classCount != 0) {
            str += "等";
        }
        return str;
    }

    private void updateGridViewData() {
        // Uses the same selection rule as reFlashGridView, but feeds the panel adapter instead of
        // the strip.
        gridList.clear();
        for (GradeClass gradeClass : groups) {
            if (gradeClass.getChecked()) {
                gridList.add(gradeClass);
            } else {
                for (Student group : gradeClass.getListStu()) {
                    if (group.getChecked()) {
                        gridList.add(group);
                    }
                }
            }
        }
        departStuGridViewAdapter.notifyDataSetChanged();
    }

    public void change(int color) {
        // Loads the colour resource as a ColorStateList and applies it to the confirm button's
        // text.
        ColorStateList csl = (ColorStateList) getResources().getColorStateList(color);
        topBar.getRightButton().setTextColor(csl);
    }
}
