/*
 * Shows a pull-to-refresh list of questions fetched page by page from the ttl/ask/question/find
 * endpoint, either the answered set or the full set depending on isAnswered. refreshData,
 * onRefresh and onLoadMore all go through initListDataRequest, which tags the request with
 * LOAD_COMPLETE, REFRESH_COMPLETE or LOAD_MORE_COMPLETE. The reply parser fills tempArray, and
 * handlerRequestResult switches on those same codes to replace or extend mList. onCreateView must
 * run first, since it binds the views and creates the mList and mAdapter that every later step
 * uses; tapping a row opens MyQuestionDetailActivity.
 */
package com.tortator.questionandanswercommunity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.app.core.BaseFragment;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.tortator.adapter.QuestionListViewAdapter;
import com.tortator.bean.QuestionAndAnswer;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionAndAnswerTeaPagerFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {

    /**
     * Codes 1, 2 and 3 are kept distinct from each other and from 100 so each reply reaches its
     * own branch in handlerRequestResult.
     */
    private static final int REFRESH_COMPLETE = 3;
    private PullListView listviewTea;

    private PullToRefreshLayout mRefreshLayout;
    private View view;
    private List<QuestionAndAnswer> mList;
    private QuestionListViewAdapter mAdapter;
    /**
     * Set true when a pull gesture starts a request and back to false in onLoad.
     */
    private boolean isLoadingData = false;

    private final int LOAD_COMPLETE = 1;

    private final int LOAD_MORE_COMPLETE = 2;

    private boolean isAnswered;
    /**
     * Serves both as the page size sent to the server and as the threshold that decides whether
     * pull-up loading stays enabled.
     */
    private int pageSize = 10;



    /**
     * Passed to RequestUtil as the handler for replies; the messages it receives arrive in
     * handlerRequestResult.
     */
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case LOAD_COMPLETE:
                Bundle bundle = msg.getData();
                // The parser sets tokenValid to true when the server reports tokenValid "0". In
                // that case the server's state text, or the default prompt, is shown,
                // MyApplication.tokenValid() is called and the list is left untouched.
                boolean tokenValid = bundle.getBoolean("tokenValid", false);
                if (tokenValid) {
                    String str = bundle.getString("state","Token 失效，请重新登录");
                    Toast.makeText(getActivity(),str,Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                    return;
                }else {
                    // Replaces the list with the parsed page, then drops tempArray so a later
                    // message without a new parse cannot apply it again.
                    if (tempArray != null) {
                        mList.clear();
                        mList.addAll(tempArray);
                        mAdapter.notifyDataSetChanged();
                        tempArray = null;
                    }
                    // onLoad ends both the refresh and the load-more indicators, whichever gesture
                    // started the request.
                    onLoad();

                    if (mList.size() >= 0) {
                        if (getActivity() != null && !getActivity().isFinishing()) {

                        }
                        if (isAnswered) {//已回答
                            Log.i("我的解答数量：", mList.size() + "");
                        } else {
                            Log.i("全部提问数量：", mList.size() + "");
                        }

                    }

                    // A full first page means more may follow: with pageSize 10, 10 rows enable
                    // pull-up and 7 rows disable it.
                    if (mList.size() >= pageSize) {
                        listviewTea.setPullUpEnable(true);
                    } else {
                        listviewTea.setPullUpEnable(false);
                    }
                }
                break;
            case LOAD_MORE_COMPLETE:
                bundle = msg.getData();
                boolean TokenValid = bundle.getBoolean("tokenValid", false);
                if (TokenValid) {
                    String str = bundle.getString("state","Token 失效，请重新登录");
                    Toast.makeText(getActivity(),str,Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                    return;
                }else {
                    // Appends the new page without clearing. setSelection jumps to the first new
                    // row: 10 old rows plus 10 new rows gives size 20 and selection 10.
                    if (tempArray != null) {
                        mList.addAll(tempArray);
                        mAdapter.notifyDataSetChanged();
                        listviewTea.setSelection(mList.size()-tempArray.size());
                    }
                    onLoad();
                    // Pull-up stays enabled only when this batch was a full page. A batch of 4
                    // with pageSize 10 turns it off, and so does a missing batch.
                    if (tempArray == null || tempArray.size() < pageSize) {
                        listviewTea.setPullUpEnable(false);
                        if (isAnswered) {//已回答
                            Log.i("我的解答数量：", mList.size() + "");
                        } else {
                            Log.i("全部提问数量：", mList.size() + "");
                        }
                    } else {
                        listviewTea.setPullUpEnable(true);
                        if (getActivity() != null && !getActivity().isFinishing()) {

                        }
                        if (isAnswered) {//已回答
                            Log.i("我的解答数量：", mList.size() + "");
                        } else {
                            Log.i("全部提问数量：", mList.size() + "");
                        }

                    }


                }
                break;
            // Same handling as LOAD_COMPLETE: a pull-down refresh replaces the whole list with the
            // first page.
            case REFRESH_COMPLETE:
                bundle = msg.getData();
                boolean ult = bundle.getBoolean("tokenValid", false);//true为token失效，需要重新登录
                if (ult) {
                    String str = bundle.getString("state","Token 失效，请重新登录");
                    Toast.makeText(getActivity(),str,Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                    return;
                }else {
                    if (tempArray != null) {
                        mList.clear();
                        mList.addAll(tempArray);
                        mAdapter.notifyDataSetChanged();
                        tempArray = null;
                    }
                    onLoad();

                    if (mList.size() >= 0) {
                        if (getActivity() != null && !getActivity().isFinishing()) {

                        }
                        if (isAnswered) {//已回答
                            Log.i("我的解答数量：", mList.size() + "");
                        } else {
                            Log.i("全部提问数量：", mList.size() + "");
                        }

                    }

                    if (mList.size() >= pageSize) {
                        listviewTea.setPullUpEnable(true);
                    } else {
                        listviewTea.setPullUpEnable(false);
                    }
                }
                break;
            case 100:
                //解决空指针问题
                if ((int) msg.obj == 1) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        RequestUtil.showDialog(getActivity(), "正在加载数据...");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and reused when the view is recreated. The lookups, listener
        // wiring and initData below still run every time, so a recreated view starts with a new
        // empty list and adapter.
        if (view == null){
            view = inflater.inflate(R.layout.qa_fragment_tea, container, false);
        }

        listviewTea = (PullListView) view.findViewById(R.id.pullListView);
        mRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pullToRefreshLayout);
        mRefreshLayout.setOnRefreshListener(this);

        listviewTea.setDivider(null);
        listviewTea.setOnItemClickListener(new itemOnClickListener());

        initData();

        return view;
    }

    /**
     * mAdapter is given mList. handlerRequestResult then changes mList in place and calls
     * notifyDataSetChanged to redraw.
     */
    public void initData() {
        mList = new ArrayList<QuestionAndAnswer>();
        mAdapter = new QuestionListViewAdapter(getActivity(), mList,true,null);
        listviewTea.setAdapter(mAdapter);


    }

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
     * Holds the result of the latest parse. onParse writes it and handlerRequestResult consumes
     * it; null means no parsed page is pending.
     */
    List<QuestionAndAnswer> tempArray;
    public void initListDataRequest(int requestType) {
        int lastId;
        // For load-more, lastCount is the number of rows already shown, otherwise 0. With 20 rows
        // loaded, the request asks for the page after the first 20.
        if (requestType == LOAD_MORE_COMPLETE) {
            lastId = mList.size();
        }else {
            lastId = 0;
        }
        String param;
        // The answered list sends isAnswered '1', while the other list sends isOwn '0' instead.
        // Keys and values are written in single quotes.
        if (isAnswered) {
            param = "{'operatorId':'" + RequestUtil.getRoleId() + "','operatorType':'"+ RequestUtil.getRoleType()+"','lastCount':'" + lastId + "','pageSize':'" + pageSize + "','isAnswered':'1'}";
        } else {
            param = "{'operatorId':'" + RequestUtil.getRoleId() + "','operatorType':'"+ RequestUtil.getRoleType()+"','lastCount':'" + lastId + "','pageSize':'" + pageSize + "','isOwn':'0'}";
        }
        RequestUtil.ParseJsonInterfaceListener jsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle bundle = new Bundle();
                // A token failure returns only the flag and the optional state, and leaves
                // tempArray untouched.
                if(jsonObject.has("tokenValid") && "0".equals(jsonObject.getString("tokenValid"))){
                    bundle.putBoolean("tokenValid", true);
                    if(jsonObject.has("state")){
                        bundle.putString("state", jsonObject.getString("state"));
                    }

                    return bundle;
                }else {
                    // A fresh list is built for each reply, so a reply without "questions" yields
                    // an empty list, which clears the view on a first load or refresh. Each
                    // question needs content, createTime, picture, name, answerCount and id,
                    // because getString and getInt throw when a key is missing.
                    tempArray = new ArrayList<>();

                    if (jsonObject.has("questions")){
                        JSONArray jsonArray = jsonObject.getJSONArray("questions");
                        QuestionAndAnswer question;
                        for (int i = 0;i < jsonArray.length();i++){
                            JSONObject questionJson = jsonArray.getJSONObject(i);
                            question = new QuestionAndAnswer();
                            question.setContent(questionJson.getString("content"));
                            question.setCreateTime(questionJson.getString("createTime"));
                            question.setPicture(questionJson.getString("picture"));
                            question.setName(questionJson.getString("name"));
                            question.setAnswerCount(questionJson.getInt("answerCount"));
                            question.setQuestionId(questionJson.getInt("id"));

                            tempArray.add(question);
                        }

                    }
                }

                return bundle;
            }


        };
        // The token name is the role mobile and the app token joined by an underscore.
        String tokenName = RequestUtil.getRoleMobile(MyApplication.getInstance())+"_"+MyApplication.getInstance().getToken();
        // requestType is one of the constants that handlerRequestResult switches on.
        RequestUtil.getRequestDataWithToken(weakRequestHandler, "ttl/ask/question/find", param,"2_0_0", tokenName, requestType, jsonInterfaceListener);
    }

    /**
     * Switches between the answered and full lists and loads the first page. onCreateView must
     * have run, because the reply handling uses mList, mAdapter and the views.
     */
    public void refreshData(Boolean isAnswered) {
        this.isAnswered = isAnswered;
        initListDataRequest(LOAD_COMPLETE);
    }

    /**
     * The adapter's stored position and answer count are read back by the click listener for that
     * row.
     */
    public void updateItem(int position,int answerCount){
        mAdapter.updateItem(listviewTea, position, answerCount);
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    public class itemOnClickListener implements AdapterView.OnItemClickListener {
        public itemOnClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            QuestionAndAnswer question = mList.get(position);

            //得到当前对象 跳转MyQuestionDetailActivity详情页
            Intent it = new Intent(getActivity(),
                    MyQuestionDetailActivity.class);

            // For the row last changed through updateItem, the adapter's answer count is sent; for
            // any other row, the count stored in the list item is sent.
            if(position == mAdapter.getPosition()){
                it.putExtra("answerCount", mAdapter.getAnswerCount());
            }else {
                it.putExtra("answerCount", mList.get(position).getAnswerCount());
            }

            it.putExtra("question", question);
            it.putExtra("position", position);
            // Started from the host activity, so the result for request code 2 goes to that
            // activity's onActivityResult and not to this fragment.
            getActivity().startActivityForResult(it, 2);
        }
    }
}
