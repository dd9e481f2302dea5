/*
 * Shows one type of recharge record, chosen by the launching intent, as a paged list grouped by
 * month. The first load and each pull-up go through loadData, which sends a request and parses the
 * JSON into RechargeGroup objects inside a Bundle. That Bundle comes back to handlerRequestResult
 * with msg.what set to the step code. The handler flattens each group into one header row followed
 * by its records in mDataList. It also keeps the raw groups in mRechargeGroupList, so the next
 * page's offset and month merging can be worked out. onScroll keeps a floating header filled with
 * the month and total of the group nearest above the first visible row.
 */
package com.app.activity.pelviza;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.adapter.RechargeHistoryAdapter;
import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.pelviza.bean.NewestRecharge;
import com.pelviza.bean.Recharge;
import com.pelviza.bean.RechargeGroup;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeHistoryActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * The step codes are also used as msg.what values, which lets the result handler tell a fresh
     * load from an appended page.
     */
    private static final int FUNC_TYPE_REFRESH = 1;
    private static final int FUNC_TYPE_LOAD_MORE = 2;
    /**
     * Used both as the pSize sent to the server and as the last-page test: a response with fewer
     * records than this turns pull-up loading off.
     */
    private static final int PAGE_SIZE = 10;

    public static final String INTENT_EXTRA_TYPE = "INTENT_EXTRA_TYPE"; // 1表示全部  2表示餐费 3表示话费


    /**
     * 全部
     */
    public static final int TYPE_ALL = 1;

    /**
     * 餐费充值
     */
    public static final int TYPE_MEAL = 2;

    /**
     * 话费充值
     */
    public static final int TYPE_PHONE = 3;

    /**
     * Any int is accepted as the type; values other than the three constants get the generic title
     * and are sent to the server unchanged.
     */
    public static void actionStart(Context context, int type) {
        Intent intent = new Intent(context, RechargeHistoryActivity.class);
        intent.putExtra(INTENT_EXTRA_TYPE, type);
        context.startActivity(intent);
    }


    private FrameLayout flContainer;
    private PullToRefreshLayout refreshLayout;
    private PullListView listView;
    private RechargeHistoryAdapter mAdapter;
    /**
     * Holds the flattened rows the adapter shows, one header Recharge per month and then one
     * Recharge per record. Its size minus the group count is therefore the number of records
     * loaded so far.
     */
    private List<Recharge> mDataList = new ArrayList<>();
    /**
     * Together these form the floating month header above the list, updated on first load and on
     * every scroll.
     */
    private TextView tvDate, tvAmount;
    // 原始的接口返回数据
    private List<RechargeGroup> mRechargeGroupList = new ArrayList<>();
    private WeakRequestHandler mRequestHandler = new WeakRequestHandler(this);
    private int mType;

    /**
     * Codes 300 and 600 end both the refresh and the load-more indicators as failed. The step
     * codes carry the parsed "dataList" in the message Bundle.
     */
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        Bundle bundle = msg.getData();
        switch (msg.what) {
            case 100:
                ((Integer) msg.obj).intValue();
                break;
            case 300:
            case 600:
                refreshLayout.refreshFinish(false);
                refreshLayout.loadMoreFinish(false);
                break;
            case FUNC_TYPE_REFRESH:
                refreshLayout.refreshFinish(true);
                // A refresh replaces all data, so both lists are emptied before they are rebuilt.
                mDataList.clear();
                mRechargeGroupList.clear();

                List<RechargeGroup> dataList = (List<RechargeGroup>) bundle.getSerializable("dataList");

                // Fills the floating header from the first group so it has text before any scroll
                // happens.
                if (dataList.size() > 0) {
                    RechargeGroup data = dataList.get(0);
                    tvDate.setText(RechargeHistoryAdapter.getFormattedMonth(data.getMonthOfYear()));
                    tvAmount.setText("共充值￥" + data.getTotalPayAmount());
                }

                for (RechargeGroup rechargeGroup : dataList) {
                    mRechargeGroupList.add(rechargeGroup);
                    // Each month adds its header row first, built from its month and total, and
                    // then one row per record.
                    mDataList.add(new Recharge(rechargeGroup.getMonthOfYear(), rechargeGroup.getTotalPayAmount()));
                    for (NewestRecharge newestRecharge : rechargeGroup.getRechargeList()) {
                        mDataList.add(new Recharge(newestRecharge));
                    }
                }

                mAdapter.updateListView(mDataList);

                // The count is of records, not groups. For example, groups with 4 and 3 records
                // give 7, which is below 10, so pull-up is turned off because no further page is
                // expected.
                int total = 0;
                for (RechargeGroup rechargeGroup : dataList) {
                    total += rechargeGroup.getRechargeList().size();
                }

                if (total < PAGE_SIZE) {
                    listView.setPullUpEnable(false);
                }

                break;
            case FUNC_TYPE_LOAD_MORE:
                refreshLayout.loadMoreFinish(true);
                List<RechargeGroup> dataList2 = (List<RechargeGroup>) bundle.getSerializable("dataList");
                for (int i = 0; i < dataList2.size(); i++) {
                    RechargeGroup rechargeGroup = dataList2.get(i);

                    // Only the first group of a new page can continue the month loaded last. When
                    // the months match, its records are added to the stored group and no second
                    // header row is created.
                    if (i == 0) {
                        if (mRechargeGroupList.size() > 0) {
                            if (mRechargeGroupList.get(mRechargeGroupList.size() - 1).getMonthOfYear().equals(rechargeGroup.getMonthOfYear())) {
                                // The existing header row for that month, with the total it was
                                // built with, is left in place; only the raw group grows.
                                mRechargeGroupList.get(mRechargeGroupList.size() - 1).getRechargeList().addAll(rechargeGroup.getRechargeList());
                            } else {
                                mRechargeGroupList.add(rechargeGroup);
                                mDataList.add(new Recharge(rechargeGroup.getMonthOfYear(), rechargeGroup.getTotalPayAmount()));
                            }
                        } else {
                            mRechargeGroupList.add(rechargeGroup);
                            mDataList.add(new Recharge(rechargeGroup.getMonthOfYear(), rechargeGroup.getTotalPayAmount()));
                        }
                    } else {
                        mRechargeGroupList.add(rechargeGroup);
                        mDataList.add(new Recharge(rechargeGroup.getMonthOfYear(), rechargeGroup.getTotalPayAmount()));
                    }

                    // The new records land at the tail of mDataList, which is right after the
                    // merged month's earlier records or right after the header just added.
                    for (NewestRecharge newestRecharge : rechargeGroup.getRechargeList()) {
                        mDataList.add(new Recharge(newestRecharge));
                    }
                }

                mAdapter.updateListView(mDataList);

                int total2 = 0;
                for (RechargeGroup rechargeGroup : dataList2) {
                    total2 += rechargeGroup.getRechargeList().size();
                }

                // Applies the same last-page rule as a refresh, using only the records in this
                // page.
                if (total2 < PAGE_SIZE) {
                    listView.setPullUpEnable(false);
                }

                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_history);
        // Falls back to TYPE_ALL when the extra is missing. It is read before initTopBar and
        // initView because both use it, for the title and for the adapter.
        mType = getIntent().getIntExtra(INTENT_EXTRA_TYPE, TYPE_ALL);
        initTopBar();
        initView();

        // The first load goes through the refresh path, so it sends offset 0 and clears both
        // lists.
        RequestUtil.showDialog(this, "正在加载…");
        onRefresh(refreshLayout);
    }

    @Override
    public void onRefresh(PullToRefreshLayout p) {
        loadData(FUNC_TYPE_REFRESH);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout p) {
        loadData(FUNC_TYPE_LOAD_MORE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Walks back from the first visible row to the nearest header row and copies its month and
        // total into the floating header. Any exception ends the search and leaves the header
        // unchanged.
        int pos = firstVisibleItem;

        // 向上查找最近的月份标题，更新悬浮头部
        while (pos >= 0) {
            try {
                Recharge item = mAdapter.getItem(pos);
                if (item.getType() != Recharge.TYPE_GROUP) {
                    pos--;
                    continue;
                }

                tvDate.setText(RechargeHistoryAdapter.getFormattedMonth(item.getDate()));
                tvAmount.setText("共充值￥" + item.getTotalMoney());

                break;
            } catch (Exception e) {
                break;
            }
        }

        // Makes the next month's header push the floating one up. This applies when the first
        // visible row is not a header and the row after it is not a record. The container's top
        // padding then follows that second child's top while it is within 50dp, for example a top
        // of 30px gives 30px of padding. Otherwise the padding resets to 50dp, and exceptions are
        // ignored.
        try {
            int type1 = mAdapter.getItemViewType(firstVisibleItem);
            if (type1 != Recharge.TYPE_GROUP && mAdapter.getItemViewType(firstVisibleItem + 1) != Recharge.TYPE_ITEM) {
                int top = listView.getChildAt(1).getTop();
                if (top <= DisplayUtil.dip2px(50)) {
                    flContainer.setPadding(0, Math.abs(top), 0, 0);
                }
            } else {
                flContainer.setPadding(0, DisplayUtil.dip2px(50), 0, 0);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap only acts while the list is empty, where it retries the full load and shows the
        // loading dialog.
        if (mDataList.isEmpty()) {
            RequestUtil.showDialog(this, "正在加载…");
            onRefresh(refreshLayout);
        }
    }

    private void initTopBar() {
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);

        switch (mType) {
            case TYPE_ALL:
                topNavigationBar.setTitleText("充值记录");
                break;
            case TYPE_MEAL:
                topNavigationBar.setTitleText("餐费充值记录");
                break;
            case TYPE_PHONE:
                topNavigationBar.setTitleText("话费充值记录");
                break;
            // Unknown types get the same generic title as TYPE_ALL.
            default:
                topNavigationBar.setTitleText("充值记录");
                break;
        }

        ImageView btn = topNavigationBar.getLeftButton();
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn.setVisibility(View.VISIBLE);

        ImageView btnRight = topNavigationBar.getRightImageButton();
        btnRight.setVisibility(View.GONE);

        View viewLine = topNavigationBar.getViewLine();
        viewLine.setVisibility(View.VISIBLE);
    }

    private void initView() {
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        listView = (PullListView) findViewById(R.id.pullListView);
        // Pull-down is switched off on the list, so the gesture offered to the user is pull-up
        // loading.
        listView.setPullDownEnable(false);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        // The adapter receives the same mDataList instance that is later passed to updateListView.
        mAdapter = new RechargeHistoryAdapter(this, mDataList, mType);
        listView.setAdapter(mAdapter);

        flContainer = (FrameLayout) findViewById(R.id.fl_container);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvAmount = (TextView) findViewById(R.id.tv_amount);
    }

    public void loadData(final int nextStep) {
        String action = "mobilepay/getPayList";
        // lastCount is the paging offset: 0 on refresh, otherwise the number of records already
        // loaded, which is rows minus header rows. For example, 2 headers and 10 records give 12
        // rows, so lastCount is 10. Merged months add no header, so the count stays right.
        String parameters = "{'roleId':'" + RequestUtil.getRoleId()
                + "','roleType':'" + RequestUtil.getRoleType()
                + "','type':'" + mType + "'"
                + ",'lastCount':'" + (nextStep == FUNC_TYPE_REFRESH ? 0 : mDataList.size() - mRechargeGroupList.size()) + "'"
                + ",'pSize':'" + PAGE_SIZE + "'}";

        final RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle data = new Bundle();
                List<RechargeGroup> dataList = new ArrayList<>();
                // A response without "payListOfMonths" yields an empty list, so the handler sees
                // zero records and turns pull-up off.
                if (jsonObject.has("payListOfMonths")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("payListOfMonths");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        dataList.add(new RechargeGroup(jsonArray.getJSONObject(i)));
                    }
                }
                // ArrayList is Serializable, so the cast holds; the handler casts the value back
                // to List<RechargeGroup>.
                data.putSerializable("dataList", (Serializable) dataList);
                return data;
            }
        };
        // nextStep is passed along so that the result can be dispatched on that code in
        // handlerRequestResult.
        RequestUtil.getRequestVersionData(mRequestHandler,
                action, parameters, "2_0_0", nextStep, listener);
    }
}
