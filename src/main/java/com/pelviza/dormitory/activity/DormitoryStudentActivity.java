/*
 * Shows one student's dormitory details and the card-swipe records for a chosen day. onCreate
 * binds the views and calls onRefresh, which requests the student info. When that result reaches
 * handlerRequestResult, the header is filled and the swipe records for mDate are requested, so the
 * two requests always run in that order. Picking a new date only updates mDate through getDate and
 * re-requests the records. When RequestUtil.getRoleType() is "2", the requests send a different
 * id, the call button is hidden and statistics are sent and updated.
 */
package com.pelviza.dormitory.activity;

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
import com.app.widget.TopNavigationBar;
import com.gartatra.util.ServerToast;
import com.tortator.core.RequestUtil;
import com.belrador.util.BelraDorDisplayUtils;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelviza.dormitory.bean.DormitoryStudent;
import com.pelviza.dormitory.bean.SwingCardHistory;
import com.pelviza.dormitory.widget.ChooseLinkerDialog;
import com.pelviza.dormitory.widget.SwingCardHistoryView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pull-to-refresh reloads both requests, clicks lead to date picking or calling, and the date
 * dialog reports back through getDate.
 */
public class DormitoryStudentActivity extends BaseActivity implements AppStatistics,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, SettingDateListener {

    /**
     * These values serve as the request func types, as the msg.what codes of the finished results,
     * and as msg.obj in code-100 messages.
     */
    private static final int FUNC_TYPE_GET_USER_INFO = 1;// 读取 学生住宿信息
    private static final int FUNC_TYPE_GET_SWING_CARD_HISTORY = 2;// 读取 刷卡记录

    /**
     * The no-argument actionStart leaves this extra unset, so mStuCode is null and string
     * concatenation writes the text null into stuCode wherever it is sent.
     */
    public static final String INTENT_EXTRA_KEY_STUDENT_CODE = "INTENT_EXTRA_KEY_STUDENT_CODE";
    /**
     * The requests of both RequestUtil and HomePageHelper post to this handler, and their results
     * come back through handlerRequestResult.
     */
    private WeakRequestHandler mRequestHandler = new WeakRequestHandler(this);
    HomePageHelper mHomePageHelper = new HomePageHelper(mRequestHandler, this);

    public static void actionStart(Context context) {
        Intent starter = new Intent(context, DormitoryStudentActivity.class);
        context.startActivity(starter);
    }

    public static void actionStart(Context context, String studentCode) {
        Intent starter = new Intent(context, DormitoryStudentActivity.class);
        starter.putExtra(INTENT_EXTRA_KEY_STUDENT_CODE, studentCode);
        context.startActivity(starter);
    }

    private String mStuCode;

    /**
     * Assigned inside the student-info onParse before the FUNC_TYPE_GET_USER_INFO result is
     * handled. It stays null until the first such response, which is why call() checks it.
     */
    private DormitoryStudent mStudent;

    private LinearLayout mRootLl;

    private SwipeRefreshLayout mRefreshLayout;

    private ImageView mHeadIv;
    private TextView mNameTv;
    private TextView mClassTv;
    private TextView mDormitoryTv;
    private ImageView mCallIv;

    private TextView mDateTv;
    private TextView mWeekTv;
    /**
     * Always in yyyy-MM-dd form because only mSimpleDateFormat writes it; chooseDate splits it on
     * "-" and getSwingCardHistory sends it as day.
     */
    private String mDate;

    private LinearLayout mNormalLl;
    private TextView mSwingCardCountTv;
    private LinearLayout mSwingCardHistoryLl;

    private LinearLayout mNoDataLl;

    private SimpleDateFormat mSimpleDateFormat;

    @Override
    protected void handlerRequestResult(Message msg) {
        // The superclass handles the message first, then the codes below are checked.
        super.handlerRequestResult(msg);
        Bundle bundle = msg.getData();
        switch (msg.what) {
            case 100:
                // Progress messages carry the request's func type in obj: FUNC_TYPE_GET_USER_INFO
                // shows the swipe spinner, FUNC_TYPE_GET_SWING_CARD_HISTORY a loading dialog, 0
                // nothing.
                int type = (int) msg.obj;
                switch (type) {
                    case 0:
                        break;
                    case FUNC_TYPE_GET_USER_INFO:// 刷新
                        mRefreshLayout.setRefreshing(true);
                        break;
                    case FUNC_TYPE_GET_SWING_CARD_HISTORY:// 加载对话框
                        RequestUtil.showDialog(this, "正在加载…");
                        break;
                }
                break;
            // Codes 300 and 600 only stop the swipe spinner and leave the views unchanged.
            case 300:
            case 600:
                mRefreshLayout.setRefreshing(false);
                break;

            // Reads mStudent as set in onParse, then chains the swipe-record request, so a single
            // refresh reloads both the header and the records.
            case FUNC_TYPE_GET_USER_INFO:
                ImageLoader.getInstance().displayImage(mStudent.getHead(), mHeadIv, BelraDorDisplayUtils.getImageOptions(50));
                mNameTv.setText(mStudent.getName());
                mClassTv.setText(mStudent.getClassName());
                mDormitoryTv.setText(mStudent.getDormitoryName());

                mRefreshLayout.setRefreshing(false);
                getSwingCardHistory();
                break;
            case FUNC_TYPE_GET_SWING_CARD_HISTORY:
                // Either key can be absent, because onParse puts state and recordList only when
                // the JSON has them.
                String state = bundle.getString("state");
                ArrayList<SwingCardHistory> historyArrayList = (ArrayList<SwingCardHistory>) bundle.getSerializable("recordList");
                // An empty state or an empty or missing list shows the no-data panel on the main
                // background; otherwise the record panel is shown on white.
                if (TextUtils.isEmpty(state) || historyArrayList == null || historyArrayList.size() <= 0) {
                    mRootLl.setBackgroundColor(ContextCompat.getColor(this, R.color.activity_bg_main));
                    mNoDataLl.setVisibility(View.VISIBLE);
                    mNormalLl.setVisibility(View.GONE);
                } else {
                    mRootLl.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                    mNoDataLl.setVisibility(View.GONE);
                    mNormalLl.setVisibility(View.VISIBLE);

                    mSwingCardCountTv.setText(state);

                    // Cleared first so that querying another date replaces the rows rather than
                    // appending to them.
                    mSwingCardHistoryLl.removeAllViews();
                    for (int i = 0; i < historyArrayList.size(); i++) {
                        SwingCardHistory history = historyArrayList.get(i);
                        SwingCardHistoryView historyView = new SwingCardHistoryView(this);
                        historyView.setData(history);

                        // linkA marks a status "2" record whose predecessor is "1" or "3"; linkB
                        // marks a "1" or "3" record followed by a "2". For statuses 1,2,3,2: row 0
                        // gets linkB, row 1 linkA, row 2 linkB and row 3 linkA.
                        boolean linkA = false;
                        if ("2".equals(history.getRecordStatus()) && (i - 1) >= 0
                                && ("1".equals(historyArrayList.get(i - 1).getRecordStatus()) || "3".equals(historyArrayList.get(i - 1).getRecordStatus()))) {
                            linkA = true;
                        }
                        boolean linkB = false;
                        if (("1".equals(history.getRecordStatus()) || "3".equals(history.getRecordStatus())) && (i + 1) < historyArrayList.size()
                                && "2".equals(historyArrayList.get(i + 1).getRecordStatus())) {
                            linkB = true;
                        }
                        // Each row gets both flags, so a pair of neighbouring rows is linked from
                        // both sides.
                        historyView.linker(linkA, linkB);
                        mSwingCardHistoryLl.addView(historyView);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dormitory_student);
        mStuCode = getIntent().getStringExtra(INTENT_EXTRA_KEY_STUDENT_CODE);
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The first query covers today until a date is picked.
        mDate = mSimpleDateFormat.format(new Date());
        // 统计
        if ("2".equals(RequestUtil.getRoleType())) statsSend();
        initTopBar();

        mRootLl = (LinearLayout) findViewById(R.id.ll_root);

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshListener(this);

        mHeadIv = (ImageView) findViewById(R.id.iv_head);
        mNameTv = (TextView) findViewById(R.id.tv_name);
        mClassTv = (TextView) findViewById(R.id.tv_class);
        mDormitoryTv = (TextView) findViewById(R.id.tv_dormitory);
        mCallIv = (ImageView) findViewById(R.id.iv_call);
        mCallIv.setOnClickListener(this);
        // For role type "2" the call button is hidden, so call() is only reachable for other
        // roles.
        if ("2".equals(RequestUtil.getRoleType())) {
            mCallIv.setVisibility(View.GONE);
        } else {
            mCallIv.setVisibility(View.VISIBLE);
        }

        mDateTv = (TextView) findViewById(R.id.tv_date);
        mWeekTv = (TextView) findViewById(R.id.tv_week);
        findViewById(R.id.fl_chooseDate).setOnClickListener(this);

        mNormalLl = (LinearLayout) findViewById(R.id.ll_normal);
        mSwingCardCountTv = (TextView) findViewById(R.id.tv_swingCardCount);
        mSwingCardHistoryLl = (LinearLayout) findViewById(R.id.ll_swingCardHistory);

        mNoDataLl = (LinearLayout) findViewById(R.id.ll_noData);

        // Starts the request chain once by hand; the spinner appears when the code-100 message for
        // FUNC_TYPE_GET_USER_INFO arrives.
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if ("2".equals(RequestUtil.getRoleType())) statsUpdate();
    }

    @Override
    public void statsSend() {
        mHomePageHelper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 506);
    }

    @Override
    public void statsUpdate() {
        // statisticId is read as-is, and the update is sent only when it is non-null.
        if (statisticId != null) {
            mHomePageHelper.appStatisticUpdate(801, statisticId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_chooseDate:
                chooseDate();
                break;
            case R.id.iv_call:
                call();
                break;
            default:
                break;
        }
    }

    @Override
    public void onListener() {

    }

    @Override
    public void onRefresh() {
        // Only the student info is requested here; the swipe records follow from its result in
        // handlerRequestResult.
        getStudentInfo();
    }

    @Override
    public void getDate(int type, Date date) {
        mDate = mSimpleDateFormat.format(date);
        getSwingCardHistory();
    }

    private void initTopBar() {
        TopNavigationBar topNavigationBar = findViewById(R.id.topNavigationBar);
        View topLeft = topNavigationBar.getLeftButton();
        topLeft.setVisibility(View.VISIBLE);
        topLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        topNavigationBar.setTitleText("住宿查询");
        topNavigationBar.getRightButton().setVisibility(View.GONE);
        topNavigationBar.getViewLine().setVisibility(View.VISIBLE);
    }

    private void chooseDate() {
        // The year, month and day parts are rejoined with 年, 月 and 日 plus " 00:00", because that
        // is the text DateTimePickDialogUtil is given as its start value.
        String[] dateArray = mDate.split("-");// yyyy-MM-dd
        String date = dateArray[0] + "年" + dateArray[1] + "月" + dateArray[2] + "日";
        date += " " + "00:00"; // 默认
        DateTimePickDialogUtil dateTimePickDialog = new DateTimePickDialogUtil(this, date, this);
        dateTimePickDialog.datePicKDialog(mDateTv, false);
    }

    /**
     * 请求学生信息
     */
    private void getStudentInfo() {
        // Each fragment opens by closing the previous quoted value, so the pieces join into
        // {'roleId':'…','roleType':'…','stuCode':'…'}. For role type "2", stuId with the role id
        // is sent instead of stuCode.
        String student = "','stuCode':'" + mStuCode;
        if ("2".equals(RequestUtil.getRoleType())) {
            student = "','stuId':'" + RequestUtil.getRoleId();
        }

        String params = "{'roleId':'" + RequestUtil.getRoleId() +
                "','roleType':'" + RequestUtil.getRoleType() + student + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                Bundle bundle = new Bundle();

                // The parsed student goes into the field rather than the bundle, so the handler
                // reads mStudent, and the returned bundle stays empty.
                mStudent = new DormitoryStudent(json);

                return bundle;
            }
        };
        RequestUtil.getRequestData(mRequestHandler, "pinganStu/findStuDormitoryInfo",
                params, FUNC_TYPE_GET_USER_INFO, listener);
    }

    /**
     * 请求刷卡记录
     */
    private void getSwingCardHistory() {
        // The date label and weekday are refreshed before sending, so they show the requested day
        // even if the request fails.
        mDateTv.setText(mDate.replaceAll("-", "."));
        mWeekTv.setText(DateTimePickDialogUtil.getWeek(mDate));

        String codeName = "";
        // For role type "2" no stuCode is sent, so the request carries only the role id, role type
        // and day.
        if (!"2".equals(RequestUtil.getRoleType())) {
            codeName = "','stuCode':'" + mStuCode;
        }

        String params = "{'roleId':'" + RequestUtil.getRoleId() +
                "','roleType':'" + RequestUtil.getRoleType() + "','day':'" + mDate + codeName + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                Bundle bundle = new Bundle();

                // Only the keys present are copied, which leaves the handler to treat a missing
                // state or list as no data.
                if (json.has("state")) {
                    bundle.putSerializable("state", json.getString("state"));
                }
                if (json.has("recordList")) {
                    ArrayList<SwingCardHistory> historyArrayList = new ArrayList<>();
                    JSONArray jsonArray = json.getJSONArray("recordList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        historyArrayList.add(new SwingCardHistory(jsonArray.getJSONObject(i)));
                    }
                    bundle.putSerializable("recordList", historyArrayList);
                }

                return bundle;
            }
        };
        // This call goes through the versioned request method with "2_0_0", while the student-info
        // call uses getRequestData.
        RequestUtil.getRequestVersionData(mRequestHandler, "pingantong/findCardRecord",
                params, "2_0_0", FUNC_TYPE_GET_SWING_CARD_HISTORY, listener);
    }

    /**
     * 打电话
     */
    private void call() {
        // The linker dialog opens only after student info has loaded and at least one mobile
        // number exists; otherwise the tap does nothing.
        if (mStudent != null && !mStudent.getMobileArray().isEmpty()) {
            ChooseLinkerDialog chooseLinkerDialog = new ChooseLinkerDialog(this, mStudent.getMobileArray());
            chooseLinkerDialog.show();
        }
    }

}
