/*
 * Shows the stages of one training camp as a pull-to-refresh list, and opens a stage's paper when
 * a row is tapped. onCreate reads campId from the intent extras, wires the views and calls
 * initData, which binds mList to the adapter and sends the first request with LOAD_COMPLETE. Each
 * request posts the operator's role id, role type and campId to the stage endpoint. Its parse
 * callback fills tempArray, and handlerRequestResult, switching on the same request code, copies
 * tempArray into mList and refreshes the adapter. Refresh and load-more gestures resend the same
 * request under their own codes.
 */
package com.tortator.trainingcamp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.tortator.adapter.TrainCampStageListViewAdapter;
import com.tortator.bean.TrainingCampStage;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainingCampStuStageActivity extends BaseActivity implements
        PullToRefreshLayout.OnRefreshListener {
    private PullToRefreshLayout mRefreshLayout;
    private PullListView mPullListView;
    private ProgressDialog progressDialog = null;
    private List<TrainingCampStage> mList;
    private int campId;
    private TrainCampStageListViewAdapter mAdapter;
    private boolean isLoadingData = false;
    /**
     * Request codes passed to getRequestData that also serve as case labels in
     * handlerRequestResult, so they must not collide with 100, 200, 300 or 600 there.
     */
    private final int LOAD_COMPLETE = 1, LOAD_MORE_COMPLETE = 2,
            REFRESH_COMPLETE = 3;
    /**
     * Threshold for enabling pull-up after any reply: 10 or more stages turn load-more on, while 7
     * stages turn it off.
     */
    private int pageSize = 10;
    /**
     * Filled by the parse callback and drained by the load, refresh and load-more cases; null
     * means no fresh result is waiting.
     */
    List<TrainingCampStage> tempArray;

    /**
     * Handler given to every getRequestData call, built with this activity.
     */
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        // LOAD_COMPLETE, refresh and load-more replies all apply their results to mList the same
        // way.
        switch (msg.what) {
            // Cases 100, 200, 300 and 600 only show or hide the progress dialog; the null checks
            // cover a dismiss case that arrives before showProgressDialog has ever run.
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
            case 100:
                showProgressDialog();
                break;
            case 600:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            case REFRESH_COMPLETE:
            case LOAD_MORE_COMPLETE:
            case LOAD_COMPLETE:
                // Clearing before addAll makes mList an exact copy of the parsed stages, and
                // resetting tempArray afterwards keeps a later reply that had no parse from
                // reapplying this result.
                if (tempArray != null) {
                    mList.clear();
                    mList.addAll(tempArray);
                    mAdapter.notifyDataSetChanged();
                    tempArray = null;
                }
                // Runs even when nothing was parsed, so the pull-down and pull-up animations stop
                // whatever the outcome.
                onLoad();
                if (mList.size() >= 0) {
                    Log.i("数量：", mList.size() + "");
                }
                if (mList.size() >= pageSize) {
                    mPullListView.setPullUpEnable(true);
                } else {
                    mPullListView.setPullUpEnable(false);
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_base_pull);
        // campId must be read before initData, because the first request built there sends it.
        if (getIntent() != null) {
            campId = getIntent().getExtras().getInt("campId");
        }
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.getTitleTextView().setText("我的赛程");
        topNavigationBar.getLeftButton().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        mRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout));
        mRefreshLayout.setOnRefreshListener(this);
        mPullListView = ((PullListView) findViewById(R.id.pullListView));
        initData();
        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("rawtypes")
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Intent intent = new Intent(TrainingCampStuStageActivity.this,
                        TrainingCampStuPaperActivity.class);
                // Positions index mList directly, so the extras are the tapped stage's testId as
                // tid, its id as sid, and this camp's campId as cid.
                intent.putExtra("tid", mList.get(position).getTestId());
                intent.putExtra("sid", mList.get(position).getId());
                intent.putExtra("cid", campId);
                startActivity(intent);

            }
        });

    }

    /**
     * Creates mList before binding it so that the adapter and handler share one list object; the
     * handler changes it in place and calls notifyDataSetChanged instead of replacing it.
     */
    private void initData() {
        mList = new ArrayList<TrainingCampStage>();
        mAdapter = new TrainCampStageListViewAdapter(
                TrainingCampStuStageActivity.this, mList, true);
        mPullListView.setAdapter(mAdapter);
        // 加载列表数据
        initListDataRequest(LOAD_COMPLETE);
    }

    /**
     * Shared by every completion case: it clears the loading flag and ends both the refresh and
     * the load-more animation, whichever gesture started the request.
     */
    private void onLoad() {
        isLoadingData = false;
        mRefreshLayout.refreshFinish(true);
        mRefreshLayout.loadMoreFinish(true);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        Log.i("TrainingCampStuStageActivity", "加载更多");
        isLoadingData = true;
        initListDataRequest(LOAD_MORE_COMPLETE);

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        isLoadingData = true;
        Log.i("TrainingCampStuStageActivity", "刷新最新");
        initListDataRequest(REFRESH_COMPLETE);
    }

    /**
     * Builds the body with single-quoted keys and values, so campId 5 gives 'campId':'5'; reqCode
     * is passed through unchanged so that the reply reaches the matching handler case.
     */
    public void initListDataRequest(int reqCode) {
        String jsonString = "{'operatorId':'" + RequestUtil.getRoleId()
                + "','operatorType':'" + RequestUtil.getRoleType()
                + "','campId':'" + campId
                + "'}";
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                // tempArray is replaced at the start of every parse, so a reply without a stages
                // key yields an empty list, and the handler then empties mList.
                tempArray = new ArrayList<TrainingCampStage>();
                if (json.has("stages")) {
                    JSONArray jsonArray = json.getJSONArray("stages");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject byJsonArray = jsonArray.getJSONObject(i);
                        TrainingCampStage stage = new TrainingCampStage();
                        // getInt and getString throw on a missing or mistyped field, which ends
                        // the loop with the stages read so far already in tempArray.
                        stage.setId(byJsonArray.getInt("id"));
                        stage.setName(byJsonArray.getString("name"));
                        stage.setTestId(byJsonArray.getInt("testId"));
                        tempArray.add(stage);
                    }
                }

                // Returns no Bundle; parsed stages reach the UI only through tempArray.
                return null;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler, "ttl/camp/stage", jsonString,
                reqCode, parseJsonInterfaceListener);
    }
    /**
     * Called for case 100 and builds a new dialog each time; touches outside do not close it, but
     * the handler's dismiss cases do.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(TrainingCampStuStageActivity.this);
        progressDialog.setMessage("正在加载,请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }
}
