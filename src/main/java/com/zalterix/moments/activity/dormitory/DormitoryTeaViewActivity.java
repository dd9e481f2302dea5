/*
 * Shows one day's dormitory card records for a class as a pull-to-refresh list. The title holds
 * the day and the right top-bar button holds the class; changing either sends a record request.
 * Replies come back through weakRequestHandler into handlerRequestResult, keyed by the request
 * code the caller passed in. RECORD_COMPLETE replaces the list, 703 refreshes it and 702 appends a
 * page. All three mutate the one teaViewBeanList that the adapter shows. A manager launch gets the
 * class and date from the intent. Any other launch first loads the role's classes and then
 * requests records for the first class.
 */
package com.zalterix.moments.activity.dormitory;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.ServerToast;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.entity.ItemClass;
import com.zalterix.moments.util.ShowPopWindowUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 宿舍考勤查看
 */
public class DormitoryTeaViewActivity extends BaseActivity implements
		PullToRefreshLayout.OnRefreshListener, AppStatistics {
	private TopNavigationBar topBar;
	private HomePageHelper helper;
	// 下拉刷新
	private PullToRefreshLayout mRefreshLayout;
	private PullListView mPullListView;

	/**
	 * Holds the most recently parsed page only long enough to merge it into teaViewBeanList, and
	 * is nulled afterwards.
	 */
	private List<TeaViewBean> tempitemEntities;
	/**
	 * The rows shown by the adapter. They are changed in place and then pushed with
	 * updateListData.
	 */
	private List<TeaViewBean> teaViewBeanList;
	private DormitoryTeaViewListAdapter listItemAdapter;
	public static String PUBLISHBEAN = "PUBLISHHOMEWORKBEAN";

	WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

	private final static int RECORD_COMPLETE = 1;
	private final static int CHECK_OPEN = 2;
	private final static int CLASS_FIND_COMPLETE = 4;
	private final static int DELETE_HOMEWORK_COMPLETE = 3;
	private static final int PAGE_ITEMS = 20;

	private int deletePosition;
	private MyDatePickerDialog datePickerDialog;
	private int year;
	private int monthOfYear;
	private int dayOfMonth;
	private int hourOfDay;
	private int minute;

	private List<ItemClass> classList;
	/**
	 * Parallel to classList: index i holds the name of classList.get(i), so a popup position
	 * indexes both lists.
	 */
	List<String> list;// 班级列表
	private int classId;

	public DormitoryTeaViewActivity() {
		// Field initializers run before this body, so weakRequestHandler already exists when the
		// helper receives it.
		helper = new HomePageHelper(weakRequestHandler, this);
	}

	/**
	 * Dispatches request replies by msg.what. The request codes used by this class and the numeric
	 * codes 100, 300, 600, 702 and 703 share this one switch.
	 */
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		switch (msg.what) {
		// Both codes end any running refresh or load-more with a failure flag.
		case 300:
		case 600:
			onLoadFail();
			break;
		case 702:// 加载下一页

			onLoad();
			Bundle data = msg.getData();
			// Count is taken before appending so the list can scroll to the first new row.
			// Example: 20 rows plus 5 new gives a count of 25, so it scrolls to position 21.
			int oldSize = mPullListView.getCount();
			tempitemEntities = (List<TeaViewBean>) data.get("List");
			// The parser only puts a "List" when isNoRecords is 0, so a no-records reply leaves
			// the current rows untouched here.
			if (null != tempitemEntities) {
				this.teaViewBeanList.addAll(tempitemEntities);
				updateListData();
			}
			// Load-more stays enabled only when the page was full. A page of 19 rows or fewer is
			// taken as the last page.
			if (null != tempitemEntities && tempitemEntities.size() >= PAGE_ITEMS) {
				mPullListView.setPullUpEnable(true);
			} else {
				mPullListView.setPullUpEnable(false);
			}
			tempitemEntities = null;
			if ((oldSize + 1) < mPullListView.getCount()) {
				mPullListView.smoothScrollToPosition((oldSize + 1));
			}
			break;
		case 703:
			onLoad();
			tempitemEntities = (List<TeaViewBean>) msg.getData()
					.get("List");
			if (null != tempitemEntities) {
				this.teaViewBeanList.clear();
				this.teaViewBeanList.addAll(tempitemEntities);
				updateListData();
				tempitemEntities = null;
			}

			// This test is on the whole list after refreshing, not on the page, unlike the
			// load-more branch.
			if (teaViewBeanList.size() >= 20) {
				mPullListView.setPullUpEnable(true);
			} else {
				mPullListView.setPullUpEnable(false);
			}
			break;
		case RECORD_COMPLETE:
			data = msg.getData();

			// A missing isNoRecords key defaults to 1, so it is treated as an empty day. The list
			// is cleared and the server's tip is given to the adapter.
			if (data.getInt("isNoRecords", 1) == 1) {
				if (listItemAdapter != null) {
					listItemAdapter.setBgTipText(data.getString("noRecordsTip"));
				}
				teaViewBeanList.clear();
				updateListData();
			} else {
				tempitemEntities = (List<TeaViewBean>) data.get("List");
				if (null != tempitemEntities) {
					this.teaViewBeanList.clear();
					this.teaViewBeanList.addAll(tempitemEntities);
					updateListData();
					tempitemEntities = null;
				}
			}
			break;
		case 100:// 开始加载
			// msg.obj carries the request code whose load is starting; it selects the progress
			// text.
			switch ((Integer) msg.obj) {
			case RECORD_COMPLETE:
			case CLASS_FIND_COMPLETE:
				RequestUtil.showDialog(this, "正在加载数据...");
				break;
			case DELETE_HOMEWORK_COMPLETE:
				RequestUtil.showDialog(this, "正在删除...");
				break;
			default:
				break;
			}
			break;
		case CLASS_FIND_COMPLETE:
			data = msg.getData();
			// 判断token是否合法
			if (data.getBoolean("tokenValid", false)) {
				Toast.makeText(this,
						data.getString("state", "Token 失效，请重新登录"),
						Toast.LENGTH_SHORT).show();
				MyApplication.getInstance().tokenValid();
				break;
			} else {
				List<ItemClass> itemClasss = (List<ItemClass>) data
						.get("List");
				if (null != itemClasss) {
					classList.clear();
					classList.addAll(itemClasss);
					this.list.clear();
					// Rebuilds the name list in the same order as classList, so popup positions
					// stay aligned.
					for (ItemClass itemClass : this.classList) {
						this.list.add(itemClass.getClassName());
					}
					// With at least one class, the first one becomes current, is shown on the
					// button, and its records are requested. An empty class list sends no record
					// request.
					if (this.list.size() > 0) {
						classId = this.classList.get(0).getId();
						topBar.getRightButton().setText(this.list.get(0));
						initListDataRequest(RECORD_COMPLETE);
					}
				}
			}
			break;
		case DELETE_HOMEWORK_COMPLETE:
			Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
			// Falls through to default, which only breaks.
			teaViewBeanList.remove(deletePosition);
			updateListData();
		default:
			break;
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_activity_base_pull);
		statsSend();
		topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				statsUpdate();
				DormitoryTeaViewActivity.this.finish();
				overridePendingTransition(0, R.anim.slide_out_right);

			}
		});

		Calendar c = Calendar.getInstance();
		// For a manager launch, the intent's "date" extra seeds the calendar, so the picker opens
		// on that day. Otherwise the calendar stays on the current time.
		if ("1".equals(getIntent().getStringExtra("isManager"))) {
			topBar.getTitleTextView().setText(
					getIntent().getStringExtra("date"));
			c.setTime(new Date(formatTime(getIntent().getStringExtra("date"))));
		}
		year = c.get(Calendar.YEAR); // 获取年份
		monthOfYear = c.get(Calendar.MONTH);// 获取月份
		dayOfMonth = c.get(Calendar.DAY_OF_MONTH);// 获取月份的日期号码
		hourOfDay = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		Drawable drawable = getResources().getDrawable(
				R.drawable.ms_icon_class_arrow_down);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		topBar.getTitleTextView().setCompoundDrawables(null, null, drawable,
				null);
		topBar.getTitleTextView().setCompoundDrawablePadding(
				DisplayUtil.dip2px(4));
		// Title text is the "day" value sent with every record request, so it has to stay in
		// yyyy-MM-dd form. For a manager launch, initData sets it again from the intent.
		topBar.getTitleTextView().setText(formatDate(year, monthOfYear, dayOfMonth));
		datePickerDialog = new MyDatePickerDialog(this,
		// 绑定监听器
				new MyDatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year, int month,
							int dayOfMonth) {
						topBar.getTitleTextView().setText(
								formatDate(year, month, dayOfMonth));
						initListDataRequest(RECORD_COMPLETE);
					}
				},
				// 设置初始日期
				year, monthOfYear, dayOfMonth);
		DatePicker datepickersend = datePickerDialog.getDatePickerStart();
		datepickersend.setMinDate(formatTime("2016-01-01"));
		Calendar c1 = Calendar.getInstance();

		// Builds today's date without zero padding. The "yyyy-MM-dd" pattern still parses
		// one-digit month and day fields, so the picker cannot go past today.
		String sendTime = c1.get(Calendar.YEAR) + "-"
				+ (c1.get(Calendar.MONTH) + 1) + "-"
				+ c1.get(Calendar.DAY_OF_MONTH);
		datepickersend.setMaxDate(formatTime(sendTime));
		datePickerDialog.setTitle("设置日期");
		topBar.getTitleTextView().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						datePickerDialog.show();
					}
				});
		classList = new ArrayList<ItemClass>();
		list = new ArrayList<String>();
		ShowPopWindowUtil.MyItemClickListener mOnItemClick = new ShowPopWindowUtil.MyItemClickListener() {
			@Override
			public void onClick(int position) {
				// Guards against a position outside the loaded classes before reading the id.
				if (null != classList && position >= 0
						&& position < classList.size()) {
					classId = classList.get(position).getId();
					topBar.getRightButton().setText(
							classList.get(position).getClassName());
					initListDataRequest(RECORD_COMPLETE);
				}
			}
		};
		topBar.getRightButton().setVisibility(View.VISIBLE);
		topBar.getRightButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ShowPopWindowUtil.showPopupWindow(topBar
								.getRightButton(), -46,
								105,
								DormitoryTeaViewActivity.this, list,
								R.layout.ms_lesson_pop_item_text, mOnItemClick);
					}
				});
		mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
		mPullListView = (PullListView) findViewById(R.id.pullListView);
		mPullListView.setDivider(null);
		mPullListView.setPullUpEnable(false);
		mPullListView.setPullDownEnable(false);
		mRefreshLayout.setOnRefreshListener(this);
		// Must run after the list view is found, because initData attaches the adapter to it.
		initData();
	}

	private void initData() {
		tempitemEntities = new ArrayList<TeaViewBean>();
		teaViewBeanList = new ArrayList<TeaViewBean>();
		// The adapter gets the same list instance that the handler later mutates.
		listItemAdapter = new DormitoryTeaViewListAdapter(this, teaViewBeanList);
		mPullListView.setAdapter(listItemAdapter);
		if ("1".equals(getIntent().getStringExtra("isManager"))) {
			topBar.getTitleTextView().setText(
					getIntent().getStringExtra("date"));
			// Defaults to 0 when the intent carries no classId.
			classId = getIntent().getIntExtra("classId", 0);
			initListDataRequest(RECORD_COMPLETE);
		} else {
			initClassDataRequest(CLASS_FIND_COMPLETE);
		}
	}

	public void onResume() {
		super.onResume();

	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		initListDataRequest(703);

	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		initListDataRequest(702);
	}

	/**
	 * 更新列表数据
	 */
	private void updateListData() {
		// The adapter is normally created in initData, so this branch only runs if it is still
		// null.
		if (this.listItemAdapter == null) {
			this.listItemAdapter = new DormitoryTeaViewListAdapter(this,
					teaViewBeanList);
			mPullListView.setAdapter(this.listItemAdapter);
		} else {
			this.listItemAdapter.updateListView(teaViewBeanList);
		}

	}

	/**
	 * 开通状态请求
	 * 
	 * @param request
	 */
	public void initCheckOpenRequest(int request) {
		// Role id and role type are spliced into a single-quoted JSON-like body. The parser copies
		// the reply's isOpen and state strings into the result bundle.
		String checkOpenBody = "{'roleId':'" + RequestUtil.getRoleId()
				+ "','roleType':'" + RequestUtil.getRoleType() + "'}";
		RequestUtil.ParseJsonInterfaceListener checkOpenListener = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject json) throws Exception {
				String isOpen = json.getString("isOpen");
				String state = json.getString("state");
				Bundle b = new Bundle();
				b.putString("isOpen", isOpen);
				b.putString("state", state);
				return b;
			}
		};
		RequestUtil
				.getRequestData(weakRequestHandler, "pingantong/isOpen",
						checkOpenBody, request, checkOpenListener);
	}

	/**
	 * 班级数据请求
	 * 
	 * @param request
	 */
	public void initClassDataRequest(int request) {
		String requestBody = "{'roleId':'" + RequestUtil.getRoleId()
				+ "','roleType':'" + RequestUtil.getRoleType() + "'}";
		RequestUtil.ParseJsonInterfaceListener parser = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject json) throws Exception {
				Bundle b = new Bundle();
				// An invalid-token reply returns early with only the flag and an optional state.
				// Otherwise classInfo entries become ItemClass objects with their id and name.
				if (json.has("tokenValid")
						&& "0".equals(json.getString("tokenValid"))) {
					b.putBoolean("tokenValid", true);
					if (json.has("state")) {
						b.putString("state", json.getString("state"));
					}
					return b;
				}
				String course = json.getString("course");
				List<ItemClass> items = new ArrayList<ItemClass>();
				JSONArray itemArray = json.getJSONArray("classInfo");
				for (int i = 0; i < itemArray.length(); i++) {
					JSONObject itemObj = itemArray.getJSONObject(i);
					ItemClass item = new ItemClass();
					item.setId(itemObj.getInt("id"));
					item.setClassName(itemObj.getString("name"));
					items.add(item);
				}
				b.putSerializable("List", (Serializable) items);
				b.putString("course", course);
				return b;
			}
		};
		// Token header value is the role's mobile and the stored token joined by "_".
		String token = RequestUtil
				.getRoleMobile(MyApplication.getInstance())
				+ "_" + MyApplication.getInstance().getToken();
		RequestUtil.getRequestDataWithToken(weakRequestHandler,
				"class/findClassByRole", requestBody, "2_0_0", token, request,
				parser);
	}

	/**
	 * 列表数据请求
	 * 
	 * @param request
	 */
	public void initListDataRequest(int request) {
		// The current classId and the title text are sent as the class and day of the query.
		String requestBody = "{'roleId':'" + RequestUtil.getRoleId()
				+ "','roleType':'" + RequestUtil.getRoleType() + "','classId':'"
				+ classId + "','day':'" + topBar.getTitleTextView().getText().toString().trim() + "'}";
		RequestUtil.ParseJsonInterfaceListener parser = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject json) throws Exception {
				// Rows are built with unchecked students first, then checked ones, each group's
				// first row marked with showHead. Example: 2 unchecked and 3 checked give rows 0
				// and 2 marked. Every row carries the "from-to" window, and only checked rows get
				// a createTime.
				String from = json.getString("from");
				String to = json.getString("to");
				String recordBetween = from + "-" + to;
				String noRecordsTip = json.getString("noRecordsTip");
				int isNoRecords = json.getInt("isNoRecords");
				if (isNoRecords == 0) {
					List<TeaViewBean> items = new ArrayList<TeaViewBean>();
					JSONArray unchecked = json.getJSONArray("unchecked");
					for (int i = 0; i < unchecked.length(); i++) {
						TeaViewBean item = new TeaViewBean();
						JSONObject itemObj = unchecked.getJSONObject(i);
						item.setId(itemObj.getInt("code"));
						// Unchecked rows have no record time, so it is set to an empty string.
						item.setRecordTime("");
						item.setRecord(false);
						item.setHead(itemObj.getString("head"));
						item.setName(itemObj.getString("name"));
						item.setMobile(itemObj.getString("mobile"));
						item.setRecordBetween(recordBetween);
						if (i == 0) {
							item.setShowHead(true);
						}
						items.add(item);
					}
					JSONArray checked = json.getJSONArray("checked");
					for (int j = 0; j < checked.length(); j++) {
						TeaViewBean item = new TeaViewBean();
						JSONObject itemObj = checked.getJSONObject(j);
						item.setId(itemObj.getInt("code"));
						item.setRecordTime(itemObj.getString("createTime"));
						item.setRecord(true);
						item.setHead(itemObj.getString("head"));
						item.setName(itemObj.getString("name"));
						item.setMobile(itemObj.getString("mobile"));
						item.setRecordBetween(recordBetween);
						if (j == 0) {
							item.setShowHead(true);
						}
						items.add(item);
					}
					Bundle b = new Bundle();
					b.putInt("isNoRecords", isNoRecords);
					b.putSerializable("List", (Serializable) items);
					return b;
				} else {
					Bundle b = new Bundle();
					b.putInt("isNoRecords", isNoRecords);
					b.putString("noRecordsTip", noRecordsTip);
					return b;

				}
			}
		};
		RequestUtil.getRequestData(weakRequestHandler,
				"pingantong/findCardRecord", requestBody, request, parser);
	}

	/**
	 * Ends both refresh and load-more as successful, since a reply may answer either gesture.
	 */
	private void onLoad() {
		mRefreshLayout.refreshFinish(true);
		mRefreshLayout.loadMoreFinish(true);

	}

	private void onLoadFail() {
		mRefreshLayout.refreshFinish(false);
		mRefreshLayout.loadMoreFinish(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().clearImageLoader();
	};

	@SuppressLint("SimpleDateFormat")
	private long formatTime(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		Date d = null;
		try {
			d = sdf.parse(time);
		} catch (ParseException e) {

			e.printStackTrace();
		}
		return d.getTime();
	}

	/**
	 * Turns a zero-based month into a padded yyyy-MM-dd string. Example: month 8 and day 3 give
	 * "-09-03" after the year.
	 */
	private String formatDate(int year, int month, int day) {
		StringBuilder sb = new StringBuilder();
		sb.append(year).append("-");
		if (month + 1 < 10) {
			sb.append("0").append(month + 1).append("-");
		} else {
			sb.append(month + 1).append("-");
		}
		if (day < 10) {
			sb.append("0").append(day);
		} else {
			sb.append(day);
		}
		return sb.toString();
	}

	@Override
	public void statsSend() {
		// Reports this screen's opening to the statistics helper with code 506.
		helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 506);
	}

	@Override
	public void statsUpdate() {
		// statisticId is inherited. The update with code 801 is only sent once an id has been set.
		if (statisticId != null) {
			helper.appStatisticUpdate(801, statisticId);
		}
	}

	@Override
	public void onBackPressed() {
		// Records the exit before the activity finishes, as the top-bar back button also does.
		statsUpdate();
		super.onBackPressed();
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
