/*
 * Shows a paged leaderboard of score rows for one activity, split into groups. onCreate builds the
 * top bar and list, then initData asks for the group list. When groups arrive, updateGroupListData
 * fills a title popup with their names and, if there are any, requests the first group's scores;
 * picking another group in the popup repeats that request. Every request goes through
 * RequestUtil.getRequestData with an action code, and handlerRequestResult switches on those same
 * codes. itemEntities is the list the adapter shows: it is cleared for a full load or pull-down
 * and appended to for pull-up.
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
 *
 */
public class HonorRollActivity extends BaseHideSoftWareActivity implements PullToRefreshLayout.OnRefreshListener {

    /**
     * Action code for a full load of the chosen group's scores; its reply replaces the shown rows
     * rather than appending.
     */
    private static final int BASE_ININT_DATA_COMPLETE = 1;
    /**
     * Action code for the group-list request made from initData.
     */
    private static final int INIT_DATA_GROUP = 2;
    /**
     * Page size sent to the server and the threshold for allowing pull-up: a reply of at least 20
     * rows means another page may exist.
     */
    private static final int PAGE_ITEMS = 20;
    private PullToRefreshLayout mRefreshLayout;
    private PullListView mPullListView;
    private HonorRollListAdapter listItemAdapter;
    /**
     * Rows shown by the adapter; changed in place with clear and addAll and then passed to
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
     * Index into groupEntities of the group whose scores are requested; stays 0 until a popup pick
     * changes it.
     */
    private int groupPosition;
    /**
     * Groups of this activity, in the same order as the names in the title popup.
     */
    private List<Group> groupEntities;
    private List<Group> tempgroupEntities;
    private Button btnSend;
    private EditText editComment;
    private int deleteId;
    private int deletePosition;

    /**
     * The base class sees the message first. Cases 1, 2, 702 and 703 match the action codes this
     * class passes to getRequestData, and each parser below stores its list under the Bundle key
     * "List".
     */
    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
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
                // Pull-up is allowed only when a full page is shown: 20 rows enables it, 13 rows
                // disables it.
                if (itemEntities.size() >= PAGE_ITEMS) {
                    mPullListView.setPullUpEnable(true);
                } else {
                    mPullListView.setPullUpEnable(false);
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
            // msg.obj must be an Integer here; only the value 1 opens the dialog.
            case 100: //显示加载对话框
                if ((Integer) msg.obj == 1) {
                    RequestUtil.showDialog(this, "正在加载数据...");
                }
                break;
            case 300:
                onLoadFail();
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
                // Unlike the full-load cases, this tests the new page alone: 40 rows shown plus 5
                // new gives 5 < 20, so pull-up is turned off.
                if (tempitemEntities != null && tempitemEntities.size() >= PAGE_ITEMS) {
                    mPullListView.setPullUpEnable(true);
                } else {
                    mPullListView.setPullUpEnable(false);
                }
                tempitemEntities = null;
                // Example: if getCount gave 20 before and 20 rows were added, position 21 is below
                // the new count of 40 and the list scrolls there; with no new rows 21 is not below
                // 20 and the list stays put.
                lastItemPosition++;
                if (lastItemPosition < mPullListView.getCount()) {
                    mPullListView.smoothScrollToPosition(lastItemPosition);
                }
                break;
            // Pull-down reply replaces the rows as case 1 does, and also closes the refresh
            // gesture.
            case 703: //下拉刷新

                onLoad();
                tempitemEntities = (List<HonorRollBean>) msg.getData().get("List");
                if (tempitemEntities != null) {
                    itemEntities.clear();
                    itemEntities.addAll(tempitemEntities);
                    updateListData();
                    tempitemEntities = null;
                }
                if (itemEntities.size() >= PAGE_ITEMS) {
                    mPullListView.setPullUpEnable(true);
                } else {
                    mPullListView.setPullUpEnable(false);
                }
                break;

            // Shares the failure path with 300, closing both pull gestures.
            case 600:
                onLoadFail();
                break;
        }
    }

    /**
     * 消息处理器
     */
    public HonorRollActivity() {
        super();
        // The handler is built in the constructor so it exists before onCreate starts the first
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
        // setCompoundDrawables draws the drawable at its own bounds, so they are set to its
        // minimum size first; without bounds the arrow would not show.
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        topBar.getTitleTextView().setCompoundDrawables(null, null, drawableRight, null);//设置标题TextView箭头
        topBar.getTitleTextView().setCompoundDrawablePadding(DisplayUtil.dip2px(4));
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
                Intent intent = new Intent(HonorRollActivity.this, CompetitionActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if CompetitionActivity is already in the task, the
                // activities above it, this one included, are finished.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // Both views must be found before initData, which attaches the adapter to mPullListView.
        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
        mPullListView = (PullListView) findViewById(R.id.pullListView);
        // This activity gets both pull-down (onRefresh) and pull-up (onLoadMore).
        mRefreshLayout.setOnRefreshListener(this);

        initView();
        initData();
    }

    private void initView() {

        // Adds a floating image to the root layout, pinned bottom-right, 12dp above the bottom and
        // 28dp in from the right.
        RelativeLayout relativeLayoutBasePull = (RelativeLayout) findViewById(R.id.rl_base_pull);
        ImageView imageView = new ImageView(this);

        imageView.setImageResource(R.drawable.ms_competition_praise_ranking);
        RelativeLayout.LayoutParams rllayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        rllayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rllayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rllayoutParams.bottomMargin = DisplayUtil.dip2px(12);
        rllayoutParams.rightMargin = DisplayUtil.dip2px(28);
        imageView.setLayoutParams(rllayoutParams);
        relativeLayoutBasePull.addView(imageView);
        // For role type "1" the image is hidden but keeps its place in the layout.
        if ("1".equals(RequestUtil.getRoleType())) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Forwards the Id and activityType this screen was launched with, plus
                // IsFromEngCompetition set to true.
                Intent intent = new Intent();
                intent.setClass(HonorRollActivity.this, CompetitionPraiseScoreActivity.class);
                intent.putExtra("IsFromEngCompetition", true);
                intent.putExtra("Id", getIntent().getStringExtra("Id"));
                intent.putExtra("activityType", getIntent().getStringExtra("activityType"));
                startActivity(intent);
            }
        });
    }

    /**
     * The lists are created before the adapter so it is bound to itemEntities. Only groups are
     * requested here, because a score request needs a groupId.
     */
    private void initData() {

        tempitemEntities = new ArrayList<HonorRollBean>();
        groupEntities = new ArrayList<Group>();
        tempgroupEntities = new ArrayList<Group>();
        itemEntities = new ArrayList<HonorRollBean>();
        listItemAdapter = new HonorRollListAdapter(this, itemEntities);
        mPullListView.setAdapter(listItemAdapter);
        mPullListView.setDivider(null);
        initGroupDataRequest(INIT_DATA_GROUP);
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
     * Builds the popup names in groupEntities order, so a popup position is also an index into
     * groupEntities. Runs each time a group reply with a list arrives.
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
                // Stored before the request, since initListDataRequest reads groupPosition to pick
                // the groupId.
                groupPosition = position;
                initListDataRequest(BASE_ININT_DATA_COMPLETE);
                topBar.getTitleTextView().setText(list.get(groupPosition));
            }
        };

        // Tapping the title opens the popup of group names through ShowPopWindowUtil.
        topBar.getTitleTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPopWindowUtil.showPopupWindow(topBar.getTitleTextView(), HonorRollActivity.this, list, myItemClickListener);

            }
        });

        // With at least one group, the title shows the first name and a full load is requested;
        // with none, no score request is made.
        if (list.size() > 0) {
            topBar.getTitleTextView().setText(list.get(0));
            initListDataRequest(BASE_ININT_DATA_COMPLETE);
        }

    }

    /**
     * Only 702 sends a non-zero lastCount, so the server returns the rows after those already
     * shown. Example: 40 rows shown gives lastCount 40. If no groups have loaded, which can happen
     * on a pull before the group reply comes in, the gesture ends without a request.
     */
    public void initListDataRequest(int actionType) {
        // 异步请求数据，根据conditions
        if (groupEntities.isEmpty()) {
            onLoadFail();
            return;
        }
        int lastCount = 0;
        if (actionType == 702) {
            lastCount = itemEntities.size();
        }
        // Sent as a single-quoted JSON-like string; pSize is the page size of 20 and groupId comes
        // from the group at groupPosition.
        String requestParams = "{'groupId':'" + groupEntities.get(groupPosition).getId() + "',"
                + "'activityId':'" + getIntent().getStringExtra("Id") + "',"
                + "'pSize':'" + PAGE_ITEMS + "',"
                + "'lastCount':'" + lastCount + "'}";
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
        RequestUtil.getRequestData(weakRequestHandler, "activity/score/get", requestParams, actionType, polymerization);
    }

    /**
     * Sends only the activity Id; the parser turns the reply's "groups" array into Group objects
     * under "List", or returns null without that key.
     */
    public void initGroupDataRequest(int actionType) {
        // 异步请求数据，根据conditions
        int lastCount = 0;
        if (actionType == 702) {
            lastCount = itemEntities.size();
        }
        String requestParams = "{'activityId':'" + getIntent().getStringExtra("Id") + "'}";
        RequestUtil.ParseJsonInterfaceListener polymerization = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                Bundle bundle = null;
                if (jsonObject.has("groups")) {
                    List<Group> tempitemEntities;
                    tempitemEntities = JsonHelper.jsonToList(jsonObject.getString("groups"), new TypeToken<ArrayList<Group>>() {}.getType());
                    bundle = new Bundle();
                    bundle.putSerializable("List", (java.io.Serializable) tempitemEntities);
                }
                return bundle;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler, "activity/group/get", requestParams, actionType, polymerization);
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
