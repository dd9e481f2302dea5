/*
 * Shows the student's spending reminders as a paged list with pull-to-refresh. loadData sends
 * roleId, roleType, the page size and an offset, and its parser turns the "remindList" array into
 * ConsumeRemind objects. handlerRequestResult replaces mConsumeRemindList on refresh or adds to it
 * on load-more, then uses the page size to decide whether pull-up stays enabled.
 */
package com.pelviza.fragment.student;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.app.core.BaseFragment;
import com.app.core.WeakRequestHandler;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.pelviza.adapter.ConsumeRemindAdapter;
import com.pelviza.bean.ConsumeRemind;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学生端 消费提醒
 */

public class ConsumeRemindFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        PullToRefreshLayout.OnRefreshListener {

    private PullToRefreshLayout refreshLayout;
    private PullListView listView;

    /**
     * Shared with the adapter; its size is the offset sent as lastCount when the next page is
     * loaded.
     */
    private List<ConsumeRemind> mConsumeRemindList = new ArrayList<>();
    private ConsumeRemindAdapter mAdapter;

    private static final int FUNC_TYPE_REFRESH = 1;
    private static final int FUNC_TYPE_LOAD_MORE = 2;
    private static final int PAGE_SIZE = 10;

    private WeakRequestHandler mRequestHandler = new WeakRequestHandler(ConsumeRemindFragment.this);

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        Bundle data = msg.getData();
        switch (msg.what) {
            // Code 100 shows a loading dialog only when msg.obj marks a refresh and nothing has
            // been loaded yet.
            case 100:
                if(((Integer) msg.obj) == FUNC_TYPE_REFRESH && mConsumeRemindList.size() == 0)
                RequestUtil.showDialog(getActivity(), "正在加载...");
                break;
            // Codes 300 and 600 both end refresh and load-more as failed.
            case 300:
                loadFailure();
                break;
            case 600:
                loadFailure();
                break;
            case FUNC_TYPE_REFRESH:
                List<ConsumeRemind> refreshList = (List<ConsumeRemind>) data.getSerializable("remindList");
                mConsumeRemindList.clear();
                mConsumeRemindList.addAll(refreshList);
                mAdapter.updateListView(mConsumeRemindList);

                // A page shorter than PAGE_SIZE means there is no more data: 7 reminders turn
                // pull-up off, while exactly 10 keep it on, and a later load that returns an empty
                // page then turns it off.
                if (refreshList.size() < PAGE_SIZE) {
                    listView.setPullUpEnable(false);
                } else {
                    listView.setPullUpEnable(true);
                }
                refreshLayout.refreshFinish(true);

                break;
            case FUNC_TYPE_LOAD_MORE:
                List<ConsumeRemind> loadMoreList = (List<ConsumeRemind>) data.getSerializable("remindList");
                // Load-more appends without checking for duplicates and relies on lastCount to
                // request only the next page.
                mConsumeRemindList.addAll(loadMoreList);
                mAdapter.updateListView(mConsumeRemindList);

                if (loadMoreList.size() < PAGE_SIZE) {
                    listView.setPullUpEnable(false);
                } else {
                    listView.setPullUpEnable(true);
                }
                refreshLayout.loadMoreFinish(true);

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_consume_remind, container, false);
        refreshLayout = (PullToRefreshLayout) inflate.findViewById(R.id.pullToRefreshLayout);
        refreshLayout.setOnRefreshListener(this);

        listView = (PullListView) inflate.findViewById(R.id.pullListView);
        mAdapter = new ConsumeRemindAdapter(getActivity(), mConsumeRemindList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // Pull-down refresh is enabled here, unlike in the detail list; pull-up stays off until a
        // refresh returns a full page.
        listView.setPullDownEnable(true);
        listView.setPullUpEnable(false);
        return inflate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        RequestUtil.showDialog(getActivity(), "正在加载…");
        onRefresh(refreshLayout);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a position for which the adapter returns null triggers a reload of the first page;
        // taps on reminders do nothing.
        ConsumeRemind item = (ConsumeRemind) mAdapter.getItem(position);
        if (item == null) {
            onRefresh(refreshLayout);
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

    public void loadData(int funcType) {
        String params = "{" +
                "'roleId':'" + RequestUtil.getRoleId() + "'," +
                "'roleType':'" + RequestUtil.getRoleType() + "'," +
                "'pSize':'" + PAGE_SIZE + "'," +
                "'lastCount':'" + (funcType == FUNC_TYPE_REFRESH ? 0 : mConsumeRemindList.size()) + "'" +
                "}";
        RequestUtil.ParseJsonInterfaceListener jsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle result = new Bundle();
                List<ConsumeRemind> resultList = new ArrayList<>();

                // A response without "remindList" gives an empty list, which on refresh clears the
                // shown reminders and turns pull-up off.
                if (jsonObject.has("remindList")) {
                    JSONArray remindList = jsonObject.getJSONArray("remindList");
                    for (int index = 0; index < remindList.length(); ++index) {
                        JSONObject item = remindList.getJSONObject(index);
                        ConsumeRemind consumeRemind = new ConsumeRemind(item);
                        resultList.add(consumeRemind);
                    }
                }
                result.putSerializable("remindList", (Serializable) resultList);

                return result;
            }
        };
        RequestUtil.getRequestVersionData(mRequestHandler, "schoolConsume/getConsumeRemindList", params, "1_0_0", funcType, jsonInterfaceListener);
    }

    /**
     * Both pull states are ended as failed, since this is called for either request type.
     */
    private void loadFailure() {
        refreshLayout.refreshFinish(false);
        refreshLayout.loadMoreFinish(false);
    }
}
