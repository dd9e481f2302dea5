/*
 * Shows a teacher's records from the findNoTransferenceList endpoint, grouped by month and
 * filtered by a chosen grade and class, with paging and a floating month header. onActivityCreated
 * starts the class-list request. Its result comes back through mRequestHandler into
 * handlerRequestResult, which fills the grade and class labels, turns on the chooser clicks and
 * starts the first refresh. Picking in a popup from select calls onItemSelected, which updates the
 * indices and reloads. Each page is flattened into header and record rows in mDataList, alongside
 * the groups in mDataGroupList, and onScroll keeps tvDate matched to the month at the top of the
 * list.
 */
package com.pelviza.fragment.teacher;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.BaseFragment;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.tortator.core.RequestUtil;
import com.belrador.widget.NormalFilterItemView;
import com.altavio.youxuetong.R;
import com.pelviza.adapter.NotTrappedAdapter;
import com.pelviza.bean.Grade;
import com.pelviza.bean.NotTrapped;
import com.pelviza.bean.NotTrappedGroup;
import com.pelviza.bean.NotTrappedPackaged;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 未转账
 */
public class NotTrappedFragment extends BaseFragment implements View.OnClickListener, PopupWindow.OnDismissListener,
        NormalFilterItemView.OnItemSelectedListener, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, PullToRefreshLayout.OnRefreshListener {
    /**
     * These request codes come back as message.what in handlerRequestResult, and loadData uses
     * them to choose between replacing the list and appending to it.
     */
    private static final int FUNC_TYPE_GET_CLASS = 1;
    private static final int FUNC_TYPE_REFRESH = 2;
    private static final int FUNC_TYPE_LOAD_MORE = 3;
    /**
     * mSelectType holds one of these values, so onItemSelected knows which index the popup's pick
     * belongs to.
     */
    private static final int SELECT_TYPE_GRADE = 1;
    private static final int SELECT_TYPE_CLASS = 2;
    /**
     * Sent to the server as pSize, and also the threshold below which a page counts as the last
     * one.
     */
    private static final int PAGE_SIZE = 10;

    private View rootView;
    private PullToRefreshLayout refreshLayout;
    private PullListView listView;
    private NotTrappedAdapter mAdapter;
    /**
     * One header row per month group followed by one row per record. Header rows always equal
     * mDataGroupList.size(), so the difference is the number of record rows. For example, groups
     * of 3 and 4 records give 9 rows, 2 groups and 7 records.
     */
    private List<NotTrappedPackaged> mDataList = new ArrayList<>();
    private List<NotTrappedGroup> mDataGroupList = new ArrayList<>();
    private LinearLayout containerGradeClass;
    private ImageView imgChooseGrade;
    private ImageView imgChooseClass;
    private TextView txtGrade;
    private TextView txtClass;

    private List<Grade> mGradeList = new ArrayList<>();
    private List<String> mGradeNameList = new ArrayList<>();
    /**
     * Positions in mGradeList and in that grade's class list. The class index is reset to 0
     * whenever the grade changes.
     */
    private int mGradeIndex = 0;
    private int mClassIndex = 0;
    private PopupWindow popupWindow;
    private int mSelectType = 0;

    private FrameLayout flContainer;
    private TextView tvDate;

    private WeakRequestHandler mRequestHandler = new WeakRequestHandler(this);

    @Override
    protected void handlerRequestResult(Message message) {
        super.handlerRequestResult(message);
        Bundle bundle = message.getData();
        List<NotTrappedGroup> groupList;
        switch (message.what) {
            case 100:
                // Message 100 carries the request code in obj. Only the class-list request shows a
                // loading dialog here.
                if (((Integer) message.obj).intValue() == FUNC_TYPE_GET_CLASS) {
                    //显示对话框
                    RequestUtil.showDialog(getActivity(), "正在加载...");
                }
                break;
            case FUNC_TYPE_GET_CLASS:
                // The chooser clicks are wired only after grades exist, because onClick and
                // loadData index mGradeList directly. With no grades, only a toast appears and no
                // data is loaded.
                if (mGradeList.size() > 0) {
                    //设置年级 班级
                    chooseGradeComplete();

                    rootView.findViewById(R.id.chooseGrade).setOnClickListener(this);
                    rootView.findViewById(R.id.chooseClass).setOnClickListener(this);

                    RequestUtil.showDialog(getActivity(), "正在加载…");

                    onRefresh(refreshLayout);
                } else {
                    Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_SHORT).show();
                }
                break;
            case FUNC_TYPE_REFRESH:
                // A refresh replaces both lists, so the adapter, which was given the same
                // mDataList, shows only the new page.
                refreshLayout.refreshFinish(true);
                mDataList.clear();
                mDataGroupList.clear();
                groupList = (List<NotTrappedGroup>) bundle.getSerializable("dataList");
                // tvDate is the floating header. It starts with the first group's month and is
                // hidden when the page is empty.
                if (groupList.size() > 0) {
                    NotTrappedGroup group = groupList.get(0);
                    final String date = group.getMonthOfYear();
                    tvDate.setText(NotTrappedAdapter.getFormattedMonth(date));
                    tvDate.setVisibility(View.VISIBLE);
                } else {
                    tvDate.setVisibility(View.GONE);
                }
                for (NotTrappedGroup group : groupList) {
                    mDataGroupList.add(group);
                    mDataList.add(new NotTrappedPackaged(group.getMonthOfYear(), group.getTotalAmount()));
                    List<NotTrapped> notTrappedList = group.getNotTrappedList();
                    for (NotTrapped notTrapped : notTrappedList) {
                        mDataList.add(new NotTrappedPackaged(notTrapped));
                    }
                }
                //刷新列表
                mAdapter.updateListView(mDataList);
                // The page is treated as the last one when it holds fewer than PAGE_SIZE items,
                // counted across all month groups and ignoring header rows. Pull-up loading is
                // then switched off, and a full page switches it back on.
                int listSize = 0;
                for (NotTrappedGroup group : groupList) {
                    listSize = listSize + group.getNotTrappedList().size();
                }
                listView.setPullUpEnable(listSize >= PAGE_SIZE);
                break;
            case FUNC_TYPE_LOAD_MORE:
                refreshLayout.loadMoreFinish(true);
                groupList = (List<NotTrappedGroup>) bundle.getSerializable("dataList");
                // Captured before the loop so it still points to the last group from earlier pages
                // after new groups are added.
                final int mDataGroupLastIndex = mDataGroupList.size() - 1;
                for (int i = 0; i < groupList.size(); i++) {
                    NotTrappedGroup group = groupList.get(i);
                    // Only the first group of a new page can continue the month the previous page
                    // ended on. For example, if the last month had 10 records and the new page
                    // starts with 3 more in that month, the group grows to 13 and no header is
                    // added, which keeps header count equal to group count.
                    if (i == 0
                            && mDataGroupList.size() > 0
                            && mDataGroupList.get(mDataGroupLastIndex).getMonthOfYear().equals(group.getMonthOfYear())) {
                        mDataGroupList.get(mDataGroupLastIndex).getNotTrappedList().addAll(group.getNotTrappedList());
                    } else {
                        mDataGroupList.add(group);
                        mDataList.add(new NotTrappedPackaged(group.getMonthOfYear(), group.getTotalAmount()));
                    }
                    // Record rows are appended whether or not the group was merged, because the
                    // merged group's header is already in mDataList.
                    List<NotTrapped> notTrappedList = group.getNotTrappedList();
                    for (NotTrapped notTrapped : notTrappedList) {
                        mDataList.add(new NotTrappedPackaged(notTrapped));
                    }
                }
                //刷新列表
                mAdapter.updateListView(mDataList);
                int listSizeRefresh = 0;
                for (NotTrappedGroup group : groupList) {
                    listSizeRefresh = listSizeRefresh + group.getNotTrappedList().size();
                }
                // Unlike a refresh, loading more can only switch pull-up off, never back on. A
                // short page ends paging until the next refresh.
                if (listSizeRefresh < PAGE_SIZE) {
                    listView.setPullUpEnable(false);
                }
                break;
            case 300:
            case 600:
                // Both failure codes end the refresh and load-more animations, since the same
                // handler serves both request kinds.
                refreshLayout.refreshFinish(false);
                refreshLayout.loadMoreFinish(false);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_not_trapped, container, false);

        containerGradeClass = (LinearLayout) rootView.findViewById(R.id.container_gradeClass);
        txtGrade = (TextView) rootView.findViewById(R.id.txt_grade);
        txtClass = (TextView) rootView.findViewById(R.id.txt_class);
        imgChooseGrade = (ImageView) rootView.findViewById(R.id.img_chooseGrade);
        imgChooseClass = (ImageView) rootView.findViewById(R.id.img_chooseClass);

        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.pullToRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        listView = (PullListView) rootView.findViewById(R.id.pullListView);
        // Only pull-up paging is left to the list. Refreshes in this class start from onRefresh
        // calls in handlerRequestResult and onItemSelected.
        listView.setPullDownEnable(false);

        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        // The adapter is built on the same list instance that handlerRequestResult later fills and
        // passes back to updateListView.
        mAdapter = new NotTrappedAdapter(getActivity(), mDataList);
        listView.setAdapter(mAdapter);

        flContainer = (FrameLayout) rootView.findViewById(R.id.fl_container);
        tvDate = (TextView) rootView.findViewById(R.id.tv_date);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The class list is requested here rather than in onCreateView, so getActivity is
        // available for the loading dialog.
        initLayout();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press so it only closes the open chooser popup.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chooseGrade:
                select(SELECT_TYPE_GRADE, mGradeNameList, mGradeIndex);

                break;
            case R.id.chooseClass:
                select(SELECT_TYPE_CLASS,
                        mGradeList.get(mGradeIndex).getClassNameList(), mClassIndex);
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        loadData(FUNC_TYPE_REFRESH);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        loadData(FUNC_TYPE_LOAD_MORE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Walks back from the first visible row to the nearest header row (type 1) and shows its
        // month in tvDate. Any exception from the adapter ends the search and leaves the text
        // unchanged.
        for (int i = firstVisibleItem; i >= 0; i--) {
            try {
                NotTrappedPackaged packaged = mAdapter.getItem(i);
                if (packaged.getType() == 1) {
                    String date = packaged.getDate();
                    tvDate.setText(NotTrappedAdapter.getFormattedMonth(date));
                    break;
                }
            } catch (Exception exception) {
                break;
            }
        }
        try {
            // If the first visible row has view type 1, or the next row has view type 2, the
            // container gets a fixed 40dp top padding. Otherwise it takes the second child's top
            // offset once that is within 40dp. Exceptions are swallowed, so the last padding
            // stays.
            if (mAdapter.getItemViewType(firstVisibleItem) == 1 ||
                    mAdapter.getItemViewType(firstVisibleItem + 1) == 2) {
                flContainer.setPadding(0, DisplayUtil.dip2px(40), 0, 0);
            } else {
                View child = listView.getChildAt(1);
                int top = child.getTop();
                if (top <= DisplayUtil.dip2px(40)) {
                    flContainer.setPadding(0, Math.abs(top), 0, 0);
                }
            }
        } catch (Exception exception) {

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onItemSelected(int position) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        // The type was recorded by select when the popup opened, so the picked position goes to
        // the matching index.
        switch (mSelectType) {
            case SELECT_TYPE_GRADE:
                mGradeIndex = position;
                // chooseGradeComplete also resets the class to the first class of the new grade.
                chooseGradeComplete();
                break;
            case SELECT_TYPE_CLASS:
                mClassIndex = position;
                chooseClassComplete();
                break;
        }

        RequestUtil.showDialog(getActivity(), "正在加载…");

        // Any pick reloads from the first page, even if the same item was picked again.
        onRefresh(refreshLayout);
    }

    @Override
    public void onDismiss() {
        // Both arrows are reset, since only one popup is open at a time and this listener does not
        // know which one closed.
        imgChooseGrade.setImageResource(R.drawable.image_down_consume);

        imgChooseClass.setImageResource(R.drawable.image_down_consume);
    }

    private void initLayout() {
        getClassList();
    }

    /**
     * 获取班级列表
     */
    private void getClassList() {
        // Parameters are sent as a single-quoted, JSON-like string built by concatenation.
        final String params = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject result) throws Exception {
                Bundle bundle = new Bundle();
                // Grades are written straight into mGradeList and the returned bundle stays empty.
                // The FUNC_TYPE_GET_CLASS case reads the list instead. Grades reporting isEmpty
                // are dropped, and if the key is missing the earlier lists are kept.
                if (result.has("gradeList")) {
                    JSONArray gradeList = result.getJSONArray("gradeList");
                    mGradeList.clear();
                    for (int i = 0; i < gradeList.length(); i++) {
                        Grade grade = new Grade(gradeList.getJSONObject(i));
                        if (!grade.isEmpty()) {
                            mGradeList.add(grade);
                        }
                    }
                    // Built in the same order as mGradeList, so a popup position is also a grade
                    // index.
                    mGradeNameList.clear();
                    for (Grade g : mGradeList) {
                        mGradeNameList.add(g.getName());
                    }
                }
                return bundle;
            }
        };
        // FUNC_TYPE_GET_CLASS comes back as message.what, and also inside message 100, where it
        // triggers the loading dialog.
        RequestUtil.getRequestVersionData(mRequestHandler, "schoolConsume/getClass", params, "1_0_0", FUNC_TYPE_GET_CLASS, listener);
    }

    /**
     * 弹窗选择年级班级
     *
     * @param type
     * @param contentList
     */
    public void select(int type, List<String> contentList, int index) {
        switch (type) {
            case SELECT_TYPE_GRADE:
                imgChooseGrade.setImageResource(R.drawable.image_up_green_consume);
                break;
            case SELECT_TYPE_CLASS:
                imgChooseClass.setImageResource(R.drawable.image_up_green_consume);
                break;
        }

        // Must be set before the user can pick, because onItemSelected routes the position by this
        // value.
        mSelectType = type;
        View view = View.inflate(getActivity(), R.layout.popup_window_consume_statistics, null);
        NormalFilterItemView normalFilterItemView = (NormalFilterItemView) view.findViewById(R.id.normalFilterItemView);
        normalFilterItemView.setData(contentList);
        normalFilterItemView.configGridView(3, 30, 10);
        normalFilterItemView.setSelectIndex(index);

        // A new popup is created on each call and replaces the field that onBackPressed and
        // onItemSelected check.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(containerGradeClass);
        popupWindow.setOnDismissListener(this);

        // Handles the back key while the popup's content view has focus.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        normalFilterItemView.setOnItemSelectedListener(this);
    }

    public void loadData(int refreshType) {
        // Needs a non-empty mGradeList and valid indices. Otherwise these lookups throw.
        String gradeId = mGradeList.get(mGradeIndex).getId();
        String classId = mGradeList.get(mGradeIndex).getClassList().get(mClassIndex).getId();

        final String classIds;
        // When either id is "0", the class entry's getIds value is sent as classIds; otherwise its
        // single id is sent.
        if ("0".equals(gradeId) || "0".equals(classId)) {
            classIds = mGradeList.get(mGradeIndex).getClassList().get(mClassIndex).getIds();
        } else {
            classIds = mGradeList.get(mGradeIndex).getClassList().get(mClassIndex).getId();
        }
        // The server offset counts record rows only. For example, 9 rows in 2 groups give
        // lastCount 7, while a refresh always sends 0.
        final int lastCount = refreshType == FUNC_TYPE_REFRESH ? 0 : mDataList.size() - mDataGroupList.size();
        final String params = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType()
                + "','lastCount':'" + lastCount
                + "','pSize':'" + PAGE_SIZE
                + "','classIds':'" + classIds
                + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject result) throws Exception {
                Bundle bundle = new Bundle();
                List<NotTrappedGroup> groupList = new ArrayList<>();
                // A missing key yields an empty list. A refresh then clears the screen and hides
                // tvDate.
                if (result.has("NoTransferenceOfMonths")) {
                    JSONArray listArray = result.getJSONArray("NoTransferenceOfMonths");
                    for (int i = 0; i < listArray.length(); i++) {
                        NotTrappedGroup group = new NotTrappedGroup(listArray.getJSONObject(i));
                        groupList.add(group);
                    }
                }

                // The cast holds because groupList is an ArrayList, which is Serializable.
                bundle.putSerializable("dataList", (Serializable) groupList);
                return bundle;
            }
        };
        // refreshType returns as message.what, which selects the replace or append branch in
        // handlerRequestResult.
        RequestUtil.getRequestData(mRequestHandler, "teacherConsume/findNoTransferenceList", params, refreshType, listener);
    }

    /**
     * 设置年级
     */
    private void chooseGradeComplete() {
        String gradeName = mGradeList.get(mGradeIndex).getName();
        txtGrade.setText(gradeName);
        // Reset before chooseClassComplete so the class label shows the new grade's first class.
        // The grade needs at least one class, or the lookup there throws.
        mClassIndex = 0;

        chooseClassComplete();
    }

    /**
     * 设置班级
     */
    private void chooseClassComplete() {
        final String className = mGradeList.get(mGradeIndex).getClassList().get(mClassIndex).getName();
        txtClass.setText(className);
    }
}
