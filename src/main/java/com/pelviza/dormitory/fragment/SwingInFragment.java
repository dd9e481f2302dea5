/*
 * Shows a paged list of students from the swipe-detail endpoint, filtered by one of three tabs:
 * all, normal and late. setData stores the query parameters and optional counts before display,
 * and onCreateView builds the tabs and the list. The first time the fragment becomes visible, or
 * when onActivityCreated runs, init maps mSwipeType to a tab and calls selectPage, which resets
 * the list and adapter and starts a refresh. loadData sends the request through RequestUtil with a
 * parse listener, and handlerRequestResult receives the result: a refresh replaces the rows, a
 * load-more appends them, and pull-up stays enabled only while full pages of 10 arrive.
 */
package com.pelviza.dormitory.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.app.core.BaseFragment;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.pelviza.dormitory.activity.DormitoryStudentActivity;
import com.pelviza.dormitory.adapter.DormitoryStudentAdapter;
import com.pelviza.dormitory.bean.DormitoryStudent;
import com.pelviza.dormitory.bean.SwingCardStatistics;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 刷卡详细列表
 */
public class SwingInFragment extends BaseFragment implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Request types passed to RequestUtil; the handler below also switches on them as the success
     * codes.
     */
    private static final int FUNC_TYPE_REFRESH = 1;
    private static final int FUNC_TYPE_LOAD_MORE = 2;
    private final static int PAGE_SIZE = 10;

    /**
     * Cleared the first time the fragment becomes visible, so the first load runs only once from
     * setUserVisibleHint.
     */
    private boolean mFlagFirstIn = true;
    /**
     * Set when the fragment became visible before onCreateView had filled mTvList;
     * onActivityCreated then runs the deferred load.
     */
    private boolean mFlagNeedRefresh = false;
    private String mSchoolId;
    private String mApartmentId;
    private String mDate;
    private int mSwipeType;
    /**
     * -1 means no tab is selected yet, so the first selectPage call is never skipped as a repeat.
     */
    private int mIndexPage = -1;
    private SwingCardStatistics mSwingCardStatistics;

    private PullToRefreshLayout refreshLayout;
    private PullListView listView;
    private List<DormitoryStudent> mStudentList;
    private DormitoryStudentAdapter mAdapter;
    /**
     * Tab views in page order (0 all, 1 normal, 2 late), so a list index equals a selectPage
     * position; an empty list means the views don't exist yet.
     */
    private List<TextView> mTvList = new ArrayList<>();

    private WeakRequestHandler mRequestHandler = new WeakRequestHandler(this);

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        Bundle bundle = msg.getData();
        // 100 marks a request start, 300 and 600 are failures, and 1 or 2 carry a successful
        // refresh or load-more result.
        switch (msg.what) {
            case 100:
                // The loading dialog appears only when a refresh targets an empty list, which is
                // the first load of a tab; pull-to-refresh over existing rows shows no dialog.
                if ((Integer) msg.obj == FUNC_TYPE_REFRESH) {
                    if (mStudentList.size() == 0) {
                        RequestUtil.showDialog(getActivity(), "正在加载…");
                    }
                }
                break;
            case 300:
            case 600:
                loadFailure();
                break;
            case FUNC_TYPE_REFRESH:
                ArrayList<DormitoryStudent> dormItemList = (ArrayList<DormitoryStudent>) bundle.getSerializable("list");
                mStudentList.clear();
                mStudentList.addAll(dormItemList);
                mAdapter.updateListView(mStudentList);
                // A short page means nothing is left to load. For example, 7 rows disables
                // pull-up, while exactly 10 keeps it on and the next load-more may return 0 rows
                // and then disable it.
                if (dormItemList.size() < PAGE_SIZE) {
                    listView.setPullUpEnable(false);
                } else {
                    listView.setPullUpEnable(true);
                }
                refreshLayout.refreshFinish(true);
                break;

            case FUNC_TYPE_LOAD_MORE:
                ArrayList<DormitoryStudent> dormItemListMore = (ArrayList<DormitoryStudent>) bundle.getSerializable("list");
                // Appends to the existing rows; loadData uses this list's size as the next offset.
                mStudentList.addAll(dormItemListMore);
                mAdapter.updateListView(mStudentList);
                if (dormItemListMore.size() < PAGE_SIZE) {
                    listView.setPullUpEnable(false);
                } else {
                    listView.setPullUpEnable(true);
                }
                refreshLayout.loadMoreFinish(true);
                break;
        }
    }

    /**
     * Must be called before the fragment loads, because loadData and the tab labels read these
     * fields. It returns this so the call can be chained when the fragment is created.
     */
    public SwingInFragment setData(String schoolId, String apartmentId, String date, int swipeType, SwingCardStatistics swingCardStatistics) {
        this.mSchoolId = schoolId;
        this.mApartmentId = apartmentId;
        this.mDate = date;
        this.mSwipeType = swipeType;
        this.mSwingCardStatistics = swingCardStatistics;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_swing_in, null);
        mTvList.clear();
        // The view may be recreated. Without this reset, selecting the same tab would return early
        // and never attach an adapter to the new list view.
        mIndexPage = -1;
        mTvList.add((TextView) view.findViewById(R.id.tv_all));
        mTvList.add((TextView) view.findViewById(R.id.tv_normal));
        mTvList.add((TextView) view.findViewById(R.id.tv_late));
        for (TextView tv : mTvList) {
            tv.setOnClickListener(this);
        }
        if (mSwingCardStatistics == null) {
            mTvList.get(0).setText("全部");
            mTvList.get(1).setText("正常");
            mTvList.get(2).setText("晚归");
        } else {
            mTvList.get(0).setText("全部(" + mSwingCardStatistics.getSwipeIn() + ")");
            // The normal count is total swipes minus late swipes; for example, 30 in and 4 late
            // gives 正常(26).
            mTvList.get(1).setText("正常(" + (mSwingCardStatistics.getSwipeIn() - mSwingCardStatistics.getSwipeLate()) + ")");
            mTvList.get(2).setText("晚归(" + mSwingCardStatistics.getSwipeLate() + ")");
        }

        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pullToRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        listView = (PullListView) view.findViewById(R.id.pullListView);
        listView.setOnItemClickListener(this);
        listView.setPullDownEnable(true);
        // Pull-up stays off until a refresh returns a full page.
        listView.setPullUpEnable(false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs the load that was deferred because the fragment became visible before its views
        // existed, or reloads a view recreated after the first load.
        if (mFlagNeedRefresh || !mFlagFirstIn) {
            mFlagNeedRefresh = false;
            init();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (mFlagFirstIn) {
                mFlagFirstIn = false;
                // A non-empty mTvList shows that onCreateView has run; otherwise the load waits
                // for onActivityCreated.
                if (mTvList.size() > 0) {
                    init();
                } else {
                    mFlagNeedRefresh = true;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_all:
                selectPage(0);
                break;
            case R.id.tv_normal:
                selectPage(1);
                break;
            case R.id.tv_late:
                selectPage(2);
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
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        DormitoryStudent item = mAdapter.getItem(position);
        // getItem may return null for a position outside the data, so the detail screen opens only
        // for a real row.
        if (item != null) {
            DormitoryStudentActivity.actionStart(getActivity(), item.getCode());
        }
    }

    /**
     * Maps swipeType 1, 2 and 3 to tabs 0, 1 and 2; any other value falls back to tab 0.
     */
    private void init() {
        int position = 0;
        switch (mSwipeType) {
            case 1:
                position = 0;
                break;
            case 2:
                position = 1;
                break;
            case 3:
                position = 2;
                break;
        }
        selectPage(position);
    }

    /**
     * position是0(全部)，1(正常)，2(晚归)
     **/
    private void selectPage(int position) {
        // Tapping the tab that is already selected does nothing, so no reload happens.
        if (position == mIndexPage) {
            return;
        }
        mIndexPage = position;
        for (int index = 0; index < mTvList.size(); index++) {
            TextView tv = mTvList.get(index);
            if (index == position) {
                tv.setTextColor(Color.WHITE);
                // The selected tab gets a green fill with white text, and the other tabs get a
                // white fill with gray text; all have 5dp corners.
                tv.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(5), ContextCompat.getColor(getActivity(), R.color.green_main_new), 0, ContextCompat.getColor(getActivity(), R.color.green_main_new)));
            } else {
                tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_text));
                tv.setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(5), ContextCompat.getColor(getActivity(), R.color.white), 0, ContextCompat.getColor(getActivity(), R.color.white)));
            }
        }
        // The reverse of the mapping in init; mSwipeType is the filter sent in the request.
        switch (position) {
            case 0:
                mSwipeType = 1;
                break;
            case 1:
                mSwipeType = 2;
                break;
            case 2:
                mSwipeType = 3;
                break;
            default:
                mSwipeType = 1;
        }

        // A fresh list and adapter on each tab switch clear the previous tab's rows before the new
        // refresh returns.
        mStudentList = new ArrayList<>();
        mAdapter = new DormitoryStudentAdapter(getActivity(), mStudentList);
        listView.setAdapter(mAdapter);

        onRefresh(refreshLayout);
    }

    public void loadData(int requestFuncType) {
        // A refresh starts at offset 0, and a load-more continues from the current row count; for
        // example, after 20 rows it sends lastCount 20.
        int lastCount = requestFuncType == FUNC_TYPE_REFRESH ? 0 : mStudentList.size();
        String data = new StringBuilder()
                .append("{'roleId':'").append(RequestUtil.getRoleId())
                .append("','roleType':'").append(RequestUtil.getRoleType())
                .append("','swipeType':'").append(mSwipeType)
                .append("','schoolId':'").append(mSchoolId)
                .append("','apartmentId':'").append(mApartmentId)
                .append("','day':'").append(mDate)
                .append("','lastCount':'").append(lastCount)
                .append("','pageSize':'").append(PAGE_SIZE)
                .append("'}").toString();
        RequestUtil.ParseJsonInterfaceListener parseListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject dataObject) throws Exception {
                // Runs on the response data. A missing stuList yields an empty list, which on a
                // refresh clears the rows and disables pull-up.
                Bundle bundle = new Bundle();
                ArrayList<DormitoryStudent> list = new ArrayList<>();
                if (dataObject.has("stuList")) {
                    JSONArray jsonArray = dataObject.getJSONArray("stuList");
                    for (int index = 0; index < jsonArray.length(); index++) {
                        list.add(new DormitoryStudent(jsonArray.getJSONObject(index)));
                    }
                }
                bundle.putSerializable("list", list);
                return bundle;
            }
        };
        // requestFuncType goes with the request; the handler reads it back as msg.obj on start and
        // as msg.what on success.
        RequestUtil.getRequestData(mRequestHandler, "pinganDormitory/tea/getApartmentSwipeDetail", data, requestFuncType, parseListener);
    }

    /**
     * The failure codes don't say which request failed, so both the refresh and the load-more
     * indicators are finished as failed.
     */
    private void loadFailure() {
        refreshLayout.refreshFinish(false);
        refreshLayout.loadMoreFinish(false);
    }
}
