/*
 * Flattens a list of playback-video groups into one RecyclerView list. Position 0 is a full-width
 * header slot, and each group then adds a title row followed by its video rows. initGroupPositions
 * precomputes the flat position of every title row. getItemViewType, getGroupPosition and
 * getChildPosition map flat positions back to group and child indexes through that list, so it
 * must be rebuilt whenever mSections changes. A null or empty section list shows a single no-data
 * row instead. Video rows show a time range built from each video's start time and duration, and
 * taps reach the child click listener with the resolved indexes.
 */
package com.zalterix.moments.activity.camera.playback;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.app.util.DateUtil;
import com.app.util.DisplayUtil;
import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;
import com.zalterix.ministry.adapter.LoopViewPagerAdapter;
import com.zalterix.ministry.listener.OnChildItemClickListener;
import com.zalterix.ministry.listener.OnChildItemLongClickListener;
import com.zalterix.ministry.listener.OnGroupItemClickListener;
import com.zalterix.ministry.listener.OnGroupItemLongClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdminPlayBackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * View-type codes: TYPE_VIEWPAGER and TYPE_GROUP span the full row in grid layouts (see
     * isFullSpanType), and NO_DATA stands in for all rows when there are no sections.
     */
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;
    private static final int TYPE_VIEWPAGER = 0;
    private static final int NO_DATA = 3;
    private Context context;

    public OnChildItemClickListener getmOnChildItemClickListener() {
        return mOnChildItemClickListener;
    }

    public void setmOnChildItemClickListener(OnChildItemClickListener mOnChildItemClickListener) {
        this.mOnChildItemClickListener = mOnChildItemClickListener;
    }

    protected OnChildItemClickListener mOnChildItemClickListener;

    /**
     * The section list is stored by reference. After its contents change, call updateData so the
     * title positions are recomputed.
     */
    public AdminPlayBackAdapter(int mType, List<GroupPlayBackVideo> mSections, Context context) {
        this.context = context;
        this.mType = mType;
        this.mSections = mSections;
        mGroupPositions = new ArrayList<>();
        this.initGroupPositions();
    }




    protected OnGroupItemClickListener mOnGroupItemClickListener;
    protected OnChildItemLongClickListener mOnChildItemLongClickListener;
    protected OnGroupItemLongClickListener mOnGroupItemLongClickListener;

    private int mType;
    private List<GroupPlayBackVideo> mSections;
    private List<Integer> mGroupPositions;
    private LoopViewPagerAdapter mPagerAdapter;

    public void updateData() {
        // Binding after notifyDataSetChanged happens on a later layout pass, so the positions
        // rebuilt on the next line are the ones used when rows rebind.
        this.notifyDataSetChanged();
        this.initGroupPositions();
    }

    public void initGroupPositions() {
        mGroupPositions.clear();
        int pos = 0;
        // Each entry is the flat position of a group's title row. pos counts the rows before the
        // group, excluding the header, and the +1 skips the header at 0. For groups of 2 and 3
        // videos this gives [1, 4]: header 0, title 1, children 2-3, title 4, children 5-7.
        for (int i = 0, count = getGroupCount(); i < count; i++) {
            if (i == 0) {
                pos = 0;
            } else {
                pos += (getChildCount(i - 1) + 1);
            }
            mGroupPositions.add(pos + 1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Checked first, so every position reports NO_DATA when there are no sections.
        // getItemCount then returns 1, giving exactly one no-data row.
        if(mSections == null || mSections.size() == 0){
            return NO_DATA;
        }
        if (position == 0) {
            return TYPE_VIEWPAGER;
        }
        // contains is a linear scan over the title positions, one entry per group.
        if (mGroupPositions.contains(position)) {
            return TYPE_GROUP;
        }
        return TYPE_CHILD;
    }

    @Override
    public int getItemCount() {
        // The +1 is the header row at position 0; groups of 2 and 3 videos give 1 + 2 titles + 5
        // videos = 8.
        int itemCount = getGroupCount() + 1;
        for (int i = 0, count = getGroupCount(); i < count; i++) {
            itemCount += getChildCount(i);
        }
        return itemCount;
    }


    public int getChildCount(int groupIndex) {
        List<PlayBackVideo> games = mSections.get(groupIndex).getPlayBackVideoList();
        // A null video list counts as an empty group, which still shows its title row.
        if (games != null) {
            return games.size();
        }
        return 0;
    }

    public int getGroupCount() {
        return mSections == null ? 0 : mSections.size();
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager set before attachment receives this lookup. Header and title
        // rows take every span, and each video row takes one span.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    int type = adapter.getItemViewType(position);
                    if (isFullSpanType(type)) {
                        return gridLayoutManager.getSpanCount();
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        int type = getItemViewType(position);
        // StaggeredGridLayoutManager has no span lookup, so full-width rows are marked through
        // their layout params each time a view is attached.
        if (isFullSpanType(type)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams lps = (StaggeredGridLayoutManager.LayoutParams) lp;
                lps.setFullSpan(true);
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_VIEWPAGER:
                // The header slot inflates a blank layout, and its holder looks up no views, so
                // binding it sets nothing.
                ViewPagerHolder viewPagerHolder = new ViewPagerHolder(inflate(parent, R.layout.activity_blank));
                return viewPagerHolder;
            case TYPE_GROUP:
                return new GroupHolder(inflate(parent, R.layout.ijk_player_play_back_item_time_header));
            case TYPE_CHILD:
                final ChildHolder holder = new ChildHolder(inflate(parent, R.layout.ijk_player_play_back_video_item));
                // The listener is set once per holder and reads the holder's position only at
                // click time, so a recycled holder reports the row it currently shows. NO_POSITION
                // is returned while the item has no valid position, such as during removal or
                // after the data was invalidated.
                holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        int groupIndex = getGroupPosition(position);
                        int childIndex = getChildPosition(position);
                        // Uses the same mapping as binding: position 6 with title positions [1, 4]
                        // resolves to group 1, child 1.
                        PlayBackVideo df = mSections.get(groupIndex).getPlayBackVideoList()
                                .get(childIndex);
                        if (mOnChildItemClickListener != null) {
                            mOnChildItemClickListener.onChildItemClick(groupIndex, childIndex,
                                    df, v);
                        }

                    }
                });

                return holder;
            case NO_DATA:
                NODataHolder dataNoHolder = new NODataHolder(inflate(parent, R.layout.cl_layout_has_no_data));
                return dataNoHolder;
            default:
                // Reached only for a code that getItemViewType never returns.
                throw new IllegalArgumentException("Wrong type!");
        }
    }

    private View inflate(ViewGroup parent, int layoutId) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(layoutId, parent, false);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_VIEWPAGER:
                onBindViewPagerHolder((ViewPagerHolder) holder);
                break;
            case TYPE_GROUP:
                onBindGroupHolder((GroupHolder) holder, getGroupPosition(position));
                break;
            case TYPE_CHILD:
                onBindChildHolder((ChildHolder) holder, getGroupPosition(position), getChildPosition(position));
                break;
            case NO_DATA:
                onBindNODataHolder((NODataHolder) holder);
                break;
        }
    }

    private void onBindNODataHolder(NODataHolder dataNoHolder) {
        TextView textNodata = dataNoHolder.textNodata;
        // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
        // drawable's minimum size; this places the icon above the text.
        Drawable drawable = dataNoHolder.itemView.getContext().getResources().getDrawable(R.drawable.ms_icon_no_data_live);
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        textNodata.setCompoundDrawables(null,drawable,null,null);
        textNodata.setCompoundDrawablePadding(20);
        textNodata.setGravity(Gravity.CENTER_HORIZONTAL);
        textNodata.setText("暂时没有回放视频");
        // Sizes the row to the full screen width and two thirds of the screen height, so the
        // message sits inside a large empty area.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(DisplayUtil.getDisplayMetrics().widthPixels,DisplayUtil.getDisplayMetrics().heightPixels * 2/ 3);
        dataNoHolder.linearLayout.setLayoutParams(params);
    }

    private static boolean isFullSpanType(int type) {
        return type == TYPE_VIEWPAGER || type == TYPE_GROUP;
    }

    private void onBindViewPagerHolder(ViewPagerHolder holder) {
    }

    private void onBindGroupHolder(GroupHolder holder, int groupIndex) {
        holder.tvGroup.setText(mSections.get(groupIndex).getTitle());
    }

    private void onBindChildHolder(final ChildHolder holder,int groupIndex, int childIndex) {


        // These guards skip binding, leaving the row's previous text, when the indexes fall
        // outside the current data.
        if (mSections.size() <=  groupIndex) return;
        if(mSections.get(groupIndex).getPlayBackVideoList().size() <=  childIndex) return;
        final PlayBackVideo video = mSections.get(groupIndex).getPlayBackVideoList().get(childIndex);
        holder.linearLayout.setBackground(SelectorUtil.createSelector(context, R.color.white, R.color.setting_item_divider,
                DisplayUtil.dip2px(10)));
        try {

            // The millisecond value is divided by 1000 to get seconds. endTime adds the parsed
            // duration to it, so both values are treated as seconds.
            long startTime = DateUtil.farmatTime(video.getStartTime()) / 1000;//秒
            long duration = DateUtil.formatTimeWithHMS(video.getDuration());
            long endTime = duration + startTime;
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            // DateUtil turns the timestamps into date strings, which are parsed back into Dates. A
            // string that does not match the pattern throws ParseException, and the row keeps its
            // previous text.
            Date startDate = simpleDateFormat1.parse(DateUtil.getTimestampDate(startTime + ""));
            Date endDate = simpleDateFormat1.parse(DateUtil.getTimestampDate(endTime + ""));
            String startDateStr = simpleDateFormat.format(startDate);
            String endDateStr = simpleDateFormat.format(endDate);

            // In a yyyy-MM-dd HH:mm:ss string, characters 11-13 are the hour and 11-16 are HH:mm.
            // For a time part of 14:05:00 these give "14" and "14:05", and the hour selects the
            // period prefix from getTimeSegment.
            String startTimeStr = startDateStr.substring(11, 13);
            String endTimeStr = endDateStr.substring(11, 13);

            // The label is the start prefix and HH:mm, a dash, then the end prefix and HH:mm.
            String timeStr = DateUtil.getTimeSegment(Integer.valueOf(startTimeStr)) + startDateStr.substring(11, 16)+"-"+ DateUtil.getTimeSegment(Integer.valueOf(endTimeStr)) + endDateStr.substring(11,16);

            holder.txtVideoTime.setText(timeStr);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans title positions from last to first and returns the first group whose title is at or
     * before the position. With [1, 4], positions 1-3 map to group 0 and positions 4 onward map to
     * group 1.
     */
    int getGroupPosition(int position) {
        int groupIndex = 1;
        int count = mGroupPositions.size();
        for (int i = count - 1; i >= 0; i--) {
            if (position >= mGroupPositions.get(i)) {
                groupIndex = i;
                break;
            }
        }
        return groupIndex;
    }

    int getChildPosition(int position) {
        int groupPosition = getGroupPosition(position);
        int p = mGroupPositions.size() > groupPosition ? mGroupPositions.get(groupPosition) : 0;
        // Counts rows after the group's title: position 6 with the title at 4 gives 6 - 4 - 1 = 1.
        // A title row itself yields -1, which is why title rows are bound by group index only.
        int childIndex = position - p - 1;
        return childIndex;
    }



    public void start() {
        // start and stop act only when mPagerAdapter is non-null.
        if (mPagerAdapter != null) {
            mPagerAdapter.start();
        }
    }

    public void stop() {
        if (mPagerAdapter != null) {
            mPagerAdapter.stop();
        }

    }

    /**
     * Holder for the empty-state row; onBindNODataHolder resizes root_layout.
     */
    static class NODataHolder extends RecyclerView.ViewHolder {
        TextView textNodata;
        LinearLayout linearLayout;

        public NODataHolder(View view) {
            super(view);
            textNodata = view.findViewById(R.id.txt_no_data);
            linearLayout = view.findViewById(R.id.root_layout);
        }
    }

    /**
     * linearLayout (ly_video_item) carries both the click listener and the selector background. Of
     * the other looked-up views, only txtVideoTime is set during binding.
     */
    static class ChildHolder extends RecyclerView.ViewHolder {
        TextView txtVideoTime;
        ImageView imgPlayBack;
        LinearLayout linearLayout;
        LinearLayout linearLayoutParent;

        public ChildHolder(View view) {
            super(view);
            txtVideoTime = view.findViewById(R.id.txt_video_time);
            imgPlayBack = view.findViewById(R.id.img_play_back);
            linearLayout = view.findViewById(R.id.ly_video_item);
            linearLayoutParent = view.findViewById(R.id.ly_video_item_parent);
        }
    }

    /**
     * tvHeader shows the group's title from getTitle.
     */
    static class GroupHolder extends RecyclerView.ViewHolder {
        TextView tvGroup;

        public GroupHolder(View view) {
            super(view);
            tvGroup = view.findViewById(R.id.tvHeader);
        }
    }

    /**
     * viewPager and indicators remain null because the constructor looks up no views.
     */
    static class ViewPagerHolder extends RecyclerView.ViewHolder {
        ViewPager viewPager;
        ViewGroup indicators;

        public ViewPagerHolder(View view) {
            super(view);
        }
    }
}
