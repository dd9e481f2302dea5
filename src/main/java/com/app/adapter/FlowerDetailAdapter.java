/*
 * Shows one row per FlowerDetailItem: the send time formatted by DateUtil.getTime, and a sentence
 * giving the sender and the number of flowers. Rows are reused through a ViewHolder tag.
 * FlowerListAdapter also creates this adapter for its nested per-month lists.
 */
package com.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.bean.FlowerDetailItem;
import com.app.util.DateUtil;
import com.altavio.youxuetong.R;

import java.util.List;

public class FlowerDetailAdapter extends BaseAdapter {
	private List<FlowerDetailItem> list;
	private Context context;
	
	public FlowerDetailAdapter(Context context,List<FlowerDetailItem> list) {
		this.list = list;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public FlowerDetailItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_flower_detail, null);
			holder.txtTime = (TextView)convertView.findViewById(R.id.txt_time);
			holder.txtContent = (TextView)convertView.findViewById(R.id.txt_content);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		FlowerDetailItem item = getItem(position);
		holder.txtTime.setText(DateUtil.getTime(item.getSendTime()));
		// For example, sender S and an amount of 3 give "S，送给我3朵小红花".
		holder.txtContent.setText(item.getSender()+"，送给我"+item.getFlowerAmount()+"朵小红花");
		return convertView;
	}
	
	public class ViewHolder{
		public TextView txtTime ;
		public TextView txtContent ;
	}
}
