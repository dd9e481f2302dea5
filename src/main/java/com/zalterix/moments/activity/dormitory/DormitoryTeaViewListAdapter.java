/*
 * Drives a pull-to-refresh list of TeaViewBean rows, each showing a person with their card-swipe
 * status, and shows a placeholder when there is nothing to list. getView inflates one of two
 * layouts by item view type and caches the found child views in a ViewHolder kept as the view's
 * tag. The inherited hasNoData flag then chooses between filling the placeholder and binding a
 * bean from the list. The placeholder's drawable and tip text come from bgDrawableImage and
 * bgTipText, which callers set before the list draws; 0 or empty values fall back to built-in
 * defaults.
 */
package com.zalterix.moments.activity.dormitory;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.core.MyApplication;
import com.app.util.DateUtil;
import com.app.util.StringUtils;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalterix.moments.baseadapter.BasePullListAdapter;
import com.zalterix.moments.listener.DeleteItemListener;

import java.util.List;

public class DormitoryTeaViewListAdapter extends BasePullListAdapter<TeaViewBean> {
    /**
     * Drawable resource id for the placeholder; the int default 0 means the built-in no-record
     * drawable is used.
     */
    private int bgDrawableImage;
    /**
     * Placeholder tip text; null or empty means the built-in no-record text is shown.
     */
    private String bgTipText;

    public String getBgTipText() {
        return bgTipText;
    }

    public void setBgTipText(String bgTipText) {
        this.bgTipText = bgTipText;
    }

    public int getBgDrawableImage() {
        return bgDrawableImage;
    }

    public void setBgDrawableImage(int bgDrawableImage) {
        this.bgDrawableImage = bgDrawableImage;
    }

    private Context context;
    /**
     * getView reads row beans from this reference by position, not through the base class.
     */
    private List<TeaViewBean> list;

    private Activity activity;
    /**
     * Held only for its getter and setter; getView never calls it.
     */
    DeleteItemListener deleteItemListener;

    public DeleteItemListener getDeleteItemListener() {
        return deleteItemListener;
    }

    public void setDeleteItemListener(
            DeleteItemListener deleteItemListener) {
        this.deleteItemListener = deleteItemListener;
    }


    public DormitoryTeaViewListAdapter(Context context, List<TeaViewBean> list) {
        super(context, list);

        this.context = context;
        this.list = list;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new view is inflated for its view type: type 0 gets the placeholder layout and fills
        // only noDataRootLayout, any other type gets the row layout and fills only the row fields.
        // The hasNoData branch below must therefore line up with the view type, or it reaches a
        // holder field that was never set.
        if (convertView == null) {
            holder = new ViewHolder();
            if (getItemViewType(position) == 0) {
                // mContext must be an Activity here, or this cast throws ClassCastException.
                convertView = ((Activity) mContext).getLayoutInflater()
                        .inflate(R.layout.ms_layout_has_no_data, parent, false);
                holder.noDataRootLayout = (LinearLayout) convertView.findViewById(R.id.root_layout);
                TextView txtNoData = (TextView) convertView.findViewById(R.id.txt_no_data);

                // The icon and text set here at inflation are replaced by the hasNoData branch
                // whenever that branch runs.
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.ms_dormitory_icon_no_open);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                txtNoData.setCompoundDrawables(null, drawable, null, null);

                txtNoData.setText("暂未开通宿管通");
            } else {
                convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.ms_item_dormitory_tea_view_list, parent, false);
                holder.txtRecordState = (TextView) convertView.findViewById(R.id.record_state);
                holder.txtRecordBetween = (TextView) convertView.findViewById(R.id.record_between);
                holder.txtName = (TextView) convertView.findViewById(R.id.tv_name);

                holder.txtMobile = (TextView) convertView.findViewById(R.id.tv_mobile);
                holder.txtNoRecord = (TextView) convertView.findViewById(R.id.txt_no_record);
                holder.imgNorecordIcon = (ImageView) convertView.findViewById(R.id.img_no_record_icon);
                holder.txtRecordTime = (TextView) convertView.findViewById(R.id.txt_record_time);
                holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.linearLayoutHead = (LinearLayout) convertView.findViewById(R.id.ly_head);


            }
            // Storing the holder as the tag lets a recycled convertView skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (hasNoData) {

            // The placeholder fills the screen width and two-thirds of the height; on a 1080x1920
            // screen that is 1080x1280 pixels.
            AbsListView.LayoutParams requestedLayoutParams = new AbsListView.LayoutParams(getScreenWidth(),
                    getScreenHeight() * 2 / 3);
            TextView txtNoData = (TextView) convertView.findViewById(R.id.txt_no_data);

            Drawable drawable;
            if (bgDrawableImage == 0) {
                drawable = mContext.getResources().getDrawable(R.drawable.ms_dormitory_no_record);
            } else {
                drawable = mContext.getResources().getDrawable(bgDrawableImage);
            }
            // setCompoundDrawables draws with the drawable's bounds, so they must be set first or
            // the icon has no size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            txtNoData.setCompoundDrawables(null, drawable, null, null);

            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            txtNoData.setCompoundDrawables(null, drawable, null, null);

            // StringUtils.isEmpty decides whether the caller's tip replaces the default text.
            if (StringUtils.isEmpty(bgTipText)) {
                txtNoData.setText("无刷卡记录");
            } else {
                txtNoData.setText(getBgTipText());
            }


            // Params are applied to the placeholder root so the empty state takes most of the
            // screen instead of wrapping its content.
            holder.noDataRootLayout.setLayoutParams(requestedLayoutParams);
        } else {
            // Bind the data to the views
            TeaViewBean teaViewBean = list.get(position);
            // A blank head URL sets the default avatar explicitly, so a recycled row does not keep
            // the previous person's picture.
            if (!cn.finalteam.toolsfinal.StringUtils.isBlank(teaViewBean.getHead())) {
                ImageLoader.getInstance().displayImage(teaViewBean.getHead(), holder.ivAvatar, MyApplication.getInstance().getDefaultHeadOptions());
            }else{
                holder.ivAvatar.setImageResource(R.drawable.defaulthead);
            }
            holder.txtName.setText(teaViewBean.getName());
            holder.txtMobile.setText(teaViewBean.getMobile());
            // A swiped row shows the time as HH:MM followed by a label and hides the no-record
            // text and icon. An unswiped row does the reverse, using INVISIBLE so the time slot
            // keeps its space.
            if (teaViewBean.isRecord()) {

                holder.txtRecordTime.setVisibility(View.VISIBLE);
                holder.txtRecordTime.setText(DateUtil.getHHMM(teaViewBean.getRecordTime()) + " 刷卡");

                holder.txtNoRecord.setVisibility(View.GONE);
                holder.imgNorecordIcon.setVisibility(View.GONE);
            } else {
                holder.txtNoRecord.setVisibility(View.VISIBLE);
                holder.imgNorecordIcon.setVisibility(View.VISIBLE);
                holder.txtRecordTime.setVisibility(View.INVISIBLE);
            }

            // Only rows flagged isShowHead show the header, with a red "not swiped" or green
            // "swiped" label beside the period text; other rows hide it with GONE.
            if (teaViewBean.isShowHead()) {
                holder.linearLayoutHead.setVisibility(View.VISIBLE);
                if (!teaViewBean.isRecord()) {
                    holder.txtRecordState.setText("未刷卡");
                    holder.txtRecordState.setTextColor(Color.parseColor("#e84e42"));
                    holder.txtRecordBetween.setText(teaViewBean.getRecordBetween());
                } else {
                    holder.txtRecordState.setText("已刷卡");
                    holder.txtRecordState.setTextColor(Color.parseColor("#3cad6b"));
                    holder.txtRecordBetween.setText(teaViewBean.getRecordBetween());
                }
            } else {
                holder.linearLayoutHead.setVisibility(View.GONE);
            }

        }


        return convertView;
    }

    /**
     * Both helpers read the system display metrics from Resources.getSystem, not the metrics of
     * the activity's own window.
     */
    private int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Holds the child views of one inflated layout; which fields are set depends on the layout
     * that was inflated.
     */
    private static final class ViewHolder {
        LinearLayout noDataRootLayout;

        TextView txtName;
        TextView txtMobile;
        TextView txtRecordState;
        TextView txtRecordBetween;
        TextView txtNoRecord;
        ImageView imgNorecordIcon;
        TextView txtRecordTime;
        LinearLayout linearLayoutHead;
        ImageView ivAvatar;
    }

}
