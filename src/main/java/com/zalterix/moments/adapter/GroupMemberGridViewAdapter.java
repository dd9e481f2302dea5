/*
 * Fills a grid with one cell per group-chat member and rebinds the avatar and name on every
 * getView call. The avatar URL goes to the shared image loader with the application's default head
 * options. The name goes straight into the text view. The adapter keeps the caller's list and
 * reads it each time it binds, so edits to that list appear after notifyDataSetChanged.
 */
package com.zalterix.moments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.app.core.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalterix.moments.activity.groupchat.GroupMember;

import java.util.List;

/** Avatar and name of each member of a group chat. */
public class GroupMemberGridViewAdapter extends BaseAdapter {
	private final Context context;
	private final List<GroupMember> list;

	public GroupMemberGridViewAdapter(Context context, List<GroupMember> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty. The grid then asks for no positions, so getItem and getView
		// are never reached with a null list.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled cell is reused when one is given. No view holder is kept, so both child
			// views are looked up again on every bind.
			convertView = View.inflate(context, R.layout.item_grid_view_group_member, null);
		}
		GroupMember member = list.get(position);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
		// If the loader has not been initialised, the avatar load is skipped and the cell keeps
		// whatever image it showed before it was recycled.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(member.getGroupMemberHead(), avatar, MyApplication.getInstance().getDefaultHeadOptions());
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(member.getGroupMemberName());
		return convertView;
	}
}
