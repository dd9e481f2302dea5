/*
 * Shows the students of a payment activity on two ViewPager pages, paid first and unpaid second,
 * with two tappable tab labels above them. The class extra may be null: then the title is generic,
 * counts come from the whole activity and the fragments get no class id; otherwise title, counts
 * and class id come from that class. onCreate reads the extras, sets up the bar, wires the tabs
 * and pager, then refreshLayout builds the fragments and selects page 0. selectItem keeps tab
 * colors, the current page and a data load in step, whether the change came from a tab tap or a
 * swipe.
 */
package com.app.activity.pelviza;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.adapter.FragAdapter;
import com.app.bean.EduPayment;
import com.app.bean.EduPaymentClass;
import com.app.core.BaseActivity;
import com.app.fragment.EduPaymentStuListFragment;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 缴费名单（老式缴费、班级名单-学生名单）
 */

public class EduPaymentListStuActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Private, so actionStart is the only way callers set these extras.
     */
    private static final String INTENT_EXTRA_EDU_PAYMENT = "INTENT_EXTRA_EDU_PAYMENT";//缴费活动
    private static final String INTENT_EXTRA_EDU_PAYMENT_CLASS = "INTENT_EXTRA_EDU_PAYMENT_CLASS";//班级，可能为null
    private EduPayment mEduPayment = null;
    private EduPaymentClass mClass;

    private ViewPager viewPager;
    private TextView[] tvIndicators;
    private List<Fragment> fragmentList = new ArrayList<Fragment>();

    /**
     * eduPaymentClass may be null for a list of the whole payment activity; eduPayment must not be
     * null, since refreshLayout reads it.
     */
    public static void actionStart(Context context, EduPayment eduPayment, EduPaymentClass eduPaymentClass) {
        Intent intent = new Intent(context, EduPaymentListStuActivity.class);
        intent.putExtra(INTENT_EXTRA_EDU_PAYMENT, eduPayment);
        intent.putExtra(INTENT_EXTRA_EDU_PAYMENT_CLASS, eduPaymentClass);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edu_payment_list_stu);

        Intent intent = getIntent();
        mEduPayment = (EduPayment) intent.getSerializableExtra(INTENT_EXTRA_EDU_PAYMENT);
        mClass = (EduPaymentClass) intent.getSerializableExtra(INTENT_EXTRA_EDU_PAYMENT_CLASS);

        initTopBar();
        initView();

        refreshLayout();
    }

    private void initTopBar() {
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        if (mClass == null) {
            topNavigationBar.setTitleText("缴费名单");
        } else {
            topNavigationBar.setTitleText(mClass.getClassName());
        }

        ImageView ivLeft = topNavigationBar.getLeftButton();
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EduPaymentListStuActivity.this.finish();
            }
        });
        ivLeft.setVisibility(View.VISIBLE);

        topNavigationBar.getRightButton().setVisibility(View.GONE);
        topNavigationBar.getViewLine().setVisibility(View.GONE);
    }

    private void initView() {
        tvIndicators = new TextView[2];
        tvIndicators[0] = (TextView) findViewById(R.id.tv_index0);
        tvIndicators[0].setOnClickListener(this);
        tvIndicators[1] = (TextView) findViewById(R.id.tv_index1);
        tvIndicators[1].setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Only onPageSelected is used, so swiping recolors the tabs and loads the page's data
        // through selectItem.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Each call appends two more fragments to fragmentList, so it is called once, from onCreate.
     */
    private void refreshLayout() {
        if (mClass == null) {
            // parseInt throws on a non-numeric string. Example: payNum "8" and payerTotal "20"
            // give "已缴费(8)" and "未缴费(12)".
            int paid = Integer.parseInt(mEduPayment.getPayNum());
            int unpaid = Integer.parseInt(mEduPayment.getPayerTotal()) - paid;
            tvIndicators[0].setText("已缴费(" + paid + ")");
            tvIndicators[1].setText("未缴费(" + unpaid + ")");
        } else {
            // Class counts are shown as the server strings, with no arithmetic.
            tvIndicators[0].setText("已缴费(" + mClass.getClassPaidCount() + ")");
            tvIndicators[1].setText("未缴费(" + mClass.getClassNoPaidCount() + ")");
        }

        if (mClass == null) {
            // The second argument is 1 for page 0 and 0 for page 1, matching the order of the paid
            // and unpaid tabs; the class id is null when no class was given.
            fragmentList.add(new EduPaymentStuListFragment(this, 1, mEduPayment.getId(), null));
            fragmentList.add(new EduPaymentStuListFragment(this, 0, mEduPayment.getId(), null));
        } else {
            fragmentList.add(new EduPaymentStuListFragment(this, 1, mEduPayment.getId(), mClass.getClassId()));
            fragmentList.add(new EduPaymentStuListFragment(this, 0, mEduPayment.getId(), mClass.getClassId()));
        }

        // Uses the framework FragmentManager, matching the android.app.Fragment instances in
        // fragmentList.
        viewPager.setAdapter(new FragAdapter(getFragmentManager(), fragmentList));
        // Highlights the first tab and starts loading its data.
        selectItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_index0:
                selectItem(0);
                break;

            case R.id.tv_index1:
                selectItem(1);
                break;
        }
    }

    /**
     * Colors the chosen tab green and the other grey, moves the pager, then asks that page's
     * fragment to fetch its data on every selection.
     */
    private void selectItem(int position) {
        for (int i = 0; i < tvIndicators.length; i++) {
            if (i == position) {
                tvIndicators[i].setTextColor(getResources().getColor(R.color.eng_phonics_bg_green));
            } else {
                tvIndicators[i].setTextColor(getResources().getColor(R.color.gray_text_light));
            }
        }
        viewPager.setCurrentItem(position);
        EduPaymentStuListFragment fragment = (EduPaymentStuListFragment) fragmentList.get(position);
        fragment.getDataFromServer();
    }
}
