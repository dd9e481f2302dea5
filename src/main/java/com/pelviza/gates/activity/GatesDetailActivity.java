/*
 * Shows one class's door-access student lists for a given school, grade, class and date, split
 * into five tabs with one fragment per tab. actionStart packs the filters and the starting tab
 * into the intent, and onCreate reads them back. onCreate then builds the tab views and the
 * fragments as two parallel arrays, so tab i always shows fragment i. A tab click only changes
 * mIndexPage. onPageChanged then swaps the fragment in the container and restyles every tab from
 * that index.
 */
package com.pelviza.gates.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.core.BaseActivity;
import com.app.core.BaseFragment;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.pelviza.gates.fragment.GatesStudentListFragment;

/**
 * Description:门禁明细
 */
public class GatesDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String INTENT_EXTRA_KEY_SCHOOL_ID = "INTENT_EXTRA_KEY_SCHOOL_ID";
    private static final String INTENT_EXTRA_KEY_GRADE_ID = "INTENT_EXTRA_KEY_GRADE_ID";
    private static final String INTENT_EXTRA_KEY_CLASS_ID = "INTENT_EXTRA_KEY_CLASS_ID";
    private static final String INTENT_EXTRA_KEY_DATE = "INTENT_EXTRA_KEY_DATE";
    private static final String INTENT_EXTRA_KEY_INDEX_PAGE = "INTENT_EXTRA_KEY_INDEX_PAGE";

    private String mSchoolId;
    private String mGradeId;
    private String mClassId;
    private String mDate;
    private int mIndexPage;

    private TextView mTvs[];
    private BaseFragment mFragments[];

    /**
     * indexPage picks the tab shown first, counting from 0 in the order amIn, amOut, pmIn, pmOut,
     * no that onCreate and onClick use.
     */
    public static void actionStart(Context context, String schoolId, String gradeId, String classId, String date, int indexPage) {
        Intent intent = new Intent(context, GatesDetailActivity.class);
        intent.putExtra(INTENT_EXTRA_KEY_SCHOOL_ID, schoolId);
        intent.putExtra(INTENT_EXTRA_KEY_GRADE_ID, gradeId);
        intent.putExtra(INTENT_EXTRA_KEY_CLASS_ID, classId);
        intent.putExtra(INTENT_EXTRA_KEY_DATE, date);
        intent.putExtra(INTENT_EXTRA_KEY_INDEX_PAGE, indexPage);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gates_detail);

        Intent intent = getIntent();
        mSchoolId = intent.getStringExtra(INTENT_EXTRA_KEY_SCHOOL_ID);
        mGradeId = intent.getStringExtra(INTENT_EXTRA_KEY_GRADE_ID);
        mClassId = intent.getStringExtra(INTENT_EXTRA_KEY_CLASS_ID);
        mDate = intent.getStringExtra(INTENT_EXTRA_KEY_DATE);
        // A missing extra falls back to 0, the first tab.
        mIndexPage = intent.getIntExtra(INTENT_EXTRA_KEY_INDEX_PAGE, 0);

        initTopBar();

        // The position of each view in this array is its tab index. onClick and mFragments must
        // use the same order.
        mTvs = new TextView[]{(TextView) findViewById(R.id.tv_amIn), (TextView) findViewById(R.id.tv_amOut),
                (TextView) findViewById(R.id.tv_pmIn), (TextView) findViewById(R.id.tv_pmOut),
                (TextView) findViewById(R.id.tv_no)};
        for (TextView tv : mTvs) {
            tv.setOnClickListener(this);
        }

        // Every fragment gets the same filters plus a code one higher than its tab index. For
        // example, tab 2 (pmIn) gets code 3.
        mFragments = new BaseFragment[]{
                new GatesStudentListFragment().setData(mSchoolId, mGradeId, mClassId, mDate, 1),
                new GatesStudentListFragment().setData(mSchoolId, mGradeId, mClassId, mDate, 2),
                new GatesStudentListFragment().setData(mSchoolId, mGradeId, mClassId, mDate, 3),
                new GatesStudentListFragment().setData(mSchoolId, mGradeId, mClassId, mDate, 4),
                new GatesStudentListFragment().setData(mSchoolId, mGradeId, mClassId, mDate, 5)};

        // This runs only after both arrays exist, because onPageChanged indexes mFragments and
        // loops over mTvs.
        onPageChanged();
    }

    @Override
    public void onClick(View v) {
        // An unknown id leaves mIndexPage as it was, so onPageChanged just redraws the current
        // tab.
        switch (v.getId()) {
            case R.id.tv_amIn:
                mIndexPage = 0;
                break;
            case R.id.tv_amOut:
                mIndexPage = 1;
                break;
            case R.id.tv_pmIn:
                mIndexPage = 2;
                break;
            case R.id.tv_pmOut:
                mIndexPage = 3;
                break;
            case R.id.tv_no:
                mIndexPage = 4;
                break;
            default:
                break;
        }
        onPageChanged();
    }

    private void initTopBar() {
        TopNavigationBar topNavigationBar = findViewById(R.id.topNavigationBar);
        View backBtn = topNavigationBar.getLeftButton();
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topNavigationBar.setTitleText("门禁明细");
        topNavigationBar.getRightButton().setVisibility(View.GONE);
        topNavigationBar.getViewLine().setVisibility(View.VISIBLE);
    }

    /**
     * The fragment at mIndexPage replaces whatever is in fl_container. Then each tab is redrawn:
     * the selected one gets a green 5dp rounded background with white text, and the rest get white
     * with gray text. New drawables are made on every call.
     */
    private void onPageChanged() {
        getFragmentManager().beginTransaction()
                .replace(R.id.fl_container, mFragments[mIndexPage])
                .commit();
        int textColor;
        GradientDrawable bg;
        for (int i = 0; i < mTvs.length; i++) {
            if (mIndexPage == i) {
                bg = SelectorUtil.getDrawable(DisplayUtil.dip2px(5), ContextCompat.getColor(this, R.color.green_main_new),
                        0, ContextCompat.getColor(this, R.color.green_main_new));
                textColor = ContextCompat.getColor(this, R.color.white);
            } else {
                bg = SelectorUtil.getDrawable(DisplayUtil.dip2px(5), ContextCompat.getColor(this, R.color.white),
                        0, ContextCompat.getColor(this, R.color.white));
                textColor = ContextCompat.getColor(this, R.color.gray_text);
            }
            mTvs[i].setBackgroundDrawable(bg);
            mTvs[i].setTextColor(textColor);
        }
    }
}
