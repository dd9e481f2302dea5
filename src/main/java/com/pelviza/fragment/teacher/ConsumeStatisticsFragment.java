/*
 * Shows a teacher's consumption statistics: a total, restaurant and supermarket sums, and a list
 * of item rows, filtered by date, grade, class, place and time point. The first call to
 * getConsumeStatistics finds no grades, so it loads the grade and class list first; the handler's
 * FUNC_TYPE_GET_CLASS branch then labels the first grade and class and calls getConsumeStatistics
 * again, which now sends the statistics request. Each parsed reply is stored in mConsumeStatistics
 * and drawn by showConsumeStatistics when the handler gets FUNC_TYPE_GET_CONSUME_STATISTICS.
 * Filter changes come from a popup opened by select or from the date chooser's result, and each
 * one updates an index field and then requests again.
 */
package com.pelviza.fragment.teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.core.BaseFragment;
import com.app.core.WeakRequestHandler;
import com.tortator.core.RequestUtil;
import com.belrador.widget.NormalFilterItemView;
import com.altavio.youxuetong.R;
import com.pelviza.activity.ChooseDateActivity;
import com.pelviza.bean.ConsumeStatistics;
import com.pelviza.bean.ConsumeStatisticsItem;
import com.pelviza.bean.Grade;
import com.pelviza.bean.KeyValue;
import com.pelviza.widget.ConsumeStatisticsItemView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsumeStatisticsFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, NormalFilterItemView.OnItemSelectedListener, PopupWindow.OnDismissListener {

    private static final int FUNC_TYPE_GET_CLASS = 1;
    private static final int FUNC_TYPE_GET_CONSUME_STATISTICS = 2;//获取消费统计

    private static final int REQUEST_CODE_CHOOSE_DATE_ACTIVITY = 1;//选择日期界面

    public static final int WEEK_TYPE_THIS_WEEK = 1;//本周
    public static final int WEEK_TYPE_LAST_WEEK = 2;//上周

    private static final int SELECT_TYPE_GRADE = 1;//选择年级
    private static final int SELECT_TYPE_CLASS = 2;//选择班级
    private static final int SELECT_TYPE_PLACE = 3;//选择消费
    private static final int SELECT_TYPE_TIME_POINT = 4;//选择时间点

    private SwipeRefreshLayout refreshLayout;
    private View rootView, containerDateGradeClass, containerPlaceTimePoint;
    /**
     * Each TextView here is only updated through the choose*Complete methods,
     * showConsumeStatistics and getConsumeStatistics, which need onCreateView to have run first.
     */
    private TextView txtDate, txtGrade, txtClass, txtTotalConsume, txtRestaurantConsume, txtSupermarketConsume, txtPlace, txtTimePoint;
    private ImageView imgChooseGrade, imgChooseClass, imgChoosePlace, imgChooseTimePoint;
    private LinearLayout containerConsumeStatistics;
    private PopupWindow popupWindow;
    private ConsumeStatistics mConsumeStatistics;
    private WeakRequestHandler mRequestHandler;
    /**
     * Date type 1 is day, 2 is week and 3 is month, judging by getDate and onActivityResult. It is
     * declared above mDateText so that getDate already sees 1 when the field initializer below
     * runs.
     */
    private int mDateType = 1;//日期类型,默认为日类型
    /**
     * The initializer runs getDate during construction, so the first request uses today's date in
     * the "yyyy-MM-dd" pattern.
     */
    private String mDateText = getDate();//日期文字
    private int mWeekType = WEEK_TYPE_THIS_WEEK;//周类型
    private List<Grade> mGradeList = new ArrayList<>();
    private List<String> mGradeNameList = new ArrayList<>();
    private int mGradeIndex = 0;
    private int mClassIndex = 0;
    private List<KeyValue> mDeviceTypeList = new ArrayList<>();
    private List<String> mDeviceTypeNameList = new ArrayList<>();
    private int mDeviceTypeIndex = 0;
    private List<KeyValue> mSelectTimeTypeList = new ArrayList<>();
    private List<String> mSelectTimeTypeNameList = new ArrayList<>();
    private int mSelectTimeTypeIndex = 0;
    /**
     * Set by select before the popup opens, and read by onItemSelected to decide which index the
     * chosen item changes.
     */
    private int mSelectType = 0;//当前选择的类型(选择年级,选择班级)

    public ConsumeStatisticsFragment() {
        super();
        // Each KeyValue pairs the label shown to the user (key) with the code sent to the server
        // (value). The name lists are kept in the same order, so one index selects from both
        // lists.
        mDeviceTypeList.add(new KeyValue("全部", "0"));
        mDeviceTypeNameList.add("全部");
        mDeviceTypeList.add(new KeyValue("餐厅", "1"));
        mDeviceTypeNameList.add("餐厅");
        mDeviceTypeList.add(new KeyValue("超市", "2"));
        mDeviceTypeNameList.add("超市");
        mSelectTimeTypeList.add(new KeyValue("全部", "0"));
        mSelectTimeTypeNameList.add("全部");
        mSelectTimeTypeList.add(new KeyValue("早", "1"));
        mSelectTimeTypeNameList.add("早");
        mSelectTimeTypeList.add(new KeyValue("中", "2"));
        mSelectTimeTypeNameList.add("中");
        mSelectTimeTypeList.add(new KeyValue("晚", "3"));
        mSelectTimeTypeNameList.add("晚");
        mRequestHandler = new WeakRequestHandler(this);
    }

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case FUNC_TYPE_GET_CLASS:
                // An empty list means the reply had no usable grades. No statistics request is
                // sent, and the next refresh calls getClassList again.
                if (mGradeList.size() > 0) {
                    chooseGradeComplete();
                    // The grade and class selectors are wired only at this point, so onClick never
                    // reads mGradeList before it has entries.
                    rootView.findViewById(R.id.chooseGrade).setOnClickListener(this);
                    rootView.findViewById(R.id.chooseClass).setOnClickListener(this);
                    // The grade list is now non-empty, so this call takes the request branch
                    // instead of loading classes again.
                    getConsumeStatistics();
                } else {
                    Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_SHORT).show();
                }
                break;
            case FUNC_TYPE_GET_CONSUME_STATISTICS:
                showConsumeStatistics();
                break;
            // 100 marks the start of a request. msg.obj picks the indicator: FUNC_TYPE_GET_CLASS
            // shows a blocking loading dialog and FUNC_TYPE_GET_CONSUME_STATISTICS shows the swipe
            // spinner. Any other value shows nothing.
            case 100://请求开始
                switch ((int) msg.obj) {
                    case FUNC_TYPE_GET_CLASS:
                        RequestUtil.showDialog(getActivity(), "正在加载...");
                        break;
                    case FUNC_TYPE_GET_CONSUME_STATISTICS:
                        refreshLayout.setRefreshing(true);
                        break;
                }
                break;
            case 200://请求完成
                // Stops the swipe spinner after every request, whichever type started it.
                refreshLayout.setRefreshing(false);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_consume_statistics, container, false);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        containerDateGradeClass = rootView.findViewById(R.id.container_dateGradeClass);
        txtDate = (TextView) rootView.findViewById(R.id.txt_date);
        txtGrade = (TextView) rootView.findViewById(R.id.txt_grade);
        txtClass = (TextView) rootView.findViewById(R.id.txt_class);
        imgChooseGrade = (ImageView) rootView.findViewById(R.id.img_chooseGrade);
        imgChooseClass = (ImageView) rootView.findViewById(R.id.img_chooseClass);
        rootView.findViewById(R.id.img_chooseDate).setOnClickListener(this);
        txtTotalConsume = (TextView) rootView.findViewById(R.id.txt_totalConsume);
        txtRestaurantConsume = (TextView) rootView.findViewById(R.id.txt_restaurantConsume);
        txtSupermarketConsume = (TextView) rootView.findViewById(R.id.txt_supermarketConsume);
        containerPlaceTimePoint = rootView.findViewById(R.id.container_placeTimePoint);
        txtPlace = (TextView) rootView.findViewById(R.id.txt_place);
        imgChoosePlace = (ImageView) rootView.findViewById(R.id.img_choosePlace);
        txtTimePoint = (TextView) rootView.findViewById(R.id.txt_timePoint);
        imgChooseTimePoint = (ImageView) rootView.findViewById(R.id.img_chooseTimePoint);
        rootView.findViewById(R.id.choosePlace).setOnClickListener(this);
        rootView.findViewById(R.id.chooseTimePoint).setOnClickListener(this);
        containerConsumeStatistics = (LinearLayout) rootView.findViewById(R.id.container_consumeStatistics);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fills the place and time-point labels from their default indexes. The views must already
        // exist, which onCreateView guarantees.
        initLayout();
        // Nothing is loaded yet, so this first call starts the grade and class request.
        getConsumeStatistics();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CHOOSE_DATE_ACTIVITY && resultCode == Activity.RESULT_OK) {
            mDateText = data.getStringExtra("RESULT_INTENT_KEY_DATE");
            mDateType = data.getIntExtra("RESULT_INTENT_KEY_DATE_TYPE", 1);
            //日期类型为周
            if (mDateType == 2) {
                // Week type values other than this week or last week leave mWeekType unchanged.
                switch (data.getIntExtra("RESULT_INTENT_KEY_WEEK_TYPE", WEEK_TYPE_THIS_WEEK)) {
                    case WEEK_TYPE_THIS_WEEK:
                        mWeekType = WEEK_TYPE_THIS_WEEK;
                        break;
                    case WEEK_TYPE_LAST_WEEK:
                        mWeekType = WEEK_TYPE_LAST_WEEK;
                        break;
                }
            }
            getConsumeStatistics();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when the back press only closed the open popup, so the caller does not
        // handle it further.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_chooseDate:
                // Passes the current date text and type so the chooser can start from them.
                ChooseDateActivity.actionStartForResult(this, REQUEST_CODE_CHOOSE_DATE_ACTIVITY, mDateText, mDateType, 2);
                break;
            case R.id.chooseGrade:
                select(SELECT_TYPE_GRADE, mGradeNameList, mGradeIndex, containerDateGradeClass);
                break;
            case R.id.chooseClass:
                // The class choices come from the grade selected right now, so they change
                // whenever the grade changes.
                select(SELECT_TYPE_CLASS, mGradeList.get(mGradeIndex).getClassNameList(), mClassIndex, containerDateGradeClass);
                break;
            case R.id.choosePlace:
                select(SELECT_TYPE_PLACE, mDeviceTypeNameList, mDeviceTypeIndex, containerPlaceTimePoint);
                break;
            case R.id.chooseTimePoint:
                select(SELECT_TYPE_TIME_POINT, mSelectTimeTypeNameList, mSelectTimeTypeIndex, containerPlaceTimePoint);
                break;
        }
    }

    @Override
    public void onRefresh() {
        getConsumeStatistics();
    }

    @Override
    public void onItemSelected(int index) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // mSelectType was set by the select call that opened this popup.
        switch (mSelectType) {
            case SELECT_TYPE_GRADE:
                mGradeIndex = index;
                chooseGradeComplete();
                break;
            case SELECT_TYPE_CLASS:
                mClassIndex = index;
                chooseClassComplete();
                break;
            case SELECT_TYPE_PLACE:
                mDeviceTypeIndex = index;
                choosePlaceComplete();
                break;
            case SELECT_TYPE_TIME_POINT:
                mSelectTimeTypeIndex = index;
                chooseTimePointComplete();
                break;
        }
        // Requests new data after every pick, even when the same item is picked again.
        getConsumeStatistics();
    }

    @Override
    public void onDismiss() {
        // Resets all four arrows, whichever selector was open, because only one popup exists at a
        // time.
        imgChooseGrade.setImageResource(R.drawable.image_down_consume);
        imgChooseClass.setImageResource(R.drawable.image_down_consume);
        imgChoosePlace.setImageResource(R.drawable.image_down_consume);
        imgChooseTimePoint.setImageResource(R.drawable.image_down_consume);
    }

    private void initLayout() {
        choosePlaceComplete();
        chooseTimePointComplete();
    }

    private void chooseGradeComplete() {
        String gradeName = mGradeList.get(mGradeIndex).getName();
        txtGrade.setText(gradeName);
        // Goes back to the first class, so a class index left from the previous grade is not used
        // with the new grade's class list.
        mClassIndex = 0;
        chooseClassComplete();
    }

    private void chooseClassComplete() {
        String className = mGradeList.get(mGradeIndex).getClassList().get(mClassIndex).getName();
        txtClass.setText(className);
    }

    private void choosePlaceComplete() {
        // Shows the key, which holds the display label. The value code is used only in the
        // request.
        String place = mDeviceTypeList.get(mDeviceTypeIndex).getKey();
        txtPlace.setText(place);
    }

    private void chooseTimePointComplete() {
        String timePoint = mSelectTimeTypeList.get(mSelectTimeTypeIndex).getKey();
        txtTimePoint.setText(timePoint);
    }

    /**
     * 获取班级列表
     */
    private void getClassList() {
        String funcURL = "schoolConsume/getClass";
        // Builds a JSON-like body with single-quoted keys and values by joining strings.
        String requestParams = "{" +
                "'roleId':'" + RequestUtil.getRoleId() + "'," +
                "'roleType':'" + RequestUtil.getRoleType() + "'" +
                "}";
        RequestUtil.ParseJsonInterfaceListener requestCallback = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject response) throws Exception {
                //示例:{"gradeList": [{"classList": [{"id": "s5","name": "一班"}],"id": "4","name": "一年级"}]}
                if (response.has("gradeList")) {
                    JSONArray array = response.getJSONArray("gradeList");
                    // Replaces the grades from earlier loads and skips any grade whose isEmpty()
                    // is true. mGradeIndex is not reset, so it points into the new list.
                    mGradeList.clear();
                    for (int index = 0; index < array.length(); index++) {
                        Grade grade = new Grade(array.getJSONObject(index));
                        if (!grade.isEmpty()) {
                            mGradeList.add(grade);
                        }
                    }
                    //更新年级名字列表
                    mGradeNameList.clear();
                    for (Grade grade : mGradeList) {
                        mGradeNameList.add(grade.getName());
                    }
                }
                // If the reply has no "gradeList", both lists stay as they were. On a first load
                // they stay empty, and the handler then shows the "no data" toast.
                return new Bundle();
            }
        };
        RequestUtil.getRequestVersionData(mRequestHandler, funcURL, requestParams, "1_0_0", FUNC_TYPE_GET_CLASS, requestCallback);
    }

    /**
     * 获取消费统计
     */
    private void getConsumeStatistics() {
        // Updates the date label on every call, including the call that only loads classes.
        txtDate.setText(mDateText);
        if (mGradeList.isEmpty()) {
            getClassList();
        } else {
            String extraParams = "";
            if (mDateType == 2) {
                // The fragment starts with "','", which closes the deviceType value opened below,
                // and the final "'}" closes this value. For week type 1 the body ends
                // "'deviceType':'0','weekType':'1'}".
                extraParams = "','weekType':'" + mWeekType;
            } else {
                // Day and month types both send the date text as "time". For example, a month date
                // ends the body with "'time':'<yyyy-MM>'}".
                extraParams = "','time':'" + mDateText;
            }
            String gradeId = mGradeList.get(mGradeIndex).getId();
            String classId = mGradeList.get(mGradeIndex).getClassList().get(mClassIndex).getId();
            String classIds = "";
            // A "0" id marks an entry for all grades or classes. In that case the selected class's
            // getIds() is sent as classIds and both ids are sent as "0". Otherwise classIds is
            // sent empty.
            if ("0".equals(gradeId) || "0".equals(classId)) {
                classIds = mGradeList.get(mGradeIndex).getClassList().get(mClassIndex).getIds();
                gradeId = "0";
                classId = "0";
            }
            String funcURL = "schoolConsume/getTeacherSchoolConsumeList";
            String requestParams = "{" +
                    "'roleId':'" + RequestUtil.getRoleId() + "'," +
                    "'roleType':'" + RequestUtil.getRoleType() + "'," +
                    "'gradeId':'" + gradeId + "'," +
                    "'classId':'" + classId + "'," +
                    "'classIds':'" + classIds + "'," +//班级ids,多个班级用逗号隔开
                    "'selectTimeType':'" + mSelectTimeTypeList.get(mSelectTimeTypeIndex).getValue() + "'," +//0-全部 1-早 2-中 3-晚,默认0
                    "'deviceType':'" + mDeviceTypeList.get(mDeviceTypeIndex).getValue() +//0-全部 ,1-餐厅,2-超市,默认0
                    extraParams +
                    "'}";
            RequestUtil.ParseJsonInterfaceListener requestCallback = new RequestUtil.ParseJsonInterfaceListener() {
                @Override
                public Bundle onParse(JSONObject response) throws Exception {
                    //示例:{"consumeList": [{"mate": "1-1","type": "1"}],"sum": "1","sumClass": "0","sumInRes": "0","sumInMarket": "1"}
                    mConsumeStatistics = new ConsumeStatistics(response);
                    return new Bundle();
                }
            };
            RequestUtil.getRequestData(mRequestHandler, funcURL, requestParams, FUNC_TYPE_GET_CONSUME_STATISTICS, requestCallback);
        }
    }

    /**
     * 显示消费统计
     */
    private void showConsumeStatistics() {
        // Returns when no reply has been parsed yet, leaving the labels and rows unchanged.
        if (mConsumeStatistics == null) {
            return;
        }
        txtTotalConsume.setText(mConsumeStatistics.getTotalConsume());
        txtRestaurantConsume.setText(mConsumeStatistics.getTotalConsumeInRes());
        txtSupermarketConsume.setText(mConsumeStatistics.getTotalConsumeInMarket());
        // Clears the rows first, so each result replaces the list instead of adding to it.
        containerConsumeStatistics.removeAllViews();
        for (ConsumeStatisticsItem consumeStatisticsItem : mConsumeStatistics.getConsumeList()) {
            ConsumeStatisticsItemView itemView = new ConsumeStatisticsItemView(getActivity());
            itemView.setData(consumeStatisticsItem);
            containerConsumeStatistics.addView(itemView);
        }
    }

    private void select(int selectType, List<String> itemList, int selectIndex, View offsetView) {
        switch (selectType) {
            case SELECT_TYPE_GRADE:
                imgChooseGrade.setImageResource(R.drawable.image_up_green_consume);
                break;
            case SELECT_TYPE_CLASS:
                imgChooseClass.setImageResource(R.drawable.image_up_green_consume);
                break;
            case SELECT_TYPE_PLACE:
                imgChoosePlace.setImageResource(R.drawable.image_up_green_consume);
                break;
            case SELECT_TYPE_TIME_POINT:
                imgChooseTimePoint.setImageResource(R.drawable.image_up_green_consume);
                break;
        }
        // Must be stored before the popup opens, because onItemSelected uses it to route the
        // chosen index.
        mSelectType = selectType;
        View windowView = View.inflate(getActivity(), R.layout.popup_window_consume_statistics, null);
        NormalFilterItemView itemView = (NormalFilterItemView) windowView.findViewById(R.id.normalFilterItemView);
        itemView.setData(itemList);
        itemView.configGridView(3, 30, 10);
        // Highlights the current choice, using the index field that matches the list passed in.
        itemView.setSelectIndex(selectIndex);
        // Opens a new PopupWindow on every call and keeps it in the field, so onBackPressed and
        // onItemSelected dismiss the most recent one.
        popupWindow = new PopupWindow(windowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touching outside the popup dismisses it, and that triggers onDismiss to reset the
        // arrows.
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(offsetView);
        popupWindow.setOnDismissListener(this);
        // Handles the back key while the popup's view has focus.
        windowView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        itemView.setOnItemSelectedListener(this);
    }

    private String getDate() {
        SimpleDateFormat dateFormat = null;
        // Only day (1) and month (3) have a pattern. Any other type, including week (2), returns
        // an empty string.
        switch (mDateType) {
            case 1://日
                dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                break;
            case 3://月
                dateFormat = new SimpleDateFormat("yyyy-MM");
                break;
        }
        if (dateFormat == null) {
            return "";
        }
        return dateFormat.format(new Date());
    }

}
