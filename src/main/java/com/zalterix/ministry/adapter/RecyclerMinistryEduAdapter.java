/*
 * Shows an optional looping banner row followed by sections, each a header row over a grid of
 * camera items, flattened into one RecyclerView position space. initGroupPositions records the
 * adapter position of every header. getItemViewType, getGroupPosition and getChildPosition use
 * those positions to map a flat position back to a section and an item. Whenever the section lists
 * change, initGroupPositions must run again before the next layout, which updateData does.
 * Clicking an item opens CampusEducationRecyclerActivity, and the banner's pager adapter must be
 * started and stopped through start and stop.
 */
package com.zalterix.ministry.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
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

import com.app.util.DisplayUtil;
import com.altavio.youxuetong.R;
import com.squareup.picasso.Picasso;
import com.zalterix.ministry.activity.CampusEducationRecyclerActivity;
import com.zalterix.ministry.listener.OnChildItemClickListener;
import com.zalterix.ministry.listener.OnChildItemLongClickListener;
import com.zalterix.ministry.listener.OnGroupItemClickListener;
import com.zalterix.ministry.listener.OnGroupItemLongClickListener;
import com.zalterix.ministry.model.CameraBanner;
import com.zalterix.ministry.model.GroupMinistryCameraBean;
import com.zalterix.ministry.model.MinistryCameraBean;

import java.util.ArrayList;
import java.util.List;

public class RecyclerMinistryEduAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Both lists are kept by reference, so callers change them in place and then call updateData
     * to refresh positions and views.
     */
    private final List<CameraBanner> cameraBanners;
    private final List<GroupMinistryCameraBean> mSections;
    /**
     * Ascending adapter positions of the section headers, one entry per section, rebuilt by
     * initGroupPositions.
     */
    private final List<Integer> mGroupPositions;
    private final int mType;
    private static final int TYPE_VIEWPAGER = 0;
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;
    private static final int NO_DATA = 3;
    private LoopViewPagerAdapter mPagerAdapter;
    /**
     * The next three values are passed to the banner pager and to each item click, so they should
     * be set before binding or clicking.
     */
    private int camCategory;
    private String eduIsTalk;//是否对讲
    private String eduIsPlayBack;//是否回播


    protected OnGroupItemClickListener mOnGroupItemClickListener;
    protected OnGroupItemLongClickListener mOnGroupItemLongClickListener;
    protected OnChildItemClickListener mOnChildItemClickListener;
    protected OnChildItemLongClickListener mOnChildItemLongClickListener;

    public RecyclerMinistryEduAdapter(int showingType, List<CameraBanner> cameraBanners, List<GroupMinistryCameraBean> sections) {
        this.mType = showingType;
        this.cameraBanners = cameraBanners;
        this.mSections = sections;
        mGroupPositions = new ArrayList<>();
        initGroupPositions();
    }

    /**
     * The rebuild finishes before the layout pass that notifyDataSetChanged requests reads
     * mGroupPositions, so both calls belong together.
     */
    public void updateData() {
        notifyDataSetChanged();
        initGroupPositions();
    }

    /**
     * 生成每个Group在列表中的坐标
     */
    public void initGroupPositions() {
        mGroupPositions.clear();
        int count = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            if (i == 0) {
                count = 0;
            } else {
                count = count + getChildCount(i - 1) + 1;
            }
            // The +1 shifts past the banner row at position 0, when there is one.
            mGroupPositions.add(cameraBanners.size() == 0 ? count : count + 1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mSections == null || mSections.size() == 0) {
            return NO_DATA;
        } else if (position == 0 && cameraBanners.size() != 0) {
            return TYPE_VIEWPAGER;
        } else if (mGroupPositions.contains(position)) {
            return TYPE_GROUP;
        } else {
            return TYPE_CHILD;
        }
    }

    @Override
    public int getItemCount() {
        int count = cameraBanners.size() == 0 ? 0 : 1;
        for (int i = 0; i < getGroupCount(); i++) {
            count = count + getChildCount(i);
        }
        int groupCount = getGroupCount();
        count += groupCount;
        return count;
    }

    /**
     * A section whose item list is null counts as having no children.
     */
    public int getChildCount(int sectionIndex) {
        List<MinistryCameraBean> groupSections = mSections.get(sectionIndex).getMinistryCameraBeen();
        return groupSections != null ? groupSections.size() : 0;
    }

    public int getGroupCount() {
        return mSections.size();
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        RecyclerView.LayoutManager mgr = recyclerView.getLayoutManager();
        if (mgr instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) mgr;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if (isFullSpanType(adapter.getItemViewType(position))) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int type = getItemViewType(holder.getLayoutPosition());
        if (isFullSpanType(type)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_VIEWPAGER:
                view = inflate(parent, R.layout.camera_live_layout_viewpager);
                return new ViewPagerHolder(view);
            case TYPE_GROUP:
                view = inflate(parent, R.layout.camera_live_item_school_header);
                return new GroupHolder(view);
            case TYPE_CHILD:
                view = inflate(parent, R.layout.camera_live_item_school_grid);
                final ChildHolder holder = new ChildHolder(view);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than bind time, so it stays
                        // correct after items move. NO_POSITION means the row is being removed.
                        int currentPos = holder.getAdapterPosition();
                        if (currentPos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        int groupPos = getGroupPosition(currentPos);
                        int childPos = getChildPosition(currentPos);
                        // Example: with headers at 1 and 4, a click on position 6 gives group 1
                        // and child 6-4-1=1.
                        MinistryCameraBean historyElection = mSections.get(groupPos).getMinistryCameraBeen().get(childPos);
                        Intent intent = new Intent(v.getContext(), CampusEducationRecyclerActivity.class);
                        intent.putExtra("name", historyElection.getSchoolName());
                        intent.putExtra("id", historyElection.getSchoolId());
                        intent.putExtra("eduIsTalk", getEduIsTalk());
                        intent.putExtra("camCategory", getCamCategory());
                        intent.putExtra("eduIsPlayBack", getEduIsPlayBack());
                        v.getContext().startActivity(intent);
                    }
                });
                return holder;
            case NO_DATA:
                view = inflate(parent, R.layout.cl_layout_has_no_data);
                return new NODataHolder(view);
            default:
                throw new IllegalArgumentException("Wrong type!");
        }
    }

    private View inflate(ViewGroup parent, int resId) {
        return LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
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

    private void onBindViewPagerHolder(final ViewPagerHolder holder) {
        // Stops the previous pager adapter before replacing it, so its looping does not keep
        // running next to the new one.
        if (mPagerAdapter != null) {
            mPagerAdapter.stop();
            mPagerAdapter = null;
        }
        mPagerAdapter = new LoopViewPagerAdapter(holder.viewPager, holder.indicators, cameraBanners);
        mPagerAdapter.setCamCategory(getCamCategory());
        mPagerAdapter.setEduIsPlayBack(getEduIsPlayBack());
        mPagerAdapter.setEduIsTalk(getEduIsTalk());
        holder.viewPager.setAdapter(mPagerAdapter);
        // The pager adapter also receives page changes, which it uses alongside the indicator
        // views it was given.
        holder.viewPager.addOnPageChangeListener(mPagerAdapter);
        holder.viewPager.setBackgroundColor(Color.parseColor("#f5f5f5"));
        // Runs after the adapter and listener are attached, so the pager shows the current banner
        // list.
        mPagerAdapter.updateData();
    }

    private void onBindGroupHolder(GroupHolder holder, int groupPosition) {
        holder.tvGroup.setText(mSections.get(groupPosition).getName());
    }

    private void onBindChildHolder(ChildHolder holder, int groupPosition, int childPosition) {
        // These guards skip binding when the computed group is past the section list or the group
        // has no items.
        if (mSections.size() <= groupPosition) {
            return;
        }
        if (mSections.get(groupPosition).getMinistryCameraBeen().size() == 0) {
            return;
        }
        MinistryCameraBean child = mSections.get(groupPosition).getMinistryCameraBeen().get(childPosition);
        holder.tvName.setText(child.getSchoolName());
        DisplayMetrics displayMetrics = DisplayUtil.getDisplayMetrics();
        // Three square thumbnails share the screen width minus a 40 dp margin. If dip2px(40) gives
        // 120 on a 1080-pixel screen, each side is (1080-120)/3 = 320.
        int width = (displayMetrics.widthPixels - DisplayUtil.dip2px(40.0F)) / 3;
        ViewGroup.LayoutParams params = holder.ivAvatar.getLayoutParams();
        params.width = width;
        params.height = width;
        holder.ivAvatar.setLayoutParams(params);
        // Picasso loads at the same square size with centerCrop, showing the default image until
        // the thumbnail arrives.
        Picasso.with(holder.itemView.getContext())
                .load(child.getThumbnail())
                .placeholder(R.drawable.camera_live_default)
                .resize(width, width)
                .centerCrop()
                .into(holder.ivAvatar);
    }

    /**
     * Scans headers from last to first and returns the first section whose header is at or before
     * position. With headers at 1 and 4, position 3 returns 0 and position 6 returns 1.
     */
    int getGroupPosition(int position) {
        int index = 1;
        int groupPosSize = mGroupPositions.size();
        for (int i = groupPosSize - 1; i >= 0; i--) {
            if (position >= mGroupPositions.get(i)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * The child index is the distance past its section's header, minus one for the header row
     * itself.
     */
    int getChildPosition(int position) {
        int groupPosition = getGroupPosition(position);
        int groupIndex = mGroupPositions.size() > groupPosition ? mGroupPositions.get(groupPosition) : 0;
        return position - groupIndex - 1;
    }

    /**
     * start and stop forward to the banner pager's looping. They do nothing before a banner row
     * has been bound.
     */
    public void start() {
        if (mPagerAdapter != null) {
            mPagerAdapter.start();
        }
    }

    public void stop() {
        if (mPagerAdapter != null) {
            mPagerAdapter.stop();
        }
    }

    static class ViewPagerHolder extends RecyclerView.ViewHolder {
        ViewPager viewPager;
        ViewGroup indicators;

        public ViewPagerHolder(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewPager);
            indicators = (ViewGroup) itemView.findViewById(R.id.indicators);
        }
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        TextView tvGroup;

        public GroupHolder(View itemView) {
            super(itemView);
            tvGroup = (TextView) itemView.findViewById(R.id.tvHeader);
        }
    }

    static class ChildHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView ivAvatar;

        public ChildHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            ivAvatar = (ImageView) itemView.findViewById(R.id.ivAvatar);
        }
    }

    static class NODataHolder extends RecyclerView.ViewHolder {
        TextView textNodata;
        LinearLayout linearLayout;

        public NODataHolder(View itemView) {
            super(itemView);
            textNodata = itemView.findViewById(R.id.txt_no_data);
            linearLayout = itemView.findViewById(R.id.root_layout);
        }
    }

    /**
     * Shows an icon above a fixed message, in a block as wide as the screen and two thirds of its
     * height.
     */
    private void onBindNODataHolder(NODataHolder holder) {
        TextView textNodata = holder.textNodata;
        Drawable drawable = holder.itemView.getContext().getResources().getDrawable(R.drawable.ms_icon_no_data_live);
        // setCompoundDrawables draws using the drawable's bounds, so they are set to its minimum
        // size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textNodata.setCompoundDrawables(null, drawable, null, null);//只放上面
        textNodata.setCompoundDrawablePadding(20);
        textNodata.setGravity(Gravity.CENTER_HORIZONTAL);
        String tip = "暂未开通校园直播";
        textNodata.setText(tip);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(DisplayUtil.getDisplayMetrics().widthPixels, DisplayUtil.getDisplayMetrics().heightPixels * 2 / 3);
        holder.linearLayout.setLayoutParams(layoutParams);
    }

    public int getCamCategory() {
        return camCategory;
    }

    public void setCamCategory(int camCategory) {
        this.camCategory = camCategory;
    }

    public String getEduIsTalk() {
        return eduIsTalk;
    }

    public void setEduIsTalk(String eduIsTalk) {
        this.eduIsTalk = eduIsTalk;
    }

    public String getEduIsPlayBack() {
        return eduIsPlayBack;
    }

    public void setEduIsPlayBack(String eduIsPlayBack) {
        this.eduIsPlayBack = eduIsPlayBack;
    }

    /**
     * Banner and header rows fill a whole grid row. Camera items take one cell each.
     */
    private boolean isFullSpanType(int type) {
        return type == TYPE_VIEWPAGER || type == TYPE_GROUP;
    }
}
