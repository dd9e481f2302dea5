/*
 * Shows a list of people (teachers or students) who have not yet installed the app, and sends free
 * invitation texts to one of them or to all who are left. onCreate reads the list and mode flags
 * from the intent, and initView draws the rows and the invite button. A row tap or a button tap
 * opens initPopuptWindow, which fills the id fields; Send passes those fields to
 * sendInviteRequest. The server reply comes back through handlerRequestResult, which updates the
 * rows, the in-memory flags, the local store and the shared counter.
 */
package com.zalterix.moments.activity.manage;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.dao.util.UserNeedInvitedDB;
import com.altavio.youxuetong.R;
import com.zalterix.moments.adapter.InviteListViewAdapter;
import com.zalterix.moments.entity.ItemInvite;
import com.zalterix.moments.widget.BasePopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InviteActivity extends BaseActivity {

	/**
	 * Declared with the same name as the platform's Activity.RESULT_OK but with a different value,
	 * so a caller checking this screen's result must compare against InviteActivity.RESULT_OK.
	 */
	public static final int RESULT_OK = 10004;

	private static final int SEND_INVITE_COMPLETE = 1;
	
	private TextView btnInvite;
	private ListView listView;

	/**
	 * Entries passed in through the intent; each item's invited flag is 0 or 1, and an item's
	 * index here matches its row in the list view.
	 */
	private ArrayList<ItemInvite> inviteArray = null;

	private BasePopupWindow popupWindow;
	private InviteListViewAdapter mAdapter;
	private UserNeedInvitedDB db;
	
	private RelativeLayout rlInvite;
	private TextView txtHint;
	private RelativeLayout relativeLayoutInvite;

	private boolean isTea;

	private boolean isMsg;

	private String departmentId;

	private String classId;

	private String stuIds;

	private String teaIds;

	/**
	 * Number of entries known to be invited: seeded in initView from the incoming flags, raised by
	 * one for each send reply, and compared with the list size to decide whether every row is now
	 * invited.
	 */
	private int count = 0;

	/**
	 * Both flags stay true for an empty list; isAllUnInvited also decides whether a teacher's bulk
	 * send targets a whole department or class instead of listed ids.
	 */
	private boolean isAllInvited = true;

	private boolean isAllUnInvited = true;
	
	WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		switch (msg.what) {
		case SEND_INVITE_COMPLETE:
			// Increments once per reply, even for a bulk send that covers several people.
			count++;
			Bundle data = msg.getData();
			int position = (int) data.get("position");
			String state = data.getString("state");
			// A single-person send that does not finish the list refreshes only that row and saves
			// its flag. For example, with 3 entries and 1 already invited, count goes from 1 to 2
			// here; the next single send makes count 3 and falls to the else branch.
			if(position != -1 && count != inviteArray.size()) {
				//只局部刷新这个item
                updateItem(listView, position);
                inviteArray.get(position).setIsInvited(1);//标记为已邀请
                isAllUnInvited = false;
                mAdapter.setPosition(position);
                db.updateUserNeedInvitedById(1, inviteArray.get(position).getId());//刷新本地缓存中的数据
			}else if(count == inviteArray.size() || position == -1) {
				// A bulk send, or the reply for the last remaining entry, rebuilds the adapter in
				// its all-invited mode, greys out the button, and marks every entry invited both
				// in memory and in the local store.
				mAdapter = new InviteListViewAdapter(this, inviteArray, true);
				listView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				//———————————————————————————————————————————————————设置邀请按钮————————————————————————————————————————
				btnInvite.setBackgroundDrawable(getResources().getDrawable(R.drawable.ms_shape_invite_gray));
				btnInvite.setTextColor(getResources().getColor(R.color.ms_invite_no_txt));
				btnInvite.setText("暂无邀请");
				
				mAdapter.setPosition(-1);
				for (int i = 0; i < inviteArray.size(); i++) {
					db.updateUserNeedInvitedById(1, inviteArray.get(i).getId());//刷新本地缓存中的
					if(inviteArray.get(i).getIsInvited() == 0) {
						inviteArray.get(i).setIsInvited(1);
					}
				}
			}
			// Both branches show the server's state text and close the popup.
			Toast.makeText(this, state, Toast.LENGTH_SHORT).show();
			popupWindow.dismiss();
			break;
		// Messages 100 and 200 show and dismiss the progress dialog around the request.
		case 100:
			RequestUtil.showDialog(this, "正在发送邀请短信...");
			break;
		case 200:
			RequestUtil.disDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_activity_invite);
		db = new UserNeedInvitedDB(this);
		inviteArray = new ArrayList<ItemInvite>();
		// The caller passes isTea, isMsg and inviteArray as extras; classId and departmentId are
		// read from the same extras later, in initPopuptWindow.
		if(getIntent() != null) {
			/****是否邀请老师**/
			isTea = getIntent().getExtras().getBoolean("isTea");
			isMsg = getIntent().getExtras().getBoolean("isMsg");
			inviteArray = (ArrayList<ItemInvite>) getIntent().getExtras().getSerializable("inviteArray");
		}
		initView();
	}

	public void initView() {
		TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topNavigationBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving by the navigation bar reports the same result code as the back key.
				setResult(RESULT_OK);
				finish();
			}
		});
		
		txtHint = (TextView) findViewById(R.id.txt_hint);
		if(isTea) {
			topNavigationBar.getTitleTextView().setText("邀请老师");
			txtHint.setText("以下老师还未下载优学通客户端，邀请他们，方便学习交流");
		} else {
			topNavigationBar.getTitleTextView().setText("邀请同学");
			txtHint.setText("以下同学还未下载优学通客户端，邀请他们，方便学习交流");
		}
		
		listView = (ListView) findViewById(R.id.lst_contacter);
		
		rlInvite = (RelativeLayout) findViewById(R.id.relativeLayout);
		btnInvite = new TextView(this);
		SelectorUtil.setSureTextView(btnInvite, true, ViewGroup.LayoutParams.MATCH_PARENT,
				DisplayUtil.dip2px(44), DisplayUtil.dip2px(12),DisplayUtil.dip2px(12),0, 0, 15, 0,"立即邀请",
				getResources().getColor(R.color.white), 18, this,
				R.color.green_alphabet_normal, R.color.green_alphabet_pressed, DisplayUtil.dip2px(4));
		btnInvite.setGravity(Gravity.CENTER);
		btnInvite.getPaint().setFakeBoldText(true);
		
		rlInvite.addView(btnInvite);
		relativeLayoutInvite = (RelativeLayout)findViewById(R.id.ms_activity_invite);
		
		// One pass over the incoming flags sets both all-invited flags and seeds count with the
		// number of entries already invited.
		for (int i = 0 ;i < inviteArray.size(); i ++) {
			if(inviteArray.get(i).getIsInvited() == 0) {
				isAllInvited = false;
			}else {
				isAllUnInvited = false;
				count++;
			}
		}
		
		mAdapter = new InviteListViewAdapter(this, inviteArray , isAllInvited);
		
		// When nothing is left to invite, the button is greyed and its text becomes the marker
		// that the click handler checks.
		if(isAllInvited) {
			btnInvite.setBackgroundDrawable(getResources().getDrawable(R.drawable.ms_shape_invite_gray));
			btnInvite.setTextColor(getResources().getColor(R.color.ms_invite_no_txt));
			btnInvite.setText("暂无邀请");
			mAdapter.setPosition(-1);
			
		}
		
		listView.setAdapter(mAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows already invited only show a toast; other rows open the confirmation popup
				// for that index.
				if(inviteArray.get(position).getIsInvited() == 1) {//已邀请
					Toast.makeText(InviteActivity.this, "该邀请已发送", Toast.LENGTH_SHORT).show();
					return ;
				}
				initPopuptWindow(position);
				
			}
		});
		
		//———————————————————————————————————————————————————邀请信息，将选择的邀请的名单，填入dialog中————————————————————————————————————————
		btnInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(inviteArray.size() == 0) {
					Toast.makeText(InviteActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
				}
				// The button's own text stands for the all-sent state; it is set here in initView
				// or after a bulk reply.
				if(btnInvite.getText().equals("暂无邀请")) {
					Toast.makeText(InviteActivity.this, "所有邀请均已发送", Toast.LENGTH_SHORT).show();
					return ;
				}
				// -1 tells both initPopuptWindow and the reply handler that this is a bulk send.
				initPopuptWindow(-1);
				
			}
		});
	}
	
	/**
	 * Fills the popup for one entry (position 0 or more) or for all uninvited entries (-1). It
	 * stores the id fields that sendInviteRequest reads when Send is tapped, so those fields
	 * always reflect the last popup opened.
	 */
	public void initPopuptWindow(final int position) {
		// The popup window is created once and reused; only its content view is rebuilt on each
		// call.
		if(popupWindow == null) {
			popupWindow = new BasePopupWindow(this);
		}
		
		View v = LayoutInflater.from(this).inflate(R.layout.popwindow_ms_invite, null, false);
		TextView txtTitle = (TextView) v.findViewById(R.id.txt_title);
		TextView txtInviteContent = (TextView) v.findViewById(R.id.txt_invite_content);
		TextView txtCancel = (TextView) v.findViewById(R.id.txt_cancel);
		TextView txtSend = (TextView) v.findViewById(R.id.txt_send);
		
		String inviteContent = "";
		List<String> listTeaId = new ArrayList<String>();
		
		if(position == -1) {
			if(inviteArray.size() == 1) {
				txtTitle.setText(inviteArray.get(0).getReceiver() + "将会收到一条免费短信");
			}else {
				txtTitle.setText(inviteArray.get(0).getReceiver()  + "等" + inviteArray.size() + "人将会收到一条免费短信");
			}
			
			inviteContent = RequestUtil.getRoleName() + "邀请您一起使用优学通，点击 download.example 下载安装。";
			txtInviteContent.setText(inviteContent);
			
			// Only entries still flagged 0 go into the id list. The ids are joined with commas and
			// no trailing comma, so ids a, b and c give "a,b,c".
			for (int i = 0; i < inviteArray.size(); i++) {
				if(inviteArray.get(i).getIsInvited() == 0) {
					listTeaId.add(inviteArray.get(i).getReceiveId());
				}
			}
			
			//___________________________拼接成逗号分隔的id
			String idsClip = "";//分割后的id
			for (int i = 0; i < listTeaId.size(); i++) {
				if(i < listTeaId.size() - 1) {
					idsClip += listTeaId.get(i) + ",";
				}else {
					idsClip += listTeaId.get(i);
				}
			}
			
			//___________________________进一步细分身份
			if(isMsg) {
				departmentId = "0";
				stuIds = idsClip;
				teaIds = "";
				classId = "0";
			}else {//不是群发信息
				//___________________________老师身份
				if(RequestUtil.getRoleType().equals("1")) {
					if(isTea) {
						if(isAllUnInvited) {
							departmentId = getIntent().getExtras().getString("departmentId");
							classId = "0";
							stuIds = "";
							teaIds = "";
						}else {
							departmentId = "0";
							stuIds = "";
							teaIds = idsClip;
							classId = "0";
						}
					}else {//——————————————————————————————————邀请同学
						if(isAllUnInvited) {
							classId = getIntent().getExtras().getString("classId");
							departmentId = "0";
							stuIds = "";
							teaIds = "";
						}else {
							classId = "0";
							departmentId = "0";
							stuIds = idsClip;
							teaIds = "";
						}
					}
					
				}else if(RequestUtil.getRoleType().equals("2")){//学生身份
					if(isTea) {
						departmentId = "0";
						stuIds = "";
						teaIds = idsClip;
						classId = "0";
					}else {
						departmentId = "0";
						stuIds = idsClip;
						teaIds = "";
						classId = "0";
					}
				}
			}
		}else {//_________________________________________________邀请单个人
			txtTitle.setText(inviteArray.get(position).getReceiver() + "将会收到一条免费短信");
			if(isTea) {
				departmentId = "0";
				stuIds = "";
				teaIds = inviteArray.get(position).getReceiveId();
				classId = "0";
			}else {
				classId = "0";
				departmentId = "0";
				stuIds = inviteArray.get(position).getReceiveId();
				teaIds = "";
			}
			
			
			if(RequestUtil.getRoleType().equals("2")) {//学生邀请老师或同学
				if(isTea) {
					inviteContent = inviteArray.get(position).getReceiver() + "老师您好，" + "您的学生" + RequestUtil.getRoleName() + "邀请您一起使用优学通，点击 download.example 下载安装。";
				} else {
					inviteContent = inviteArray.get(position).getReceiver() + "同学您好，" + RequestUtil.getRoleName() + "邀请您一起使用优学通，点击 download.example 下载安装。";
				}
			}else if(RequestUtil.getRoleType().equals("1")) {//老师邀请老师或同学
				if(isTea) {
					inviteContent = inviteArray.get(position).getReceiver() + "老师您好，" + RequestUtil.getRoleName() + "老师邀请您一起使用优学通，点击 download.example 下载安装。";
				} else {
					inviteContent = inviteArray.get(position).getReceiver() + "同学您好，" + RequestUtil.getRoleName() + "老师邀请您一起使用优学通，点击 download.example 下载安装。";
				}
			}
			txtInviteContent.setText(inviteContent);
		}
		
		
		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		// The request carries the position, so the reply handler knows which row to update, or -1
		// for all rows.
		txtSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//发送邀请请求
				sendInviteRequest(SEND_INVITE_COMPLETE, position);
			}

			
		});
		
		popupWindow.setContentView(v);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);// 获取焦点
		popupWindow.showAtLocation(relativeLayoutInvite, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * 发送邀请请求，请求invite/sendInviteMsg
	 * @param whatCode
	 * @param position
	 */
	public void sendInviteRequest(final int whatCode, final int position) {
		// The body is a single-quoted JSON-like string built by concatenation from the role
		// details and the four id fields set by initPopuptWindow.
		String body = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'"
				+ ",'classId':'" + classId + "','departmentId':'" + departmentId + "'"
				+ ",'stuIds':'" + stuIds + "','teaIds':'" + teaIds + "'}";
		RequestUtil.ParseJsonInterfaceListener parseJsonInterfaceListener = new RequestUtil.ParseJsonInterfaceListener() {
			
			@Override
			public Bundle onParse(JSONObject obj) throws Exception {
				Bundle b = new Bundle();
				String state = obj.getString("state");
				b.putInt("position", position);
				b.putString("state", state);
				return b;
			}
		};
		RequestUtil.getRequestWithErrorData(weakRequestHandler, "invite/sendInviteMsg", body, whatCode,parseJsonInterfaceListener);
	}
	
	public void updateItem(ListView listView, int position) {
        if(listView != null) {
        	// getChildCount is the number of rows on screen, so a row is redrawn only when its
        	// offset from the first visible position lies in that range. For example, first
        	// visible position 5, 8 children and position 7 give child index 2.
        	int visibleFirstPosi = listView.getFirstVisiblePosition();
			int visibleLastPosi = listView.getChildCount();
			if(position - visibleFirstPosi >= 0 && position - visibleFirstPosi < visibleLastPosi) {
				View view = listView.getChildAt(position - visibleFirstPosi);
				// The cast relies on each row view carrying an InviteListViewAdapter.ViewHolder as
				// its tag.
				InviteListViewAdapter.ViewHolder vh = (InviteListViewAdapter.ViewHolder)view.getTag();
				vh.getTxtInvite().setText("已邀请 ");
				vh.getImgRight().setVisibility(View.INVISIBLE);
			}
        }
    }
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	
}
