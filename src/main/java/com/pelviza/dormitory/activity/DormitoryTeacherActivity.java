/*
 * Shows a teacher's dormitory check screen with three parts: the chosen apartment building and
 * floor, the day's card-swipe totals for that building, and a paged list of per-dormitory swipe
 * views. Loading runs in two stages. While no school id is known, onRefresh requests the apartment
 * and floor list, whose parser fills mSchoolId and mApartmentList, and the resulting message calls
 * onRefresh again, which then requests the building totals and the first dormitory page. Every
 * server reply comes back as a message to handlerRequestResult, keyed by the FUNC_TYPE constants.
 * The apartment index, floor index and mDate are shared state that every request reads and the
 * pickers change, each change ending in onRefresh.
 */
package com.pelviza.dormitory.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.belrador.widget.ObservableScrollView;
import com.altavio.youxuetong.R;
import com.pelviza.dormitory.bean.Apartment;
import com.pelviza.dormitory.bean.Dormitory;
import com.pelviza.dormitory.bean.Floor;
import com.pelviza.dormitory.bean.SwingCardStatistics;
import com.pelviza.dormitory.widget.DormitoryStatisticsView;
import com.pelviza.dormitory.widget.PickerDialog;
import com.pelviza.dormitory.widget.SwingCardStatisticsProgressBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 宿舍首页
 */
public class DormitoryTeacherActivity extends BaseActivity implements AppStatistics, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, ObservableScrollView.ScrollListener, SettingDateListener, ObservableScrollView.ScrollToBottomListener {

    private SwipeRefreshLayout mRefreshLayout;
    /**
     * In-flow floor selector. mFloorTRl is a pinned copy of it that onScrollChanged shows instead
     * once this one scrolls near the top. Both open the same floor picker.
     */
    private RelativeLayout mFloorRl;
    private RelativeLayout mFloorTRl;
    private ObservableScrollView mScrollView;

    private TextView mFloorTv;
    private TextView mFloorTTv;
    private RelativeLayout mApartmentRl;
    private TextView mApartmentTv;

    private TextView mSwingOutTv;
    private TextView mSwingLateTv;
    private TextView mSwingNoTv;

    private TextView mWeekTv;
    private TextView mDateTv;
    private SwingCardStatisticsProgressBar mStatisticsPb;

    private LinearLayout mFloorContainerLl;
    private TextView mFloorStateTv;

    /**
     * Page size sent with each dormitory request. handlerRequestResult compares a reply against
     * the literal 10, so the two must change together.
     */
    private static final int PAGE_SIZE = 10;
    private static final int FUNC_TYPE_GET_DORMITORY_LIST = 1;
    private static final int FUNC_TYPE_GET_STATISTICS = 2;
    private static final int FUNC_TYPE_GET_DORMITORY_STATISTICS = 3;

    /**
     * Empty until the apartment/floor reply supplies it. onRefresh and most click handlers use
     * emptiness to tell whether the first loading stage has finished.
     */
    private String mSchoolId;
    /** 是否已经没有更多的数据 */
    private boolean mFlagNoMoreData;
    private SimpleDateFormat mSimpleDateFormat;
    /** 搜索日期 */
    private String mDate;
    /**
     * Cached top of the window's visible frame. It is measured lazily on the first scroll, and 0
     * means not measured yet.
     */
    private int mStatusBarHeight;

    /**
     * Filled only by the apartment/floor reply parser, which clears it first. mIndexApartment and
     * mIndexFloor index into this list and its floor lists, so every reader checks the sizes
     * before calling get.
     */
    private List<Apartment> mApartmentList = new ArrayList<>();
    /** 当前楼栋 */
    private int mIndexApartment = 0;
    /** 当前楼层 */
    private int mIndexFloor = 0;
    /**
     * Written by the statistics reply parser before the message arrives. It is null until the
     * first statistics reply, yet it is still passed to DormitoryStatisticsActivity on click.
     */
    private SwingCardStatistics mSwingCardStatistics;
    /**
     * Dormitories shown so far. Its size is sent as lastCount, so it doubles as the paging offset.
     */
    private List<Dormitory> mDormitoryList = new ArrayList<>();
    /** 宿舍列表加载批次，每次重新加载时递增 */
    private int mDormitoryRequestId;
    /**
     * Main-thread handler, used only to re-arm the scroll-to-bottom listener after a delay.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    WeakRequestHandler mRequestHandler;
    HomePageHelper mHomePageHelper;

    public DormitoryTeacherActivity() {
        // Both helpers are built in the constructor so requests sent from onCreate already have a
        // handler. Replies sent through mRequestHandler are delivered to handlerRequestResult.
        mRequestHandler = new WeakRequestHandler(this);
        mHomePageHelper = new HomePageHelper(mRequestHandler, this);
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, DormitoryTeacherActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);

        // Only the dormitory reply reads this bundle; it carries the requestId and, optionally,
        // the "list" of dormitories.
        Bundle bundle = msg.getData();
        switch (msg.what) {
            case FUNC_TYPE_GET_DORMITORY_LIST:
                // By now the parser has set mSchoolId if the reply had one. Calling onRefresh
                // again moves loading to its second stage. If the id is still empty, the chain
                // stops here, which avoids an endless retry loop.
                if (!TextUtils.isEmpty(mSchoolId)) {
                    onRefresh();
                }
                break;
            case FUNC_TYPE_GET_STATISTICS:
                // The progress bar gets the total student count and the swiped-in count; the other
                // three counts go to their own labels.
                mStatisticsPb.config(mSwingCardStatistics.getAllStu(), mSwingCardStatistics.getSwipeIn());
                mSwingOutTv.setText(String.valueOf(mSwingCardStatistics.getSwipeOut()));
                mSwingLateTv.setText(String.valueOf(mSwingCardStatistics.getSwipeLate()));
                mSwingNoTv.setText(String.valueOf(mSwingCardStatistics.getSwipeNo()));
                break;
            case FUNC_TYPE_GET_DORMITORY_STATISTICS:
                // Drops replies from an earlier batch. For example, if page two of floor 1 is in
                // flight as batch 3 and the user picks floor 2, the id becomes 4 and the view is
                // cleared. When the late batch-3 reply arrives, it is ignored instead of appending
                // floor-1 rows.
                if (bundle.getInt("requestId") != mDormitoryRequestId) {
                    break;
                }
                // A reply without "dormitoryList" puts no list in the bundle, so this becomes an
                // empty page, which also marks the end of the data.
                List<Dormitory> dormitorys = (ArrayList<Dormitory>) bundle.getSerializable("list");
                if (dormitorys == null) {
                    dormitorys = new ArrayList<>();
                }
                mDormitoryList.addAll(dormitorys);

                for (Dormitory dormitory : dormitorys) {
                    DormitoryStatisticsView statisticsView = new DormitoryStatisticsView(this);
                    statisticsView.setData(dormitory);
                    // The tag carries the Dormitory to onClick, which opens the room members
                    // screen for it.
                    statisticsView.setTag(dormitory);
                    statisticsView.setOnClickListener(this);
                    mFloorContainerLl.addView(statisticsView);
                }
                // A short page means the server has no more rows. For example, 10 items leave
                // paging on, while 7 items (or 0) stop it.
                mFlagNoMoreData = dormitorys.size() < 10;
                if (mFlagNoMoreData) {
                    mFloorStateTv.setText("没有更多宿舍");
                } else {
                    mFloorStateTv.setText("上拉加载更多");
                }
                break;
            // msg.obj is an Integer here. FUNC_TYPE_GET_DORMITORY_LIST swaps the pull spinner for a
            // blocking dialog, and FUNC_TYPE_GET_STATISTICS shows the spinner.
            case 100:
                int funcType = (Integer) msg.obj;
                if (funcType == FUNC_TYPE_GET_DORMITORY_LIST) {
                    mRefreshLayout.setRefreshing(false);
                    RequestUtil.showDialog(this, "正在加载…");
                } else if (funcType == FUNC_TYPE_GET_STATISTICS) {
                    mRefreshLayout.setRefreshing(true);
                }
                break;
            case 200:
                // Stops the pull spinner.
                mRefreshLayout.setRefreshing(false);
                break;
            // Resets the footer text, which getDormitoryStatistics sets to "loading" before each
            // request, according to the current paging flag.
            case 300:
                if (mFlagNoMoreData) {
                    mFloorStateTv.setText("没有更多宿舍");
                } else {
                    mFloorStateTv.setText("上拉加载更多");
                }
                break;
            // Does the same footer reset as the case above.
            case 600:
                if (mFlagNoMoreData) {
                    mFloorStateTv.setText("没有更多宿舍");
                } else {
                    mFloorStateTv.setText("上拉加载更多");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_dormitory_teacher);

        statsSend();
        // mDate always holds a yyyy-MM-dd string. onRefresh, chooseDate and every request body
        // depend on that format.
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        mDate = mSimpleDateFormat.format(new Date());

        initTopBar();
        findViewById(R.id.iv_search).setOnClickListener(this);
        mApartmentRl = (RelativeLayout) findViewById(R.id.rl_apartment);
        mApartmentRl.setOnClickListener(this);
        mApartmentTv = (TextView)findViewById(R.id.tv_apartment);
        mDateTv = (TextView) findViewById(R.id.tv_date);
        mWeekTv = (TextView) findViewById(R.id.tv_week);
        findViewById(R.id.fl_chooseDate).setOnClickListener(this);

        mRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshListener(this);

        mScrollView = (ObservableScrollView) findViewById(R.id.scrollView);
        mScrollView.setScrollListener(this);
        mScrollView.setScrollToBottomListener(this);

        mStatisticsPb = (SwingCardStatisticsProgressBar) findViewById(R.id.pb_statistics);
        mStatisticsPb.setOnClickListener(this);

        findViewById(R.id.ll_swingOut).setOnClickListener(this);
        mSwingOutTv = (TextView) findViewById(R.id.tv_swingOut);
        findViewById(R.id.ll_swingLate).setOnClickListener(this);
        mSwingLateTv = (TextView) findViewById(R.id.tv_swingLate);
        findViewById(R.id.ll_swingNo).setOnClickListener(this);
        mSwingNoTv = (TextView) findViewById(R.id.tv_swingNo);

        mFloorRl = (RelativeLayout) findViewById(R.id.rl_floor);
        mFloorRl.setOnClickListener(this);
        mFloorTv = (TextView) findViewById(R.id.tv_floor);

        mFloorTRl = (RelativeLayout) findViewById(R.id.rl_floorT);
        mFloorTRl.setOnClickListener(this);
        mFloorTTv = (TextView) findViewById(R.id.tv_floorT);

        mFloorContainerLl = (LinearLayout) findViewById(R.id.ll_floorContainer);
        mFloorStateTv = (TextView) findViewById(R.id.tv_floorState);

        // Starts the first loading stage. mSchoolId is still empty here, so this only requests the
        // apartment and floor list.
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        statsUpdate();
    }

    @Override
    public void statsSend() {
        mHomePageHelper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 506);
    }

    @Override
    public void statsUpdate() {
        // statisticId comes from the base class and is only updated if statsSend produced one.
        if (statisticId != null) {
            mHomePageHelper.appStatisticUpdate(801, statisticId);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                if (!TextUtils.isEmpty(mSchoolId)) {
                    DormitorySearchActivity.actionStart(this, mSchoolId);
                }
                break;
            case R.id.pb_statistics:
                // Each of these statistics entries requires loaded school data and a valid
                // apartment index. The numeric argument differs per tapped item and is passed
                // through unchanged, together with the last statistics reply.
                if (!TextUtils.isEmpty(mSchoolId) && mApartmentList.size() > mIndexApartment) {
                    DormitoryStatisticsActivity.actionStart(this, mSchoolId, mApartmentList.get(mIndexApartment).getApartmentId(), mDate, 1, mSwingCardStatistics);
                }
                break;
            case R.id.ll_swingOut:
                if (!TextUtils.isEmpty(mSchoolId) && mApartmentList.size() > mIndexApartment) {
                    DormitoryStatisticsActivity.actionStart(this, mSchoolId, mApartmentList.get(mIndexApartment).getApartmentId(), mDate, 4, mSwingCardStatistics);
                }
                break;
            case R.id.ll_swingLate:
                if (!TextUtils.isEmpty(mSchoolId) && mApartmentList.size() > mIndexApartment) {
                    DormitoryStatisticsActivity.actionStart(this, mSchoolId, mApartmentList.get(mIndexApartment).getApartmentId(), mDate, 3, mSwingCardStatistics);
                }
                break;
            case R.id.ll_swingNo:
                if (!TextUtils.isEmpty(mSchoolId) && mApartmentList.size() > mIndexApartment) {
                    DormitoryStatisticsActivity.actionStart(this, mSchoolId, mApartmentList.get(mIndexApartment).getApartmentId(), mDate, 5, mSwingCardStatistics);
                }
                break;
            case R.id.fl_chooseDate:
                chooseDate();
                break;
            case R.id.rl_apartment:
                // The size check also keeps the picker from opening before the apartment list has
                // loaded.
                if (mApartmentList.size() > mIndexApartment) {
                    String[] apartmentNames = new String[mApartmentList.size()];
                    for (int i = 0; i < mApartmentList.size(); i++) {
                        apartmentNames[i] = mApartmentList.get(i).getApartmentName();
                    }
                    PickerDialog dialog = new PickerDialog(this, "公寓楼", apartmentNames, mIndexApartment, new PickerDialog.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int result) {
                            mIndexApartment = result;
                            // 切换楼栋后从第一层开始
                            mIndexFloor = 0;
                            onRefresh();
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.rl_floor:
            case R.id.rl_floorT:
                // Both the in-flow and the pinned floor rows open this picker. The guard needs
                // both indices to be valid, so the picker's initial selection exists.
                if (mApartmentList.size() > mIndexApartment && mApartmentList.get(mIndexApartment).getListFloor().size() > mIndexFloor) {
                    List<Floor> floorList = mApartmentList.get(mIndexApartment).getListFloor();
                    String[] floorNames = new String[floorList.size()];
                    for (int i = 0; i < floorList.size(); i++) {
                        floorNames[i] = floorList.get(i).getFloorName();
                    }
                    PickerDialog dialog = new PickerDialog(this, "楼层", floorNames, mIndexFloor, new PickerDialog.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int result) {
                            mIndexFloor = result;
                            onRefresh();
                        }
                    });
                    dialog.show();
                }
                break;
            default:
                break;
        }
        // Dormitory views have no fixed id and fall through the switch. They are recognised by
        // type here, and their tag holds the Dormitory.
        if (v instanceof DormitoryStatisticsView) {
            Dormitory dormitory = (Dormitory) v.getTag();
            RoomMemberActivity.actionStart(this, mSchoolId, mDate, dormitory);
        }
    }

    @Override
    public void onRefresh() {
        // The date labels are refreshed on every call, even when nothing else can load. For
        // example, 2-digit fields joined by "-" are shown joined by ".".
        mDateTv.setText(mDate.replaceAll("-", "."));
        mWeekTv.setText(DateTimePickDialogUtil.getWeek(mDate));
        if (TextUtils.isEmpty(mSchoolId)) {
            getDormitoryList();
        } else if (mApartmentList.size() > mIndexApartment && mApartmentList.get(mIndexApartment).getListFloor().size() > mIndexFloor) {
            mApartmentTv.setText(mApartmentList.get(mIndexApartment).getApartmentName());
            mFloorTv.setText(mApartmentList.get(mIndexApartment).getListFloor().get(mIndexFloor).getFloorName());
            mFloorTTv.setText(mApartmentList.get(mIndexApartment).getListFloor().get(mIndexFloor).getFloorName());

            getStatistics();
            // flagClear=true starts a new batch from offset 0. select=false means no blocking
            // dialog, because the pull spinner is used instead.
            getDormitoryStatistics(true, false);
        } else {
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
        // The status bar height is measured from the visible display frame on the first scroll
        // only, then reused.
        if (mStatusBarHeight == 0){
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            mStatusBarHeight = frame.top;
        }
        int[] location = new int[2];
        mFloorRl.getLocationOnScreen(location);
        // Once the in-flow floor row's screen top rises above the status bar plus 150dp, the
        // pinned copy replaces it so the floor stays selectable. Below that line, the in-flow row
        // is shown again.
        if (location[1] < (mStatusBarHeight + DisplayUtil.dip2px(150))) {
            mFloorTRl.setVisibility(View.VISIBLE);
            mFloorRl.setVisibility(View.GONE);
        } else {
            mFloorRl.setVisibility(View.VISIBLE);
            mFloorTRl.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollToBottom() {
        // Detaching the listener for 2 seconds stops repeated bottom events from firing several
        // page requests with the same lastCount before the first reply grows mDormitoryList.
        mScrollView.setScrollToBottomListener(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.setScrollToBottomListener(DormitoryTeacherActivity.this);
            }
        }, 2000);
        // No request is made once a short page has been seen. onRefresh's flagClear request resets
        // the flag.
        if (!mFlagNoMoreData) {
            getDormitoryStatistics(false, false);
        }
    }

    @Override
    public void getDate(int num, Date date) {
        // Called by the date picker with the chosen day. num is not used. Reformatting keeps mDate
        // in yyyy-MM-dd before the reload.
        mDate = mSimpleDateFormat.format(date);
        onRefresh();
    }

    private void initTopBar() {
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);

        View leftButton = topNavigationBar.getLeftButton();
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DormitoryTeacherActivity.this.onBackPressed();
            }
        });
        topNavigationBar.setTitleText("查寝助手");
        topNavigationBar.getRightButton().setVisibility(View.GONE);
        topNavigationBar.getViewLine().setVisibility(View.VISIBLE);
    }

    @Override
    public void onListener() {

    }

    private void chooseDate() {
        // Converts mDate's three dash-separated parts into the year/month/day form the picker
        // takes, with " 00:00" added as the start value. mDateTv is handed over for the picker to
        // use.
        String[] dates = mDate.split("-");
        String date = dates[0] + "年" + dates[1] +"月" + dates[2] + "日";
        new DateTimePickDialogUtil(this, date + " 00:00", this).datePicKDialog(mDateTv, false);
    }

    private void getDormitoryList() {
        // The request body is a single-quoted JSON-like string built by concatenation. Only the
        // role id and role type are sent, because the school is not known yet.
        String jsonData = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                // State is written directly from the parser, so it is already in place when the
                // FUNC_TYPE_GET_DORMITORY_LIST message reaches handlerRequestResult.
                if (json.has("schoolId")) {
                    mSchoolId = json.getString("schoolId");
                }
                if (json.has("apartmentList")) {
                    // The list is cleared only when the reply has the key, so a reply without it
                    // keeps the previous buildings.
                    mApartmentList.clear();
                    JSONArray apartments = json.getJSONArray("apartmentList");
                    for (int i = 0; i < apartments.length(); i++) {
                        Apartment apartment = new Apartment(apartments.getJSONObject(i));
                        mApartmentList.add(apartment);
                    }
                }
                return new Bundle();
            }
        };
        RequestUtil.getRequestData(mRequestHandler, "pinganDormitory/tea/getApartmentFloor", jsonData, FUNC_TYPE_GET_DORMITORY_LIST, parseJsonInterfaceListener);
    }

    private void getStatistics() {
        // The statistics cover a whole building: the selected apartment for mDate, with no floor.
        // The caller must have checked mIndexApartment first.
        String jsonData = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','schoolId':'" + mSchoolId + "'," +
                "'apartmentId':'" + mApartmentList.get(mIndexApartment).getApartmentId() + "','day':'" + mDate + "'}";
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                // Stored in the field, not in the bundle. handlerRequestResult reads it from
                // there.
                mSwingCardStatistics = new SwingCardStatistics(json);
                Bundle bundle = new Bundle();
                return bundle;
            }
        };
        RequestUtil.getRequestData(mRequestHandler, "pinganDormitory/tea/getApartmentSwipe", jsonData, FUNC_TYPE_GET_STATISTICS, parseJsonInterfaceListener);
    }

    private void getDormitoryStatistics(boolean flagClear, boolean select) {
        // The footer shows "loading" until the reply or one of the reset messages replaces it.
        mFloorStateTv.setText("正在加载");
        // A fresh load empties both the data and the views, re-enables paging, and advances the
        // batch id so replies still in flight are dropped.
        if (flagClear) {
            mDormitoryList.clear();
            mFloorContainerLl.removeAllViews();
            mFlagNoMoreData = false;
            mDormitoryRequestId++;
        }
        // The batch id is captured at send time and echoed in the reply bundle so
        // handlerRequestResult can compare it.
        final int requestId = mDormitoryRequestId;
        if (select) {
            RequestUtil.showDialog(this, "正在加载…");
        }
        String jsonData = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'," +
                "'schoolId':'" + mSchoolId + "','apartmentId':'" + mApartmentList.get(mIndexApartment).getApartmentId() + "'," +
                "'floor':'" + mApartmentList.get(mIndexApartment).getListFloor().get(mIndexFloor).getFloor() + "','day':'" + mDate + "'" +
                "," + "'lastCount':'" + mDormitoryList.size() +"','pageSize':'" + PAGE_SIZE + "'}";
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                Bundle bundle = new Bundle();
                // requestId is put in the bundle even when the list key is absent, so empty
                // replies can still be matched to their batch.
                bundle.putInt("requestId", requestId);
                if (json.has("dormitoryList")) {
                    ArrayList<Dormitory> list = new ArrayList<Dormitory>();
                    JSONArray array = json.getJSONArray("dormitoryList");
                    for (int i = 0; i < array.length(); i++) {
                        Dormitory dormitory = new Dormitory(array.getJSONObject(i));
                        list.add(dormitory);
                    }
                    bundle.putSerializable("list", list);
                }
                return bundle;
            }
        };
        RequestUtil.getRequestData(mRequestHandler, "pinganDormitory/tea/getDormitorySwipe", jsonData, FUNC_TYPE_GET_DORMITORY_STATISTICS, parseJsonInterfaceListener);
    }

}
