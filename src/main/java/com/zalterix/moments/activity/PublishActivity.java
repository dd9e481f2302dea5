/*
 * Hosts two swipeable pages for publishing a notice (page 0) and homework (page 1), with two tab
 * labels and a sliding underline above them. The top-right send button calls onPublish on the
 * fragment of the current page, so both fragments are cast to OnPublishBtnListener.
 * MyOnPageChangeListener moves the underline, recolours the tabs and keeps currIndex, which the
 * send button reads. The IS_HOMEWORK extra chooses the starting page.
 */
package com.zalterix.moments.activity;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;
import com.zalterix.moments.adapter.MyFragmentPagerAdapter;
import com.zalterix.moments.fragment.PublishHomeworkFragment;
import com.zalterix.moments.fragment.PublishNoticeFragment;

import java.util.ArrayList;

public class PublishActivity extends BaseHideSoftWareActivity {
    private ViewPager mPager;
    private ArrayList<Fragment> fragmentsList;
    Fragment publishNotice, publishHomeWork;
    private ImageView ivBottomLine;
    private TextView tvTabNew, tvTabHot;
    /**
     * currIndex is the selected page and offset is half the screen width in pixels, also used as
     * the underline width.
     */
    private int currIndex = 0;
    private int offset = 0;
    private int position_one;

    Resources resources;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_publish_notice_homework);
        TopNavigationBar topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        topBar.getRightButton().setText("发送");
        topBar.getRightButton().setVisibility(View.VISIBLE);
        topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currIndex == 0) {
                    ((OnPublishBtnListener) publishNotice).onPublish();
                } else {
                    ((OnPublishBtnListener) publishHomeWork).onPublish();
                }
            }
        });
        initView();
        initData();
    }

    private void initView() {
        resources = getResources();
        // Width and tab views are set up before the ViewPager, because setting its current item
        // can fire the page listener, which uses ivBottomLine, offset and both tab views.
        InitWidth();
        InitTextView();
        InitViewPager();
        TranslateAnimation animation = new TranslateAnimation(position_one, offset, 0, 0);
        tvTabHot.setTextColor(resources.getColor(R.color.msg_big_black));
    }


    private void InitTextView() {
        tvTabNew = (TextView) findViewById(R.id.tv_tab_1);
        tvTabHot = (TextView) findViewById(R.id.tv_tab_2);

        tvTabNew.setOnClickListener(new MyOnClickListener(0));
        tvTabHot.setOnClickListener(new MyOnClickListener(1));
    }


    private void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.vPager);
        fragmentsList = new ArrayList<>();
        publishNotice = new PublishNoticeFragment();
        publishHomeWork = new PublishHomeworkFragment();
        fragmentsList.add(publishNotice);
        fragmentsList.add(publishHomeWork);
        // The list order fixes the page indexes: notice is 0 and homework is 1, as the send button
        // and tab listeners assume.
        mPager.setAdapter(new MyFragmentPagerAdapter(this.getFragmentManager(), fragmentsList));
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        if (getIntent().getBooleanExtra("IS_HOMEWORK", false)) {
            mPager.setCurrentItem(1);
        } else {
            mPager.setCurrentItem(0);
        }
    }

    private void InitWidth() {
        ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
        //获取分辨率宽度
        offset = DisplayUtil.getDisplayMetrics().widthPixels / 2;
        // The underline is half the screen wide and 2 dp high, e.g. 540 px on a screen 1080 px
        // wide.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(offset, DisplayUtil.dip2px(2));
        ivBottomLine.setLayoutParams(mParams);
    }


    private void initData() {
    }

    /**
     * 头标点击监听
     */
    public class MyOnClickListener implements View.OnClickListener {
        /**
         * The page index that a tap on this tab jumps to: 0 for the notice tab, 1 for the homework
         * tab.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }
    }


    public static final int num = 2;

    /**
     * 头标滑动事件监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int arg0) {
            if (arg0 == 0) {

                if (currIndex == 1) {
                    // The underline slides from offset × old index to offset × new index, e.g.
                    // from 540 to 0 px when returning to page 0 on a 1080 px screen.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(ivBottomLine, "x", offset * currIndex, offset * arg0);
                    animator.setDuration(300);
                    animator.start();
                    tvTabHot.setTextColor(resources.getColor(R.color.msg_big_black));
                }
                tvTabNew.setTextColor(resources.getColor(R.color.txt_green));
            } else if (arg0 == 1) {
                // The animation and colour reset only run when arriving from the other page, so
                // reselecting the same page only reapplies the green colour.
                if (currIndex == 0) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(ivBottomLine, "x", offset * currIndex, offset * arg0);
                    animator.setDuration(300);
                    animator.start();
                    tvTabNew.setTextColor(resources.getColor(R.color.msg_big_black));
                }

                tvTabHot.setTextColor(resources.getColor(R.color.txt_green));
            }

            // Updated last, because the animation above needs the previous index as its start
            // position.
            currIndex = arg0;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Both fragments must implement this, or the cast in the send button handler throws
     * ClassCastException.
     */
    public interface OnPublishBtnListener {
        void onPublish();
    }


}
