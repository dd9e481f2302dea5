/*
 * Draws the 27 labels in equal horizontal bands down the view and maps a touch's y to a band. It
 * then asks the attached ListView's SectionIndexer where that letter starts and selects that row.
 * Until setListView is called, touches are consumed but do nothing.
 */
package com.zalterix.moments.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/** Letter index beside a contact list: touching a letter scrolls the list to that section. */
public class Sidebar extends View {
	private static final String[] SECTIONS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ListView mListView;

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each label gets an equal band; text size is 80% of a band but never more than the view's
		// width.
		float h = getHeight() / (float) SECTIONS.length;
		paint.setTextSize(Math.min(h * 0.8f, getWidth()));
		for (int i = 0; i < SECTIONS.length; i++) {
			// The baseline sits 20% of a band above the band's bottom edge.
			canvas.drawText(SECTIONS[i], getWidth() / 2f, h * (i + 1) - h * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Truncating y's share of the height gives the band; with height 540 and y 100, 100 / 540
		// × 27 = 5, which is "F".
		int index = (int) (event.getY() / getHeight() * SECTIONS.length);
		if (mListView == null || index < 0 || index >= SECTIONS.length) {
			// Always true, so the view keeps receiving the rest of the gesture, including moves
			// outside the bands.
			return true;
		}
		ListAdapter adapter = mListView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			// Unwraps a list with headers to reach the adapter that may implement SectionIndexer.
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof SectionIndexer) {
			// The letter's char code (65 for "A") is passed as the section index.
			int pos = ((SectionIndexer) adapter).getPositionForSection(SECTIONS[index].charAt(0));
			if (pos >= 0) {
				// Header rows sit before the adapter's positions in the ListView, so their count
				// is added; a negative position is skipped.
				mListView.setSelection(pos + mListView.getHeaderViewsCount());
			}
		}
		return true;
	}
}
