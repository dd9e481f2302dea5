/*
 * Binds announcement beans to list rows that all share one layout. Beans of type 1 show only a
 * date line. Any other type shows a card with a title, content cut to 45 characters, a banner
 * picture and a badge for unread or top items. The list is swapped through setList or refresh, and
 * both replace null with an empty list. The adapter is also the click listener for the card's text
 * and banner views: getView stores the row position in each view's tag, and onClick uses it to
 * open the detail screen with the announcement id, asking for a result when the item is unread and
 * the context is an Activity.
 */
package com.zalterix.moments.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.toolsfinal.StringUtils;

import com.app.core.MyApplication;
import com.gartatra.util.Constant;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalterix.moments.activity.web.AnnouncementDetailDoActivity;
import com.zalterix.moments.bean.AnnouncementBean;

import java.util.ArrayList;

/**
 * Des:公告列表页面的Adapter
 */
public class AnnouncementListAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Never null once the constructor has run, because setList turns a null argument into an empty
     * list, so getCount can call size() without a check.
     */
    private ArrayList<AnnouncementBean> list;
    private Context context;


    public ArrayList<AnnouncementBean> getList() {
        return list;
    }

    /**
     * 设置适配器list数据
     *
     * @param list
     */
    public void setList(ArrayList<AnnouncementBean> list) {
        if (list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<>();
        }
    }

    public AnnouncementListAdapter(Context context, ArrayList<AnnouncementBean> list) {
        setList(list);
        this.context = context;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public AnnouncementBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // ListView expects getItemViewType to return a value from 0 to getViewTypeCount() - 1, so
        // every bean's type must be 0 or 1 here.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Both row types inflate the same layout; the type only decides which parts are shown
            // below.
            convertView = LayoutInflater.from(context).inflate(R.layout.ms_item_announcement, null);
            holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_announcement);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txt_date);//日期
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txt_title);//标题
            holder.txtContent = (TextView) convertView.findViewById(R.id.txt_content);//内容
            holder.txtDetail = (TextView) convertView.findViewById(R.id.txt_detail);//详情
            // One listener, the adapter itself, serves title, content, detail and banner; the
            // tapped row is read from each view's tag, which is set during binding.
            holder.txtDetail.setOnClickListener(this);
            holder.txtTitle.setOnClickListener(this);
            holder.txtContent.setOnClickListener(this);

            holder.ivBanner = (ImageView) convertView.findViewById(R.id.iv_banner);//公告图片
            holder.ivBanner.setOnClickListener(this);
            holder.ivFlag = (ImageView) convertView.findViewById(R.id.iv_flag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AnnouncementBean bean = getItem(position);
        // type为1的条目只显示日期
        if (bean.type == 1) {
            holder.txtDate.setText(bean.getShowDate());
            holder.txtDate.setVisibility(View.VISIBLE);
            // Hiding the whole card keeps a recycled card's title and content off a date row.
            holder.relativeLayout.setVisibility(View.GONE);
        } else {
            // Card rows hide the date and show the card again, undoing what a date row did to a
            // recycled view.
            holder.txtDate.setVisibility(View.GONE);
            holder.relativeLayout.setVisibility(View.VISIBLE);
            holder.txtTitle.setText(bean.getTitle());
            //显示详情截取的长度
            int contentLength = 45;
            // With the 45-character limit, a 60-character content becomes its first 45 characters
            // plus "...", 48 characters in all; content of 45 characters or fewer is shown whole.
            if (bean.getContent().length() > contentLength) {
                String sub = bean.getContent().substring(0, contentLength) + "...";
                holder.txtContent.setText(sub);
            } else {
                holder.txtContent.setText(bean.getContent());
            }
            // Tags are rewritten on each bind, so a recycled view reports its current position to
            // onClick and not the row it showed before.
            holder.txtDetail.setTag(position);
            holder.txtTitle.setTag(position);
            holder.txtContent.setTag(position);
            holder.ivBanner.setTag(position);
        }
        //获取公告图片
        if (!StringUtils.isBlank(bean.getPic())) {
            // The picture is handled for both row types; the stored pic value goes through
            // Constant.getFileUrl before loading, and a blank value resets a recycled view to the
            // placeholder drawable.
            ImageLoader.getInstance().displayImage(Constant.getFileUrl(bean.getPic()), holder.ivBanner, MyApplication.getInstance().getDefaultImageBannerOptions());
        } else {
            holder.ivBanner.setImageResource(R.drawable.ms_list_item_no_data_picture);
        }
        //标记置顶和未读公告
        String isTop = bean.getTop();
        // Unread wins: isRead "0" shows the new badge even when top is "1". Only read rows can
        // show the top badge, and rows with neither get the flag hidden so a recycled view loses
        // its old badge.
        if ("0".equals(bean.getIsRead())) {
            holder.ivFlag.setImageResource(R.drawable.announcement_new);
            holder.ivFlag.setVisibility(View.VISIBLE);
        } else {
            if ("1".equals(isTop)) {
                holder.ivFlag.setImageResource(R.drawable.announcement_top);
                holder.ivFlag.setVisibility(View.VISIBLE);
            } else {
                holder.ivFlag.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * 刷新AnnouncementListAdapter
     *
     * @param list
     */
    public void refresh(ArrayList<AnnouncementBean> list) {
        // setList turns null into an empty list, then notifyDataSetChanged makes the list re-bind
        // its visible rows.
        setList(list);
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.iv_banner://图片
            case R.id.txt_detail:
            case R.id.txt_title:
            case R.id.txt_content://还有详情
                // The tag holds the Integer position set in getView, and it indexes the current
                // list.
                int key = (int) v.getTag();
                intent = new Intent(context, AnnouncementDetailDoActivity.class);
                // The detail screen receives only the announcement id, under the extra key "Id".
                intent.putExtra("Id", list.get(key).getId());
                //判断是否未读是为了更新adapter里面的数据
                if (context instanceof Activity && "0".equals(list.get(key).getIsRead())) {
                    ((Activity) context).startActivityForResult(intent, 0);
                } else {
                    // Read announcements, or a context that is not an Activity, open the detail
                    // screen without waiting for a result.
                    context.startActivity(intent);
                }
                break;
        }
    }

    /**
     * Holds the row's views, found once at inflation and kept on the row through setTag, so
     * rebinding skips findViewById.
     */
    public class ViewHolder {
        public TextView txtDate;//日期
        public TextView txtContent;
        public TextView txtTitle;
        public TextView txtDetail;
        public ImageView ivBanner;
        public ImageView ivFlag;
        public RelativeLayout relativeLayout;
    }
}
