package com.pelviza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.bean.NewMessageCount;
import com.app.core.BaseFragmentActivity;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.util.DateUtil;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.gartatra.util.ServerToast;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.pelviza.bean.ConsumeModule;
import com.pelviza.widget.ConsumeFunctionItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 就餐记录(老师)
 * 所有和学校食堂相关的操作归纳到此Activity
 *
 */
public class SchoolConsumeTeacherActivity extends BaseFragmentActivity implements AppStatistics, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    public static final String INTENT_KEY_NEW_MESSAGE_COUNT = "INTENT_KEY_NEW_MESSAGE_COUNT";

    /**
     * The request result arrives in handlerRequestResult with this value as msg.what.
     */
    private static final int FUNC_TYPE_GET_MODULE = 1;

    // 刷新view
    private SwipeRefreshLayout refreshLayout;
    // 模块layout
    private LinearLayout llContainer;
    // 模块列表
    private List<ConsumeModule> mModuleList = new ArrayList<>();
    // 模块Map，方便刷新模块的红点
    private Map<Integer, ConsumeFunctionItemView> mModuleViewMap = new HashMap<>();
    // 消息记录条数
    private NewMessageCount mNewMessageCount;

    WeakRequestHandler mRequestHandler = new WeakRequestHandler(this);
    HomePageHelper mHomePageHelper = new HomePageHelper(mRequestHandler, this);

    public static void actionStart(Context fromContext, NewMessageCount newMessageCount) {
        Intent intent = new Intent(fromContext, SchoolConsumeTeacherActivity.class);
        intent.putExtra(INTENT_KEY_NEW_MESSAGE_COUNT, newMessageCount);
        fromContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_consume_teacher);

        initData();
        initTopBar();
        initView();
        // The first load goes through onRefresh so the spinner shows while the module list is
        // fetched.
        onRefresh();

        //功能统计上传
        statsSend();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 功能统计更新
        statsUpdate();
    }

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case FUNC_TYPE_GET_MODULE:
                // After a successful load, pull-to-refresh is turned off, so the module list is
                // fetched once per screen. On a failure it stays on, so the user can retry.
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(false);
                refreshModuleLayout();
                break;
            // The failure codes 100, 300 and 600 only stop the spinner. The code value is read
            // here but never used.
            case 100:
                int code = (int) msg.obj;
                refreshLayout.setRefreshing(false);
                break;
            case 300:
            case 600:
                refreshLayout.setRefreshing(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Object object = v.getTag();
        // Only module item views carry an Integer tag. Any other view returns before the cast, so
        // the cast cannot throw ClassCastException.
        if(!(v instanceof ConsumeFunctionItemView)) {
            return;
        }
        // 用于区分模块页面跳转的tag
        int tag = (int)object;

        // The tag is the module id from the server. It is also the page type for
        // SchoolConsumeTeacherSubActivity, so both numbering schemes have to stay the same.
        switch (tag) {
            case 2:
                // 消费分析
                consumeAnalyse();
                break;

            case 3:
                // 消费报表
                consumeReport();
                break;

            case 1:
                // 就餐情况
                eatStatus();
                break;

            case 4:
                // 未圈存情况
                notTrapped();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // 下拉刷新
        refreshLayout.setRefreshing(true);

        // 获取功能列表
        getModule();
    }

    @Override
    public void statsSend(){
        mHomePageHelper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 703);
    }

    @Override
    public void statsUpdate(){
        if(statisticId != null){
            mHomePageHelper.appStatisticUpdate(801,
                    this.statisticId);
        }
    }

    /**
     * 获取数据
     */
    private void initData() {
        mNewMessageCount = (NewMessageCount)getIntent().
                getSerializableExtra(INTENT_KEY_NEW_MESSAGE_COUNT);
        if(mNewMessageCount == null) {
            mNewMessageCount = new NewMessageCount();
        }
    }

    /**
     * 初始化标题
     */
    private void initTopBar() {
        TopNavigationBar topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        ImageView backBtn = topBar.getLeftButton();
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backBtn.setVisibility(View.VISIBLE);

        topBar.setTitleText(getResources().getString(R.string.function_consume));

        topBar.getRightButton().setVisibility(View.GONE);

        topBar.getViewLine().setVisibility(View.VISIBLE);
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        // 下拉线空间和点击事件
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);

        llContainer = (LinearLayout)findViewById(R.id.ll_container);
    }

    /**
     * 获取功能列表
     */
    private void getModule() {
        // The request body is built by joining strings, using single-quoted JSON. A quote inside a
        // role id or role type would break the payload.
        String jsonStr = "{'roleId':'" + RequestUtil.getRoleId() +
                "','roleType':'" + RequestUtil.getRoleType() +
                "'}";

        // 成功返回回调实现
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jsonObject) throws Exception {
                // onParse clears the list and rebuilds it, while refreshModuleLayout reads it
                // later through the handler. A new fetch therefore replaces the old list rather
                // than adding to it.
                mModuleList.clear();
                // 功能列表
                if(jsonObject.has("functionArray")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("functionArray");
                    for(int i=0; i<jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        int id = object.getInt("id");
                        String name = object.getString("functionName");

                        // Ids with no matching ConsumeModule are skipped, so the server can send
                        // functions this client does not know without causing a crash. A missing
                        // id or functionName key still throws from getInt or getString.
                        ConsumeModule module = ConsumeModule.getModule(id);
                        if(module == null) {
                            continue;
                        }
                        module.setName(name);
                        mModuleList.add(module);
                    }
                }

                return new Bundle();
            }
        };

        // 发送获取功能列表请求
        RequestUtil.getRequestData(mRequestHandler, "teacherConsume/getFunctionItem", jsonStr,
                FUNC_TYPE_GET_MODULE, listener);
    }

    /**
     * 刷新模块布局
     */
    private void refreshModuleLayout() {
        // Views and the map are rebuilt together, so the map only ever holds views that are
        // currently shown.
        llContainer.removeAllViews();
        mModuleViewMap.clear();

        for(ConsumeModule module : mModuleList) {
            ConsumeFunctionItemView functionItemView = new ConsumeFunctionItemView(this);
            functionItemView.setData(module.getIconId(), module.getName());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // This gives a 10 dip top gap above every item, including the first one.
            lp.setMargins(0, DisplayUtil.dip2px(10), 0, 0);
            functionItemView.setLayoutParams(lp);
            llContainer.addView(functionItemView);

            functionItemView.setTag(module.getId());
            functionItemView.setOnClickListener(this);

            mModuleViewMap.put(module.getId(), functionItemView);
        }

        refreshNewMessageLayout();
    }

    /**
     * 刷新红点
     */
    private void refreshNewMessageLayout() {
        // 不转账提醒
        ConsumeFunctionItemView noTransferenceRemind = mModuleViewMap.get(4);
        if(noTransferenceRemind != null) {
            noTransferenceRemind.refreshNewMsgCount(mNewMessageCount.getNoTransferenceRemind());
        }
    }

    /**
     * 就餐情况
     */
    private void eatStatus() {
        SchoolConsumeTeacherSubActivity.actionStart(this, 1);
    }

    /**
     * 未圈存
     */
    private void notTrapped() {
        // The time is saved per role id before the count is cleared, so the unread baseline moves
        // to now. The key suffix must match the one the counting code reads.
        SPUtils.put(MyApplication.getInstance().getApplicationContext(),
                RoleServ.getInstance().getSoleId() + "LAST_FIND_NO_TRANSFERENCE_REMIND_TIME", DateUtil.getNowDate());
        mNewMessageCount.setNoTransferenceRemind(0);
        refreshNewMessageLayout();

        SchoolConsumeTeacherSubActivity.actionStart(this, 4);
    }

    /**
     * 消费分析
     */
    private void consumeAnalyse() {
        SchoolConsumeTeacherSubActivity.actionStart(this, 2);
    }

    /**
     * 消费报表
     */
    private void consumeReport() {
        SchoolConsumeTeacherSubActivity.actionStart(this, 3);
    }

}
