/*
 * Shows a list of purchasable price options in a RecyclerView, one row per Price, and reports taps
 * on a row's order button to a listener as that row's position. Each item's getType() picks one of
 * two layouts and one of two binding branches. Agent rows take their validity text and label from
 * the item. Normal rows build both from a validity code and an optional coupon amount. In both
 * branches the original price is struck through and shown only when the real price parses as
 * lower.
 */
package com.tortator.adapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.core.MyApplication;
import com.app.util.DisplayUtil;
import com.tortator.bean.Price;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;

import java.util.List;

public class PriceAdapter extends RecyclerView.Adapter<PriceAdapter.ViewHolder> {

    /**
     * The values that Price.getType() returns; any value other than TYPE_AGENT gets the normal
     * layout and the normal binding branch.
     */
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_AGENT = 2;

    /**
     * Looks up the row's views once per inflated row and applies the styling every binding shares:
     * a pressed-state selector on the order button and strike-through on txtPrice.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public View order;
        public View divider;
        public TextView txtIndate, txtCoupon, txtPrice, txtRealPrice;
        public TextView txtRecommend;

        public ViewHolder(View v) {
            super(v);
            divider = v.findViewById(R.id.divider);
            txtIndate = (TextView) v.findViewById(R.id.txt_indate);
            txtCoupon = (TextView) v.findViewById(R.id.txt_coupon);
            txtPrice = (TextView) v.findViewById(R.id.txt_price);
            txtRealPrice = (TextView) v.findViewById(R.id.txt_realPrice);
            order = v.findViewById(R.id.order);
            txtRecommend = (TextView) v.findViewById(R.id.txt_recommend);
            StateListDrawable bg = SelectorUtil.createSelector(v.getContext(), R.color.green_alphabet_normal, R.color.green_alphabet_pressed, DisplayUtil.dip2px(3));
            order.setBackgroundDrawable(bg);
            TextPaint paint = txtPrice.getPaint();
            paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * The list is kept as passed; a null list is allowed and yields zero rows.
     */
    public PriceAdapter(List<Price> mPriceList) {
        this.mPriceList = mPriceList;
    }

    private OnItemOrderClickListener mListener;

    public interface OnItemOrderClickListener {
        void onClick(int pos);
    }

    public void setOnItemOrderClickListener(OnItemOrderClickListener listener) {
        mListener = listener;
    }

    @Override
    public PriceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == TYPE_AGENT) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_price_recycler_view_order_by_type_agent, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_price_recycler_view_order_by, parent, false);
        }
        final ViewHolder holder = new ViewHolder(v);
        // mListener is read at click time, so the listener may be set after rows exist;
        // getLayoutPosition gives the row's current position, not the one it was created at.
        holder.order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    int position = holder.getLayoutPosition();
                    mListener.onClick(position);
                }
            }
        });
        return holder;
    }

    private List<Price> mPriceList;

    /**
     * A null list gives null; otherwise the position must be within the list's bounds.
     */
    private Price getItem(int position) {
        return mPriceList == null ? null : mPriceList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The first row has no divider above it; VISIBLE is set explicitly because a recycled
        // holder may carry GONE from an earlier row.
        if (position == 0) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        Price price = getItem(position);

        int type = getItemViewType(position);
        if (type == TYPE_AGENT) {
            String indate = price.getIndateMessage();
            holder.txtIndate.setText(indate);

            // Badge background for the recommend label, built from 2dp and 0.5dp sizes, a
            // transparent colour and the yellow_normal colour.
            GradientDrawable rec = SelectorUtil.getDrawable(DisplayUtil.dip2px(2), Color.TRANSPARENT, DisplayUtil.dip2px(0.5f)
                    , ContextCompat.getColor(MyApplication.getInstance(), R.color.yellow_normal));
            holder.txtRecommend.setBackgroundDrawable(rec);
            String coupon = price.getShowText();
            holder.txtCoupon.setText(coupon);

            String prices = price.getPrice();
            // An empty or null price gives empty text instead of a bare currency sign, e.g. "99"
            // becomes "￥99".
            prices = TextUtils.isEmpty(prices) ? "" : "￥" + prices;
            holder.txtPrice.setText(prices);

            String realPrice = price.getRealPrice();
            realPrice = TextUtils.isEmpty(realPrice) ? "" : "￥" + realPrice;
            holder.txtRealPrice.setText(realPrice);

            // The original price shows only when the real price is lower, e.g. real "80" against
            // price "100". Equal or higher hides it, and a null or non-numeric value throws and
            // also hides it.
            try {
                if (Double.parseDouble(price.getRealPrice()) < Double.parseDouble(price.getPrice())) {
                    holder.txtPrice.setVisibility(View.VISIBLE);
                } else {
                    holder.txtPrice.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.txtPrice.setVisibility(View.GONE);
            }

        } else {
            String indate = null;
            // Validity codes "1", "2" and "3" map to 1, 6 and 12 months. Any other code leaves
            // indate null, so txtIndate keeps whatever text it already had.
            switch (price.getIndate()) {
                case "1":
                    indate = "1个月有效期";
                    break;
                case "2":
                    indate = "6个月有效期";
                    break;
                case "3":
                    indate = "12个月有效期";
                    break;
            }
            if (!TextUtils.isEmpty(indate)) {
                holder.txtIndate.setText(indate);
            }

            // Without a coupon amount a fixed promotional text is used; with one, the amount is
            // placed inside the text ahead of the currency unit.
            String coupon = TextUtils.isEmpty(price.getCouponPrice()) ? "河南省内联通优惠" : "河南省内联通立减" + price.getCouponPrice() + "元！";
            holder.txtCoupon.setText(coupon);

            // Normal rows put the outlined background on txtCoupon, using a fixed colour instead
            // of yellow_normal.
            GradientDrawable rec = SelectorUtil.getDrawable(DisplayUtil.dip2px(2), Color.TRANSPARENT, DisplayUtil.dip2px(0.5f), Color.parseColor("#fab73c"));
            holder.txtCoupon.setBackgroundDrawable(rec);

            String prices = price.getPrice();
            prices = TextUtils.isEmpty(prices) ? "" : "￥" + prices;
            holder.txtPrice.setText(prices);

            String realPrice = price.getRealPrice();
            realPrice = TextUtils.isEmpty(realPrice) ? "" : "￥" + realPrice;
            holder.txtRealPrice.setText(realPrice);

            try {
                if (Double.parseDouble(price.getRealPrice()) < Double.parseDouble(price.getPrice())) {
                    holder.txtPrice.setVisibility(View.VISIBLE);
                } else {
                    holder.txtPrice.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.txtPrice.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so binding is never asked for.
        return mPriceList == null ? 0 : mPriceList.size();
    }
}
