/*
 * Renders live camera entries in a pull list whose base class supplies mContext, the view type and
 * a hasNoData flag. When hasNoData is set, the row is a placeholder with an icon and a fixed
 * message, sized to the full screen width and two thirds of the screen height. Otherwise each row
 * gets a 16:9 thumbnail sized to half the screen width less 24dp, the camera name, its opening
 * days and time, and a live marker. Offline cameras have the thumbnail replaced by a fixed offline
 * image.
 */
package com.zalterix.moments.adapter;

import com.zalterix.moments.baseadapter.BasePullListAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.util.DisplayUtil;
import com.app.util.StringUtils;
import com.gartatra.util.ScreenUtils;
import com.altavio.youxuetong.R;
import com.squareup.picasso.Picasso;
import com.zalterix.moments.activity.camera.CameraBean;

import java.util.List;

/**
 * Des:直播列表适配器
 */
public class CameraListAdapter extends BasePullListAdapter<CameraBean> implements View.OnClickListener {
    /**
     * Same list reference that was passed to the superclass; getView reads rows from it by
     * position.
     */
    private List<CameraBean> list;
    private Context context;

    public CameraListAdapter(Context context, List<CameraBean> list) {
        super(context, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // 类型0为无数据条目
            if (getItemViewType(position) == 0) {
                // Casting mContext to Activity requires the adapter to be built with an Activity
                // context.
                convertView = ((Activity) mContext).getLayoutInflater().inflate(
                        R.layout.ms_layout_has_no_data, parent, false);
                holder.noDataRootLayout = (LinearLayout) convertView.findViewById(R.id.root_layout);

                TextView txtNoData = (TextView) convertView.findViewById(R.id.txt_no_data);
                // 设置无直播资源提示图片
                Drawable drawable = mContext.getResources().getDrawable(
                        R.drawable.ms_icon_no_data_live);
                // setCompoundDrawables draws nothing for a drawable with empty bounds, so the
                // bounds are first set from its minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                txtNoData.setCompoundDrawables(null, drawable, null, null);
                // 设置间距
                txtNoData.setCompoundDrawablePadding(20);
                // 设置提示
                txtNoData.setText("暂未开通校园直播");
            } else {
                convertView = ((Activity) mContext).getLayoutInflater()
                        .inflate(R.layout.live_item_list_camera, parent, false);
                holder.txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
                holder.txtDuration = (TextView) convertView.findViewById(R.id.txt_duration);
                holder.textDivier = (TextView) convertView.findViewById(R.id.text_divier);
                holder.imgThumb = (ImageView) convertView.findViewById(R.id.img_thumb);
                holder.imgLive = (ImageView) convertView.findViewById(R.id.img_live);
                holder.imgBg = (ImageView) convertView.findViewById(R.id.img_bg);
            }
            // One holder type serves both layouts; the fields of the layout that was not inflated
            // stay null.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // This branch uses noDataRootLayout, which is only found when the row was inflated as type
        // 0, so hasNoData and view type 0 must agree.
        if (hasNoData) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context) * 2 / 3);
            holder.noDataRootLayout.setLayoutParams(params);
        } else {
            CameraBean bean = list.get(position);
            // 计算ImageView的大小
            int width = (DisplayUtil.getDisplayMetrics().widthPixels - DisplayUtil.dip2px(24)) / 2;
            int height = width * 9 / 16;
            ViewGroup.LayoutParams params = holder.imgThumb.getLayoutParams();
            params.width = width;
            params.height = height;
            holder.imgThumb.setLayoutParams(params);
            // imgBg gets the same params object, so background and thumbnail always share one
            // size.
            holder.imgBg.setLayoutParams(params);

            // With no thumbnail URL, the default image is shown, so a recycled view does not keep
            // the previous row's image.
            if (!StringUtils.isEmpty(bean.getThumbnail()))
                Picasso.with(context).load(bean.getThumbnail())
                        .resize(width, height)
                        .placeholder(R.drawable.camera_live_default)
                        .centerCrop()
                        .into(holder.imgThumb);
            else {
                // Cancelling first stops a load started for a previous row from finishing later
                // and covering the default image.
                Picasso.with(context).cancelRequest(holder.imgThumb);
                holder.imgThumb.setImageResource(R.drawable.camera_live_default);
            }
            holder.txtTitle.setText(bean.getName());
            // Days and time are joined with no separator after the fixed label.
            holder.txtDuration.setText("开放时间:" + bean.getOpenDays() + bean.getOpenTime());
            // 在线状态
            if (bean.isOnline()) {
                holder.imgLive.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the marker's space so the row layout does not shift; the offline
                // image load that follows targets the same thumbnail view, and Picasso lets the
                // newer request replace the thumbnail request.
                holder.imgLive.setVisibility(View.INVISIBLE);
                // 离线状态图
                Picasso.with(context).load("http://media.example:8088/mediafileservice/upload/images/camera_offline_xh.png").into(holder.imgThumb);
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    public class ViewHolder {
        LinearLayout noDataRootLayout;
        public ImageView imgThumb;
        public TextView txtTitle;
        public TextView txtDuration;
        TextView textDivier;
        public ImageView imgLive;
        public ImageView imgBg;
    }
}
