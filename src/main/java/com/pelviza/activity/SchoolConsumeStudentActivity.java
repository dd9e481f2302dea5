package com.pelviza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.bean.NewMessageCount;
import com.app.core.BaseFragmentActivity;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.util.DateUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.altavio.youxuetong.R;
import com.gartatra.util.ServerToast;
import com.pelviza.widget.ConsumeFunctionItemView;

/**
 *
 * 就餐记录(学生)
 * 所有和学校食堂相关的操作归纳到此Activity
 *
 */
public class SchoolConsumeStudentActivity extends BaseFragmentActivity implements AppStatistics, View.OnClickListener {

    /**
     * The caller passes the unread counts in under this key, and the sheet hands them back on exit
     * under the result key below.
     */
    public static final String INTENT_EXTRA_KEY_NEW_MESSAGE_COUNT = "INTENT_EXTRA_KEY_NEW_MESSAGE_COUNT";
    public static final String RESULT_INTENT_EXTRA_KEY_NEW_MESSAGE_COUNT = "RESULT_INTENT_EXTRA_KEY_NEW_MESSAGE_COUNT";

    private ConsumeFunctionItemView consumeDetail;
    private ConsumeFunctionItemView eatStatus;
    private ConsumeFunctionItemView consumeRemind;
    private ConsumeFunctionItemView trapRemind;

    private NewMessageCount mNewMessageCount;

    /**
     * The helper is given this handler at field setup, so its request results are delivered
     * through the handler tied to this activity.
     */
    private WeakRequestHandler mRequestHandler = new WeakRequestHandler(this);
    HomePageHelper mHomePageHelper = new HomePageHelper(mRequestHandler, this);

    public static void actionStartForResult(Activity fromActivity, int requestCode,
                                 NewMessageCount newMessageCount) {
        Intent intent = new Intent(fromActivity, SchoolConsumeStudentActivity.class);
        intent.putExtra(INTENT_EXTRA_KEY_NEW_MESSAGE_COUNT, newMessageCount);
        fromActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_consume_student);

        // initData must run first, because initLayout reads mNewMessageCount and fails with a
        // NullPointerException if it has not been set.
        initData();
        initTopBar();
        // initView must run before initLayout, since refreshNewMessageCount uses the item views
        // found here.
        initView();
        initLayout();

        //功能统计上传
        statsSend();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // 功能统计更新
        statsUpdate();
    }

    /**
     * Only the back key and the top bar back button go through here. Any other way of leaving
     * skips setResult, and the caller then gets no updated counts.
     */
    @Override
    public void onBackPressed() {
        // 设置返回结果
        Intent data = new Intent();
        // This returns the counts with any entries already cleared by opening a reminder, so the
        // caller can update its badges without fetching them again.
        data.putExtra(RESULT_INTENT_EXTRA_KEY_NEW_MESSAGE_COUNT, mNewMessageCount);
        setResult(Activity.RESULT_OK, data);

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.consumeDetail:
                consumeDetail();
                break;

            case R.id.eatStatus:
                eatStatus();
                break;

            case R.id.consumeRemind:
                consumeRemind();
                break;

            case R.id.trapRemind:
                trapRemind();
                break;

            default:
                break;
        }
    }

    @Override
    public void statsSend(){
        // These are fixed codes for the statistics send call. They are kept as the helper expects
        // them.
        mHomePageHelper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 704);
    }

    @Override
    public void statsUpdate(){
        // statisticId is set only after the send from onCreate has produced one. Until then there
        // is nothing to update.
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
                getSerializableExtra(INTENT_EXTRA_KEY_NEW_MESSAGE_COUNT);
        // A caller that passes no counts still gets a usable empty object, so later getters and
        // setters never hit a null.
        if(mNewMessageCount == null) {
            mNewMessageCount = new NewMessageCount();
        }
    }

    /**
     * 初始化标题
     */
    private void initTopBar() {
        TopNavigationBar topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        View backBtn = topBar.getLeftButton();
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        backBtn.setVisibility(View.VISIBLE);

        topBar.setTitleText(getResources().getString(R.string.function_consume));

        topBar.getRightButton().setVisibility(View.GONE);

        topBar.getViewLine().setVisibility(View.VISIBLE);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        consumeDetail = (ConsumeFunctionItemView) findViewById(R.id.consumeDetail);
        consumeDetail.setData(R.drawable.icon_jumper_consume_detail,
                getResources().getString(R.string.consume_stu_consume_detail));
        consumeDetail.setOnClickListener(this);

        eatStatus = (ConsumeFunctionItemView) findViewById(R.id.eatStatus);
        eatStatus.setData(R.drawable.icon_jumper_consume_eat_status,
                getResources().getString(R.string.consume_stu_eat_status));
        eatStatus.setOnClickListener(this);

        consumeRemind = (ConsumeFunctionItemView) findViewById(R.id.consumeRemind);
        consumeRemind.setData(R.drawable.icon_jumper_consume_remind,
                getResources().getString(R.string.consume_stu_consume_remind));
        consumeRemind.setOnClickListener(this);

        trapRemind = (ConsumeFunctionItemView) findViewById(R.id.trapRemind);
        trapRemind.setData(R.drawable.icon_jumper_consume_trap_history,
                getResources().getString(R.string.consume_stu_trap_remind));
        trapRemind.setOnClickListener(this);
    }

    /**
     * 初始化布局
     */
    private void initLayout() {

        refreshNewMessageCount();
    }

    /**
     * 刷新未读消息条数
     */
    private void refreshNewMessageCount() {
        // Only the two reminder items show an unread badge; consume detail and eat status have
        // none.
        consumeRemind.refreshNewMsgCount(mNewMessageCount.getSchoolConsume());
        trapRemind.refreshNewMsgCount(mNewMessageCount.getTrapRemind());
    }

    /**
     * 消费明细
     */
    private void consumeDetail() {
        SchoolConsumeStudentSubActivity.actionStart(this, SchoolConsumeStudentSubActivity.PAGE_TYPE_CONSUME_DETAIL);
    }

    /**
     * 就餐情况
     */
    private void eatStatus() {
        SchoolConsumeStudentSubActivity.actionStart(this, SchoolConsumeStudentSubActivity.PAGE_TYPE_EAT_STATUS);
    }

    /**
     * 消费提醒
     */
    private void consumeRemind() {
        // The visit time is stored per role id before the count is cleared, so the next unread
        // count starts from now. The key suffix must match the one the counting code reads.
        SPUtils.put(MyApplication.getInstance().getApplicationContext(),
                RoleServ.getInstance().getSoleId() + "LAST_SCHOOL_CONSUME_TIME", DateUtil.getNowDate());
        mNewMessageCount.setSchoolConsume(0);
        refreshNewMessageCount();

        SchoolConsumeStudentSubActivity.actionStart(this, SchoolConsumeStudentSubActivity.PAGE_TYPE_CONSUME_REMIND);
    }

    /**
     * 转账提醒
     */
    private void trapRemind() {
        // This works the same as the consume reminder, with its own key suffix. Changing the
        // suffix resets the unread baseline for every user.
        SPUtils.put(MyApplication.getInstance().getApplicationContext(),
                RoleServ.getInstance().getSoleId() + "LAST_TRANSFERENCE_REMIND_TIME", DateUtil.getNowDate());
        mNewMessageCount.setTrapRemind(0);
        refreshNewMessageCount();

        SchoolConsumeStudentSubActivity.actionStart(this, SchoolConsumeStudentSubActivity.PAGE_TYPE_TRAP_REMIND);
    }
}
