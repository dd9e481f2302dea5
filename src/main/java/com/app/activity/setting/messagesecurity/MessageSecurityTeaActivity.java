/*
 * Shows a pageable list of card-swipe records fetched from the server, plus a slide-in filter
 * panel that narrows them by grade, class, time slot, swipe status, student name and date range.
 * onCreate builds the views. initData then restores the last saved filter from SPUtils, requests
 * the grade and class tree, and requests the first page of records. The handler cases matching
 * those request types fill the grade and class grids or merge the page held in tempRecordArray
 * into the list. Until a query has been run, records come from a separate endpoint covering today
 * from 06:00 to now. Pressing query validates the name, fetches records with the current filter,
 * hides the panel and saves every filter field under keys prefixed with the role id and role type.
 */
package com.app.activity.setting.messagesecurity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.adapter.MessageSecurityGridViewAdapter;
import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.util.DateNowFormat;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.gartatra.util.ServerToast;
import com.tortator.adapter.RecordListViewAdapter;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.util.NoDoubleClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the panel rows, date fields and buttons. It is also the date
 * listener that marks a custom range, the pull-to-refresh listener that drives paging, and the
 * statistics reporter used on entry and exit.
 */
public class MessageSecurityTeaActivity extends BaseActivity implements View.OnClickListener, SettingDateListener,PullToRefreshLayout.OnRefreshListener,AppStatistics {

    private static final String TAG = "MessageSecurityTeaActivity";
    /**
     * Passed to every request so completions reach handlerRequestResult; it is also given to
     * HomePageHelper in the constructor.
     */
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    /**
     * A new dialog is created each time a message with what 100 and obj 2 arrives, and closed on
     * what 200, 300 or 600. The null check there covers a close that comes before any dialog was
     * shown.
     */
    private ProgressDialog progressDialog;
    private EditText edtSelectName;
    private LinearLayout lyCardRecord,lySelect;
    private TopNavigationBar topNavigationBar;
    private GridView gridViewGrade, gridViewClass, gridViewTime, gridViewStatus;
    private List<String> labelListTime, labelListStatus, labelListGrade,labelListClass;
    private MessageSecurityGridViewAdapter labelGradeAdapter,labelClassAdapter, labelTimeAdapter, labelStatusAdapter;
    private RelativeLayout rlSelectGrade,rlSelectClass,rlGrade,rlClass;
    private PullListView listViewSecurityRecord;
    private PullToRefreshLayout mRefreshLayout;
    /**
     * These message codes are also the request types passed to RequestUtil.getRequestData, and
     * handlerRequestResult switches on the same values: 1 for the grade tree, 2 for the first page
     * of a new query, 3 for the next page, 4 for a pull-down refresh.
     */
    private static final int REFRESH_COMPLETE = 4;
    private final int LOAD_INIT_INFO = 1;
    private EditText edtInputDate, edtInputEndDate;
    private TextView txtReset, txtQuery;
    /**
     * Track whether the class and grade grids are expanded. onClick flips them, and onReset uses
     * them to collapse an open grid by simulating a click.
     */
    private boolean isOpenClass = false;
    private boolean isOpenGrade = false;
    private ImageView imgSelectGrade, imgSelectClass;
    private HomePageHelper helper;
    /**
     * Initial text only; each of onInit's three branches overwrites both strings before a query
     * reads the date fields, and they also seed the date picker in setTime.
     */
    private String initStartDateTime = "2013年9月3日 14:44";
    private String initEndDateTime = "2013年9月3日 14:44";
    private final int LOAD_COMPLETE = 2;
    private final int LOAD_MORE_COMPLETE = 3;
    /**
     * Set true when a pull gesture starts a request, and back to false in onLoad once the record
     * reply is handled.
     */
    private boolean isLoadingData = false;
    /**
     * Sent as pageItems. A reply with at least this many rows is taken to mean more may exist,
     * which keeps pull-up loading enabled.
     */
    private int pageSize = 30;
    private List<Object> mRecordList;
    /**
     * Holds the rows parsed by the latest record request's onParse until handlerRequestResult
     * merges them into mRecordList. Refresh and first-page replies set it back to null after
     * merging.
     */
    List<Object> tempRecordArray;

    private RecordListViewAdapter mAdapter;
    /**
     * Swipe status filter: empty for any, "1" for swiped, "0" for not swiped, as set by the status
     * grid.
     */
    private String isRecord = "";
    /**
     * In/out code sent as type: empty for none, "1" for the two entry slots and "2" for the two
     * leave slots.
     */
    private String inoutType = "";
    /**
     * Position of the chosen time slot, 0 to 3, or -1 for none. It is saved so onInit can reselect
     * the same cell and rebuild inoutType.
     */
    private int type = -1;
    /**
     * Indexes into the decorated spinnerGrades list and into that grade's class list. They are
     * saved so the grids can be reselected after the grade tree reloads.
     */
    private int classPosition, gradePosition;
    /**
     * Server ids of the chosen grade and class; -1 means all and leaves that field empty in the
     * query.
     */
    private int gradeId, classId;
    /**
     * Grade tree parsed from the server. onParse replaces the whole list, and the LOAD_INIT_INFO
     * case then inserts the 全部 entries in place.
     */
    List<SpinnerGrade> spinnerGrades;
    /**
     * isFirst stays true until the first query and selects the default endpoint and today's
     * window. isReset records that the last action cleared the filter; any later selection sets it
     * false again.
     */
    private boolean isFirst, isReset;
    /**
     * Tell onInit where the saved date range came from: isTime for a range picked by hand,
     * isInOutType for one derived from a time slot. When both are false, the range defaults to
     * today from 00:00 to now.
     */
    private boolean isTime, isInOutType;
    /**
     * Preference key suffixes. Each is prefixed with the role id plus role type, so every role
     * keeps its own saved filter.
     */
    private static final String MESSAGE_SECURITY_FROMTIME = "MESSAGE_SECURITY_FROMTIME";
    private static final String MESSAGE_SECURITY_ENDTIME = "MESSAGE_SECURITY_ENDTIME";
    private static final String MESSAGE_SECURITY_NAME = "MESSAGE_SECURITY_NAME";
    private static final String MESSAGE_SECURITY_GRADE = "MESSAGE_SECURITY_GRADE";
    private static final String MESSAGE_SECURITY_CLASS = "MESSAGE_SECURITY_CLASS";
    private static final String MESSAGE_SECURITY_INOUTTYPE = "MESSAGE_SECURITY_INOUTTYPE";
    private static final String MESSAGE_SECURITY_ISRECORD = "MESSAGE_SECURITY_ISRECORD";
    private static final String MESSAGE_SECURITY_ISRESET = "MESSAGE_SECURITY_ISRESET";
    private static final String MESSAGE_SECURITY_GRADEID = "MESSAGE_SECURITY_GRADEID";
    private static final String MESSAGE_SECURITY_CLASSID = "MESSAGE_SECURITY_CLASSID";
    private static final String MESSAGE_SECURITY_ISFIRST = "MESSAGE_SECURITY_ISFIRST";
    private static final String MESSAGE_SECURITY_ISININOUTTYPE = "MESSAGE_SECURITY_ISININOUTTYPE";
    private static final String MESSAGE_SECURITY_ISTIME = "MESSAGE_SECURITY_ISTIME";

    /**
     * The LOAD_* and REFRESH_COMPLETE cases use data that the matching request's onParse left in
     * spinnerGrades or tempRecordArray. The numeric cases only show or close the progress dialog.
     */
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {

            case LOAD_INIT_INFO:
                // Adds a 全部 class with id -1 in front of the classes of any grade that has more
                // than one class. When there is more than one grade, it also adds a 全部 grade with
                // id -1 and no classes in front of the grades. For example, two grades with three
                // classes and one class become three grades; the first real grade grows to four
                // classes and the single class stays alone.
                for (int i=0; i<spinnerGrades.size(); i++){
                    List<SpinnerClass> classes = spinnerGrades.get(i).getSpinnerClasses();
                    if (classes.size() > 1){
                        SpinnerClass allClass = new SpinnerClass();
                        allClass.setId(-1);
                        allClass.setName("全部");
                        classes.add(0, allClass);
                    }
                }
                if (spinnerGrades.size() > 1){
                    SpinnerGrade allGrade = new SpinnerGrade();
                    allGrade.setGradeId(-1);
                    allGrade.setGradeName("全部");
                    allGrade.setSpinnerClasses(new ArrayList<SpinnerClass>());
                    spinnerGrades.add(0, allGrade);
                }
                // Grade labels now line up with spinnerGrades indexes, which the grade click
                // handler relies on when it reads spinnerGrades.get(position).
                for (int i=0; i<spinnerGrades.size(); i++){
                    labelListGrade.add(spinnerGrades.get(i).getGradeName());
                }
                // gradePosition comes from preferences, so it is used only while it is still a valid
                // index into the decorated spinnerGrades list. For example, a saved 2 needs at least
                // three grades, counting "全部".
                if (gradePosition < spinnerGrades.size()){
                    for (int i=0; i<spinnerGrades.get(gradePosition).getSpinnerClasses().size(); i++){
                        labelListClass.add(spinnerGrades.get(gradePosition).getSpinnerClasses().get(i).getName());
                    }
                }
                // More than six items shows the expand arrow for that grid. The class check counts
                // labels for the restored grade only.
                if (spinnerGrades.size() > 6){
                    imgSelectGrade.setVisibility(View.VISIBLE);
                }
                if (labelListClass.size() > 6){
                    imgSelectClass.setVisibility(View.VISIBLE);
                }
                // The saved reset flag picks the restore path. Before any query, nothing is
                // selected and the class row is hidden. After a saved reset, the whole filter is
                // cleared. Otherwise, the saved grade and class positions are marked.
                isReset = (boolean) SPUtils.get(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType()+MESSAGE_SECURITY_ISRESET,false);
                if (isFirst){
                    labelGradeAdapter.setSelectId(-1);
                    labelGradeAdapter.notifyDataSetChanged();
                    rlClass.setVisibility(View.GONE);
                }else {
                    if (isReset){
                        onReset();
                    }else {
                        // A saved all-grades choice has no class list to show, so the class row
                        // stays hidden.
                        if (gradeId == -1){
                            rlClass.setVisibility(View.GONE);
                        }
                        labelGradeAdapter.setSelectId(gradePosition);
                        labelGradeAdapter.notifyDataSetChanged();
                        labelClassAdapter.setSelectId(classPosition);
                        labelClassAdapter.notifyDataSetChanged();
                    }
                }
                break;


            // A pull-down refresh replaces the list with the new first page. Pull-up stays enabled
            // only if that page was full: 30 or more rows enables it, 12 rows disables it.
            case REFRESH_COMPLETE:

                if (tempRecordArray != null) {
                    mRecordList.clear();
                    mRecordList.addAll(tempRecordArray);
                    mAdapter.updateListView(mRecordList);
                    tempRecordArray = null;
                }
                onLoad();
                if (mRecordList.size() >= 0){
                    Log.i("数量：", mRecordList.size() + "");
                }
                if (mRecordList.size() >= pageSize) {
                    listViewSecurityRecord.setPullUpEnable(true);
                } else {
                    listViewSecurityRecord.setPullUpEnable(false);
                }
                break;

            // Appends the next page and scrolls so the first new row is on top. With 30 rows shown
            // and 12 arriving, the list grows to 42 and the selection goes to 42 minus 12,
            // position 30. Unlike the other cases, keeping pull-up on depends on the size of this
            // page, not of the whole list.
            case LOAD_MORE_COMPLETE:

                if (tempRecordArray != null) {
                    mRecordList.addAll(tempRecordArray);
                    mAdapter.updateListView(mRecordList);
                    listViewSecurityRecord.setSelection(mRecordList.size()
                            - tempRecordArray.size());
                }
                onLoad();
                if (tempRecordArray != null && tempRecordArray.size() >= pageSize) {
                    listViewSecurityRecord.setPullUpEnable(true);
                    Log.i("数量：", mRecordList.size() + "");
                } else {
                    listViewSecurityRecord.setPullUpEnable(false);
                    Log.i("数量：", mRecordList.size() + "");
                }
                break;

            // Handles the first page of the opening load and of each query the same way as a
            // refresh. When no parsed rows were left, the shown list stays as it is.
            case LOAD_COMPLETE:

                if (tempRecordArray != null) {
                    mRecordList.clear();
                    mRecordList.addAll(tempRecordArray);
                    mAdapter.updateListView(mRecordList);
                    tempRecordArray = null;
                }
                onLoad();
                if (mRecordList.size() >= 0){
                    Log.i("数量：", mRecordList.size() + "");
                }
                if (mRecordList.size() >= pageSize) {
                    listViewSecurityRecord.setPullUpEnable(true);
                } else {
                    listViewSecurityRecord.setPullUpEnable(false);
                }
                break;


            // Only an obj of 2 opens the dialog; any other obj with what 100 does nothing.
            case 100:
                if ((Integer) msg.obj == 2)
                    showProgressDialog();
                break;
            // Each of these codes closes the dialog if one was created.
            case 300:
            case 600:
            case 200:
                if (progressDialog != null)
                    progressDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * statsSend needs helper, which the constructor creates. initData must follow initView because
     * it fills views and adapters that initView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.en_activity_training_camp_test_record);
        statsSend();
        initView();
        initData();
    }


    /**
     * Finds every view, creates the four label grids and their adapters, and wires all listeners.
     * The grade and class label lists start empty and are filled when the grade tree arrives.
     */
    public void initView() {
        topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.getTitleTextView().setText("刷卡记录");
        topNavigationBar.getRightButton().setText("筛选");
        topNavigationBar.getRightButton().setTextColor(getResources().getColor(R.color.eng_txt_black));
        topNavigationBar.getRightButton().setVisibility(View.VISIBLE);
        edtSelectName = (EditText) findViewById(R.id.edt_select_name);
        lyCardRecord = (LinearLayout) findViewById(R.id.ly_card_record);
        lyCardRecord.setVisibility(View.VISIBLE);
        imgSelectGrade = (ImageView) findViewById(R.id.img_select_grade);
        imgSelectClass = (ImageView) findViewById(R.id.img_select_class);

        lySelect = (LinearLayout) findViewById(R.id.ly_label);
        // The left button reports the exit to statistics before finishing; the right button slides
        // the filter panel in.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statsUpdate();
                finish();
            }
        };
        topNavigationBar.getLeftButton().setOnClickListener(click);
        View.OnClickListener click1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPop();
            }
        };
        topNavigationBar.getRightButton().setOnClickListener(click1);

        lySelect.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View noDoubleClickView) {
                onBack();
            }
        });

        gridViewGrade = (GridView) findViewById(R.id.grid_view_select_grade);
        gridViewClass = (GridView) findViewById(R.id.grid_view_select_class);
        gridViewTime = (GridView) findViewById(R.id.grid_view_select_time);
        gridViewStatus = (GridView) findViewById(R.id.grid_view_select_status);
        labelListTime = new ArrayList<String>();
        labelListStatus = new ArrayList<String>();
        labelListGrade = new ArrayList<String>();
        labelListClass = new ArrayList<String>();

        // This label order fixes the positions read by the time and status click handlers below.
        // The saved type and isRecord values are restored against the same order.
        labelListTime.add("上午入校");
        labelListTime.add("上午离校");
        labelListTime.add("下午入校");
        labelListTime.add("下午离校");
        labelListStatus.add("已刷卡");
        labelListStatus.add("未刷卡");
        labelTimeAdapter = new MessageSecurityGridViewAdapter(MessageSecurityTeaActivity.this, labelListTime);
        labelStatusAdapter = new MessageSecurityGridViewAdapter(MessageSecurityTeaActivity.this, labelListStatus);
        labelGradeAdapter = new MessageSecurityGridViewAdapter(MessageSecurityTeaActivity.this, labelListGrade);
        labelClassAdapter = new MessageSecurityGridViewAdapter(MessageSecurityTeaActivity.this, labelListClass);
        gridViewTime.setAdapter(labelTimeAdapter); // 设置适配器
        gridViewStatus.setAdapter(labelStatusAdapter); // 设置适配器
        gridViewGrade.setAdapter(labelGradeAdapter); // 设置适配器
        gridViewClass.setAdapter(labelClassAdapter); // 设置适配器
        txtReset = (TextView) findViewById(R.id.txt_reset);
        txtQuery = (TextView) findViewById(R.id.txt_query);
        txtReset.setBackgroundDrawable(SelectorUtil.createSelector(this, R.color.yellow_alphabet_normal, R.color.yellow_alphabet_pressed, 0));
        txtQuery.setBackgroundDrawable(SelectorUtil.createSelector(this, R.color.green_alphabet_normal, R.color.green_alphabet_pressed, 0));
        txtReset.setOnClickListener(this);
        txtQuery.setOnClickListener(this);
        imgSelectGrade.setOnClickListener(this);

        rlSelectGrade = (RelativeLayout) findViewById(R.id.rl_select_grade);
        rlSelectClass = (RelativeLayout) findViewById(R.id.rl_select_class);
        rlSelectGrade.setOnClickListener(this);
        rlSelectClass.setOnClickListener(this);
        rlGrade = (RelativeLayout) findViewById(R.id.rl_grade);
        rlClass = (RelativeLayout) findViewById(R.id.rl_class);
        //设置年级项点击监听
        gridViewGrade.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            gradePosition  = position;
            gradeId = spinnerGrades.get(position).getGradeId();
            classId = -1;
            labelGradeAdapter.setSelectId(position);
            labelGradeAdapter.notifyDataSetChanged();

            if (gradeId == -1){
                rlClass.setVisibility(View.GONE);
            } else {
                rlClass.setVisibility(View.VISIBLE);
                labelListClass.clear();
                for (int i = 0; i<spinnerGrades.get(position).getSpinnerClasses().size(); i++){
                    SpinnerClass itemClass = spinnerGrades.get(position).getSpinnerClasses().get(i);
                    labelListClass.add(itemClass.getName());
                }
                labelClassAdapter.setSelectId(-1);
                labelClassAdapter.notifyDataSetChanged();
            }
            // The arrow depends on the class count of the chosen grade, so the 全部 grade, which has
            // no classes, always hides it.
            if (spinnerGrades.get(position).getSpinnerClasses().size() > 6){
                imgSelectClass.setVisibility(View.VISIBLE);
            } else {
                imgSelectClass.setVisibility(View.GONE);
            }
            isOpenClass = false;
            imgSelectClass.setImageResource(R.drawable.icon_down_green);
            labelClassAdapter.setOpen(false);
            labelClassAdapter.notifyDataSetChanged();
            isReset = false;
            }
        });
        //设置班级项点击监听
        gridViewClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                classPosition = position;
                classId = spinnerGrades.get(gradePosition).getSpinnerClasses().get(position).getId();
                labelClassAdapter.setSelectId(position);
                labelClassAdapter.notifyDataSetChanged();
                isReset = false;
            }
        });
        // Each slot fills the date fields with a window for today and sets the in/out code.
        // Positions 0 and 2 are entry slots (type "1"); 1 and 3 are leave slots (type "2"). For
        // example, position 1 gives today 06:00 to 13:00 with type "2". isInOutType marks the
        // range as slot-derived, so onInit restores it through the saved slot.
        gridViewTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                isInOutType = true;
                isTime = false;
                isReset = false;
                if (position == 0) {
                    initSettingDate("06:00", "12:00");
                    inoutType = "1";
                    type = 0;
                } else if (position == 1) {
                    initSettingDate("06:00", "13:00");
                    inoutType = "2";
                    type = 1;
                } else if (position == 2) {
                    initSettingDate("12:00", "24:00");
                    inoutType = "1";
                    type = 2;
                } else if (position == 3) {
                    initSettingDate("13:00", "24:00");
                    inoutType = "2";
                    type = 3;
                }
                labelTimeAdapter.setSelectId(position);
                labelTimeAdapter.notifyDataSetChanged();
            }
        });
        // Position 0 maps to "1" and any other position to "0"; onInit reverses this when
        // restoring.
        gridViewStatus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                isReset = false;
                if (position == 0) {
                    isRecord = "1"; // 已刷卡
                } else {
                    isRecord = "0"; // 未刷卡
                }
                labelStatusAdapter.setSelectId(position);
                labelStatusAdapter.notifyDataSetChanged();
            }
        });

        // Pull gestures on this layout call onRefresh and onLoadMore.
        listViewSecurityRecord = (PullListView) findViewById(R.id.pullListView);
        mRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout));
        mRefreshLayout.setOnRefreshListener(this);
        listViewSecurityRecord.setDivider(null);
        edtInputDate = (EditText) findViewById(R.id.inputDate);
        edtInputEndDate = (EditText) findViewById(R.id.inputEndDate);
        edtInputDate.setOnClickListener(this);
        edtInputEndDate.setOnClickListener(this);

        //筛选框姓名动态监听
        edtSelectName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().trim().equals("")){
                    isReset = false;
                    rlGrade.setVisibility(View.GONE);
                    rlClass.setVisibility(View.GONE);
                } else {
                    rlGrade.setVisibility(View.VISIBLE);
                    if (gradeId == -1){
                        rlClass.setVisibility(View.GONE);
                    } else {
                        rlClass.setVisibility(View.VISIBLE);
                    }

                }
            }
        });
    }

    /**
     * Order matters here. onInit restores the saved filter into the views and fields before either
     * request. isFirst is read before initRecordListDataRequest because that method picks the
     * endpoint and date window from it. The list adapter is bound to mRecordList, which the
     * handler later clears and refills in place.
     */
    public void initData() {
        spinnerGrades = new ArrayList<SpinnerGrade>();
        mRecordList = new ArrayList<Object>();
        mAdapter = new RecordListViewAdapter(this, mRecordList, null,
                true);
        listViewSecurityRecord.setAdapter(mAdapter);
        onInit();
        initListDataRequest(LOAD_INIT_INFO);
        isFirst = (boolean) SPUtils.get(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType()+MESSAGE_SECURITY_ISFIRST,true);
        initRecordListDataRequest(LOAD_COMPLETE);
    }

    /**
     * Combines today's date with the given clock times and writes the results to both date fields
     * and the cached start and end strings. For example, ("06:00", "12:00") makes the start
     * today's date followed by 06:00.
     */
    public void initSettingDate(String startTime, String endTime) {
        initEndDateTime = DateNowFormat.getDateEN_YMD() + " " + endTime;
        initStartDateTime = DateNowFormat.getDateEN_YMD() + " " + startTime;
        edtInputDate.setText(initStartDateTime);
        edtInputEndDate.setText(initEndDateTime);
    }

    /**
     * Routes clicks from the grid headers, date fields and the two panel buttons registered in
     * initView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles whether the grade grid shows all its items and flips the arrow to match;
            // onReset relies on this toggle to collapse an open grid.
            case R.id.rl_select_grade:
                if (isOpenGrade == false) {
                    labelGradeAdapter.setOpen(true);
                    isOpenGrade = true;
                    imgSelectGrade.setImageResource(R.drawable.icon_up_green);

                } else {
                    labelGradeAdapter.setOpen(false);
                    isOpenGrade = false;
                    imgSelectGrade.setImageResource(R.drawable.icon_down_green);
                }
                labelGradeAdapter.notifyDataSetChanged();

                break;

            case R.id.rl_select_class:
                if (isOpenClass == false) {
                    labelClassAdapter.setOpen(true);
                    isOpenClass = true;
                    imgSelectClass.setImageResource(R.drawable.icon_up_green);
                } else {
                    labelClassAdapter.setOpen(false);
                    isOpenClass = false;
                    imgSelectClass.setImageResource(R.drawable.icon_down_green);
                }
                labelClassAdapter.notifyDataSetChanged();
                break;
            // The start picker opens at 00:00 of the date returned by DateNowFormat.getDate2.
            case R.id.inputDate:
                initStartDateTime = DateNowFormat.getDate2() + " " + "00:00";
                setTime(edtInputDate, initStartDateTime);
                break;
            // An end date can be picked only after the start field has text.
            case R.id.inputEndDate:
                if (StringUtils.isBlank(edtInputDate.getText().toString()
                        .trim())) {
                    Toast.makeText(this, "请设置开始日期", Toast.LENGTH_SHORT).show();
                } else {
                    initEndDateTime = DateNowFormat.getDateCN2();
                    setTime(edtInputEndDate, initEndDateTime);
                }
                break;

            // An empty name skips validation; otherwise it must be 2 to 5 Han characters. isFirst
            // is cleared before the request so the filtered endpoint and the panel's fields are
            // used. The state is saved only after the request has been issued.
            case R.id.txt_query:
                if (!edtSelectName.getText().toString().trim().equals("")) {
                    if (!isChineseName(edtSelectName.getText().toString().trim())) {
                        Toast.makeText(getApplicationContext(), "姓名限制为2-5个汉字", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                isFirst = false;
                initRecordListDataRequest(LOAD_COMPLETE);
                onBack();
                saveOperationRecord();
                break;
            // isReset is set before onReset so the flag is true if the next query saves it;
            // onReset itself saves nothing.
            case R.id.txt_reset:
                isReset = true;
                onReset();
                break;


        }
    }

    /**
     * Opens the date-time picker on the given field, starting at initDateTime, and limits it to
     * dates from one month before now up to now. The same Calendar is moved back a month for the
     * minimum, then reset to the current time for the maximum.
     */
    public void setTime(EditText editText, String initDateTime) {
        DateTimePickDialogUtil dateTimePickDialog = new DateTimePickDialogUtil(MessageSecurityTeaActivity.this, initDateTime);
        dateTimePickDialog.dateTimePicKDialog(editText, false);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        dateTimePickDialog.getDatePicker().setMinDate(calendar.getTime().getTime());
        calendar.setTime(new Date());
        dateTimePickDialog.getDatePicker().setMaxDate(calendar.getTime().getTime());
    }

    //获取年级班级
    public void initListDataRequest(int initRequestType) {
        // Requests the grade and class tree for the current role. onParse builds a new
        // spinnerGrades list from the classInfo array; each grade carries gradeid, gradename and
        // its lstClas entries with id and name. It returns null, leaving the tree in the field for
        // the LOAD_INIT_INFO case.
        final String params = "{'roleId':'" + RequestUtil.getRoleId()
                + "','roleType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject dataJsonObj) throws Exception {
                spinnerGrades = new ArrayList<SpinnerGrade>();
                JSONArray json_data = dataJsonObj.getJSONArray("classInfo");
                for (int i = 0; i < json_data.length(); i++) {
                    SpinnerGrade spinnerGrade = new SpinnerGrade();
                    JSONObject jsonGrade = json_data.getJSONObject(i);
                    spinnerGrade.setGradeId(jsonGrade.getInt("gradeid"));
                    spinnerGrade
                            .setGradeName(jsonGrade.getString("gradename"));
                    JSONArray jsonClasses = jsonGrade.getJSONArray("lstClas");
                    List<SpinnerClass> spinnerClasses = new ArrayList<SpinnerClass>();
                    for (int j = 0; j < jsonClasses.length(); j++) {
                        SpinnerClass spinnerClass = new SpinnerClass();
                        JSONObject jsonClass = jsonClasses.getJSONObject(j);
                        spinnerClass.setId(jsonClass.getInt("id"));
                        spinnerClass.setName(jsonClass.getString("name"));
                        spinnerClasses.add(spinnerClass);
                    }
                    spinnerGrade.setSpinnerClasses(spinnerClasses);
                    spinnerGrades.add(spinnerGrade);
                }

                return null;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler,
                "pingantong/querClaAndIdentityByJsonInfo", params, initRequestType,
                parseJsonInterfaceListener);

    }

    /**
     * Logs only.
     */
    @Override
    public void onListener() {
        Log.i("设置时间", "完成");
    }

    /**
     * Called through SettingDateListener when a date is set. It drops any time-slot selection and
     * its in/out code so the hand-picked range alone filters the query, and it marks the range as
     * picked by hand for saving.
     */
    @Override
    public void getDate(int msgId, Date date) {
        labelTimeAdapter.setSelectId(-1);
        labelTimeAdapter.notifyDataSetChanged();
        inoutType = "";
        isTime = true;
        isInOutType = false;
        isReset = false;
    }

    /**
     * Ends both the refresh and the load-more indicators after any record reply, whichever gesture
     * started it.
     */
    private void onLoad() {
        isLoadingData = false;
        mRefreshLayout.refreshFinish(true);
        mRefreshLayout.loadMoreFinish(true);

    }

    /**
     * Requests the next page; for this request type, initRecordListDataRequest sends the current
     * list size as lastCount.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        Log.i("TrainingCampTestRecordActivity", "加载更多");
        isLoadingData = true;
        initRecordListDataRequest(LOAD_MORE_COMPLETE);
    }

    /**
     * Requests the first page again with lastCount 0, using the same filter branch as the last
     * load.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        isLoadingData = true;
        Log.i("TrainingCampTestRecordActivity", "刷新最新");
        initRecordListDataRequest(REFRESH_COMPLETE);
    }

    /**
     * Builds the query for one page and sends it. lastCount is the number of rows already shown
     * for a load-more and 0 otherwise; with 30 rows loaded, the next request asks for 30 items
     * after 30. Parameters are concatenated into a single-quoted JSON-like string.
     */
    public void initRecordListDataRequest(final int initRequestType) {
        int recordLength = 0;
        final String params;
        if (initRequestType == LOAD_MORE_COMPLETE) {
            recordLength = mRecordList.size();
        }
        // Before any query: today from 06:00 to the current time for the role, with no grade,
        // class, slot, status or name.
        if (isFirst){
            params = "{'roleId':'" + RequestUtil.getRoleId()
                    + "','roleType':'" + RequestUtil.getRoleType()
                    + "','fromDate':'"
                    + DateNowFormat.getDateEN_YMD()  + " "
                    + "06:00"
                    + "','toDate':'"
                    + DateNowFormat.getDateEN_YMD() + " "
                    + DateNowFormat.getTime()
                    + "','pageItems':'"+pageSize+"','lastCount':'" + recordLength
                    + "'}";
        } else if (!"".equals(edtSelectName.getText().toString().trim())) {
            // A name search sends empty grade and class fields, so the name narrows the students
            // together with the dates, in/out code and status.
            params = "{'roleId':'" + RequestUtil.getRoleId()
                    + "','roleType':'" + RequestUtil.getRoleType()
                    + "','fromDate':'"
                    + edtInputDate.getText()
                    + "','toDate':'"
                    + edtInputEndDate.getText()
                    + "','gradeId':'"
                    + ""
                    + "','classId':'"
                    + ""
                    + "','type':'"
                    + inoutType
                    + "','pageItems':'"+pageSize+"','lastCount':'" + recordLength
                    + "','isRecord':'"
                    + isRecord
                    + "','stuName':'"
                    + edtSelectName.getText().toString().trim() + "'}";
        } else {
            // Grade -1 sends both the grade and class fields empty.
            if (gradeId == -1){
                params = "{'roleId':'" + RequestUtil.getRoleId()
                        + "','roleType':'" + RequestUtil.getRoleType()
                        + "','fromDate':'"
                        + edtInputDate.getText()
                        + "','toDate':'"
                        + edtInputEndDate.getText()
                        + "','gradeId':'"
                        + ""
                        + "','classId':'"
                        + ""
                        + "','type':'"
                        + inoutType
                        + "','pageItems':'"+pageSize+"','lastCount':'" + recordLength
                        + "','isRecord':'"
                        + isRecord
                        + "','stuName':'"
                        + edtSelectName.getText().toString().trim() + "'}";
            } else if (gradeId != -1 && classId == -1){
                // A real grade with class -1 sends only the grade; for example, gradeId 3 gives
                // gradeId '3' and classId ''.
                params = "{'roleId':'" + RequestUtil.getRoleId()
                        + "','roleType':'" + RequestUtil.getRoleType()
                        + "','fromDate':'"
                        + edtInputDate.getText()
                        + "','toDate':'"
                        + edtInputEndDate.getText()
                        + "','gradeId':'"
                        + gradeId
                        + "','classId':'"
                        + ""
                        + "','type':'"
                        + inoutType
                        + "','pageItems':'"+pageSize+"','lastCount':'" + recordLength
                        + "','isRecord':'"
                        + isRecord
                        + "','stuName':'"
                        + edtSelectName.getText().toString().trim() + "'}";
            } else {
                // With both ids set, the query is narrowed to one class.
                params = "{'roleId':'" + RequestUtil.getRoleId()
                        + "','roleType':'" + RequestUtil.getRoleType()
                        + "','fromDate':'"
                        + edtInputDate.getText()
                        + "','toDate':'"
                        + edtInputEndDate.getText()
                        + "','gradeId':'"
                        + gradeId
                        + "','classId':'"
                        + classId
                        + "','type':'"
                        + inoutType
                        + "','pageItems':'"+pageSize+"','lastCount':'" + recordLength
                        + "','isRecord':'"
                        + isRecord
                        + "','stuName':'"
                        + edtSelectName.getText().toString().trim() + "'}";
            }
        }


        // Fills tempRecordArray with one MessageSecurity per entry of the reply's classInfo array,
        // taking name, classname, createtime and mobile. The handler case for this request type
        // then merges it.
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject dataJsonObj) throws Exception {

                JSONArray json_data = dataJsonObj.getJSONArray("classInfo");
                tempRecordArray = new ArrayList<Object>();
                for (int i = 0; i < json_data.length(); i++) {
                    MessageSecurity messageSecurity = new MessageSecurity();
                    JSONObject jsonData = json_data.getJSONObject(i);
                    messageSecurity.setName(jsonData.getString("name"));
                    messageSecurity.setGradeClass(jsonData
                            .getString("classname"));
                    messageSecurity.setDatetime(jsonData
                            .getString("createtime"));
                    messageSecurity.setPhone(jsonData.getString("mobile"));
                    tempRecordArray.add(messageSecurity);
                }

                return null;
            }
        };
        // isFirst selects the endpoint as well as the parameters, so it must not change between
        // building params and this call.
        if (isFirst){
            RequestUtil.getRequestData(weakRequestHandler,
                    "pingantong/queryAllStudentByClassId", params, initRequestType,
                    parseJsonInterfaceListener);
        } else {
            RequestUtil.getRequestData(weakRequestHandler,
                    "pingantong/queryJsonStudentsByJson", params, initRequestType,
                    parseJsonInterfaceListener);
        }
    }

    /**
     * A new dialog is created for each show; the field keeps only the latest one, which the close
     * cases dismiss.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载,请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Slides the filter panel out to the right and sets it GONE when the animation ends; until
     * then it stays visible.
     */
    public void onBack() {
        Animation slideOut = AnimationUtils.loadAnimation(getBaseContext(),
                R.anim.slide_out_right);
        slideOut.reset();
        lySelect.startAnimation(slideOut);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lySelect.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * The panel is made visible before the slide-in starts, and focus is cleared from the name
     * field as it opens.
     */
    public void onPop() {
        lySelect.setVisibility(View.VISIBLE);
        edtSelectName.clearFocus();
        Animation slideIn = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_in_right);
        slideIn.reset();
        lySelect.startAnimation(slideIn);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时没必要隐藏
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Compares the field's window position with the touch point using strict bounds, so a
        // touch exactly on an edge counts as outside. For example, a field at left 20 with width
        // 100 treats x 120 as outside.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }


    /**
     * 获取InputMethodManager，隐藏软键盘
     */
    private void hideSoftInput(IBinder token) {
        // A null token, as returned by a view not attached to a window, leaves the keyboard alone.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Restores the saved filter into fields and views, with defaults of -1 for ids, 0 for
     * positions and empty strings elsewhere. The date range comes from the first matching source:
     * a hand-picked range, a time-slot range with its slot reselected, or today from 00:00 to now.
     */
    public void onInit(){

        String initName = (String) SPUtils.get(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType()+MESSAGE_SECURITY_NAME,"");
        edtSelectName.setText(initName);
        gradeId = (int) SPUtils.get(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType()+MESSAGE_SECURITY_GRADEID,-1);
        gradePosition = (int) SPUtils.get(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType()+MESSAGE_SECURITY_GRADE,0);
        classId = (int) SPUtils.get(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType()+MESSAGE_SECURITY_CLASSID,-1);
        classPosition  = (int) SPUtils.get(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType()+MESSAGE_SECURITY_CLASS,0);

        boolean isTime = (boolean) SPUtils.get(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType()+MESSAGE_SECURITY_ISTIME,false);
        if (isTime){
            initStartDateTime = (String) SPUtils.get(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType() + MESSAGE_SECURITY_FROMTIME, "");
            initEndDateTime = (String) SPUtils.get(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType() + MESSAGE_SECURITY_ENDTIME,"");
            edtInputDate.setText(initStartDateTime);
            edtInputEndDate.setText(initEndDateTime);
        } else if((boolean) SPUtils.get(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType()+MESSAGE_SECURITY_ISININOUTTYPE,false)){
            initStartDateTime = (String) SPUtils.get(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType() + MESSAGE_SECURITY_FROMTIME, "");
            initEndDateTime = (String) SPUtils.get(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType() + MESSAGE_SECURITY_ENDTIME,"");
            edtInputDate.setText(initStartDateTime);
            edtInputEndDate.setText(initEndDateTime);
            // The saved slot position rebuilds inoutType with the same mapping as the time grid: 0
            // or 2 gives "1", 1 or 3 gives "2", and -1 leaves it empty.
            int inOutItem = (int) SPUtils.get(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType()+MESSAGE_SECURITY_INOUTTYPE,-1);
            type = inOutItem;
            isInOutType = true;
            if (inOutItem == 0 || inOutItem == 2) {
                inoutType = "1";
            } else if (inOutItem == 1 || inOutItem == 3) {
                inoutType = "2";
            }
            labelTimeAdapter.setSelectId(inOutItem);
            labelTimeAdapter.notifyDataSetChanged();
        } else {
            initSettingDate("00:00",DateNowFormat.getTime());
        }

        // Status is restored in reverse of the status grid. Saved "0" selects cell 1 and "1"
        // selects cell 0; an empty value selects none and leaves isRecord empty.
        String isRecordSpace = (String) SPUtils.get(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType()+MESSAGE_SECURITY_ISRECORD,"");
        if ("".equals(isRecordSpace)){
            labelStatusAdapter.setSelectId(-1);
        } else if ("0".equals((String) SPUtils.get(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType()+MESSAGE_SECURITY_ISRECORD,""))){
            isRecord = (String) SPUtils.get(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType()+MESSAGE_SECURITY_ISRECORD,"");
            labelStatusAdapter.setSelectId(1);
        } else if ("1".equals((String) SPUtils.get(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType()+MESSAGE_SECURITY_ISRECORD,""))){
            isRecord = (String) SPUtils.get(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType()+MESSAGE_SECURITY_ISRECORD,"");
            labelStatusAdapter.setSelectId(0);
        }
        labelStatusAdapter.notifyDataSetChanged();
    }


    //判断姓名上输入的是否为汉字：长度范围2～5
    public static boolean isChineseName(String string) {
        // The pattern must match the whole trimmed name: two to five characters from the basic CJK
        // unified ideograph block. Two such characters pass; a sixth character, an inner space or
        // any Latin letter fails.
        String reg = "^[\u4e00-\u9fa5]{2,5}";
        Pattern p = Pattern.compile(reg);
        Matcher result = p.matcher(string);
        return result.matches();
    }

    /**
     * Returns the filter to its empty state with a range of today from 00:00 to now. gradeId is
     * set to -1 before the name is cleared, so the text watcher, run by setText, keeps the class
     * row hidden. Open grids are collapsed through performClick, which sends them through
     * onClick's toggle.
     */
    public void onReset(){
        gradeId = -1;
        inoutType = "";
        isRecord = "";
        edtSelectName.setText("");
        initSettingDate("00:00", DateNowFormat.getTime());
        labelGradeAdapter.setSelectId(-1);
        labelStatusAdapter.setSelectId(-1);
        labelTimeAdapter.setSelectId(-1);
        labelStatusAdapter.setSelectId(-1);
        labelGradeAdapter.notifyDataSetChanged();
        labelStatusAdapter.notifyDataSetChanged();
        labelTimeAdapter.notifyDataSetChanged();
        labelClassAdapter.setSelectId(-1);
        labelClassAdapter.notifyDataSetChanged();
        if (isOpenClass){
            rlSelectClass.performClick();
        }
        if (isOpenGrade){
            rlSelectGrade.performClick();
        }
        rlClass.setVisibility(View.GONE);
    }

    /**
     * Writes every filter field, including isFirst and isReset, under the role-prefixed keys that
     * onInit and the LOAD_INIT_INFO case read back, then logs the saved values.
     */
    public void saveOperationRecord(){
        SPUtils.put(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType()+MESSAGE_SECURITY_NAME,edtSelectName.getText().toString());
        SPUtils.put(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType()+MESSAGE_SECURITY_GRADE,gradePosition);
        SPUtils.put(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType()+MESSAGE_SECURITY_CLASS,classPosition);
        SPUtils.put(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType()+MESSAGE_SECURITY_GRADEID,gradeId);
        SPUtils.put(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType()+MESSAGE_SECURITY_CLASSID,classId);
        SPUtils.put(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType()+MESSAGE_SECURITY_ISTIME,isTime);
        SPUtils.put(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType()+MESSAGE_SECURITY_ISININOUTTYPE,isInOutType);
        SPUtils.put(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType()+MESSAGE_SECURITY_FROMTIME,edtInputDate.getText().toString());
        SPUtils.put(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType()+MESSAGE_SECURITY_ENDTIME,edtInputEndDate.getText().toString());
        SPUtils.put(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType()+MESSAGE_SECURITY_INOUTTYPE,type);
        SPUtils.put(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType()+MESSAGE_SECURITY_ISRECORD,isRecord);
        SPUtils.put(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType()+MESSAGE_SECURITY_ISFIRST,isFirst);
        SPUtils.put(getBaseContext(),RequestUtil.getRoleId()+RequestUtil.getRoleType()+MESSAGE_SECURITY_ISRESET,isReset);
        Log.e(TAG,"姓名 "+edtSelectName.getText().toString()+"------年级position "+gradePosition+"------班级position "+ classPosition+"------type "+ type+"------年级id "+ gradeId+"------班级id "+ classId+"------是否是第一次 "+ isFirst+"------开始日期 "+edtInputDate.getText().toString()+"------结束日期 "+edtInputEndDate.getText().toString()+"------重置 "+ isReset+"------isTime "+ isTime+"------isInOutType "+ isInOutType+"------刷卡记录 "+ isRecord);
    }

    /**
     * Reports entry through helper, passing the ServerToast send constant and 505.
     */
    @Override
    public void statsSend() {
        helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 505);

    }

    /**
     * Sends an update with 801 only after statisticId has been set.
     */
    @Override
    public void statsUpdate() {
        if (null != statisticId) {
            helper.appStatisticUpdate(801, statisticId);
        }
    }

    /**
     * System back reports the exit before finishing, the same as the left navigation button.
     */
    @Override
    public void onBackPressed(){
        statsUpdate();
        super.onBackPressed();
    }

    /**
     * The base-class statistics hooks delegate to the AppStatistics methods.
     */
    @Override
    protected void statisticsSend() {
        statsSend();
    }

    @Override
    protected void statisticsUpdate() {
        statsUpdate();
    }

    /**
     * helper is built here, before onCreate, because statsSend in onCreate uses it at once.
     * weakRequestHandler is already set by its field initializer, which runs before this body.
     */
    public MessageSecurityTeaActivity() {
        super();
        helper = new HomePageHelper(weakRequestHandler, this);

    }

}
