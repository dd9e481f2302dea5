/*
 * Shows a list of ItemClass entries as a grid of text cells, each cell holding that entry's class
 * name. getView inflates the cell layout only when no recycled view is passed in. It keeps the
 * cell's TextView in a ViewHolder stored as the view's tag, so findViewById runs once per cell
 * view and later binds only set the text.
 */
package com.zalterix.ministry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.zalterix.moments.entity.ItemClass;

import java.util.List;

/**
 *  选择区域的GridView-adapter
 */
public class AreaGridViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the caller's list by reference without copying it, so changes made to that list show
     * after the grid is told its data changed.
     */
    private List<ItemClass> itemClasses;

    public AreaGridViewAdapter(Context context, List<ItemClass> list){
        super();

        this.context = context;
        this.itemClasses = list;
    }

    @Override
    public int getCount() {
        return this.itemClasses.size();
    }

    @Override
    public Object getItem(int position) {
        return this.itemClasses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot rather than the entry when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if(convertView == null){
            viewHolder = new ViewHolder();

            convertView = View.inflate(this.context, R.layout.ms_item_gridview_depart, null);

            viewHolder.textGridDepart = (TextView) convertView.findViewById(R.id.txt_grid_depart);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.textGridDepart.setText(this.itemClasses.get(position).getClassName());

        return convertView;
    }

    /**
     * GridView条目的ViewHolder
     */
    class ViewHolder{
        private TextView textGridDepart;
    }
}
