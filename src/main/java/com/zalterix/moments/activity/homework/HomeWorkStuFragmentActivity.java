/*
 * Hosts two homework lists in a ViewPager: a HomeWorkStuFragment on page 0 and a
 * HomeWorkOnFragment on page 1, switched by two radio buttons. initView wires the buttons.
 * InitViewPager then picks the start page from the Left and Right intent extras, or else from the
 * page saved in preferences. Selecting a page saves its index, checks its radio button and hides
 * that page's dot. Usage statistics are sent on create and updated when the user leaves through
 * the top bar or the back key.
 */
package com.zalterix.moments.activity.homework;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.core.BaseFragmentActivity;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.gartatra.util.ServerToast;
import com.tortator.homework.HomeWorkOnFragment;
import com.altavio.youxuetong.R;
import com.zalterix.moments.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeWorkStuFragmentActivity extends BaseFragmentActivity implements AppStatistics {

    private ViewPager viewPager;
    Fragment leftFragment;
    Fragment rightFragment;
    private ArrayList<Fragment> fragmentsList;
    private View parentView = null;
    private int offset = 0;
    private int currIndex = 0;
    private View fragContactReceive, fragContactSend;
    /**
     * Dots on the two tabs; each one is hidden when its page gets selected.
     */
    private TextView leftCircle;
    private TextView rightCircle;

    private ImageView imageView;

    private List<View> views;

    private LayoutInflater infalter;
    /**
     * Declared before helper because helper's initializer uses it, and field initializers run in
     * order.
     */
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    private HomePageHelper helper = new HomePageHelper(weakRequestHandler, this);
    private TopNavigationBar mTopbar;
    private RadioButton rbCommon;
    private RadioButton rbOnline;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_base);
        statsSend();
        initView();
    }

    public void initView() {
        mTopbar = (TopNavigationBar) findViewById(R.id.topbar);
        leftCircle = (TextView) findViewById(R.id.normalcircle);
        rightCircle = (TextView) findViewById(R.id.englishcircle);
        findViewById(R.id.img_publish).setVisibility(View.GONE);
        // Leaving through the top-bar button updates statistics first, as onBackPressed does.
        mTopbar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statsUpdate();
                finish();
            }
        });
        rbCommon = (RadioButton) findViewById(R.id.rb_left);
        rbOnline = (RadioButton) findViewById(R.id.rb_right);

        // Buttons map straight to pager indexes 0 and 1.
        rbCommon.setOnClickListener(new MyOnClickListener(0));
        rbOnline.setOnClickListener(new MyOnClickListener(1));

        InitViewPager();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化viewpager
     */

    private void InitViewPager() {
        viewPager = (ViewPager) findViewById(R.id.vPager);
        fragmentsList = new ArrayList<>();
        leftFragment = new HomeWorkStuFragment();
        rightFragment = new HomeWorkOnFragment();
        Bundle leftArgs = new Bundle();
        leftArgs.putString("SEND", "1");
        leftFragment.setArguments(leftArgs);
        Bundle rightArgs = new Bundle();
        rightArgs.putString("SEND", "0");
        rightFragment.setArguments(rightArgs);

        fragmentsList.add(leftFragment);
        fragmentsList.add(rightFragment);

        viewPager.setAdapter(new MyFragmentPagerAdapter(this.getFragmentManager(), fragmentsList));

        // Set after the adapter, so selections from here on are saved and synced with the buttons.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        // A positive Left extra opens page 0 and, if Right is also positive, shows the right dot;
        // Right alone opens page 1; with neither, the index saved by onPageSelected is restored,
        // defaulting to 0.
        if (getIntent().getIntExtra("Left", 0) > 0) {
            viewPager.setCurrentItem(0, false);
            if (getIntent().getIntExtra("Right", 0) > 0) {
                rightCircle.setVisibility(View.VISIBLE);
            }
        } else if (getIntent().getIntExtra("Right", 0) > 0) {
            viewPager.setCurrentItem(1, false);
        } else {
            Integer currentPage = (Integer) SPUtils.get(this, "HomeWorkStuCurrentPage", 0);
            viewPager.setCurrentItem(currentPage, false);// 恢复到上次切换到的页
        }
    }

    @Override
    public void statsSend() {
        Log.e("HomeworkStu", "开始");
        helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 101);
    }

    @Override
    public void statsUpdate() {
        Log.e("HomeworkStu", "结束");
        // statisticId is inherited; when it is null the update call is skipped.
        if (statisticId != null) {
            helper.appStatisticUpdate(801, statisticId);
        }
    }

    @Override
    public void onBackPressed() {
        // Statistics are updated before the default back handling finishes the activity.
        statsUpdate();
        super.onBackPressed();
    }

    /**
     * The base class's statistics hooks forward to the same two methods.
     */
    @Override
    protected void statisticsSend() {
        statsSend();
    }

    @Override
    protected void statisticsUpdate() {
        statsUpdate();
    }

    /**
     * 点击选项切换页卡
     *
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Switches without animation; onPageSelected still fires when the page actually
            // changes.
            viewPager.setCurrentItem(index, false);// ViewPager 切换到CurrentItem
        }
    }

    /**
     * 页卡被选中时同步选项按钮并隐藏提示圆点
     *
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Saved on every selection so InitViewPager can restore it when no extras are given.
            SPUtils.put(HomeWorkStuFragmentActivity.this, "HomeWorkStuCurrentPage", arg0);// 记录当前的页卡编号
            switch (arg0) {
                case 0:
                    // performClick checks the matching radio button so the tab follows a swipe;
                    // its listener then asks for the page already shown, which changes nothing.
                    rbCommon.performClick();
                    leftCircle.setVisibility(View.GONE);
                    break;
                case 1:
                    rbOnline.performClick();
                    rightCircle.setVisibility(View.GONE);
                    break;
            }
            currIndex = arg0;
        }
    }
}
