/*
 * Pages school banners in a ViewPager and turns them automatically every INTERVAL while started.
 * It also keeps one dot per banner in the indicator group and marks the dot of the page shown. The
 * banner list is held by reference, so the owner changes its contents and then calls updateData,
 * which redraws the pages and rebuilds the dots. start and stop post and remove the turn on a
 * main-thread Handler. A tapped page opens CampusEducationRecyclerActivity with the category and
 * rights set through the setters.
 */
package com.zalterix.ministry.adapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.altavio.youxuetong.R;
import com.squareup.picasso.Picasso;
import com.zalterix.ministry.activity.CampusEducationRecyclerActivity;
import com.zalterix.ministry.model.CameraBanner;

import java.util.List;

/**
 * The school banners at the top of the camera lists: they turn every few seconds while started, a dot per banner
 * marks the one shown, and a tap opens that school's cameras with the rights of the list it is in.
 */
public class LoopViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    /**
     * Milliseconds between automatic turns.
     */
    private static final long INTERVAL = 4000;
    private final ViewPager mViewPager;
    private final ViewGroup mIndicators;
    private final List<CameraBanner> mBanners;
    /**
     * Bound to the main looper so mTurn runs on the UI thread, where the ViewPager may be changed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mCamCategory;
    private String mEduIsPlayBack, mEduIsTalk;
    /**
     * Set by start and cleared by stop; mTurn checks it, so a turn already queued does nothing
     * after stop.
     */
    private boolean mStarted;

    /**
     * Moves one page forward and wraps to the start: with 3 banners at item 2, (2 + 1) % 3 gives
     * 0. It re-posts itself only while started and while more than one banner remains, otherwise
     * the loop ends.
     */
    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            if (mStarted && getCount() > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % getCount(), true);
                mHandler.postDelayed(this, INTERVAL);
            }
        }
    };

    public LoopViewPagerAdapter(ViewPager viewPager, ViewGroup indicators, List<CameraBanner> banners) {
        mViewPager = viewPager;
        mIndicators = indicators;
        mBanners = banners;
    }

    public void setCamCategory(int camCategory) {
        mCamCategory = camCategory;
    }

    public void setEduIsPlayBack(String eduIsPlayBack) {
        mEduIsPlayBack = eduIsPlayBack;
    }

    public void setEduIsTalk(String eduIsTalk) {
        mEduIsTalk = eduIsTalk;
    }

    /**
     * Call after changing the banner list: the pages are recreated (see getItemPosition), the dots
     * are rebuilt, and the current page's dot is marked.
     */
    public void updateData() {
        notifyDataSetChanged();
        mIndicators.removeAllViews();
        // The getCount() > 1 test in the condition means no dots at all for zero or one banner;
        // two banners get two dots.
        for (int i = 0; getCount() > 1 && i < getCount(); i++) {
            ImageView dot = new ImageView(mIndicators.getContext());
            dot.setImageResource(R.drawable.cl_selector_indicator);
            // These LinearLayout params expect mIndicators to be a LinearLayout; the 20 by 20 size
            // and 10 margin are pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
            params.leftMargin = 10;
            mIndicators.addView(dot, params);
        }
        // The pager may not report a selection after the rebuild, so the current item's dot is
        // marked directly here.
        onPageSelected(mViewPager.getCurrentItem());
    }

    public void start() {
        // The guard stops a second start from queueing a second loop, which would make pages turn
        // twice as often.
        if (!mStarted) {
            mStarted = true;
            mHandler.postDelayed(mTurn, INTERVAL);
        }
    }

    public void stop() {
        mStarted = false;
        // Removing the callback drops a turn already queued, so no page changes after stop.
        mHandler.removeCallbacks(mTurn);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the pager shows no pages and no dots.
        return mBanners == null ? 0 : mBanners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The click listener below captures this banner, so a tap always opens the school shown on
        // that page.
        final CameraBanner banner = mBanners.get(position);
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.camera_live_item_viewpager, container, false);
        ((TextView) view.findViewById(R.id.tv_school_name)).setText(banner.getName());
        view.findViewById(R.id.imgLive).setVisibility(banner.isOnline() ? View.VISIBLE : View.INVISIBLE);
        // Picasso is skipped for a null or empty URL, leaving the image the layout provides.
        if (banner.getBannerUrl() != null && !banner.getBannerUrl().isEmpty()) {
            Picasso.with(container.getContext()).load(banner.getBannerUrl()).into((ImageView) view.findViewById(R.id.ivBanner));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), CampusEducationRecyclerActivity.class);
                intent.putExtra("name", banner.getName());
                intent.putExtra("id", banner.getId());
                // Category and rights are read when the tap happens, so setter calls made after
                // the page was built still take effect.
                intent.putExtra("camCategory", mCamCategory);
                intent.putExtra("eduIsTalk", mEduIsTalk);
                intent.putExtra("eduIsPlayBack", mEduIsPlayBack);
                v.getContext().startActivity(intent);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so changed banners
        // show up even at the same positions.
        return POSITION_NONE;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < mIndicators.getChildCount(); i++) {
            mIndicators.getChildAt(i).setActivated(i == position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
