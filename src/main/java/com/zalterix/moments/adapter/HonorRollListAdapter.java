/*
 * Binds honor-roll entries to list rows: a placeholder row when the base adapter reports no data,
 * otherwise avatar, school, student name with class, rank and score. getView tags each avatar with
 * its row index so onClick can open that avatar in the image pager, and it hides the divider under
 * the last row. A txt_delete click forwards its tagged index to the onDeleteListener when one is
 * set.
 */
package com.zalterix.moments.adapter;

import com.zalterix.moments.baseadapter.BasePullListAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.toolsfinal.StringUtils;

import com.app.core.MyApplication;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalterix.moments.activity.ImagePagerActivity;
import com.zalterix.moments.activity.competition.HonorRollBean;

import java.util.ArrayList;
import java.util.List;

public class HonorRollListAdapter extends BasePullListAdapter<HonorRollBean> implements View.OnClickListener {

    private Context context;
    private String roleId, roleType;
    private List<HonorRollBean> list;
    private onDeleteListener deleteListener;

    /**
     * getView casts mContext to Activity for its inflater, so rows can only be built from an
     * Activity context.
     */
    public HonorRollListAdapter(Context context, List<HonorRollBean> list) {
        super(context, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Lookups and the avatar listener are set up only when a view is inflated; recycled views
        // reuse the holder from their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            // View type 0 is the placeholder row shown when there is nothing to list.
            if (getItemViewType(position) == 0) {
                convertView = ((Activity) mContext).getLayoutInflater()
                        .inflate(R.layout.ms_layout_has_no_data, parent, false);
                holder.noDataRootLayout = (LinearLayout) convertView.findViewById(R.id.root_layout);
            } else {
                convertView = ((Activity) mContext).getLayoutInflater()
                        .inflate(R.layout.ms_item_list_honor_roll, parent, false);
                holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.txtSchool = (TextView) convertView.findViewById(R.id.tv_school);
                holder.txtStu = (TextView) convertView.findViewById(R.id.tv_stu);
                holder.txtRank = (TextView) convertView.findViewById(R.id.tv_rank);
                holder.txtScore = (TextView) convertView.findViewById(R.id.tv_score);
                holder.bottomDivider = (TextView) convertView.findViewById(R.id.bottom_divider);
                holder.ivAvatar.setOnClickListener(this);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // hasNoData comes from the base adapter; the placeholder then takes the full screen width
        // and two thirds of the screen height.
        if (hasNoData) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(getScreenWidth(), getScreenHeight() * 2 / 3);
            holder.noDataRootLayout.setLayoutParams(params);
        } else {
            //设置数据
            HonorRollBean bean = list.get(position);
            // A blank head URL shows the bundled default avatar instead of loading one.
            if (!StringUtils.isBlank(list.get(position).getHead())) {
                ImageLoader.getInstance()
                        .displayImage(bean.getHead(), holder.ivAvatar,
                                MyApplication.getInstance().getDefaultHeadOptions());
            } else {
                holder.ivAvatar.setImageResource(R.drawable.defaulthead);
            }
            holder.txtSchool.setText(bean.getSchoolName());
            // A null class name becomes an empty string, leaving the name followed by a single
            // space.
            holder.txtStu.setText(bean.getName() + " " + (bean.getClassName()==null?"":bean.getClassName()));
            // Rank 3 is shown as "第3名".
            holder.txtRank.setText("第" + bean.getRank() + "名");
            // The score string must parse as a float, since Float.valueOf throws on a non-number;
            // the value is formatted with the score_number_only string resource.
            String content = String.format(context.getString(R.string.score_number_only), Float.valueOf(bean.getScore()));
            holder.txtScore.setText(content);
            holder.ivAvatar.setTag(position);
            // The last row hides its divider but keeps its space (INVISIBLE); every other row
            // shows the divider.
            if (position == list.size()-1) {
                holder.bottomDivider.setVisibility(View.INVISIBLE);
            } else {
                holder.bottomDivider.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    private int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                // The row index comes from the tag set in getView; a blank head URL opens nothing.
                int position = (int) v.getTag();
                if (!StringUtils.isBlank(list.get(position).getHead())) {
                    List<String> headUrl = new ArrayList<>();
                    headUrl.add(list.get(position).getHead());
                    Intent intent = new Intent(mContext, ImagePagerActivity.class);
                    intent.putExtra("image_urls", (ArrayList<String>) headUrl);
                    intent.putExtra("image_index", position);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.txt_delete:
                // The tapped row's index goes to the delete listener; with no listener set, the
                // click is ignored.
                int index = (int) v.getTag();
                if (deleteListener != null) {
                    deleteListener.onDelete(index);
                }
                break;
        }
    }

    /**
     * viewholder
     */
    private static final class ViewHolder {
        LinearLayout noDataRootLayout;
        private ImageView ivAvatar;
        private TextView txtSchool;
        private TextView txtStu;
        private TextView txtRank;
        private TextView txtScore;
        private TextView bottomDivider;
    }

    /**
     * Callback that receives the row index of a delete tap.
     */
    public interface onDeleteListener {
        void onDelete(int index);
    }

}
