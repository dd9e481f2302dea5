/*
 * Shows a paged, pull-to-refresh list of unpaid payment records from the "tuition/find" service,
 * and opens a detail screen when a row is tapped. Pull-down and pull-up both go through loadData,
 * which sends the number of rows already held as lastCount together with pageSize. loadData also
 * registers a parser that turns the JSON reply into a Bundle holding an ArrayList of EduPayment,
 * or null on failure. mHandler receives the outcome, clears the rows on REFRESH, appends them on
 * LOAD_MORE, hands the shared mEduPaymentList to the adapter and ends the layout's indicator.
 * needRefreshOnResume keeps onResume reloading until a refresh succeeds, and any EduPayment posted
 * on EventBus reloads the list.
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

import com.app.activity.pelviza.EduPaymentDetailStuActivity;
import com.app.bean.EduPayment;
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

/** 未缴费页 */
public class PaymentNoPaidFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {

    /**
     * These values are both the action passed to RequestUtil.getRequestData and the msg.what
     * values the handler treats as parsed results, so they must stay distinct from the other codes
     * it handles (100, 200, 300, 600).
     */
    private static final int REFRESH = 0;
    private static final int LOAD_MORE = 1;

    /**
     * Bundle key shared by onParse, which stores the parsed list under it, and the handler, which
     * reads it back; a null value under this key marks a failed load.
     */
    public static final String DATA_EDU_PAYMENT_LIST = "DATA_EDU_PAYMENT_LIST";

    private PullToRefreshLayout refreshLayout;
    private PullListView listView;
    private MyAdapter mAdapter;

    /**
     * The adapter is built on this same list and the handler clears and appends to it, so its size
     * is also the lastCount offset for the next loadMore.
     */
    private List<EduPayment> mEduPaymentList = new ArrayList<>();
    /**
     * Set true when the view is created and cleared only by a successful REFRESH; while it is
     * true, onResume and taps on an empty list start another refresh.
     */
    public boolean needRefreshOnResume;

    //分页信息
    private int pageSize = 10;

    /**
     * Handles every message produced by a request. Result messages carry the Bundle from onParse,
     * and code 100 carries the action in msg.obj.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The null-list case is tested before the REFRESH and LOAD_MORE branches, so
            // loadDataSucc can assume the list exists.
            if ((msg.what == REFRESH || msg.what == LOAD_MORE)
                    && msg.getData().getSerializable(DATA_EDU_PAYMENT_LIST) == null) {
                RequestUtil.Toast(getActivity(), 300);
                loadDataFail();

            } else if (msg.what == REFRESH) {
                // Clearing first makes a refresh replace the rows instead of adding to them.
                mEduPaymentList.clear();
                loadDataSucc(msg.getData());
                refreshLayout.refreshFinish(true);
                // Only a successful refresh stops onResume from reloading; after a failure the
                // next resume tries again.
                needRefreshOnResume = false;

            } else if (msg.what == LOAD_MORE) {
                loadDataSucc(msg.getData());
                refreshLayout.loadMoreFinish(true);

            } else if (msg.what == 200) {
                RequestUtil.disDialog();

            } else if (msg.what == 100) {
                // The loading dialog shows only for the REFRESH action and only while the
                // list is empty; pull gestures already show their own indicator.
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
            // Called only after the handler has ruled out a null list. A page shorter than
            // pageSize is treated as the last one and pull-up is turned off: 7 rows with pageSize
            // 10 disables it, while exactly 10 leaves it on and the next pull may return 0 rows.
            ArrayList<EduPayment> list = (ArrayList<EduPayment>) bundle.getSerializable(DATA_EDU_PAYMENT_LIST);
            if (list.size() < pageSize) {
                listView.setPullUpEnable(false);
            }

            mEduPaymentList.addAll(list);
            mAdapter.updateListView(mEduPaymentList);
            // Targets the row just before the new ones: with 10 rows held and 10 more loaded, the
            // index is 20 - 10 - 1 = 9, the last old row. After a refresh nothing was held before,
            // so the index is -1.
            listView.smoothScrollToPositionFromTop(mEduPaymentList.size() - list.size() - 1, 0, 500);
        }

        /** 数据加载失败 */
        private void loadDataFail() {
            // Both indicators are ended as failed because the failure branches do not know which
            // gesture started the request.
            refreshLayout.refreshFinish(false);
            refreshLayout.loadMoreFinish(false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the first onResume after the view is created load data.
        needRefreshOnResume = true;
        View rootView = inflater.inflate(R.layout.fragment_payment_no_paid, null);
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.pullToRefreshLayout);
        listView = (PullListView) rootView.findViewById(R.id.pullListView);

        mAdapter = new MyAdapter(getActivity(), mEduPaymentList);
        listView.setAdapter(mAdapter);
        // Pull-up stays off until refresh() turns it on, so load-more cannot start before the
        // first page has been requested.
        listView.setPullUpEnable(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no data, a tap is taken as a retry, and only while no refresh has yet
                // succeeded; otherwise the tapped position indexes directly into mEduPaymentList.
                if (mEduPaymentList.size() == 0) {
                    if (needRefreshOnResume) {
                        refresh();
                    }
                } else {
                    EduPayment eduPayment = mEduPaymentList.get(position);
                    EduPaymentDetailStuActivity.actionStart(getActivity(), eduPayment);
                }
            }
        });
        refreshLayout.setOnRefreshListener(this);

        //注册EventBus收听者
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    /**
     * Unregistering here pairs with the registration in onCreateView, so the bus stops calling
     * onTextChanged once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        //解注册EventBus收听者
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Reloads on every resume until a refresh has succeeded.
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
        // Pull-up is turned back on first because a short earlier page may have disabled it;
        // loadDataSucc disables it again if this page is short.
        loadData(REFRESH, true);
    }

    /** 上拉加载更多 */
    private void loadMore() {
        loadData(LOAD_MORE, false);
    }

    /**
     * Builds the query as a single-quoted key/value string and passes it to
     * RequestUtil.getRequestData along with the action that comes back to mHandler. lastCount is 0
     * on refresh and otherwise the rows already held, for example 20 after two full pages, so the
     * request asks for the next pageSize rows after those.
     */
    private void loadData(final int action, boolean isRefresh) {
        //刷新时从头开始加载,加载更多时从已有数据加载
        int lastCount = isRefresh ? 0 : mEduPaymentList.size();
        StringBuilder strB = new StringBuilder();
        // isPaid is fixed at "2"; PaymentPaidFragment sends "1" to the same endpoint, and that
        // value is the only difference between the two request strings.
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
                .append("2")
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
                        // Any parse error, or a result other than "success", yields no list, which
                        // the handler reports as a load failure.
                        try {
                            String result = json.getString("result");
                            if ("success".equals(result)) {

                                // Every field is read with getString, so one record missing any
                                // field throws and discards the whole page, not just that record.
                                JSONArray jsonArray = json.getJSONArray("NoPaidList");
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
                                    String payMode = jsonObject.getString("payMode");

                                    EduPayment eduPayment = new EduPayment(
                                            id, createUser, business, payTitle, payDescription,
                                            payAmount, startDate, endDate, createTime);
                                    // payMode is not a constructor argument, so it is set
                                    // afterwards.
                                    eduPayment.setPayMode(payMode);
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
                        // A null list is stored unchanged; the handler's first branch depends on
                        // reading it back as null.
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
        // Pull-up appends the next page after the rows already held.
        loadMore();
    }

    //使用EventBus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTextChanged(EduPayment eduPayment) {
        // Any EduPayment on the default bus reloads the list from the start on the main thread;
        // the event's contents are not read.
        refresh();
    }

    /**
     * Caches a row's child views on the recycled convertView through setTag, so findViewById runs
     * once per inflated row.
     */
    static class ViewHolder {
        public View divider;
        public TextView tvTitle;
        public TextView tvTime;
        public TextView tvMoney;
    }

    /**
     * Adapter over the shared mEduPaymentList; item view type 0 is drawn as a tall placeholder,
     * any other type as a payment row.
     */
    private class MyAdapter extends BasePullListAdapter<EduPayment> {
        /**
         * Placeholder height in pixels, computed on first use and reused; 0 means not yet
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
                // Placeholder views are inflated anew each time; convertView is not reused for
                // them.
                View itemView = View.inflate(getActivity(), R.layout.layout_no_data, null);
                if (mNoDataLayoutHeight == 0) {
                    //设置高度 = 窗口高度 - 状态栏高度 - 128dp
                    WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);

                    Rect outRect = new Rect();
                    ((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
                    // If DisplayUtil.dip2px(128.0F) returns 384, a display 1920 px tall with
                    // outRect.top at 72 gives 1920 - 72 - 384 = 1464. The cast requires mContext
                    // to be an Activity, which the fragment supplies via getActivity().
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
                // The selector is built only when a row is first inflated; recycled rows keep the
                // background they already have.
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

            // Visibility is set both ways because a recycled view keeps whatever its previous
            // position had; only the first row hides its divider.
            if (position == 0) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            EduPayment eduPayment = (EduPayment) getItem(position);
            holder.tvTitle.setText(eduPayment.getPayTitle());

            String endTime = eduPayment.getFormattedDate(eduPayment.getEndDate());
            holder.tvTime.setText("截止时间：" + endTime);

            // payAmount is a string parsed as a double and shown with two decimals, so "12.5"
            // becomes "12.50"; a non-numeric value makes Double.valueOf throw.
            String sJines = String.format("%1$.2f", Double.valueOf(eduPayment.getPayAmount()));
            holder.tvMoney.setText(sJines);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so an id does not stay with a record after the list changes.
            return position;
        }
    }
}
