/*
 * Shows each label theme as an icon, a title and a nested grid of its labels. Every getView builds
 * a new LabelGridViewAdapter and a new click listener for the theme at that position, so a
 * recycled row always reflects its current theme. A tap in the inner grid looks up the tapped
 * label's name in that theme and passes it to the listener set through setonThemeLabelListener.
 */
package com.zalterix.moments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.zalterix.moments.bean.LabelItem;
import com.zalterix.moments.widget.MyGridView;

import java.util.List;

/** Label themes, each with its grid of labels; tapping a label hands its name to the listener. */
public class LabelListAdapter extends BaseAdapter {
	public interface onThemeLabelListener {
		/**
		 * Receives the name string of the tapped label.
		 */
		void onClick(String label);
	}

	private final Context context;
	private final List<LabelItem> list;
	/**
	 * This may stay null, in which case label taps do nothing.
	 */
	private onThemeLabelListener listener;

	public LabelListAdapter(Context context, List<LabelItem> list) {
		this.context = context;
		this.list = list;
	}

	public void setonThemeLabelListener(onThemeLabelListener listener) {
		this.listener = listener;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.ms_item_label_list, null);
		}
		final LabelItem item = list.get(position);
		((ImageView) convertView.findViewById(R.id.img_label)).setImageResource(item.getLabelImage());
		((TextView) convertView.findViewById(R.id.txt_label)).setText(item.getLabelName());
		MyGridView grid = (MyGridView) convertView.findViewById(R.id.grid_view_label);
		// A new inner adapter is needed on each bind because the row may have shown another theme
		// before it was recycled. The grid itself is passed in as the third argument.
		grid.setAdapter(new LabelGridViewAdapter(context, item.getLabelGridItems(), grid));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				if (listener != null) {
					// pos indexes the same list the inner adapter was given, so the name matches
					// the tapped cell. The listener is read at click time, so one set after
					// binding still takes effect.
					listener.onClick(item.getLabelGridItems().get(pos).getLabelGridName());
				}
			}
		});
		return convertView;
	}
}
