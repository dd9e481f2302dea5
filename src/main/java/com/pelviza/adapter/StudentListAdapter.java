/*
 * Shows a plain list of strings, each in a TextView built in code rather than inflated, with a
 * fixed text size, color, vertical centering and padding. A null list counts as empty, and item
 * ids are simply positions.
 */
package com.pelviza.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.util.DisplayUtil;
import com.altavio.youxuetong.R;

import java.util.List;

public class StudentListAdapter extends BaseAdapter {
	private List<String> mStringList;
	
	public StudentListAdapter(List<String> stringList) {
        mStringList = stringList;
    }

    @Override
    public int getCount() {
        // A null list reports 0 rows, so the list does not call getItem, which would fail on a
        // null list.
        return mStringList == null ? 0 : mStringList.size();
    }

    @Override
    public String getItem(int position) {
        return mStringList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();

        TextView txt = null;
        if (convertView == null) {
            // Styling happens only when the view is created; a recycled TextView keeps it and only
            // gets new text.
            convertView = new TextView(context);
            txt = (TextView) convertView;
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            txt.setTextColor(ContextCompat.getColor(context, R.color.gray_text_deep));
            txt.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.MATCH_PARENT));
            txt.setGravity(Gravity.CENTER_VERTICAL);
            // 38dp of padding left and right and 12dp top and bottom, converted to pixels by
            // DisplayUtil.
            txt.setPadding(DisplayUtil.dip2px(38), DisplayUtil.dip2px(12), DisplayUtil.dip2px(38), DisplayUtil.dip2px(12));
        } else {
            txt = (TextView) convertView;
        }

        txt.setText(getItem(position));
        return convertView;
    }

}
