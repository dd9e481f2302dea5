/*
 * Shows reply reminders stored in the database, one ReplyView per Bundle. initData replaces the
 * list with the database rows, addItem puts a new reminder at the top, and delRemind removes one
 * from both the list and the database. Only delRemind refreshes the view itself; after the other
 * mutators the caller must call notifyDataSetChanged.
 */
package com.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.util.DatabaseUtil;
import com.app.widget.ReplyView;

import java.util.ArrayList;
import java.util.List;

public class ReplyRemindAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    
    private List<Bundle> reminds = new ArrayList<Bundle>();
    
    public ReplyRemindAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return reminds.size();
    }

    @Override
    public Object getItem(int position) {
        return reminds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Inserts at index 0 so the newest reminder is shown first.
     */
    public void addItem(Bundle bundle) {
        reminds.add(0, bundle);
    }
    
    public void removeAll() {
        reminds.clear();
    }
    
    public void addList(List<Bundle> bundles) {
        reminds.addAll(bundles);
    }
    
    /**
     * Copies the bundles into the adapter's own list, so the caller's list is not kept.
     */
    public void setListItems(List<Bundle> bundles) {
        reminds.clear();
        reminds.addAll(bundles);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        Bundle bundle = reminds.get(position);
        ReplyView replyView = null;
        // A recycled view is cast straight to ReplyView, which holds because this adapter only
        // ever creates ReplyView rows.
        if (bundle != null) {
            if (view == null) {
                replyView = new ReplyView(mInflater.getContext());
                view = replyView;
            } else {
                replyView = (ReplyView) view;
            }
            replyView.setReplyBundle(bundle);
        }
        return view;
    }
    
    public void initData() {
        DatabaseUtil dbUtil = new DatabaseUtil();
        dbUtil.open();
        List<Bundle> list = dbUtil.getReminds();
        setListItems(list);
        dbUtil.close();
    }
    
    public void delRemind(int index) {
        // The row is removed by position first, then its database record is deleted using the
        // bundle's "commentid".
        Bundle bundle = reminds.remove(index);
        if (bundle != null) {
            DatabaseUtil dbUtil = new DatabaseUtil();
            dbUtil.open();
            dbUtil.delRemind(bundle.getString("commentid"));
            dbUtil.close();
            
            notifyDataSetChanged();
        }
    }
}
