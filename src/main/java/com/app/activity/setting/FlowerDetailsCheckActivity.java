/*
 * Shows a short list of the flower gifts received by the current role, along with the current
 * month's flower total, and links to the instructions and full-history screens. onCreate sends a
 * statistics event, builds the views, and then calls initData. initData binds an empty itemList to
 * the adapter and requests the newest pageSize records. The request's parse callback fills
 * itemList in place and sets flowerCount from the current month's entry. handlerRequestResult then
 * shows either the list or the no-data layout. Leaving by the top-bar button or the back key both
 * report a statistics update first.
 */
package com.app.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.adapter.FlowerDetailAdapter;
import com.app.bean.FlowerDetail;
import com.app.bean.FlowerDetailItem;
import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.helper.HomePageHelper;
import com.app.util.AppStatistics;
import com.gartatra.util.ServerToast;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小红花明细
 */
public class FlowerDetailsCheckActivity extends BaseActivity implements AppStatistics{
	
	private ImageView imgLeft;
	private ImageView imgRight;
	private TextView txtViewMore;
	private TextView txtFlowerCount;
	private ListView listViewActivities;
	
	/**
	 * 没有数据界面
	 */
	private LinearLayout lyNoData;
	private FlowerDetailAdapter mAdapter;
	/**
	 * Backing list shared with mAdapter; the parse callback appends to it in place, so the adapter
	 * sees new rows once notifyDataSetChanged runs.
	 */
	private List<FlowerDetailItem> itemList;
	/**
	 * Value of msg.what that handlerRequestResult treats as a finished detail load.
	 */
	private static final int LOAD_DETAILS_COMPLETE = 1;
	/**
	 * 默认单次加载详情记录最大个数
	 */
	private int pageSize = 2;
	/**
	 * 当前显示的月份
	 */
	private String mMonthOfYear;
	/**
	 * 当月小红花个数
	 */
	private String  flowerCount = "0";
	
	private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
	/**
	 * The helper shares weakRequestHandler with the detail request.
	 */
	HomePageHelper helper = new HomePageHelper(weakRequestHandler, this);
	/**
	 * 初始化控件
	 */
	public void initView(){
		imgLeft = (ImageView) findViewById(R.id.btnTopBarLeft);
		imgRight = (ImageView) findViewById(R.id.imgBtnTopBarRight);
		txtViewMore = (TextView) findViewById(R.id.txt_view_more);
		listViewActivities = (ListView) findViewById(R.id.list_view_activities);
		lyNoData = (LinearLayout) findViewById(R.id.ly_no_data);
		// The view-more link starts disabled and is enabled only after a load returns at least one
		// item.
		txtViewMore.setEnabled(false);
		txtFlowerCount = (TextView) findViewById(R.id.txt_flower_count);
		
		imgLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The statistics update runs before finish, so this exit path reports the same way
				// onBackPressed does.
				statsUpdate();
				finish();
			}
		});
		//查看活动说明
		imgRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FlowerDetailsCheckActivity.this, FlowerInstructionsActivity.class);
				startActivity(intent);
			}
		});
		//查看更多
		txtViewMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FlowerDetailsCheckActivity.this, FlowerViewMoreActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		itemList = new ArrayList<FlowerDetailItem>();
		// The adapter is given the itemList object itself, so the list must be changed in place
		// rather than replaced.
		mAdapter = new FlowerDetailAdapter(FlowerDetailsCheckActivity.this, itemList);
		listViewActivities.setAdapter(mAdapter);
		listViewActivities.setDivider(null);
		
		// 网请求
		initDetailsRequest(1);
		
		// Calendar.MONTH counts from 0, so 1 is added. Months below 10 get a leading zero: month 3
		// gives "-03" and month 11 gives "-11". The result must match the monthOfYear strings
		// compared in onParse.
		Calendar ca = Calendar.getInstance();
		int month = ca.get(Calendar.MONTH)+1;
		if(month < 10){
			mMonthOfYear = ca.get(Calendar.YEAR) + "-0" + month;
		}else{
			mMonthOfYear = ca.get(Calendar.YEAR) + "-" + month;
		}
	}
	
	/**
	 * 小红花明细 详情数量请求
	 * @param requestType
	 */
	public void initDetailsRequest(int requestType){
		
		// lastCount is always 0 and pageSize is 2, so this screen only ever asks for the newest
		// two records. The body is built by string concatenation with single-quoted JSON.
		String json =  "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','lastCount':'"
					+ 0 + "','pageSize':'" + pageSize + "'}";
		RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
			
			@Override
			public Bundle onParse(JSONObject data) throws Exception {
				
				// Without flowerOfMonths nothing is added, and handlerRequestResult later shows
				// the no-data layout.
				if(data.has("flowerOfMonths")){
					JSONArray monthOfFlowerGift = data.getJSONArray("flowerOfMonths");
					
					for(int i = 0; i < monthOfFlowerGift.length(); i++){
						JSONObject mFlowerGift = monthOfFlowerGift.getJSONObject(i);
						FlowerDetail detail = new FlowerDetail();
						detail.setMonthOfYear(mFlowerGift.getString("monthOfYear"));
						detail.setTotalFlowerAmount(mFlowerGift.getString("totalFlowerAmount"));
						detail.setTotalNetAmount(mFlowerGift.getString("totalNetAmount"));
						JSONArray flowerList =  mFlowerGift.getJSONArray("flowerList");
						FlowerDetailItem item;
						// Gifts from every month go into the one flat itemList, in response order.
						for(int j = 0; j < flowerList.length(); j++){
							JSONObject flowerGift = flowerList.getJSONObject(j);
							item = new FlowerDetailItem();
							item.setSender(flowerGift.getString("sender"));
							item.setFlowerAmount(flowerGift.getString("flowerAmount"));
							item.setSendTime(flowerGift.getString("sendTime"));
							itemList.add(item);
						}
						// Only the month equal to mMonthOfYear sets flowerCount; if none matches,
						// it keeps its default "0".
						if(mMonthOfYear.equals(mFlowerGift.getString("monthOfYear"))){
							flowerCount = mFlowerGift.getString("totalFlowerAmount");
						}
						detail.setFlowerList(itemList);
					}
				}
				// Results reach the screen through itemList and flowerCount, not through the
				// returned Bundle.
				return null;
			}
		};
		RequestUtil.getRequestData(weakRequestHandler, "camera/flowerGift/findFlowerDetail", json, requestType, listener);
	}
	
	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		
		switch (msg.what) {
		case LOAD_DETAILS_COMPLETE:
			// With items, the list, the black enabled view-more link and the month's total are
			// shown; with none, only the no-data layout is made visible.
			if(itemList.size() > 0){
				listViewActivities.setVisibility(View.VISIBLE);
				txtViewMore.setEnabled(true);
				txtViewMore.setTextColor(getResources().getColor(R.color.eng_txt_black));
				txtFlowerCount.setText(flowerCount);
			}else{
				lyNoData.setVisibility(View.VISIBLE);
			}
			// Runs in both branches so the adapter redraws from itemList.
			mAdapter.notifyDataSetChanged();
			break;
		case 100:
			// The dialog is shown only when msg.obj is the Integer 1, the same value initData
			// passes as its request type; the cast needs obj to be an Integer.
			if((Integer)msg.obj == 1){
				RequestUtil.showDialog(FlowerDetailsCheckActivity.this, "正在加载中...");
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flower_details_check);
		// The statistics send happens before the views are built or data is requested.
		statsSend();
		initView();
		initData();
	}

	@Override
	public void statsSend() {
		helper.appStatisticsSend(ServerToast.APP_STATISTICS_SEND, 302);
	}

	@Override
	public void statsUpdate() {
		// No update is sent while statisticId is null.
		if(statisticId!=null)
			helper.appStatisticUpdate(801, statisticId);
	}
	
	@Override
	public void onBackPressed() {
		statsUpdate();
		super.onBackPressed();
	}

	@Override
	protected void statisticsSend() {
		// BaseActivity's statistics hooks delegate to the AppStatistics methods, so both paths
		// share one implementation.
		statsSend();
	}

	@Override
	protected void statisticsUpdate() {
		statsUpdate();
	}
}
