/*
 * Hosts the homework screen: a two-page ViewPager with the published-homework list on page 0 and
 * HomeWorkCheckFragment on page 1, switched by two radio buttons. Page changes are saved under
 * HomeWorkCurrentPage in SPUtils. The saved page is restored on the next launch unless the
 * intent's Left or Right extras choose one. A publish button opens PublishHomeworkFragmentActivity
 * for a result and reloads the check page's spinner on return. Usage statistics are sent on create
 * and updated when leaving through the back key or the top bar's left button.
 */
package com.zalterix.moments.activity.homework;

import android.app.Fragment;
import android.content.Intent;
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
import com.tortator.homework.check.HomeWorkCheckFragment;
import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.publish.PublishHomeworkFragmentActivity;
import com.zalterix.moments.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements AppStatistics; the base-class hooks statisticsSend and statisticsUpdate forward to
 * statsSend and statsUpdate.
 */
public class HomeWorkPublishedFragmentActivity extends BaseFragmentActivity implements AppStatistics{
	private View parentView = null;
	private LayoutInflater infalter;
	private ViewPager viewPager;
	private List<View> views;
	private ImageView imageView;
	private int offset = 0;
	/**
	 * 当前页卡编号
	 */
	private int currIndex = 0;
	/**
	 * 页面Fragment列表
	 */
	private ArrayList<Fragment> fragmentsList;

	private View fragContactSend;
	private View fragContactReceive;

	private RadioButton rbOnline, rbCommon;
	private TopNavigationBar mTopbar;
	//小红点提示语
	private TextView leftCircle;
	private TextView rightCircle;
	Fragment leftFragment;
	HomeWorkCheckFragment rightFragment;

	private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
	/**
	 * Sends and updates the statistics records through weakRequestHandler.
	 */
	private HomePageHelper helper = new HomePageHelper(weakRequestHandler, this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_base);
		statsSend();
		initView();
	}

	 public void initView() {
		 mTopbar = (TopNavigationBar) findViewById(R.id.topbar);
		 findViewById(R.id.topbar_divline).setVisibility(View.INVISIBLE);
		 leftCircle = (TextView) findViewById(R.id.normalcircle);
		 rightCircle = (TextView) findViewById(R.id.englishcircle);
		 findViewById(R.id.img_publish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeWorkPublishedFragmentActivity.this, PublishHomeworkFragmentActivity.class);
				//用来标记是否是作业
				intent.putExtra("IS_HOMEWORK",true);
				// Request code 5000 is the one onActivityResult checks for.
				startActivityForResult(intent, 5000);
			}
		});
		mTopbar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Updates statistics before finishing, matching what onBackPressed does.
				statsUpdate();
				finish();
			}
		});
		 rbCommon = (RadioButton) findViewById(R.id.rb_left);
		 rbOnline = (RadioButton) findViewById(R.id.rb_right);

		 // Each radio button jumps to its fixed page index without animation.
		 rbCommon.setOnClickListener(new MyOnClickListener(0));
		 rbOnline.setOnClickListener(new MyOnClickListener(1));

		 InitViewPager();
	 }

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 初始化底部ViewPager 滚动页
	 */
	private void InitViewPager() {
		 viewPager = (ViewPager) findViewById(R.id.vPager);
		 fragmentsList = new ArrayList<>();
		 leftFragment = new HomeWorkPublishedFragment();
		 rightFragment = new HomeWorkCheckFragment();

		 Bundle bundle = new Bundle();
		 bundle.putString("SEND","1");
		 leftFragment.setArguments(bundle);
		 Bundle bundle2 = new Bundle();
		 bundle2.putString("SEND","0");
		 rightFragment.setArguments(bundle2);
		 fragmentsList.add(leftFragment);
		 fragmentsList.add(rightFragment);

		 viewPager.setAdapter(new MyFragmentPagerAdapter(getFragmentManager(), fragmentsList));
		 viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// Intent counts take priority. Left > 0 opens page 0 and also shows the right red dot when
		// Right > 0. Right alone opens page 1. With neither, the page last saved by onPageSelected
		// is used, or 0 if none was saved.
		if (getIntent().getIntExtra("Left", 0) > 0) {
			viewPager.setCurrentItem(0, false);
			if (getIntent().getIntExtra("Right", 0) > 0) {

				rightCircle.setVisibility(View.VISIBLE);
			}
		} else if (getIntent().getIntExtra("Right", 0) > 0){
			viewPager.setCurrentItem(1, false);
		} else {
			int  currentPage = (Integer) SPUtils.get(this, "HomeWorkCurrentPage", 0);
			viewPager.setCurrentItem(currentPage, false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a 5001 result from the publish screen triggers a reload, and only when the check
		// page is the one showing.
		if (requestCode == 5000 && resultCode == 5001) {
			if (viewPager.getCurrentItem() == 1){
				 rightFragment.initLeftSpinner();
			}
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Saves the page for the next launch, clicks the matching radio button so it stays
			// checked after a swipe, and hides that page's red dot. That click reaches
			// MyOnClickListener, which asks for the page that is already current.
			SPUtils.put(HomeWorkPublishedFragmentActivity.this, "HomeWorkCurrentPage", position);
			switch (position) {
				case 0:
					rbCommon.performClick();
                    leftCircle.setVisibility(View.GONE);
					break;
				case 1:
					rbOnline.performClick();
					rightCircle.setVisibility(View.GONE);
					break;
			}
			currIndex = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index,false);
		}
	}


	/**
	 * 作业统计发送回调 .
	 */
	@Override
	public void statsSend(){
		Log.e("HomeworkTea","开始");
		// Starts the statistics record with ServerToast.APP_STATISTICS_SEND and the code 101.
		helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 101);
	}

	/**
	 * 作业统计更新回调.
	 */
	@Override
	public void statsUpdate(){
		Log.e("HomeworkTea","结束");
		// statisticId comes from the base class; while it is null, no update is sent.
		if(statisticId != null){
			helper.appStatisticUpdate(801, statisticId);
		}
	}

	/**
	 * 返回时更新统计
	 */
	@Override
	public void onBackPressed() {
		// Updates statistics before super, so the update is sent before the activity finishes.
		statsUpdate();
		super.onBackPressed();
	}

	/**
	 * 基类统计发送回调，转发到statsSend
	 */
	@Override
	protected void statisticsSend(){
		statsSend();
	}

	/**
	 * 基类统计更新回调，转发到statsUpdate
	 */
	@Override
	protected void statisticsUpdate(){
		statsUpdate();
	}

}
