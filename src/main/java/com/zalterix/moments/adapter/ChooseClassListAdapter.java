/*
 * A list adapter that shows each ItemClass's name with a check box set from its isChecked value.
 * It only reflects the list it was given; the screen changes the items' checked state and
 * refreshes the list to redraw the boxes.
 */
package com.zalterix.moments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.zalterix.moments.entity.ItemClass;
import com.zalterix.moments.listener.ChangeConfirmColorListener;

import java.util.List;

/** Classes with a check mark each; the screen toggles the items and refreshes. */
public class ChooseClassListAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * The list is used as given, not copied, so changes made by the screen show on the next
	 * redraw.
	 */
	private final List<ItemClass> list;
	private final ChangeConfirmColorListener listener;

	public ChooseClassListAdapter(Context context, List<ItemClass> list, ChangeConfirmColorListener listener) {
		this.context = context;
		this.list = list;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused and every field is reset below, so no state from an earlier row
		// is left.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.ms_item_choose_class, null);
		}
		((TextView) convertView.findViewById(R.id.txt_class_name)).setText(list.get(position).getClassName());
		((CheckBox) convertView.findViewById(R.id.img_check)).setChecked(list.get(position).isChecked());
		return convertView;
	}
}
