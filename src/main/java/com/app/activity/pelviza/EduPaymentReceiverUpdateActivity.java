/*
 * Lets the user pick payment targets from a grade and class tree fetched from the server, and
 * returns the chosen ids, a range code and a short summary text to the calling screen. onCreate
 * wires the views, and initData posts the request. The parsed list comes back through
 * handlerRequestResult and is appended to groups, which the expandable list adapter shares.
 * Selection lives in the checked flags on each GradeClass and Student. reFlashGridView and
 * updateGridViewData rebuild the strip and grid lists from those flags, and updateConrimText sets
 * isNoStu and the confirm label. The confirm button calls getAdminIds, which sets isGrade and
 * isClass, and only then reads those flags.
 */
package com.app.activity.pelviza;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.activity.contact.onRefreshHorizontal;
import com.app.bean.GradeClass;
import com.app.bean.Student;
import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.zalterix.moments.adapter.ExpListReceiverListAdapter;
import com.zalterix.moments.adapter.ReceiverGridViewAdapter;
import com.zalterix.moments.adapter.ReceiverHorizontalListAdapter;
import com.zalterix.moments.widget.HorizontalListView;
import com.zalterix.moments.widget.MyGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EduPaymentReceiverUpdateActivity extends BaseActivity implements AbsListView.OnScrollListener, onRefreshHorizontal {

	private static final String TAG = "EduPaymentReceiverUpdateActivity.class";
	/**
	 * Passed to RequestUtil.getRequestData; results from that request reach handlerRequestResult.
	 */
	private WeakRequestHandler weakRequestHandler = new WeakRequestHandler( this );
	private TopNavigationBar topBar;
	private ExpandableListView mLvStudent;
	private TextView tvTitle;
	private ExpListReceiverListAdapter expListReceiverListAdapter;
	private List<GradeClass> groups;
	/**
	 * Items in the horizontal strip: a checked GradeClass stands for itself, otherwise each
	 * checked Student under it. Only reFlashGridView rebuilds it.
	 */
	private List<Object> horizontalList = new ArrayList<>();
	private HorizontalListView mHlvSimpleList;
	private ReceiverHorizontalListAdapter HLAdapter;
	/**
	 * isNoStu is written by updateConrimText; isGrade and isClass are only set to true, inside
	 * getAdminIds, and nothing here resets them.
	 */
	private boolean isNoStu, isGrade, isClass;
	private LinearLayout lyDepartStu;
	private MyGridView departStuGridView;
	/**
	 * Built by the same rule as horizontalList, but refreshed only by updateGridViewData.
	 */
	private List<Object> gridList = new ArrayList<>();
	private ReceiverGridViewAdapter departStuGridViewAdapter;
	private ImageView imgViewUpStu, imgArrowRight;
	/**
	 * The value 10005 hides Activity.RESULT_OK, which is -1, so the caller must compare the result
	 * code against this constant.
	 */
	public static final int RESULT_OK = 10005;
	private static final int CONTACTER_COMPLETE = 1;

	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		switch ( msg.what ) {
			case CONTACTER_COMPLETE:
				Bundle bundle = msg.getData();
				if ( bundle == null ) {
					return;
				}
				// The "List" key matches what onParse puts in its Bundle; addAll appends, so a
				// second delivery would add the grades again.
				List<GradeClass> tmpGroup = (List<GradeClass>) bundle.get("List");
				groups.addAll( tmpGroup );
				expListReceiverListAdapter.notifyDataSetChanged();
				break;
			case 100:
				int type = (Integer) msg.obj;
				// Only progress type 1 opens the loading dialog; initData requests with 1.
				if ( type == 1 ) {
					RequestUtil.showDialog( this, "正在请求数据..." );
				}
				break;
		}
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_choose_contacter );
		topBar = (TopNavigationBar) findViewById( R.id.topNavigationBar );
		topBar.getRightButton().setText( "确定" );
		topBar.getRightButton().setTextColor( getResources().getColor( R.color.top_right_button_gray ) );
		topBar.getRightButton().setVisibility( View.VISIBLE );
		topBar.getLeftButton().setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				finish();
			}
		} );
		topBar.getRightButton().setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v ) {

				// Must run before the range checks below, because getAdminIds is what sets isGrade
				// and isClass.
				String adminIds = getAdminIds();
				String payText = getChooseAdminText();
				String payRange = "";
				// "2" means only whole grades were picked and "3" means at least one single entry
				// was picked; with neither, payRange stays empty.
				if ( isGrade && !isClass ) {
					payRange = "2";
					Log.e( TAG, "年级ids" + adminIds );
				} else if ( isClass ) {
					payRange = "3";
					Log.e( TAG, "班级ids" + adminIds );
				}
				// isNoStu holds the count from the last updateConrimText run. initData already ran
				// that on an empty tree, so it starts true.
				if ( isNoStu ) {
					Toast.makeText( getApplicationContext(), "请选择缴费对象", Toast.LENGTH_SHORT ).show();
				} else {
					Intent intent = new Intent();
					intent.putExtra( "payerIds", adminIds );
					intent.putExtra( "payRange", payRange );
					intent.putExtra( "payText", payText );
					setResult( RESULT_OK, intent );
					finish();
				}
			}
		} );

		initView();
		initData();
	}

	public void initView() {
		lyDepartStu = (LinearLayout) findViewById( R.id.ly_depart );
		departStuGridView = (MyGridView) findViewById( R.id.gridview );
		imgViewUpStu = (ImageView) findViewById( R.id.img_arrow_up );
		mHlvSimpleList = (HorizontalListView) findViewById( R.id.hlvCustomListWithDividerAndFadingEdge );
		// A tap toggles the item. For a grade, each child is toggled rather than set. Example:
		// grade unchecked with children [checked, unchecked] becomes grade checked with children
		// [unchecked, checked].
		mHlvSimpleList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
				Object obj = horizontalList.get( position );
				if ( obj instanceof GradeClass ) {
					GradeClass gradeClass = (GradeClass) obj;
					gradeClass.changeChecked();
					for ( Student stu : gradeClass.getListStu() ) {
						stu.changeChecked();
					}
				} else if ( obj instanceof Student ) {
					Student stu = (Student) obj;
					stu.changeChecked();
				}
				expListReceiverListAdapter.notifyDataSetChanged();
				// Rebuilds horizontalList from groups, so the strip and the confirm label follow
				// the new flags.
				reFlashGridView();
			}
		} );

		mLvStudent = (ExpandableListView) findViewById( R.id.ex_listview );
		tvTitle = (TextView) findViewById( R.id.tv_receiver_title );
		tvTitle.setText( "选择缴费学生" );
		tvTitle.setCompoundDrawables( null, null, null, null );
		mLvStudent.setGroupIndicator( null );
		mLvStudent.setOnScrollListener( this );
		lyDepartStu.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				lyDepartStu.setVisibility( View.GONE );
			}
		} );
		imgViewUpStu.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				lyDepartStu.setVisibility( View.GONE );
			}
		} );
		departStuGridView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
				// Looks the tapped position up in horizontalList, which is filled by the same rule
				// as gridList.
				Object obj = horizontalList.get( position );
				if ( obj instanceof GradeClass ) {
					GradeClass gradeClass = (GradeClass) obj;
					gradeClass.changeChecked();
					for ( Student stu : gradeClass.getListStu() ) {
						stu.changeChecked();
					}
				} else if ( obj instanceof Student ) {
					Student stu = (Student) obj;
					stu.changeChecked();
				}
				expListReceiverListAdapter.notifyDataSetChanged();
				reFlashGridView();
				// Rebuilds gridList after reFlashGridView, so the open panel drops items that are
				// now unchecked.
				updateGridViewData();
			}
		} );
		imgArrowRight = (ImageView) findViewById( R.id.img_arrow_right );
		imgArrowRight.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// gridList is not touched by reFlashGridView, so it is refreshed here before the
				// panel is shown.
				updateGridViewData();
				lyDepartStu.setVisibility( View.VISIBLE );
			}
		} );
	}

	/**
	 * A checked grade is listed alone, without its children. Example: grade A checked plus grade B
	 * unchecked with one checked child gives [A, child].
	 */
	public void reFlashGridView() {
		horizontalList.clear();
		for ( GradeClass gradeClass : groups ) {
			if ( gradeClass.getChecked() ) {
				horizontalList.add( gradeClass );
			} else {
				for ( Student stu : gradeClass.getListStu() ) {
					if ( stu.getChecked() ) {
						horizontalList.add( stu );
					}
				}
			}
		}
		// HLAdapter must already exist; initData creates it before its first call here.
		HLAdapter.notifyDataSetChanged();
		updateConrimText();
	}

	/**
	 * A checked grade counts all its children whatever their own flags. Example: A checked with 3
	 * children, plus B unchecked with 2 of 4 checked, gives size 5 and the label "确定(5)".
	 */
	private void updateConrimText() {
		int size = 0;
		for ( GradeClass grade : groups ) {
			if ( grade.getChecked() ) {
				size += grade.getListStu().size();
			} else {
				for ( Student stu : grade.getListStu() ) {
					if ( stu.getChecked() ) {
						size++;
					}
				}
			}
		}
		// With nothing picked, the arrow is hidden, the button is greyed, the panel is closed and
		// confirming is blocked.
		if ( size == 0 ) {
			imgArrowRight.setVisibility( View.GONE);
			topBar.getRightButton().setText( "确定" );
			change( R.color.top_right_button_gray );
			lyDepartStu.setVisibility( View.GONE );
			isNoStu = true;
		} else {
			imgArrowRight.setVisibility( View.VISIBLE );
			topBar.getRightButton().setText( "确定("+size+")" );
			change( R.color.txt_green );
			isNoStu = false;
		}
	}

	public void initData() {
		// The list is new, so the null check always passes. The adapter keeps this same list, so
		// later addAll calls show up after notifyDataSetChanged.
		groups = new ArrayList<GradeClass>();
		if ( groups != null ) {
			expListReceiverListAdapter = new ExpListReceiverListAdapter( this, groups, this );
			mLvStudent.setAdapter( expListReceiverListAdapter );
			mLvStudent.setOnChildClickListener( expListReceiverListAdapter );
		}
		if ( horizontalList != null ) {
			HLAdapter = new ReceiverHorizontalListAdapter( EduPaymentReceiverUpdateActivity.this, horizontalList );
		}
		mHlvSimpleList.setAdapter( HLAdapter );
		// Runs on the empty tree to set the starting state: grey button, hidden arrow and isNoStu
		// true.
		reFlashGridView();
		departStuGridViewAdapter = new ReceiverGridViewAdapter( this, gridList );
		departStuGridView.setAdapter( departStuGridViewAdapter );
		initListDataRequest( 1 );
	}

	public void initListDataRequest( int progressType ) {
		// The request body uses single-quoted JSON keys, filled from RequestUtil's role id and
		// role type.
		String jsonStr = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "'}";
		RequestUtil.ParseJsonInterfaceListener listenr = new RequestUtil.ParseJsonInterfaceListener() {
			@Override
			public Bundle onParse( JSONObject jsonObjectResult ) throws Exception {
				List<GradeClass> tempList = new ArrayList<>();
				String containName = "", className = "";
				JSONArray jsonArray = null;
				if ( jsonObjectResult.has( "GradeList" ) ) {
					jsonArray = jsonObjectResult.getJSONArray( "GradeList" );
					containName = "GradeList";
					className = "listClass";
				}
				if ( jsonArray != null ) {
					for ( int i = 0; i < jsonArray.length(); i++ ) {
						JSONObject json = jsonArray.getJSONObject( i );
						GradeClass grade = new GradeClass();
						grade.setId( json.getString( "gradeId" ) );
						grade.setGradeClass( json.getString( "gradeName" ) );
						// jsonArray is non-null only when GradeList was found, which also sets
						// containName and className, so both group-class flags are always set
						// here.
						if ( containName.equals( "GradeList" ) ) {
							grade.setGoupClass( true );
						}
						JSONArray tempArray = json.getJSONArray( className );
						List<Student> listStu = new ArrayList<Student>();
						for ( int j = 0; j < tempArray.length(); j++ ) {
							JSONObject studentTemp = tempArray.getJSONObject( j );
							Student student = new Student();
							student.setId( studentTemp.getString( "classId" ) );
							student.setFullname( studentTemp.getString( "className" ) );
							if ( className.equals( "listClass" ) ) {
								student.setGoupClass( true );
							}
							listStu.add( student );
						}
						grade.setListStu( (ArrayList<Student>) listStu );
						tempList.add( grade );
					}
				} else {
					return null;
				}
				Bundle bdl = new Bundle();
				// The cast holds because tempList is an ArrayList, and "List" is the key
				// handlerRequestResult reads.
				bdl.putSerializable( "List", (Serializable) tempList );
				return bdl;
			}
		};
		RequestUtil.getRequestData( weakRequestHandler, "business/item/findClassPayer", jsonStr, progressType, listenr );
	}

	@Override
	public void onScrollStateChanged( AbsListView view, int scrollState ) {

	}

	@Override
	public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount ) {

	}

	@Override
	public void onFresh() {
		reFlashGridView();
	}

	/**
	 * Example: G1 (id g1) is checked with child c1 checked and c2 not, and G2 is unchecked with
	 * child c3 checked. That gives isClass true, so the result is "c1,c3". With only G1 picked,
	 * the result is "g1".
	 */
	public String getAdminIds() {
		String gradeIdResult = "", adminIdResult = "", adminIds = "", gradeIds = "";
		for ( GradeClass grade : groups ) {
			if ( grade.getChecked() ) {
				isGrade = true;
				gradeIds += grade.getId() + ",";
				for ( Student stu : grade.getListStu() ) {
					if ( stu.getChecked() ) {
						gradeIdResult += stu.getId() + ",";
					}
				}
			} else {
				for ( Student stu : grade.getListStu() ) {
					if ( stu.getChecked() ) {
						isClass = true;
						adminIdResult += stu.getId() + ",";
					}
				}
			}
		}
		if ( isClass ) {
			adminIds = gradeIdResult + adminIdResult;
		} else if ( isGrade ) {
			adminIds = gradeIds;
		}
		// Drops the trailing comma; an empty result is returned as "".
		if ( adminIds.length() != 0 ) {
			adminIds = adminIds.substring( 0, adminIds.length() - 1 );
		}
		return adminIds;
	}

	/**
	 * Names at most two picks in total, counting grade names (hasValue) and single entries (value)
	 * together, and joins them with "、". "等" is appended when any grade is named, or when none is
	 * named and more than two entries are picked. Examples: picks a, b and c give "a、b等"; picks a
	 * and b give "a、b"; grade G1 alone gives "G1等".
	 */
	private String getChooseAdminText() {
		String result = "";
		int total = 0;
		int hasValue = 0;
		int value = 0;
		for ( GradeClass grade : groups ) {
			if ( grade.getChecked() ) {
				total += grade.getListStu().size();
				if ( hasValue < 2 ) {
					hasValue++;
					result += grade.getGradeClass() + "、";
				}
			} else {
				for ( Student stu : grade.getListStu() ) {
					if ( stu.getChecked() ) {
						total++;
						if ( ( hasValue + value ) < 2 ) {
							value++;
							result += stu.getFullname() + "、";
						}
					}
				}
			}
		}
		if ( result.length() != 0 ) {
			result = result.substring( 0, result.length() - 1 );
		}
		if ( ( hasValue == 0 ) && ( total > 2 ) ) {
			result += "等";
		} else if ( hasValue != 0 ) {
			result += "等";
		}
		return result;
	}

	/**
	 * Uses the same rule as reFlashGridView: a checked grade alone, otherwise its checked
	 * children.
	 */
	private void updateGridViewData() {
		gridList.clear();
		for ( GradeClass gradeClass : groups ) {
			if ( gradeClass.getChecked() ) {
				gridList.add( gradeClass );
			} else {
				for ( Student student : gradeClass.getListStu() ) {
					if ( student.getChecked() ) {
						gridList.add( student );
					}
				}
			}
		}
		departStuGridViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Loads the colour resource as a ColorStateList and applies it to the confirm button's text.
	 */
	public void change( int color ) {

		ColorStateList csl = getResources().getColorStateList( color );

		topBar.getRightButton().setTextColor( csl );

	}

}
