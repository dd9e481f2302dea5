/*
 * Shows a paged, pull-to-refresh list of activities and sends a tapped activity to its admin or
 * stage screen. Requests go out through RequestUtil.getRequestData with weakRequestHandler and a
 * message code, and the parsed Bundle comes back into handlerRequestResult, which switches on that
 * code. Codes 1, 702 and 703 all fill the shared competitionList that the adapter also displays:
 * first load and refresh replace it, and load more appends to it. A tap sends a check request, and
 * its reply, code 2, decides which screen to start.
 */
package com.tortator.competition;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.app.activity.setting.messagesecurity.MessageSecurityListView;
import com.app.core.BaseActivity;
import com.app.core.RoleServ;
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

//活动列表
public class CompetitionActivity extends BaseActivity implements MessageSecurityListView.IXListViewListener{

	private TopNavigationBar topBar;//顶部导航条
	
	private MessageSecurityListView listView;//列表控件
	private CompetitionImageAdapter adapter;	//列表适配器
	private List<CompetitionBean> competitionList; //活动列表
	/**
	 * Holds the list just taken from a reply only while handlerRequestResult copies it into
	 * competitionList; it is reset to null afterwards.
	 */
	private List<CompetitionBean> tempList;
	
	WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
	
	/**
	 * Sent as pageItems and also used as the load-more threshold: a page of at least 20 rows is
	 * taken to mean another page may exist.
	 */
	private static final int PAGE_ITEMS = 20;//每页显示的条数

	private static final int COMPETITION_COMPLETE = 1;//活动列表加载完成
	private static final int CHECK_OPEN = 2;//判断活动
	
	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		switch (msg.what) {
			case 100://进度提示
				// obj carries an Integer here: 1 shows the loading text, 2 the requesting text,
				// and any other value shows no dialog on this screen.
				int type = (Integer)msg.obj;
				switch(type){
				case 1: //进度提示框显示-正在加载
					RequestUtil.showDialog(this, "正在加载数据,请稍候...");
					break;
				case 2://进度提示框显示-正在请求
					RequestUtil.showDialog(this, "正在请求数据,请稍候...");
					break;
				}
				break;
				case COMPETITION_COMPLETE:
					tempList = (List<CompetitionBean>)msg.getData().get("List");
					if (tempList != null) {
						competitionList.clear();
						competitionList.addAll(tempList);
						adapter.notifyDataSetChanged();
						tempList = null;
					}
					// Judged on the whole list: with 20 or more rows load more stays on, and with
					// 12 rows it is turned off.
					if (competitionList.size() >= PAGE_ITEMS) {//是否可以显示加载更多
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);
					}
					break;
				case CHECK_OPEN:
					Bundle result = msg.getData();
					 String  isOpen  = result.getString("isOpen");
					 Serializable isManager = result.getSerializable("isManager");
					 Intent intent = new Intent();
					 // isManager is read with getSerializable, but it was stored as a String, so
					 // the equals check compares strings. Only "1" opens the admin screen; anyone else
					 // enters the stage only while the activity is open.
					 if("1".equals(isManager)){//管理者进入活动管理
						 intent.setClass(this, CompetitionAdminActivity.class);
						 intent.putExtra("ActivityId", result.getString("activityId"));
					 }else if("1".equals(isOpen)){
						 intent.setClass(this, CompetitionStageActivity.class);
						 intent.putExtra("ActivityId", result.getString("activityId"));
						 intent.putExtra("IsManager", result.getString("isManager"));
						 intent.putExtra("StageId",result.getString("stageId"));
					 }else{//活动未开放时提示状态
						 new AddResultDialog(this, R.style.style_dialog_exit,
								 R.layout.add_result_dialog, "提示", result.getString("State")).show();
						 // This break leaves the switch before startActivity, so a closed activity
						 // only shows the dialog with the stored State text.
						 break;
					 }

					 startActivity(intent);
		   			 break;
				case 702://加载更多
					// Stops both the refresh and the load-more indicators before the data is
					// applied, even when the reply carries no list.
					onLoad();
					tempList = (List<CompetitionBean>)msg.getData().get("List");
					if (tempList != null) {
						competitionList.addAll(tempList);
						adapter.notifyDataSetChanged();
					}
					// Judged on this page alone, unlike the first load: 20 new rows keep load more
					// on, 7 turn it off, and a missing list leaves it on.
					if (tempList == null || tempList.size() >= PAGE_ITEMS) {//是否可以显示加载更多
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);
					}
					tempList = null;
					break;
				case 703://下拉刷新
					onLoad();
					tempList = (List<CompetitionBean>)msg.getData().get("List");
					if (tempList != null) {
						competitionList.clear();
						competitionList.addAll(tempList);
						adapter.notifyDataSetChanged();
						tempList = null;
					}
					if (competitionList.size() >= PAGE_ITEMS) {//是否可以显示加载更多
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);
					}
					break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_competition);
		
		topBar = (TopNavigationBar)findViewById(R.id.topNavigationBar);//初始化顶部条
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		initView();
		initData();
	}
	
	private void initView(){
		listView = (MessageSecurityListView)findViewById(R.id.xListView);
	}
	private void initData(){
	    competitionList = new ArrayList<CompetitionBean>();
		adapter = new CompetitionImageAdapter(this, competitionList);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		/*活动列表单击事件*/
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// position is shifted down by one before indexing competitionList, so row 1 maps
				// to the first activity; that activity's id then drives the open check.
				String activityId = competitionList.get(position - 1).getId();
				initCheckDoRequest(activityId);
			}
		});
		// Requests the first page with code 1; the adapter is already attached to the empty list,
		// so the rows appear once the reply is copied in.
		this.initListDataRequest(COMPETITION_COMPLETE);/*加载列表数据*/
	}
	
	private void initCheckDoRequest(final String activityId){
		// The request body is built as a single-quoted JSON-like string by appending roleId,
		// roleType and activityId in that order.
		final String roleId = RequestUtil.getRoleId();
		final String roleType  =RequestUtil.getRoleType();
		StringBuilder jsonObject = new StringBuilder();
		jsonObject.append("{'roleId':'");
		jsonObject.append(roleId);
		jsonObject.append("','roleType':'");
		jsonObject.append(roleType);
		jsonObject.append("','activityId':'");
		jsonObject.append(activityId);
		jsonObject.append("'}");
		String method = "activity/checkActivityCanOpen";
		RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {

			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception {
				Bundle bundle = new Bundle();
				// JSONObject.getString throws when a key is missing, so a reply lacking isopen,
				// isManager or stageId fails the parse.
				bundle.putString("isOpen",jsonObject.getString("isopen"));
				bundle.putString("isManager", jsonObject.getString("isManager"));
				bundle.putString("stageId", jsonObject.getString("stageId"));
				/*活动未开放时记录状态*/
				if(jsonObject.getString("isopen").equals("0")){
					bundle.putString("State",jsonObject.getString("state"));
				}
				bundle.putString("activityId", activityId);
				return bundle;
			}
		};
		
		// The reply comes back through weakRequestHandler with what CHECK_OPEN, which
		// handlerRequestResult routes to a new screen, or to the state dialog of a closed activity.
		RequestUtil.getRequestData(weakRequestHandler, method, jsonObject.toString(), CHECK_OPEN, listener);
	}
	
	public void initListDataRequest(final int msgId) {// 获取列表 
        int lastCount = 0;
        // Only load more sends an offset: with 40 rows shown, lastCount is 40, while first load
        // and refresh send 0 and so fetch the first page.
        if(msgId == 702){//加载更多时需要传递已加载的条数
               lastCount = competitionList.size();
        }
        String roleId = RequestUtil.getRoleId();
        String roleType = RequestUtil.getRoleType();
        StringBuilder jsonObject = new StringBuilder();
        jsonObject.append("{'roleId':'");
        jsonObject.append(roleId);
        jsonObject.append("','roleType':'");
        jsonObject.append(roleType);
        jsonObject.append("','pageItems':'");
        jsonObject.append(PAGE_ITEMS);
        jsonObject.append("','lastCount':'");
        jsonObject.append(lastCount);
        jsonObject.append("','type':'2'");
        jsonObject.append("}");
        String method = "activity/queryActivityListByJson";
        RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
               @Override
               public Bundle onParse(JSONObject jsonObject) throws Exception {
                       // The Activity array is re-parsed with Gson into CompetitionBean objects
                       // and put into the Bundle under List, the key that every list case reads.
                       String JSON = jsonObject.getJSONArray("Activity").toString();
                       List<CompetitionBean> list = JsonHelper.jsonToList(JSON,
                            new TypeToken<ArrayList<CompetitionBean>>() {
                            }.getType());
                       
                       Bundle bundle = new Bundle();
                       bundle.putSerializable("List", (Serializable) list);
                       return bundle;
               }
        };
        RequestUtil.getRequestData(weakRequestHandler, method, jsonObject.toString(),
                     msgId, listener);
	}

	// 刷新
	@Override
	public void onRefresh() {
		RoleServ roleServ = RoleServ.getInstance();// 获得角色的登陆信息
		// The refresh time is kept per user and per screen by keying it on getSoleId plus this
		// class name.
		listView.setRefreshTime(roleServ.getSoleId() + getClass().getName());
		listView.finishRefreshing(roleServ.getSoleId() + getClass().getName());
		this.initListDataRequest(703);

	}

	// 加载更多
	@Override
	public void onLoadMore() {
		// Load more reuses the list request with code 702, which makes initListDataRequest send
		// the current row count as lastCount.
		this.initListDataRequest(702);

	}

	// 停止刷新和加载更多
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();

	}
	
}
