/*
 * Shows a paged list of micro-education posts with pull-to-refresh and pull-up loading, and opens
 * a web page for the tapped post. Every list request goes through initListDataRequest, which
 * builds a page URL, parses the JSON data array into MicroEduBean objects and posts them back
 * through weakRequestHandler with the request code as the message what. handlerRequestResult then
 * replaces or extends microBeanList and tells the adapter. The adapter holds that same list
 * instance, so initData must create it before any result arrives. Usage statistics are sent when
 * the screen is created and updated when it is left.
 */
package com.zalterix.microEdu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MicroEduActivity extends BaseActivity implements com.xw.repo.refresh.PullToRefreshLayout.OnRefreshListener, AppStatistics {
    private static final String url = "http://feed.example/api/post/newest";
    /**
     * Sends and updates usage statistics; it is built in the constructor because it needs
     * weakRequestHandler.
     */
    HomePageHelper helper;

    private static final int PAGE_ITEMS = 10;// 每页数量
    private static final int COMPETITION_COMPLETE = 1;
    private static final int STAGE_COMPLETE = 2;
    private static final int CHECK_OPEN = 2;
    /**
     * Field initializers run before the constructor body, so this handler already exists when the
     * constructor passes it to HomePageHelper; network results for this screen reach
     * handlerRequestResult through it.
     */
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    private PullToRefreshLayout mRefreshLayout;
    private PullListView mPullListView;
    /**
     * Holds a parsed page only while handlerRequestResult copies it into microBeanList, and is set
     * back to null once copied.
     */
    private List<MicroEduBean> tempitemEntities; // 数据缓存
    private List<MicroEduBean> microBeanList; // 列表显示数据
    private MicroEduListAdapter listItemAdapter; // ListView显示适配器

    /**
     * Position of the last tapped row, set by the item click listener before the next screen
     * starts.
     */
    private int index;

    public MicroEduActivity() {
        helper = new HomePageHelper(weakRequestHandler, this);
    }

    /**
     * 网络请求结果处理
     */
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        Bundle bundle; // 用于获取Json解析中生成的Bundle
        switch (msg.what) {
            case 100:// 展示提示
                // The cast assumes obj is an Integer; 1 and 2 pick the loading text, and any other
                // value shows nothing.
                int dialogType = (int) msg.obj;
                if (dialogType == 1) {
                    RequestUtil.showDialog(this, "正在加载数据...");
                } else if (dialogType == 2) {
                    RequestUtil.showDialog(this, "正在请求数据...");
                }
                break;
            case COMPETITION_COMPLETE:// 初次获取数据
                bundle = msg.getData();
                // The first load replaces the whole list; a null List, from a response without
                // data, leaves the current rows untouched.
                tempitemEntities = (List<MicroEduBean>) bundle.get("List");
                if (tempitemEntities != null) {
                    microBeanList.clear();
                    microBeanList.addAll(tempitemEntities);
                    updateListData();
                    tempitemEntities = null;
                }
                break;
            case 702:// 上拉加载成功
                onLoad();
                bundle = msg.getData();
                // Row count taken before appending, so the scroll below lands on the first new
                // row: 10 rows plus 10 more scrolls to position 10.
                int lastSize = mPullListView.getCount();
                tempitemEntities = (List<MicroEduBean>) bundle.get("List");
                if (tempitemEntities != null) {
                    microBeanList.addAll(tempitemEntities);
                    updateListData();
                }
                // A full page suggests more may exist: a batch of 10 keeps pull-up on, while a
                // batch of 7 or a null batch turns it off.
                if (tempitemEntities != null && tempitemEntities.size() >= PAGE_ITEMS) {
                    mPullListView.setPullUpEnable(true);
                } else {
                    mPullListView.setPullUpEnable(false);
                }
                tempitemEntities = null;
                if (lastSize < mPullListView.getCount()) {
                    // 滚动到新加载的第一项
                    mPullListView.smoothScrollToPosition(lastSize);
                }
                break;
            case 300:// 列表数据请求失败
                onLoadFail();
                break;
            case STAGE_COMPLETE:// 打开详情
                msg.getData().getString("State");
                Intent intent = new Intent(this, CompetitionDetailDoActivity.class);
                intent.putExtra("MicroEduBean", microBeanList.get(index));
                this.startActivity(intent);
                break;
            case 703:// 刷新成功
                onLoad();
                // Refresh replaces the list like the first load, but it also closes the indicators
                // first.
                tempitemEntities = (List<MicroEduBean>) msg.getData().get("List");
                if (tempitemEntities != null) {
                    microBeanList.clear();
                    microBeanList.addAll(tempitemEntities);
                    updateListData();
                    tempitemEntities = null;
                }
                // Here the decision uses the whole list size rather than the size of the new
                // batch.
                if (microBeanList.size() >= PAGE_ITEMS) {
                    mPullListView.setPullUpEnable(true);
                } else {
                    mPullListView.setPullUpEnable(false);
                }
                break;
            // Failures for both 300 and 600 close the refresh and load-more indicators in the
            // failed state.
            case 600:// 某一操作失败
                onLoadFail();
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_base_pull);
        statsSend();
        getWindow().getDecorView().findViewById(R.id.pullListView).setBackgroundColor(getResources().getColor(R.color.homework_assign_background_gray));
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        TextView title = topNavigationBar.getTitleTextView();
        title.setText("微观教育");
        topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                statsUpdate();
                finish();
            }
        });
        // Stores today's date under a key prefixed with the user id from RoleServ, so each user
        // keeps a separate last-visit value.
        SPUtils.put(MyApplication.getInstance().getApplicationContext(), RoleServ.getInstance().getSoleId() + "LAST_ACTIVITY_TIME", DateUtil.getNowDate());
        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
        mPullListView = (PullListView) findViewById(R.id.pullListView);
        mRefreshLayout.setOnRefreshListener(this);
        // initData runs after mPullListView is found because it sets the adapter on it and starts
        // the first request.
        initData();

        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the data, such as a placeholder or footer row, are ignored, so
                // the get(index) calls below stay in range.
                if (position < microBeanList.size()) {
                    index = position;
                    Intent intent = new Intent(MicroEduActivity.this, MicroEduWebActivity.class);
                    intent.putExtra("uid", microBeanList.get(index).getUid());
                    intent.putExtra("title", microBeanList.get(index).getTitle());
                    startActivity(intent);
                }
            }
        });

        mPullListView.setDivider(null);


    }

    private void initData() {
        tempitemEntities = new ArrayList<>();
        microBeanList = new ArrayList<>();
        // The adapter receives this same list object, and later clear and addAll calls change it
        // in place, so updateListData only has to notify.
        listItemAdapter = new MicroEduListAdapter(this, microBeanList);
        mPullListView.setAdapter(listItemAdapter);
        // COMPETITION_COMPLETE becomes the message what, so the result is handled as a full
        // replace.
        initListDataRequest(COMPETITION_COMPLETE);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        initListDataRequest(703);
    }

    /**
     * 加载Load更多数据
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        initListDataRequest(702);
    }

    /**
     * 更新UI
     */
    private void updateListData() {
        // initData always sets the adapter and nothing resets it, so this branch only matters if
        // it is called before initData.
        if (listItemAdapter == null) { // 初始化适配器，用于展示数据
            listItemAdapter = new MicroEduListAdapter(this, microBeanList);
            mPullListView.setAdapter(listItemAdapter);
        } else {
            // 通知listItemAdapter 已经改变
            listItemAdapter.updateListView(microBeanList);
        }
    }

    /**
     * 列表数据请求，requestCode 同时作为结果消息的 what
     */
    public void initListDataRequest(final int requestCode) {
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                // Stays null when the response has no data key, and the handlers treat that as no
                // change. Each item needs all five string fields, because getString throws on a
                // missing one and the whole page then fails to parse.
                Bundle bundle = null;
                if (json.has("data")) {
                    JSONArray array = json.getJSONArray("data");
                    List<MicroEduBean> listresult = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        MicroEduBean MicroEduBean = new MicroEduBean();
                        JSONObject object = array.getJSONObject(i);
                        MicroEduBean.setUid(object.getString("uid"));
                        MicroEduBean.setUserName(object.getString("username"));
                        MicroEduBean.setTitle(object.getString("title"));
                        MicroEduBean.setPicture(object.getString("cover"));
                        MicroEduBean.setCreateTime(object.getString("created_at"));
                        listresult.add(MicroEduBean);
                    }
                    bundle = new Bundle();
                    // ArrayList is Serializable, so the cast holds; the handlers read the list
                    // back under the same key, List.
                    bundle.putSerializable("List", (Serializable) listresult);
                }
                return bundle;
            }
        };
        int page = 1;
        // Only load-more asks for a later page, while the first load and refresh always fetch page
        // 1. The page number comes from the rows already held: 20 rows give 20 / 10 + 1 = 3.
        if (requestCode == 702) {
            // 获取当前页数
            page = microBeanList.size() / PAGE_ITEMS + 1;
        }
        String requestUrl = url + "?page=" + page;
        Log.i("page", url);
        RequestUtil.getPostWithJson(weakRequestHandler, requestUrl, null, requestCode, listener);
    }

    /**
     * 刷新、加载数据完成
     */
    private void onLoad() {
        // Both indicators are closed because the same success path serves refresh and load-more.
        mRefreshLayout.refreshFinish(true);
        mRefreshLayout.loadMoreFinish(true);
    }

    /**
     * 刷新、加载数据失败
     */
    private void onLoadFail() {
        mRefreshLayout.refreshFinish(false);
        mRefreshLayout.loadMoreFinish(false);
    }

    /**
     * 销毁ImageLoader
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().clearImageLoader();
    }

    @Override
    public void statsSend() {
        Log.e("Competition", "开始");
        // Records the visit under code 801, the same code the update uses.
        helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 801);
    }

    @Override
    public void statsUpdate() {
        Log.e("Competition", "结束");
        // No update is sent while statisticId is still null.
        if (statisticId != null) {
            helper.appStatisticUpdate(801, statisticId);
        }
    }

    @Override
    public void onBackPressed() {
        // The back press and the title bar's left button both end the visit record before the
        // screen closes.
        statsUpdate();
        super.onBackPressed();
    }

    /**
     * The base class hooks forward to the same statistics methods.
     */
    @Override
    protected void statisticsUpdate() {
        statsUpdate();
    }

    @Override
    protected void statisticsSend() {
        statsSend();
    }
}
