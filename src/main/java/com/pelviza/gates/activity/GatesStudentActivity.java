/*
 * Shows one student's profile and that student's gate card swipes for a chosen day, split into
 * morning and afternoon sections. Each refresh, whether from onCreate, a pull-down or a picked
 * date, first requests the student info. When that result arrives as FUNC_TYPE_GET_USER_INFO, the
 * header is filled from mStudent and only then is the swipe history for mDate requested, so the
 * two calls always run in that order. Both parsers write straight into activity fields (mStudent,
 * mAmRecordList, mPmRecordList) and return empty Bundles, and handlerRequestResult then reads
 * those fields. When the role type is "2", the logged-in role ID identifies the student instead of
 * the Intent code, and usage statistics are sent on create and updated on destroy.
 */
package com.pelviza.gates.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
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
import com.belrador.util.BelraDorDisplayUtils;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelviza.dormitory.bean.DormitoryStudent;
import com.pelviza.gates.bean.GatesRecord;
import com.pelviza.gates.widget.GatesRecordView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 门禁查询页面
 */
public class GatesStudentActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AppStatistics, SettingDateListener {

    /** Intent传递参数，学生的code */
    public static final String INTENT_EXTRA_KEY_STUDENT_CODE = "INTENT_EXTRA_KEY_STUDENT_CODE";
    /** Intent传递参数，查询日期 */
    public static final String INTENT_EXTRA_KEY_DATE = "INTENT_EXTRA_KEY_DATE";

    /**
     * Matched against msg.what for the student info result, and against msg.obj to choose the
     * loading dialog.
     */
    private static final int FUNC_TYPE_GET_USER_INFO = 1;

    /**
     * Matched against msg.what for the history result, and against msg.obj to choose the refresh
     * spinner.
     */
    private static final int FUNC_TYPE_GET_SWING_CARD_HISTORY = 2;

    private SwipeRefreshLayout mRefreshLayout;
    private ImageView mHeadIv;
    private TextView mNameTv;
    private TextView mClassTv;
    private TextView mDormitoryTv;
    private TextView mDateTv;
    private TextView mWeekTv;

    private LinearLayout mRootLl;
    private LinearLayout mNormalLl;
    private TextView mSwingCardCountTv;
    private LinearLayout mSwingCardHistoryLl;
    private LinearLayout mNoDataLl;

    /**
     * Set inside the info parser and read when FUNC_TYPE_GET_USER_INFO arrives; it is null before
     * the first response.
     */
    private DormitoryStudent mStudent;
    /**
     * Both lists are filled by the history parser and cleared at the start of each parse, so
     * picking a new date replaces the old records.
     */
    private List<GatesRecord> mAmRecordList = new ArrayList<>();
    private List<GatesRecord> mPmRecordList = new ArrayList<>();
    /**
     * Kept in yyyy-MM-dd form; chooseDate splits it on "-" and needs three parts.
     */
    private String mDate;
    private String mStuCode;
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private WeakRequestHandler mRequestHandler = new WeakRequestHandler(this);
    /**
     * Field initializers run in declaration order, so mRequestHandler is already set here; placing
     * this line above it would pass null.
     */
    HomePageHelper mHomePageHelper = new HomePageHelper(mRequestHandler, this);

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case FUNC_TYPE_GET_USER_INFO:
                ImageLoader.getInstance().displayImage(mStudent.getHead(), mHeadIv, BelraDorDisplayUtils.getImageOptions(50));
                mNameTv.setText(mStudent.getName());
                mClassTv.setText(mStudent.getClassName());
                mDormitoryTv.setText(mStudent.getDormitoryName());
                // History is requested only after the student info has arrived, so both calls
                // always run in this order.
                getSwingCardHistory();
                break;
            case FUNC_TYPE_GET_SWING_CARD_HISTORY:
                // The count is the sum of both halves: 3 morning and 2 afternoon records give
                // 今日刷卡5次.
                mSwingCardCountTv.setText("今日刷卡" + (mAmRecordList.size() + mPmRecordList.size()) + "次");
                if (mAmRecordList.isEmpty() && mPmRecordList.isEmpty()) {
                    mRootLl.setBackgroundColor(ContextCompat.getColor(GatesStudentActivity.this, R.color.activity_bg_main));
                    mNoDataLl.setVisibility(View.VISIBLE);
                    mNormalLl.setVisibility(View.GONE);
                } else {
                    mRootLl.setBackgroundColor(ContextCompat.getColor(GatesStudentActivity.this, R.color.white));
                    mNoDataLl.setVisibility(View.GONE);
                    mNormalLl.setVisibility(View.VISIBLE);
                    // Old rows are removed so a refresh does not stack a second copy of the
                    // history.
                    mSwingCardHistoryLl.removeAllViews();

                    // The morning header is added only when morning records exist; the afternoon
                    // header follows the same rule.
                    if (mAmRecordList.size() > 0) {
                        TextView textView = new TextView(GatesStudentActivity.this);
                        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        textView.setPadding(DisplayUtil.dip2px(35), DisplayUtil.dip2px(30), 0, DisplayUtil.dip2px(5));
                        textView.setText("·  上午");
                        mSwingCardHistoryLl.addView(textView);
                    }
                    // 每条记录与其下一条记录一起显示
                    for (int i = 0; i < mAmRecordList.size(); i++) {
                        GatesRecord record = mAmRecordList.get(i);
                        // Each view gets a record and the one after it, or null for the last
                        // record. With 3 records the views get (r0, r1), (r1, r2) and (r2, null).
                        GatesRecord record1 = null;
                        if (i + 1 < mAmRecordList.size()) {
                            record1 = mAmRecordList.get(i + 1);
                        }
                        GatesRecordView recordView = new GatesRecordView(GatesStudentActivity.this);
                        recordView.setData(record, record1);
                        mSwingCardHistoryLl.addView(recordView);
                    }
                    if (mPmRecordList.size() > 0) {
                        TextView textView = new TextView(GatesStudentActivity.this);
                        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        textView.setPadding(DisplayUtil.dip2px(35), DisplayUtil.dip2px(30), 0, DisplayUtil.dip2px(5));
                        textView.setText("·  下午");
                        mSwingCardHistoryLl.addView(textView);
                    }
                    for (int i = 0; i < mPmRecordList.size(); i++) {
                        GatesRecord record = mPmRecordList.get(i);
                        // Afternoon pairing stays inside mPmRecordList; the last afternoon record
                        // gets null and is never paired with a morning record.
                        GatesRecord record1 = null;
                        if (i + 1 < mPmRecordList.size()) {
                            record1 = mPmRecordList.get(i + 1);
                        }
                        GatesRecordView recordView = new GatesRecordView(GatesStudentActivity.this);
                        recordView.setData(record, record1);
                        mSwingCardHistoryLl.addView(recordView);
                    }
                }

                break;
            // obj FUNC_TYPE_GET_USER_INFO opens the loading dialog, obj
            // FUNC_TYPE_GET_SWING_CARD_HISTORY shows the pull-to-refresh spinner instead.
            case 100:
                // msg.obj must be an Integer here; the cast unboxes it.
                int funcType = (Integer) msg.obj;
                if (funcType == FUNC_TYPE_GET_USER_INFO) {
                    RequestUtil.showDialog(GatesStudentActivity.this, "正在加载…");

                } else if (funcType == FUNC_TYPE_GET_SWING_CARD_HISTORY) {
                    mRefreshLayout.setRefreshing(true);
                }
                break;
            case 200:
                // Stops the pull-to-refresh spinner. There is no break, so control falls into
                // default, which only breaks.
                mRefreshLayout.setRefreshing(false);
            default:

                break;
        }
    }


    /**
     * 启动本页面
     *
     * @param context 上下文
     */
    public static void actionStart(Context context) {
        // Starts without extras, so mDate falls back to today and mStuCode is null; the request
        // then has a student identifier only when the role type is "2".
        Intent intent = new Intent(context, GatesStudentActivity.class);
        context.startActivity(intent);
    }

    /**
     * 启动本页面
     *
     * @param context     上下文
     * @param studentCode 学生的code
     * @param date        查询日期
     */
    public static void actionStart(Context context, String studentCode, String date) {
        Intent intent = new Intent(context, GatesStudentActivity.class);
        intent.putExtra(INTENT_EXTRA_KEY_STUDENT_CODE, studentCode);
        intent.putExtra(INTENT_EXTRA_KEY_DATE, date);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gates_student);
        Intent intent = getIntent();
        mStuCode = intent.getStringExtra(INTENT_EXTRA_KEY_STUDENT_CODE);
        mDate = intent.getStringExtra(INTENT_EXTRA_KEY_DATE);
        // A null or empty date extra becomes today's date in yyyy-MM-dd form.
        if (TextUtils.isEmpty(mDate)) {
            mDate = mSimpleDateFormat.format(new Date());
        }

        initTopBar();
        mRootLl = (LinearLayout) findViewById(R.id.ll_root);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshListener(this);
        mHeadIv = (ImageView) findViewById(R.id.iv_head);
        mNameTv = (TextView) findViewById(R.id.tv_name);
        mClassTv = (TextView) findViewById(R.id.tv_class);
        mDormitoryTv = (TextView) findViewById(R.id.tv_dormitory);
        mDateTv = (TextView) findViewById(R.id.tv_date);
        mWeekTv = (TextView) findViewById(R.id.tv_week);
        findViewById(R.id.fl_chooseDate).setOnClickListener(this);

        mNormalLl = (LinearLayout) findViewById(R.id.ll_normal);
        mSwingCardCountTv = (TextView) findViewById(R.id.tv_swingCardCount);
        mSwingCardHistoryLl = (LinearLayout) findViewById(R.id.ll_swingCardHistory);

        mNoDataLl = (LinearLayout) findViewById(R.id.ll_noData);
        // Called after all views are bound, because the loading and result messages write to them.
        onRefresh();
        // Statistics are sent only for role type "2"; onDestroy applies the same check before the
        // update.
        if ("2".equals(RequestUtil.getRoleType())) {
            statsSend();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if ("2".equals(RequestUtil.getRoleType())) {
            statsUpdate();
        }
    }

    @Override
    public void onListener() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fl_chooseDate) {
            chooseDate();
        }
    }

    @Override
    public void onRefresh() {
        // Only the info request starts here; the history request follows once the info result
        // arrives.
        getStudentInfo();
    }

    @Override
    public void getDate(int type, Date date) {
        // The type argument is ignored. The picked date is formatted as yyyy-MM-dd, and the whole
        // refresh reruns, info request included.
        mDate = mSimpleDateFormat.format(date);
        onRefresh();
    }


    @Override
    public void statsSend() {
        mHomePageHelper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 505);
    }

    @Override
    public void statsUpdate() {
        // The update is skipped while statisticId is null.
        if (statisticId != null) {
            mHomePageHelper.appStatisticUpdate(801, statisticId);
        }
    }

    private void initTopBar() {
        TopNavigationBar topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        View leftButton = topBar.getLeftButton();
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GatesStudentActivity.this.finish();
            }
        });
        topBar.setTitleText("门禁查询");
        topBar.getRightButton().setVisibility(View.GONE);
        topBar.getViewLine().setVisibility(View.VISIBLE);
    }

    private void getStudentInfo() {

        String param;
        // For role type "2" the student is the logged-in role, otherwise it is the code from the
        // Intent. Each param starts with "','", which closes the roleType value: for role ID R the
        // request becomes {'roleId':'R','roleType':'2','stuId':'R'}.
        if ("2".equals(RequestUtil.getRoleType())) {
            // 学生
            param = "','stuId':'" + RequestUtil.getRoleId();
        } else {
            param = "','stuCode':'" + mStuCode;
        }
        String requestJsonString = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType()
                + param + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject response) throws Exception {

                Bundle dataBundle = new Bundle();
                // The student is stored in the field instead of the Bundle, which is returned
                // empty; the handler reads mStudent.
                mStudent = new DormitoryStudent(response);

                return dataBundle;
            }
        };
        RequestUtil.getRequestData(mRequestHandler, "pinganStu/findStuDormitoryInfo", requestJsonString, FUNC_TYPE_GET_USER_INFO, listener);
    }

    private void getSwingCardHistory() {
        // The date is shown with dots instead of dashes, so yyyy-MM-dd appears as yyyy.MM.dd.
        mDateTv.setText(mDate.replaceAll("-", "."));
        mWeekTv.setText(DateTimePickDialogUtil.getWeek(mDate));
        // roleId carries either the logged-in role ID or the student code, while roleType is
        // always sent as "2".
        String roleId = "2".equals(RequestUtil.getRoleType()) ? RequestUtil.getRoleId() : mStuCode;
        String requestJsonString = "{'roleId':'" + roleId
                + "','roleType':'2"
                + "','day':'" + mDate
                + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject response) throws Exception {

                // Clearing before parsing means a response missing both arrays leaves empty lists,
                // which shows the no-data layout.
                mAmRecordList.clear();
                mPmRecordList.clear();
                if (response.has("amRecords")) {
                    JSONArray amRecordsArray = response.getJSONArray("amRecords");
                    for (int i = 0; i < amRecordsArray.length(); i++) {
                        mAmRecordList.add(new GatesRecord(amRecordsArray.getJSONObject(i)));
                    }
                }

                if (response.has("pmRecords")) {
                    JSONArray pmRecordsArray = response.getJSONArray("pmRecords");
                    for (int i = 0; i < pmRecordsArray.length(); i++) {
                        mPmRecordList.add(new GatesRecord(pmRecordsArray.getJSONObject(i)));
                    }
                }

                Bundle dataBundle = new Bundle();
                return dataBundle;
            }
        };
        // The result returns to handlerRequestResult under FUNC_TYPE_GET_SWING_CARD_HISTORY.
        RequestUtil.getRequestVersionData(mRequestHandler, "pingantong/queryRecordByStuId", requestJsonString, "2_0_0",
                FUNC_TYPE_GET_SWING_CARD_HISTORY, listener);
    }

    private void chooseDate() {
        String[] dateSplits = mDate.split("-");
        // Turns yyyy-MM-dd into yyyy年MM月dd日 and appends " 00:00" as the picker's start value. The
        // activity is passed as the listener, so the picked date comes back through getDate.
        String dateStr = dateSplits[0] + "年" + dateSplits[1] + "月" + dateSplits[2] + "日";
        DateTimePickDialogUtil dateTimePickDialogUtil = new DateTimePickDialogUtil(this, dateStr + " 00:00", this);
        dateTimePickDialogUtil.datePicKDialog(mDateTv, false);
    }
}
