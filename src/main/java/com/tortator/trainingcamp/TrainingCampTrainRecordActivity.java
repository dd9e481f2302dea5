/*
 * Shows the training periods of the camp named by the cid extra of the starting Intent, as a paged
 * list with pull-to-refresh and pull-up loading. onCreate reads cid before initView and initData,
 * so every request includes it. Each request type is both the argument to initListDataRequest and
 * the handler case that applies its result. The parse listener turns periodList entries into
 * TrainingCampTrainRecord objects in tempArray. handlerRequestResult then moves them into mList
 * and passes mList to the adapter through updateListView. onLoad stops the pull indicators, and
 * the size of the result decides whether pull-up stays on.
 */
package com.tortator.trainingcamp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.tortator.adapter.RecordListViewAdapter;
import com.tortator.bean.TrainingCampTrainRecord;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 训练记录
 */
public class TrainingCampTrainRecordActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
    /**
     * Null until showProgressDialog first runs, so the dismiss cases guard against null.
     */
    private ProgressDialog progressDialog;
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    private TopNavigationBar topNavigationBar;
    private PullToRefreshLayout mRefreshLayout;
    private PullListView listViewTrainRecord;
    private boolean isLoadingData = false;
    private RecordListViewAdapter mAdapter;
    private List<Object> mList;
    /**
     * Camp id from the Intent extras, sent unchanged with every page request.
     */
    private String cid;
    /**
     * The request types double as handler cases, so they cannot share values with 100, 200, 300 or
     * 600.
     */
    private static final int REFRESH_COMPLETE = 3;
    private final int LOAD_COMPLETE = 1;
    private final int LOAD_MORE_COMPLETE = 2;
    /**
     * Ten records per page; fewer than ten in a result disables pull-up loading.
     */
    private int pageSize = 10;

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case 100:
                int type = (Integer) msg.obj;
                if (type == LOAD_COMPLETE) {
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
            // Replaces the list contents with the parsed page and hands the same list to the
            // adapter through updateListView. Clearing tempArray keeps a later message without new
            // parsed data from applying the same rows again.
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
                // Example with pageSize 10: 10 records keep pull-up on, while 4 records are less
                // than a page and turn it off.
                if (mList.size() >= pageSize) {
                    // 允许加载更多
                    listViewTrainRecord.setPullUpEnable(true);
                } else {
                    // 不足一页，禁止加载更多
                    listViewTrainRecord.setPullUpEnable(false);
                }
                break;
            // Appends the new page. With 10 records shown and 10 arriving, mList reaches 20, and
            // setSelection(20 - 10) puts record 10, the first new one, at the top.
            case LOAD_MORE_COMPLETE:
                if (tempArray != null) {
                    mList.addAll(tempArray);
                    mAdapter.updateListView(mList);
                    listViewTrainRecord.setSelection(mList.size()
                            - tempArray.size());
                }
                onLoad();
                // A null or empty page means nothing more was returned, so pull-up is disabled.
                if (tempArray != null && tempArray.size() > 0) {
                    Log.i("数量：", mList.size() + "");
                } else {
                    listViewTrainRecord.setPullUpEnable(false);
                    Log.i("数量：", mList.size() + "");
                }
                break;
            // Refresh asks from offset 0 again, so it replaces the list like the first load and
            // sets pull-up again from the new size.
            case REFRESH_COMPLETE:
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
                    // 允许加载更多
                    listViewTrainRecord.setPullUpEnable(true);
                } else {
                    // 不足一页，禁止加载更多
                    listViewTrainRecord.setPullUpEnable(false);
                }
                break;


        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.en_activity_training_camp_test_record);
        // The extras must carry cid; the value is read once here and kept for the life of the
        // activity.
        if (getIntent()!=null){
            Bundle bundle = getIntent().getExtras();
            cid=bundle.getString("cid");
        }
        initView();
        initData();
    }


    /**
     * Holds the latest page produced by the parse listener until handlerRequestResult copies it
     * into mList.
     */
    List<Object> tempArray;

    /**
     * Creates mList and finds the list view, both of which initData needs, so it must run first.
     * It also makes the ly_train_record section of the shared layout visible.
     */
    public void initView() {
        topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrainingCampTrainRecordActivity.this.finish();
            }
        });
        topNavigationBar.getTitleTextView().setText("训练记录");
        LinearLayout lyRecord = (LinearLayout) findViewById(R.id.ly_train_record);
        lyRecord.setVisibility(View.VISIBLE);
        listViewTrainRecord = (PullListView) findViewById(R.id.pullListView);
        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
        mRefreshLayout.setOnRefreshListener(this);
        listViewTrainRecord.setDivider(null);
        mList = new ArrayList<>();
    }

    public void initData() {
        // The adapter gets the same mList instance, which each result case changes in place and
        // passes back through updateListView.
        mAdapter = new RecordListViewAdapter(this, mList, null, false);
        listViewTrainRecord.setAdapter(mAdapter);
        initListDataRequest(LOAD_COMPLETE);
    }



    /**
     * Runs for every result type and stops both the refresh and the load-more animation, whichever
     * gesture started the request.
     */
    private void onLoad() {
        isLoadingData = false;
        // 下拉刷新完成
        mRefreshLayout.refreshFinish(true);
        // 上拉加载更多完成
        mRefreshLayout.loadMoreFinish(true);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        Log.i("TrainingCampTrainRecordActivity", "加载更多");
        isLoadingData = true;
        initListDataRequest(LOAD_MORE_COMPLETE);

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        isLoadingData = true;
        Log.i("TrainingCampTrainRecordActivity", "刷新最新");
        initListDataRequest(REFRESH_COMPLETE);
    }

    public void initListDataRequest(int requestType) {
        int mCount = 0;
        if (requestType == LOAD_MORE_COMPLETE) {
            // Only load more sends the rows already shown as the offset; the first load and a
            // refresh start from 0.
            mCount = mList.size();
        }
        // Sends operator id and type, cid, lastCount as the offset and pageSize under the key
        // pageSize. Example: load-more with 10 records shown sends lastCount 10 and pageSize 10.
        String params = "{'operatorId':'" + RequestUtil.getRoleId() + "','operatorType':'" + RequestUtil.getRoleType() +
                "','cid':'" + cid + "','lastCount':'" + mCount + "','pageSize':'" + pageSize + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                // A fresh list for each response. A response without periodList leaves it empty,
                // which for load-more disables pull-up. Each entry needs all five keys, because
                // getString throws on a missing one.
                tempArray = new ArrayList<>();
                if (json.has("periodList")) {
                    JSONArray array =json.getJSONArray("periodList");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonobj = array.getJSONObject(i);
                        TrainingCampTrainRecord selfTestRecord=new TrainingCampTrainRecord();
                        selfTestRecord.setId(jsonobj.getString("id"));
                        selfTestRecord.setCampId(jsonobj.getString("campId"));
                        selfTestRecord.setScheduledDay(jsonobj.getString("scheduledDay"));
                        selfTestRecord.setFinishOnTime(jsonobj.getString("finishOnTime"));
                        selfTestRecord.setContent(jsonobj.getString("content"));

                        tempArray.add(selfTestRecord);
                    }
                }
                // Returns no Bundle; the parsed records travel only through tempArray.
                return null;
            }

        };
        RequestUtil.getRequestData(weakRequestHandler, "ttl/camp/private/peroid", params, requestType, listener);
    }



    /*****************************
     * 以下为对话框及其事件*
     *****************************/
    private void showProgressDialog() {
        // Builds a new dialog on each first load. Outside taps do not close it, so it stays until
        // a 200, 300 or 600 message dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载,请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }


}
