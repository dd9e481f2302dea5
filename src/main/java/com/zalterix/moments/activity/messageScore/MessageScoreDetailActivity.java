/*
 * Loads one teacher's per-message score entries for one month through the "msg/points/find"
 * request and shows them in a pull-to-refresh list, 20 rows per page. initData builds the backing
 * list and adapter and sends the first request. Pull-down and pull-up send the same request with
 * codes 703 and 702. Each reply returns through handlerRequestResult under its code: onParse turns
 * every "points" element into a MessageScore, and the handler then replaces or extends
 * itemEntities, the list the adapter shows. Entering and leaving the screen also report statistics
 * through HomePageHelper.
 */
package com.zalterix.moments.activity.messageScore;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.ServerToast;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.activity.competition.Group;
import com.zalterix.moments.adapter.MessageScoreDetailAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 积分详情
 * 
 * 
 */
public class MessageScoreDetailActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener ,AppStatistics{
	private PullToRefreshLayout mRefreshLayout;
	private PullListView mPullListView;
	private MessageScoreDetailAdapter listItemAdapter;
	/**
	 * The page size is sent as pSize and is also the threshold for keeping pull-up enabled.
	 */
	private static final int PAGE_ITEMS = 20; // 分页加载数据量
	/**
	 * itemEntities is the list instance the adapter shows. tempitemEntities holds only the latest
	 * parsed reply until it is merged.
	 */
	private List<MessageScore> itemEntities,tempitemEntities;//积分项			
	private List<Group> groupEntities,tempgroupEntities;
	private static final int BASE_ININT_DATA_COMPLETE = 1; // 基本数据初始化完成
	private static final int INIT_DATA_GROUP= 2; 
	private int deletePosition, deleteId;
	private int groupPosition;
	/**
	 * The month comes from the intent and is sent unchanged in every request.
	 */
	private String month;//哪月积分详情
	/**
	 * Request replies are delivered through this handler to handlerRequestResult; the statistics
	 * helper shares it.
	 */
	WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
	HomePageHelper helper = new HomePageHelper(weakRequestHandler, this);

	/**
	 * msg.what is the code that was passed to getRequestData (1, 703 or 702) or a status code
	 * (300, 600 or 100). Under the key "List", the Bundle carries the list built by onParse.
	 */
	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		Bundle resulData;
		final int what = msg.what;
		switch (what) {
		case BASE_ININT_DATA_COMPLETE: // 新请求
			resulData = msg.getData();
			tempitemEntities = (List<MessageScore>) resulData
					.get("List");
			// A null list leaves the rows already shown untouched.
			if (tempitemEntities != null) {
				itemEntities.clear();
				itemEntities.addAll(tempitemEntities);
				updateListData();
				tempitemEntities = null;
			}
			break;
		case 703: // 下拉新数据刷新
			onLoad();
			resulData = msg.getData();
			tempitemEntities = (List<MessageScore>) resulData.get("List");
			if (tempitemEntities != null) {
				itemEntities.clear();
				itemEntities.addAll(tempitemEntities);
				updateListData();
				tempitemEntities = null;
			}
			// A full page means more rows may exist. For example, 13 rows disable pull-up, while
			// 20 keep it on.
			if (itemEntities.size() >= PAGE_ITEMS)
				mPullListView.setPullUpEnable(true);
			else
				mPullListView.setPullUpEnable(false);
			break;

		case 702: // 加载更多
			onLoad();
			resulData = msg.getData();
			// The row count is taken before appending, so the scroll below can target the first
			// new row.
			int saveLocation = mPullListView.getCount();
			tempitemEntities = (List<MessageScore>) resulData.get("List");
			if (tempitemEntities != null) {
				itemEntities.addAll(tempitemEntities);
				updateListData();
			}
			// For load-more, the check uses only the size of the new page, not the total.
			if (tempitemEntities != null && tempitemEntities.size() >= PAGE_ITEMS) {
				mPullListView.setPullUpEnable(true);
			} else {
				mPullListView.setPullUpEnable(false);
			}
			tempitemEntities = null;
			// With 20 rows counted before and 20 appended, the list scrolls to position 21, just
			// past the old end. The bounds check skips the scroll when nothing new arrived.
			saveLocation = saveLocation + 1;
			if (saveLocation < mPullListView.getCount()) {
				mPullListView.smoothScrollToPosition(saveLocation);
			}
			break;
		case 300: // 请求失败
			onLoadFail();
			break;
		case 600: // 请求失败
			onLoadFail();
			break;
		case 100: // 显示对话框
			// msg.obj must be an Integer here or the cast throws; only the value 1 shows the
			// loading dialog.
			final int arg1 = (Integer) msg.obj;
			if (arg1 == 1) {
				RequestUtil.showDialog(this, "正在加载数据...");
			}
			break;
	}
}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_activity_base_pull);
		// Entry is reported once per creation, before any data is loaded.
		statsSend();
		TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Leaving by the navigation button reports the exit, just as onBackPressed
						// does.
						statsUpdate();
						MessageScoreDetailActivity.this.finish();
					}
				});
		topNavigationBar.getTitleTextView().setText("积分详情");
		topNavigationBar.getRightButton().setVisibility(View.VISIBLE);
		// Shows the month's score passed by the caller, or 0 if the extra is missing.
		topNavigationBar.getRightButton().setText(getIntent().getIntExtra("score", 0)+"");
		topNavigationBar.getRightButton().setTextColor(getResources().getColor(R.color.mesage_score_yellow));
		Drawable icon=getResources().getDrawable(R.drawable.ms_icon_person_message_score);
		// setCompoundDrawables draws a drawable at its current bounds, so they are set here to its
		// intrinsic minimum size.
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		topNavigationBar.getRightButton().setCompoundDrawables(icon, null,null,null);
		topNavigationBar.getRightButton().setCompoundDrawablePadding(12);
		topNavigationBar.getRightButton().setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				
			}
		});
		// initView must run first, because initData sets the adapter on mPullListView.
		initView();
		initData();
	}

	private void initView() {
		mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
		mPullListView = (PullListView) findViewById(R.id.pullListView);
		mPullListView.setDivider(null);
		mRefreshLayout.setOnRefreshListener(this);
	}

	private void initData() {
		month=getIntent().getStringExtra("month");
		// The lists are created before the adapter, so the adapter and the handler share the same
		// itemEntities instance.
		tempitemEntities = new ArrayList<MessageScore>();
		groupEntities= new ArrayList<Group>();
		tempgroupEntities=new ArrayList<Group>();
		itemEntities =new ArrayList<MessageScore>();  
		listItemAdapter = new MessageScoreDetailAdapter(MessageScoreDetailActivity.this,
				itemEntities);
		mPullListView.setAdapter(listItemAdapter);
		// Code 1 matches no case in initListDataRequest's switch, so the first load also asks from
		// offset 0.
		initListDataRequest(BASE_ININT_DATA_COMPLETE);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		initListDataRequest(703);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		initListDataRequest(702);// 加载更多
	}

	/**
	 * Builds the adapter if none exists; otherwise hands it the current itemEntities.
	 */
	private void updateListData() {
		if (listItemAdapter == null) {
			listItemAdapter = new MessageScoreDetailAdapter(MessageScoreDetailActivity.this, itemEntities);
			mPullListView.setAdapter(listItemAdapter);
		} else {
			listItemAdapter.updateListView(itemEntities);
		}
	}

	public void initListDataRequest(int refresh) {
		int lastcursor = 0;
		switch (refresh) {
		case 703:
			lastcursor = 0;
			break;
		case 702: // 加载更多
			// lastCount is the number of rows already held, for example 40 after two full pages,
			// so the next page starts after them.
			lastcursor = itemEntities.size();
			break;
		}
		// Builds a JSON-like text with single-quoted keys, and every value, including pSize and
		// lastCount, is sent as a string.
		final String param = "{'teacherId':'" + RequestUtil.getRoleId() +"'"+ ","+ "'month':"  +"'"+ month +"'"+",'pSize':"+"'"+PAGE_ITEMS+"'"+ ","+ "'lastCount':" + "'" + lastcursor +"'"+ "}";	
		RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception {
				Bundle data = null;
				List<MessageScore> listEntities = null;
				// Without a "points" key, onParse returns a null Bundle. Each element needs
				// messageId, point, content and createTime, or getInt or getString throws.
				if (jsonObject.has("points")) {
					final JSONArray pointJsonArray = jsonObject.getJSONArray("points");
					listEntities = new ArrayList<MessageScore>();
					MessageScore messageScoreEntity=null;
					JSONObject jsItem=null;
					for (int i = 0, j = pointJsonArray.length(); i < j; i++) {
						messageScoreEntity = new MessageScore();
						jsItem=pointJsonArray.getJSONObject(i);						
						messageScoreEntity.setId(jsItem.getInt("messageId"));
						messageScoreEntity.setScore(jsItem.getInt("point"));
						messageScoreEntity.setContent(jsItem.getString("content"));
						messageScoreEntity.setPostTime(jsItem.getString("createTime"));
						listEntities.add(messageScoreEntity);
					}
					data = new Bundle();
					data.putSerializable("List",
							(Serializable) listEntities);
				}
				return data;
			}
		};
		// The refresh code travels as the request's code, so the reply reaches the matching case
		// in handlerRequestResult.
		RequestUtil.getRequestData(weakRequestHandler,
				"msg/points/find", param, refresh,
				listener);
	}
	/**
	 * 停止刷新
	 */
	private void onLoad() {
		// Both the refresh and the load-more indicators are finished, since either gesture may be
		// the one in progress.
		mRefreshLayout.refreshFinish(true);
		mRefreshLayout.loadMoreFinish(true);
	}
	private void onLoadFail() {
		mRefreshLayout.refreshFinish(false);
		mRefreshLayout.loadMoreFinish(false);
	}
	// 统计进入
	@Override
	public void statsSend() {
		helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 303);
	}
	// 统计更新退出时用
	@Override
	public void statsUpdate() {
		// statisticId is inherited from BaseActivity; the update is sent only when it is not null.
		if (statisticId != null) {			
			helper.appStatisticUpdate(801, statisticId);
		}
	}
	@Override
	public void onBackPressed() {
		statsUpdate();
		super.onBackPressed();
	}
	/**
	 * The base-class statistics hooks forward to the same methods.
	 */
	@Override
	protected void statisticsSend() {
		statsSend();
	}
	@Override
	protected void statisticsUpdate() {
		statsUpdate();
	}
}
