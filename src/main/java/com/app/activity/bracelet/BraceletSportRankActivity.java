/*
 * Shows a sport ranking screen with day, week and month pages. On start it queues a loading-dialog
 * message and requests the available date lists. The response is parsed into dayList, weekList and
 * monthList, and initData builds the three BraceletDateFragment pages from those lists only after
 * handlerRequestResult sees a LOAD_DATE result with no expired token. The radio group and the
 * pager indicator each drive the other, so the selected tab and the shown page stay in step. A
 * name typed in the search box goes to the one registered SearchByNameListener, and emptying the
 * box or picking another period ends the name search.
 */
package com.app.activity.bracelet;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.app.adapter.BaseViewPagerAdapter;
import com.app.core.BaseFragmentActivity;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.widget.TabPagerIndicator;
import com.app.widget.TabPagerIndicator.IndicatorMode;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.tortator.core.RequestUtil.ParseJsonInterfaceListener;
import com.altavio.youxuetong.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: BraceletSportRankActivity   
 * @Description: 手环-运动排行
 *
 */
public class BraceletSportRankActivity extends BaseFragmentActivity implements OnClickListener, SearchByDateListener {

	private EditText edtName;
	private ImageView imgSearch;
	private String name;

	private RadioButton rbDay;
	private RadioButton rbWeek;
	private RadioButton rbMonth;
	private RadioGroup rbGroup;

	private String[] mTitles = new String[3];
	private ViewPager viewPager;
	private TabPagerIndicator mPagerIndicator;
	private BaseViewPagerAdapter pagerAdapter;
	private List<Fragment> fragmentList;
	private BraceletDateFragment dayFragment;
	private BraceletDateFragment weekFragment;
	private BraceletDateFragment monthFragment;
	private static final int DAY_TYPE = 1;
	private static final int WEEK_TYPE = 2;
	private static final int MONTH_TYPE = 3;

	/**
	 * Request code sent with the date-list request and matched in handlerRequestResult; it differs
	 * from 100, which that method treats as the loading-dialog message.
	 */
	private static final int LOAD_DATE = 0x0;
	/**
	 * Set once the search box has held non-blank text, so emptying the box afterwards tells the
	 * listener to drop the name filter; period changes and date picks reset it.
	 */
	private boolean isNeedRequest;

	private String gradeId = "";
	private String classId = "";

	private SearchByNameListener searchByNameListener;

	/**
	 * Filled by the parser in initListDataRequest and read by initData, so the pages get their
	 * date lists only if initData runs after a successful parse.
	 */
	private ArrayList<String> dayList;
	private ArrayList<String> weekList;
	private ArrayList<String> monthList;

	WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bracelet_sport_rank);
		// Keeps the keyboard hidden on entry even though the screen opens with an EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (getIntent() != null) {
			// getStringExtra returns null for a missing key, so in that case the "" defaults are
			// replaced by null before being passed to the pages.
			gradeId = getIntent().getStringExtra("gradeId");
			classId = getIntent().getStringExtra("classId");
		}
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topNavigationBar.setTitleText("运动榜单");
		topNavigationBar.getLeftButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		viewPager = (ViewPager) findViewById(R.id.viewpager_date);
		mPagerIndicator = (TabPagerIndicator) findViewById(R.id.pagerIndicator);

		rbDay = (RadioButton) findViewById(R.id.rb_day);
		rbWeek = (RadioButton) findViewById(R.id.rb_week);
		rbMonth = (RadioButton) findViewById(R.id.rb_month);
		rbGroup = (RadioGroup) findViewById(R.id.rg_frag);

		edtName = (EditText) findViewById(R.id.edt_name);
		imgSearch = (ImageView) findViewById(R.id.img_search);
		edtName.setOnClickListener(this);
		imgSearch.setOnClickListener(this);
		rbGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each period switch empties the search box and jumps to the matching page without
				// animation; when the switch came from a swipe, the pager is already on that page,
				// so this listener and changeItem do not keep triggering each other.
				switch (checkedId) {
				case R.id.rb_day:// 选择日期
					edtName.setText("");
					isNeedRequest = false;
					viewPager.setCurrentItem(0, false);
					break;
				case R.id.rb_week:// 选择周
					edtName.setText("");
					isNeedRequest = false;
					viewPager.setCurrentItem(1, false);
					break;
				case R.id.rb_month:// 选择月
					edtName.setText("");
					isNeedRequest = false;
					viewPager.setCurrentItem(2, false);
					break;
				default:
					break;
				}
			}
		});
		edtName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Checks the text before the edit, so any non-blank content marks a name search as
				// active.
				if (!s.toString().trim().equals("")) {
					isNeedRequest = true;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fires only when the box becomes blank after holding text (e.g. deleting "Tom"
				// down to ""), telling the listener to leave name search; edits that start from
				// blank never set the flag and are skipped.
				if (s.toString().trim().equals("") && isNeedRequest) {
					searchByNameListener.onSearchName(false, "");
				}
			}
		});
		// The dialog message is queued before the request starts, so the loading dialog is handled
		// ahead of the response.
		showDialog();
		initListDataRequest(LOAD_DATE);
	}

	/**
	 * Opens no dialog itself: it posts what 100 through weakRequestHandler, and
	 * handlerRequestResult turns that into RequestUtil.showDialog.
	 */
	private void showDialog() {
		Message message = new Message();
		message.what = 100;
		weakRequestHandler.sendMessage(message);
	}

	/**
	 * 初始化Fragment列表
	 */
	public void initData() {
		// Page order day, week, month must match indices 0, 1 and 2, which the radio listener and
		// changeItem use.
		fragmentList = new ArrayList<Fragment>();
		dayFragment = BraceletDateFragment.newInstance(dayList, DAY_TYPE, gradeId, classId);
		weekFragment = BraceletDateFragment.newInstance(weekList, WEEK_TYPE, gradeId, classId);
		monthFragment = BraceletDateFragment.newInstance(monthList, MONTH_TYPE, gradeId, classId);
		dayFragment.setListener(this);
		weekFragment.setListener(this);
		monthFragment.setListener(this);
		fragmentList.add(dayFragment);
		fragmentList.add(weekFragment);
		fragmentList.add(monthFragment);
		// Titles are blank because the radio buttons act as the visible labels; the indicator
		// still gets one entry per page.
		mTitles[0] = "";
		mTitles[1] = "";
		mTitles[2] = "";
		pagerAdapter = new BaseViewPagerAdapter(getFragmentManager(), fragmentList, mTitles);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		// A limit of 2 keeps all three pages alive, so switching periods does not recreate a page
		// and lose its state.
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

	private void initListDataRequest(final int requestType) {
		// Role id and role type are placed in a single-quoted, JSON-like string sent as the
		// request's user info.
		String userInfo = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
		ParseJsonInterfaceListener onParseListener = new ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception {
				Bundle bundle = new Bundle();
				// A tokenValid of "0" marks an expired session: the bundle flag "tokenValid" is
				// set true, the opposite of the server field, and the optional state text is
				// passed on, with no lists parsed.
				if (jsonObject.has("tokenValid") && "0".equals(jsonObject.getString("tokenValid"))) {
					bundle.putBoolean("tokenValid", true);
					if (jsonObject.has("state")) {
						String state = jsonObject.getString("state");
						bundle.putString("state", state);
					}
					return bundle;
				}
				// For each period, the "date" string of every array element is copied in order, so
				// an empty array leaves an empty list for that period.
				dayList = new ArrayList<String>();
				JSONArray dayArray = jsonObject.getJSONArray("days");
				for (int j = 0; j < dayArray.length(); j++) {
					JSONObject infoObject = dayArray.getJSONObject(j);
					dayList.add(infoObject.getString("date"));
				}
				weekList = new ArrayList<String>();
				JSONArray weekArray = jsonObject.getJSONArray("weeks");
				for (int j = 0; j < weekArray.length(); j++) {
					JSONObject infoObject = weekArray.getJSONObject(j);
					weekList.add(infoObject.getString("date"));
				}
				monthList = new ArrayList<String>();
				JSONArray monthArray = jsonObject.getJSONArray("months");
				for (int j = 0; j < monthArray.length(); j++) {
					JSONObject infoObject = monthArray.getJSONObject(j);
					monthList.add(infoObject.getString("date"));
				}
				return bundle;
			}
		};
		// The extra parameter is the role's mobile number and the session token joined by "_".
		String param = RequestUtil.getRoleMobile(this) + "_" + MyApplication.getInstance().getToken();
		RequestUtil.getRequestDataWeixinWithToken(weakRequestHandler, "bracelet/manage/getDateList", userInfo, null, param, requestType,
				onParseListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_search:
			searchByName();
			break;

		default:
			break;
		}
	}

	@Override
	public void onSearchByDate() {
		edtName.setText("");
		isNeedRequest = false;
	}

	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		switch (msg.what) {
		case LOAD_DATE:
			Bundle bundle = msg.getData();
			// True only when the parser saw an expired token; then the server's state text, or the
			// default message, is shown and MyApplication.tokenValid() runs instead of building
			// pages.
			boolean isValid = bundle.getBoolean("tokenValid", false);
			if (isValid) {
				String state = bundle.getString("state", "Token 失效，请重新登录");
				Toast.makeText(BraceletSportRankActivity.this, state, Toast.LENGTH_SHORT).show();
				MyApplication.getInstance().tokenValid();
			} else {
				initData();
			}
			break;
		case 100:
			RequestUtil.showDialog(BraceletSportRankActivity.this, "加载中...");
			break;
		default:
			break;
		}
	}

	private void searchByName() {
		// Sends the raw, untrimmed text with true to start a name search; the listener decides
		// what an empty name means.
		name = edtName.getText().toString();
		searchByNameListener.onSearchName(true, name);
	}

	/**
	 * Swipes arrive here through the indicator; clicking the matching radio button runs the radio
	 * listener, so the search box is cleared just as for a tap.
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

	public SearchByNameListener getSearchByNameListener() {
		return searchByNameListener;
	}

	/**
	 * Only one listener is held; a later call replaces the earlier one.
	 */
	public void setSearchByNameListener(SearchByNameListener searchListener) {
		searchByNameListener = searchListener;
	}

}
