/*
 * Shows the full flower-gift history grouped by month in a pull-to-refresh list, loading pageSize
 * records per request. Each parse callback builds new month groups into tempArray and a flat copy
 * of the gifts into itemTempArray. handlerRequestResult then either replaces mList and itemList
 * (initial load and refresh) or extends them (load more), and notifies the adapter. itemList's
 * size is sent as lastCount to page forward and decides whether pull-up loading stays enabled.
 * onLoad closes both indicators after every result.
 */
package com.app.activity.setting;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.app.adapter.FlowerListAdapter;
import com.app.bean.FlowerDetail;
import com.app.bean.FlowerDetailItem;
import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小红花明细
 *
 */
public class FlowerViewMoreActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {

    private PullToRefreshLayout mRefreshLayout;
    private PullListView mListView;
    private List<FlowerDetail> mList;
    /**
     * Month groups from the latest response, held until handlerRequestResult moves them into
     * mList.
     */
    private List<FlowerDetail> tempArray;
    private List<FlowerDetailItem> itemList;
    /**
     * Flat gifts from the latest response; after a load more, its size shows whether anything came
     * back.
     */
    private List<FlowerDetailItem> itemTempArray;
    private FlowerListAdapter mAdapter;
    /**
     * The three result constants equal the request types passed to initDetailsRequest: 1 for the
     * initial load, 2 for load more, 3 for refresh.
     */
    private static final int LOAD_DETAILS_COMPLETE = 1;
    private final int LOAD_MORE_COMPLETE = 2;
    private static final int REFRESH_COMPLETE = 3;
    private boolean isLoadingData = false;
    /**
     * Used both as the request page size and as the threshold for enabling pull-up loading.
     */
    private int pageSize = 30;
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(
            this);

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);

        switch (msg.what) {
            case LOAD_DETAILS_COMPLETE:
                // tempArray stays null until a parse has run, so without parsed data this case
                // only ends the indicators.
                if (tempArray != null) {
                    mList.clear();
                    mList.addAll(tempArray);
                    itemList.clear();
                    itemList.addAll(itemTempArray);
                    // The temporary lists are set to null after copying, so the same data is not
                    // copied twice.
                    itemTempArray = null;
                    mAdapter.notifyDataSetChanged();
                    tempArray = null;
                }
                onLoad();
                if (itemList.size() >= 0) {
                    Log.i("小红花数量：", mList.size() + "");
                }
                // Pull-up stays enabled only while at least pageSize gifts are held: 30 enables
                // it, 29 disables it.
                if (itemList.size() >= pageSize) {
                    mListView.setPullUpEnable(true);
                } else {
                    mListView.setPullUpEnable(false);
                }
                break;
            case LOAD_MORE_COMPLETE:
                // Load more appends instead of replacing. Gifts whose month matched the last
                // existing group were already merged into it during parsing, so tempArray holds
                // only new months.
                if (this.tempArray != null) {
                    mList.addAll(tempArray);
                    itemList.addAll(itemTempArray);
                    mAdapter.notifyDataSetChanged();
                }
                onLoad();
                // A page that brought no gifts disables pull-up loading.
                if (itemTempArray != null && itemTempArray.size() > 0) {
                    Log.i("小红花数量：", mList.size() + "");
                } else {
                    mListView.setPullUpEnable(false);
                    Log.i("小红花数量：", mList.size() + "");
                }
                break;
            case REFRESH_COMPLETE:
                // Refresh replaces all data with the first page, as the initial load does.
                if (tempArray != null) {
                    mList.clear();
                    mList.addAll(tempArray);
                    itemList.clear();
                    itemList.addAll(itemTempArray);
                    itemTempArray = null;
                    mAdapter.notifyDataSetChanged();
                    tempArray = null;
                }
                onLoad();
                if (itemList.size() >= 0) {
                    Log.i("小红花数量：", itemList.size() + "");
                }
                if (itemList.size() >= pageSize) {
                    mListView.setPullUpEnable(true);
                } else {
                    mListView.setPullUpEnable(false);
                }
                break;
            case 100:
                // The loading dialog is shown only when msg.obj is the Integer 1, the type the
                // initial load uses; the cast needs obj to be an Integer.
                if ((Integer) msg.obj == 1) {
                    RequestUtil.showDialog(FlowerViewMoreActivity.this,
                            "正在加载中...");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_base_pull);
        initView();
        initData();
    }

    /**
     * 初始化控件
     */
    public void initView() {
        TopNavigationBar mTopNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        mTopNavigationBar.getTitleTextView().setText("详情记录");
        mTopNavigationBar.getLeftButton().setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        mTopNavigationBar.getViewLine().setVisibility(View.GONE);

        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
        // This activity handles both the refresh and the load-more gestures from this layout.
        mRefreshLayout.setOnRefreshListener(this);
        mListView = (PullListView) findViewById(R.id.pullListView);
        mListView.setDivider(null);
    }

    /**
     * 初始化数据
     */
    public void initData() {
        mList = new ArrayList<FlowerDetail>();
        itemList = new ArrayList<>();
        // The adapter shows mList, the month groups; itemList is only the flat gift list used for
        // paging.
        mAdapter = new FlowerListAdapter(FlowerViewMoreActivity.this, mList);
        mListView.setAdapter(mAdapter);

        // 网请求
        initDetailsRequest(1);
    }

    /**
     * 小红花明细详情请求
     *
     * @param requestType
     */
    public void initDetailsRequest(int requestType) {

        // Only load more (type 2) sends the current gift count as lastCount; the initial load and
        // refresh start from 0. For example, after a full first page of 30 gifts, load more sends
        // lastCount 30 with pageSize 30.
        int lastCount = 0;
        if (requestType == 2) {
            lastCount = itemList.size();
        }
        String json = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'"
                + RequestUtil.getRoleType() + "','lastCount':'" + lastCount
                + "','pageSize':'" + pageSize + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject data) throws Exception {

                // New temporary lists for each response; they are filled here and moved into the
                // shown lists by handlerRequestResult.
                tempArray = new ArrayList<>();
                itemTempArray = new ArrayList<>();
                if (data.has("flowerOfMonths")) {
                    JSONArray monthOfFlowerGift = data
                            .getJSONArray("flowerOfMonths");

                    for (int i = 0; i < monthOfFlowerGift.length(); i++) {
                        JSONObject mFlowerGift = monthOfFlowerGift
                                .getJSONObject(i);
                        FlowerDetail detail = new FlowerDetail();
                        detail.setMonthOfYear(mFlowerGift
                                .getString("monthOfYear"));
                        detail.setTotalFlowerAmount(mFlowerGift
                                .getString("totalFlowerAmount"));
                        detail.setTotalNetAmount(mFlowerGift
                                .getString("totalNetAmount"));
                        JSONArray flowerList = mFlowerGift
                                .getJSONArray("flowerList");

                        // This local list hides the field of the same name and holds only this
                        // month's gifts; each gift is also added to the flat itemTempArray.
                        List<FlowerDetailItem> itemList = new ArrayList<>();
                        for (int j = 0; j < flowerList.length(); j++) {
                            JSONObject flowerGift = flowerList.getJSONObject(j);
                            FlowerDetailItem item = new FlowerDetailItem();
                            item.setSender(flowerGift.getString("sender"));
                            item.setFlowerAmount(flowerGift
                                    .getString("flowerAmount"));
                            item.setSendTime(flowerGift.getString("sendTime"));
                            itemList.add(item);
                            itemTempArray.add(item);
                        }
                        // On load more, the month is compared with the last group in mList. A
                        // match appends its gifts to that group instead of creating a second group
                        // for the same month. This reads mList.get(size - 1), so mList must be
                        // non-empty when a load more runs.
                        detail.setFlowerList(itemList);
                        // 如果是加载更多的情况
                        if (requestType == 2) {
                            // 如果解析到当前月份与原来最后月份相同，则加在同一条
                            if (mList
                                    .get(mList.size() - 1)
                                    .getMonthOfYear()
                                    .equals(mFlowerGift
                                            .getString("monthOfYear"))) {
                                mList.get(mList.size() - 1).getFlowerList()
                                        .addAll(itemList);
                            } else {
                                tempArray.add(detail);
                            }
                        } else {
                            // The initial load and refresh add every month as a new group.
                            tempArray.add(detail);
                        }
                    }
                }
                return null;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler,
                "camera/flowerGift/findFlowerDetail", json, requestType, listener);
    }

    /**
     * Resets isLoadingData and ends both indicators, since either gesture may have started the
     * request.
     */
    private void onLoad() {
        isLoadingData = false;
        mRefreshLayout.refreshFinish(true);
        mRefreshLayout.loadMoreFinish(true);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        Log.i("FlowerViewMoreActivity", "加载更多");
        isLoadingData = true;
        // Type 2 pages forward from the current itemList size and appends the results.
        initDetailsRequest(2);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        isLoadingData = true;
        Log.i("FlowerViewMoreActivity", "刷新最新");
        // Type 3 fetches again from offset 0 and replaces both lists.
        initDetailsRequest(3);
    }
}
