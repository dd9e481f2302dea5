/*
 * Shows the user's score and rank for one competition activity in a header badge above a list of
 * rows, and opens a row's stage when the server allows it. On create, a placeholder badge is added
 * and the rank request is sent; its reply fills the badge with the first entry's score and rank.
 * Tapping a row sends that row's id as a stage id to a check request. The reply either starts
 * CompetitionDoActivity or shows the server's message in a dialog. Pull gestures start disabled
 * and their callbacks do nothing, while the handler still accepts total-score and paged list
 * replies.
 */
package com.zalterix.moments.activity.competition;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.core.BaseActivity;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.JsonHelper;
import com.tortator.competition.CompetitionDoActivity;
import com.tortator.core.RequestUtil;
import com.google.gson.reflect.TypeToken;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.adapter.CompetitionPraiseScoreAdapter;
import com.zalterix.moments.util.MaterialResultDialogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Registered as the pull-to-refresh listener, though both callbacks below are empty.
 */
public class CompetitionPraiseScoreActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
    private static final int PAGE_ITEMS = 20;
    /**
     * These what codes share the switch with the status codes 100, 300, 600, 702 and 703, so new
     * codes must avoid those values; CHECK_OPEN is 2, between the other two.
     */
    private static final int BASE_INIT_DATA_COMPELETE = 1;
    private static final int FINAL_SCORE_COMPELETE = 3;
    private static final int CHECK_OPEN = 2;
    public static String SCHEDULEID = "competion_schedule_id";
    private PullListView mPullListView;
    private PullToRefreshLayout mRefreshLayout;
    private List<ScheduleStuBean> itemEntities;
    private CompetitionPraiseScoreAdapter listItemAdapter;
    private List<ScheduleStuBean> tempitemEntities;
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    /**
     * relativeLayoutHeaderView is the score badge; its child at index 0 is the TextView that the
     * handlers rewrite.
     */
    private RelativeLayout relativeLayoutHeaderView, relativeLayoutBasePull;

    @Override
    protected void handlerRequestResult(Message msg) {
        // The base class handles every message first; the cases below then act on the what code or
        // the status code.
        super.handlerRequestResult(msg);
        switch (msg.what) {
            // These codes end any pending refresh or load-more with a failed result.
            case 300:
                onLoadFail();
                break;
            case 600:
                onLoadFail();
                break;
            // A non-null list replaces all rows, and pull-up is enabled only when at least a full
            // page of 20 rows is shown.
            case 703: {
                onLoad();
                tempitemEntities = (List<ScheduleStuBean>) msg.getData().get("List");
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
            }
            // Reply to initCheckDoRequest. When isOpen is "1", the stage opens with IsManager "0"
            // and with the activity and stage ids echoed back by the parser. Any other value shows
            // the State text, which the parser fills only when isopen is "0".
            case CHECK_OPEN:
                Bundle data = msg.getData();
                data.getString("isOpen");
                if ("1".equals(data.getString("isOpen"))) {
                    Intent intent = new Intent();
                    intent.setClass(CompetitionPraiseScoreActivity.this, CompetitionDoActivity.class);
                    intent.putExtra("ActivityId", data.getString("activityId"));
                    intent.putExtra("IsManager", "0");
                    intent.putExtra("StageId", data.getString("stageId"));
                    startActivity(intent);
                } else
                    MaterialResultDialogUtil.showDialog(CompetitionPraiseScoreActivity.this, data.getString("State"), "确定");
                break;
            // msg.obj is the what code of the request that is starting. Only the two listed codes
            // get a loading dialog here, so the rank request runs without one from this switch.
            case 100: {
                int index = (int) msg.obj;
                switch (index) {
                    case BASE_INIT_DATA_COMPELETE:
                        RequestUtil.showDialog(CompetitionPraiseScoreActivity.this, "正在加载数据...");
                        break;
                    case CHECK_OPEN:
                        RequestUtil.showDialog(CompetitionPraiseScoreActivity.this, "正在请求数据...");
                        break;
                }
                break;
            }
            // Sets the badge to the total score and replaces the rows. Bundle.getInt returns 0
            // when totalScore is absent, so the badge would then show a total of 0.
            case BASE_INIT_DATA_COMPELETE:
                Bundle msgData = msg.getData();
                tempitemEntities = (List<ScheduleStuBean>) msgData.get("List");
                String content = "当前总分" + msgData.getInt("totalScore");
                TextView textView = (TextView) relativeLayoutHeaderView.getChildAt(0);
                textView.setText(content);
                if (tempitemEntities != null) {
                    itemEntities.clear();
                    itemEntities.addAll(tempitemEntities);
                    updateListData();
                    tempitemEntities = null;
                }
                break;

            // Uses only the first entry of the scores list, so an empty or null list leaves the
            // placeholder text. The score is cast to int before display: score 87 and rank 3 give
            // 87分 on one line and 3名 on the next.
            case FINAL_SCORE_COMPELETE: {
                List<HonorRollBean> honorRollBeans = (List<HonorRollBean>) msg.getData().get("List");
                if (honorRollBeans != null && honorRollBeans.size() >= 1) {
                    String content2 = (int) honorRollBeans.get(0).getScore() + "分" + "\n" + honorRollBeans.get(0).getRank() + "名";
                    textView = (TextView) relativeLayoutHeaderView.getChildAt(0);
                    textView.setText(content2);
                }
                break;
            }
            // Appends a page and scrolls to the row after the old count; for example, 20 old rows
            // give target 21, which is used only if the list now holds more than 21 rows.
            case 702: {
                onLoad();
                Bundle data1 = msg.getData();
                int scrollPosition = mPullListView.getCount();
                tempitemEntities = (List<ScheduleStuBean>) data1.get("List");
                if (tempitemEntities != null) {
                    itemEntities.addAll(tempitemEntities);
                    updateListData();
                }
                if (tempitemEntities.size() >= PAGE_ITEMS) {
                    mPullListView.setPullUpEnable(true);
                } else {
                    mPullListView.setPullUpEnable(false);
                }
                tempitemEntities = null;
                scrollPosition = scrollPosition + 1;
                if (scrollPosition < mPullListView.getCount()) {
                    mPullListView.smoothScrollToPosition(scrollPosition);
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_base_pull);

        TopNavigationBar mTopNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        // The IsFromEngCompetition extra only chooses the title; the requests sent are the same
        // either way.
        if (getIntent().getBooleanExtra("IsFromEngCompetition", false)) {
            mTopNavigationBar.getTitleTextView().setText("我的排名");
        } else {
            mTopNavigationBar.getTitleTextView().setText("我的点赞积分");
        }
        mTopNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTopNavigationBar.getRightImageButton().setVisibility(View.VISIBLE);
        mTopNavigationBar.getRightImageButton().setImageResource(R.drawable.ms_icon_cancel);

        mTopNavigationBar.getRightImageButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_CLEAR_TOP returns to a CompetitionActivity already in the task and
                // finishes the screens above it, this one included.
                Intent intent = new Intent(CompetitionPraiseScoreActivity.this, CompetitionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });


        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);

        mPullListView = (PullListView) findViewById(R.id.pullListView);
        // Both pull directions start disabled; only the 703 and 702 cases can enable pull-up
        // again.
        mPullListView.setPullUpEnable(false);
        mPullListView.setPullDownEnable(false);
        mRefreshLayout.setOnRefreshListener(this);
        // The badge shows zero points and rank zero until the rank reply replaces the text.
        relativeLayoutHeaderView = createHeaderView(this, "0分" + "\n" + "0名");
        relativeLayoutBasePull = (RelativeLayout) findViewById(R.id.rl_base_pull);
        // These RelativeLayout params replace the list-style params set in createHeaderView,
        // because the badge is added to rl_base_pull, not to the list. It sits 142dp below the
        // top, centred horizontally.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = DisplayUtil.dip2px(142);
        relativeLayoutHeaderView.setLayoutParams(layoutParams);
        relativeLayoutBasePull.addView(relativeLayoutHeaderView);


        initData();
        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions with no matching entry in itemEntities are ignored; otherwise the
                // row's id is sent as the stage id.
                if (position >= itemEntities.size())
                    return;
                else {
                    // The "Id" extra is stored as a String, as the rank request reads it, and is
                    // parsed to an int here.
                    initCheckDoRequest(Integer.parseInt(getIntent().getStringExtra("Id")), itemEntities.get(position).getId());
                }
            }
        });

    }


    /**
     * Removes list dividers and sends only the rank request; rows come from the list cases of
     * handlerRequestResult.
     */
    private void initData() {
        tempitemEntities = new ArrayList<ScheduleStuBean>();
        itemEntities = new ArrayList<ScheduleStuBean>();
        listItemAdapter = new CompetitionPraiseScoreAdapter(this, itemEntities);
        mPullListView.setAdapter(listItemAdapter);
        mPullListView.setFooterDividersEnabled(false);
        mPullListView.setHeaderDividersEnabled(false);
        mPullListView.setDivider(null);
        getFinalRankDataRequest(FINAL_SCORE_COMPELETE);
    }


    /**
     * Left empty: pulling starts disabled, and this screen has no reload of its own.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
    }


    private void updateListData() {
        if (listItemAdapter == null) {
            listItemAdapter = new CompetitionPraiseScoreAdapter(CompetitionPraiseScoreActivity.this, itemEntities);
            mPullListView.setAdapter(listItemAdapter);
        } else {
            listItemAdapter.updateListView(itemEntities);
        }
    }

    // 获取排名数据
    public void getFinalRankDataRequest(int what) {
        // Sends roleId, roleType, the activity id and type, page size 20 and offset 0 to
        // activity/score/find. The scores array becomes HonorRollBean entries under the key List,
        // or the parser returns null when scores is missing.
        String json = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','activityId':'"
                + getIntent().getStringExtra("Id") + "','activityType':'" + getIntent().getStringExtra("activityType") + "','pSize':'" + "20" + "','lastCount':'" + 0 + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                if (json.has("scores")) {
                    List<HonorRollBean> list = (List<HonorRollBean>) JsonHelper.jsonToList(json.getString("scores"),
                            new TypeToken<ArrayList<HonorRollBean>>() {
                            }.getType());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("List", (Serializable) list);
                    return bundle;
                } else
                    return null;
            }
        };
        RequestUtil.getRequestData(weakRequestHandler, "activity/score/find", json, what, listener);
    }

    /**
     * Ends both refresh and load-more as successful, because either gesture may be pending.
     */
    private void onLoad() {
        mRefreshLayout.refreshFinish(true);
        mRefreshLayout.loadMoreFinish(true);
    }

    private void onLoadFail() {
        mRefreshLayout.refreshFinish(false);
        mRefreshLayout.loadMoreFinish(false);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Calls the application's clearImageLoader when this screen is destroyed.
        MyApplication.getInstance().clearImageLoader();
    }


    /**
     * Builds a RelativeLayout that holds one centred TextView styled as the badge, with the red
     * text colour, a 17sp size and the praise background drawable. Callers reach the TextView
     * through getChildAt(0), so it must stay the first child.
     */
    private RelativeLayout createHeaderView(Context context, String content) {
        RelativeLayout headRelativeView = new RelativeLayout(context);
        headRelativeView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(context);

        textView.setText(content);
        textView.setTextColor(Color.parseColor("#ff6160"));
        textView.setTextSize(17);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.ms_competition_praise_bg);
        AbsListView.LayoutParams listParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(layoutParams);
        headRelativeView.addView(textView);
        return headRelativeView;
    }

    /**
     * activityId is final because the parser copies it into the reply bundle. The request goes
     * through getRequestVersionData, which takes an extra version argument along with the
     * CHECK_OPEN what code.
     */
    private void initCheckDoRequest(final int activityId, int stageId) {
        String json = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType()
                + "','stageId':'" + stageId + "','activityId':'" + activityId + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                Bundle bundle = new Bundle();
                // org.json's getString throws JSONException when isopen or stageId is absent, and
                // onParse passes that exception on to RequestUtil.
                bundle.putString("isOpen", json.getString("isopen"));
                bundle.putString("stageId", json.getString("stageId"));
                if (json.getString("isopen").equals("0"))
                    bundle.putString("State", json.getString("msg"));
                bundle.putString("activityId", activityId + "");
                return bundle;
            }
        };
        RequestUtil.getRequestVersionData(weakRequestHandler, "activity/checkStageCanOpen", json, "1_0_1", CHECK_OPEN, listener);
    }
}
