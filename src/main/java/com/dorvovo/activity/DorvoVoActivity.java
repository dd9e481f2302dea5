/*
 * Shows a tabbed pager: a fixed first tab followed by one tab per course read from the dictionary
 * string passed in the launch intent. actionStart stores the encryption flag in a static field and
 * puts that string into the intent. onCreate sends a statistics event, builds the top bar, fills
 * the parallel title and page lists, then wires the adapter and indicator and opens page 0. Every
 * page selection calls that page's initData, and the back key sends a statistics update before the
 * activity closes.
 */
package com.dorvovo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.widget.TabPagerIndicator;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.ServerToast;
import com.dorvovo.bean.Content;
import com.dorvovo.bean.DorvoVoDicts;
import com.dorvovo.page.DorvoVoBasePage;
import com.dorvovo.page.DorvoVoClassifyPage;
import com.dorvovo.page.DorvoVoRecommendPage;
import com.altavio.youxuetong.R;

import java.util.ArrayList;
import java.util.List;

public class DorvoVoActivity extends BaseActivity implements AppStatistics{

	/**
	 * Key under which actionStart stores the dictionary string and initData reads it back.
	 */
	private static final String INTENT_EXTRA_KEY_DICTS = "INTENT_EXTRA_KEY_DICTS";
	private DorvoVoDicts mDicts;

	private ViewPager vpPage;
	private TabPagerIndicator mPagerIndicator;
	private PagePagerAdapter mPagerAdapter;

	/**
	 * Parallel to mPageList: index i in both lists describes tab i. The adapter takes its count
	 * from this list and its views from the other, so entries must always be appended to both
	 * together.
	 */
	private ArrayList<String> mTitleList = new ArrayList<String>();
	private ArrayList<DorvoVoBasePage> mPageList = new ArrayList<DorvoVoBasePage>();
	//是否加密
	public static boolean IF_ENCRYPT = false;

	//统计
	WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
	/**
	 * Field initializers run in order, so weakRequestHandler already exists when the helper is
	 * built around it.
	 */
	private HomePageHelper helper = new HomePageHelper(weakRequestHandler,this);

	/**
	 * dicts is the raw string that initData hands to DorvoVoDicts.
	 */
	public static void actionStart(Context context, String dicts, boolean IF_ENCRYPT) {
		// Static, so it is shared by every instance and a later call overwrites it. It is set
		// before startActivity so the new activity sees the value.
		DorvoVoActivity.IF_ENCRYPT = IF_ENCRYPT;

		Intent intent = new Intent(context, DorvoVoActivity.class);
		intent.putExtra(INTENT_EXTRA_KEY_DICTS, dicts);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edu_broadcast);
		//统计
		statsSend();

		initTopBar();
		// initData must run before findView, because setting the adapter reads both lists.
		// changePage needs vpPage, which findView assigns.
		initData();
		findView();
		// Loads the first tab's data directly when the screen opens.
		changePage(0);
	}
	
	private void initTopBar() {
		TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topNavigationBar.setTitleText("教育广播");
		// The left button is kept in btRight and closes the screen; the right image button and the
		// divider line are hidden.
		ImageView btRight = topNavigationBar.getLeftButton();
		btRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btRight.setVisibility(View.VISIBLE);
		ImageView btLeft = topNavigationBar.getRightImageButton();
		btLeft.setVisibility(View.GONE);
		View viewLine = topNavigationBar.getViewLine();
		viewLine.setVisibility(View.GONE);

		// The ranking control opens RankingActivity on top of this screen.
		findViewById(R.id.ranking).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DorvoVoActivity.this, RankingActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initData() {
		Intent intent = getIntent();

		String dicts = intent.getStringExtra(INTENT_EXTRA_KEY_DICTS);
		// Callers must supply the extra, because getCourses below dereferences mDicts
		// unconditionally.
		if (dicts != null) {
			mDicts = new DorvoVoDicts(dicts);
		}

		// The recommended tab is always index 0, and courses follow in getCourses order. For
		// example, 3 courses give 4 tabs, with the courses at indexes 1 to 3.
		mTitleList.add("推荐");
		mPageList.add(new DorvoVoRecommendPage(this));

		List<Content> contentList = mDicts.getCourses();
		for(Content content : contentList) {
			mTitleList.add(content.getName());
			mPageList.add(new DorvoVoClassifyPage(this, content));
		}
	}

	private void findView() {
		mPagerIndicator = (TabPagerIndicator) findViewById(R.id.pagerIndicator);
		vpPage = (ViewPager) findViewById(R.id.vp_page);
		mPagerAdapter = new PagePagerAdapter();
		vpPage.setAdapter(mPagerAdapter);
		vpPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				changePage(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		mPagerIndicator.setTypeface(null, Typeface.NORMAL);
		mPagerIndicator.setTextColor(Color.parseColor("#333333"));
		mPagerIndicator.setViewPager(vpPage);
		mPagerIndicator.setIndicatorMode(TabPagerIndicator.IndicatorMode.MODE_WRAP_EXPAND_SAME, true);
	}

	/**
	 * Runs on every selection, so returning to a tab calls that page's initData again.
	 */
	private void changePage(int position) {
		vpPage.setCurrentItem(position);
		mPageList.get(position).initData();
	}

	@Override
	public void statsSend() {
		helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND,602);

	}

	@Override
	public void statsUpdate() {
		// statisticId comes from BaseActivity; no update is sent while it is null.
		if (statisticId!=null){
			helper.appStatisticUpdate(ServerToast.APP_STATISTICS_UPDATE,this.statisticId);
		}
	}

	@Override
	public void onBackPressed() {
		//统计
		statsUpdate();
		super.onBackPressed();
	}

	/**
	 * Serves the page views that initData built in advance. instantiateItem returns the view
	 * itself as the key, which is why isViewFromObject compares identity. destroyItem only
	 * detaches the view, and the page object stays in mPageList to be reused.
	 */
	class PagePagerAdapter extends PagerAdapter {

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitleList.get(position);
		}

		@Override
		public int getCount() {
			return mTitleList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			DorvoVoBasePage page = mPageList.get(position);
			container.addView(page.getView());
			return page.getView();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
