/*
 * Shows a paged list of the users who liked one post, loaded from the "moments/like/find" request.
 * onCreate builds the views, and initData reads the post id and like count from the Intent and
 * sends the first request with code 1. Pull-to-refresh sends code 703 and load-more sends code
 * 702. handlerRequestResult switches on msg.what with cases for those same codes, replacing or
 * appending to itemEntities, which the adapter was built with. Tapping a row opens that user's
 * moments.
 */
package com.zalterix.moments.activity.moments.PraiseDetail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.JsonHelper;
import com.tortator.core.RequestUtil;
import com.google.gson.reflect.TypeToken;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.activity.BaseHideSoftWareActivity;
import com.zalterix.moments.activity.competition.Group;
import com.zalterix.moments.activity.moments.ClassMomentsActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 点赞详情列表
 */
public class PraiseActivity extends BaseHideSoftWareActivity implements PullToRefreshLayout.OnRefreshListener{
    private TopNavigationBar topBar;
    private PullToRefreshLayout mRefreshLayout;
    private PullListView mPullListView;//列表
    private PraiseListAdapter listItemAdapter; // ListItem数据适配器
    private List<Group> groupEntities; //数据集合（已分组）
    private List<Group> tempgroupEntities; //临时数据集合（已分组）

    private List<PraiseBean> itemEntities; // 数据集合
    private List<PraiseBean> tempitemEntities; // 临时数据集合

    /**
     * Sent as pageSize, and also the full-page threshold: when fewer than 20 rows come back,
     * pull-up loading is turned off.
     */
    private static final int PAGE_ITEMS = 20;

    private static final int BASE_ININT_DATA_COMPLETE= 1; //基本数据初始化完成
    private static final int INIT_DATA_GROUP = 2; //获取组别初始化数据

    /**
     * Read from the "PostId" extra, defaulting to 0, and sent in every request body.
     */
    private int postId;
    private int praiseCount;
    private int deletePosition;
    private int deleteId;

    private int groupPosition;
    private EditText editComment;
    private Button btnSend;
    /**
     * Passed to every RequestUtil call made by initListDataRequest.
     */
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what){
            // The dialog only shows when obj is 1; the cast unboxes msg.obj, so a null or
            // non-Integer obj would throw here.
            case 100:
                if((int)msg.obj == 1)
                    RequestUtil.showDialog(this, "正在加载数据...");
                break;
            // Both failure codes, 300 and 600, end the refresh and load-more indicators as failed.
            case 300:
                onLoadFail();
                break;
            case BASE_ININT_DATA_COMPLETE:
                // This is null when onParse returned null because the response had no "likes" key;
                // the current rows are then left as they are.
                tempitemEntities = (List<PraiseBean>) msg.getData().get("List");
                if (tempitemEntities != null) {
                    itemEntities.clear();
                    itemEntities.addAll(tempitemEntities);
                    updateListData();
                    tempitemEntities=null;
                }
                break;
            case 702://加载更多
                onLoad();
                Bundle bundle = msg.getData();
                // The row count is taken before appending, so the list can scroll to just past the
                // old end. For example, with 20 rows shown and 20 more arriving, it scrolls to
                // position 21 if that position exists.
                int position = mPullListView.getCount();
                tempitemEntities = (List<PraiseBean>) bundle.get("List");

                if (tempitemEntities != null) {
                    itemEntities.addAll(tempitemEntities);
                    updateListData();
                }
                // Only a full page keeps pull-up on; for example, 13 new rows means this was the
                // last page.
                if(tempitemEntities != null && tempitemEntities.size()>=PAGE_ITEMS){
                    mPullListView.setPullUpEnable(true);
                }else{
                    mPullListView.setPullUpEnable(false);
                }
                tempitemEntities=null;
                int newPosition =  position + 1;
                if (newPosition < mPullListView.getCount())
                    mPullListView.smoothScrollToPosition(newPosition);
                break;
            case 703://刷新
                onLoad();
                tempitemEntities = (List<PraiseBean>) msg.getData().get("List");
                if (tempitemEntities != null) {
                    itemEntities.clear();
                    itemEntities.addAll(tempitemEntities);
                    updateListData();
                    tempitemEntities=null;
                }
                // Unlike load-more, refresh checks the total size, which is the same as the size
                // of the single page just fetched.
                if(itemEntities.size()>=PAGE_ITEMS){
                    mPullListView.setPullUpEnable(true);
                }else{
                    mPullListView.setPullUpEnable(false);
                }
                break;
            case 600:
                onLoadFail();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_base_pull);
        topBar = (TopNavigationBar)findViewById(R.id.topNavigationBar);
        topBar.getTitleTextView().setText("点赞详情");
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                 finish();
            }
        });
        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
        mPullListView = (PullListView) findViewById(R.id.pullListView);
        mRefreshLayout.setOnRefreshListener(this);
        initView();
        initData();
    }

    private void initView(){
        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent_02=new Intent(PraiseActivity.this,ClassMomentsActivity.class);
                    intent_02.putExtra("is_other_moments",true);
                    // The clicked position indexes itemEntities directly to pick the poster's role
                    // id, type and name.
                    intent_02.putExtra("posterRoleId",itemEntities.get(position).getRoleId());
                    intent_02.putExtra("posterRoleType",itemEntities.get(position).getRoleType());
                    intent_02.putExtra("posterRoleName",itemEntities.get(position).getName());
                    startActivity(intent_02);
            }
        });
    }

    private void initData(){
        postId = getIntent().getIntExtra("PostId",0);
        praiseCount = getIntent().getIntExtra("PraiseCount",0);
        // This replaces the "点赞详情" title set in onCreate with the like count taken from the
        // Intent.
        topBar.getTitleTextView().setText(praiseCount+"人点赞");
        tempitemEntities = new ArrayList<>();
        groupEntities = new ArrayList<>();
        tempgroupEntities = new ArrayList<>();
        itemEntities = new ArrayList<>();
        // The adapter is created here over itemEntities, so updateListData normally takes its else
        // branch.
        listItemAdapter = new PraiseListAdapter(PraiseActivity.this, itemEntities);
        mPullListView.setAdapter(listItemAdapter);
        mPullListView.setDivider(null);
        // The first load uses code 1, which handlerRequestResult handles by replacing the list.
        initListDataRequest(BASE_ININT_DATA_COMPLETE);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        initListDataRequest(703);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        initListDataRequest(702);
    }

    // 更新列表的显示
    private void updateListData() {
        // This branch only runs if no adapter exists yet.
        if (listItemAdapter == null) {
            listItemAdapter = new PraiseListAdapter(PraiseActivity.this,
                    itemEntities);
            mPullListView.setAdapter(listItemAdapter);
        } else {
            listItemAdapter.updateListView(itemEntities);
        }
    }

    public void initListDataRequest(final int code){
        // lastCount is the paging offset. It stays 0 for the first load and for refresh, and for
        // load-more it is the number of rows already held; for example, 40 loaded rows send
        // lastCount 40.
        int currentCount = 0;
        if (code == 702) {
            currentCount = itemEntities.size();
        }
        // The request body is assembled by hand as a single-quoted JSON string, with every value
        // sent as a string.
        String data = "{'roleId':'"+ RequestUtil.getRoleId()+"','roleType':'"+RequestUtil.getRoleType()+"','postId':'"+postId+"','pageSize':'"+PAGE_ITEMS+"','lastCount':'"+currentCount+"'}";
        RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener=new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject result) throws Exception {
                // Without a "likes" key this returns null, so the handler receives no "List"
                // entry.
                if(result.has("likes")) {
                    List<PraiseBean> list = (List<PraiseBean>) JsonHelper.jsonToList(result.getString("likes"), new TypeToken<ArrayList<PraiseBean>>() {
                    }.getType());
                    Bundle bundal = new Bundle();
                    bundal.putSerializable("List", (Serializable) list);
                    return bundal;
                }else{
                    return null;
                }
            }
        };
        RequestUtil.getRequestData(weakRequestHandler,"moments/like/find", data, code, parseJsonInterfaceListener);
    }

    /**
     * This marks both refresh and load-more as finished successfully, whichever one was running.
     */
    private void onLoad() {
        mRefreshLayout.refreshFinish(true);
        mRefreshLayout.loadMoreFinish(true);
    }

    private void onLoadFail(){
        mRefreshLayout.refreshFinish(false);
        mRefreshLayout.loadMoreFinish(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This calls the application's clearImageLoader when the screen is destroyed.
        MyApplication.getInstance().clearImageLoader();
    }
}
