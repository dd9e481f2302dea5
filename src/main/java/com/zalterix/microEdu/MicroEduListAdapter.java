/*
 * Builds the rows of the micro-education list. Each row is either a single no-data placeholder or
 * one MicroEduBean showing author, title, formatted time and cover picture. A view is inflated
 * only when no recycled view is given, and its child views are kept in a ViewHolder stored as the
 * view's tag, so reused rows skip findViewById. The row type from getItemViewType and the
 * hasNoData flag come from BasePullListAdapter and decide which layout and which binding branch
 * run.
 */
package com.zalterix.microEdu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.toolsfinal.StringUtils;

import com.app.core.MyApplication;
import com.app.util.DateUtil;
import com.gartatra.util.ScreenUtils;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalterix.moments.baseadapter.BasePullListAdapter;

import java.util.List;

public class MicroEduListAdapter extends BasePullListAdapter<MicroEduBean> {
    private Context context;
    /**
     * This is the same list object the activity fills, so rows see its clear and addAll changes
     * without a new adapter.
     */
    private List<MicroEduBean> list;

    public MicroEduListAdapter(Context context, List<MicroEduBean> list) {
        super(context, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View contentView = convertView;
        // A recycled view is expected to match the row type, because its holder only has the
        // fields of the layout it was built for.
        if (convertView == null) {
            holder = new ViewHolder();
            if (getItemViewType(position) == 0) {
                contentView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.ms_layout_has_no_data, parent, false);
                holder.noDataRootLayout = (LinearLayout) contentView.findViewById(R.id.root_layout);
                TextView txtNoData = (TextView) contentView.findViewById(R.id.txt_no_data);
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.en_icon_no_data_testpaper);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//必须设置图片大小，否则不显示
                txtNoData.setCompoundDrawables(null, drawable, null, null);
                txtNoData.setText("暂时没有内容");
            } else {
                contentView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.nj_item_list_micro_edu, parent, false);
                holder.txtDate = (TextView) contentView.findViewById(R.id.txt_time);
                holder.txtTitle = (TextView) contentView.findViewById(R.id.txt_edu_title);
                holder.userName = (TextView) contentView.findViewById(R.id.txt_username);
                holder.imgEdu = (ImageView) contentView.findViewById(R.id.img_edu_pic);
            }
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        if (hasNoData) {
            // The placeholder fills the screen width and two thirds of the screen height; on a
            // 1920-pixel-tall screen that is 1280 pixels.
            AbsListView.LayoutParams LayoutParams = new AbsListView.LayoutParams(com.gartatra.util.ScreenUtils.getScreenWidth(context), com.gartatra.util.ScreenUtils.getScreenHeight(context) * 2 / 3);
            holder.noDataRootLayout.setLayoutParams(LayoutParams);
        } else {
            final MicroEduBean item = list.get(position);
            //设置用户名和标题
            holder.userName.setText(item.getUserName());
            holder.txtTitle.setText(item.getTitle());
            // Stores the row position on the title view as its tag.
            holder.txtTitle.setTag(position);
            holder.txtDate.setText(DateUtil.getYMDHM(item.getCreateTime()));
            // A blank picture URL gets the local placeholder; otherwise the image loader loads the
            // URL with the app's banner options. The explicit placeholder also replaces a picture
            // left on a recycled row.
            if(!StringUtils.isBlank(item.getPicture())){
                ImageLoader.getInstance().displayImage(item.getPicture(), holder.imgEdu, MyApplication.getInstance().getDefaultImageBannerOptions());
            } else{
                holder.imgEdu.setImageResource(R.drawable.ms_list_item_no_data_picture);
            }
        }
        return contentView;
    }

    public class ViewHolder {
        LinearLayout noDataRootLayout;//没有数据的布局
        public TextView userName;
        public TextView txtTitle;
        public TextView txtDate;
        public ImageView imgEdu;
    }
}
