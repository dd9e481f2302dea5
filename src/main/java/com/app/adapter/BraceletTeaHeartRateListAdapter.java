/*
 * Shows one row per BraceletHeartRate with the role name, the class name and a styled heart-rate
 * value. The value text is the number followed by the three-character unit "次/分". Spans colour and
 * size the number and the unit separately, and rows are reused through a ViewHolder tag.
 */
package com.app.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.bean.BraceletHeartRate;
import com.app.util.DisplayUtil;
import com.altavio.youxuetong.R;

import java.util.List;

public class BraceletTeaHeartRateListAdapter extends BaseAdapter {

	private List<BraceletHeartRate> list;
	private Context context;

	public BraceletTeaHeartRateListAdapter(Context context, List<BraceletHeartRate> list) {
		this.context = context;
		this.list = list;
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
		ViewHolder holder;
		// The child views are looked up only when a row is first inflated; recycled rows take them
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bracelet_heart_rate_list_view, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvClass = (TextView) convertView.findViewById(R.id.tv_class);
			holder.tvHeartRate = (TextView) convertView.findViewById(R.id.tv_heart_rate);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BraceletHeartRate item = list.get(position);
		holder.tvName.setText(item.getRoleName());
		holder.tvClass.setText(item.getClassName());
		
		// The last three characters are always the unit. For example, a rate of 72 gives "72次/分"
		// of length 5, so the range 0..2 covers "72" and the range 2..5 covers the unit.
		String txtHeartRate = item.getHeartRate() + "次/分";
		SpannableString spannableString = new SpannableString(txtHeartRate);
		spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(
				R.color.green_main_new_view)), 0, txtHeartRate.length() - 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(
				R.color.eng_common_gray)), txtHeartRate.length() - 3, txtHeartRate.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		// AbsoluteSizeSpan with one argument takes pixels, so dp values are converted first: 17dp
		// for the number and 12dp for the unit.
		spannableString.setSpan(new AbsoluteSizeSpan(DisplayUtil.dip2px(17)), 0,
				txtHeartRate.length() - 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spannableString.setSpan(new AbsoluteSizeSpan(DisplayUtil.dip2px(12)), txtHeartRate.length() - 3,
				txtHeartRate.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		holder.tvHeartRate.setText(spannableString);
		return convertView;
	}

	class ViewHolder {
		public TextView tvName;
		public TextView tvClass;
		public TextView tvHeartRate;
	}

}
