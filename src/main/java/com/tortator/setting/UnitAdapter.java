/*
 * Adapts a list of EngUnit to single TextView rows and reuses inflated rows through a ViewHolder
 * kept in each view's tag. A row shows name and title, or name, name2 and title2 when title2 is
 * not blank. Its colour follows the unit's isSelected, isChecked and isCurrent flags. getItem
 * returns null and getItemId returns 0 for every position, so the position is the only key to a
 * row's unit.
 */
package com.tortator.setting;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.util.TypeFaceUtil;
import com.tortator.dao.bean.EngUnit;
import com.altavio.youxuetong.R;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class UnitAdapter extends BaseAdapter {
	/**
	 * Held as passed in, so changes to the caller's list show after notifyDataSetChanged.
	 */
	private List<EngUnit> myList;
	private LayoutInflater mInflater;
	private Context context;

	public UnitAdapter(Context context,List<EngUnit> list) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.myList = list;
	}

	public class ViewHolder {
		public TextView text;
	}

	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Log.v("MyListViewBase", "getView " + position + " " + convertView);

		ViewHolder holder;
		// 获取item_unit布局文件的视图
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.item_unit, null);

			// 获取控件对象
			holder = new ViewHolder();

			holder.text = (TextView) convertView.findViewById(R.id.txt_unit);
			// The typeface is set only when a row is inflated; recycled rows keep it.
			holder.text.setTypeface(TypeFaceUtil.getTimesNewRoman(context));
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置控件所显示的内容
		
		if (StringUtils.isNotBlank(myList.get(position).getTitle2())) {
			holder.text.setText(myList.get(position).getName()+" "+myList.get(position).getName2()+" "+myList.get(position).getTitle2());
		}else{
			holder.text.setText(myList.get(position).getName()+" "+myList.get(position).getTitle());
		}
		
		
		// Every row gets a colour here, which resets recycled views. The checks below run later
		// and win: isChecked or isCurrent equal to 1 turns the text green whatever isSelected is.
		if (myList.get(position).getIsSelected() == 1) {
			holder.text.setTextColor(context.getResources().getColor(R.color.notice_sml_black));
		}else{
			holder.text.setTextColor(context.getResources().getColor(R.color.top_title_black));
		}
		
		if (myList.get(position).getIsChecked() == 1) {
			holder.text.setTextColor(context.getResources().getColor(R.color.txt_green));
		}
		if (myList.get(position).getIsCurrent() == 1) {
			holder.text.setTextColor(context.getResources().getColor(R.color.txt_green));
		}
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
