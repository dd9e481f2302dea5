/*
 * Shows a paged score leaderboard for one activity, with no group id in the request. onCreate
 * builds the top bar and list, and initData requests the first page from "activity/score/find" at
 * once, keyed by the activity Id and activityType from the launching Intent. Replies reach
 * handlerRequestResult by action code: a full load or pull-down replaces itemEntities, a pull-up
 * appends to it, and the adapter is then refreshed from that list. The group popup code runs only
 * when a reply with code 2 arrives.
 */
package com.zalterix.moments.activity.competition;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.JsonHelper;
import com.tortator.core.RequestUtil;
import com.google.gson.reflect.TypeToken;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.activity.BaseHideSoftWareActivity;
import com.zalterix.moments.adapter.HonorRollListAdapter;
import com.zalterix.moments.util.ShowPopWindowUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 荣誉排行榜
 */
public class MomentsHonorRollActivity extends BaseHideSoftWareActivity implements PullToRefreshLayout.OnRefreshListener {

    /**
     * Root layout that receives the floating image added in initView.
     */
    private RelativeLayout relativeLayoutBasePull;
    /**
     * Action code for a full load; its reply replaces the rows, but unlike 702 and 703 it leaves
     * pull-up as it was.
     */
    private static final int BASE_ININT_DATA_COMPLETE = 1;
    /**
     * Page size sent to the server and the threshold for allowing pull-up after a refresh or
     * load-more.
     */
    private static final int PAGE_ITEMS = 20;
    private static final int INIT_DATA_GROUP = 2;
    private PullToRefreshLayout mRefreshLayout;
    private PullListView mPullListView;
    private HonorRollListAdapter listItemAdapter;
    /**
     * Rows shown by the adapter; changed in place with clear and addAll, then passed to
     * updateListData.
     */
    private List<HonorRollBean> itemEntities;
    private TopNavigationBar topBar;
    /**
     * Scratch slot for the list just unpacked from a reply; set back to null once its rows are
     * copied.
     */
    private List<HonorRollBean> tempitemEntities;
    /**
     * Position picked in the group popup; 0 until a pick.
     */
    private int groupPosition;
    private List<Group> groupEntities;
    private List<Group> tempgroupEntities;
    private Button btnSend;
    private EditText editComment;
    private int deleteId;
    private int deletePosition;

    /**
     * The base class sees the message first. 600 and 300 share the failure path that closes both
     * pull gestures.
     */
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case 100: //显示加载对话框
                // msg.obj must be an Integer here; only the value 1 opens the dialog.
                if ((Integer) msg.obj == 1) {
                    RequestUtil.showDialog(this, "正在加载数据...");
                }
                break;
            case 600:
            case 300:
                onLoadFail();
                break;
            case BASE_ININT_DATA_COMPLETE:
                // A null list means the parser found no "scores" key; the rows already shown are
                // then kept.
                tempitemEntities = (List<HonorRollBean>) msg.getData().get("List");
                if (tempitemEntities != null) {
                    itemEntities.clear();
                    itemEntities.addAll(tempitemEntities);
                    updateListData();
                    tempitemEntities = null;
                }
                break;
            case INIT_DATA_GROUP:
                tempgroupEntities = (List<Group>) msg.getData().get("List");
                if (tempgroupEntities != null) {
                    groupEntities.clear();
                    groupEntities.addAll(tempgroupEntities);
                    updateGroupListData();
                    tempgroupEntities = null;
                }
                break;
            // Load-more reply: close the gesture, append the new page, then scroll one step into
            // it.
            case 702: //上拉加载更多
                onLoad();
                Bundle b = msg.getData();
                // Row count before the append, used to scroll just past the old end.
                int lastItemPosition = mPullListView.getCount();
                tempitemEntities = (List<HonorRollBean>) b.get("List");
                if (tempitemEntities != null) {
                    itemEntities.addAll(tempitemEntities);
                    updateListData();
                }
                // Tests the new page alone: 20 new rows keeps pull-up on, while 7 new rows turns
                // it off even when 47 rows are shown.
                if (tempitemEntities != null && tempitemEntities.size() >= PAGE_ITEMS) {
                    mPullListView.setPullUpEnable(true);
                } else {
                    mPullListView.setPullUpEnable(false);
                }
                tempitemEntities = null;
                // Example: with getCount at 40 before and 20 rows added, 41 is below 60 and the
                // list scrolls there; with nothing added it stays put.
                lastItemPosition++;
                if (lastItemPosition < mPullListView.getCount()) {
                    mPullListView.smoothScrollToPosition(lastItemPosition);
                }
                break;
            // Pull-down reply replaces the rows and closes the refresh gesture.
            case 703: //下拉刷新
                onLoad();
                tempitemEntities = (List<HonorRollBean>) msg.getData().get("List");
                if (tempitemEntities != null) {
                    itemEntities.clear();
                    itemEntities.addAll(tempitemEntities);
                    updateListData();
                    tempitemEntities = null;
                }
                // A full page of 20 or more rows enables pull-up; fewer disables it.
                if (itemEntities.size() >= PAGE_ITEMS) {
                    mPullListView.setPullUpEnable(true);
                } else {
                    mPullListView.setPullUpEnable(false);
                }
                break;

        }
    }

    /**
     * 消息处理器
     */
    public MomentsHonorRollActivity() {
        super();
        // The handler is built in the constructor so it exists before initData sends the first
        // request.
        weakRequestHandler = new WeakRequestHandler(this);
    }

    WeakRequestHandler weakRequestHandler;

    /**
     * Resources.getDrawable(int) is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_base_pull);
        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topBar.getTitleTextView().setText("样题"); //获取标题TextView
        Drawable drawableRight = getResources().getDrawable(R.drawable.ms_icon_class_arrow_down);//箭头图标
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        topBar.getTitleTextView().setText("排行榜");
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBar.getRightImageButton().setVisibility(View.VISIBLE);
        topBar.getRightImageButton().setImageResource(R.drawable.ms_icon_cancel);
        topBar.getRightImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MomentsHonorRollActivity.this, CompetitionActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if CompetitionActivity is already in the task, the
                // activities above it, this one included, are finished.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // Both views must be found before initData, which attaches the adapter to mPullListView.
        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
        mPullListView = (PullListView) findViewById(R.id.pullListView);
        mRefreshLayout.setOnRefreshListener(this);
        initView();
        initData();
    }

    private void initView() {

        // The image is pinned bottom-right, 12dp above the bottom and 28dp in from the right, and
        // is shown for every role.
        relativeLayoutBasePull = (RelativeLayout) findViewById(R.id.rl_base_pull);
        ImageView imageView = new ImageView(this);

        imageView.setImageResource(R.drawable.ms_competition_praise_score);
        RelativeLayout.LayoutParams rllayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        rllayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rllayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rllayoutParams.bottomMargin = DisplayUtil.dip2px(12);
        rllayoutParams.rightMargin = DisplayUtil.dip2px(28);
        imageView.setLayoutParams(rllayoutParams);
        relativeLayoutBasePull.addView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Forwards the Id and activityType this screen was launched with.
                Intent intent = new Intent();
                intent.setClass(MomentsHonorRollActivity.this, CompetitionPraiseScoreActivity.class);
                intent.putExtra("Id", getIntent().getStringExtra("Id"));
                intent.putExtra("activityType", getIntent().getStringExtra("activityType"));
                startActivity(intent);
            }
        });
    }

    /**
     * The lists and adapter are set up before the first request so its reply has a list to fill.
     */
    private void initData() {

        tempitemEntities = new ArrayList<HonorRollBean>();
        groupEntities = new ArrayList<Group>();
        tempgroupEntities = new ArrayList<Group>();
        itemEntities = new ArrayList<HonorRollBean>();
        listItemAdapter = new HonorRollListAdapter(this, itemEntities);
        mPullListView.setAdapter(listItemAdapter);
        mPullListView.setDivider(null);
        initListDataRequest(BASE_ININT_DATA_COMPLETE);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // 703 asks for the first page again; its reply replaces the rows.
        initListDataRequest(703);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // 702 asks for the page after the rows shown; its reply is appended.
        initListDataRequest(702);
    }

    /**
     * initData already creates the adapter, so normally the else branch runs and hands
     * itemEntities to it again.
     */
    private void updateListData() {

        if (listItemAdapter == null) {
            listItemAdapter = new HonorRollListAdapter(this, itemEntities);
            mPullListView.setAdapter(listItemAdapter);
        } else {
            listItemAdapter.updateListView(itemEntities);
        }
    }

    /**
     * Builds the popup names in groupEntities order. A pick stores the position, requests a full
     * load and shows the picked name as the title; tapping the title opens the popup.
     */
    private void updateGroupListData() {
        final List<String> list = new ArrayList<String>();
        for (Group g : groupEntities) {
            list.add(g.getName());
        }
        ShowPopWindowUtil.MyItemClickListener myItemClickListener;
        myItemClickListener = new ShowPopWindowUtil.MyItemClickListener() {
            @Override
            public void onClick(int position) {
                groupPosition = position;
                initListDataRequest(BASE_ININT_DATA_COMPLETE);
                topBar.getTitleTextView().setText(list.get(groupPosition));
            }
        };
        topBar.getTitleTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPopWindowUtil.showPopupWindow(topBar.getTitleTextView(), MomentsHonorRollActivity.this, list, myItemClickListener);
            }
        });

        // With at least one group, the first name becomes the title and a full load is requested.
        if (list.size() > 0) {
            topBar.getTitleTextView().setText(list.get(0));
            initListDataRequest(BASE_ININT_DATA_COMPLETE);
        }

    }

    /**
     * lastCount is 0 except for 702, where it is the number of rows shown: with 40 rows shown the
     * server is asked for rows after the 40th. The request carries the activity Id, activityType,
     * pageSize 20 and lastCount as a single-quoted JSON-like string.
     */
    public void initListDataRequest(int actionType) {
        // 异步请求数据，根据conditions
        int lastCount = 0;
        if (actionType == 702) {
            lastCount = itemEntities.size();
        }
        String requestParams = "{'activityId':'" + getIntent().getStringExtra("Id") + "',"
                + "'activityType':'" + getIntent().getStringExtra("activityType") + "','pageSize':'" + PAGE_ITEMS + "','lastCount':'" + lastCount + "'}";
        RequestUtil.ParseJsonInterfaceListener polymerization = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle bundle = null;
                // Turns the reply's "scores" array into HonorRollBean objects under "List"; with
                // no "scores" key the parser returns null.
                if (jsonObject.has("scores")) {
                    List<HonorRollBean> tempitemEntities;
                    tempitemEntities = JsonHelper.jsonToList(jsonObject.getString("scores"), new TypeToken<ArrayList<HonorRollBean>>() {}.getType());
                    bundle = new Bundle();
                    bundle.putSerializable("List", (java.io.Serializable) tempitemEntities);
                }
                return bundle;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler, "activity/score/find", requestParams, actionType, polymerization);
    }

    /**
     * Sends the comment text with the user's role id and role type and parentId 0; single quotes
     * in the text are escaped so they do not end the quoted value. The parser returns the new
     * comment's id under "Id".
     */
    public void postComment(int actionType) {
        // 异步请求数据，根据conditions
        String requestParams = "{'roleId':'" + RequestUtil.getRoleId() + "',"
                + "'roleType':'" + RequestUtil.getRoleType() + "',"
                + "'aId':'" + getIntent().getStringExtra("Id") + "',"
                + "'parentId':'0',"
                + "'content':'" + editComment.getText().toString().trim().replace("'", "\\'") + "'}";
        RequestUtil.ParseJsonInterfaceListener polymerization = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle bundle = null;
                if (jsonObject.has("id")) {
                    bundle = new Bundle();
                    bundle.putInt("Id", jsonObject.getInt("id"));
                }
                return bundle;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler, "announcement/comment/new", requestParams, actionType, polymerization);
    }

    /**
     * Sends deleteId alone and passes null as the parser.
     */
    public void deleteComment(int actionType) {
        // 异步请求数据，根据conditions
        String requestParams = "{'id':'" + deleteId + "'}";
        RequestUtil.getRequestData(weakRequestHandler, "announcement/comment/delete", requestParams, actionType, null);
    }

    /**
     * Closes both pull gestures as successful, so whichever one is active ends.
     */
    private void onLoad() {
        mRefreshLayout.refreshFinish(true);
        mRefreshLayout.loadMoreFinish(true);
    }

    /**
     * Closes both pull gestures as failed.
     */
    private void onLoadFail() {
        mRefreshLayout.refreshFinish(false);
        mRefreshLayout.loadMoreFinish(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().clearImageLoader();
    }
}
