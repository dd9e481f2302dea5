/*
 * Feeds an expandable list with GroupStair groups, each of which expands to its ChildStair topics.
 * The constructor keeps the caller's list itself rather than a copy. Group and child rows both
 * come from row(), which differs only in text size and left indent.
 */
package com.tortator.competition;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** Competition groups (group name) and their topics (topic name) for the organiser. */
public class CompetitionAdminExpListAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final ArrayList<GroupStair> groups;

	public CompetitionAdminExpListAdapter(Context context, ArrayList<GroupStair> groups) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose child list is null counts as having no children, so it expands to nothing
		// instead of failing.
		return groups.get(groupPosition).getListChild() == null ? 0 : groups.get(groupPosition).getListChild().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Unlike getChildrenCount, this does not guard against a null child list, so callers must
		// keep childPosition below that count.
		return groups.get(groupPosition).getListChild().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return row(convertView, groups.get(groupPosition).getGroupName(), 16, 40);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return row(convertView, ((ChildStair) getChild(groupPosition, childPosition)).getName(), 14, 60);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private View row(View convertView, String text, int size, int left) {
		// convertView is reused only when it is a TextView; every property is set again below, so
		// a reused row never keeps an old indent or text size.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		tv.setPadding(left, 20, 20, 20);
		tv.setTextSize(size);
		tv.setTextColor(Color.rgb(0x32, 0x32, 0x32));
		tv.setText(text);
		return tv;
	}
}
