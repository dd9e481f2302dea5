/*
 * A process-wide singleton adapter over user id strings. Each row's NormalItemView is filled at
 * bind time from DatabaseUtil.getUserInfo with only the avatar, the name and a place/career line;
 * no distance, time or sex/age is set. init must run before getInstance returns non-null. destroy
 * clears the list and drops the instance. initData loads ids with fetchUsers(true).
 */
package com.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.util.DatabaseUtil;
import com.app.util.StringUtils;
import com.app.widget.NormalItemView;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends BaseAdapter{

	private LayoutInflater mInflater = null;
	private List<String> datas = new ArrayList<String>();
	private static GroupListAdapter groupListAdapter;
	private GroupListAdapter(Context context){
		mInflater = LayoutInflater.from(context);
	}
	public static GroupListAdapter getInstance()
	{
		return groupListAdapter;
	}
	/**
	 * Only the first call's context is used. Later calls are ignored until destroy clears the
	 * instance.
	 */
	public static void init(Context context)
	{
		if(groupListAdapter == null)
			groupListAdapter = new GroupListAdapter(context);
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
		groupListAdapter = null;
	}
	public View getView(int position, View convertView, ViewGroup parent)
	{
		String userId = datas.get(position);
		Bundle roster = DatabaseUtil.getUserInfo(userId);
		// Without user info, a recycled view is returned unchanged. With no recycled view either,
		// the blank item below is used.
		View res = convertView;
		if(roster != null)
		{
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
			// Province and city are each followed by a space. For example, no province, city "Q"
			// and career "C" give "Q C".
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
	 * This does not call notifyDataSetChanged; callers must refresh the view themselves, as they
	 * must after either delItem overload.
	 */
	public void setListItems(List<String> list)
	{
		this.datas.clear();
		datas.addAll(list);
	}

	/**
	 * Each id goes through addItem, so observers are notified once per id actually added.
	 */
	public void addListItems(List<String> list) {
		for(int i = 0; i < list.size(); i++)
		{
			addItem(list.get(i));
		}
	}

	/**
	 * Null or empty ids and ids already present are ignored without a notification.
	 */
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
		datas.remove(userId);
	}
	/**
	 * Removes by index and throws when the index is out of range. The String overload above
	 * removes the first equal id instead.
	 */
	public void delItem(int index)
	{
		datas.remove(index);
	}
	public void initData()
	{
		// The database is opened only around the fetch and closed once the list has been replaced.
		DatabaseUtil dbu = new DatabaseUtil();
		dbu.open();
		setListItems(dbu.fetchUsers(true));
		dbu.close();
	}

}
