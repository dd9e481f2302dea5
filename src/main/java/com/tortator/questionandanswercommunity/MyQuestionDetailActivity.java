/*
 * Activity that shows one question, passed in the launching intent, with its answers in a
 * pull-to-refresh list. onCreate reads the question, its list position and its answer count.
 * initView then wires the views, and initData fills the header and requests the first page.
 * Requests go out from initListDataRequest, onDelete and publisEvaluate; their parse callbacks
 * build a Bundle, plus a tempArray for lists, which handlerRequestResult applies by message code.
 * Evaluations change one visible row through the QuestionAndAnswerPartialUpdate callback, and
 * deletes or new answers set isUpdate so that leaving the page returns the new answer count.
 */
package com.tortator.questionandanswercommunity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.tortator.adapter.AnswerListViewAdapter;
import com.tortator.bean.QuestionAndAnswer;
import com.tortator.core.RequestUtil;
import com.tortator.testpaper.DeleteCombinePaper;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.activity.ImagePagerActivity;
import com.zalterix.moments.util.MaterialConfirmtDialogUtil;
import com.zalterix.moments.util.MaterialResultDialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 类说明:我的问题详情页面
 */
public class MyQuestionDetailActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshLayout.OnRefreshListener, DeleteCombinePaper, QuestionAndAnswerEvaluate, QuestionAndAnswerPartialUpdate.UpdateCallBack {
    private PullToRefreshLayout mRefreshLayout;
    private ImageView imgAnswer, imgQuestion;
    private PullListView listViewAnswer;
    private TextView txtQuestioner, txtQuestion, txtAnswerCount, txtTime;
    private AnswerListViewAdapter mAdapter;
    /**
     * Answers behind the adapter: replaced on load and refresh, appended on load more, and trimmed
     * on delete.
     */
    private List<QuestionAndAnswer> mList;
    private View headerView;
    private QuestionAndAnswer question;
    /**
     * True from a pull gesture until onLoad clears it.
     */
    private boolean isLoadingData = false;
    /**
     * Message codes: each request passes one of these as its type, and handlerRequestResult
     * switches on the same value.
     */
    private final int LOAD_COMPLETE = 1;
    private final int LOAD_MORE_COMPLETE = 2;
    /**
     * Rows asked for per request. A reply with at least this many rows enables pull-up for the
     * next page.
     */
    private int pageSize = 10;
    private static final int REFRESH_COMPLETE = 3;
    private static final int DELETE_COMPLETE = 4;
    /**
     * Result code sent back to the caller when answers were added or deleted. Inside this class it
     * hides the inherited Activity.RESULT_OK.
     */
    public static final int RESULT_OK = 10000 + 6;
    private static final int EVALUATE_USEFUL = 5;
    private static final int EVALUATE_USELESS = 6;

    private static final int FUNC_TYPE_ASSESS_ANSWER = 7;

    /**
     * 用于保存一个临时的question集合对象
     */
    List<QuestionAndAnswer> tempArray;

    /**
     * Answer count from the intent; it stays -1 only if no extras arrive. The header shows it, and
     * deletes and new answers adjust it.
     */
    private int answerCount = -1;
    /**
     * Row of the answer last evaluated. publisEvaluate sets it, and the handlers read it when the
     * reply arrives.
     */
    private int itemPosition = -1;

    /**
     * 记录问题在集合中的索引
     */
    private int questionPosition = 0;
    /**
     * 用于标记数据是否发生过修改
     */
    private boolean isUpdate = false;
    /**
     * 网络图片加载选项
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .displayer(new FadeInBitmapDisplayer(150)).build();

    /**
     * listView局部更新
     */
    private QuestionAndAnswerPartialUpdate partialUpdate;
    /**
     * 显示正在加载的提示框对象
     */
    private ProgressDialog progressDialog;


    /**
     * Handler passed to every RequestUtil call in this class.
     */
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    /**
     * Main-looper handler. A useful-evaluation message starts the partial row update for
     * itemPosition with the state in obj; a useless one shows an already-evaluated toast.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            switch (message.what) {
                case EVALUATE_USEFUL:
                    String result = (String) message.obj;
                    // 调用局部更新
                    partialUpdate.start(itemPosition, mList.get(itemPosition).getAnswerCount(), result);
                    break;
                case EVALUATE_USELESS:
                    Toast.makeText(MyQuestionDetailActivity.this, "您已经评价过了", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    /**
     * Applies request replies by message code. Each data case first checks the tokenValid flag set
     * by the parse callbacks. When that flag is true, it shows the server state or a default text
     * and calls MyApplication.tokenValid(), leaving the list untouched.
     */
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        Bundle data;
        switch (msg.what) {
            case LOAD_COMPLETE:
                data = msg.getData();
                if (data.getBoolean("tokenValid", false)) {
                    Toast.makeText(this, data.getString("state", "Token 失效，请重新登录"),
                            Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    // When parsed rows exist, they replace the list. tempArray is then reset so
                    // that a later message cannot apply the same rows again.
                    if (tempArray != null) {
                        mList.clear();
                        mList.addAll(tempArray);
                        mAdapter.notifyDataSetChanged();
                        tempArray = null;
                    }
                    onLoad();
                    int count = mList.size();
                    // A full first page suggests more rows exist: 10 rows with pageSize 10 enables
                    // pull-up, while 7 rows disables it.
                    if (mList.size() >= pageSize) {
                        listViewAnswer.setPullUpEnable(true);
                    } else {
                        listViewAnswer.setPullUpEnable(false);
                    }
                }
                break;
            case LOAD_MORE_COMPLETE:
                data = msg.getData();
                if (data.getBoolean("tokenValid", false)) {
                    Toast.makeText(this,data.getString("state", "Token 失效，请重新登录"), Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    if (tempArray != null) {
                        mList.addAll(tempArray);
                        mAdapter.notifyDataSetChanged();
                        // Scrolls to the old list size. For example, 10 rows plus 10 appended
                        // gives 20 - 10 = 10.
                        listViewAnswer.setSelection(mList.size() - tempArray.size());
                    }
                    onLoad();
                    // Pull-up stays on only when this page came back full.
                    if (tempArray != null && tempArray.size() >= pageSize) {
                        listViewAnswer.setPullUpEnable(true);
                    } else {
                        listViewAnswer.setPullUpEnable(false);
                    }
                }
                break;
            // Same handling as LOAD_COMPLETE, but for a pull-down refresh.
            case REFRESH_COMPLETE:
                data = msg.getData();
                if (data.getBoolean("tokenValid", false)) {
                    Toast.makeText(this,
                            data.getString("state", "Token 失效，请重新登录"),
                            Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    if (tempArray != null) {
                        mList.clear();
                        mList.addAll(tempArray);
                        mAdapter.notifyDataSetChanged();
                        tempArray = null;
                    }
                    onLoad();
                    int count = mList.size();
                    if (mList.size() >= pageSize) {
                        listViewAnswer.setPullUpEnable(true);
                    } else {
                        listViewAnswer.setPullUpEnable(false);
                    }
                }
                break;
            case DELETE_COMPLETE:
                data = msg.getData();
                if (data.getBoolean("tokenValid", false)) {
                    Toast.makeText(this,
                            data.getString("state", "Token 失效，请重新登录"),
                            Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    MaterialResultDialogUtil.showDialog(this, "我的回答删除成功", "确定");
                    // The server accepted the delete. The shown count drops by one, the row at the
                    // position stored by the parse step is removed, and the page is marked as
                    // changed for the caller.
                    answerCount--;
                    txtAnswerCount.setText(answerCount + "");
                    int position = msg.getData().getInt("position");
                    mList.remove(position);
                    mAdapter.notifyDataSetChanged();
                    isUpdate = true;
                }
                break;
            case FUNC_TYPE_ASSESS_ANSWER:
                data = msg.getData();
                if (data.getBoolean("tokenValid", false)) {
                    Toast.makeText(this,
                            data.getString("state", "Token 失效，请重新登录"),
                            Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    // result holds the evaluation state only when the server answered success. An
                    // empty result means failure, and the server state or a default text is shown
                    // instead.
                    String result = data.getString("result", "");
                    if (!TextUtils.isEmpty(result)) {
                        // partialUpdate has this activity as its callback, set in initView, so the
                        // visible row's counts can change without reloading the list.
                        partialUpdate.start(itemPosition, mList.get(itemPosition).getAnswerCount(), result);
                    } else {
                        Toast.makeText(this, data.getString("state", "操作失败..."), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Code 100 with obj 1 opens the progress dialog. Codes 600, 200 and 300 close it if
            // one was created.
            case 100:
                int code = (Integer) msg.obj;
                switch (code) {
                    case 1:
                        showProgressDialog();
                        break;
                }
                break;
            case 600:
                if (progressDialog != null) {
                    progressDialog.dismiss();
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
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qa_my_question_detail);
        // initData reads question from here, so the launching intent must carry it under
        // "question".
        if (getIntent().getExtras() != null) {
            question = (QuestionAndAnswer) getIntent().getExtras().get("question");
            questionPosition = getIntent().getExtras().getInt("position");
            answerCount = getIntent().getExtras().getInt("answerCount");
        }
        initView();
        initData();
    }

    public void initView() {
        // Registering this activity makes its update() method the target of partialUpdate's
        // callbacks.
        partialUpdate = QuestionAndAnswerPartialUpdate.getInstance();
        partialUpdate.setUpdateCallBack(this);
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors onBackPressed. The count is parsed back from the header text, and the
                // result is set only if answers were added or deleted.
                Intent data=new Intent();
                data.putExtra("answerCount", Integer.valueOf(txtAnswerCount.getText().toString()));
                data.putExtra("position",questionPosition);
                if(isUpdate){
                    setResult(RESULT_OK,data);
                }
                finish();
            }
        });
        listViewAnswer = (PullListView) findViewById(R.id.pullListView);
        imgAnswer = (ImageView) findViewById(R.id.img_answer);
        mRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout));
        mRefreshLayout.setOnRefreshListener(this);
        imgAnswer.setOnClickListener(this);
        listViewAnswer.setDivider(null);
        // The list is created here so that initData can hand the same instance to the adapter.
        mList = new ArrayList<>();
    }

    public void initData() {
        mAdapter = new AnswerListViewAdapter(this, mList, this, this, listViewAnswer);

        headerView = LayoutInflater.from(this).inflate(R.layout.en_myquestion_detail_head, null);
        // The adapter is detached before addHeaderView and attached again afterwards, so the
        // header is added while no adapter is set.
        listViewAnswer.setAdapter(null);
        listViewAnswer.addHeaderView(headerView);
        listViewAnswer.setAdapter(mAdapter);
        txtQuestioner = (TextView) headerView.findViewById(R.id.txt_questioner);
        txtQuestion = (TextView) headerView.findViewById(R.id.txt_question);
        txtAnswerCount = (TextView) headerView.findViewById(R.id.txt_answer_count);
        txtTime = (TextView) headerView.findViewById(R.id.txt_time);
        imgQuestion = (ImageView) headerView.findViewById(R.id.img_question);
        // A null picture leaves the image view as laid out, and an empty one hides it. Otherwise
        // the image is loaded, and a tap opens it in ImagePagerActivity as a one-image list at
        // index 0.
        final String url = question.getPicture();
        if (url != null) {
            if (url.equals("")) {
                imgQuestion.setVisibility(View.GONE);
            } else {
                imgQuestion.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(url, imgQuestion, options);
                imgQuestion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArrayList<String> imageUrls = new ArrayList<String>();
                        imageUrls.add(url);
                        Intent intent = new Intent(MyQuestionDetailActivity.this, ImagePagerActivity.class);
                        intent.putExtra("image_urls", imageUrls);
                        intent.putExtra("image_index", 0);
                        startActivity(intent);
                    }
                });
            }
        }
        txtQuestioner.setText(question.getName());
        txtQuestion.setText(question.getContent());
        txtAnswerCount.setText(answerCount + "");
        txtTime.setText(question.getCreateTime());

        // First page request; LOAD_COMPLETE handles the reply.
        initListDataRequest(LOAD_COMPLETE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_answer:
                Intent intent = new Intent(this, QuestionAndAnswerActivity.class);
                intent.putExtra("isQuestion", false);
                intent.putExtra("questionId", question.getQuestionId());
                // Opens QuestionAndAnswerActivity to answer this question, with isQuestion false.
                // A RESULT_OK reply from it is handled in onActivityResult.
                startActivityForResult(intent, 0);
                break;
        }
    }


    /**
     * Ends both pull gestures and clears the loading flag. The list cases call it after each reply
     * whose token was accepted.
     */
    private void onLoad() {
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
     * Requests one page of answers. For LOAD_MORE_COMPLETE, lastCount is the current list size, so
     * with 10 rows loaded the server is asked for rows after 10; other types start at 0. type is
     * handed to RequestUtil and matches the case in handlerRequestResult that applies the reply.
     */
    public void initListDataRequest(int type) {
        int lastCount = 0;
        if (type == LOAD_MORE_COMPLETE) {
            lastCount = mList.size();
        }
        // Request body as a single-quoted JSON-style string carrying the operator, the question
        // id, the paging offset and the page size.
        String params = "{'operatorId':'" + RequestUtil.getRoleId() + "',"
                + "'operatorType':'" + RequestUtil.getRoleType() + "',"
                + "'questionId':'" + question.getQuestionId() + "',"
                + "'lastCount':'" + lastCount + "',"
                + "'pageSize':'" + pageSize + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle data = new Bundle();
                // A server tokenValid of "0" is stored as tokenValid true in the bundle, and
                // handlerRequestResult reports it with a token-invalid toast.
                if (jsonObject.has("tokenValid")
                        && "0".equals(jsonObject.getString("tokenValid"))) {
                    data.putBoolean("tokenValid", true);
                    if (jsonObject.has("state")) {
                        data.putString("state", jsonObject.getString("state"));
                    }
                    return data;
                }
                // tempArray is rebuilt for each reply. A reply without answers yields an empty
                // list, which empties mList on load or refresh.
                tempArray = new ArrayList<>();
                if (jsonObject.has("answers")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("answers");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // Each field is read with getString or getInt, so a missing key throws
                        // JSONException out of onParse before the row is added.
                        QuestionAndAnswer question = new QuestionAndAnswer();
                        question.setContent(object.getString("content"));
                        question.setCreateTime(object.getString("createTime"));
                        question.setPicture(object.getString("picture"));
                        question.setName(object.getString("name"));
                        question.setAvatar(object.getString("head"));
                        question.setUsefulCount(object.getInt("usefulCount"));
                        question.setUselessCount(object.getInt("uselessCount"));
                        question.setIsOwn(object.getInt("isOwn"));
                        question.setAnswerId(object.getInt("id"));
                        tempArray.add(question);
                    }
                }
                return data;
            }
        };
        // Token string made of the role mobile and the app token, joined by an underscore.
        String token = RequestUtil.getRoleMobile(MyApplication.getInstance()) + "_" + MyApplication
                .getInstance().getToken();
        RequestUtil.getRequestDataWithToken(weakRequestHandler,
                "ttl/ask/answer/find", params, "2_0_0", token, type, listener);
    }

    /**
     * Creates a new dialog on each call; the field keeps only the latest one for dismissal.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载,请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code that returns QuestionAndAnswerActivity.RESULT_OK is treated as a new
        // answer. The first page is reloaded, the count goes up by one, and the page is marked as
        // changed.
        if (resultCode == QuestionAndAnswerActivity.RESULT_OK) {
            initListDataRequest(LOAD_COMPLETE);
            answerCount++;
            txtAnswerCount.setText(answerCount + "");
            isUpdate = true;
        }
    }

    /**
     * Asks for confirmation, then deletes the answer at position. The parse step stores that same
     * position so that DELETE_COMPLETE removes the matching row.
     */
    @Override
    public void onDelete(final int position) {
        MaterialConfirmtDialogUtil.showDialog(this, "删除我的回答",
                "您确定要删除该回答么？", "取消", "确定", new MaterialConfirmtDialogUtil.ConfirmListerner() {
                    @Override
                    public void onConfirm() {
                        String params = "{'operatorId':'" + RequestUtil.getRoleId() + "',"
                                + "'operatorType':'" + RequestUtil.getRoleType() + "',"
                                + "'answerId':'" + mList.get(position).getAnswerId() + "'}";
                        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
                            @Override
                            public Bundle onParse(JSONObject jsonObject) throws Exception {
                                Bundle data = new Bundle();
                                if (jsonObject.has("tokenValid")
                                        && "0".equals(jsonObject.getString("tokenValid"))) {
                                    data.putBoolean("tokenValid", true);
                                    if (jsonObject.has("state")) {
                                        data.putString("state", jsonObject.getString("state"));
                                    }
                                    return data;
                                }
                                data.putInt("position", position);
                                return data;
                            }
                        };
                        String token = RequestUtil.getRoleMobile(MyApplication.getInstance
                                ()) + "_" + MyApplication.getInstance().getToken();
                        RequestUtil.getRequestDataWithToken(weakRequestHandler,
                                "ttl/ask/answer/delete", params, "2_0_0", token,
                                DELETE_COMPLETE, listener);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }


    /**
     * Sends a useful or useless vote for the answer at position. itemPosition is stored first
     * because the reply handler reads the field, not this argument.
     */
    @Override
    public void publisEvaluate(final int position, final String state) {
        itemPosition = position;
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle data = new Bundle();
                if (jsonObject.has("tokenValid")
                        && "0".equals(jsonObject.getString("tokenValid"))) {
                    data.putBoolean("tokenValid", true);
                    if (jsonObject.has("state")) {
                        data.putString("state", jsonObject.getString("state"));
                    }
                    return data;
                }
                if (jsonObject.has("state")) {
                    data.putString("state", jsonObject.getString("state"));
                }
                // The passed state is returned as result only when the server replies success.
                // result is read with getString, so a reply without that key throws.
                if ("success".equals(jsonObject.getString("result"))) {
                    data.putString("result", state);
                }
                return data;
            }
        };
        String params = "{'operatorId':'" + RequestUtil.getRoleId() + "',"
                + "'operatorType':'" + RequestUtil.getRoleType() + "',"
                + "'answerId':'" + mList.get(position).getAnswerId() + "',"
                + "'isUseful':'" + state + "'}";
        String token = RequestUtil.getRoleMobile(MyApplication.getInstance()) + "_" + MyApplication
                .getInstance().getToken();
        RequestUtil.getRequestDataWithToken(weakRequestHandler,
                "ttl/ask/answer/used/add",
                params, "2_0_0", token, FUNC_TYPE_ASSESS_ANSWER, listener);
    }

    @Override
    public void update(int itemPositionTemp, int answerCount, String state) {
        if (listViewAnswer != null) {
            int visiblePosition = listViewAnswer.getFirstVisiblePosition();
            // 列表含有一个头部视图，行的位置需加 1; the child index is that position less the first
            // visible one. For example, item 5 with first visible 3 gives child 3.
            int offset = itemPositionTemp + 1 - visiblePosition;
            int count = listViewAnswer.getChildCount();
            if (offset >= 0 && offset < count) {
                AnswerListViewAdapter.ViewHolder holder = (AnswerListViewAdapter
                        .ViewHolder) listViewAnswer.getChildAt(offset).getTag();
                if (state.equals("1")) {
                    holder.getTxtPraiseCount().setText(mList.get(itemPositionTemp).getUsefulCount() + 1 + "");
                    mList.get(itemPositionTemp).setUsefulCount((mList.get(itemPositionTemp).getUsefulCount() + 1));
                } else {
                    holder.getTxtUselessCount().setText(mList.get(itemPositionTemp).getUselessCount() + 1 + "");
                    mList.get(itemPositionTemp).setUselessCount((mList.get(itemPositionTemp).getUselessCount() + 1));
                }
            }
        }
    }


    /**
     * Returns the header's answer count and the question's list position to the caller. RESULT_OK
     * is set only when isUpdate is true; otherwise no result is set here.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("answerCount", Integer.valueOf(txtAnswerCount.getText().toString()));
        data.putExtra("position", questionPosition);
        if (isUpdate) {
            setResult(RESULT_OK, data);
        }
        super.onBackPressed();
    }
}
