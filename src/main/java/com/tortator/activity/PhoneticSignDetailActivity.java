/*
 * Shows detail pages for up to three phonemes passed in the launching intent, with one swipeable
 * page and one tab title per phoneme and an underline under the current tab. onCreate builds the
 * tabs, underline and pager from that list, then requests details for the first phoneme. Selecting
 * a page recolors the tabs and moves the underline; if that page has no details yet, it locks
 * paging and sends a request. Each request remembers which page asked, and handlerRequestResult
 * hands the parsed detail to that page's fragment through onArguments and unlocks paging. Rotating
 * to landscape hides the bar and tabs and locks paging.
 */
package com.tortator.activity;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.core.BaseFragmentActivity;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.tortator.bean.Phoneme;
import com.tortator.bean.PhonemeDetail;
import com.tortator.core.RequestUtil;
import com.tortator.fragment.PhoneticSignDetailFragment;
import com.tortator.service.MediaPlay;
import com.tortator.util.MyViewPager;
import com.google.gson.Gson;
import com.altavio.youxuetong.R;
import com.zalterix.moments.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PhoneticSignDetailActivity extends BaseFragmentActivity {

	/**
	 * Passed to every detail request as the handler that receives its messages.
	 */
	private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
	/**
	 * Message code for detail requests: it is the request's what, and it is also matched in the
	 * response and loading-dialog messages.
	 */
	private final int PHONEME_DETAIL_COMPLETE = 3;
	public static final int num = 2;
	private MyViewPager mPager;// 页卡内容
	private List<Phoneme> phonemeList;// 音标列表
	private int phonemeId;
	private MediaPlay mediaPlay;
	Fragment fragmentOne;
	Fragment fragmentTwo;
	Fragment fragmentThree;
	TopNavigationBar topBar;
	private ArrayList<Fragment> fragmentsList;
	private ImageView ivBottomLine;
	private TextView tvTabOne, tvTabTwo, tvTabThree;
	private int currIndex = 0;// 当前页卡编号
	private int offset = 0;// 动画图片偏移量
	/**
	 * Set once a page has received its details; pages 1 and 2 send a new request on each selection
	 * until their flag is set.
	 */
	private boolean isOneRequest, isTwoRequest, isThreeRequest;
	Resources resources;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.en_activity_phonetic_sign_detail);
		topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// initView must run first because it fills phonemeList, which initData reads to get the
		// first phonemeId.
		initView();
		initData();
	}

	private void initView() {
		resources = getResources();
		// A missing extra becomes an empty list; list sizes outside 1 to 3 add no pages and no tab
		// texts below.
		phonemeList = (List<Phoneme>) getIntent().getExtras().getSerializable("PhoneGroups");
		if (phonemeList == null) {
			phonemeList = new ArrayList<>();
		}
		String title = getIntent().getStringExtra("Title");
		topBar.getTitleTextView().setText(title);
		// InitWidth reads phonemeList's size, so the list must be set above first.
		InitWidth();
		InitTextView();
		InitViewPager();
		tvTabTwo.setTextColor(resources.getColor(R.color.eng_phonics_text_black));
	}

	private void initData() {
		if (phonemeList != null && phonemeList.size() > 0) {
			// With an empty list, phonemeId keeps its default of 0 and the request is still sent.
			phonemeId = phonemeList.get(0).getPhonemeId();
		}
		// currIndex is still 0 here, so this response goes to the first page.
		initListDataRequest(PHONEME_DETAIL_COMPLETE);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 初始化头标
	 */
	private void InitTextView() {
		tvTabOne = (TextView) findViewById(R.id.tv_tab_1);
		tvTabTwo = (TextView) findViewById(R.id.tv_tab_2);
		tvTabThree = (TextView) findViewById(R.id.tv_tab_3);

		// Tab indexes match pager positions, so a click jumps straight to that page without a
		// scroll animation.
		tvTabOne.setOnClickListener(new MyOnClickListener(0));
		tvTabTwo.setOnClickListener(new MyOnClickListener(1));
		tvTabThree.setOnClickListener(new MyOnClickListener(2));

		if (phonemeList != null && phonemeList.size() > 0) {
			if (phonemeList.size() == 1) {
				tvTabOne.setText(phonemeList.get(0).getSoundmark());
				tvTabTwo.setVisibility(View.GONE);
				tvTabThree.setVisibility(View.GONE);
			} else if (phonemeList.size() == 2) {
				tvTabOne.setText(phonemeList.get(0).getSoundmark());
				tvTabTwo.setText(phonemeList.get(1).getSoundmark());
				tvTabThree.setVisibility(View.GONE);
			} else if (phonemeList.size() == 3) {
				tvTabOne.setText(phonemeList.get(0).getSoundmark());
				tvTabTwo.setText(phonemeList.get(1).getSoundmark());
				tvTabThree.setText(phonemeList.get(2).getSoundmark());
			}
		}

	}

	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		mPager = (MyViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<>();
		fragmentOne = new PhoneticSignDetailFragment();
		fragmentTwo = new PhoneticSignDetailFragment();
		fragmentThree = new PhoneticSignDetailFragment();

		// These casts need PhoneticSignDetailFragment to implement onArguments; these references
		// are how responses reach each page.
		onArgumentOne = (onArguments) fragmentOne;
		onArgumentTwo = (onArguments) fragmentTwo;
		onArgumentThree = (onArguments) fragmentThree;

		if (phonemeList != null && phonemeList.size() > 0) {
			if (phonemeList.size() == 1) {
				fragmentsList.add(fragmentOne);
			} else if (phonemeList.size() == 2) {
				fragmentsList.add(fragmentOne);
				fragmentsList.add(fragmentTwo);
			} else if (phonemeList.size() == 3) {
				fragmentsList.add(fragmentOne);
				fragmentsList.add(fragmentTwo);
				fragmentsList.add(fragmentThree);
				// With a limit of two pages on each side, all three pages stay loaded at once.
				mPager.setOffscreenPageLimit(2);
			}
		}

		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getFragmentManager(), fragmentsList);
		mPager.setAdapter(adapter);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

		mPager.setCurrentItem(0, false);
	}

	/**
	 * 初始化动画，这个就是页卡滑动时，下面的横线也滑动的效果，在这里需要计算一些数据
	 */
	private void InitWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		int tabCount = phonemeList.size();
		// Each tab gets an equal share of the screen width, and Math.max avoids dividing by zero
		// on an empty list; for example, 1080 px across 3 tabs gives 360 px each.
		int tabWidth = DisplayUtil.getDisplayMetrics().widthPixels / Math.max(tabCount, 1);

		// offset is one tab width, so the underline's x for page n is offset * n; with 360 px
		// tabs, page 2 gives x = 720.
		offset = tabWidth;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tabWidth, DisplayUtil.dip2px(2.0F));
		ivBottomLine.setLayoutParams(lp);
		// A single tab needs no underline.
		if (tabCount == 1) {
			ivBottomLine.setVisibility(View.GONE);
		} else {
			ivBottomLine.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 头标点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index, false);
		}
	}

	/**
	 * 页卡切换监听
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

			// The underline moves only when the previous page is next to the new one; the animator
			// has zero duration, so the line jumps straight to offset * position.
			switch (position) {
				case 0:
					if (currIndex == 1) {
						ObjectAnimator animator = ObjectAnimator.ofFloat(ivBottomLine, "x", offset * currIndex, offset * position);
						animator.setDuration(0);
						animator.start();
					}

					tvTabTwo.setTextColor(resources.getColor(R.color.eng_phonics_text_black));
					tvTabThree.setTextColor(resources.getColor(R.color.eng_phonics_text_black));
					tvTabOne.setTextColor(resources.getColor(R.color.txt_green));
					break;
				case 1:
					if (currIndex == 0) {
						ObjectAnimator animator = ObjectAnimator.ofFloat(ivBottomLine, "x", offset * currIndex, offset * position);
						animator.setDuration(0);
						animator.start();
						tvTabOne.setTextColor(resources.getColor(R.color.eng_phonics_text_black));
					} else if (currIndex == 2) {
						ObjectAnimator animator = ObjectAnimator.ofFloat(ivBottomLine, "x", offset * currIndex, offset * position);
						animator.setDuration(0);
						animator.start();
					}

					tvTabOne.setTextColor(resources.getColor(R.color.eng_phonics_text_black));
					tvTabThree.setTextColor(resources.getColor(R.color.eng_phonics_text_black));
					tvTabTwo.setTextColor(resources.getColor(R.color.txt_green));
					break;
				case 2:
					if (currIndex == 1) {
						ObjectAnimator animator = ObjectAnimator.ofFloat(ivBottomLine, "x", offset * currIndex, offset * position);
						animator.setDuration(0);
						animator.start();
					}

					tvTabOne.setTextColor(resources.getColor(R.color.eng_phonics_text_black));
					tvTabTwo.setTextColor(resources.getColor(R.color.eng_phonics_text_black));
					tvTabThree.setTextColor(resources.getColor(R.color.txt_green));
					break;
			}

			// currIndex must be updated before the request below, because the request records
			// currIndex as the page its response is handed to.
			currIndex = position;
			// Page 0 is requested once, from initData; only pages 1 and 2 are fetched here, when
			// they are selected.
			if (currIndex == 1) {
				if (!isTwoRequest) {
					// Paging stays locked until the response comes back.
					mPager.setScrollble(false);
					// phonemeId must be set before initListDataRequest, because that method reads
					// the field to build the request.
					phonemeId = phonemeList.get(1).getPhonemeId();
					initListDataRequest(PHONEME_DETAIL_COMPLETE);
				}
			} else if (currIndex == 2) {
				if (!isThreeRequest) {
					mPager.setScrollble(false);
					phonemeId = phonemeList.get(2).getPhonemeId();
					initListDataRequest(PHONEME_DETAIL_COMPLETE);
				}

			}

		}

	}

	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		switch (msg.what) {
			case PHONEME_DETAIL_COMPLETE:
				// Hides the loading dialog that message 100 below shows.
				RequestUtil.disDialog();
				Bundle result = msg.getData();
				// Paging is unlocked on every response, including one without a detail, so the
				// pager does not stay locked.
				mPager.setScrollble(true);
				// "Bean" and "Page" are the keys written by the parse listener in
				// initListDataRequest.
				PhonemeDetail details = (PhonemeDetail) result.get("Bean");
				Log.e("phonemedetail", String.valueOf(details));
				if (details != null) {
					// The result goes to the page that asked for it, even if another page is
					// current by the time it arrives.
					int page = result.getInt("Page");
					if (page == 0) {
						onArgumentOne.onPass(details);
						isOneRequest = true;
					} else if (page == 1) {
						onArgumentTwo.onPass(details);
						isTwoRequest = true;
					} else if (page == 2) {
						onArgumentThree.onPass(details);
						isThreeRequest = true;
					}
				}

				break;
			case 100:
				// This message carries the request code in obj, unboxed as an int, so the loading
				// dialog appears only for detail requests.
				if ((int) msg.obj == PHONEME_DETAIL_COMPLETE) {
					RequestUtil.showDialog(this, "正在加载...");
				}
				break;
		}
	}

	/**
	 * 获取音标详情
	 */
	public void initListDataRequest(int what) {
		// Builds the argument JSON by string concatenation with single-quoted values, taken from
		// the current role and from phonemeId.
		String jsonArg = "{'operatorId':'" + RequestUtil.getRoleId() + "','operatorType':'" + RequestUtil.getRoleType() + "','phonemeId':'" + phonemeId + "'}";
		// The page that asks is the current one; its index travels with the response.
		final int page = currIndex;

		// Runs on the response JSON; without a phonemeContent key it returns null instead of a
		// bundle.
		RequestUtil.ParseJsonInterfaceListener parseListener = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject object) throws Exception {
				if (object.has("phonemeContent")) {
					// Gson maps the phonemeContent string to a PhonemeDetail; Page is stored
					// beside it so the handler knows which fragment asked.
					PhonemeDetail details = new Gson().fromJson(object.getString("phonemeContent"), PhonemeDetail.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("Bean", details);
					bundle.putInt("Page", page);
					return bundle;
				}
				return null;
			}
		};
		RequestUtil.getRequestData(weakRequestHandler, "ttl/phoneme/content", jsonArg, what, parseListener);
	}

	/**
	 * The page fragments implement this to receive details; onPass is called for each response
	 * that carries a detail.
	 */
	public interface onArguments {

		public void onPass(PhonemeDetail details);

	}

	private onArguments onArgumentOne, onArgumentTwo, onArgumentThree;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 检测屏幕的方向：纵向或横向
		int mOrientation = this.getResources().getConfiguration().orientation;
		// Portrait brings back the bar, the underline and the tabs that exist for the list size,
		// and unlocks paging; with one tab the underline stays hidden.
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			topBar.setVisibility(View.VISIBLE);
			findViewById(R.id.iv_bottom_line).setVisibility(View.VISIBLE);
			mPager.setScrollble(true);
			if (phonemeList != null && phonemeList.size() > 0) {
				if (phonemeList.size() == 1) {
					tvTabOne.setVisibility(View.VISIBLE);
					findViewById(R.id.iv_bottom_line).setVisibility(View.INVISIBLE);
				} else if (phonemeList.size() == 2) {
					tvTabOne.setVisibility(View.VISIBLE);
					tvTabTwo.setVisibility(View.VISIBLE);
				} else if (phonemeList.size() == 3) {
					tvTabOne.setVisibility(View.VISIBLE);
					tvTabTwo.setVisibility(View.VISIBLE);
					tvTabThree.setVisibility(View.VISIBLE);
				}
			}

		} else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape hides the navigation bar and tabs and locks paging on the current page.
			topBar.setVisibility(View.GONE);
			tvTabOne.setVisibility(View.GONE);
			tvTabTwo.setVisibility(View.GONE);
			tvTabThree.setVisibility(View.GONE);
			findViewById(R.id.iv_bottom_line).setVisibility(View.GONE);
			mPager.setScrollble(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
