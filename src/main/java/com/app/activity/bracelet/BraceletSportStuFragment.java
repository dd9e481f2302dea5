/*
 * Shows one student's step total, calorie total, class rank and grade rank for a day, week or
 * month. onCreateView builds three BraceletDateStuFragment pages, and each reports a BraceletChart
 * through onGetDateSuccess; those charts are kept in chartList, one per period type. The figures
 * first appear once all three types have reported, starting with the day. After that, switching
 * tab or swiping shows the chart stored for that period, and the radio buttons and pager indicator
 * keep each other in step.
 */
package com.app.activity.bracelet;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.app.adapter.BaseViewPagerAdapter;
import com.app.core.BaseFragment;
import com.app.widget.AdaptiveHeightViewPager;
import com.app.widget.BraceletChart;
import com.app.widget.TabPagerIndicator;
import com.app.widget.TabPagerIndicator.IndicatorMode;
import com.altavio.youxuetong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: BraceletSportStuFragment   
 * @Description: 学生运动日月周数据
 *
 */
public class BraceletSportStuFragment extends BaseFragment implements GetStuDateSuccess {

	/**
	 * Period codes given to each page and compared with BraceletChart.getDateType(), so they must
	 * equal the types the pages put in their charts.
	 */
	private static final int DAY_TYPE = 1;
	private static final int WEEK_TYPE = 2;
	private static final int MONTH_TYPE = 3;
	private RadioButton rbDay;
	private RadioButton rbWeek;
	private RadioButton rbMonth;
	private RadioGroup rbGroup;

	private TextView tvStepSum;
	private TextView tvCalorieSum;
	private TextView tvClassRank;
	private TextView tvGradeRank;

	private String[] mTitles = new String[3];
	private AdaptiveHeightViewPager viewPager;
	private TabPagerIndicator mPagerIndicator;
	private BaseViewPagerAdapter pagerAdapter;
	private List<Fragment> fragmentList;
	private BraceletDateStuFragment dayFragment;
	private BraceletDateStuFragment weekFragment;
	private BraceletDateStuFragment monthFragment;
	/**
	 * Results collected from the three pages, at most one per period type.
	 */
	private List<BraceletChart> chartList = new ArrayList<BraceletChart>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bracelet_sport_stu, container, false);
		viewPager = (AdaptiveHeightViewPager) view.findViewById(R.id.viewpager_date);
		mPagerIndicator = (TabPagerIndicator) view.findViewById(R.id.pagerIndicator);
		rbDay = (RadioButton) view.findViewById(R.id.rb_day);
		rbWeek = (RadioButton) view.findViewById(R.id.rb_week);
		rbMonth = (RadioButton) view.findViewById(R.id.rb_month);
		rbGroup = (RadioGroup) view.findViewById(R.id.rg_frag);
		tvStepSum = (TextView) view.findViewById(R.id.tv_step);
		tvCalorieSum = (TextView) view.findViewById(R.id.tv_calorieSum);
		tvClassRank = (TextView) view.findViewById(R.id.tv_class_rank);
		tvGradeRank = (TextView) view.findViewById(R.id.tv_grade_rank);
		rbGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Besides moving the pager, each switch fills the four text views from the stored
				// chart for that period; if that chart has not arrived, the views keep their old
				// text.
				switch (checkedId) {
				case R.id.rb_day:// 选择日期
					viewPager.setCurrentItem(0, false);
					changeData(DAY_TYPE);
					break;
				case R.id.rb_week:// 选择周
					viewPager.setCurrentItem(1, false);
					changeData(WEEK_TYPE);
					break;
				case R.id.rb_month:// 选择月
					viewPager.setCurrentItem(2, false);
					changeData(MONTH_TYPE);
					break;
				default:
					break;
				}
			}
		});
		initData();
		return view;
	}

	private void initData() {
		fragmentList = new ArrayList<Fragment>();
		// Cleared because a recreated view builds new pages, and their results would otherwise mix
		// with charts from the earlier pages.
		chartList.clear();
		dayFragment = BraceletDateStuFragment.newInstance(DAY_TYPE);
		weekFragment = BraceletDateStuFragment.newInstance(WEEK_TYPE);
		monthFragment = BraceletDateStuFragment.newInstance(MONTH_TYPE);
		dayFragment.setGetStuDateSuccessListener(this);
		weekFragment.setGetStuDateSuccessListener(this);
		monthFragment.setGetStuDateSuccessListener(this);
		fragmentList.add(dayFragment);
		fragmentList.add(weekFragment);
		fragmentList.add(monthFragment);
		mTitles[0] = "";
		mTitles[1] = "";
		mTitles[2] = "";
		pagerAdapter = new BaseViewPagerAdapter(getFragmentManager(), fragmentList, mTitles);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		// A limit of 2 makes all three pages get created together, not one by one on first visit.
		viewPager.setOffscreenPageLimit(2);
		mPagerIndicator.setViewPager(viewPager);
		mPagerIndicator.setIndicatorMode(IndicatorMode.MODE_WEIGHT_EXPAND_SAME, true);
		mPagerIndicator.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				changeItem(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Swipes arrive here through the indicator; clicking the matching radio button reuses the
	 * radio listener, so a swipe also refreshes the figures.
	 */
	private void changeItem(int position) {
		switch (position) {
		case 0:
			rbDay.performClick();
			break;
		case 1:
			rbWeek.performClick();
			break;
		case 2:
			rbMonth.performClick();
			break;
		default:
			break;
		}
	}

	@Override
	public void onGetDateSuccess(BraceletChart bracelet) {
		// A page reporting again replaces its earlier chart, so the list holds one chart per type.
		int type = bracelet.getDateType();
		for (int i = chartList.size() - 1; i >= 0; i--) {
			if (chartList.get(i).getDateType() == type) {
				chartList.remove(i);
			}
		}
		chartList.add(bracelet);
		Log.e("----chart", bracelet.toString());
		// Size 3 means three distinct types are present: e.g. day and week have reported, then
		// month arrives and the day figures are shown. Any later report also shows the day figures
		// again, whichever tab is selected.
		if (chartList.size() == 3) {
			changeData(DAY_TYPE);
		}
	}

	private void changeData(int type) {
		// Scans every stored chart; because onGetDateSuccess removes duplicates, at most one
		// matches.
		for (int i = 0; i < chartList.size(); i++) {
			if (chartList.get(i).getDateType() == type) {
				init(chartList.get(i));
			}
		}
	}

	private void init(BraceletChart bracelet) {
		// Values are shown exactly as BraceletChart returns them, with no formatting here.
		tvStepSum.setText(bracelet.getStepSum());
		tvGradeRank.setText(bracelet.getGradeRank());
		tvClassRank.setText(bracelet.getClassRank());
		tvCalorieSum.setText(bracelet.getCalorieSum());

	}

}
