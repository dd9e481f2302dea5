/*
 * Shows a paged list of schools from the group-list endpoint and opens CTDetailActivity with the
 * id of the tapped row. onCreate wires the pull-to-refresh layout and the list, turns pull-up off
 * and starts the first refresh. loadData sends an offset of 0 for a refresh or the current list
 * size for load-more, and its parser turns "groupList" into CTSchool objects in a Bundle.
 * handlerRequestResult replaces or appends to mDataList, which the adapter also holds, and turns
 * pull-up on only after a full page arrives. Codes 300 and 600 end both refresh and load-more as
 * failed.
 */
package com.selronex.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.selronex.adapter.CTSchoolListAdapter;
import com.selronex.bean.CTSchool;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CTListActivity extends BaseActivity
        implements PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Sent as the page size and also used to judge whether more exists: a page with fewer than 10
     * items turns pull-up off.
     */
    private static final int PAGE_SIZE = 10;
    private static final int FUNC_TYPE_REFRESH = 1;
    private static final int FUNC_TYPE_LOAD_MORE = 2;


    // Views
    private PullToRefreshLayout refreshLayout;
    private PullListView listView;

    // Request
    private WeakRequestHandler mRequestHandler = new WeakRequestHandler(this);

    // Datas
    private List<CTSchool> mDataList = new ArrayList<CTSchool>();
    /**
     * The adapter is built on mDataList, and that list's size is the offset the next load-more
     * sends.
     */
    private CTSchoolListAdapter mAdapter;

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        List<CTSchool> _list;
        switch (msg.what) {
            case FUNC_TYPE_REFRESH:
                _list = (List<CTSchool>) msg.getData().getSerializable("dataList");
                // A refresh replaces the whole list, so the list is cleared before the new page is
                // added.
                mDataList.clear();
                mDataList.addAll(_list);
                mAdapter.updateListView(mDataList);
                // For example, a page of 7 turns pull-up off. A page of exactly 10 turns it on,
                // and if the next page is empty that load turns it off again.
                if (_list.size() < PAGE_SIZE) {
                    listView.setPullUpEnable(false);
                } else {
                    listView.setPullUpEnable(true);
                }
                refreshLayout.refreshFinish(true);
                break;
            case FUNC_TYPE_LOAD_MORE:
                _list = (List<CTSchool>) msg.getData().getSerializable("dataList");
                // Load-more appends, e.g. 10 held plus 10 received gives 20, so the next request
                // sends lastCount 20.
                mDataList.addAll(_list);
                mAdapter.updateListView(mDataList);
                if (_list.size() < PAGE_SIZE) {
                    listView.setPullUpEnable(false);
                } else {
                    listView.setPullUpEnable(true);
                }
                refreshLayout.loadMoreFinish(true);
                break;
            case 100:
                // The loading dialog shows only when the list is empty, so a pull-down over loaded
                // data shows no dialog.
                if ((Integer) msg.obj == 1 && mDataList.size() == 0) {
                    RequestUtil.showDialog(this, "正在加载…");
                }
                break;
            // Both failure codes end both the refresh and the load-more states, whichever one was
            // running.
            case 300:
                loadFailure();
                break;
            case 600:
                loadFailure();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ct_list);

        initTopBar();
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        listView = (PullListView) findViewById(R.id.pullListView);
        mAdapter = new CTSchoolListAdapter(this, mDataList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        listView.setPullDownEnable(true);
        // Pull-up stays off until a first full page shows there may be more.
        listView.setPullUpEnable(false);
        // The first load takes the same path as a pull-down refresh.
        onRefresh(refreshLayout);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        loadData(FUNC_TYPE_REFRESH);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        loadData(FUNC_TYPE_LOAD_MORE);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CTSchool school = mAdapter.getItem(position);
        // A null item from the adapter is skipped rather than opening an empty detail screen.
        if (school != null) {
            CTDetailActivity.actionStart(this, school.getId());
        }
    }

    /**
     * 顶部导航栏
     */
    private void initTopBar() {
        TopNavigationBar navigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        View leftButtonView = navigationBar.getLeftButton();
        leftButtonView.setVisibility(View.VISIBLE);

        leftButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        navigationBar.setTitleText("金牌幼师");

        View rightTextView = navigationBar.getRightButton();
        rightTextView.setVisibility(View.GONE);
        navigationBar.getViewLine().setVisibility(View.GONE);

    }


    public void loadData(int functionType) {
        final String STR_REQUEST_PARAMETERS =
                "{"
                        + "'roleId':'"
                        + RequestUtil.getRoleId() + "',"
                        + "'roleType':'"
                        + RequestUtil.getRoleType() + "',"
                        + "'mobile':'"
                        + RequestUtil.getRoleMobile(this) + "',"
                        + "'lastCount':'"
                        + (functionType == FUNC_TYPE_REFRESH ? 0 : mDataList.size()) + "',"
                        + "'pageSize':'"
                        + PAGE_SIZE + "'"
                        + "}";

        RequestUtil.ParseJsonInterfaceListener listener =
                new RequestUtil.ParseJsonInterfaceListener() {
                    @Override
                    public Bundle onParse(JSONObject jsonObject) throws Exception {
                        Bundle bundle = new Bundle();

                        List<CTSchool> _list = new ArrayList<CTSchool>();
                        // A response without "groupList" yields an empty list; on refresh that
                        // clears the screen and turns pull-up off.
                        if (jsonObject.has("groupList")) {
                            JSONArray array = jsonObject.getJSONArray("groupList");
                            int size = array.length();
                            for (int i = 0; i < size; i++) {
                                CTSchool school = new CTSchool(array.getJSONObject(i));
                                _list.add(school);
                            }
                        }

                        // The ArrayList is passed as Serializable under "dataList", the key
                        // handlerRequestResult reads.
                        bundle.putSerializable("dataList", (Serializable) _list);
                        return bundle;
                    }
                };

        RequestUtil.getRequestWithEncrypt(
                mRequestHandler,
                "kindergroup/findKinderGroupList",
                STR_REQUEST_PARAMETERS,
                "",
                functionType,
                listener,
                false,
                true);
    }

    /**
     * 加载失败
     */
    private void loadFailure() {
        // Both states are ended because this method does not know which operation failed.
        refreshLayout.refreshFinish(false);
        refreshLayout.loadMoreFinish(false);
    }

}
