/*
 * Shows one user's card-swipe records for a chosen month. onCreate sets up the top bar. Its right
 * button opens a year-month picker and also holds the current month as its text.
 * initListDataRequest reads that text and sends it, with the role id and type, to the record
 * service. The listener turns the JSON reply into a Bundle, which comes back through
 * weakRequestHandler to handlerRequestResult. That method replaces the contents of the shared list
 * and refreshes the adapter. Statistics are sent on create and updated when the screen is left by
 * the back key or the left button.
 */
package com.zalterix.moments.activity.dormitory;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.app.core.BaseActivity;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.ServerToast;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DormitoryStuActivity extends BaseActivity implements AppStatistics {

	private static final int PAGE_ITEMS = 20;
	/**
	 * Each request type is passed as a request's message type and comes back as msg.what, so
	 * RECORD_COMPLETE is also the case label that receives record replies.
	 */
	private static final int CHECK_OPEN = 2;
	private static final int DELETE_HOMEWORK_COMPLETE = 3;
	private static final int CLASS_FIND_COMPLETE = 4;
	private static final int RECORD_COMPLETE = 1;

	private DormitoryStuListAdapter listItemAdapter;
	private PullToRefreshLayout mRefreshLayout;
	private PullListView mPullListView;
	private List<StuBean> tempitemEntities;
	private int deletePosition;
	private int classId;
	public static String PUBLISHBEAN = "PUBLISHHOMEWORKBEAN";
	/**
	 * This is the list the adapter was built on. Results are copied into it in place rather than
	 * replacing the reference, so the adapter keeps reading the same object.
	 */
	private List<StuBean> teaViewBeanList;
	private TopNavigationBar topBar;
	/**
	 * These date fields hold the moment the screen was created. The picker callback's parameters
	 * shadow them, so a chosen month is kept only as the right button's text.
	 */
	private int year;
	private int monthOfYear;
	private int dayOfMonth;
	private int hourOfDay;
	private int minute;
	private HomePageHelper helper;

	WeakRequestHandler weakRequestHandler = new WeakRequestHandler(DormitoryStuActivity.this);

	public DormitoryStuActivity() {
		// The handler field is initialised before this constructor body runs, so the helper
		// receives a non-null handler.
		helper = new HomePageHelper(weakRequestHandler, this);
	}

	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		int requestType = msg.what;
		switch (requestType) {
		// What 100 is a progress notice whose obj carries the request type, which picks between
		// the loading message and the deleting message.
		case 100:
			// 根据请求类型显示进度提示
			int what = (Integer) msg.obj;
			switch (what) {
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

		case RECORD_COMPLETE:

			Bundle bundle = msg.getData();
			// A missing flag defaults to 1, so a reply without it is shown as empty.
			int isNoRecords = bundle.getInt("isNoRecords", 1);
			if (isNoRecords == 1) {
				if (listItemAdapter != null) {
					listItemAdapter.setBgTipText(bundle.getString("noRecordsTip"));
				}

				// Clearing and refreshing shows the adapter's empty state with the tip set just
				// above. That tip stays on the adapter for later empty results too.
				teaViewBeanList.clear();
				updateListData();

			} else {
				// The listener in initListDataRequest stored this list with putSerializable. A
				// null value leaves the current rows unchanged.
				tempitemEntities = (List<StuBean>) bundle.get("List");
				if (tempitemEntities != null) {
					teaViewBeanList.clear();
					teaViewBeanList.addAll(tempitemEntities);
					updateListData();
					tempitemEntities = null;
				}

			}

			break;

		default:

			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_activity_base_pull);

		statisticsSend();

		topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);

		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				statisticsUpdate();
				finish();
				overridePendingTransition(0, R.anim.slide_out_right);
			}
		});

		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		monthOfYear = calendar.get(Calendar.MONTH);
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);

		topBar.getTitleTextView().setText("刷卡记录");

		topBar.getRightButton().setVisibility(View.VISIBLE);
		// The button text doubles as the query month. For example, month index 2 gives the year
		// followed by "-03".
		topBar.getRightButton().setText(formatDate(year, monthOfYear));

		final MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(this, new MyDatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The text must be set before the request, since initListDataRequest reads the
				// month back from this button.
				topBar.getRightButton().setText(formatDate(year, monthOfYear));
				initListDataRequest(RECORD_COMPLETE);
			}
		}, year, monthOfYear, dayOfMonth);
		datePickerDialog.hideMyday();
		DatePicker picker = datePickerDialog.getmDatePickerStart();

		// formatTime parses with yyyy-MM, so only the year and month of these strings count. The
		// maximum is therefore the start of the current month, which keeps that month selectable
		// because the day is not shown.
		picker.setMinDate(formatTime("2016-01-01"));
		picker.setMaxDate(formatTime(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth));

		// This hides the second child of the picker's first inner view group and relies on the
		// platform DatePicker layout. A different layout would hide a different part or fail the
		// cast.
		ViewGroup viewGroup = (ViewGroup) picker.getChildAt(0);
		viewGroup.getChildAt(1).setVisibility(View.GONE);

		datePickerDialog.setTitle("设置年月");

		topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				datePickerDialog.show();
			}
		});

		mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
		mPullListView = (PullListView) findViewById(R.id.pullListView);
		mPullListView.setDivider(null);
		// Both pull gestures are off, so the list reloads only through the month picker.
		mPullListView.setPullUpEnable(false);
		mPullListView.setPullDownEnable(false);
		initData();

	}

	/**
	 * The list and adapter must exist before the first request, because handlerRequestResult
	 * clears and fills teaViewBeanList without a null check.
	 */
	private void initData() {
		tempitemEntities = new ArrayList<StuBean>();
		teaViewBeanList = new ArrayList<StuBean>();
		listItemAdapter = new DormitoryStuListAdapter(this, teaViewBeanList);
		mPullListView.setAdapter(listItemAdapter);

		initListDataRequest(RECORD_COMPLETE);

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * The adapter is rebuilt only if it is missing. Otherwise the same list is handed back to the
	 * adapter's refresh method.
	 */
	private void updateListData() {
		if (listItemAdapter == null) {
			listItemAdapter = new DormitoryStuListAdapter(this, teaViewBeanList);
			mPullListView.setAdapter(listItemAdapter);
		} else {
			listItemAdapter.updateListView(teaViewBeanList);
		}

	}

	/**
	 * 查询刷卡记录
	 *
	 */
	public void initListDataRequest(int requestType) {

		// The parameters are a JSON-like string with single-quoted values, built by hand and
		// appended without escaping.
		StringBuilder params = new StringBuilder();
		params.append("{");
		params.append("'roleId':'").append(RequestUtil.getRoleId()).append("',");
		params.append("'roleType':'").append(RequestUtil.getRoleType()).append("',");

		String date = topBar.getRightButton().getText().toString().trim();

		params.append("'month':'").append(date).append("'");

		params.append("}");

		// onParse turns the raw reply into the Bundle that later reaches handlerRequestResult with
		// what set to requestType.
		RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {

			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception {
				// getString throws JSONException when noRecordsTip is absent, even on a reply that
				// has records, so the reply must always carry this key.
				String returnSrt = jsonObject.getString("noRecordsTip");

				int isNoRecords = jsonObject.getInt("isNoRecords");

				// Only 0 means records exist; any other value takes the empty branch.
				if (isNoRecords == 0) {

					List<StuBean> resultBeanList = new ArrayList<StuBean>();
					JSONArray jsonArray = jsonObject.getJSONArray("days");
					for (int i = 0; i < jsonArray.length(); i++) {
						StuBean stuBean = new StuBean();
						JSONObject object = jsonArray.getJSONObject(i);
						// Each day becomes one StuBean. Its label joins day and dayOfWeek with a
						// space, and each of its records keeps createTime as given.
						stuBean.setDateTime(object.getString("day") + " " + object.getString("dayOfWeek"));

						List<DateBean> dateBeansList = new ArrayList<DateBean>();
						JSONArray jsonArrayData = object.getJSONArray("records");

						for (int j = 0; j < jsonArrayData.length(); j++) {
							JSONObject objectData = jsonArrayData.getJSONObject(j);
							DateBean dateBean = new DateBean();
							dateBean.setDatetime(objectData.getString("createTime"));

							dateBeansList.add(dateBean);

						}

						stuBean.setListDate(dateBeansList);

						resultBeanList.add(stuBean);

					}

					Bundle bundle = new Bundle();
					bundle.putInt("isNoRecords", isNoRecords);
					bundle.putSerializable("List", (Serializable) resultBeanList);
					return bundle;
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("isNoRecords", isNoRecords);
					bundle.putString("noRecordsTip", returnSrt);
					return bundle;
				}

			}

		};
		// requestType becomes the reply's message type, so only RECORD_COMPLETE here reaches the
		// list-filling case.
		RequestUtil.getRequestData(weakRequestHandler, "pingantong/findCardRecord", params.toString(), requestType, listener);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().clearImageLoader();

	}

	/**
	 * Only the leading year and month are parsed. A string that does not start with them leaves d
	 * null, and the getTime call then throws.
	 */
	private long formatTime(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
		Date d = null;
		try {
			d = format.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		long time = d.getTime();

		return time;

	}

	/**
	 * This turns a zero-based Calendar month into a two-digit one-based month. Index 9 gives
	 * "-10", and index 0 gives "-01".
	 */
	private String formatDate(int year, int monthOfYear) {

		monthOfYear = monthOfYear + 1;
		String month = "";
		if (monthOfYear < 10) {
			month = "0" + monthOfYear;
		} else {
			month = monthOfYear + "";
		}
		return year + "-" + month;
	}

	/**
	 * This scans the fields declared by the picker's own runtime class for one named mDaySpinner
	 * and hides it. If that class declares no such field, nothing changes.
	 */
	private void hidDay(DatePicker picker) {

		Field[] datePickerfFields = picker.getClass().getDeclaredFields();
		for (Field datePickerField : datePickerfFields) {
			if ("mDaySpinner".equals(datePickerField.getName())) {
				datePickerField.setAccessible(true);
				Object dayPicker = new Object();
				try {
					dayPicker = datePickerField.get(picker);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				((View) dayPicker).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void statsSend() {
		helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 506);

	}

	@Override
	public void statsUpdate() {
		// The update is skipped when no statistic id is held.
		if (statisticId != null)
			helper.appStatisticUpdate(801, statisticId);
	}

	@Override
	public void onBackPressed() {
		// Statistics are updated before the default back handling finishes the activity.
		statisticsUpdate();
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
