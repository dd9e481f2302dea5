/*
 * Shows UnitObject names in a ListView, reusing row views through a ViewHolder kept in each view's
 * tag. Rows whose isSelected() is true get green text on a light background, and all other rows
 * get dark text on a drawable background.
 */
package com.tortator.setting;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.zalterix.moments.listener.ChangeConfirmColorListener;

import java.util.List;

/**
 * 类说明：适配器
 */
public class ChooseUnitObjectListAdapter extends BaseAdapter {
    private List<UnitObject> list;

    private Context context;

    private ChangeConfirmColorListener listener;

    public ChooseUnitObjectListAdapter(Context context, List<UnitObject> list) {
        this.list = list;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list gives 0 rows, so getView and getItem are never called on it.
        int count = 0;
        if (list != null) {
            count = list.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder mHolder = null;
        // A new row inflates the layout and keeps its two views in a tag. A recycled row reads
        // them back from the tag instead of calling findViewById again.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = View.inflate(context,
                    R.layout.ms_item_choose_unit_object, null);
            mHolder.txtSubjectName = (TextView) convertView
                    .findViewById(R.id.tvChild);
            mHolder.rlSubject = (RelativeLayout) convertView
                    .findViewById(R.id.rl_subject);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // 设置父项
        mHolder.txtSubjectName.setText(list.get(position).getName());
        // Both branches set the text color and the background, because a recycled row still
        // carries the styling of the item it showed before.
        if(list.get(position).isSelected()) {
            mHolder.txtSubjectName.setTextColor(Color.parseColor("#3cad6b"));
            mHolder.rlSubject.setBackgroundColor(Color.parseColor("#eef5f9"));
        }else{
            mHolder.txtSubjectName.setTextColor(Color.parseColor("#323232"));
            mHolder.rlSubject.setBackgroundResource(R.drawable.ms_btn_list_item_bg);
        }
        return convertView;
    }

    // 视图容器
    private final class ViewHolder {
        public TextView txtSubjectName;
        public RelativeLayout rlSubject;
    }
}
