/*
 * Shows the signed-in user's own questions or, by an intent extra, the questions they answered, as
 * a pull-to-refresh list loaded a page at a time from the server. Initial load, refresh and
 * load-more all go through initListDataRequest, whose parser fills tempArray; handlerRequestResult
 * then copies it into mList, the list the adapter shows. The same handler confirms deletes and
 * shows or dismisses a progress dialog by message code. Results from the detail screen update
 * single rows, and any change is passed on through setResult.
 */
package com.tortator.questionandanswercommunity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.tortator.adapter.QuestionListViewAdapter;
import com.tortator.bean.QuestionAndAnswer;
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
 * 我的问答
 */
public class MyQuestionsAndAnswersActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener,
        DeleteCombinePaper {

    /**
     * Backing list shared with the adapter: replaced on initial load and refresh, appended on
     * load-more, and shortened by one on delete.
     */
    private List<QuestionAndAnswer> mList;
    private QuestionListViewAdapter mAdapter;
    private PullListView listViewMyQuestion;
    /**
     * Read from the intent; it picks the title, the adapter's flag and whether requests filter by
     * isOwn or by isAnswered.
     */
    private boolean isMyQuestions;//判断是否是我的问题,否则是我的回答
    private ProgressDialog progressDialog;
    private static final int REFRESH_COMPLETE = 3; // 判断刷新界面是否结束的标识
    private static final int DELETE_COMPLETE = 4;
    private PullToRefreshLayout mRefreshLayout;

    private boolean isLoadingData = false;//是否在加载数据

    /**
     * Used as the request type of the first load in initData.
     */
    private final int LOAD_COMPLETE = 1;
    private final int LOAD_MORE_COMPLETE = 2;
    /**
     * Sent as pageSize on each list request; a full page of this size keeps pull-up loading
     * enabled.
     */
    private int pageSize = 10;

    /**
     * Hides Activity.RESULT_OK inside this class, so setResult(RESULT_OK) here returns 10005 to
     * the caller.
     */
    public static final int RESULT_OK = 10005;

    /**
     * Written by the request parser with the page just parsed and read by handlerRequestResult; it
     * stays untouched when the server reports a token failure.
     */
    List<QuestionAndAnswer> tempArray;

    /**
     * Passed to every RequestUtil call in this class as the target for its result messages.
     */
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    /**
     * Dispatches on msg.what, which is either a request type this class passed to RequestUtil or a
     * dialog code.
     */
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);

        switch (msg.what) {
            case LOAD_COMPLETE:
                Bundle bundleLoadComplete = msg.getData();

                // A true tokenValid flag marks a server reply with tokenValid "0": the user is
                // told and the app-wide token handling runs, and the list is left unchanged.
                if (bundleLoadComplete.getBoolean("tokenValid", false)) {
                    Toast.makeText(this, bundleLoadComplete.getString("state", "Token 失效，请重新登录"),
                            Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                    return;
                }
                // Initial load replaces the whole list, so an empty page clears it.
                if (tempArray != null) {
                    mList.clear();
                    mList.addAll(tempArray);
                    mAdapter.notifyDataSetChanged();
                    tempArray = null;
                }

                onLoad();
                if (mList.size() >= 0)
                    Log.i("数量：", "" + mList.size());
                // Pull-up stays on only for a full first page, e.g. 10 items with pageSize 10
                // enables it, 7 items disables it.
                if (mList.size() >= pageSize)
                    listViewMyQuestion.setPullUpEnable(true);
                else
                    listViewMyQuestion.setPullUpEnable(false);
                break;

            case LOAD_MORE_COMPLETE:
                Bundle bundleMoreComplete = msg.getData();
                if (bundleMoreComplete.getBoolean("tokenValid", false)) {
                    Toast.makeText(this, bundleMoreComplete.getString("state", "Token 失效，请重新登录"),
                            Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                    return;
                }
                // Appends the new page and scrolls to its first row, e.g. 20 items before plus 10
                // new gives 30 and selection 20.
                if (tempArray != null) {
                    mList.addAll(tempArray);
                    mAdapter.notifyDataSetChanged();
                    listViewMyQuestion.setSelection(mList.size() - tempArray.size());
                }
                onLoad();
                // Only a full new page leaves pull-up loading enabled; a short or missing page
                // turns it off.
                if (tempArray != null && tempArray.size() >= pageSize) {
                    listViewMyQuestion.setPullUpEnable(false);
                    listViewMyQuestion.setPullUpEnable(true);
                    Log.i("数量：", "" + mList.size());
                } else {
                    listViewMyQuestion.setPullUpEnable(false);
                    Log.i("数量：", "" + mList.size());
                }
                break;

            // Handled like the initial load: the refreshed first page replaces the list.
            case REFRESH_COMPLETE:
                Bundle bundle = msg.getData();
                if (bundle.getBoolean("tokenValid", false)) {
                    Toast.makeText(this, bundle.getString("state", "Token 失效，请重新登录"),
                            Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                    return;
                }

                if (tempArray != null) {
                    mList.clear();
                    mList.addAll(tempArray);
                    mAdapter.notifyDataSetChanged();
                    tempArray = null;
                }

                onLoad();
                if (mList.size() >= 0)
                    Log.i("数量：", "" + mList.size());
                if (mList.size() >= pageSize)
                    listViewMyQuestion.setPullUpEnable(true);
                else
                    listViewMyQuestion.setPullUpEnable(false);
                break;
            // Shows the progress dialog only when msg.obj is the Integer 1; msg.obj must be an
            // Integer here for the cast.
            case 100:
                // 弹出加载提示框
                if ((Integer) msg.obj == 1)
                    showProgressDialog();
                break;

            // Codes 200, 300 and 600 each just dismiss the dialog if one was created.
            case 200:
                if (progressDialog != null)
                    progressDialog.dismiss();
                break;
            case 300:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            case 600:
                if (progressDialog != null)
                    progressDialog.dismiss();
                break;
            case DELETE_COMPLETE:
                Bundle b = msg.getData();
                if (b.getBoolean("tokenValid", false)) {
                    Toast.makeText(this, b.getString("state", "Token 失效，请重新登录"),
                            Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                    return;
                }

                MaterialResultDialogUtil.showDialog(MyQuestionsAndAnswersActivity.this, "问题删除成功", "确定");
                // The index captured when the delete was confirmed; it is removed by position, not
                // by question id.
                int delPosition = msg.getData().getInt("position");
                mList.remove(delPosition);
                mAdapter.notifyDataSetChanged();
                // Tells the opening screen that the list changed.
                setResult(RESULT_OK);
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ms_activity_base_pull);
        TopNavigationBar t = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        // A missing isMyQuestions extra reads as false, which selects the answers mode.
        if (getIntent() != null) {
            isMyQuestions = getIntent().getExtras().getBoolean("isMyQuestions");
            if (isMyQuestions) {
                t.getTitleTextView().setText("我的问题");
            } else {
                t.getTitleTextView().setText("我的解答");
            }

        }
        t.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();

            }
        });

        // initView must run first, since initData needs the list view and mList it creates.
        initView();

        initData();

    }

    public void initView() {

        listViewMyQuestion = (PullListView) findViewById(R.id.pullListView);
        mRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout));
        mRefreshLayout.setOnRefreshListener(this);
        listViewMyQuestion.setOnItemClickListener(new itemOnClickListener());

        listViewMyQuestion.setDivider(null);
        // Created before initData so the adapter gets this same list instance.
        mList = new ArrayList<>();

    }

    public void initData() {
        if (isMyQuestions) {
            // The adapter flag is false for my questions and true for my answers; this activity is
            // also passed as the DeleteCombinePaper callback that onDelete implements.
            mAdapter = new QuestionListViewAdapter(this, mList, false, this);
        } else {
            mAdapter = new QuestionListViewAdapter(this, mList, true, this);
        }
        listViewMyQuestion.setAdapter(mAdapter);
        initListDataRequest(1);

    }

    /**
     * Opens the detail screen for a row with request code 0; the answer count comes from the
     * adapter when the row matches mAdapter.getPosition(), else from the item.
     */
    public class itemOnClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            QuestionAndAnswer q = mList.get(position);
            Intent toDetailActivity = new Intent(MyQuestionsAndAnswersActivity.this, MyQuestionDetailActivity.class);
            if (position == mAdapter.getPosition()) {
                toDetailActivity.putExtra("answerCount", mAdapter.getAnswerCount());
            } else {
                toDetailActivity.putExtra("answerCount", q.getAnswerCount());
            }
            toDetailActivity.putExtra("question", q);
            toDetailActivity.putExtra("position", position);
            startActivityForResult(toDetailActivity, 0);

        }

    }

    /**
     * 停止刷新
     */
    private void onLoad() {
        // Clears the loading flag and ends both the refresh and the load-more animation, whichever
        // one was running.
        isLoadingData = false;
        mRefreshLayout.refreshFinish(true);
        mRefreshLayout.loadMoreFinish(true);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        isLoadingData = true;
        initListDataRequest(LOAD_MORE_COMPLETE);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

        isLoadingData = true;
        initListDataRequest(REFRESH_COMPLETE);
    }

    /**
     * Builds the query for one page and sends it; requestType is one of the handler's case codes
     * and also decides the paging offset.
     */
    public void initListDataRequest(int requestType) {

        int lastCount = 0;
        // Only load-more uses an offset: with 20 items shown, lastCount is 20 and the server is
        // asked for the next pageSize items; refresh and first load start at 0.
        if (requestType == LOAD_MORE_COMPLETE) {
            lastCount = mList.size();
        }

        String paramsJson;
        if (isMyQuestions)//我的问题
        {
            // The JSON is built by string concatenation with single quotes and every value quoted
            // as text; my questions sends isOwn, my answers sends isAnswered.
            paramsJson = "{'operatorId':'" + RequestUtil.getRoleId() +
                    "','operatorType':'" + RequestUtil.getRoleType() +
                    "','lastCount':'" + lastCount + "',"
                    + "'pageSize':'" + pageSize + "'" //每次的请求加载为10
                    + ",'isOwn':'1'"
                    + "}";
        } else//我的解答
            paramsJson = "{'operatorId':'" + RequestUtil.getRoleId() +
                    "','operatorType':'" + RequestUtil.getRoleType() +
                    "','lastCount':'" + lastCount + "'"
                    + ",'pageSize':'" + pageSize + "'"
                    + ",'isAnswered':'1'"
                    + "}";
        // Turns the server reply into the Bundle the handler reads and stores the parsed questions
        // in tempArray.
        RequestUtil.ParseJsonInterfaceListener mListener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject object) throws Exception {

                Bundle bundle = new Bundle();

                // A tokenValid of "0" returns early with the flag and optional state text, without
                // touching tempArray.
                if (object.has("tokenValid") && "0".equals(object.getString("tokenValid"))) {
                    bundle.putBoolean("tokenValid", true);
                    if (object.has("state")) {
                        bundle.putString("state", object.getString("state"));
                    }
                    return bundle;
                }
                // A fresh list on each successful parse; a reply without "questions" yields an
                // empty list.
                tempArray = new ArrayList<>();
                if (object.has("questions")) {
                    JSONArray array = object.getJSONArray("questions");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject questionObject = array.getJSONObject(i);
                        QuestionAndAnswer q = new QuestionAndAnswer();
                        // Every field is required: a missing key makes getString or getInt throw a
                        // JSONException, which onParse passes on.
                        q.setContent(questionObject.getString("content"));
                        q.setCreateTime(questionObject.getString("createTime"));
                        q.setPicture(questionObject.getString("picture"));
                        q.setName(questionObject.getString("name"));
                        q.setQuestionId(questionObject.getInt("id"));
                        q.setAnswerCount(questionObject.getInt("answerCount"));
                        tempArray.add(q);
                    }
                }

                return bundle;
            }

        };

        // The token sent is the role's mobile number and the app token joined by an underscore.
        String token = RequestUtil.getRoleMobile(MyApplication.getInstance()) + "_" + MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWithToken(weakRequestHandler, "ttl/ask/question/find", paramsJson, "2_0_0",
                token, requestType, mListener);

    }

    /**
     * 弹出加载提示框
     */
    private void showProgressDialog() {
        // A new dialog is created on each call and stored so the dismiss codes can close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载,请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Asks for confirmation first; the delete request is sent only from onConfirm.
     */
    @Override
    public void onDelete(final int position) {

        MaterialConfirmtDialogUtil.showDialog(this, "删除问题", "您确定要删除该问题么？", "取消", "确定", new MaterialConfirmtDialogUtil.ConfirmListerner() {
            @Override
            public void onConfirm() {

                // The question id is read from mList when the user confirms, using the position
                // captured when onDelete was called.
                String params = "{'operatorId':'" + RequestUtil.getRoleId() + "','operatorType':'" + RequestUtil.getRoleType() + "','questionId':'" + mList.get(position).getQuestionId() + "'}";
                RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
                    @Override
                    public Bundle onParse(JSONObject object) throws Exception {

                        Bundle b = new Bundle();
                        if (object.has("tokenValid") && "0".equals(object.getString("tokenValid"))) {
                            b.putBoolean("tokenValid", true);
                            if (object.has("state")) {
                                b.putString("state", object.getString("state"));
                            }
                            return b;
                        }
                        // On success only the position is returned, for DELETE_COMPLETE to remove
                        // that row.
                        b.putInt("position", position);
                        return b;
                    }
                };

                String token = RequestUtil.getRoleMobile(MyApplication.getInstance()) + "_" + MyApplication.getInstance().getToken();
                RequestUtil.getRequestDataWithToken(weakRequestHandler, "ttl/ask/question/delete", params, "2_0_0",
                        token, DELETE_COMPLETE, listener);

            }

            @Override
            public void onCancel() {

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result code 10004 updates the row at the returned position with -1 as its answer count.
        if (resultCode == 10004) {
            int position = data.getExtras().getInt("position");
            mAdapter.updateItem(listViewMyQuestion, position, -1);
            setResult(RESULT_OK);
        } else if (resultCode == MyQuestionDetailActivity.RESULT_OK) {// 如果是解答页面有更新再更新我的问答页面
            int position = data.getExtras().getInt("position");
            int answerCount = data.getExtras().getInt("answerCount");
            mAdapter.updateItem(listViewMyQuestion, position, answerCount);
            setResult(RESULT_OK);
        }
    }

}
