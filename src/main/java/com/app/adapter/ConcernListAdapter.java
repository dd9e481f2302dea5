/*
 * A process-wide singleton adapter over a list of user id strings. At bind time each row looks up
 * that user's info with DatabaseUtil.getUserInfo and fills a NormalItemView with avatar, name, a
 * place/career line, distance, time and sex/age. init must run before getInstance returns
 * non-null. destroy clears the list and drops the instance, so the next init builds a fresh one.
 * initData loads ids with fetchUsers(true), and addItem skips empty or duplicate ids.
 */
package com.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.util.DatabaseUtil;
import com.app.util.DateUtil;
import com.app.util.StringUtils;
import com.app.widget.NormalItemView;

import java.util.ArrayList;
import java.util.List;

public class ConcernListAdapter extends BaseAdapter{

	private LayoutInflater mInflater = null;
	private List<String> datas = new ArrayList<String>();
	private static ConcernListAdapter concernListAdapter;
	private ConcernListAdapter(Context context){
		mInflater = LayoutInflater.from(context);
	}
	public static ConcernListAdapter getInstance()
	{
		return concernListAdapter;
	}
	/**
	 * Only the first call's context is used. Later calls are ignored while an instance exists.
	 */
	public static void init(Context context)
	{
		if(concernListAdapter == null)
			concernListAdapter = new ConcernListAdapter(context);
	}
	@Override
	public int getCount() {
		return datas.size();
	}
	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Linear scan that returns the first matching index, or -1 for a null, empty or absent id.
	 */
	public long getItemIndex(String userId)
	{
		if(userId == null || userId.length() == 0)
			return -1;
		for(int i = 0; i < datas.size();i++)
			if(datas.get(i).equals(userId))
				return i;
		return -1;
	}

	public void destroy()
	{
		datas.clear();
		// After this, getInstance returns null until init is called again.
		concernListAdapter = null;
	}
	public View getView(int position, View convertView, ViewGroup parent)
	{
		String userId = datas.get(position);
		Bundle roster = DatabaseUtil.getUserInfo(userId);
		View res = convertView;
		// When no user info is found, the recycled view is returned untouched, or a blank item if none is supplied.
		if(roster != null)
		{
			// Rows are NormalItemView instances, so a recycled convertView is cast back and
			// refilled in place.
			NormalItemView nivItem = null;
			if(convertView == null)
			{
				nivItem = new NormalItemView(mInflater.getContext());
				res = nivItem;
				nivItem.setIsMsgItem(false);
				nivItem.showSex();
			}else
			{  
				nivItem = (NormalItemView)convertView;
				res = convertView;
			}
			String imgPath = roster.getString("listhead");
			nivItem.setAvatar(imgPath);
			nivItem.setTopLeftText(roster.getString("username"));
			// Province and city are each followed by a space. For example, province "P", no city
			// and career "C" give "P C". With all three missing the line is empty.
			StringBuffer sb = new StringBuffer();
			if(roster.getString("province") != null){
				sb.append(roster.getString("province"));
				sb.append(" ");
			}
			if(roster.getString("city") != null){
				sb.append(roster.getString("city"));
				sb.append(" ");
			}
			if(roster.getString("career") != null){
				sb.append(roster.getString("career"));
			}
			nivItem.setBottomText(sb.toString());
			nivItem.setTimeDistanceVisible(true);
			String distance = roster.getString("distance");
			if(distance != null){
				// A missing or blank distance is shown as "未知".
				if(distance.trim().equals("")){
					distance = "未知";
				}
			}else{
				distance = "未知";
			}
			nivItem.setDistanceText(distance);
			nivItem.setTimeText(DateUtil.getShorTime(roster.getString("date")));
			// The male flag is true only for the exact value "男". Any other value, including null,
			// counts as false.
			nivItem.setSex_Age("男".equals(roster.getString("sex")), roster.getString("age"));
		}
		if(res == null)
		{
			NormalItemView emptyItem = new NormalItemView(mInflater.getContext());
			emptyItem.setIsMsgItem(false);
			emptyItem.showSex();
			res = emptyItem;
		}
		return res;
	}
	/**
	 * Unlike addItem, this does not call notifyDataSetChanged, so callers must refresh the list
	 * view themselves. The same holds for both delItem overloads.
	 */
	public void setListItems(List<String> list)
	{
		this.datas.clear();
		datas.addAll(list);
	}

	public void addListItems(List<String> list) {
		for(int i = 0; i < list.size(); i++)
		{
			addItem(list.get(i));
		}
	}

	public void addItem(String userId) {
		if(StringUtils.isEmpty(userId))
			return;
		if(datas.contains(userId))
			return;
		datas.add(userId);
		this.notifyDataSetChanged();
	}
	public void delItem(String userId)
	{
		// Removes the first element equal to userId. The int overload below removes by index
		// instead and throws when the index is out of range.
		datas.remove(userId);
	}
	public void delItem(int index)
	{
		datas.remove(index);
	}
	public void initData()
	{
		// The database is opened only for the duration of the fetch and closed right after the
		// list is replaced.
		DatabaseUtil dbu = new DatabaseUtil();
		dbu.open();
		setListItems(dbu.fetchUsers(true));
		dbu.close();
	}

}
