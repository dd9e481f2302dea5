/*
 * Shows the stages of a competition and lets the user open one. onCreate builds the list, its
 * adapter and click listener, then requests the stages under the StageId extra. Each request
 * passes weakRequestHandler and a parser, and the parsed Bundle comes back to handlerRequestResult
 * under its what code. A stage-list reply replaces the contents of stageList in place. A tap on a
 * row sends a check request whose reply either launches the answering screen or shows a message
 * dialog.
 */
package com.tortator.competition;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.tortator.dao.util.JsonHelper;
import com.google.gson.reflect.TypeToken;
import com.altavio.frm.youxuetongs.add.AddResultDialog;
import com.altavio.youxuetong.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CompetitionStageActivity extends BaseActivity {

	TopNavigationBar topBar;
	private String stageId;
	/**
	 * Same list object the adapter holds. It is created once in initData before any request is
	 * sent, so a reply never finds it null.
	 */
	private List<StageBean> stageList;
	private List<StageBean> tempList;
	private ListView listView;
	private StageListAdapter adapter;
	/**
	 * Request codes used as msg.what. initListDataRequest is called with 1, so its reply lands in
	 * the COMPETITION_STAGE_COMPLETE branch.
	 */
	private final static int COMPETITION_STAGE_COMPLETE = 1;
	private final static int CHECK_OPEN = 2;
	WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		switch (msg.what) {
		case COMPETITION_STAGE_COMPLETE:
			Bundle bd = msg.getData();
			tempList = (List<StageBean>) bd.get("List");
			if (tempList != null) {
				// The list is cleared and refilled rather than reassigned, because the adapter
				// reads this same list; notifyDataSetChanged then redraws the rows. A null parse
				// result leaves the current rows untouched.
				stageList.clear();
				stageList.addAll(tempList);
				adapter.notifyDataSetChanged();
				tempList = null;
			}
			break;
		case CHECK_OPEN:
			Bundle bd1 = msg.getData();
			bd1.getString("isOpen");
			// Only the string "1" opens the stage. The parser stores State only when isopen is
			// "0", so any other value reaches the dialog with a null message.
			if("1".equals(bd1.getString("isOpen"))){
				Intent intent = new Intent();
				 intent.setClass(this,CompetitionDoActivity.class);
				intent.putExtra("ActivityId", bd1.getString("activityId"));
				// Opens the answering screen as a participant: IsManager is "0", and the ids are
				// the ones the parser put in the Bundle.
				intent.putExtra("IsManager", "0");
				intent.putExtra("StageId", bd1.getString("stageId"));
				startActivity(intent);
			}else{
				String state = bd1.getString("State");
				new AddResultDialog(this, R.style.style_dialog_exit,
						R.layout.add_result_dialog, "提示", state).show();
			}
			break;
		case 100:
			// request progress notification; obj tells loading (1) or requesting (2)
			int flag = (Integer) msg.obj;
			switch (flag) {
			case 1:
				RequestUtil.showDialog(this, "正在加载数据,请稍候...");
				break;
			case 2:
				RequestUtil.showDialog(this, "正在请求数据,请稍候...");
				break;
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_competition_stage);
		topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
		initData();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.list_stage);
	}

	private void initData() {
		Intent intent = getIntent();
		stageId = intent.getStringExtra("StageId");
		stageList = new ArrayList<StageBean>();
		adapter = new StageListAdapter(this, stageList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes stageList directly, which matches the shown rows because the
				// adapter reads the same list.
				initCheckDoRequest(stageList.get(position).getActivityid(),
						stageList.get(position).getId());
			}
		});
		initListDataRequest(1);
	}
	
	private void initCheckDoRequest(int activityId,int stageId){
		// The request body is single-quoted JSON built by concatenation, so each id goes in as its
		// string form; for example, stageId 7 becomes '7'.
		String content1 = "{\'roleId\':\'" + RequestUtil.getRoleId()
				+ "\',\'roleType\':\'" + RequestUtil.getRoleType()
				+ "\',\'stageId\':\'" + stageId + "\',\'activityId\':\'"+activityId+"\'}";
		RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener =
				new RequestUtil.ParseJsonInterfaceListener() {
					
					@Override
					public Bundle onParse(JSONObject obj) throws Exception {
						Bundle bd = new Bundle();
						bd.putString("isOpen", obj.getString("isopen"));
						bd.putString("stageId",obj.getString("stageId"));
						if(obj.getString("isopen").equals("0")){
							bd.putString("State",obj.getString("msg"));
						}
						// activityId is not read from the reply. It is carried over from the
						// tapped row and turned into a string.
						bd.putString("activityId",""+ activityId);
						return bd;
					}
				};
		RequestUtil.getRequestVersionData(weakRequestHandler, "activity/checkStageCanOpen", content1, "1_0_1", CHECK_OPEN, parseJsonInterfaceListener);
	}
	

	public void initListDataRequest(int what) {
		String content = "{\'stageId\':\'" + stageId + "\',\'roleId\':\'"
				+ RequestUtil.getRoleId() + "\',\'roleType\':\'"
				+ RequestUtil.getRoleType() + "\'}";
		RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject obj) throws Exception {
				List<StageBean> tempList = JsonHelper.jsonToList(
						obj.getJSONArray("listStages").toString(),
						new TypeToken<ArrayList<StageBean>>() {
						}.getType());
				Bundle bd = new Bundle();
				bd.putSerializable("List", (Serializable) tempList);
				return bd;
			}
		};
		RequestUtil.getRequestVersionData(weakRequestHandler,
				"activity/queryEngActivityStagesByStageId", content,
				"1_0_0", what, parseJsonInterfaceListener);
	}
}
