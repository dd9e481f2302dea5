/*
 * Teacher screen showing, for one date, meal slot, grade and class, how many students have not
 * eaten out of the class total, with a popup list of their names and a button that asks the server
 * to remind parents. On first display the grade list is empty, so the report request first loads
 * grades and classes. When they arrive, the grade and class pickers are enabled and the report is
 * requested again. Changing the date, slot, grade or class, or pulling to refresh, re-runs the
 * same report request. Request progress and results come back as messages to two handlers, which
 * update the views on the main thread.
 */
package com.pelviza.fragment.teacher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import com.app.core.BaseFragment;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.dorvovo.util.DorvoVoDisplayUtil;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.belrador.widget.NormalFilterItemView;
import com.belrador.widget.NormalFilterItemView.OnItemSelectedListener;
import com.altavio.youxuetong.R;
import com.pelviza.activity.ChooseDateEatStatusActivity;
import com.pelviza.adapter.StudentListAdapter;
import com.pelviza.bean.EatStatusTeacher;
import com.pelviza.bean.Grade;
import com.pelviza.widget.NumberPickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 饮食情况统计界面（老师）
 */
public class EatStatusTeacherFragment extends BaseFragment implements OnRefreshListener, OnClickListener,
        OnDismissListener, OnItemSelectedListener {

    /**
     * Request codes: each is passed with a request and comes back as the message what of its
     * result, so the handlers can tell the results apart.
     */
    private static final int FUNC_TYPE_GET_CLASS = 1;
    private static final int FUNC_TYPE_GET_EAT_STATUS = 2;
    private static final int FUNC_TYPE_REMIND_PARENT = 3;

    /**
     * Request code for the date picker activity; checked again in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSE_DATE_ACTIVITY = 1;

    /**
     * Which picker popup is open; saved in mSelectType so onItemSelected knows whether the picked
     * position is a grade or a class.
     */
    private static final int SELECT_TYPE_GRADE = 1;
    private static final int SELECT_TYPE_CLASS = 2;

    /**
     * Meal slot values. They are also sent to the server as dateType, so changing them changes the
     * request.
     */
    private static final int TIME_POINT_MORNING = 1;
    private static final int TIME_POINT_NOON = 2;
    private static final int TIME_POINT_NIGHT = 3;

    private View rootView;
    private SwipeRefreshLayout refreshLayout;

    private View containerDateGradeClass;
    private TextView txtDate;
    private TextView txtGrade;
    private TextView txtClass;
    private ImageView imgChooseGrade;
    private ImageView imgChooseClass;

    private ImageView imgMorning;
    private ImageView imgNoon;
    private ImageView imgNight;

    private TextView txtEatStatus;
    private ImageView imgShowStudentList;

    /**
     * One field is shared by the grade/class picker and the student-name popup. Each new popup
     * replaces the previous reference, and the dismiss and back handling always act on the latest
     * one.
     */
    private PopupWindow popupWindow;

    /**
     * Starts as today's date in year-month-day form; it is shown in txtDate and sent as time, and
     * onActivityResult replaces it.
     */
    private String mDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    /**
     * Filled only by getClassList's parser and only with grades that are not empty. While it is
     * empty, getEatStatus loads classes instead of the report.
     */
    private List<Grade> mGradeList = new ArrayList<>();
    /**
     * Parallel to mGradeList: it is rebuilt right after it, so a picker position is also an index
     * into mGradeList.
     */
    private List<String> mGradeNameList = new ArrayList<>();
    /**
     * Indexes into mGradeList and into that grade's class list; chooseGradeComplete resets the
     * class index to 0 whenever the grade changes.
     */
    private int mGradeIndex = 0;
    private int mClassIndex = 0;
    private int mSelectType = 0;
    private int mTimePoint = TIME_POINT_MORNING;

    /**
     * Latest parsed report; stays null until the first report response, and remindParentRequest
     * does nothing until then.
     */
    private EatStatusTeacher mEatStatusTeacher;

    private WeakRequestHandler mRequestHandler = new WeakRequestHandler(this);

    /**
     * Handles progress and results for the class and report requests. Message 100 carries the
     * request code in obj, so the matching progress indicator is shown. A result carries the
     * request code in what.
     */
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case 100: {// 开始请求
                // The class and remind requests show a blocking dialog; the report request uses
                // the pull-to-refresh spinner instead.
                switch ((Integer) msg.obj) {
                    case FUNC_TYPE_GET_CLASS:
                        RequestUtil.showDialog(getActivity(), "正在加载...");
                        break;
                    case FUNC_TYPE_GET_EAT_STATUS:
                        refreshLayout.setRefreshing(true);
                        break;
                    case FUNC_TYPE_REMIND_PARENT:
                        RequestUtil.showDialog(getActivity(), "正在加载...");
                        break;
                }
            }
            break;
            // Only the spinner is stopped here, after the base handler has already run.
            case 200:// 请求结束
                refreshLayout.setRefreshing(false);
                break;
            // The parser has already filled mGradeList. The grade and class pickers are wired up
            // only now, so onClick never indexes an empty list. Selecting the first grade and
            // class then lets getEatStatus send a real report request.
            case FUNC_TYPE_GET_CLASS: {
                if (mGradeList.size() > 0) {
                    chooseGradeComplete();
                    rootView.findViewById(R.id.chooseGrade).setOnClickListener(this);
                    rootView.findViewById(R.id.chooseClass).setOnClickListener(this);
                    getEatStatus();
                } else {
                    Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            // mEatStatusTeacher was set in the parser before this message arrives.
            case FUNC_TYPE_GET_EAT_STATUS: {
                showEatStatus();
            }
            break;
        }
    }
    /**
     * Separate handler for the parent-reminder request, bound to the main looper so the dialog and
     * toast run on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mRemindHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: {// 开始请求
                    RequestUtil.showDialog(getActivity(), "正在加载...");
                }
                break;
                case 200: {// 请求结束
                    RequestUtil.disDialog();
                }
                break;
                case FUNC_TYPE_REMIND_PARENT: {
                    // Success only when the parsed bundle holds the exact string "success". A
                    // missing key defaults to "" and counts as failure.
                    toast("success".equals(msg.getData().getString("result", "")));
                }
                break;
                // Messages 300 and 600 both show the failure toast.
                case 300: {// 请求失败
                    toast(false);
                }
                break;
                case 600: {// 请求失败
                    toast(false);
                }
                break;

            }
        }

        // Builds a custom centred toast from a layout with a white rounded background, switching
        // the icon and text between success and failure.
        private void toast(boolean isSuccess) {
            View view = View.inflate(getActivity(), R.layout.toast_eat_status_remind_parent, null);
            view.setBackgroundDrawable(SelectorUtil.getDrawable(5, Color.parseColor("#ffffff"), DisplayUtil.dip2px(0.5f), Color.parseColor("#cccccc")));
            ImageView imgImage = (ImageView) view.findViewById(R.id.img_image);
            TextView txtText = (TextView) view.findViewById(R.id.txt_text);
            if(isSuccess){
                imgImage.setImageResource(R.drawable.en_icon_order_success);
                txtText.setText("提醒成功");
            }else{
                imgImage.setImageResource(R.drawable.icon_remind_fail);
                txtText.setText("提醒失败");
            }
            // The empty text is never seen, because setView replaces the default content.
            Toast toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(view);
            toast.show();
        }
    };


    /**
     * Inflates the layout, keeps references to the views that later methods update, and wires the
     * listeners available before any data arrives. The grade and class pickers and the student
     * list arrow are wired later, once data exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_eat_status_teacher, container, false);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);

        containerDateGradeClass = rootView.findViewById(R.id.container_dateGradeClass);
        txtDate = (TextView) rootView.findViewById(R.id.txt_date);
        txtGrade = (TextView) rootView.findViewById(R.id.txt_grade);
        txtClass = (TextView) rootView.findViewById(R.id.txt_class);
        imgChooseGrade = (ImageView) rootView.findViewById(R.id.img_chooseGrade);
        imgChooseClass = (ImageView) rootView.findViewById(R.id.img_chooseClass);
        rootView.findViewById(R.id.img_chooseDate).setOnClickListener(this);

        imgMorning = (ImageView) rootView.findViewById(R.id.img_morning);
        imgNoon = (ImageView) rootView.findViewById(R.id.img_noon);
        imgNight = (ImageView) rootView.findViewById(R.id.img_night);
        rootView.findViewById(R.id.container_morning).setOnClickListener(this);
        rootView.findViewById(R.id.container_noon).setOnClickListener(this);
        rootView.findViewById(R.id.container_night).setOnClickListener(this);

        txtEatStatus = (TextView) rootView.findViewById(R.id.txt_eatStatus);
        imgShowStudentList = (ImageView) rootView.findViewById(R.id.img_showStudentList);
        View remindParent = rootView.findViewById(R.id.remindParent);
        // Pressed-state selector with rounded corners for the remind button.
        remindParent.setBackgroundDrawable(SelectorUtil.createSelector(getActivity(), R.color.green_main_new,
                R.color.green_main_new_pressed, DisplayUtil.dip2px(5)));
        remindParent.setOnClickListener(this);

        return rootView;
    }

    /**
     * The time-slot icons are drawn first, then getEatStatus starts the chain: grades load first,
     * then the report.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initLayout();
        getEatStatus();
    }


    /**
     * Only a successful return from the date picker changes mDate and reloads. A cancelled picker
     * leaves the previous date in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CHOOSE_DATE_ACTIVITY && resultCode == Activity.RESULT_OK) {
            mDate = data.getStringExtra("RESULT_INTENT_KEY_DATE");
            getEatStatus();
        }
    }

    /**
     * Returns true when it closed an open popup, so the back press is consumed. Otherwise it
     * returns false and normal back handling goes ahead.
     */
    @Override
    public boolean onBackPressed() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each meal-slot tap stores the slot, redraws the three indicators and reloads the report.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chooseGrade: {
                select(SELECT_TYPE_GRADE, mGradeNameList, mGradeIndex);
            }
            break;
            case R.id.chooseClass: {
                // Shows the class names of the currently selected grade, so the class list always
                // follows the grade choice.
                select(SELECT_TYPE_CLASS, mGradeList.get(mGradeIndex).getClassNameList(), mClassIndex);
            }
            break;
            case R.id.img_chooseDate: {
                ChooseDateEatStatusActivity.actionStartForResult(this, REQUEST_CODE_CHOOSE_DATE_ACTIVITY, mDate);
            }
            break;
            case R.id.container_morning: {
                mTimePoint = TIME_POINT_MORNING;
                refreshTimePointLayout();
                getEatStatus();
            }
            break;
            case R.id.container_noon: {
                mTimePoint = TIME_POINT_NOON;
                refreshTimePointLayout();
                getEatStatus();
            }
            break;
            case R.id.container_night: {
                mTimePoint = TIME_POINT_NIGHT;
                refreshTimePointLayout();
                getEatStatus();
            }
            break;
            case R.id.img_showStudentList: {
                showStudentList();
            }
            break;
            // The count is passed as an empty string here.
            case R.id.remindParent: {
                remindParentRequest("");
            }
            break;
        }
    }

    @Override
    public void onRefresh() {
        getEatStatus();
    }

    /**
     * Called by the picker popup with the tapped position. The popup is closed first. mSelectType,
     * set in select, decides which index is updated. The report is then reloaded in either case.
     */
    @Override
    public void onItemSelected(int position) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        switch (mSelectType) {
            case SELECT_TYPE_GRADE: {
                mGradeIndex = position;
                chooseGradeComplete();
            }
            break;
            case SELECT_TYPE_CLASS: {
                mClassIndex = position;
                chooseClassComplete();
            }
            break;
        }
        getEatStatus();
    }

    /**
     * Any popup's dismissal resets all three arrows to pointing down, since it is not recorded
     * which popup closed.
     */
    @Override
    public void onDismiss() {
        imgChooseGrade.setImageResource(R.drawable.image_down_consume);
        imgChooseClass.setImageResource(R.drawable.image_down_consume);
        imgShowStudentList.setImageResource(R.drawable.image_down_consume);
    }

    private void initLayout() {
        refreshTimePointLayout();
    }

    /**
     * Exactly one of the three indicators gets the dotted icon, matching mTimePoint.
     */
    private void refreshTimePointLayout() {
        switch (mTimePoint) {
            case TIME_POINT_MORNING: {
                imgMorning.setImageResource(R.drawable.icon_consume_oval_with_dot);
                imgNoon.setImageResource(R.drawable.icon_consume_oval);
                imgNight.setImageResource(R.drawable.icon_consume_oval);
            }
            break;
            case TIME_POINT_NOON: {
                imgMorning.setImageResource(R.drawable.icon_consume_oval);
                imgNoon.setImageResource(R.drawable.icon_consume_oval_with_dot);
                imgNight.setImageResource(R.drawable.icon_consume_oval);
            }
            break;
            case TIME_POINT_NIGHT: {
                imgMorning.setImageResource(R.drawable.icon_consume_oval);
                imgNoon.setImageResource(R.drawable.icon_consume_oval);
                imgNight.setImageResource(R.drawable.icon_consume_oval_with_dot);
            }
            break;
        }
    }

    /**
     * Updates the grade label, then falls through to the class label. The class goes back to the
     * first entry, because the old class index may not exist in the new grade.
     */
    private void chooseGradeComplete() {
        String name = mGradeList.get(mGradeIndex).getName();
        txtGrade.setText(name);
        mClassIndex = 0;// 选中年级时，班级恢复默认位置

        chooseClassComplete();
    }

    /**
     * Requires mGradeIndex and mClassIndex to be valid for the loaded lists.
     */
    private void chooseClassComplete() {
        String name = mGradeList.get(mGradeIndex).getClassList().get(mClassIndex).getName();
        txtClass.setText(name);
    }

    /**
     * Requests the grades and classes visible to the current role. The parser runs before the
     * handler receives FUNC_TYPE_GET_CLASS, so the lists are ready when that message arrives.
     */
    private void getClassList() {
        String param = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                // When the response has no gradeList key, the lists are left unchanged and the
                // handler shows "no data" if they are still empty.
                if (jsonObject.has("gradeList")) {
                    JSONArray gradeArray = jsonObject.getJSONArray("gradeList");
                    mGradeList.clear();
                    for (int i = 0; i < gradeArray.length(); i++) {
                        Grade grade = new Grade(gradeArray.getJSONObject(i));
                        if (!grade.isEmpty()) {
                            mGradeList.add(grade);
                        }
                    }
                    // Rebuilt from the filtered list so names and grades share positions. For
                    // example, grades A, empty, B give names [A, B].
                    mGradeNameList.clear();
                    for (Grade grade : mGradeList) {
                        mGradeNameList.add(grade.getName());
                    }
                }
                return new Bundle();
            }
        };
        RequestUtil.getRequestVersionData(mRequestHandler, "schoolConsume/getClass",
                param, "1_0_0", FUNC_TYPE_GET_CLASS, listener);
    }

    /**
     * Shows the date, clears the old count and disables the student-list arrow, so stale names
     * cannot open while a new report loads. With no grades loaded it fetches classes instead, and
     * the class result then calls this method again.
     */
    private void getEatStatus() {
        txtDate.setText(mDate);

        txtEatStatus.setText("");
        imgShowStudentList.setOnClickListener(null);

        if (mGradeList.isEmpty()) {
            getClassList();
            return;
        }

        String gradeId = mGradeList.get(mGradeIndex).getId();
        String classId = mGradeList.get(mGradeIndex).getClassList().get(mClassIndex).getId();
        String classIds = "";
        // An id of "0" in either the grade or the class sends both as "0" and puts the entry's own
        // id list in classIds. A concrete grade and class send their ids with an empty classIds.
        if ("0".equals(gradeId) || "0".equals(classId)) {// 未选择具体年级班级，传递该班级ids字段
            classIds = mGradeList.get(mGradeIndex).getClassList().get(mClassIndex).getIds();
            gradeId = "0";
            classId = "0";
        }
        // JSON with single quotes built by concatenation; dateType carries the meal slot and time
        // carries mDate.
        String param = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'," +
                "'gradeId':'" + gradeId + "','classId':'" + classId + "','classIds':'" + classIds + "'," +
                "'selectType':'1','dateType':'" + mTimePoint + "','time':'" + mDate + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                mEatStatusTeacher = new EatStatusTeacher(jsonObject);
                return new Bundle();
            }
        };
        RequestUtil.getRequestVersionData(mRequestHandler, "schoolConsume/getRepastReport",
                param, "1_0_0", FUNC_TYPE_GET_EAT_STATUS, listener);
    }

    /**
     * Shows the count as "not eaten/total". For example, 3 of 40 shows "3/40". The name-list arrow
     * becomes clickable only when the not-eaten count parses above zero. At "0/40" it stays
     * disabled.
     */
    private void showEatStatus() {
        if(mEatStatusTeacher == null){
            return;
        }

        String eatStatus = mEatStatusTeacher.getNoRepastStuCount() + "/" + mEatStatusTeacher.getAllStudentCount();
        txtEatStatus.setText(eatStatus);// 饮食状态
        int noistCount = Integer.parseInt(mEatStatusTeacher.getNoRepastStuCount());
        if(noistCount > 0){
            imgShowStudentList.setOnClickListener(this);
        }
    }

    /**
     * 选择
     */
    public void select(int type, List<String> contentList, int initIndex) {
        // Records the picker type for onItemSelected and turns that picker's arrow to the green up
        // icon; onDismiss turns it back.
        mSelectType = type;
        switch (type) {
            case SELECT_TYPE_GRADE: {
                imgChooseGrade.setImageResource(R.drawable.image_up_green_consume);
            }
            break;
            case SELECT_TYPE_CLASS: {
                imgChooseClass.setImageResource(R.drawable.image_up_green_consume);
            }
            break;
        }

        View view = View.inflate(getActivity(), R.layout.popup_window_consume_statistics, null);

        NormalFilterItemView normalFilterItemView = (NormalFilterItemView) view.findViewById(R.id.normalFilterItemView);
        // The popup lists the given names in a 3-column grid, with the current index preselected.
        normalFilterItemView.setData(contentList);
        normalFilterItemView.configGridView(3, 30, 10);
        normalFilterItemView.setSelectIndex(initIndex);
        normalFilterItemView.setOnItemSelectedListener(this);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(this);

        // Anchored under the date/grade/class bar; it can be closed by touching outside it, and
        // its dismissal resets the arrows.
        popupWindow.showAsDropDown(containerDateGradeClass);
    }

    private void remindParent(final String[] numArray) {
        View view = View.inflate(getActivity(), R.layout.layout_popup_window_choose_remind_count_eat_status_teacher, null);
        view.findViewById(R.id.container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        final NumberPickerView picker = (NumberPickerView) view.findViewById(R.id.picker);
        picker.refreshByNewDisplayedValues(numArray);
        view.findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                String remindCount = picker.getContentByCurrValue();
                remindParentRequest(remindCount);
            }
        });
        LinearLayout containerContent = ((LinearLayout) view.findViewById(R.id.container_content));

        containerContent.setBackgroundDrawable(SelectorUtil.getDrawable(5, Color.parseColor("#ffffff"), DisplayUtil.dip2px(0.5f),
                ContextCompat.getColor(getActivity(), R.color.gray_text_light_light)));

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sends the reminder for the same grade, class, slot and date as the report. Results go to
     * mRemindHandler, not the main request handler. It does nothing until a report has loaded,
     * which also means the grade list is present.
     */
    private void remindParentRequest(String remindCount) {
        if(mEatStatusTeacher == null){
            return;
        }

        // Same rule as getEatStatus: a "0" grade or class id sends both as "0" plus the entry's id
        // list.
        String gradeId = mGradeList.get(mGradeIndex).getId();
        String classId = mGradeList.get(mGradeIndex).getClassList().get(mClassIndex).getId();
        String classIds = "";
        if ("0".equals(gradeId) || "0".equals(classId)) {// 未选择具体年级班级，传递该班级ids字段
            classIds = mGradeList.get(mGradeIndex).getClassList().get(mClassIndex).getIds();
            gradeId = "0";
            classId = "0";
        }
        String param = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'," +
                "'gradeId':'" + gradeId + "','classId':'" + classId + "','classIds':'" + classIds + "'," +
                "'selectType':'" + mTimePoint + "','selectNum':'5'," +
                "'dateType':'" + mTimePoint + "','time':'" + mDate + "'}";
        // Copies only the result string into the bundle; mRemindHandler reads it under the same
        // key.
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle bundle = new Bundle();
                if (jsonObject.has("result")) {
                    bundle.putString("result", jsonObject.getString("result"));
                }
                return bundle;
            }
        };
        RequestUtil.getRequestData(mRemindHandler, "schoolConsume/sendMsg",
                param, FUNC_TYPE_REMIND_PARENT, listener);
    }

    /**
     * Names arrive as one comma-separated string; an empty or missing string opens nothing.
     */
    private void showStudentList() {
        if(mEatStatusTeacher != null && !TextUtils.isEmpty(mEatStatusTeacher.getStudentNames())) {
            String[] nameArray = mEatStatusTeacher.getStudentNames().split(",");
            showStudentPopupWindow(nameArray);
        }
    }

    /**
     * Packs names into lines that fit the popup width, then shows them in a list under the count
     * area. The popup is 38dp narrower than the screen on each side.
     */
    private void showStudentPopupWindow(String[] nameArray){
        imgShowStudentList.setImageResource(R.drawable.image_up_green_consume);

        int popupWindowPadding = DisplayUtil.dip2px(38);
        int itemWidth = DorvoVoDisplayUtil.getScreenWidth(getActivity()) - popupWindowPadding * 2;
        int listHeight = DisplayUtil.dip2px(280);

        // The TextView is never shown. It only measures text at 15sp, the size the rows are
        // assumed to use.
        TextView textView = new TextView(getActivity());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        List<String> mShowStudentNameList = new ArrayList<>();
        String name = "";
        float itemSumWidth = 0;
        // Greedy wrapping: a name joins the current line with a full-width comma unless the line
        // would reach the width limit, in which case the line is saved and the name starts a new
        // one. For example, with a 300px limit, a 200px line and a 110px ", name" make 310 ≥ 300,
        // so a new line starts.
        for(int i=0; i<nameArray.length; i++) {
            String curName = nameArray[i];
            // A width of 0 marks an empty line, so the first name on a line gets no leading comma.
            if(itemSumWidth == 0){
                name = ("" + curName);
                itemSumWidth = textView.getPaint().measureText(curName);
            }else {
                float itemWidth1 = textView.getPaint().measureText("，" + curName);
                if((itemSumWidth + itemWidth1) >= itemWidth){
                    mShowStudentNameList.add(name);
                    name = ("" + curName);
                    itemSumWidth = textView.getPaint().measureText(curName);
                }else {
                    name += ("，" + curName);
                    itemSumWidth += itemWidth1;
                }
            }
            // The last line is added when the final name has been placed, so a single name still
            // gives one row.
            if(i == nameArray.length - 1){
                mShowStudentNameList.add(name);
            }
        }

        View view = View.inflate(getActivity(), R.layout.layout_popup_window_eat_status_student_list, null);
        view.findViewById(R.id.container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        ListView listView = (ListView)view.findViewById(R.id.listView);
        listView.setBackgroundDrawable(SelectorUtil.getDrawable(5, Color.parseColor("#ffffff"), DisplayUtil.dip2px(0.5f),
                ContextCompat.getColor(getActivity(), R.color.gray_text_light_light)));
        StudentListAdapter studentListAdapter = new StudentListAdapter(mShowStudentNameList);
        listView.setAdapter(studentListAdapter);

        // Rows are counted as 40dp each. More than 7 rows would pass 280dp, so the list is capped
        // at that height and scrolls; up to 7 rows use wrap content.
        if(mShowStudentNameList.size() * DisplayUtil.dip2px(40) > listHeight){
            listView.getLayoutParams().height = listHeight;
        }else{
            listView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOnDismissListener(this);
        popupWindow.setOutsideTouchable(true);
        // Dropped below the count area; its dismissal turns the list arrow back down through
        // onDismiss.
        View viewAnchor = rootView.findViewById(R.id.container_eatStatus);
        popupWindow.showAsDropDown(viewAnchor);
    }
}
