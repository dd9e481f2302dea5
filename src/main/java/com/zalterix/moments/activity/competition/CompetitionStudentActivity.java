/*
 * Shows a student's stages for one competition, whose id comes from the launching intent's "Id"
 * extra, and opens a tapped stage when the server allows it. initListDataRequest sends the
 * request, and its parser turns the "stages" array into ScheduleStuBean rows. Replies come back to
 * handlerRequestResult under the request code given with the call: 1 for the first load and 703
 * for a refresh. Each reply refills itemEntities, the list handed to the adapter, and writes the
 * total score into the footer. A row tap stores itemPosition and then calls initCheckDoRequest,
 * whose reply (code 2) opens a page or shows a dialog. Each onResume starts an order check (reply
 * code 21), which saves flags in SPUtils that the order dialog later reads.
 */
package com.zalterix.moments.activity.competition;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.core.BaseActivity;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.tortator.competition.CompetitionDoActivity;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.activity.camera.CameraLiveVideoActivity;
import com.zalterix.moments.adapter.CompetitionScheduleStuAdapter;
import com.zalterix.moments.util.MaterialResultDialogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 赛程
 *
 */
public class CompetitionStudentActivity extends BaseActivity implements
        PullToRefreshLayout.OnRefreshListener {

    /**
     * These suffixes are added after RoleServ's sole id to build SPUtils keys, so each role's
     * flags are stored under their own keys.
     */
    private static final String CHECK_IS_ORDER = "CHECK_IS_ORDER";
    private static final String CHECK_IS_HENAN = "CHECK_IS_HENAN";
    private static final String CHECK_IS_NOT_HENAN_MOBILE = "CHECK_IS_NOT_HENAN_MOBILE";
    /**
     * Used as the request code for the first load and handled under the same value in
     * handlerRequestResult.
     */
    private static final int BASE_INIT_DATA_COMPELETE = 1; // 列表初始化完成
    /**
     * Function type passed to homePageHelper.checkTtlPrice once the order-check reply is stored.
     */
    private static final int FUNC_TYPE_CHECK_ENG_TTL = 22;
    /**
     * Page size: a load-more reply with at least 20 rows turns pull-up back on. With 12 rows it
     * stays off.
     */
    private static final int PAGE_ITEMS = 20;
    /**
     * Equals the literal 2 that initCheckDoRequest passes as its request code, so the stage-open
     * reply lands in this case.
     */
    private static final int CHECK_OPEN = 2;

    public static String SCHEDULEID = "competion_schedule_id";
    private CompetitionScheduleStuAdapter listItemAdapter; // 适配器
    private PullToRefreshLayout mRefreshLayout;
    private PullListView mPullListView;
    /**
     * Passed to each request call and to HomePageHelper as the target for their replies.
     */
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    /**
     * Holds the list from the latest reply only while it is merged into itemEntities, and is set
     * to null afterwards.
     */
    private List<ScheduleStuBean> tempitemEntities;
    /**
     * Refilled in place with clear and addAll, so the reference given to the adapter in initData
     * stays the same.
     */
    private List<ScheduleStuBean> itemEntities;
    private RelativeLayout relativeLayoutFooterView;
    private HomePageHelper homePageHelper;
    /**
     * Index of the last tapped row, set before initCheckDoRequest reads that row's video data.
     */
    private int itemPosition;
    private boolean is_henan;
    private boolean is_order;
    private boolean isNotHenanMobile;
    /**
     * Request code passed to homePageHelper.checkOrderState in onResume, and handled by the
     * matching case below.
     */
    private static final int CHECK_IS_ORDER_AND_HENAN = 21;

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        // Codes handled here: 1 is the first load, 702 loads more, 703 refreshes, 300 and 600 are
        // failures, 100 shows a progress dialog, 21 is the order check and 2 is the stage-open
        // check.
        switch (msg.what) {
            case BASE_INIT_DATA_COMPELETE: // 预加载数据
                Bundle bundle = msg.getData();
                tempitemEntities = (List<ScheduleStuBean>) bundle.get("List");
                // Bundle.getDouble gives 0.0 when the key is missing, so the footer still shows a
                // score.
                double d = bundle.getDouble("totalScore");
                String title = "当前总分"
                        + String.format(getString(R.string.score_number_only), d);
                ((TextView) (relativeLayoutFooterView.getChildAt(0)))
                        .setText(title);
                if (tempitemEntities != null) {
                    itemEntities.clear();
                    itemEntities.addAll(tempitemEntities);
                    updateListData();
                    tempitemEntities = null;
                }
                break;
            case 702: // 加载更多
                onLoad();
                Bundle bunMore = msg.getData();
                // Counted before the new rows are added. ListView.getCount includes the footer, so
                // this is the old row count plus one.
                int lastPosition = mPullListView.getCount();
                List<ScheduleStuBean> moreList = (List<ScheduleStuBean>) bunMore
                        .get("List");
                tempitemEntities = moreList;
                if (moreList != null) {
                    itemEntities.addAll(moreList);
                    updateListData();
                }
                // Pull-up stays on only while full pages keep coming: 20 or more rows enables it,
                // and fewer means no further page.
                if (tempitemEntities.size() >= PAGE_ITEMS) {
                    mPullListView.setPullUpEnable(true);
                } else {
                    mPullListView.setPullUpEnable(false);
                }
                tempitemEntities = null;
                // Scrolls to one past the old count, but only if the grown list reaches that far.
                // For example, with 10 rows plus the footer, lastPosition is 11 and the target is
                // 12.
                int newSelectPosition = lastPosition + 1;
                if (newSelectPosition < mPullListView.getCount()) {
                    mPullListView.smoothScrollToPosition(newSelectPosition);
                }
                break;
            case 300: // 加载失败
            // Both failure codes end the refresh and load-more indicators in their failed state.
            case 600:
                onLoadFail();
                break;
            case 100:
                // msg.obj picks the dialog text: 1 for loading and 2 for requesting. Any other
                // value shows nothing.
                int type = (int) msg.obj;
                switch (type) {
                    case 1:
                        RequestUtil.showDialog(this, "正在加载数据...");
                        break;
                    case 2:
                        RequestUtil.showDialog(this, "正在请求数据...");
                        break;
                }
                break;
            case 703: // 刷新加载
                onLoad();
                tempitemEntities = (List<ScheduleStuBean>) msg.getData().get(
                        "List");

                if (tempitemEntities != null) {
                    itemEntities.clear();
                    itemEntities.addAll(tempitemEntities);
                    updateListData();
                    tempitemEntities = null;
                }
                // A refresh always turns pull-up off, whatever the size of the returned list.
                mPullListView.setPullUpEnable(false);
                break;
            //检查运营商
            case CHECK_IS_ORDER_AND_HENAN:
                Bundle bunder3 = msg.getData();
                if (bunder3 != null) {
                    // isNotHeNanMobile and isUnicomHN change their fields only when present, so an
                    // absent key keeps the earlier value. isOrder is read every time.
                    if (bunder3.containsKey("isNotHeNanMobile")) {//判断手机号是否是河南的
                        String notHeNanMobile = bunder3.getString("isNotHeNanMobile");
                        isNotHenanMobile = notHeNanMobile.equals("1");
                    }
                    String orderService = bunder3.getString("isOrder");
                    is_order = orderService.equals("1");
                    if (bunder3.containsKey("isUnicomHN")) {//开通的服务判断
                        String unicomHn = bunder3.getString("isUnicomHN");
                        is_henan = unicomHn.equals("1");
                    }
                    // Saved per role so that the order dialog in the stage-open case can read
                    // these flags after the screen was recreated.
                    SPUtils.put(this, RoleServ.getInstance().getSoleId() + CHECK_IS_ORDER, is_order);
                    SPUtils.put(this, RoleServ.getInstance().getSoleId() + CHECK_IS_HENAN, is_henan);
                    SPUtils.put(this, RoleServ.getInstance().getSoleId() + CHECK_IS_NOT_HENAN_MOBILE, isNotHenanMobile);
                    // Asks for the TTL price only after the flags are set, passing the Henan flag
                    // just computed.
                    homePageHelper.checkTtlPrice(FUNC_TYPE_CHECK_ENG_TTL, is_henan);
                }
                break;
            case CHECK_OPEN:
                Bundle bun = msg.getData();
                String isopenTemp = bun.getString("isOpen");
                // "1" means the stage may be opened. Any other value falls to the dialog branch.
                if ("1".equals(bun.getString("isOpen"))) {
                    Intent intent = new Intent();
                    // The video data was taken from the tapped row when the check was sent and
                    // comes back in the reply bundle. A videoId of 0 means the stage has no video,
                    // and CompetitionDoActivity opens instead of the video page.
                    if (bun.getInt("VideoId") == 0) {
                        intent.setClass(this, CompetitionDoActivity.class);
                        intent.putExtra("ActivityId", bun.getString("activityId"));
                        intent.putExtra("IsManager", "0");
                        intent.putExtra("StageId", bun.getString("stageId"));
                    } else {
                        int videoId = bun.getInt("VideoId");
                        String videoUrl = bun.getString("VideoUrl");
                        intent.setClass(this, CameraLiveVideoActivity.class);
                        intent.putExtra("ActivityId", bun.getString("activityId"));//参赛id
                        intent.putExtra("IsManager", "0");
                        intent.putExtra("StageId", bun.getString("stageId"));//环节id
                        intent.putExtra("VideoId", videoId);//视频id
                        intent.putExtra("VideoUrl", videoUrl);//视频地址
                        intent.putExtra("isFromCompetitionStu", true);
                    }
                    startActivity(intent);
                } else {
                    // A dialog appears only when the reply carries isShowOrderOption. If it is
                    // missing, a closed stage shows nothing.
                    if (bun.containsKey("isShowOrderOption")) {
                        if ("1".equals(bun.getString("isShowOrderOption") )) {//判断是否显示订购选项
                            // Both flags come from SPUtils and default to false when no order
                            // check has been saved yet for this role.
                            homePageHelper.showOrderDialog((boolean) SPUtils.get(this,
                                            RoleServ.getInstance().getSoleId() + CHECK_IS_HENAN, false),
                                    (boolean) SPUtils.get(this, RoleServ.getInstance().getSoleId() + CHECK_IS_NOT_HENAN_MOBILE, false));
                        } else {
                            // "State" holds the server message, which the parser adds only when
                            // isopen is "0".
                            MaterialResultDialogUtil.showDialog(this, bun.getString("State"), "确定");
                        }
                    }
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_base_pull);
        // Created before onResume, which uses it for the order check.
        homePageHelper = new HomePageHelper(weakRequestHandler, this);
        TopNavigationBar topnavigationBar = (TopNavigationBar) this
                .findViewById(R.id.topNavigationBar);
        topnavigationBar.getTitleTextView().setText("我的赛程");
        topnavigationBar.getLeftButton().setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        CompetitionStudentActivity.this.finish();
                    }

                });
        topnavigationBar.getRightImageButton().setVisibility(View.VISIBLE);
        topnavigationBar.getRightImageButton().setImageResource(R.drawable.ms_icon_cancel);
        topnavigationBar.getRightImageButton().setOnClickListener(
                new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CompetitionStudentActivity.this, CompetitionActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   //回到已有的CompetitionActivity并清除其上的页面
                        startActivity(intent);
                    }
                });
        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
        mPullListView = (PullListView) findViewById(R.id.pullListView);
        // Pull-up starts off. Only a 702 reply with a full page turns it on.
        mPullListView.setPullUpEnable(false);
        mRefreshLayout.setOnRefreshListener(this);
        // The footer must exist before initData adds it to the list.
        relativeLayoutFooterView = createFooterView(this, "当前总分 0");
        initData();

        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions at or beyond the row count belong to the footer. With 3 stages, the
                // footer is position 3 and a tap there is ignored.
                if (position >= itemEntities.size()) {
                    return;
                }
                // Must be set before the call, since initCheckDoRequest reads the row through this
                // field.
                itemPosition = position;
                // The activity id comes from the intent's "Id" extra and defaults to 0. The stage
                // id is taken from the tapped row.
                initCheckDoRequest(getIntent().getIntExtra("Id", 0),
                        itemEntities.get(position).getId());
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the operator and order flags are checked again each time the
        // screen returns.
        homePageHelper.checkOrderState(CHECK_IS_ORDER_AND_HENAN);

    }

    private void initData() {
        // 列表数据初始化
        tempitemEntities = new ArrayList<ScheduleStuBean>();
        itemEntities = new ArrayList<ScheduleStuBean>();
        listItemAdapter = new CompetitionScheduleStuAdapter(this, itemEntities);
        // The footer is added before setAdapter, because older Android versions only allow
        // addFooterView before an adapter is set.
        mPullListView.addFooterView(relativeLayoutFooterView);
        mPullListView.setAdapter(listItemAdapter);
        mPullListView.setFooterDividersEnabled(true);
        // Starts the first load. Its reply refills the list and the footer score.
        initListDataRequest(BASE_INIT_DATA_COMPELETE);
    }


    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

        // A refresh re-requests the whole stage list, and the 703 reply replaces every row.
        initListDataRequest(703);


    }


    private void updateListData() {
        // The adapter is created here only if updateListData runs before initData. Otherwise the
        // adapter just gets the current list.
        if (listItemAdapter == null) {
            listItemAdapter = new CompetitionScheduleStuAdapter(this,
                    itemEntities);
            mPullListView.addFooterView(relativeLayoutFooterView);
            mPullListView.setAdapter(listItemAdapter);
        } else {
            listItemAdapter.updateListView(itemEntities);
        }
    }

    public void initListDataRequest(final int requestCode) {
        // The parameters are a JSON-style string with single quotes, built by concatenation. The
        // activity id is read from the intent's "Id" extra.
        String params = "{'roleId':'" + RequestUtil.getRoleId() + "'" + ","
                + "'roleType':'" + RequestUtil.getRoleType() + "'," + "'activityId':'"
                + getIntent().getIntExtra("Id", 0) + "'}";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                double score = 0;
                // A missing totalScore gives a score of 0.
                if (json.has("totalScore")) {
                    score = json.getDouble("totalScore");
                }
                // Without "stages" the parser returns null, and no bundle is built for this reply.
                if (json.has("stages")) {
                    JSONArray stars = json.getJSONArray("stages");
                    List<ScheduleStuBean> datas = new ArrayList<ScheduleStuBean>();
                    for (int i = 0; i < stars.length(); i += 1) {
                        ScheduleStuBean bean = new ScheduleStuBean();
                        JSONObject json2 = stars.getJSONObject(i);
                        bean.setId(json2.getInt("id"));
                        // isStart and isOver are numeric flags: 1 becomes true, and any other
                        // value becomes false.
                        bean.setBegin(json2.getInt("isStart") == 1);
                        bean.setOver(json2.getInt("isOver") == 1);
                        bean.setScore(json2.getDouble("score"));
                        bean.setTitle(json2.getString("name"));
                        // videoId and videoUrl are optional, and the bean's setters are skipped
                        // when either is absent.
                        if (json2.has("videoId")) {
                            bean.setVideoId(json2.getInt("videoId"));
                        }
                        if (json2.has("videoUrl")) {
                            bean.setVideoUrl(json2.getString("videoUrl"));
                        }
                        datas.add(bean);
                    }
                    Bundle bundle = new Bundle();
                    // The list is an ArrayList, which is Serializable, so the cast succeeds.
                    bundle.putSerializable("List", (Serializable) datas);
                    bundle.putDouble("totalScore", score);
                    return bundle;
                }
                return null;
            }
        };
        // The request code passes through unchanged, so one parser serves both the first load (1)
        // and a refresh (703).
        RequestUtil.getRequestVersionData(weakRequestHandler,
                "activity/stage/get", params, "2_0_0",
                requestCode, listener);

    }

    private void onLoad() {
        // Ends both indicators with success, whichever of the two was running.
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
        // Clears the application-wide image loader when this screen is destroyed.
        MyApplication.getInstance().clearImageLoader();
    }


    private RelativeLayout createFooterView(Context context, String str) {
        // Builds the footer: a RelativeLayout whose only child is a centered gray TextView. The
        // first-load reply reaches that TextView through getChildAt(0).
        RelativeLayout relativeLayout = new RelativeLayout(context);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        // The height is set to DisplayUtil.dip2px(80), which replaces the MATCH_PARENT height
        // given above.
        params.height = DisplayUtil.dip2px(80);
        relativeLayout.setLayoutParams(params);

        TextView textView = new TextView(context);
        textView.setText(str);
        textView.setTextColor(Color.parseColor("#b4b4b4"));
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        relativeLayout.addView(textView);
        return relativeLayout;
    }


    /**
     * 初始化参赛判断
     */
    private void initCheckDoRequest(final int activityId, final int stageId) {
        String params = "{'roleId':'" + RequestUtil.getRoleId() + "'" + ","
                + "'roleType':'" + RequestUtil.getRoleType() + "','stageId':'"
                + stageId + "'," + "'activityId':'" + activityId + "'}";
        // The row's video data is captured in final locals before sending, so the reply carries
        // the values of the row that was tapped.
        final ScheduleStuBean stageBean = itemEntities.get(itemPosition);
        final int stageVideoId = stageBean.getVideoId();
        final String stageVideoUrl = stageBean.getVideoUrl();
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject json) throws Exception {
                Bundle bundle = new Bundle();
                // isopen and stageId are required in the reply. msg is copied as "State" only when
                // isopen is "0".
                bundle.putString("isOpen", json.getString("isopen"));
                bundle.putString("stageId", json.getString("stageId"));
                if (json.getString("isopen").equals("0")) {
                    bundle.putString("State", json.getString("msg"));
                }
                if (json.has("isShowOrderOption")) {
                    bundle.putString("isShowOrderOption", json.getString("isShowOrderOption"));
                }
                bundle.putString("activityId", activityId + "");
                // The video id and URL come from the tapped row, not from the response. The
                // handler opens the video page when the id is not 0.
                bundle.putInt("VideoId", stageVideoId);
                bundle.putString("VideoUrl", stageVideoUrl);
                return bundle;
            }

        };

        // Request code 2 sends the reply to the CHECK_OPEN case.
        RequestUtil.getRequestWithVersionErrorData(weakRequestHandler, "activity/checkStageCanOpen", params, "1_0_1", 2, listener);
    }
}
