/*
 * Fills a pull list with score entries: one numbered row per entry showing content, a short date
 * and a plus-signed score, or a single placeholder row when the base adapter's hasNoData flag is
 * set. getView picks the layout from getItemViewType when it inflates, but binds by hasNoData, so
 * the two must agree. A placeholder holder has no row text views, and a row holder has no
 * placeholder layout. Screen size comes from the system display metrics.
 */
package com.zalterix.moments.adapter;

import com.zalterix.moments.baseadapter.BasePullListAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.util.DateUtil;
import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.messageScore.MessageScore;

import java.util.List;

public class MessageScoreDetailAdapter extends BasePullListAdapter<MessageScore> {

    private Context context;
    private List<MessageScore> list;
    private String roleId;
    private String roleType;
    private onDeleteListener deleteListener;

    public MessageScoreDetailAdapter(Context context, List<MessageScore> list) {
        super(context, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            int type = getItemViewType(position);
            // view type 0 is the "no data" placeholder row
            if (type == 0) {
                // mContext must be an Activity here, or the cast throws.
                convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.ms_layout_has_no_data, parent, false);
                holder.noDataRootLayout = (LinearLayout) convertView.findViewById(R.id.root_layout);
                TextView noDatatTxt = (TextView) convertView.findViewById(R.id.txt_no_data);
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.ms_icon_no_data_message_score);
                // setCompoundDrawables draws with the drawable's current bounds, so they are set
                // to its minimum size first; without this the icon above the text would not show.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                noDatatTxt.setCompoundDrawables(null, drawable, null, null);
                noDatatTxt.setText("暂无积分信息");
            } else {
                convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_message_score, parent, false);
                holder.txtSort = (TextView) convertView.findViewById(R.id.txt_sort);
                holder.txtContent = (TextView) convertView.findViewById(R.id.txt_content);
                holder.txtDate = (TextView) convertView.findViewById(R.id.txt_message_date);
                holder.txtScore = (TextView) convertView.findViewById(R.id.txt_score);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if(hasNoData){
            // The placeholder fills the screen width and two-thirds of its height; on a
            // 1920-pixel-high screen that is 1920 * 2 = 3840, then / 3 = 1280 pixels.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(getScreenWidth(),getScreenHeight() * 2/ 3 );
            holder.noDataRootLayout.setLayoutParams(layoutParams);
        }else{

            // Rows index straight into the list given to the constructor.
            MessageScore ms = list.get(position);
            holder.txtContent.setText("         " + ms.getContent());
            holder.txtDate.setText(DateUtil.getShorTime(ms.getPostTime()));
            // Numbers are one-based and padded to two digits: position 0 shows 01, position 8
            // shows 09, position 9 shows 10, and position 99 shows 100.
            if ((position) < 9) {
                String sortNum = "0" + (position + 1);
                holder.txtSort.setText(sortNum);
            } else {
                holder.txtSort.setText(position + 1 + "");
            }
            holder.txtScore.setText("+" + ms.getScore());
        }

        return convertView;
    }


    private int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public interface onDeleteListener {
        void onDelete(int index);
    }

    /**
     * Only the fields for the inflated view type are filled; the rest stay null.
     */
    private static final class ViewHolder {
        TextView txtSort;
        TextView txtContent;
        TextView txtDate;
        TextView txtScore;
        ImageView ivAvatar;
        TextView bottomDivider;
        LinearLayout noDataRootLayout;
    }
}
