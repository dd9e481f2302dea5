/*
 * Lists recharge or payment history with month summary rows mixed among single transaction rows,
 * plus a full-height placeholder when the list is empty. Each Recharge's getType decides how its
 * row is inflated and filled. The constructor's type argument only changes the icon on transaction
 * rows. getFormattedMonth turns a summary row's "year-month" date into a short label relative to
 * the current month.
 */
package com.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.pelviza.bean.Recharge;
import com.zalterix.moments.baseadapter.BasePullListAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RechargeHistoryAdapter extends BasePullListAdapter<Recharge>{
    /**
     * Icon mode for transaction rows: 1 hides the icon, 2 shows the shop icon, 3 shows the phone
     * recharge icon, and other values leave the layout's default.
     */
    private int mType;
    
    public RechargeHistoryAdapter(Context context, List<Recharge> list, int type) {
        super(context, list);
        mType = type;
    }

    @Override
    public int getViewTypeCount() {
        // Three view types: 0 for the no-data placeholder, plus the item types returned by
        // Recharge.getType, where 1 is a month summary row.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // hasNoData is inherited from BasePullListAdapter; while it is set, every position is
        // treated as the placeholder, without reading an item.
        if (hasNoData) {
            return 0;
        }else{
            return getItem(position).getType();
        }
        
    } 

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            // The placeholder is inflated anew each time instead of reused, and its container is
            // stretched to the list's measured height so the empty message fills the view.
            convertView = View.inflate(getContext(), R.layout.layout_no_data, null);
            View container = convertView.findViewById(R.id.ll_container);
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.height = parent.getMeasuredHeight();
            container.setLayoutParams(params);
        }else{
            ViewHolder holder = null;
            Recharge recharge = getItem(position);
            if (convertView == null) {
                // The layout is chosen only when a view is inflated; reuse is correct only because
                // getItemViewType keeps summary and transaction rows in separate recycle pools.
                if (recharge.getType() == 1) {
                    convertView = View.inflate(getContext(), R.layout.item_list_view_recharge_history_group, null);
                }else{
                    convertView = View.inflate(getContext(), R.layout.item_list_view_recharge_history, null);
                }
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            
            // Summary rows show the month label and the total; other rows show the newest
            // recharge's name, date, amount and hour.
            if (recharge.getType() ==1) {
                holder.tvDate.setText(getFormattedMonth(recharge.getDate()));
                holder.tvAmount.setText("共充值" + "￥"+recharge.getTotalMoney());
            }else{
                switch (mType) {
                case 1:
                    holder.ivIcon.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.ivIcon.setImageResource(R.drawable.icon_consume_shop);
                    break;
                case 3:
                    holder.ivIcon.setImageResource(R.drawable.image_icon_recharge_phone);
                    break;
                default:
                    break;
                }
                holder.tvName.setText(recharge.getNewestRecharge().getRechargeName());
                holder.tvDate.setText(recharge.getNewestRecharge().getRechargeTime());
                holder.tvAmount.setText(recharge.getNewestRecharge().getRechargeMoney());
                holder.tvTime.setText(recharge.getNewestRecharge().getRechargeHour());
            }
        }

        return convertView;
    }

    static class ViewHolder {
        public View rootView;
        public View divider;
        public ImageView ivIcon;
        public TextView tvName;
        public TextView tvDate;
        public TextView tvTime;
        public TextView tvAmount;
        
        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.divider = rootView.findViewById(R.id.divider);
            this.ivIcon = (ImageView) rootView.findViewById(R.id.iv_icon);
            this.tvName = (TextView) rootView.findViewById(R.id.tv_name);
            this.tvDate = (TextView) rootView.findViewById(R.id.tv_date);
            this.tvTime = (TextView) rootView.findViewById(R.id.tv_time);
            this.tvAmount = (TextView) rootView.findViewById(R.id.tv_amount);
        }
    }
    
    /**
     * Compares the year and month fields numerically with today's, so "05" and "5" count as equal.
     * The current month gives "本月", another month of this year gives "MM月", and another year gives
     * "yyyy年MM月". A string with no "-" is returned unchanged.
     */
    public static String getFormattedMonth(String date){
        if (date.contains("-")) {
            String strArray[] = date.split("-");
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String current = df.format(new Date());
            String currentArray[] = current.split("-");
            if (Integer.parseInt(strArray[0]) == Integer.parseInt(currentArray[0])) {
                if (Integer.parseInt(strArray[1]) == Integer.parseInt(currentArray[1])) {
                    date = "本月";
                }else{
                    date = strArray[1]+"月";
                }
            }else{
                date = strArray[0]+"年"+strArray[1]+"月";
            }
        }
        return date;
    }
}
