/*
 * Shows one homework's submitters split into two ViewPager tabs, submitted and not submitted,
 * under a header with title, date and completion counts. onCreate reads the HomeworkBean extra,
 * builds the tabs and fragments, then getRequestData posts the detail request on a worker thread.
 * getJsonList parses the reply there into the string fields and tempSubmitterList, then messages
 * mHandler, which on the main thread fills the header, swaps the list in and hands each half to
 * its fragment through onSubmitterArguments. The urge request goes through RequestUtil and
 * weakRequestHandler, and its reply arrives in handlerRequestResult.
 */
package com.tortator.homework.check;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.app.core.BaseFragmentActivity;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.JudgeJson;
import com.tortator.core.RequestUtil;
import com.tortator.service.MediaPlay;
import com.tortator.toserver.EnglishRequestToServer;
import com.altavio.youxuetong.R;
import com.zalterix.moments.adapter.MyFragmentPagerAdapter;
import com.zalterix.moments.util.MaterialResultDialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业检查/作业修改
 */
public class HomeWorkSubmitterFragmentActivity extends BaseFragmentActivity {

	/**
	 * Created in InitViewPager; LOAD_COMPLETE calls onPass on the two callbacks, so InitViewPager
	 * must run before any detail reply can arrive.
	 */
	private HomeWorkSubmitterOnFragment homeWorkSubmitterOnFragment;
	private HomeWorkSubmitterNoFragment homeWorkSubmitterNoFragment;
	private onSubmitterArguments onPostAlready;
	private onSubmitterArguments onPostNot;

	private ProgressDialog progressDialog;
	private TextView tvTab, tvTabNo;
	private TextView tvTabNew, tvTabHot;
	private ImageView ivBottomLine;
	private int currIndex = 0;
	/**
	 * Half the screen width; the underline's x is offset times the tab index, e.g. a 1080 px wide
	 * screen puts tab 1 at x = 540.
	 */
	private int offset = 0;// 动画图片偏移量
	private ViewPager mPager;// 分页容器
	private ArrayList<Fragment> fragmentsList;// Tab页面列表

	/**
	 * submitterList is only touched on the main thread; tempSubmitterList is built on the worker
	 * thread by onParse and moved into submitterList by LOAD_COMPLETE.
	 */
	private List<Submitter> submitterList;
	private List<Submitter> tempSubmitterList;

	private TextView titleTextView;
	private TextView dateTextView;
	private TextView totalcountTextView;
	private TextView completecountTextView;
	private TextView rateTextView;

	/**
	 * Written by onParse on the worker thread and read by LOAD_COMPLETE on the main thread.
	 */
	private String title;
	private String date;
	private String totalcount;
	private String completecount;
	private String rate;
	private String type;

	private final static int LOAD_COMPLETE = 1;
	private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, the
	 * main thread. Codes: 100 shows the dialog, 200 dismisses it, 300 and 600 dismiss it and toast
	 * an error, LOAD_COMPLETE renders the reply.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 200:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 100:
				showProgressDialog();
				break;

			case 300:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "服务器出错",
						Toast.LENGTH_SHORT).show();
				break;
			case 600:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "服务器或网络异常",
						Toast.LENGTH_SHORT).show();
				break;
			case LOAD_COMPLETE:
				titleTextView.setText(title);
				dateTextView.setText(date);
				totalcountTextView.setText("布置作业人数:" + totalcount + "人");
				completecountTextView.setText("完成人数:" + completecount + "人");
				rateTextView.setText("完成率:" + rate);

				// Nulling after the copy means a LOAD_COMPLETE without a fresh parse keeps the
				// current list; if onParse threw before creating the list, the old list stays.
				if (tempSubmitterList != null) {
					submitterList.clear();
					submitterList.addAll(tempSubmitterList);
					tempSubmitterList = null;
				}

				List<Submitter> posted = new ArrayList<>();
				List<Submitter> postNot = new ArrayList<>();

				// StringUtils.isBlank is true for null, empty and whitespace-only, so only a
				// submitter with a real finish time counts as submitted.
				for (Submitter submitter : submitterList) {
					if (!StringUtils.isBlank(submitter.getFinishtime())) {
						posted.add(submitter);
					} else {
						postNot.add(submitter);
					}
				}

				onPostAlready.onPass(posted);
				onPostNot.onPass(postNot);

				getResources().getString(R.string.homework_post);
				getResources().getString(R.string.homework_post_no);

				// With 3 submitted students the first tab reads "已提交( 3 )".
				String postTitle = String.format("已提交( %d )", posted.size());
				String postNoTitle = String.format("未提交( %d )", postNot.size());
				tvTab.setText(postTitle);
				tvTabNo.setText(postNoTitle);
				break;
			}
		}
	};

	/**
	 * handlerRequestResult shows the urge reply's state text when a message with this what value
	 * arrives.
	 */
	private final int URGE_SUBMIT = 4;

	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		switch (msg.what) {
		case URGE_SUBMIT:

			// The "state" string comes from the Bundle built in urgeSubmitHomeWorkRequest's
			// onParse.
			MaterialResultDialogUtil.showDialog(this, msg.getData().getString(
					"state"), "确定");
			break;
		case 100:
			int result = (int) msg.obj;
			break;

		default:
			break;
		}

	}

	private TopNavigationBar topBar = null;
	private MediaPlay media = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework_submitter);
		findViewById(R.id.topbar_divline).setVisibility(View.INVISIBLE);
		topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Requires extras holding a serializable HomeworkBean under "HomeWorkId"; without extras
		// getExtras() returns null and this line throws.
		final HomeworkBean homework = (HomeworkBean) getIntent().getExtras()
				.getSerializable("HomeWorkId");

		topBar.getRightButton().setText("统计");

		// The statistics button shows only for homework types 1 and 3; INVISIBLE keeps its space
		// in the bar.
		if (homework.getType() == 1
				|| homework.getType() == 3)
			topBar.getRightButton().setVisibility(View.VISIBLE);
		else
			topBar.getRightButton().setVisibility(View.INVISIBLE);

		topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(HomeWorkSubmitterFragmentActivity.this,
						HomeWorkStatisticsActivity.class);
				it.putExtra("homework", homework);
				startActivity(it);
			}
		});
		titleTextView = (TextView) findViewById(R.id.txt_title);
		dateTextView = (TextView) findViewById(R.id.txt_date);
		totalcountTextView = (TextView) findViewById(R.id.txt_totalcount);
		completecountTextView = (TextView) findViewById(R.id.txt_completecount);
		rateTextView = (TextView) findViewById(R.id.txt_rate);
		tvTab = (TextView) findViewById(R.id.tv_tab_1);
		tvTabNo = (TextView) findViewById(R.id.tv_tab_2);
		titleTextView.setText("");
		dateTextView.setText("");
		totalcountTextView.setText("");
		completecountTextView.setText("");
		rateTextView.setText("");
		// InitTextView must run before the next statement, because it is what assigns tvTabHot.
		InitWidth();
		InitTextView();

		tvTabHot.setTextColor(getResources().getColor(R.color.msg_big_black));

		submitterList = new ArrayList<Submitter>();
		// Must be set before InitViewPager, which passes homeworkId to the submitted-tab fragment.
		homeworkId = homework.getHomeworkId();
		InitViewPager();

		// Runs on the worker thread. Any missing key throws JSONException, which is only printed,
		// so tempSubmitterList may hold just the submitters parsed before the bad entry.
		ParseJsonInterface parseJsonInterface = new ParseJsonInterface() {
			@Override
			public void onParse(JSONObject object) {
				try {
					title = object.getString("title");
					date = object.getString("date");
					totalcount = object.getString("totalcount");
					completecount = object.getString("completecount");
					rate = object.getString("rate");
					type = object.getString("type");
					tempSubmitterList = new ArrayList<Submitter>();
					JSONArray submitterInfoArray = object
							.getJSONArray("submitterList");
					for (int i = 0; i < submitterInfoArray.length(); i++) {
						JSONObject submitterInfoObject = submitterInfoArray
								.getJSONObject(i);
						Submitter submitter = new Submitter();
						submitter.setId(submitterInfoObject.getString("id"));
						submitter.setName(submitterInfoObject.getString("name"));
						submitter.setFinishtime(submitterInfoObject
								.getString("finishtime"));
						submitter.setRate(submitterInfoObject
								.getString("scoring"));

						submitter.setFileName(submitterInfoObject.getString("fileName"));
						submitter.setFilePath(submitterInfoObject.getString("filePath"));
						submitter.setCheckName(submitterInfoObject.getString("checkName"));
						submitter.setCheckPath(submitterInfoObject.getString("checkPath"));
						submitter.setType("" + homework.getType());
						// traintype is read from the top-level reply, so every submitter gets the
						// same value.
						submitter.setTrainType(object.getString("traintype"));
						submitter.setScores(submitterInfoObject
								.getString("scores"));

						submitter.setStar(submitterInfoObject
								.getInt("star"));

						submitter.setUserdTime(submitterInfoObject
								.getString("usedTime"));
						submitter.setComments(submitterInfoObject.getString("comments"));
						// head is set only when the key exists; both branches leave it as the
						// fetched string.
						if (submitterInfoObject.has("head")) {
							String head = submitterInfoObject.getString("head");
							if (head.equals("")) {
								head = "";
							} else {
								head = submitterInfoObject
										.getString("head");
							}
							submitter.setHead(head);
						}
						tempSubmitterList.add(submitter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		String detailUrl = "ttl/homework/queryHomeWorkDetail";
		// The body is a single-quoted JSON-style string naming the work id and, in listKey, the
		// fields the reply should carry.
		String detailJsonInfo = "{'workId':'"
				+ homework.getHomeworkId()
				+ "','listKey':'title,date,totalcount,completecount,rate,type,traintype,submitterList'}";
		// The message code getJsonList sends after a successful parse, which makes mHandler render
		// the reply.
		int detailFuncType = LOAD_COMPLETE;
		getRequestData(detailUrl, detailJsonInfo, detailFuncType,
				parseJsonInterface);
	}

	/**
	 * Message 100 is queued before the thread starts, so the dialog is requested first. On "error"
	 * the worker sends 300 and on "exception" 600; a reply that is not valid JSON, or a thrown
	 * exception, sends no message and leaves the dialog shown.
	 */
	public void getRequestData(final String partUrl, final String jsonInfo,
			final int functype, final ParseJsonInterface parseJsonInterface) {

		Message msg = new Message();
		msg.what = 100;
		mHandler.sendMessage(msg);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String json = new EnglishRequestToServer().doPost(partUrl,
							"jsonInfo", jsonInfo); // 调用接口
					if (json.equals("error")) {
						mHandler.sendEmptyMessage(300);
					} else if (json.equals("exception")) {
						mHandler.sendEmptyMessage(600);
					} else {
						if (JudgeJson.isValidJson(json)) {

							getJsonList(json, functype, parseJsonInterface);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/*
	 * 解析返回结果
	 */
	public void getJsonList(String json, int functype,
			ParseJsonInterface parseJsonInterface) {
		// Runs on the worker thread. onParse finishes before functype is sent, so the fields are
		// set when LOAD_COMPLETE runs, and 200 then dismisses the dialog. A result other than
		// "success" sends 300; a reply without "result" throws and sends nothing.
		try {
			JSONObject jsonObj = new JSONObject(json);
			if ("success"
					.equals(jsonObj.getString("result"))) {
				parseJsonInterface.onParse(jsonObj);
				mHandler.sendEmptyMessage(functype);
				mHandler.sendEmptyMessage(200);
			} else {
				mHandler.sendEmptyMessage(300);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Callback that getJsonList runs on the parsed reply before it messages mHandler.
	 */
	public interface ParseJsonInterface {

		public void onParse(JSONObject object);
	}

	/**
	 * load progressDialog
	 */
	private void showProgressDialog() {

		// One dialog is created lazily and reused for every request.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在请求,请稍候...");
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops playback if a MediaPlay instance is held.
		if (media != null)
			media.playStop();
	}

	private String homeworkId;

	/**
	 * The homework type is always sent as 0; ttl is handed to RequestUtil as the request code.
	 * onParse returns null when the reply has no "result", otherwise a Bundle with result and
	 * state.
	 */
	public void urgeSubmitHomeWorkRequest(int ttl) {
		String jsonObj = "{'homeworkId':'" + homeworkId + "','homeworkType':'"
				+ 0 + "'}";

		RequestUtil.ParseJsonInterfaceListener ula = new RequestUtil.ParseJsonInterfaceListener() {

			@Override
			public Bundle onParse(JSONObject object) throws Exception {
				Bundle bundle = null;
				if (object.has("result")) {
					bundle = new Bundle();
					bundle.putString("result", object.getString("result"));
					bundle.putString("state", object.getString("state"));
				}
				return bundle;
			}
		};
		RequestUtil.getRequestWithErrorData(weakRequestHandler,
				"homework/hurryUp", jsonObj, ttl, ula);
	}

	/**
	 * 初始化头标
	 */
	private void InitTextView() {
		// These are the same views as tvTab and tvTabNo, which LOAD_COMPLETE relabels with counts.
		tvTabNew = (TextView) findViewById(R.id.tv_tab_1);
		tvTabHot = (TextView) findViewById(R.id.tv_tab_2);

		tvTabNew.setOnClickListener(new MyOnClickListener(0));
		tvTabHot.setOnClickListener(new MyOnClickListener(1));
	}

	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		// Page 0 is the submitted fragment and page 1 the not-submitted one, matching the tab
		// click indices and onPageSelected.
		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();

		homeWorkSubmitterOnFragment = new HomeWorkSubmitterOnFragment();
		homeWorkSubmitterNoFragment = new HomeWorkSubmitterNoFragment();
		onPostAlready = homeWorkSubmitterOnFragment;
		onPostNot = homeWorkSubmitterNoFragment;
		homeWorkSubmitterOnFragment.setHomeworkId(homeworkId);

		fragmentsList.add(homeWorkSubmitterOnFragment);
		fragmentsList.add(homeWorkSubmitterNoFragment);

		mPager.setAdapter(new MyFragmentPagerAdapter(getFragmentManager(),
				fragmentsList));

		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// The pager already starts at 0, so this may not fire onPageSelected; currIndex starts at
		// 0 to match.
		mPager.setCurrentItem(0, false);
	}

	/**
	 * 初始化动画
	 */
	private void InitWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);

		// The underline is half the screen wide and 2 dp high, one tab's width.
		offset = DisplayUtil.getDisplayMetrics().widthPixels / 2;

		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(offset, DisplayUtil.dip2px(2));
		ivBottomLine.setLayoutParams(para);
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
			// Jumps without a scroll animation; onPageSelected then moves the underline.
			mPager.setCurrentItem(index, false);
		}
	};

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// The underline moves only when the page actually changes, e.g. 0 to 1 with offset 540
			// takes x from 0 to 540; duration 0 makes it jump. The old tab goes grey and the new
			// one green.
			switch (position) {
			case 0:
				if (currIndex == 1) {
					ObjectAnimator animator = ObjectAnimator.ofFloat(
							ivBottomLine, "x", offset * currIndex, offset
									* position);
					animator.setDuration(0);
					animator.start();
					tvTabHot.setTextColor(Color.parseColor("#666666"));
				}
				tvTabNew.setTextColor(getResources().getColor(
						R.color.txt_green));
				break;
			case 1:
				if (currIndex == 0) {
					ObjectAnimator animator = ObjectAnimator.ofFloat(
							ivBottomLine, "x", offset * currIndex, offset
									* position);
					animator.setDuration(0);
					animator.start();
					tvTabNew.setTextColor(Color.parseColor("#666666"));
				}

				tvTabHot
						.setTextColor(getResources().getColor(R.color.txt_green));
				break;
			}

			currIndex = position;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 returns an edited Submitter, which only the submitted-tab fragment
		// refreshes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				Submitter submitter = (Submitter) data
						.getSerializableExtra("submitter");
				homeWorkSubmitterOnFragment.refreshData(submitter);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Implemented by both tab fragments; LOAD_COMPLETE passes each its part of the list.
	 */
	public interface onSubmitterArguments {
		void onPass(List<Submitter> data);
	}
}
