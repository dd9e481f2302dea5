/*
 * Lets a user pick message receivers from sectioned lists of classes, students, teachers,
 * departments and chat groups, then returns the picks as comma-joined ID strings and a short
 * summary text in the result intent. onCreate binds views and listeners through initViewStu, then
 * initDataStu reads role flags from the launching intent and fires initListDataRequest, whose
 * parser turns the server JSON into GradeClass sections with Student children. On a successful
 * response the handler adds a my-group section, may add a my-department section from stored
 * preferences, then appends the parsed sections into groups, the list shared with the
 * expandable-list adapter. Selection lives in the checked flags of those objects; reFlashGridView
 * and updateGridViewData rebuild the strip and grid from them, and the confirm button reads them
 * back through the getChoose methods.
 */
package com.zalterix.moments.activity.publish;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.app.activity.contact.onRefreshHorizontal;
import com.app.bean.GradeClass;
import com.app.bean.Student;
import com.app.core.BaseActivity;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.SPUtils;
import com.gartatra.util.ScreenUtils;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.groupchat.Dao.GroupDaoSingleton;
import com.zalterix.moments.activity.groupchat.GroupChat;
import com.zalterix.moments.adapter.ExpListReceiverListAdapter;
import com.zalterix.moments.adapter.ReceiverGridViewAdapter;
import com.zalterix.moments.adapter.ReceiverHorizontalListAdapter;
import com.zalterix.moments.entity.ItemClass;
import com.zalterix.moments.widget.HorizontalListView;
import com.zalterix.moments.widget.MyGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseReceiverActivity extends BaseActivity implements
		OnItemClickListener, OnItemLongClickListener, OnScrollListener,
		OnClickListener, onRefreshHorizontal {

	private ImageView imgArrowRight;
	private HorizontalListView mHlvSimpleList;
	/**
	 * Entries shown in the horizontal strip: a checked section as a GradeClass, or the checked
	 * Student children of an unchecked section; rebuilt by reFlashGridView.
	 */
	private List<Object> horizontalList = new ArrayList<Object>();
	private ReceiverHorizontalListAdapter HLAdapter;
	private ExpandableListView mLvStudent;
	/**
	 * Section list backing the expandable list adapter; index 0 is the my-group section whenever
	 * addMyGroup found at least one group, which getChooseGroup depends on.
	 */
	private List<GradeClass> groups;
	private List<GradeClass> tempGroups;
	private ExpListReceiverListAdapter expListReceiverListAdapter;
	/**
	 * Result extras for the caller; each holds comma-separated IDs except KEY_TEXT, which holds
	 * the display summary.
	 */
	public static final String KEY_CLASSIDS = "KEY_CLASSIDS";
	public static final String KEY_STUIDS = "KEY_STUIDS";
	public static final String KEY_DEPARMENTIDS = "KEY_DEPARMENTIDS";
	public static final String KEY_TEAIDS = "KEY_TEAIDS";
	public static final String KEY_TEXT = "KEY_TEXT";
	public static final String KEY_GROUPIDS = "KEY_GROUPIDS";

	private TopNavigationBar topBar;
	private TextView txtSend;
	private boolean isShowHead;

	private static final int CONTACTER_COMPLETE = 1;
	public static final int RESULT_SUCCESS = 2;

	private LinearLayout lyDepartStu;
	private ImageView imgViewUpStu;
	private MyGridView departStuGridView;
	private ReceiverGridViewAdapter departStuGridViewAdapter;
	/**
	 * Same kind of entries as horizontalList, rebuilt by updateGridViewData for the grid panel
	 * inside lyDepartStu.
	 */
	private List<Object> gridList = new ArrayList<Object>();
	private TextView tvTitle;
	private String isAdmin;// 超级管理员
	private String isGradeAdvisor;// 年级主任
	private String isClassAdvisor;// 班主任

	private PopupWindow popupWindow;

	private boolean isFromPublishHomeWork;
	
	/**
	 * Role flags are compared against the strings "1" and "0"; these two start at "0" but
	 * initDataStu overwrites them, with null when the launching intent lacks the extra.
	 */
	private String isTeacherAdmin = "0";
	private String isMessageAdmin = "0";// 消息管理员
	/**
	 * Popup choice for admins: 0 means department view, 1 means class view. Read both by the
	 * confirm button and by the response parser, so it must be set before a request is sent.
	 */
	private int itemPopPosition = 0;

	private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
	
	@SuppressWarnings("unchecked")
	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		switch (msg.what) {
		// Progress message. initListDataRequest is always called with type CONTACTER_COMPLETE
		// here, so the loading dialog is shown.
		case 100:
			if((int)msg.obj == CONTACTER_COMPLETE){
				RequestUtil.showDialog(this, "正在请求数据...");//加载ProgressDialog
			}
			break;
		case CONTACTER_COMPLETE:
			Bundle data = msg.getData();
			if (data == null) {
				return;
			}
			// The parser sets this flag when the server returns tokenValid "0", so true here means
			// the session token was rejected; the user sees the server state text and the
			// application's tokenValid handling runs.
			if (data.getBoolean("tokenValid", false)) {
				Toast.makeText(this, data.getString("state", "Token 失效，请重新登录"), Toast.LENGTH_SHORT)
						.show();
				MyApplication.getInstance().tokenValid();
				return;
			}
			if ("error".equals(data.getString("result", ""))) {
				Toast.makeText(this, data.getString("state", "获取数据失败"), Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// Order matters: addMyGroup clears groups and puts the group section first (only when
			// at least one group exists), then the department section follows, then the parsed
			// sections are appended after them.
			addMyGroup();
			// The my-department section is skipped for admins and teacher admins, who get
			// department sections from the server response in the department view.
			if (!"1".equals(isAdmin)&&!"1".equals(isTeacherAdmin)) {
				addMyDepartment();
			}

			// The parser stored an ArrayList under "List"; an empty or missing list leaves only
			// the locally added sections.
			List<GradeClass> listRet = (List<GradeClass>) data.get("List");
			if (listRet != null && listRet.size() > 0) {
				groups.addAll(listRet);
			}
			expListReceiverListAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_contacter);
		topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topBar.getRightButton().setText("确定");
		topBar.getRightButton().setVisibility(View.VISIBLE);
		topBar.getLeftButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topBar.getRightButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ID strings depend on role and popup view: admins in class view and grade
				// advisors or message admins fold their selected my-classroom classes and grade
				// children into KEY_CLASSIDS; admins in department view send section IDs as
				// departments and children as teachers; everyone else sends class, student and
				// department IDs.
				String strGroup = getChooseGroup();
				String strClass = "";
				String strStu = "";
				String strMyClassroomStu = "";
				String strDepartment = "";
				String strText = "";
				String strTea = "";
				if (("1".equals(isAdmin)&&itemPopPosition==1)
						|| ("1".equals(isTeacherAdmin)&&itemPopPosition==1)) {
					strMyClassroomStu = getChooseGradeClass();
					strText = getChooseGradeText();// 班级+学生
					// Example: classroom section "3" checked and grade children "7,8" picked gives
					// strClass "3,7,8"; strMyClassroomStu itself is not put in the intent, only
					// merged here.
					strClass = addMyClassRoomClassResult(strMyClassroomStu);
					strStu = getChooseMyClassRoomStu();
				} else if (("1".equals(isAdmin)&&itemPopPosition==0)
						|| ("1".equals(isTeacherAdmin)&&itemPopPosition==0)) {
					strDepartment = getChooseClass();
					strTea = getChooseStu();
					strText = getChooseText();
				} else if ("1".equals(isGradeAdvisor)
						|| "1".equals(isMessageAdmin)) { // 年级管理员或消息管理员
					strMyClassroomStu = getChooseGradeClass();
					strText = getChooseGradeText();
					strDepartment = getChooseMyDepartment();
					strClass = addMyClassRoomClassResult(strMyClassroomStu);
					strStu = getChooseMyClassRoomStu();
				} else {
					strClass = getChooseClass();
					strStu = getChooseStu();
					strText = getChooseText();
					strDepartment = getChooseMyDepartment();
				}
				// Every collected ID string empty means nothing sendable was picked, so a toast
				// asks for a receiver and the activity stays open; strText is not part of this
				// test.
				if (strGroup.length() == 0 && strClass.length() == 0
						&& strStu.length() == 0 && strMyClassroomStu.length() == 0&& strDepartment.length() == 0&&strTea.length() == 0) {
					Toast.makeText(getApplicationContext(), "请选择接收人",
							Toast.LENGTH_SHORT).show();
				} else {

					Intent intent = new Intent();

					intent.putExtra(KEY_CLASSIDS, strClass);
					intent.putExtra(KEY_STUIDS, strStu );
					intent.putExtra(KEY_DEPARMENTIDS, strDepartment);
					intent.putExtra(KEY_TEAIDS, strTea);
					intent.putExtra(KEY_TEXT, strText);
					intent.putExtra(KEY_GROUPIDS, getChooseGroup());

					// Returns to the caller with RESULT_OK and the extras above.
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		// initViewStu must run first: initDataStu uses tvTitle, mLvStudent and mHlvSimpleList, and
		// its reFlashGridView call needs imgArrowRight and lyDepartStu.
		initViewStu();
		initDataStu();
	}

	public void initViewStu() {


		lyDepartStu = (LinearLayout) findViewById(R.id.ly_depart);
		departStuGridView = (MyGridView) findViewById(R.id.gridview);
		imgViewUpStu = (ImageView) findViewById(R.id.img_arrow_up);

		mLvStudent = (ExpandableListView) findViewById(R.id.ex_listview);
		tvTitle = (TextView) findViewById(R.id.tv_receiver_title);

		 // Removes the default expand arrow from sections.
		 mLvStudent.setGroupIndicator(null);
		mHlvSimpleList = (HorizontalListView) findViewById(R.id.hlvCustomListWithDividerAndFadingEdge);

		mLvStudent.setOnScrollListener(this);

		mHlvSimpleList
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Tapping a strip entry toggles it: a section is flipped together with
						// each of its children, a student on its own. changeChecked flips each
						// child's own flag, so children follow the section only if they matched
						// its state before.
						Object obj = horizontalList.get(position);
						if (obj instanceof GradeClass) {
							GradeClass gc = (GradeClass) obj;
							gc.changeChecked();
							List<Student> listStu = gc.getListStu();
							for (Student item : listStu) {
								item.changeChecked();
							}
						} else if (obj instanceof Student) {
							Student stu = (Student) obj;
							stu.changeChecked();
						}
						// Both views are refreshed from the same flags: the adapter redraws the
						// list, reFlashGridView rebuilds the strip and the count on the confirm
						// button.
						expListReceiverListAdapter.notifyDataSetChanged();
						reFlashGridView();
					}
				});
		tvTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupWindow(v);
			}
		});
		lyDepartStu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the panel background or the up arrow only hides the panel; selection is
				// unchanged.
				lyDepartStu.setVisibility(View.GONE);

			}
		});
		imgViewUpStu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				lyDepartStu.setVisibility(View.GONE);

			}
		});
		departStuGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object obj = horizontalList.get(position);
				if (obj instanceof GradeClass) {
					GradeClass gc = (GradeClass) obj;
					gc.changeChecked();
					List<Student> listStu = gc.getListStu();
					for (Student item : listStu) {
						item.changeChecked();
					}
				} else if (obj instanceof Student) {
					Student stu = (Student) obj;
					stu.changeChecked();
				}
				expListReceiverListAdapter.notifyDataSetChanged();
				reFlashGridView();
				// After toggling, the grid list is rebuilt too so the open panel reflects the new
				// flags.
				updateGridViewData();

			}

		});

		imgArrowRight = (ImageView) findViewById(R.id.img_arrow_right);
		imgArrowRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Grid data is rebuilt just before the panel is shown, since updateGridViewData
				// runs only here and on grid clicks.
				updateGridViewData();
				lyDepartStu.setVisibility(View.VISIBLE);
			}
		});

	}

	public void reFlashGridView() {
		// A checked section enters the strip as one entry and hides its children; an unchecked
		// section contributes each checked child. Example: section A checked with 30 students and
		// section B unchecked with students X and Y checked gives three entries: A, X, Y.
		horizontalList.clear();

		for (int i = 0; i < groups.size(); i++) {

			GradeClass csr = (GradeClass) groups.get(i);
			if (csr.getChecked() == true) {
				horizontalList.add(csr);
			} else {
				List<Student> listStu = csr.getListStu();
				for (int j = 0; j < listStu.size(); j++) {
					Student student = listStu.get(j);
					if (student.getChecked() == true) {
						horizontalList.add(student);
					}
				}
			}
		}
		HLAdapter.notifyDataSetChanged();
		updateConrimText();
	}

	private void updateConrimText() {
		int size = 0;
		for (int i = 0; i < groups.size(); i++) {
			GradeClass csr = (GradeClass) groups.get(i);
			if (csr.getChecked() == true) {
				// A checked section counts all its children regardless of their own flags.
				// Continuing the strip example: 30 + 2 = 32, so the button reads "确定(32)" in green
				// and the arrow to the grid panel appears.
				size += csr.getListStu().size();
			} else {
				List<Student> listStu = csr.getListStu();
				for (int j = 0; j < listStu.size(); j++) {
					Student student = listStu.get(j);
					if (student.getChecked() == true) {
						size++;
					}
				}
			}
		}
		if (size != 0) {
			imgArrowRight.setVisibility(View.VISIBLE);
			topBar.getRightButton().setText("确定" + "(" + size + ")");
			change(R.color.txt_green);
		} else {
			imgArrowRight.setVisibility(View.GONE);
			topBar.getRightButton().setText("确定");
			change(R.color.top_right_button_gray);
			lyDepartStu.setVisibility(View.GONE);
		}
	}

	public void initDataStu() {
		// Homework publishing forces every role flag to "0", so the screen behaves as for a plain
		// teacher and the request goes to the class/findTeaching endpoint.
		isFromPublishHomeWork = getIntent().getBooleanExtra("isFromPublishHomeWork", false);

		if(!isFromPublishHomeWork){
			isAdmin = getIntent().getStringExtra("isAdmin");
			isGradeAdvisor = getIntent().getStringExtra("isGradeAdvisor");
			isClassAdvisor = getIntent().getStringExtra("isClassAdvisor");
			isTeacherAdmin = getIntent().getStringExtra("isTeacherAdmin");
			isMessageAdmin = getIntent().getStringExtra("isMessageAdmin");
		}else{
			isAdmin = "0";
		    isGradeAdvisor = "0";
		    isClassAdvisor = "0";
			isTeacherAdmin="0";
			isMessageAdmin = "0";
		}
		// Only an explicit "0" for both flags hides the view switcher; a missing extra leaves the
		// flag null, which falls into the else branch and shows the switcher with an empty top
		// title.
		if ("0".equals(isAdmin)&&"0".equals(isTeacherAdmin)) {
			tvTitle.setVisibility(View.GONE);
			topBar.getTitleTextView().setText("发送到");
		} else {
			tvTitle.setVisibility(View.VISIBLE);
			topBar.getTitleTextView().setText("");
		}

		groups = new ArrayList<GradeClass>();
		if (groups != null) {
			expListReceiverListAdapter = new ExpListReceiverListAdapter(this,
					groups, ChooseReceiverActivity.this);
			// The adapter also receives this activity, and the list's child clicks go straight to
			// the adapter.
			mLvStudent.setAdapter(expListReceiverListAdapter);
			mLvStudent.setOnChildClickListener(expListReceiverListAdapter);
		}
		if (horizontalList != null) {
			HLAdapter = new ReceiverHorizontalListAdapter(this, horizontalList);

		}

		mHlvSimpleList.setAdapter(HLAdapter);
		// Runs once with empty groups to set the zero-selection state of the strip and confirm
		// button.
		reFlashGridView();

		departStuGridViewAdapter = new ReceiverGridViewAdapter(this, gridList);
		departStuGridView.setAdapter(departStuGridViewAdapter);
		// Avatars are turned on here only for a grade advisor or message admin holding none of the
		// other three roles.
		if (("1".equals(isGradeAdvisor) || "1".equals(isMessageAdmin))
				&& "0".equals(isAdmin) && "0".equals(isTeacherAdmin)
				&& "0".equals(isClassAdvisor)) // 是否显示图标
			expListReceiverListAdapter.setShowAvartar(true);
		
		  // Sent last, after both adapters exist, since the response handler appends to groups and
		  // notifies expListReceiverListAdapter.
		  initListDataRequest(CONTACTER_COMPLETE);
	}

	@Override
	public void onFresh() {
		reFlashGridView();
	}

	/**
	 * Returns IDs of checked sections, skipping my-group, my-department and my-classroom sections,
	 * joined by commas with the trailing comma cut. Example: checked sections "12" and "15" give
	 * "12,15"; none gives "".
	 */
	private String getChooseClass() {
		String strClass = "";
		for (int i = 0; i < groups.size(); i++) {
			GradeClass csr = groups.get(i);
			if (csr.getChecked() == true) {
				if (csr.isMyGroup()||csr.isMyDepartment()||csr.isMyClassroom())
					continue;
				strClass += csr.getId() + ",";
			} else {
				List<Student> listStu = csr.getListStu();
				for (int j = 0; j < listStu.size(); j++) {
					Student student = listStu.get(j);
					if (student.getChecked() == true) {
					}
				}
			}
		}
		if (strClass.length() != 0)
			strClass = strClass.substring(0, strClass.length() - 1);
		return strClass;
	}

	/**
	 * IDs of checked children inside unchecked sections, leaving out group, department and
	 * classroom entries; children of a checked section are left out, its section ID being the one
	 * getChooseClass returns.
	 */
	private String getChooseStu() {
		String strStu = "";
		for (int i = 0; i < groups.size(); i++) {
			GradeClass csr = groups.get(i);
			if (csr.getChecked() == true) {
			} else {
				List<Student> listStu = csr.getListStu();
				for (int j = 0; j < listStu.size(); j++) {
					Student student = listStu.get(j);
					if (student.getChecked() == true) {
						if (student.isGroup())
							continue;
						if(student.isMyDepartment()||student.isMyClassroom())
							continue;
						strStu += student.getId() + ",";
					}
				}
			}
		}

		if (strStu.length() != 0)
			strStu = strStu.substring(0, strStu.length() - 1);
		return strStu;
	}

	/**
	 * 获取我的班级的多选班级
	 * @return
	 */
	private String getChooseMyClassRoomClass() {
		// IDs of checked my-classroom sections only, comma-joined; addMyClassRoomClassResult
		// merges them into the class list.
		String strClass = "";
		for (int i = 0; i < groups.size(); i++) {
			GradeClass csr = groups.get(i);
			if (csr.getChecked() == true ) {
				if (csr.isMyClassroom())
					strClass += csr.getId() + ",";
			} else {
				List<Student> listStu = csr.getListStu();
				for (int j = 0; j < listStu.size(); j++) {
					Student student = listStu.get(j);
					if (student.getChecked() == true) {
					}
				}
			}
		}

		if (strClass.length() != 0)
			strClass = strClass.substring(0, strClass.length() - 1);
		return strClass;
	}

	/**
	 * 获取我的班级的多选学生
	 * @return
	 */
	private String getChooseMyClassRoomStu() {
		// IDs of checked children flagged as my-classroom, taken only from sections that are not
		// themselves checked.
		String strStu = "";
		for (int i = 0; i < groups.size(); i++) {
			GradeClass csr = groups.get(i);
			if (csr.getChecked() == true) {
			} else {
				List<Student> listStu = csr.getListStu();
				for (int j = 0; j < listStu.size(); j++) {
					Student student = listStu.get(j);
					if (student.getChecked() == true) {
						if (student.isMyClassroom()) {
							strStu += student.getId() + ",";
						}
					}
				}
			}
		}

		if (strStu.length() != 0)
			strStu = strStu.substring(0, strStu.length() - 1);
		return strStu;
	}

	/**
	 * Only groups.get(0) is searched, relying on addMyGroup placing the group section first; the
	 * section's own checked flag is not read, only its children's.
	 */
	private String getChooseGroup() {
		String strGroup = "";
		if (groups != null && groups.size() > 0 && groups.get(0).isMyGroup()) {
			List<Student> listStu = groups.get(0).getListStu();
			for (Student student : listStu) {
				if (student.getChecked() == true && student.isGroup()) {
					strGroup += student.getId() + ",";
				}
			}
		}

		if (strGroup.length() != 0)
			strGroup = strGroup.substring(0, strGroup.length() - 1);
		return strGroup;
	}

	/**
	 * 得到我的部门的多选
	 * @return
	 */
	private String getChooseMyDepartment() {
		// Only the first my-department section is read, through the break; its checked children
		// give the department IDs.
		String strGroup = "";
		if (groups != null && groups.size() > 0) {
			for (GradeClass gradeClass : groups) {
				if (gradeClass.isMyDepartment()) {
					List<Student> listStu = gradeClass.getListStu();
					for (Student student : listStu) {
						if (student.getChecked() == true
								&& student.isMyDepartment()) {
							strGroup += student.getId() + ",";
						}
					}
					break;
				}
			}
		}

		if (strGroup.length() != 0)
			strGroup = strGroup.substring(0, strGroup.length() - 1);
		return strGroup;
	}

	/**
	 * 获取年级下面的班级和学生的选择
	 * @return
	 */
	private String getChooseGradeClass() {
		// For a checked ordinary section this collects its checked children, not its own ID, so
		// picking a grade yields the IDs of its chosen classes; unchecked sections contribute
		// their checked ordinary children as in getChooseStu.
		String strStu = "";
		for (int i = 0; i < groups.size(); i++) {
			GradeClass csr = groups.get(i);
			if (csr.getChecked() == true) {
				if (csr.isMyGroup()||csr.isMyDepartment()||csr.isMyClassroom())
					continue;
				List<Student> listStu = csr.getListStu();
				for (Student student : listStu) {
					if (student.getChecked() == true) {
						strStu += student.getId() + ",";
					}
				}
			} else {
				List<Student> listStu = csr.getListStu();
				for (int j = 0; j < listStu.size(); j++) {
					Student student = listStu.get(j);
					if (student.getChecked() == true) {
						if (student.isGroup())
							continue;
						if (student.isMyDepartment()||student.isMyClassroom())
							continue;
						strStu += student.getId() + ",";
					}
				}
			}
		}

		if (strStu.length() != 0)
			strStu = strStu.substring(0, strStu.length() - 1);
		return strStu;
	}

	/**
	 * Builds the summary: section names are added while fewer than two sections are named, student
	 * names only while sections plus students named stay below two, separated by "、". Example:
	 * students A, B, C checked gives "A、B等"; exactly A and B gives "A、B"; one checked section S
	 * gives "S等".
	 */
	private String getChooseText() {
		String strText = "";
		int count = 0;
		int sum = 0;
		int nameCount = 0;

		for (int i = 0; i < groups.size(); i++) {
			GradeClass csr = groups.get(i);
			if (csr.getChecked() == true) {
				// sum counts every receiver the way updateConrimText does, and decides the "等"
				// suffix when only students were picked.
				sum += csr.getListStu().size();
				if (count < 2) {
					count++;
					strText = strText + csr.getGradeClass() + "、";
				}
			} else {
				List<Student> listStu = csr.getListStu();
				for (int j = 0; j < listStu.size(); j++) {
					Student student = listStu.get(j);
					if (student.getChecked() == true) {
						sum++;
						if ((count + nameCount) < 2) {
							nameCount++;
							strText = strText + student.getFullname() + "、";
						}
					}
				}
			}
		}
		if (strText.length() != 0)
			strText = strText.substring(0, strText.length() - 1);
		// Any named section adds "等"; with only students it is added once more than two were
		// picked.
		if (count == 0 && sum > 2) {
			strText = strText + "等";
		} else if (count != 0) {
			strText = strText + "等";
		}

		return strText;
	}

	/**
	 * Same rules and result as getChooseText; used for class-view and grade-advisor selections.
	 */
	private String getChooseGradeText() {
		String strText = "";
		int count = 0;
		int sum = 0;
		int nameCount = 0;

		for (int i = 0; i < groups.size(); i++) {
			GradeClass csr = groups.get(i);
			if (csr.getChecked() == true) {
				sum += csr.getListStu().size();
				if (count < 2) {
					count++;
					strText = strText + csr.getGradeClass() + "、";
				}
			} else {
				List<Student> listStu = csr.getListStu();
				for (int j = 0; j < listStu.size(); j++) {
					Student student = listStu.get(j);
					if (student.getChecked() == true) {
						sum++;
						if ((count + nameCount) < 2) {
							nameCount++;
							strText = strText + student.getFullname() + "、";
						}
					}
				}
			}
		}
		if (strText.length() != 0)
			strText = strText.substring(0, strText.length() - 1);
		if (count == 0 && sum > 2) {
			strText = strText + "等";
		} else if (count != 0) {
			strText = strText + "等";
		}

		return strText;
	}

	/**
	 * 
	 * Function:初始化列表数据
	 * 
	 */

	public void initListDataRequest(final int type) {
		
		// Filled inside the parser and handed back through the Bundle under "List".
		final List<GradeClass> listRet = new ArrayList<GradeClass>();
		
		String data = "";
		if (!isFromPublishHomeWork) {
		     // The request body is JSON-like text with single-quoted keys and values, carrying the
		     // role ID and type, or only the teacher ID when publishing homework.
		     data = "{" + "'roleId':" + "'" + RequestUtil.getRoleId() + "'," + "'roleType':"
				+ "'" + RequestUtil.getRoleType() + "'" + "}";
		} else {
			data = "{" +"'teacherId':" + "'" + RequestUtil.getRoleId() + "'" + "}";
		}

		RequestUtil.ParseJsonInterfaceListener onParseJsonInterfanceListener = new RequestUtil.ParseJsonInterfaceListener() {

			@Override
			public Bundle onParse(JSONObject rootJson) throws Exception {
				Bundle bundle = new Bundle();
				// tokenValid "0" from the server marks a rejected token; the bundle flag named
				// tokenValid is then set true and parsing stops.
				if (rootJson.has("tokenValid")
						&& "0".equals(rootJson.getString("tokenValid"))) {
					bundle.putBoolean("tokenValid", true);
					if (rootJson.has("state")) {
						bundle.putString("state", rootJson.getString("state"));
					}
					return bundle;
				}
				// getString throws JSONException when "result" is absent, so every response past
				// the token check must carry that key.
				if ("error".equals(rootJson.getString("result"))) {
					bundle.putString("result", "error");
					if (rootJson.has("state")) {
						bundle.putString("state", rootJson.getString("state"));
					}
					return bundle;
				}

				// These name the JSON keys read below; which arrays are read depends on the role
				// flags and, for admins, on itemPopPosition.
				String gradeClassKey = "";
				String studentKey = "";
				// 我的班级下学生列表的字段名
				String classroomStudentKey = "";
				JSONArray departmentsArray=null;
				JSONArray gradeClassArray = null;
				JSONArray studentArray = null;
				
				
				// Teacher admins and admins follow one rule: department view reads "departments"
				// with "teachers" children, class view reads "grades" with "classes" children plus
				// "classes" with "students" children as my-classroom sections.
				if("1".equals(isTeacherAdmin)){
					if(itemPopPosition==0){//部门
						if (rootJson.has("departments")) {
							departmentsArray = rootJson.getJSONArray("departments");
							studentKey = "teachers";
						}
					}else{//班级详情
					
				    if (rootJson.has("grades")) {
					gradeClassKey = "grades";
					studentKey = "classes";
					gradeClassArray = rootJson.getJSONArray(gradeClassKey);
				}
				    if (rootJson.has("classes")) {
					classroomStudentKey = "students";
					studentArray = rootJson.getJSONArray("classes");
				}
				}
					
				} else if(!"1".equals(isAdmin)){
					// Message admins and grade advisors get the grades-and-classes layout; other
					// users get only classes with their students, or "classInfo" when publishing
					// homework and "classes" is absent.
					if("1".equals(isMessageAdmin)){
					    if (rootJson.has("grades")) {
						gradeClassKey = "grades";
						studentKey = "classes";
						gradeClassArray = rootJson.getJSONArray(gradeClassKey);
					}
					    if (rootJson.has("classes")) {
						classroomStudentKey = "students";
						studentArray = rootJson.getJSONArray("classes");
					}
					}else if("1".equals(isGradeAdvisor)){
					    if (rootJson.has("grades")) {
						gradeClassKey = "grades";
						studentKey = "classes";
						gradeClassArray = rootJson.getJSONArray(gradeClassKey);
					}
					    if (rootJson.has("classes")) {
						classroomStudentKey = "students";
						studentArray = rootJson.getJSONArray("classes");
					}
					}else{
				if (rootJson.has("classes")) {
					gradeClassKey = "";
					studentKey = "students";
					gradeClassArray = rootJson.getJSONArray("classes");
				} else if(isFromPublishHomeWork && rootJson.has("classInfo")){
					gradeClassKey = "";
					studentKey = "students";
					gradeClassArray = rootJson.getJSONArray("classInfo");
				}
					}
			}else{
				if(itemPopPosition==0){
					if (rootJson.has("departments")) {
						departmentsArray = rootJson.getJSONArray("departments");
						studentKey = "teachers";
					}
				}else{
			    if (rootJson.has("grades")) {
				gradeClassKey = "grades";
				studentKey = "classes";
				gradeClassArray = rootJson.getJSONArray(gradeClassKey);
			}
			    if (rootJson.has("classes")) {
				classroomStudentKey = "students";
				studentArray = rootJson.getJSONArray("classes");
			}
			}
			}

				// My-classroom sections are built first, so they precede department and grade
				// sections in listRet and then in groups.
				if(studentArray !=null){
					for (int j = 0; j < studentArray.length(); j++) {
						JSONObject object = studentArray.getJSONObject(j);
						GradeClass gradeClass = new GradeClass();
						gradeClass.setId(object.getString("id"));
						gradeClass.setGradeClass(object.getString("name"));
						gradeClass.setMyClassroom((true));//我的班级
						JSONArray array = object.getJSONArray(classroomStudentKey);
						ArrayList<Student> listStu = new ArrayList<Student>();
						
						for (int i = 0; i < array.length(); i++) {
							object = array.getJSONObject(i);
							Student student = new Student();
							student.setId(object.getString("id"));
							student.setFullname(object.getString("name"));
							student.setMyClassroom(true);
							// Avatar and phone are copied only when the entry has both keys.
							if (object.has("head") && object.has("mobile")) {
								student.setImg(object.getString("head"));
								student.setPhoneNumber(object.getString("mobile"));
							}
							listStu.add(student);
						}
						
						gradeClass.setListStu(listStu);
						listRet.add(gradeClass);
					}
				}
				
				if (departmentsArray != null) {
					  for (int j = 0; j < departmentsArray.length(); j++) {
								JSONObject jsonObject = departmentsArray.getJSONObject(j);
								
								GradeClass gradeClass = new GradeClass();
								gradeClass.setId(jsonObject.getString("id"));
								gradeClass.setGradeClass(jsonObject.getString("name"));
								// In the branches that fill departmentsArray, gradeClassKey stays
								// empty, so department sections are not marked as group classes;
								// their children use the "teachers" key and so keep head and
								// mobile.
								if (gradeClassKey.equals("grades")) {
									gradeClass.setGoupClass(true);
								}
								JSONArray array = jsonObject.getJSONArray(studentKey);
								ArrayList<Student> listStu = new ArrayList<Student>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									Student student = new Student();
									student.setId(object.getString("id"));
									student.setFullname(object.getString("name"));
									
									if (!studentKey.endsWith("classes")) {
										if (object.has("head") && object.has("mobile")) {
											student.setImg(object.getString("head"));
											student.setPhoneNumber(object
													.getString("mobile"));
										}
									}
									if (studentKey.equals("classes")) {
										student.setGoupClass(true);
									}
									listStu.add(student);
								}
								gradeClass.setListStu(listStu);
								listRet.add(gradeClass);
							}
				}
				if(gradeClassArray !=null){
				for (int j = 0; j < gradeClassArray.length(); j++) {
					JSONObject jsonObject = gradeClassArray.getJSONObject(j);
					
					GradeClass gradeClass = new GradeClass();
					gradeClass.setId(jsonObject.getString("id"));
					gradeClass.setGradeClass(jsonObject.getString("name"));
					// Grade sections are marked as group classes, and so are their class children
					// below; class children get no head or mobile.
					if (gradeClassKey.equals("grades")) {
						gradeClass.setGoupClass(true);
					}
					JSONArray array = jsonObject.getJSONArray(studentKey);
					ArrayList<Student> listStu = new ArrayList<Student>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						Student student = new Student();
						student.setId(object.getString("id"));
						student.setFullname(object.getString("name"));
						
						if (!studentKey.endsWith("classes")) {
							if (object.has("head") && object.has("mobile")) {
								student.setImg(object.getString("head"));
								student.setPhoneNumber(object
										.getString("mobile"));
							}
						}
						if (studentKey.equals("classes")) {
							student.setGoupClass(true);
						}
						listStu.add(student);
					}
					gradeClass.setListStu(listStu);
					listRet.add(gradeClass);
				}
				}
				// The concrete type is ArrayList, which is Serializable, so the cast holds.
				bundle.putSerializable("List", (Serializable) listRet);
				return bundle;
			}

		};
		// Normal mode posts to notice/reciever/find with "3_0_0"; homework mode posts to
		// class/findTeaching with "2_0_0". Both join the role mobile and the token with "_".
		if(!isFromPublishHomeWork){
String roleMobile = RequestUtil.getRoleMobile(this) + "_"
		+ MyApplication.getInstance().getToken();
RequestUtil.getRequestDataWithToken(weakRequestHandler, "notice/reciever/find", data,
		"3_0_0", roleMobile, type, onParseJsonInterfanceListener);
		}else{
			String roleMobile = RequestUtil.getRoleMobile(MyApplication.getInstance()) + "_"
					+ MyApplication.getInstance().getToken();
		RequestUtil.getRequestDataWithToken(weakRequestHandler, "class/findTeaching", data,
				"2_0_0", roleMobile, type, onParseJsonInterfanceListener);
			
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Registered on the expandable list in initViewStu; takes no action.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the section list when the activity is destroyed.
		groups.clear();
	}

	@Override
	public void onClick(View v) {

	}


	public void change(int i) {
		// Loads a color state list resource for the confirm button text; updateConrimText passes
		// green when something is picked and gray when not.
		ColorStateList csl = getResources().getColorStateList(i);
		topBar.getRightButton().setTextColor(csl);
	}

	private void updateGridViewData() {
		// Same walk as reFlashGridView: checked sections as one entry, otherwise their checked
		// children.
		gridList.clear();
		for (int i = 0; i < groups.size(); i++) {
			GradeClass gradeClass = groups.get(i);
			if (gradeClass.getChecked() == true) {
				gridList.add(gradeClass);
			} else {
				for (Student student : gradeClass.getListStu()) {
					if (student.getChecked() == true) {
						gridList.add(student);
					}
				}
			}
		}
		departStuGridViewAdapter.notifyDataSetChanged();
	}

	private void showPopupWindow(View v){
		// Index 0 is department and 1 is class, matching itemPopPosition.
		String[] strs = { "部门","班级"};

		LinearLayout menuView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.ms_class_pop_dialog, null);
		ListView listView = (ListView) menuView.findViewById(R.id.lv_dialog);
		ArrayAdapter<String> adapterPop = new ArrayAdapter<String>(this,
				R.layout.ms_class_pop_item_text, R.id.tv_text,
				strs);
		listView.setAdapter(adapterPop);
		// Width is a third of the screen. Example: a 1080-wide screen gives 360; a title at x 400
		// and 200 wide puts the popup's left edge at 400 + 100 - 180 = 320, centred under the
		// title.
		popupWindow = new PopupWindow(menuView, ScreenUtils.getScreenWidth(this)/3,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int location[] = new int[2];
        v.getLocationOnScreen(location);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                location[0]+ v.getWidth()/2-popupWindow.getWidth()/2, location[1] + popupWindow.getHeight() + 80);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored before the new request since the parser and confirm button read it.
				itemPopPosition = position;
				popupWindow.dismiss();
				popupWindow = null;
				// Class view for admins and teacher admins puts the adapter in grade mode; every
				// case turns avatars on.
				if (("1".equals(isAdmin)&&position==1)
						|| ("1".equals(isTeacherAdmin)&&position==1)) {
					expListReceiverListAdapter.setShowAvartar(true);
					expListReceiverListAdapter.setGrade(true);
				} else {
					expListReceiverListAdapter.setShowAvartar(true);
					expListReceiverListAdapter.setGrade(false);
				}
				if (groups != null) {
					// Switching views discards the current sections and selection; onFresh then
					// resets strip and confirm count to zero before the new data arrives.
					groups.clear();
					expListReceiverListAdapter.notifyDataSetChanged();
					onFresh();

				}
				initListDataRequest(CONTACTER_COMPLETE);
				
				
				if (position == 0) {
					tvTitle.setText("部门 ");
				}else{
					tvTitle.setText("班级 ");
				}
			}
		});

	
	}
	
	/**
	 * Joins my-classroom class IDs with the given list and trims a stray comma at either end.
	 * Example: no classroom picked and "7,8" passed gives ",7,8", trimmed to "7,8"; "3" with an
	 * empty argument stays "3".
	 */
	private String addMyClassRoomClassResult(String strClassGrade) {
		String strClass = "";
		String strMyClass = getChooseMyClassRoomClass();
		strClass = strMyClass;
		if (strClassGrade != null && strClassGrade.trim().length() != 0) {
			strClass += "," + strClassGrade;
		}
		if (strClass.startsWith(",")) {
			strClass = strClass.substring(1);
		}
		if (strClass.endsWith(",")) {
			strClass = strClass.substring(0, strClass.length() - 1);
		}
		return strClass;
	}
	
	private void addMyGroup() {
		// In homework mode the list returned by GroupDaoSingleton is filtered in place to entries
		// of type 2, the kind the inline comment calls administrative groups.
		List<GroupChat> groupChatList = GroupDaoSingleton.getInstance().getGroupChatList();
		GradeClass gradeClassGroup = new GradeClass();
		gradeClassGroup.setGradeClass("我的群组");
		// The section ID "0" is not sent: getChooseClass and getChooseGradeClass skip my-group
		// sections by flag.
		gradeClassGroup.setId("0");
		gradeClassGroup.setMyGroup(true);

		if (groupChatList != null) {
			if (isFromPublishHomeWork) {//筛选出行政群
				List<GroupChat> administrationGroupList = new ArrayList<GroupChat>();
				for (GroupChat groupChat : groupChatList) {
					if (2 == groupChat.getType()) administrationGroupList.add(groupChat);
				}
				groupChatList.clear();
				groupChatList.addAll(administrationGroupList);
				administrationGroupList.clear();
			}

			for (GroupChat groupChat : groupChatList) {
				Student stu = new Student();
				// Each group becomes a child flagged as a group, so getChooseGroup picks it up and
				// getChooseStu and getChooseGradeClass skip it.
				stu.setId(groupChat.getGroupId() + "");
				stu.setGroup(true);
				stu.setType(groupChat.getType());
				stu.setFullname(groupChat.getGroupName());
				stu.setImg(groupChat.getGroupHead());
				gradeClassGroup.addChildrenItem(stu);
			}
		}
		// Clearing happens only when a group section is added; with no groups the earlier content
		// of groups stays.
		if(groups!=null && gradeClassGroup.getListStu().size()>0){
				groups.clear();
			 groups.add(gradeClassGroup);
		}
	}
	
	/**
	 * 添加部门
	 */
	private void addMyDepartment(){
		// Homework mode never shows a department section.
		if(isFromPublishHomeWork){
			return;
		}
		// The department list comes from shared preferences under the role's ID plus "department";
		// a missing entry yields "", which new JSONObject rejects with a JSONException, caught
		// below, so no department section is added.
		String jsonStr = (String) SPUtils.get(MyApplication
				.getInstance().getApplicationContext(),RoleServ.getInstance().getSoleId()
				+"department", "");
		try {
			JSONObject Djson = new JSONObject(jsonStr);
			JSONArray Darrays = Djson.getJSONArray("lstInfo");
			List<ItemClass> Ditems = new ArrayList<ItemClass>();
			for (int i = 0; i < Darrays.length(); i++) {
				final ItemClass item = new ItemClass();
				JSONObject obj = Darrays.getJSONObject(i);
				// dcId must be numeric text: Integer.valueOf throws NumberFormatException, which
				// the catch below does not handle.
				item.setId(Integer.valueOf(obj.getString("dcId")));
				item.setClassName(obj.getString("dcNm"));
				Ditems.add(item);
			}
			GradeClass gradeClassGroup = new GradeClass();
			gradeClassGroup.setGradeClass("我的部门");
			gradeClassGroup.setId("0");
			gradeClassGroup.setMyDepartment(true);
			
			if (Ditems != null) {
				for (ItemClass item : Ditems) {
					Student stu = new Student();
					stu.setId(item.getId() + "");
					// Department children are flagged so getChooseMyDepartment picks them up and
					// getChooseStu and getChooseGradeClass skip them.
					stu.setGroup(false);
					stu.setMyDepartment(true);
					stu.setFullname(item.getClassName());
					gradeClassGroup.addChildrenItem(stu);
				}
			}
			// The section is added only when it has at least one department.
			if(groups!=null && gradeClassGroup.getListStu().size()>0){
				 groups.add(gradeClassGroup);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void showAlertMenu(String title, boolean isClearObject) {
		
	}

}
