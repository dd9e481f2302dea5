/*
 * Binds operation records as cards showing name, amount, date and time, with a full-height
 * placeholder when the inherited view type for a position is 0. The name and amount of each card
 * are colored according to the record's synchronize flag. The ViewHolder looks up the children
 * once and gives the frame its white background at inflation, so rebinding only sets text and
 * colors.
 */
package com.pelviza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.util.DisplayUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.pelviza.bean.TrapRemind;
import com.zalterix.moments.baseadapter.BasePullListAdapter;

import java.util.List;

public class TrapRemindAdapter extends BasePullListAdapter<TrapRemind> {

	public TrapRemindAdapter(Context context, List<TrapRemind> data) {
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
			android.view.ViewGroup.LayoutParams params = llContainer.getLayoutParams();
			// The placeholder container takes the list's measured height so the empty message
			// fills the visible area.
			params.height = parent.getMeasuredHeight();
			llContainer.setLayoutParams(params);
		} else {
			ViewHolder holder = null;
			if (convertView == null) {
				// A new card is inflated only when there is no view to recycle; otherwise the
				// cached holder is read back from the tag.
				convertView = View.inflate(getContext(), R.layout.item_list_view_trap_remind, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			TrapRemind mTrapRemind = getItem(position);
			
			holder.txtName.setText(mTrapRemind.getOperName());
			holder.txtAmount.setText(mTrapRemind.getChangeAmount());
			holder.txtDate.setText(mTrapRemind.getOperDate());
			holder.txtTime.setText(mTrapRemind.getOperTime());
			
			// Only the exact string 1 selects the first color; null or any other value falls to
			// the second. Both branches set the colors, so a recycled card does not keep the
			// previous record's color.
			if ("1".equals(mTrapRemind.getIsSynchronize())) {
				holder.txtName.setTextColor(Color.parseColor("#333333"));
				holder.txtAmount.setTextColor(Color.parseColor("#333333"));
			} else {
				holder.txtName.setTextColor(Color.parseColor("#ff6666"));
				holder.txtAmount.setTextColor(Color.parseColor("#ff6666"));
			}
			
			returnView = convertView;
		}
		return returnView;
	}
	
	static class ViewHolder {
        public View rootView;
        public View frame;
        public View divider;
        public TextView txtName;
        public TextView txtAmount;
        public TextView txtDate;
        public TextView txtTime;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.frame = (View) rootView.findViewById(R.id.frame);
            this.divider = (View) rootView.findViewById(R.id.divider);
            this.txtName = (TextView) rootView.findViewById(R.id.txt_name);
            this.txtAmount = (TextView) rootView.findViewById(R.id.txt_amount);
            this.txtDate = (TextView) rootView.findViewById(R.id.txt_date);
            this.txtTime = (TextView) rootView.findViewById(R.id.txt_time);
            
            // 绘制整体边框
			GradientDrawable selectorDrawable = SelectorUtil.getDrawable(
					DisplayUtil.dip2px(5),
					Color.WHITE,
					0,
					Color.WHITE);
			// dip2px(5) converts 5dp to pixels for SelectorUtil; the drawable is built once per
			// inflated card rather than on each bind.
			this.frame.setBackgroundDrawable(selectorDrawable);
        }
    }
	
}
