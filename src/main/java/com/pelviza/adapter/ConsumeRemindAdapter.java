/*
 * Binds consumption reminder cards, each showing a formatted date and a time plus content chosen
 * by the reminder's remind type, with a full-height placeholder for view type 0. The view type
 * comes from the inherited getItemViewType, which this class does not override. Data rows share
 * one layout whose ViewHolder looks up the children and gives the card frame its background once,
 * at inflation. getFormattedDay rewrites the dash-separated date for the date label.
 */
package com.pelviza.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.util.DisplayUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.pelviza.bean.ConsumeRemind;
import com.zalterix.moments.baseadapter.BasePullListAdapter;

import java.util.List;

public class ConsumeRemindAdapter extends BasePullListAdapter<ConsumeRemind> {

	public ConsumeRemindAdapter(Context context, List<ConsumeRemind> data) {
		super(context, data);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View returnView = null;
		// 暂无数据
		if (getItemViewType(position) == 0) {
			returnView = View.inflate(getContext(), R.layout.layout_no_data, null);
			// 设置为父视图的高度
			View llContainer = (View) returnView.findViewById(R.id.ll_container);
			ViewGroup.LayoutParams params = llContainer.getLayoutParams();
			// Sizing the container to the list's measured height lets the placeholder fill the
			// visible list area.
			params.height = parent.getMeasuredHeight();
			llContainer.setLayoutParams(params);
		} else {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.item_list_view_consume_remind, null);
				// The holder is created together with the view, so the frame background is built
				// only on inflation, not on each rebind.
				holder = new ViewHolder(getContext(), convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ConsumeRemind consumeRemind = getItem(position);
			holder.txtDate.setText(getFormattedDay(consumeRemind.getConsumeFormatDate()));
			holder.txtTime.setText(consumeRemind.getConsumedate());
			
			// Every case sets the visibility of both containers because a recycled view keeps the
			// state of the card it last showed; a remind type outside 1 to 4 changes nothing,
			// leaving the earlier card's layout, place and amount text.
			switch (consumeRemind.getRemindType()) {
			// Type 1 shows only the description line, filled from the consume name.
			case 1:
				holder.containerConsume.setVisibility(View.GONE);
				holder.containerDesc.setVisibility(View.VISIBLE);
				holder.txtDesc.setText(consumeRemind.getConsumename());
				
				break;
			case 2:// 餐厅消费通知
				holder.containerConsume.setVisibility(View.VISIBLE);
				holder.containerDesc.setVisibility(View.VISIBLE);
				holder.txtPlace.setText("餐厅");
				holder.txtAmount.setText(consumeRemind.getChangeAmount());
				holder.txtDesc.setText("请及时确认是否本人消费");
				
				break;
			case 3:// 超市消费通知
				holder.containerConsume.setVisibility(View.VISIBLE);
				holder.containerDesc.setVisibility(View.VISIBLE);
				holder.txtPlace.setText("超市");
				holder.txtAmount.setText(consumeRemind.getChangeAmount());
				holder.txtDesc.setText("请及时确认是否本人消费");
				
				break;
			case 4:// 学生卡存款
				// Deposits hide the description and show only the place label and amount.
				holder.containerConsume.setVisibility(View.VISIBLE);
				holder.containerDesc.setVisibility(View.GONE);
				holder.txtPlace.setText("存入学生卡");
				holder.txtAmount.setText(consumeRemind.getChangeAmount());
				break;
			}
			
			returnView = convertView;
		}
		return returnView;
	}
	
	static class ViewHolder {
        public View rootView;
        public View frame;
        public View divider;
        public TextView txtDate;
        public TextView txtTime;
        public View containerConsume;
        public TextView txtPlace;
        public TextView txtAmount;
        public View containerDesc;
        public TextView txtDesc;

        /**
         * The context is needed only to resolve the color resources for the frame background.
         */
        public ViewHolder(Context context, View rootView) {
            this.rootView = rootView;
            this.frame = (View) rootView.findViewById(R.id.frame);
            this.divider = (View) rootView.findViewById(R.id.divider);
			this.txtDate = (TextView) rootView.findViewById(R.id.txt_date);
			this.txtTime = (TextView) rootView.findViewById(R.id.txt_time);
			this.containerConsume = (View) rootView.findViewById(R.id.container_consume);
			this.txtPlace = (TextView) rootView.findViewById(R.id.txt_place);
			this.txtAmount = (TextView) rootView.findViewById(R.id.txt_amount);
			this.containerDesc = (View) rootView.findViewById(R.id.container_desc);
			this.txtDesc = (TextView) rootView.findViewById(R.id.txt_desc);
			
			// 绘制整体边框
			GradientDrawable selectorDrawable = SelectorUtil.getDrawable(
					DisplayUtil.dip2px(5),
					ContextCompat.getColor(context, R.color.white),
					0,
					ContextCompat.getColor(context, R.color.white));
			// setBackgroundDrawable is the deprecated form of setBackground; the drawable is
			// applied once per inflated view.
			this.frame.setBackgroundDrawable(selectorDrawable);
        }
    }
	
	public String getFormattedDay(String str) {
		// With a dash, at least three parts are needed or strs[2] throws; each part is kept as
		// written, so a zero-padded day such as 06 becomes 06日. Input without a dash is shown
		// unchanged, and a null string throws.
		if (str.contains("-")) {
			String[] strs = str.split("-");
			str = strs[0] + "年" + strs[1] + "月" + strs[2] + "日";
		}
		return str;
	}

}
