/*
 * Screen for adding people to an existing group chat, where the user picks whole classes or single
 * students from a locally loaded list. Each GradeClass holds its Student list, and the checked and
 * checkedBefore flags on both drive the screen; checkedBefore marks people who are already
 * members, taken from the "GroupMembers" intent extra. Every click flips flags, then
 * reFlashGridView rebuilds the horizontal strip and updateConrimText recounts the confirm button.
 * On confirm, the new picks are joined into comma-separated id strings and sent to
 * "group/member/add". When the result arrives, handlerRequestResult shows a toast and closes the
 * screen.
 */
package com.zalterix.moments.activity.groupchat;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.app.activity.contact.onRefreshHorizontal;
import com.app.bean.GradeClass;
import com.app.bean.Student;
import com.app.core.BaseActivity;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.util.DataBaseYxtUtil;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.altavio.dao.impl.GetGroupsList;
import com.altavio.dao.impl.GetGroupsListImpl;
import com.altavio.youxuetong.R;
import com.zalterix.moments.adapter.ExpListAddMemberListAdapter;
import com.zalterix.moments.adapter.ReceiverGridViewAdapter;
import com.zalterix.moments.adapter.ReceiverHorizontalListAdapter;
import com.zalterix.moments.widget.HorizontalListView;
import com.zalterix.moments.widget.MyGridView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unchecked")
public class GroupAddMemberActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, android.widget.AbsListView.OnScrollListener, View.OnClickListener,
		onRefreshHorizontal {
	/**
	 * Passed as the request's what code, so the reply comes back to handlerRequestResult under
	 * this value.
	 */
	private static final int ADD_GROUP_MEMBER_COMPLETE = 3;
	private ImageView imgViewUpStu;
	private LinearLayout lyDepartStu;
	private TextView tvTitle;
	private boolean isShowHead;
	private boolean isFromPublishHomeWork;
	private static final int CONTACTER_COMPLETE = 1;//联系人
	public final static int RESULT_SUCCESS = 2;//结果成功
	private ExpandableListView mLvStudent;//学生
	private HorizontalListView mHlvSimpleList;
	public static final String KEY_CLASSIDS = "KEY_CLASSIDS";
	public static final String KEY_DEPARMENTIDS = "KEY_DEPARMENTIDS";
	public static final String KEY_STUIDS = "KEY_STUIDS";
	public static final String KEY_TEAIDS = "KEY_TEAIDS";
	public static final String KEY_TEXT = "KEY_TEXT";

	private PopupWindow popupWindow;

	private int itemPopPosition = 0;
	private ImageView imgArrowRight;
	private TopNavigationBar topBar;
	private MyGridView departStuGridView;
	private String isAdmin, isGradeAdvisor, isClassAdvisor;

	private ReceiverHorizontalListAdapter HLAdapter;
	private ExpListAddMemberListAdapter expListReceiverListAdapter;
	private ReceiverGridViewAdapter departStuGridViewAdapter;



	public void showAlertMenu(String msg, boolean showCancle) {

	}

	private List<  GradeClass> groups;
	/**
	 * Checked items shown in the horizontal strip; a checked class appears as one entry in place
	 * of its students, and existing members are included.
	 */
	private List<Object> horizontalList = new ArrayList<Object>();
	/**
	 * Backing list for the pop-up grid; same as horizontalList but it leaves out anything already
	 * a member.
	 */
	private List<Object> gridList = new ArrayList<Object>();
	private TextView txtSend;

	/**
	 * Current members from the intent; getCheckedBefore matches them to students by role type 2
	 * and id.
	 */
	private List<GroupMember> listGroupMembers;

	private List< GradeClass> tempGroups;

	private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		// Code 100 carries an Integer in msg.obj; only the value 1 shows the progress dialog.
		switch (msg.what) {
		case 100:// 请求

			if ((Integer) msg.obj == 1) {
				RequestUtil.showDialog(this, "正在请求数据...");
			}
			break;

		// The add request for ADD_GROUP_MEMBER_COMPLETE finished, so a toast is shown and the
		// screen closes.
		case ADD_GROUP_MEMBER_COMPLETE:// 成功返回
			Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_choose_contacter);

		topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);

		topBar.getTitleTextView().setText("添加成员");
		topBar.getRightButton().setText("确定");
		topBar.getRightButton().setVisibility(View.VISIBLE);

		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		topBar.getRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getChooseClass gives newly checked class ids and getChooseStu gives newly
				// checked single students. With 30 students of whom 5 are members and nothing new
				// picked, it asks the user to choose; with all 30 already members it reports that
				// there is no one to add.
				String stuIds = getChooseClass();
				String teaIds = getChooseStu();
				//判断
				if (stuIds.length() == 0 && teaIds.length() == 0 && checkedBeforeSize() < groupMemberSize()) {
					Toast.makeText(GroupAddMemberActivity.this, "请选择成员", Toast.LENGTH_SHORT).show();
				} else if (checkedBeforeSize() >= groupMemberSize()) {
					Toast.makeText(GroupAddMemberActivity.this, "没有可添加的人员", Toast.LENGTH_SHORT).show();
				} else {
					//添加
					initSubmitDataRequest(ADD_GROUP_MEMBER_COMPLETE);
				}
			}
		});

		//---------------接收人-------------------
		initViewStu();
		// initViewStu must run first, because initDataStu attaches adapters to the views it looks
		// up.
		initDataStu();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateConrimText();
	}

	public void initViewStu() {
		lyDepartStu = (LinearLayout) findViewById(R.id.ly_depart);
		departStuGridView = (MyGridView) findViewById(R.id.gridview);
		imgViewUpStu = (ImageView) findViewById(R.id.img_arrow_up);
		mLvStudent = (ExpandableListView) findViewById(R.id.ex_listview);
		tvTitle = (TextView) findViewById(R.id.tv_receiver_title);

		tvTitle.setVisibility(View.GONE);

		mLvStudent.setGroupIndicator(null);//去掉默认带的箭头

		mHlvSimpleList = (HorizontalListView) findViewById(R.id.hlvCustomListWithDividerAndFadingEdge);

		mLvStudent.setOnScrollListener(this);

		mHlvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//数据更新
				Object object = horizontalList.get(position);
				// position indexes horizontalList as last built by reFlashGridView. changeChecked
				// flips each student's own flag, so a student whose flag differed from the class
				// ends up opposite to it.
				if (object instanceof GradeClass) {
					GradeClass grade = (GradeClass) object;
					grade.changeChecked();//点击时切换选择状态
					for (Student stu : grade.getListStu()) {
						stu.changeChecked();//班级下学生同时切换选择状态
					}
				} else if (object instanceof Student) {
					Student stu = (Student) object;
					stu.changeChecked();

				}
				// Refresh the expandable list so its checkboxes match the new flags, then rebuild
				// the strip and button text.
				expListReceiverListAdapter.notifyDataSetChanged();

				reFlashGridView();

			}
		});

		// Tapping the panel or its up arrow only hides it and leaves the selection unchanged.
		lyDepartStu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lyDepartStu.setVisibility(View.GONE);
			}
		});

		imgViewUpStu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lyDepartStu.setVisibility(View.GONE);
			}
		});

		// Same toggling as the strip, plus a gridList rebuild so a deselected item drops out of
		// the open panel.
		departStuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//数据更新
				Object object = gridList.get(position);
				if (object instanceof GradeClass) {
					GradeClass grade = (GradeClass) object;
					grade.changeChecked();
					for (Student stu : grade.getListStu()) {
						stu.changeChecked();
					}
				} else if (object instanceof Student) {
					Student stu = (Student) object;
					stu.changeChecked();

				}
				expListReceiverListAdapter.notifyDataSetChanged();

				reFlashGridView();

				updateGridViewData();
			}
		});

		imgArrowRight = (ImageView) findViewById(R.id.img_arrow_right);
		imgArrowRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuild gridList before showing the panel so it reflects the current flags.
				updateGridViewData();
				lyDepartStu.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * A checked class is added alone and its students are skipped; otherwise each checked student
	 * is added. Example: class A checked, plus class B unchecked with 1 of its 4 students checked,
	 * gives 2 entries.
	 */
	public void reFlashGridView() {
		horizontalList.clear();
		for (Iterator grader = groups.iterator(); grader.hasNext();) {
			GradeClass grade = (GradeClass) grader.next();
			if (grade.getChecked()) {
				horizontalList.add(grade);
			} else {
				for (Iterator stu = grade.getListStu().iterator(); stu.hasNext();) {
					Student student = (Student) stu.next();
					if (student.getChecked()) {
						horizontalList.add(student);
					}
				}
			}
		}
		HLAdapter.notifyDataSetChanged();
		updateConrimText();
	}

	/**
	 * Counts checked students that are not yet members, whatever their class flag is. Example: 3
	 * checked, 1 already a member, gives "确定(2)" in green with the arrow shown; 0 gives the gray
	 * plain label and hides the arrow and panel.
	 */
	private void updateConrimText() {
		int count = 0;
		for (Iterator grader = groups.iterator(); grader.hasNext();) {
			GradeClass grade = (GradeClass) grader.next();
			for (Iterator stu = grade.getListStu().iterator(); stu.hasNext();) {
				Student student = (Student) stu.next();
				if (student.getChecked() && !student.isCheckedBefore()) {
					count++;
				}
			}
		}
		if (count != 0) {
			imgArrowRight.setVisibility(View.VISIBLE);
			topBar.getRightButton().setText("确定(" + count + ")");
			change(R.color.txt_green);
		} else {
			imgArrowRight.setVisibility(View.GONE);
			topBar.getRightButton().setText("确定");
			change(R.color.top_right_button_gray);
			lyDepartStu.setVisibility(View.GONE);
		}
	}

	/**
	 *  初始化选择接收学生的listview姓名数据
	 */
	public void initDataStu() {
		isAdmin = "0";
		isGradeAdvisor = "0";
		isClassAdvisor = "0";
		listGroupMembers = (List<GroupMember>) getIntent().getSerializableExtra("GroupMembers");
		int Type = getIntent().getIntExtra("Type", 0);
		// Role type "1" queries with (1,1) when the intent Type is 1 and (1,2) otherwise; all
		// other role types use (2,2).
		GetGroupsList getGroupsList = new GetGroupsListImpl(DataBaseYxtUtil.getmCtx());

		if ("1".equals(RoleServ.getInstance().getYxt().getRoleType())) {
			if (Type == 1) {
				groups = getGroupsList.getGroupsList(1, 1);
			} else {
				groups = getGroupsList.getGroupsList(1, 2);
			}

		} else {
			groups = getGroupsList.getGroupsList(2, 2);

		}
		if (groups != null) {
			// Must run before the adapter is built so already-member flags are in place for the
			// first draw.
			getCheckedBefore();
			expListReceiverListAdapter = new ExpListAddMemberListAdapter(this, groups, this);
			mLvStudent.setAdapter(expListReceiverListAdapter);
			mLvStudent.setOnChildClickListener(expListReceiverListAdapter);
		}
		//角色类型为2时展开所有分组
		if ("2".equals(RoleServ.getInstance().getYxt().getRoleType())) {
			// For role type "2", every group starts expanded.
			for (int i = 0; i < groups.size(); i++) {
				mLvStudent.expandGroup(i);
			}
		}

		if (horizontalList != null) {
			// The adapter wraps the same horizontalList instance, so reFlashGridView only has to
			// refill it and notify.
			HLAdapter = new ReceiverHorizontalListAdapter(this, horizontalList);
		}
		mHlvSimpleList.setAdapter(HLAdapter);
		// Fills the strip and the confirm button text for the initial, pre-checked state.
		reFlashGridView();

		departStuGridViewAdapter = new ReceiverGridViewAdapter(this, gridList);
		departStuGridView.setAdapter(departStuGridViewAdapter);

		//只有年级组长要没有头像而已
		if ("1".equals(isGradeAdvisor) && "0".equals(isAdmin) && "0".equals(isClassAdvisor)) {
			expListReceiverListAdapter.setShowAvartar(false);
		}
	}

	//--------------------接收人---------------
	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	/**
	 * This activity is passed to ExpListAddMemberListAdapter as its onRefreshHorizontal, so
	 * changes made there rebuild the strip here.
	 */
	@Override
	public void onFresh() {
		reFlashGridView();
	}

	/**
	 * Collects ids of classes that are checked but not already fully members, then strips the
	 * trailing comma, e.g. classes 7 and 9 give "7,9" and none gives "".
	 */
	private String getChooseClass() {
		String classHids = "";

		for (Iterator grader = groups.iterator(); grader.hasNext();) {
			GradeClass grade = (GradeClass) grader.next();
			if (grade.getChecked() && !grade.isCheckedBefore()) {
				classHids += grade.getId() + ",";
			} else {
				for (Iterator stu = grade.getListStu().iterator(); stu.hasNext();) {
					((Student) stu.next()).getChecked();
				}
			}
		}
		if (classHids.length() != 0) {
			classHids = classHids.substring(0, classHids.length() - 1);
		}
		return classHids;
	}

	/**
	 * Only classes that are not checked contribute; their checked non-member students are joined.
	 * Example: students 11 (new) and 12 (member) both checked gives "11".
	 */
	private String getChooseStu() {
		String reStu = "";
		for (Iterator grader = groups.iterator(); grader.hasNext();) {
			GradeClass grade = (GradeClass) grader.next();
			if (!grade.getChecked()) {
				for (Iterator stu = grade.getListStu().iterator(); stu.hasNext();) {
					Student student = ((Student) stu.next());
					if (student.getChecked() && !student.isCheckedBefore()) {
						reStu += student.getId() + ",";
					}
				}
			}
		}
		if (reStu.length() != 0) {
			reStu = reStu.substring(0, reStu.length() - 1);
		}
		return reStu;
	}

	/**
	 * Both branches collect every checked student, members included, as one comma-joined string.
	 */
	private String getChooseGradeClass() {
		String gradeClassHids = "";
		for (Iterator grader = groups.iterator(); grader.hasNext();) {
			GradeClass grade = (GradeClass) grader.next();
			if (grade.getChecked()) {
				for (Iterator stu = grade.getListStu().iterator(); stu.hasNext();) {
					Student student = ((Student) stu.next());
					if (student.getChecked()) {
						gradeClassHids += student.getId() + ",";
					}
				}
			} else {
				for (Iterator stu = grade.getListStu().iterator(); stu.hasNext();) {
					Student student = ((Student) stu.next());
					if (student.getChecked()) {
						gradeClassHids += student.getId() + ",";
					}
				}
			}
		}
		if (gradeClassHids.length() != 0) {
			gradeClassHids = gradeClassHids.substring(0, gradeClassHids.length() - 1);
		}
		return gradeClassHids;
	}

	/**
	 * 添加群成员请求
	 *
	 * @param what
	 */
	public void initSubmitDataRequest(int what) {
		// Type 1 sends the two id strings as departmentIds and teacherIds, and other types send
		// them as classIds and studentIds. groupId defaults to 0 when the extra is missing.
		int type = getIntent().getIntExtra("Type", 0);
		String param = (1 == type) ? ("{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType()
				+ "','groupId':'"
				+ getIntent().getIntExtra("groupId", 0) + "','departmentIds':'" + getChooseClass() + "','teacherIds':'"
				+ getChooseStu() + "'}") : ("{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType()
				+ "','groupId':'"
				+ getIntent().getIntExtra("groupId", 0) + "','classIds':'"
				+ getChooseClass() + "','studentIds':'" + getChooseStu() + "'}");
		// what is echoed back as msg.what, which is how ADD_GROUP_MEMBER_COMPLETE reaches the
		// handler.
		RequestUtil.getRequestWithErrorData(weakRequestHandler, "group/member/add", param, what, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		groups.clear();
		Log.e("ContactNewActivity", "onDestroy____~~~~~~~~~~~~");
	}

	/**
	 * 改变文字颜色
	 * @param res
	 */
	public void change(int res) {
		Resources resource = getResources();
		ColorStateList csl = resource.getColorStateList(res);
		topBar.getRightButton().setTextColor(csl);
	}

	/**
	 * 更新gridview数据
	 */
	private void updateGridViewData() {
		// Class entries are kept only when checked and not already members, and students are added
		// only when new. This keeps the panel to the people the request would actually add.
		gridList.clear();
		for (Iterator grader = groups.iterator(); grader.hasNext();) {
			GradeClass grade = (GradeClass) grader.next();
			if (grade.getChecked() && !grade.isCheckedBefore()) {
				gridList.add(grade);
			} else {
				for (Iterator stu = grade.getListStu().iterator(); stu.hasNext();) {
					Student student = (Student) stu.next();
					if (student.getChecked() && !student.isCheckedBefore()) {
						gridList.add(student);
					}
				}
			}
		}
		departStuGridViewAdapter.notifyDataSetChanged();
	}

	private void getCheckedBefore() {
		//设置之前已选中的
		if (listGroupMembers == null) {
			return;
		}
		if (groups == null) {
			return;
		}
		// A student is marked when a member with groupRoleType 2 has its id. A class is marked
		// only if all its students are, e.g. 2 of 3 matched leaves the class unmarked, and a class
		// with no students is marked.
		for (int i = 0; i < groups.size(); i++) {
			boolean isClassChecked = true;//班级选择
			for (int j = 0; j < groups.get(i).getListStu().size(); j++) {
				for (int k = 0; k < listGroupMembers.size(); k++) {
					if (2 == listGroupMembers.get(k).getGroupRoleType()
							&& Integer.valueOf(groups.get(i).getListStu().get(j).getId()) == listGroupMembers.get(k)
									.getGroupRoleId()) {
						groups.get(i).getListStu().get(j).setCheckedBefore(true);
					}
				}
				if (!groups.get(i).getListStu().get(j).isCheckedBefore())
					isClassChecked = false;
			}
			if (isClassChecked)
				groups.get(i).setCheckedBefore(true);
		}
	}

	/**
	 * 所有分组中已是群成员的学生数
	 */
	private int checkedBeforeSize() {
		// Together with groupMemberSize, this feeds the confirm check; when it reaches the total,
		// no one is left to add.
		int count = 0;
		if (groups == null) {
			return count;
		}
		for (int i = 0; i < groups.size(); i++) {
			for (Student stu : groups.get(i).getListStu()) {
				if (stu.isCheckedBefore()) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * 所有分组的学生总数
	 *
	 */
	private int groupMemberSize() {
		int count = 0;
		if (groups == null) {
			return count;
		}
		for (int i = 0; i < groups.size(); i++) {
			// Students are counted per group, so anyone listed in two groups counts twice.
			count += groups.get(i).getListStu().size();
		}
		return count;
	}
}
