/*
 * Lets the user pick a grade and class, optionally filter by student name, page through the
 * matching students and report the checked students' cards as lost. onCreate binds the views and
 * requests the grade/class list. Every request posts through mRequestHandler into
 * handlerRequestResult, which switches on msg.what: 100 (with obj holding the func type) while
 * loading, the func type once the reply is parsed, and 300 or 600 on failure. Once grades arrive,
 * the first grade and class are shown and onRefresh loads page one. Later grade or class picks,
 * searches and successful loss reports all reload through onRefresh, while mGradeIndex and
 * mClassIndex select the grade and class that loadData sends.
 */
package com.pelviza.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.app.widget.dialog.TypeADialog;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.belrador.widget.NormalFilterItemView;
import com.altavio.youxuetong.R;
import com.pelviza.adapter.ReportLoseStudentAdapter;
import com.pelviza.bean.Grade;
import com.pelviza.bean.ReportLoseStudent;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 挂失
 */
public class ReportLoseActivity extends BaseActivity implements View.OnClickListener, TextWatcher, PopupWindow.OnDismissListener, NormalFilterItemView.OnItemSelectedListener, PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    /**
     * 年级和班级选择类型
     */
    private static final int SELECT_TYPE_GRADE = 1;//选择年级
    /**
     * Stored in mSelectType so that onItemSelected knows whether a popup choice updates the grade
     * index or the class index.
     */
    private static final int SELECT_TYPE_CLASS = 2;//选择班级
    /**
     * The FUNC_TYPE values are passed with each request and come back as msg.what in
     * handlerRequestResult, so they must not equal the status codes 100, 300 and 600 that the same
     * switch handles.
     */
    private static final int FUNC_TYPE_GET_CLASS = 1;//获取班级
    private static final int FUNC_TYPE_REFRESH = 2;//获取列表--刷新
    private static final int FUNC_TYPE_LOAD_MORE = 3;//获取列表--加载更多
    private static final int FUNC_TYPE_REPORT_LOSE = 4;//挂失


    /**
     * Sent as the page size and also used as the end-of-data test: a page with fewer rows, e.g. 7,
     * turns off pull-up loading.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * 控件
     */
    private LinearLayout mSearchLl;//输入搜索内容控件
    private EditText mInputEt;
    private ImageView mClearInputIv;//清除输入内容

    private TextView mToSearchTv;//文字提示去搜索
    private LinearLayout mGradeClassLl;//年级和班级控件
    private TextView mGradeTv, mClassTv;//年级和班级名
    private ImageView mChooseGradeIv, mChooseClassIv;//年级向下图标和班级向下图标
    private FrameLayout mChooseGradeFl, mChooseClassFl;//年级和班级
    private PopupWindow mPopupWindow;//下拉列表
    private PullToRefreshLayout mRefreshLayout;//下拉刷新和上拉加载更多
    private PullListView mListView;//学生列表
    /**
     * 数据
     */
    private ReportLoseStudentAdapter mAdapter;//学生列表适配器
    /**
     * The committed search text. Only search() changes it, so text typed but never searched is not
     * sent.
     */
    private String mInputText = "";//输入搜索的文字内容
    /**
     * The same list instance is given to the adapter, and its size is the offset sent when loading
     * more.
     */
    private List<ReportLoseStudent> mDataList = new ArrayList<>();
    /**
     * Filled when the grade/class reply is parsed. A grade whose isEmpty() returns true is left
     * out.
     */
    private List<Grade> mGradeList = new ArrayList<>();//老师管理班级年级的列表
    /**
     * Built from mGradeList in the same order, so an index picked in the grade popup is directly a
     * valid mGradeIndex.
     */
    private List<String> mGradeNameList = new ArrayList<>();//年级名称的列表
    private int mGradeIndex = 0;//当前年级在列表中的位置
    /**
     * Index into the current grade's class list. It is reset to 0 whenever a grade is chosen.
     */
    private int mClassIndex = 0;//当前班级在列表中的位置
    private int mSelectType = 0;//年级班级选择类型  1选择年级  2选择班级
    /**
     * All three requests post their progress and results to this handler, which hands them to
     * handlerRequestResult.
     */
    private WeakRequestHandler mRequestHandler = new WeakRequestHandler(this);

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows the clear icon only while the field holds text. An empty field hides it but keeps
        // its space (INVISIBLE).
        if (s.toString().length() > 0) {
            mClearInputIv.setVisibility(View.VISIBLE);
        } else {
            mClearInputIv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before getClassList, because its result handler writes to the grade
        // and class text views and the refresh layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_lose);
        initTopBar();
        initView();
        getClassList();

    }

    @Override
    public void onBackPressed() {
        // While the search overlay is open, Back closes it instead of leaving the screen.
        if (mSearchLl.getVisibility() == View.VISIBLE) {//输入搜索内容页面
            exitSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_toSearch:
                toSearch();
                break;
            case R.id.fl_chooseGrade://选择年级
                select(SELECT_TYPE_GRADE, mGradeNameList, mGradeIndex);
                break;
            case R.id.fl_chooseClass://选择班级
                // The class popup lists the classes of the currently chosen grade, with the
                // current class preselected.
                select(SELECT_TYPE_CLASS, mGradeList.get(mGradeIndex).getClassNameList(), mClassIndex);
                break;
            case R.id.tv_reportLose://挂失
                reportLose();
                break;
            case R.id.iv_exitSearch://退出输入内容页面
                exitSearch();
                break;
            case R.id.iv_clearInput://清除输入内容
                clearInput();
                break;
            case R.id.tv_search://搜索
                search();
                break;
        }
    }

    private void initTopBar() {
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        //左侧按钮
        View leftButton = topNavigationBar.getLeftButton();
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportLoseActivity.this.finish();
            }
        });
        leftButton.setVisibility(View.VISIBLE);
        //标题
        topNavigationBar.setTitleText(getResources().getString(R.string.function_report_lose));
        //右侧按钮
        topNavigationBar.getRightButton().setVisibility(View.GONE);
        //底部分割线
        topNavigationBar.getViewLine().setVisibility(View.VISIBLE);
    }

    /**
     * 初始化页面控件
     */
    private void initView() {
        LinearLayout toSearchLl = (LinearLayout) findViewById(R.id.ll_toSearch);
        toSearchLl.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(5), Color.parseColor("#f5f5f5"), DisplayUtil.dip2px(1), Color.parseColor("#f1f1f1")));
        toSearchLl.setOnClickListener(this);
        mToSearchTv = (TextView) findViewById(R.id.tv_toSearch);

        mGradeClassLl = (LinearLayout) findViewById(R.id.ll_gradeClass);
        mGradeTv = (TextView) findViewById(R.id.tv_grade);
        mChooseGradeFl = (FrameLayout) findViewById(R.id.fl_chooseGrade);
        mChooseGradeIv = (ImageView) findViewById(R.id.iv_chooseGrade);
        mClassTv = (TextView) findViewById(R.id.tv_class);
        mChooseClassFl = (FrameLayout) findViewById(R.id.fl_chooseClass);
        mChooseClassIv = (ImageView) findViewById(R.id.iv_chooseClass);

        //下拉刷新和上拉加载更多
        mRefreshLayout = findViewById(R.id.pullToRefreshLayout);
        mRefreshLayout.setOnRefreshListener(this);

        //列表
        mListView = findViewById(R.id.pullListView);
        mListView.setOnItemClickListener(this);
        mAdapter = new ReportLoseStudentAdapter(this, mDataList);
        mListView.setAdapter(mAdapter);
        // Pull-up loading stays off until a refresh returns a full page.
        mListView.setPullUpEnable(false);

        TextView reportLoseTv = findViewById(R.id.tv_reportLose);
        reportLoseTv.setBackgroundDrawable(SelectorUtil.createSelector(this, R.color.green_main_new, R.color.green_main_new_pressed, DisplayUtil.dip2px(4.5f)));
        reportLoseTv.setOnClickListener(this);

        mSearchLl = (LinearLayout) findViewById(R.id.ll_search);
        findViewById(R.id.iv_exitSearch).setOnClickListener(this);
        findViewById(R.id.ll_input).setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(5), Color.parseColor("#ececec"), 0, Color.parseColor("#ececec")));
        mInputEt = (EditText) findViewById(R.id.et_input);
        mInputEt.addTextChangedListener(this);
        mClearInputIv = (ImageView) findViewById(R.id.iv_clearInput);
        mClearInputIv.setOnClickListener(this);

        findViewById(R.id.tv_search).setOnClickListener(this);
    }

    /**
     * 获取年级和班级列表
     */
    private void getClassList() {
        // The request body is a JSON-like string written with single quotes and built by
        // concatenation.
        final String requestStr = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";

        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject object) throws Exception {
                // Both lists are cleared only when the reply has a gradeList. Otherwise the
                // earlier contents are kept.
                if (object.has("gradeList")) {
                    mGradeList.clear();
                    mGradeNameList.clear();
                    JSONArray jsonArray = object.getJSONArray("gradeList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Grade grade = new Grade(jsonArray.getJSONObject(i));
                        if (!grade.isEmpty()) {
                            mGradeList.add(grade);
                        }
                    }
                    //年级数据
                    for (Grade grade : mGradeList) {
                        mGradeNameList.add(grade.getName());
                    }
                }
                // Returns an empty bundle. The result handler reads mGradeList directly instead.
                return new Bundle();
            }
        };
        RequestUtil.getRequestData(mRequestHandler, "pinganTea/cardReportLoss/getClass", requestStr, FUNC_TYPE_GET_CLASS, listener);
    }

    /**
     * 获取挂失列表
     */
    public void loadData(final int funcType) {
        // With no grades there is no class to query. Both the refresh and load-more indicators are
        // ended as failed, because the caller may be either one.
        if (mGradeList.isEmpty()) {
            loadFailure();
            return;
        }
        String gradeId = mGradeList.get(mGradeIndex).getId();
        // Looks up the class at mClassIndex in the chosen grade's class list, cast to Grade.Class
        // to read its id.
        String classId = ((Grade.Class) mGradeList.get(mGradeIndex).getClassList().get(mClassIndex)).getId();

        final String requestStr = "{" +
                "'roleId':'" + RequestUtil.getRoleId() + "'," +
                "'roleType':'" + RequestUtil.getRoleType() + "'," +
                "'gradeId':'" + gradeId + "'," +
                "'classId':'" + classId + "'," +
                "'name':" + JSONObject.quote(mInputText) + "," +
                "'pageSize':'" + PAGE_SIZE + "'," +
                "'lastCount':'" + (funcType == FUNC_TYPE_REFRESH ? 0 : mDataList.size()) + "'" +
                "}";

        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject object) throws Exception {
                Bundle bundle = new Bundle();
                ArrayList<ReportLoseStudent> studentList = new ArrayList<>();
                if (object.has("stuList")) {
                    JSONArray jsonArray = object.getJSONArray("stuList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        studentList.add(new ReportLoseStudent(jsonArray.getJSONObject(i)));
                    }
                }
                // The parsed page travels under "dataList" to the FUNC_TYPE_REFRESH or
                // FUNC_TYPE_LOAD_MORE branch of handlerRequestResult.
                bundle.putSerializable("dataList", studentList);
                return bundle;
            }
        };
        RequestUtil.getRequestData(mRequestHandler, "pinganTea/cardReportLoss/getStuList", requestStr, funcType, listener);
    }

    /**
     * 数据加载失败
     */
    private void loadFailure() {
        // Both calls are made because this runs without knowing whether a refresh or a load-more
        // was pending.
        mRefreshLayout.refreshFinish(false);
        mRefreshLayout.loadMoreFinish(false);
    }

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        Bundle bundle = msg.getData();
        final List<ReportLoseStudent> dataList;
        switch (msg.what) {
            // Only the grade/class request and the loss report open a progress dialog here. Code
            // that triggers a refresh opens its own dialog before calling onRefresh.
            case 100://正在加载数据
                int loadType = (int) msg.obj;
                if (loadType == FUNC_TYPE_GET_CLASS) {//获取班级列表
                    RequestUtil.showDialog(this, "正在加载…");
                } else if (loadType == FUNC_TYPE_REPORT_LOSE) {//挂失
                    RequestUtil.showDialog(this, "正在操作…");
                }
                break;
            case FUNC_TYPE_GET_CLASS:
                // An empty grade list leaves the grade and class selectors without click
                // listeners, so no list request is ever made.
                if (mGradeList.size() > 0) {
                    //显示年级和班级的名称控件
                    chooseGradeComplete();
                    mChooseGradeFl.setOnClickListener(this);
                    mChooseClassFl.setOnClickListener(this);
                    //加载数据
                    RequestUtil.showDialog(this, "正在加载…");
                    onRefresh(mRefreshLayout);
                } else {
                    Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
                }
                break;
            case FUNC_TYPE_REFRESH://刷新列表
                // A refresh replaces all rows. Load more, below, appends to them instead.
                dataList = (List<ReportLoseStudent>) bundle.getSerializable("dataList");
                mDataList.clear();
                mDataList.addAll(dataList);
                mAdapter.updateListView(mDataList);
                // Example: a refresh returning 10 rows enables pull-up, and a later load-more
                // returning 4 disables it again.
                if (dataList.size() < PAGE_SIZE) {//没有更多数据了
                    mListView.setPullUpEnable(false);
                } else {
                    mListView.setPullUpEnable(true);
                }
                mRefreshLayout.refreshFinish(true);
                break;
            case FUNC_TYPE_LOAD_MORE://加载更多
                dataList = (List<ReportLoseStudent>) bundle.getSerializable("dataList");
                mDataList.addAll(dataList);
                mAdapter.updateListView(mDataList);
                if (dataList.size() < PAGE_SIZE) {//没有更多数据了
                    mListView.setPullUpEnable(false);
                } else {
                    mListView.setPullUpEnable(true);
                }
                mRefreshLayout.loadMoreFinish(true);
                break;
            case FUNC_TYPE_REPORT_LOSE:
                // The server's state text is shown whatever the outcome. Only a "success" result
                // reloads the list, so that reported students show their new status.
                String result = bundle.getString("result", "");
                String state = bundle.getString("state", "");
                new AlertDialog.Builder(this).setTitle("提示").setMessage(state).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                if ("success".equals(result)) {
                    RequestUtil.showDialog(this, "正在加载…");
                    onRefresh(mRefreshLayout);
                }
                break;
            // Both failure codes end the pull indicators the same way.
            case 300://数据加载失败
            case 600:
                loadFailure();
                break;
        }
    }

    /**
     * 选择年级完成
     */
    private void chooseGradeComplete() {
        // Choosing a grade resets the class to the first one, so that mClassIndex never points
        // past the new grade's class list.
        String name = mGradeList.get(mGradeIndex).getName();
        mGradeTv.setText(name);
        mClassIndex = 0;
        chooseClassComplete();
    }

    private void chooseClassComplete() {
        String name = ((Grade.Class) mGradeList.get(mGradeIndex).getClassList().get(mClassIndex)).getName();
        mClassTv.setText(name);
    }

    /**
     * Turns the matching arrow upward, records which selector is open, and builds a new popup each
     * time with the given names and preselected index.
     */
    private void select(int selectType, List<String> dataList, int selectIndex) {
        switch (selectType) {
            case SELECT_TYPE_GRADE:
                mChooseGradeIv.setImageResource(R.drawable.image_up_green_consume);
                break;
            case SELECT_TYPE_CLASS:
                mChooseClassIv.setImageResource(R.drawable.image_up_green_consume);
                break;
        }
        mSelectType = selectType;
        View popWindow = View.inflate(this, R.layout.popup_window_consume_statistics, null);
        NormalFilterItemView view = (NormalFilterItemView) popWindow.findViewById(R.id.normalFilterItemView);
        view.setData(dataList);
        view.configGridView(3, 30, 10);
        view.setSelectIndex(selectIndex);

        // mPopupWindow always holds the popup shown last, which onItemSelected and the Back key
        // handler dismiss.
        mPopupWindow = new PopupWindow(popWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //点击外部可消失
        mPopupWindow.setOutsideTouchable(true);
        //显示在年级班级控件下方
        mPopupWindow.showAsDropDown(mGradeClassLl);
        //消失监听
        mPopupWindow.setOnDismissListener(this);
        //按下返回键关闭
        popWindow.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back closes the popup and consumes the key, so the activity's onBackPressed does
                // not also run.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mPopupWindow.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        view.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(int index) {
        // The popup is closed first. Any pick then reloads page one, even if the same index is
        // picked again.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        switch (mSelectType) {
            case SELECT_TYPE_GRADE:
                mGradeIndex = index;
                chooseGradeComplete();
                break;
            case SELECT_TYPE_CLASS:
                mClassIndex = index;
                chooseClassComplete();
                break;
        }
        //加载数据
        RequestUtil.showDialog(this, "正在加载…");
        onRefresh(mRefreshLayout);
    }

    @Override
    public void onDismiss() {
        // Resets both arrows because this method does not know which selector opened the popup.
        mChooseGradeIv.setImageResource(R.drawable.image_down_consume);
        mChooseClassIv.setImageResource(R.drawable.image_down_consume);
    }

    /**
     * 挂失  先弹出弹框
     */
    private void reportLose() {
        // Builds the confirmation text from the first three checked students and adds "……" once a
        // fourth is found. All checked codes are joined with commas. Example: checked A, B, C, D,
        // E gives "您确认为A、B、C……挂失学生卡么？" and the codes "a,b,c,d,e".
        StringBuilder sb = new StringBuilder();
        final StringBuilder sbStuCode = new StringBuilder();
        sb.append("您确认为");
        int selectCount = 0;
        for (ReportLoseStudent stu : mDataList) {
            if (stu.isChecked()) {
                if (selectCount <= 3) {
                    if (selectCount == 3) {
                        sb.append("……");
                    } else if (selectCount > 0) {
                        sb.append("、").append(stu.getClassName()).append(stu.getName());
                    } else {
                        sb.append(stu.getClassName()).append(stu.getName());
                    }
                }
                if (selectCount > 0) {
                    sbStuCode.append(",");
                }
                sbStuCode.append(stu.getCode());
                selectCount++;
            }
        }
        sb.append("挂失学生卡么？");
        // With nothing checked, no dialog is shown and nothing is sent.
        if(selectCount == 0){
            return;
        }
        TypeADialog dialog = new TypeADialog(ReportLoseActivity.this);
        dialog.setTitleText("提示");
        dialog.setContentText(sb.toString());
        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends the codes joined with commas only after the user confirms.
                reportLoseRequest(sbStuCode.toString());
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 挂失请求
     */
    private void reportLoseRequest(String stuCodes) {
        // The joined codes travel as a single string field, stuCodes.
        final String requestStr = "{" +
                "'roleId':'" + RequestUtil.getRoleId() + "'," +
                "'roleType':'" + RequestUtil.getRoleType() + "'," +
                "'stuCodes':'" + stuCodes + "'" +
                "}";

        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject object) throws Exception {
                Bundle bundle = new Bundle();
                if (object.has("result")) {
                    bundle.putString("result", object.getString("result"));
                }
                if (object.has("state")) {
                    bundle.putString("state", object.getString("state"));
                }
                return bundle;
            }
        };
        // The reply arrives in handlerRequestResult as FUNC_TYPE_REPORT_LOSE, with result and
        // state taken from the JSON keys that are present.
        RequestUtil.getRequestWithErrorData(mRequestHandler, "pinganTea/cardReportLoss/submit", requestStr, FUNC_TYPE_REPORT_LOSE, listener);
    }

    /**
     * 去搜索
     */
    private void toSearch() {
        mSearchLl.setVisibility(View.VISIBLE);
        // Reopens the overlay showing the last committed search and puts the cursor at its end, or
        // hides the clear icon if there is none.
        if(!TextUtils.isEmpty(mInputText)){
            mInputEt.setText(mInputText);
            mInputEt.setSelection(mInputText.length());
            mClearInputIv.setVisibility(View.VISIBLE);
        }else{
            mClearInputIv.setVisibility(View.GONE);
        }
        mInputEt.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mInputEt, 0);
    }

    /**
     * 退出搜索
     */
    private void exitSearch() {
        // Only hides the overlay and the keyboard. Text typed but not searched stays in the field,
        // and mInputText is unchanged.
        mSearchLl.setVisibility(View.GONE);
        mInputEt.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInputEt.getWindowToken(), 0);
    }

    /**
     * 清除输入框
     */
    private void clearInput() {
        // Clears only the field. The committed search still applies until search() runs.
        mInputEt.setText("");
        mClearInputIv.setVisibility(View.INVISIBLE);
    }

    /**
     * 搜索
     */
    private void search() {
        // Commits the field text as the filter and updates the hint shown on the search bar: the
        // placeholder text in the light color when empty, or the search text in the darker color.
        mInputText = mInputEt.getText().toString();
        if (TextUtils.isEmpty(mInputText)) {
            mInputText = "";
        }
        exitSearch();
        if(TextUtils.isEmpty(mInputText)){
            mToSearchTv.setText("搜索“学生姓名”");
            mToSearchTv.setTextColor(getResources().getColor(R.color.gray_text));
        }else{
            mToSearchTv.setText(mInputText);
            mToSearchTv.setTextColor(getResources().getColor(R.color.gray_text_deep));
        }
        //加载数据
        if (mGradeList.isEmpty()) {
            return;
        }
        RequestUtil.showDialog(this, "正在加载…");
        onRefresh(mRefreshLayout);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Runs both for the pull-down gesture and directly from code after a grade, class, search
        // or loss report.
        loadData(FUNC_TYPE_REFRESH);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Runs only while pull-up is enabled, which is after a full page has arrived.
        loadData(FUNC_TYPE_LOAD_MORE);
    }

    /**
     * Starts this screen from the given context. No extras are needed.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, ReportLoseActivity.class);
        context.startActivity(intent);
    }
}
