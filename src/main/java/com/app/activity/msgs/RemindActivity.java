/*
 * Shows stored reply reminders in a list, and tapping a row opens one shared popup menu for that
 * row. The tapped position is kept in mClickPosition from the item click until a menu button is
 * handled, then reset to -1. The menu can open the sender's profile or ask the adapter to delete
 * the reminder. Its name label is filled from the local user record for the row's "fromid".
 */
package com.app.activity.msgs;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.activity.profile.NewProfileActivity;
import com.app.adapter.ReplyRemindAdapter;
import com.app.core.BaseActivity;
import com.app.util.DatabaseUtil;
import com.app.util.FaceConvertUtil;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;

/**
 * 类说明：消息提醒
 */
public class RemindActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private ReplyRemindAdapter replylistAdapter = null;
	private TopNavigationBar topBar = null;
	private ListView msgList = null;
	private View endDivier = null;
	
	private AlertDialog mAlertMenu = null;
	private TextView mAlertRead;
	private TextView mAlertReply;
	private TextView mAlertName;
	private TextView mAlertDel;
	/**
	 * -1 means no row is selected, and showAlertMenu only shows the menu for positions above it.
	 */
	private int mClickPosition = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_or_business_list);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initView(){
		
		topBar = (TopNavigationBar) findViewById(R.id.topbar);
		if(topBar != null){
			topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		endDivier = findViewById(R.id.endDivider);
		msgList = (ListView) findViewById(R.id.list);
		replylistAdapter = new ReplyRemindAdapter(this);
		replylistAdapter.initData();
		msgList.setAdapter(replylistAdapter);
		// The end divider is made visible only when the adapter loaded at least one reminder; with
		// none it keeps its layout visibility.
		if(replylistAdapter.getCount() > 0){			
			endDivier.setVisibility(View.VISIBLE);
		}
		
		msgList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mClickPosition = position;
		showAlertMenu();
	}
	
	public void showAlertMenu(){
		Log.d("showAlertMenu", ""+mClickPosition);
		// The dialog and its four buttons are built on the first tap and reused on every later
		// one; each button routes to this activity's onClick.
		if( mAlertMenu == null){
			mAlertMenu = new AlertDialog.Builder(this).create();
			View menuView = LayoutInflater.from(this).inflate(R.layout.alert_reply_menu, null);

			// 设置对话框布局  
			 mAlertMenu.setView(menuView);
			 
			 mAlertRead = (TextView) menuView.findViewById(R.id.btn_alertRead);
			 mAlertReply = (TextView) menuView.findViewById(R.id.btn_alertReply);
			 mAlertName = (TextView) menuView.findViewById(R.id.btn_alertName);
			 mAlertDel = (TextView) menuView.findViewById(R.id.btn_alertDel);
			 
			 mAlertRead.setOnClickListener(this);
			 mAlertReply.setOnClickListener(this);
			 mAlertName.setOnClickListener(this);
			 mAlertDel.setOnClickListener(this);
		}
		if(mClickPosition > -1){
			Bundle data = (Bundle) replylistAdapter.getItem(mClickPosition);
			if(data != null){								
				Bundle userInfo = DatabaseUtil.getUserInfo(data.getString("fromid"));
				// If no user record is found, the label keeps whatever text it had before.
				if(userInfo != null){
					mAlertName.setText(FaceConvertUtil.replaceFace2Img(userInfo.getString("username")));
				}
			}
			mAlertMenu.show();
		}
	}


	@Override
	public void onClick(View v) {
		// The menu closes for every button, but only the name and delete buttons do more; the read
		// and reply buttons just close it.
		mAlertMenu.dismiss();
		switch(v.getId()){
			case R.id.btn_alertName:
				Bundle data = (Bundle) replylistAdapter.getItem(mClickPosition);
				if(data != null){					
					Intent intent = new Intent(this, NewProfileActivity.class);					
					Bundle bundle = new Bundle();					
					// The profile screen receives the sender id under the key "HiNum".
					bundle.putString("HiNum", data.getString("fromid"));
					intent.putExtras(bundle);
					startActivity(intent);				
				}
				break;
			case R.id.btn_alertDel:
				replylistAdapter.delRemind(mClickPosition);
				break;
		}
		// Clearing the position after each button stops a later click from acting on an old row.
		mClickPosition = -1;
	}
}
