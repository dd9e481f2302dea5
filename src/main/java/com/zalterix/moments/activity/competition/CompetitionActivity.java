/*
 * Shows a paged, pull-to-refresh list of activities fetched from activity/list/get, and opens a
 * tapped activity in CompetitionDetailDoActivity. Each request goes through RequestUtil with a
 * numeric request type, and the cases in handlerRequestResult match those same codes: 1 for the
 * first load, 703 for pull-down refresh, 702 for load-more and 2 for the stage check.
 * competitionBeanList is the one list the adapter shows: the first load and refresh replace its
 * contents, and load-more appends to it. Opening the screen starts an app statistics record
 * through HomePageHelper, and leaving it updates that record.
 */
package com.zalterix.moments.activity.competition;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.app.core.BaseActivity;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.util.DateUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.gartatra.util.ServerToast;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.activity.web.CompetitionDetailDoActivity;
import com.zalterix.moments.adapter.CompetitionListAdapter;
import com.zalterix.moments.util.MaterialResultDialogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompetitionActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener,AppStatistics {
    private PullToRefreshLayout mRefreshLayout;
    private PullListView mPullListView;
    private CompetitionListAdapter listItemAdapter;

    /**
     * Holds the list just taken from a reply Bundle, and is set back to null once its items are
     * copied into competitionBeanList.
     */
    private List<CompetitionActivityBean> tempitemEntities;
    /**
     * Same instance the adapter was built with in initData, so it is always changed in place
     * (clear/addAll) rather than reassigned.
     */
    private List<CompetitionActivityBean> competitionBeanList;

    /**
     * Sent as pSize in every list request, and used as the full-page threshold that decides
     * whether pull-up loading stays enabled.
     */
    private static final int PAGE_ITEMS = 10;
    /**
     * Position of the last tapped item. The stage check takes its item when sent, and STAGE_COMPLETE
     * opens that item from the reply.
     */
    private int index;
    private static final int COMPETITION_COMPLETE = 1;
    private static final int STAGE_COMPLETE = 2;
    /**
     * Has the same value as STAGE_COMPLETE, so a stage check sent with CHECK_OPEN is handled by
     * the STAGE_COMPLETE case.
     */
    private static final int CHECK_OPEN = 2;
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    /**
     * Shares weakRequestHandler, so statistics replies reach the same handlerRequestResult as the
     * list requests.
     */
    HomePageHelper helper = new HomePageHelper(weakRequestHandler,this);


    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            // Wait-dialog request: obj 1 and 2 pick the dialog text, and any other value shows no
            // dialog.
            case 100:
                int waitType = (Integer) msg.obj;
                if (waitType == 1) {
                    RequestUtil.showDialog(this, "正在加载数据...");
                } else if (waitType == 2) {
                    RequestUtil.showDialog(this, "正在请求数据...");
                }
                break;
            // The first load replaces the contents but leaves the pull-up state alone.
            case COMPETITION_COMPLETE:
                tempitemEntities = (List<CompetitionActivityBean>) msg.getData().get("List");
                if (tempitemEntities != null) {
                    competitionBeanList.clear();
                    competitionBeanList.addAll(tempitemEntities);
                    updateListData();
                    tempitemEntities = null;
                }
                break;
            case STAGE_COMPLETE:
                // The detail screen opens only when the stage state is "1"; otherwise the
                // server's state is shown.
                if ("1".equals(msg.getData().getString("State"))) {
                    Intent intent = new Intent(CompetitionActivity.this,CompetitionDetailDoActivity.class);
                    intent.putExtra("COMPETITIONACTIVITYBEAN",msg.getData().getSerializable("Bean"));
                    startActivity(intent);
                } else {
                    MaterialResultDialogUtil.showDialog(this, msg.getData().getString("State"), "确定");
                }
                break;
            // Refresh: both refresh animations end first; then pull-up is enabled only for a full
            // first page, e.g. 10 rows enables it and 7 disables it.
            case 703:
                onLoad();
                tempitemEntities = (List<CompetitionActivityBean>) msg.getData().get("List");
                if (tempitemEntities != null) {
                    competitionBeanList.clear();
                    competitionBeanList.addAll(tempitemEntities);
                    updateListData();
                    tempitemEntities = null;
                }
                if (competitionBeanList.size() >= PAGE_ITEMS) {
                    mPullListView.setPullUpEnable(true);
                } else {
                    mPullListView.setPullUpEnable(false);
                }
                break;
            // Load-more: nowPosition is read before the new rows are appended. For example, 10
            // rows plus a page of 10 scrolls to position 10, the first new row. Pull-up stays on
            // only if this page alone held PAGE_ITEMS rows, and a null list turns it off.
            case 702:
                onLoad();
                Bundle bundle = msg.getData();
                int nowPosition = mPullListView.getCount();
                tempitemEntities = (List<CompetitionActivityBean>) bundle.get("List");
                if (tempitemEntities != null) {
                    competitionBeanList.addAll(tempitemEntities);
                    updateListData();
                }
                if (tempitemEntities != null && tempitemEntities.size() >= PAGE_ITEMS) {
                    mPullListView.setPullUpEnable(true);
                } else {
                    mPullListView.setPullUpEnable(false);
                }
                tempitemEntities = null;
                if (nowPosition < mPullListView.getCount())
                    mPullListView.smoothScrollToPosition(nowPosition);
                break;
            // Codes 300 and 600 end both animations as failed and leave the list unchanged.
            case 300:
            case 600:
                onLoadFail();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_base_pull);

        statsSend();
        // 设置背景色
        getWindow().getDecorView().findViewById(R.id.pullListView)
                .setBackgroundColor(getResources().getColor(R.color.homework_assign_background_gray));

        TopNavigationBar bar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        bar.getTitleTextView().setText("活动");
        bar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statsUpdate();
               finish();
            }
        });

        bar.getTitleTextView().setText("活动");
        // Stores the current date under a key prefixed with the role's sole id, so each role keeps
        // its own last-visit time.
        SPUtils.put(MyApplication.getInstance().getApplicationContext(), RoleServ.getInstance().getSoleId()+ "LAST_ACTIVITY_TIME", DateUtil.getNowDate());

        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);

        mPullListView = (PullListView) findViewById(R.id.pullListView);
        mRefreshLayout.setOnRefreshListener(this);
        // Must run after mPullListView is assigned, because initData sets the adapter on it.
        initData();

        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Ignores taps at positions past the data list.
                if (position <competitionBeanList.size()) {
                    index = position;
                    // Type 0 activities with isShow or isShowClassRank set must pass the stage
                    // check first; every other activity opens directly.
                    if (competitionBeanList.get(index).getType() == 0 && (competitionBeanList.get(index).isShow() || competitionBeanList.get(index).isShowClassRank())) {
                        initStageDataRequest(CHECK_OPEN);
                    } else {
                        Intent intent = new Intent(CompetitionActivity.this, CompetitionDetailDoActivity.class);
                        intent.putExtra("COMPETITIONACTIVITYBEAN", competitionBeanList.get(index));
                        startActivity(intent);
                    }
                }
            }
        });
        mPullListView.setDivider(null);
    }

    /**
     * Creates the backing list before the adapter so that the adapter and handlerRequestResult
     * share one instance, then starts the first load.
     */
    private void initData() {
        tempitemEntities = new ArrayList<CompetitionActivityBean>();
        competitionBeanList = new ArrayList<CompetitionActivityBean>();
        listItemAdapter = new CompetitionListAdapter(this, competitionBeanList);
        mPullListView.setAdapter(listItemAdapter);
        initListDataRequest(COMPETITION_COMPLETE);
    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        initListDataRequest(703);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        initListDataRequest(702);
    }

    /**
     * The adapter null branch only matters if initData has not run; normally the existing adapter
     * is handed the updated list.
     */
    private void updateListData() {
        if (listItemAdapter == null) {
            listItemAdapter = new CompetitionListAdapter(this, competitionBeanList);
            mPullListView.setAdapter(listItemAdapter);
        } else {
            listItemAdapter.updateListView(competitionBeanList);
        }
    }


    /**
     * For load-more, lastCount is the number of rows already loaded, so the server returns the
     * next page. For example, with 20 rows loaded the request sends lastCount 20 and pSize 10;
     * every other request type sends lastCount 0.
     */
    public void initListDataRequest(int requestType) {
        //判断是否由上拉加载更多操作执行过来,以加载下一页数据
        int lastCount = 0;
        if (requestType == 702) {
            //注意此处每页PAGE_ITEMS条数量
            lastCount = competitionBeanList.size();
        }

        String param = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','pSize':'" + PAGE_ITEMS + "','lastCount':'" + lastCount + "'}";
        RequestUtil.ParseJsonInterfaceListener parseLinstener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                // A reply without an activities array yields null instead of a Bundle.
                if (!json.has("activities"))
                    return null;
                JSONArray array = json.getJSONArray("activities");
                List<CompetitionActivityBean> itemEntities = new ArrayList<CompetitionActivityBean>();
                for (int i = 0; i < array.length(); i++) {
                    CompetitionActivityBean bean = new CompetitionActivityBean();
                    JSONObject object = array.getJSONObject(i);
                    bean.setId(object.getInt("id"));
                    bean.setTitle(object.getString("title"));
                    bean.setPicture(object.getString("picture"));
                    // Flag strings become booleans only when they equal "1". isAttend and
                    // isShowClassRank are optional and their setters are skipped when absent, but
                    // a missing required key makes getString or getInt throw.
                    bean.setOver(object.getString("isOver").equals("1"));
                    if(object.has("isAttend")){
                        bean.setAttend(object.getString("isAttend").equals("1"));
                    }
                    bean.setStartTime(object.getString("startTime"));
                    bean.setEndTime(object.getString("endTime"));
                    bean.setCreateTime(object.getString("createTime"));
                    bean.setManager(object.getString("isManager").equals("1"));
                    bean.setShow(object.getString("isShow").equals("1"));
                    bean.setType(object.getInt("type"));
                    if(object.has("isShowClassRank")){
                        bean.setShowClassRank(object.getString("isShowClassRank").equals("1"));
                    }
                    itemEntities.add(bean);
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("List", (Serializable) itemEntities);
                return bundle;
            }
        };
        // requestType travels with the request, so the parsed Bundle arrives at the matching case
        // in handlerRequestResult.
        RequestUtil.getRequestVersionData(weakRequestHandler, "activity/list/get", param, "2_0_0", requestType, parseLinstener);
    }

    /**
     * Only one of refresh or load-more is running at a time, and ending both covers either one.
     */
    private void onLoad() {
        mRefreshLayout.refreshFinish(true);
        mRefreshLayout.loadMoreFinish(true);
    }

    private void onLoadFail() {
        mRefreshLayout.refreshFinish(false);
        mRefreshLayout.loadMoreFinish(false);
    }

    /**
     * Captures the bean at send time, so a later tap that changes index cannot change which
     * activity the reply opens.
     */
    public void initStageDataRequest(int requestType) {
        final CompetitionActivityBean tapped = competitionBeanList.get(index);
        String param = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','activityId':'" + competitionBeanList.get(index).getId() + "'}";
        RequestUtil.ParseJsonInterfaceListener parseLinstener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                Bundle bundle = new Bundle();
                bundle.putSerializable("Bean", tapped);
                // Success maps to State "1", which opens the detail screen. Any other result
                // passes the server's state text, which STAGE_COMPLETE shows in a dialog.
                if (json.getString("result").equals("success")) {
                    bundle.putString("State", "1");
                    return bundle;
                } else {
                    bundle.putString("State", json.getString("state"));
                }
                return bundle;
            }
        };
        RequestUtil.getRequestWithErrorData(weakRequestHandler, "activity/stage/get", param, requestType, parseLinstener);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the application-wide image loader when this screen is destroyed.
        MyApplication.getInstance().clearImageLoader();
    }

    @Override
    public void statsSend() {
       // Called from onCreate to start the statistics record for this screen.
       Log.e("Competition","开始");
        helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 503);
    }

    @Override
    public void statsUpdate() {
        Log.e("Competition","结束");
        // The update is skipped while statisticId from the base class is still null.
        if (statisticId != null) {
            helper.appStatisticUpdate(801, statisticId);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the statistics record before leaving, like the title-bar back button does.
        statsUpdate();
        super.onBackPressed();
    }

    @Override
    protected void statisticsUpdate() {
        statsUpdate();
    }

    @Override
    protected void statisticsSend() {
        statsSend();
    }
}
