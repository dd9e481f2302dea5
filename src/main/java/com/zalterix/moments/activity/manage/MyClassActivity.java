/*
 * Lists the classes of the signed-in teacher and opens a class's student screen when a row is
 * tapped. The list is requested with the session token on every onResume. handlerRequestResult
 * then either reports a rejected token or refills the shared list in place and refreshes the
 * adapter.
 */
package com.zalterix.moments.activity.manage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.JsonHelper;
import com.tortator.core.RequestUtil;
import com.google.gson.reflect.TypeToken;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.activity.BaseHideSoftWareActivity;
import com.zalterix.moments.adapter.MyClassListAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyClassActivity extends BaseHideSoftWareActivity{
	

	private static final int CLASS_COMPLETE = 1;
	private static final int PAGE_ITEMS = 20;
	private PullToRefreshLayout mRefreshLayout;
	private PullListView mPullListView;

	/**
	 * Backing list handed to the adapter; each refresh clears and refills this same instance
	 * instead of replacing it.
	 */
	private List<MyClass> itemEntities;
	private List<MyClass> tempitemEntities;
	private MyClassListAdapter listItemAdapter;
	private int deletePosition;
	private int deleteId;
	
	WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
	
	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		switch (msg.what) {
		case CLASS_COMPLETE:
			Bundle data = msg.getData();
			boolean tokenValid  = data.getBoolean("tokenValid", false);
			// The tokenValid key is true when the server sent tokenValid "0", which means the
			// session token was rejected; the user is told, and the application's token handler
			// runs.
			if(tokenValid) {
				String state = data.getString("state", "Token 失效，请重新登录");
				Toast.makeText(this, state, Toast.LENGTH_SHORT).show();
				MyApplication.getInstance().tokenValid();
			} else {
				// A reply without a classInfo array leaves the current list unchanged.
				tempitemEntities = (List<MyClass>) data.get("List");
				if(tempitemEntities != null) {
					itemEntities.clear();
					itemEntities.addAll(tempitemEntities);
					updateListData();
					tempitemEntities = null;
				}
			}
			break;
		case 100:
			// Message 100 shows the loading dialog only when its obj is 1.
			if ((int)msg.obj == 1) {// 只有为1的时候才显示
				RequestUtil.showDialog(this, "正在加载数据...");
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_activity_myclass);
		TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
		mPullListView = (PullListView) findViewById(R.id.pullListView);
		// Pulling in either direction is disabled, so the list reloads only from onResume.
		mPullListView.setPullUpEnable(false);
		mPullListView.setPullDownEnable(false);
		
		initView();
		initData();
	}
	
	private void initData() {
		tempitemEntities = new ArrayList<MyClass>();
		itemEntities = new ArrayList<MyClass>();
		listItemAdapter = new MyClassListAdapter(this, itemEntities);
		mPullListView.setAdapter(listItemAdapter);

		mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//点击班级列表后，跳转到该班级学生名单
				if(itemEntities != null  && itemEntities.size() > 0) {
				    Intent it = new Intent(MyClassActivity.this, StuManageActivity.class);
				    Bundle b = new Bundle();
				    b.putSerializable("MyClass", (Serializable) itemEntities.get(position));
				    it.putExtras(b);
					startActivity(it);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, including the first one after onCreate, so changes made on
		// other screens show when this one returns.
		initListDataRequest(CLASS_COMPLETE);
	}
	
	private void updateListData() {
		if (listItemAdapter == null) {
			listItemAdapter = new MyClassListAdapter(this, itemEntities);
			mPullListView.setAdapter(listItemAdapter);
		} else {
			listItemAdapter.updateListView(itemEntities);
		}
	}
	
	/**
	 * 请求我的班级列表
	 * @param whatCode
	 */
	public void initListDataRequest(final int whatCode){
		String body = "{'teacherId':'"+ RequestUtil.getRoleId() +"'}";
		RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject obj) throws Exception {
				Bundle b = new Bundle();
				// classInfo is turned into a list of MyClass through a Gson type token; tokenValid
				// "0" sets the flag and copies the state text.
				if(obj.has("classInfo")) {
					Serializable myClassInfoList = (Serializable) JsonHelper.jsonToList(obj.getJSONArray("classInfo").toString(), new TypeToken<ArrayList<MyClass>>(){}.getType());
					b.putSerializable("List", myClassInfoList);
				}
				if(obj.has("tokenValid") 
						&& "0".equals(obj.getString("tokenValid"))){
					b.putBoolean("tokenValid", true);
					if(obj.has("state")) {
						b.putString("state", obj.getString("state")) ;
					}
				}
				return b;
			}
		};
		// The token string joins the stored mobile number and the session token with an
		// underscore.
		String token = RequestUtil.getRoleMobile(this) + "_" + MyApplication.getInstance().getToken();
		RequestUtil.getRequestDataWithToken(weakRequestHandler, "teacher/class/find", body, "3_0_0", token, whatCode,parseJsonInterfaceListener);
	}
	
	private void initView() {

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the application's image loader when this screen is destroyed.
		MyApplication.getInstance().clearImageLoader();
	}
}
