/*
 * Fills a grid with plain text cells built in code, one per Child. Each cell shows the child's
 * name, in green when its start flag is 1 and in grey otherwise. The list is not passed to the
 * constructor, so setchildList must run before the grid asks for a count, because getCount reads
 * the list directly.
 */
package com.zalterix.moments.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.util.DisplayUtil;
import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.competition.Child;

import java.util.List;

public class TextGridViewAdapter extends BaseAdapter {
    private Context context;
    private List<Child> childList;

    public List<Child> getchildList() {
        return childList;
    }

    /**
     * Only replaces the reference and does not notify the grid, so a caller that swaps the list
     * after display has to call notifyDataSetChanged itself.
     */
    public void setchildList(List<Child> childList) {
        this.childList = childList;
    }

    public TextGridViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return childList.size();
    }

    @Override
    public Object getItem(int positon) {
        return childList.get(positon);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView == null){
            viewHolder = new ViewHolder();
            // Each new cell is a white RelativeLayout that spans the column width and holds one
            // TextView with 16dp horizontal padding.
            RelativeLayout linearLayout = new RelativeLayout(context);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            linearLayout.setLayoutParams(layoutParams);

            TextView textGrid = new TextView(context);
            // This grey is replaced on every bind by the colour chosen from the start flag below.
            textGrid.setTextColor(Color.parseColor("#b4b4b4"));
            textGrid.setTextSize(16);
            textGrid.setGravity(Gravity.CENTER);
            textGrid.setPadding(DisplayUtil.dip2px(16),0,DisplayUtil.dip2px(16),0);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            textGrid.setLayoutParams(params);
            linearLayout.addView(textGrid);

            // The text view is the only child added, so index 0 finds it.
            viewHolder.textGrid = (TextView) linearLayout.getChildAt(0);
            convertView = linearLayout;
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.textGrid.setText(childList.get(position).getName());
        // Only the value 1 counts as started; any other value, such as 0 or 2, gets the grey
        // colour.
        if (childList.get(position).getIsStart() == 1) {
            viewHolder.textGrid.setTextColor(context.getResources().getColor(R.color.txt_green));
        } else {
            viewHolder.textGrid.setTextColor(context.getResources().getColor(R.color.register_sml_gray));
        }
        return convertView;
    }
    class ViewHolder{
        private TextView textGrid;
    }
}
