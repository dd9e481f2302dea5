/*
 * Shows a two-level checkable list where each group is a GradeClass and each child is a Student,
 * and keeps the group's checked state in step with its children. Group checkbox clicks go to
 * Group_CheckBox_Click, which copies the group's new state to every child. Child checkbox clicks
 * and row taps both go to handleClick, which toggles one student and sets the group checked only
 * when all its children are checked. Both paths then call notifyDataSetChanged and the onFresh
 * callback. Items marked isCheckedBefore are drawn with a fixed checked drawable and get no click
 * handling.
 */
package com.zalterix.moments.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.toolsfinal.StringUtils;

import com.app.activity.contact.onRefreshHorizontal;
import com.app.bean.GradeClass;
import com.app.bean.Student;
import com.app.core.MyApplication;
import com.app.widget.RoundImageView;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 新建群成员多级选择列表
 */
public class ExpListAddMemberListAdapter extends BaseExpandableListAdapter
		implements ExpandableListView.OnChildClickListener {

	private Context context;
	/**
	 * The constructor casts without copying, so this is the caller's own list; every click handler
	 * changes these GradeClass and Student objects in place, and the checked state lives in that
	 * data rather than in the views.
	 */
	private ArrayList<GradeClass> groups;
	/**
	 * Read only in getChildView; when false each student avatar is set to GONE, so rows already on
	 * screen change only after they are bound again.
	 */
	private boolean isShowAvartar = true;
	long exitTime = 0;
	int oldPositon = 0;
	int newPosition = 0;
	int click = 0;
	/**回掉刷新上面的数量*/
	private onRefreshHorizontal mRefreshHorizontal;
	public boolean isShowAvartar() {
		return isShowAvartar;
	}

	public void setShowAvartar(boolean isShowAvartar) {
		this.isShowAvartar = isShowAvartar;
	}

	/**
	 * The caller must pass an ArrayList, because any other List implementation makes the cast
	 * throw ClassCastException.
	 */
	public ExpListAddMemberListAdapter(Context context,
			List<GradeClass> lstGroup,onRefreshHorizontal mRefreshHorizontal) {
		this.context = context;
		this.groups = (ArrayList<GradeClass>) lstGroup;
		this.mRefreshHorizontal = mRefreshHorizontal;
	}

	public Object getChild(int groupPosition, int childPosition) {

		return groups.get(groupPosition).getChildItem(childPosition);
	}

	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getChildrenCount();
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public int getGroupCount() {
		return groups.size();
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		LayoutInflater inf = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is ignored, so each bind builds the
		// checkbox state and its listener from the model again.
		convertView = inf.inflate(R.layout.ms_receiver_item_grade_class, null);
		try {
			GradeClass ug = (GradeClass) getGroup(groupPosition);
			TextView tv = (TextView) convertView.findViewById(R.id.tvGroup);
			tv.setText("" + ug.getGradeClass());
			TextView group_name = (TextView) convertView.findViewById(R.id.tv_student_count);
			// Fills the object_number format string with the group's child count; for example, a
			// group of 32 students puts 32 into that resource text.
			group_name.setText(""
					+ String.format(
							context.getString(R.string.object_number),
							groups.get(groupPosition).getChildrenCount()));
			CheckBox chb = (CheckBox) convertView.findViewById(R.id.chbGroup);
			// A group already chosen before shows the pressed drawable in the checked state; any
			// other group uses the selector drawable and mirrors getChecked.
			if (ug.isCheckedBefore()) {
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.check_before_pressed);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				chb.setCompoundDrawables(drawable, null, null, null);
				chb.setChecked(ug.isCheckedBefore());
			} else {
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.bg_check_selector);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				chb.setCompoundDrawables(drawable, null, null, null);
				chb.setChecked(ug.getChecked());
			}
			// Locked groups get no listener, so this row never changes their model state.
			if (!ug.isCheckedBefore()) {
				chb.setOnClickListener(new Group_CheckBox_Click(groupPosition));
			}
			ImageView image_view_arrow = (ImageView) convertView
					.findViewById(R.id.image_view_arrow);
			if (isExpanded) {

				image_view_arrow
						.setImageResource(R.drawable.ms_triangle_down);
			} else {
				image_view_arrow
						.setImageResource(R.drawable.ms_triangle_right);
			}
		} catch (Exception e) {
			// Any binding failure is only printed, and the row is still returned, possibly half
			// filled.
			e.printStackTrace();
		}

		return convertView;
	}

	public class Group_CheckBox_Click implements View.OnClickListener {
		private int groupPosition;

		Group_CheckBox_Click(int groupPosition) {
			this.groupPosition = groupPosition;
		}

		/**
		 * Toggles the group, then writes its new state to every child, including children marked
		 * checked before; for example, clicking an unchecked group of 5 students leaves the group
		 * and all 5 students checked.
		 */
		public void onClick(View v) {

			groups.get(groupPosition).toggle();
			int size = groups.get(groupPosition).getChildrenCount();
			boolean isChecked = groups.get(groupPosition).getChecked();
			for (int i = 0; i < size; ++i) {
				groups.get(groupPosition).getChildItem(i).setChecked(isChecked);
			}
			notifyDataSetChanged();
			mRefreshHorizontal.onFresh();
			
		}

	}
	
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		LayoutInflater inf = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inf.inflate(
				R.layout.ms_receiver_item_grade_student, null);
		try {
			Student us = (Student) groups.get(groupPosition).getChildItem(
					childPosition);
			String path = us.getImg();
			TextView tv = (TextView) convertView.findViewById(R.id.tvChild);
			final RoundImageView msgAvatarImageView = (RoundImageView) convertView.findViewById(R.id.msg_avatar);
			tv.setText(us.getFullname());
            if(isShowAvartar){
            	msgAvatarImageView.setVisibility(View.VISIBLE);
            	if(!StringUtils.isBlank(path)){
            		ImageLoader.getInstance().displayImage(path, msgAvatarImageView,MyApplication.getInstance().getDefaultHeadOptions());
            	}else{
            		msgAvatarImageView.setImageResource(R.drawable.defaulthead);
            	}
            }else{
            	msgAvatarImageView.setVisibility(View.GONE);
            }
			CheckBox chb = (CheckBox) convertView.findViewById(R.id.chbChild);
			if (us.isCheckedBefore()) {
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.check_before_pressed);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				chb.setCompoundDrawables(drawable, null, null, null);
				chb.setChecked(us.isCheckedBefore());
			} else {
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.bg_check_selector);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				chb.setCompoundDrawables(drawable, null, null, null);
				chb.setChecked(us.getChecked());
			}
			if (!us.isCheckedBefore()) {
				chb.setOnClickListener(new Child_CheckBox_Click(groupPosition,
						childPosition));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public class Child_CheckBox_Click implements View.OnClickListener {
		private int groupPosition;
		private int childPosition;

		Child_CheckBox_Click(int groupPosition, int childPosition) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}

		/**
		 * Passes the positions captured at bind time to handleClick; note that the child position
		 * comes first there.
		 */
		public void onClick(View v) {
			handleClick(childPosition, groupPosition);
			Log.i("childItemClick:", "" + childPosition);
		}

	}

	/**
	 * Toggles one student, then sets the group checked only if no child is unchecked; for example,
	 * with 2 of 3 students checked, toggling the third on makes isAllChecked true and checks the
	 * group.
	 */
	public void handleClick(int childPosition, int groupPosition) {
		groups.get(groupPosition).getChildItem(childPosition).toggle();
		int size = groups.get(groupPosition).getChildrenCount();
		boolean isAllChecked = true;
		// A group with no children leaves isAllChecked true, so the group gets marked checked.
		for (int i = 0; i < size; ++i) {
			if (!groups.get(groupPosition).getChildItem(i).getChecked()) {
				isAllChecked = false;
			}
		}
		groups.get(groupPosition).setChecked(isAllChecked);// 判断是不是选中组中所有项目
		notifyDataSetChanged();
		mRefreshHorizontal.onFresh();
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Reads the student through getListStu rather than getChildItem, ignores students already
	 * chosen before, and returns true so the list consumes every child tap.
	 */
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Student childData = (Student) groups.get(groupPosition).getListStu()
				.get(childPosition);
		boolean checkedBefore = childData.isCheckedBefore();
		if (!checkedBefore) {
			handleClick(childPosition, groupPosition);
		}
		return true;
	}

}
