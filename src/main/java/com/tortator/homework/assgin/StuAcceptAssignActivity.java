/*
 * Lets a teacher pick which students receive an assignment and hands their codes back to the
 * calling activity. On creation it builds an expandable list of classes and students. A worker
 * thread then posts the teacher's role id to the student/queryStudentByTeaId endpoint and parses
 * the reply into tempGroups, and the main-thread handler copies that into groups, the list the
 * expandable adapter draws. Every check change is mirrored by reFlashGridView into horizontalList,
 * which a horizontal strip shows. The send button turns that strip into a comma-separated
 * student-code string and a summary text, returns them as the result and finishes.
 */
package com.tortator.homework.assgin;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.activity.contact.SelectHorizontalListAdapter;
import com.app.activity.contact.onRefreshHorizontal;
import com.app.bean.GradeClass;
import com.zalterix.moments.adapter.ExpListAddMemberListAdapter;
import com.app.bean.HeadMaster;
import com.app.bean.Student;
import com.app.core.BaseActivity;
import com.app.core.RoleServ;
import com.app.widget.LoginDialog;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.JudgeJson;
import com.tortator.toserver.EnglishRequestToServer;
import com.altavio.dao.impl.GetGroupsList;
import com.altavio.dao.util.HeadMasterDB;
import com.altavio.frm.youxuetongs.messagemodel.ClearEditText;
import com.altavio.youxuetong.R;
import com.zalterix.moments.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择接收作业的学生列表界面
 */
public class StuAcceptAssignActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener,
		View.OnClickListener, onRefreshHorizontal {
	/* 选择联系班级/人 */
	private static final int REQUEST_RECENT_MAG = 9;

	/* 选择联系班级/人结果 */
	private static final int REQUEST_RECENT_MAG_RESULT = 10;
	private TopNavigationBar mTopbar;
	private Dialog mDialog;
	private ExpandableListView mLvStudent;
	/**
	 * The same list instance is handed to the expandable adapter in initDataStu, so it is refilled
	 * in place (clear/addAll) rather than reassigned; replacing it would leave the adapter drawing
	 * the old list.
	 */
	private List<GradeClass> groups;
	private CheckBox checkGroupBox, checkGroupBox2;
	private ImageView imageView;
	private TextView txtSend;
	/** classname列表收缩/展开图片 */
	private ImageView imageArrow, imageArrow2;
	// 标题title
	private TextView tv, tv2;
	/** 联系 */
	private TextView isContactWhat;
	/** 学生人数 */
	private TextView studentCount, studentCount2;
	/** 数据为空的背景 */
	private LinearLayout netWorkError, netWorkError2;
	private TextView textViewSetNetWork, textViewSetNetWork2;
	private HorizontalListView mHlvSimpleList;
	private ExpListAddMemberListAdapter expListStuAcceptAssignClassListAdapter;
	private Intent intentAddConcern = new Intent();
	private static final int SHOW_DOALOG = 0;
	private static final int ACCEPT_STUDENT = 1;
	private static final int RES_ERROR = 8;
	/** 首次查询操作返回的消息更新UI操作 */
	private static final int MODEL_MESSAGE_QUERRY = 6;
	/**
	 * Current selection as shown in the horizontal strip: a GradeClass when the whole class is
	 * checked, otherwise the individually checked Student objects of that class. It is rebuilt
	 * from groups by reFlashGridView.
	 */
	private List<Object> horizontalList = new ArrayList<Object>();
	private SelectHorizontalListAdapter HLAdapter;
	private boolean isHeadMaster = false;
	/** 从服务器拿到数据后添加到这个里面，做成功后再赋值给groups */
	private List<GradeClass> tempGroups;
	private GetGroupsList getGroupsList;
	private ArrayList<HeadMaster> headMasters;
	private HeadMasterDB headMasterDB;
	/**
	 * Position of the most recently expanded group; the floating header's click handler collapses
	 * this group.
	 */
	private int the_group_expand_position = -1;
	private int count_expand = 0;
	private int the_group_expand_position2 = -1;
	private int count_expand2 = 0;
	private int indicatorGroupHeight;
	/**
	 * Expanded group positions, stored with the position as both key and value so that collapse
	 * can remove by key; count_expand mirrors its size.
	 */
	private Map<Integer, Integer> ids = new HashMap<Integer, Integer>();
	private Map<Integer, Integer> ids2 = new HashMap<Integer, Integer>();
	private RelativeLayout view_flotage = null;
	private RelativeLayout view_flotage2 = null;
	private TopNavigationBar topBar = null;
	private ClearEditText mClearEditText;
	/** 返回的结果值 */
	public static final int RESULT_SUCCESS = 1;
	private CheckBox chbSelectAll;

	private int selectNumber;

	/**
	 * Created on the activity's thread, so the worker thread in getRequestData uses it to move
	 * dialog and list updates onto the UI thread. Codes 300 and 600 come from that worker; 200,
	 * also sent by getJsonList, falls into the default branch and does nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DOALOG:
				showDialogQuerry();
				break;
			case ACCEPT_STUDENT:
				dismissDialog();
				// tempGroups is filled on the worker thread before ACCEPT_STUDENT is posted, so it
				// is complete here; nulling it afterwards keeps a later duplicate message from
				// re-adding the same classes.
				if (tempGroups != null) {
					groups.clear();
					groups.addAll(tempGroups);
					expListStuAcceptAssignClassListAdapter
							.notifyDataSetChanged();
					tempGroups = null;
				}
				if (groups.size() >= 0) {
					Log.i("班级数量：", "" + groups.size());

				}
				break;
			case RES_ERROR:
				dismissDialog();
				Toast.makeText(StuAcceptAssignActivity.this, "服务器或网络异常",
						Toast.LENGTH_SHORT).show();
				break;
			case 300:
				dismissDialog();
				Toast.makeText(getApplicationContext(), "服务器出错",
						Toast.LENGTH_SHORT).show();
				break;
			case 600:// 请求异常
				dismissDialog();
				Toast.makeText(getApplicationContext(), "服务器或网络异常",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Registered as the student list's scroll listener in initViewStu; both scroll callbacks are
	 * empty.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * 展示进度对话框
	 */
	private void showDialogQuerry() {
		// Any dialog already showing is closed first, so a second request never stacks two
		// progress dialogs.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = new LoginDialog(this);
		mDialog.show();
	}

	/**
	 * 消除进度对话框
	 */
	public void dismissDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accept_assigin_student);
		topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StuAcceptAssignActivity.this.finish();
			}
		});
		// initViewStu must run first: initDataStu sets adapters on mLvStudent and mHlvSimpleList,
		// which are only found there.
		initViewStu();
		initDataStu();
	}

	/**
	 * 初始化控件 ---学生
	 */
	public void initViewStu() {
		mLvStudent = (ExpandableListView) findViewById(R.id.ex_listview);
		isContactWhat = (TextView) findViewById(R.id.txt_contact_what);
		mLvStudent.setGroupIndicator(null);
		mHlvSimpleList = (HorizontalListView) findViewById(R.id.hlvCustomListWithDividerAndFadingEdge);
		txtSend = (TextView) findViewById(R.id.txt_message_send);
		tv = (TextView) findViewById(R.id.tvGroup);
		studentCount = (TextView) findViewById(R.id.tv_student_count);

		view_flotage = (RelativeLayout) findViewById(R.id.rl_prompter);
		view_flotage.setVisibility(View.GONE);
		imageArrow = (ImageView) findViewById(R.id.image_view_arrow);
		checkGroupBox = (CheckBox) findViewById(R.id.chbGroup);
		netWorkError = (LinearLayout) findViewById(R.id.ly_network);
		textViewSetNetWork = (TextView) findViewById(R.id.txt_to_setnetwork);

		chbSelectAll = (CheckBox) findViewById(R.id.cb_select_all);

		// 记录展开的group
		mLvStudent
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						the_group_expand_position = groupPosition;
						// 加入 记录展开的groupPosition
						ids.put(groupPosition, groupPosition);
						count_expand = ids.size();
					}
				});
		// 记录关闭的group
		mLvStudent
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
					@Override
					public void onGroupCollapse(int groupPosition) {
						// Integer.valueOf makes this Map.remove by key; the key equals the
						// position because onGroupExpand stores it that way.
						ids.remove(Integer.valueOf(groupPosition));
						mLvStudent.setSelectedGroup(groupPosition);
						count_expand = ids.size();
					}
				});

		view_flotage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				view_flotage.setVisibility(View.GONE);
				mLvStudent.collapseGroup(the_group_expand_position);
				mLvStudent.setSelectedGroup(the_group_expand_position);
			}
		});
		/* 滑动监听 */
		mLvStudent.setOnScrollListener(this);
		mHlvSimpleList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> o, View v, int i,
							long id) {
						// Clicking a strip item calls changeChecked on a class and on each of its
						// students, or on a single student, then redraws the list and rebuilds the
						// strip from the new check states.
						Object object = horizontalList.get(i);
						if (object instanceof GradeClass) {
							GradeClass gradeClass = (GradeClass) object;
							gradeClass.changeChecked();
							List<Student> listStu = gradeClass.getListStu();
							for (Student student : listStu) {
								student.changeChecked();
							}
						} else if (object instanceof Student) {
							Student student = (Student) object;
							student.changeChecked();
						}
						expListStuAcceptAssignClassListAdapter
								.notifyDataSetChanged();
						reFlashGridView();
					}
				});
		chbSelectAll
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						sellectAll(isChecked);
						reFlashGridView();
					}
				});
		txtSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				List<String> classIds = new ArrayList<String>();
				List<String> stuIds = new ArrayList<String>();
				List<Student> listSingle = new ArrayList<Student>();
				List<Student> listAll = new ArrayList<Student>();
				// A checked class contributes all its students, and a single student contributes
				// itself. Because reFlashGridView adds either a class or its checked students,
				// never both, the same class's students are not collected twice.
				if (horizontalList.size() >= 1) {
					for (Object object : horizontalList) {
						if (object instanceof GradeClass) {
							GradeClass gradeClass = (GradeClass) object;
							classIds.add(gradeClass.getId());
							listAll.addAll(gradeClass.getListStu());
						} else if (object instanceof Student) {
							Student student = (Student) object;
							listSingle.add(student);
							listAll.add(student);
						}
					}

					if (listAll.isEmpty()) {
						Toast.makeText(StuAcceptAssignActivity.this, "请选择接收人",
								Toast.LENGTH_SHORT).show();
						return;
					}
					String ids = "";
					for (Student student : listAll) {
						ids += student.getId()+",";
					}
					// Drops the trailing comma: students "a" and "b" give "a,b," and then "a,b".
					// listAll is non-empty here, so the string always ends in a comma.
					ids = ids.substring(0, ids.length()-1);
					Intent data = new Intent();
					data.putExtra("StuCodes",ids);
					// Summary text is the first student's name, the character 等 and the total,
					// e.g. three students starting with Li give "Li等3人".
					data.putExtra("StuCount",listAll.get(0).getFullname()+"等"+listAll.size()+"人");
					
					// RESULT_SUCCESS is 1, not Activity.RESULT_OK, so the caller has to compare
					// against this constant.
					setResult(RESULT_SUCCESS,data);
					finish();
				} else {
					Toast.makeText(StuAcceptAssignActivity.this, "请选择接收人",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 全选和取消全选
	 */
	public void sellectAll(boolean isChecked) {
		// Sets every class and each of its children to the check box state, then redraws the list;
		// the caller rebuilds the strip afterwards.
		if (isChecked) {
			for (int i = 0; i < groups.size(); i++) {
				groups.get(i).setChecked(true);
				for (int j = 0; j < groups.get(i).getChildrenCount(); j++) {
					groups.get(i).getChildItem(j).setChecked(true);
				}
			}
		} else {
			for (int i = 0; i < groups.size(); i++) {
				groups.get(i).setChecked(false);
				for (int j = 0; j < groups.get(i).getChildrenCount(); j++) {
					groups.get(i).getChildItem(j).setChecked(false);
				}
			}
		}
		expListStuAcceptAssignClassListAdapter.notifyDataSetChanged();
	}

	/**
	 * 标记检查中的内容
	 */
	public void reFlashGridView() {
		// Requires HLAdapter to exist, which initDataStu ensures by creating it before its own
		// call here. With groups empty the strip is simply cleared.
		horizontalList.clear();
		for (GradeClass gradeClass : groups) {
			if (gradeClass.getChecked()) {
				horizontalList.add(gradeClass);
			} else {
				List<Student> listStu = gradeClass.getListStu();
				for (Student student : listStu) {
					if (student.getChecked()) {
						horizontalList.add(student);
					}
				}
			}
		}
		HLAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化数据 ---学生
	 */
	public void initDataStu() {
		groups = new ArrayList<GradeClass>();
		// groups was just assigned, so this check always passes.
		if (groups != null) {
			expListStuAcceptAssignClassListAdapter = new ExpListAddMemberListAdapter(
					this, groups, this);
			mLvStudent.setAdapter(expListStuAcceptAssignClassListAdapter);
			mLvStudent
					.setOnChildClickListener(expListStuAcceptAssignClassListAdapter);
		}
		if (horizontalList != null) {
			HLAdapter = new SelectHorizontalListAdapter(this, horizontalList);
		}
		mHlvSimpleList.setAdapter(HLAdapter);
		reFlashGridView();
		// The request body is a single-quoted JSON-like string carrying the current role id as
		// teaId and listKey "STU", which matches the array key read back in onParse.
		getRequestData("student/queryStudentByTeaId", "{'teaId':'"
				+ RoleServ.getInstance().getYxt().getRoleId() + "','listKey':'"
				+ "STU" + "'}", ACCEPT_STUDENT, new ParseJsonInterface() {
			@Override
			public void onParse(JSONObject jsonObject, List<GradeClass> list) {
				try {
					JSONArray groupArray = jsonObject.getJSONArray("STU");
					for (int i = 0; i < groupArray.length(); i++) {
						JSONObject group = groupArray.getJSONObject(i);
						GradeClass gradeClass = new GradeClass();
						gradeClass.setId(group.getString("classId"));
						gradeClass.setGradeClass(group.getString("className"));
						JSONArray childArray = group.getJSONArray("lstStus");
						List<Student> students = new ArrayList<Student>();
						for (int j = 0; j < childArray.length(); j++) {
							JSONObject student = childArray.getJSONObject(j);
							Student stu = new Student();
							stu.setId(student.getString("stuCode"));
							stu.setFullname(student.getString("stuName"));
							students.add(stu);
						}
						// Each class holds only its parsed students, which carry stuCode as id and
						// stuName as full name.
						gradeClass.setListStu((ArrayList) students);
						tempGroups.add(gradeClass);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onFresh() {
		reFlashGridView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		groups.clear();
		Log.e("ContactNewActivity", "onDestroy____~~~~~~~~~~~~");
	}

	/**
	 * 链接服务器
	 * 
	 * @param partUrl
	 * @param jsonInfo
	 * @param successWhat
	 * @param parseJsonInterface
	 */
	public void getRequestData(final String partUrl, final String jsonInfo,
			final int successWhat,
			final ParseJsonInterface parseJsonInterface) {
		// 发送请求
		Message message = new Message();
		// The dialog is shown through the handler so that it is created on the UI thread before
		// the network thread starts.
		message.what = SHOW_DOALOG;
		handler.sendMessage(message);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String resultStr = "";
				try {
					String key = "jsonInfo";
					// 链接服务器
					resultStr = new EnglishRequestToServer().doPost(partUrl,
							key, jsonInfo);

					// The doPost result is checked against the literal strings "error" and
					// "exception", which map to handler codes 300 and 600; both close the dialog
					// and show a toast.
					if (resultStr.equals("error")) {
						handler.sendEmptyMessage(300);
						return;
					} else if (resultStr.equals("exception")) { // 返回异常
						handler.sendEmptyMessage(600);
						return;
					}

					// A body that is not valid JSON sends RES_ERROR, so the progress dialog is
					// closed.
					if (JudgeJson.isValidJson(resultStr)) {
						getJsonList(resultStr, successWhat, parseJsonInterface);
					} else {
						handler.sendEmptyMessage(RES_ERROR);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Runs on the worker thread. A fresh tempGroups is created before parsing so that each
	 * response starts from an empty list. A result other than "success" sends 300. A
	 * JSONException, such as a missing "result" key, is only printed and sends no message.
	 */
	public void getJsonList(String jsonStr, int successWhat,
			ParseJsonInterface parseJsonInterpcallback) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			tempGroups = new ArrayList<GradeClass>();
			if ("success".equals(jsonObject.getString("result"))) {
				parseJsonInterpcallback.onParse(jsonObject, tempGroups);
				// successWhat is ACCEPT_STUDENT for the student query, so the handler copies
				// tempGroups into groups only after onParse has returned.
				handler.sendEmptyMessage(successWhat);
				handler.sendEmptyMessage(200);
			} else {
				handler.sendEmptyMessage(300);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The activity is declared as a click, item click and long click listener, but these callbacks
	 * are empty and the long click reports the event as unhandled.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		return false;
	}

	/**
	 * Callback through which a caller of getRequestData turns the response's root object into
	 * classes added to the given list.
	 */
	public interface ParseJsonInterface {
		public void onParse(JSONObject jsonObject, List<GradeClass> list);
	}

	/**
	 * Empty; it takes resource ids and a headmaster flag but does nothing with them.
	 */
	public void showAlertMenu(String resIds, boolean whichHead) {
	}
}
