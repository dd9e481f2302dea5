package com.app.widget.timeweel.weel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * WheelPicker 适配器
 */
public interface WheelViewAdapter {

	/**
	 * 获取适配器具体项数
	 */
	public int getItemsCount();

	/**
	 * 获取指定item的具体view
	 */
	public View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * 获取空View
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * 注册数据 改变观察者
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * 取消数据改变观察者
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
