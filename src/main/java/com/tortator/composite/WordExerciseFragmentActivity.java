/*
 * Hosts a three-page word exercise. A ViewPager shows the composite, English-word and Chinese-word
 * fragments in that order, and three title tabs above it use the same indices. A tab click moves
 * the pager, and the pager's page-change listener then recolors the tabs and moves the indicator
 * line under the chosen title, so both paths end in the same update. The indicator's width and
 * step come from InitWidth. Picking a unit from the top bar opens ChooseUnitActivity, and a
 * matching result makes all three fragments reload their data.
 */
package com.tortator.composite;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.core.BaseFragmentActivity;
import com.app.util.DisplayUtil;
import com.tortator.homework.check.Submitter;
import com.tortator.setting.ChooseUnitActivity;
import com.tortator.translate.EnglishFragmentWordChina;
import com.tortator.translate.EnglishFragmentWordEnglish;
import com.altavio.youxuetong.R;
import com.zalterix.moments.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 单词练习Activity
 */
public class WordExerciseFragmentActivity extends BaseFragmentActivity {
	private List<Submitter> submitterList;
	private List<Submitter> tempSubmitterList;
	private CompositeFragment compositeFragment;
	private EnglishFragmentWordChina fragmentWordChina;
	private EnglishFragmentWordEnglish fragmentWordEnglish;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_word_exercise);

		ImageView back = (ImageView) findViewById(R.id.btnTopBarLeft);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		ImageView choose = (ImageView) findViewById(R.id.imgBtnTopBarRight);
		choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(WordExerciseFragmentActivity.this,ChooseUnitActivity.class);
				// Request code 5000 is checked again in onActivityResult, so the two values must
				// stay equal for a unit change to reach the fragments.
				startActivityForResult(intent,5000);
			}
		});



		tvTab = (TextView) findViewById(R.id.tv_tab_1);
		tvTabNo = (TextView) findViewById(R.id.tv_tab_2);
		// InitWidth sets ivBottomLine and offset, which the page listener reads. InitTextView must
		// run before the tab coloring at the end of onCreate, because that coloring uses tvTabHot.
		InitWidth() ;
		InitTextView();
		InitViewPager();
		//初始颜色
		tvTabHot.setTextColor(getResources()
				.getColor(R.color.task_text_color));
	}
	private ProgressDialog progressDialog;

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * 初始化标题
	 */
	private void InitTextView() {
		tvTabOne = (TextView) findViewById(R.id.tv_tab_0);
		tvTabNew = (TextView) findViewById(R.id.tv_tab_1);
		tvTabHot = (TextView) findViewById(R.id.tv_tab_2);

		tvTabOne.setOnClickListener(new MyOnClickListener(0));
		tvTabNew.setOnClickListener(new MyOnClickListener(1));
		tvTabHot.setOnClickListener(new MyOnClickListener(2));
	}

	private TextView totalcountTextView;
	private TextView completecountTextView;
	private TextView titleTextView;
	private TextView dateTextView;
	/**
	 * 标题下方的指示线
	 */
	private ImageView ivBottomLine;
	/**
	 * Index of the page selected last. onPageSelected uses it as the indicator's start position
	 * and only then overwrites it.
	 */
	private int currIndex = 0;
	private TextView tvTabOne;
	private TextView tvTab;
	private TextView tvTabNo;
	private TextView tvTabNew;
	private TextView tvTabHot;
	/**
	 * Indicator width in pixels, and also the horizontal step between titles, so the line under
	 * tab i sits at x = i * offset.
	 */
	private int offset = 0;
	private ViewPager mPager;// 页卡内容

	/**
	 * Holds the pages for the adapter in index order.
	 */
	private ArrayList<Fragment> fragmentsList;

	private String type;
	private String completecount;
	private String totalcount;
	private String rate;
	private String title;
	private String date;
	private static final int LOAD_COMPLETE = 1;
	/**
	 * 初始化ViewPager界面
	 */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();

		fragmentWordChina = new EnglishFragmentWordChina();
		fragmentWordEnglish = new EnglishFragmentWordEnglish();
		compositeFragment = new CompositeFragment();
		// List order fixes the page indices: 0 composite, 1 English word, 2 Chinese word. These
		// match the tab indices 0, 1 and 2 that InitTextView passes to MyOnClickListener.
		fragmentsList.add(compositeFragment);
		fragmentsList.add(fragmentWordEnglish);
		fragmentsList.add(fragmentWordChina);

		mPager.setAdapter(new MyFragmentPagerAdapter(getFragmentManager(), fragmentsList));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Passing false shows the first page without a scroll animation.
		mPager.setCurrentItem(0, false);
	}

	private void InitWidth() {

		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);

		// Three titles share the screen width minus dip2px(150). For a 1080 px wide screen where
		// dip2px(150) returns 450, offset is (1080 - 450) / 3 = 210.
		offset = (DisplayUtil.getDisplayMetrics().widthPixels -DisplayUtil.dip2px(150)) / 3;// 指示线宽度，也是每个标题的偏移量

		// The line is offset pixels wide and dip2px(2) tall, so it spans exactly one title step.
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(offset, DisplayUtil.dip2px(2));
		ivBottomLine.setLayoutParams(para);
	}

	/**
	 * 标题点击切换
	 */
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Page index this tab selects, fixed when the listener is built.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Jumps straight to the page. The pager's page-change listener then recolors the tabs
			// and moves the line.
			mPager.setCurrentItem(index, false);

		}

	}

	/**
	 * ViewPager切换监听方法
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

			switch (position) {
			case 0:
				// Duration 0 makes the line jump from the old title's x to the new one. Going from
				// tab 0 to tab 2 with offset 210 moves x from 0 to 420.
				ObjectAnimator.ofFloat(ivBottomLine, "x",
						currIndex * (offset), offset * position).setDuration(0).start();
				tvTabNew.setTextColor(getResources().getColor(
						R.color.task_text_color));
				tvTabHot.setTextColor(getResources().getColor(
						R.color.task_text_color));
				tvTabOne.setTextColor(getResources()
						.getColor(R.color.txt_green));

				break;
			case 1:
				ObjectAnimator.ofFloat(ivBottomLine, "x",
						currIndex * (offset), offset * position).setDuration(0).start();

				tvTabOne.setTextColor(getResources().getColor(
						R.color.task_text_color));
				tvTabHot.setTextColor(getResources().getColor(
						R.color.task_text_color));
				tvTabNew.setTextColor(getResources()
						.getColor(R.color.txt_green));
				break;
			case 2:
				ObjectAnimator.ofFloat(ivBottomLine, "x",
						currIndex * (offset), offset * position).setDuration(0).start();
				tvTabOne.setTextColor(getResources().getColor(
						R.color.task_text_color));
				tvTabNew.setTextColor(getResources().getColor(
						R.color.task_text_color));
				tvTabHot.setTextColor(getResources()
						.getColor(R.color.txt_green));
				break;
			}
			// Stored only after the animation, so each animation starts from the tab that was
			// selected before.
			currIndex = position;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only request 5000 paired with result 5001 triggers the reload. Any other result leaves
		// the fragments unchanged.
		if(requestCode == 5000 && resultCode == 5001){
			compositeFragment.onUpdateData();
			fragmentWordChina.onUpdateData();
			fragmentWordEnglish.onUpdateData();
		}
	}
}
