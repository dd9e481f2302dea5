/*
 * Shows a paged list of student questions, lets the user search it, and opens screens for asking,
 * viewing and answering questions. initData and the pull-to-refresh callbacks call
 * initListDataRequest or initListDataRequestSearch. Each of these builds a query, tags it with one
 * of the load constants and passes a parser that fills tempArray or tempArraySearch.
 * handlerRequestResult then switches on that tag, copies the parsed rows into mList or
 * searchQuestions, rebuilds the adapter and decides whether pulling up for more stays enabled. The
 * isSearch flag is set by the keyboard Enter key and cleared by the cancel button, and it decides
 * which list and which request the refresh callbacks use.
 */
package com.tortator.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.gartatra.util.ServerToast;
import com.tortator.adapter.QuestionListViewAdapter;
import com.tortator.bean.QuestionAndAnswer;
import com.tortator.core.RequestUtil;
import com.tortator.questionandanswercommunity.MyQuestionDetailActivity;
import com.tortator.questionandanswercommunity.MyQuestionsAndAnswersActivity;
import com.tortator.questionandanswercommunity.QuestionAndAnswerActivity;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The screen reports page statistics through AppStatistics and receives its own clicks and
 * pull-to-refresh callbacks, so the listeners wired in initView route back to this instance.
 */
public class QuestionAndAnswerStuActivity extends BaseActivity implements
        View.OnClickListener, PullToRefreshLayout.OnRefreshListener,AppStatistics {
    private TextView txtMyQuestion, txtMyAnswer, txtAsk, txtAskQuestion;
    private LinearLayout linearLayoutSelect;
    private Button btnCancle;
    private ImageView btnTopBarLeft;
    private EditText edtSearchContent;
    private ImageView imgSearch, imgNoData;
    private PullListView listViewQuestion;
    private PullToRefreshLayout mRefreshLayout;
    private LinearLayout linearLayoutAskQuestion, linearLayoutMyQuestion,
            linearLayoutMyAnswer;
    private View line, line1;
    private ProgressDialog progressDialog;
    /**
     * Full question list shown outside search mode; a first load or refresh clears and refills it,
     * and load-more appends to it.
     */
    private List<QuestionAndAnswer> mList;
    /**
     * Search results; while this list has rows, item clicks read from it instead of mList, so the
     * cancel button empties it to switch back.
     */
    private List<QuestionAndAnswer> searchQuestions;
    private QuestionListViewAdapter mAdapter;
    /**
     * REFRESH_COMPLETE and REFRESH_COMPLETE_SEARCH are handled like first loads: the list is
     * replaced, not appended to.
     */
    private static final int REFRESH_COMPLETE = 3;
    private static final int REFRESH_COMPLETE_SEARCH = 7;

    /**
     * 判断是否正在刷新数据
     */
    private boolean isLoadingData = false;
    /**
     * 预设变量
     */
    private final int LOAD_COMPLETE = 1;
    /**
     * These tags tell the handler whether to replace or append and which list to use. Their values
     * must stay distinct from each other, from 3 and 7, and from the codes 100, 200, 300 and 600
     * that handlerRequestResult also switches on.
     */
    private final int LOAD_COMPLETE_SEARCH = 5;
    private final int LOAD_MORE_COMPLETE = 2;
    private final int LOAD_MORE_COMPLETE_SEARCH = 6;
    private final int SEARCH_START = 4;
    
    /**
     * Hint text with the search icon drawn over its first tab character; it is put back into the
     * search box whenever search is cancelled.
     */
    private SpannableString mSp;

    /**
     * Page size sent with every request and the threshold for pull-up. A page shorter than this is
     * taken as the last one, e.g. 7 rows back with pageSize 10 turns pull-up off.
     */
    private int pageSize = 10;

    
    /**
     * 辅助类
     */
    HomePageHelper helper; 
    /**
     * The handler and helper are created in the constructor, before onCreate, so statsSend in
     * onCreate and every later request can use them; the helper is given the same
     * weakRequestHandler.
     */
    public   QuestionAndAnswerStuActivity(){ 
        super();  
        weakRequestHandler = new WeakRequestHandler(QuestionAndAnswerStuActivity.this);
        helper= new HomePageHelper(weakRequestHandler, QuestionAndAnswerStuActivity.this); 
    } 
   
    /**
     * The superclass sees every message first, then the switch acts on its what value. Each load
     * case checks the tokenValid flag the parser stored. When it is set, a toast shows the
     * server's state text or a default, the application's tokenValid is called, and the lists are
     * left untouched.
     */
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            // A 100 message whose obj is the Integer 1 opens the loading dialog; obj must be an
            // Integer here or the cast throws.
            case 100:
                    if (((Integer) msg.obj).intValue() == 1) {
                        showProgressDialog();
                    }
                break;
            // Codes 200, 600 and 300 only close the dialog, and only if one was ever created.
            case 200:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            case 600:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            case 300:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            // A first load and a pull-down refresh share this branch because both replace mList
            // with the freshly parsed page.
            case REFRESH_COMPLETE:
            case LOAD_COMPLETE:
                Bundle data = msg.getData();
                if (data.getBoolean("tokenValid", false)) {
                    Toast.makeText(
                            this,
                            data.getString("state",
                                    "Token 失效，请重新登录"),
                            Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    // When tempArray is null the current rows are kept. It is set back to null
                    // after copying, so the same page is not applied again.
                    if (tempArray != null) {
                        mList.clear();
                        mList.addAll(tempArray);
                        // A new adapter is built over mList each time, which also replaces any
                        // search adapter still attached to the list view.
                        mAdapter = new QuestionListViewAdapter(this, mList,
                                true,null);
                        listViewQuestion.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        tempArray = null;
                    }
                    onLoad();
                    if (mList.size() >= 0) {
                        Log.i("全部问题数量：", "" + mList.size());
                    }
                    // Pull-up stays on only when at least one full page is shown: 10 rows with
                    // pageSize 10 enable it, 9 rows disable it.
                    if (mList.size() >= pageSize) {
                        listViewQuestion.setPullUpEnable(true);
                    } else {
                        listViewQuestion.setPullUpEnable(false);
                    }
                }

                break;
            // On a first search, a non-empty result shows the list and hides the empty image and
            // the ask prompt. An empty result hides the list and shows the prompt with its
            // clickable ask link.
            case LOAD_COMPLETE_SEARCH:
                Bundle dataSearch = msg.getData();
                if (dataSearch.getBoolean("tokenValid", false)) {
                    Toast.makeText(
                            this,
                            dataSearch.getString("state",
                                    "Token 失效，请重新登录"),
                            Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    if (tempArraySearch != null && tempArraySearch.size() > 0) {
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        imgNoData.setVisibility(View.GONE);
                        txtAsk.setVisibility(View.GONE);
                        searchQuestions.clear();
                        searchQuestions.addAll(tempArraySearch);
                        mAdapter = new QuestionListViewAdapter(this,
                                searchQuestions, true,null);
                        listViewQuestion.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        tempArray = null;
                    } else {
                        imgNoData.setVisibility(View.VISIBLE);
                        txtAsk.setVisibility(View.VISIBLE);
                        mRefreshLayout.setVisibility(View.GONE);
                        line1.setVisibility(View.GONE);
                    }
                    onLoad();
                    if (searchQuestions.size() >= 0) {
                        Log.i("全部问题数量：", "" + mList.size());
                    }
                    if (searchQuestions.size() >= pageSize) {
                        listViewQuestion.setPullUpEnable(true);
                    } else {
                        listViewQuestion.setPullUpEnable(false);
                    }
                }
                break;
            // Load-more appends the new page to mList and scrolls so the first new row is at the
            // top. With 10 rows shown and 10 fetched, mList holds 20 and setSelection(10) puts the
            // eleventh row first.
            case LOAD_MORE_COMPLETE:
                Bundle data1 = msg.getData();
                if (data1.getBoolean("tokenValid", false)) {
                    Toast.makeText(
                            this,
                            data1.getString("state",
                                    "Token 失效，请重新登录"),
                            Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    if (tempArray != null) {
                        mList.addAll(tempArray);
                        mAdapter = new QuestionListViewAdapter(this, mList,
                                true,null);
                        listViewQuestion.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        listViewQuestion.setSelection(mList.size()
                                - tempArray.size());
                    }
                    onLoad();
                    // Here pull-up depends on the size of the new page alone, not the whole list.
                    // A 4-row page ends further loading even when mList already holds 24.
                    if (tempArray != null && tempArray.size() >= pageSize) {
                        listViewQuestion.setPullUpEnable(true);
                        Log.i("全部问题数量：", "" + mList.size());
                    } else {
                        listViewQuestion.setPullUpEnable(false);
                        Log.i("全部问题数量：", "" + mList.size());
                    }
                }

                break;
            // Same as load-more, applied to searchQuestions; an empty page adds nothing and
            // disables pull-up.
            case LOAD_MORE_COMPLETE_SEARCH:
                Bundle dataSearch1 = msg.getData();
                if (dataSearch1.getBoolean("tokenValid", false)) {
                    Toast.makeText(
                            this,
                            dataSearch1.getString("state",
                                    "Token 失效，请重新登录"),
                            Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    if (tempArraySearch != null && tempArraySearch.size() > 0) {
                        searchQuestions.addAll(tempArraySearch);
                        mAdapter = new QuestionListViewAdapter(this,
                                searchQuestions, true,null);
                        listViewQuestion.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        listViewQuestion.setSelection(searchQuestions.size()
                                - tempArraySearch.size());
                    }
                    onLoad();
                    if (tempArraySearch != null
                            && tempArraySearch.size() >= pageSize) {
                        listViewQuestion.setPullUpEnable(true);
                        Log.i("全部问题数量：", "" + searchQuestions.size());
                    } else {
                        listViewQuestion.setPullUpEnable(false);
                        Log.i("全部问题数量：", "" + searchQuestions.size());
                    }
                }

                break;
            // A pull-down during search repeats the search from offset 0. Like the first search,
            // it replaces the results or shows the empty prompt.
            case REFRESH_COMPLETE_SEARCH:
                Bundle dataRefreshSearch = msg.getData();
                if (dataRefreshSearch.getBoolean("tokenValid", false)) {
                    Toast.makeText(
                            this,
                            dataRefreshSearch.getString("state",
                                    "Token 失效，请重新登录"),
                            Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                } else {
                    if (tempArraySearch != null && tempArraySearch.size() > 0) {
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        imgNoData.setVisibility(View.GONE);
                        txtAsk.setVisibility(View.GONE);
                        searchQuestions.clear();
                        searchQuestions.addAll(tempArraySearch);
                        mAdapter = new QuestionListViewAdapter(this,
                                searchQuestions, true,null);
                        listViewQuestion.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        tempArray = null;
                    } else {
                        imgNoData.setVisibility(View.VISIBLE);
                        txtAsk.setVisibility(View.VISIBLE);
                        mRefreshLayout.setVisibility(View.GONE);
                        line1.setVisibility(View.GONE);
                    }
                    onLoad();
                    if (searchQuestions.size() >= 0) {
                        Log.i("全部问题数量：", "" + searchQuestions.size());
                    }
                    if (searchQuestions.size() >= pageSize) {
                        listViewQuestion.setPullUpEnable(true);
                    } else {
                        listViewQuestion.setPullUpEnable(false);
                    }
                }
                break;

        }
    }

    /**
     * The layout must be set before initView looks up views. initView must run before initData,
     * because initData attaches an adapter to listViewQuestion.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qa_activity_stu);
        // Reports the page view through helper as soon as the screen is created.
        statsSend(); 
        initView();
        initData();
    }

    /**
     * Looks up views and wires listeners. The search box doubles as a button that switches the
     * header into search mode, and Enter in it starts the search.
     */
    public void initView() {
        imgNoData = (ImageView) findViewById(R.id.img_no_data);
        btnCancle = (Button) findViewById(R.id.btn_cancel);
        edtSearchContent = (EditText) findViewById(R.id.editText);
        imgSearch = (ImageView) findViewById(R.id.img_search);
        linearLayoutAskQuestion = (LinearLayout) findViewById(R.id.ly_ask_question);
        linearLayoutMyQuestion = (LinearLayout) findViewById(R.id.ly_my_question);
        linearLayoutMyAnswer = (LinearLayout) findViewById(R.id.ly_my_answer);
        linearLayoutSelect = (LinearLayout) findViewById(R.id.ly_select);
        listViewQuestion = (PullListView) findViewById(R.id.pullListView);
        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
        mRefreshLayout.setOnRefreshListener(this);
        line = (View) findViewById(R.id.line);
        line1 = (View) findViewById(R.id.line1);
        txtAsk = (TextView) findViewById(R.id.txt_ask);
        // The clickable span covers indices 11 and 12, the two characters before the final one.
        // LinkMovementMethod is needed for the span to receive clicks, and the transparent
        // highlight hides the tap background.
        SpannableString span = new SpannableString("暂时木有要找的内容，去提问吧");
        span.setSpan(new noLineClickSpan(), 11, 13,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        txtAsk.setText(span);
        txtAsk.setMovementMethod(LinkMovementMethod.getInstance());
        txtAsk.setHighlightColor(getResources().getColor(R.color.transparent));
        btnTopBarLeft = (ImageView) findViewById(R.id.btnTopBarLeft);
        mSp = new SpannableString("\t\t搜索"); 
        MyIm span1 = new MyIm(this,R.drawable.en_icon_search);// 创建一个居中显示搜索图标的ImageSpan
        mSp.setSpan(span1, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 将图片放到0和1之间，1的位置不放置，这样字符“搜索”就在图片后面了
        edtSearchContent.setText(mSp);
        // The cursor is hidden while the box shows the hint so it reads as a button; the editText
        // click case shows it again.
        edtSearchContent.setCursorVisible(false);
        edtSearchContent.setOnClickListener(this);
        edtSearchContent.setOnKeyListener(new View.OnKeyListener() { 
            public boolean onKey(View v, int keyCode, KeyEvent event) { 
              // Only the Enter key is consumed; returning false for other keys lets normal typing
              // reach the box.
              if ( keyCode == KeyEvent.KEYCODE_ENTER ) { 
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
                imm.hideSoftInputFromWindow(getCurrentFocus() 
                        .getWindowToken(),  
                        InputMethodManager.HIDE_NOT_ALWAYS); 
                // isSearch must be set before the request so that later refresh and load-more
                // gestures go to the search endpoint.
                isSearch=true;
                initListDataRequestSearch(LOAD_COMPLETE_SEARCH);
                return true; 
              } else { 
              return false; 
              } 
            } 
          }); 

        btnCancle.setOnClickListener(this);
        btnTopBarLeft.setOnClickListener(this);
        linearLayoutAskQuestion.setOnClickListener(this);
        linearLayoutMyQuestion.setOnClickListener(this);
        linearLayoutMyAnswer.setOnClickListener(this);
        txtMyQuestion = (TextView) findViewById(R.id.txt_my_question);
        txtMyAnswer = (TextView) findViewById(R.id.txt_my_answer);
        txtAskQuestion = (TextView) findViewById(R.id.txt_ask_question);
        txtAskQuestion.getPaint().setFakeBoldText(true);
        txtMyQuestion.getPaint().setFakeBoldText(true);
        txtMyAnswer.getPaint().setFakeBoldText(true);
        listViewQuestion.setOnItemClickListener(new itemOnClickListener());
        listViewQuestion.setDivider(null);
    }

    /**
     * 下拉控件加载完成时调用
     */
    private void onLoad() {
        // Runs after every load result, whichever gesture started it: it clears isLoadingData and
        // finishes both the refresh and the load-more indicators.
        isLoadingData = false;
        mRefreshLayout.refreshFinish(true);
        mRefreshLayout.loadMoreFinish(true);
    }

    /**
     * Both lists start empty, and an empty adapter is attached so the list view has one before the
     * first page arrives; the first request then asks for offset 0.
     */
    public void initData() {
        searchQuestions = new ArrayList<QuestionAndAnswer>();
        mList = new ArrayList<QuestionAndAnswer>();
        mAdapter = new QuestionListViewAdapter(this, mList,true, null);
        listViewQuestion.setAdapter(mAdapter);
        initListDataRequest(LOAD_COMPLETE);
    }

    /**
     * Handles the back button, cancel, the search box and the three header actions. Child screens
     * here start with request code 0, and their results come back through onActivityResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTopBarLeft:
                // statsUpdate runs before finish, as it does in onBackPressed, so both ways of
                // leaving close the statistics record.
                statsUpdate();
                this.finish();
                break;
            // Cancel leaves search mode without a request. It reattaches mList as it was before
            // the search, recomputes pull-up from its size, and restores the header, hint and list
            // visibility.
            case R.id.btn_cancel:
                isSearch=false;
                searchQuestions.clear(); 
                mAdapter = new QuestionListViewAdapter(this, mList,true, null);
                listViewQuestion.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                if (mList.size() >= pageSize) {
                    listViewQuestion.setPullUpEnable(true);
                } else {
                    listViewQuestion.setPullUpEnable(false);
                }
                btnTopBarLeft.setVisibility(View.VISIBLE);
                imgSearch.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
                imm.hideSoftInputFromWindow(getCurrentFocus() 
                        .getWindowToken(),  
                        InputMethodManager.HIDE_NOT_ALWAYS); 
                edtSearchContent.setText(mSp);
                edtSearchContent.setGravity(Gravity.CENTER);
                edtSearchContent.setCursorVisible(false);
                imgNoData.setVisibility(View.GONE);
                txtAsk.setVisibility(View.GONE);
                btnCancle.setVisibility(View.INVISIBLE);
                linearLayoutSelect.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                line1.setVisibility(View.VISIBLE);
                mRefreshLayout.setVisibility(View.VISIBLE); 
                break;
            // Tapping the box enters search mode: the hint is cleared for typing, and the header
            // actions and list stay hidden until a search result arrives.
            case R.id.editText:
                btnTopBarLeft.setVisibility(View.GONE);
                imgSearch.setVisibility(View.VISIBLE);
                 edtSearchContent.setGravity(Gravity.LEFT
                			| Gravity.CENTER_VERTICAL);
                edtSearchContent.setCursorVisible(true);
                edtSearchContent.setText("");
                btnCancle.setVisibility(View.VISIBLE);
                linearLayoutSelect.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                mRefreshLayout.setVisibility(View.GONE);
                break;
            // This entry and the ask link in txtAsk start the same activity with isQuestion true.
            case R.id.ly_ask_question:
                Intent intent = new Intent(this, QuestionAndAnswerActivity.class);
                intent.putExtra("isQuestion", true);
            
                startActivityForResult(intent, 0);
                break;
            // Both entries open the same activity; the isMyQuestions extra is true for the
            // my-question entry and false for the my-answer entry.
            case R.id.ly_my_question:
                Intent myQuestionIntent = new Intent(this, MyQuestionsAndAnswersActivity.class);
                myQuestionIntent.putExtra("isMyQuestions", true);
                startActivityForResult(myQuestionIntent, 0);
                break;
            case R.id.ly_my_answer:
                Intent myAnswerIntent = new Intent(this, MyQuestionsAndAnswersActivity.class);
                myAnswerIntent.putExtra("isMyQuestions", false);
                startActivityForResult(myAnswerIntent, 0);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * isLoadingData is set here and cleared in onLoad; isSearch decides whether the next page
     * comes from the search endpoint or the plain list.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        isLoadingData = true; 
        if(isSearch){
            //搜索请求
            initListDataRequestSearch(LOAD_MORE_COMPLETE_SEARCH);
        }else {
            //普通请求 
            initListDataRequest(LOAD_MORE_COMPLETE);
        }
    }

    /**
     * Pull-down reloads from offset 0 using the current mode's refresh tag, so the handler
     * replaces the list rather than appending to it.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        isLoadingData = true; 
        if(isSearch){
            initListDataRequestSearch(REFRESH_COMPLETE_SEARCH);
        }else {
            initListDataRequest(REFRESH_COMPLETE);
        }
    }

    /**
     * Parsed page handed from the parser in initListDataRequest to handlerRequestResult; null
     * means there is nothing new to apply.
     */
    List<QuestionAndAnswer> tempArray;
    /**
     * Same hand-off for search requests.
     */
    List<QuestionAndAnswer> tempArraySearch;
    private Boolean isSearch = false;
	/**
	 * Passed to every list request and to the helper.
	 */
	WeakRequestHandler weakRequestHandler;

    /**
     * lastCount is the offset: 0 for a first load or refresh, and the current mList size for
     * load-more. With 20 rows shown, the request carries lastCount 20 and pageSize 10.
     */
    public void initListDataRequest(int type) {
        int lastCount = 0;
        if (type == LOAD_MORE_COMPLETE) {
            lastCount = mList.size();
        }
        RequestUtil.ParseJsonInterfaceListener mParseJsonListener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                Bundle bundle = new Bundle();
                // A tokenValid value of "0" stops parsing early: the bundle carries the flag and
                // any state text, and tempArray is left as it was.
                if (json.has("tokenValid")) {
                    String tokenValid = json.getString("tokenValid");
                    if ("0".equals(tokenValid)) {
                        bundle.putBoolean("tokenValid", true);
                        if (json.has("state")) {
                            bundle.putString("state", json.getString("state"));
                        }
                        return bundle;
                    }
                }
                // A fresh list is made on each normal parse. A response without "questions"
                // therefore yields an empty list rather than null, which empties mList on a first
                // load and turns off pull-up on load-more.
                tempArray = new ArrayList<QuestionAndAnswer>();
                if (json.has("questions")) {
                    JSONArray jArray = json.getJSONArray("questions");
                    for (int j = 0; j < jArray.length(); j++) {
                        JSONObject questionJson = jArray.getJSONObject(j);
                        QuestionAndAnswer info = new QuestionAndAnswer();
                        // Each question needs all six fields. A missing one makes getString or
                        // getInt throw, and the rest of the array is not read.
                        info.setContent(questionJson.getString("content"));
                        info.setCreateTime(questionJson.getString("createTime"));
                        info.setPicture(questionJson.getString("picture"));
                        info.setName(questionJson.getString("name"));
                        info.setQuestionId(questionJson.getInt("id")); 
                        info.setAnswerCount(questionJson.getInt("answerCount"));
                        tempArray.add(info);
                    }
                }

                return bundle;
            }

        };
        // The body is a JSON-style string with single-quoted values; the numbers are sent as
        // quoted strings and isOwn is sent as '0'.
        String message = "{'operatorId':'" + RequestUtil.getRoleId()
                + "','operatorType':'" + RequestUtil.getRoleType()
                + "','lastCount':'" + lastCount + "',"
                + "'pageSize':'" + pageSize + "','isOwn':'0'}";
        // The access token joins the role's mobile value and the stored token with an underscore.
        String accessToken = RequestUtil.getRoleMobile(MyApplication.getInstance()) +
           			 "_"+MyApplication.getInstance().getToken();
        // The type argument is one of the tags that handlerRequestResult switches on.
        RequestUtil.getRequestDataWithToken(weakRequestHandler,
                "ttl/ask/question/find", message,
                "2_0_0", accessToken, type,
                mParseJsonListener);
    }

    /**
     * Mirrors initListDataRequest for the search endpoint: lastCount comes from searchQuestions,
     * and the parsed page goes to tempArraySearch.
     */
    public void initListDataRequestSearch(int type) {

        int lastCount = 0;
        if (type == LOAD_MORE_COMPLETE_SEARCH) {
            lastCount = searchQuestions.size();
        }
        RequestUtil.ParseJsonInterfaceListener mParseJsonListener = new RequestUtil.ParseJsonInterfaceListener() {

            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                Bundle bundle = new Bundle();
                if (json.has("tokenValid")) {
                    String tokenValid = json.getString("tokenValid");
                    if ("0".equals(tokenValid)) {
                        bundle.putBoolean("tokenValid", true);
                        if (json.has("state")) {
                            bundle.putString("state", json.getString("state"));
                        }
                        return bundle;
                    }
                }
                tempArraySearch = new ArrayList<QuestionAndAnswer>();
                if (json.has("questions")) {
                    JSONArray jArray = json.getJSONArray("questions");
                    for (int j = 0; j < jArray.length(); j++) {
                        JSONObject questionJson = jArray.getJSONObject(j);
                        QuestionAndAnswer info = new QuestionAndAnswer();
                        info.setContent(questionJson.getString("content"));
                        info.setCreateTime(questionJson.getString("createTime"));
                        info.setPicture(questionJson.getString("picture"));
                        info.setName(questionJson.getString("name"));
                        info.setQuestionId(questionJson.getInt("id")); 
                        info.setAnswerCount(questionJson.getInt("answerCount"));
                        tempArraySearch.add(info);
                    }
                }

                return bundle;
            }

        };
        // Backslashes and single and double quotes are removed because the keyword is spliced
        // directly into the quoted request string. For example, a typed it's is sent as its.
        String keyword = edtSearchContent.getText().toString().trim();
        if(keyword.contains("\\")){
        	keyword = keyword.replace("\\", "");
        }
        if(keyword.contains("\'")){
        	keyword = keyword.replace("\'", "");
        }
        if(keyword.contains("\"")){
        	keyword = keyword.replace("\"", "");
        }
        String message = "{'operatorId':'" + RequestUtil.getRoleId()
                + "','operatorType':'" + RequestUtil.getRoleType()
                + "','keyword':'" + keyword + "','lastCount':'" + lastCount + "',"
                + "'pageSize':'" + pageSize + "'}";
        String accessToken = RequestUtil.getRoleMobile(MyApplication.getInstance()) +
         			 "_"+MyApplication.getInstance().getToken();
        RequestUtil.getRequestDataWithToken(weakRequestHandler,
                "ttl/ask/question/search", message,
                "2_0_0", accessToken, type,
                mParseJsonListener);

    }

    /**
     * A new dialog is created on each call, replacing the reference to any earlier one. It is only
     * shown outside search mode, so searches load without a blocking dialog.
     */
    private void showProgressDialog() {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在加载,请稍候...");
            progressDialog.setCanceledOnTouchOutside(false);
            if(!isSearch){
                progressDialog.show();
            } 
    }

    /**
     * Draws the ask link in the colour qa_area_question_common with no underline, and opens the
     * ask screen the same way the ly_ask_question entry does.
     */
    private class noLineClickSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.qa_area_question_common));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(QuestionAndAnswerStuActivity.this,
                    QuestionAndAnswerActivity.class);
            intent.putExtra("isQuestion", true);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Acts on resultCode, not requestCode, so a code means the same thing whichever child screen
     * sent it. Code 10004 reads isQuestion and position, 10005 reloads the list, and 10006 applies
     * a new answer count.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 10004:
                // The result Intent must carry extras for codes 10004 and 10006.
                boolean isQuestion = data.getExtras().getBoolean("isQuestion");
                int position = data.getExtras().getInt("position");
                // In search mode, search is cancelled and mList reloaded from offset 0; the code
                // then still goes on to the isQuestion check below.
                if(isSearch){ 
                	btnCancle.performClick();
                	// LOAD_COMPLETE reloads the full list from offset 0.
                	initListDataRequest(LOAD_COMPLETE);
                }
                // When isQuestion is false, the row at position is updated through the adapter
                // with -1 as the count; when it is true, the whole list is reloaded.
                if (!isQuestion) {
                    mAdapter.updateItem(listViewQuestion, position, -1);
                } else {
                	initListDataRequest(LOAD_COMPLETE);
                }
                break;
            case 10005:
                initListDataRequest(LOAD_COMPLETE);
                break;
            // In search mode this result also cancels search and reloads. Otherwise the row at
            // position gets the returned answer count without any request.
            case 10006:
                if(isSearch){
                	btnCancle.performClick();
                	initListDataRequest(LOAD_COMPLETE);
                	break;
                }
                position = data.getExtras().getInt("position");
                int answerCount = data.getExtras().getInt("answerCount");
                mAdapter.updateItem(listViewQuestion, position, answerCount);
                break;
        }
    }

    /**
     * Picks the clicked question from searchQuestions when that list has rows, otherwise from
     * mList, and opens its detail screen with request code 2.
     */
    public class itemOnClickListener implements
            android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(
                AdapterView<?> adapterView,
                View view,
                int position,
                long id) {
            QuestionAndAnswer info;
            if(searchQuestions.size()==0){
                info = (QuestionAndAnswer) mList.get(position);
            }else {
                info = (QuestionAndAnswer) searchQuestions.get(position);
            } 
            Intent intent = new Intent(QuestionAndAnswerStuActivity.this,
                    MyQuestionDetailActivity.class);
            // If position equals the adapter's getPosition, the count from the adapter's
            // getAnswerCount is sent instead of the bean's own count.
            if (position == mAdapter.getPosition()) {
                intent.putExtra("answerCount", mAdapter.getAnswerCount());
            } else {
                intent.putExtra("answerCount", info.getAnswerCount());
            }

            intent.putExtra("question", info);
            // onActivityResult reads a position extra back to update a single row by index.
            intent.putExtra("position", position);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Image span that centres the search icon vertically on the text line instead of resting it on
     * the baseline.
     */
    public class MyIm extends ImageSpan {

        public MyIm(Context context, int resourceId) {
            super(context, resourceId);
        }

        /**
         * When font metrics are requested, ascent and descent are centred on the drawable's
         * middle. For example, a 40-pixel drawable and a 32-pixel font give top 12 and bottom 28,
         * so ascent and top become -28 and descent and bottom 12. The returned width is
         * rect.right.
         */
        @Override
        public int getSize(Paint paint, CharSequence text, int start,
                           int end, Paint.FontMetricsInt fm) {
            Drawable d = getDrawable();
            Rect rect = d.getBounds();
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = rect.bottom - rect.top;
                int top = drHeight / 2 - fontHeight / 4;
                int bottom = drHeight / 2 + fontHeight / 4;
                fm.ascent = -bottom;
                fm.top = -bottom;
                fm.bottom = top;
                fm.descent = top;
            }
            return rect.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end,
                         float x, int top, int y, int bottom, Paint paint) {
            Drawable b = getDrawable();
            canvas.save();
            int transY = 0;
            // Centres the drawable in the line box: top 0, bottom 60 and a drawable bottom of 40
            // give transY 10. save and restore keep this translation from affecting text drawn
            // afterwards.
            transY = ((bottom - top) - b.getBounds().bottom) / 2 + top;
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }
    }
    
  
    /** 
     * 页面统计上报
     */ 
	@Override
	public void statsSend() {
		
		 // Sends the page statistic with the fixed value 207 through helper.
		 helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 207); 
	}

	@Override
	public void statsUpdate() {
		// The update is skipped while statisticId is null, so calling this early does nothing.
		if(statisticId!=null){
		 helper.appStatisticUpdate(801, statisticId); 
		}
	} 
	/**
	 * Back closes the statistics record before the activity finishes, matching the top bar back
	 * button.
	 */
	@Override
	public void onBackPressed() {
		statsUpdate();
		super.onBackPressed();
	}

	/**
	 * The base class hooks delegate to the AppStatistics methods, so both paths send the same
	 * reports.
	 */
	@Override
	protected void statisticsSend() {
		statsSend();
		
	}

	@Override
	protected void statisticsUpdate() { 
		statsUpdate();
	} 
}
