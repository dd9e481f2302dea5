/*
 * Presents a two-page picker for a practice test: the first page lists the current unit's papers
 * with difficulty, question-type and listening-type choices, and the second lists grammar
 * knowledge points in an expandable list. onCreate builds the views, then initData starts
 * background requests for question types and papers. Each request posts SHOW_DOALOG to the
 * main-thread handler and parses the reply on a worker thread into temp fields. It then posts a
 * code whose handler case copies those temp lists into the adapter-backed lists and refreshes
 * them. Grammar points load on the first switch to the second page, gated by a SharedPreferences
 * flag. Picking a paper or a knowledge point returns the choice as result 5001 and finishes.
 */
package com.tortator.testexercise;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.app.widget.LoginDialog;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.JudgeJson;
import com.tortator.service.SettingManagerService;
import com.altavio.frm.youxuetongs.messagemodel.TabsPagerAdapter;
import com.tortator.toserver.EnglishRequestToServer;
import com.altavio.youxuetong.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测验自主选择界面
 *
 * 1.SHOW_DOALOG 展示loading菊花
 * 2.RES_ERROR 网络异常
 * 3.TEST_EXERCISE_GRAMER_COMPLETE 提交完知识点，获得list集合
 * 4.TEST_EXERCISE_TYPE_COMPLETE  提交完题型和听力类型，获得list集合
 * 5.TEST_EXERCISE_UNIT_COMPLETE 提交完试卷请求，获得list集合
 *
 * */
public class TestExerciseMainTabsActivity extends Activity implements View.OnClickListener {
	/**
	 * These are the what codes the handler switches on. The TEST_EXERCISE_* codes also serve as
	 * the returnType for getRequestData, so getJsonList posts the same code back once parsing is
	 * done, and the handler also reacts to the raw codes 300 and 600.
	 */
	private static final int SHOW_DOALOG = 0;
	private static final int RES_ERROR = 8;  //网络连接异常
	private static final int MODEL_MESSAGE_QUERRY=6; //loading
	private static final int RES_MODEL_MESSAGE_GRAND = 2; //完成提交

	private static final int REQUEST_RECENT_MAG = 9;
	private static final int REQUEST_RECENT_MAG_RESULT = 10;

	private static final int TEST_EXERCISE_GRAMER_COMPLETE = 1;//语法完成
	private static final int TEST_EXERCISE_UNIT_COMPLETE = 3;//试卷完成
	private static final int TEST_EXERCISE_TYPE_COMPLETE = 4;//获取tab类型数据

	/**
	 * These are both ViewPager indexes and indexes into mListViews. PAGE2 is the grammar page,
	 * because the type page is never added to the pager.
	 */
	private static final int PAGE1 = 0;
	private static final int PAGE2 = 1;
	private static final int PAGE3 = 2;

	private Dialog mDialog;//loading dialog

	private ViewPager mPager;
	private List<View> mListViews;

	private LinearLayout layout_body_activity;
	private TopNavigationBar topBar;    // 标题栏

	private ListView typeListView;
	private ExpandableListView groupExpandableListView;
	private TestExerciseExpListAdapter gramerExpListAdapter;
	private Spinner mySimpleSpinner,mySpinner,mySpinnerGramer,mySpinnerListen,mySpinnerGramerListen;

	private RadioGroup radioGroup;
	private ListView contentListView,testUnitListView;
	/**
	 * Each list is owned by its adapter and changed only on the main thread by the handler, which
	 * fills it from temp lists built on the worker thread.
	 */
	private ArrayList<GrandChildStair> unitGrandList,typeGrandList;
	private TestExerciseGrandListAdapter unitListAdapter,typeListAdapter;

	private ArrayList<GroupStair> groupStairsList,tempGroupStairs;
	private ArrayList<ChildStair> childStairsList;
	private ArrayList<GrandChildStair> grandChildStairsList;

	/**
	 * The worker thread writes these and the handler reads them. tempSpinnerAppend and
	 * tempListenAppend keep their contents after the copy, because the type and listening spinner
	 * listeners index into them by position.
	 */
	List<GrandChildStair> tempArraysAppend, tempSpinnerAppend=null,tempListenAppend=null,tempUnitArraysAppend;

	private ImageView imgLeft,imgLeft2,imgRight,imgRight2;
	private RadioButton rbA,rbB,rbC,rbD;
	private RadioButton rbA2,rbB2,rbC2,rbD2;
	private RadioButton rbLeft,rbRight;
	private ArrayAdapter<String> spinnerAdapter,spinnerGramerAdapter,spinnerListenAdapter,spinnerGramerListenAdapter;
	/**
	 * The plain fields belong to the paper page and the "2" fields to the grammar page. Each takes
	 * the id of the selected spinner row and is sent as a String extra; the default 0 matches the
	 * id given to the "题型全部" row.
	 */
	private int testTypeId,testTypeId2,cptype,cptype2;//题型tab类型id
	private int hardId,hardId2;//试卷难度id


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.test_exercise_main_tabs);
		// initUI must run first, because initData sets adapters and listeners on list views that
		// initUI looks up.
		initUI();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/*数据请求*/
	private void initData(){
		// Both flags are written false on every create, so ReqCheckable("Model") stays false until
		// the grammar page is first shown in this instance, and the grammar request runs once per
		// creation.
		updateCheckReq("Rank",false);
		updateCheckReq("Model",false);

		// These lists are created once and only cleared and refilled later, so each adapter keeps
		// seeing the same list object.
		unitGrandList= new ArrayList<>();
		typeGrandList= new ArrayList<>();
		unitListAdapter= new TestExerciseGrandListAdapter(TestExerciseMainTabsActivity.this,unitGrandList);
		testUnitListView.setAdapter(unitListAdapter);
		typeListAdapter= new TestExerciseGrandListAdapter(TestExerciseMainTabsActivity.this,typeGrandList);
		typeListView.setAdapter(typeListAdapter);

		/*语法练习*/
		groupStairsList = new ArrayList<GroupStair>();
		gramerExpListAdapter = new TestExerciseExpListAdapter(this,groupStairsList);
		groupExpandableListView.setAdapter(gramerExpListAdapter);

		// Each request runs on its own thread, so the order in which their completion messages
		// arrive is not fixed.
		initTypeData();  //tab题型数据请求
		initUnitData();

		// A null indicator removes the default expand arrow from group rows.
		groupExpandableListView.setGroupIndicator(null);
		groupExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override    //groupPosition 父条目   childPosition 子条目
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The child id is read from groupStairsList, the same list the adapter shows, so
				// the click positions line up with it.
				String checkId=groupStairsList.get(groupPosition).getChildItem(childPosition).getChildId();
				// The grammar page's difficulty code is A→"0", B→"1", C→"2", and anything else,
				// including none checked, →"3". For example, with rbB2 checked the code is "1".
				String level = rbA2.isChecked() ? "0" : (rbB2.isChecked() ? "1": (rbC2.isChecked() ? "2" : "3"));
				Intent intent;
				intent = new Intent(TestExerciseMainTabsActivity.this,TestExerciseDoActivity.class);
				intent.putExtra("FuncType","2");
				intent.putExtra("TestId",checkId);  /*勾选的id*/
				intent.putExtra("TestTypeId",String.valueOf(testTypeId2));   /*题型id*/
				intent.putExtra("HardId",level);    /*难度*/
				intent.putExtra("CpType",String.valueOf(cptype2)); //听力类型
				// The extras carry FuncType "2" for a grammar pick, versus "1" for a paper pick.
				// finish then delivers result 5001 to the activity that started this one for a
				// result.
				setResult(5001,intent);
				finish();
				return true;
			}
		});

		testUnitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				// The difficulty code uses the same mapping, taken from the paper page's radio
				// buttons.
				String level = rbA.isChecked() ? "0" : (rbB.isChecked() ? "1": (rbC.isChecked() ? "2" : "3"));
				intent = new Intent(TestExerciseMainTabsActivity.this,TestExerciseDoActivity.class);
				// The row's int id is turned into a String before it is put as TestId.
				intent.putExtra("TestId",String.valueOf(unitGrandList.get(position).getGrandChildId())); //勾选的id
				intent.putExtra("TestTypeId",String.valueOf(testTypeId));   //题型id
				intent.putExtra("HardId",level);    //试卷难度id
				intent.putExtra("FuncType","1");
				intent.putExtra("CpType",String.valueOf(cptype));
				setResult(5001,intent);
				finish();
			}
		});

		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				String level = rbA.isChecked() ? "0" : (rbB.isChecked() ? "1": (rbC.isChecked() ? "2" : "3"));
				intent = new Intent(TestExerciseMainTabsActivity.this,TestExerciseDoActivity.class);
				// Unlike the other two listeners, this one puts TestId as the int from
				// getGrandChildId and opens TestExerciseDoActivity directly instead of returning a
				// result.
				intent.putExtra("TestId",unitGrandList.get(position).getGrandChildId());//勾选的id
				intent.putExtra("HardId",level);
				startActivity(intent);
			}
		});

	}

	/**
	 * Page controls are found on each inflated page view rather than on the activity. The paper
	 * and grammar pages reuse ids such as rd_a to rd_d and spinner_type, so the root searched
	 * decides which widget is returned.
	 */
	private void initUI(){
		layout_body_activity=(LinearLayout)findViewById(R.id.bodylayout);  // 布局
		topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		//返回按钮逻辑
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The soft keyboard is hidden using the clicked view's window token before the
				// activity closes.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				finish();
			}
		});

		/*左右tab*/
		rbLeft=(RadioButton)findViewById(R.id.rb_left);
		rbRight=(RadioButton)findViewById(R.id.rb_right);
		rbLeft.setOnClickListener(this);
		rbRight.setOnClickListener(this);

		layout_body_activity.setFocusable(true);

		//初始化ViewPager，题型页不加入ViewPager
		mPager=(ViewPager)findViewById(R.id.viewPager);
		// Only the paper and grammar views are added, giving index 0 for papers and index 1 for
		// grammar. mView_page2 is inflated only so typeListView exists.
		mListViews = new ArrayList<View>();
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mView_page1 = mInflater.inflate(R.layout.test_exercise_tab_unit, null);
		View mView_page2 = mInflater.inflate(R.layout.test_exercise_tab_type, null);
		View mView_page3 = mInflater.inflate(R.layout.test_exercise_tab_gramer, null);
		mListViews.add(mView_page1);
		mListViews.add(mView_page3);

		mPager.setAdapter(new TabsPagerAdapter(mListViews));
		mPager.setCurrentItem(0,false);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

		testUnitListView=(ListView)mView_page1.findViewById(R.id.tab_unit_listView);
		// initSpider must run after mListViews is filled, because it finds the page spinners
		// through mListViews.get(PAGE1) and mListViews.get(PAGE2).
		initSpider();
		radioGroup=(RadioGroup)mView_page1.findViewById(R.id.rg_hard);
		rbA=(RadioButton)mView_page1.findViewById(R.id.rd_a);
		rbB=(RadioButton)mView_page1.findViewById(R.id.rd_b);
		rbC=(RadioButton)mView_page1.findViewById(R.id.rd_c);
		rbD=(RadioButton)mView_page1.findViewById(R.id.rd_d);

		//题型tab
		typeListView=(ListView)mView_page2.findViewById(R.id.tab_type_listView);

		//语法tab
		groupExpandableListView=(ExpandableListView)mView_page3.findViewById(R.id.exp_group);
		rbA2=(RadioButton)mView_page3.findViewById(R.id.rd_a);
		rbB2=(RadioButton)mView_page3.findViewById(R.id.rd_b);
		rbC2=(RadioButton)mView_page3.findViewById(R.id.rd_c);
		rbD2=(RadioButton)mView_page3.findViewById(R.id.rd_d);
		contentListView=(ListView)mView_page3.findViewById(R.id.list_grand);
	}

	@Override
	public void onClick(View v) {
		// The tab buttons jump the pager without animation, and MyOnPageChangeListener then
		// updates the top spinner for the new page.
		switch (v.getId()) {
			case R.id.rb_left:
				mPager.setCurrentItem(0,false);
				break;
			case R.id.rb_right:
				mPager.setCurrentItem(1,false);
				break;
		}
	}

	/**
	 * Keeps the two tab buttons and the single top difficulty spinner in step with the visible
	 * page, whether it was reached by swiping or by a tab click.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int index) {}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageSelected(int id) {
			switch (id) {
				case PAGE1:
					rbLeft.performClick();
					// The spinner position mirrors the page's checked radio button: A→0, B→1, C→2,
					// and D or none→3.
					if (rbA.isChecked()){
						mySimpleSpinner.setSelection(0);
					}else if (rbB.isChecked()){
						mySimpleSpinner.setSelection(1);
					}else if(rbC.isChecked()){
						mySimpleSpinner.setSelection(2);
					}else {
						mySimpleSpinner.setSelection(3);
					}
					break;
				case PAGE2:
					rbRight.performClick();
					if (rbA2.isChecked()){
						mySimpleSpinner.setSelection(0);
					}else if (rbB2.isChecked()){
						mySimpleSpinner.setSelection(1);
					}else if(rbC2.isChecked()){
						mySimpleSpinner.setSelection(2);
					}else {
						mySimpleSpinner.setSelection(3);
					}
					// On the first visit the flag is false, so the request is sent and the flag is
					// set true, and later visits reuse the already loaded groups.
					if (!ReqCheckable("Model")) {
						initGramerData();
						updateCheckReq("Model",true);
					}
					break;
			}
		}
	}

	//下拉按钮方法
	public void initSpider(){
		// This spinner lives in the activity layout. Its four labels occupy positions 0 to 3,
		// matching the difficulty codes "0" to "3" that the click listeners build.
		mySimpleSpinner = (Spinner) findViewById(R.id.spinner_top);
		List<String> list = new ArrayList<>();
		list.add("全部");
		list.add("简单");
		list.add("一般");
		list.add("困难");
		spinnerAdapter = new ArrayAdapter<>(TestExerciseMainTabsActivity.this,R.layout.my_spinner_item_white_center,list);
		spinnerAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
		mySimpleSpinner.setAdapter(spinnerAdapter);
		mySimpleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				parent.setVisibility(View.VISIBLE);
				// When rbLeft is checked, the choice goes to the paper page's buttons; otherwise
				// it goes to the grammar page's. performClick checks the button as a user tap
				// would.
				if (rbLeft.isChecked()){
					switch (position){
						case 0:
							rbA.performClick();
							break;
						case 1:
							rbB.performClick();
							break;
						case 2:
							rbC.performClick();
							break;
						case 3:
							rbD.performClick();
							break;
					}
				}else {
					switch (position){
						case 0:
							rbA2.performClick();
							break;
						case 1:
							rbB2.performClick();
							break;
						case 2:
							rbC2.performClick();
							break;
						case 3:
							rbD2.performClick();
							break;
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});
		// spinnerAdapter is reassigned here, so the top spinner keeps the first adapter while the
		// field now refers to the type adapter that the handler refreshes.
		mySpinner = (Spinner) mListViews.get(PAGE1).findViewById(R.id.spinner_type);
		// spinnerList is a field initialized at its declaration, so it exists here. Both type
		// spinners share it, so one handler refresh fills both.
		spinnerAdapter = new ArrayAdapter<String>(TestExerciseMainTabsActivity.this,R.layout.my_spinner_item_white_center,spinnerList);
		spinnerAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
		mySpinner.setAdapter(spinnerAdapter);
		mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				parent.setVisibility(View.VISIBLE);
				// Position i maps to tempSpinnerAppend.get(i), because spinnerList is built from
				// that list in the same order. Position 0 is the "题型全部" row with id 0.
				testTypeId =tempSpinnerAppend.get(position).getGrandChildId();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});
		mySpinnerGramer = (Spinner) mListViews.get(PAGE2).findViewById(R.id.spinner_type);
		spinnerGramerAdapter = new ArrayAdapter<String>(TestExerciseMainTabsActivity.this,R.layout.my_spinner_item_white_center,spinnerList);
		spinnerGramerAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
		mySpinnerGramer.setAdapter(spinnerGramerAdapter);
		mySpinnerGramer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				parent.setVisibility(View.VISIBLE);
				// This is the same position-to-id lookup as on the paper page, but it stores the
				// id into testTypeId2 for the grammar page.
				testTypeId2=tempSpinnerAppend.get(position).getGrandChildId();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});


		/*听力按钮*/
		mySpinnerListen = (Spinner) mListViews.get(PAGE1).findViewById(R.id.spinner_listen_type);
		spinnerListenAdapter = new ArrayAdapter<String>(TestExerciseMainTabsActivity.this,R.layout.my_spinner_item_white_center,spinnerListenList);
		spinnerListenAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
		mySpinnerListen.setAdapter(spinnerListenAdapter);
		mySpinnerListen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				parent.setVisibility(View.VISIBLE);
				// The listening spinners index tempListenAppend, where no "all" row is prepended,
				// so position 0 is the first cptype entry from the server.
				cptype =tempListenAppend.get(position).getGrandChildId();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});
		mySpinnerGramerListen = (Spinner) mListViews.get(PAGE2).findViewById(R.id.spinner_listen_type);
		spinnerGramerListenAdapter = new ArrayAdapter<String>(TestExerciseMainTabsActivity.this,R.layout.my_spinner_item_white_center,spinnerListenList);
		spinnerGramerListenAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
		mySpinnerGramerListen.setAdapter(spinnerGramerListenAdapter);
		mySpinnerGramerListen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				parent.setVisibility(View.VISIBLE);
				cptype2 =tempListenAppend.get(position).getGrandChildId();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});

		// The left arrows open the question-type dropdown and the right arrows open the listening
		// dropdown, each on its own page.
		imgLeft=(ImageView)mListViews.get(PAGE1).findViewById(R.id.img_left);
		imgRight=(ImageView)mListViews.get(PAGE1).findViewById(R.id.img_right);
		imgLeft2=(ImageView)mListViews.get(PAGE2).findViewById(R.id.img_left);
		imgRight2=(ImageView)mListViews.get(PAGE2).findViewById(R.id.img_right);
		imgLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mySpinner.performClick();
			}
		});
		imgRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 听力选择
				mySpinnerListen.performClick();
			}
		});
		imgLeft2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mySpinnerGramer.performClick();
			}
		});
		imgRight2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 听力选择
				mySpinnerGramerListen.performClick();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/***是否已经发起网络请求****/
	public boolean ReqCheckable(String oncheack) {
		// Flags are kept in the private file "CheckHasReq" under "HasRequest"+name. A key never
		// written reads as true, so only an explicit false lets the gated request run.
		SharedPreferences sp = getSharedPreferences("CheckHasReq", MODE_PRIVATE);
		return sp.getBoolean("HasRequest"+oncheack, true);
	}

	/***更新状态***/
	public void updateCheckReq(String key,boolean ifcanrequest) {
		SharedPreferences sp = getSharedPreferences("CheckHasReq", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("HasRequest"+key,ifcanrequest);
		// commit writes synchronously, so the next ReqCheckable call already sees the new value.
		editor.commit();
	}


	//loading dialog
	private void showDialogLoad(){
		// Any dialog already shown is dismissed first, so mDialog holds at most one dialog.
		// Overlapping requests share it, and whichever completion case runs first closes it.
		if(mDialog != null){
			mDialog.dismiss();
			mDialog=null;
		}
		mDialog=new LoginDialog(TestExerciseMainTabsActivity.this);
		mDialog.show();
		mDialog.show();
	}

	//查询中 loading dialog
	private void showDialogQuerry(){
		if(mDialog != null){
			mDialog.dismiss();
			mDialog=null;
		}
		mDialog=new LoginDialog(TestExerciseMainTabsActivity.this);
		mDialog.show();
	}

	/**
	 * This does nothing when no dialog is held; the 300 and 600 error cases call it before their
	 * toast.
	 */
	public void dismissDialog(){
		if (mDialog!=null){
			mDialog.dismiss();
			mDialog=null;
		}
	}

	//语法部分请求点击单元
	public void initGramerData(){
		// unitId stays 0 when the current unit cannot be read; the exception is printed and the
		// request still goes out with 0.
		int unitId = 0;
		try {
			unitId = SettingManagerService.getInstance().getCurrentUnit().getId();
		} catch (Exception e){
			e.printStackTrace();
		}
		String url = "question/queryKnowledgePointsByUnitId";
		// The body is JSON-like text with single quotes and the id as a string; for unit 12 it is
		// {'unitId':'12'}. getRequestData sends it as the form field "jsonInfo".
		String info = "{'unitId':'" + unitId+ "'}";
		getRequestData(url,info, TEST_EXERCISE_GRAMER_COMPLETE, new ParseJsonInterface() {
			@Override
			public  <T> void onParse(JSONObject jsonObject, List<GrandChildStair> result) {
				try {
					// The result list is ignored here, and groups go into tempGroupStairs instead.
					// Because it is created before parsing, a JSONException mid-array leaves the
					// groups parsed so far, and the handler still shows them.
					tempGroupStairs=new ArrayList<>();
					JSONArray mArray= jsonObject.getJSONArray("knowledgePoints");
					for (int i = 0; i < mArray.length(); i++) {
						JSONObject o=mArray.getJSONObject(i);
						GroupStair group=new GroupStair();
						group.setGroupsName(o.getString("name")); //获得父名称
						JSONArray  childArray=o.getJSONArray("child");//获取子条目数组
							List<ChildStair> childStairs = new ArrayList<>();
							for(int j=0;j < childArray.length() ;j++){
								 JSONObject childObject=childArray.getJSONObject(j);
								ChildStair child=new ChildStair();
								 child.setChildId(childObject.getString("id")); //获取子项
								 child.setChildName(childObject.getString("name"));
								childStairs.add(child);//添加子项到父项
							}
						// The cast holds because childStairs was created as an ArrayList.
						group.setListChildStairs((ArrayList<ChildStair>) childStairs);
						tempGroupStairs.add(group);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	//题型tab请求点击单元
	public void initTypeData(){
		int unitId = 0;
		try {
			unitId = SettingManagerService.getInstance().getCurrentUnit().getId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = "question/queryEngDictItemsListByTypeStage";
		String info = "{'unitId':'" + unitId + "'}";
		getRequestData(url, info,TEST_EXERCISE_TYPE_COMPLETE , new ParseJsonInterface() {
			@Override
			public<T> void onParse(JSONObject jsonObject, List<GrandChildStair> result) {
				try{
					// tempListenAppend is rebuilt on each reply. Question types go into result,
					// which getJsonList supplies as a fresh tempSpinnerAppend.
					tempListenAppend = new ArrayList<GrandChildStair>();
					JSONArray mJSONArray = jsonObject.getJSONArray("dictItems");
					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject o = mJSONArray.getJSONObject(i);
						GrandChildStair child = new GrandChildStair();
						child.setGrandChildId(o.getInt("id")); //获取子项
						child.setGrandChildName(o.getString("name"));
						result.add(child);
					}
					// Listening types come from a separate "cptype" array, where each entry's
					// label is under the key "cptype" and not "name".
					JSONArray eCptype = jsonObject.getJSONArray("cptype");
					for (int i = 0; i < eCptype.length(); i++) {
						JSONObject o = eCptype.getJSONObject(i);
						GrandChildStair child = new GrandChildStair();
						child.setGrandChildId(o.getInt("id")); //获取子项
						child.setGrandChildName(o.getString("cptype"));
						tempListenAppend.add(child);
					}
				}catch (JSONException e ) {
					e.printStackTrace();
				}
			}
		});
	}

	//试卷部分请求点击单元
	public void initUnitData(){
		int unitId = 0;
		try {
			unitId = SettingManagerService.getInstance().getCurrentUnit().getId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = "question/queryUnitByUnitId";
		String info = "{'unitId':'" + unitId + "'}";
		getRequestData(url, info,TEST_EXERCISE_UNIT_COMPLETE , new ParseJsonInterface() {
			@Override
			public <T> void onParse(JSONObject jsonObject, List<GrandChildStair> result) {
				try{
					// Papers come from "unitJson", and each entry's title becomes the row name. A
					// JSONException keeps the rows parsed so far.
					tempUnitArraysAppend = new ArrayList<GrandChildStair>();
					JSONArray mJSONArray = jsonObject.getJSONArray("unitJson");
					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject o = mJSONArray.getJSONObject(i);
						GrandChildStair child = new GrandChildStair();
						child.setGrandChildId(o.getInt("id")); //获取子项
						child.setGrandChildName(o.getString("title"));
						tempUnitArraysAppend.add(child);
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * These lists back the type and listening spinners. They are initialized at declaration, so
	 * they exist before onCreate calls initSpider.
	 */
	private List<String> spinnerList = new ArrayList<>();
	private List<String> spinnerListenList = new ArrayList<>();
	//定义handler
	private Handler handler = new Handler(){
		// The handler is created on the main thread while the activity is constructed, so
		// handleMessage runs on the UI thread. All dialog and list changes happen here, while
		// worker threads only post codes.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

				case RES_MODEL_MESSAGE_GRAND:  //success,关闭dialog,下一步
					if (mDialog!=null){
						mDialog.dismiss();
						mDialog=null;
					}
					break;
				case RES_ERROR: //error 网络异常
					Toast.makeText(TestExerciseMainTabsActivity.this,"服务器或网络异常",Toast.LENGTH_SHORT).show();
					break;
				case TEST_EXERCISE_GRAMER_COMPLETE:  //语法
					if (mDialog!=null){
						mDialog.dismiss();
						mDialog=null;
					}
					// null means no grammar parse has finished since the last copy. Resetting it
					// to null afterwards keeps a later message from copying the same groups again.
					if(null!=tempGroupStairs){  //有数据返回
						groupStairsList.clear();
						groupStairsList.addAll(tempGroupStairs);
						gramerExpListAdapter.notifyDataSetChanged();   //刷新数据
						tempGroupStairs=null;
					}
					if(groupStairsList.size()>=0){
						Log.i("试题知识点数量：", unitGrandList.size()+"");
					}
					break;
				case SHOW_DOALOG:
					showDialogLoad();
					break;
				case REQUEST_RECENT_MAG:
					showDialogLoad();
					break;
				case 300:
					dismissDialog();
					Toast.makeText(getApplicationContext(),"服务器出错",Toast.LENGTH_SHORT).show();
					break;
				case 600:
					dismissDialog();
					Toast.makeText(getApplicationContext(),"服务器或网络异常",Toast.LENGTH_SHORT).show();
					break;
				case MODEL_MESSAGE_QUERRY: //完成提交
					showDialogQuerry();
					break;
				case TEST_EXERCISE_TYPE_COMPLETE:
					if (mDialog!=null){
						mDialog.dismiss();
						mDialog=null;
					}
					// tempSpinnerAppend is not reset after the copy, because the type spinners'
					// listeners keep reading ids from it.
					if(null!=tempSpinnerAppend){    //有数据点击返回
						typeGrandList.clear();
						GrandChildStair g=new GrandChildStair();
						g.setGrandChildId(0);
						g.setGrandChildName("题型全部");
						// Inserting the "all" row shifts the server's types down by one. If the
						// server returns types with ids 5 and 7, the list becomes [0,5,7], and
						// spinner position 2 yields id 7.
						tempSpinnerAppend.add(0,g);
						typeGrandList.addAll(tempSpinnerAppend);
						// Names are added in the same order as typeGrandList, which keeps each
						// spinner position aligned with the same index in tempSpinnerAppend.
						for (int i = 0; i < typeGrandList.size(); i++) {
							spinnerList.add(typeGrandList.get(i).getGrandChildName());
						}
						spinnerAdapter.notifyDataSetChanged();
						spinnerGramerAdapter.notifyDataSetChanged();  //刷新数据
						// tempListenAppend is made first by the same parse that fills
						// tempSpinnerAppend, so it is non-null even when that parse stopped early.
						for (int i = 0; i < tempListenAppend.size(); i++) {
							spinnerListenList.add(tempListenAppend.get(i).getGrandChildName());
						}
						spinnerListenAdapter.notifyDataSetChanged();
						spinnerGramerListenAdapter.notifyDataSetChanged();
					}
					if(typeGrandList.size()>=0){
						Log.i("类型试题记录数量：", unitGrandList.size()+"");
					}
					break;
                case TEST_EXERCISE_UNIT_COMPLETE:  //测卷子
					if (mDialog!=null){
						mDialog.dismiss();
						mDialog=null;
					}
					// As with grammar, null means nothing new was parsed, and clearing it after
					// the copy prevents a second copy of the same papers.
					if(null!=tempUnitArraysAppend){    //有数据点击返回
						unitGrandList.clear();
						unitGrandList.addAll(tempUnitArraysAppend);
						unitListAdapter.notifyDataSetChanged();     //刷新数据
						tempUnitArraysAppend=null;
					}
					if(unitGrandList.size()>=0){
						Log.i("试卷记录数量：", unitGrandList.size()+"");
					}
					break;
			}
		}
	};

	/***
	 * 网络请求方法
	 * @param url
	 *            网络请求part url
	 * @param info
	 *            网络请求 json 数据 包装
	 */

	public void getRequestData(final String url , final String info, final int returnType, final ParseJsonInterface json){
		// The loading-dialog message is queued before the thread starts, so it reaches the handler
		// ahead of any completion message from this request.
		Message msg = new Message();
		msg.what =SHOW_DOALOG;
		handler.sendMessage(msg);

		// Each call starts a new thread for the blocking post and the parse, keeping network work
		// off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					EnglishRequestToServer english = new EnglishRequestToServer();
					String res = english.doPost(url, "jsonInfo", info);
					// A reply of "error" posts 300 for the "服务器出错" toast, and "exception" posts
					// 600. Any other reply that JudgeJson.isValidJson rejects posts no message.
					if (res.equals("error")) {
						handler.sendEmptyMessage(300);
					} else if(res.equals("exception")){
						handler.sendEmptyMessage(600);
					} else if (JudgeJson.isValidJson(res)) {
						getJsonList(res, returnType, json);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * This runs on the worker thread. The completion code is posted only after onParse returns, so
	 * the handler finds the temp fields already filled.
	 */
	public void getJsonList(String jsonString, int returnType, ParseJsonInterface json) {
		try{
			JSONObject jsonObject = new JSONObject(jsonString);
			// tempArraysAppend is the result list for the grammar and paper requests, whose
			// parsers write their own temp fields instead.
			tempArraysAppend=new ArrayList<>();
			String msg = jsonObject.getString("result");
			// Only a "success" result is parsed, and any other value posts 300. A reply without a
			// "result" key throws JSONException and posts nothing.
			if ("success".equals(msg)) {
				if (returnType == TEST_EXERCISE_TYPE_COMPLETE) {
					tempSpinnerAppend=new ArrayList<>();
					json.onParse(jsonObject, tempSpinnerAppend);
				} else {
					json.onParse(jsonObject, tempArraysAppend);
				}
				// Posting returnType runs the handler case that matches the request that was just
				// parsed.
				handler.sendEmptyMessage(returnType);
				handler.sendEmptyMessage(200);
			} else {
				handler.sendEmptyMessage(300);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onBackPressed() {
		// The activity finishes without setting a result, so the caller receives the default
		// canceled result instead of 5001.
		finish();
	}

}
