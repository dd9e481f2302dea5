/*
 * List adapter that shows each User as a row with a name, a new-message marker and a divider.
 * getView reuses a recycled row unless its holder asks for a fresh inflate. It then styles the row
 * from the user: one colour for selected names and another for the rest, the marker only for
 * positive counts, and no divider under the last row.
 */
package com.app.select;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.bean.User;
import com.altavio.youxuetong.R;

import java.util.List;

public class RoleListAdapter extends ArrayAdapter<User>{
	private LayoutInflater mInflater;
	private int resId;
	private ColorStateList clsGray;
	private ColorStateList clsWhite;
	private ColorStateList csl;
	private int index = 0;
	public RoleListAdapter(Context context, int resource, List<User> objects) {
		super(context, resource, objects);
		resId = resource;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		User user = getItem(position);
		View view;
		ViewHolder holder;

		if (convertView == null) {

			view = mInflater.inflate(R.layout.item_role_select, parent, false);
			setViewHolder(view);
		} else {
			// The holder's needInflate flag forces a new row instead of reuse. setViewHolder
			// always sets it to false.
			if (((ViewHolder) convertView.getTag()).needInflate) {
				view = mInflater.inflate(R.layout.item_role_select, parent, false);
				setViewHolder(view);

			} else {
				view = convertView;
			}
		}
		holder = (ViewHolder) view.getTag();
		
		holder.txtRoleName.setText(user.getUserName());
		if(0<user.getMsgNewCount()){
			// Counts of 99 or more are capped to 99 on the User object itself, so the change
			// outlasts this view. Only the marker's visibility is changed here, not its text.
			if(user.getMsgNewCount() >=99){
				user.setMsgNewCount(99);
			}
			holder.txtNewMsg.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the marker's space, so names stay aligned whether or not it shows.
			holder.txtNewMsg.setVisibility(View.INVISIBLE);
		}
		if(user.isSelected()){
			holder.txtRoleName.setTextColor(Color.parseColor("#3cad6b"));
		}else{
			holder.txtRoleName.setTextColor(Color.parseColor("#323232"));
		}
		// Visibility is set in both branches because a recycled row may carry the state of its
		// previous position; for example, with 5 users only position 4 hides its divider.
		if(position == getCount()-1){
			holder.textDivier.setVisibility(View.GONE);
		}
		else{
			holder.textDivier.setVisibility(View.VISIBLE);
		}
		return view;

	}
	
	/**
	 * Looks up the three child views once and stores them in the row's tag, so reuse in getView
	 * skips findViewById.
	 */
	private void setViewHolder(View view){
		ViewHolder holder = new ViewHolder();
		holder.txtRoleName = (TextView) view.findViewById(R.id.txt_role_name);
		holder.txtNewMsg = (TextView) view.findViewById(R.id.txt_msg_new);
		holder.textDivier = (TextView)view.findViewById(R.id.text_divier);
		holder.needInflate = false;
		view.setTag(holder);
	}
	class ViewHolder{
		public boolean needInflate;
		public TextView txtRoleName;
		public TextView txtNewMsg;
		TextView textDivier;
	}
}
