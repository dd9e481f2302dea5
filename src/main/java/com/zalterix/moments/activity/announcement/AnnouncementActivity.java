/*
 * Shows a paged, pull-to-refresh list of announcements grouped under date header rows. onCreate
 * builds the views, then initData creates the shared itemEntities list and adapter and issues the
 * first request. Every request goes through initListDataRequestNew, and its parsed result comes
 * back as a Message to handlerRequestResult, keyed by the request id: 1 for the first load, 703
 * for refresh and 702 for load more. Loaded pages replace or extend itemEntities. updateListData
 * then inserts header rows and refreshes the adapter, while removeDateSection strips those headers
 * before a page is appended. Usage statistics are sent on create and updated when the screen is
 * left.
 */
package com.zalterix.moments.activity.announcement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.app.util.DateUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.gartatra.util.ServerToast;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.activity.BaseHideSoftWareActivity;
import com.zalterix.moments.adapter.AnnouncementListAdapter;
import com.zalterix.moments.bean.AnnouncementBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnnouncementActivity extends BaseHideSoftWareActivity implements PullToRefreshLayout.OnRefreshListener, AppStatistics{
	/**
	 * Sent as pSize with each request. A response with at least this many items keeps pull-up
	 * loading enabled, and a shorter one disables it.
	 */
	private static final int PAGE_ITEMS = 10;
	/**
	 * Request ids double as Message.what values for the results handled in handlerRequestResult.
	 */
	private static final int ANNOUNCEMENT_COMPLETE = 1;
	private static final int CHECK_OPEN = 2;	


	private PullToRefreshLayout mRefreshLayout;
	private PullListView mPullListView;

	/**
	 * Holds a parsed page only while one message is handled, and is reset to null afterwards.
	 */
	private List<AnnouncementBean> tempitemEntities;
	/**
	 * The same list instance is handed to the adapter, so it is always changed in place with clear
	 * and addAll, never reassigned. It mixes announcements (type 0) with date header rows (type
	 * 1).
	 */
	private List<AnnouncementBean> itemEntities;
	private AnnouncementListAdapter listItemAdapter;
    String isSend;

	/**
	 * Both the list requests and the statistics helper deliver their results through this handler.
	 */
	WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this) ;
	private HomePageHelper helper = new HomePageHelper(weakRequestHandler, this);
	
	@Override
	protected void handlerRequestResult(Message msg) {

		super.handlerRequestResult(msg);
		switch (msg.what) {
		case ANNOUNCEMENT_COMPLETE:
			Bundle data1 = msg.getData();
			// Read under the "List" key, which is the key onParse stores the parsed list under.
			tempitemEntities = (List<AnnouncementBean>) data1.get("List");
			if (tempitemEntities != null) {
				itemEntities.clear();
				itemEntities.addAll(tempitemEntities);
				updateListData();
				// getItemSize counts only real announcements. The time of the last load is stored
				// under a key built from the role id, and only when at least one announcement came
				// back.
				if (getItemSize() > 0) {
					SPUtils.put(MyApplication.getInstance().getApplicationContext(), RoleServ.getInstance().getSoleId() + "LAST_ANNOUNCEMENT_TIME", DateUtil.getNowDate());
				}
				// For example, 10 items returned keeps pull-up enabled, while 7 items disables it.
				if (tempitemEntities.size() >= PAGE_ITEMS) {
					mPullListView.setPullUpEnable(true);
				} else {
					mPullListView.setPullUpEnable(false);
				}
				tempitemEntities = null;
			}
			break;

		// For id 100 the message obj must be an Integer request id; the loading dialog is shown
		// only for the first load (id ANNOUNCEMENT_COMPLETE).
		case 100:// 数据加载中
			int requestId = (Integer) msg.obj;
			if (requestId == ANNOUNCEMENT_COMPLETE) {
				RequestUtil.showDialog(this, "正在加载...");
			}
			break;
		// Codes 300 and 600 are both handled as failures: the refresh and load-more spinners are
		// closed unsuccessfully.
		case 300:
			onLoadFail();
			break;
		case 600:
			onLoadFail();
			break;
		case 703:
			onLoad();
			// Refresh replaces the list the same way as the first load, but first closes both pull
			// states.
			if ((tempitemEntities = (List<AnnouncementBean>) msg.getData().get("List")) != null) {
				itemEntities.clear();
				itemEntities.addAll(tempitemEntities);
				updateListData();
				if (getItemSize() > 0) {
					SPUtils.put(MyApplication.getInstance().getApplicationContext(), RoleServ.getInstance().getSoleId() + "LAST_ANNOUNCEMENT_TIME", DateUtil.getNowDate());
				}
				if (tempitemEntities.size() >= PAGE_ITEMS) {
					mPullListView.setPullUpEnable(true);
				}else {
					mPullListView.setPullUpEnable(false);
				}
				tempitemEntities = null;
			}
			
			break;
			
		case 702:
			onLoad();
			Bundle data2 = msg.getData();
			// The row count is taken before appending, so the list can scroll to the first new
			// row.
			int selection2 = mPullListView.getCount();
			 if ((tempitemEntities = (List<AnnouncementBean>) data2.get("List")) != null) {
				 // updateListData rebuilds the headers over the whole list. Old header rows
				 // therefore have to go first, or each date group would get a second header.
				 removeDateSection();
				 itemEntities.addAll(tempitemEntities);
				 updateListData();
				 if (tempitemEntities.size() >= PAGE_ITEMS) {
					 mPullListView.setPullUpEnable(true);
				 } else {
					 mPullListView.setPullUpEnable(false);
				 }
			 }
			 tempitemEntities = null;
			 // For example, with 12 rows before and 20 after, the list scrolls to row 12.
			 if (selection2 < mPullListView.getCount()) {
				 mPullListView.smoothScrollToPosition(selection2);
			 }
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_activity_announcement);
		statsSend();
		initView();
		initData();

	}



	private void initView() {
		TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				statsUpdate();
				finish();
			}
		});
		mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
		mPullListView = (PullListView) findViewById(R.id.pullListView);
		mRefreshLayout.setOnRefreshListener(this);
		mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemEntities.get(position).getType();
			}
		});
	}

	private void initData() {
		tempitemEntities = new ArrayList<AnnouncementBean>();
		itemEntities = new ArrayList<AnnouncementBean>();
		listItemAdapter = new AnnouncementListAdapter(this, (ArrayList<AnnouncementBean>) itemEntities);
		mPullListView.setAdapter(listItemAdapter);
		initListDataRequest(ANNOUNCEMENT_COMPLETE);
	}

	/**
	 * initData always sets the adapter, so the else branch is the usual path, and it is the branch
	 * that adds headers.
	 */
	private void updateListData() {
		if (listItemAdapter == null) {
			listItemAdapter = new AnnouncementListAdapter(this, (ArrayList<AnnouncementBean>) itemEntities);
			mPullListView.setAdapter(listItemAdapter);
		} else {
			addDateSection();
			listItemAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Rebuilds itemEntities with a type-1 header row before each item whose date string differs
	 * from the previous item's. For example, dates A, A, B become header A, A, A, header B, B. The
	 * raw strings are compared exactly and only adjacent items are grouped. Every item needs a
	 * non-null date.
	 */
	private void addDateSection() {
		List<AnnouncementBean> items = new ArrayList<>();
		items.clear();
		String itemDate = "";
		for (final AnnouncementBean item: itemEntities) {
			AnnouncementBean entity;
			final String date = item.getDate();
			if (!date.equals(itemDate)) {
				entity = new AnnouncementBean();
				itemDate = date;
				entity.setType(1);
				entity.setShowDate(DateUtil.getTime(item.getDate()));
				entity.setDate(item.getDate());
				items.add(entity);
			}
			entity = item;
			items.add(entity);
		}
		
		// The list is refilled in place so the adapter sees the result.
		itemEntities.clear();
		itemEntities.addAll(items);
		items.clear();
	}

	
	/**
	 * Keeps only type-0 rows, leaving the plain announcements in their order.
	 */
	private void removeDateSection() {
		List<AnnouncementBean> items = new ArrayList<>();
		for (AnnouncementBean item: itemEntities) {
			if (item.type == 0) {
				items.add(item);
			}
		}
		itemEntities.clear();
		itemEntities.addAll(items);
		items.clear();
		items = null;
	}
	@Override
	public void onRefresh(PullToRefreshLayout refreshView) {
		initListDataRequest(703);
	}
	@Override
	public void onLoadMore(PullToRefreshLayout refreshView) {
		initListDataRequest(702);
	}
	
	public void initListDataRequestNew(int requestId) {
		int lastDate = 0;
		if (requestId == 702) {
			lastDate = getItemSize();
		}
		// 0 for a fresh list, the number of loaded announcements when loading more
		String jsonString = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','lastCount':'" + lastDate + "','pSize':'" + PAGE_ITEMS + "'}";
		RequestUtil.ParseJsonInterfaceListener listener =  new RequestUtil.ParseJsonInterfaceListener(){
			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception {
			
				// org.json throws if "announcements" or any field read below is missing. The
				// exception leaves onParse instead of producing a partial list.
				JSONArray json = jsonObject.getJSONArray("announcements");
				List<AnnouncementBean> tempitemEntities = new ArrayList<AnnouncementBean>();
				for(int i = 0; i< json.length(); i++){
					AnnouncementBean announcementBean = new AnnouncementBean();
					JSONObject jsonObj = json.getJSONObject(i);
					announcementBean.setId(jsonObj.getInt("id"));
					announcementBean.setTitle(jsonObj.getString("title"));
					announcementBean.setContent(jsonObj.getString("description"));
					announcementBean.setPic(jsonObj.getString("picture"));
					announcementBean.setDate(jsonObj.getString("editTime"));
					announcementBean.setTop(jsonObj.getString("top"));
					announcementBean.setIsRead(jsonObj.getString("isRead"));
					tempitemEntities.add(announcementBean);
				}
				
				Bundle data = new Bundle();
				data.putSerializable("List", (Serializable) tempitemEntities);
				
				return data;
			}

		};
		// Calls the versioned list endpoint. The requestId passed here is the value
		// handlerRequestResult switches on for the result.
		RequestUtil.getRequestVersionData(weakRequestHandler,"announcement/list/get",jsonString,"1_0_0",requestId, listener);
	}

	public void initListDataRequest(int requestId) {
		initListDataRequestNew(requestId);
	}

	/**
	 * Counts only type-0 rows, so headers do not inflate the paging offset. For example, 2 headers
	 * and 10 announcements give 10.
	 */
	private int getItemSize() {
		int size = 0;
		for (AnnouncementBean item: itemEntities) {
			if (item.getType() == 0) {
				size += 1;
			}
		}
		return size;
	}
	/**
	 * Finishes both refresh and load-more as successful, whichever of them was active.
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
	public void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().clearImageLoader();
	}



	/**
	 * Request code for the detail screen. Its result carries the announcement id under
	 * RESULT_INTENT_EXTRA_ID.
	 */
	public static final int REQUEST_CODE_ANNOUNCEMENT_DETAIL_DO_ACTIVITY = 0;
	public static final String RESULT_INTENT_EXTRA_ID = "RESULT_INTENT_EXTRA_ID";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 将返回的公告标记为已读
		if (requestCode == REQUEST_CODE_ANNOUNCEMENT_DETAIL_DO_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				// The id defaults to 0 when the extra is absent. The loop stops at the first
				// matching id, and only "0" is turned into "1", so the adapter is refreshed only
				// when something changed.
				int idx = data.getIntExtra(RESULT_INTENT_EXTRA_ID, 0);
				for (AnnouncementBean item : itemEntities) {
					if (item.getId() == idx) {
						String isRead = item.getIsRead();
						if ("0".equals(isRead)) {
							item.setIsRead("1");//当未读时，变成已读
							listItemAdapter.notifyDataSetChanged();
						}
						break;
					}
				}

			}
		}

	}


	@Override
	public void statsSend() {
		Log.e("Announcement", "开始");
		helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 504);
	}


	@Override
	public void statsUpdate() {
		Log.e("Announcement", "结束");
		// statisticId is inherited. The update is skipped while it is still null.
		if (statisticId != null) {
			helper.appStatisticUpdate(801, statisticId);
		}
	}

	@Override
	public void onBackPressed() {
		// The back key, like the navigation bar's left button, closes the statistics record before
		// the activity finishes.
		statsUpdate();
		super.onBackPressed();
	}

	/**
	 * The base class's statistics hooks delegate to the two methods above.
	 */
	@Override
	protected void statisticsUpdate() {
		statsUpdate();
	}

	@Override
	protected void statisticsSend() {
		statsSend();
	}


}
