/*
 * Homework publishing screen with two pages: page 0 a PublishHomeworkOnFragment and page 1 a
 * HomeWorkAssignFragment, switched by the radio buttons or by swiping. The top bar's right button,
 * labelled "发送", forwards publishing to whichever page currIndex names. The selected page is saved
 * under "HomeWorkCurrentPage" on every selection and restored in onResume, so the screen reopens
 * on the last page used. Both exit paths, the top-bar back button and the system back key, set
 * result code 5001.
 */
package com.zalterix.moments.activity.publish;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.tortator.homework.assgin.HomeWorkAssignFragment;
import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.BaseHideSoftWareActivity;
import com.zalterix.moments.activity.PublishActivity;
import com.zalterix.moments.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 发布作业Fragment外壳
 */
public class PublishHomeworkFragmentActivity extends BaseHideSoftWareActivity {


    private List<View> views;
    private View parentView = null;
    private ArrayList<Fragment> fragmentsList;
    private ViewPager viewPager;// 页卡内容
    private int offset = 0;
    private int currIndex = 0;// 当前页卡编号
    private View fragContactReceive, fragContactSend;
    private RadioButton rbOnline, rbCommon;
    private LayoutInflater infalter;
    private ImageView imageView;
    private TopNavigationBar mTopbar;
    PublishHomeworkOnFragment leftFragment;
    HomeWorkAssignFragment rightFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_base);
        initView();
    }

    /**
     * 初始化控件
     */
    public void initView() {
        mTopbar = (TopNavigationBar) findViewById(R.id.topbar);
        // The img_publish view is hidden; publishing goes through the top bar's right button
        // instead.
        findViewById(R.id.img_publish).setVisibility(View.GONE);
        mTopbar.getRightButton().setText("发送");
        mTopbar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // currIndex changes only in onPageSelected, so it follows the page on screen; the
                // right fragment is reached through the PublishActivity.OnPublishBtnListener
                // interface rather than its own type.
                if (currIndex == 0) {
                    leftFragment.onPublish();
                } else {
                    ((PublishActivity.OnPublishBtnListener) rightFragment).onPublish();
                }


            }
        });

        mTopbar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Result 5001 is set before finishing so the caller gets the same code as on
                // system back.
                setResult(5001);
                finish();
            }
        });
        // rb_left drives page 0 and rb_right page 1, matching the fragment order in InitViewPager.
        rbCommon = (RadioButton) findViewById(R.id.rb_left);
        rbOnline = (RadioButton) findViewById(R.id.rb_right);
        rbCommon.setOnClickListener(new MyOnClickListener(0));
        rbOnline.setOnClickListener(new MyOnClickListener(1));
        InitViewPager();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Saved by onPageSelected and 0 when nothing was saved. Example: leaving on page 1 and
        // returning calls setCurrentItem(1), which reports the change and sets currIndex back to
        // 1.
        int page = (Integer) SPUtils.get(this, "HomeWorkCurrentPage", 0);
        if (viewPager != null) {
            viewPager.setCurrentItem(page);
        }


    }

    private void InitViewPager() {
        viewPager = (ViewPager) findViewById(R.id.vPager);
        fragmentsList = new ArrayList<>();
        leftFragment = new PublishHomeworkOnFragment();
        rightFragment = new HomeWorkAssignFragment();
        Bundle sendBundle = new Bundle();
        sendBundle.putString("SEND", "1");
        leftFragment.setArguments(sendBundle);
        Bundle receiveBundle = new Bundle();
        receiveBundle.putString("SEND", "0");
        rightFragment.setArguments(receiveBundle);
        fragmentsList.add(leftFragment);
        fragmentsList.add(rightFragment);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getFragmentManager(), fragmentsList));
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Page 0 is the starting position; onResume then moves to any saved page.
        viewPager.setCurrentItem(0, false);
    }

    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index, false);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
            // Saved first so every selection, by tap or swipe, is remembered for onResume.
            SPUtils.put(PublishHomeworkFragmentActivity.this, "HomeWorkCurrentPage", index);
            switch (index) {

                case 0:
                    // Checks the matching radio button after a swipe; its listener asks for the
                    // page already shown.
                    rbCommon.performClick();

                    break;
                case 1:
                    rbOnline.performClick();

                    break;
            }
            currIndex = index;
        }
    }

    @Override
    public void onBackPressed() {
        // An empty Intent goes with result 5001 here, while the top-bar back button sets the code
        // alone.
        setResult(5001, new Intent());
        super.onBackPressed();
    }

}
