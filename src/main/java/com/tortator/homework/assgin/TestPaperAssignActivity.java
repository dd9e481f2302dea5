/*
 * Shows a teacher a paged list of test papers from the server so one can be picked, previewed and
 * handed back to the calling screen. The left spinner picks one of three list kinds, and for the
 * first kind a second spinner, filled from a fetched type list, picks a sub-type. Worker threads
 * run each request through switchRequest and getJsonList, which parse into the shared field
 * tempArraysAppend and post a code to mHandler. mHandler then merges the page into
 * testPaperItemList on the main thread. Pull-down reloads from offset 0, and pull-up asks for the
 * next 20 rows from the current list size.
 */
package com.tortator.homework.assgin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.RoleServ;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.JudgeJson;
import com.tortator.service.SettingManagerService;
import com.tortator.testpaper.TestPaperItem;
import com.tortator.testpaper.TestPaperListViewAdapter;
import com.tortator.testpaper.TestPaperType;
import com.tortator.toserver.EnglishRequestToServer;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the pull-to-refresh listener so that pull-down and pull-up gestures on mRefreshLayout
 * call onRefresh and onLoadMore.
 */
public class TestPaperAssignActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener{

	/**
	 * Result code returned to the caller after a preview succeeds; 1 is distinct from RESULT_OK
	 * (-1) and RESULT_CANCELED (0).
	 */
	public static final int RESULT_SUCCESS = 1;
	
	//导航栏
	private Spinner mySpinnerTop;
	private Spinner mySpinnerLeft;
	private List<String> navigationList; //导航列表
	private List<String> navigationLeftList; //导航列表
	private ArrayAdapter<String> adapter; //适配器
	private ArrayAdapter<String> leftAdapter; //适配器
	/**
	 * Position picked in the left spinner: 0 is typed papers (findTestTopic), 1 is composed papers
	 * (findComposedTopic), 2 is uploaded papers (findTeaTopic).
	 */
	private int testType; //试卷类型
	/**
	 * Value of the TestPaperType picked in the top spinner, sent as typeId; only requests for
	 * testType 0 use it.
	 */
	private int value; //试卷类型下级分类值
	
	//进度条
	private ProgressDialog progressDialog; 
	
	private TestPaperListViewAdapter testPaperListViewAdapter; 
	/**
	 * Backing list of the ListView adapter; it is changed only inside mHandler on the main thread,
	 * and its size doubles as the lastCount offset for load-more.
	 */
	private List<TestPaperItem> testPaperItemList;//异步加载数据
	/**
	 * Page size; the request bodies hard-code '20' and the handler's pull-up threshold also uses
	 * 20.
	 */
	private static final int pageItemCount = 20; //每次请求20个
	private TopNavigationBar topBar = null;
	
	/**
	 * These codes act both as request kinds passed to switchRequest and as mHandler message codes,
	 * because getJsonList posts back the request code it was given.
	 */
	private final int LOAD_COMPLETE = 1;
	private final int LOAD_MORE_COMPLETE = 2;
	private final int SERVER_ERROR = 3;
	private final int SERVER_EXCEPTION = 4;
	private static final int PROGRESS_DIALOG_SHOW = 5;
	private final int DISMISS_DIALOG = 6;
	private static final int REFRESH_COMPLETE = 7;
	private final int TEST_PAPAER_TYPE_COMPLETE = 8;
	
	private String identity = null;
	
	/**
	 * Request code for the preview screen, matched in onActivityResult.
	 */
	private static final int REQUEST_CODE_FOR_TEST_PAPER_PREVIEW = 1;
	
	/**
	 * 试卷类型JSON数据键值对整理后存放到testPaperTypes集合中
	 */
	private List<TestPaperType> testPaperTypes;
	
	/**
     * 上拉/下拉刷新控件
     */
    private PullToRefreshLayout mRefreshLayout;
    private PullListView mPullListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_paper_assign);
		// 顶部Bar
		topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		// 返回
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// initView has an empty body; initData does the setup.
		initView();//初始化页面数据
		initData();//初始化试卷列表数据
	}
	
	/** 初始化试卷列表数据 */
	public void initData(){
		/**初始化上拉刷新控件**/
		testPaperItemList = new ArrayList<TestPaperItem>();
		// The adapter keeps this same list instance, so the handler mutates it in place and calls
		// notifyDataSetChanged instead of replacing it.
		testPaperListViewAdapter = new TestPaperListViewAdapter(this, testPaperItemList);
        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
        mPullListView = (PullListView) findViewById(R.id.pullListView);
        mPullListView.setAdapter(testPaperListViewAdapter);
        // Pull-up starts enabled; after each full load or refresh the handler turns it off when
        // fewer than 20 rows came back.
        mPullListView.setPullUpEnable(true);
        mRefreshLayout.setOnRefreshListener(this);
        
        
        //点击试卷进入预览页面
        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position,
                                              long id) {
            	Log.i("Position:","" + position);                
            	Intent intent = new Intent(TestPaperAssignActivity.this,TestPaperPreviewActivity.class);
				Bundle bundle = new Bundle();
				// Id and title are sent as strings; the preview screen returns them under the same
				// keys, which onActivityResult reads.
				bundle.putSerializable("TopicId", "" + testPaperItemList.get(position).getId());
				bundle.putSerializable("TopicTitle", "" + testPaperItemList.get(position).getTitle());
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE_FOR_TEST_PAPER_PREVIEW);
            }
        });
        
		this.getIntent().getExtras();
		testPaperTypes = new ArrayList<TestPaperType>();
		// Creating the left spinner's adapter and listener leads to its first selection, which
		// starts the first network load.
		initLeftSpinner();
	}

	/**
	 * 初始化试卷类型Spinner
	 */
	public void initLeftSpinner(){
		//导航栏
		mySpinnerTop = (Spinner)findViewById(R.id.spinner_top);
		mySpinnerLeft = (Spinner)findViewById(R.id.spinner_left);
		navigationLeftList = new ArrayList<String>();
		navigationLeftList.add("试卷");
		navigationLeftList.add("组卷");
		navigationLeftList.add("上传试卷");
		leftAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item2, navigationLeftList);
		//设置下拉列表风格
		leftAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
		//将adapter添加到mSpinner中
		mySpinnerLeft.setAdapter(leftAdapter);
		//添加事件监听
		mySpinnerLeft.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
									   long id) {
				// The picked label is kept in s but never read after this; the branch below uses
				// only the position.
				String s = leftAdapter.getItem(position);
				parent.setVisibility(View.VISIBLE);
				//隐藏组卷类型
				mySpinnerTop.setVisibility(View.INVISIBLE);
				findViewById(R.id.txt_view_middle).setVisibility(View.INVISIBLE);
				findViewById(R.id.img_right).setVisibility(View.INVISIBLE);
				// Stored in the field so the later background request reads the kind that was
				// picked last.
				testType = position;//请求参数

				// Position 0 needs a sub-type, so the type list is fetched first; the paper list
				// loads when the top spinner reports a selection.
				if(position == 0){ //表示是试卷,添加组卷类型Spinner
					//显示左侧试卷类型Spinner
					mySpinnerLeft.setVisibility(View.VISIBLE);
					findViewById(R.id.txt_view_middle).setVisibility(View.VISIBLE);
					findViewById(R.id.img_right).setVisibility(View.VISIBLE);
					initTypeData(); //获取试卷类型json数据,请求数据
				}else{

					// Kinds 1 and 2 need no sub-type, so their list loads at once; switchRequest
					// reads the testType field set above, not these arguments.
					initPaperListData(position,0); //初始化下级试卷列表
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});
	}

	/***
	 * 组装类型Spinner数据
	 */
	public void initTopSpinner(){
		// Rebuilt from testPaperTypes each time the type fetch completes, so spinner positions
		// match testPaperTypes indices.
		navigationList = new ArrayList<String>();
		for(int i=0; i<testPaperTypes.size();i++){ //testPaperTypes 由initTypeData请求获得
			navigationList.add(testPaperTypes.get(i).getName());
		}
		//第一个参数context
		adapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item2, navigationList);
		//设置下拉列表风格
		adapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
		//将adapter添加到mSpinner中
		mySpinnerTop.setAdapter(adapter);
		//添加事件监听
		mySpinnerTop.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
									   long id) {
				parent.setVisibility(View.VISIBLE);
				// The position indexes testPaperTypes directly, which works because navigationList
				// was built from it in the same order.
				final TestPaperType paperType = testPaperTypes.get(position);
				value = paperType.getValue(); //索引值
				initPaperListData(testType,value); //初始化下级试卷列表

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 获取试卷分类
	 */
	public void initTypeData(){
		// Runs the network call off the main thread; every UI effect goes through mHandler
		// messages.
		new Thread(new Runnable() {
			private String result;
			@Override
			public void run() {
				// Message.obtain reuses a pooled Message; the text in obj is not used by the
				// handler, which shows a fixed text.
				Message message = Message.obtain();
				message.what = PROGRESS_DIALOG_SHOW;
				message.obj = "正在加载...";
				mHandler.sendMessage(message);
				RoleServ serv = RoleServ.getInstance();
				serv.getYxt().getRoleId();
				EnglishRequestToServer dataRequestToServer = new EnglishRequestToServer();
				result = dataRequestToServer.doPost("test/queryTestTopicByTypeStageJson"); //请求数据
				// The dialog is dismissed as soon as the response arrives, before parsing, so a
				// parse failure still closes it.
				mHandler.sendEmptyMessage(DISMISS_DIALOG);
				if(JudgeJson.isValidJson(result)){				
					try {
						JSONObject m = new JSONObject(result);
						if(m.getString("result").equals("success")){
							JSONArray dictItems = m.getJSONArray("dictItems");
							// Cleared and refilled on this worker thread; initTopSpinner reads it
							// only after TEST_PAPAER_TYPE_COMPLETE reaches the main thread.
							testPaperTypes.clear();
							for(int i=0; i<dictItems.length(); i++){
								TestPaperType paperType = new TestPaperType();
								JSONObject c = dictItems.getJSONObject(i);
								paperType.setId(c.getInt("id"));
								paperType.setName(c.getString("name"));
								paperType.setStage(c.getInt("stage"));
								paperType.setType(c.getInt("type"));
								paperType.setValue(c.getInt("value"));
								testPaperTypes.add(paperType);				
							}
							//显示年级组卷Spinner
							mHandler.sendEmptyMessage(TEST_PAPAER_TYPE_COMPLETE);
						}else{
							mHandler.sendEmptyMessage(SERVER_ERROR);
						}
					} catch (JSONException e) {
						mHandler.sendEmptyMessage(SERVER_ERROR);
						e.printStackTrace();
					}
				}else{
					// doPost signals failure with the strings "error" and "exception"; any other
					// text that is not valid JSON sends no message, so the dialog stays dismissed
					// and nothing else happens.
					if(result.equals("error")){
						mHandler.sendEmptyMessage(SERVER_ERROR);
					}else if(result.equals("exception")){
						mHandler.sendEmptyMessage(SERVER_EXCEPTION);
					}
				}
			}
		}).start();
	}
	
	/**
	 * 获取试卷列表的数据
	 */
	public void initPaperListData(int testType, int value){
		// Shows the progress dialog, then runs a fresh first-page load; getJsonList dismisses the
		// dialog after a successful parse.
		new Thread(new Runnable() {
			@Override
			public void run() {
				//线程开始，显示环形进度条
				mHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
				switchRequest(LOAD_COMPLETE);
			}
		}).start();
	}
	
/***
 * 用于重写的ListView下拉刷新和上拉加载更多的回调*/
    @Override public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-down reloads the first page on a worker thread; no progress dialog is shown, since
        // the layout shows its own header.
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    // 下拉刷新
                	switchRequest(REFRESH_COMPLETE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-up requests the next page, using the current list size as the offset.
        new Thread(new Runnable() {
            @Override public void run() {
                // 上拉加载更多
                switchRequest(LOAD_MORE_COMPLETE);
            }
        }).start();
    }
    
    //通过switch转换请求
    public void switchRequest(int requestCode){
    	// Runs on a worker thread: it builds the request for the current testType and requestCode,
    	// posts it, then hands valid JSON to getJsonList with the same code.
    	EnglishRequestToServer dataRequestToServer = new EnglishRequestToServer();
		String result = null;
		int unitId = 0;
    	try {
			// When no current unit can be read, the exception is swallowed and unitId stays 0,
			// which is still sent.
			unitId = SettingManagerService.getInstance().getCurrentUnit().getId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		RoleServ serv = RoleServ.getInstance();
		String roleId = serv.getYxt().getRoleId();
		String roleType = serv.getYxt().getRoleType();
		// LOAD_COMPLETE and REFRESH_COMPLETE send lastCount 0 and replace the list;
		// LOAD_MORE_COMPLETE sends the current size and appends.
		switch(requestCode){
		case LOAD_COMPLETE:
			switch(testType){
			case 0:
				// The jsonInfo body is built by string concatenation with single quotes; stage is
				// always sent empty and typeId comes from the value field.
				result = dataRequestToServer.doPost("homework/findTestTopic", "jsonInfo", "{'roleId':'" + roleId  
						+ "','roleType':'" + roleType  +"','typeId':'" + value +"','stage':'','unitId':'" 
						+ unitId +"','pageSize':'20','lastCount':'0'}");
				break;
			case 1:
				result = dataRequestToServer.doPost("homework/findComposedTopic", "jsonInfo", "{'roleId':'" + roleId  
						+ "','roleType':'" + roleType  +"','listKey':'testTopic','pageSize':'20','lastCount':'0'}");
				break;
			case 2:
				result = dataRequestToServer.doPost("homework/findTeaTopic", "jsonInfo", "{'roleId':'" + roleId  
						+ "','roleType':'" + roleType  +"','listKey':'testTopic','pageSize':'20','lastCount':'0'}");
				break;
			}
			// This branch checks for valid JSON before the "exception" and "error" markers; the
			// other two branches check the markers first.
			if(JudgeJson.isValidJson(result)){
				getJsonList(result, LOAD_COMPLETE);
			}else if("exception".equals(result)){
				mHandler.sendEmptyMessage(SERVER_EXCEPTION);
			}else if("error".equals(result)){
				mHandler.sendEmptyMessage(SERVER_ERROR);
			}
			break;	
		case LOAD_MORE_COMPLETE:
			try {
				switch(testType){
				case 0:
					// lastCount is the number of rows already shown, e.g. after two full pages it
					// is 40, so the server returns rows starting at 40.
					result = dataRequestToServer.doPost("homework/findTestTopic", "jsonInfo", "{'roleId':'" + roleId 
							                                                + "','roleType':'" + roleType + "','typeId':'" + value 
							                                                + "','stage':'','unitId':'" + unitId + "','pageSize':'20','lastCount':'" + testPaperItemList.size() + "'}");
					break;
				case 1:
					result = dataRequestToServer.doPost("homework/findComposedTopic", "jsonInfo", "{'roleId':'" + roleId  
		            		+ "','roleType':'" + roleType  +"','listKey':'testTopic','pageSize':'20','lastCount':'" 
		            		+ testPaperItemList.size() + "'}");
					break;
				case 2:
					result = dataRequestToServer.doPost("homework/findTeaTopic", "jsonInfo", "{'roleId':'" + roleId  
			            		+ "','roleType':'" + roleType  +"','listKey':'testTopic','pageSize':'20','lastCount':'" 
			            		+ testPaperItemList.size() + "'}");
					break;
				}
				// Any exception here, including one from a result that was never set because
				// testType matched no case, is caught and only printed.
				if(result.equals("error")){
						mHandler.sendEmptyMessage(SERVER_ERROR);
				}else if(result.equals("exception")){
					mHandler.sendEmptyMessage(SERVER_EXCEPTION);
				}else if(JudgeJson.isValidJson(result)){
					getJsonList(result, LOAD_MORE_COMPLETE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}break;	
		case REFRESH_COMPLETE:
			switch(testType){
			case 0:
				result = dataRequestToServer.doPost("homework/findTestTopic", "jsonInfo", "{'roleId':'" + roleId  
						+ "','roleType':'" + roleType  +"','typeId':'" + value +"','stage':'','unitId':'" 
						+ unitId +"','pageSize':'20','lastCount':'0'}");
				break;
			case 1:
				result = dataRequestToServer.doPost("homework/findComposedTopic", "jsonInfo", "{'roleId':'" + roleId  
						+ "','roleType':'" + roleType  +"','listKey':'testTopic','pageSize':'20','lastCount':'0'}");
				break;
			case 2:
				result = dataRequestToServer.doPost("homework/findTeaTopic", "jsonInfo", "{'roleId':'" + roleId  
						+ "','roleType':'" + roleType  +"','listKey':'testTopic','pageSize':'20','lastCount':'0'}");
				break;
			}
			if(result.equals("error")){
				mHandler.sendEmptyMessage(SERVER_ERROR);
			}else if(result.equals("exception")){
				mHandler.sendEmptyMessage(SERVER_EXCEPTION);
			}else if(JudgeJson.isValidJson(result)){
				getJsonList(result, REFRESH_COMPLETE);
			}
			break;
		}
    }
	
	/***
	 * 客户端工具类JSON解析 ，返回TestPaperItemList
	 * @return 
	 */
	public List<TestPaperItem> getJsonList(String result, int responseCode){
		// Parses a list response and posts responseCode so that mHandler merges the rows; the rows
		// pass through the field tempArraysAppend, not through the Message.
		try {
			JSONObject myjob = new JSONObject(result);
			// A new list is made on every call, so a "success" response with an empty testTopic
			// array yields an empty, non-null list, which the load-more handler treats as having
			// no more data.
			tempArraysAppend = new ArrayList<TestPaperItem>();
			if("success".equals(myjob.getString("result"))){
				JSONArray myUserArray = myjob.getJSONArray("testTopic");
				for(int i = 0; i < myUserArray.length(); i++) {
					JSONObject objItem = myUserArray.getJSONObject(i);
					TestPaperItem testPaperItem = new TestPaperItem();
					testPaperItem.setId(objItem.getInt("id"));
					testPaperItem.setTitle(objItem.getString("title"));
					// isAssigned is optional; only the exact string "1" marks a paper as assigned,
					// and a missing key leaves the item's default.
					if(objItem.has("isAssigned")) testPaperItem.setAssigned(objItem.getString("isAssigned").equals("1")); 
					tempArraysAppend.add(testPaperItem);
				}
				// The data message is queued before DISMISS_DIALOG, so the list is updated before
				// the dialog closes.
				mHandler.sendEmptyMessage(responseCode);
				mHandler.sendEmptyMessage(DISMISS_DIALOG);
			}else{
				// On a non-success result, the empty list made above is still left in
				// tempArraysAppend.
				mHandler.sendEmptyMessage(SERVER_ERROR);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The returned list is the same object held in tempArraysAppend; callers in this class use
		// only the field.
		return tempArraysAppend;
	}
	
	/**
	 * 异步请求数据
	 */
	private List<TestPaperItem> tempArraysAppend; //异步返回的数据的临时集合
	
	/**
	 * Created during field setup on the main thread, so the handler is bound to the main looper
	 * and all list and view updates it does run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case LOAD_MORE_COMPLETE:
				//把返回临时集合的数据添加到核心集合中
				if (tempArraysAppend != null) {
					// Load-more appends without clearing tempArraysAppend, unlike the load and
					// refresh cases, which set it to null.
					testPaperItemList.addAll(tempArraysAppend);
					testPaperListViewAdapter.notifyDataSetChanged();
					//跳转到正在加载的上一页数据
					mPullListView.setSelection(testPaperItemList.size() - tempArraysAppend.size());
				}
				//刷新结束
                onLoad();
                // A page with rows counts as success; an empty page turns off pull-up, so no
                // further load-more requests are made until a full reload turns it back on.
                if (tempArraysAppend != null && tempArraysAppend.size() > 0) {
                    Toast.makeText(TestPaperAssignActivity.this, "加载成功", Toast.LENGTH_SHORT).show();
                    Log.i("试卷记录数量：", testPaperItemList.size() + "");
                } else {
                    mPullListView.setPullUpEnable(false);//没有更多数据，隐藏上滑组件
                    Toast.makeText(TestPaperAssignActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
                    Log.i("试卷记录数量：", testPaperItemList.size() + "");
                }
                break;
			case LOAD_COMPLETE:
				//把返回临时集合的数据添加到核心集合中
				if (tempArraysAppend != null) {
					// A full load replaces the list, so switching spinner kinds never mixes rows
					// from different kinds.
					testPaperItemList.clear();
					testPaperItemList.addAll(tempArraysAppend);
					testPaperListViewAdapter.notifyDataSetChanged();
					tempArraysAppend = null;
				}
                onLoad();
                if (testPaperItemList.size() >= 0) {
                    Toast.makeText(TestPaperAssignActivity.this, "加载完成", Toast.LENGTH_SHORT).show();
                    Log.i("试卷记录数量：", testPaperItemList.size() + "");
                }
                //如果加载完成后说明没有更多数据可加载,则隐藏加载更多
                if(testPaperItemList.size() >= 20){
		            // Twenty or more rows means a full page may have more behind it, e.g. 20 rows
		            // keeps pull-up on while 13 turns it off.
		            mPullListView.setPullUpEnable(true);
		        }else{
		            mPullListView.setPullUpEnable(false);
		        }
                break;
			//刷新
			case REFRESH_COMPLETE:
				//把返回临时集合的数据添加到核心集合中
				if (tempArraysAppend != null) {
					testPaperItemList.clear();
					testPaperItemList.addAll(tempArraysAppend);
					testPaperListViewAdapter.notifyDataSetChanged();
					tempArraysAppend = null;
				}
                onLoad();
                if (testPaperItemList.size() >= 0) {
                    Toast.makeText(TestPaperAssignActivity.this, "已刷新", Toast.LENGTH_SHORT).show();
                    Log.i("试卷记录数量：", testPaperItemList.size() + "");
                }
                //如果加载完成后说明没有更多数据可加载,则隐藏加载更多
                if(testPaperItemList.size() >= 20){
		            mPullListView.setPullUpEnable(true);
		        }else{
		            mPullListView.setPullUpEnable(false);
		        }
                break;	
			case SERVER_ERROR:
				// The dialog may never have been created, e.g. on a refresh error, hence the null
				// check.
				if(progressDialog != null) progressDialog.dismiss();
				onLoadFail();
				Toast.makeText(getApplicationContext(), "服务器出错", Toast.LENGTH_SHORT).show();
				break;
			case SERVER_EXCEPTION:
				if(progressDialog != null) progressDialog.dismiss();
				onLoadFail();
				Toast.makeText(getApplicationContext(), "服务器或网络异常", Toast.LENGTH_SHORT).show();
				break;
			case PROGRESS_DIALOG_SHOW:
				showProgressDialog();
				break;
			case DISMISS_DIALOG:
				if(progressDialog != null) progressDialog.dismiss();
				break;
			case TEST_PAPAER_TYPE_COMPLETE:
				// Builds the top spinner from the types just parsed into testPaperTypes.
				initTopSpinner(); //组装类型Spinner数据
				break;
			}
		}
	};
	
	public void initView() {

	}

    /**
     * 上拉/下拉刷新提示
     */
    private void onLoad() {
        // Both finishers are called whichever gesture started the request, so one helper serves
        // refresh and load-more.
        mRefreshLayout.refreshFinish(true);//刷新成功提示
        mRefreshLayout.loadMoreFinish(true);//加载成功提示
    }
    
    private void onLoadFail() {
        mRefreshLayout.refreshFinish(false);//刷新失败提示
        mRefreshLayout.loadMoreFinish(false);//加载失败提示
    }
	
	/**
	 * The dialog is created once and reused; touching outside it does not close it, so it stays
	 * until DISMISS_DIALOG or an error message.
	 */
	private void showProgressDialog() {
		//实例化进度条
		if(progressDialog == null){
			progressDialog = new ProgressDialog(this); 
			progressDialog.setMessage("正在加载,请稍候...");
			progressDialog.setCanceledOnTouchOutside(false);//点击dialog之外的背景不会dismiss关闭
		}
		progressDialog.show(); 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a successful return from the preview opened by an item click is handled; other
		// results leave this screen open.
		if(requestCode == REQUEST_CODE_FOR_TEST_PAPER_PREVIEW && resultCode == RESULT_SUCCESS)
		{
			// Reads the id and title that the preview screen sent back.
			String topicId = data.getExtras().getString("TopicId");
			String topicTitle= data.getExtras().getString("TopicTitle");
			Log.e("TestPaperAssign result", topicId + "");
			Intent intent = new Intent();
			intent.putExtra("TopicId", topicId);
			intent.putExtra("TopicTitle", topicTitle);
			// Passes the chosen paper's id and title on to the screen that started this one, then
			// closes this screen.
			setResult(RESULT_SUCCESS,intent);
			finish();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
