/*
 * Lists the groups of one activity in an expandable list and opens the answering screen in manager
 * mode for a tapped topic. The activity id arrives as the ActivityId extra, is read in initData
 * and is sent with the role in a group query. The reply, parsed into GroupStair objects, comes
 * back through weakRequestHandler and replaces the groupStairsList that the adapter shares.
 * initView must run before initData, because initData attaches the child listener to the list view
 * and the adapter must exist before rows arrive.
 */
package com.tortator.competition;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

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

//活动题目管理
public class CompetitionAdminActivity extends BaseActivity {

	private TopNavigationBar topBar;//顶部导航条

	private ExpandableListView groupExpandableListView;//小组列表
	private CompetitionAdminExpListAdapter competitionAdminExpListAdapter;
	private ArrayList<GroupStair> groupStairsList;//小组列表对象
	private ArrayList<GroupStair> tempGroupStairs;//临时的小组列表对象
	private ArrayList<ChildStair> childStairsList;//小组列表对象
	private String activityId;
	
	WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

	private static final int COMPETITION_GROUP_COMPLETE = 1;//小组列表加载完成
	private static final int CHECK_OPEN = 2;//判断活动

	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		switch (msg.what) {
			case COMPETITION_GROUP_COMPLETE:
					// Replaces the shared group list in place, so the adapter, which holds the
					// same ArrayList, shows the new groups after notifyDataSetChanged; a reply
					// with no list leaves the current groups.
					tempGroupStairs = (ArrayList<GroupStair>)msg.getData().get("List");
					if (tempGroupStairs != null) {
						groupStairsList.clear();
						groupStairsList.addAll(tempGroupStairs);
						competitionAdminExpListAdapter.notifyDataSetChanged();
						tempGroupStairs = null;
					}
				break;
			case CHECK_OPEN:
				Bundle result = msg.getData();
				String  isOpen  = result.getString("isOpen");
				Serializable isManager = result.getSerializable("isManager");
				// Only isOpen "1" opens the answering screen, and it passes the activity id alone,
				// without the manager flag; any other value shows a fixed notice instead of a
				// state sent by the server.
				if("1".equals(result.getString("isOpen"))){
					Intent intent = new Intent();
					intent.setClass(this,CompetitionDoActivity.class);
					intent.putExtra("ActivityId", result.getString("activityId"));
					startActivity(intent);
				}else{
					new AddResultDialog(this, R.style.style_dialog_exit, R.layout.add_result_dialog, "提示", "活动即将开始").show();
				}
				break;
			case 100://进度提示
				int type = (Integer) msg.obj;
				switch (type) {
					case 1: //进度提示框显示-正在加载
						RequestUtil.showDialog(this, "正在加载数据,请稍候...");
						break;
					case 2://进度提示框显示-正在请求
						RequestUtil.showDialog(this, "正在请求数据,请稍候...");
						break;
					// Unlike the list screen, an unknown progress type still shows a dialog, with
					// empty text.
					default:
						RequestUtil.showDialog(this, "");
						break;
				}
				break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_competition_admin);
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
		groupExpandableListView = (ExpandableListView)findViewById(R.id.exp_group);
		groupStairsList = new ArrayList<GroupStair>();
		competitionAdminExpListAdapter = new CompetitionAdminExpListAdapter(this, groupStairsList);
		groupExpandableListView.setAdapter(competitionAdminExpListAdapter);
		/*去除自带向下箭头*/
		groupExpandableListView.setGroupIndicator(null);
	}
	
	private void initData(){
		activityId = getIntent().getStringExtra("ActivityId");
		/*子项点击事件*/
		groupExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The tapped topic is found through the group's child list: childPosition indexes
				// getListChild of the group at groupPosition.
				GroupStair group = groupStairsList.get(groupPosition);
				ChildStair child = group.getListChild().get(childPosition);
				final String topicId = child.getTopicId();
				Intent intent = new Intent();
				intent.setClass(CompetitionAdminActivity.this, CompetitionDoActivity.class);
				intent.putExtra("ActivityId", activityId);
				intent.putExtra("TopicId", topicId);
				// IsManager "1" together with TopicId makes CompetitionDoActivity take its manager
				// branch and query by topic instead of by stage; returning true marks the click as
				// handled.
				intent.putExtra("IsManager","1");
				startActivity(intent);
				return true;
			}
		});
		this.initExpandListDataRequest();/*加载小组数据*/
	}
	
	public void initExpandListDataRequest() {/*获取小组数据*/
		RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {/*实例化json解析所需要的Listener*/
			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception {
				/*json数据转换为bean*/
				String JSON = jsonObject.getJSONArray("groupInfo").toString();
				// The groupInfo array becomes a list of GroupStair, whose child lists supply the
				// topics read by the click handler.
				List<GroupStair> list = JsonHelper.jsonToList(JSON,
						new TypeToken<ArrayList<GroupStair>>() {
						}.getType());
				Bundle bundle = new Bundle();
				bundle.putSerializable("List", (Serializable) list);
				return bundle;
			}
		};
		
		final String roleId = RequestUtil.getRoleId();
		final String roleType = RequestUtil.getRoleType();
		StringBuilder jsonObject = new StringBuilder();
		jsonObject.append("{'roleId':'");
		jsonObject.append(roleId);
		jsonObject.append("','roleType':'");
		jsonObject.append(roleType);
		jsonObject.append("','activityId':'");
		// activityId must already have been read from the intent, which initData does before it
		// calls this method.
		jsonObject.append(activityId); 
		jsonObject.append("'}");
		String method = "activity/queryActivityIndividual";
		/*请求*/
		RequestUtil.getRequestData(weakRequestHandler, method, jsonObject.toString(), COMPETITION_GROUP_COMPLETE, listener);
	}
	
}
