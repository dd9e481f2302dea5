/*
 * Shows a grid of text labels in which one position can be highlighted and the list can be cut to
 * its first six entries. The owner toggles setOpen to expand or collapse and calls setSelectId to
 * choose the highlighted cell. getCount applies the six-item cap, and getView styles each cell
 * from selectId. Both setters only store state, so the caller must refresh the adapter to show a
 * change.
 */
package com.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.util.DisplayUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;

import java.util.ArrayList;
import java.util.List;

public class MessageSecurityGridViewAdapter extends BaseAdapter {

    private List<String>labelList = new ArrayList<>();
    private Context context;
    private boolean isOpen;
    /**
     * -1 matches no position, so no cell is highlighted until setSelectId is called with a real
     * index.
     */
    private int selectId = - 1;

    public MessageSecurityGridViewAdapter(Context context,List<String>labelList){
        this.context = context;
        this.labelList = labelList;
    }

    @Override
    public int getCount() {
        // Collapsing only matters at six or more labels: ten labels give 6 when closed and 10 when
        // open, while four labels give 4 in both states.
        if (labelList .size() >= 6) {
            if (isOpen) {
                return labelList.size();
            }
            else {
                return 6;
            }
        }
        return labelList.size();
    }

    @Override
    public Object getItem(int position) {
        return labelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled cells keep their ViewHolder in the tag, so the label view is looked up once per
        // inflated cell.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(context,R.layout.item_gridview_label_security,null);
            holder.setTextGridLabel((TextView)convertView.findViewById(R.id.txt_grid_label_security));
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // Both branches set the background and the text colour, so a recycled cell never keeps the
        // previous row's highlight: the selected cell gets a white fill with a green border and
        // green text, the others a whitesmoke fill with a white border and grey text.
        if (getSelectId() == position) {
            holder.getTextGridLabel().setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(3f), context.getResources().getColor(R.color.white), DisplayUtil.dip2px(0.5f), context.getResources().getColor(R.color.txt_green)));
            holder.getTextGridLabel().setTextColor(context.getResources().getColor(R.color.txt_green));
        }else{
            holder.getTextGridLabel().setBackgroundDrawable(SelectorUtil.getDrawable(DisplayUtil.dip2px(3f), context.getResources().getColor(R.color.whitesmoke), DisplayUtil.dip2px(0.5f), context.getResources().getColor(R.color.white)));
            holder.getTextGridLabel().setTextColor(context.getResources().getColor(R.color.eng_txt_gray));

        }
        // position is always below getCount, which never exceeds the list size, so this lookup
        // stays in range even when the list is collapsed.
        holder.getTextGridLabel().setText(labelList.get(position));

        return convertView;
    }

    public class ViewHolder{
        private TextView textGridLabel;

        public TextView getTextGridLabel() {
            return textGridLabel;
        }

        public void setTextGridLabel(TextView textGridLabel) {
            this.textGridLabel = textGridLabel;
        }
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public int getSelectId() {
        return selectId;
    }

    public void setSelectId(final int selectId) {
        this.selectId = selectId;
    }
}
