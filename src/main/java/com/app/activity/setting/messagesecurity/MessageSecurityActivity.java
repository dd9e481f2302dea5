/*
 * Lets a user filter card-swipe records by time window, in/out type, grade, class, swiped or not,
 * and student name, then pages them from a server into a pull-to-load list. onCreate wires the
 * date fields, loads the cached grade/class tree, builds the spinners and then the list, in that
 * order. Spinner listeners only store filter fields and rewrite the date text. A search runs
 * initRequestData on a worker thread, which posts the filters and parses a page of rows. Results
 * and errors return solely as mHandler messages, so messageSecurityList is changed only on the
 * main thread: replaced on LOAD_COMPLETE, appended on LOAD_MORE_COMPLETE.
 */
package com.app.activity.setting.messagesecurity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.RoleServ;
import com.app.util.DateNowFormat;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.tortator.toserver.EnglishRequestToServer;
import com.altavio.youxuetong.R;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSecurityActivity extends BaseActivity implements
        MessageSecurityListView.IXListViewListener,SettingDateListener {
	private int position=0;	
	private EditText txtName,startDateTime,endDateTime;
	private TextView txtSearch;
	private Spinner mySpinnerTop,recordSpinner,gradeSpinner,classSpinner;
	private ArrayAdapter<String> adapter,recordAdapter,gradeAdapter,classAdapter;
	private List<String> navigationList;
	

	/**
	 * inoutType is 1 for top-spinner positions 0 and 1 and 2 for positions 2 and 3; isRecord is 1
	 * for record-spinner position 0 and 0 for position 1. Both are sent as is in the request.
	 */
	private int inoutType,isRecord;//出入记录类型
	/**
	 * An id of -1 marks the added "all" entries. gradePosition indexes spinnerGrades so the class
	 * listener can map a class position back to its id.
	 */
	private int gradeId,classId,gradePosition;
	
	private Date startDate,endDate;
	private List<MessageSecurity> messageSecurityList;
	private MessageSecurityListViewAdapter mListViewAdapter;
	private MessageSecurityListView mListView;
	private List<MessageSecurity> tempArraysAppend;
	private int pageNum;
	
	/**
	 * initSettingDate overwrites both in onCreate, so these literals never reach the screen.
	 */
	private String initStartDateTime ="2013年9月3日 14:44"; // 初始化开始时间
	private String initEndDateTime = "2013年9月3日 14:44"; // 初始化结束时间
	
	private TopNavigationBar topBar = null;
	
	/**
	 * loadTag is reused as the "what" of the result message, so LOAD_COMPLETE and
	 * LOAD_MORE_COMPLETE must stay distinct from every other code here.
	 */
	private final int LOAD_COMPLETE =1;
	private final int LOAD_MORE_COMPLETE =2;
	private final int SERVER_ERROR =3;
	private final int SERVER_EXCEPTION =4;
	private final int SIZE_ZERO=0;
	private final static int PROGRESS_DIALOG_SHOW = 5; 
	private final int  DISMISS_DIALOG =6;
	private int deletePositon=0;
	private ProgressDialog progressDialog;
	/**
	 * Created during construction on the main thread, so handleMessage runs there; worker threads
	 * talk to the UI only through this handler.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_COMPLETE:
				tempArraysAppend = (List<MessageSecurity>) msg.obj;
				if (tempArraysAppend != null){
					// A new search replaces the whole list instead of appending to it.
					messageSecurityList.clear();
					messageSecurityList.addAll(tempArraysAppend);
					mListViewAdapter.notifyDataSetChanged();
					tempArraysAppend = null;
				}
				onLoad();
				if(messageSecurityList.size()>=0){
					Toast.makeText(MessageSecurityActivity.this, "加载完成",
					           Toast.LENGTH_SHORT).show();
					Log.i("刷卡记录数量：", messageSecurityList.size()+"");
				}
				
				// 30 matches pageItems in the request, so a full page suggests more rows. For
				// example, 30 rows enables pull-to-load, while 12 rows disables it.
				if(messageSecurityList.size()>=30){
					mListView.setPullLoadEnable(true);
				}else{
					mListView.setPullLoadEnable(false);
				}
				
				break;
			case LOAD_MORE_COMPLETE:
				tempArraysAppend = (List<MessageSecurity>) msg.obj;
				if (tempArraysAppend != null){
					messageSecurityList.addAll(tempArraysAppend);
					mListViewAdapter.notifyDataSetChanged();
					// Scrolls to the first newly appended row. For example, 30 old rows plus 30
					// new rows gives 60 rows and selection 30.
					mListView.setSelection(messageSecurityList.size() - tempArraysAppend.size());
				}
				onLoad();
				// An empty or null page ends paging and turns pull-to-load off.
				if(tempArraysAppend != null && tempArraysAppend.size() >0){
					Toast.makeText(MessageSecurityActivity.this, "加载成功",
					           Toast.LENGTH_SHORT).show();
					Log.i("刷卡记录数量：", messageSecurityList.size()+"");
				}else{
					mListView.setPullLoadEnable(false);
					Toast.makeText(MessageSecurityActivity.this, "没有更多数据",
						Toast.LENGTH_SHORT).show();
					Log.i("刷卡记录数量：", messageSecurityList.size()+"");
				}
				break;
			case SERVER_ERROR:
				if (progressDialog != null){
					progressDialog.dismiss();
				}
				// Stops both list indicators so a failed request doesn't leave a spinner running.
				onLoad();
				Toast.makeText(getApplicationContext(), "服务器出错",
						Toast.LENGTH_SHORT).show();
				break;
			case SERVER_EXCEPTION:
				if (progressDialog != null){
					progressDialog.dismiss();
				}
				onLoad();
				Toast.makeText(getApplicationContext(), "服务器或网络异常",
						Toast.LENGTH_SHORT).show();
				break;		
			case PROGRESS_DIALOG_SHOW:  
                showProgressDialog();  
                break; 
			case DISMISS_DIALOG:
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				break;
			}
		}

	};
	private String identity=null;
	private List<SpinnerGrade>spinnerGrades;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagesecurity);	
		startDateTime = (EditText) findViewById(R.id.inputDate);
		endDateTime = (EditText) findViewById(R.id.inputEndDate);
		topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
    	topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 finish();
			}
		});
    	txtName = (EditText)findViewById(R.id.inputName);
    	txtName.clearFocus();
    	startDateTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker is seeded with the current time, not with the field's current text.
				initStartDateTime = DateNowFormat.getDateCN2();
				/* 日期控件 */
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						MessageSecurityActivity.this, initStartDateTime);
				dateTimePicKDialog.dateTimePicKDialog(startDateTime,false);
			}
		});
    	
    	endDateTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An end date can be picked only after the start field has non-blank text.
				if(StringUtils.isBlank(startDateTime.getText().toString().trim())){
					Toast.makeText(MessageSecurityActivity.this, "请设置开始日期",
							Toast.LENGTH_SHORT).show();
				}else{
					initStartDateTime = DateNowFormat.getDateCN2();
					/* 日期控件 */
					DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
							MessageSecurityActivity.this, initStartDateTime);
					dateTimePicKDialog.dateTimePicKDialog(endDateTime,true);
				}
			}
		});
    	
    	String initStartTime="00:00";
    	String initEndTime="12:00";
    	// The initial window is today 00:00 to 12:00.
    	initSettingDate(initStartTime,initEndTime);
		// The grade/class tree is cached per user under soleId plus a suffix. String2SceneList
		// deserializes it and may throw the stream exceptions caught below.
		String spinnerGradesJson = (String) SPUtils.get(
				MessageSecurityActivity.this, RoleServ.getInstance()
						.getSoleId() + "MessageSecurityList", "0");
		try {
			spinnerGrades = (List<SpinnerGrade>) SPUtils
					.String2SceneList(spinnerGradesJson);

			identity = (String) SPUtils.get(MessageSecurityActivity.this,RoleServ
					.getInstance().getSoleId() + "MessageSecurityIdentity", "");
			// For any identity other than the one string tested here, a grade with id -1 is
			// appended, and every grade, the new one included, gets a class with id -1 at index 0.
			// For example, [A(c1,c2)] becomes [A(-1,c1,c2), All(-1)].
			if (identity != null && !identity.equals("班主任")) {
				SpinnerGrade spinnerGradeAll = new SpinnerGrade();
				spinnerGradeAll.setGradeId(-1);
				spinnerGradeAll.setGradeName("全部");
				spinnerGradeAll.setSpinnerClasses(new ArrayList<SpinnerClass>());
				spinnerGrades.add(spinnerGradeAll);
				for (int i = 0; i < spinnerGrades.size(); i++) {
					SpinnerClass sClassAll = new SpinnerClass();
					sClassAll.setId(-1);
					sClassAll.setName("全部");
					spinnerGrades.get(i).getSpinnerClasses().add(0, sClassAll);
				}
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
 
    	// initClassSpinner reads spinnerGrades, so it must follow the block above. initData must
    	// run before any request, because it creates messageSecurityList and mListView, which the
    	// handler uses.
    	initInOutSpinner();
    	initClassSpinner();
        initRecordSpinner();
		
    	initView();
		initData();
	}
	public void initView(){
		
		txtSearch = (TextView)findViewById(R.id.txt_search);
		txtSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // doPost returns its reply synchronously, so the query must run off the main
				 // thread.
				 new Thread(new Runnable() {
						public void run() {
							initRequestData(LOAD_COMPLETE);
						}
	
					}).start();
			}
		});
	}
	
	public void initData() {
		// The dialog is built here, so showProgressDialog reuses it along with this message.
		progressDialog = new ProgressDialog(MessageSecurityActivity.this);
		progressDialog.setMessage("正在加载记录  请稍候...");
		progressDialog.setCanceledOnTouchOutside(false);
		messageSecurityList = new ArrayList<MessageSecurity>();
 
		MessageSecurity message=new MessageSecurity();
		 
		message.setName("李明");
		message.setPhone("13800000000");
		message.setGradeClass("三(5)班");
		message.setDatetime("2017-06-05 13:00");
		mListView = (MessageSecurityListView) findViewById(R.id.xListView);
		mListViewAdapter = new MessageSecurityListViewAdapter(MessageSecurityActivity.this,messageSecurityList);
		mListView.setAdapter(mListViewAdapter);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		// The list starts with pull-to-load off and pull-refresh off. LOAD_COMPLETE turns
		// pull-to-load on again after a full page of 30.
		mListView.setPullLoadEnable(false);
	}
	
	public void initSettingDate(String initStartTime,String initEndTime){
		// Each field becomes today's date from getDateEN_YMD, a space and the given time. This
		// text is sent verbatim as fromDate or toDate.
		initStartDateTime = DateNowFormat.getDateEN_YMD()+" "+initStartTime;
		initEndDateTime = DateNowFormat.getDateEN_YMD()+" "+initEndTime;
		startDateTime.setText(initStartDateTime);
		endDateTime.setText(initEndDateTime);
	}
	
	public void initInOutSpinner(){
		mySpinnerTop = (Spinner) findViewById(R.id.spinner_inout);
		navigationList = new ArrayList<String>();
		navigationList.add("上午进校");
		navigationList.add("下午进校");
		navigationList.add("上午离校");
		navigationList.add("下午离校");
		
		adapter = new ArrayAdapter<String>(
				MessageSecurityActivity.this, R.layout.my_spinner_item2, navigationList); //第一个参数是设置上下文，第二个参数设置画布填充，一般的listview都是复制的这个默认的 
		adapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);//设置下拉的布局
		mySpinnerTop.setAdapter(adapter); 
		 
		mySpinnerTop.setOnItemSelectedListener(// 选择监听
				new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						String item = adapter.getItem(position);
						parent.setVisibility(View.VISIBLE);
						// The type defaults to 1 and each case then sets it; each choice also
						// resets the date window.
						inoutType=1;
						switch (position) {
						case 0:
							initSettingDate("06:00","12:00");
							inoutType=1;
							break;
						case 1:
							initSettingDate("12:00","24:00");
							inoutType=1;
							break;
						case 2:
							initSettingDate("06:00","13:00");
							inoutType=2;
							break;
						case 3:
							initSettingDate("13:00","24:00");
							inoutType=2;
							break;

						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
						parent.setVisibility(View.VISIBLE);
					}
				});		
	}
	
	public void initClassSpinner(){
	 
		gradeSpinner = (Spinner) findViewById(R.id.spinner_grade);
		classSpinner = (Spinner) findViewById(R.id.spinner_class);
		List<String> navigationGradeList=new ArrayList<String>();
		for (int i = 0; i < spinnerGrades.size(); i++) {
			navigationGradeList.add(spinnerGrades.get(i).getGradeName());
		}
		final List<String> navigationClassList = new ArrayList<String>();
 
		gradeAdapter = new ArrayAdapter<String>(
				MessageSecurityActivity.this, R.layout.my_spinner_item2, navigationGradeList); //第一个参数是设置上下文，第二个参数设置画布填充，一般的listview都是复制的这个默认的 
		classAdapter = new ArrayAdapter<String>(
				MessageSecurityActivity.this, R.layout.my_spinner_item2, navigationClassList); //第一个参数是设置上下文，第二个参数设置画布填充，一般的listview都是复制的这个默认的 
		
		gradeAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);//设置下拉的布局
		classAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);//设置下拉的布局
		
		gradeSpinner.setAdapter(gradeAdapter); 
		classSpinner.setAdapter(classAdapter); 
		 
		gradeSpinner.setOnItemSelectedListener(// 选择监听
				new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						String item = gradeAdapter.getItem(position);
						parent.setVisibility(View.VISIBLE);
							// 按所选年级刷新班级列表
							navigationClassList.clear();
							for (int i = 0; i < spinnerGrades.get(position).getSpinnerClasses().size(); i++) {
								navigationClassList.add(spinnerGrades.get(position).getSpinnerClasses().get(i).getName());
							}
							classAdapter.notifyDataSetChanged();
							gradeId = spinnerGrades.get(position).getGradeId();
								// classId defaults to the grade's first class, which is the -1
								// "all" entry when those entries were added. This needs every
								// grade to have at least one class, or get(0) throws.
								classId = spinnerGrades.get(position).getSpinnerClasses().get(0).getId();
								classSpinner.setSelection(0, true);
								gradePosition=position;
					}
					public void onNothingSelected(AdapterView<?> parent) {
						parent.setVisibility(View.VISIBLE);
					}
				});		
		
		classSpinner.setOnItemSelectedListener(// 选择监听
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						String item = classAdapter.getItem(position);
						parent.setVisibility(View.VISIBLE);
						
								// This resolves the id through gradePosition, so it relies on the
								// grade listener having run for the current grade.
								classId=spinnerGrades.get(gradePosition).getSpinnerClasses().get(position).getId();
					}
					public void onNothingSelected(AdapterView<?> parent) {
						parent.setVisibility(View.VISIBLE);
					}
				});		
	}
	
	public void initRecordSpinner(){
		recordSpinner = (Spinner) findViewById(R.id.spinner_record);
		List<String> navigationClassList = new ArrayList<String>();
		navigationClassList.add("已刷卡");
		navigationClassList.add("未刷卡");
		
		recordAdapter = new ArrayAdapter<String>(
				MessageSecurityActivity.this, R.layout.my_spinner_item2, navigationClassList); //第一个参数是设置上下文，第二个参数设置画布填充，一般的listview都是复制的这个默认的 
		recordAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);//设置下拉的布局
		
		recordSpinner.setAdapter(recordAdapter); 
		 
		recordSpinner.setOnItemSelectedListener(// 选择监听
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						String item = adapter.getItem(position);
						parent.setVisibility(View.VISIBLE);
						
						switch (position) {
						 
						case 0:
							// Position 0 maps to 1 and position 1 maps to 0.
							isRecord=1;
							break;
						case 1:
							isRecord=0;
							break;
						}
					}
					public void onNothingSelected(AdapterView<?> parent) {
						parent.setVisibility(View.VISIBLE);
					}
				});		
	}
	
 
	
/**
 * 刷新结束后操作
 */
	private void onLoad() {
		// Called after every load outcome to end the refresh and load-more animations.
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

/**
 * 下拉刷新
 */
	@Override
	public void onRefresh() {
	}
	
	@Override
	public void onLoadMore() {
		// Fetches the next page on a worker thread; initRequestData uses the current list size as
		// the offset.
		Log.i("MessageSecurityActivity", "加载更多");
		 new Thread(new Runnable() {
				public void run() {
					initRequestData(LOAD_MORE_COMPLETE);
				}
		}).start();
	}
	 
	
	/**
	 * loadTag chooses the offset and the reply type. LOAD_COMPLETE shows the dialog and starts
	 * from 0; any other tag continues from the current list size.
	 */
	public void initRequestData(int loadTag){
		try {
			int lastCount=0;
			if(loadTag ==LOAD_COMPLETE ){
				mHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
				lastCount=0;
			}else{
				// For example, with 30 rows shown the server is asked for rows starting after 30.
				lastCount=messageSecurityList.size();
			} 
			
			String roleId = RoleServ.getInstance().getYxt().getRoleId();
			String roleType = RoleServ.getInstance().getYxt().getRoleType();
			 
			String jsonInfo=null;
			// There are three request shapes. Grade -1 sends an empty grade and class; a grade
			// with class -1 sends an empty class; otherwise both ids are sent. gradeId is 0 until
			// a grade is selected.
			if(gradeId==-1){
				jsonInfo = "{'roleId':'" + roleId
						+ "','roleType':'" + roleType 
						+ "','fromDate':'" + startDateTime.getText()
						+ "','toDate':'" + endDateTime.getText()
						+ "','gradeId':'" + "" 
						+ "','classId':'" +  ""
						+ "','type':'" + inoutType 
						+ "','pageItems':'" + 30 
						+ "','lastCount':'" + lastCount
						+ "','isRecord':'" + isRecord
						+ "','stuName':'" + txtName.getText().toString().trim()+ "'}";
			}else if(gradeId!=-1 && classId==-1){
				 jsonInfo = "{'roleId':'" + roleId
						 + "','roleType':'" + roleType 
							+ "','fromDate':'" + startDateTime.getText()  
							+ "','toDate':'" + endDateTime.getText()  
							+ "','gradeId':'" + gradeId 
							+ "','classId':'" + "" 
							+ "','type':'" + inoutType 
							+ "','pageItems':'" + 30 
							+ "','lastCount':'" + lastCount
							+ "','isRecord':'" + isRecord
							+ "','stuName':'" + txtName.getText().toString().trim()+ "'}";
			}else{
				 jsonInfo = "{'roleId':'" + roleId
					 	+ "','roleType':'" + roleType 
					 	+ "','fromDate':'" + startDateTime.getText()  
						+ "','toDate':'" + endDateTime.getText()  
						+ "','gradeId':'" + gradeId 
						+ "','classId':'" + classId 
						+ "','type':'" + inoutType 
						+ "','pageItems':'" + 30 
						+ "','lastCount':'" + lastCount
						+ "','isRecord':'" + isRecord
						+ "','stuName':'" + txtName.getText().toString().trim()+ "'}";
			 
			}
			// The reply is checked against the strings "error" and "exception" before it is parsed
			// as JSON.
			final String request = new EnglishRequestToServer().doPost(
					"pingantong/queryJsonStudentsByJson", "jsonInfo", jsonInfo);
			 
			if (request.equals("error")) {
				mHandler.sendEmptyMessage(SERVER_ERROR);
			} else if (request.equals("exception")) {
				mHandler.sendEmptyMessage(SERVER_EXCEPTION);
			} else {

				JSONObject yxtdJsonObject=new JSONObject(request);
				String result=yxtdJsonObject.getString("result");
				// Only a result of "success" yields rows. Each classInfo item must have name,
				// classname, createtime and mobile, or the JSONException goes to the catch below.
				if(result.equals("success")){
					JSONArray jsonArray=yxtdJsonObject.getJSONArray("classInfo");
					int size = jsonArray.length();
					// Built here and handed to the handler with the message, so each reply
					// carries its own rows.
					final List<MessageSecurity> pageList = new ArrayList<MessageSecurity>();
					
					for(int i=0;i<size;i++){
						MessageSecurity message=new MessageSecurity();
						JSONObject neJsonObject=jsonArray.getJSONObject(i);
						message.setName(neJsonObject.getString("name"));
						message.setGradeClass(neJsonObject.getString("classname"));
						message.setDatetime(neJsonObject.getString("createtime"));
						message.setPhone(neJsonObject.getString("mobile"));
						pageList.add(message);
					}
					// The handler processes messages in order, so the dialog closes before the
					// list updates.
					mHandler.sendEmptyMessage(DISMISS_DIALOG);
					mHandler.sendMessage(mHandler.obtainMessage(loadTag, pageList));
				}else{
					 mHandler.sendEmptyMessage(DISMISS_DIALOG);
					 mHandler.sendEmptyMessage(SERVER_ERROR);
				}
			 
			}
		} catch (Exception e) {
			// Any failure here, including a JSON parse failure, ends with the dialog dismissed and
			// SERVER_ERROR shown.
			mHandler.sendEmptyMessage(DISMISS_DIALOG);
			mHandler.sendEmptyMessage(SERVER_ERROR);
			e.printStackTrace();
		}
	}
	/**
	 * Maps the reply strings to their message codes and returns 0 (SIZE_ZERO) for anything else.
	 */
	public int Toast(String result){
		if (result.equals("error")) {
			return SERVER_ERROR;
		} else if (result.equals("exception")) {
			return SERVER_EXCEPTION;
		} 
		return 0;
	}
	
	/** 
	 * 解析刷卡记录列表
	 */  
	public List<MessageSecurity> getJsonList(String json){  
	    ArrayList<MessageSecurity> mMessageSecurityList = new ArrayList<MessageSecurity>();  
		try {
			// Expects a bare JSON array whose keys differ from the request reply (phone,
			// gradeclass, datetime). On a JSONException it logs and returns the rows parsed so
			// far.
			JSONArray yxtdJsonArray=new JSONArray(json);
			for(int i=0;i<yxtdJsonArray.length();i++){
				JSONObject neJsonObject=(JSONObject) yxtdJsonArray.get(i);
				 
				MessageSecurity security=new MessageSecurity();
				security.setName(neJsonObject.getString("name"));
				security.setPhone(neJsonObject.getString("phone"));
				security.setGradeClass(neJsonObject.getString("gradeclass"));
				security.setDatetime(neJsonObject.getString("datetime"));
				 
				mMessageSecurityList.add(security);
			}
		} catch (JSONException e) {
			Log.e("getJsonList-exception:", e.toString()+"");
		}
		return mMessageSecurityList;  
	}
	
	/**
	 * 显示ProgressDialog
	 */
	private void showProgressDialog() {  
        // The dialog is created lazily only if initData hasn't already made one.
        if (progressDialog == null) {  
        	progressDialog = new ProgressDialog(MessageSecurityActivity.this);
        	progressDialog.setMessage("正在加载,请稍候...");
        	progressDialog.setCanceledOnTouchOutside(false);
        }  
        progressDialog.show();  
    } 
	@Override
	public void onBackPressed() { 
		  finish(); 
	} 
	
	@Override
	public void onListener() {
		// A completed date setting only triggers the progress dialog through the handler.
		mHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
		Log.i("设置时间", "完成");
	}
	@Override
	public void getDate(int tag, Date date) {
		// Stores the picked Date by the SettingDateListener tag; any other tag is ignored.
		switch(tag){
		case START_DATETIME:
			this.startDate=date;
			Log.i("设置时间", "完成"+startDate.toString());
			break;
		case END_DATETIME:
			this.endDate=date;
			Log.i("设置时间", "完成"+endDate.toLocaleString());
			break;
		}
	} 
}
