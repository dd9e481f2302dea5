/*
 * Shows a paged list of students from the swipe-detail endpoint for the single swipe type given to
 * setData, with no tabs. onCreateView creates the list and adapter. The first load starts when the
 * fragment first becomes visible, and a recreated view reloads on creation. loadData sends
 * offset-based requests through RequestUtil, and handlerRequestResult replaces the rows on a
 * refresh or appends them on a load-more. Pull-up stays enabled only while a full page of 10
 * arrives.
 */
package com.pelviza.dormitory.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.app.core.BaseFragment;
import com.app.core.WeakRequestHandler;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.pelviza.dormitory.activity.DormitoryStudentActivity;
import com.pelviza.dormitory.adapter.DormitoryStudentAdapter;
import com.pelviza.dormitory.bean.DormitoryStudent;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 刷卡详细列表
 */
public class SwingStudentListFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private static final int FUNC_TYPE_REFRESH = 1;
    private static final int FUNC_TYPE_LOAD_MORE = 2;
    private final static int PAGE_SIZE = 10;

    /**
     * Cleared on first visibility; afterwards onCreateView reloads by itself, because visibility
     * no longer triggers a load.
     */
    private boolean mFlagFirstIn = true;
    private String mSchoolId;
    private String mApartmentId;
    private String mDate;
    private int mSwipeType;

    private PullToRefreshLayout refreshLayout;
    private PullListView listView;
    private List<DormitoryStudent> mStudentList;
    private DormitoryStudentAdapter mAdapter;

    private WeakRequestHandler mRequestHandler = new WeakRequestHandler(this);

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        Bundle bundle = msg.getData();
        // 100 marks a request start, 300 and 600 are failures, and 1 or 2 carry a successful
        // refresh or load-more result.
        switch (msg.what) {
            case 100:
                // The loading dialog appears only for a refresh into an empty list, which is the
                // first load.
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
                // Fewer than 10 rows means the last page; for example, 4 rows turns pull-up off.
                if (dormItemList.size() < PAGE_SIZE) {
                    listView.setPullUpEnable(false);
                } else {
                    listView.setPullUpEnable(true);
                }
                refreshLayout.refreshFinish(true);
                break;

            case FUNC_TYPE_LOAD_MORE:
                ArrayList<DormitoryStudent> dormItemListMore = (ArrayList<DormitoryStudent>) bundle.getSerializable("list");
                // Appends to the current rows, whose count becomes the next lastCount.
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
     * Must be called before the first load, since loadData sends these values. It returns this for
     * chaining.
     */
    public SwingStudentListFragment setData(String schoolId, String apartmentId, String date, int swipeType) {
        this.mSchoolId = schoolId;
        this.mApartmentId = apartmentId;
        this.mDate = date;
        this.mSwipeType = swipeType;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_swing_student_list, null);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pullToRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        listView = (PullListView) view.findViewById(R.id.pullListView);
        listView.setOnItemClickListener(this);
        listView.setPullDownEnable(true);
        listView.setPullUpEnable(false);

        // A new list and adapter for each created view, so a recreated view starts empty until its
        // reload returns.
        mStudentList = new ArrayList<>();
        mAdapter = new DormitoryStudentAdapter(getActivity(), mStudentList);
        listView.setAdapter(mAdapter);
        // Once the fragment has been shown, a recreated view loads here because setUserVisibleHint
        // won't load again.
        if (!mFlagFirstIn) {
            onRefresh(refreshLayout);
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Only the first time the fragment becomes visible triggers a load; later loads come
            // from pull gestures or from the view being recreated.
            if (mFlagFirstIn) {
                mFlagFirstIn = false;
                onRefresh(refreshLayout);
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // onRefresh ignores its argument, so the layout reference passed in is not used by the
        // request.
        loadData(FUNC_TYPE_REFRESH);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        loadData(FUNC_TYPE_LOAD_MORE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        DormitoryStudent item = mAdapter.getItem(position);
        if (item != null) {
            DormitoryStudentActivity.actionStart(getActivity(), item.getCode());
        }
    }

    public void loadData(int requestFuncType) {
        // A refresh asks for offset 0; a load-more asks from the current count, for example
        // lastCount 10 after one page.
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
                Bundle bundle = new Bundle();
                ArrayList<DormitoryStudent> list = new ArrayList<>();
                // A missing stuList gives an empty list, which on a refresh clears the rows and
                // disables pull-up.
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
        // The request type travels with the call and comes back to the handler as msg.obj or
        // msg.what.
        RequestUtil.getRequestData(mRequestHandler, "pinganDormitory/tea/getApartmentSwipeDetail", data, requestFuncType, parseListener);
    }

    private void loadFailure() {
        // Failure codes don't say which request failed, so both indicators are finished as failed.
        refreshLayout.refreshFinish(false);
        refreshLayout.loadMoreFinish(false);
    }
}
