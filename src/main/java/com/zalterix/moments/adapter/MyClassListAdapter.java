/*
 * Binds the teacher's class list through BasePullListAdapter, which supplies mContext, mDataList
 * and the hasNoData flag. While hasNoData is set, rows show the placeholder layout. Otherwise each
 * row shows the class name, a head-teacher tag and the pupil count.
 */
package com.zalterix.moments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.manage.MyClass;
import com.zalterix.moments.baseadapter.BasePullListAdapter;

import java.util.List;

/** The teacher's classes: name, whether the teacher is its head teacher, and its pupil count. */
public class MyClassListAdapter extends BasePullListAdapter<MyClass> {
	public MyClassListAdapter(Context context, List<MyClass> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (hasNoData) {
			// No class item is read in this branch, so mDataList may be empty here.
			return convertView != null ? convertView : View.inflate(mContext, R.layout.ms_layout_has_no_data, null);
		}
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.ms_item_my_class_list, null);
		}
		MyClass item = mDataList.get(position);
		((TextView) convertView.findViewById(R.id.txt_class_name)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.txt_master)).setText(item.getIsMaster() == 1 ? "班主任" : "");
		((TextView) convertView.findViewById(R.id.txt_student_count)).setText(item.getStudentCount() + "人");
		return convertView;
	}
}
