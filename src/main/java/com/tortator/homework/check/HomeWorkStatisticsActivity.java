/*
 * Shows statistics for one homework as a tab pager of web report fragments, with a class or group
 * picker in the top bar. onCreate reads the HomeworkBean from the intent extra "homework", builds
 * the tabs and pages by its type, then requests the homework's classes and groups. The reply fills
 * the name list, labels the picker with the first entry and loads that entry's report into the
 * fragments. Type 1 shows a score page and an error page with a tab indicator; type 3 shows only
 * the score page and hides the second tab and the indicator. Picking an entry from the popup
 * reloads the reports for its id.
 */
package com.tortator.homework.check;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.core.BaseFragmentActivity;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.zalterix.moments.adapter.MyFragmentPagerAdapter;
import com.zalterix.moments.util.ShowPopWindowUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业统计
 */
public class HomeWorkStatisticsActivity extends BaseFragmentActivity {

	/**
	 * Pages for the pager; the order they are added in fixes their positions, score page first.
	 */
	private ArrayList<Fragment> fragmentsList;
	private ImageView ivBottomLine;
	private TextView tvTabOne, tvTabTwo;
	private ViewPager mPager;// 页卡内容
	/**
	 * Position of the page shown before the latest selection; onPageSelected animates from it and
	 * then updates it.
	 */
	private int currIndex = 0;// 当前页卡编号
	/**
	 * Indicator width in pixels, also the x distance between its places for page 0 and page 1;
	 * stays 0 for type 3.
	 */
	private int offset = 0;// 移动条图片的偏移量
	private HomeWorkStatisticsErrorFragment errorFragment;
	private HomeWorkStatisticsScoreFragment scoreFragment;
	private TextView rightTv;

	/**
	 * Read from the intent in onCreate; every type check in this class reads it, so it must be set
	 * before the views are built.
	 */
	public HomeworkBean homeworkBean;
	/**
	 * Classes first, then groups, in server order; positions match nameList and so the popup's
	 * item indexes.
	 */
	private ArrayList<GradeClass> classList = new ArrayList<GradeClass>();// 班级和分组列表
	private ArrayList<String> nameList = new ArrayList<String>();// 名字列表


	/**
	 * Passed as the message code with the class request, so its reply arrives in the
	 * CLASS_COMPLETE case below.
	 */
	private final int CLASS_COMPLETE = 0;
	private final static int LOAD_COMPLETE = 1;

	WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		msg.getData();
		switch (msg.what) {		

		// Runs after onParse has filled classList; with an empty reply the label stays blank and
		// no report loads.
		case CLASS_COMPLETE://班级结束

			for (int i = 0; i < classList.size(); i++) {
				nameList.add(classList.get(i).getName());
			}
			
			
			if (nameList.size() > 0) {
				rightTv.setText(nameList.get(0));
			}
			
			if (classList.size() > 0) {
				// Type 1 loads both pages and type 3 only the score page; for any other type
				// nothing is loaded here.
				if( homeworkBean.getType()==1 ){

					scoreFragment.refreshData(1, classList.get(0).getId() );
					errorFragment.refreshData(1, classList.get(0).getId() );

				}else if ( homeworkBean.getType() == 3) {

					scoreFragment.refreshData(1, classList.get(0).getId() );
				}
			}


			break;
		case 100:

			// The cast needs msg.obj to be an Integer; only code 0 opens the loading dialog.
			int code = (int) msg.obj;
			if (code == 0) {
				// 显示
				RequestUtil.showDialog(HomeWorkStatisticsActivity.this,
						"正在请求数据...");
			}

			break;

		}
	}

	/**
	 * Asks the server for this homework's classes and groups, sending its id as wid; the listener
	 * parses the reply and the result comes back as CLASS_COMPLETE.
	 */
	public void requstClassData() {
		RequestUtil.ParseJsonInterfaceListener parseJsonInterface = new RequestUtil.ParseJsonInterfaceListener() {

			@Override
			public Bundle onParse(JSONObject resposeObject) throws Exception {
				try {
					// getJSONArray throws if a key is missing; the catch keeps whatever was
					// already added, e.g. all classes when only groups is absent.
					JSONArray array = resposeObject.getJSONArray("classes");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						GradeClass c = new GradeClass();
						c.setId(obj.getString("wId"));
						c.setName(obj.getString("name"));
						c.setIsgroup(0);// 0 班级、1分组
						classList.add(c);
					}

					array = resposeObject.getJSONArray("groups");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						GradeClass c = new GradeClass();
						c.setId(obj.getString("wId"));
						c.setName(obj.getString("name"));
						c.setIsgroup(1);// 0 班级、1分组
						classList.add(c);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}
		};
		String params = "{'wid':'" + homeworkBean.getHomeworkId() + "'}";
		RequestUtil.getRequestData(weakRequestHandler,
				"ttl/homework/queryClassAndGroup.do", params, CLASS_COMPLETE,
				parseJsonInterface);

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_homework_statistics);

		// The extras and the "homework" entry must be present, and the entry must be a
		// HomeworkBean for the cast.
		homeworkBean = (HomeworkBean) getIntent().getExtras().getSerializable(
				"homework");
		
		
		ImageView leftBtn = (ImageView) this.findViewById(R.id.btnTopBarLeft);
		leftBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 返回
				finish();
			}
		});
		
		rightTv = (TextView)findViewById(R.id.imgBtnTopBarRight);
		rightTv.setText("");
		
		ShowPopWindowUtil.MyItemClickListener myItemClickListener = new ShowPopWindowUtil.MyItemClickListener() {
			@Override
			public void onClick(int index) {

				// Positions outside the list are ignored.
				if (classList != null && index >= 0
						&& index < classList.size()) {

					if( homeworkBean.getType() == 1 ){

						scoreFragment.refreshData(1, classList.get(index).getId() );
						errorFragment.refreshData(1, classList.get(index).getId() );
						// For type 1 the pager goes back to the score page after both reports are
						// reloaded.
						mPager.setCurrentItem(0, false);

					}else if ( homeworkBean.getType() == 3) {

						scoreFragment.refreshData(1, classList.get(index).getId() );
					}

				    rightTv.setText(classList.get(index).getName());
				}
			}
		};
		

			
		rightTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the class list arrives nameList is empty, so a tap does nothing.
				if (nameList.size() == 0) {
					return;
				} else {
					ShowPopWindowUtil.showPopupWindow(
							rightTv, DisplayUtil.dip2px(-23),
							DisplayUtil.dip2px(52),
							HomeWorkStatisticsActivity.this,
							nameList, R.layout.ms_lesson_pop_item_text,
							myItemClickListener);
				}

			}
		});

		// InitWidth hides tvTabTwo, so the tabs must be looked up first, and all three read
		// homeworkBean; the class request goes last because its reply loads the fragments.
		InitTextView();
		InitViewPager();
		InitWidth();
		
		requstClassData();

	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	private void InitTextView() {
		tvTabOne = (TextView) findViewById(R.id.tv_tab_0);
		tvTabTwo = (TextView) findViewById(R.id.tv_tab_1);

		tvTabOne.setOnClickListener(new MyOnClickListener(0));
		tvTabTwo.setOnClickListener(new MyOnClickListener(1));
	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();

		scoreFragment = new HomeWorkStatisticsScoreFragment();
		errorFragment = new HomeWorkStatisticsErrorFragment();
		
		// Both fragments are created for every type but only added for types 1 and 3, so other
		// types leave the pager with no pages.
		if( homeworkBean.getType()==1 ){
			fragmentsList.add(scoreFragment);
			fragmentsList.add(errorFragment);
		}else if( homeworkBean.getType()==3 ){

			fragmentsList.add(scoreFragment);
			
		}

		// 给ViewPager设置适配器
		mPager.setAdapter(new MyFragmentPagerAdapter(getFragmentManager(),
				fragmentsList));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPager.setCurrentItem(0, false);
		
		
	}

	private void InitWidth() {

		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);

		// The indicator width is half of the screen width less 170 dp: with a 1080 px screen and
		// dip2px(170) returning 510, offset = (1080 - 510) / 2 = 285, with a height of 2 dp.
		if( homeworkBean.getType()==1 ){
			offset = (DisplayUtil.getDisplayMetrics().widthPixels - DisplayUtil
					.dip2px(170)) / 2;

			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					offset, DisplayUtil.dip2px(2));

			ivBottomLine.setLayoutParams(linearParams);
		}else if( homeworkBean.getType() == 3 ){
			ivBottomLine.setVisibility(View.GONE);
			tvTabTwo.setVisibility(View.GONE);

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}




	/** 头标点击监听 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		/**
		 * Maps a tab to the page at the same position, 0 for the first tab and 1 for the second.
		 */
		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Switches without scrolling; if the page changes, the pager then calls
			// onPageSelected.
			mPager.setCurrentItem(index, false);
		}
	};

	/**
	 * Keeps tab colours and the indicator in step with the shown page and makes that page's
	 * fragment rerun its script.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:

				// Type 0 skips the post and only reruns the page script for the score view.
				scoreFragment.refreshData(0, null);
				// Moves the indicator from the old page's x to the new one's: with offset 285,
				// going from page 1 to page 0 sets x from 285 to 0, and the zero duration makes it
				// a jump.
				ObjectAnimator animation = ObjectAnimator.ofFloat(ivBottomLine, "x",
						new float[] { offset * currIndex, offset * position });
				animation.setDuration(0);// 设置动画时间
				animation.start();
				tvTabTwo.setTextColor(getResources().getColor(
						R.color.task_text_color));
				tvTabOne.setTextColor(getResources().getColor(
						R.color.txt_green));

				break;
			case 1:

				errorFragment.refreshData(0, null);
				animation = ObjectAnimator.ofFloat(ivBottomLine, "x",
						new float[] { offset * currIndex, offset * position });
				animation.setDuration(0);// 设置动画时间
				animation.start();
				tvTabOne.setTextColor(getResources().getColor(
						R.color.task_text_color));
				tvTabTwo.setTextColor(getResources().getColor(
						R.color.txt_green));

				break;

			default:
				break;
			}

			// Updated last, since both animations above need the previous position as their start.
			currIndex = position;

		}
	}

}
