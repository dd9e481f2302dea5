/*
 * Builds a teacher's consumption report for one grade and class over a chosen range: this week,
 * this month or half a year. Grades and their classes are fetched first into mGradeList;
 * getConsumeReport falls back to that fetch whenever the list is empty, and the class-list reply
 * then starts the report request, so every report needs the list first. Grade and class are picked
 * from a popup grid whose selection sets mGradeIndex or mClassIndex and reloads the report, while
 * the three range buttons set mDateType and reload. Replies arrive in handlerRequestResult by
 * msg.what, and the report is drawn as one row view per consume entry.
 */
package com.pelviza.fragment.teacher;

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
import com.pelviza.bean.ConsumeReport;
import com.pelviza.bean.ConsumeReportItem;
import com.pelviza.bean.Grade;
import com.pelviza.widget.ConsumeReportItemView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsumeReportFragment extends BaseFragment implements View.OnClickListener,
        PopupWindow.OnDismissListener, NormalFilterItemView.OnItemSelectedListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Each function type is sent with its request and returns as msg.what of the matching reply.
     */
    private static final int FUNC_TYPE_GET_CLASS = 1;
    private static final int FUNC_TYPE_CONSUME_REPORT = 2;

    /**
     * Tells onItemSelected which index the open popup is changing.
     */
    private static final int SELECT_TYPE_GRADE = 1;
    private static final int SELECT_TYPE_CLASS = 2;

    /**
     * Sent to the server as selectType and also used to choose the row labels.
     */
    private static final int DATE_TYPE_THIS_WEEK = 1;
    private static final int DATE_TYPE_THIS_MONTH = 2;
    private static final int DATE_TYPE_HALF_YEAR = 3;

    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout containerGradeClass;
    private TextView txtGrade;
    private TextView txtClass;
    private ImageView imgChooseGrade;
    private ImageView imgChooseClass;
    private ImageView imgThisWeek;
    private ImageView imgThisMonth;
    private ImageView imgHalfYear;
    private LinearLayout containerContent;
    private TextView txtTotalConsume;

    private List<Grade> mGradeList = new ArrayList<>();
    private List<String> mGradeNameList = new ArrayList<>();
    /**
     * Indexes into mGradeList and into the chosen grade's class list; a grade change resets
     * mClassIndex to 0.
     */
    private int mGradeIndex = 0;
    private int mClassIndex = 0;
    private PopupWindow popupWindow;
    /**
     * With 0, onItemSelected changes no index and only reloads the report.
     */
    private int mSelectType = 0; //默认值为0
    private int mDateType = DATE_TYPE_THIS_WEEK;
    /**
     * Written by the report parser and read by showConsumeReportForm.
     */
    private ConsumeReport mConsumeReport;
    /**
     * Range the stored report was requested with, kept apart from mDateType so labels match the
     * data even if the user switched range while the request was pending.
     */
    private int mReportDateType = DATE_TYPE_THIS_WEEK;
    /**
     * Week labels are assigned by row position, Monday first.
     */
    private String[] weeks = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    /**
     * Half-year labels are looked up by the month number parsed from each row's date.
     */
    private String[] months = new String[]{"一月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "十一月", "十二月"};
    private WeakRequestHandler mRequestHandler = new WeakRequestHandler(this);

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case FUNC_TYPE_GET_CLASS: {
                // The grade and class choosers get click listeners only once grades exist, so they
                // cannot index an empty list; with no usable grade a toast is shown and no report
                // is requested.
                if (mGradeList.size() > 0) {
                    chooseGradeComplete();
                    rootView.findViewById(R.id.chooseGrade).setOnClickListener(this);
                    rootView.findViewById(R.id.chooseClass).setOnClickListener(this);
                    getConsumeReport();
                } else {
                    Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case FUNC_TYPE_CONSUME_REPORT: {
                // showConsumeReportForm returns early if no report has been parsed yet.
                showConsumeReportForm();
            }
            break;
            case 100: {
                // For what 100, obj carries the function type: a class-list load shows a dialog, a
                // report load shows the swipe spinner.
                int funcType = (int) msg.obj;
                if (funcType == FUNC_TYPE_GET_CLASS) {
                    RequestUtil.showDialog(getActivity(), "正在加载...");
                } else if (funcType == FUNC_TYPE_CONSUME_REPORT) {
                    refreshLayout.setRefreshing(true);
                }
            }
            break;
            case 200:
                // Code 200 stops the swipe spinner for any request.
                refreshLayout.setRefreshing(false);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_consume_report, container, false);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);

        containerGradeClass = rootView.findViewById(R.id.container_gradeClass);

        txtGrade = rootView.findViewById(R.id.txt_grade);
        txtClass  = rootView.findViewById(R.id.txt_class);
        imgChooseGrade = rootView.findViewById(R.id.img_chooseGrade);
        imgChooseClass = rootView.findViewById(R.id.img_chooseClass);

        imgThisWeek = rootView.findViewById(R.id.img_thisWeek);
        imgThisMonth = rootView.findViewById(R.id.img_thisMonth);
        imgHalfYear = rootView.findViewById(R.id.img_halfYear);

        rootView.findViewById(R.id.container_thisWeek).setOnClickListener(this);
        rootView.findViewById(R.id.container_thisMonth).setOnClickListener(this);
        rootView.findViewById(R.id.container_halfYear).setOnClickListener(this);

        containerContent = rootView.findViewById(R.id.containerContent);
        txtTotalConsume = rootView.findViewById(R.id.txt_totalConsume);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The week dot is drawn first; the report call then fetches the class list, because
        // mGradeList is still empty at this point.
        initLayout();
        getConsumeReport();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.chooseGrade: {
                select(SELECT_TYPE_GRADE, mGradeNameList, mGradeIndex);
            }
            break;
            case R.id.chooseClass: {
                // Offers the class names of the currently chosen grade, with the current class
                // preselected.
                select(SELECT_TYPE_CLASS, mGradeList.get(mGradeIndex).getClassNameList(), mClassIndex);
            }
            break;
            case R.id.container_thisWeek: {
                // Each range button marks its own dot and reloads the report with the new
                // selectType.
                mDateType = DATE_TYPE_THIS_WEEK;
                refreshDateTypeLayout();
                getConsumeReport();
            }
            break;
            case R.id.container_thisMonth: {
                mDateType = DATE_TYPE_THIS_MONTH;
                refreshDateTypeLayout();
                getConsumeReport();
            }
            break;
            case R.id.container_halfYear: {
                mDateType = DATE_TYPE_HALF_YEAR;
                refreshDateTypeLayout();
                getConsumeReport();
            }
            break;
        }

    }

    @Override
    public void onRefresh() {
        getConsumeReport();
    }

    @Override
    public void onItemSelected(int selectedIndex) {
        if (popupWindow != null && popupWindow.isShowing()) {
            // Closing the popup also runs onDismiss, which turns the arrows back down.
            popupWindow.dismiss();
        }
        switch (mSelectType) {
            case SELECT_TYPE_GRADE:
                mGradeIndex = selectedIndex;
                // chooseGradeComplete also resets the class to the grade's first one.
                chooseGradeComplete();
                break;
            case SELECT_TYPE_CLASS:
                mClassIndex = selectedIndex;
                chooseClassComplete();
                break;
        }
        // The report reloads on every selection, even when the same index is picked again.
        getConsumeReport();
    }

    @Override
    public void onDismiss() {
        // Both arrows are reset, whichever selector opened the popup.
        imgChooseGrade.setImageResource(R.drawable.image_down_consume);
        imgChooseClass.setImageResource(R.drawable.image_down_consume);
    }

    private void initLayout() {
        refreshDateTypeLayout();
    }

    private void refreshDateTypeLayout() {
        switch (mDateType) {
            case DATE_TYPE_THIS_WEEK:
                imgThisWeek.setImageResource(R.drawable.icon_consume_oval_with_dot);
                imgThisMonth.setImageResource(R.drawable.icon_consume_oval);
                imgHalfYear.setImageResource(R.drawable.icon_consume_oval);
                break;
            case DATE_TYPE_THIS_MONTH:
                imgThisWeek.setImageResource(R.drawable.icon_consume_oval);
                imgThisMonth.setImageResource(R.drawable.icon_consume_oval_with_dot);
                imgHalfYear.setImageResource(R.drawable.icon_consume_oval);
                break;
            case DATE_TYPE_HALF_YEAR:
                imgThisWeek.setImageResource(R.drawable.icon_consume_oval);
                imgThisMonth.setImageResource(R.drawable.icon_consume_oval);
                imgHalfYear.setImageResource(R.drawable.icon_consume_oval_with_dot);
                break;
        }
    }

    private void chooseGradeComplete() {
        String gradeName = mGradeList.get(mGradeIndex).getName();
        txtGrade.setText(gradeName);
        // A new grade may have fewer classes, so the class index is reset before the class label
        // is read.
        mClassIndex = 0;
        chooseClassComplete();
    }

    private void chooseClassComplete() {
        // Relies on mClassIndex being within the chosen grade's class list.
        Grade.Class cls = (Grade.Class) mGradeList.get(mGradeIndex).getClassList().get(mClassIndex);
        String className = cls.getName();
        txtClass.setText(className);
    }

    /**
     * The opened selector's arrow points up until the popup is dismissed; the grid is filled with
     * the given names, laid out by configGridView, and preselects selectIndex.
     */
    public void select(int selectType, List<String> list, int selectIndex) {
        switch (selectType) {
            case SELECT_TYPE_GRADE:
                imgChooseGrade.setImageResource(R.drawable.image_up_green_consume);
                break;
            case SELECT_TYPE_CLASS:
                imgChooseClass.setImageResource(R.drawable.image_up_green_consume);
            default:
                break;
        }
        // Stored now because onItemSelected is called later from the grid and needs it to know
        // which index to update.
        mSelectType = selectType;
        View contentView = View.inflate(getActivity(), R.layout.popup_window_consume_statistics, null);
        NormalFilterItemView view = contentView.findViewById(R.id.normalFilterItemView);

        view.setData(list);
        view.configGridView(3, 30, 10);
        view.setSelectIndex(selectIndex);

        // 产生一个PopupWindow对象 MATCH_PARENT：属性指定控件的尺寸等于父空间
        // 剩余空间(父容器的尺寸减去边距等额外的尺寸，与父容器的尺寸相同)·
        // WRAP_CONTENT：属性指定控件的尺寸刚好能包含控件里的内容(control对象)，使控件的尺寸正好合适显示所有的内容
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        //setOutsideTouchable 是用来设置点击外部是否让popupWindow消失。
        popupWindow.setOutsideTouchable(true);  // 点击外部可以dismiss
        // 显示
        popupWindow.showAsDropDown(containerGradeClass);
        popupWindow.setOnDismissListener(this);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) { // 点击返回键，将popupwindow关闭
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        // The fragment receives the picked index in onItemSelected.
        view.setOnItemSelectedListener(this);
    }

    //获取年级和班级列表
    private void getClassList() {
        // Only role id and role type are sent for the class list.
        String args = "{'roleId':'" + RequestUtil.getRoleId()
                + "','roleType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                // Without a gradeList key both lists are left as they were.
                if (jsonObject.has("gradeList")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("gradeList");
                    // Cleared before refilling so a second load does not duplicate grades; grades
                    // whose isEmpty() is true are dropped.
                    mGradeList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Grade grade = new Grade(jsonArray.getJSONObject(i));
                        if (!grade.isEmpty()) { // 年级班级不为空时
                            mGradeList.add(grade);
                        }
                    }

                    // Names are rebuilt from the filtered list so their positions match mGradeList
                    // for the grade popup.
                    mGradeNameList.clear();
                    for (Grade item : mGradeList) {
                        mGradeNameList.add(item.getName());
                    }
                }
                return new Bundle();
            }
        };
        // This request goes through the versioned call with version string 1_0_0, unlike the
        // report request.
        RequestUtil.getRequestVersionData(mRequestHandler, "schoolConsume/getClass", args, "1_0_0", FUNC_TYPE_GET_CLASS, listener);
    }

    //获取消费报表
    private void getConsumeReport() {
        // Without grades there is no id to send, so the class list is fetched instead and its
        // reply calls back here.
        if (mGradeList.isEmpty()) {
            getClassList();
            return;
        }
        String gradeId = mGradeList.get(mGradeIndex).getId();
        String classId = ((Grade.Class) mGradeList.get(mGradeIndex).getClassList().get(mClassIndex)).getId();
        String classIds = "";
        // When either id is "0", both are sent as "0" and the selected class's getIds() value goes
        // in classIds; otherwise classIds stays empty.
        if ("0".equals(gradeId) || "0".equals(classId)) {
            classIds = ((Grade.Class) mGradeList.get(mGradeIndex).getClassList().get(mClassIndex)).getIds();
            gradeId = "0";
            classId = "0";
        }

        String args = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType()
                + "','gradeId':'" + gradeId + "','classId':'" + classId
                + "','classIds':'" + classIds + "','selectType':'" + mDateType + "'}";
        // Captured now so the parser records the range this request used, not whatever mDateType
        // holds when the reply arrives.
        final int dateType = mDateType;
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                ConsumeReport report = new ConsumeReport(jsonObject);
                mReportDateType = dateType;
                mConsumeReport = report;
                return new Bundle();
            }
        };
        RequestUtil.getRequestData(mRequestHandler, "schoolConsume/consumeReport", args, FUNC_TYPE_CONSUME_REPORT, listener);
    }

    private void showConsumeReportForm() {
        if (mConsumeReport == null) return;
        txtTotalConsume.setText("总消费：" + mConsumeReport.getTotalConsume());
        // Old rows are removed so each reply redraws the form from scratch.
        containerContent.removeAllViews();
        for (int i = 0; i < mConsumeReport.getConsumeList().size(); i++) {
            ConsumeReportItem item = (ConsumeReportItem) mConsumeReport.getConsumeList().get(i);
            String dayDescription = "";
            switch (mReportDateType) {
                case DATE_TYPE_THIS_WEEK:
                    // Row i gets the i-th weekday, so row 0 is labelled 周一.
                    dayDescription = weeks[i];
                    break;
                case DATE_TYPE_THIS_MONTH:
                    // Month rows show the consumedate text unchanged.
                    dayDescription = item.getConsumedate();
                    break;
                case DATE_TYPE_HALF_YEAR:
                    // The second '-'-separated field is the month number: "03" parses to 3 and
                    // picks months[2], 三月.
                    int month = Integer.parseInt(item.getConsumedate().split("-")[1]);
                    dayDescription = months[month-1];
                    break;
            }
            ConsumeReportItemView itemView = new ConsumeReportItemView(getActivity());
            itemView.setData(dayDescription, item);
            containerContent.addView(itemView);
        }
    }
}
