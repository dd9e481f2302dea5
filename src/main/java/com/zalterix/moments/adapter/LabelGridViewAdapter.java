/*
 * Displays a list of label items as grid cells. Each cell is a text view that shows the item's
 * name, with one of two background drawables chosen by the item's focused flag. The list is stored
 * as given, not copied, so a caller that changes items or focus flags and then calls
 * notifyDataSetChanged gets the new state drawn.
 */
package com.zalterix.moments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.zalterix.moments.bean.LabelGridItem;
import com.zalterix.moments.widget.MyGridView;

import java.util.List;

public class LabelGridViewAdapter extends BaseAdapter implements View.OnClickListener {
    private List<LabelGridItem> labelGridItems;
    private Context context;
    private MyGridView myLabelGridView;

    public void setMyLabelGridView(MyGridView myLabelGridView) {
        this.myLabelGridView = myLabelGridView;
    }

    public LabelGridViewAdapter(Context context, List<LabelGridItem> labelGridItems , MyGridView myLabelGridView) {
        this.context = context;
        this.labelGridItems = labelGridItems;
        this.myLabelGridView = myLabelGridView;
    }

    @Override
    public int getCount() {
        // The list must be non-null, and the count follows its current size.
        return labelGridItems.size();
    }

    @Override
    public Object getItem(int position) {
        return labelGridItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = View.inflate(this.context, R.layout.ms_item_gridview_label, null);
            viewHolder.textGridLabel = (TextView) convertView.findViewById(R.id.txt_grid_label);

            convertView.setTag(viewHolder);
        } else {
            viewHolder =  (ViewHolder) convertView.getTag();
        }

        viewHolder.textGridLabel.setText(labelGridItems.get(position).getLabelGridName());
        // Both branches set a background because a recycled cell still carries the drawable of the
        // label it showed before.
        if (labelGridItems.get(position).isFocused()) {
            viewHolder.textGridLabel.setBackgroundResource(R.drawable.ms_tag_item_background_foused);
        } else {
            viewHolder.textGridLabel.setBackgroundResource(R.drawable.ms_tag_item_background);

        }
        return convertView;
    }

    @Override
    public void onClick(View v) {

    }

    class ViewHolder {
        private TextView textGridLabel;
    }
}
