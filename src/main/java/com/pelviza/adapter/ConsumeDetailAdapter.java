/*
 * Binds a list that mixes month header rows and single consumption rows, plus one full-height
 * placeholder when there is nothing to show. Each ConsumeDetailPackaged item carries a type: 1 is
 * a header showing the month label, total spending and card balance, and any other value is a
 * detail row showing icon, name, date, time and amount. getItemViewType hands that type to the
 * list so recycled views match their row kind. getView inflates the matching layout once and
 * caches its children in a ViewHolder, and getFormattedMonth turns a dash-separated year-month
 * into a label relative to today.
 */
package com.pelviza.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.util.DisplayUtil;
import com.altavio.youxuetong.R;
import com.pelviza.bean.ConsumeDetailPackaged;
import com.zalterix.moments.baseadapter.BasePullListAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("DefaultLocale")
public class ConsumeDetailAdapter extends BasePullListAdapter<ConsumeDetailPackaged> {

	public ConsumeDetailAdapter(Context context, List<ConsumeDetailPackaged> data) {
		super(context, data);
	}

	@Override
	public int getViewTypeCount() {
		// Three kinds: 0 for the placeholder, 1 for headers and 2 for detail rows; the list only
		// recycles a view into a row of the same type, and every value getItemViewType returns
		// must stay below this count.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// 暂无数据
		if (hasNoData) {
			// The inherited hasNoData flag wins over the items, so position is not used to read
			// data here.
			return 0;
		}
		// The item's own type is returned, so a convertView handed back by the list was built from
		// the same layout as the row being bound.
		return getItem(position).getType();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View returnView = null;
		// 暂无数据
		if (getItemViewType(position) == 0) {
			// The placeholder is inflated anew on each call and convertView is not reused for it.
			returnView = View.inflate(getContext(), R.layout.layout_no_data, null);
			// 设置为父视图的高度
			View llContainer = (View) returnView.findViewById(R.id.ll_container);
			ViewGroup.LayoutParams params = llContainer.getLayoutParams();
			// Stretching the container to the list's measured height lets the placeholder fill the
			// visible area; before the list is measured this height is 0.
			params.height = parent.getMeasuredHeight();
			llContainer.setLayoutParams(params);

			View ivImage = returnView.findViewById(R.id.iv_image);
			LinearLayout.LayoutParams paramsImage = (LinearLayout.LayoutParams) ivImage.getLayoutParams();
			// Pushes the image 118dp down from the top, converted to pixels by DisplayUtil.
			paramsImage.setMargins(0, DisplayUtil.dip2px(118), 0, 0);
			ivImage.setLayoutParams(paramsImage);
		} else {
			ConsumeDetailPackaged packaged = getItem(position);
			ViewHolder holder = null;
			if (convertView == null) {
				// Headers and detail rows use different layouts but share one ViewHolder;
				// findViewById returns null for ids the inflated layout lacks, so only the fields
				// used by the matching type may be touched.
				if (packaged.getType() == 1) {
					convertView = View.inflate(getContext(), R.layout.item_list_view_consume_detail_group, null);
				} else {
					convertView = View.inflate(getContext(), R.layout.item_list_view_consume_detail, null);
				}
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (packaged.getType() == 1) {
				String date = packaged.getDate();
				String expend = packaged.getExpend();
				String extra = packaged.getExtra();
				
				holder.txtDate.setText(getFormattedMonth(date));
				holder.txtExpend.setText("总支出：" + expend + "元");
				holder.txtBalance.setText("卡余额：" + extra + "元");
			} else {
				// A divider is shown only when the row above is also a detail row, so the first
				// detail under each header has none.
				if (position != 0 && (getItem(position - 1).getType() == 2)) {
					holder.divider.setVisibility(View.VISIBLE);
				} else {
					holder.divider.setVisibility(View.GONE);
				}
				
				int typeInt = packaged.getConsumeDetail().getImageType();
			
				// Image types 1 and 2 share the shop icon; any other value leaves whatever icon
				// the recycled view last showed.
				switch (typeInt) {
				case 1:
				case 2:
					holder.imgIcon.setImageResource(R.drawable.icon_consume_shop);
					break;
				case 4:
					holder.imgIcon.setImageResource(R.drawable.icon_consume_withdraw_cash);
					break;
				case 3:
					holder.imgIcon.setImageResource(R.drawable.icon_consume_transfer_payment);
					break;
				}
				
				holder.txtName.setText(packaged.getConsumeDetail().getConsumename());
				holder.txtDate.setText(packaged.getConsumeDetail().getConsumeFormatDate());
				holder.txtTime.setText(packaged.getConsumeDetail().getConsumedate());
				holder.txtAmount.setText(packaged.getConsumeDetail().getChangeAmount());
			}
			returnView = convertView;
		}
		return returnView;
	}
	
	static class ViewHolder {
        public View rootView;
        public View divider;
        public ImageView imgIcon;
        public TextView txtName;
        public TextView txtDate;
        public TextView txtTime;
        public TextView txtAmount;
        public TextView txtExpend;
        public TextView txtBalance;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.divider = (View) rootView.findViewById(R.id.divider);
            this.imgIcon = (ImageView) rootView.findViewById(R.id.img_icon);
			this.txtName = (TextView) rootView.findViewById(R.id.txt_name);
			this.txtDate = (TextView) rootView.findViewById(R.id.txt_date);
			this.txtTime = (TextView) rootView.findViewById(R.id.txt_time);
			this.txtAmount = (TextView) rootView.findViewById(R.id.txt_amount);
			this.txtExpend = (TextView) rootView.findViewById(R.id.txt_expend);
			this.txtBalance = (TextView) rootView.findViewById(R.id.txt_balance);
        }
    }
	
	/** 格式化年月 */
	public static String getFormattedMonth(String str) {
		// Input without a dash is returned unchanged; with a dash, the first two parts must exist
		// and parse as integers, otherwise the split or parseInt throws.
		if (str.contains("-")) {
			String[] strs = str.split("-");
			// 当前年月
			String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			String[] currentStrs = currentDate.split("-");
			
			// Parts are compared as numbers, so 05 matches month 5, but the label reuses the text
			// as given: a month part of 05 in the current year but another month yields 05月.
			if (Integer.parseInt(strs[0]) == Integer.parseInt(currentStrs[0])) {// 年相等
				if (Integer.parseInt(strs[1]) == Integer.parseInt(currentStrs[1])) {// 月相等
					str = "本月";
				} else {
					str = strs[1] + "月";
				}
			} else {
				str = strs[0] + "年" + strs[1] + "月";
			}
		}
		return str;
	}

}
