/*
 * Lists invitees, each with an invite label, and keeps a view holder in each cell's tag so child
 * views are looked up once. Whether a row reads as invited is decided afresh in every getView from
 * three sources: the constructor's isAllInvited flag, the item's own isInvited value and the
 * single position set through setPosition. Callers change the display by calling setPosition and
 * then notifyDataSetChanged.
 */
package com.zalterix.moments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.zalterix.moments.entity.ItemInvite;

import java.util.List;

/**
 * People not yet using the app, each with "邀请" or "已邀请 ". When all are invited (or position is
 * -1 after a bulk send) every row reads invited; position is the last row invited on its own.
 */
public class InviteListViewAdapter extends BaseAdapter {
	private final Context context;
	private final List<ItemInvite> list;
	private final boolean isAllInvited;
	/**
	 * -1 matches no row, so until setPosition is called only isAllInvited and each item's own flag
	 * decide the label.
	 */
	private int position = -1;

	public InviteListViewAdapter(Context context, List<ItemInvite> list, boolean isAllInvited) {
		this.context = context;
		this.list = list;
		this.isAllInvited = isAllInvited;
	}

	/**
	 * Only one row is remembered. Setting 3 after 1 makes row 1 read as not invited again, unless
	 * its item's isInvited is 1.
	 */
	public void setPosition(int position) {
		this.position = position;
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

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.ms_item_invite_list, null);
			vh = new ViewHolder();
			vh.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			vh.txtInvite = (TextView) convertView.findViewById(R.id.txt_invite);
			vh.imgRight = (ImageView) convertView.findViewById(R.id.img_right);
			// The holder is stored on the view's tag so recycled cells can skip findViewById. The
			// else branch relies on every cell having been created in this branch.
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		ItemInvite item = list.get(pos);
		vh.txtName.setText(item.getReceiver());
		// Example: with isAllInvited false, item isInvited 0 and position 2, row 2 gives invited
		// true. Row 3 gives false, and its right-hand image stays visible.
		boolean invited = isAllInvited || item.getIsInvited() == 1 || pos == position;
		vh.txtInvite.setText(invited ? "已邀请 " : "邀请");
		// INVISIBLE, rather than GONE, keeps the image's space, so the label does not shift when a
		// row changes state.
		vh.imgRight.setVisibility(invited ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}

	/**
	 * The public getters let code that holds a row view's tag change that row's label or image
	 * directly.
	 */
	public static class ViewHolder {
		private TextView txtName;
		private TextView txtInvite;
		private ImageView imgRight;

		public TextView getTxtInvite() {
			return txtInvite;
		}

		public ImageView getImgRight() {
			return imgRight;
		}
	}
}
