/*
 * Shows a placeholder page with a titled top bar and a pull list that cannot be pulled in either
 * direction. The list adapter gets an empty list plus a background image and tip text, so the
 * screen shows only the not-yet-opened notice. When the page is destroyed, the application's
 * shared image loader is cleared.
 */
package com.zalterix.moments.activity.dormitory;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.core.BaseActivity;
import com.app.core.MyApplication;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 宿管通未开通时的提示页面
 *
 */

public class DormitoryEmptyActivity extends BaseActivity {

    private TopNavigationBar topBar;
    private PullToRefreshLayout mRefreshLayout;
    private PullListView mPullListView;
    private DormitoryStuListAdapter listItemAdapter;
    private List<StuBean> teaViewBeanList;

    private List<StuBean> tempitemEntities;

    private int classId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_base_pull);

        topBar = (TopNavigationBar) this.findViewById(R.id.topNavigationBar);
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DormitoryEmptyActivity.this.finish();
                // Runs after finish so that the closing page slides out to the right with no enter
                // animation.
                overridePendingTransition(0, R.anim.slide_out_right);
            }
        });
        TextView txt=topBar.getTitleTextView();
        txt.setText("宿管通");
        mRefreshLayout=(PullToRefreshLayout)findViewById(R.id.pullToRefreshLayout);
        mPullListView=(PullListView)findViewById(R.id.pullListView);
        // Removing the divider and both pull directions leaves a static list with no refresh
        // gestures.
        mPullListView.setDivider(null);
        mPullListView.setPullUpEnable(false);
        mPullListView.setPullDownEnable(false);
        initData();
    }

    //初始化值
    private void initData(){
        tempitemEntities = new ArrayList<StuBean>();
        teaViewBeanList=new ArrayList<>();
        // Nothing in this class ever adds items to the list given to the adapter, so only the
        // background image and tip text set below appear.
        listItemAdapter = new DormitoryStuListAdapter(this, this.teaViewBeanList);
        mPullListView.setAdapter(listItemAdapter);
        //初始化时显示
        listItemAdapter.setBgDrawableImage(R.drawable.ms_dormitory_icon_no_open);
        listItemAdapter.setBgTipText("暂未开通宿管通");
        listItemAdapter.notifyDataSetChanged();
    }


    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().clearImageLoader();
    }

}
