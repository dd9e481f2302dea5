/*
 * Plain grid adapter that shows each class item's name in one text cell, with item ids equal to
 * positions.
 */
package com.zalterix.moments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.zalterix.moments.entity.ItemClass;

import java.util.List;

public class DepartGridViewAdapter extends BaseAdapter {

    private Context context;
    private List<ItemClass> itemClasses;

    public DepartGridViewAdapter(Context context, List<ItemClass> itemClasses) {
        this.context = context;
        this.itemClasses = itemClasses;
    }

    @Override
    public int getCount() {
        return itemClasses.size();
    }

    @Override
    public Object getItem(int position) {
        return itemClasses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The cell is inflated with no parent, so the inflater does not apply the layout_
            // attributes of the item layout's root.
            convertView= View.inflate(context, R.layout.ms_item_gridview_depart,null);
            viewHolder.textGridDepart = (TextView) convertView.findViewById(R.id.txt_grid_depart);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The text is reset on every bind, so a recycled cell never keeps another class's name.
        // getCount, getItem and this line all read the same list, which must not be null.
        viewHolder.textGridDepart.setText(itemClasses.get(position).getClassName());

        return convertView;
    }

    class ViewHolder{
        private TextView textGridDepart;
    }
}
