/*
 * Shows education payments for a student as two swipeable pages, unpaid and paid, under two tab
 * labels kept in step with the pager. On opening, it stores the current date in shared preferences
 * under a key built from the role's sole id. Tapping a tab and swiping a page both go through
 * setSelected, which recolours the tab texts and moves the pager to that index. The pager adapter
 * builds both fragments once and keeps them.
 */
package com.app.activity.pelviza;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.core.BaseFragmentActivity;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.fragment.PaymentNoPaidFragment;
import com.app.fragment.PaymentPaidFragment;
import com.app.util.DateUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.altavio.youxuetong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 教育缴费(学生)
 */
public class EduPaymentStuActivity extends BaseFragmentActivity implements View.OnClickListener {
    private MyAdapter mAdapter;
    private TextView[] tvIndicators;
    private View[] vIndicators;
    private ViewPager viewPager;

    /**
     * Starts this screen with a plain explicit Intent; no extras are passed.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, EduPaymentStuActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edu_payment);
        //记录最后一次打开教育缴费的时间
        SPUtils.put(MyApplication.getInstance().getApplicationContext(),
                RoleServ.getInstance().getSoleId() + "LAST_TUITION_FEE_TIME", DateUtil.getNowDate());
        initTopBar();
        initView();
    }

    /**
     * 初始化顶部导航栏
     */
    private void initTopBar() {
        TopNavigationBar topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topBar.setTitleText("教育缴费");
        ImageView btnLeft = topBar.getLeftButton();
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnLeft.setVisibility(View.VISIBLE);
        topBar.getRightButton().setVisibility(View.GONE);
        topBar.getViewLine().setVisibility(View.GONE);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        findViewById(R.id.indicator0).setOnClickListener(this);
        findViewById(R.id.indicator1).setOnClickListener(this);
        // Index 0 and 1 here must match the adapter's page order: unpaid first, then paid.
        tvIndicators = new TextView[]{(TextView) findViewById(R.id.tv_indicator0), (TextView) findViewById(R.id.tv_indicator1)};
        vIndicators = new View[]{findViewById(R.id.v_indicator0), findViewById(R.id.v_indicator1)};
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Swiping reports the new page here, so the tab colours follow the pager and not only
        // taps.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mAdapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        // Colours the first tab before any page event has fired.
        setSelected(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.indicator0:
                setSelected(0);
                break;
            case R.id.indicator1:
                setSelected(1);
                break;
        }
    }

    /**
     * Colours the tab at index green (#3cad6b) and every other tab dark grey (#333333), then shows
     * that page.
     */
    private void setSelected(int index) {
        for (int i = 0;i < tvIndicators.length;i++) {
            if (i == index) {
                tvIndicators[i].setTextColor(Color.parseColor("#3cad6b"));
            } else {
                tvIndicators[i].setTextColor(Color.parseColor("#333333"));
            }
        }
        viewPager.setCurrentItem(index);
    }

    private class MyAdapter extends FragmentPagerAdapter {
        /**
         * Filled once in the constructor, so getItem always returns the same two fragment
         * instances.
         */
        private List<Fragment> fragmentList = new ArrayList<>();

        public MyAdapter(FragmentManager fm) {
            super(fm);
            fragmentList.add(new PaymentNoPaidFragment());
            fragmentList.add(new PaymentPaidFragment());
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        /**
         * Leaving out the super call means FragmentPagerAdapter never detaches these fragments
         * when the pager drops a page.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 不销毁页面，保留已创建的Fragment
        }
    }
}
