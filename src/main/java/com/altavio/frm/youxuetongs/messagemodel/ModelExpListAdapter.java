/*
 * Feeds an ExpandableListView from a list of GroupStair items: each group row shows its name and
 * each child row its child name, both through one recycled row layout. Ids are plain positions and
 * reported as unstable.
 */
package com.altavio.frm.youxuetongs.messagemodel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.altavio.youxuetong.R;

import java.util.ArrayList;

/** Template categories (groups) and their sub-categories (children). */
public class ModelExpListAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final ArrayList<GroupStair> groups;

	public ModelExpListAdapter(Context context, ArrayList<GroupStair> groups) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public int getGroupCount() { return groups == null ? 0 : groups.size(); }

	@Override
	public int getChildrenCount(int groupPosition) { return groups.get(groupPosition).getChildrenCount(); }

	@Override
	public Object getGroup(int groupPosition) { return groups.get(groupPosition); }

	@Override
	public Object getChild(int groupPosition, int childPosition) { return groups.get(groupPosition).getChildItem(childPosition); }

	@Override
	public long getGroupId(int groupPosition) { return groupPosition; }

	/**
	 * Child ids restart at 0 in every group, so they are unique only within one group.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) { return childPosition; }

	@Override
	public boolean hasStableIds() { return false; }

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return row(convertView, parent, groups.get(groupPosition).getGroupsName());
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Children share the group layout and are set apart only by four leading spaces.
		return row(convertView, parent, "    " + groups.get(groupPosition).getChildItem(childPosition).getChildName());
	}

	private View row(View convertView, ViewGroup parent, String text) {
		// A recycled row is reused as is; a new one is inflated against parent for its layout
		// params but not attached, since the list attaches it.
		if (convertView == null) convertView = LayoutInflater.from(context).inflate(R.layout.model_exp_item, parent, false);
		((TextView) convertView.findViewById(R.id.txt_model_name)).setText(text);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) { return true; }
}
