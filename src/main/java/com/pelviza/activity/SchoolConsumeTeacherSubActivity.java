package com.pelviza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.core.BaseActivity;
import com.app.core.BaseFragment;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;
import com.pelviza.fragment.teacher.ConsumeReportFragment;
import com.pelviza.fragment.teacher.ConsumeStatisticsFragment;
import com.pelviza.fragment.teacher.EatStatusTeacherFragment;
import com.pelviza.fragment.teacher.NotTrappedFragment;

/**
 * 校园消费(老师)子模块
 */
public class SchoolConsumeTeacherSubActivity extends BaseActivity {

    private static final String INTENT_EXTRA_PAGE_TYPE = "INTENT_EXTRA_PAGE_TYPE";

    // 页面类型
    private int mPageType;
    // 页面标题
    private String mTitle;
    // 内容页面
    private BaseFragment mFragment;

    public static void actionStart(Context fromContext, int pageType) {
        Intent intent = new Intent(fromContext, SchoolConsumeTeacherSubActivity.class);
        intent.putExtra(INTENT_EXTRA_PAGE_TYPE, pageType);
        fromContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This reuses the student sub-page layout, so that layout must provide topNavigationBar
        // and container.
        setContentView(R.layout.activity_school_consume_student_sub);

        initData();
        initTopBar();
        initLayout();
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it has handled back itself, and the activity then stays
        // open. The top bar button calls finish directly and skips this check.
        if(!mFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * 获取intent传递的数据
     */
    private void initData() {
        // A missing extra falls back to page 1, the eat status page. Values outside 1 to 4 leave
        // mFragment null, which crashes in initLayout and onBackPressed.
        mPageType = getIntent().getIntExtra(INTENT_EXTRA_PAGE_TYPE, 1);

        // These page numbers are the server module ids that SchoolConsumeTeacherActivity passes
        // through. The titles are fixed literals here, not string resources.
        switch (mPageType) {
            case 1:
                // 就餐情况
                mTitle = "\u5c31\u9910\u60c5\u51b5";
                mFragment = new EatStatusTeacherFragment();
                break;
            case 2:
                // 消费分析
                mTitle = "\u6d88\u8d39\u5206\u6790";
                mFragment = new ConsumeStatisticsFragment();
                break;
            case 3:
                // 消费报表
                mTitle = "\u6d88\u8d39\u62a5\u8868";
                mFragment = new ConsumeReportFragment();
                break;
            case 4:
                // 未圈存
                mTitle = "\u672a\u5708\u5b58\u60c5\u51b5";
                mFragment = new NotTrappedFragment();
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

    private void initLayout() {
        BaseFragment restored = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
        if (restored != null) {
            mFragment = restored;
            return;
        }
        // 更新内容区域
        getFragmentManager().beginTransaction()
                .add(R.id.container, mFragment)
                .commit();
    }
}
