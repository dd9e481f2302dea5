/*
 * Callback reporting a click on a ViewPager page by its position.
 */
package com.app.listener;

public interface OnViewPagerItemClickListener {
    void onClick(int position);
}
