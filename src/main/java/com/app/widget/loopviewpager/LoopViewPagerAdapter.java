/*
 * Supplies camera banner pages to a LoopViewPager and keeps a row of indicator dots matched to
 * them. The adapter holds the banner list by reference. After changing that list, callers call
 * updateData, which leads to notifyDataSetChanged and rebuilds the dots before the base refresh.
 * Each page shows a banner image, a school name and a live marker. A click goes to the registered
 * listener or, with none, opens the campus activity. On page selection, the activated state moves
 * from the previous dot to the new one.
 */
package com.app.widget.loopviewpager;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.listener.OnViewPagerItemClickListener;
import com.altavio.youxuetong.R;
import com.squareup.picasso.Picasso;
import com.zalterix.ministry.activity.CampusEducationRecyclerActivity;
import com.zalterix.ministry.model.CameraBanner;

import java.util.List;

/**
 * An implementation of {@link BaseLoopPagerAdapter} showing camera banners.
 * Its views contain a banner ImageView, a live-state ImageView & a TextView.
 *
 */
public class LoopViewPagerAdapter extends BaseLoopPagerAdapter {

    /**
     * Container for the dots, where child i is the dot for banner i.
     */
    private final ViewGroup mIndicators;
    private List<CameraBanner> mCameraBanners;
    /**
     * Index of the dot activated last; it starts at 0.
     */
    private int mLastPosition;

    public OnViewPagerItemClickListener getOnViewPagerItemClickListener() {
        return onViewPagerItemClickListener;
    }

    public void setOnViewPagerItemClickListener(OnViewPagerItemClickListener onViewPagerItemClickListener) {
        this.onViewPagerItemClickListener = onViewPagerItemClickListener;
    }

    /**
     * When this is null, a page click starts the campus activity instead.
     */
    public OnViewPagerItemClickListener onViewPagerItemClickListener ;


    public LoopViewPagerAdapter(LoopViewPager viewPager, ViewGroup indicators, List<CameraBanner> cameraBanners) {
        super(viewPager);
        mIndicators = indicators;
        mCameraBanners = cameraBanners;
    }

    public void updateData() {
        notifyDataSetChanged();
    }

    /**
     * init indicators
     */
    private void initIndicators() {
        // Dots are rebuilt only when their count differs from the banner count and there are at
        // least two banners. For example, 3 banners with 0 dots gives 3 new dots, while 1 banner
        // leaves the container's children as they are.
        if (mIndicators.getChildCount() != mCameraBanners.size() && mCameraBanners.size() > 1) {
            mIndicators.removeAllViews();
            final Resources res = mIndicators.getResources();
            final int indicatorSize = res.getDimensionPixelOffset(R.dimen.indicator_size);
            final int indicatorMargin = res.getDimensionPixelOffset(R.dimen.indicator_margin);
            final int pageCount = getPagerCount();
            for (int i = 0; i < pageCount; i++) {
                ImageView indicator = new ImageView(mIndicators.getContext());
                // The params give a left margin only, so each dot, including the first, is offset
                // by indicatorMargin.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
                layoutParams.setMargins(indicatorMargin, 0, 0, 0);

                layoutParams.gravity = Gravity.CENTER;
                indicator.setLayoutParams(layoutParams);
                indicator.setImageDrawable(res.getDrawable(R.drawable.cl_selector_indicator));
                mIndicators.addView(indicator);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The dot row is brought up to date before the base class refresh runs.
        initIndicators();
        super.notifyDataSetChanged();
    }


    @Override
    public int getPagerCount() {
        return this.mCameraBanners.size();
    }

    @Override
    public CameraBanner getItem(int position) {
        return mCameraBanners.get(position);
    }

    public static class ViewHolder {
        ImageView ivBanner;
        ImageView imgLive;
        TextView tvSchoolName;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.camera_live_item_viewpager, parent, false);
            holder = new ViewHolder();
            holder.ivBanner = (ImageView) view.findViewById(R.id.ivBanner);
            holder.imgLive = (ImageView) view.findViewById(R.id.imgLive);
            holder.tvSchoolName = (TextView) view.findViewById(R.id.tv_school_name);
            view.setTag(holder);
        } else {
            // A recycled view reuses the holder stored in its tag, so findViewById runs only when
            // a view is inflated.
            holder = (ViewHolder) view.getTag();
        }
        // The listener is rebound on each call, so a recycled view's click uses the position that
        // view now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onViewPagerItemClickListener != null){
                    onViewPagerItemClickListener.onClick(position);
                }else {
                    // The activity receives the banner's name and id under the keys "name" and
                    // "id".
                    Intent intent = new Intent(v.getContext(), CampusEducationRecyclerActivity.class);
                    intent.putExtra("name", mCameraBanners.get(position).getName());
                    intent.putExtra("id", mCameraBanners.get(position).getId());
                    v.getContext().startActivity(intent);
                }
            }
        });

        CameraBanner cameraBanner = mCameraBanners.get(position);
        holder.tvSchoolName.setText(cameraBanner.getName());
        if (cameraBanner.isOnline()) {
            holder.imgLive.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the marker's space, so the name and image do not shift between
            // online and offline banners.
            holder.imgLive.setVisibility(View.INVISIBLE);
        }
        Picasso.with(parent.getContext()).load(cameraBanner.getBannerUrl()).into(holder.ivBanner);
        return view;
    }

    @Override
    public void onPageItemSelected(int position) {
        // setActivated exists only from API level 11. Older devices get no dot change, but the
        // position is still recorded below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The old dot is cleared before the new one is set, so if both positions are the same
            // the dot ends up activated. A position with no dot, such as with one banner, is
            // skipped.
            View lastIndicator = mIndicators.getChildAt(mLastPosition);
            if (lastIndicator != null) {
                lastIndicator.setActivated(false);
            }
            View indicator = mIndicators.getChildAt(position);
            if (indicator != null) {
                indicator.setActivated(true);
            }
        }
        // Example: moving from page 2 to page 3 deactivates dot 2, activates dot 3 and stores 3,
        // so the next call clears dot 3.
        mLastPosition = position;
    }
}
