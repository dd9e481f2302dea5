/*
 * Shows campus price options in a RecyclerView and passes taps on a row's order button to a
 * listener as that row's position. Every row uses the same layout and the same binding. Binding
 * shows the item's validity message and label text and the currency-prefixed original and real
 * prices. The original price is struck through and shown only when the real price parses as lower.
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
import com.tortator.bean.PriceCampus;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;

import java.util.List;

public class PriceCampusAdapter extends RecyclerView.Adapter<PriceCampusAdapter.ViewHolder> {

    /**
     * These type values are not consulted by this adapter's creation or binding.
     */
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_AGENT = 2;

    /**
     * Looks up the row's views once per inflated row and sets the shared styling: a pressed-state
     * selector on the order button and strike-through on txtPrice.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public View order;
        public View divider;
        public TextView txtIndate, txtCoupon, txtPrice, txtRealPrice;

        public ViewHolder(View v) {
            super(v);
            divider = v.findViewById(R.id.divider);
            txtIndate = (TextView) v.findViewById(R.id.txt_indate);
            txtCoupon = (TextView) v.findViewById(R.id.txt_coupon);
            txtPrice = (TextView) v.findViewById(R.id.txt_price);
            txtRealPrice = (TextView) v.findViewById(R.id.txt_realPrice);
            order = v.findViewById(R.id.order);
            StateListDrawable bg = SelectorUtil.createSelector(v.getContext(), R.color.green_alphabet_normal, R.color.green_alphabet_pressed, DisplayUtil.dip2px(3));
            order.setBackgroundDrawable(bg);
            TextPaint paint = txtPrice.getPaint();
            paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * The list is stored as given; null is allowed and makes getItemCount return zero.
     */
    public PriceCampusAdapter(List<PriceCampus> mPriceList) {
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
    public PriceCampusAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // viewType is ignored; every row inflates the campus layout.
        v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_campus_recycler_view, parent, false);
        final ViewHolder holder = new ViewHolder(v);
        // The listener is read when the click happens, so it can be set after rows are created;
        // getLayoutPosition reflects the row's current place in the layout.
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

    private List<PriceCampus> mPriceList;

    /**
     * Returns null for a null list; otherwise the position must lie inside the list.
     */
    private PriceCampus getItem(int position) {
        return mPriceList == null ? null : mPriceList.get(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // No divider above the first row; the else branch restores visibility on recycled holders.
        if (position == 0) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        PriceCampus price = getItem(position);

        String indate = price.getIndateMessage();
        holder.txtIndate.setText(indate);

        // Badge background for the coupon label, built from 2dp and 0.5dp sizes, a transparent
        // colour and the yellow_normal colour.
        GradientDrawable rec = SelectorUtil.getDrawable(DisplayUtil.dip2px(2), Color.TRANSPARENT, DisplayUtil.dip2px(0.5f)
                , ContextCompat.getColor(MyApplication.getInstance(), R.color.yellow_normal));
        holder.txtCoupon.setBackgroundDrawable(rec);
        String coupon = price.getShowText();
        holder.txtCoupon.setText(coupon);

        String prices = price.getPrice();
        // Empty or null values become empty text rather than a lone "￥".
        prices = TextUtils.isEmpty(prices) ? "" : "￥" + prices;
        holder.txtPrice.setText(prices);

        String realPrice = price.getRealPrice();
        realPrice = TextUtils.isEmpty(realPrice) ? "" : "￥" + realPrice;
        holder.txtRealPrice.setText(realPrice);

        // Real "80" against price "100" shows the struck-through original. Equal values, or a null
        // or non-numeric value (which throws), hide it.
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

    @Override
    public int getItemCount() {
        // Zero rows when no list was given.
        return mPriceList == null ? 0 : mPriceList.size();
    }
}
