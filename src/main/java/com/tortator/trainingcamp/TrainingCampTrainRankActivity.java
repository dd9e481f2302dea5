/*
 * Shows a paged training ranking list with pull-to-refresh and pull-up loading. initData binds the
 * adapter to mList and starts the first request, and onRefresh and onLoadMore start later ones.
 * Each of these passes a request type that is also a case in handlerRequestResult. The parse
 * listener fills tempArray from the response's rankpoints array. The matching case then copies
 * tempArray into mList, notifies the adapter, ends the pull indicators through onLoad and decides
 * whether pull-up stays enabled. mList is the instance the adapter was built with, so it is
 * changed in place and never replaced.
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
import com.tortator.adapter.TrainRankListViewAdapter;
import com.tortator.bean.TrainingCampTrainRank;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 训练排名
 */
public class TrainingCampTrainRankActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
    /**
     * Created only by showProgressDialog and null until then, which is why every dismiss case
     * checks for null first.
     */
    private ProgressDialog progressDialog;
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    private TopNavigationBar topNavigationBar;
    private PullToRefreshLayout mRefreshLayout;
    private PullListView listViewTestRank;
    private boolean isLoadingData = false;
    private TrainRankListViewAdapter mAdapter;
    private List<TrainingCampTrainRank> mList;
    private LinearLayout lyRecord;

    /**
     * The three request types are also switch labels in handlerRequestResult, so they must stay
     * distinct from 100, 200, 300 and 600.
     */
    private static final int REFRESH_COMPLETE = 3;
    private final int LOAD_COMPLETE = 1;
    private final int LOAD_MORE_COMPLETE = 2;
    /**
     * Rows asked for per request; only a full page of results keeps pull-up loading enabled.
     */
    private int pageSize = 20;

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
            // The first load replaces the whole list. tempArray is set to null after use, so a
            // later message with no newly parsed data leaves mList unchanged.
            case LOAD_COMPLETE:
                if (tempArray != null) {
                    mList.clear();
                    mList.addAll(tempArray);
                    mAdapter.notifyDataSetChanged();
                    tempArray = null;
                }
                onLoad();
                if (mList.size() >= 0) {
                    Log.i("数量：", mList.size() + "");
                }
                // Example with pageSize 20: 20 rows enable pull-up, while 7 rows are less than a
                // page, so pull-up is turned off.
                if (mList.size() >= pageSize) {
                    // 允许加载更多
                    listViewTestRank.setPullUpEnable(true);
                } else {
                    // 不足一页，禁止加载更多
                    listViewTestRank.setPullUpEnable(false);
                }
                break;
            // Load-more appends instead of replacing. With 40 rows shown and 20 new ones, mList
            // grows to 60, and setSelection(60 - 20) scrolls to row 40, the first new row.
            case LOAD_MORE_COMPLETE:
                if (tempArray != null) {
                    mList.addAll(tempArray);
                    mAdapter.notifyDataSetChanged();
                    listViewTestRank.setSelection(mList.size()
                            - tempArray.size());
                }
                onLoad();
                // A null or empty page turns pull-up off, so the user cannot keep asking for rows
                // past the last one returned.
                if (tempArray != null && tempArray.size() > 0) {
                    Log.i("数量：", mList.size() + "");
                } else {
                    listViewTestRank.setPullUpEnable(false);
                    Log.i("数量：", mList.size() + "");
                }
                break;
            // A pull-down refresh starts again from row 0, like the first load, so the list is
            // replaced and pull-up is decided again from the new size.
            case REFRESH_COMPLETE:
                if (tempArray != null) {
                    mList.clear();
                    mList.addAll(tempArray);
                    mAdapter.notifyDataSetChanged();
                    tempArray = null;
                }
                onLoad();
                if (mList.size() >= 0) {
                    Log.i("数量：", mList.size() + "");
                }
                if (mList.size() >= pageSize) {
                    // 允许加载更多
                    listViewTestRank.setPullUpEnable(true);
                } else {
                    // 不足一页，禁止加载更多
                    listViewTestRank.setPullUpEnable(false);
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

    /**
     * Passes the last parsed page from the parse listener to handlerRequestResult.
     */
    List<TrainingCampTrainRank> tempArray;

    /**
     * Must run before initData, because it creates mList and finds the list view the adapter is
     * attached to. It also makes the ly_train_rank section of the shared layout visible.
     */
    public void initView() {
        topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrainingCampTrainRankActivity.this.finish();
            }
        });
        topNavigationBar.getTitleTextView().setText("训练排名");
        lyRecord = (LinearLayout) findViewById(R.id.ly_train_rank);
        lyRecord.setVisibility(View.VISIBLE);
        listViewTestRank = (PullListView) findViewById(R.id.pullListView);
        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
        mRefreshLayout.setOnRefreshListener(this);
        listViewTestRank.setDivider(null);
        mList = new ArrayList<>();
    }

    public void initData() {
        // The adapter keeps this mList instance, which later cases change in place before calling
        // notifyDataSetChanged.
        mAdapter = new TrainRankListViewAdapter(this, mList);
        listViewTestRank.setAdapter(mAdapter);
        initListDataRequest(LOAD_COMPLETE);
    }



    /**
     * Called for every result type and ends both the refresh and the load-more animation,
     * whichever gesture started the request.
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
        Log.i("TrainingCampTrainRankActivity", "加载更多");
        isLoadingData = true;
        initListDataRequest(LOAD_MORE_COMPLETE);

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        isLoadingData = true;
        Log.i("TrainingCampTrainRankActivity", "刷新最新");
        initListDataRequest(REFRESH_COMPLETE);
    }

    /**
     * Builds the request parameters from the operator id and type from RequestUtil, lastCount as
     * the offset and pSize as the page size. Example: load-more with 20 rows shown sends lastCount
     * 20 and pSize 20, while the first load and a refresh send lastCount 0.
     */
    public void initListDataRequest(int requestType) {
        int mCount = 0;
        // 加载更多时从已有条数之后继续取
        if (requestType == LOAD_MORE_COMPLETE) {
            mCount = mList.size();
        }
        String params = "{'operatorId':'" + RequestUtil.getRoleId() + "','operatorType':'" + RequestUtil.getRoleType() +
                "','lastCount':'" + mCount + "','pSize':'" + pageSize + "'" + "}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                // A fresh list for each response. If rankpoints is absent, the list stays empty,
                // and for load-more that turns pull-up off. Each entry must have all six keys,
                // because getString throws when a key is missing.
                tempArray = new ArrayList<>();
                if (json.has("rankpoints")) {
                    JSONArray array =json.getJSONArray("rankpoints");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonobj = array.getJSONObject(i);
                        TrainingCampTrainRank trainingCampTrainRank=new TrainingCampTrainRank();
                        trainingCampTrainRank.setActualPoints(jsonobj.getString("actualPoints"));
                        trainingCampTrainRank.setMonthPoints(jsonobj.getString("monthPoints"));
                        trainingCampTrainRank.setQuarterPoints(jsonobj.getString("quarterPoints"));
                        trainingCampTrainRank.setSortNum(jsonobj.getString("sortNum"));
                        trainingCampTrainRank.setStuName(jsonobj.getString("stuName"));
                        trainingCampTrainRank.setTotalPoints(jsonobj.getString("totalPoints"));
                        tempArray.add(trainingCampTrainRank);
                    }
                }
                // The returned Bundle is null; parsed rows reach the screen only through
                // tempArray.
                return null;
            }

        };
        RequestUtil.getRequestData(weakRequestHandler, "ttl/camp/private/findRank", params, requestType, listener);
    }



    /*****************************
     * 以下为对话框及其事件*
     *****************************/
    private void showProgressDialog() {
        // A new dialog each time. Taps outside do not close it, which leaves the 200, 300 and 600
        // messages to dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载,请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }


}
