/*
 * Shows one row per subject with its name, painting selected subjects with a light solid color and
 * the rest with the default list-item drawable. Selection lives in the Subject objects themselves,
 * so a change appears once the caller updates the subject and the list re-binds.
 */
package com.zalterix.moments.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.ChooseSubjectActivity;
import com.zalterix.moments.listener.ChangeConfirmColorListener;

import java.util.List;

public class ChooseSubjectListAdapter extends BaseAdapter {

    private List<ChooseSubjectActivity.Subject> list;
    private Context context;
    private ChangeConfirmColorListener listener;

    public ChooseSubjectListAdapter(Context context, List<ChooseSubjectActivity.Subject> list) {
        this.list = list;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the ListView shows nothing instead of failing in
        // getCount.
        if (list!= null)
            return list.size();
        else return 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.ms_item_choose_subject, null);
            holder.txtSubjectName = (TextView) convertView.findViewById(R.id.tvChild);
            holder.rlSubject = (RelativeLayout) convertView.findViewById(R.id.rl_subject);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txtSubjectName.setText(list.get(position).getName());
        // Both branches set a background, so a recycled row never keeps the previous row's
        // highlight.
        if (list.get(position).isSelected())
            holder.rlSubject.setBackgroundColor(Color.parseColor("#eef5f9"));
        else
            holder.rlSubject.setBackgroundResource(R.drawable.ms_btn_list_item_bg);

        return convertView;
    }

    private final class ViewHolder {

        public TextView txtSubjectName;
        public RelativeLayout rlSubject;
    }

}
