/*
 * Shows a teacher's contacts on two swipeable pages. Page 0 holds the student groups from
 * getGroupsList(1, 2) and page 1 the teacher groups from getGroupsList(1, 1), each with a
 * horizontal group strip, an expandable group grid and a letter-sorted contact list. onCreate
 * builds both pages, fills them from the local group store, then asks FriendTask and the server
 * for fresh data, whose results are handled in handlerPacketMsg. Group selection through the
 * strip, the grid or the tab buttons shares one set of state: groupPosition or groupPosition2, the
 * invite lists, and per-group dismissal flags kept in SPUtils. A group's invite list comes from
 * UserNeedInvitedDB when it was already fetched today, and otherwise from the server, after which
 * it is written back to that table.
 */
package com.zalterix.moments.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.activity.contact.onRefreshHorizontal;
import com.app.activity.profile.NewProfileActivity;
import com.app.bean.GradeClass;
import com.app.bean.HeadMaster;
import com.app.bean.Student;
import com.app.core.BaseFragmentActivity;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.WeakReferenceHandler;
import com.app.packet.process.ClassInfoTask;
import com.app.packet.process.FriendTask;
import com.app.util.DataBaseYxtUtil;
import com.app.util.DisplayUtil;
import com.app.util.HandlerMsg;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.tortator.core.RequestUtil;
import com.altavio.dao.impl.GetGroupsList;
import com.altavio.dao.impl.GetGroupsListImpl;
import com.altavio.dao.util.HeadMasterDB;
import com.altavio.dao.util.UserNeedInvitedDB;
import com.altavio.frm.youxuetongs.add.AddStuActivity;
import com.altavio.youxuetong.R;
import com.nineoldandroids.animation.ObjectAnimator;
import com.zalterix.moments.activity.groupchat.GroupChatListActivity;
import com.zalterix.moments.activity.groupchat.GroupChooseDialogFragment;
import com.zalterix.moments.activity.manage.ClassChangeQRCardActivity;
import com.zalterix.moments.activity.manage.InviteActivity;
import com.zalterix.moments.activity.manage.MyClass;
import com.zalterix.moments.adapter.ClassQrGridViewAdapter;
import com.zalterix.moments.adapter.ContacterAdapter;
import com.zalterix.moments.adapter.DepartGridViewAdapter;
import com.zalterix.moments.adapter.RecyclerViewAdapter;
import com.zalterix.moments.entity.ItemClass;
import com.zalterix.moments.entity.ItemInvite;
import com.zalterix.moments.entity.User;
import com.zalterix.moments.util.PinyinUtil;
import com.zalterix.moments.widget.BasePopupWindow;
import com.zalterix.moments.widget.MyGridView;
import com.zalterix.moments.widget.MyRecyclerView;
import com.zalterix.moments.widget.Sidebar;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself only as the refresh listener of both SwipeRefreshLayouts, so one
 * onRefresh serves both tabs; list, grid and scroll events are handled by anonymous listeners set
 * up in initViewStu, initViewTea and onCreate.
 */
public class ContactTeaRoleActivity extends BaseFragmentActivity
		implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, View.OnClickListener, onRefreshHorizontal {
	/**
	 * This constant hides Activity.RESULT_OK inside the class, so every setResult(RESULT_OK) here
	 * hands 10005 to the caller, both from the top bar back button and from onBackPressed.
	 */
	public static final int RESULT_OK = 10005;
	private RelativeLayout relativeLayoutContactTeaRole;
	/**
	 * These are the same "1" (teacher) and "2" (student) digits that initInviteListDataRequest
	 * writes into each invite's receiveType and into the middle of its composite ID.
	 */
	private static final String RECEIVE_TYPE_TEA = "1";
	private static final String RECEIVE_TYPE_STU = "2";
	/**
	 * Fields ending in 2 belong to the teacher page (page 1), and the unsuffixed ones to the
	 * student page (page 0).
	 */
	private Sidebar sidebar,sidebar2;
	private MyRecyclerView hListView,hListView2;
	private ListView listView , listView2;
	private List<User> contactList,contactList2;
	private SwipeRefreshLayout mSwipeLayout,mSwipeLayout2;
	private ContacterAdapter contacterAdapter,contacterAdapter2;
	private LinearLayout lyDepartStu,lyDepartTea;
	private ImageView imgViewUpStu,imgViewUpTea,imgArrowRight,imgArrowRight2;
	private MyGridView departStuGridView,departTeaGridView;
	private LayoutInflater infalter;
	private GroupChooseDialogFragment dialogFragment;
	private View fragContactStu, fragContactTea;

	private TopNavigationBar mTopbar;
	private ImageView imageView;// 动画图片
	/**
	 * One cursor step in pixels, a third of the screen width. On a 1080-pixel-wide screen it is
	 * 360, so selecting page 1 slides the cursor from x 0 to x 360.
	 */
	private int offset = 0;// 动画图片偏移量
	/**
	 * Used as the start point of the next cursor animation in onPageSelected, then overwritten
	 * with the newly selected page.
	 */
	private int currIndex = 0;// 当前页卡编号
	private ViewPager viewPager;// 页卡内容
	private RadioButton rbStu, rbTea;
	private List<View> views;

	private GetGroupsList getGroupsList;
	/**获取是否为班主任*/
	private HeadMasterDB headMasterDB ;
	/**
	 * Replaced by the list read from HeadMasterDB in onCreate and again on message 1001;
	 * isHeadMaster is true only when it has at least one entry.
	 */
	private ArrayList<HeadMaster> headMasters;
	/**班级信息返回后刷新数据标识*/
	private static final int LOAD_CLASS_QR_COMPLETE = 1;
	/**邀请请求返回后刷新数据标识*/
	private static final int LOAD_INVITE_COMPLETE = 2;

	/**
	 * Each page's strip adapter and grid adapter are built over the same gradeClasslist or
	 * gradeClasslist2 object, so clearing and refilling that list changes both once they are
	 * notified.
	 */
	private RecyclerViewAdapter gradeClassListviewAdapter,gradeClassListviewAdapter2;
	private List<ItemClass> gradeClasslist,gradeClasslist2;
	private List<Object> horizontalList = new ArrayList<Object>(),horizontalList2 = new ArrayList<Object>();
	/**
	 * Index of the selected group in groups or groups2. It also indexes gradeClasslist, because
	 * getGradeClassList builds that list in the same order. After a refresh it is kept only while
	 * it is still in range.
	 */
	private int groupPosition = 0 , groupPosition2 = 0;
	private int myLastVisibleItemPosition = 0 , myLastVisibleItemPosition2 = 0;
	private TextView tvGroupName,tvGroupName2,tv_total,tv_total2;
	private List<GradeClass> groups,groups2;
	private DepartGridViewAdapter departStuGridViewAdapter,departTeaGridViewAdapter;

	/**
	 * Passed to FriendTask, ClassInfoTask and every RequestUtil call made here, together with the
	 * message codes that handlerPacketMsg switches on.
	 */
	private WeakReferenceHandler handler = new WeakReferenceHandler(this);
	private ClassQrGridViewAdapter mAdapter;
	/**班级信息，用于班级二维码*/
	private List<MyClass> tempArray;
	/**班级二维码PopupWindow*/
	private BasePopupWindow popupWindow;

	private TextView txtHint,txtSeeDetails;
	private ImageView imgClose;
	/**
	 * Last dismissal flag read from SPUtils for the shown group. True means the user closed that
	 * group's invite banner, and the banner then stays hidden for it.
	 */
	private boolean isOperated,isOperated2;
	private RelativeLayout relativeLayoutInvite;
	/**
	 * inviteArray holds the student page's invitees and inviteTeaArray the teacher page's.
	 * inviteList is the copy the banner counts and InviteActivity receives, refilled from
	 * whichever of the two matches the current page.
	 */
	private ArrayList<ItemInvite> inviteArray ,inviteTeaArray ;

	/**
	 * Group index of the most recent invite request. LOAD_INVITE_COMPLETE uses it to name the
	 * group in the hint, and checks it against the list size because the groups may have been
	 * reloaded meanwhile.
	 */
	private int mPostiton;
	private UserNeedInvitedDB db;
	private boolean hidden;
	private static final String INVITE_TIME_TEA = "INVITE_TIME_TEA";
	private static final String INVITE_NEW_VERSION = "INVITE_NEW_VERSION";
	/**
	 * time is the date of the last invite fetch stored in SPUtils and currentTime is today's date,
	 * both formatted yyyy-MM-dd, so equal strings mean the fetch already happened today.
	 */
	private String time,currentTime;
	private ArrayList<ItemInvite> inviteList = new ArrayList<ItemInvite>() ;
	/**是否是班主任*/
	private boolean isHeadMaster;
	/** 当天首次进入，需重新请求邀请列表 */
	private boolean isFirst;
	/** 刷新超时，提示服务器或网络异常 */
	private Handler timerHandler = new Handler ()
	{
		// This Handler is created together with the activity, so it posts to the main thread's
		// looper. The toast and spinner changes therefore run on the UI thread even though the
		// TimerTask fires on the Timer's own thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// What 1 comes only from the 30-second TimerTask scheduled in onRefresh, and it
			// arrives only if handlerPacketMsg has not cancelled that timer first.
			if(msg.what == 1)
			{
				Toast.makeText(ContactTeaRoleActivity.this, "服务器或网络异常", Toast.LENGTH_SHORT).show();
				// Only the spinner of the page currently shown is stopped, matching the page whose
				// pull started the refresh.
				if (viewPager.getCurrentItem()==0) {
					mSwipeLayout.setRefreshing(false);
				}else if (viewPager.getCurrentItem()==1) {
					mSwipeLayout2.setRefreshing(false);
				}
			}
		}
	};
	/**
	 * Timer(true) runs its thread as a daemon. A cancelled Timer can never schedule again, which
	 * is why onRefresh replaces it before each schedule.
	 */
	private Timer timer = new Timer(true);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_role_tea);
		// Today's date as text, compared below with the stored date to choose between the local
		// invite cache and a server request.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		currentTime = simpleDateFormat.format(new Date());
		// The key joins role id and role type, so each role keeps its own last-fetch date; the
		// default is an empty string when nothing is stored yet.
		time = (String) SPUtils.get(this, "INVITE_TIME" + RequestUtil.getRoleId() + RequestUtil.getRoleType() + INVITE_TIME_TEA, "");
		db = new UserNeedInvitedDB(ContactTeaRoleActivity.this);
		TopNavigationBar topBar = (TopNavigationBar) findViewById(R.id.topbar);
		topBar.getLeftButton().setVisibility(View.VISIBLE);
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactTeaRoleActivity.this.setResult(RESULT_OK);
				ContactTeaRoleActivity.this.finish();
			}
		});

		// The QR popup needs tempArray, which only initClassQrRequestData's parse listener fills.
		// Until that response arrives, or when it lists no classes, the button shows a toast
		// instead.
		topBar.getRightImageButton().setVisibility(View.VISIBLE);
		topBar.getRightImageButton().setImageResource(R.drawable.ms_icon_class_change_qr);
		topBar.getRightImageButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tempArray == null || tempArray.size() == 0) {
					Toast.makeText(ContactTeaRoleActivity.this,"当前身份暂无班级",Toast.LENGTH_SHORT).show();
				} else {
					initPopuptWindow();
				}
			}
		});
		relativeLayoutContactTeaRole = (RelativeLayout) findViewById(R.id.ly_contacts_role_tea);
		// Both group lists are created once here and afterwards only cleared and refilled, here
		// and in handlerPacketMsg, so every listener captured before a reload still reads the
		// current contents.
		groups = new ArrayList<GradeClass>();
		groups2 = new ArrayList<GradeClass>();

		// The handler is set before queryConcern starts; handlerPacketMsg answers
		// ROSTER_CONCERN_REVICE by rebuilding both pages from the local group store.
		FriendTask.getInstance().setHandler (handler);
		FriendTask.getInstance().queryConcern (true);
		mTopbar = (TopNavigationBar) findViewById(R.id.topbar);
		findViewById(R.id.img_add_stu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent2 = new Intent(ContactTeaRoleActivity.this, AddStuActivity.class);
				startActivity(intent2);
			}
		});
		viewPager = (ViewPager) findViewById(R.id.vPager);
		rbStu = (RadioButton) findViewById(R.id.rb_stu);
		rbTea = (RadioButton) findViewById(R.id.rb_tea);
		imageView = (ImageView) findViewById(R.id.cursor);
		// The cursor view is sized to one step wide and 2 dp high, so its x position alone shows
		// which tab is selected.
		offset = DisplayUtil.getDisplayMetrics().widthPixels / 3;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(offset, DisplayUtil.dip2px(2));
		imageView.setLayoutParams(params);

		// Each tab button carries its page index; clicking it switches pages without animation and
		// recomputes the invite banner for that page.
		rbStu.setOnClickListener(new MyOnClickListener(0));
		rbTea.setOnClickListener(new MyOnClickListener(1));
		// 初始化切换viewpager
		InitViewPager();

		getGroupsList = new GetGroupsListImpl(DataBaseYxtUtil.getmCtx());
		headMasterDB = new HeadMasterDB(DataBaseYxtUtil.getmCtx());
		headMasters = new ArrayList<HeadMaster>();
		headMasters = headMasterDB.getHeadMasterClass();
		// The head-master check runs here and again on message 1001.
		if (headMasters.size() >= 1) {
			isHeadMaster = true;
		} else {
			isHeadMaster = false;
		}

		// groups1 feeds the student page and groups21 the teacher page. Both must be non-null for
		// either list to be replaced, so one null result leaves both lists empty.
		ArrayList<GradeClass> groups1 = getGroupsList.getGroupsList(1, 2);
		ArrayList<GradeClass> groups21 = getGroupsList.getGroupsList(1, 1);
		if (groups1 != null && groups21 != null) {
			groups.clear();
			groups2.clear();
			groups.addAll(groups1);
			groups2.addAll(groups21);
			if (groups.size() > 0) {
				// Resets every group's dismissal flag to false, so a banner closed earlier shows
				// again each time this activity is created. With role id 9, role type 3 and a
				// group named A1, the key is "93A1INVITE_NEW_VERSION".
				for (int j = 0; j < groups.size(); j++) {
					SPUtils.put(this, RequestUtil.getRoleId() + RequestUtil.getRoleType() + groups.get(j).getGradeClass() + INVITE_NEW_VERSION, false);
				}
			}
			if (groups2.size() > 0) {
				for (int j = 0; j < groups2.size(); j++) {
					SPUtils.put(this, RequestUtil.getRoleId() + RequestUtil.getRoleType() + groups2.get(j).getGradeClass() + INVITE_NEW_VERSION, false);
				}
			}
		}
		txtHint = (TextView) findViewById(R.id.txt_hint);
		txtSeeDetails = (TextView) findViewById(R.id.txt_see_details);
		relativeLayoutInvite = (RelativeLayout) findViewById(R.id.rl_invite);
		imgClose = (ImageView) findViewById(R.id.img_close);
		//屏蔽下层触摸事件
		relativeLayoutInvite.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returning true consumes every touch on the banner, so taps on it never reach the
				// list beneath.
				return true;
			}
		});
		//关闭邀请提示
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the dismissal flag for the group shown on the current page, which keeps
				// its banner hidden in all later selections until onCreate resets the flags.
				if (viewPager.getCurrentItem()==0 ){
					SPUtils.put(ContactTeaRoleActivity.this, RequestUtil.getRoleId() + RequestUtil.getRoleType() + groups.get(groupPosition).getGradeClass() + INVITE_NEW_VERSION, true);
				} else if (viewPager.getCurrentItem() == 1) {
					SPUtils.put(ContactTeaRoleActivity.this, RequestUtil.getRoleId() + RequestUtil.getRoleType() + groups2.get(groupPosition2).getGradeClass() + INVITE_NEW_VERSION, true);
				}
				relativeLayoutInvite.setVisibility(View.GONE);
			}
		});
		//跳转到详情
		txtSeeDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started with request code 0; when InviteActivity returns result code 10004,
				// onActivityResult reloads that group's invitees from the database.
				Intent intent = new Intent(ContactTeaRoleActivity.this,InviteActivity.class);
				Bundle bundle = new Bundle();
				if (viewPager.getCurrentItem()==0 ){
					intent.putExtra("isTea", false);
					intent.putExtra("classId", groups.get(groupPosition).getId());
				}else if (viewPager.getCurrentItem()==1) {
					intent.putExtra("isTea", true);
					intent.putExtra("departmentId", groups2.get(groupPosition2).getId());
				}
				// The current inviteList goes along serialized, and isTea with either classId or
				// departmentId tells InviteActivity which page the list came from.
				bundle.putSerializable("inviteArray", inviteList);
				intent.putExtra("isMsg",false);
				intent.putExtras(bundle);
				startActivityForResult (intent, 0) ;
			}
		});
		// 初始化数据
		initDataStu();
		// Both data initializers depend on InitViewPager having run, because they set adapters on
		// the list, strip, grid and footer views it looks up, and on groups and groups2 having
		// been filled just above.
		initDataTea();
		inviteArray = new ArrayList<ItemInvite>();
		inviteTeaArray = new ArrayList<ItemInvite>();
		// tempArray is filled inside the parse listener of this request, not by handlerPacketMsg.
		initClassQrRequestData (LOAD_CLASS_QR_COMPLETE); // 获取班级列表请求服务器
		// 当天已请求过则读取本地邀请列表，否则重新请求服务器
		if (!(time.equals("")) && time.equals(currentTime)){
			// On a cached day only the first student group is checked, matching groupPosition 0 at
			// start. With no groups, inviteArray stays the empty list created above and the banner
			// is hidden.
			isFirst = false;
			if (groups.size() > 0) {
				inviteArray = db.getUserInvites(groups.get(0).getId(), RequestUtil.getRoleId(),RequestUtil.getRoleType());
			}
			inviteList.clear();
			inviteList.addAll(inviteArray);
			//服务器返回的数据为0  不显示页面
			if (inviteList.size() > 0){
				relativeLayoutInvite.setVisibility(View.VISIBLE);
				// The hint is built from the group name and the invitee count, for example a group
				// with 3 cached invitees shows 3 in the sentence.
				txtHint.setText(groups.get(0).getGradeClass() + "还有" + inviteArray.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。");
			}else {
				relativeLayoutInvite.setVisibility(View.GONE);
			}

		}else{
			// isFirst is set only here, so after a first visit of the day every later group
			// selection in this activity re-requests its invite list instead of reading the cache.
			isFirst = true;
			SPUtils.put(ContactTeaRoleActivity.this, "INVITE_TIME" + RequestUtil.getRoleId() + RequestUtil.getRoleType() + INVITE_TIME_TEA, currentTime);
			if (groups.size() > 0) {
				// Clears the stored invitees of group 0 before requesting it, so the new response
				// written in LOAD_INVITE_COMPLETE doesn't mix with older rows.
				db.clearClass(groups.get(0).getId(),RequestUtil.getRoleId(),RequestUtil.getRoleType());
			}
			initInviteListDataRequest(LOAD_INVITE_COMPLETE,0);
		}
	}
	/** 初始化班级信息 */
	public void initClassQrRequestData(int load_msg ) {
		// The request body is a single-quoted JSON-like string carrying only the teacher id.
		String content = "{'teacherId':'" + RequestUtil.getRoleId() + "'}";
		RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener(){
			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception
			{
				JSONArray jsonArray;
				// tokenValid 0代表token无效
				if (jsonObject.has("tokenValid") && "0".equals(jsonObject.getString("tokenValid"))) {
					if (jsonObject.has("state")) {
						String tips = jsonObject.getString("state");
						Toast.makeText(ContactTeaRoleActivity.this, tips, Toast.LENGTH_SHORT).show();
						MyApplication.getInstance().tokenValid();
					}
				} else {
					// Each valid response replaces tempArray with a new list. A response without
					// classInfo leaves it empty, which makes the QR button show its toast.
					tempArray = new ArrayList<MyClass>();
					if (jsonObject.has("classInfo")) {
						jsonArray = jsonObject.getJSONArray("classInfo");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject1 = jsonArray.getJSONObject(i);
							MyClass myClass = new MyClass();
							myClass.setId (jsonObject1.getInt("id"));
							myClass.setCode (jsonObject1.getString("code"));
							myClass.setCourse (jsonObject1.getString("course"));
							myClass.setName (jsonObject1.getString("name"));
							myClass.setIsMaster (jsonObject1.getInt("isMaster"));
							myClass.setStudentCount (jsonObject1.getInt("studentCount"));
							tempArray.add (myClass);
						}
					}
				}
				// Returning null means the parse adds no Bundle of its own; the parsed data lives
				// only in tempArray.
				return null;
			}
		};
		// The signature is the role mobile and the current token joined by an underscore, sent
		// with the token request.
		String strSign = RequestUtil.getRoleMobile(this) + "_" +  MyApplication.getInstance().getToken() ;
		RequestUtil.getRequestDataWithToken(handler, "teacher/class/find", content, "3_0_0", strSign, load_msg, listener);
	}

	/**班级二维码弹出框*/
	public void initPopuptWindow() {

		// The popup object is reused across showings, but its content view and
		// ClassQrGridViewAdapter are rebuilt each time from the current tempArray.
		if (popupWindow == null) {
			popupWindow = new BasePopupWindow(this);
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.ms_popwindow_class_qr_tea, null, false);
		popupWindow.setContentView (view);
		popupWindow.setOutsideTouchable(false);
		/** 设置可以获取焦点 */
		popupWindow.setFocusable(true);
		ImageView imgClose  = (ImageView) view.findViewById(R.id.img_close);
		Button btnSure = (Button) view.findViewById(R.id.btn_sure);
		GridView gridView = (GridView)view.findViewById(R.id.grid_view_class);
		mAdapter = new ClassQrGridViewAdapter(this,tempArray);
		gridView.setAdapter(mAdapter);
		/**点击确认按钮*/
		btnSure.setOnClickListener(new View.OnClickListener (){
			@Override
			public void onClick(View v) {
				// Collects only the classes the adapter's map marks true; their order follows the
				// map's iteration order.
				Map<MyClass,Boolean> myClassMap = mAdapter.getClassMap();
				ArrayList<Object> list = new ArrayList<>();
				for (Map.Entry<MyClass,Boolean> classEntry : myClassMap.entrySet()){
					if (classEntry.getValue()){
						list.add (classEntry.getKey());
					}
				}
				// With nothing selected, a toast is shown and the popup stays open.
				if (list.size() == 0){
					Toast.makeText(ContactTeaRoleActivity.this,"您还未选择班级",Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent ();
				intent.setClass (ContactTeaRoleActivity.this,ClassChangeQRCardActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("itemClassQrList",list);
				intent.putExtras(bundle);
				// The selected classes travel as one serializable list under "itemClassQrList",
				// and the popup closes only after the new activity has been started.
				startActivity (intent);
				if (popupWindow != null ){
					popupWindow.dismiss ();
				}
			}
		});
		/**关闭按钮*/
		imgClose.setOnClickListener(new View.OnClickListener (){
			@Override
			public void onClick(View v ) {
				if (popupWindow != null){
					popupWindow.dismiss ();
				}
			}
		});
		// Shown centered over the root layout of this activity.
		popupWindow.showAtLocation(relativeLayoutContactTeaRole, Gravity.CENTER, 0, 0);
	}

	//    学生
	public void initViewStu ()
	{
		// The layout manager is final so the grid click handler and the scroll listener can both
		// use it, to scroll the strip and to read the last visible position.
		final LinearLayoutManager layoutManager = new LinearLayoutManager (this);
		mSwipeLayout = (SwipeRefreshLayout) fragContactStu.findViewById(R.id.id_swipe_ly);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_blue_dark);
		lyDepartStu = (LinearLayout) fragContactStu.findViewById(R.id.ly_depart);
		departStuGridView = (MyGridView) fragContactStu.findViewById(R.id.gridview);
		imgViewUpStu = (ImageView ) fragContactStu.findViewById(R.id.img_arrow_up);
		imgArrowRight = (ImageView) fragContactStu.findViewById(R.id.img_arrow_right);
		lyDepartStu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping anywhere on the expanded grid panel acts like its up arrow and collapses
				// it.
				imgViewUpStu.performClick();
			}
		});
		departStuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				imgViewUpStu.performClick();
				groupPosition = position;
				getContactList(groups.get(position).getListStu());
				tv_total.setText(String.valueOf(contactList.size()) + "位联系人");
				contacterAdapter.notifyDataSetChanged();
				layoutManager.smoothScrollToPosition(hListView, null, groupPosition);
				gradeClassListviewAdapter.performOnclickItem(groupPosition);
				isOperated  = (boolean) SPUtils.get(ContactTeaRoleActivity.this, RequestUtil.getRoleId() + RequestUtil.getRoleType() + groups.get(position).getGradeClass() + INVITE_NEW_VERSION, false);
				inviteArray = db.getUserInvites(groups.get(position).getId(), RequestUtil.getRoleId(),RequestUtil.getRoleType());
				if (!isOperated ){
					// Not dismissed: when this is the day's first visit or nothing is cached, the
					// cache row is cleared and the server is asked; otherwise the cached count is
					// shown, and an empty cache hides the banner.
					if (isFirst || inviteArray.size() == 0){
						db.clearClass(groups.get(position).getId(),RequestUtil.getRoleId(),RequestUtil.getRoleType());
						initInviteListDataRequest ( LOAD_INVITE_COMPLETE,position);
					}else {
						inviteList.clear();
						inviteList.addAll(inviteArray);
						//服务器返回的数据为0  不显示页面
						if (inviteList.size() > 0){
							relativeLayoutInvite.setVisibility(View.VISIBLE);
							txtHint.setText(groups.get(position).getGradeClass() + "还有" + inviteArray.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。");
						}else {
							relativeLayoutInvite.setVisibility(View.GONE);
						}
					}
				}else{
					relativeLayoutInvite.setVisibility(View.GONE);
				}

			}
		});
		imgViewUpStu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				lyDepartStu.setVisibility(View.GONE);
			}
		});

		hListView = (MyRecyclerView) fragContactStu.findViewById(R.id.hv_grade_list_view);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL );
		hListView.setLayoutManager(layoutManager);


		imgArrowRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				lyDepartStu.setVisibility(View.VISIBLE);
			}
		});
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
				// Any strip scroll shows the right arrow that reopens the grid, and records the
				// last visible strip position.
				int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
				myLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
				if (lastVisibleItemPosition + 1 == gradeClassListviewAdapter.getItemCount()) {
					Log.d("test", "loading executed");

				}          }
		});

		listView = (ListView) fragContactStu.findViewById(R.id.lst_contacter);
		infalter = LayoutInflater.from(this);
		View headerView = infalter.inflate(R.layout.ms_item_contact_list_header, null);
		// The header takes list position 0 and the footer comes after all contacts, which the item
		// click handler must skip.
		listView.addHeaderView(headerView);
		RelativeLayout rlGroupChat = (RelativeLayout) headerView.findViewById(R.id.rl_chatroom);
		tvGroupName = (TextView) headerView.findViewById(R.id.tv_group_name);
		rlGroupChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ContactTeaRoleActivity.this, GroupChatListActivity.class);
				Bundle bundle = new Bundle();
				// Both the class list and the department list are sent serialized;
				// getGradeClassListTea returns null when no department data is stored or it can't
				// be parsed.
				Serializable serializable1 = (Serializable) getGradeClassListStu();
				bundle.putSerializable("GroupClassStu", serializable1);
				Serializable serializable2 = (Serializable) getGradeClassListTea();
				bundle.putSerializable("GroupClassDepart", serializable2);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		View footerView = infalter.inflate(R.layout.ms_item_contact_list_footer, null);
		listView.addFooterView(footerView);
		sidebar = (Sidebar) fragContactStu.findViewById(R.id.sidebar);
		// The sidebar is given the list view so it can move within the list.
		sidebar.setListView(listView);
		tv_total = (TextView) footerView.findViewById(R.id.tv_total);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// 排除头部和尾部
				if (position != 0 && position != contactList.size() + 1) {
					Intent intent = new Intent(ContactTeaRoleActivity.this, NewProfileActivity.class);
					intent.putExtra("AutoId", contactList.get(position - 1).getId());
					startActivity(intent);
				}
			}
		});

	}


	//老师
	public void  initViewTea ()
	{
		// The teacher page builds the same views as the student page, but looks them up inside
		// fragContactTea.
		mSwipeLayout2 = (SwipeRefreshLayout) fragContactTea.findViewById(R.id.id_swipe_ly);
		mSwipeLayout2.setOnRefreshListener(this);
		mSwipeLayout2.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_blue_dark);

		final LinearLayoutManager layoutManager2 = new LinearLayoutManager (this);
		lyDepartTea = (LinearLayout) fragContactTea.findViewById(R.id.ly_depart);
		departTeaGridView = (MyGridView) fragContactTea.findViewById(R.id.gridview);

		imgViewUpTea = (ImageView ) fragContactTea.findViewById(R.id.img_arrow_up);
		hListView2 = (MyRecyclerView) fragContactTea.findViewById(R.id.hv_grade_list_view);
		imgArrowRight2 = (ImageView) fragContactTea.findViewById(R.id.img_arrow_right);
		lyDepartTea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				imgViewUpTea.performClick();
			}
		});
		departTeaGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				imgViewUpTea.performClick();
				groupPosition2 = position;
				getContactList2(groups2.get(position).getListStu());
				tv_total2.setText( String.valueOf(contactList2.size()) + "位联系人");
				contacterAdapter2.notifyDataSetChanged();
				layoutManager2.smoothScrollToPosition(hListView2, null, groupPosition2);
				gradeClassListviewAdapter2.performOnclickItem(groupPosition2);
				isOperated2  = (boolean) SPUtils.get(ContactTeaRoleActivity.this, RequestUtil.getRoleId() + RequestUtil.getRoleType() + groups2.get(position).getGradeClass() + INVITE_NEW_VERSION, false);
				// The same invite logic as the student grid, using groups2, inviteTeaArray and the
				// teacher page's flag.
				inviteTeaArray = db.getUserInvites(groups2.get(position).getId(), RequestUtil.getRoleId(),RequestUtil.getRoleType());
				if (!isOperated2 ){
					if (isFirst || inviteTeaArray.size() == 0){
						db.clearClass(groups2.get(position).getId(),RequestUtil.getRoleId(),RequestUtil.getRoleType());
						initInviteListDataRequest ( LOAD_INVITE_COMPLETE,position);
					}else {
						inviteList.clear();
						inviteList.addAll(inviteTeaArray);
						//服务器返回的数据为0  不显示页面
						if (inviteList.size() > 0){
							relativeLayoutInvite.setVisibility(View.VISIBLE);
							txtHint.setText(groups2.get(position).getGradeClass() + "还有" + inviteTeaArray.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。");
						}else {
							relativeLayoutInvite.setVisibility(View.GONE);
						}
					}
				}else{
					relativeLayoutInvite.setVisibility(View.GONE);
				}
			}
		});
		imgViewUpTea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				lyDepartTea.setVisibility(View.GONE);
			}
		});

		layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL );
		hListView2.setLayoutManager(layoutManager2);
		imgArrowRight2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				lyDepartTea.setVisibility(View.VISIBLE);
			}
		});
		hListView2.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				Log.d("test", "StateChanged = " + newState);
				// Unlike the student strip, the teacher strip also records its last visible
				// position when the scroll state changes.
				myLastVisibleItemPosition2 = layoutManager2.findLastVisibleItemPosition();
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				Log.d("test", "onScrolled");
				imgArrowRight2.setVisibility(View.VISIBLE);
				int lastVisibleItemPosition = layoutManager2.findLastVisibleItemPosition();
				myLastVisibleItemPosition2 = layoutManager2.findLastVisibleItemPosition();
				if (lastVisibleItemPosition + 1 == gradeClassListviewAdapter2.getItemCount()) {
					Log.d("test", "loading executed");
				}
			}
		});
		listView2 = (ListView) fragContactTea.findViewById(R.id.lst_contacter);
		infalter = LayoutInflater.from(this);
		View headerView = infalter.inflate(R.layout.ms_item_contact_list_header, null);
		listView2.addHeaderView(headerView);
		tvGroupName2 = (TextView) headerView.findViewById(R.id.tv_group_name);
		RelativeLayout rlGroupChat = (RelativeLayout) headerView.findViewById(R.id.rl_chatroom);
		rlGroupChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ContactTeaRoleActivity.this, GroupChatListActivity.class);
				Bundle bundle = new Bundle();
				Serializable serializable1 = (Serializable) getGradeClassListStu();
				bundle.putSerializable("GroupClassStu", serializable1);
				Serializable serializable2 = (Serializable) getGradeClassListTea();
				bundle.putSerializable("GroupClassDepart", serializable2);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		View footerView = infalter.inflate(R.layout.ms_item_contact_list_footer, null);
		listView2.addFooterView(footerView);
		sidebar2 = (Sidebar) fragContactTea.findViewById(R.id.sidebar);
		sidebar2.setListView(listView2);
		tv_total2 = (TextView) footerView.findViewById(R.id.tv_total);
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// 排除头部和尾部
				if (position != 0 && position != contactList2.size() + 1) {
					Intent intent = new Intent(ContactTeaRoleActivity.this, NewProfileActivity.class);
					intent.putExtra("AutoId", contactList2.get(position - 1).getId());
					startActivity(intent);
				}
			}
		});

	}
	//老师设置 数据
	public void initDataTea()
	{
		// The strip and grid adapters share gradeClasslist2, and the same list is refilled below.
		gradeClasslist2 = new ArrayList<ItemClass>();
		departTeaGridViewAdapter = new DepartGridViewAdapter(ContactTeaRoleActivity.this,gradeClasslist2);
		departTeaGridView.setAdapter(departTeaGridViewAdapter);

		gradeClassListviewAdapter2 = new RecyclerViewAdapter(ContactTeaRoleActivity.this, gradeClasslist2);
		hListView2.setAdapter(gradeClassListviewAdapter2);
		gradeClassListviewAdapter2.setOnItemClickLitener(new RecyclerViewAdapter.OnItemClickLitener() {//教师
			@Override
			public void onItemClick(View view, int position) {
				// Strip click on the teacher page: the selected group's members become
				// contactList2, and the footer shows the count.
				groupPosition2 = position;
				getContactList2(groups2.get(position).getListStu());
				tv_total2.setText(String.valueOf(contactList2.size()) + "位联系人");
				contacterAdapter2.notifyDataSetChanged();
				isOperated2 = (boolean) SPUtils.get(ContactTeaRoleActivity.this, RequestUtil.getRoleId() + RequestUtil.getRoleType() + groups2.get(position).getGradeClass() + INVITE_NEW_VERSION, false);
				if (groups2.size() > 0) {
					inviteTeaArray = db.getUserInvites(groups2.get(position).getId(), RequestUtil.getRoleId(), RequestUtil.getRoleType());
				}
				if (!isOperated2) {
					// Fetches from the server when this is the day's first visit or the cache is
					// empty; otherwise shows the cached teacher invitees.
					if (isFirst || inviteTeaArray.size() == 0){
						db.clearClass(groups2.get(position).getId(),RequestUtil.getRoleId(),RequestUtil.getRoleType());
						initInviteListDataRequest ( LOAD_INVITE_COMPLETE,position);
					}else {
						inviteList.clear();
						inviteList.addAll(inviteTeaArray);
						//服务器返回的数据为0  不显示页面
						if (inviteList.size() > 0){
							relativeLayoutInvite.setVisibility(View.VISIBLE);
							txtHint.setText(groups2.get(position).getGradeClass() + "还有" + inviteTeaArray.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。");
						}else {
							relativeLayoutInvite.setVisibility(View.GONE);
						}
					}
				}else{
					relativeLayoutInvite.setVisibility(View.GONE);
				}
			}
		});
		contactList2 = new ArrayList<User>();
		contacterAdapter2 = new ContacterAdapter(this, R.layout.ms_item_contact_list, contactList2);
		listView2.setAdapter(contacterAdapter2);

		if(groups2 != null)
		{
			getGradeClassList2();
			if (gradeClasslist2.size() > 0) {
				// The first group is marked checked to match groupPosition2 starting at 0.
				gradeClasslist2.get(0).setChecked(true);
			}
			if(groups2.size() >= 1)
			{
				// Contacts load only when there is at least one group, so an empty list shows a
				// total of 0.
				getContactList2(groups2.get(0).getListStu());
			}
			tv_total2.setText( String.valueOf(contactList2.size()) + "位联系人");
			gradeClassListviewAdapter2.notifyDataSetChanged();
			departTeaGridViewAdapter = new DepartGridViewAdapter(ContactTeaRoleActivity.this, gradeClasslist2);
			contacterAdapter2.notifyDataSetChanged();
		}

		if(getListDepart() != null)
		{
			getListDepart().size();
		}

		rbTea.setText("教师");

	}

	//学生设置 数据
	public void initDataStu()
	{
		// A new list is built and handed to both student-page adapters; handlerPacketMsg later
		// refills this same object.
		gradeClasslist = new ArrayList<ItemClass>();
		departStuGridViewAdapter = new DepartGridViewAdapter(ContactTeaRoleActivity.this,gradeClasslist);
		departStuGridView.setAdapter(departStuGridViewAdapter);
		// 班级列表
		gradeClassListviewAdapter = new RecyclerViewAdapter(ContactTeaRoleActivity.this, gradeClasslist);
		hListView.setAdapter(gradeClassListviewAdapter);
		gradeClassListviewAdapter.setOnItemClickLitener(new RecyclerViewAdapter.OnItemClickLitener() {//学生
			@Override
			public void onItemClick(View view, int position) {

				//点击 获取position groups里面的 STU
				groupPosition = position;
				getContactList(groups.get(position).getListStu());
				tv_total.setText( String.valueOf(contactList.size()) + "位联系人");
				contacterAdapter.notifyDataSetChanged();

				//邀请
				isOperated = (boolean) SPUtils.get(ContactTeaRoleActivity.this, RequestUtil.getRoleId() + RequestUtil.getRoleType() + groups.get(position).getGradeClass() + INVITE_NEW_VERSION, false);
				if (groups.size() > 0) {
					inviteArray = db.getUserInvites(groups.get(position).getId(), RequestUtil.getRoleId(), RequestUtil.getRoleType());
				}
				if (!isOperated) {
					// Fetches from the server when this is the day's first visit or the cache is
					// empty; otherwise shows the cached student invitees.
					if (isFirst || inviteArray.size() == 0) {
						db.clearClass(groups.get(position).getId(), RequestUtil.getRoleId(), RequestUtil.getRoleType());
						initInviteListDataRequest ( LOAD_INVITE_COMPLETE,position);
					} else {
						inviteList.clear();
						inviteList.addAll(inviteArray);
						//服务器返回的数据为0  不显示页面
						if (inviteList.size() > 0) {
							relativeLayoutInvite.setVisibility(View.VISIBLE);
							txtHint.setText(groups.get(position).getGradeClass() + "还有" + inviteArray.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。");
						} else {
							relativeLayoutInvite.setVisibility(View.GONE);
						}
					}
				} else {
					relativeLayoutInvite.setVisibility(View.GONE);
				}
			}
		});
		contactList = new ArrayList<User>();
		contacterAdapter = new ContacterAdapter(this, R.layout.ms_item_contact_list, contactList);
		listView.setAdapter(contacterAdapter);

		if(groups != null)
		{
			getGradeClassList();
			if (gradeClasslist.size() > 0) {
				// Marks the first class as selected in both views, matching groupPosition 0.
				gradeClasslist.get(0).setChecked(true);
			}
			if(groups.size() >= 1)
			{
				getContactList(groups.get(0).getListStu());

			}
			tv_total.setText( String.valueOf(contactList.size()) + "位联系人");
			gradeClassListviewAdapter.notifyDataSetChanged();
			departStuGridViewAdapter = new DepartGridViewAdapter(ContactTeaRoleActivity.this, gradeClasslist);
			contacterAdapter.notifyDataSetChanged();
		}
		rbStu.setText("学生");
	}

	private void InitViewPager() {
		// Both pages inflate the same layout, so each view id is looked up under its own page root
		// to keep the two pages apart.
		fragContactStu = LayoutInflater.from(this).inflate(R.layout.ms_fragment_contacter, null);
		fragContactTea = LayoutInflater.from(this).inflate(R.layout.ms_fragment_contacter, null);
		// Page views are built before they are handed to the adapter, because initDataStu and
		// initDataTea use them right after.
		initViewStu();
		initViewTea();
		views = new ArrayList<View>();
		views.add(fragContactStu);
		views.add(fragContactTea);

		viewPager.setAdapter(new MyViewPagerAdapter(views));
		// Starts on the student page without animation, matching currIndex 0.
		viewPager.setCurrentItem(0, false);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index, false);
			// Page index is read back after switching, so the branch follows the page that is
			// actually shown.
			if (viewPager.getCurrentItem()==0 ){
				// With no groups on the page, the banner is hidden and the method returns before
				// any group is indexed.
				if (groups.size() == 0) {
					relativeLayoutInvite.setVisibility(View.GONE);
					return;
				}
				isOperated = (boolean) SPUtils.get(ContactTeaRoleActivity.this, RequestUtil.getRoleId() + RequestUtil.getRoleType() + groups.get(groupPosition).getGradeClass() + INVITE_NEW_VERSION, false);
				// The student branch reads only the local invite cache.
				if (!isOperated){
					inviteArray = db.getUserInvites(groups.get(groupPosition).getId(), RequestUtil.getRoleId(),RequestUtil.getRoleType());
					inviteList.clear();
					inviteList.addAll(inviteArray);
					//服务器返回的数据为0  不显示页面
					if (inviteList.size() > 0){
						relativeLayoutInvite.setVisibility(View.VISIBLE);
						txtHint.setText(groups.get(groupPosition).getGradeClass() + "还有" + inviteArray.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。");
					}else {
						relativeLayoutInvite.setVisibility(View.GONE);
					}
				}else{
					relativeLayoutInvite.setVisibility(View.GONE);
				}
			}else{
				if (groups2.size() == 0) {
					relativeLayoutInvite.setVisibility(View.GONE);
					return;
				}
				isOperated2 = (boolean) SPUtils.get(ContactTeaRoleActivity.this, RequestUtil.getRoleId() + RequestUtil.getRoleType() + groups2.get(groupPosition2).getGradeClass() + INVITE_NEW_VERSION, false);
				if (!isOperated2){
					// The teacher branch re-requests on the day's first visit instead, and
					// otherwise reads the local cache.
					if (isFirst){
						db.clearClass(groups2.get(groupPosition2).getId(),RequestUtil.getRoleId(),RequestUtil.getRoleType());
						initInviteListDataRequest ( LOAD_INVITE_COMPLETE,groupPosition2);
					}else {
						inviteTeaArray = db.getUserInvites(groups2.get(groupPosition2).getId(), RequestUtil.getRoleId(),RequestUtil.getRoleType());
						inviteList.clear();
						inviteList.addAll(inviteTeaArray);
						//服务器返回的数据为0  不显示页面
						if (inviteList.size() > 0){
							relativeLayoutInvite.setVisibility(View.VISIBLE);
							txtHint.setText(groups2.get(groupPosition2).getGradeClass() + "还有" + inviteTeaArray.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。");
						}else {
							relativeLayoutInvite.setVisibility(View.GONE);
						}
					}
				}else{
					relativeLayoutInvite.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * The two page views are built once and reused, and the adapter only attaches and detaches
	 * them.
	 */
	public class MyViewPagerAdapter extends PagerAdapter{
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the prebuilt view and returns the view itself as the key, which is what lets
			// isViewFromObject use a plain identity comparison.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return  mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
	}
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Animates the cursor's x from the old page's step to the new one's, for example 0 to
			// 360 with a 360-pixel step.
			ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "x",
					offset * currIndex, offset * arg0);
			animator.setDuration(300);
			animator.start();
			currIndex = arg0;

			// Clicking the matching radio button keeps its checked state in sync and reruns the
			// banner logic for the page just swiped to.
			if (arg0 == 0) {
				rbStu.performClick();

			}
			else if (arg0 == 1) {
				rbTea.performClick();
			}

		}
	}

	@Override
	protected void handlerPacketMsg(Message msg) {
		// Handles the message codes used in this class: the roster result, message 1001, and the
		// two request codes passed to RequestUtil.
		switch (msg.what) {
			case HandlerMsg.ROSTER_CONCERN_REVICE:
				if(null == getGroupsList)
				{
					return;
				}
				// Student groups come from getGroupsList(1, 2) and teacher groups from
				// getGroupsList(1, 1), the same sources onCreate uses. A null result leaves that
				// page as it was.
				ArrayList<GradeClass> groupsList = getGroupsList.getGroupsList(1,2);
				ArrayList<GradeClass> groupsList1 = getGroupsList.getGroupsList(1,1);
				if(groupsList != null)
				{
					this.groups.clear();
					this.groups.addAll(groupsList);
					getGradeClassList();
					// The selection survives only while groupPosition is still a valid index.
					// Otherwise no class is marked checked, and the contact list keeps its
					// previous contents.
					if (gradeClasslist.size() > 0 && groupPosition < gradeClasslist.size()) {
						gradeClasslist.get(groupPosition).setChecked(true);
					}
					if(groups.size() >= 1 && groupPosition < groups.size())
					{
						getContactList(groups.get(groupPosition).getListStu());
					}
					tv_total.setText(String.valueOf(contactList.size()) + "位联系人");
					gradeClassListviewAdapter.notifyDataSetChanged();
					departTeaGridViewAdapter = new DepartGridViewAdapter(ContactTeaRoleActivity.this, gradeClasslist2);
					contacterAdapter.notifyDataSetChanged();
				}
				if (groupsList1 != null) {
					this.groups2.clear();
					this.groups2.addAll(groupsList1);
					getGradeClassList2();
					if (gradeClasslist2.size() > 0 && groupPosition2 < gradeClasslist2.size()) {
						gradeClasslist2.get(groupPosition2).setChecked(true);
						if (getListDepart()!=null) {
							getListDepart().size();
						}
					}
					if(groups2.size() >= 1 && groupPosition2 < groups2.size())
					{
						getContactList2(groups2.get(groupPosition2).getListStu());
					}
					tv_total2.setText( String.valueOf(contactList2.size()) + "位联系人");
					gradeClassListviewAdapter2.notifyDataSetChanged();
					departTeaGridViewAdapter.notifyDataSetChanged();
					contacterAdapter2.notifyDataSetChanged();
				}
				Log.i( "ContactTeaRoleActivity", "联系人更新成功！");
				// Class info is queried after each roster update, which leads to message 1001
				// handling below.
				ClassInfoTask.getInstance().setHandler (handler);
				ClassInfoTask.getInstance().queryClassInfo();
				// Stops the spinner of the page shown and cancels the 30-second timeout, so its
				// error toast doesn't appear.
				if (viewPager.getCurrentItem()==0) {
					mSwipeLayout.setRefreshing(false);
				}else if (viewPager.getCurrentItem()==1) {
					mSwipeLayout2.setRefreshing(false);
				}
				timer.cancel ();
				break;

		    case 1001:
                if (headMasterDB == null){
                    return;
                }
                // Reloads the head-master classes and recomputes isHeadMaster from whether any
                // exist.
                headMasters = headMasterDB.getHeadMasterClass();
                if (headMasters.size() >= 1) {
                    isHeadMaster = true;
                } else {
                    isHeadMaster = false;
                }
                Log.i( "ContactTeaRoleActivity", "班主任班级信息获取成功！");
				break;
            case LOAD_CLASS_QR_COMPLETE:             //获取班级列表
				break;
			case LOAD_INVITE_COMPLETE:
				// Builds inviteList from the array that the parse listener in
				// initInviteListDataRequest filled for the page now shown.
				inviteList.clear();
				String strHint = "";
				if (viewPager.getCurrentItem()==0 ){
					for(int j= 0 ;j<inviteArray.size();j++){
						String id = inviteArray.get(j).getId();
						if (!db.getUserInvite(id).equals("")){
							// For student invitees, an invited flag of 1 already stored in the
							// database is copied onto the new entry, so people invited earlier
							// keep that mark.
							if (db.getUserInvite(id).getIsInvited()==1){
								inviteArray.get(j).setIsInvited(db.getUserInvite(id).getIsInvited());
							}
						}
					}
					inviteList.addAll(inviteArray);
					// The hint names the group only if mPostiton is still within range; otherwise
					// strHint stays empty and the banner text is cleared.
					if (mPostiton < groups.size()) {
						strHint = groups.get(mPostiton).getGradeClass() + "还有"  + inviteList.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。";
					}
					if (inviteList == null || inviteList.size() == 0){
						relativeLayoutInvite.setVisibility(View.GONE);
					}else {
						relativeLayoutInvite.setVisibility(View.VISIBLE);
					}
				}else if (viewPager.getCurrentItem()==1){
					inviteList.addAll(inviteTeaArray);
					if (mPostiton < groups2.size()) {
						strHint = groups2.get(mPostiton).getGradeClass() + "还有"  + inviteList.size() + "人未下载优学通客户端，一起使用优学通，学习交流更方便。";
					}
					if (inviteList == null || inviteList.size() == 0){
						relativeLayoutInvite.setVisibility(View.GONE);
					}else {
						relativeLayoutInvite.setVisibility(View.VISIBLE);
					}
				}
				// Whatever list was built is stored through addUserNeedInvited, which later cache
				// reads and onActivityResult depend on.
				db.addUserNeedInvited(inviteList);
				txtHint.setText(strHint);
				break;
		}
	}


	/***
	 * 更新联系人信息
	 */
	@Override
	public void onRefresh()
	{
		// Re-runs the roster query; its reply, or the timeout below, stops the spinner.
		FriendTask.getInstance().queryConcern(true);
		timer.cancel ();
		// Cancels any pending timeout and makes a new Timer, because a cancelled one can't be
		// scheduled again.
		timer = new Timer(true);
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// 服务器或网络异常
				timerHandler.sendEmptyMessage(1);
			}
		};
		// After 30000 ms, that is 30 seconds, with no roster reply, what 1 is posted and
		// timerHandler shows the network error toast.
		timer.schedule(task, 30000);
	}

	/**班级列表*/
	private void getGradeClassList() {
		// Rebuilds the strip and grid items from groups in the same order. Each group id must
		// parse as an integer, since a NumberFormatException from Integer.valueOf is not caught.
		gradeClasslist.clear();
		ItemClass itemClass;
		GradeClass gradeClass;
		for (int j = 0; j < groups.size(); j++) {
			gradeClass = groups.get(j);
			itemClass = new ItemClass();
			itemClass.setId (Integer.valueOf(gradeClass.getId()));
			itemClass.setClassName (gradeClass.getGradeClass());
			gradeClasslist.add(itemClass);
		}
	}

	/** 联系人页面---班级列表 */
	private List<ItemClass> getGradeClassListStu() {
		// The local list hides the field of the same name, so the loop reads this.groups.
		List<ItemClass> groups = new ArrayList<>();
		GradeClass gradeClass;
		ItemClass dept;
		for (int i = 0; i < this.groups.size(); i++) {
			gradeClass = this.groups.get(i);
			dept =new ItemClass();
			dept.setId(Integer.valueOf(gradeClass.getId()));
			dept.setClassName(gradeClass.getGradeClass());
			groups.add(dept);
		}
		return groups;
	}

	/** 联系人页面--部门列表 */
	private List<ItemClass> getGradeClassListTea() {
		// Reads the stored department JSON for the current role. Nothing stored or text that isn't
		// valid JSON makes the parse throw JSONException, and the method then returns null.
		String json = (String) SPUtils.get(MyApplication.getInstance().getApplicationContext(), RoleServ.getInstance().getSoleId() + "department", "");
		JSONArray jsonArray;
		try {
			jsonArray = new JSONObject (json).getJSONArray("lstInfo");
			List<ItemClass> list = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				ItemClass dept = new ItemClass();
				JSONObject object = jsonArray.getJSONObject(i);
				// dcId must be numeric; a NumberFormatException is not caught here.
				dept.setId(Integer.valueOf(object.getString("dcId")));
				dept.setClassName(object.getString("dcNm"));
				list.add(dept);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return  null;
		}
	}

	/**部门列表*/
	private void getGradeClassList2() {
		gradeClasslist2.clear();
		ItemClass itemClass;
		GradeClass gradeClass;
		for (int j = 0; j < groups2.size(); j++) {
			gradeClass = groups2.get(j);
			itemClass = new ItemClass();
			itemClass.setId (Integer.valueOf(gradeClass.getId()));
			itemClass.setClassName (gradeClass.getGradeClass());
			gradeClasslist2.add(itemClass);
		}
	}

	/**班级联系人列表*/
	private void getContactList(List<Student> datas)
	{
		// Clears first, so a null member list leaves the page with no contacts and a total of 0.
		contactList.clear();
		if(datas == null){
			return;
		}

		User user;
		for (int j = 0; j < datas.size(); j++) {
			user = new User();
			user.setId (datas.get(j).getAuto_id());
			user.setUserName(datas.get(j).getFullname());
			user.setNick(datas.get(j).getFullname());
			user.setAvatar (datas.get(j).getImg());

			String headerName = PinyinUtil.cn2FirstSpell(datas.get(j).getFullname());
			user.setHeaderName(headerName);
			// The index letter comes from the first character of the spelling that PinyinUtil
			// produced.
			user.setHeader(getFirstLetter(headerName));

			contactList.add(user);
		}

		// Sorts by headerName with String.compareTo, which compares character codes. An uppercase
		// "Z" therefore sorts before a lowercase "a".
		Collections.sort(contactList, new Comparator<User>() {
			@Override
			public int compare(User lhs, User rhs) {
				return lhs.getHeaderName().compareTo(rhs.getHeaderName());
			}
		});

	}

	/**部门联系人列表*/
	private void getContactList2(List<Student> datas)
	{
		// Same build-and-sort as getContactList, into contactList2 for the teacher page.
		contactList2.clear();
		if(datas == null){
			return;
		}

		User user;
		for (int j = 0; j < datas.size(); j++) {
			user = new User();
			user.setId(datas.get(j).getAuto_id());
			user.setUserName(datas.get(j).getFullname());
			user.setNick(datas.get(j).getFullname());
			user.setAvatar(datas.get(j).getImg());

			String headerName = PinyinUtil.cn2FirstSpell(datas.get(j).getFullname());
			user.setHeaderName(headerName);
			user.setHeader(getFirstLetter(headerName));

			contactList2.add(user);
		}

		Collections.sort(contactList2, new Comparator<User>() {
			@Override
			public int compare(User lhs, User rhs) {
				return lhs.getHeaderName().compareTo(rhs.getHeaderName());
			}
		});

	}

	/**获取首字母*/
	private String getFirstLetter(String pinyin)
	{
		// Returns the first character only when it is an ASCII letter, for example "zhang" gives
		// "z". A null or empty string, or one starting with a digit such as "1ab", gives "#".
		if(pinyin != null && pinyin.length() > 0)
		{
			String firstChar = pinyin.substring(0, 1);
			if(firstChar.matches("[a-zA-Z]"))
			{
				return firstChar;
			}
		}
		return "#" ;
	}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

	public void showAlertMenu(String s, boolean z) {
	}

	/**部门列表*/
	public List<GradeClass> getListDepart(){

		// Same parse as getGradeClassListTea but into GradeClass objects with string ids, and also
		// null when nothing usable is stored.
		String json = (String) SPUtils.get(MyApplication.getInstance().getApplicationContext(), RoleServ.getInstance().getSoleId() + "department", "");
		JSONArray jsonArray;
		try {
			jsonArray = new JSONObject (json).getJSONArray("lstInfo");
			List<GradeClass> list = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				GradeClass dept = new GradeClass();
				JSONObject object = jsonArray.getJSONObject(i);
				dept.setId(object.getString("dcId"));
				dept.setGradeClass(object.getString("dcNm"));
				list.add(dept);
			}

			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return  null;
		}
	}

	/** 初始化邀请列表 */
	public void initInviteListDataRequest(int requestCode,final int position) {
		// Recorded before the early returns, so mPostiton changes even when no request is sent.
		mPostiton = position;
		String content = null;

		// The body carries classId on the student page and departmentId on the teacher page. With
		// no groups on the current page, the method returns without a request.
		if (viewPager.getCurrentItem()==0 ){
			if ( groups == null || groups.size() == 0){
				return;
			}
			content = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','classId':'" + groups.get(position).getId() + "'}";
		}else if (viewPager.getCurrentItem()==1) {
			if (groups2 == null || groups2.size() == 0) {
				return;
			}
			content = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','departmentId':'" + groups2.get(position).getId() + "'}";
		}
		RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse(JSONObject jsonObject) throws Exception {
				JSONArray jsonArray;
				// Each response replaces both arrays, so a reply for one page also empties the
				// other page's array.
				inviteArray = new ArrayList<>();
				inviteTeaArray = new ArrayList<>();
				if (jsonObject.has("listStu")) {
					jsonArray = jsonObject.getJSONArray("listStu");
					for (int i = 0; i < jsonArray.length(); i++) {
						ItemInvite dept = new ItemInvite();
						JSONObject object = jsonArray.getJSONObject(i);
						dept.setReceiver(object.getString("receiver"));
						dept.setMobile(object.getString("mobile"));
						dept.setReceiveId(object.getString("receiveId"));
						// classId is set only when page 0 is shown at parse time, using the
						// position captured in this call.
						if (viewPager.getCurrentItem()==0 ){
							dept.setClassId(groups.get(position).getId());
						}
						dept.setReceiveType("2");
						dept.setIsInvited(0);
						dept.setSendId(RequestUtil.getRoleId());
						dept.setSendType(RequestUtil.getRoleType());
						// The ID joins receiveId, the receive type digit, role id and role type.
						// For example, receiveId 57 from a student with role id 9 and role type 3
						// gives "57293".
						dept.setId(object.getString("receiveId") + "2" + RequestUtil.getRoleId() + RequestUtil.getRoleType());
						inviteArray.add(dept);
					}
				}
				if (jsonObject.has("listTea")) {
					jsonArray = jsonObject.getJSONArray("listTea");
					for (int i = 0; i < jsonArray.length(); i++) {
						ItemInvite dept = new ItemInvite();
						JSONObject object = jsonArray.getJSONObject(i);
						dept.setReceiver(object.getString("receiver"));
						dept.setMobile(object.getString("mobile"));
						dept.setReceiveId(object.getString("receiveId"));
						if (viewPager.getCurrentItem()==1 ) {
							dept.setClassId(groups2.get(position).getId());
						}
						dept.setIsInvited(0);
						dept.setReceiveType("1");
						dept.setSendId(RequestUtil.getRoleId());
						dept.setSendType(RequestUtil.getRoleType());
						dept.setId(object.getString("receiveId") + "1" + RequestUtil.getRoleId() + RequestUtil.getRoleType());
						inviteTeaArray.add(dept);
					}
				}
				return null;
			}
		};
		// Unlike the class request, this one goes through getRequestData without the token
		// signature, and its response is handled as LOAD_INVITE_COMPLETE.
		RequestUtil.getRequestData(handler, "invite/getNeedInvitePerson", content, requestCode, listener);
	}

	/**
	 * 从邀请详情返回后刷新数据！
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 10004 reloads inviteList from the database for the selected group of
		// the current page; the banner text is not rebuilt here.
		switch (resultCode){
		case 10004:
			if (viewPager.getCurrentItem()==0 ){
				inviteArray = db.getUserInvites(groups.get(groupPosition).getId(), RequestUtil.getRoleId(),RequestUtil.getRoleType());
				inviteList.clear();
				inviteList.addAll(inviteArray);
			}else {
				inviteTeaArray = db.getUserInvites(groups2.get(groupPosition2).getId(), RequestUtil.getRoleId(),RequestUtil.getRoleType());
				inviteList.clear();
				inviteList.addAll(inviteTeaArray);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// Sets the same 10005 result as the top bar back button before the default back handling
		// finishes the activity.
		ContactTeaRoleActivity.this.setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public void onFresh() {

	}
}
