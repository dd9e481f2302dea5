/*
 * Shows a paged, pull-to-refresh list of paid payment records from the "tuition/find" service, and
 * opens a bill screen for the tapped row. Both gestures call loadData, which sends the count of
 * rows already held as lastCount and attaches a parser that builds a Bundle with an ArrayList of
 * EduPayment, or null on any failure. mHandler takes the outcome, replaces the rows on REFRESH,
 * appends them on LOAD_MORE, refreshes the adapter from the shared mEduPaymentList and ends the
 * layout's indicator. needRefreshOnResume keeps onResume reloading until a refresh succeeds, and
 * any EduPayment posted on EventBus reloads the list.
 */
package com.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.activity.pelviza.EduPaymentBillActivity;
import com.app.bean.EduPayment;
import com.app.util.DateUtil;
import com.app.util.DisplayUtil;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.baseadapter.BasePullListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/** 已缴费页 */
public class PaymentPaidFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {

    /**
     * Each value is sent as the request action and comes back as msg.what for a parsed result, so
     * it must not equal any other code the handler checks (100, 200, 300, 600).
     */
    private static final int REFRESH = 0;
    private static final int LOAD_MORE = 1;

    /**
     * onParse writes the list under this key and the handler reads it back; finding null under it
     * means the load failed.
     */
    public static final String DATA_EDU_PAYMENT_LIST = "DATA_EDU_PAYMENT_LIST";

    private PullToRefreshLayout refreshLayout;
    private PullListView listView;
    private MyAdapter mAdapter;

    /**
     * The adapter holds this same list, so the handler's clear and addAll are what it displays,
     * and its size gives lastCount for the next load-more.
     */
    private List<EduPayment> mEduPaymentList = new ArrayList<>();
    /**
     * True from view creation until a REFRESH succeeds; while set, onResume and taps on an empty
     * list trigger another refresh.
     */
    public boolean needRefreshOnResume;

    //分页信息
    private int pageSize = 10;

    /**
     * Receives every message from a request: results carry the onParse Bundle, and code 100
     * carries the action in msg.obj.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Testing for a missing list first lets the REFRESH and LOAD_MORE branches below pass
            // it to loadDataSucc without a null check.
            if ((msg.what == REFRESH || msg.what == LOAD_MORE)
                    && msg.getData().getSerializable(DATA_EDU_PAYMENT_LIST) == null) {
                RequestUtil.Toast(getActivity(), 300);
                loadDataFail();

            } else if (msg.what == REFRESH) {
                // Emptying the list first turns a refresh into a replacement rather than an
                // addition.
                mEduPaymentList.clear();
                loadDataSucc(msg.getData());
                refreshLayout.refreshFinish(true);
                // A failed refresh leaves this set, so the next resume retries.
                needRefreshOnResume = false;

            } else if (msg.what == LOAD_MORE) {
                loadDataSucc(msg.getData());
                refreshLayout.loadMoreFinish(true);

            } else if (msg.what == 200) {
                RequestUtil.disDialog();

            } else if (msg.what == 100) {
                // The dialog shows only for a REFRESH with nothing on screen yet.
                if ((int) msg.obj == REFRESH && mEduPaymentList.size() == 0) {
                    RequestUtil.showDialog(getActivity(), "正在加载...");
                }

            } else if (msg.what == 300) {
                RequestUtil.Toast(getActivity(), 300);
                loadDataFail();

            } else if (msg.what == 600) {
                RequestUtil.Toast(getActivity(), 600);
                loadDataFail();
            }
        }

        /** 数据加载成功 */
        private void loadDataSucc(Bundle bundle) {
            // Only reached with a non-null list. Fewer rows than pageSize ends paging: 3 rows
            // disables pull-up, while exactly 10 keeps it enabled and a further pull may bring
            // back nothing.
            ArrayList<EduPayment> list = (ArrayList<EduPayment>) bundle.getSerializable(DATA_EDU_PAYMENT_LIST);
            if (list.size() < pageSize) {
                listView.setPullUpEnable(false);
            }

            mEduPaymentList.addAll(list);
            mAdapter.updateListView(mEduPaymentList);
            // Scrolls to the last row held before this page: 15 held plus 5 loaded gives 20 - 5 -
            // 1 = 14. On a refresh the list was emptied first, so the index is -1.
            listView.smoothScrollToPositionFromTop(mEduPaymentList.size() - list.size() - 1, 0, 500);
        }

        /** 数据加载失败 */
        private void loadDataFail() {
            // Both indicators end as failed, since the failure branches cannot tell which gesture
            // is in progress.
            refreshLayout.refreshFinish(false);
            refreshLayout.loadMoreFinish(false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Ensures the first onResume after view creation loads data.
        needRefreshOnResume = true;
        View rootView = inflater.inflate(R.layout.fragment_payment_paid, null);
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.pullToRefreshLayout);
        listView = (PullListView) rootView.findViewById(R.id.pullListView);

        mAdapter = new MyAdapter(getActivity(), mEduPaymentList);
        listView.setAdapter(mAdapter);
        // Load-more is disabled until refresh() enables it, so no page after the first can be
        // requested before the first.
        listView.setPullUpEnable(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty list means a tap is treated as a retry, and only until a refresh has
                // succeeded; with data, the position picks the record from mEduPaymentList.
                if (mEduPaymentList.size() == 0) {
                    if (needRefreshOnResume) {
                        refresh();
                    }
                } else {
                    EduPayment eduPayment = mEduPaymentList.get(position);
                    EduPaymentBillActivity.actionStart(getActivity(), eduPayment);
                }
            }
        });
        refreshLayout.setOnRefreshListener(this);

        //注册EventBus收听者
        if (!EventBus.getDefault().isRegistered(this)) {
            // Skipping an existing registration avoids EventBus's exception when the view is
            // recreated for a fragment instance that is still registered.
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    /**
     * Matches the registration in onCreateView; after onDestroy the bus no longer delivers to
     * onTextChanged.
     */
    @Override
    public void onDestroy() {
        //解注册EventBus收听者
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Reloads on each resume until a refresh has succeeded.
        super.onResume();
        //获取新数据信息
        if (needRefreshOnResume) {
            refresh();
        }
    }

    /** 下拉刷新 */
    private void refresh() {
        //重置
        listView.setPullUpEnable(true);
        // Pull-up is enabled again since a short earlier page may have turned it off; a short page
        // from this request turns it off again in loadDataSucc.
        loadData(REFRESH, true);
    }

    /** 上拉加载更多 */
    private void loadMore() {
        loadData(LOAD_MORE, false);
    }

    /**
     * Sends a single-quoted key/value query through RequestUtil.getRequestData, whose results come
     * back to mHandler tagged with action. lastCount is 0 when refreshing and otherwise the number
     * of rows held, for example 10 after one full page, so the next pageSize rows after those are
     * requested.
     */
    private void loadData(final int action, boolean isRefresh) {
        //刷新时从头开始加载,加载更多时从已有数据加载
        int lastCount = isRefresh ? 0 : mEduPaymentList.size();
        StringBuilder strB = new StringBuilder();
        // isPaid is "1" here and "2" in PaymentNoPaidFragment; no other part of the two request
        // strings differs.
        strB.append("{")
                .append("'roleId")
                .append("':'")
                .append(RequestUtil.getRoleId())
                .append("',")
                .append("'roleType")
                .append("':'")
                .append(RequestUtil.getRoleType())
                .append("',")
                .append("'isPaid")
                .append("':'")
                .append("1")
                .append("',")
                .append("'startTime")
                .append("':'")
                .append("")
                .append("',")
                .append("'endTime")
                .append("':'")
                .append("")
                .append("',")
                .append("'lastCount")
                .append("':'")
                .append(lastCount)
                .append("',")
                .append("'pageSize")
                .append("':'")
                .append(pageSize)
                .append("'}");
        String param = strB.toString();

        RequestUtil.getRequestData(mHandler, "tuition/find", param, action,
                new RequestUtil.ParseJsonInterfaceListener() {
                    @Override
                    public Bundle onParse(JSONObject json) throws Exception {
                        ArrayList<EduPayment> list = new ArrayList<>();
                        // A failed parse or a non-success result returns no list, which is
                        // reported as a load failure.
                        try {
                            String result = json.getString("result");
                            if ("success".equals(result)) {

                                // Records come from the "PaidList" array; a missing array throws
                                // and the whole page is discarded.
                                JSONArray jsonArray = json.getJSONArray("PaidList");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String id = jsonObject.getString("id");
                                    String createUser = jsonObject.getString("createUser");
                                    String business = jsonObject.getString("business");
                                    String payTitle = jsonObject.getString("payTitle");
                                    String payDescription = jsonObject.getString("payDescription");
                                    String payAmount = jsonObject.getString("payAmount");
                                    String startDate = jsonObject.getString("startDate");
                                    String endDate = jsonObject.getString("endDate");
                                    String createTime = jsonObject.getString("createTime");
                                    // payTime is required like every field read with getString, so
                                    // a record without it discards the page.
                                    String payTime = jsonObject.getString("payTime");

                                    EduPayment eduPayment = new EduPayment(
                                            id, createUser, business, payTitle, payDescription,
                                            payAmount, startDate, endDate, createTime);
                                    // payTime and tradeNo are not constructor arguments, so they
                                    // are set on the built record.
                                    eduPayment.setPayTime(payTime);
                                    // tradeNo is the only optional field: it is read only when
                                    // present and otherwise left unset.
                                    if (jsonObject.has("tradeNo")) {
                                        eduPayment.setTradeNo(jsonObject.getString("tradeNo"));
                                    }
                                    list.add(eduPayment);
                                }
                            } else {
                                list = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            list = null;
                        }

                        Bundle bundle = new Bundle();
                        // A null list is stored as is; the handler's first branch relies on it
                        // coming back null.
                        bundle.putSerializable(DATA_EDU_PAYMENT_LIST, list);
                        return bundle;
                    }
                });
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-down reloads from offset 0.
        refresh();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-up appends the page after the rows already held.
        loadMore();
    }

    //使用EventBus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTextChanged(EduPayment eduPayment) {
        // Any EduPayment on the default bus reloads the list from the start on the main thread;
        // the event object is not used.
        refresh();
    }

    /**
     * Holds a row's child views on the recycled convertView through setTag, so lookups happen once
     * per inflated row.
     */
    static class ViewHolder {
        public View divider;
        public TextView tvTitle;
        public TextView tvTime;
        public TextView tvMoney;
    }

    /**
     * Adapter over the shared mEduPaymentList; item view type 0 becomes a placeholder sized to the
     * window, other types become payment rows.
     */
    private class MyAdapter extends BasePullListAdapter<EduPayment> {
        /**
         * Placeholder height in pixels, worked out once and then reused; 0 means it has not been
         * computed.
         */
        private int mNoDataLayoutHeight = 0;

        public MyAdapter(Context context, List<EduPayment> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //默认占位布局
            if (getItemViewType(position) == 0) {
                // A fresh placeholder is inflated for each call; convertView is not recycled for
                // it.
                View itemView = View.inflate(getActivity(), R.layout.layout_no_data, null);
                if (mNoDataLayoutHeight == 0) {
                    //设置高度 = 窗口高度 - 状态栏高度 - 128dp
                    WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);

                    Rect outRect = new Rect();
                    ((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
                    // Should DisplayUtil.dip2px(128.0F) return 256, a 1280 px tall display with
                    // outRect.top at 48 gives 1280 - 48 - 256 = 976. mContext must be an Activity
                    // for the cast, and the fragment passes getActivity().
                    mNoDataLayoutHeight = size.y - outRect.top - DisplayUtil.dip2px(128.0F);
                }

                View llContainer = itemView.findViewById(R.id.ll_container);
                ViewGroup.LayoutParams lp = llContainer.getLayoutParams();
                lp.height = mNoDataLayoutHeight;
                llContainer.setLayoutParams(lp);
                return itemView;
            }

            ViewHolder holder;
            if (convertView == null) {
                // The selector is created only for a newly inflated row; recycled rows already
                // carry it.
                StateListDrawable stateListDrawable = SelectorUtil.getSelector(
                        SelectorUtil.getDrawable(Color.TRANSPARENT, Color.parseColor("#ffffff"),
                                Color.TRANSPARENT, Color.parseColor("#ffffff")),
                        SelectorUtil.getDrawable(Color.TRANSPARENT, Color.parseColor("#edf5f8"),
                                Color.TRANSPARENT, Color.parseColor("#f0f0f0")));

                convertView = View.inflate(getActivity(), R.layout.item_payment, null);
                convertView.setBackgroundDrawable(stateListDrawable);
                
                holder = new ViewHolder();
                holder.divider = convertView.findViewById(R.id.divider);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Both visibilities are set because recycled views keep their previous state; the
            // first row alone shows no divider.
            if (position == 0) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            EduPayment eduPayment = (EduPayment) getItem(position);
            holder.tvTitle.setText(eduPayment.getPayTitle());

            String payTime = eduPayment.getPayTime();
            // Paid rows show DateUtil.getTime of the pay time, whereas the unpaid page shows the
            // formatted end date.
            holder.tvTime.setText(DateUtil.getTime(payTime));

            // The amount string is parsed as a double and printed with two decimals, so "8"
            // becomes "8.00"; a non-numeric amount makes Double.valueOf throw.
            String sJines = String.format("%1$.2f", Double.valueOf(eduPayment.getPayAmount()));
            holder.tvMoney.setText(sJines);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they do not follow a record when the list changes.
            return position;
        }
    }
}
