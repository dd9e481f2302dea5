/*
 * Shows one row per student submission, with name and avatar, plus the post time and a check
 * button once the homework is finished. Tapping the check button opens HomeWorkCheckActivity with
 * that student's id and head image URL. Rows are recycled through a ViewHolder stored as the row's
 * tag. The button's own tag holds the current position, so the one shared click listener can look
 * up the right record.
 */
package com.zalterix.moments.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.toolsfinal.StringUtils;

import com.app.core.MyApplication;
import com.app.util.DateUtil;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalterix.moments.activity.homework.HomeWorkCheckActivity;
import com.zalterix.moments.bean.ItemStu;
import com.zalterix.moments.widget.RoundImageView;

import java.util.List;

/**
 * 作业提交学生列表适配器
 */
public class HomeWorkPosterListAdapter extends BaseAdapter implements
        View.OnClickListener {
    /**
     * Held by reference, so changes the caller makes to this list appear after the view is
     * refreshed.
     */
    private List<ItemStu> list;
    private Context context;

    public HomeWorkPosterListAdapter(Context context, List<ItemStu> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        return list != null ? list.size() : 0;
    }


    @Override
    public Object getItem(int position) {
        return list.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the row's place in the list rather than the
        // student.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ItemStu item = list.get(position);

        final ViewHolder holder;
        // Child lookups and the click listener are set up only when a row is first inflated;
        // recycled rows reuse the cached holder and keep the listener.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.ms_item_homework_poster, null);
            holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
            holder.iv_avatar = (RoundImageView) convertView.findViewById(R.id.iv_avatar);
            holder.txtCheck = (TextView) convertView.findViewById(R.id.txt_check);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txt_date);
            holder.imgArrow = (ImageView) convertView.findViewById(R.id.img_arrow_right);
            holder.txtCheck.setOnClickListener(this);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The position tag is reset on every bind, because a recycled row's button would otherwise
        // still point at the row it showed before.
        holder.txtCheck.setTag(position);

        holder.txtName.setText(list.get(position).getStudentName());

        // With a blank head URL the default avatar is set explicitly, so a recycled row never
        // keeps the previous student's picture.
        if (!StringUtils.isBlank(item.getHead())) {
            ImageLoader.getInstance().displayImage(item.getHead(),
                    holder.iv_avatar, MyApplication.getInstance()
                            .getDefaultHeadOptions());
        } else {
            holder.iv_avatar.setImageResource(R.drawable.defaulthead);
        }

        // Only the value "1" counts as finished. Otherwise the button and arrow become INVISIBLE
        // and keep their space, while the date becomes GONE and frees its space.
        if (item.getFinished().equals("1")) {
            holder.txtCheck.setVisibility(View.VISIBLE);
            holder.imgArrow.setVisibility(View.VISIBLE);
            holder.txtDate.setText(DateUtil.getTime(item.getPostTime()));
            holder.txtDate.setVisibility(View.VISIBLE);
        } else {
            holder.txtCheck.setVisibility(View.INVISIBLE);
            holder.imgArrow.setVisibility(View.INVISIBLE);
            holder.txtDate.setVisibility(View.GONE);
        }

        // Only "1" shows "已检查"; any other value shows the plain "检查" label.
        if (item.getChecked().equals("1")) {
            holder.txtCheck.setText("已检查");
        } else {
            holder.txtCheck.setText("检查");
        }

        return convertView;
    }

    private final class ViewHolder {
        public TextView txtName;
        public RoundImageView iv_avatar;
        public TextView txtCheck;
        public TextView txtDate;
        public ImageView imgArrow;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_check) {
            // The position comes from the tag written in getView for this row's current binding.
            int position = (Integer) v.getTag();
            int id = list.get(position).getId();
            Intent intent = new Intent(context, HomeWorkCheckActivity.class);
            intent.putExtra("HomeWorkStuId", id);
            intent.putExtra("Head", list.get(position).getHead());

            context.startActivity(intent);


        }
    }
}
