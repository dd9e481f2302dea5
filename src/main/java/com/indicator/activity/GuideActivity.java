/*
 * Builds an IndicatorViewPager from the layout's indicator and pager and feeds it an anonymous
 * adapter with one page per picture. Each page shows its picture and a title from a string array,
 * and each tab is a dot view. The result code tells the caller whether the guide ended through its
 * button or was left with back.
 */
package com.indicator.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.altavio.youxuetong.R;
import com.indicator.adapter.Indicator;
import com.indicator.viewpager.IndicatorViewPager;

/**
 * The first-run guide: a few pages with a dot each; the button of the last page ends the guide
 * with RESULT_OK, the back key with RESULT_CANCELED.
 */
public class GuideActivity extends Activity {
	/**
	 * The number of pages and dots is this array's length.
	 */
	private static final int[] PICTURES = {R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// Final so the anonymous adapter can read it.
		final String[] titles = getResources().getStringArray(R.array.guide_titles);
		IndicatorViewPager pager = new IndicatorViewPager((Indicator) findViewById(R.id.guide_indicator),
				(ViewPager) findViewById(R.id.guide_viewpager));
		pager.setAdapter(new IndicatorViewPager.IndicatorViewPagerAdapter() {
			@Override
			public int getCount() {
				return PICTURES.length;
			}

			@Override
			public View getViewForTab(int position, View convertView, ViewGroup container) {
				// Inflated with the indicator as parent only for layout parameters;
				// Indicator.setTabs adds it to the row later.
				return LayoutInflater.from(GuideActivity.this).inflate(R.layout.item_guide_dot, container, false);
			}

			@Override
			public View getViewForPage(int position, View convertView, ViewGroup container) {
				// A new page is inflated on every call, since IndicatorViewPager never passes a
				// convertView and attaches the page itself. The title index wraps, so with two
				// titles the third page reuses the first; the array needs at least one entry.
				View page = LayoutInflater.from(GuideActivity.this).inflate(R.layout.item_guide_page, container, false);
				((ImageView) page.findViewById(R.id.img_guide)).setImageResource(PICTURES[position]);
				((TextView) page.findViewById(R.id.txt_guide)).setText(titles[position % titles.length]);
				View start = page.findViewById(R.id.btn_guide_start);
				// Only the last page shows the start button; the listener is set on every page,
				// but a GONE view takes no clicks.
				start.setVisibility(position == PICTURES.length - 1 ? View.VISIBLE : View.GONE);
				start.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The result must be set before finish to reach the caller.
						setResult(RESULT_OK);
						finish();
					}
				});
				return page;
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Set before super, whose default behaviour finishes the activity.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
}
