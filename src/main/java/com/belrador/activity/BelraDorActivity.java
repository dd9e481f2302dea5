/*
 * Builds a tabbed course home screen. The screen is built only after a VIP check succeeds: it
 * parses the dicts string passed by actionStart, then creates a recommend page plus one page per
 * course. It keeps a horizontal RecyclerView indicator, a TabPagerIndicator and a ViewPager in
 * step through changePage. A slide-in filter panel lets the user pick a grade, or a difficulty and
 * purchase state for the current course. Confirmed choices are saved through FilterCondition.toSP
 * and the visible page reloads. The static MODULE_DATA and NEED_ENCRYPT are written before launch
 * and shared with every instance and with CourseCenterActivity.
 */
package com.belrador.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.widget.TabPagerIndicator;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.ServerToast;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.belrador.bean.Dicts;
import com.belrador.bean.Dicts.Content;
import com.belrador.bean.FilterCondition;
import com.belrador.bean.ModuleData;
import com.belrador.page.belrador.CoursePage;
import com.belrador.page.belrador.BelraDorBasePage;
import com.belrador.page.belrador.RecommendPage;
import com.belrador.util.SPBelraDorUtils;
import com.belrador.util.VipHelper;
import com.belrador.widget.FilterItemView;
import com.altavio.youxuetong.R;

import java.util.ArrayList;

public class BelraDorActivity extends BaseActivity implements OnClickListener, AppStatistics{
	

	/**
	 * Extra key under which actionStart stores the raw dicts string; initData reads it back from
	 * the launching intent.
	 */
	private static final String INTENT_EXTRA_STRING_DICTS = "INTENT_EXTRA_STRING_DICTS";
	/**
	 * Static, so it outlives any one activity: actionStart sets needEncrypt, the VIP callback sets
	 * isVip, and the whole object is passed to CourseCenterActivity.
	 */
	public static ModuleData MODULE_DATA = new ModuleData();
	public static boolean NEED_ENCRYPT = false;
	
	/**
	 * When CourseCenterActivity returns RESULT_OK, onActivityResult switches to pager index 1, the
	 * first course tab, if that tab exists.
	 */
	private static final int REQUEST_CODE_COURSE_CENTER = 1;
	
	private ImageView ivGrade;

	private TextView tvGrade;
	private LinearLayout llGrade;
	
	private View rlFilter;
	private View rlFilterBg;
	private View rlFilterLeft;
	private View rlFilterRight;
	private LinearLayout llFilterContainer;
	private LinearLayout llBottomButton;
	
	private TextView tvFilterReset;
	private TextView tvFilterConfirm;
	
	/**
	 * Stored in mFilterType by openFilter. It decides which FilterItemViews are built, whether the
	 * reset/confirm bar shows, and what filterReset and filterConfirm act on.
	 */
	public static final int FILTER_TYPE_GRADE = 0; 		//点击年级筛选框
	public static final int FILTER_TYPE_SELECT = 1; 	//点击更多筛选框
	
	private Dicts mDicts;
	private FilterCondition mFilterCondition;
	
	private TabPagerIndicator mPagerIndicator;
	
	private RecyclerView rvIndicator;
	private ViewPager vpPage;  //viewpager
	
	/**
	 * Parallel to mPageList: index 0 is the recommend tab, and index i > 0 is course i - 1 of
	 * mDicts.getCourses(). Both adapters and changePage index these two lists the same way.
	 */
	private ArrayList<String> mTitleList = new ArrayList<>();
	
	private ArrayList<BelraDorBasePage> mPageList = new ArrayList<>();
	
	private AlphaAnimation animationFilterBgOut;
	private AlphaAnimation animationFilterBgIn;
	private TranslateAnimation animationFilterRightIn;
	private TranslateAnimation animationFilterRightOut;
	
	/**
	 * The statics are written before the intent is sent, so the new instance, and any instance
	 * already alive, sees the new encryption flag.
	 */
	public static void actionStart(Context context, String dicts, boolean need_encrypt) { 
		NEED_ENCRYPT = need_encrypt;
		MODULE_DATA.needEncrypt = need_encrypt;
		Intent intent = new Intent(context, BelraDorActivity.class);
		intent.putExtra(INTENT_EXTRA_STRING_DICTS, dicts);
		context.startActivity(intent);
	}
	
	
	HomePageHelper helper;
	WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
	/**
	 * Field initializers run before the constructor body, so weakRequestHandler already exists
	 * when the helper is created with it.
	 */
	public BelraDorActivity(){
		this.helper = new HomePageHelper(this.weakRequestHandler,this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fine_course_home);

		// The layout is set at once, but data, top bar, views and adapters are only built once the
		// VIP check succeeds. On failure the dialog is dismissed and those fields stay null.
		RequestUtil.showDialog(this, "正在加载...");
		new VipHelper().isVip(new VipHelper.VipListener() {
			@Override
			public void onSuccess(String result) {
				RequestUtil.disDialog();
				MODULE_DATA.isVip = result;
				statsSend();
				initData();
				initTopBar();
				findView();
				refreshLayout();
			}

			@Override
			public void onFailure(String msg) {
				RequestUtil.disDialog();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open filter panel instead of leaving. rlFilter is null until the
		// VIP check has succeeded and findView has run.
		if(rlFilter !=null && rlFilter.getVisibility() == View.VISIBLE){
			closeFilter();
		}else{
			statsUpdate();
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reacts only to a successful return from the course center, and needs at least one course
		// tab.
		if (requestCode == REQUEST_CODE_COURSE_CENTER  && resultCode == RESULT_OK) {
			if (mPageList.size() > 1) {
				changePage(1);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The ll_grade listener is attached only while a course tab is selected, because
		// changePage sets it to null on tab 0.
		switch(v.getId()){
			case R.id.ll_grade:		//点击年级
				openFilter(FILTER_TYPE_GRADE);
				break;
		
			case R.id.rl_filterLeft: //点击筛选左边
				filterLeft();
				break;
			case R.id.tv_filterReset: //重置
				filterReset();
				break;
			case R.id.tv_filterConfirm: //确定
				filterConfirm();
				break;
	
		}
	}


	// 初始化数据
	private void initData() {
		
		String dictsStr = getIntent().getStringExtra(INTENT_EXTRA_STRING_DICTS);
		mDicts = new Dicts(dictsStr);

		mFilterCondition = new FilterCondition();
		// If the saved dicts string equals the current one, the saved filter state is restored.
		// Otherwise the new dicts string is saved and the fresh default FilterCondition overwrites
		// the old saved state, since grade or choice indices may no longer match.
		if (SPBelraDorUtils.getString(this, "KEY_DICTS", "").equals(dictsStr)) {
			mFilterCondition.fromSP(this);
		} else {
			SPBelraDorUtils.putString(this, "KEY_DICTS", dictsStr);
			mFilterCondition.toSP(this);
		}
		
		mTitleList.add("推荐");
		mPageList.add(new RecommendPage(this));
		// One tab per course, in the order the dicts list them, each sharing the same
		// mFilterCondition instance.
		for (Content course : mDicts.getCourses()) {
			mTitleList.add(course.getName());
			mPageList.add(new CoursePage(this, mDicts, mFilterCondition, course));
		}
		
	}
	private void initTopBar() {
		TopNavigationBar topNavigationBar = findViewById(R.id.topNavigationBar);
		topNavigationBar.setTitleText("精品课");
		ImageView leftButton = topNavigationBar.getLeftButton();
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Matches onBackPressed: the statistics update is sent before the screen closes.
				statsUpdate();
				finish();
			}
		});
		leftButton.setVisibility(View.VISIBLE);
		topNavigationBar.getRightButton().setVisibility(View.GONE);
		topNavigationBar.getViewLine().setVisibility(View.GONE);

		findViewById(R.id.courseCenter).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BelraDorActivity.this, CourseCenterActivity.class);
				// Started for a result so that onActivityResult can jump to the first course tab
				// afterwards.
				intent.putExtra("INTENT_EXTRA_DICTS", mDicts);
				intent.putExtra("INTENT_EXTRA_MODULE_DATA", MODULE_DATA);
				startActivityForResult(intent, REQUEST_CODE_COURSE_CENTER);
			}
		});

	}
	// 找到控件们
	private void findView() {
		
		
		//初始化mPagerIndicator
		mPagerIndicator = (TabPagerIndicator) findViewById(R.id.pagerIndicator);
		mPagerIndicator.setTypeface(null, 0);
		mPagerIndicator.setTextColor(Color.parseColor("#333333"));
		
		rvIndicator = (RecyclerView) findViewById(R.id.rv_indicator);
		vpPage = (ViewPager) findViewById(R.id.vp_page);
		// Swipes go through changePage, so the indicator, the grade button and page data loading
		// follow the pager as they do for taps.
		vpPage.addOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				changePage(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		llGrade = (LinearLayout) findViewById(R.id.ll_grade);
		tvGrade = (TextView) findViewById(R.id.tv_grade);
		ivGrade = (ImageView) findViewById(R.id.iv_grade);
		
		rlFilter = findViewById(R.id.rl_filter);
		rlFilterBg = findViewById(R.id.rl_filterBg);
		rlFilterLeft = findViewById(R.id.rl_filterLeft);
		rlFilterLeft.setOnClickListener(this);
		rlFilterRight = findViewById(R.id.rl_filterRight);
		llFilterContainer = (LinearLayout) findViewById(R.id.ll_filterContainer);
		llBottomButton = (LinearLayout) findViewById(R.id.ll_bottomButton);
		
		tvFilterReset = (TextView) findViewById(R.id.tv_filterReset);
		// Press-state selectors give the reset and confirm buttons their normal and pressed
		// colors.
		tvFilterReset.setBackgroundDrawable(SelectorUtil.createSelector(this, R.color.yellow_alphabet_normal, R.color.yellow_alphabet_pressed, 0));
		tvFilterReset.setOnClickListener(this);
		tvFilterConfirm = (TextView) findViewById(R.id.tv_filterConfirm);
		tvFilterConfirm.setBackgroundDrawable(SelectorUtil.createSelector(this, R.color.green_alphabet_normal, R.color.green_alphabet_pressed, 0));
		tvFilterConfirm.setOnClickListener(this);
	
	}
	private IndicatorAdapter mIndicatorAdapter;
	private PagePagerAdapter mPagerAdapter;
	/**
	 * Must run after initData and findView, since it reads mTitleList, mFilterCondition and the
	 * views they set up.
	 */
	private void refreshLayout() {
		
		mIndicatorAdapter = new IndicatorAdapter();
		rvIndicator.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		rvIndicator.setAdapter(mIndicatorAdapter);
		
		mPagerAdapter = new PagePagerAdapter();
		vpPage.setAdapter(mPagerAdapter);
		mPagerIndicator.setViewPager(vpPage);
		
		mPagerIndicator.setIndicatorMode(TabPagerIndicator.IndicatorMode.MODE_WRAP_EXPAND_SAME, true);
		
		// Grade -1 means no grade is chosen and shows the generic label; any other value is an
		// index into mDicts.getGradeList().
		if (mFilterCondition.getGrade() == -1) {
			tvGrade.setText("年级");
		} else {

			tvGrade.setText(mDicts.getGradeList().get(mFilterCondition.getGrade()).getName());
		}
		
		// Starts on the recommend tab, which also hides the grade selector.
		changePage(0);
		
	}
	
	/**
	 * Lists the titles from mTitleList in a horizontal RecyclerView and highlights only the row at
	 * selectIndex.
	 */
	class IndicatorAdapter extends Adapter<IndicatorAdapter.ViewHolder> {
		
		class ViewHolder extends RecyclerView.ViewHolder {

			public View rootView;
			public TextView tvText;
			public View vIndicator;
			
			public ViewHolder(View itemView) {
				super(itemView);
				rootView = itemView;
				tvText = (TextView) itemView.findViewById(R.id.tv_text);
				vIndicator = itemView.findViewById(R.id.v_indicator);
			}
			
		}
		
		private int selectIndex = 0;
		
		/**
		 * notifyDataSetChanged rebinds every row, so the old row loses its highlight and the new
		 * one gains it. The scroll brings the selected title into view.
		 */
		public void changePage(int index) {
			rvIndicator.smoothScrollToPosition(index);
			selectIndex = index;
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			return mTitleList.size();
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View inflate = LayoutInflater.from(BelraDorActivity.this).inflate(R.layout.item_indicator_sub_item, parent, false);
			return new ViewHolder(inflate);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, final int position) {
			final String title = mTitleList.get(position);
			holder.tvText.setText(title);
			if (position == selectIndex) {
				holder.tvText.setTextColor(Color.parseColor("#3cad6b"));
				holder.vIndicator.setVisibility(View.VISIBLE);
			} else {
				holder.tvText.setTextColor(Color.parseColor("#333333"));
				holder.vIndicator.setVisibility(View.GONE);
			}
			// A tap goes through the activity's changePage rather than only this adapter, so the
			// ViewPager and grade selector move as well.
			holder.rootView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BelraDorActivity.this.changePage(position);
				}
			});
		}
		
	}
	
	
	/**
	 * Uses the views of the BelraDorBasePage objects as pager items. The view itself is the key,
	 * which is why isViewFromObject checks identity. destroyItem only detaches the view, and the
	 * page object stays in mPageList for reuse.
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
			BelraDorBasePage page = mPageList.get(position);
			container.addView(page.getView());
			return page.getView();
		}
		
		public void destroyItem(ViewGroup container, int position,
								Object object) {
			container.removeView((View) object);
		};
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
	}
	
	private void changePage(int index) {
		// Tab 0 is the recommend page, which has no grade filter. INVISIBLE keeps its layout
		// space, and removing the listener stops clicks on the hidden view.
		if (index == 0) {
			llGrade.setVisibility(View.INVISIBLE);
			llGrade.setOnClickListener(null);
		} else {
			llGrade.setVisibility(View.VISIBLE);
			llGrade.setOnClickListener(this);
		}
		mIndicatorAdapter.changePage(index);
		vpPage.setCurrentItem(index);
		// Runs on every selection, not only the first, so pages load their data each time they are
		// shown. For example, index 2 loads the page for course 1.
		mPageList.get(index).initData();
	}
	
	// 初始化动画
	private void initFilterAnimation() {
		// Only the fade-out carries this listener: when it ends, the overlay is hidden and the
		// container is emptied so the next openFilter adds fresh items.
		AnimationListener animationListener = new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				rlFilter.setVisibility(View.GONE);
				llFilterContainer.removeAllViews();
			}
		};
		animationFilterBgIn = new AlphaAnimation(0f, 1f);
		animationFilterBgOut = new AlphaAnimation(1f, 0f);
		// Slides the panel in from one of its own widths to the right to its resting place. The
		// out animation below reverses this.
		animationFilterRightIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		animationFilterRightOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		
		animationFilterBgOut.setAnimationListener(animationListener);

		// All four run for 300 ms, so the background fade and the panel slide finish together.
		animationFilterBgIn.setDuration(300);
		animationFilterBgOut.setDuration(300);
		animationFilterRightIn.setDuration(300);
		animationFilterRightOut.setDuration(300);
	}
	
	private FilterItemView filterItemGrade, filterItemDifficulties, filterItemOwn;
	
	// 初始化filterItem
	private void initFilterItems() {
		// The grade item starts at the current grade. Because the grade panel has no confirm
		// button, picking an item confirms right away.
		if (mFilterType == FILTER_TYPE_GRADE) {
			
			filterItemGrade = new FilterItemView(this, mFilterCondition.getGrade());
			filterItemGrade.setData("年级", mDicts.getGradeList());
			filterItemGrade.setWithSelectAll(true);
			filterItemGrade.setOnItemSelectedListener(new FilterItemView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(int position) {
					filterConfirm();
				}
			});
			
		} else if (mFilterType == FILTER_TYPE_SELECT) {
			// Pager index minus one gives the course index, since tab 0 is the recommend page. For
			// example, pager item 3 is course 2.
			String name = mDicts.getCourses().get(vpPage.getCurrentItem()-1).getName();
			FilterCondition.SelectCondition selectCondition = mFilterCondition.getmSelectConditionList().get(name);
			// Conditions are kept per course name and created on first use.
			if (selectCondition == null) {
				selectCondition = new FilterCondition.SelectCondition();
				mFilterCondition.getmSelectConditionList().put(name, selectCondition);
			}
			
			// Only choices flagged for difficulty or purchase state become filter items; other
			// flags are ignored.
			for (int i = 0; i < mDicts.getChoices().size(); i++) {
				Dicts.Choice choices = mDicts.getChoices().get(i);
				if ("FLAG_DIFFICULTY".equals(choices.getFlag())) { // 难度
					filterItemDifficulties = new FilterItemView(this, selectCondition.getDifficulty());
					filterItemDifficulties.setData(choices);
				} else if ("FLAG_PAY_STATE".equals(choices.getFlag())) { // 购课状态
					filterItemOwn = new FilterItemView(this, selectCondition.getOwn());
					filterItemOwn.setData(choices);
				}
			}
		}
	}
	
	private int mFilterType;
	/**
	 * Animations are built lazily on first use. The order matters: type, then items, then adding
	 * them to the container, then showing the overlay, because initFilterItems reads mFilterType.
	 */
	private void openFilter(int filterType) {
		if (animationFilterBgIn == null) {
			initFilterAnimation();
		}
		mFilterType = filterType;
		initFilterItems();
		if (mFilterType == FILTER_TYPE_GRADE) {
			llFilterContainer.addView(filterItemGrade);
			llBottomButton.setVisibility(View.GONE);
		} else if (mFilterType == FILTER_TYPE_SELECT) {
			if (filterItemDifficulties != null) {
				llFilterContainer.addView(filterItemDifficulties);
			}
			if (filterItemOwn != null) {
				llFilterContainer.addView(filterItemOwn);
			}
			llBottomButton.setVisibility(View.VISIBLE);
		}
		
		rlFilter.setVisibility(View.VISIBLE);
		rlFilterBg.startAnimation(animationFilterBgIn);
		rlFilterRight.startAnimation(animationFilterRightIn);
	}
	/**
	 * This only starts the animations; the overlay is hidden and the container cleared when the
	 * fade-out ends.
	 */
	private void closeFilter() {
		if (animationFilterBgOut == null) {
			initFilterAnimation();
		}
		rlFilterBg.startAnimation(animationFilterBgOut);
		rlFilterRight.startAnimation(animationFilterRightOut);
	}
	
	// 打开更多筛选
	public void select() {
		openFilter(FILTER_TYPE_SELECT);
	}
	private void filterLeft() {
		closeFilter();
	}
	
	// 点击重置
	private void filterReset() {
		// Resets only the item views. mFilterCondition stays unchanged until filterConfirm runs.
		if (mFilterType == FILTER_TYPE_GRADE) {
			filterItemGrade.reset();
		} else if (mFilterType == FILTER_TYPE_SELECT) {
			if (filterItemDifficulties != null) {
				filterItemDifficulties.reset();
			}
			if (filterItemOwn != null) {
				filterItemOwn.reset();
			}
		}
	}
	
	// 点击确定


	private void filterConfirm() {
		// The item views are read after the close starts; they remain usable because they are only
		// removed when the animation ends.
		closeFilter();
		if (mFilterType == FILTER_TYPE_GRADE) {
			
			// getRealPosition may return -1 for the select-all entry, which maps to the generic
			// label below.
			mFilterCondition.setGrade(filterItemGrade.getRealPosition());
			if (mFilterCondition.getGrade() == -1) {
				tvGrade.setText("年级");
			} else {

				tvGrade.setText(mDicts.getGradeList().get(mFilterCondition.getGrade()).getName());
			}
		} else if (mFilterType == FILTER_TYPE_SELECT) {
			String name = mDicts.getCourses().get(vpPage.getCurrentItem()-1).getName();
			FilterCondition.SelectCondition selectCondition = mFilterCondition.getmSelectConditionList().get(name);
			if (selectCondition == null) {
				selectCondition = new FilterCondition.SelectCondition();
				mFilterCondition.getmSelectConditionList().put(name, selectCondition);
			}
			// The subject is kept as it was, and an item missing from the dicts keeps its previous
			// value.
			selectCondition.changeCondition(selectCondition.getSubject(),
					filterItemDifficulties != null ? filterItemDifficulties.getRealPosition() : selectCondition.getDifficulty(),
					filterItemOwn != null ? filterItemOwn.getRealPosition() : selectCondition.getOwn());
		}
		// The condition is saved before the current page reloads, so it is stored by the time that
		// page reads it.
		mFilterCondition.toSP(this);
		mPageList.get(vpPage.getCurrentItem()).initData();
	}
	
	@Override
	public void statsSend() {
		// Runs once, after the VIP check succeeds.
		helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 601);


	}

	@Override
	public void statsUpdate() {
		// Sends an update only once statisticId, held by the base class, has been set.
		if(statisticId != null){
			helper.appStatisticUpdate(801,statisticId);

		}

	}
	@Override
	protected void statisticsSend() {
		statsSend();
	}
	@Override
	protected void statisticsUpdate() {
		statsUpdate();
	}
}
