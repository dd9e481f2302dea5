/*
 * Shows each class as a checkbox labelled with its name and records the user's ticks in a map from
 * class to Boolean, which callers read or replace through getClassMap and setClassMap. Each bind
 * detaches the old listener, restores the box from the map, then attaches a listener tied to that
 * row's class, so the checked state follows the class and not the recycled view.
 */
package com.zalterix.moments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.manage.MyClass;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassQrGridViewAdapter extends BaseAdapter {

    private Context context;
    private List<MyClass> gradeClasses;
    /**
     * Maps each class to its checked state. A class with no entry counts as unchecked, and
     * unchecking stores false instead of removing the key; keys match through MyClass's equals and
     * hashCode.
     */
    private Map<MyClass, Boolean> classMap = new HashMap<>();

    public ClassQrGridViewAdapter(Context context, List<MyClass> list) {
        this.context = context;
        this.gradeClasses = list;
    }

    @Override
    public Object getItem(int i) {
        return gradeClasses.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return gradeClasses.size();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ms_item_grid_view_class, null);
            holder.checkBoxClass = (CheckBox) convertView.findViewById(R.id.checkbox_class);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MyClass item = gradeClasses.get(i);
        // The checked state is restored from classMap with no listener attached, so a recycled
        // checkbox does not keep the checked state of the row it showed before.
        holder.checkBoxClass.setOnCheckedChangeListener(null);
        // Boolean.TRUE.equals treats a missing key, which returns null, as unchecked.
        holder.checkBoxClass.setChecked(Boolean.TRUE.equals(classMap.get(item)));
        holder.checkBoxClass.setText(item.getName());
        // A new listener per bind captures this row's item, so a toggle updates the entry for the
        // class now shown.
        holder.checkBoxClass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    classMap.put(item, true);
                } else {
                    classMap.put(item, false);
                }
                setClassMap(classMap);
            }
        });
        return convertView;
    }

    class ViewHolder {
        CheckBox checkBoxClass;
    }

    /**
     * Returns the live map, not a copy; callers reading selections must test for true, since
     * unchecked classes can be present as false.
     */
    public Map<MyClass, Boolean> getClassMap() {
        return classMap;
    }

    /**
     * Replacing the map changes what later binds read; rows already on screen only show it after
     * the adapter re-binds them.
     */
    public void setClassMap(Map<MyClass, Boolean> classMap) {
        this.classMap = classMap;
    }

}
