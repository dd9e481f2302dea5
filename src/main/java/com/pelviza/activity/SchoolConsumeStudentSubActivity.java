package com.pelviza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.core.BaseActivity;
import com.app.core.BaseFragment;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;
import com.pelviza.fragment.student.ConsumeDetailFragment;
import com.pelviza.fragment.student.ConsumeRemindFragment;
import com.pelviza.fragment.student.EatStatusStudentFragment;
import com.pelviza.fragment.student.TrapRemindFragment;

/**
 * 校园消费(家长)子模块
 */
public class SchoolConsumeStudentSubActivity extends BaseActivity {

    private static final String INTENT_EXTRA_PAGE_TYPE = "INTENT_EXTRA_PAGE_TYPE";

    /**
     * These page types are passed in through actionStart. Any value not listed here leaves
     * mFragment null.
     */
    public static final int PAGE_TYPE_CONSUME_DETAIL = 1;
    public static final int PAGE_TYPE_EAT_STATUS = 2;
    public static final int PAGE_TYPE_CONSUME_REMIND = 3;
    public static final int PAGE_TYPE_TRAP_REMIND = 4;

    // 页面类型
    private int mPageType;
    // 页面标题
    private String mTitle;
    // 内容页面
    private BaseFragment mFragment;

    public static void actionStart(Context fromContext, int pageType) {
        Intent intent = new Intent(fromContext, SchoolConsumeStudentSubActivity.class);
        intent.putExtra(INTENT_EXTRA_PAGE_TYPE, pageType);
        fromContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_consume_student_sub);

        initData();
        initTopBar();
        initLayout();
    }

    @Override
    public void onBackPressed() {
        // The fragment is asked first. It returns true when it has handled back itself, for
        // example by closing an inner view, and the activity then stays open.
        if(!mFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * 获取intent传递的数据
     */
    private void initData() {
        // A missing extra falls back to the consume detail page. An unknown type has no default
        // branch, so mTitle and mFragment stay null and initLayout fails.
        mPageType = getIntent().getIntExtra(INTENT_EXTRA_PAGE_TYPE, PAGE_TYPE_CONSUME_DETAIL);

        switch (mPageType) {
            case PAGE_TYPE_CONSUME_DETAIL:
                mTitle = getResources().getString(R.string.consume_stu_consume_detail);
                mFragment = new ConsumeDetailFragment();
                break;
            case PAGE_TYPE_EAT_STATUS:
                mTitle = getResources().getString(R.string.consume_stu_eat_status);
                mFragment = new EatStatusStudentFragment();
                break;
            case PAGE_TYPE_CONSUME_REMIND:
                mTitle = getResources().getString(R.string.consume_stu_consume_remind);
                mFragment = new ConsumeRemindFragment();
                break;
            case PAGE_TYPE_TRAP_REMIND:
                mTitle = getResources().getString(R.string.consume_stu_trap_remind);
                mFragment = new TrapRemindFragment();
                break;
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
                finish();
            }
        });
        backBtn.setVisibility(View.VISIBLE);

        topBar.setTitleText(mTitle);

        topBar.getRightButton().setVisibility(View.GONE);

        topBar.getViewLine().setVisibility(View.VISIBLE);
    }

    /**
     * The fragment is added only when the container does not already hold a restored one. After a
     * configuration change the restored fragment is reused instead.
     */
    private void initLayout() {
        if (getFragmentManager().findFragmentById(R.id.container) instanceof BaseFragment) {
            mFragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
            return;
        }
        // 更新内容区域
        getFragmentManager().beginTransaction()
                .add(R.id.container, mFragment)
                .commit();
    }
}
