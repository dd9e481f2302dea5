/*
 * Lists the teachers who can receive flowers for a camera and returns the chosen one to the
 * caller. onCreate reads cameraId, initView wires the list with pull gestures turned off, and
 * initData shows an empty adapter and requests the receiver list. The parsed list comes back
 * through handlerRequestResult and replaces the adapter. Tapping a teacher who was already given
 * flowers today shows a toast; tapping any other row returns receiver, receiveId and receiveType
 * with RESULT_OK and closes the screen.
 */
package com.zalterix.moments.activity.camera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.adapter.FlowerReceiverListAdapter;
import com.zalterix.moments.entity.ItemFlowerReceiver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择老师界面
 */
public class FlowerSelectTeaActivity extends BaseActivity{

	WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
	
	private TopNavigationBar topNavigationBar;
	private PullListView mPullListView;
	private PullToRefreshLayout mRefreshLayout;
	private FlowerReceiverListAdapter mAdapter;
	private int cameraId;
	private List<ItemFlowerReceiver> tempitemEntities;
	/**
	 * Same value as FlowerActivity.RESULT_OK, which that activity's onActivityResult checks for.
	 */
	public static final int RESULT_OK = 10004;
	
	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		
		switch (msg.what)
		{
		// Message 100 shows a loading dialog.
		case 100:
			RequestUtil.showDialog(this, "正在加载数据...");
			
			break;
			
		case LOAD_TEA_COMPLETE:	
			// Replaces tempitemEntities with the parsed list. The item click handler indexes this
			// field, so it must stay the same list the adapter shows.
			tempitemEntities = (List<ItemFlowerReceiver>)msg.getData().get("List");
			
			// A missing list leaves the previous adapter and list in place.
			if (tempitemEntities == null)
				return;
		
			mAdapter = new FlowerReceiverListAdapter(this, tempitemEntities);
		
			mAdapter.notifyDataSetChanged();
			mPullListView.setAdapter(mAdapter);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_activity_base_pull);
		if (getIntent() != null)
			cameraId = getIntent().getExtras().getInt("cameraId");
		initView();
		
		initData();
	}
	
	public void initView() 
	{
		topNavigationBar = (TopNavigationBar)findViewById(R.id.topNavigationBar);
		topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
		
		mPullListView = (PullListView)findViewById(R.id.pullListView);
		mRefreshLayout = (PullToRefreshLayout)findViewById(R.id.pullToRefreshLayout);
		// Refresh and pull gestures are all turned off, so the list loads only once, from
		// initData.
		mRefreshLayout.setEnabled(false);
		mPullListView.setPullDownEnable(false);
		mPullListView.setPullUpEnable(false);
		
		mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//isCanGiftFlower1-可送；0-不可送
				if(tempitemEntities.get(position).getIsCanGiftFlower().equals("0")){
					Toast.makeText(FlowerSelectTeaActivity.this, "今天已经给该老师送过小红花咯，去给其他老师送叭~",
							Toast.LENGTH_SHORT).show();
				}
				else{
					Intent intent = new Intent();
					intent.putExtra("receiver", tempitemEntities.get(position).getReceiver());
					intent.putExtra("receiveId", tempitemEntities.get(position).getReceiveId());
					intent.putExtra("receiveType", tempitemEntities.get(position).getReceiveType());
					setResult(RESULT_OK,intent);
					finish();
				}
				
			}
		});
	}
	
	public void initData() 
	{
		tempitemEntities = new ArrayList<ItemFlowerReceiver>();
		// An empty adapter is shown until the response arrives.
		mAdapter = new FlowerReceiverListAdapter(this, tempitemEntities);
		mPullListView.setAdapter(mAdapter);
		topNavigationBar.getTitleTextView().setText("选择老师");
		initTeaDataRequest(1);
	}
	
	/**
	 * 初始化请求
	 * 
	 * @param requestType 请求类型
	 */
	public void initTeaDataRequest(int requestType)
	{
		String content = "{'roleId':'" + RequestUtil.getRoleId() + "'," +
				"'roleType':'" + RequestUtil.getRoleType() + "',"+
				"'cameraId':'"+ cameraId + "'}";
		
		RequestUtil.ParseJsonInterfaceListener parseListener = new RequestUtil.ParseJsonInterfaceListener()
		{
			@Override
			public Bundle onParse(JSONObject jObject) throws Exception {
				
				// A response without "receivers" produces a null bundle. Each item field is read
				// with getString, which throws JSONException when the key is missing.
				if (jObject.has("receivers"))
				{
					JSONArray tArray = jObject.getJSONArray("receivers");
					List<ItemFlowerReceiver> tList = new ArrayList<ItemFlowerReceiver>();

					for (int index = 0; index < tArray.length(); index++)
					{
						ItemFlowerReceiver item = new ItemFlowerReceiver();
						JSONObject jObject1 = tArray.getJSONObject(index);
						item.setReceiveId(jObject1.getString("receiveId"));
						item.setReceiveType(jObject1.getString("receiveType"));
						item.setReceiver(jObject1.getString("receiver"));
						
						item.setIsCanGiftFlower(jObject1.getString("isCanGiftFlower"));
						item.setHead(jObject1.getString("head"));
						
						tList.add(item);
					}
					
					Bundle tBundle = new Bundle();
					// ArrayList implements Serializable, so the cast succeeds.
					tBundle.putSerializable("List", (Serializable)tList);
					return tBundle;
				}
				
				return null;
			}
		};
		
		RequestUtil.getRequestData(weakRequestHandler, "camera/flowerGift/findFlowerReceivers",
				content, requestType, parseListener);
	}
	
	/**
	 * Equals the requestType 1 that initData passes, and it is the message code
	 * handlerRequestResult waits for.
	 */
	private static final int LOAD_TEA_COMPLETE = 1;
}
