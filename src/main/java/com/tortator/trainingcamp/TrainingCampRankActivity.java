/*
 * Shows a paged ranking list for a training camp in one of three modes chosen from intent extras:
 * a teacher view filtered by grade and stage, a student view filtered by stage, and the user's own
 * list. onCreate sets which controls are visible. initData then either fetches stage data first
 * (teacher or student) or fetches the list at once. Each request carries a completion code that
 * handlerRequestResult switches on. The parse listeners fill the temp fields, and the handler
 * copies them into mList or picks the default stage, which in turn starts the list request;
 * pull-to-refresh, load-more and the selection popups all re-enter initListDataRequest.
 */
package com.tortator.trainingcamp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.tortator.adapter.GradeListViewAdapter;
import com.tortator.adapter.TrainCampListListViewAdapter;
import com.tortator.adapter.TrainCampStageListViewAdapter;
import com.tortator.bean.TrainingCampGradeStage;
import com.tortator.bean.TrainingCampStage;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;
import com.zalterix.moments.activity.competition.HonorRollBean;
import com.zalterix.moments.widget.BasePopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 排名
 */
public class TrainingCampRankActivity  extends BaseActivity implements PullToRefreshLayout.OnRefreshListener,View.OnClickListener{
	private TopNavigationBar topNavigationBar;
	private PullToRefreshLayout mRefreshLayout;
	private PullListView mPullListView;
	private ProgressDialog progressDialog;
	private TrainCampListListViewAdapter mAdapter;
	/**
	 * mList is the list handed to the adapter; tempArray holds the latest page parsed by the rank
	 * listener until the handler merges it into mList.
	 */
	private List<HonorRollBean> mList,tempArray;
	private boolean isLoadingData=false;
	
	/**
	 * Completion codes passed as the request id and matched in handlerRequestResult: 1 replaces
	 * the list on a first load, 2 appends a page, 3 replaces it on pull-down, and 4 and 5 follow
	 * the student and teacher stage fetches.
	 */
	private static final int REFRESH_COMPLETE=3;
	private final int LOAD_COMPLETE=1;
	private final int LOAD_MORE_COMPLETE=2;
	private final int LOAD_STU_STAGE_COMPLETE=4;
	private final int LOAD_TEA_STAGE_COMPLETE=5;

	/**
	 * Sent as pageSize and also used as the threshold for enabling pull-up after a full load.
	 */
	private int pageSize=10;//默认初始加载数据的个数
	private TextView txtTitle;//阶段名
	
	private ListView mListView;//筛选的listview
	/**
	 * Grade or stage picker for the teacher view, rebuilt on each tap and anchored below view.
	 */
	private BasePopupWindow mPopupWindow;
	private TextView txtSelectGrade,txtSelectStage;
	private LinearLayout lySelect;//切换年级，课本的layout
	/**
	 * Separator under the selectors; initPopupWindow uses it as the drop-down anchor.
	 */
	private View view;
	/**
	 * 其他条件弹窗
	 */
	private PopupWindow popupWindow;
	
	/**
	 * With isRank false the screen lists the user's own entries, and isOurTea and campId are not
	 * read from the intent.
	 */
	private boolean isRank;//是否班级排名
	private boolean isOurTea;//我们辅导老师端进去的 默认false
	private int campId,stageId;
	
	List<TrainingCampStage> tempArrayStage;//阶段
	/**
	 * tempArrayGradeStage holds TrainingCampGradeStage items for the teacher view; stageList is
	 * the selected grade's stage list, and both are passed to the same GradeListViewAdapter.
	 */
	List<Object> tempArrayGradeStage,stageList;//年级课本
	/**
	 * Kept as strings and pasted into the request params; stageTeaId is null when the chosen grade
	 * has no stages.
	 */
	private String gradeId,stageTeaId;//老师端 年级id
	
	/**
	 * Passed to every RequestUtil.getRequestData call here, together with a completion code.
	 */
	WeakRequestHandler weakRequestHandler=new WeakRequestHandler(this);

	@SuppressWarnings("unchecked")
	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		// Codes 100, 200, 300 and 600 only show or dismiss the progress dialog, and 100 shows it
		// only when msg.obj is 1.
		switch (msg.what) {
		case 100:
			int msgObj=(Integer) msg.obj;
			if(msgObj==1){
				showProgressDialog();
			}
			break;
		case REFRESH_COMPLETE:
			// When tempArray is null the current rows stay. mList is cleared and refilled in place
			// rather than replaced, because it is the list given to the adapter in initData.
			if (this.tempArray != null) {
				this.mList.clear();
				this.mList.addAll(this.tempArray);
				this.mAdapter.notifyDataSetChanged();
				this.tempArray = null;
			}
			onLoad();
			// 下拉刷新，如果加载后还存在更多信息，则显示上拉加载更多
			if (this.mList.size() >= 0) 
				Log.i("数量：", "" + this.mList.size());
			// Example: a first page of 10 rows enables pull-up, while 7 rows turns it off.
			if (this.mList.size() >= this.pageSize) {
				this.mPullListView.setPullUpEnable(true);
			} else {
				this.mPullListView.setPullUpEnable(false);
			}
			break;
		case LOAD_COMPLETE:
			if (this.tempArray != null) {
				this.mList.clear();
				this.mList.addAll(this.tempArray);
				this.mAdapter.notifyDataSetChanged();
				this.tempArray = null;
			}
			onLoad();
			// 初始加载，如果加载后还存在更多信息，则显示上拉加载更多
			if (this.mList.size() >= 0)
				Log.i("数量：", "" + this.mList.size());
			if (this.mList.size() >= this.pageSize) {
				this.mPullListView.setPullUpEnable(true);
			} else {
				this.mPullListView.setPullUpEnable(false);
			}
			break;
		case LOAD_MORE_COMPLETE:
			if(this.tempArray != null) {
				 this.mList.addAll(this.tempArray);
			     this.mAdapter.notifyDataSetChanged();
			     // Scrolls to the first newly appended row: with 10 rows shown and 10 added, mList
			     // has 20 and the selection is row 10.
			     this.mPullListView.setSelection(this.mList.size() - this.tempArray.size());
			}
			onLoad();
			// 加载更多，没有新数据时关闭上拉加载更多
			if (this.tempArray != null && this.tempArray.size() > 0) {
				Log.i("数量：", "" + this.mList.size());
			} else {
				this.mPullListView.setPullUpEnable(false);
				Log.i("数量：", "" + this.mList.size());
			}
			break;
		case LOAD_STU_STAGE_COMPLETE:// 学生端初始加载
			// The first stage is the default; with an empty stage list nothing is loaded.
			if(this.tempArrayStage.isEmpty()){
				break;
			}
			this.stageId=this.tempArrayStage.get(0).getId();
			txtTitle.setText(tempArrayStage.get(0).getName());
			// The list request reads stageId, so it has to be set before this call.
			initListDataRequest(LOAD_COMPLETE);
			break;
		case LOAD_TEA_STAGE_COMPLETE://老师端生成的我的排名
			// The new ArrayList is replaced by the first grade's stage list when there is a grade,
			// so stageList shares that grade's list.
			stageList=new ArrayList<Object>();
			if(tempArrayGradeStage.isEmpty()){
				break;
			}
			stageList=((TrainingCampGradeStage)tempArrayGradeStage.get(0)).getStages();
			txtSelectGrade.setText(((TrainingCampGradeStage)tempArrayGradeStage.get(0)).getName());
			this.setStageList(stageList);
			// gradeId is what the list request sends when the '全部' entry is shown or no stage is
			// selected.
			this.setGradeId(""+((TrainingCampGradeStage)tempArrayGradeStage.get(0)).getId());
			// Selects the grade's first stage, or none if that grade has no stages.
			if(stageList.size()==0){
				txtSelectStage.setText("");
				this.setStageTeaId(null);
			}else{
				txtSelectStage.setText(((TrainingCampStage)stageList.get(0)).getName());
				this.setStageTeaId(""+((TrainingCampStage)stageList.get(0)).getId());
			}
			initListDataRequest(LOAD_COMPLETE);
			break;
		case 200:
			if (this.progressDialog != null) {
				this.progressDialog.dismiss();
			}
			break;
		case 300:
			if (this.progressDialog != null) {
				this.progressDialog.dismiss();
			}
			break;
		case 600:
			if (this.progressDialog != null) {
				this.progressDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.en_activity_training_camp_rank);
		topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				TrainingCampRankActivity.this.finish();
			}
		});
		mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
		mPullListView = (PullListView)findViewById(R.id.pullListView);
		lySelect=(LinearLayout)findViewById(R.id.ly_select);
		view=findViewById(R.id.view);
		txtSelectGrade=(TextView)findViewById(R.id.txt_select_grade);
		txtSelectStage=(TextView)findViewById(R.id.txt_select_stage);
		
		txtSelectGrade.setOnClickListener(this);
		txtSelectStage.setOnClickListener(this);
		mRefreshLayout.setOnRefreshListener(this);
		txtTitle = (TextView) findViewById(R.id.tv_title);
		txtTitle.setOnClickListener(this);
		
		// isRank with isOurTea shows the grade and stage selectors, isRank alone shows the
		// tappable stage title, and neither shows only the fixed title; campId is read only in the
		// two rank modes.
		if(getIntent()!=null){
			isRank=getIntent().getExtras().getBoolean("isRank");
			if(isRank){
				isOurTea=getIntent().getExtras().getBoolean("isOurTea");
				if(isOurTea){
					topNavigationBar.getViewLine().setVisibility(View.GONE);
					topNavigationBar.getTitleTextView().setText("排名");
					campId=getIntent().getExtras().getInt("campId");
					txtTitle.setVisibility(View.GONE);
					lySelect.setVisibility(View.VISIBLE);
					view.setVisibility(View.VISIBLE);
				}else{//学生端
					topNavigationBar.getViewLine().setVisibility(View.VISIBLE);
					campId=getIntent().getExtras().getInt("campId");
					txtTitle.setVisibility(View.VISIBLE);
					lySelect.setVisibility(View.GONE);
					view.setVisibility(View.GONE);
				}
			}else{
				topNavigationBar.getViewLine().setVisibility(View.VISIBLE);
				topNavigationBar.getTitleTextView().setText("我的榜单");
				txtTitle.setVisibility(View.GONE);
				lySelect.setVisibility(View.GONE);
				view.setVisibility(View.GONE);
			}
		}
		
		// Runs last because initData branches on isRank and isOurTea set above.
		initData();
	}
	private void initData() {
		mList=new ArrayList<HonorRollBean>();
		
		if(isRank){
			mAdapter=new TrainCampListListViewAdapter(this, mList,true);//排名
		}else{
			mAdapter=new TrainCampListListViewAdapter(this, mList,false);//我的榜单
		}
		
		mPullListView.setAdapter(mAdapter);
		
		// Both rank modes need a stage before the list can be requested; codes 4 and 5 then call
		// initListDataRequest from the handler.
		if(isRank){
			if(isOurTea){//老师端生成
				initTeaStageDataRequest(LOAD_TEA_STAGE_COMPLETE);
			}else{//学生端请求阶段列表
				initStuStageDataRequest(LOAD_STU_STAGE_COMPLETE);
			}
		}else{	
			initListDataRequest(LOAD_COMPLETE);
		}
	}
	/**
	 * Called after every list completion; finishes both the pull-down and the pull-up states,
	 * since either gesture may have started the request.
	 */
	private void onLoad() {
		isLoadingData = false;
		mRefreshLayout.refreshFinish(true);
		mRefreshLayout.loadMoreFinish(true);
	}
	
	@Override
	public void onLoadMore(PullToRefreshLayout refreshView) {
		Log.i("TrainingCampRankActivity", "加载更多");
		// Code 2 makes initListDataRequest send the current row count as lastCount.
		isLoadingData=true;
		//开始加载
		initListDataRequest(LOAD_MORE_COMPLETE);
	}

	@Override
	public void onRefresh(PullToRefreshLayout refreshView) {
		// Code 3 sends lastCount 0, and the handler replaces the list with that first page.
		isLoadingData=true;
		Log.i("TrainingCampRankActivity", "刷新最新");
		//开始刷新
		initListDataRequest(REFRESH_COMPLETE);
	}
	
	/**
	 * 老师端阶段列表
	 */
	public void initTeaStageDataRequest(final int id){
		// Asks the stage endpoint for the camp's grades, each with its stages.
		String params = "{'operatorId':'"
				+ RequestUtil.getRoleId()
				+ "','operatorType':'"
				+ RequestUtil.getRoleType()
				+ "','campId':'"
				+ campId
				+ "'}";

		RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject data) throws Exception {
				
					// Rebuilt on every parse. Each grade needs a 'stages' array and each stage
					// needs id, name and testId, since the org.json getters throw when a key is
					// missing.
					tempArrayGradeStage=new ArrayList<Object>();
					// 从json中解析出所需要的json对象
					if(data.has("grades")){
						JSONArray gradeListArray=data.getJSONArray("grades");
						for(int i=0;i<gradeListArray.length();i++){
							JSONObject gradeListObj = gradeListArray.getJSONObject(i);
							
							TrainingCampGradeStage trainingCampGradeStage=new TrainingCampGradeStage();
							trainingCampGradeStage.setId(gradeListObj.getInt("id"));
							trainingCampGradeStage.setName(gradeListObj.getString("name"));
							
							JSONArray stageListArray=gradeListObj.getJSONArray("stages");
							List<Object> tempStageArray =new ArrayList<Object>();
							for (int j = 0; j < stageListArray.length(); j++) {
								JSONObject stageListObj = stageListArray.getJSONObject(j);
								
								TrainingCampStage trainingCampStage=new TrainingCampStage();
								trainingCampStage.setId(stageListObj.getInt("id"));
								trainingCampStage.setName(stageListObj.getString("name"));
								trainingCampStage.setTestId(stageListObj.getInt("testId"));
								tempStageArray.add(trainingCampStage);
							}
							// A grade with stages gets a trailing '全部' entry with no id set;
							// initListDataRequest recognises it by its text and sends gradeId
							// instead. Example: stages A and B give [A, B, 全部], while a grade with
							// no stages stays empty.
							if(tempStageArray.size()>0){
								TrainingCampStage trainingCampStage2=new TrainingCampStage();
								trainingCampStage2.setName("全部");
								tempStageArray.add(trainingCampStage2);
							}
							
							trainingCampGradeStage.setStages(tempStageArray);
							
							tempArrayGradeStage.add(trainingCampGradeStage);
						}
					}
					return null;
			}
		};
		// id is the completion code, 5 when called from initData.
		RequestUtil.getRequestData(weakRequestHandler,
				"ttl/camp/stage", params,
				id, listener);
	}
	/**
	 * 获取列表成绩
	 */
	public void initListDataRequest(final int id){
		// lastCount is the number of rows already shown for a load-more and 0 otherwise, so
		// refresh and reload start at the first page. Example: with 20 rows shown, load more sends
		// lastCount 20 and pageSize 10.
		int itemCount = 0;
		if(id == LOAD_MORE_COMPLETE){
			itemCount = mList.size();
		}
		//判断是哪次访问数据，是访问的老师端的我的排名或者学生端的排名还有一个是我的榜单      再辨别是不是老师端进来的
		//条件（isRank 是否进行班级排名   isOurTea 是否老师端进来的）
		String params="";
		if(isRank){
			if(isOurTea){//老师端排名
				// The teacher query is by grade when '全部' is shown or the grade has no stages;
				// otherwise it is by the selected stage id.
				if(txtSelectStage.getText().toString().equals("全部")||getStageTeaId()==null){
					params = "{'operatorId':'"
							+ RequestUtil.getRoleId()
							+ "','operatorType':'"
							+ RequestUtil.getRoleType()
							+ "','campId':'"
							+ campId
							+ "','gradeId':'"
							+ getGradeId()
							+ "','lastCount':'"
							+ itemCount
							+ "','pageSize':'"
							+ pageSize
							+ "'}";
				}else{
					params = "{'operatorId':'"
							+ RequestUtil.getRoleId()
							+ "','operatorType':'"
							+ RequestUtil.getRoleType()
							+ "','campId':'"
							+ campId
							+ "','stageId':'"
							+ getStageTeaId()
							+ "','lastCount':'"
							+ itemCount
							+ "','pageSize':'"
							+ pageSize
							+ "'}";
				}
			}else{//学生端的班级排名
				// stageId comes from the student stage handler or the title popup.
				params = "{'operatorId':'"
						+ RequestUtil.getRoleId()
						+ "','operatorType':'"
						+ RequestUtil.getRoleType()
						+ "','campId':'"
						+ campId
						+ "','stageId':'"
						+ stageId
						+ "','lastCount':'"
						+ itemCount
						+ "','pageSize':'"
						+ pageSize
						+ "'}";
			}
		}else{//学生端我的榜单
			// Own-list mode sends isOwn 1 and no camp or stage.
			params = "{'operatorId':'"
					+ RequestUtil.getRoleId()
					+ "','operatorType':'"
					+ RequestUtil.getRoleType()
					+ "','isOwn':'"
					+ 1
					+ "','lastCount':'"
					+ itemCount
					+ "','pageSize':'"
					+ pageSize
					+ "'}";
		}
		
		RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {

			@Override
			public Bundle onParse(JSONObject data) throws Exception {
				// A fresh list per response; a response without 'ranks' yields an empty page,
				// which on load more turns pull-up off.
				tempArray=new ArrayList<HonorRollBean>();
				if(data.has("ranks")){
					JSONArray ranksArray=data.getJSONArray("ranks");
					for(int i=0;i<ranksArray.length();i++){
						JSONObject ranksObj = ranksArray.getJSONObject(i);
						
						HonorRollBean honorRollBean=new HonorRollBean();
						
						// The two modes read different keys; in own-list mode campName is stored
						// in the schoolName field.
						if(isRank){
							honorRollBean.setName(ranksObj.getString("name"));
							honorRollBean.setRank(ranksObj.getInt("rank"));
							honorRollBean.setScore(ranksObj.getInt("score"));
							honorRollBean.setSchoolName(ranksObj.getString("schoolName"));
							honorRollBean.setHead(ranksObj.getString("head"));
						}else{
							honorRollBean.setSchoolName(ranksObj.getString("campName"));
							honorRollBean.setName(ranksObj.getString("name"));
							honorRollBean.setClassName(ranksObj.getString("className"));
							honorRollBean.setRank(ranksObj.getInt("rank"));
							honorRollBean.setScore(ranksObj.getInt("score"));
						}
						
						tempArray.add(honorRollBean);
					}
				}
				return null;
			}
		};
		RequestUtil.getRequestData(weakRequestHandler,
				"ttl/camp/rank", params,
				id, listener);
	}
	/**
	 * 请求学生阶段列表
	 */
	public void initStuStageDataRequest(final int id){
		String params = "{'operatorId':'"
				+ RequestUtil.getRoleId()
				+ "','operatorType':'"
				+ RequestUtil.getRoleType()
				+ "','campId':'"
				+ campId
				+ "'}";

		RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject data) throws Exception {
				
					// Replaced on each parse and read by the student stage handler and the title
					// popup; each stage needs id, name and testId.
					tempArrayStage=new ArrayList<TrainingCampStage>();
					// 从json中解析出所需要的json对象
					if(data.has("stages")){
						JSONArray stagesArray=data.getJSONArray("stages");
						for(int i=0;i<stagesArray.length();i++){
							JSONObject stagesObj = stagesArray.getJSONObject(i);
							TrainingCampStage trainingCampStage=new TrainingCampStage();
							
							trainingCampStage.setId(stagesObj.getInt("id"));
							trainingCampStage.setName(stagesObj.getString("name"));
							trainingCampStage.setTestId(stagesObj.getInt("testId"));
							
							tempArrayStage.add(trainingCampStage);
						}
					}
					return null;
			}
		};
		RequestUtil.getRequestData(weakRequestHandler,
				"ttl/camp/stage", params,
				id, listener);
	}
	
	/**
	 * 显示进度框
	 */
	private void showProgressDialog() {
		// A new dialog is created each time; the field keeps only the most recent one, which is
		// the one the dismiss codes close.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载,请稍候...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	@Override
	public void onClick(View v) {
		// The grade and stage taps open the same picker with different lists; the title tap opens
		// the student stage popup.
		switch(v.getId()){
		case R.id.txt_select_grade:
			initPopupWindow(tempArrayGradeStage,true);
			break;
		case R.id.txt_select_stage:
			initPopupWindow(getStageList(),false);
			break;
		case R.id.tv_title://阶段名，学生端进来有点击阶段名
			showPopupWindow(v);
			break;
		}
	}
	
	public void initPopupWindow(final List<Object> list,final boolean isGrade){
		// Returns while the list is still null, as when the grade selector is tapped before the
		// teacher stage data has been parsed.
		if(list==null){
			return;
		}
		GradeListViewAdapter adapter=null;
		mPopupWindow=new BasePopupWindow(this);
		// This local view shadows the field, so the anchor at the end is written this.view.
		View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_training_camp_new_plan, null);
		
		mPopupWindow.setContentView(view);
		mListView=(ListView)view.findViewById(R.id.lv_select);
		
		mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		
		mPopupWindow.setmShowAlpha(1f);
		
		adapter=new GradeListViewAdapter(this, list);
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// Marks the tapped row through its ViewHolder tag before the popup closes.
				GradeListViewAdapter.ViewHolder holder = (GradeListViewAdapter.ViewHolder) view.getTag();
				holder.getTxtContent().setTextColor(getResources().getColor(R.color.txt_green));
				holder.getImgSelect().setVisibility(View.VISIBLE);
				if(mPopupWindow!=null){
					mPopupWindow.dismiss();
					// Picking a grade also resets the stage to that grade's first entry, as the
					// teacher stage handler does, then reloads from the first page.
					if(isGrade){
						txtSelectGrade.setText(((TrainingCampGradeStage)tempArrayGradeStage.get(position)).getName());
						setGradeId(""+((TrainingCampGradeStage)tempArrayGradeStage.get(position)).getId());
						setStageList(((TrainingCampGradeStage)tempArrayGradeStage.get(position)).getStages());
						if(getStageList().size()==0){
							txtSelectStage.setText("");
							setStageTeaId(null);
						}else{
							txtSelectStage.setText(((TrainingCampStage)getStageList().get(0)).getName());
							setStageTeaId(""+((TrainingCampStage)stageList.get(0)).getId());
						}

						
						//执行访问
						initListDataRequest(LOAD_COMPLETE);
					}else{
						// The tapped row's text drives the '全部' check in initListDataRequest, and
						// its id is taken from stageList at the same position as the adapter row.
						txtSelectStage.setText(holder.getTxtContent().getText().toString());
						setStageTeaId(""+((TrainingCampStage)stageList.get(position)).getId());
						//执行访问
						initListDataRequest(LOAD_COMPLETE);
					}
				}
			}
		});
		mPopupWindow.showAsDropDown(this.view);
	}
	/**
	 * 弹窗
	 * 	   
	 * @param v
	 */
	public void showPopupWindow(View v) {
		LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ms_class_pop_dialog_arrow, null);
		ListView popListView = (ListView) contentView.findViewById(R.id.lv_dialog);
		popListView.setAdapter(new TrainCampStageListViewAdapter(this, tempArrayStage, false));
		// One third of the screen wide; the height given is the WRAP_CONTENT constant, and
		// getHeight below returns that constant, not a measured size.
		popupWindow = new PopupWindow(contentView, getScreenWidth() / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		int offsetX = (((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 2);
		int width = popupWindow.getWidth() / 2;
		
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// Centres the popup horizontally on v. Example: v at x 300 and 200 wide with a 360-wide
		// popup gives 300 + 100 - 180 = 220.
		popupWindow.showAtLocation(v, 0, location[0] + v.getWidth() / 2 - popupWindow.getWidth() / 2, location[1]
				+ popupWindow.getHeight() + 80);
		
		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// stageId is changed before initListDataRequest reads it, and the list reloads
				// from the first page.
				popupWindow.dismiss();
				popupWindow = null;
				txtTitle.setText(tempArrayStage.get(position).getName());
				stageId=tempArrayStage.get(position).getId();
				//重新请求数据
				initListDataRequest(LOAD_COMPLETE);
			}
		});
	}
	private int getScreenWidth() {
		// Uses the system resources' display metrics, so the value is the full display width in
		// pixels.
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}
	/**
	 * stageList may be the same list object held by the selected TrainingCampGradeStage.
	 */
	public List<Object> getStageList() {
		return stageList;
	}
	public void setStageList(List<Object> stageList) {
		this.stageList = stageList;
	}
	public String getGradeId() {
		return gradeId;
	}
	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}
	public String getStageTeaId() {
		return stageTeaId;
	}
	public void setStageTeaId(String stageTeaId) {
		this.stageTeaId = stageTeaId;
	}
}
