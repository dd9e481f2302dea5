/*
 * Builds one RecyclerView list from a banner carousel and grouped camera entries. Position 0 is
 * the carousel, and each group then adds a header row followed by one row per camera.
 * initGroupPositions turns the group sizes into header positions kept in mGroupPositions, and
 * getItemViewType, getGroupPosition and getChildPosition all read that list to map a flat position
 * back to a group and child index, so it must be rebuilt whenever the sections change. With no
 * sections the list holds a single no-data row. The carousel adapter is created on the first
 * carousel bind and kept in mPagerAdapter, which start and stop drive.
 */
package com.zalterix.ministry.adapter;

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
import com.app.util.StringUtils;
import com.altavio.youxuetong.R;
import com.squareup.picasso.Picasso;
import com.zalterix.ministry.listener.OnChildItemClickListener;
import com.zalterix.ministry.listener.OnChildItemLongClickListener;
import com.zalterix.ministry.listener.OnGroupItemClickListener;
import com.zalterix.ministry.listener.OnGroupItemLongClickListener;
import com.zalterix.ministry.model.CameraBanner;
import com.zalterix.ministry.model.SchoolCameraBean;
import com.zalterix.moments.activity.camera.CameraBean;

import java.util.ArrayList;
import java.util.List;

/**
 *  校园直播RecyclerView-adapter
 */
public class RecyclerCampusEduAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_VIEWPAGER = 0; /* 轮播图的类型--放置在第一个位置，在header和child之前 */
    private static final int TYPE_GROUP = 1; /* header类型 */
    private static final int TYPE_CHILD = 2; /* child类型 */
    private static final int NO_DATA = 3; /* nodata类型 */
    private  final int mType;

    private final List<Integer> mGroupPositions;/*记录每个组头的位置，方便确定子条目与父条目之间的关系*/
    /**
     * Each element is one group, and its camera list supplies that group's child rows. The list is
     * held by reference, so after the caller changes it updateData must run to rebuild the header
     * positions.
     */
    private final List<SchoolCameraBean> mSections;
    /**
     * Banners for the carousel row; an empty list hides the pager.
     */
    private final List<CameraBanner> cameraBanners;

    /* 轮播图的adapter */
    private LoopViewPagerAdapter mPagerAdapter;

    protected OnGroupItemClickListener mOnGroupItemClickListener;
    protected OnGroupItemLongClickListener mOnGroupItemLongClickListener;
    protected OnChildItemClickListener mOnChildItemClickListener; /* 点击事件接口 */
    protected OnChildItemLongClickListener mOnChildItemLongClickListener;

    public OnChildItemClickListener getmOnChildItemClickListener() {
        return mOnChildItemClickListener;
    }

    public void setmOnChildItemClickListener(OnChildItemClickListener onChildItemClickListener) {
        this.mOnChildItemClickListener = onChildItemClickListener;
    }

    /**
     * Header positions are computed here, so sections must not be null, since getGroupCount calls
     * size on it.
     */
    public RecyclerCampusEduAdapter(int type, List<CameraBanner> cameraBanners, List<SchoolCameraBean> sections) {
        mType = type;
        this.cameraBanners = cameraBanners;
        this.mSections = sections;
        mGroupPositions = new ArrayList<>();
        /* 根据数据源计算每组的起始位置 */
        initGroupPositions();
    }

    /**
     * 更新adapter
     */
    public void updateData(){
        notifyDataSetChanged();
        // Rebuilding the header positions keeps type and index lookups in step with the new
        // section sizes.
        initGroupPositions();
    }

    /**
     * 根据数据源计算每组的起始位置
     */
    public void initGroupPositions() {
        // Cleared first so that a rebuild replaces the old positions instead of appending to them.
        mGroupPositions.clear();
        int position = 0;
        // For groups of 2 and 3 cameras: i=0 gives 0, stored as 1; i=1 gives 0+2+1=3, stored as 4.
        // The headers then sit at positions 1 and 4, and mGroupPositions is [1, 4].
        for (int i = 0; i < getGroupCount(); i++) {
            if (i == 0) {
                position = 0;
            } else {
                /* 前一组的起始位置+前一组条目的个数+1即得当前的起始位置 */
                position += getChildCount(i - 1) + 1;
            }
            /* 加一是算上轮播图的位置 */
            mGroupPositions.add(position + 1);
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Checked before position 0, so an empty section list shows only the no-data row and no
        // carousel; getItemCount then returns 1.
        if (mSections == null || mSections.size() == 0) {
            return NO_DATA;
        }

        if (position == 0) {/* 顶部轮播图 */
            return TYPE_VIEWPAGER;
        }

        // contains scans the whole list, so each lookup costs time in proportion to the number of
        // groups.
        if (mGroupPositions.contains(position)) {
            return TYPE_GROUP;/* 表示为header */
        }

        return TYPE_CHILD;/* 其余为child */
    }

    @Override
    public int getItemCount() {
        /* 列表的数量=条目的数量+组的数量+1（轮播图） */
        int count = 0;
        // With groups of 2 and 3 cameras: 2+3 children, plus 2 headers, plus 1 carousel row gives
        // 8 positions. They are 0 carousel, 1 header, 2–3 children, 4 header and 5–7 children.
        for (int i = 0; i < getGroupCount(); i++) {
            count += getChildCount(i);
        }
        count += getGroupCount() + 1;
        return count;
    }

    /**
     * 根据每组的数据源计算有条目数
     * @param groupPosition 组的序号
     * @return 该组条目的个数
     */
    public int getChildCount(int groupPosition) {
        List<CameraBean> finalDataList = mSections.get(groupPosition).getCameraBeanList();
        // A group with a null camera list counts as zero children and adds only its header row.
        return (finalDataList != null) ? finalDataList.size() : 0;/* 计算条目的个数 */
    }

    /**
     * @return 组的数量
     */
    public int getGroupCount() {
        return mSections.size();
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets a span lookup. Staggered grids are handled per view in
        // onViewAttachedToWindow.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The lookup asks the RecyclerView's current adapter for the type at each
                    // position, so the carousel and headers stretch across all columns while each
                    // camera row takes one column.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (isFullSpanType(adapter.getItemViewType(position))) {
                        // return the whole span
                        return gridLayoutManager.getSpanCount();
                    } else {
                        // return 1 so that each can occupy 1 span
                        return 1;
                    }
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The type is recomputed from the layout position. On a StaggeredGridLayoutManager, which
        // has no span lookup, the carousel and headers are marked full span here instead.
        int position = holder.getLayoutPosition();
        int viewType = getItemViewType(position);
        if (isFullSpanType(viewType)) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                sglp.setFullSpan(true);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        switch (type) {
            case TYPE_VIEWPAGER:
                View view_vp = inflate(parent, R.layout.camera_live_layout_viewpager);
                ViewPagerHolder headerHolder = new ViewPagerHolder(view_vp);
                return headerHolder;
            case TYPE_GROUP:/* 创建组头 */
                View view_group = inflate(parent, R.layout.camera_live_item_school_header);
                GroupHolder groupHolder = new GroupHolder(view_group);
                return groupHolder;
            case TYPE_CHILD:/* 创建组的条目 */
                View view_child = inflate(parent, R.layout.camera_live_item_list_campus);
                final ChildHolder childHolder = new ChildHolder(view_child);
                // The listener is attached once, when the holder is created, and reads the
                // holder's position only at click time, so it stays correct after the holder is
                // rebound to another row.
                childHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int adapterPosition = childHolder.getAdapterPosition();
                        // NO_POSITION comes back when the row was removed or the data changed
                        // before a new layout ran; the click is then dropped.
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // With header positions [1, 4], a click at position 6 resolves to group 1
                        // and child 6-4-1=1.
                        int groupPosition = getGroupPosition(adapterPosition);
                        int childPosition = getChildPosition(adapterPosition);

                        SchoolCameraBean cameraBean = mSections.get(groupPosition);
                        CameraBean finalCameraBean = cameraBean.getCameraBeanList().get(childPosition);
                        if (mOnChildItemClickListener != null) {
                            mOnChildItemClickListener.onChildItemClick(groupPosition, childPosition, finalCameraBean, v);
                        }
                    }
                });
                return childHolder;
            case NO_DATA: /* 当数据为空时创建无数据界面 */
                View view = inflate(parent, R.layout.cl_layout_has_no_data);
                NODataHolder holder = new NODataHolder(view);
                return holder;
            default:
                // getItemViewType only produces the four types above, so any other value is
                // rejected.
                throw new IllegalArgumentException("Wrong type!");
        }
    }

    private View inflate(ViewGroup parent, int layoutId) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params without adding it; the RecyclerView adds the row itself.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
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

    /**
     * 绑定轮播图的数据
     */
    private void onBindViewPagerHolder(ViewPagerHolder holder) {

        // A pager without an adapter marks the first bind of this holder. The carousel adapter is
        // built once and registered both as the pager's adapter and as its page-change listener.
        if (holder.viewPager.getAdapter() == null) {
            mPagerAdapter = new LoopViewPagerAdapter(holder.viewPager, holder.indicators, cameraBanners);
            holder.viewPager.setAdapter(mPagerAdapter);
            holder.viewPager.addOnPageChangeListener(mPagerAdapter);

            holder.viewPager.setBackgroundColor(Color.GRAY);
            mPagerAdapter.updateData();
            // With no banners the pager is hidden; later binds show it again once banners
            // arrive.
            if(cameraBanners.size()==0){
                holder.viewPager.setVisibility(View.GONE);
            }
        } else {
            // Reuses the adapter built at the first bind, asks it to refresh, and sets visibility
            // from the current banner count.
            mPagerAdapter.updateData();
            holder.viewPager.setVisibility(cameraBanners.size()==0 ? View.GONE : View.VISIBLE);
        }

    }

    /**
     * 绑定头部数据
     * @param groupPosition 组的序号
     */
    private void onBindGroupHolder(GroupHolder holder, int groupPosition) {
        holder.tvGroup.setText(mSections.get(groupPosition).getName());
        // The cast requires the header text to sit inside a LinearLayout. Margins are reset on
        // every bind to 3dp left, 8dp bottom and zero elsewhere.
        LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) holder.tvGroup.getLayoutParams());
        lp.leftMargin = DisplayUtil.dip2px(3f);
        lp.rightMargin = 0;
        lp.bottomMargin = DisplayUtil.dip2px(8f);
        lp.topMargin = 0;
        holder.tvGroup.setLayoutParams(lp);
    }

    /**
     * 绑定条目数据
     * @param groupPosition 组的序号
     * @param childPosition 条目的序号
     */
    private void onBindChildHolder(ChildHolder holder, int groupPosition, int childPosition) {

        // These guards return without touching the views when the indexes no longer fit the data,
        // so the row keeps whatever it showed last.
        if (mSections.size() <= groupPosition) {
            return;
        }

        if (mSections.get(groupPosition).getCameraBeanList().size() <= childPosition) {
            return;
        }

        CameraBean cameraBean = mSections.get(groupPosition).getCameraBeanList().get(childPosition);
        DisplayMetrics displayMetrics = DisplayUtil.getDisplayMetrics();
        // Two columns share the screen width minus 24dp. For example, 1080px wide with 24dp at
        // 72px gives (1080-72)/2 = 504px, and the height is 504*9/16 = 283px, a 16:9 box.
        int imageWidth = (displayMetrics.widthPixels - DisplayUtil.dip2px(24f)) / 2;
        int imageHeight = imageWidth * 9 / 16;
        ViewGroup.LayoutParams lp = holder.imgThumb.getLayoutParams();
        lp.width = imageWidth;
        lp.height = imageHeight;
        holder.imgThumb.setLayoutParams(lp);
        // The same params object goes to both the thumbnail and the background, so the two always
        // match in size.
        holder.imgBg.setLayoutParams(lp);

        if (!StringUtils.isEmpty(cameraBean.getThumbnail())) {
            // Picasso scales the image to the computed box and shows the default drawable until
            // loading finishes.
            Picasso.with(holder.itemView.getContext()).load(cameraBean.getThumbnail()).resize(imageWidth, imageHeight).placeholder(R.drawable.camera_live_default).into(holder.imgThumb);
        } else {
            // Cancelling keeps an earlier load, started for this recycled view, from later
            // replacing the default image.
            Picasso.with(holder.itemView.getContext()).cancelRequest(holder.imgThumb);
            holder.imgThumb.setImageResource(R.drawable.camera_live_default);
        }

        holder.txtTitle.setText(cameraBean.getName());
        holder.txtDuration.setText("开放时间:" + cameraBean.getOpenDays() + cameraBean.getOpenTime());

        /* 绑定数据的时候显示或隐藏直播按钮 */
        if(cameraBean.isOnline() == true) {
            holder.imgLive.setVisibility(View.VISIBLE);
        } else {
            /* 摄像头标了是下线的 */
            holder.imgLive.setVisibility(View.INVISIBLE);
            // For an offline camera the live badge is INVISIBLE rather than GONE, so its space
            // stays in the layout. A fixed offline picture is loaded over whatever thumbnail was
            // set above.
            Picasso.with(holder.itemView.getContext()).load("http://im.campus-media.example:8088/mediafileservice/upload/images/camera_offline_xh.png").into(holder.imgThumb);
        }
    }

    int getGroupPosition(int position) {
        /* 从后往前找第一个起始位置不大于position的组 */
        int groupPosition = 1;
        int size = mGroupPositions.size();
        for (int i = size - 1; i >= 0; i--) {
            if (position >= mGroupPositions.get(i)) {
                groupPosition = i;
                break;
            }
        }
        return groupPosition;
    }

    int getChildPosition(int position) {
        int groupPosition = getGroupPosition(position);
        int startPosition = 0;
        if (mGroupPositions.size() > groupPosition) {
            startPosition = mGroupPositions.get(groupPosition);
        }
        // Subtracting the header position, plus one for the header row itself, gives the
        // zero-based child index. With [1, 4], position 2 gives 2-1-1=0.
        return position - startPosition - 1;
    }

    public void start() {
        // mPagerAdapter is created only when the carousel row is bound, so start and stop do
        // nothing until then.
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
     * 绑定无数据的布局
     */
    private void onBindNODataHolder(final NODataHolder holder) {
        TextView textView = holder.textNodata;

        Drawable drawable = holder.itemView.getContext().getResources().getDrawable(R.drawable.ms_icon_no_data_live);
        // setCompoundDrawables draws with the drawable's existing bounds, so they are set to its
        // minimum size first; without this the icon does not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        textView.setCompoundDrawables(null, drawable,null,null);
        // The padding of 20 is in pixels, not dp.
        textView.setCompoundDrawablePadding(20);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setText("暂未开通校园直播");

        //无数据布局占满屏幕宽度和三分之二高度
        AbsListView.LayoutParams layoutnopatams = new AbsListView.LayoutParams(DisplayUtil.getDisplayMetrics().widthPixels,
                DisplayUtil.getDisplayMetrics().heightPixels*2/3);

        holder.linearLayout.setLayoutParams(layoutnopatams);

    }

    private boolean isFullSpanType(int type) {
        // The carousel and group headers are the rows that span the full width.
        return (type == TYPE_VIEWPAGER || type == TYPE_GROUP);
    }

    static class NODataHolder extends RecyclerView.ViewHolder {
        TextView textNodata;
        LinearLayout linearLayout;

        public NODataHolder(View view) {
            super(view);
            this.textNodata = (TextView) view.findViewById(R.id.txt_no_data);
            this.linearLayout = (LinearLayout) view.findViewById(R.id.root_layout);
        }
    }

    static class ChildHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;
        public TextView txtDuration;
        TextView textDivier;
        public ImageView imgThumb;
        public ImageView imgLive;
        ImageView imgBg;

        public ChildHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
            txtDuration = (TextView) itemView.findViewById(R.id.txt_duration);
            textDivier = (TextView) itemView.findViewById(R.id.text_divier);
            imgThumb = (ImageView) itemView.findViewById(R.id.img_thumb);
            imgLive = (ImageView) itemView.findViewById(R.id.img_live);
            imgBg = (ImageView) itemView.findViewById(R.id.img_bg);
        }
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        TextView tvGroup;

        public GroupHolder(View itemView) {
            super(itemView);
            tvGroup = (TextView) itemView.findViewById(R.id.tvHeader);
        }
    }

    /**
     * 轮播图
     */
    static class ViewPagerHolder extends RecyclerView.ViewHolder {

        ViewPager viewPager;
        ViewGroup indicators;

        public ViewPagerHolder(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewPager);
            indicators = (ViewGroup) itemView.findViewById(R.id.indicators);
        }

    }

}
