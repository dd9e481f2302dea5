/*
 * Shows each class as a grid cell with a default group image, the class name, and a checkmark
 * visible only for checked classes. The checked flag is read from each ItemClass on every bind, so
 * callers change it there and then refresh the grid.
 */
package com.zalterix.moments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.zalterix.moments.entity.ItemClass;

import java.util.List;

public class ClassGridViewAdapter extends ArrayAdapter<ItemClass> {

    private List<ItemClass> gradeClasses;
    private Context context;

    public ClassGridViewAdapter(Context context, List<ItemClass> list) {
        // Resource id 0 is never used for inflation because getView inflates its own layout;
        // ArrayAdapter keeps the passed list, and getView reads the same list through
        // gradeClasses.
        super(context, 0, list);
        this.context = context;
        this.gradeClasses = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.ms_item_grid_view_grade_class, null);
            holder.ivChoose = (ImageView) convertView.findViewById(R.id.img_choose);
            holder.ivClass = (ImageView) convertView.findViewById(R.id.img_class);
            holder.txtClass = (TextView) convertView.findViewById(R.id.txt_class);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every cell gets the same default group image; only the name and checkmark change per
        // class.
        holder.ivClass.setImageResource(R.drawable.default_group_head);
        holder.txtClass.setText(gradeClasses.get(position).getClassName());
        // Both branches run so a recycled cell is reset. INVISIBLE instead of GONE keeps the
        // checkmark's space, so checked and unchecked cells line up.
        if (gradeClasses.get(position).isChecked()) {
            holder.ivChoose.setVisibility(View.VISIBLE);
        } else {
            holder.ivChoose.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView ivChoose;
        ImageView ivClass;
        TextView txtClass;
    }
}
