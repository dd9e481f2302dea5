/*
 * Renders a student's schedule stages, each with a title styled by whether it has started and a
 * score shown only when one exists. When the base adapter flags no data, it shows a placeholder
 * row sized to the screen instead. Views are inflated per view type and cached in a ViewHolder
 * kept as the row's tag.
 */
package com.zalterix.moments.adapter;

import com.zalterix.moments.baseadapter.BasePullListAdapter;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartatra.util.ScreenUtils;
import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.competition.ScheduleStuBean;

import java.util.List;

public class CompetitionScheduleStuAdapter extends BasePullListAdapter<ScheduleStuBean> implements View.OnClickListener {
    private Context context;
    private List<ScheduleStuBean> list;

    public CompetitionScheduleStuAdapter(Context context, List<ScheduleStuBean> list) {
        super(context, list);
        this.context=context;
        this.list=list;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            // Placeholder rows bind only noDataRootLayout; the title and score views are left
            // unset for them.
            if (getItemViewType(position) == 0) {
                convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.ms_layout_has_no_data, parent, false);

                vh.noDataRootLayout = (LinearLayout) convertView.findViewById(R.id.root_layout);

            } else {
                convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.ms_item_list_competition_schedule_stu, parent, false);
                vh.txtTitle = (TextView) convertView.findViewById(R.id.tv_schedule_title);
                vh.txtScore = (TextView) convertView.findViewById(R.id.tv_schedule_score);

            }
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        if(hasNoData){
            // The width is the screen width and the height is two thirds of the screen height by
            // integer division, e.g. 2340 high gives 1560.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context)*2/3);
            vh.noDataRootLayout.setLayoutParams(params);
        }else{
            ScheduleStuBean item = list.get(position);

            // Started stages show the plain title in black; the others are grayed with a fixed
            // suffix. The color is set in both branches since a recycled row may carry the other
            // style.
            if (item.isBegin()){
                vh.txtTitle.setTextColor(context.getResources().getColor(R.color.top_title_black));
                vh.txtTitle.setText(item.getTitle());
            }else {
                vh.txtTitle.setTextColor(context.getResources().getColor(R.color.register_sml_gray));
                vh.txtTitle.setText(item.getTitle()+"未开始");
            }


            String stringScore = String.format(context.getString(R.string.score_number), item.getScore());
            // A score of -1 hides the score view entirely. VISIBLE must be restored here for
            // recycled rows that had it hidden.
            if (item.getScore()!=-1){
                vh.txtScore.setVisibility(View.VISIBLE);
                vh.txtScore.setText(stringScore);
            }else {

                vh.txtScore.setVisibility(View.GONE);
            }
        }


        return convertView;
    }

    @Override
    public void onClick(View v) {
    }

    public interface onDeleteListener {
        void onDelete(int position);
    }

    private static final class ViewHolder {
        TextView txtTitle;
        TextView txtScore;
        LinearLayout noDataRootLayout;
    }
}
