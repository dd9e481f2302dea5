/*
 * Shows a paged, pull-to-refresh list of students, filtered by the school, grade, class, day and
 * type values stored by setData. The first refresh starts in onActivityCreated. Pull-down and
 * pull-up both call loadData, which sends a request tagged with the function type. The parsed list
 * comes back through handlerRequestResult under that same code. A refresh replaces the shared
 * mStudentList and a load-more appends to it, and the adapter is handed that same list each time.
 * setData must run before the first load, because loadData reads the filter fields.
 */
package com.pelviza.gates.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.app.core.BaseFragment;
import com.app.core.WeakRequestHandler;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.pelviza.dormitory.bean.DormitoryStudent;
import com.pelviza.gates.activity.GatesStudentActivity;
import com.pelviza.gates.adapter.GatesStudentAdapter;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GatesStudentListFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private static final int PAGE_SIZE = 10;//页大小
    /**
     * These values are both the request's function type and the message code the reply arrives
     * under, so they must stay distinct from 100, 300 and 600 handled below.
     */
    private static final int FUNC_TYPE_REFRESH = 1;
    private static final int FUNC_TYPE_LOAD_MORE = 2;

    private PullToRefreshLayout refreshLayout;
    private PullListView listView;
    private GatesStudentAdapter mAdapter;
    private List<DormitoryStudent> mStudentList;

    private WeakRequestHandler mRequestHandler = new WeakRequestHandler(this);
    private String mSchoolId;
    private String mGradeId;
    private String mClassId;
    private String mDate;
    private int mType;

    public GatesStudentListFragment() {
        super();
    }

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        Bundle bundle = msg.getData();
        switch (msg.what) {
            // Both codes are treated as a failed request; nothing here tells which gesture was
            // pending.
            case 300:
            case 600:
                loadFailure();
                break;
            case FUNC_TYPE_REFRESH:
                List<DormitoryStudent> refreshList = (List<DormitoryStudent>) bundle.getSerializable("list");
                // A refresh replaces the whole list, dropping rows loaded by earlier pages.
                mStudentList.clear();
                mStudentList.addAll(refreshList);
                mAdapter.updateListView(mStudentList);
                // A short page means nothing is left to load. With PAGE_SIZE 10, a reply of 7 rows
                // turns pull-up off, while exactly 10 rows leaves it on even if the server has no
                // more.
                if (refreshList.size() < PAGE_SIZE) {
                    listView.setPullUpEnable(false);
                } else {
                    listView.setPullUpEnable(true);
                }
                refreshLayout.refreshFinish(true);
                break;
            case FUNC_TYPE_LOAD_MORE:
                List<DormitoryStudent> loadMoreList = (List<DormitoryStudent>) bundle.getSerializable("list");
                // Rows are appended, so the next load-more offset becomes the new list size.
                mStudentList.addAll(loadMoreList);
                mAdapter.updateListView(mStudentList);
                if (loadMoreList.size() < PAGE_SIZE) {
                    listView.setPullUpEnable(false);
                } else {
                    listView.setPullUpEnable(true);
                }
                refreshLayout.loadMoreFinish(true);
                break;
            // Reports request progress. The dialog appears only for the first load, when the list
            // is still empty and funcType is FUNC_TYPE_REFRESH, so pull gestures rely on their
            // own indicators.
            case 100:
                final int funcType = (Integer) msg.obj;
                if (funcType == FUNC_TYPE_REFRESH && mStudentList.size() == 0) {
                    RequestUtil.showDialog(getActivity(), "正在加载…");
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gates_student_list, null);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pullToRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        listView = (PullListView) view.findViewById(R.id.pullListView);
        listView.setOnItemClickListener(this);
        // Pull-up starts disabled and is only turned on once a reply returns a full page.
        listView.setPullDownEnable(true);
        listView.setPullUpEnable(false);
        // The adapter and the handler share this one list instance, which refresh clears and
        // load-more extends.
        mStudentList = new ArrayList<>();
        mAdapter = new GatesStudentAdapter(getActivity(), mStudentList);
        listView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts here, once the view exists; the list is still empty, so the
        // progress message shows the loading dialog.
        onRefresh(refreshLayout);
    }

    @Override
    public void onRefresh(PullToRefreshLayout view) {
        loadData(FUNC_TYPE_REFRESH);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout view) {
        loadData(FUNC_TYPE_LOAD_MORE);
    }

    //点击item
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DormitoryStudent item = mAdapter.getItem(position);
        // Only rows with an item open the detail screen, which gets the student's code and the day
        // the list was loaded for.
        if (item != null) {
            //跳转到个人详细信息
            GatesStudentActivity.actionStart(getActivity(), item.getCode(), mDate);
        }
    }

    /**
     * Stores the filters read by loadData and returns this for chaining; it does not trigger a
     * load.
     */
    public GatesStudentListFragment setData(String schoolId, String gradeId, String classId, String date, int type) {
        mSchoolId = schoolId;
        mGradeId = gradeId;
        mClassId = classId;
        mDate = date;
        mType = type;
        return this;
    }

    /**
     * 获取数据
     *
     * @param funcType
     */
    public void loadData(int funcType) {
        // Builds the request body by concatenation with single-quoted keys and values. Every
        // value, numbers included, is written as a quoted string, and an unset field appears as
        // the text null.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("'roleId':'").append(RequestUtil.getRoleId()).append("'");
        sb.append(",'roleType':'").append(RequestUtil.getRoleType()).append("'");
        sb.append(",'schoolId':'").append(mSchoolId).append("'");
        sb.append(",'gradeId':'").append(mGradeId).append("'");
        sb.append(",'classId':'").append(mClassId).append("'");
        sb.append(",'day':'").append(mDate).append("'");
        sb.append(",'inOutType':'").append(mType).append("'");
        // lastCount is the paging offset: 0 for a refresh, otherwise the rows already held. After
        // two full pages, a load-more sends 20 with pageSize 10.
        sb.append(",'lastCount':'").append(funcType == FUNC_TYPE_REFRESH ? 0 : mStudentList.size()).append("'");
        sb.append(",'pageSize':'").append(PAGE_SIZE).append("'");
        sb.append("}");

        RequestUtil.ParseJsonInterfaceListener parseJson = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle data = new Bundle();
                ArrayList<DormitoryStudent> list = new ArrayList<>();
                final String key = "Records";
                if (jsonObject.has(key)) {
                    JSONArray jsonArray = jsonObject.getJSONArray(key);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject js = jsonArray.getJSONObject(i);
                        DormitoryStudent student = new DormitoryStudent(js);
                        list.add(student);
                    }
                }
                data.putSerializable("list", list);
                return data;
            }
        };
        String url = "pingantong/queryJsonStudentsByJson";
        // funcType travels with the request so the reply and the progress message can carry it
        // back to handlerRequestResult.
        RequestUtil.getRequestVersionData(mRequestHandler, url, sb.toString(), "2_0_0", funcType, parseJson);
    }

    private void loadFailure() {
        // Both indicators are ended because the failure code does not say whether a refresh or a
        // load-more failed.
        refreshLayout.refreshFinish(false);
        refreshLayout.loadMoreFinish(false);
    }
}
