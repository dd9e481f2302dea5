/*
 * Shows a paged, pull-to-refresh list of training-camp plans for the current role, either "my
 * plans" or training history depending on the boolean `isMyPlan` intent extra, which also sets the
 * plan type sent to the server. Each request is sent through `RequestUtil.getRequestData` with a
 * request code, and `handlerRequestResult` switches on those same codes. The parse callbacks stage
 * parsed rows in `tempArray` or `tempArrayTarinRecord`, and the handler later moves them into
 * `mList` and the adapter. The adapter calls back into `onDelete` and `onGetRecord`, whose parse
 * callbacks return the row position in a Bundle that the handler reads back from the message data.
 */
package com.tortator.trainingcamp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.tortator.adapter.TrainPlanListViewAdapter;
import com.tortator.bean.TrainingCampPlan;
import com.tortator.bean.TrainingCampTrainRecord;
import com.tortator.core.RequestUtil;
import com.tortator.testpaper.DeleteCombinePaper;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.util.MaterialConfirmtDialogUtil;
import com.zalterix.moments.util.MaterialResultDialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the refresh listener for the pull layout and as both delete and record-fetch callback
 * for the list adapter.
 */
public class TrainingCampMyPlanActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, DeleteCombinePaper, TrainingCampGetTrainRecord{

    private PullListView listViewPlan;
    private TopNavigationBar topNavigationBar;
    private TrainPlanListViewAdapter mAdapter;
    private PullToRefreshLayout mRefreshLayout;
    private List<TrainingCampPlan> mList;
    /**
     * Passed to every request so that results arrive as messages for `handlerRequestResult`.
     */
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    private RelativeLayout relativeLayoutBasePull;
    private ProgressDialog progressDialog;

    private boolean isLoadingData = false;
    /**
     * Read from the intent extra in `onCreate`; it picks both the title and `planType`.
     */
    private Boolean isMyPlan;
    /**
     * "2" for my plans and "1" for history; it is sent as the `f` field of the list request.
     */
    private String planType;

    /**
     * These codes are passed as the request type and come back as `message.what`, so each must
     * stay distinct from the others and from the literal 100, 200, 300 and 600 cases.
     */
    private static final int REFRESH_COMPLETE = 3;
    private final int LOAD_COMPLETE = 1;
    private final int LOAD_MORE_COMPLETE = 2;
    private static final int DELETE_COMPLETE = 4;
    private static final int TRAIN_RECORD_COMPLETE = 5;

    /**
     * Filled by the list parse callback and consumed by the handler; refresh and initial load null
     * it afterwards, load-more leaves it in place.
     */
    List<TrainingCampPlan> tempArray;
    List<TrainingCampTrainRecord> tempArrayTarinRecord;

    /**
     * Page size requested from the server; a page shorter than this is taken to be the last one.
     */
    private int pageSize = 5;

    @Override
    protected void handlerRequestResult(Message message) {
        super.handlerRequestResult(message);
        switch (message.what) {
            // A refresh replaces the whole list with the freshly fetched first page.
            case REFRESH_COMPLETE:
                if (tempArray != null) {
                    mList.clear();
                    mList.addAll(tempArray);
                    mAdapter.notifyDataSetChanged();
                    tempArray = null;
                }
                onLoad();
                if (mList.size() >= 0) {
                    Log.i("回答数量：", mList.size() + "");
                }
                // Pull-up paging is turned on only when a full page came back, e.g. 5 rows with
                // `pageSize` 5 enables it, 3 rows disables it.
                if (mList.size() >= pageSize) {
                    listViewPlan.setPullUpEnable(true);
                } else {
                    listViewPlan.setPullUpEnable(false);
                }

                break;
            case LOAD_COMPLETE:
                if (tempArray != null) {
                    mList.clear();
                    mList.addAll(tempArray);
                    mAdapter.notifyDataSetChanged();
                    tempArray = null;
                }
                onLoad();
                if (mList.size() >= 0) {
                    Log.i("回答数量：", mList.size() + "");
                }
                if (mList.size() >= pageSize) {
                    listViewPlan.setPullUpEnable(true);
                } else {
                    listViewPlan.setPullUpEnable(false);
                }
                break;
            // Load-more appends the new page and scrolls to its first row, e.g. 5 old rows plus 5
            // new gives size 10 and selection index 5.
            case LOAD_MORE_COMPLETE:
                if (tempArray != null) {
                    mList.addAll(tempArray);
                    mAdapter.notifyDataSetChanged();
                    listViewPlan.setSelection(mList.size() - tempArray.size());
                }
                onLoad();
                // An empty or missing page means nothing further is available, so pull-up is
                // disabled.
                if (tempArray != null && tempArray.size() > 0) {
                    Log.i("回答数量：", mList.size() + "");
                } else {
                    listViewPlan.setPullUpEnable(false);

                    Log.i("回答数量：", mList.size() + "");
                }
                break;
            case 100:
                if (message.what == 1) {
                    showProgressDialog();
                }
                break;
            // These result codes only close the progress dialog, and only if one was created.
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
            // The position comes from the Bundle built in `onDelete`'s parse callback, so the row
            // removed is the one confirmed for deletion.
            case DELETE_COMPLETE:
                MaterialResultDialogUtil.showDialog(this, "我的计划删除成功", "确定");
                int position = message.getData().getInt("position");
                mList.remove(position);
                mAdapter.notifyDataSetChanged();
                break;
            // Gives the parsed records to the adapter together with the row they belong to.
            case TRAIN_RECORD_COMPLETE:
                int position1 = message.getData().getInt("position");
                mAdapter.setTrainRecordList(tempArrayTarinRecord,position1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_base_pull);
        topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        relativeLayoutBasePull = (RelativeLayout) findViewById(R.id.rl_base_pull);

        if (getIntent() != null) {
            isMyPlan = getIntent().getExtras().getBoolean("isMyPlan");
        }
        // Chooses the title text and the plan type sent with every list request.
        if (isMyPlan){
            topNavigationBar.setTitleText("我的计划");
            planType = "2";
        }else {
            topNavigationBar.setTitleText("训练历史");
            planType = "1";
        }
        topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // `initView` must run first because `initData` builds the adapter on the `mList` that
        // `initView` creates.
        initView();
        initData();
    }

    public void initView() {
        listViewPlan = findViewById(R.id.pullListView);
        mRefreshLayout = findViewById(R.id.pullToRefreshLayout);
        mRefreshLayout.setOnRefreshListener(this);
        listViewPlan.setDivider(null);
        mList = new ArrayList<>();
    }

    public void initData() {
        // The activity is passed in twice, once as the delete callback and once as the record
        // callback.
        mAdapter = new TrainPlanListViewAdapter(this, mList, this,relativeLayoutBasePull,this);
        listViewPlan.setAdapter(mAdapter);
        // The first load uses `LOAD_COMPLETE`, which replaces the list just as a refresh does.
        initListDataRequest(LOAD_COMPLETE);
    }

    /**
     * Ends both the refresh and the load-more animations, whichever one was running.
     */
    private void onLoad() {
        isLoadingData = false;
        mRefreshLayout.refreshFinish(true);
        mRefreshLayout.loadMoreFinish(true);
    }

    //加载更多
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        Log.i("TrainingCampMyPlanActivity", "加载更多");
        isLoadingData = true;
        initListDataRequest(LOAD_MORE_COMPLETE);

    }

    //刷新最新数据
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        isLoadingData = true;
        Log.i("TrainingCampMyPlanActivity", "刷新最新");
        initListDataRequest(REFRESH_COMPLETE);

    }

    //获取列表主数据
    public void initListDataRequest(int requesType) {
        // Offset for paging: 0 for a first load or refresh, the current row count for load-more,
        // e.g. 10 loaded rows asks for items after the first 10.
        int lastCount = 0;
        if (requesType == LOAD_MORE_COMPLETE) {
            lastCount = mList.size();
        }
        // The body is a single-quoted JSON-like string built by concatenation, and every value is
        // sent as a string.
        String bodyParam = "{'operatorId':'"+ RequestUtil.getRoleId()+"'," +
                "'operatorType':'"+RequestUtil.getRoleType()+"','f':'"+ planType +"'," +
                "'lastCount':'"+lastCount+"','pageSize':'"+pageSize+"'}";
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject object) throws Exception {
                // A new list is built on every parse; when `planList` is absent it stays empty,
                // and a load-more then stops paging.
                tempArray = new ArrayList<TrainingCampPlan>();
                if (object.has("planList")) {
                    JSONArray jsonArray = object.getJSONArray("planList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject dataObject = jsonArray.getJSONObject(i);
                        TrainingCampPlan trainingCampPlan = new TrainingCampPlan();
                        trainingCampPlan.setId(dataObject.getString("id"));
                        trainingCampPlan.setName(dataObject.getString("name"));
                        trainingCampPlan.setType(dataObject.getString("type"));
                        trainingCampPlan.setFinishRate(dataObject.getString("finishRate"));

                        tempArray.add(trainingCampPlan);
                    }
                }
                // Returning null adds no extra data to the result message.
                return null;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler, "ttl/camp/private/findPlan", bodyParam, requesType, parseJsonInterfaceListener);

    }

    //获取训练记录列表
    public void initTrainListDataRequest(int requesType, final int position) {
        // `cid` is the id of the plan at `position`, so `position` must be a valid index into
        // `mList`.
        String bodyParam = "{'operatorId':'"+RequestUtil.getRoleId()+"','operatorType':'"+RequestUtil.getRoleType()+"','cid':'"+mList.get(position).getId()+"'}";
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject object) throws Exception {
                tempArrayTarinRecord = new ArrayList<TrainingCampTrainRecord>();
                if (object.has("periodList")) {
                    JSONArray jsonArray = object.getJSONArray("periodList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject dataObject = jsonArray.getJSONObject(i);
                        TrainingCampTrainRecord trainingCampTrainRecord = new TrainingCampTrainRecord();
                        trainingCampTrainRecord.setId(dataObject.getString("id"));
                        trainingCampTrainRecord.setCampId(dataObject.getString("campId"));
                        trainingCampTrainRecord.setScheduledDay(dataObject.getString("scheduledDay"));
                        trainingCampTrainRecord.setFinishOnTime(dataObject.getString("finishOnTime"));
                        trainingCampTrainRecord.setContent(dataObject.getString("content"));

                        tempArrayTarinRecord.add(trainingCampTrainRecord);
                    }
                }
                // Carries the row index so the handler knows which list item the records belong
                // to.
                Bundle bundle = new Bundle();
                bundle.putInt("position",position);
                return bundle;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler, "ttl/camp/private/peroid", bodyParam, requesType, parseJsonInterfaceListener);

    }


    /**
     * A new dialog is created on each call, and the 200, 300 and 600 result cases close the latest
     * one.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载,请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    public void onDelete(final int position) {

        MaterialConfirmtDialogUtil.showDialog(this, "删除计划", "您确定要删除该计划么？", "取消", "确定", new MaterialConfirmtDialogUtil.ConfirmListerner() {
            @Override
            public void onConfirm() {
                String bodyParam = "{'operatorId':'" + RequestUtil.getRoleId() + "','operatorType':'" + RequestUtil.getRoleType() + "','cid':'" + mList.get(position).getId() + "'}";
                RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
                    @Override
                    public Bundle onParse(JSONObject object) throws Exception {
                        // The delete response body is not read; only the position is passed on for
                        // removal from the list.
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        return bundle;
                    }
                };
                RequestUtil.getRequestData(weakRequestHandler, "ttl/camp/private/deletePlan", bodyParam, DELETE_COMPLETE, parseJsonInterfaceListener);
            }

            @Override
            public void onCancel() {

            }
        });

    }

    @Override
    public void onGetRecord(int position) {
        initTrainListDataRequest(TRAIN_RECORD_COMPLETE,position);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful return from the answer screen, closes the adapter's popup if one is
        // open.
        if (resultCode==TrainingCampTestAnswerActivity.RESULT_OK&&mAdapter.getPopupWindow()!=null){
            mAdapter.getPopupWindow().dismiss();
        }
    }
}
