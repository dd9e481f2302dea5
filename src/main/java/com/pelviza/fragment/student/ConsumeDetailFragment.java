/*
 * Shows a student's spending records grouped by month in a list that loads more as the user pulls
 * up, with a header area above it that shows the month, total spend and card balance. loadData
 * builds the request and a parser that turns the response into ConsumeDetailGroup objects under
 * the "dataList" key. handlerRequestResult then replaces or extends two parallel lists:
 * mDataGroupList holds the groups, and mDataList flattens them into one header item per group
 * followed by its records, for the adapter. onScroll keeps the header text matched to the month at
 * the top of the list and shifts flContainer's top padding as the next month header scrolls up.
 * Picking a date in ChooseDateActivity stores mDate and mDateType and reloads from the first page.
 */
package com.pelviza.fragment.student;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.core.BaseFragment;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.tortator.core.RequestUtil;
import com.belrador.util.StringFormatUtils;
import com.altavio.youxuetong.R;
import com.pelviza.activity.ChooseDateActivity;
import com.pelviza.adapter.ConsumeDetailAdapter;
import com.pelviza.bean.ConsumeDetail;
import com.pelviza.bean.ConsumeDetailGroup;
import com.pelviza.bean.ConsumeDetailPackaged;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学生端 消费明细
 */

public class ConsumeDetailFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    private PullToRefreshLayout refreshLayout;
    private PullListView listView;
    private TextView txtDate, txtExpend, txtBalance, txtHint;
    /**
     * Defaults to 3, which is also the fallback when the date activity returns no type; only the
     * value 1 is tested elsewhere, where it makes the parser format mDate as a day.
     */
    private int mDateType = 3;
    /**
     * Stays null until a date is picked; while null, requests send an empty "time" and the date
     * picker opens on the current month.
     */
    private String mDate;

    /**
     * Flat adapter list with one header item per group, each followed by one item per record, so
     * its size minus mDataGroupList's size is the number of records loaded, which loadData sends
     * as lastCount.
     */
    private List<ConsumeDetailPackaged> mDataList = new ArrayList<>();
    private List<ConsumeDetailGroup> mDataGroupList = new ArrayList<>();
    private ConsumeDetailAdapter mAdapter;

    private static final int FUNC_TYPE_REFRESH = 1;
    private static final int FUNC_TYPE_LOAD_MORE = 2;
    private static final int PAGE_SIZE = 10;

    private static final int REQUEST_CODE_CHOOSE_DATE_ACTIVITY = 1;
    private FrameLayout flContainer;

    private WeakRequestHandler mRequestHandler = new WeakRequestHandler(ConsumeDetailFragment.this);

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        Bundle data = msg.getData();
        // Codes 300 and 600 both end the load-more state as failed, and code 100 is ignored; the
        // two FUNC_TYPE cases receive the parsed "dataList" for a first-page or next-page request.
        switch (msg.what) {
            case 100:
                break;
            case 300:
                loadFailure();
                break;
            case 600:
                loadFailure();
                break;
            case FUNC_TYPE_REFRESH:
                refreshLayout.refreshFinish(true);
                // A refresh replaces everything, so both lists are cleared together to keep the
                // headers-plus-records count that lastCount depends on consistent.
                mDataList.clear();
                mDataGroupList.clear();

                List<ConsumeDetailGroup> refreshGroupList = ((List<ConsumeDetailGroup>) data.getSerializable("dataList"));

                // The header area takes the first group's month, total and balance; txtHint is
                // hidden when the response has no groups.
                if (refreshGroupList.size() > 0) {
                    ConsumeDetailGroup topGroup = refreshGroupList.get(0);
                    txtDate.setText(ConsumeDetailAdapter.getFormattedMonth(topGroup.getMonthOfYear()));
                    txtExpend.setText("总支出：" + topGroup.getTotalAmount() + "元");
                    txtBalance.setText("卡余额：" + topGroup.getCardMoney() + "元");
                    txtHint.setVisibility(View.VISIBLE);
                } else {
                    txtHint.setVisibility(View.GONE);
                }

                // a single group without records is shown only in the header
                if (refreshGroupList.size() != 1 || !refreshGroupList.get(0).getConsumeList().isEmpty()) {
                    for (ConsumeDetailGroup group : refreshGroupList) {
                        mDataGroupList.add(group);
                        mDataList.add(new ConsumeDetailPackaged(group.getMonthOfYear(), group.getTotalAmount(), group.getCardMoney()));
                        for (ConsumeDetail detail : group.getConsumeList()) {
                            mDataList.add(new ConsumeDetailPackaged(detail));
                        }
                    }
                }
                mAdapter.updateListView(mDataList);
                {
                    // Counts records, not groups or headers, across the page: groups of 3 and 4
                    // records give 7, which is below PAGE_SIZE 10, so pull-up loading is turned
                    // off because the last page has arrived.
                    int count = 0;
                    for (ConsumeDetailGroup group : refreshGroupList) {
                        count += group.getConsumeList().size();
                    }
                    if (count < PAGE_SIZE) {
                        listView.setPullUpEnable(false);
                    } else {
                        listView.setPullUpEnable(true);
                    }
                }

                break;
            case FUNC_TYPE_LOAD_MORE:
                refreshLayout.loadMoreFinish(true);

                List<ConsumeDetailGroup> loadMoreGroupList = ((List<ConsumeDetailGroup>) data.getSerializable("dataList"));

                // Only the first group of a new page can continue the month already at the end of
                // the list; its records are added to that group and to mDataList without a second
                // header. For example, if the list ends with month M and the page holds M then N,
                // M's new records join the existing M block and N gets its own header.
                for (int i = 0; i < loadMoreGroupList.size(); i++) {
                    ConsumeDetailGroup item = loadMoreGroupList.get(i);

                    if (i == 0 && mDataGroupList.size() > 0 && mDataGroupList.get(mDataGroupList.size() - 1).getMonthOfYear().equals(item.getMonthOfYear())) {
                        mDataGroupList.get(mDataGroupList.size() - 1).getConsumeList().addAll(item.getConsumeList());
                    } else {
                        mDataGroupList.add(item);
                        mDataList.add(new ConsumeDetailPackaged(item.getMonthOfYear(), item.getTotalAmount(), item.getCardMoney()));
                    }
                    for (ConsumeDetail detail : item.getConsumeList()) {
                        mDataList.add(new ConsumeDetailPackaged(detail));
                    }
                }
                mAdapter.updateListView(mDataList);
                {
                    // The same last-page test as on refresh, applied to this page's records alone.
                    int count = 0;
                    for (ConsumeDetailGroup group : loadMoreGroupList) {
                        count += group.getConsumeList().size();
                    }
                    if (count < PAGE_SIZE) {
                        listView.setPullUpEnable(false);
                    } else {
                        listView.setPullUpEnable(true);
                    }
                }

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_consume_detail, container, false);

        refreshLayout = (PullToRefreshLayout) inflate.findViewById(R.id.pullToRefreshLayout);
        listView = (PullListView) inflate.findViewById(R.id.pullListView);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        refreshLayout.setOnRefreshListener(this);

        // Pull-down is off, so fresh data comes only from onRefresh calls made in code; pull-up
        // stays off until a refresh returns a full page.
        listView.setPullDownEnable(false);
        listView.setPullUpEnable(false);

        // The adapter is given mDataList itself, and updateListView is later passed that same list
        // after it has been changed in place.
        mAdapter = new ConsumeDetailAdapter(getActivity(), mDataList);
        listView.setAdapter(mAdapter);

        flContainer = (FrameLayout) inflate.findViewById(R.id.fl_container);
        txtDate = (TextView) inflate.findViewById(R.id.txt_date);
        txtExpend = (TextView) inflate.findViewById(R.id.txt_expend);
        txtBalance = (TextView) inflate.findViewById(R.id.txt_balance);
        txtHint = (TextView) inflate.findViewById(R.id.txt_hint);

        inflate.findViewById(R.id.img_chooseDate).setOnClickListener(this);

        return inflate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first page is requested as soon as the host activity exists, with a loading dialog
        // shown while it runs.
        RequestUtil.showDialog(getActivity(), "正在加载…");
        onRefresh(refreshLayout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CHOOSE_DATE_ACTIVITY && resultCode == Activity.RESULT_OK) {
            // The picked date and date type replace the current filter and the list reloads from
            // the first page; a cancelled result leaves both unchanged.
            mDate = data.getStringExtra("RESULT_INTENT_KEY_DATE");
            mDateType = data.getIntExtra("RESULT_INTENT_KEY_DATE_TYPE", 3);

            RequestUtil.showDialog(getActivity(), "正在加载…");
            onRefresh(refreshLayout);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_chooseDate:
                // The picker opens on the last picked date, or on the current month formatted
                // "yyyy-MM" when none has been picked yet.
                ChooseDateActivity.actionStartForResult(this, REQUEST_CODE_CHOOSE_DATE_ACTIVITY,
                        TextUtils.isEmpty(mDate) ? new SimpleDateFormat("yyyy-MM").format(new Date()) : mDate, mDateType, 1);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on records do nothing; a tap matters only while the list is empty, where it retries
        // the first-page load.
        if (mDataList.isEmpty()) {
            RequestUtil.showDialog(getActivity(), "正在加载…");
            onRefresh(refreshLayout);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    // item type 1 is a month header, type 2 a consume record
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Any exception from these adapter lookups is caught and ignored, which leaves the header
        // text as it was.
        try {
            ConsumeDetailPackaged detailPackaged = mAdapter.getItem(firstVisibleItem);
            // Walks back from the first visible row to the nearest type-1 item so the header area
            // names the month the visible records belong to; the walk stops at index 0.
            for (int i = firstVisibleItem; i >= 0; --i) {
                detailPackaged = mAdapter.getItem(i);
                if (detailPackaged.getType() == 1) {
                    break;
                }
            }

            if (detailPackaged.getType() == 1) {
                txtDate.setText(ConsumeDetailAdapter.getFormattedMonth(detailPackaged.getDate()));
                txtExpend.setText("总支出：" + detailPackaged.getExpend() + "元");
                txtBalance.setText("卡余额：" + detailPackaged.getExtra() + "元");
            }
        } catch (Exception e) {
        }

        // Sets flContainer's top padding from the top of the next month header among the first
        // three visible rows, capped at 118dp, so the padding tracks that header as it scrolls up;
        // with no such header in reach, the padding stays at the cap. getChildAt counts from the
        // first visible row, so getChildAt(2) is the view for firstVisibleItem + 2.
        try {
            if (mAdapter.getItemViewType(firstVisibleItem) == 1) {

                if (mAdapter.getItemViewType(firstVisibleItem + 2) == 2) {
                    flContainer.setPadding(0, DisplayUtil.dip2px(118), 0, 0);
                } else {
                    // Reached when the row two below a top header is not a record; that row's top
                    // offset becomes the padding, and Math.abs turns a negative offset positive.
                    int top = listView.getChildAt(2).getTop();

                    // For example, a top of 60px gives 60px of padding whenever 118dp converts to
                    // more than 60px; any larger top is cut to the cap.
                    if (top > DisplayUtil.dip2px(118)) {
                        flContainer.setPadding(0, DisplayUtil.dip2px(118), 0, 0);
                    } else {
                        flContainer.setPadding(0, Math.abs(top), 0, 0);
                    }
                }
            } else {
                View topMonthView = null;

                // When the first visible row is a record, the next header is looked for one row
                // down first, then two rows down.
                if (mAdapter.getItemViewType(firstVisibleItem + 1) == 1) {
                    topMonthView = listView.getChildAt(1);
                } else if (mAdapter.getItemViewType(firstVisibleItem + 2) == 1) {
                    topMonthView = listView.getChildAt(2);
                }
                if (topMonthView != null) {
                    int top = topMonthView.getTop();
                    if (top > DisplayUtil.dip2px(118)) {
                        flContainer.setPadding(0, DisplayUtil.dip2px(118), 0, 0);
                    } else {
                        flContainer.setPadding(0, Math.abs(top), 0, 0);
                    }
                } else {
                    flContainer.setPadding(0, DisplayUtil.dip2px(118), 0, 0);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        loadData(FUNC_TYPE_REFRESH);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        loadData(FUNC_TYPE_LOAD_MORE);
    }

    private void loadData(int funcType) {
        // The params string is JSON-like text with single-quoted values; lastCount is 0 on refresh
        // and otherwise the number of records already loaded, headers excluded, and an unset mDate
        // sends an empty "time".
        String params = "{" +
                "'roleId':'" + RequestUtil.getRoleId() + "'," +
                "'roleType':'" + RequestUtil.getRoleType() + "'," +
                "'pSize':'" + PAGE_SIZE + "'," +
                "'lastCount':'" + (funcType == FUNC_TYPE_REFRESH ? 0 : (mDataList.size() - mDataGroupList.size())) + "'," +
                "'time':'" + (TextUtils.isEmpty(mDate) ? "" : mDate) + "'" +
                "}";
        RequestUtil.ParseJsonInterfaceListener jsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle result = new Bundle();
                // cardMoney falls back to "0" and is copied onto every group built from this
                // response.
                String cardMoney = jsonObject.has("cardMoney") ? jsonObject.getString("cardMoney") : "0";
                List<ConsumeDetailGroup> resultList = new ArrayList<>();

                // Handles two response shapes: "consumeInfoList" gives one group for the picked
                // date, dated from mDate through formatDay when mDateType is 1 and through
                // formatMonth otherwise, while "consumeListOfMonths" gives one group per month
                // entry; a response with neither key yields an empty list.
                if (jsonObject.has("consumeInfoList")) {
                    String date = mDateType == 1 ? StringFormatUtils.formatDay(mDate) : StringFormatUtils.formatMonth(mDate);
                    String totalAmount = jsonObject.has("totalAmount") ? jsonObject.getString("totalAmount") : "0";

                    ConsumeDetailGroup group = new ConsumeDetailGroup(date, totalAmount, cardMoney);
                    List<ConsumeDetail> consumeDetailList = group.getConsumeList();

                    JSONArray consumeInfoList = jsonObject.getJSONArray("consumeInfoList");
                    for (int index = 0; index < consumeInfoList.length(); ++index) {
                        JSONObject item = consumeInfoList.getJSONObject(index);
                        ConsumeDetail consumeDetail = new ConsumeDetail(item);
                        consumeDetailList.add(consumeDetail);
                    }
                    resultList.add(group);
                } else if (jsonObject.has("consumeListOfMonths")) {
                    JSONArray consumeListOfMonths = jsonObject.getJSONArray("consumeListOfMonths");
                    for (int index = 0; index < consumeListOfMonths.length(); ++index) {
                        JSONObject item = consumeListOfMonths.getJSONObject(index);

                        // Missing fields fall back to an empty month and a "0" total, and an entry
                        // without "consumeList" becomes a group with no records.
                        String date = item.has("monthOfYear") ? item.getString("monthOfYear") : "";
                        String totalAmount = item.has("totalAmount") ? item.getString("totalAmount") : "0";

                        ConsumeDetailGroup group = new ConsumeDetailGroup(date, totalAmount, cardMoney);
                        if (item.has("consumeList")) {
                            List<ConsumeDetail> consumeDetailList = group.getConsumeList();

                            JSONArray consumeList = item.getJSONArray("consumeList");
                            for (int itemIndex = 0; itemIndex < consumeList.length(); ++itemIndex) {
                                JSONObject subItem = consumeList.getJSONObject(itemIndex);
                                ConsumeDetail consumeDetail = new ConsumeDetail(subItem);
                                consumeDetailList.add(consumeDetail);
                            }
                        }
                        resultList.add(group);
                    }
                }

                result.putSerializable("dataList", (Serializable) resultList);

                return result;
            }
        };
        // Uses the "2_0_0" interface version and passes funcType along; the handler's FUNC_TYPE
        // cases are what read this parser's "dataList" result.
        RequestUtil.getRequestVersionData(mRequestHandler, "schoolConsume/getSchoolConsumeList", params, "2_0_0", funcType, jsonInterfaceListener);
    }

    /**
     * Only the load-more state is ended, as failed; the refresh state is not touched here.
     */
    private void loadFailure() {
        refreshLayout.loadMoreFinish(false);
    }
}
