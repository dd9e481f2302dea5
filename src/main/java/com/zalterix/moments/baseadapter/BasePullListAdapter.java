/*
 * Adapts a list of items for an Android list view and shows a single placeholder row when the list
 * is null or empty. getCount recomputes the empty flag, and getItem and getItemViewType read it to
 * tell the placeholder from data rows.
 */
package com.zalterix.moments.baseadapter;

import android.content.Context;
import android.os.Handler;
import android.widget.ArrayAdapter;

import java.util.List;

public class BasePullListAdapter<T> extends ArrayAdapter<T> {
	protected Context mContext;
	protected List<T> mDataList;
	protected Handler mHandler;
	/**
	 * True when mDataList is null or empty. getItem and getItemViewType use whatever value
	 * getCount or updateListView last set.
	 */
	protected boolean hasNoData;

	protected int funType;

	public int getFunType() {
		return funType;
	}

	public void setFunType(int funType) {
		this.funType = funType;
	}

	public BasePullListAdapter(Context context, List<T> dataList) {
		super(context, 0, dataList);

		this.mContext = context;
		this.mDataList = dataList;
		if (mDataList == null || mDataList.isEmpty()) {
			hasNoData = true;
		}
	}

	public BasePullListAdapter(Context context, List<T> dataList, Handler handler) {
		super(context, 0, dataList);
		this.mContext = context;
		this.mDataList = dataList;
		this.mHandler = handler;
		if (mDataList == null || mDataList.isEmpty()) {
			hasNoData = true;
		}
	}

	/**
	 * A null or empty list here switches the view to the single placeholder row.
	 */
	public void updateListView(List<T> dataList) {
		this.mDataList = dataList;
		if (mDataList == null || mDataList.isEmpty()) {
			hasNoData = true;
		} else {
			hasNoData = false;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Recomputed on every call, so an empty list gives a count of 1, which is the placeholder
		// row.
		hasNoData = mDataList == null || mDataList.isEmpty();
		if (hasNoData) {
			return 1;
		} else {
			if (mDataList != null && !mDataList.isEmpty()) {
				return mDataList.size();
			} else {
				return 0;
			}
		}
	}

	@Override
	public T getItem(int position) {
		if (hasNoData) {
			return null;
		}
		return mDataList.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is the placeholder and type 1 is a data row, which matches the two types declared
		// below.
		if (hasNoData) {
			return 0;
		}
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

}
