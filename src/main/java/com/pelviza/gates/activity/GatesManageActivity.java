/*
 * Shows a door-access summary (total, no-swipe, morning and afternoon in and out counts) for one
 * class on one date. It also opens the search and detail screens. Loading is a chain driven by
 * onRefresh: it fetches the school id first, then the grade list, then the statistics. Each
 * handled response calls onRefresh again, which moves to the next missing piece. Parse callbacks
 * only store results in fields (mSchoolId, mGradeList, mStatistics); handlerRequestResult reads
 * them to pick the next step or fill the views. Entry and exit are reported through HomePageHelper
 * from onCreate and onDestroy.
 */
package com.pelviza.gates.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.activity.setting.messagesecurity.DateTimePickDialogUtil;
import com.app.activity.setting.messagesecurity.SettingDateListener;
import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.ServerToast;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.pelviza.bean.Grade;
import com.pelviza.dormitory.widget.PickerDialog;
import com.pelviza.gates.bean.GatesStatistics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:门禁管理
 */
public class GatesManageActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SettingDateListener, AppStatistics {

    /**
     * These codes tag each request and come back as msg.what, or inside msg.obj for code 100, in
     * handlerRequestResult.
     */
    private static final int FUNC_TYPE_GET_SCHOOL_ID = 1;
    private static final int FUNC_TYPE_GET_GRADE_LIST = 2;
    private static final int FUNC_TYPE_GET_STATISTICS = 3;

    /**
     * mDate is only ever set through this formatter, so it stays in yyyy-MM-dd form. chooseDate
     * splits it on "-" and dayForWeek parses it back on that basis.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * The screen starts on today's date.
     */
    private String mDate = mSimpleDateFormat.format(new Date());

    private String mSchoolId;
    private List<Grade> mGradeList = new ArrayList<>();
    private GatesStatistics mStatistics;

    private TextView mDateTv;
    private SwipeRefreshLayout mRefreshLayout;

    private TextView mGradeTv;
    private TextView mClassTv;
    private TextView mTotalTv;

    private TextView mNoTv;
    private TextView mAmInTv;
    private TextView mAmOutTv;
    private TextView mPmInTv;
    private TextView mPmOutTv;

    /**
     * mIndexGrade indexes mGradeList and mIndexClass indexes the selected grade's class list.
     * Picking a new grade resets the class index to 0.
     */
    private int mIndexGrade = 0;
    private int mIndexClass = 0;

    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, GatesManageActivity.class));
    }

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case FUNC_TYPE_GET_SCHOOL_ID:
                // If no role matched, mSchoolId stays empty and the chain stops here until a
                // pull-to-refresh repeats the request.
                if (!TextUtils.isEmpty(mSchoolId)) {
                    onRefresh();
                }
                break;
            case FUNC_TYPE_GET_GRADE_LIST:
                // An empty or missing grade list ends the chain the same way, until the next
                // refresh.
                if (!mGradeList.isEmpty()) {
                    onRefresh();
                }
                break;
            case FUNC_TYPE_GET_STATISTICS:
                // mStatistics was just filled by the parse callback in getStatistics, and these
                // views show its values.
                mTotalTv.setText(mStatistics.getAllStu());
                mNoTv.setText(mStatistics.getSwipeNo());
                mAmInTv.setText(mStatistics.getAmIn());
                mAmOutTv.setText(mStatistics.getAmOut());
                mPmInTv.setText(mStatistics.getPmIn());
                mPmOutTv.setText(mStatistics.getPmOut());
                break;
            // For code 100, msg.obj holds the request's function type. School-id and grade-list
            // requests hide the swipe spinner and show a loading dialog instead. The statistics
            // request shows the swipe spinner.
            case 100:
                switch ((int)msg.obj) {
                    case FUNC_TYPE_GET_SCHOOL_ID:
                        mRefreshLayout.setRefreshing(false);
                        RequestUtil.showDialog(GatesManageActivity.this, "正在加载…");
                        break;
                    case FUNC_TYPE_GET_GRADE_LIST:
                        mRefreshLayout.setRefreshing(false);
                        RequestUtil.showDialog(GatesManageActivity.this, "正在加载…");
                        break;
                    case FUNC_TYPE_GET_STATISTICS:
                        mRefreshLayout.setRefreshing(true);
                        break;
                    default:
                        break;
                }
                break;
            case 200:
                // Code 200 stops the swipe spinner whatever the request was.
                mRefreshLayout.setRefreshing(false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gates_manage);

        initTopBar();

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshListener(this);

        mDateTv = (TextView) findViewById(R.id.tv_date);
        findViewById(R.id.iv_chooseDate).setOnClickListener(this);

        View grade = findViewById(R.id.rl_grade);
        grade.setOnClickListener(this);
        grade.setBackgroundDrawable(SelectorUtil.createSelector(this,
                R.color.white, R.color.edu_payment_account_press_bg, 0));
        mGradeTv = (TextView) findViewById(R.id.tv_grade);

        View clazz = findViewById(R.id.rl_class);
        clazz.setOnClickListener(this);
        clazz.setBackgroundDrawable(SelectorUtil.createSelector(this,
                R.color.white, R.color.edu_payment_account_press_bg, 0));
        mClassTv = (TextView) findViewById(R.id.tv_class);

        mTotalTv = (TextView) findViewById(R.id.tv_total);

        View no = findViewById(R.id.ll_no);
        no.setOnClickListener(this);
        no.setBackgroundDrawable(SelectorUtil.createSelector(this,
                R.color.white, R.color.edu_payment_account_press_bg, 0));
        mNoTv = (TextView) findViewById(R.id.tv_no);

        View amIn = findViewById(R.id.ll_amIn);
        amIn.setOnClickListener(this);
        amIn.setBackgroundDrawable(SelectorUtil.createSelector(this,
                R.color.white, R.color.edu_payment_account_press_bg, 0));
        mAmInTv = (TextView) findViewById(R.id.tv_amIn);

        View amOut = findViewById(R.id.ll_amOut);
        amOut.setOnClickListener(this);
        amOut.setBackgroundDrawable(SelectorUtil.createSelector(this,
                R.color.white, R.color.edu_payment_account_press_bg, 0));
        mAmOutTv = (TextView) findViewById(R.id.tv_amOut);

        View pmIn = findViewById(R.id.ll_pmIn);
        pmIn.setOnClickListener(this);
        pmIn.setBackgroundDrawable(SelectorUtil.createSelector(this,
                R.color.white, R.color.edu_payment_account_press_bg, 0));
        mPmInTv = (TextView) findViewById(R.id.tv_pmIn);

        View pmOut = findViewById(R.id.ll_pmOut);
        pmOut.setOnClickListener(this);
        pmOut.setBackgroundDrawable(SelectorUtil.createSelector(this,
                R.color.white, R.color.edu_payment_account_press_bg, 0));
        mPmOutTv = (TextView) findViewById(R.id.tv_pmOut);

        TextView seeDetail = (TextView) findViewById(R.id.tv_seeDetail);
        seeDetail.setBackgroundDrawable(SelectorUtil.createSelector(this,
                R.color.green_main_new, R.color.green_main_new_pressed, DisplayUtil.dip2px(5)));
        seeDetail.setOnClickListener(this);

        // This starts the loading chain; statsSend reports entry to the screen.
        onRefresh();
        statsSend();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exit is reported here, paired with the statsSend call in onCreate.
        statsUpdate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_chooseDate:
                chooseDate();
                break;
            // The listener for this id is attached in initTopBar. Search opens only once the
            // school id is known.
            case R.id.iv_search:
                if (!TextUtils.isEmpty(mSchoolId)) {
                    GatesSearchActivity.actionStart(this, mSchoolId);
                }
                break;
            case R.id.rl_grade:
                // The picker needs a loaded list and a valid current index, and it opens on the
                // grade now selected.
                if (mGradeList.size() > mIndexGrade) {
                    String [] grades = new String[mGradeList.size()];
                    for (int i = 0; i < mGradeList.size(); i++) {
                        grades[i] = mGradeList.get(i).getName();
                    }
                    new PickerDialog(this, "年级", grades, mIndexGrade,
                            new PickerDialog.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(int index) {
                                    mIndexGrade = index;
                                    // The class index goes back to 0 because the new grade may
                                    // have fewer classes than the old one.
                                    mIndexClass = 0;
                                    onRefresh();
                                }
                            }).show();
                }
                break;
            case R.id.rl_class:
                // Both indices must be in range before the class names are read.
                if (mGradeList.size() > mIndexGrade &&
                        mGradeList.get(mIndexGrade).getClassList().size() > mIndexClass) {
                    String [] classes = new String[mGradeList.get(mIndexGrade).getClassList().size()];
                    for (int i = 0; i < mGradeList.get(mIndexGrade).getClassList().size(); i++) {
                        classes[i] = mGradeList.get(mIndexGrade).getClassList().get(i).getName();
                    }
                    new PickerDialog(this, "班级", classes, mIndexClass,
                            new PickerDialog.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(int index) {
                                    mIndexClass = index;
                                    onRefresh();
                                }
                            }).show();
                }
                break;
            // The see-detail button has no break, so it falls through to amIn and opens the detail
            // screen on tab 0.
            case R.id.tv_seeDetail:
            case R.id.ll_amIn:
                seeDetail(0);
                break;
            case R.id.ll_amOut:
                seeDetail(1);
                break;
            case R.id.ll_pmIn:
                seeDetail(2);
                break;
            case R.id.ll_pmOut:
                seeDetail(3);
                break;
            case R.id.ll_no:
                seeDetail(4);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The header shows the date with dots instead of dashes, two spaces, then the weekday, in
        // the form yyyy.MM.dd followed by the weekday name.
        mDateTv.setText(mDate.replaceAll("-", ".") + "  " + dayForWeek());
        // Only the first missing step runs. Its response brings the flow back here, so a cold
        // start takes three passes: school id, grades, then statistics.
        if (TextUtils.isEmpty(mSchoolId)) {
            getSchoolId();
        } else if (mGradeList.isEmpty()) {
            getGradeList();
        } else if (mGradeList.size() > mIndexGrade &&
                mGradeList.get(mIndexGrade).getClassList().size() > mIndexClass) {
            mGradeTv.setText(mGradeList.get(mIndexGrade).getName());
            mClassTv.setText(mGradeList.get(mIndexGrade).getClassList().get(mIndexClass).getName());
            getStatistics();
        } else {
            // If the indices are out of range, nothing is requested and only the spinner is
            // cleared.
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void getDate(int startOrEnd, Date date) {
        // Called by the date picker; startOrEnd is not used. The new date is stored in yyyy-MM-dd
        // form and the data is reloaded.
        mDate = mSimpleDateFormat.format(date);
        onRefresh();
    }

    WeakRequestHandler mRequestHandler = new WeakRequestHandler(this);
    private HomePageHelper mHomePageHelper = new HomePageHelper(mRequestHandler, this);

    /**
     * 功能界面进入统计
     */
    @Override
    public void statsSend() {
        // The entry is recorded with HomePageHelper, using its send code and this screen's number.
        mHomePageHelper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 505);
    }

    /**
     * 功能界面离开统计
     */
    @Override
    public void statsUpdate() {
        // The exit update is made only when an id from the entry record is present.
        if (statisticId != null) {
            mHomePageHelper.appStatisticUpdate(801, statisticId);
        }
    }

    @Override
    public void onListener() {

    }

    private void initTopBar() {
        TopNavigationBar topNavigationBar = findViewById(R.id.topNavigationBar);
        View backBtn = topNavigationBar.getLeftButton();
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topNavigationBar.setTitleText("门禁管理");
        topNavigationBar.getRightButton().setVisibility(View.GONE);
        findViewById(R.id.iv_search).setOnClickListener(this);
        topNavigationBar.getViewLine().setVisibility(View.VISIBLE);
    }

    private void chooseDate() {
        // This relies on mDate being yyyy-MM-dd: the three parts become year 年, month 月 and day 日,
        // with 00:00 added as the picker's starting time.
        String strings[] = mDate.split("-");
        String date = strings[0] + "年" + strings[1] + "月"
                + strings[2] + "日";
        new DateTimePickDialogUtil(this, date + " 00:00", this)
                .datePicKDialog(mDateTv, false);
    }

    private void seeDetail(int indexPage) {
        // This is the same guard onRefresh uses before reading the selected grade and class, so
        // the ids passed on are valid.
        if (!TextUtils.isEmpty(mSchoolId) && mGradeList.size() > mIndexGrade &&
                mGradeList.get(mIndexGrade).getClassList().size() > mIndexClass) {
            GatesDetailActivity.actionStart(this, mSchoolId,
                    mGradeList.get(mIndexGrade).getId(),
                    mGradeList.get(mIndexGrade).getClassList().get(mIndexClass).getId(),
                    mDate, indexPage);
        }
    }

    private void getSchoolId() {
        // The request body is JSON in single quotes, built by joining strings with the logged-in
        // role's mobile number.
        String params = "{'mobile':'" + RequestUtil.getRoleMobile(this) + "'}";
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                // The first role whose type and id both equal the current role sets mSchoolId. If
                // none match, mSchoolId is left as it was.
                if (jsonObject.has("roleList")) {
                    JSONArray roleList = jsonObject.getJSONArray("roleList");
                    for (int i = 0; i < roleList.length(); i++) {
                        JSONObject role = roleList.getJSONObject(i);
                        if (role.has("roleType") && role.has("roleId") && role.has("schoolId") &&
                                RequestUtil.getRoleType().equals(role.getString("roleType")) &&
                                RequestUtil.getRoleId().equals(role.getString("roleId"))) {
                            mSchoolId = role.getString("schoolId");
                            break;
                        }
                    }
                }
                // An empty Bundle is returned; the result travels back only through mSchoolId.
                return new Bundle();
            }
        };
        RequestUtil.getRequestData(mRequestHandler, "userInfo/getAllRoles",
                params, FUNC_TYPE_GET_SCHOOL_ID, parseJsonInterfaceListener);
    }

    private void getGradeList() {
        String params = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                if (jsonObject.has("gradeList")) {
                    // The old list is cleared only when the response has gradeList. A response
                    // without it keeps the previous grades.
                    mGradeList.clear();
                    JSONArray gradeList = jsonObject.getJSONArray("gradeList");
                    for (int i = 0; i < gradeList.length(); i++) {
                        mGradeList.add(new Grade(gradeList.getJSONObject(i)));
                    }
                }
                return new Bundle();
            }
        };
        // This is the only call here that uses the versioned request method, passing "2_0_0".
        RequestUtil.getRequestVersionData(mRequestHandler, "pingantong/querClaAndIdentityByJsonInfo",
                params, "2_0_0", FUNC_TYPE_GET_GRADE_LIST, parseJsonInterfaceListener);
    }

    private void getStatistics() {
        // The body is built from the current selection, so the indices must already be in range.
        // onRefresh checks this before calling.
        String params = "{'roleId':'" + RequestUtil.getRoleId() + "'," +
                "'roleType':'" + RequestUtil.getRoleType() + "'," +
                "'schoolId':'" + mSchoolId + "'," +
                "'gradeId':'" + mGradeList.get(mIndexGrade).getId() + "'," +
                "'classId':'" + mGradeList.get(mIndexGrade).getClassList().get(mIndexClass).getId() + "'," +
                "'day':'" + mDate + "'}";
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                // The whole response object is handed to GatesStatistics, which the handler reads
                // for the six counts.
                mStatistics = new GatesStatistics(jsonObject);
                return new Bundle();
            }
        };
        RequestUtil.getRequestData(mRequestHandler, "pingantong/doorAccess/Summary",
                params, FUNC_TYPE_GET_STATISTICS, parseJsonInterfaceListener);
    }

    /**
     * 星期*
     */
    public String dayForWeek() {
        // If mDate can't be parsed, an empty string is returned.
        String week = "";
        try {
            Calendar calendar = Calendar.getInstance();
            Date date = mSimpleDateFormat.parse(mDate);
            calendar.setTime(date);
            String s[] = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
            // array. For example, Wednesday is 4 and gives s[3], "星期三".
            week = s[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return week;
    }
}
