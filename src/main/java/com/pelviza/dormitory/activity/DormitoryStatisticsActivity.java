/*
 * Shows card-swipe details for one school, apartment and date as three pager tabs: swiped in,
 * swiped out, and not swiped. All inputs come from intent extras written by actionStart. onCreate
 * builds the tab titles, adding counts when a SwingCardStatistics was passed, and creates one
 * fragment per tab. It then binds the pager to the indicator and opens the tab that matches the
 * requested swipe type.
 */
package com.pelviza.dormitory.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.app.core.BaseActivity;
import com.app.core.BaseFragment;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;
import com.pelviza.adapter.FragmentAdapter;
import com.pelviza.dormitory.bean.SwingCardStatistics;
import com.pelviza.dormitory.fragment.SwingInFragment;
import com.pelviza.dormitory.fragment.SwingStudentListFragment;
import com.pelviza.widget.SchoolConsumeIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 刷卡明细
 */
public class DormitoryStatisticsActivity extends BaseActivity {
    
    /**
     * These keys must match between actionStart, which writes the extras, and onCreate, which
     * reads them.
     */
    private static final String INTENT_EXTRA_KEY_SCHOOL_ID = "INTENT_EXTRA_KEY_SCHOOL_ID";
    private static final String INTENT_EXTRA_KEY_APARTMENT_ID = "INTENT_EXTRA_KEY_APARTMENT_ID";
    private static final String INTENT_EXTRA_KEY_DATE = "INTENT_EXTRA_KEY_DATE";
    private static final String INTENT_EXTRA_KEY_SWIPE_TYPE = "INTENT_EXTRA_KEY_SWIPE_TYPE";
    private static final String INTENT_EXTRA_KEY_SWING_CARD_STATISTICS = "INTENT_EXTRA_KEY_SWING_CARD_STATISTICS";
    private String mSchoolId;
    private String mApartmentId;
    private String mDate;
    private int mSwipeType;
    private SwingCardStatistics mSwingCardStatistics;
    
    public static void actionStart(Context context, String schoolId, String apartmentId,
            String date, int swipeType, SwingCardStatistics swingCardStatistics) {
        Intent intent = new Intent(context, DormitoryStatisticsActivity.class);
        intent.putExtra(INTENT_EXTRA_KEY_SCHOOL_ID, schoolId);
        intent.putExtra(INTENT_EXTRA_KEY_APARTMENT_ID, apartmentId);
        intent.putExtra(INTENT_EXTRA_KEY_DATE, date);
        intent.putExtra(INTENT_EXTRA_KEY_SWIPE_TYPE, swipeType);
        // Sent as a Serializable extra. It may be null, and onCreate handles that case by leaving
        // the counts out of the titles.
        intent.putExtra(INTENT_EXTRA_KEY_SWING_CARD_STATISTICS, swingCardStatistics);
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dormitory_statistics);
        Intent intent = getIntent();
        mSchoolId = intent.getStringExtra(INTENT_EXTRA_KEY_SCHOOL_ID);
        mApartmentId = intent.getStringExtra(INTENT_EXTRA_KEY_APARTMENT_ID);
        mDate = intent.getStringExtra(INTENT_EXTRA_KEY_DATE);
        // Defaults to 1 when the extra is absent. Because 1 matches no case in the switch below,
        // the first tab opens.
        mSwipeType = intent.getIntExtra(INTENT_EXTRA_KEY_SWIPE_TYPE, 1);
        mSwingCardStatistics = (SwingCardStatistics) intent.getSerializableExtra(INTENT_EXTRA_KEY_SWING_CARD_STATISTICS);
        initTopBar();
        SchoolConsumeIndicator indicator = (SchoolConsumeIndicator) findViewById(R.id.indicator);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        List<String> titleList = new ArrayList<>();
        List<BaseFragment> fragments = new ArrayList<>();
        // Without statistics, the titles carry no counts. With statistics whose swipe-in count is
        // 12, the first title reads 刷进(12).
        if (mSwingCardStatistics == null) {
            titleList.add("刷进");
            titleList.add("刷出");
            titleList.add("未刷卡");
        } else {
            titleList.add("刷进(" + mSwingCardStatistics.getSwipeIn() + ")");
            titleList.add("刷出(" + mSwingCardStatistics.getSwipeOut() + ")");
            titleList.add("未刷卡(" + mSwingCardStatistics.getSwipeNo() + ")");
        }
        // Fragment order must match titleList and the index switch below. The first tab gets the
        // caller's swipe type and statistics, while the second and third always query types 4 and
        // 5.
        fragments.add(new SwingInFragment().setData(mSchoolId, mApartmentId, mDate, mSwipeType, mSwingCardStatistics));
        fragments.add(new SwingStudentListFragment().setData(mSchoolId, mApartmentId, mDate, 4));
        fragments.add(new SwingStudentListFragment().setData(mSchoolId, mApartmentId, mDate, 5));
        FragmentAdapter adapter = new FragmentAdapter(getFragmentManager(), fragments, titleList);
        viewPager.setAdapter(adapter);
        indicator.bindViewPager(viewPager);
        int showFragmentIndex = 0;
        // Maps the swipe type to a tab: 4 opens index 1, 5 opens index 2, and any other value,
        // including the default 1, stays on index 0.
        switch (mSwipeType) {
            case 4:
                showFragmentIndex = 1;
                break;
            case 5:
                showFragmentIndex = 2;
                break;
        }
        viewPager.setCurrentItem(showFragmentIndex);
    }
    
    private void initTopBar() {
        // The back button finishes the activity, and the right button is hidden.
        TopNavigationBar topBar = findViewById(R.id.topNavigationBar);
        View leftButton = topBar.getLeftButton();
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBar.setTitleText("刷卡明细");
        topBar.getRightButton().setVisibility(View.GONE);
        topBar.getViewLine().setVisibility(View.VISIBLE);
    }
}
