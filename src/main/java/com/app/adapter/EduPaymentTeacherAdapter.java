/*
 * Lists EduPayment records for teachers on top of BasePullListAdapter. A position whose view type
 * is 0 gets an empty-state layout stretched to the parent's measured height. Any other position
 * gets a recycled row with the title, "截止时间：" plus the formatted end date, and the amount with two
 * decimals.
 */
package com.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.bean.EduPayment;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.zalterix.moments.baseadapter.BasePullListAdapter;

import java.util.List;

public class EduPaymentTeacherAdapter extends BasePullListAdapter<EduPayment> {

	public EduPaymentTeacherAdapter(Context context, List<EduPayment> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		// This branch always inflates a new view and ignores convertView.
		if (getItemViewType(position) == 0) {
			v = View.inflate(getContext(), R.layout.layout_no_data, null);

			View container = v.findViewById(R.id.ll_container);
			ViewGroup.LayoutParams lp = container.getLayoutParams();
			// Sizing the container to the parent's current measured height makes the empty-state
			// view fill the list area. Before the parent is measured, that height is 0.
			lp.height = parent.getMeasuredHeight();
			container.setLayoutParams(lp);
		} else {
			ViewHolder viewHolder;
			if (convertView == null) {
				v = convertView = View.inflate(getContext(), R.layout.item_list_view_edu_payment_teacher, null);
				viewHolder = new ViewHolder(getContext(), convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			EduPayment edu = getItem(position);
			viewHolder.tvTitle.setText(edu.getPayTitle());
			viewHolder.tvTime.setText("截止时间：" + edu.getFormattedDate(edu.getEndDate()));
			// Formats to exactly two decimal places; for example, 12.5 becomes "12.50".
			viewHolder.tvAmount.setText(String.format("%1$.2f", Double.valueOf(edu.getPayAmount())));
			v = convertView;
		}
		return v;
	}

	static class ViewHolder {
		public View rootView;
		public TextView tvTitle;
		public TextView tvTime;
		public TextView tvAmount;

		public ViewHolder(Context context, View rootView) {
			this.rootView = rootView;
			this.tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
			this.tvTime = (TextView) rootView.findViewById(R.id.tv_time);
			this.tvAmount = (TextView) rootView.findViewById(R.id.tv_amount);

			// Each inflated row gets a pressed-state background, white normally and the press
			// colour while touched. It is set once in the holder, not on every bind.
			this.rootView.setBackgroundDrawable(SelectorUtil.createSelector(context, R.color.white, R.color.edu_payment_account_press_bg, 0));
		}
	}

}
