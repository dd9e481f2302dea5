/*
 * Adapter that draws each swipe record as one two-line TextView: name and phone on the first line,
 * then grade, class and time.
 */
package com.app.activity.setting.messagesecurity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the swipe record list: name, phone, grade and class, and time of each record.
 */
public class MessageSecurityListViewAdapter extends BaseAdapter {
    private final Context context;
    private final List<MessageSecurity> list;

    public MessageSecurityListViewAdapter(Context context, List<MessageSecurity> list) {
        this.context = context;
        this.list = list;
    }

    @Override public int getCount() { return list.size(); }
    @Override public Object getItem(int position) { return list.get(position); }
    @Override public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView, and its padding and text are
        // rewritten on every call.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        row.setPadding(24, 16, 24, 16);
        MessageSecurity m = list.get(position);
        // String concatenation turns any null field into the text "null".
        row.setText(m.getName() + "  " + m.getPhone() + "\n" + m.getGradeClass() + "  " + m.getDatetime());
        return row;
    }
}
