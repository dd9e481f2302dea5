/*
 * A singleton adapter over user id strings, shaped like the concern list but loaded with
 * fetchUsers(false). Each row's NormalItemView is filled at bind time from
 * DatabaseUtil.getUserInfo with avatar, name, place/career, distance, time and sex/age. Its
 * destroy clears the list but keeps the instance, and addItem rejects only null ids. delRoster
 * sends an unconcern request through FriendTask for the id at a position and removes that row.
 */
package com.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.activity.profile.NewProfileActivity;
import com.app.packet.process.FriendTask;
import com.app.util.DatabaseUtil;
import com.app.util.DateUtil;
import com.app.util.StringUtils;
import com.app.widget.NormalItemView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConcernedListAdapter extends BaseAdapter{
	/**
	 * Built once, and the constructor sets its target class to NewProfileActivity.
	 */
	private final Intent intent = new Intent();
	private LayoutInflater mInflater = null;
	private List<String> datas = new ArrayList<String>();
	private static ConcernedListAdapter concernedListAdapter;
	private ConcernedListAdapter(Context context){
		mInflater = LayoutInflater.from(context);
		intent.setClass(context, NewProfileActivity.class);
	}
	public static ConcernedListAdapter getInstance()
	{
		return concernedListAdapter;
	}
	/**
	 * Only the first call's context is used, because the instance is never cleared.
	 */
	public static void init(Context context)
	{
		if(concernedListAdapter == null)
			concernedListAdapter = new ConcernedListAdapter(context);
	}
	@Override
	public int getCount() {
		return datas.size();
	}
	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}
	
	/**
	 * Returns the stored id equal to userId, or null when there is none. userId must be non-null,
	 * because equals is called on it.
	 */
	public Object getItem(String userId) {
		Iterator<String> iterator = datas.iterator();
		String concernId = null;
		while(iterator.hasNext()){
			concernId = iterator.next();
			if(userId.equals(concernId))
			return concernId;
		}
		return null;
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

	public View getView(int position, View convertView, ViewGroup parent)
	{
		String userId = datas.get(position);
		View res = convertView;
		Bundle roster = DatabaseUtil.getUserInfo(userId);
		// Without user info, a recycled view is returned as it stands; otherwise it is refilled
		// below.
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
			nivItem.setAvatar(roster.getString("listhead"));
			nivItem.setTopLeftText(roster.getString("username"));
			// Province and city are each followed by a space. For example, province "P", city "Q"
			// and career "C" give "P Q C".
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
			// A missing or blank distance is shown as "未知".
			String distance = roster.getString("distance");
			if(distance != null){
				if(distance.trim().equals("")){
					distance = "未知";
				}
			}else{
				distance = "未知";
			}
			nivItem.setDistanceText(distance);
			nivItem.setTimeText(DateUtil.getShorTime(roster.getString("date")));
			nivItem.setSex_Age("男".equals(roster.getString("sex")), roster.getString("age"));
		
		}
		// No user info and no recycled view leave res null, so a blank item is returned instead.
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
	 * This does not call notifyDataSetChanged, so callers refresh the view themselves.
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

	/**
	 * Only null is rejected, so an empty string can be added, once. Each successful add notifies
	 * observers.
	 */
	public void addItem(String userId) {
		if(userId == null)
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
	public void delItem(int index)
	{
		datas.remove(index);
	}
	/**
	 * The singleton stays set, so getInstance still returns this adapter, now with an empty list.
	 */
	public void destroy()
	{
		datas.clear();
	}
	public void initData()
	{
		DatabaseUtil dbu = new DatabaseUtil();
		dbu.open();
		setListItems(dbu.fetchUsers(false));
		dbu.close();
	}
	/**
	 * The id is read before removal, and the row is removed only when that id is non-empty.
	 * Removal is by index, without notifying observers.
	 */
	public void delRoster(int position)
	{
		String userId = datas.get(position);
		if(!StringUtils.isEmpty(userId))
		{
			FriendTask.getInstance().concern(false, userId);
			this.delItem(position);
		}
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
}
