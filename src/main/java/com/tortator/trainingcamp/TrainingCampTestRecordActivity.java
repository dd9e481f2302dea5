/*
 * Lists the current user's training-camp test records page by page, with pull-to-refresh and
 * pull-up paging. initView creates mList, and initData binds it to RecordListViewAdapter and
 * requests the first page under LOAD_COMPLETE. Each request sends the role id and type plus
 * lastCount and pageSize, and its parse callback fills tempArray with TrainingCampTestRecord
 * objects. handlerRequestResult, keyed by the same request code, replaces mList for the first load
 * and for a refresh, and appends to it for load-more. Pull-up is turned on after a full first page
 * and turned off when a load-more returns nothing.
 */
package com.tortator.trainingcamp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.tortator.adapter.RecordListViewAdapter;
import com.tortator.bean.TrainingCampTestRecord;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainingCampTestRecordActivity extends BaseActivity implements
        PullToRefreshLayout.OnRefreshListener {
    private LinearLayout lyRecord;
    private RelativeLayout linearLayoutTestRecord;
    private TopNavigationBar topNavigationBar;
    private PullToRefreshLayout mRefreshLayout;
    private PullListView listViewTestRecord;
    private List<Object> mList;
    private RecordListViewAdapter mAdapter;
    private ProgressDialog progressDialog = null;
    private boolean isLoadingData = false;
    private final int LOAD_COMPLETE = 1, LOAD_MORE_COMPLETE = 2,
            REFRESH_COMPLETE = 3;
    /**
     * Sent as the page size with every request, and used as the threshold for enabling pull-up
     * after a first load or refresh.
     */
    private int pageSize = 10;

    /**
     * Set by onParse and read by the completion cases; the first-load and refresh cases reset it
     * to null, while the load-more case leaves it set.
     */
    List<Object> tempArray;
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case 100:
                // 只在首次加载时显示进度框
                if (((Integer) msg.obj).intValue() == LOAD_COMPLETE) {
                    showProgressDialog();
                }
                break;
            case 200:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            case 300:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            case 600:
                if (progressDialog != null) {
                    progressDialog.dismiss();

                }
                break;
            // Replaces mList with the first page: 10 records turn pull-up on and 4 turn it off.
            case LOAD_COMPLETE:
                if (tempArray != null) {
                    mList.clear();
                    mList.addAll(tempArray);
                    mAdapter.updateListView(mList);
                    tempArray = null;
                }
                onLoad();
                if (mList.size() >= 0) {
                    Log.i("数量：", mList.size() + "");
                }
                if (mList.size() >= pageSize) {
                    listViewTestRecord.setPullUpEnable(true);
                } else {
                    listViewTestRecord.setPullUpEnable(false);
                }
                break;
            case LOAD_MORE_COMPLETE:
                if (tempArray != null) {
                    // Appends the new page and scrolls to its first row: 10 shown plus 10 new
                    // gives size 20 and setSelection(10).
                    mList.addAll(tempArray);
                    mAdapter.updateListView(mList);
                    listViewTestRecord.setSelection(mList.size()
                            - tempArray.size());
                }
                onLoad();
                // A null or empty page ends paging, while a non-empty page leaves pull-up as it
                // was, even when it holds fewer than pageSize records.
                if (tempArray == null || tempArray.size() <= 0) {
                    listViewTestRecord.setPullUpEnable(false);
                    Log.i("数量：", mList.size() + "");
                } else {
                    Log.i("数量：", mList.size() + "");
                }
                break;
            case REFRESH_COMPLETE:
                // A refresh discards any appended pages and starts again from the first page,
                // because its request sent lastCount 0.
                if (tempArray != null) {
                    mList.clear();
                    mList.addAll(tempArray);
                    mAdapter.updateListView(mList);
                    tempArray = null;
                }
                onLoad();
                if (mList.size() >= 0) {
                    Log.i("数量：", mList.size() + "");
                }
                if (mList.size() >= pageSize) {
                    listViewTestRecord.setPullUpEnable(true);
                } else {
                    listViewTestRecord.setPullUpEnable(false);
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.en_activity_training_camp_test_record);
        initView();
        initData();
    }

    public void initView() {
        topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.getLeftButton().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        topNavigationBar.getTitleTextView().setText("测试记录");
        lyRecord = (LinearLayout) findViewById(R.id.ly_record);
        lyRecord.setVisibility(View.VISIBLE);
        linearLayoutTestRecord = (RelativeLayout) findViewById(R.id.ly_test_record);
        listViewTestRecord = (PullListView) findViewById(R.id.pullListView);
        mRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout));
        mRefreshLayout.setOnRefreshListener(this);
        listViewTestRecord.setDivider(null);
        // mList must exist before initData hands it to the adapter; updateListView is later given
        // this same list object.
        mList = new ArrayList<Object>();
    }

    public void initData() {
        mAdapter = new RecordListViewAdapter(TrainingCampTestRecordActivity.this,
                mList, linearLayoutTestRecord, false);
        listViewTestRecord.setAdapter(mAdapter);
        // 加载列表数据
        initListDataRequest(LOAD_COMPLETE);

    }

    /**
     * Every completion case calls this to clear the loading flag and stop both the refresh and the
     * load-more animation.
     */
    private void onLoad() {
        isLoadingData = false;
        mRefreshLayout.refreshFinish(true);
        mRefreshLayout.loadMoreFinish(true);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        Log.i("TrainingCampTestRecordActivity", "加载更多");
        isLoadingData = true;
        initListDataRequest(LOAD_MORE_COMPLETE);

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        isLoadingData = true;
        Log.i("TrainingCampTestRecordActivity", "刷新最新");
        initListDataRequest(REFRESH_COMPLETE);
    }

    public void initListDataRequest(int reqCode) {
        // lastCount is 0 for the first load and for a refresh, and mList.size() for load-more,
        // which is 20 after two full pages.
        int lastCount = 0;
        if (reqCode == LOAD_MORE_COMPLETE) {
            lastCount = mList.size();
        }
        String jsonString = "{'operatorId':'" + RequestUtil.getRoleId()
                + "','operatorType':'" + RequestUtil.getRoleType()
                + "','lastCount':'" + lastCount
                + "','pageSize':'" + pageSize
                + "'}";
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                // A reply without testRecords yields an empty list, which a refresh turns into an
                // empty mList and a load-more treats as the end of paging.
                tempArray = new ArrayList<Object>();
                if (json.has("testRecords")) {
                    JSONArray jsonArray = json.getJSONArray("testRecords");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject byJsonArray = jsonArray.getJSONObject(i);
                        TrainingCampTestRecord testRecord = new TrainingCampTestRecord();
                        // All eight fields are read with getString, so each must be present; a
                        // missing key throws and leaves tempArray with the records read before it.
                        testRecord.setCreateTime(byJsonArray.getString("createTime"));
                        testRecord.setT1(byJsonArray.getString("t1"));
                        testRecord.setT2(byJsonArray.getString("t2"));
                        testRecord.setT3(byJsonArray.getString("t3"));
                        testRecord.setF1(byJsonArray.getString("f1"));
                        testRecord.setF2(byJsonArray.getString("f2"));
                        testRecord.setF3(byJsonArray.getString("f3"));
                        testRecord.setGrade(byJsonArray.getString("grade"));
                        tempArray.add(testRecord);
                    }
                }

                // No Bundle is returned; parsed records travel only through tempArray.
                return null;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler,
                "ttl/camp/private/findTest", jsonString,
                reqCode, parseJsonInterfaceListener);
    }

    /**
     * Only case 100 with LOAD_COMPLETE calls this; touches outside do not close the dialog, but
     * the dismiss cases do.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(TrainingCampTestRecordActivity.this);
        progressDialog.setMessage("正在加载,请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }
}
