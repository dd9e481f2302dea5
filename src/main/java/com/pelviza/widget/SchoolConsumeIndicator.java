/*
 * Builds a tab bar for a ViewPager, with one sub item per adapter page laid out at equal weight
 * and a bar underneath that follows scrolling. bindViewPager must run before anything shows,
 * because notifyDateSetChanged reads the titles and page count from the pager's adapter. Page
 * selection and taps both go through indicateItem to highlight one title, and taps also move the
 * bar and the pager. Badge counts can be updated per item by index.
 */
package com.pelviza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.altavio.youxuetong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 一卡通指示器
 */
public class SchoolConsumeIndicator extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Null until bindViewPager runs; onClick uses it to change the page.
     */
    private ViewPager viewPager;

    private LinearLayout containerSubItem;
    /**
     * Runs parallel to the children of containerSubItem: entry i is page i.
     */
    private List<SchoolConsumeIndicatorSubItem> mSubItemList = new ArrayList<>();
    private SchoolConsumeIndicatorLine indicatorLine;

    public SchoolConsumeIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View root = inflate(context, R.layout.layout_school_consume_indicator, this);
        containerSubItem = (LinearLayout) root.findViewById(R.id.container_subItem);
        indicatorLine = (SchoolConsumeIndicatorLine) root.findViewById(R.id.bottomIndicator);
    }

    public SchoolConsumeIndicator(Context context) {
        this(context, null);
    }

    public SchoolConsumeIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        indicateItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Only sub items react, since this listener is set only on them here.
        if (v instanceof SchoolConsumeIndicatorSubItem) {
            // The tag holds the page index as a boxed Integer, set when the items are built.
            Integer index = (Integer) v.getTag();
            indicateItem(index);
            // The bar jumps to the tapped cell at once. setCurrentItem then triggers the pager's
            // own callbacks, including onPageSelected, which highlights the same index again.
            indicatorLine.onPageChangeByIndicator(index);
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * 绑定ViewPager，内部添加页面切换监听
     *
     * @param pager pager
     */
    public void bindViewPager(ViewPager pager) {
        viewPager = pager;
        // The listener is registered before the rebuild, so later page selections update the
        // titles.
        viewPager.addOnPageChangeListener(this);
        notifyDateSetChanged();
    }

    /**
     * 数据改变通知
     */
    public void notifyDateSetChanged() {
        // Without a pager or an adapter there is nothing to build, and the existing items remain.
        if (viewPager == null) {
            return;
        }
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        if (pagerAdapter == null) {
            return;
        }
        SchoolConsumeIndicatorSubItem subItem;
        // Old views and list entries are dropped first, so repeated calls rebuild the items rather
        // than append to them.
        containerSubItem.removeAllViews();
        mSubItemList.clear();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            CharSequence title = pagerAdapter.getPageTitle(i);
            subItem = new SchoolConsumeIndicatorSubItem(getContext());
            // Width 0 with weight 1 splits the row evenly, so 4 pages get a quarter each.
            subItem.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            // Badges start at zero, which hides them. refreshNewMessageCount sets them afterwards,
            // and any rebuild resets them.
            subItem.setData(title, 0);
            subItem.setTag(i);
            subItem.setOnClickListener(this);
            containerSubItem.addView(subItem);

            mSubItemList.add(subItem);
        }
        // The bar gets the same page count, so its cells line up with the items.
        indicatorLine.config(ContextCompat.getColor(getContext(), R.color.green_main_new), pagerAdapter.getCount());
        indicatorLine.setViewPager(viewPager);

        // Highlights the page the pager already shows, for example after a rebuild.
        indicateItem(viewPager.getCurrentItem());
    }

    /**
     * 显示Item选中状态
     *
     * @param index index
     */
    public void indicateItem(int index) {
        // Exactly one item is selected when index is in range; an out-of-range index leaves every
        // item unselected.
        for (int i = 0; i < mSubItemList.size(); i++) {
            mSubItemList.get(i).indicateItem(i == index);
        }
    }

    /**
     * 刷新某个子项的新消息数量
     *
     * @param index       index
     * @param newMsgCount newMsgCount
     */
    public void refreshNewMessageCount(int index, int newMsgCount) {
        // An index at or beyond the item count is ignored, for example before binding, when the
        // list is empty.
        if (mSubItemList != null && mSubItemList.size() > index) {
            mSubItemList.get(index).refreshNewMessageCount(newMsgCount);
        }
    }
}
