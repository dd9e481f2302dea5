/*
 * Adapter that shows each chosen receiver as one cell of text. A GradeClass shows its class name,
 * a Student shows its full name, and anything else shows its plain string.
 */
package com.app.activity.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.bean.GradeClass;
import com.app.bean.Student;
import com.altavio.youxuetong.R;

import java.util.List;

/** The strip of chosen receivers: a whole class (GradeClass) or single students, one name a cell. */
public class SelectHorizontalListAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Held by reference, not copied, so the owner changes it and then calls notifyDataSetChanged.
	 */
	private final List<Object> list;

	public SelectHorizontalListAdapter(Context context, List<Object> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() { return list.size(); }

	@Override
	public Object getItem(int position) { return list.get(position); }

	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as it is, and only its name text is overwritten below.
		if (convertView == null) convertView = LayoutInflater.from(context).inflate(R.layout.select_horizontal_item, parent, false);
		Object o = list.get(position);
		((TextView) convertView.findViewById(R.id.txt_select_name)).setText(
				o instanceof GradeClass ? ((GradeClass) o).getGradeClass() : o instanceof Student ? ((Student) o).getFullname() : String.valueOf(o));
		return convertView;
	}
}
