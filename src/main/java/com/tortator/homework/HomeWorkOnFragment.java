/*
 * Shows the signed-in student's homework as a pull-to-refresh list grouped by titleId, and opens
 * the matching screen when a homework is started. A pull-down (code 1) or pull-up (code 2) calls
 * initHomeWorkList, which sends a paged request through RequestUtil. The parse callback stores the
 * returned beans in tempArraysAppend. The handler message for the same code then merges those
 * beans into engHomeWorkStudents through refreshHomeWorklist and updates the adapter.
 * tempArraysAppend is the only hand-off between parse and handler; grouping empties it and the
 * handler then sets it to null. The first refresh runs when the fragment first becomes visible.
 */
package com.tortator.homework;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.app.core.BaseFragment;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.util.DateUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.tortator.core.RequestUtil;
import com.tortator.homework.check.HomeWorkGroup;
import com.tortator.homework.check.HomeworkBean;
import com.tortator.homework.read.ReadActivity;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeWorkOnFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener, HomeWorkListViewAdapter.HomeWorkDoListener {
    private final String TAG = "BoxListViewActivity";
    private TopNavigationBar topBar = null;
    /**
     * Groups shown by the adapter, which holds this same list, so it is only changed in place
     * (clear, add, addAll) and each change is followed by notifyDataSetChanged.
     */
    private List<HomeWorkGroup> engHomeWorkStudents = new ArrayList<HomeWorkGroup>();
    private HomeWorkListViewAdapter homeWorkListViewAdapter;
    private ProgressDialog progressDialog;
    private PullListView mPullListView;
    private PullToRefreshLayout mRefreshLayout;
    /**
     * Page size sent to the server. A page shorter than this turns pull-up loading off; for
     * example, 7 beans returned means no further pull-up.
     */
    private static final int pageItemCount = 10;
    private static final int PROGRESS_DIALOG_SHOW = 5;
    /**
     * REFRESH_COMPLETE and LOAD_MORE_COMPLETE match the codes 1 and 2 that onRefresh and
     * onLoadMore pass to initHomeWorkList and on to RequestUtil.
     */
    private final int REFRESH_COMPLETE = 1;
    private final int LOAD_MORE_COMPLETE = 2;

    /**
     * Beans parsed from the latest response, in reverse JSON order; null once the handler has
     * merged them.
     */
    private List<HomeworkBean> tempArraysAppend;
    private int pageNum;// 页面当前页数
    /**
     * First visible row, recorded each time scrolling comes to rest.
     */
    private int position;// 当前位置
    private final int SERVER_ERROR = 3;
    private final int SERVER_EXCEPTION = 4;
    private final int SIZE_ZERO = 0;
    /**
     * Passed to RequestUtil as the target for this fragment's request results.
     */
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            // These codes only stop the refresh and load-more indicators and leave the list
            // untouched.
            case 600:
            case 300:
                onLoad();
                break;
            case REFRESH_COMPLETE:
                // The page size is checked before refreshHomeWorklist runs, because grouping
                // removes every bean from tempArraysAppend. When it is null, the pull-up setting
                // is left as it was.
                if (tempArraysAppend == null) {

                } else if (tempArraysAppend.size() < pageItemCount) {
                    mPullListView.setPullUpEnable(false);
                } else {
                    mPullListView.setPullUpEnable(true);
                }
                if (tempArraysAppend != null) {

                    // A refresh replaces the whole list, so the old groups are cleared first and
                    // the new page alone forms the groups.
                    engHomeWorkStudents.clear();
                    refreshHomeWorklist();
                    homeWorkListViewAdapter.notifyDataSetChanged();
                    // Cleared so that a later message only acts on beans stored by a later parse.
                    tempArraysAppend = null;
                }
                onLoad();
                // Stores today's date under a key that starts with the sole id, so each account
                // keeps its own last refresh time.
                SPUtils.put(MyApplication.getInstance().getApplicationContext(), RoleServ.getInstance().getSoleId() + "LAST_ENGHOMEWORKTIME", DateUtil.getDate());
                break;
            case LOAD_MORE_COMPLETE:
                if (tempArraysAppend == null) {

                } else if (tempArraysAppend.size() < pageItemCount) {
                    mPullListView.setPullUpEnable(false);
                }
                if (tempArraysAppend != null) {
                    // Group count before the merge. Scrolling to its last index keeps the old last
                    // group in view while new groups are added below it; for example, 4 groups
                    // before the merge means scrolling to index 3. Beans that match existing
                    // groups join those groups rather than adding rows.
                    int initItemCount = engHomeWorkStudents.size();
                    refreshHomeWorklist();
                    homeWorkListViewAdapter.notifyDataSetChanged();
                    if (initItemCount > 0) {
                        mPullListView.smoothScrollToPosition(initItemCount - 1);
                    }
                }

                onLoad();
                tempArraysAppend = null;
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_homework_student, null);
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        // The first load happens here rather than in onActivityCreated, so data is only requested
        // once the fragment is first seen.
        onRefresh(mRefreshLayout);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must come first, because initData uses mPullListView and the adapter's list.
        initView();
        initData();
    }

    private void initView() {
        mRefreshLayout = (PullToRefreshLayout) getView().findViewById(R.id.pullToRefreshLayout);
        mPullListView = (PullListView) getView().findViewById(R.id.pullListView);
        mRefreshLayout.setOnRefreshListener(this);
        homeWorkListViewAdapter = new HomeWorkListViewAdapter(getActivity(), engHomeWorkStudents, this);
        mPullListView.setAdapter(homeWorkListViewAdapter);
    }

    /**
     * 初始化当前页面数据
     */
    public void initData() {
        // Starts as an empty list. A completion message that arrives before any parse takes the
        // merge branch with zero beans and turns pull-up off, since 0 is below pageItemCount.
        tempArraysAppend = new ArrayList<HomeworkBean>();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("正在加载,请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);
        // Replaces the adapter set in initView; both wrap the same engHomeWorkStudents list and
        // this listener.
        homeWorkListViewAdapter = new HomeWorkListViewAdapter(getActivity(), engHomeWorkStudents, this);
        mPullListView.setAdapter(homeWorkListViewAdapter);

        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("Position:", "" + position);
            }
        });
        mPullListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Only the idle state records the position, so the value is the top row after a
                // drag or fling ends.
                if (i == SCROLL_STATE_IDLE) {
                    position = mPullListView.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }

    // 将json格式转换成list
    public List<HomeworkBean> getJsonList(String strJson) {
        List<HomeworkBean> pageList = new ArrayList<HomeworkBean>();
        try {

            JSONObject jsonObjects = new JSONObject(strJson);

            JSONArray jsonArray = jsonObjects.getJSONArray("homeworks");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                HomeworkBean engHomeWorkStudent = new HomeworkBean();
                engHomeWorkStudent.setCreateTime(jsonObject.getString("createTime"));
                engHomeWorkStudent.setDeadline(jsonObject.getString("deadline"));
                engHomeWorkStudent.setDescription(jsonObject.getString("description"));
                engHomeWorkStudent.setFinishedCount(jsonObject.getInt("finishedCount"));
                engHomeWorkStudent.setHomeworkId(jsonObject.getString("homeworkId"));
                engHomeWorkStudent.setIsSubmit(jsonObject.getInt("isSubmit"));
                engHomeWorkStudent.setMainTitle(jsonObject.getString("mainTitle"));
                engHomeWorkStudent.setTitle(jsonObject.getString("title"));
                engHomeWorkStudent.setTitleId(jsonObject.getString("titleId"));
                engHomeWorkStudent.setTotalCount(jsonObject.getInt("totalCount"));
                engHomeWorkStudent.setType(jsonObject.getInt("type"));
                pageList.add(0, engHomeWorkStudent);
            }
        } catch (JSONException e) {
            Log.e("getJsonList-exception:", "" + e.toString());
        }
        return pageList;
    }

    /**
     * 列表停止刷新
     */
    private void onLoad() {
        // Both indicators are finished because the same handler cases serve pull-down and pull-up
        // alike.
        mRefreshLayout.refreshFinish(true);
        mRefreshLayout.loadMoreFinish(true);
    }

    /**
     * Same as onLoad but reports the refresh and load-more as failed.
     */
    private void onLoadFail() {
        mRefreshLayout.refreshFinish(false);
        mRefreshLayout.loadMoreFinish(false);
    }

    /**
     * Requests one page. Code 1 asks from the start with lastCount 0; code 2 asks for beans after
     * those already shown; any other code also sends 0.
     */
    public void initHomeWorkList(final int refreshOrLoadMore) {
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject strJson) throws Exception {
                List<HomeworkBean> pageList = new ArrayList<HomeworkBean>();

                try {

                    JSONArray jsonArray = strJson.getJSONArray("homeworks");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        HomeworkBean engHomeWorkStudent = new HomeworkBean();
                        engHomeWorkStudent.setCreateTime(jsonObject.getString("createTime"));
                        engHomeWorkStudent.setDeadline(jsonObject.getString("deadline"));
                        engHomeWorkStudent.setDescription(jsonObject.getString("description"));
                        engHomeWorkStudent.setFinishedCount(jsonObject.getInt("finishedCount"));
                        engHomeWorkStudent.setHomeworkId(jsonObject.getString("homeworkId"));
                        engHomeWorkStudent.setIsSubmit(jsonObject.getInt("isSubmit"));
                        engHomeWorkStudent.setMainTitle(jsonObject.getString("mainTitle"));
                        engHomeWorkStudent.setTitle(jsonObject.getString("title"));
                        engHomeWorkStudent.setTitleId(jsonObject.getString("titleId"));
                        engHomeWorkStudent.setTotalCount(jsonObject.getInt("totalCount"));
                        engHomeWorkStudent.setType(jsonObject.getInt("type"));
                        engHomeWorkStudent.setHwstuid(jsonObject.getString("hwstuId"));
                        engHomeWorkStudent.setScore(jsonObject.getInt("score"));
                        engHomeWorkStudent.setScoreType(jsonObject.getInt("scoreType"));
                        // Inserting at 0 reverses the JSON order, and refreshHomeWorklist walks
                        // the list backward, which restores it. For example, JSON a, b, c is
                        // stored as c, b, a and added to groups as a, b, c.
                        pageList.add(0, engHomeWorkStudent);
                    }
                } catch (JSONException e) {
                    Log.e("getJsonList-exception:", "" + e.toString());
                }
                tempArraysAppend = pageList;
                return null;
            }
        };
        int lastCount = 0;
        if (refreshOrLoadMore == 1) {
            lastCount = 0;
        } else if (refreshOrLoadMore == 2) {
            // The offset is the number of beans held across all groups; for example, groups of 3
            // and 2 give lastCount 5.
            lastCount = countHomeWorks();
        }
        // The body is built by concatenation with single-quoted values, so numbers go out as
        // strings, such as pageSize '10' and lastCount '5'.
        String json = "{" +
                "'operatorId':'" + RoleServ.getInstance().getYxt().getRoleId() + "'," +
                "'operatorType':'" + RoleServ.getInstance().getYxt().getRoleType() + "'," +
                "'pageSize':'" + pageItemCount + "'," +
                "'lastCount':'" + lastCount + "'" +
                "}";
        RequestUtil.getRequestData(weakRequestHandler, "ttl/homework/find", json, refreshOrLoadMore, parseJsonInterfaceListener);
    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        initHomeWorkList(1);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        initHomeWorkList(2);
    }

    /**
     * Sums the beans in every group and returns 0 when there are no groups.
     */
    public int countHomeWorks() {
        int count = 0;
        for (int i = 0; i < engHomeWorkStudents.size(); i++) {
            count = count + engHomeWorkStudents.get(i).getHomeworks().size();
        }
        return count;
    }

    /**
     * Merges tempArraysAppend into engHomeWorkStudents by titleId and empties tempArraysAppend as
     * it goes. Beans with a known titleId join that group; the rest form new groups that are added
     * at the end. For example, with group T1 and JSON a(T1), b(T2), c(T1): a and c join T1, and a
     * new group T2 holds b.
     */
    public void refreshHomeWorklist() {
        List<HomeWorkGroup> engHomeWorkStudentsTemp = new ArrayList<HomeWorkGroup>();

        for (int i = 0; i < engHomeWorkStudents.size(); i++) {

            // Walking backward lets remove(j) run without shifting the indexes still to be
            // visited.
            for (int j = tempArraysAppend.size() - 1; j >= 0; j--) {
                if (engHomeWorkStudents.get(i).getTitleId().equals(tempArraysAppend.get(j).getTitleId())) {
                    engHomeWorkStudents.get(i).getHomeworks().add(tempArraysAppend.get(j));
                    tempArraysAppend.remove(j);
                }
            }
        }
        List<String> titleids = new ArrayList<String>();
        // A backward walk over the reversed list follows JSON order, so new group ids come in
        // order of their first appearance in the response.
        for (int k = tempArraysAppend.size() - 1; k >= 0; k--) {
            if (!titleids.contains(tempArraysAppend.get(k).getTitleId())) {
                titleids.add(tempArraysAppend.get(k).getTitleId());
            }
        }
        for (int i = 0; i < titleids.size(); i++) {
            HomeWorkGroup engGroupObject = new HomeWorkGroup();
            List<HomeworkBean> engHomeWorkStudentsSecond = new ArrayList<HomeworkBean>();
            engGroupObject.setTitleId(titleids.get(i));
            // Each pass removes its own group's beans, so tempArraysAppend is empty after the last
            // group is built.
            for (int j = tempArraysAppend.size() - 1; j >= 0; j--) {
                if (titleids.get(i).equals(tempArraysAppend.get(j).getTitleId())) {
                    engHomeWorkStudentsSecond.add(tempArraysAppend.get(j));
                    tempArraysAppend.remove(j);
                }
            }
            engGroupObject.setHomeworks(engHomeWorkStudentsSecond);
            engHomeWorkStudentsTemp.add(engGroupObject);
        }
        // New groups always go after existing ones; on a refresh the list was cleared first, so
        // only the new groups remain.
        engHomeWorkStudents.addAll(engHomeWorkStudentsTemp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDoWork(HomeworkBean engHomeWorkStudent) {
        Intent intent = null;
        Bundle bundle = new Bundle();
        if (engHomeWorkStudent.getType() == 1) {
            intent = new Intent(getActivity(), HomeWorkTestActivity.class);
            intent.putExtra("title", "试卷作业");
            intent.putExtra("isteacher", "0");
        } else if (engHomeWorkStudent.getType() == 2) {
            intent = new Intent(getActivity(), ReadActivity.class);

        } else if (engHomeWorkStudent.getType() == 3) {
            intent = new Intent(getActivity(), HomeWorkTestActivity.class);
            intent.putExtra("title", "听写作业");
            intent.putExtra("isteacher", "0");
        } else if (engHomeWorkStudent.getType() == 4) {
            intent = new Intent(getActivity(), ReadActivity.class);

        }
        bundle.putSerializable("EngHomeWorkStudent", engHomeWorkStudent);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
