/*
 * Shows a student's contacts as a horizontal strip of class chips, teacher groups first and then
 * classmate groups, above an alphabetized list indexed by a sidebar, and shows a banner about
 * members who have not installed the client. Roster data is read from the local GetGroupsList
 * store in onCreate and read again whenever FriendTask reports ROSTER_CONCERN_REVICE;
 * pull-to-refresh triggers that query and arms a 30-second timeout toast. Invite candidates are
 * fetched from the server once per calendar day per role and cached in UserNeedInvitedDB, and on
 * other days are read back from it. groups, groupPosition and the two invite arrays are shared
 * state, read by click listeners, handlerPacketMsg and onActivityResult.
 */
package com.zalterix.moments.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.activity.profile.NewProfileActivity;
import com.app.bean.GradeClass;
import com.app.bean.Student;
import com.app.core.BaseFragmentActivity;
import com.app.core.WeakReferenceHandler;
import com.app.packet.process.FriendTask;
import com.app.util.DataBaseYxtUtil;
import com.app.util.HandlerMsg;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.tortator.core.RequestUtil;
import com.altavio.dao.impl.GetGroupsList;
import com.altavio.dao.impl.GetGroupsListImpl;
import com.altavio.dao.util.UserNeedInvitedDB;
import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.groupchat.GroupChatListActivity;
import com.zalterix.moments.activity.manage.ClassChangeQRCardActivity;
import com.zalterix.moments.activity.manage.InviteActivity;
import com.zalterix.moments.activity.manage.MyClass;
import com.zalterix.moments.adapter.ContacterAdapter;
import com.zalterix.moments.adapter.RecyclerViewAdapter;
import com.zalterix.moments.entity.ItemClass;
import com.zalterix.moments.entity.ItemInvite;
import com.zalterix.moments.entity.User;
import com.zalterix.moments.util.PinyinUtil;
import com.zalterix.moments.widget.MyRecyclerView;
import com.zalterix.moments.widget.Sidebar;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so that a pull on the swipe layout calls onRefresh, which asks
 * FriendTask for the roster again.
 */
public class ContactStuRoleActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener {
	private RecyclerViewAdapter gradeClassListviewAdapter;
	private ListView listView;
	private ContacterAdapter contacterAdapter;
	private List<User> contactList;
	private TextView tv_total;
	private TextView tv_unread;
	private ExpandableListView exTeaList;
	private LayoutInflater infalter;
	/**
	 * Passed to FriendTask and to each RequestUtil request; handlerPacketMsg switches on the
	 * request codes given to those requests and on HandlerMsg.ROSTER_CONCERN_REVICE.
	 */
	private WeakReferenceHandler handler = new WeakReferenceHandler(this);
	/**
	 * Request codes: 1 is passed to initClassQrRequestData and 2 to initInviteListDataRequest, and
	 * the invite reply is matched by the LOAD_INVITE_COMPLETE case.
	 */
	private static final int LOAD_CLASS_QR_COMPLETE = 1;
	private static final int LOAD_INVITE_COMPLETE = 2;
	private GetGroupsList getGroupsList;
	private List<GradeClass> groups;
	private RelativeLayout relativeLayoutInvite;
	private TextView txtSeeDetails;
	private ImageView imgClose;
	/**
	 * Suffix of the per-group preference key roleId + roleType + group name + this suffix; true
	 * means the invite banner was closed for that group.
	 */
	private static final String INVITE_NEW_VERSION = "INVITE_NEW_VERSION";
	/**
	 * Used as the class id under which teacher invite rows are stored, cleared and read in
	 * UserNeedInvitedDB; CLASSID_INVITED plays the same part for classmate rows.
	 */
	private static final String DEPARTMENTID_INVITE = "77777777";
	private static final String CLASSID_INVITED = "88888888";
	private TextView txtHint;
	/**
	 * Index of the selected chip into both groups and gradeClasslist; starts at 0 and decides
	 * which invite array the banner and the details screen use.
	 */
	private int groupPosition;
	private boolean isOperated;
	private boolean isOperated2;
	/**
	 * Classmate invites here and teacher invites in inviteTeaArray; both fields are replaced in
	 * onCreate and onActivityResult, so listeners must read the fields each time.
	 */
	private ArrayList<ItemInvite> inviteArray = new ArrayList<ItemInvite>();
	private ArrayList<ItemInvite> inviteTeaArray = new ArrayList<ItemInvite>();
	private UserNeedInvitedDB db;
	private String currentTime;
	private static final String INVITE_TIME_STU = "INVITE_TIME_STU";
	/**
	 * Date, in yyyy-MM-dd form, of the last invite fetch for this role, or "" if none was stored;
	 * compared with currentTime.
	 */
	private String time;
	/**
	 * Stays null until the class QR reply is parsed; the QR button refuses to open while it is
	 * null.
	 */
	private ArrayList<MyClass> tempArray=null;
	private ImageView imgQr;
	private List<ItemClass> gradeClasslist;
	private boolean hidden;
	/**
	 * Receive-type codes stored on each ItemInvite and also embedded in its id.
	 */
	private static final String RECEIVE_TYPE_STU = "2";
	private static final String RECEIVE_TYPE_TEA = "1";
	/**
	 * Hides Activity.RESULT_OK (-1), so every setResult(RESULT_OK) here sends 10004 and
	 * onActivityResult reacts only to 10004.
	 */
	public static final int RESULT_OK=10004;
	private SwipeRefreshLayout mSwipeLayout;
	private ImageView imgArrowRight;
	private MyRecyclerView hListView;
	/**
	 * Last visible chip position, updated on every scroll; the right arrow scrolls to the position
	 * after it.
	 */
	private int myLastVisibleItemPosition;
	/**
	 * Built with the no-argument constructor while the activity is constructed, so it runs on the
	 * main looper and may touch views, which the Timer thread cannot.
	 */
	private Handler timerHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					Toast.makeText(ContactStuRoleActivity.this, "服务器或网络异常", Toast.LENGTH_SHORT).show();
					mSwipeLayout.setRefreshing(false);
					break;
			}
		}
	};
	/**
	 * Daemon timer for the refresh timeout; a cancelled Timer cannot schedule again, which is why
	 * onRefresh replaces it.
	 */
	private Timer timer = new Timer(true);
	private Sidebar sidebar;
	private TextView tvGroupName;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("ContactStuRoleActivity", "OnCreate___~~~~~~~~~~~~~~~~~~~___");
		setContentView(R.layout.ms_fragment_contacter_role_stu);
		db = new UserNeedInvitedDB(ContactStuRoleActivity.this);
		groups = new ArrayList<GradeClass>();
		currentTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Key example: roleId 42 and roleType 3 read "INVITE_TIME423INVITE_TIME_STU", defaulting
		// to "".
		time = (String) SPUtils.get(ContactStuRoleActivity.this, "INVITE_TIME" + RequestUtil.getRoleId() + RequestUtil.getRoleType() + INVITE_TIME_STU, "");
		getGroupsList = new GetGroupsListImpl(DataBaseYxtUtil.getmCtx());
		// The handler is registered before the query is sent, so the roster reply is delivered to
		// this activity.
		FriendTask.getInstance().setHandler(handler);
		FriendTask.getInstance().queryConcern(true);

		TopNavigationBar topNavigationBar = findViewById(R.id.topbar);
		topNavigationBar.getLeftButton().setVisibility(View.VISIBLE);
		topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_OK);
				ContactStuRoleActivity.this.finish();
			}
		});


		imgQr = (ImageView) findViewById(R.id.img_qr);
		imgQr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tempArray == null) {
					Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				intent.setClass(ContactStuRoleActivity.this, ClassChangeQRCardActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("itemClassQrList", tempArray);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		ArrayList<GradeClass> tempgc = new ArrayList<GradeClass>();
		ArrayList<GradeClass> gcList = getGroupsList.getGroupsList(2, 1);
		ArrayList<GradeClass> gcStuList = getGroupsList.getGroupsList(2, 2);
		// Classmate groups are added only when the teacher list is non-null; the first group of
		// each kind gets a 教师 or 同学 suffix, and later code tells the kinds apart with contains()
		// on those suffixes.
		if (gcList != null) {
			groups.clear();
			if (gcList != null && gcList.size() >= 1) {
				gcList.get(0).setGradeClass(gcList.get(0).getGradeClass()+"教师");
			}
			groups.addAll(gcList);

			if (gcStuList != null) {
				if (gcStuList != null && gcStuList.size() >= 1) {
					gcStuList.get(0).setGradeClass(gcStuList.get(0).getGradeClass()+"同学");
				}
				groups.addAll(gcStuList);
			}
			// Each creation resets the dismissal flag of every current group to false, so a closed
			// banner can show again on the next visit.
			if (groups != null && groups.size() > 0) {
				for (int i = 0; i < groups.size(); i++) {
					SPUtils.put(ContactStuRoleActivity.this, RequestUtil.getRoleId() + RequestUtil.getRoleType() + groups.get(i).getGradeClass() + INVITE_NEW_VERSION, false);
				}
			}
		}
		txtHint = (TextView) findViewById(R.id.txt_hint);
		txtSeeDetails = (TextView) findViewById(R.id.txt_see_details);
		relativeLayoutInvite = (RelativeLayout) findViewById(R.id.rl_invite);
		imgClose = (ImageView) findViewById(R.id.img_close);
		// Returning true consumes every touch on the banner, so taps do not fall through to the
		// list underneath.
		relativeLayoutInvite.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the banner as dismissed for the currently selected group only.
				SPUtils.put(ContactStuRoleActivity.this, RequestUtil.getRoleId() + RequestUtil.getRoleType() + groups.get(groupPosition).getGradeClass() + INVITE_NEW_VERSION, true);
				relativeLayoutInvite.setVisibility(View.GONE);


			}
		});
		txtSeeDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactStuRoleActivity.this, InviteActivity.class);
				Bundle bundle = new Bundle();
				// One group: its suffix picks classmates or teachers. Two groups: position 0 is
				// teachers and 1 is classmates. With any other count, neither the array nor isTea
				// is added.
				if (groups.size() == 1) {
					if (groups.get(0).getGradeClass().contains("同学")) {
						bundle.putSerializable("inviteArray", inviteArray);
						intent.putExtra("isTea", false);
					} else if (groups.get(0).getGradeClass().contains("教师")) {
						bundle.putSerializable("inviteArray", inviteTeaArray);
						intent.putExtra("isTea", true);
					}
				} else if (groups.size() == 2) {
					if (groupPosition == 0) {
						bundle.putSerializable("inviteArray", inviteTeaArray);
						intent.putExtra("isTea", true);
					} else if (groupPosition == 1) {
						bundle.putSerializable("inviteArray", inviteArray);
						intent.putExtra("isTea", false);
					}
				}
				intent.putExtra("isMsg", false);
				intent.putExtras(bundle);
				// Request code 0; on a 10004 result, onActivityResult reloads both invite arrays
				// from the database.
				startActivityForResult(intent,0);
			}
		});
		// Views are set up first because initDataTea uses hListView, listView and tv_total.
		initViewTea();
		initDataTea();
		// Fresh arrays, so the fetch callback appends to empty lists; the cached branch below
		// replaces them with database rows.
		inviteArray = new ArrayList<>();
		inviteTeaArray = new ArrayList<>();
		initClassQrRequestData(1);
		//第一次登陆或者 隔天更新请求新的数据
		if (time.equals("") || !time.equals(currentTime)) {
			// The date is written before the request is sent, so any later creation on the same
			// day takes the cached branch whatever the request's outcome; rows under both invite
			// ids are cleared first so the new list is not merged with old rows.
			SPUtils.put(ContactStuRoleActivity.this, "INVITE_TIME"+ RequestUtil.getRoleId() + RequestUtil.getRoleType()+ INVITE_TIME_STU, currentTime);
			db.clearClass(CLASSID_INVITED,RequestUtil.getRoleId(),RequestUtil.getRoleType());
			db.clearClass(DEPARTMENTID_INVITE,RequestUtil.getRoleId(),RequestUtil.getRoleType());
			initInviteListDataRequest(2);

		}else{
			inviteTeaArray = db.getUserInvites(DEPARTMENTID_INVITE,RequestUtil.getRoleId(),RequestUtil.getRoleType());
			inviteArray = db.getUserInvites(CLASSID_INVITED,RequestUtil.getRoleId(),RequestUtil.getRoleType());
			// The teacher count is shown for groups.get(0); the classmate count is shown only when
			// the single group is a classmate group, and then its text replaces the teacher text.
			if (groups.size() > 0 && inviteTeaArray.size() > 0) {
				relativeLayoutInvite.setVisibility(View.VISIBLE);
				txtHint.setText(groups.get(0).getGradeClass() + "还有" + inviteTeaArray.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。");
			}
			if (groups.size() == 1&&groups.get(0).getGradeClass().contains("同学") && inviteArray.size() > 0) {
				relativeLayoutInvite.setVisibility(View.VISIBLE);
				txtHint.setText(groups.get(0).getGradeClass() + "还有" + inviteArray.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。");
			}

		}
	}

	/**
	 * 获取未下载客户端的 学生和教师列表
	 *
	 * @param request
	 */
	public void initInviteListDataRequest(final int request) {
		// Params are built by concatenation with single quotes; roleId 42 and roleType 3 give
		// {'roleId':'42','roleType':'3'}.
		String params = "{'roleId':'" + RequestUtil.getRoleId() + "'," + "'roleType':'" + RequestUtil.getRoleType() + "'}";
		RequestUtil.ParseJsonInterfaceListener jsonParse = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject result) throws Exception {
				// A missing listStu or listTea key leaves that array untouched; each entry becomes
				// an ItemInvite marked not yet invited.
				if (result.has("listStu")) {
					JSONArray jsonArray = result.getJSONArray("listStu");
					ItemInvite itemInvite = null;
					for (int i = 0; i < jsonArray.length(); i++) {
						itemInvite = new ItemInvite();
						JSONObject obj = jsonArray.getJSONObject(i);
						itemInvite.setReceiver(obj.getString("receiver"));
						itemInvite.setMobile(obj.getString("mobile"));
						itemInvite.setReceiveId(obj.getString("receiveId"));
						itemInvite.setClassId(CLASSID_INVITED);
						itemInvite.setIsInvited(0);
						itemInvite.setReceiveType(RECEIVE_TYPE_STU);
						itemInvite.setSendId(RequestUtil.getRoleId());
						itemInvite.setSendType(RequestUtil.getRoleType());
						// The id joins receiveId, type, sender id and sender type: receiveId 105,
						// roleId 42 and roleType 3 give "1052423".
						itemInvite.setId(obj.getString("receiveId") + RECEIVE_TYPE_STU + RequestUtil.getRoleId() + RequestUtil.getRoleType());
						inviteArray.add(itemInvite);
					}
				}
				if (result.has("listTea")) {
					JSONArray jsonArray1= result.getJSONArray("listTea");
					ItemInvite itemInvite = null;
					for (int j = 0; j < jsonArray1.length(); j++) {
						itemInvite = new ItemInvite();
						JSONObject obj = jsonArray1.getJSONObject(j);
						itemInvite.setReceiver(obj.getString("receiver"));
						itemInvite.setMobile(obj.getString("mobile"));
						itemInvite.setReceiveId(obj.getString("receiveId"));
						itemInvite.setClassId(DEPARTMENTID_INVITE);
						itemInvite.setIsInvited(0);
						itemInvite.setReceiveType(RECEIVE_TYPE_TEA);
						itemInvite.setSendId(RequestUtil.getRoleId());
						itemInvite.setSendType(RequestUtil.getRoleType());
						itemInvite.setId(obj.getString("receiveId") + RECEIVE_TYPE_TEA + RequestUtil.getRoleId() + RequestUtil.getRoleType());
							inviteTeaArray.add(itemInvite);
					}
				}
				// Returns no bundle; the results reach the rest of the class only through
				// inviteArray and inviteTeaArray.
				return null;
			}
		};
		RequestUtil.getRequestData(handler, "invite/getNeedInvitePerson", params, request, jsonParse);
	}

	  /**
	   * 获取用户的 班级二维码信息
	   *
	   * @param request
	   */
	  public void initClassQrRequestData(final int request) {
        String params = "{'studentId':'" + RequestUtil.getRoleId() + "'}";
        RequestUtil.ParseJsonInterfaceListener jsonParse = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject result) throws Exception {

                // tempArray becomes non-null even without studentClassInfo, so after any parsed
                // reply the QR button opens, possibly with an empty list.
                tempArray = new ArrayList<MyClass>();
                if(result.has("studentClassInfo")){
                    JSONObject object = result.getJSONObject("studentClassInfo");
                        MyClass myClass = new MyClass();
						myClass.setId(object.getInt("id"));
                        myClass.setCode(object.getString("code"));
                        myClass.setName(object.getString("name"));
                        tempArray.add(myClass);
                }
                return null;
            }
        };
        RequestUtil.getRequestData(handler, "student/class/find", params, request, jsonParse);
    }

    public void initViewTea(){
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_blue_dark);
        imgArrowRight= (ImageView) findViewById(R.id.img_arrow_right);
        hListView= (MyRecyclerView) findViewById(R.id.hv_grade_list_view);
		// One layout manager is shared by the arrow click and the scroll listener, so both use the
		// same positions.
		final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		hListView.setLayoutManager(layoutManager);
        imgArrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

				// If chips 0 to 2 are visible, this smooth-scrolls to chip 3.
				layoutManager.smoothScrollToPosition(hListView,null,myLastVisibleItemPosition+1);


			}
        });
		// 记录最后一个可见的班级位置，供右箭头滚动使用
		hListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				Log.d("test", "StateChanged = " + newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				Log.d("test", "onScrolled");
				imgArrowRight.setVisibility(View.VISIBLE);
				int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
				myLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
				// Reaching the last chip only logs; nothing more is loaded.
				if (lastVisibleItemPosition + 1 == gradeClassListviewAdapter.getItemCount()) {
					Log.d("test", "loading executed");
				}
			}
		});
		listView = (ListView) findViewById(R.id.lst_contacter);
		infalter = LayoutInflater.from(ContactStuRoleActivity.this);
		View headerView = infalter.inflate(R.layout.ms_item_contact_list_header, null);
		// The header takes position 0 and the footer comes after the contacts, so list positions
		// are contact indices shifted by one.
		listView.addHeaderView(headerView);
		RelativeLayout rl_chatroom = (RelativeLayout) headerView.findViewById(R.id.rl_chatroom);
		tvGroupName = (TextView) headerView.findViewById(R.id.tv_group_name);
		rl_chatroom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactStuRoleActivity.this, GroupChatListActivity.class);
				Bundle bundle = new Bundle();
				// The classmate class list is fetched fresh from the store rather than taken from
				// groups.
				bundle.putSerializable("GroupClassStu", (Serializable) getGradeClassListStu());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		View footerView = infalter.inflate(R.layout.ms_item_contact_list_footer, null);
		listView.addFooterView(footerView);
		sidebar = (Sidebar) findViewById(R.id.sidebar);
		sidebar.setListView(listView);
		tv_total = (TextView) footerView.findViewById(R.id.tv_total);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With 3 contacts, positions 1 to 3 are contacts and 4 is the footer; tapping
				// position 2 opens contactList.get(1).
				if (position != 0&&position!=contactList.size()+1) {
					Intent intent = new Intent(ContactStuRoleActivity.this, NewProfileActivity.class);
					intent.putExtra("AutoId", contactList.get(position - 1).getId());
					startActivity(intent);
				}
			}
		});
    }
    public void initDataTea() {
		gradeClasslist = new ArrayList<ItemClass>();
		// The adapter holds the same list that getGradeClassList refills in place, so
		// notifyDataSetChanged is enough after a rebuild.
		gradeClassListviewAdapter  =new RecyclerViewAdapter(this,gradeClasslist);

		hListView.setAdapter(gradeClassListviewAdapter);
        gradeClassListviewAdapter.setOnItemClickLitener(new RecyclerViewAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
				// Selecting a chip rebuilds the contacts from that group, updates the total, and
				// then decides the banner.
				groupPosition = position;
				getContactList(groups.get(groupPosition).getListStu());
				tv_total.setText(String.valueOf(contactList.size()) + "位联系人");
				contacterAdapter.notifyDataSetChanged();
				// Position 0 is checked against teacher invites and position 1 against classmate
				// invites; any other position leaves the banner as it was.
				if (groupPosition == 0) {
					isOperated = (boolean) SPUtils.get(ContactStuRoleActivity.this, RequestUtil.getRoleId() + RequestUtil.getRoleType() + groups.get(0).getGradeClass() + INVITE_NEW_VERSION, false);
					if (inviteTeaArray == null || inviteTeaArray.size() == 0) {
						relativeLayoutInvite.setVisibility(View.GONE);
					} else {
						if (isOperated) {
							relativeLayoutInvite.setVisibility(View.GONE);
						} else {
							relativeLayoutInvite.setVisibility(View.VISIBLE);
							txtHint.setText(groups.get(groupPosition).getGradeClass() + "还有" + inviteTeaArray.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。");
						}
					}
				} else if (groupPosition == 1) {
					isOperated2 = (boolean) SPUtils.get(ContactStuRoleActivity.this, RequestUtil.getRoleId() + RequestUtil.getRoleType() + groups.get(1).getGradeClass() + INVITE_NEW_VERSION, false);
					if (inviteArray == null || inviteArray.size() == 0) {
						relativeLayoutInvite.setVisibility(View.GONE);
					} else {
						if (isOperated2) {
							relativeLayoutInvite.setVisibility(View.GONE);
						} else {
							relativeLayoutInvite.setVisibility(View.VISIBLE);
							txtHint.setText(groups.get(groupPosition).getGradeClass() + "还有" + inviteArray.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。");
						}
					}
				}
            }
        });
		contactList = new ArrayList<User>();
		// contactList is refilled in place by getContactList, so this adapter never needs
		// replacing.
		contacterAdapter = new ContacterAdapter(this, R.layout.ms_item_contact_list, contactList);
		listView.setAdapter(contacterAdapter);
		if (groups != null) {
			getGradeClassList();
			// With several chips the first is checked; with one chip groupPosition is used, which
			// is 0 at creation.
			if (gradeClasslist.size() > 1) {
				gradeClasslist.get(0).setChecked(true);
			}
			if (gradeClasslist.size() == 1) {
				if (groupPosition < gradeClasslist.size())
					gradeClasslist.get(groupPosition).setChecked(true);
			}
			if (groups.size() >= 1) {
				getContactList(groups.get(0).getListStu());
			}
			tv_total.setText(String.valueOf(contactList.size()) + "位联系人");
			gradeClassListviewAdapter.notifyDataSetChanged();
			contacterAdapter.notifyDataSetChanged();
		}
    }
	@Override
	protected void handlerPacketMsg(Message msg) {
		switch (msg.what) {

			case LOAD_INVITE_COMPLETE:
				// The teacher banner is shown for groups.get(0) whenever there are teacher
				// invites, without checking the dismissal flag.
				if (inviteTeaArray != null && inviteTeaArray.size() != 0) {
					if (groups.size() > 0) {
						relativeLayoutInvite.setVisibility(View.VISIBLE);
						txtHint.setText(groups.get(0).getGradeClass() + "还有" + inviteTeaArray.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。");
					}
				} else {
					relativeLayoutInvite.setVisibility(View.GONE);
				}
				db.addUserNeedInvited(inviteTeaArray);
				// Copies an invited flag of 1 from the stored row onto the fresh entry before
				// saving, so an earlier invitation is kept across refetches.
				for (int i = 0; i < inviteArray.size(); i++) {
					String id = inviteArray.get(i).getId();
					if (!db.getUserInvite(id).equals("") && db.getUserInvite(id).getIsInvited() == 1) {
						inviteArray.get(i).setIsInvited(db.getUserInvite(id).getIsInvited());
					}
				}
				db.addUserNeedInvited(inviteArray);
				// When the single group is a classmate group, its count replaces the teacher
				// banner text.
				if (groups.size() == 1&&groups.get(0).getGradeClass().contains("同学") && inviteArray.size() > 0) {
					relativeLayoutInvite.setVisibility(View.VISIBLE);
					txtHint.setText(groups.get(0).getGradeClass() + "还有" + inviteArray.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。");
				}
				break;

			case HandlerMsg.ROSTER_CONCERN_REVICE:
				if (getGroupsList == null) {
					return;
				}
				// Rebuilds groups exactly as onCreate does, keeping the current selection where
				// possible.
				ArrayList<GradeClass> gcList = getGroupsList.getGroupsList(2, 1);
				ArrayList<GradeClass> gcStuList = getGroupsList.getGroupsList(2, 2);
				if (gcList != null && groups != null) {
					groups.clear();
					if (gcList != null && gcList.size() >= 1) {
						gcList.get(0).setGradeClass(gcList.get(0).getGradeClass()+"教师");
					}
					groups.addAll(gcList);

					if (gcStuList != null) {
						if (gcStuList != null && gcStuList.size() >= 1) {
							gcStuList.get(0).setGradeClass(gcStuList.get(0).getGradeClass()+"同学");
						}
						groups.addAll(gcStuList);
					}

					// getGradeClassList creates new ItemClass objects, so the check mark is
					// reapplied to groupPosition; if it is now out of range, no chip is checked
					// and the contacts keep their old contents.
					getGradeClassList();
					if (gradeClasslist.size() > 1) {
						if (groupPosition < gradeClasslist.size())
							gradeClasslist.get(groupPosition).setChecked(true);
					}
					if (gradeClasslist.size() == 1) {
						if (groupPosition < gradeClasslist.size())
							gradeClasslist.get(groupPosition).setChecked(true);
					}
					if (groups.size() >= 1) {
						if (groupPosition < groups.size())
							getContactList(groups.get(groupPosition).getListStu());
					}
					tv_total.setText(String.valueOf(contactList.size()) + "位联系人");
					gradeClassListviewAdapter.notifyDataSetChanged();
					contacterAdapter.notifyDataSetChanged();
				}
				// Stops the spinner and cancels the pending 30-second timeout toast.
				mSwipeLayout.setRefreshing(false);
				timer.cancel();
				Log.i("ContactStuRoleActivity", "联系人更新成功！");
				break;
		}
	}

	@Override
	public void onRefresh() {
		// The roster reply arrives as ROSTER_CONCERN_REVICE; the timer below shows an error toast
		// if it has not come after 30,000 ms.
		FriendTask.getInstance().queryConcern(true);
		// The old timer is cancelled so a previous timeout cannot fire, then replaced because a
		// cancelled Timer cannot be reused.
		timer.cancel();
		timer = new Timer(true);
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				timerHandler.sendMessage(message);
			}
		};
		timer.schedule(task, 30 * 1000);
	}

	/**
	 * Maps groups one-to-one onto chips, so a chip index equals its groups index.
	 */
	private void getGradeClassList() {
		if (gradeClasslist == null) {
			return;
		}
		gradeClasslist.clear();
		for (GradeClass g : groups) {
			ItemClass item = new ItemClass();
			item.setId(Integer.valueOf(g.getId()));
			item.setClassName(g.getGradeClass());
			gradeClasslist.add(item);
		}
	}
	/**
	 * A null list leaves contactList empty; otherwise each Student becomes a User with a pinyin
	 * header name and a one-letter section header.
	 */
	private void getContactList(List<Student> stuList) {
		contactList.clear();
		if (stuList == null) {
			return;
		}
		for (int i = 0; i < stuList.size(); i++) {
			User u = new User();
			u.setId(stuList.get(i).getAuto_id());
			u.setUserName(stuList.get(i).getFullname());
			u.setNick(stuList.get(i).getFullname());
			u.setAvatar(stuList.get(i).getImg());
			String headerName = PinyinUtil.cn2FirstSpell(stuList.get(i).getFullname());
			u.setHeaderName(headerName);
			u.setHeader(getFirstLetter(headerName));
			contactList.add(u);
		}
		// 排序
		Collections.sort(contactList, new Comparator<User>() {
			@Override
			public int compare(User lhs, User rhs) {
				return lhs.getHeaderName().compareTo(rhs.getHeaderName());
			}
		});
	}

	/**
	 * "zs" gives "z"; "3ab", "" and null all give "#".
	 */
	private String getFirstLetter(String headerName) {
		if (headerName != null && headerName.length() > 0) {
			String firstLetter = headerName.substring(0, 1);
			if (firstLetter.matches("[a-zA-Z]")) {
				return firstLetter;
			}
		}
		return "#";
	}
	private List<ItemClass> getGradeClassListStu() {
		ArrayList<GradeClass> groups2 = new ArrayList<GradeClass>();
		groups2 = getGroupsList.getGroupsList(2, 2);
		List<ItemClass> gradeClassListStu = new ArrayList<>();
		for (GradeClass g : groups2) {
			ItemClass item = new ItemClass();
			item.setId(Integer.valueOf(g.getId()));
			item.setClassName(g.getGradeClass());
			gradeClassListStu.add(item);
		}
		return gradeClassListStu;
	}
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only a 10004 result reloads the arrays; the banner text is not recomputed here.
		if (resultCode == RESULT_OK) {
			inviteArray= db.getUserInvites(CLASSID_INVITED, RequestUtil.getRoleId(), RequestUtil.getRoleType());
			inviteTeaArray= db.getUserInvites(DEPARTMENTID_INVITE, RequestUtil.getRoleId(), RequestUtil.getRoleType());

		}
	}

	@Override
	public void onBackPressed() {
		// The result is set before super, which finishes the activity, so the caller receives
		// 10004.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

}
