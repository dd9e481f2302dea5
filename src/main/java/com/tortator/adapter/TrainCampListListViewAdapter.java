/*
 * Lists honour-roll entries in one of two row designs fixed at construction: a ranking row with an
 * avatar, or a plain row whose student line adds the class name. Each row shows the school and
 * either a rank with a formatted score or, when the score is -1, a no-score panel. The bottom
 * divider is hidden on the last row. Views are cached in a ViewHolder on first inflation and
 * reused.
 */
package com.tortator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.toolsfinal.StringUtils;

import com.app.core.MyApplication;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalterix.moments.activity.competition.HonorRollBean;

import java.util.List;

public class TrainCampListListViewAdapter extends BaseAdapter {
    private Context context;
    private List<HonorRollBean> list;
    /**
     * Picks the row layout and whether the avatar is bound; it is fixed in the constructor, and
     * recycled rows keep the layout they were inflated with.
     */
    private boolean isRank;

    public TrainCampListListViewAdapter(Context context, List<HonorRollBean> list, boolean isRank) {
        this.context = context;
        this.list = list;
        this.isRank = isRank;
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            if (!isRank) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_training_camp_list, parent, false);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.ms_item_list_class_rank, parent, false);
                // Only the rank layout has an avatar, so ivAvatar is null in plain rows and is
                // read only when isRank is true.
                holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            }
            holder.txtSchool = (TextView) convertView.findViewById(R.id.tv_school);
            holder.txtStu = (TextView) convertView.findViewById(R.id.tv_stu);
            holder.txtRank = (TextView) convertView.findViewById(R.id.tv_rank);
            holder.txtScore = (TextView) convertView.findViewById(R.id.tv_score);
            holder.bottomDivider = (TextView) convertView.findViewById(R.id.bottom_divider);
            holder.linearLayoutHasScore = (LinearLayout) convertView.findViewById(R.id.ly_has_score);
            holder.linearLayoutNoScore = (LinearLayout) convertView.findViewById(R.id.ly_no_score);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HonorRollBean honorRollBean = list.get(position);
        holder.txtSchool.setText(honorRollBean.getSchoolName());
        if (isRank) {
            // A blank head URL falls back to the default head image instead of loading.
            if (!StringUtils.isBlank(honorRollBean.getHead())) {
                ImageLoader.getInstance().displayImage(honorRollBean.getHead(), holder.ivAvatar, MyApplication.getInstance().getDefaultHeadOptions());
            } else {
                holder.ivAvatar.setImageResource(R.drawable.defaulthead);
            }
            holder.txtStu.setText(honorRollBean.getName());
        } else {

            holder.txtStu.setText(honorRollBean.getName() + " " + honorRollBean.getClassName());
        }
        // A score of -1 means no result, so the rank-and-score panel is hidden. Otherwise a rank
        // of 3 reads 第3名 and the score is formatted by a string resource.
        if (honorRollBean.getScore() == -1) {
            holder.linearLayoutHasScore.setVisibility(View.GONE);
            holder.linearLayoutNoScore.setVisibility(View.VISIBLE);
        } else {
            holder.linearLayoutHasScore.setVisibility(View.VISIBLE);
            holder.linearLayoutNoScore.setVisibility(View.GONE);
            holder.txtRank.setText("第" + honorRollBean.getRank() + "名");
            String textScore = String.format(context.getString(R.string.score_number_only), honorRollBean.getScore());
            holder.txtScore.setText(textScore);
        }

        // With 5 items, only position 4 hides its divider. INVISIBLE keeps the divider's space
        // while hiding the line.
        if (position == list.size() - 1) {
            holder.bottomDivider.setVisibility(View.INVISIBLE);
        } else {
            holder.bottomDivider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Ids are positions, so they are not stable when the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    private static final class ViewHolder {
        LinearLayout noDataRootLayout;
        TextView txtSchool;
        TextView txtStu;
        TextView txtRank;
        TextView txtScore;
        ImageView ivAvatar;
        TextView bottomDivider;
        LinearLayout linearLayoutNoScore;
        LinearLayout linearLayoutHasScore;
    }
}
