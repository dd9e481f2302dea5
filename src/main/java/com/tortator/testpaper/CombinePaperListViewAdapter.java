/*
 * Binds a list of CombinePaperItem to rows of combine_paper_list_item. Each row shows the title,
 * the creation time and a type label. A tap on the row's delete icon is forwarded to the
 * DeleteCombinePaper callback with that row's position. The adapter reads the list it was given
 * directly, so changes the owner makes to that list show on screen only after
 * notifyDataSetChanged.
 */
package com.tortator.testpaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavio.youxuetong.R;

import java.util.List;

public class CombinePaperListViewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<CombinePaperItem> combinePaperList;
	private  DeleteCombinePaper deleteCombinePaper;

	public CombinePaperListViewAdapter(Context context, List<CombinePaperItem> combinePaperList,DeleteCombinePaper deleteCombinePaper) {
		this.context = context;
		this.combinePaperList = combinePaperList;
		this.deleteCombinePaper = deleteCombinePaper;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return combinePaperList.size();
	}

	@Override
	public Object getItem(int position) {
		return combinePaperList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids shift when items are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ViewHolder holder = null;
		// Inflates only when no recycled row is offered. The ViewHolder stored in the tag avoids
		// repeating the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.combine_paper_list_item,
					null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtTitle.setText(combinePaperList.get(position).getTitle());
		holder.txtTime.setText("组卷时间："
				+ combinePaperList.get(position).getCreateTime());
		// Only the exact string "0" counts as listening; any other value, including null, is shown
		// as written.
		if ("0".equals(combinePaperList.get(position).getType())) {
			holder.txtType.setText("类型：听力");
		} else {
			holder.txtType.setText("类型：笔试");
		}

		// The listener is replaced on every bind because a recycled row must report its current
		// position, not the one it was first built for.
		holder.imgDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteCombinePaper.onDelete(position);
			}
		});
		
		
		// Hides the divider on the last row only; with 4 items, position 3 is hidden. INVISIBLE
		// keeps the row height unchanged.
		if ((position + 1 == getCount())) {
			holder.txtBottom.setVisibility(View.INVISIBLE);
		} else {
			holder.txtBottom.setVisibility(View.VISIBLE);
		}

		return convertView;

	}

	static class ViewHolder {
		public TextView txtTitle;
		public TextView txtType;
		public TextView txtTime;
		public ImageView imgDelete;
		public TextView txtBottom;

		ViewHolder(View view) {
			this.txtTitle = (TextView) view.findViewById(R.id.txt_title);
			this.txtType = (TextView) view.findViewById(R.id.txt_type);
			this.txtTime = (TextView) view.findViewById(R.id.txt_time);
			this.imgDelete = (ImageView) view.findViewById(R.id.img_delete);
			this.txtBottom = (TextView) view.findViewById(R.id.bottom_divider);
		}
	}

	
}
