/*
 * Binds a list of GrandChildStair templates to a ListView, each row showing the template's name
 * and content in the model_grand_item layout, reusing recycled rows.
 */
package com.altavio.frm.youxuetongs.messagemodel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altavio.youxuetong.R;

import java.util.ArrayList;

/** Message templates: one row a template with its title and content. */
public class ModelGrandListAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<GrandChildStair> list;

	public ModelGrandListAdapter(Context context, ArrayList<GrandChildStair> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() { return list == null ? 0 : list.size(); }

	@Override
	public Object getItem(int position) { return list.get(position); }

	/**
	 * Ids are positions, so they change when the list's order changes.
	 */
	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a missing row is inflated; a recycled one keeps its views and gets both texts
		// overwritten below, so no stale text remains.
		if (convertView == null) convertView = LayoutInflater.from(context).inflate(R.layout.model_grand_item, parent, false);
		GrandChildStair item = list.get(position);
		((TextView) convertView.findViewById(R.id.txt_model_title)).setText(item.getGrandChildName());
		((TextView) convertView.findViewById(R.id.txt_model_content)).setText(item.getContent());
		return convertView;
	}
}
