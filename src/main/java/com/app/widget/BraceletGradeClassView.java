/*
 * Two-level picker for a grade and then a class within it. setBraceletGradeList shows the first
 * grade and its first class. Tapping either area opens a grid popup below it, but only when there
 * is more than one option. Picking an item updates the labels, switches the class list when a
 * grade is picked, and reports the grade id and class id to the GradeClassListener. The arrow
 * icons turn down while a popup is open and back to right after a pick.
 */
package com.app.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.adapter.BraceletTeaGradeAdapter;
import com.tortator.bean.BraceletGrade;
import com.altavio.youxuetong.R;

import java.util.ArrayList;
import java.util.List;

public class BraceletGradeClassView extends LinearLayout implements View.OnClickListener{

	private Context context;
	private ImageView imgGrade; //年级箭头
	private ImageView imgClass; //班级箭头
	private RelativeLayout rlGrade; //年级点击层
	private RelativeLayout rlClass; //班级点击层
	private TextView tvGrade; //年级标签
	private TextView tvClass; //班级标签
	private PopupWindow popupWindow;
	private BraceletTeaGradeAdapter gridAdapter;
	/**
	 * Set in onClick before the popup opens, and read by initGradeClassView to decide which arrow
	 * to reset.
	 */
	private boolean isGrade; //点击的是否是年级
	private List<BraceletGrade> gradeList = new ArrayList<>();
	/**
	 * Always the class list of the selected grade. It stays null until setBraceletGradeList runs,
	 * so tapping the class area before then would fail.
	 */
	private List<BraceletGrade> classList;
	private GradeClassListener listener;
	private String gradeId; //选中的年级id

	public BraceletGradeClassView(Context context) {
		super(context);
		initView(context);
	}

	public BraceletGradeClassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public BraceletGradeClassView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.layout_bracelet_grade_class,this, true);
		imgGrade = (ImageView) view.findViewById(R.id.img_grade);
		imgClass = (ImageView) view.findViewById(R.id.img_class);
		rlGrade = (RelativeLayout) view.findViewById(R.id.rl_grade);
		rlClass = (RelativeLayout) view.findViewById(R.id.rl_class);
		tvGrade = (TextView) view.findViewById(R.id.tv_grade);
		tvClass = (TextView) view.findViewById(R.id.tv_class);

		rlGrade.setOnClickListener(this);
		rlClass.setOnClickListener(this);
	}

	/**
	 * The list must be non-empty and its first grade must have at least one class, or get(0)
	 * throws. gradeId starts as the first grade's id.
	 */
	public void setBraceletGradeList(List<BraceletGrade> gradeList) {
		this.gradeList = gradeList;
		tvGrade.setText(gradeList.get(0).getName());
		gradeId = gradeList.get(0).getId();
		classList = this.gradeList.get(0).getClassList();
		tvClass.setText(classList.get(0).getName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_grade:
				if (gradeList.size() > 1) {
					isGrade = true;
					initPopwindow(true, gradeList);
				}
				break;
			case R.id.rl_class:
				if (classList.size() > 1) {
					isGrade = false;
					initPopwindow(false, classList);
				}
				break;
		}
	}

	/**
	 * The PopupWindow is created once and reused, but new content and a new adapter are built on
	 * every opening. The adapter receives the labels currently shown for grade and class.
	 */
	public void initPopwindow(final boolean isGrade, final List<BraceletGrade> list){
		if (popupWindow == null) {
			popupWindow = new PopupWindow(context);
		}
		View view = LayoutInflater.from(context).inflate(R.layout.popwindow_bracelet_tea,null,false);
		popupWindow.setContentView(view);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		// Alpha is zero, so the background is fully transparent.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x000000));
		popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		GridView gridView = (GridView) view.findViewById(R.id.grid_view);
		gridAdapter = new BraceletTeaGradeAdapter(context, list, tvGrade.getText().toString(), tvClass.getText().toString());
		gridView.setAdapter(gridAdapter);
		gridView.setSelector(new ColorDrawable(0x00000000));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the isGrade field, while the branch below reads the parameter. They agree
				// when the popup is opened through onClick, which sets the field first.
				initGradeClassView();
				if (isGrade) {
					// Picking a grade moves the class choice to that grade's first class and
					// reports it. The grade must therefore have at least one class, and
					// setListener must have been called.
					classList = gradeList.get(position).getClassList();
					tvGrade.setText(gradeList.get(position).getName());
					tvClass.setText(classList.get(0).getName());
					gradeId = gradeList.get(position).getId();
					listener.getGradeClass(gradeId,classList.get(0).getId());
				} else {
					// Picking a class keeps the current gradeId. For example, with grade "G1"
					// picked earlier, class position 2 reports ("G1" id, id of class 2).
					tvClass.setText(classList.get(position).getName());
					listener.getGradeClass(gradeId, classList.get(position).getId());
				}
				popupWindow.dismiss();
			}
		});
		if (isGrade) {
			imgGrade.setImageDrawable(getResources().getDrawable(R.drawable.icon_bracelet_down));
			popupWindow.showAsDropDown(rlGrade);
		} else {
			imgClass.setImageDrawable(getResources().getDrawable(R.drawable.icon_bracelet_down));
			popupWindow.showAsDropDown(rlClass);
		}
	}

	/**
	 * Puts the right-pointing arrow back on whichever side the popup was opened from.
	 */
	private void initGradeClassView() {
		if (isGrade) {
			imgGrade.setImageDrawable(getResources().getDrawable(R.drawable.icon_bracelet_right));
		} else {
			imgClass.setImageDrawable(getResources().getDrawable(R.drawable.icon_bracelet_right));
		}
	}

	public interface GradeClassListener {
		void getGradeClass(String gradeId, String classId);
	}

	public GradeClassListener getListener() {
		return listener;
	}

	public void setListener(GradeClassListener listener) {
		this.listener = listener;
	}
}
