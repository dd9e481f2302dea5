/*
 * Shows a teacher's homework for one chosen class or class group, grouped by title, with
 * pull-to-refresh and paging. The fragment loads its data on first visibility. The left spinner
 * picks assigned or scheduled homework and asks for the class list. The class list builds the top
 * spinner, and choosing an entry there requests the first page of homework. Each request's parser
 * fills tempArraysAppend off the handler path. handlerRequestResult then merges that buffer into
 * homeWrokList and clears it. The selected class in value is shared by refresh, load-more, remind
 * and delete, which all send requests for it.
 */
package com.tortator.homework.check;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.app.core.BaseFragment;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.util.DateUtil;
import com.gartatra.util.SPUtils;
import com.tortator.core.RequestUtil;
import com.tortator.core.RequestUtil.ParseJsonInterfaceListener;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.util.MaterialConfirmtDialogUtil;
import com.zalterix.moments.util.MaterialResultDialogUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list adapter receives this fragment as its HomeWorkCheckListener in initData, so row actions
 * come back through onDelete, onRemindWork and onCheckWork.
 */
public class HomeWorkCheckFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener, HomeWorkCheckListener {
    /**
     * Each code is passed as the what value of a request and chosen between in
     * handlerRequestResult, which also handles the literal codes 100, 300 and 600.
     */
    private final int LOAD_COMPLETE = 1;
    private final int LOAD_MORE_COMPLETE = 2;
    private final int CLASSINFO_COMPLETE = 3;
    private final int DELETE_COMPLETE = 4;
    /**
     * Handled by the same branch as LOAD_COMPLETE, so a pull-down refresh replaces the whole list
     * exactly as a first load does.
     */
    private static final int REFRESH_COMPLETE = 0x07;
    private final int REMIND_HOMEWORK=8;
    private final int SIZE_ZERO = 0;
    private PullListView mPullListView;
    /**
     * Sent as pageSize; a reply holding fewer beans than this turns pull-up loading off.
     */
    private static final int pageItemCount = 10;
    private String identity = null;
    private ImageView imgLeft, imgRight;
    private Spinner mySpinnerTop, mySpinnerLeft;
    private List<String> navigationList, navigationLeftList;
    private ArrayAdapter<String> adapter, adapterLeft;
    private List<GradeClass> gradeClassList;
    /**
     * The class or group picked in the top spinner, null until the first pick; while null,
     * initHomeWorkListData only ends the refresh animation.
     */
    private GradeClass value;
    /**
     * True when the left spinner's second entry is chosen; sent as isSchedule 1 and pushed to the
     * adapter through setSelectDate.
     */
    private boolean isSelectTime;
    /**
     * Latest parsed page, written by the parse listener and emptied by refreshHomeWorklist; the
     * handler then sets it to null so one page is merged only once.
     */
    private List<HomeworkBean> tempArraysAppend;
    /**
     * The same list object is handed to the adapter in initData and afterwards only changed in
     * place with clear, add, addAll and remove.
     */
    private List<HomeWorkGroup> homeWrokList;
    private HomeWorkCheckListViewAdapter homeWorkCheckListViewAdapter;
    private PullToRefreshLayout mRefreshLayout;

    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    /**
     * Sums the beans inside every group, e.g. groups of 3 and 7 beans give 10, which load-more
     * sends as the lastCount offset.
     */
    public int countHomeWorks() {
        int count = 0;
        for (int i = 0; i < homeWrokList.size(); i++) {
            count += homeWrokList.get(i).getHomeworks().size();
        }
        return count;
    }

    /**
     * 分组添加
     */
    public void refreshHomeWorklist() {
        // Moves every bean from tempArraysAppend into a group, leaving the buffer empty. Beans
        // whose title already has a group join it, and the rest form new groups appended at the
        // end.
        List<HomeWorkGroup> tempArrays = new ArrayList<>();
        List<HomeworkBean> beans;

        for (int i = 0; i < homeWrokList.size(); i++) {
            // Walks backwards so remove(j) only shifts entries already visited, and because the
            // parser reversed the page this also adds beans in server order.
            for (int j = tempArraysAppend.size() - 1; j >= 0; j--) {
                if (homeWrokList.get(i).getTitleId().equals(tempArraysAppend.get(j).getTitleId())) {
                    homeWrokList.get(i).getHomeworks().add(tempArraysAppend.get(j));
                    tempArraysAppend.remove(j);
                }
            }
        }
        // Distinct titles left over, gathered backwards so they keep the order in which the server
        // first listed them.
        List<String> titles = new ArrayList<>();
        for (int i = tempArraysAppend.size() - 1; i >= 0; i--) {
            if (!titles.contains(tempArraysAppend.get(i).getTitleId())) {
                titles.add(tempArraysAppend.get(i).getTitleId());
            }
        }
        // Example: a server page [B1, B2, C1] is stored as [C1, B2, B1], giving titles [B, C],
        // then group B with [B1, B2] and group C with [C1].
        for (int i = 0; i < titles.size(); i++) {
            HomeWorkGroup homeWorkGroup = new HomeWorkGroup();
            beans = new ArrayList<>();
            homeWorkGroup.setTitleId(titles.get(i));
            for (int j = tempArraysAppend.size() - 1; j >= 0; j--) {
                if (titles.get(i).equals(tempArraysAppend.get(j).getTitleId())) {
                    beans.add(tempArraysAppend.get(j));
                    tempArraysAppend.remove(j);
                }
            }
            homeWorkGroup.setHomeworks(beans);
            tempArrays.add(homeWorkGroup);
        }
        // New groups go after the existing ones, so a later page never reorders groups already on
        // screen.
        homeWrokList.addAll(tempArrays);
    }

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        Bundle bundle = msg.getData();
        switch (msg.what) {
            // Refresh and first load both rebuild from scratch, and pull-up is enabled only when a
            // full page of 10 came back.
            case LOAD_COMPLETE:
            case REFRESH_COMPLETE:
                if (tempArraysAppend != null) {
                    if (tempArraysAppend.size() < pageItemCount) {
                        mPullListView.setPullUpEnable(false);
                    } else {
                        mPullListView.setPullUpEnable(true);
                    }
                    // Cleared before merging so old groups cannot absorb beans from the fresh
                    // page.
                    homeWrokList.clear();
                    refreshHomeWorklist();
                    homeWorkCheckListViewAdapter.notifyDataSetChanged();
                    tempArraysAppend = null;
                }
                onLoad();
                // Stores the current date under a key made from the role's id plus a fixed suffix,
                // once the load finishes.
                SPUtils.put(MyApplication.getInstance().getApplicationContext(), RoleServ.getInstance().getSoleId() + "LAST_ENGHOMEWORKTIME", DateUtil.getDate());
                break;
            // Load-more only appends and never re-enables pull-up, so a short page ends paging
            // until the next refresh or first load.
            case LOAD_MORE_COMPLETE:
                if (tempArraysAppend != null) {
                    if (tempArraysAppend.size() < pageItemCount) {
                        mPullListView.setPullUpEnable(false);
                    }
                    // Group count before merging; with 4 groups the list scrolls to position 3,
                    // the last old group, so the new ones appear just below it.
                    int count = homeWrokList.size();
                    refreshHomeWorklist();
                    homeWorkCheckListViewAdapter.notifyDataSetChanged();
                    if (count > 0) {
                        mPullListView.smoothScrollToPosition(count - 1);
                    }
                }
                onLoad();
                tempArraysAppend = null;
                break;
            case CLASSINFO_COMPLETE:
                // The reply can arrive after the view is gone, and initTopSpinner needs both the
                // activity and getView().
                if (getActivity() == null || getView() == null) {
                    return;
                }
                initTopSpinner();
                break;
            // Codes 300 and 600 only stop the refresh and load-more animations, leaving the list
            // as it was.
            case 300:
                onLoad();
                break;
            case 600:
                onLoad();
                break;
            // The bundle comes from the parser in deleteHomeWork: the server's state text is
            // always shown, and the group is removed only when result equals "success".
            case DELETE_COMPLETE:
                if (bundle != null) {
                    MaterialResultDialogUtil.showDialog(getActivity(), bundle.getString("state"), "确定");
                    boolean result = bundle.getString("result").equals("success");
                    if (result) {
                        HomeWorkGroup group = (HomeWorkGroup) bundle.getSerializable("position");
                        // List.remove(Object) finds the group through HomeWorkGroup.equals.
                        homeWrokList.remove(group);
                        homeWorkCheckListViewAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case REMIND_HOMEWORK:
                if (bundle != null) {
                    MaterialResultDialogUtil.showDialog(getActivity(), bundle.getString("state"), "确定");
                }
                break;

            case 100:
                // request in progress; msg.obj holds the pending request type
                int waitType = (int) msg.obj;
                // Only delete and remind requests show a waiting dialog; other pending codes show
                // nothing.
                if (waitType == DELETE_COMPLETE) {
                    RequestUtil.showDialog(getActivity(), "正在删除定时作业,请稍候");
                } else if (waitType == REMIND_HOMEWORK) {
                    RequestUtil.showDialog(getActivity(), "正在催交作业,请稍候");
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root parameters come from whatever container
        // the view is later attached to.
        View infalte = inflater.inflate(R.layout.activity_homework_check, null);
        initView(infalte);
        return infalte;
    }

    /**
     * Data setup waits for first visibility; initData reaches getView() through initLeftSpinner,
     * so it must run after onCreateView.
     */
    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        initData();
    }

    /**
     * Finds the views and wires the arrow images to open their spinners. Only the right one checks
     * for null, because the top spinner is built only once a class list has arrived.
     */
    public void initView(View view) {
        mRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pullToRefreshLayout);
        mPullListView = (PullListView) view.findViewById(R.id.pullListView);
        imgLeft = (ImageView) view.findViewById(R.id.img_left);
        imgRight = (ImageView) view.findViewById(R.id.img_right);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mySpinnerLeft.performClick();
            }
        });
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mySpinnerTop != null) {
                    mySpinnerTop.performClick();
                }
            }
        });
        mRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Creates the list and its adapter before the spinners, because the left spinner's first
     * selection already calls into the adapter.
     */
    public void initData() {
        homeWrokList = new ArrayList<>();
        homeWorkCheckListViewAdapter = new HomeWorkCheckListViewAdapter(getActivity(), homeWrokList,this);
        mPullListView.setAdapter(homeWorkCheckListViewAdapter);
        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("Position:", position + "");
                if (!isSelectTime) {
                    Intent intent = new Intent(getActivity(), HomeWorkSubmitterFragmentActivity.class);
                }
            }
        });
        // Setting a Spinner's adapter makes Android fire onItemSelected for position 0, which
        // starts the first class-list request.
        initLeftSpinner();
    }

    /**
     * Asks for the teacher's classes and class groups. The parser stores them in gradeClassList,
     * with classes first (isgroup 0) then groups (isgroup 1), and the reply arrives as
     * CLASSINFO_COMPLETE, which builds the top spinner.
     */
    public void initClassData() {
        ParseJsonInterfaceListener listener = new ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject obj) throws Exception {
                try {
                    gradeClassList = new ArrayList<GradeClass>();
                    JSONArray classArray = obj.getJSONArray("classList");
                    for (int i = 0; i < classArray.length(); i++) {
                        JSONObject objectInfo = classArray.getJSONObject(i);
                        GradeClass gc = new GradeClass();
                        gc.setId(objectInfo.getString("id"));
                        gc.setName(objectInfo.getString("name"));
                        gc.setIsgroup(0);
                        gradeClassList.add(gc);
                    }
                    //------班群-------------//
                    JSONArray classArray2 = obj.getJSONArray("groupList");
                    if (!obj.has("groupList")) {
                        return null;
                    }
                    for (int i = 0; i < classArray2.length(); i++) {
                        JSONObject objectInfo = classArray2.getJSONObject(i);
                        GradeClass gc = new GradeClass();
                        gc.setId(objectInfo.getString("id"));
                        gc.setName(objectInfo.getString("name"));
                        gc.setIsgroup(1);
                        gradeClassList.add(gc);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }
        };

        // Single-quoted JSON-like text assembled by string concatenation, as in the other requests
        // of this class.
        String param = "{'teacherId':'" + RoleServ.getInstance().getYxt().getRoleId() + "'}";

        RequestUtil.getRequestData(weakRequestHandler, "classTtl/queryClassInfoByTeacherId", param, CLASSINFO_COMPLETE,
                listener);
    }


    public void initLeftSpinner() {
        mySpinnerLeft = (Spinner) getView().findViewById(R.id.spinner_left);
        //数据
        navigationLeftList = new ArrayList<String>();
        navigationLeftList.add("已布置作业");
        navigationLeftList.add("定时作业");
        //适配器
        adapterLeft = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                navigationLeftList);
        //设置样式
        adapterLeft.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
        //加载适配器
        mySpinnerLeft.setAdapter(adapterLeft);
        mySpinnerLeft.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String type = adapterLeft.getItem(position);
                parent.setVisibility(View.VISIBLE);
                // Position 0 is assigned homework and anything else is scheduled. Both paths
                // reload the class list, so the rebuilt top spinner's initial selection reloads
                // homework in the new mode.
                if (position == 0) {
                    isSelectTime = false;
                    homeWorkCheckListViewAdapter.setSelectDate(isSelectTime);
                    initClassData();
                    mPullListView.setFocusable(true);
                } else {
                    isSelectTime = true;
                    mPullListView.setFocusable(false);
                    initClassData();
                    homeWorkCheckListViewAdapter.setSelectDate(isSelectTime);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fills the spinner with names in gradeClassList order, so a spinner position indexes
     * gradeClassList directly.
     */
    public void initTopSpinner() {
        mySpinnerTop = (Spinner) getView().findViewById(R.id.spinner_top);
        //数据
        navigationList = new ArrayList<String>();
        for (int i = 0; i < gradeClassList.size(); i++) {
            navigationList.add(gradeClassList.get(i).getName());
        }
        //适配器
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, navigationList);
        //设置样式
        adapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);

        //加载适配器
        mySpinnerTop.setAdapter(adapter);
        mySpinnerTop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String type = adapter.getItem(position);//获取当前选项
                parent.setVisibility(View.VISIBLE);
                // Saved for refresh, load-more, remind and delete, which all reuse the selected
                // class instead of reading the spinner.
                value = gradeClassList.get(position);
                //获取选中的classId
                initHomeWorkListData(value, LOAD_COMPLETE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * The what argument picks the handler branch: LOAD_COMPLETE and REFRESH_COMPLETE replace the
     * list, while LOAD_MORE_COMPLETE appends to it.
     */
    public void initHomeWorkListData(GradeClass value, int what) {
        if (value == null) {
            onLoad();
            return;
        }

        ParseJsonInterfaceListener listener = new ParseJsonInterfaceListener() {//HomeworkBean

            @Override
            public Bundle onParse(JSONObject obj) throws Exception {
                try {
                    tempArraysAppend = new ArrayList<HomeworkBean>();
                    JSONArray messageArray = obj.getJSONArray("homeworks");
                    for (int i = 0; i < messageArray.length(); i++) {
                        JSONObject objectInfo = messageArray.getJSONObject(i);
                        HomeworkBean homeworkBean = new HomeworkBean();
                        homeworkBean.setCreateTime(objectInfo.getString("createTime"));
                        homeworkBean.setDeadline(objectInfo.getString("deadline"));
                        homeworkBean.setDescription(objectInfo.getString("description"));
                        homeworkBean.setFinishedCount(objectInfo.getInt("finishedCount"));
                        homeworkBean.setHomeworkId(objectInfo.getString("homeworkId"));
                        homeworkBean.setIsSubmit(objectInfo.getInt("isSubmit"));
                        homeworkBean.setMainTitle(objectInfo.getString("mainTitle"));
                        homeworkBean.setTitle(objectInfo.getString("title"));
                        homeworkBean.setTitleId(objectInfo.getString("titleId"));
                        homeworkBean.setTotalCount(objectInfo.getInt("totalCount"));
                        homeworkBean.setType(objectInfo.getInt("type"));
                        homeworkBean.setIsShowHurry(objectInfo.getInt("isShowHurry"));
                        // Inserting at index 0 stores the page reversed; refreshHomeWorklist's
                        // backward loops turn it back into server order.
                        tempArraysAppend.add(0, homeworkBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }
        };
        // Zero for a first load or refresh; for load-more it is the beans already shown, e.g. 20
        // after two full pages.
        int lastCount = 0;
        if (what == LOAD_MORE_COMPLETE) {
            lastCount = countHomeWorks();
        }
        int isSchedule = isSelectTime ? 1 : 0;
        // Only one of the two ids carries the real value, chosen by isgroup, and the other stays
        // "-1".
        String classId = "-1", groupId = "-1";
        if (value.getIsgroup() == 1) {//班群
            groupId = value.getId();
        } else {
            classId = value.getId();
        }
        String param = "{'classId':'" + classId + "','operatorId':'" + RoleServ.getInstance().getYxt().getRoleId()
                + "','operatorType':'" + RoleServ.getInstance().getYxt().getRoleType()
                + "','pageSize':'" + pageItemCount + "','lastCount':'" + lastCount + "','groupId':'"
                + groupId + "','isSchedule':'" + isSchedule + "'}";

        RequestUtil.getRequestData(weakRequestHandler, "ttl/homework/find", param, what, listener);
    }

    /**
     * Pull-down and pull-up both reuse the selected class; with none selected yet they only end
     * the animation.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        initHomeWorkListData(value, REFRESH_COMPLETE);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        initHomeWorkListData(value, LOAD_MORE_COMPLETE);
    }


    /**
     * Ends both refresh and load-more states as successful, since either gesture may be the one in
     * progress.
     */
    private void onLoad() {
        mRefreshLayout.refreshFinish(true);
        mRefreshLayout.loadMoreFinish(true);
    }

    private void onLoadFail() {
        mRefreshLayout.refreshFinish(false);
        mRefreshLayout.loadMoreFinish(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDelete(final HomeWorkGroup position) {
        Log.e("HomeWorkCheckActivity", "删除定时作业");
        MaterialConfirmtDialogUtil.ConfirmListerner listerner = new MaterialConfirmtDialogUtil.ConfirmListerner() {
            @Override
            public void onConfirm() {
                deleteHomeWork(position);
            }

            @Override
            public void onCancel() {

            }
        };
        MaterialConfirmtDialogUtil.showDialog(getActivity(), "删除", "您确定删除该定时作业么?", "取消", "确定", listerner);
    }

    @Override
    public void onRemindWork(HomeWorkGroup position) {
        onRemindRequest(position);
    }

    /**
     * Sends a reminder for one title group of the selected class, passing the isgroup flag with
     * its id. It needs value to be set, and the server's state text is shown once REMIND_HOMEWORK
     * arrives.
     */
    public void onRemindRequest(HomeWorkGroup position) {
        ParseJsonInterfaceListener listener = new ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject obj) throws Exception {
                if (obj.has("result")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("result", obj.getString("result"));
                    bundle.putString("state", obj.getString("state"));
                    return bundle;
                }
                return null;
            }
        };
        String param = "{'classId':'" + value.getId() + "','operatorId':'" + RoleServ.getInstance().getYxt().getRoleId()
                + "','operatorType':'" + RoleServ.getInstance().getYxt().getRoleType()
                + "','isGroup':'" + value.getIsgroup()
                + "','mainId':'" + position.getTitleId() + "'}";
        RequestUtil.getRequestWithErrorData(weakRequestHandler, "ttl/homework/hurry", param, REMIND_HOMEWORK, listener);
    }

    /**
     * 检查作业
     */
    @Override
    public void onCheckWork(HomeworkBean position) {
        // Opens the submitter screen with the whole bean stored under the key "HomeWorkId".
        Intent intent = new Intent(getActivity(), HomeWorkSubmitterFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("HomeWorkId", position);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Deletes one title group. The parser puts the group itself into the reply bundle so the
     * DELETE_COMPLETE branch knows which group to take off the list.
     */
    public void deleteHomeWork(final HomeWorkGroup position) {
        ParseJsonInterfaceListener listener = new ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject obj) throws Exception {
                Bundle bundle;
                if (obj.has("result")) {
                    bundle = new Bundle();
                    bundle.putString("result", obj.getString("result"));
                    bundle.putString("state", obj.getString("state"));
                    bundle.putSerializable("position", position);
                    return bundle;
                }
                return null;
            }
        };
        String param = "{'classId':'" + value.getId() + "','operatorId':'" + RoleServ.getInstance().getYxt().getRoleId()
                + "','operatorType':'" + RoleServ.getInstance().getYxt().getRoleType()
                + "','isGroup':'" + value.getIsgroup()
                + "','mainId':'" + position.getTitleId() + "'}";
        RequestUtil.getRequestWithErrorData(weakRequestHandler, "ttl/homework/delete", param, DELETE_COMPLETE, listener);
    }

    /**
     * Returns true only when date1 plus operate_time_sub milliseconds is strictly earlier than
     * date2. Equal times, later times or text that fails to parse give false. Example: 10:00:00
     * plus 3,600,000 ms is 11:00:00, which is before 11:30:00, so the result is true.
     */
    public boolean compare_now_date(String date1, String date2, long operate_time_sub) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dt1 = df.parse(date1);
            Date dt2 = df.parse(date2);
            if ((dt1.getTime() + operate_time_sub) > dt2.getTime()) {
                System.out.println("dt1 大于 date2");
                return false;
            } else if ((dt1.getTime() + operate_time_sub) < dt2.getTime()) {
                System.out.println("dt1小于date2");
                return true;
            } else {
                System.out.println("dt1等于date2");
                return false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the same pattern as compare_now_date, so its result can be passed straight in as either
     * argument.
     */
    public String getNowDate() { // 获取当前时间
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(currentTime);
        System.out.println(dateString);
        return dateString;
    }

}
