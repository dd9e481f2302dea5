/*
 * Renders an honor roll in a pull list. Each row shows a student's avatar, school, name with
 * class, and either a rank and score or a no-score panel, with the last row's bottom divider
 * hidden. When the inherited hasNoData flag is set, a placeholder row is sized to the screen width
 * and two thirds of the screen height. Tapping an avatar with a non-blank address opens the image
 * pager on that picture. A view with id txt_delete, if wired to this listener, reports its row
 * position to the delete listener.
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

/**
 * 班级荣誉墙列表适配器
 */
public class ClassRankListAdapter extends BasePullListAdapter<HonorRollBean> implements View.OnClickListener {
    private List<HonorRollBean> list;
    private Context context;
    private String roleId;
    private String roleType;

    public ClassRankListAdapter(Context context, List<HonorRollBean> list) {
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
                // Casting mContext to Activity requires an Activity context.
                convertView = ((Activity) mContext).getLayoutInflater().inflate(
                        R.layout.ms_layout_has_no_data, parent, false);
                holder.noDataRootLayout = (LinearLayout) convertView.findViewById(R.id.root_layout);

            } else {
                convertView = ((Activity) mContext).getLayoutInflater()
                        .inflate(R.layout.ms_item_list_class_rank, parent, false);
                holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.txtSchool = (TextView) convertView.findViewById(R.id.tv_school);
                holder.txtStu = (TextView) convertView.findViewById(R.id.tv_stu);
                holder.txtRank = (TextView) convertView.findViewById(R.id.tv_rank);
                holder.txtScore = (TextView) convertView.findViewById(R.id.tv_score);
                holder.bottomDivider = (TextView) convertView.findViewById(R.id.bottom_divider);
                holder.linearLayoutHasScore = (LinearLayout) convertView.findViewById(R.id.ly_has_score);
                holder.linearLayoutNoScore = (LinearLayout) convertView.findViewById(R.id.ly_no_score);
                // Only the avatar is wired to this adapter's onClick; the tapped row comes from
                // the tag set during binding.
                holder.ivAvatar.setOnClickListener(this);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Uses noDataRootLayout, which exists only on rows inflated as type 0. For example, a
        // 1920-pixel-high screen gives a 1280-pixel placeholder at full width.
        if (hasNoData) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(getScreenWidth(),
                    getScreenHeight() * 2 / 3);
            holder.noDataRootLayout.setLayoutParams(params);
        } else {
            HonorRollBean bean = list.get(position);

            //设置头像
            if (!StringUtils.isBlank(bean.getHead())) {
                // Blank heads fall back to the default avatar, so a recycled row drops the
                // previous student's picture.
                ImageLoader.getInstance().displayImage(bean.getHead(), holder.ivAvatar, MyApplication.getInstance().getDefaultHeadOptions());
            } else {
                holder.ivAvatar.setImageResource(R.drawable.defaulthead);
            }

            //校园名
            holder.txtSchool.setText(bean.getSchoolName());
            //学生名和班级
            holder.txtStu.setText(bean.getName() + " " + bean.getClassName());
            // A score of exactly -1 marks a student with no score. For example, -1 shows the
            // no-score panel, while 87.5 shows the rank and score.
            if (bean.getScore() == -1f) {
                holder.linearLayoutHasScore.setVisibility(View.GONE);
                holder.linearLayoutNoScore.setVisibility(View.VISIBLE);
            } else {
                holder.linearLayoutHasScore.setVisibility(View.VISIBLE);
                holder.linearLayoutNoScore.setVisibility(View.GONE);
                //排名
                holder.txtRank.setText("第" + bean.getRank() + "名");
                //分数
                String score = String.format(context.getString(R.string.score_number_only), bean.getScore());
                holder.txtScore.setText(score);
            }

            // Stores the row position for onClick; it is rewritten on every bind, so recycled
            // avatars report their current row.
            holder.ivAvatar.setTag(position);


            // The last row hides its bottom divider; with 5 rows only position 4 does. INVISIBLE
            // keeps that row's height equal to the others.
            if (position == (list.size() - 1)){
                holder.bottomDivider.setVisibility(View.INVISIBLE);
            } else{
                holder.bottomDivider.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }


    //获取屏幕宽
    private int getScreenWidth() {
        // Resources.getSystem() reads the system display metrics, independent of the adapter's
        // context.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    //获取屏幕高
    private int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                // The tag is the Integer row position set in getView.
                int key = (int) v.getTag();
                //如果头像不为空，跳转到显示头像页面
                if (!StringUtils.isBlank(list.get(key).getHead())) {
                    // The pager gets a one-element list holding only this student's avatar
                    // address.
                    ArrayList<String> list1 = new ArrayList<String>();
                    list1.add(this.list.get(key).getHead());
                    Intent intent = new Intent(mContext, ImagePagerActivity.class);
                    intent.putExtra("image_urls", list1);
                    intent.putExtra("image_index", key);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.txt_delete:
                // Forwards the row position from the view's tag to the delete listener when one is
                // set; without one the tap is ignored.
                int key1 = (int) v.getTag();
                if (deleteListener != null) {
                    deleteListener.onDelete(key1);
                }
                break;
        }
    }


    /**
     * 删除荣誉墙回调
     */
    public interface onDeleteListener {
        /**
         * Receives the row position of the entry to delete.
         */
        void onDelete(int poistion);

    }

    /**
     * Null means delete taps do nothing; onClick checks it before calling.
     */
    private onDeleteListener deleteListener;


    /**
     * Static holder with fields for both layouts: noDataRootLayout is filled for the placeholder,
     * the rest for score rows, and the others stay null.
     */
    private final static class ViewHolder {
        TextView txtSchool, txtStu, txtRank, txtScore, bottomDivider;
        ImageView ivAvatar;
        LinearLayout noDataRootLayout;
        LinearLayout linearLayoutHasScore;
        LinearLayout linearLayoutNoScore;
    }
}
