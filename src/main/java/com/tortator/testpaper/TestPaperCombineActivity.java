/*
 * Shows the user's composed papers as a paged list with pull-to-refresh, and lets the user open or
 * delete one. Each list or delete request runs on a new worker thread and posts single-quoted
 * JSON-like text through EnglishRequestToServer. Parsed rows go into the shared field
 * tempArraysCombineAppend, and only a message code is posted to mHandler. mHandler runs on the
 * main thread and merges those rows into combinePaperItemList, which the adapter holds, then tells
 * the adapter to redraw. Tapping a row opens TestPaperComposeDoActivity with that row's id and
 * title.
 */
package com.tortator.testpaper;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.RoleServ;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.JudgeJson;
import com.tortator.service.SettingManagerService;
import com.tortator.testcompose.TestPaperComposeDoActivity;
import com.tortator.toserver.EnglishRequestToServer;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.util.MaterialConfirmtDialogUtil;
import com.zalterix.moments.util.MaterialResultDialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：组卷列表界面<br>
 */
public class TestPaperCombineActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, DeleteCombinePaper {

    private PullToRefreshLayout mRefreshLayout;
    private PullListView mPullListView;
    /**
     * Built in initData around the same list instance as combinePaperItemList, so clearing or
     * adding to that list and then calling notifyDataSetChanged is enough to redraw.
     */
    private CombinePaperListViewAdapter combinePaperListViewAdapter;
    private List<CombinePaperItem> combinePaperItemList;
    /**
     * Filled on a worker thread by getCombineJsonList and read by mHandler. LOAD_COMPLETE and
     * REFRESH_COMPLETE set it to null after copying it, while LOAD_MORE_COMPLETE keeps it until
     * the next parse replaces it.
     */
    private List<CombinePaperItem> tempArraysCombineAppend;
    /**
     * Sent as pageItems and also used as the pull-up threshold: a first page of 20 rows enables
     * load more, and 7 rows disables it.
     */
    private static final int pageItemCount = 20; // 每页显示的条数
    /**
     * Codes 1 to 9 are the what values that mHandler switches on. LOAD_COMPLETE, REFRESH_COMPLETE
     * and LOAD_MORE_COMPLETE also act as the funcType that decides how a fetched page is merged.
     */
    private final int LOAD_COMPLETE = 1; // 首次加载完成
    private final int LOAD_MORE_COMPLETE = 2; // 加载更多完成
    private final int SERVER_ERROR = 3; //返回的数据为error
    private final int SERVER_EXCEPTION = 4; // 服务器出现异常
    private final static int PROGRESS_DIALOG_SHOW = 5; // 显示请求加载对话框
    private final int DISMISS_DIALOG = 6; // 销毁请求加载对话框
    private final static int REFRESH_COMPLETE = 7;
    private final static int DELETE_COMPLETE = 8;
    private final static int DELETE_COMPLETE_FAIL = 9;
    private int value;
    /**
     * Replaced by a new dialog on each showProgressDialog call and dismissed by the error and
     * DISMISS_DIALOG cases.
     */
    private ProgressDialog progressDialog;
    /**
     * Set to true when a refresh or load more starts and back to false in onLoad.
     */
    private boolean isLoadingData = false;
    private boolean isFirstInit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_base_pull);
        final TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.setTitleText("已组试卷");
        topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TestPaperCombineActivity.this.finish();
            }
        });
        // initView must run first, because initCombineData attaches the adapter to the
        // mPullListView that initView looks up.
        initView();
        initData();
    }

    public void initView() {
        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
        mPullListView = (PullListView) findViewById(R.id.pullListView);
        mRefreshLayout.setOnRefreshListener(this);
    }

    public void initData() {
        combinePaperItemList = new ArrayList<CombinePaperItem>();
        // The activity is passed as the DeleteCombinePaper callback, so a delete action from the
        // adapter comes back to onDelete.
        combinePaperListViewAdapter = new CombinePaperListViewAdapter(TestPaperCombineActivity.this, combinePaperItemList, this);
        // 设置列表后显示加载提示框，从服务器加载已组试卷数据
        initCombineData();
        // The first load starts at offset 0 with LOAD_COMPLETE, which is also the only funcType
        // that shows the progress dialog.
        initPaperListData(0, LOAD_COMPLETE);
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载,请稍候...");
        // Touches outside the dialog do not close it while the list is loading.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * 设置组卷列表的适配器及点击事件
     */
    public void initCombineData() {
        // The click position indexes combinePaperItemList directly, so the list must match what
        // the adapter shows.
        mPullListView.setAdapter(combinePaperListViewAdapter);
        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("Position:", "" + position);
                Intent intent = new Intent(TestPaperCombineActivity.this, TestPaperComposeDoActivity.class);
                Bundle bundle = new Bundle();
                // The id and title are passed as Serializable extras under the keys TopicId and
                // TopicTitle.
                bundle.putSerializable("TopicId", combinePaperItemList.get(position).getId());
                bundle.putSerializable("TopicTitle", combinePaperItemList.get(position).getTitle());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * The LOAD_MORE_COMPLETE funcType makes initPaperListData send the current row count as
     * lastCount. For example, with 20 rows shown the server is asked for rows after the first 20.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        Log.i("TestPaperActivity", "加载更多");
        isLoadingData = true;
        initPaperListData(value, LOAD_MORE_COMPLETE);
    }

    /**
     * 删除已组试卷方法
     *
     * @param position 要删除的组卷在列表中的位置
     */
    @Override
    public void onDelete(final int position) {
        // Confirming sends the delete request, and cancelling does nothing.
        MaterialConfirmtDialogUtil.showDialog(TestPaperCombineActivity.this, "删除组卷", "您确定要删除该组卷么？", "取消", "确定", new MaterialConfirmtDialogUtil.ConfirmListerner() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                // This parser ignores the response and returns the captured position, so the
                // DELETE_COMPLETE case knows which row to remove.
                ParseJsonInterface parseJsonInterface = new ParseJsonInterface() {
                    @Override
                    public Object onParse(JSONObject jsonObject) {
                        return position;
                    }
                };
                // The id is read when the user confirms, from the row at that position in the
                // current list.
                String topicId = "" + combinePaperItemList.get(position).getId();
                String roleId = RoleServ.getInstance().getYxt().getRoleId();
                String roleType = RoleServ.getInstance().getYxt().getRoleType();
                String jsonInfo = "{'topicId':'" + topicId + "'," + "'roleId':'" + roleId + "','roleType':'" + roleType + "'}";
                // On success the handler removes the row. On any other result getJsonList sends
                // DELETE_COMPLETE_FAIL with the server's message.
                getRequestData("tpcompose/delPaper", jsonInfo, DELETE_COMPLETE, parseJsonInterface);
            }
        });
    }


    /**
     * 向服务器发送请求并解析返回的Json
     */
    public void getRequestData(final String partUrl, final String jsonInfo, final int functype, final ParseJsonInterface parseJsonInterface) {
        // The request runs off the main thread, and every result reaches the UI only as a message
        // to mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EnglishRequestToServer englishRequestToServer = new EnglishRequestToServer();
                    String version = "1_0_0";
                    String response = englishRequestToServer.doPost(partUrl, "jsonInfo", jsonInfo, "version", version);
                    // 300 和 600 在 mHandler 中没有对应的处理
                    if (response.equals("error")) {
                        mHandler.sendEmptyMessage(SERVER_ERROR * 100);
                    } else if (response.equals("exception")) {
                        mHandler.sendEmptyMessage(600);
                    } else if (JudgeJson.isValidJson(response)) {
                        getJsonList(response, functype, parseJsonInterface);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 解析服务器返回的Json数据
     */
    public void getJsonList(String response, int functype, ParseJsonInterface parseJsonInterface) {
        // Runs on the worker thread, so its only effect on the UI is through messages posted to
        // mHandler.
        try {
            JSONObject jsonObject = new JSONObject(response);
            // If "result" is missing, getString throws a JSONException, which is caught below, and
            // no message is sent.
            if ("success".equals(jsonObject.getString("result"))) {
                Message message = Message.obtain();
                message.what = functype;
                if (parseJsonInterface != null) {
                    // With no parser, obj stays null.
                    message.obj = parseJsonInterface.onParse(jsonObject);
                }
                mHandler.sendMessage(message);
                // The switch in mHandler has no case for 200, so it reaches the default branch.
                mHandler.sendEmptyMessage(200);
            } else if (functype == DELETE_COMPLETE) {
                Message msg = Message.obtain();
                msg.what = DELETE_COMPLETE_FAIL;
                // Without a "message" key obj stays null, and the fail case shows no dialog.
                if (jsonObject.has("message")) {
                    msg.obj = jsonObject.getString("message");
                }
                mHandler.sendMessage(msg);
            } else {
                mHandler.sendEmptyMessage(SERVER_ERROR * 100);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a successful response into the obj of the message for that functype, and is called on
     * the worker thread.
     */
    public interface ParseJsonInterface {
        public Object onParse(JSONObject jsonObject);
    }


    /**
     * A Handler built with no arguments uses the looper of the thread that creates it; as a field
     * of the activity that is the main thread, so list and view changes here happen on the UI
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Both error cases dismiss the dialog and stop the refresh and load-more
                // indicators through onLoad before showing a toast.
                case SERVER_ERROR:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    onLoad();
                    Toast.makeText(getApplicationContext(), "服务器出错", Toast.LENGTH_SHORT).show();
                    break;
                case SERVER_EXCEPTION:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    onLoad();
                    Toast.makeText(getApplicationContext(), "服务器或网络异常", Toast.LENGTH_SHORT).show();
                    break;
                case PROGRESS_DIALOG_SHOW:
                    showProgressDialog();
                    break;
                // The fetched page replaces the whole list, so the row count equals the size of
                // the first page.
                case LOAD_COMPLETE:
                    if (tempArraysCombineAppend != null) {
                        combinePaperItemList.clear();
                        combinePaperItemList.addAll(tempArraysCombineAppend);
                        combinePaperListViewAdapter.notifyDataSetChanged();
                        tempArraysCombineAppend = null;
                    }
                    onLoad();
                    if (combinePaperItemList.size() >= 0) {
                        Log.i("组卷记录数量：", combinePaperItemList.size() + "");
                    }
                    if (combinePaperItemList.size() >= pageItemCount) {
                        mPullListView.setPullUpEnable(true);
                    } else {
                        mPullListView.setPullUpEnable(false);
                    }
                    break;
                // Same merge as LOAD_COMPLETE, but it starts from a pull-down and never showed a
                // progress dialog.
                case REFRESH_COMPLETE:
                    if (tempArraysCombineAppend != null) {
                        combinePaperItemList.clear();
                        combinePaperItemList.addAll(tempArraysCombineAppend);
                        combinePaperListViewAdapter.notifyDataSetChanged();
                        tempArraysCombineAppend = null;
                    }
                    onLoad();
                    if (combinePaperItemList.size() >= 0) {
                        Log.i("组卷记录数量：", combinePaperItemList.size() + "");
                    }
                    if (combinePaperItemList.size() >= pageItemCount) {
                        mPullListView.setPullUpEnable(true);
                    } else {
                        mPullListView.setPullUpEnable(false);
                    }
                    break;
                // New rows are appended, and the list scrolls to the first of them. For example,
                // 20 old rows plus 20 new rows gives 40, and the selection moves to index 20.
                case LOAD_MORE_COMPLETE:
                    if (tempArraysCombineAppend != null) {
                        combinePaperItemList.addAll(tempArraysCombineAppend);
                        combinePaperListViewAdapter.notifyDataSetChanged();
                        mPullListView.setSelection(combinePaperItemList.size() - tempArraysCombineAppend.size());
                    }
                    onLoad();
                    // An empty page means there is nothing more to load, so pull-up is turned off.
                    if (tempArraysCombineAppend != null && tempArraysCombineAppend.size() > 0) {
                        Toast.makeText(TestPaperCombineActivity.this, "加载成功", Toast.LENGTH_SHORT).show();
                        Log.i("组卷记录数量：", combinePaperItemList.size() + "");
                    } else {
                        mPullListView.setPullUpEnable(false);
                        Log.i("组卷记录数量：", combinePaperItemList.size() + "");
                    }
                    break;
                case DISMISS_DIALOG:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
                case DELETE_COMPLETE:
                    MaterialResultDialogUtil.showDialog(TestPaperCombineActivity.this, "组卷删除成功", "确定");
                    // obj is the boxed Integer from the delete parser, and remove(int) then drops
                    // the row by index.
                    int position = (int) msg.obj;
                    combinePaperItemList.remove(position);
                    combinePaperListViewAdapter.notifyDataSetChanged();
                    break;
                case DELETE_COMPLETE_FAIL:
                    String message = (String) msg.obj;
                    if (message != null) {
                        MaterialResultDialogUtil.showDialog(TestPaperCombineActivity.this, message, "确定");
                    }
                default:
                    break;
            }
        }
    };

    /**
     * 获取组卷列表数据
     */
    public void initPaperListData(final int value, final int funcType) {
        // funcType chooses whether the dialog is shown, the offset to send and the message code
        // used once parsing finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Refresh and load more rely on the pull layout's own indicators instead of the
                // dialog.
                if (funcType == LOAD_COMPLETE) {
                    mHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW); // 显示加载进度对话框
                }
                // Any exception here is caught and printed, so the list request still goes ahead.
                try {
                    SettingManagerService.getInstance().getCurrentUnit().getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String jsonInfo;
                EnglishRequestToServer englishRequestToServer = new EnglishRequestToServer();
                int lastCount = 0;
                // Load more offsets by the rows already shown; the first load and a refresh start
                // from 0.
                if (funcType == LOAD_MORE_COMPLETE) {
                    lastCount = combinePaperItemList.size();
                } else {
                    lastCount = 0;
                }
                // roleId and roleType are placed unquoted, while pageItems and lastCount are
                // quoted, for example '20' and '0'.
                jsonInfo = "{'roleId':" + RoleServ.getInstance().getYxt().getRoleId() + "," + "'roleType':" + RoleServ.getInstance().getYxt().getRoleType() + "," + "'pageItems':'" + pageItemCount + "','lastCount':'" + lastCount + "'}";
                String response = englishRequestToServer.doPost("tpcompose/findTestTopicList", "jsonInfo", jsonInfo, "version", "1_0_0");
                // A response that is not valid JSON and is neither "exception" nor "error" posts
                // nothing, so the dialog and pull indicators stay as they are.
                if (JudgeJson.isValidJson(response)) {
                    getCombineJsonList(response, funcType);
                } else if ("exception".equals(response)) {
                    mHandler.sendEmptyMessage(SERVER_EXCEPTION);
                } else if ("error".equals(response)) {
                    mHandler.sendEmptyMessage(SERVER_ERROR);
                }
            }
        }).start();
    }

    /**
     * 从服务器中返回的Json数据中获取到Item项
     */
    public List<CombinePaperItem> getCombineJsonList(String response, int _type) {
        // Builds a fresh list on each call and posts _type before DISMISS_DIALOG. Because the
        // handler processes messages in order, the list is merged before the dialog closes.
        try {
            JSONObject jsonObject = new JSONObject(response);
            // The list is assigned before the result is checked, so a failed result leaves an
            // empty list in the shared field.
            tempArraysCombineAppend = new ArrayList<CombinePaperItem>();
            if ("success".equals(jsonObject.getString("result"))) {
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonChild = jsonArray.getJSONObject(i);
                    CombinePaperItem combinePaperItem = new CombinePaperItem();
                    // Each entry needs id as an int, plus title, createTime and type. A missing
                    // key throws, leaving the list partly filled, and no message is sent.
                    combinePaperItem.setId(jsonChild.getInt("id"));
                    combinePaperItem.setTitle(jsonChild.getString("title"));
                    combinePaperItem.setCreateTime(jsonChild.getString("createTime"));
                    //设置试卷类型值
                    combinePaperItem.setType(jsonChild.getString("type"));
                    tempArraysCombineAppend.add(combinePaperItem);
                }
                mHandler.sendEmptyMessage(_type);
                mHandler.sendEmptyMessage(DISMISS_DIALOG);
            } else {
                mHandler.sendEmptyMessage(SERVER_ERROR);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns the same list stored in the shared field, which may be empty or partly filled.
        return tempArraysCombineAppend;
    }

    /**
     * Resets both the refresh and load-more indicators, whichever of them started the request.
     */
    private void onLoad() {
        isLoadingData = false;
        mRefreshLayout.refreshFinish(true);
        mRefreshLayout.loadMoreFinish(true);
    }

    /**
     * A refresh uses offset 0 and replaces the whole list with the first page.
     */
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        isLoadingData = true;
        Log.i("TestPaperCombineActivity", "刷新最新");
        initPaperListData(value, REFRESH_COMPLETE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
