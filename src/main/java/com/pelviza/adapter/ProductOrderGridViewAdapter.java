/*
 * Fills grid cells for purchase options, one per PriceCampus, showing the validity price text, the
 * card fee and the included functions. The caller sets cardPrice through setCardPrice and getView
 * reads it at bind time, so it has to be set before the grid draws. Views are recycled through a
 * ViewHolder kept in the view tag, and the price text is prefixed and partly colored before
 * display.
 */
package com.pelviza.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.util.DisplayUtil;
import com.app.util.StringUtils;
import com.tortator.bean.PriceCampus;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;

import java.util.List;

@SuppressLint({ "ResourceAsColor", "DefaultLocale" })
public class ProductOrderGridViewAdapter extends ArrayAdapter<PriceCampus>{
	private Context context;
	private List<PriceCampus> priceCampusList;
	private String cardPrice; //卡费

	public String getCardPrice() {
		return cardPrice;
	}

	public void setCardPrice(String cardPrice) {
		this.cardPrice = cardPrice;
	}

	public ProductOrderGridViewAdapter(Context context, List<PriceCampus> priceCampusList) {
		// Resource id 0 is passed because getView inflates its own layout and does not rely on
		// ArrayAdapter's default row view.
		super(context, 0, priceCampusList);

		this.context = context;
		this.priceCampusList = priceCampusList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.nj_item_grid_view_product_order, null);
			holder.txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
			holder.txtCardPrice = (TextView) convertView.findViewById(R.id.txtCardPirce);
			holder.txtFunction = (TextView) convertView.findViewById(R.id.txtFunction);
			holder.lyProductOrder = (LinearLayout) convertView.findViewById(R.id.lyProductOrder);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 绘制整体边框
		GradientDrawable selectorDrawable = SelectorUtil.getDrawable(DisplayUtil.dip2px(5),
				Color.parseColor("#ffffff"), 0, 0);
		holder.lyProductOrder.setBackgroundDrawable(selectorDrawable);

		String priceStr = priceCampusList.get(position).getIndateMessage();
		// The raw text is set first, so an empty price is still shown as given while the
		// formatting below is skipped.
		holder.txtPrice.setText(priceStr);
		if (!StringUtils.isEmpty(priceStr)) {

			// The currency sign is prepended only when missing, e.g. 30/月 becomes ￥30/月.
			if (!priceStr.contains("￥")) {
				priceStr = "￥" + priceStr;
			}
			// The price is coloured only when "/" is present; otherwise the plain text is shown.
			if (priceStr.contains("/")) {// 为/之前的价格着色
				SpannableString span = new SpannableString(priceStr);
				// The span runs from index 0 up to but not including the slash: for ￥30/月 it
				// covers ￥30.
				span.setSpan(new ForegroundColorSpan(Color.parseColor("#3cad6b")), 0, priceStr.indexOf("/"),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				holder.txtPrice.setText(span);
			} else {
				holder.txtPrice.setText(priceStr);
			}
			
		}

		// String concatenation turns a cardPrice that was never set into the text null inside the
		// fee label.
		holder.txtCardPrice.setText("(含" + this.cardPrice + "元卡费)");
		holder.txtFunction.setText("包含功能：" + priceCampusList.get(position).getContainFunctionText());

		return convertView;
	}

	class ViewHolder{
		TextView txtPrice;
		TextView txtCardPrice;
		TextView txtFunction;
		LinearLayout lyProductOrder;

	}
}
