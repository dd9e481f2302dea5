/*
 * Feeds an expandable list from GroupStair groups, each holding ChildStair children, and builds
 * every row in code as a plain TextView. Group rows and child rows share one row helper and differ
 * only in text size and left indent, so children appear smaller and further in. Positions double
 * as ids and are declared unstable, so the view matches rows by position only.
 */
package com.tortator.testexercise;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** Grammar groups and their knowledge points. */
public class TestExerciseExpListAdapter extends BaseExpandableListAdapter {
	private final Context context;
	/**
	 * Held by reference, not copied; changes to it show once notifyDataSetChanged is called.
	 */
	private final ArrayList<GroupStair> groups;

	public TestExerciseExpListAdapter(Context context, ArrayList<GroupStair> groups) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<ChildStair> l = groups.get(groupPosition).getListChildStairs();
		// A group with no child list reports zero children, so it can still be shown and expanded
		// without a crash.
		return l == null ? 0 : l.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// No null check is needed in normal use, because the list view asks only for children
		// below getChildrenCount, and that count is zero for a missing list.
		return groups.get(groupPosition).getListChildStairs().get(childPosition);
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
		return row(convertView, groups.get(groupPosition).getGroupsName(), 16, 40);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return row(convertView, ((ChildStair) getChild(groupPosition, childPosition)).getChildName(), 14, 60);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Reuses convertView when it is already a TextView and otherwise creates a new one. Every
	 * style value is reset each time, so a recycled group row can serve as a child row. For
	 * example, a group row gets size 16 with 40 px left padding, and a child row gets size 14 with
	 * 60 px.
	 */
	private View row(View convertView, String text, int size, int left) {
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		tv.setPadding(left, 20, 20, 20);
		tv.setTextSize(size);
		tv.setTextColor(Color.rgb(0x32, 0x32, 0x32));
		tv.setText(text);
		return tv;
	}
}
