/*
 * Lists competition groups as collapsible rows, each holding a grid of its stages, and launches
 * stage screens as a manager. getView binds the group name, feeds its stages to a per-row
 * TextGridViewAdapter, and shows or hides the grid from the group's open flag. Tapping a header
 * calls updateItemClosure, which toggles the on-screen row in place and flips the flag so later
 * rebinds agree; it needs setMyListView to have been called. Tapping a stage opens either the
 * competition screen or a live video screen, both carrying activityId, which setActivityId
 * supplies.
 */
package com.zalterix.moments.adapter;

import com.zalterix.moments.baseadapter.BasePullListAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartatra.util.ScreenUtils;
import com.tortator.competition.CompetitionDoActivity;
import com.altavio.youxuetong.R;
import com.xw.repo.refresh.PullListView;
import com.zalterix.moments.activity.camera.CameraLiveVideoActivity;
import com.zalterix.moments.activity.competition.Child;
import com.zalterix.moments.activity.competition.Group;
import com.zalterix.moments.widget.MyGridView;

import java.util.List;

public class CompetitionScheduleAdminAdapter extends BasePullListAdapter<Group> implements View.OnClickListener {
    private Context context;
    private List<Group> list;
    /**
     * This is sent to every launched screen as ActivityId, and stays null if setActivityId was
     * never called.
     */
    private String activityId;

    /**
     * The list view is used only to find on-screen rows when toggling. Without it, toggles are
     * logged and ignored.
     */
    private PullListView myListView;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }
    public void setMyListView(PullListView listView) {
        myListView=listView;
    }


    public CompetitionScheduleAdminAdapter(Context context, List<Group> list) {
        super(context, list);
        this.context = context;
        this.list = list;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            if (getItemViewType(position) == 0) {
                convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.ms_layout_has_no_data, parent, false);
                vh.noDataRootLayout = (LinearLayout) convertView.findViewById(R.id.root_layout);

            } else {
                convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.ms_item_list_competition_schedule_admin, parent, false);

                vh.txtTitle = (TextView) convertView.findViewById(R.id.tv_schedule_title);
                vh.rlTop = (RelativeLayout) convertView.findViewById(R.id.rl_top);
                vh.myGridView = (MyGridView) convertView.findViewById(R.id.gridview);
                vh.bottomDivider = (TextView) convertView.findViewById(R.id.bottom_divider);

                // The listener is created once per inflated row. It reads the group position from
                // the grid's tag at click time, so a recycled row dispatches to whichever group it
                // currently shows.
                vh.myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
                        Intent intent;
                        int pos = (int) parent.getTag();
                        // A video id of 0 opens the competition screen. Any other id opens the
                        // live video screen with the video id, the URL and an admin-origin flag.
                        // Both paths pass IsManager as the string "1".
                        if (((Child) list.get(pos).getStages().get(position2)).getVideoId() == 0) {
                            intent = new Intent(mContext, CompetitionDoActivity.class);
                            intent.putExtra("ActivityId", activityId);
                            intent.putExtra("IsManager", "1");
                            // TopicId is sent as a String built by concatenation, e.g. topic 42
                            // becomes "42".
                            intent.putExtra("TopicId", ((Child) list.get(pos).getStages().get(position2)).getTopicId() + "");
                        } else {
                            int videoId = ((Child) list.get(pos).getStages().get(position2)).getVideoId();
                            String videoUrl=((Child) list.get(pos).getStages().get(position2)).getVideoUrl();
                            intent = new Intent(mContext, CameraLiveVideoActivity.class);
                            intent.putExtra("ActivityId", activityId);
                            intent.putExtra("IsManager", "1");
                            intent.putExtra("TopicId", ((Child) list.get(pos).getStages().get(position2)).getTopicId() + "");
                            intent.putExtra("VideoId", videoId);
                            intent.putExtra("VideoUrl",videoUrl);
                            intent.putExtra("isFromCompetitionAdmin", true);
                        }
                        mContext.startActivity(intent);

                    }
                });
                // Each row owns its own grid adapter, which getView refills with the bound group's
                // stages.
                vh.textGridViewAdapter = new TextGridViewAdapter(mContext);
                vh.rlTop.setOnClickListener(this);

            }
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        if (hasNoData) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context) * 2 / 3);
            vh.noDataRootLayout.setLayoutParams(params);
        } else {
            Group group = list.get(position);
            vh.txtTitle.setText(group.getName());
            // Setting the stages, reattaching the adapter and notifying makes a recycled grid
            // redraw with the new group's children.
            vh.textGridViewAdapter.setchildList(group.getStages());
            vh.myGridView.setAdapter(vh.textGridViewAdapter);
            vh.textGridViewAdapter.notifyDataSetChanged();

            vh.myGridView.setTag(position);
            vh.rlTop.setTag(position);
            // The arrow is looked up by id on each bind rather than cached in the holder.
            // updateItemClosure finds it the same way.
            ImageView arrow = (ImageView) convertView.findViewById(R.id.img_arrow);
            if (group.isOpen()) {
                vh.myGridView.setVisibility(View.VISIBLE);
                arrow.setImageResource(R.drawable.ms_icon_check_down_arrow);
            } else {
                vh.myGridView.setVisibility(View.GONE);
                arrow.setImageResource(R.drawable.ms_icon_check_right_arrow);
            }
            // The last group hides its divider. INVISIBLE rather than GONE keeps the row height
            // unchanged.
            if (position == list.size() - 1) {
                vh.bottomDivider.setVisibility(View.INVISIBLE);
            } else {
                vh.bottomDivider.setVisibility(View.VISIBLE);
            }

        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top:
                // The header's tag holds the position set during binding.
                updateItemClosure((int) v.getTag());
                break;
        }
    }

    /**
     * Toggles one group without notifying the adapter, so only a row currently on screen can
     * change. A position outside the first-to-last visible range returns early and leaves its open
     * flag untouched.
     */
    private  void updateItemClosure(int position) {
        if (myListView == null) {
            Log.e("ClassMomentsListAdapter", "please go to the activity to setting the listview");
            return;
        }
        int firstVisiblePosition = myListView.getFirstVisiblePosition();
        int lastVisiblePosition = myListView.getLastVisiblePosition();

        if (position < firstVisiblePosition || position > lastVisiblePosition) {
            return;
        }

        // Child views are indexed from the first visible row, e.g. first visible 3 and position 5
        // gives child 2.
        View view = myListView.getChildAt(position - firstVisiblePosition);

        if (view == null) {
            return;
        }
        MyGridView myGridView = (MyGridView) view.findViewById(R.id.gridview);
        ImageView arrow = (ImageView) view.findViewById(R.id.img_arrow);

        if (myGridView == null) {
            return;
        }
        // The view and the flag change together, so the next getView for this position draws the
        // same state.
        if (list.get(position).isOpen()) {
            myGridView.setVisibility(View.GONE);
            list.get(position).setOpen(false);
            arrow.setImageResource(R.drawable.ms_icon_check_right_arrow);
        } else {
            myGridView.setVisibility(View.VISIBLE);
            arrow.setImageResource(R.drawable.ms_icon_check_down_arrow);
            list.get(position).setOpen(true);
        }


    }


    private final static class ViewHolder {
        TextView txtTitle;
        RelativeLayout rlTop;
        MyGridView myGridView;
        TextView bottomDivider;
        TextGridViewAdapter textGridViewAdapter;
        LinearLayout noDataRootLayout;

    }
}
