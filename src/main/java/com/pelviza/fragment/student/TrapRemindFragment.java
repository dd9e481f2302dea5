/*
 * Shows a paged, pull-to-refresh list of TrapRemind items for the current role, loaded ten at a
 * time from schoolConsume/getRechargeList. A pull down, or a date returned from the chooser, calls
 * onRefresh, which reloads from offset zero; a pull up calls onLoadMore, which asks for the page
 * after the items already held. Replies come back through mRequestHandler into
 * handlerRequestResult, routed by msg.what, where the shared mTrapRemindList is replaced or
 * extended and handed to the adapter. Views must be bound in onCreateView before any refresh,
 * since onRefresh writes txtDate and the handler drives refreshLayout and listView.
 */
package com.pelviza.fragment.student;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.app.core.BaseFragment;
import com.app.core.WeakRequestHandler;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.pelviza.adapter.TrapRemindAdapter;
import com.pelviza.bean.TrapRemind;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  陷阱提醒
 */
public class TrapRemindFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Request code the date chooser's result must carry for onActivityResult to apply it.
     */
    private static final int REQUEST_CODE_CHOOSE_DATE_ACTIVITY = 1;
    /**
     * These function types are sent with each request and come back as msg.what of its reply, so
     * they must stay distinct from the other codes handlerRequestResult switches on.
     */
    private static final int FUNC_TYPE_REFRESH = 1;
    private static final int FUNC_TYPE_LOAD_MORE = 2;
    /**
     * Items per request; a reply with fewer than this is treated as the last page.
     */
    private static final int PAGE_SIZE = 10;

    private PullToRefreshLayout refreshLayout;
    private TextView txtDate;
    private PullListView listView;
    private TrapRemindAdapter mAdapter;
    private String mDate;  // 日期
    /**
     * 1 makes getDate format a full day and 3 a year and month; any other value gives an empty
     * string.
     */
    private int mDateType = 1;  // 日期类型
    /**
     * Backs the adapter and is shared by the refresh and load-more paths; its size is the offset
     * for the next page.
     */
    private List<TrapRemind> mTrapRemindList = new ArrayList<>();
    private WeakRequestHandler mRequestHandler = new WeakRequestHandler(this);

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case FUNC_TYPE_REFRESH: {
                List<TrapRemind> dataList = (List<TrapRemind>) msg.getData().getSerializable("dataList");
                // Refresh replaces the whole list, so a reload shows only the first page.
                mTrapRemindList.clear();
                mTrapRemindList.addAll(dataList);
                mAdapter.updateListView(mTrapRemindList);
                // A short page, for example 7 items against 10, means there is nothing more to
                // fetch, so pull-up is turned off; a full page keeps it on.
                if (dataList.size() < PAGE_SIZE) {
                    listView.setPullUpEnable(false);
                } else {
                    listView.setPullUpEnable(true);
                }
                refreshLayout.refreshFinish(true);
            }
            break;
            case 100: {
                // For what 100, obj holds the request's function type; the dialog appears only for
                // a first-page load while the list is still empty, so refreshing over existing
                // data shows none.
                if ((int) msg.obj == FUNC_TYPE_REFRESH) { // 第一页
                    if (mTrapRemindList.size() == 0) RequestUtil.showDialog(getActivity(), "正在加载...");
                }
            }
            break;
            // Both codes end whichever refresh or load-more animation is running and leave the
            // list unchanged.
            case 300:
            case 600:
                loadFailure();
                break;
            case FUNC_TYPE_LOAD_MORE: {
                List<TrapRemind> dataList = (List<TrapRemind>) msg.getData().getSerializable("dataList");
                // Appends rather than replacing, so items keep the order in which pages arrived.
                mTrapRemindList.addAll(dataList);
                mAdapter.updateListView(mTrapRemindList);
                if (dataList.size() < PAGE_SIZE) {
                    listView.setPullUpEnable(false);
                } else {
                    listView.setPullUpEnable(true);
                }
                refreshLayout.loadMoreFinish(true);
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mDateType is still 1 here, so the initial date is today's full date.
        mDate = getDate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trap_remind, container, false);

        refreshLayout = view.findViewById(R.id.pullToRefreshLayout);
        refreshLayout.setOnRefreshListener(this);

        txtDate = view.findViewById(R.id.txt_date);

        View imgChooseDate = view.findViewById(R.id.img_chooseDate);
        imgChooseDate.setOnClickListener(this);

        listView = view.findViewById(R.id.pullListView);
        mAdapter = new TrapRemindAdapter(getActivity(), mTrapRemindList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        listView.setPullDownEnable(true);
        // Pull-up stays off until a reply shows a full page.
        listView.setPullUpEnable(false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RequestUtil.showDialog(getActivity(), "正在加载…");
        // The first load starts only once the views exist; the dialog covers the wait before any
        // reply.
        onRefresh(refreshLayout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CHOOSE_DATE_ACTIVITY && resultCode == Activity.RESULT_OK) {
            // The chooser returns the new date string and type, the type falling back to 1 when
            // absent; the list then reloads from the first page.
            mDate = data.getStringExtra("RESULT_INTENT_KEY_DATE");
            mDateType = data.getIntExtra("RESULT_INTENT_KEY_DATE_TYPE", 1);
            onRefresh(refreshLayout);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TrapRemind item = (TrapRemind)mAdapter.getItem(position);
        // A position the adapter has no item for triggers a full reload instead.
        if (item == null) {
            onRefresh(refreshLayout);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout view) {
        // The date label is refreshed on every reload, including the first.
        txtDate.setText(mDate);
        loadData(FUNC_TYPE_REFRESH);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        loadData(FUNC_TYPE_LOAD_MORE);
    }

    public void loadData(int funcType) {
        // Refresh starts at offset 0; load more starts after the items held, so with 20 loaded the
        // request asks for the 10 after them.
        int lastCount = funcType == FUNC_TYPE_REFRESH ? 0 : mTrapRemindList.size();
        // Arguments are a JSON-like string with single-quoted values, built by concatenation.
        String args = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType()
                + "','pSize':'" + PAGE_SIZE + "','lastCount':'" + lastCount + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle bundle = new Bundle();
                ArrayList<TrapRemind> list = new ArrayList<>();
                // A missing rechargeList key yields an empty list, which the handler treats as a
                // short last page.
                if (jsonObject.has("rechargeList")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("rechargeList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        TrapRemind item = new TrapRemind(jsonArray.getJSONObject(i));
                        list.add(item);
                    }
                }
                bundle.putSerializable("dataList", list);
                return bundle;
            }
        };
        RequestUtil.getRequestData(mRequestHandler, "schoolConsume/getRechargeList", args, funcType, listener);
    }

    private void loadFailure() {
        // Both finishers are called because this path cannot tell which gesture started the failed
        // request.
        refreshLayout.refreshFinish(false);
        refreshLayout.loadMoreFinish(false);
    }

    //获取日期
    public String getDate() {
        // Returned unchanged when mDateType matches neither pattern.
        String date = "";
        SimpleDateFormat sdf = null;
        switch(mDateType) {
            case 1:
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                break;
            case 3:
                sdf = new SimpleDateFormat("yyyy-MM");
                break;
        }
        if (sdf != null) {
            Date now = new Date();
            date = sdf.format(now);
        }
        return date;
    }
}
