/*
 * Shows one row per month with the total flower count and net amount, plus a nested ListView of
 * that month's FlowerDetailItem entries backed by a new FlowerDetailAdapter. A ListView inside a
 * list row does not size to its content. So after binding, setListViewHeightBasedOnChildren
 * measures every inner row and fixes the inner list's height to their sum plus the dividers.
 */
package com.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.bean.FlowerDetail;
import com.altavio.youxuetong.R;

import java.util.List;

public class FlowerListAdapter extends BaseAdapter {
	private List<FlowerDetail> list;
	private Context context;
	/**
	 * This is overwritten on every getView call, so it refers only to the inner adapter of the
	 * most recently bound row.
	 */
	private FlowerDetailAdapter mAdapter ;
	
	
	public FlowerListAdapter(Context context,List<FlowerDetail> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public FlowerDetail getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
        if(convertView == null){
        	holder  = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_flower, null);
            holder.txtMontn = (TextView)convertView.findViewById(R.id.txt_month);
            holder.txtFlowerCount = (TextView)convertView.findViewById(R.id.txt_flower_count);
            holder.listViewDetail = (ListView)convertView.findViewById(R.id.list_view_detail);
            convertView.setTag(holder);
        }else {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        FlowerDetail flower = (FlowerDetail) getItem(position);
        holder.txtMontn.setText(flower.getMonthOfYear());
        // For example, 5 flowers and a net amount of 2.5 give "5朵（¥2.5）".
        holder.txtFlowerCount.setText(flower.getTotalFlowerAmount()+"朵（¥"+flower.getTotalNetAmount()+"）");
        holder.listViewDetail.setDivider(null);
        // A new inner adapter is created on each bind, so a recycled row shows the current month's
        // items and not the previous month's.
        mAdapter = new FlowerDetailAdapter(context, flower.getFlowerList());
        holder.listViewDetail.setAdapter(mAdapter);
        
        // Must run after setAdapter, because the method reads listView.getAdapter() and returns
        // early when it is null.
        setListViewHeightBasedOnChildren(holder.listViewDetail);
		return convertView;
	}
	
	public void setListViewHeightBasedOnChildren(ListView listView) {  
        // 获取ListView对应的Adapter  
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {  
            return;  
        }  
   
        int totalHeight = 0;  
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
            // Each inner row is inflated again here only to be measured; these views are not kept.
            View listItem = listAdapter.getView(i, null, listView);  
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
            // natural height with no width limit.
            listItem.measure(0, 0); // 计算子项View 的宽高  
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
        }  
   
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        // Dividers sit only between rows, hence count - 1. For example, 3 rows of 40px with 1px
        // dividers give 120 + 2 = 122. getView clears the divider, making the divider height 0, so
        // an empty inner list there gets height 0.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
        listView.setLayoutParams(params);  
    } 
	
	public class ViewHolder{
		public TextView txtMontn ;
		public TextView txtFlowerCount ;
		public ListView listViewDetail ;
	}

}
