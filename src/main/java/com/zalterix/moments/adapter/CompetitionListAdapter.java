/*
 * Binds competition activity beans to list rows, or to a single screen-sized placeholder row when
 * the base adapter's hasNoData flag is set. getView inflates one of two layouts by view type and
 * caches their child views in a ViewHolder stored as the row tag. It then fills in the title,
 * creation date, date range, participation badge and banner. Each row's detail text carries its
 * position as a tag, which onClick reads to open the detail screen for that bean.
 */
package com.zalterix.moments.adapter;

import com.zalterix.moments.baseadapter.BasePullListAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.zalterix.moments.activity.competition.CompetitionActivityBean;
import com.zalterix.moments.activity.web.CompetitionDetailDoActivity;

import java.util.List;

public class CompetitionListAdapter extends BasePullListAdapter<CompetitionActivityBean> implements View.OnClickListener{
    private Context context;
    /**
     * This is the same list reference handed to the base adapter; getView and onClick both index
     * into it by position.
     */
    private List<CompetitionActivityBean> list;

    public CompetitionListAdapter(Context context, List<CompetitionActivityBean> list) {
        super(context, list);
        this.context=context;
        this.list=list;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            // View type 0 comes from the base adapter and selects the placeholder layout. mContext
            // must be an Activity for the inflater cast to succeed.
            if (getItemViewType(position) == 0) {
                convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.ms_layout_has_no_data, parent, false);
                vh.noDataRootLayout = (LinearLayout) convertView.findViewById(R.id.root_layout);
                TextView txtNoData = (TextView) convertView.findViewById(R.id.txt_no_data);
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.ms_icon_no_data_activity);
                // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds
                // are set to its minimum size before it is placed above the text.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                txtNoData.setCompoundDrawables(null, drawable, null, null);
                txtNoData.setText("暂时没有活动");
            } else {
                convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.ms_item_list_competition, parent, false);
                vh.linearLayout=(LinearLayout) convertView.findViewById(R.id.ly_competition);
                vh.txtDate = (TextView) convertView.findViewById(R.id.txt_date);
                vh.txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
                vh.txtDetail = (TextView) convertView.findViewById(R.id.txt_detail);
                // The adapter itself handles detail clicks. The listener is set once per inflated
                // row, while the position tag is refreshed on every bind.
                vh.txtDetail.setOnClickListener(this);
                vh.txtDuration = (TextView) convertView.findViewById(R.id.txt_duration);
                vh.ivBanner = (ImageView) convertView.findViewById(R.id.iv_banner);
                vh.imgParticipate=(ImageView)convertView.findViewById(R.id.img_is_participate);
            }
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        if(hasNoData){
            // The placeholder spans the full screen width and two thirds of the screen height,
            // e.g. a 1080 by 1920 screen gives 1080 by 1280.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context)*2/3);
            vh.noDataRootLayout.setLayoutParams(params);
        }else{
            CompetitionActivityBean item = list.get(position);
            vh.linearLayout.setVisibility(View.VISIBLE);
            vh.txtTitle.setText(item.getTitle());

            // Rebinding a recycled row overwrites this tag, so a click resolves to the bean the
            // row currently shows.
            vh.txtDetail.setTag(position);
            // Both visibility branches are needed because a recycled row keeps the previous bean's
            // badge state.
            if (item.isAttend()){
                vh.imgParticipate.setVisibility(View.VISIBLE);
            }else {
                vh.imgParticipate.setVisibility(View.INVISIBLE);
            }
            vh.txtDate.setText(DateUtil.getShorTime(item.getCreateTime()));
            vh.txtDuration.setText("时间:"+DateUtil.getYYMMDD(item.getStartTime())+" 至 "+DateUtil.getYYMMDD(item.getEndTime()));
            // A blank picture URL falls back to a bundled image, so a recycled row never keeps an
            // earlier bean's banner.
            if (!StringUtils.isBlank(item.getPicture())) {
                ImageLoader.getInstance().displayImage(item.getPicture(), vh.ivBanner, MyApplication.getInstance().getDefaultImageBannerOptions());
            }else{
                vh.ivBanner.setImageResource(R.drawable.ms_list_item_no_data_picture);
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        int pos;
        switch (v.getId()){
            case R.id.txt_detail:
                // The position comes from the tag set in getView. The bean is passed whole as an
                // extra, so it must be Serializable or Parcelable for this putExtra overload.
                pos = (int) v.getTag();
                Intent intent = new Intent(context,CompetitionDetailDoActivity.class);
                intent.putExtra("COMPETITIONACTIVITYBEAN",list.get(pos));
                context.startActivity(intent);
                break;
        }
    }

    public class ViewHolder {
        public LinearLayout linearLayout;
        public TextView txtTitle;
        public TextView txtDate;
        public TextView txtDuration;
        public TextView txtDetail;
        public ImageView ivBanner;
        public ImageView imgParticipate;
        LinearLayout noDataRootLayout;
    }

}
