/*
 * Shows two training-camp lists as swipeable pages of a ViewPager, with two radio buttons acting
 * as tabs. Tapping a button jumps the pager to its page without animation. Swiping calls
 * performClick on the matching button, which checks it and runs the same click listener, so
 * buttons and pages stay in step. Both fragments are also kept in fields so onStop can stop the
 * right page's scroller.
 */
package com.tortator.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import com.app.core.BaseActivity;
import com.app.widget.TopNavigationBar;
import com.tortator.trainingcamp.TrainingCampCustomizedFragment;
import com.tortator.trainingcamp.TrainingCampOurStuFragment;
import com.altavio.youxuetong.R;
import com.zalterix.moments.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;

public class TrainingCampStuActivity extends BaseActivity {

    private TopNavigationBar mTopbar;
    private View parentView = null;
    private LinearLayout fragmentBase;

    private RadioButton rbOurSchool;
    private RadioButton rbCustomizedSchool;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragmentsList;
    private int currIndex = 0;

    TrainingCampOurStuFragment leftFragment;
    TrainingCampCustomizedFragment rightFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initView, which looks up every view by id in this
        // layout.
        setContentView(R.layout.activity_fragment_base);
        initView();
    }

    public void initView() {
        mTopbar = (TopNavigationBar) this.findViewById(R.id.topbar);
        fragmentBase = (LinearLayout) this.findViewById(R.id.fragment_base);
        // The shared layout is adapted for this screen: its background becomes transparent and the
        // publish image and top bar line are hidden.
        fragmentBase.setBackgroundColor(getResources().getColor(R.color.transparent));
        findViewById(R.id.img_publish).setVisibility(View.GONE);

        mTopbar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrainingCampStuActivity.this.finish();
            }
        });

        mTopbar.getViewLine().setVisibility(View.GONE);

        rbOurSchool = (RadioButton) findViewById(R.id.rb_left);
        rbCustomizedSchool = (RadioButton) findViewById(R.id.rb_right);

        rbOurSchool.setText("本校训练营");
        rbCustomizedSchool.setText("定制训练营");

        // Indices 0 and 1 match the order the fragments are added to fragmentsList in
        // InitViewPager, which is the pager's page order.
        rbOurSchool.setOnClickListener(new MyOnClickListener(0));
        rbCustomizedSchool.setOnClickListener(new MyOnClickListener(1));

        InitViewPager();
    }

    private void InitViewPager() {
        viewPager = (ViewPager) findViewById(R.id.vPager);
        fragmentsList = new ArrayList<Fragment>();

        leftFragment = new TrainingCampOurStuFragment();
        rightFragment = new TrainingCampCustomizedFragment();

        fragmentsList.add(leftFragment);
        fragmentsList.add(rightFragment);

        // The framework fragment manager is used because both pages are android.app.Fragment
        // instances.
        viewPager.setAdapter(new MyFragmentPagerAdapter(getFragmentManager(), fragmentsList));
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // false skips the smooth-scroll animation. When this runs through performClick from
            // onPageSelected, the pager is already on this page, so the call changes nothing.
            viewPager.setCurrentItem(index,false);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int pos) {
            // Only positions 0 and 1 exist. performClick on a RadioButton checks it but never
            // unchecks it, then runs MyOnClickListener.
            switch (pos) {
                case 0:
                    rbOurSchool.performClick();
                    break;
                case 1:
                    rbCustomizedSchool.performClick();
                    break;
            }
            currIndex = pos;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // rightFragment is set by initView during onCreate, so the guard only matters if onStop
        // runs before that. Stopping here halts its latest-news scroller while the screen is not
        // visible.
        if(rightFragment!=null){
            rightFragment.getLimitScrollerViewLatestNews().stopScroll();
        }
    }
}
