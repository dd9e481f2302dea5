/*
 * Binds a list of BraceletGrade entries to grid cells, each showing one entry's name in a single
 * TextView. getView reuses cells through a ViewHolder stored as the view tag. Any entry whose name
 * equals the grade name or the class name passed to the constructor is drawn with green text on a
 * green shape. Every other entry gets back the text colours and background captured when its cell
 * was first inflated.
 */
package com.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortator.bean.BraceletGrade;
import com.altavio.youxuetong.R;

import java.util.ArrayList;
import java.util.List;

public class BraceletTeaGradeAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The constructor replaces this initial list with the caller's list, so the adapter reads the
	 * caller's list directly, and a null argument makes getCount throw.
	 */
	private List<BraceletGrade> list = new ArrayList<BraceletGrade>();
	private String gradeName;
	private String className;
	
	public BraceletTeaGradeAdapter(Context context, List<BraceletGrade> list,String gradeName,String className) {
		this.context = context;
		this.list = list;
		this.gradeName = gradeName;
		this.className = className;
	}
	

	@Override
	public int getCount() {
		return list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
        if(convertView == null){
        	holder  = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_view_bracelet, null);
            holder.checkBoxClass = (TextView)convertView.findViewById(R.id.checkbox_class);
            // The defaults are read once, from the freshly inflated view before any highlight is
            // applied, so the else branch below can undo a highlight left on a recycled cell.
            holder.defaultTextColors = holder.checkBoxClass.getTextColors();
            holder.defaultBackground = holder.checkBoxClass.getBackground();
            convertView.setTag(holder);
        }else {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        BraceletGrade bg = (BraceletGrade)list.get(position);
        holder.checkBoxClass.setText(bg.getName());
        // Highlight is applied for a matching entry; otherwise the inflated defaults are
        // restored so a recycled view does not keep the green text and background.
        if(bg.getName().equals(gradeName)||bg.getName().equals(className)){
        	holder.checkBoxClass.setTextColor(context.getResources().getColor((R.color.green_main_new_view)));
        	holder.checkBoxClass.setBackgroundDrawable((context.getResources()
    					.getDrawable(R.drawable.shape_bracelet_green)));
		}else {
			holder.checkBoxClass.setTextColor(holder.defaultTextColors);
			holder.checkBoxClass.setBackgroundDrawable(holder.defaultBackground);
		}
        
        return convertView;
	}
	
	class ViewHolder{
		public TextView checkBoxClass ;
		public android.content.res.ColorStateList defaultTextColors;
		public android.graphics.drawable.Drawable defaultBackground;
	}

}
