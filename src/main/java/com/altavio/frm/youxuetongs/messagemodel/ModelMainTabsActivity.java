/*
 * Lets the user pick an SMS template from three swipeable tabs (recent, weekly rank, and a
 * category tree) or from a keyword search. The chosen template's content goes back to the caller
 * as the "ModelMessage" extra with RESULT_OK. Each network request runs on a new background
 * thread, which parses the JSON into a list field. The thread then posts that list to the handler,
 * which dismisses the loading dialog and binds a new adapter on the UI thread. The click listeners
 * read those same list fields by position.
 */
package com.altavio.frm.youxuetongs.messagemodel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.app.util.DetectionWebConnect;
import com.app.widget.LoginDialog;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that the three tab headers, registered in initUI, all go to
 * onClick below.
 */
public class ModelMainTabsActivity extends Activity implements OnClickListener{

	private TopNavigationBar topBar;
	private boolean isClassMessage;

	private List<View> mListViews;//Tab页面列表
	private TextView txtRecent,txtRank,txtModel;		//页卡头标
	private ExpandableListView groupExpandableListView; //短信模板展开列表一级
	private ListView contentListView,recentListView,rankListvListView,searchList;		//模板列表
	private LinearLayout layout_body_activity,searchLayout;
	private TextView txtViewBack;
	/**
	 * Page indices follow the order in which initUI adds the inflated pages to mListViews: recent,
	 * rank, model.
	 */
	private static final int PAGE1 = 0;
	private static final int PAGE2 = 1;
	private static final int PAGE3 = 2;
	/**
	 * Values for Message.what. MODEL_MESSAGE_* and REQUEST_RECENT_MAG ask the handler to show the
	 * spinner. RES_* values carry a parsed list in obj and replace one list's adapter. RES_ERROR
	 * only shows a toast.
	 */
	private static final int RES_MODEL_MESSAGE_GROUP = 0x01;
	private static final int RES_MODEL_MESSAGE_GRAND = 0x02;
	private static final int RES_MODEL_MESSAGE_RECENT = 0x03;
	private static final int RES_MODEL_MESSAGE_RANK = 0x04;
	private static final int RES_ERROR = 0x08;
	private final static int  MODEL_MESSAGE_DOALOG = 0x00;
	private static final int REQUEST_RECENT_MAG = 0x09;
	private static final int REQUEST_RECENT_MAG_RESULT = 0x0A;

	private ChildStair childStair;
	private ArrayList<ChildStair> childStairsList;
	private GrandChildStair grandChildStair;
	private GroupStair groupStair;


	private ModelExpListAdapter modelExpListAdapter;
	private ModelGrandListAdapter grandListAdapter;
	private ArrayList<GroupStair> groupStairsList ;//下载的群组s并存List中
	private ArrayList<GrandChildStair> grandChildStairsList;
	private ArrayList<GrandChildStair> recentGrandList;//最新模板列表数据
	private ArrayList<GrandChildStair> rankGrandList;//本周排行列表数据
	private ArrayList<GrandChildStair> SearchGrandList;//搜索结果列表数据
	private int currentIndex = 0;//当前页卡编号
	private int offset = 0;
	private Dialog mDialog;
	private ViewPager mPager;//页卡内容
	private  int bmpW;
	/**
	 * True while the search box holds non-empty text. A tab click uses it to close the search
	 * panel first.
	 */
	private boolean isSearching;
	//搜索部分
	private ClearEditText mClearEditText;
	private TextView btnSearch;
	private TextView btnQuerry;
	private final static int MODEL_MESSAGE_QUERRY = 0x06;
	private final static int RES_MODEL_MESSAGE_QUERRY = 0x07;
	/**
	 * Created as a field during construction on the main thread, so handleMessage runs on the UI
	 * thread. That is the only place the worker threads' results touch views.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case MODEL_MESSAGE_DOALOG:
					showDialogLoad();
					break;
				case RES_MODEL_MESSAGE_GROUP:		//对群列表数据状态刷新
					// Every result case dismisses and nulls the spinner first. This way a later
					// showDialogLoad does not try to dismiss a dialog that is already gone.
					if(mDialog != null){
						mDialog.dismiss();
						mDialog=null;
					}
					// obj is the same list object the worker assigned to its field, so adapter
					// positions line up with that field in the click listeners.
					modelExpListAdapter = new ModelExpListAdapter(ModelMainTabsActivity.this, (ArrayList<GroupStair>) msg.obj);
					groupExpandableListView.setAdapter(modelExpListAdapter);
					break;
				case RES_MODEL_MESSAGE_GRAND:			//展开的详细子列表数据状态刷新
					if(mDialog != null){
						mDialog.dismiss();
						mDialog=null;
					}
					grandListAdapter = new ModelGrandListAdapter(ModelMainTabsActivity.this, (ArrayList<GrandChildStair>) msg.obj);
					contentListView.setAdapter(grandListAdapter);
					break;
				case RES_MODEL_MESSAGE_RECENT:
					if(mDialog != null){
						mDialog.dismiss();
						mDialog=null;
					}
					grandListAdapter = new ModelGrandListAdapter(ModelMainTabsActivity.this, (ArrayList<GrandChildStair>) msg.obj);
					recentListView.setAdapter(grandListAdapter);
					break;
				case RES_MODEL_MESSAGE_RANK:
					if(mDialog != null){
						mDialog.dismiss();
						mDialog=null;
					}
					grandListAdapter = new ModelGrandListAdapter(ModelMainTabsActivity.this, (ArrayList<GrandChildStair>) msg.obj);
					rankListvListView.setAdapter(grandListAdapter);
					break;
				// Unlike the other result cases, this one expects the raw JSON string in obj and
				// parses it here on the UI thread.
				case REQUEST_RECENT_MAG_RESULT:
					if(mDialog != null){
						mDialog.dismiss();
						mDialog=null;
					}
					String response = (String) msg.obj;
					recentGrandList = getJsonToModelRecent(response);	//转换
					grandListAdapter = new ModelGrandListAdapter(ModelMainTabsActivity.this, recentGrandList);
					recentListView.setAdapter(grandListAdapter);
					break;
				case REQUEST_RECENT_MAG:
					showDialogLoad();
					break;
				case RES_ERROR:
					// Only shows a toast. The workers still post their (empty) result message
					// afterwards, and that message dismisses the spinner.
					Toast.makeText(ModelMainTabsActivity.this, "服务器或网络异常", Toast.LENGTH_SHORT).show();
					break;
				case MODEL_MESSAGE_QUERRY:
					showDialogQuerry();
					break;
				case RES_MODEL_MESSAGE_QUERRY:
					if(mDialog != null){
						mDialog.dismiss();
						mDialog=null;
					}
					grandListAdapter = new ModelGrandListAdapter(ModelMainTabsActivity.this, (ArrayList<GrandChildStair>)msg.obj);
					searchList.setAdapter(grandListAdapter);
					SearchGrandList = (ArrayList<GrandChildStair>)msg.obj;
					// Warns about no matches only when the network is up, so an empty list caused
					// by being offline does not claim the keyword had no hits.
					if(SearchGrandList.size()==0 && DetectionWebConnect.isNetworkAvailable(ModelMainTabsActivity.this)){
						Toast.makeText(ModelMainTabsActivity.this, "无查询结果，请尝试其它关键字", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView. The layout must exist
		// before initUI looks up views, and initUI must run before initData, which uses those
		// views.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.model_main_tabs);
		//页面初始化
		initUI();
		//加载数据
		initData();
		//搜索部分
		btnSearch = (TextView) findViewById(R.id.txt_search);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		// Toggles the search panel. A hidden box is shown, focused, and the keyboard toggled. A
		// visible box is cleared, hidden, and the keyboard toggled back.
		btnSearch.setOnClickListener(new OnClickListener() {
			InputMethodManager manager = (InputMethodManager) ModelMainTabsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
			@Override
			public void onClick(View v) {
				if(mClearEditText.getVisibility() == View.GONE){
					searchLayout.setVisibility(View.VISIBLE);
					mClearEditText.setVisibility(View.VISIBLE);
					mClearEditText.requestFocus();
					manager.toggleSoftInput(0, manager.HIDE_NOT_ALWAYS);
				}else{
					// Clearing the text first fires the watcher with an empty string, which hides
					// the result list and resets isSearching before the panel is hidden.
					mClearEditText.setText("");
					searchLayout.setVisibility(View.GONE);
					mClearEditText.setVisibility(View.GONE);
					manager.toggleSoftInput(0, manager.HIDE_NOT_ALWAYS);
				}
			}
		});
		// Typing alone never searches. Any non-empty text empties the result list and shows it
		// blank until the query button is pressed. Empty text hides the list.
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s != null && !s.toString().equals("")){
					// Clears the shared list and rebinds the adapter to that same object, so old
					// rows cannot be clicked against the new text.
					SearchGrandList.clear();
					grandListAdapter = new ModelGrandListAdapter(ModelMainTabsActivity.this, SearchGrandList);
					searchList.setAdapter(grandListAdapter);
					searchList.setVisibility(View.VISIBLE);
					isSearching = true;
				}else{
					searchList.setVisibility(View.GONE);
					isSearching = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//点击搜索
		btnQuerry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only input trims to length 0 and gets the "enter a keyword" toast
				// instead of a request.
				if(mClearEditText.getText().toString().trim().length() > 0){
				Message msg = new Message();
				// The spinner message is queued before the thread starts, so the dialog is shown
				// before any result can arrive.
				msg.what=MODEL_MESSAGE_QUERRY;
				handler.sendMessage(msg);
				new Thread(new Runnable() {
					@Override
					public void run() {
						String encodeUser = "";
						ModelMessageSearchToServer serch = new ModelMessageSearchToServer();
						try {
							// The trimmed keyword is URL-encoded as UTF-8, e.g. "hello world"
							// becomes "hello+world". Non-ASCII characters become percent-encoded
							// UTF-8 bytes.
							encodeUser = URLEncoder.encode(mClearEditText.getText().toString().trim(),"utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						String querryresponse = serch.doPost(encodeUser);		//数据字段
						// A sentinel string is not valid JSON. Parsing it below throws inside
						// getJsonToModelQuerry and yields an empty list, so the result message
						// still clears the spinner.
						if("SERVER_EXCEPTION".equals(querryresponse) || "IO_EXCEPTION".equals(querryresponse)){
							android.os.Message msg = Message.obtain();
							msg.what=RES_ERROR;
							handler.sendMessage(msg);
						}
						// Assigned from the worker thread. The searchList click listener reads
						// this field by position.
						SearchGrandList = getJsonToModelQuerry(querryresponse);//数据转换
						Log.i("querryresponse", querryresponse+"");
						android.os.Message msg = Message.obtain();
						msg.what=RES_MODEL_MESSAGE_QUERRY;
						msg.obj = SearchGrandList;
						handler.sendMessage(msg);
					}
				}).start();
				} else {
					Toast.makeText(ModelMainTabsActivity.this,"请输入关键字",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {
		// The flags persist in SharedPreferences across launches. Resetting them to false on every
		// creation makes the Rank and Model tabs fetch once per new screen.
		updateCheckReq("Rank", false);		//标记首次查询至服务器
		updateCheckReq("Model", false);
		//初始化最新列表数据
		recentGrandList = new ArrayList<GrandChildStair>();
		rankGrandList = new ArrayList<GrandChildStair>();
		SearchGrandList = new ArrayList<GrandChildStair>();
		isClassMessage = getIntent().getBooleanExtra("IsClassMessage", false);

		topBar.setTitleText("最新模板");
		//设置对话框
		Message msg = new Message();
		msg.what=MODEL_MESSAGE_DOALOG;
		handler.sendMessage(msg);
		new Thread(new Runnable() {
			@Override
			public void run() {
				ModelMessageRecentToServer recent = new ModelMessageRecentToServer();
				String recentResponse = recent.doPost();
				recentGrandList = getJsonToModelRecent(recentResponse);
				android.os.Message msg = Message.obtain();
				msg.what=RES_MODEL_MESSAGE_RECENT;
				msg.obj = recentGrandList;
				handler.sendMessage(msg);
			}
		}).start();
		// A null indicator removes the default expand arrow from group rows.
		groupExpandableListView.setGroupIndicator(null);
		groupExpandableListView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
				// groupStairsList is filled by the Model tab's worker, so child rows exist only
				// after that load has been bound.
				ChildStair childStair = groupStairsList.get(groupPosition).getChildItem(childPosition);
				final String childId = childStair.getChildId();
					Message msg = Message.obtain();
					msg.what=MODEL_MESSAGE_DOALOG;
					handler.sendMessage(msg);
					new Thread(new Runnable() {
						@Override
						public void run() {
						ModelMessageSecondToServer second = new ModelMessageSecondToServer();
							// Logs elapsed seconds twice: after the request, then after parsing
							// and posting. For example, 1534 ms prints "1.534s".
							Long starttime = Long.valueOf(System.currentTimeMillis());
						String secondResponse = second.doPost(childId);
							if("SERVER_EXCEPTION".equals(secondResponse) || "IO_EXCEPTION".equals(secondResponse)){
								android.os.Message msg = Message.obtain();
								msg.what=RES_ERROR;
								handler.sendMessage(msg);
							}
							Log.i("time:",(double)(Long.valueOf(System.currentTimeMillis())-starttime)*1.0/1000+"s");
						// Replaces the field that contentListView's click listener indexes, and
						// the handler builds the adapter from this same object.
						grandChildStairsList = getJsonToModelSecond(secondResponse);
						android.os.Message msg = Message.obtain();
						msg.what=RES_MODEL_MESSAGE_GRAND;
						msg.obj = grandChildStairsList;
						handler.sendMessage(msg);
							Log.i("time:",(double)(Long.valueOf(System.currentTimeMillis())-starttime)*1.0/1000+"s");
						}
					}).start();
				// Returning true marks the child click as handled.
				return true;
			}
		});
		//最新模板列表点击
		recentListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Each list's click returns the content at that position and closes the screen.
				// The position is valid because the adapter was built from this same list object.
				Intent intent = new Intent();
				intent.putExtra("ModelMessage", recentGrandList.get(position).getContent());
				ModelMainTabsActivity.this.setResult(RESULT_OK, intent);
				ModelMainTabsActivity.this.finish();
			}
		});

		//排行模板列表点击
		rankListvListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("ModelMessage", rankGrandList.get(position).getContent());
				ModelMainTabsActivity.this.setResult(RESULT_OK, intent);
				ModelMainTabsActivity.this.finish();
			}
		});

		//短信模板列表点击
		contentListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent();
				// grandChildStairsList is only set after a child row in the category tab has been
				// loaded.
				intent.putExtra("ModelMessage", grandChildStairsList.get(position).getContent());
				ModelMainTabsActivity.this.setResult(RESULT_OK, intent);
				ModelMainTabsActivity.this.finish();
			}
		});

		//搜索后的点击
		searchList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The watcher clears and rebinds this same object, so the visible rows and this
				// list stay in step.
				intent.putExtra("ModelMessage", SearchGrandList.get(position).getContent());
				ModelMainTabsActivity.this.setResult(RESULT_OK, intent);
				ModelMainTabsActivity.this.finish();
			}
		});
	}

	private void initUI() {
		searchLayout = (LinearLayout) findViewById(R.id.search_layout);
		btnQuerry = (TextView) findViewById(R.id.btn_querry);

		searchList = (ListView) findViewById(R.id.list_find);
		layout_body_activity = (LinearLayout) findViewById(R.id.bodylayout);
		topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topBar.setTitleText("最新模板");
		topBar.getLeftButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard before finishing so it does not stay open over the previous
				// screen.
				InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				finish();
			}

		});


		txtRecent = (TextView) findViewById(R.id.tab1);
		txtRecent.setOnClickListener(this);
		txtRank = (TextView) findViewById(R.id.tab2);
		txtRank.setOnClickListener(this);
		txtModel = (TextView) findViewById(R.id.tab3);
		txtModel.setOnClickListener(this);
		layout_body_activity.setFocusable(true);

		mPager = (ViewPager) findViewById(R.id.viewPager);

		// The order of add() fixes which page each PAGE index and tab header refers to.
		mListViews = new ArrayList<>();
		LayoutInflater mInflater = LayoutInflater.from(this);
		View recent = mInflater.inflate(R.layout.model_tab_recent, null);
		View rank = mInflater.inflate(R.layout.model_tab_rank, null);
		View model = mInflater.inflate(R.layout.model_tab_message, null);

		mListViews.add(recent);
		mListViews.add(rank);
		mListViews.add(model);

		TabsPagerAdapter mPagerAdapter = new TabsPagerAdapter(mListViews);
		//设置适配器
		mPager.setAdapter(mPagerAdapter);
		//设置默认打开的页面
		mPager.setCurrentItem(0);
		//监听页面切换事件
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// These views are looked up on each inflated page view, because the pages are not part of
		// the activity's hierarchy yet.
		recentListView = (ListView) recent.findViewById(R.id.tab_recent_listView);
		rankListvListView = (ListView) rank.findViewById(R.id.tab_rank_listView);
		groupExpandableListView = (ExpandableListView) model.findViewById(R.id.exp_group);		//短信模板一级列表控件对象
		contentListView = (ListView) model.findViewById(R.id.list_grand);		//短信内容控件对象
	}

	//点击tab事件
	@Override
	public void onClick(View v) {
		// Switches to the tapped page. If search is open, performClick runs the toggle's close
		// branch, which clears the text and hides the panel.
		switch(v.getId()){
			case R.id.tab1:
				mPager.setCurrentItem(PAGE1);
				if (isSearching){
					btnSearch.performClick();
				}
				break;
			case R.id.tab2:
				mPager.setCurrentItem(PAGE2);
				if (isSearching){
					btnSearch.performClick();
				}
				break;
			case R.id.tab3:
				mPager.setCurrentItem(PAGE3);
				if (isSearching){
					btnSearch.performClick();
				}
				break;
		}
	}


	//切换页面事件
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// The selected header turns green (0xFF54B564) and the others grey (0xFFBFBDBE). The
			// recent tab refetches on every selection, while rank and model fetch only while their
			// flag is false.
			switch(position){
				//展示得最新短信模板界面
				case PAGE1:
					txtRecent.setTextColor(0xFF54B564);
					txtRank.setTextColor(0xFFBFBDBE);
					txtModel.setTextColor(0xFFBFBDBE);
					topBar.setTitleText("最新模板");
					Message msg = new Message();
					msg.what=MODEL_MESSAGE_DOALOG;
					handler.sendMessage(msg);
					new Thread(new Runnable() {
						@Override
						public void run() {
							ModelMessageRecentToServer recent = new ModelMessageRecentToServer();
							String recentResponse = recent.doPost();
							recentGrandList = getJsonToModelRecent(recentResponse);
							android.os.Message msg = Message.obtain();
							msg.what=RES_MODEL_MESSAGE_RECENT;
							msg.obj = recentGrandList;
							handler.sendMessage(msg);
						}
					}).start();
					break;
				//展示本周排行的短信模板界面
				case PAGE2:
					txtRecent.setTextColor(0xFFBFBDBE);
					txtRank.setTextColor(0xFF54B564);
					txtModel.setTextColor(0xFFBFBDBE);
					topBar.setTitleText("本周排行");
					// ReqCheckable returns false here only after initData reset the flag and
					// before this tab's first fetch.
					if (!ReqCheckable("Rank")){
						Message msg2 = new Message();
						msg2.what=MODEL_MESSAGE_DOALOG;
						handler.sendMessage(msg2);
						new Thread(new Runnable() {
							@Override
							public void run() {
								ModelMessageRankToServer recent = new ModelMessageRankToServer();
								String rankResponse = recent.doPost();
								if("SERVER_EXCEPTION".equals(rankResponse) || "IO_EXCEPTION".equals(rankResponse)){
									android.os.Message msg = Message.obtain();
									msg.what=RES_ERROR;
									handler.sendMessage(msg);
								}
								rankGrandList = getJsonToModelRank(rankResponse);
								android.os.Message msg = Message.obtain();
								msg.what=RES_MODEL_MESSAGE_RANK;
								msg.obj = rankGrandList;
								handler.sendMessage(msg);
							}
						}).start();
						// Set on the main thread right after starting the thread, not after
						// success. A failed load is therefore not retried while this screen lives.
						updateCheckReq("Rank", true);		//标记首次查询至服务器
					}
					break;
				//展示短信模板界面
				case PAGE3:
					txtRecent.setTextColor(0xFFBFBDBE);
					txtRank.setTextColor(0xFFBFBDBE);
					txtModel.setTextColor(0xFF54B564);
					topBar.setTitleText("短信模板");
					if (!ReqCheckable("Model")){
						Message msg3 = new Message();
						msg3.what=MODEL_MESSAGE_DOALOG;
						handler.sendMessage(msg3);
						//启动线程
						new Thread(new Runnable() {
							@Override
							public void run() {
								ModelMessageFirstToServer first = new ModelMessageFirstToServer();
								String firstResponse = first.doPost();
								// Parsing runs before the sentinel check. A sentinel yields an
								// empty list, so the group adapter is still rebound and the
								// spinner dismissed.
								groupStairsList = getJsonToModelFirst(firstResponse);
								if("SERVER_EXCEPTION".equals(firstResponse) || "IO_EXCEPTION".equals(firstResponse)){
									android.os.Message msg = Message.obtain();
									msg.what=RES_ERROR;
									handler.sendMessage(msg);
								}
								android.os.Message msg = Message.obtain();
								msg.what=RES_MODEL_MESSAGE_GROUP;
								msg.obj = groupStairsList;
								handler.sendMessage(msg);
							}
						}).start();
						updateCheckReq("Model", true);		//标记首次查询至服务器
					}
					break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	//转化 第一项各数据
	private ArrayList<GroupStair> getJsonToModelFirst(String response) {

		// This local shadows the field. The caller stores the returned list into the field itself.
		ArrayList<GroupStair> groupStairsList = new ArrayList<GroupStair>();

		try {
			// Expects {"msgInfoList":[{"id","name","msgChildList":[{"id","name"}]}]}. A group is
			// added only after all its children parse, so a bad child drops that group and every
			// later one. The groups before it are returned.
			JSONObject object = new JSONObject(response);
			JSONArray groupsArray = object.getJSONArray("msgInfoList");
			for(int i = 0; i < groupsArray.length(); i++){

				JSONObject groupObjet = (JSONObject) groupsArray.get(i);
				GroupStair groupStair = new GroupStair(groupObjet.getString("id"), groupObjet.getString("name"));

                JSONArray msgChildsArray = groupObjet.getJSONArray("msgChildList");
                for(int j = 0; j < msgChildsArray.length(); j++){
                    JSONObject objet = (JSONObject) msgChildsArray.get(j);
                    ChildStair childStair = new ChildStair(objet.getString("id"), objet.getString("name"));
                    groupStair.addChildrenItem(childStair);
                }
                groupStairsList.add(groupStair);
			}
		} catch (JSONException e) {
			Log.e("resTOJSON:", e.toString());
		}
		return groupStairsList;
	}

	//转化 第二项各数据
	private ArrayList<GrandChildStair> getJsonToModelSecond(String response) {

		// Reads "title" and "content" from each entry of "msgList". On a JSON error it returns the
		// entries parsed before the bad one, or an empty list.
		ArrayList<GrandChildStair> grandChildStairArray = new ArrayList<GrandChildStair>();

		try {
			JSONObject object = new JSONObject(response);
			JSONArray msgArray = object.getJSONArray("msgList");
			for(int i = 0; i < msgArray.length(); i++){
				JSONObject objet2 = (JSONObject) msgArray.get(i);
				GrandChildStair grandChild = new GrandChildStair(objet2.getString("title"),objet2.getString("content"));
				grandChildStairArray.add(grandChild);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return grandChildStairArray;
	}

	//转化 最近各数据
	private ArrayList<GrandChildStair> getJsonToModelRecent(String response) {
		// Same shape as the child-list parser, but reads the array under "msgPerentList".
		ArrayList<GrandChildStair> grandChildStairArray = new ArrayList<GrandChildStair>();
		try {
			JSONObject object = new JSONObject(response);
			JSONArray msgArray = object.getJSONArray("msgPerentList");
			for(int i = 0; i < msgArray.length(); i++){
				JSONObject objet2 = (JSONObject) msgArray.get(i);
				GrandChildStair grandChild = new GrandChildStair(objet2.getString("title"),objet2.getString("content"));
				grandChildStairArray.add(grandChild);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return grandChildStairArray;
	}

	//转化 排行各数据
	private ArrayList<GrandChildStair> getJsonToModelRank(String response) {
		// Same shape as the child-list parser, but reads the array under "msgWeekList".
		ArrayList<GrandChildStair> grandChildStairArray = new ArrayList<GrandChildStair>();
		try {
			JSONObject object = new JSONObject(response);
			JSONArray msgArray = object.getJSONArray("msgWeekList");
			for(int i = 0; i < msgArray.length(); i++){
				JSONObject objet2 = (JSONObject) msgArray.get(i);
				GrandChildStair grandChild = new GrandChildStair(objet2.getString("title"),objet2.getString("content"));
				grandChildStairArray.add(grandChild);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return grandChildStairArray;
	}

	//转化 关键字搜索各数据
	private ArrayList<GrandChildStair> getJsonToModelQuerry(String response) {
		// Same shape as the child-list parser, but reads the array under "msgKeyList".
		ArrayList<GrandChildStair> grandChildStairArray = new ArrayList<GrandChildStair>();
		try {
			JSONObject object = new JSONObject(response);
			JSONArray msgArray = object.getJSONArray("msgKeyList");
			for(int i = 0; i < msgArray.length(); i++){
				JSONObject objet2 = (JSONObject) msgArray.get(i);
				GrandChildStair grandChild = new GrandChildStair(objet2.getString("title"),objet2.getString("content"));
				grandChildStairArray.add(grandChild);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return grandChildStairArray;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	//判断是否首次请求
	public boolean ReqCheckable(String key) {
		// The key is prefixed, e.g. "Rank" reads "HasRequestRank". An absent key reads as true,
		// meaning already requested.
		SharedPreferences sp = getSharedPreferences("CheckHasReq",MODE_PRIVATE);
		return sp.getBoolean("HasRequest"+key,true);
	}

	//标记已经请求过后台，不再重复请求
	public void updateCheckReq(String key, boolean check) {
		SharedPreferences sharedPreferences = getSharedPreferences("CheckHasReq",MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("HasRequest"+key, check);
		// commit writes synchronously on the calling thread, here the main thread, before the next
		// read.
		editor.commit();
	}

	//设置等待对话框
	private void showDialogLoad() {

		// Dismisses any previous dialog so only one spinner is shown at a time.
		if( mDialog != null){
			mDialog.dismiss();
			mDialog=null;
		}
		mDialog = new LoginDialog(this);		//登录风火轮
		mDialog .show();
		mDialog.show();
	}

	/**
	 * Same as showDialogLoad. It is used for the keyword query's spinner.
	 */
	private void showDialogQuerry() {

		if( mDialog != null){
			mDialog.dismiss();
			mDialog=null;
		}
		mDialog = new LoginDialog(this);		//登录风火轮
		mDialog .show();
	}

	@Override
	public void onBackPressed() {
		// Finishes without setResult, so the caller receives RESULT_CANCELED and no template.
		finish();
	}
}
