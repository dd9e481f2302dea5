/*
 * Renders stage entries as list rows. The adapter keeps the caller's list and answers getCount and
 * getItem from it, so changes the caller makes to that list appear after notifyDataSetChanged.
 * getView inflates a row only when none is recycled and caches the row's views in a ViewHolder
 * tag. It also sets every view it touches, so a reused row keeps nothing from its previous stage.
 */
package com.tortator.competition;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.altavio.youxuetong.R;

import java.util.List;

public class StageListAdapter extends ArrayAdapter<StageBean> {

	private List<StageBean> list;
	private Context context;

	public StageListAdapter(Context context, List<StageBean> list) {
		super(context, 0, list);
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public StageBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, not a stage id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StageBean stageBean = getItem(position);
		if (convertView == null) {
			// Inflated with no parent. setViewHolder must run right after, so that getTag below
			// finds a holder on every row.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.competition_image_item, null);
			setViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The image and subject are hidden and the end time shown on every bind, so each row ends
		// in the same state whichever row it was recycled from.
		holder.image.setVisibility(View.GONE);
		holder.txtName.setText(stageBean.getName());
		// Finished stages turn the title gray; unfinished ones get the layout's original color back,
		// so a recycled row does not keep the gray.
		if(stageBean.getIsFinish() == 1){
			holder.txtName.setTextColor(Color.GRAY);
		} else {
			holder.txtName.setTextColor(holder.nameColors);
		}
		String startTimeStr = "开始时间：";
		holder.txtStartTime.setText(getSpan(startTimeStr
				+ stageBean.getStarttime(), startTimeStr));
		String endTimeStr = "结束时间：";
		holder.txtEndTime.setText(getSpan(endTimeStr
				+ stageBean.getEndtime(), endTimeStr));
		holder.txtEndTime.setVisibility(View.VISIBLE);
		holder.txtSubject.setVisibility(View.GONE);
		return convertView;
	}

	private void setViewHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.txtName = (TextView) convertView.findViewById(R.id.txt_title);
		// Captured before any gray is applied, so it holds the layout's own colors, which are used
		// to restore unfinished rows.
		holder.nameColors = holder.txtName.getTextColors();
		holder.txtSubject = (TextView) convertView
				.findViewById(R.id.txt_subject);
		holder.txtStartTime = (TextView) convertView
				.findViewById(R.id.txt_start_time);
		holder.txtEndTime = (TextView) convertView
				.findViewById(R.id.txt_end_time);
		holder.image = (NetworkImageView) convertView.findViewById(R.id.image);
		convertView.setTag(holder);
	}

	private SpannableString getSpan(String text, String subText) {
		// Colors only the label prefix. For "开始时间：" followed by a time, subText has length 5, so
		// characters 0 to 5 get the deep gray and the time keeps the default color.
		SpannableString spann = new SpannableString(text);
		spann.setSpan(new ForegroundColorSpan(
				context.getResources().getColor(R.color.competition_font_gray_deep)), 0, subText.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spann;
	}

	private class ViewHolder {
		public NetworkImageView image;
		public TextView txtSubject;
		public TextView txtEndTime;
		public TextView txtStartTime;
		public TextView txtName;
		public ColorStateList nameColors;
	}
}
