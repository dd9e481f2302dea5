/*
 * Shows the student's learning records as a paged pull-to-refresh list, with open and delete
 * actions. Each load asks the server for up to pSize records after lastCount. The parser callback
 * fills tempArraysRecordAppend, and handlerRequestResult, keyed by the load type sent as the
 * request code, either replaces the rows (first load, refresh) or appends them (load more). It
 * then clears the buffer and stops the refresh animations. A delete asks for confirmation and
 * removes the saved row once the server replies. Statistics are sent on create and updated when
 * the user leaves by the back key or the top bar.
 */
package com.tortator.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.ServerToast;
import com.tortator.adapter.LearningRecordStuListViewAdapter;
import com.tortator.bean.LearningRecordStu;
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
 * 学习记录列表界面
 */

public class LearningRecordStuActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, DeleteCombinePaper, AppStatistics {

    /**
     * Page size sent to the server; pull-up loading is enabled only when the first page or a
     * refresh returns at least pSize rows.
     */
    private static final int pSize = 10;
    private boolean isLoadingData = false;
    private PullToRefreshLayout mRefreshLayout;
    private PullListView listViewLearningRecord;
    private LearningRecordStuListViewAdapter learningRecordStuListViewAdapter;
    /**
     * The same list instance is handed to the adapter, so every change here is followed by
     * notifyDataSetChanged.
     */
    private List<LearningRecordStu> recordList; // 学习记录
    /**
     * Shared between the parser callback and the handler. The handler empties it to null after
     * replacing or appending to the list.
     */
    private ArrayList<LearningRecordStu> tempArraysRecordAppend;
    /**
     * Receives request results; the helper sends statistics through the same handler.
     */
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    HomePageHelper helper = new HomePageHelper(weakRequestHandler, this);

    /**
     * LOAD_COMPLETE, LOAD_MORE_COMPLETE and REFRESH_COMPLETE are each sent as the loadType of a
     * request and handled below as the what code.
     */
    private final int LOAD_COMPLETE = 1;
    private final int LOAD_MORE_COMPLETE = 2;
    private static final int REFRESH_COMPLETE = 3;
    /**
     * Request type for deletes; its handler case reads the row position that the delete parser put
     * into the bundle.
     */
    private static final int DELETE_COMPLETE = 4;
    /**
     * A new dialog is created on each 100 message; the 200, 300 and 600 cases dismiss it only if
     * one exists.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case LOAD_COMPLETE:
                // A null buffer means the reply had no records key, so the rows stay as they are;
                // an empty records array clears the list.
                if (tempArraysRecordAppend != null) {
                    recordList.clear();
                    recordList.addAll(tempArraysRecordAppend);
                    learningRecordStuListViewAdapter.notifyDataSetChanged();
                    tempArraysRecordAppend = null;
                }
                // Stops both the refresh and the load-more animations, whatever the outcome.
                onLoad();
                if (recordList.size() >= 0) {
                    Log.i("学习记录数量：", "" + recordList.size());
                }
                // Example: 10 rows turn pull-up on, while 7 rows turn it off, since a short first
                // page means there is nothing more to fetch.
                if (recordList.size() >= pSize) {
                    listViewLearningRecord.setPullUpEnable(true);
                } else {
                    listViewLearningRecord.setPullUpEnable(false);
                }
                break;
            case 100:// 请求进度
                showProgressDialog();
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
            case LOAD_MORE_COMPLETE: // 加载更多
                if (tempArraysRecordAppend != null) {
                    recordList.addAll(tempArraysRecordAppend);
                    learningRecordStuListViewAdapter.notifyDataSetChanged();
                    // Scrolls to the first new row: with 10 old rows and 10 appended, size 20
                    // minus 10 selects index 10.
                    listViewLearningRecord.setSelection(recordList.size() - tempArraysRecordAppend.size());
                }
                onLoad();
                // tempArraysRecordAppend is cleared after this check, so a later response with no
                // "records" does not append the old batch again.
                if (tempArraysRecordAppend != null && tempArraysRecordAppend.size() > 0) {
                    Log.i("学习记录数量：", "" + recordList.size());
                } else {
                    // Pull-up turns off when the reply had no records or an empty batch; a short
                    // but non-empty batch leaves it as it was.
                    listViewLearningRecord.setPullUpEnable(false);
                    Log.i("学习记录数量：", "" + recordList.size());
                }
                tempArraysRecordAppend = null;
                break;
            case REFRESH_COMPLETE: // 刷新
                if (tempArraysRecordAppend != null) {
                    // Refresh acts like the first load and replaces the rows, since onRefresh
                    // requests with lastCount 0.
                    recordList.clear();
                    recordList.addAll(tempArraysRecordAppend);
                    learningRecordStuListViewAdapter.notifyDataSetChanged();
                    tempArraysRecordAppend = null;
                }
                onLoad();
                if (recordList.size() >= 0) {
                    Log.i("学习记录数量：", "" + recordList.size());
                }
                if (recordList.size() >= pSize) {
                    listViewLearningRecord.setPullUpEnable(true);
                } else {
                    listViewLearningRecord.setPullUpEnable(false);
                }
                break;
            case DELETE_COMPLETE: // 删除
                // Runs only after the server reply reaches this case; the success dialog appears
                // before the row is removed.
                MaterialResultDialogUtil.showDialog(LearningRecordStuActivity.this, "记录删除成功", "确定");
                int position = msg.getData().getInt("position");
                // position is the index captured when delete was tapped, carried here through the
                // parser bundle.
                recordList.remove(position);
                learningRecordStuListViewAdapter.notifyDataSetChanged();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_base_pull);
        statsSend();
        initView();
        initData();
    }

    public void initView() {
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.getTitleTextView().setText("学习记录");
        topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statsUpdate();
                finish();

            }
        });
        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
        listViewLearningRecord = (PullListView) findViewById(R.id.pullListView);
        // Blocking descendant focus lets the rows still receive item clicks even if they contain
        // focusable children.
        listViewLearningRecord.setDivider(null);
        listViewLearningRecord.setBackgroundColor(getResources().getColor(R.color.eng_learning_record_stu_bg_gray));
        listViewLearningRecord.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mRefreshLayout.setOnRefreshListener(this);
    }

    public void initData() {
        recordList = new ArrayList<>();
        // This activity is the third argument; as a DeleteCombinePaper it supplies onDelete for
        // row deletes.
        learningRecordStuListViewAdapter = new LearningRecordStuListViewAdapter(this, recordList, this);
        // The adapter is attached before the first request, so the first reply can be shown.
        initRecordData();
        initRecordListData(LOAD_COMPLETE);
    }

    public void initRecordData() {
        listViewLearningRecord.setAdapter(learningRecordStuListViewAdapter);
        listViewLearningRecord
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // examId "0" marks a record that is not a paper; other records open
                        // LearningRecordStuDetailActivity with the recordId and title extras that
                        // screen reads.
                        if (recordList.get(position).getExamId().equals("0")) {
                            Toast.makeText(getApplicationContext(), "该记录为非试卷类作业,不能查看详情", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(LearningRecordStuActivity.this, LearningRecordStuDetailActivity.class);
                            intent.putExtra("recordId", recordList.get(position).getId());
                            intent.putExtra("title", recordList.get(position).getTitle());
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * 停止刷新
     */
    private void onLoad() {
        isLoadingData = false;
        mRefreshLayout.refreshFinish(true);
        mRefreshLayout.loadMoreFinish(true);
    }

    public void initRecordListData(final int loadType) {
        // lastCount is the offset: 0 for first load and refresh, and the current row count for
        // load more, so 20 loaded rows send lastCount 20 with pSize 10.
        int lastCount = 0;
        if (loadType == LOAD_MORE_COMPLETE) {
            lastCount = recordList.size();
        }
        // The values are joined into a single-quoted, JSON-like string, with the role id and type
        // taken from RoleServ.
        String params = "{'operatorId':'" + RoleServ.getInstance().getYxt().getRoleId() + "','operatorType':'"
                + RoleServ.getInstance().getYxt().getRoleType()
                + "','lastCount':'" + lastCount + "','pSize':'" + pSize + "'}";

        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener =
                new RequestUtil.ParseJsonInterfaceListener() {
                    @Override
                    public Bundle onParse(JSONObject resultJson) throws Exception {
                        // Runs before the handler case. The buffer is left untouched when records
                        // is missing, and getString throws if a listed field is absent from a
                        // record.
                        if (resultJson.has("records")) {
                            JSONArray jsonArray = resultJson.getJSONArray("records");
                            tempArraysRecordAppend = new ArrayList<LearningRecordStu>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                LearningRecordStu record = new LearningRecordStu();
                                record.setCreateTime(jsonObject.getString("createTime"));
                                record.setExamId(jsonObject.getString("examId"));
                                record.setT(jsonObject.getString("t"));
                                record.setF(jsonObject.getString("f"));
                                record.setScore(jsonObject.getString("score"));
                                record.setTitle(jsonObject.getString("title"));
                                record.setUsedTime(jsonObject.getString("usedTime"));
                                record.setId(jsonObject.getString("id"));
                                tempArraysRecordAppend.add(record);
                            }

                        }
                        // Returns no Bundle; the rows reach the handler through the shared field
                        // instead.
                        return null;
                    }
                };
        RequestUtil.getRequestData(weakRequestHandler, "ttl/record/findStudy", params, loadType, parseJsonInterfaceListener);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        Log.i("LearningRecordStuActivity", "加载更多");
        isLoadingData = true;
        // 加载下一页数据
        initRecordListData(LOAD_MORE_COMPLETE);

    }

    /**
     * 删除记录
     */
    @Override
    public void onDelete(final int position) {
        MaterialConfirmtDialogUtil.showDialog(this, "删除学习记录", "您确定要删除该学习记录么？", "取消", "确定", new MaterialConfirmtDialogUtil.ConfirmListerner() {
            @Override
            public void onConfirm() {
                // The record id is read at confirm time from the row at the captured position.
                String params = "{'operatorId':" + RoleServ.getInstance().getYxt().getRoleId()
                        + ",'operatorType':" + RoleServ.getInstance().getYxt().getRoleType() + ","
                        + "'recordId':'" + recordList.get(position).getId() + "'}";
                RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
                    @Override
                    public Bundle onParse(JSONObject resultJson) throws Exception {
                        Bundle bundle = new Bundle();
                        // Carries the index to the DELETE_COMPLETE case, which removes that row.
                        bundle.putInt("position", position);
                        return bundle;
                    }
                };
                RequestUtil.getRequestData(weakRequestHandler, "ttl/record/deleteStudy", params, DELETE_COMPLETE, parseJsonInterfaceListener);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        isLoadingData = true;
        Log.i("LearningRecordStuActivity", "刷新最新");
        initRecordListData(REFRESH_COMPLETE);
    }

    /**
     * 初始化ProgressDialog
     */
    private void showProgressDialog() {
        // A new dialog is made on each call, and the field keeps only the latest one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载,请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void statsSend() {
        helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 211);
    }

    @Override
    public void statsUpdate() {
        // The update is sent only once statisticId is set.
        if (statisticId != null)
            helper.appStatisticUpdate(801, statisticId);
    }

    @Override
    public void onBackPressed() {
        // The back key and the top bar's left button both update statistics before leaving.
        statsUpdate();
        super.onBackPressed();
    }

    @Override
    protected void statisticsSend() {
        // The base-class statistics hooks route to the same helper calls.
        statsSend();

    }

    @Override
    protected void statisticsUpdate() {
        statsUpdate();
    }
}
