/*
 * Lists the stage groups of one activity and supports pull-down refresh; the activity id arrives
 * as the int extra "Id". Every request calls activity/stage/get, and the cases in
 * handlerRequestResult match the request types used: 1 for the first load, 703 for refresh and 702
 * for load-more. Groups are parsed from the reply's "groups" string with Gson through JsonHelper,
 * then copied into itemEntities, which the adapter shows. The right title-bar button returns to
 * CompetitionActivity and clears the screens above it.
 */
package com.zalterix.moments.activity.competition;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.app.core.BaseActivity;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.JsonHelper;
import com.tortator.core.RequestUtil;
import com.google.gson.reflect.TypeToken;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.adapter.CompetitionScheduleAdminAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CompetitionAdministratorActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
    public  static  String SCHEDULEID = "competion_schedule_id";

    private PullToRefreshLayout mRefreshLayout;
    private PullListView mPullListView;
    private CompetitionScheduleAdminAdapter listItemAdapter;

    private List<Group> tempitemEntities;
    /**
     * Same instance the adapter was built with, and it is only changed in place.
     */
    private List<Group> itemEntities;

    /**
     * Not sent to the server; it is only the group count at which pull-up is enabled after refresh
     * or load-more.
     */
    private static final int PAGE_ITEMS = 20;
    private static final int BASE_INIT_DATA_COMPELETE = 1;
    private static final int CHECK_OPEN = 2;
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            // Wait-dialog request: obj 1 and 2 pick the dialog text, and other values show
            // nothing.
            case 100:
                int waitType = (Integer) msg.obj;
                if (waitType == 1) {
                    RequestUtil.showDialog(this, "正在加载数据...");
                } else if (waitType == 2) {
                    RequestUtil.showDialog(this, "正在请求数据...");
                }

                break;
            case BASE_INIT_DATA_COMPELETE:
                tempitemEntities = (List<Group>) msg.getData().get("List");
                if (tempitemEntities != null) {
                    itemEntities.clear();
                    itemEntities.addAll(tempitemEntities);
                    updateListData();
                    tempitemEntities = null;
                }
                break;
            // Refresh replaces the groups, and pull-up is enabled only when at least 20 came back.
            case 703:
                onLoad();
                tempitemEntities = (List<Group>) msg.getData().get("List");
                if (tempitemEntities != null) {
                    itemEntities.clear();
                    itemEntities.addAll(tempitemEntities);
                    updateListData();
                    tempitemEntities = null;
                }
                if (itemEntities.size() >= PAGE_ITEMS) {
                    mPullListView.setPullUpEnable(true);
                } else {
                    mPullListView.setPullUpEnable(false);
                }
                break;
            // Load-more replaces the contents in the same way as refresh. It then scrolls one row
            // past the old count when that row exists, e.g. 5 rows before and 8 after scrolls to
            // 6.
            case 702:
                onLoad();
                Bundle bundle = msg.getData();
                int nowPosition = mPullListView.getCount();
                tempitemEntities = (List<Group>) bundle.get("List");
                if (tempitemEntities != null) {
                    itemEntities.clear();
                    itemEntities.addAll(tempitemEntities);
                    updateListData();
                }
                if (tempitemEntities != null && tempitemEntities.size() >= PAGE_ITEMS) {
                    mPullListView.setPullUpEnable(true);
                } else {
                    mPullListView.setPullUpEnable(false);
                }
                tempitemEntities = null;
                if (nowPosition + 1 < mPullListView.getCount())
                    mPullListView.smoothScrollToPosition(nowPosition + 1);
                break;
            // Codes 300 and 600 end both animations as failed.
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

        TopNavigationBar bar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        bar.getTitleTextView().setText("赛程列表");
        bar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });
        bar.getRightImageButton().setVisibility(View.VISIBLE);
        bar.getRightImageButton().setImageResource(R.drawable.ms_icon_cancel);
        bar.getRightImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompetitionAdministratorActivity.this,CompetitionActivity.class);
                // With CLEAR_TOP, when CompetitionActivity is already in the task, the activities
                // above it, including this one, are closed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
        mPullListView = (PullListView) findViewById(R.id.pullListView);
        // Pull-up stays off until a refresh or load-more returns at least PAGE_ITEMS groups.
        mPullListView.setPullUpEnable(false);
        mRefreshLayout.setOnRefreshListener(this);
        initData();

        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    private void initData() {
        tempitemEntities = new ArrayList<Group>();
        itemEntities = new ArrayList<Group>();
        listItemAdapter = new CompetitionScheduleAdminAdapter(this, itemEntities);
        mPullListView.setAdapter(listItemAdapter);
        listItemAdapter.setMyListView(mPullListView);
        // The adapter gets the activity id as a string, defaulting to "0" when the "Id" extra is
        // missing.
        listItemAdapter.setActivityId(getIntent().getIntExtra("Id",0)+"");
        initListDataRequest(BASE_INIT_DATA_COMPELETE);
        mPullListView.setDivider(null);
    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        initListDataRequest(703);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        initListDataRequest(702);
    }

    private void updateListData() {
        if (listItemAdapter == null) {
            listItemAdapter = new CompetitionScheduleAdminAdapter(this, itemEntities);
            mPullListView.setAdapter(listItemAdapter);
        } else {
            listItemAdapter.updateListView(itemEntities);
        }
    }

    public void initListDataRequest(int requestType) {
        // Uses the same "Id" extra with default 0 as the adapter, so the list and the adapter
        // refer to the same activity.
        String param = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','activityId':'" +getIntent().getIntExtra("Id",0) + "'}";
        RequestUtil.ParseJsonInterfaceListener parseLinstener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                // getString throws when the reply has no groups key, so no Bundle is returned for
                // such a reply.
                List<Group> itemEntities = JsonHelper.jsonToList(json.getString("groups"), new TypeToken<ArrayList<Group>>(){}.getType());
                Bundle bundle = new Bundle();
                bundle.putSerializable("List", (Serializable) itemEntities);
                return bundle;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler, "activity/stage/get", param, requestType, parseLinstener);
    }

    /**
     * Ends whichever of refresh or load-more is running, marked as succeeded.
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
    protected void onDestroy() {
        super.onDestroy();
        // Clears the application-wide image loader on destroy, as CompetitionActivity does.
        MyApplication.getInstance().clearImageLoader();
    }
}
