/*
 * Shows each chosen receiver as a text chip, where the list mixes GradeClass and Student objects.
 * nameOf picks the label by runtime type. getView inflates the chip layout once per recycled cell
 * and then sets that label. The fields are protected so subclasses share the same list and
 * context.
 */
package com.zalterix.moments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.app.bean.GradeClass;
import com.app.bean.Student;

import java.util.List;

/** Chips of the chosen receivers: a whole class (GradeClass) or one person (Student). */
public class ReceiverGridViewAdapter extends BaseAdapter {
	protected final Context context;
	protected final List<Object> list;

	public ReceiverGridViewAdapter(Context context, List<Object> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Example: a GradeClass yields getGradeClass() and a Student yields getFullname(). Any other
	 * object falls through to String.valueOf, so a null entry prints "null".
	 */
	static String nameOf(Object o) {
		if (o instanceof GradeClass) {
			return ((GradeClass) o).getGradeClass();
		}
		return o instanceof Student ? ((Student) o).getFullname() : String.valueOf(o);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.ms_item_gridview_depart, null);
		}
		((TextView) convertView.findViewById(R.id.txt_grid_depart)).setText(nameOf(list.get(position)));
		return convertView;
	}
}
