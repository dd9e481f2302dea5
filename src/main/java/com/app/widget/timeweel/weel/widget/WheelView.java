/*
 * Keeps one selected index, currentItem, plus offset, the pixels the wheel is turned past it;
 * offset > 0 points toward later items. Drags and the fling Scroller both feed scrollBy, which
 * moves currentItem one row each time offset passes a row height. When a drag or fling ends,
 * finishScrolling snaps to the nearer row. Rows are adapter views drawn straight onto the canvas
 * and are never added as children.
 */
package com.app.widget.timeweel.weel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.app.widget.timeweel.weel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the adapter's items in a column with the current one in the middle
 * between two lines; dragging or flinging turns it, and it settles on the nearest item. A cyclic
 * wheel goes round from the last item to the first.
 */
public class WheelView extends View {
	private WheelViewAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	/**
	 * Cached row height; 0 means itemHeight() recomputes it, and any adapter change forces that.
	 */
	private int itemHeight;
	/**
	 * Pixels turned past currentItem; scrollBy keeps its size below one row height.
	 */
	private float offset;
	private boolean scrolling;
	private final Scroller scroller;
	/**
	 * Scroller Y already applied, so computeScroll passes on only the new distance.
	 */
	private int lastScrollY;
	private final GestureDetector gestures;
	private final Paint linePaint = new Paint();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Clears the cached row height because the text size may have changed, and pulls
			// currentItem back into range: 10 items shrinking to 4 with currentItem 7 gives 3, and
			// 0 items gives 0.
			itemHeight = 0;
			int count = itemsCount();
			if (currentItem >= count) {
				currentItem = Math.max(count - 1, 0);
			}
			requestLayout();
			invalidate();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		linePaint.setColor(Color.parseColor("#CCCCCC"));
		linePaint.setStrokeWidth(2);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops a running fling so the finger takes over.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				scrollBy(distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// The fling starts at 0, matching the reset lastScrollY. Velocity is negated so a
				// downward fling turns toward earlier items, and the wide bounds leave the
				// stopping to scrollBy.
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Counts rows from the center: with 40px rows, a tap 80px below center picks
				// currentItem + 2; on a non-cyclic wheel a tap past the ends is ignored.
				int rows = Math.round((e.getY() - getHeight() / 2f) / Math.max(itemHeight, 1));
				int index = index(currentItem + rows);
				if (index >= 0) {
					for (OnWheelClickedListener l : clickingListeners) {
						l.onItemClicked(WheelView.this, index);
					}
					setCurrentItem(index);
				}
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = viewAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		itemHeight = 0;
		int count = itemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(count - 1, 0);
		}
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return adapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		invalidate();
	}

	public boolean isCyclic() {
		return cyclic;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	public void setCurrentItem(int index, boolean animated) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Wraps both ways: with 5 items, -1 becomes 4 and 7 becomes 2.
			index = ((index % count) + count) % count;
		}
		// Any explicit selection drops a partial turn; listeners hear only real changes.
		offset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/** The item at a position counted from the first, wrapped on a cyclic wheel; -1 if none. */
	private int index(int position) {
		int count = itemsCount();
		if (count == 0) {
			return -1;
		}
		if (cyclic) {
			return ((position % count) + count) % count;
		}
		return position >= 0 && position < count ? position : -1;
	}

	private int itemHeight() {
		if (itemHeight == 0) {
			// Measures the first item unconstrained and falls back to 40dp when there is none or
			// it measures 0.
			View item = adapter == null || itemsCount() == 0 ? null : adapter.getItem(0, null, null);
			if (item != null) {
				item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = item.getMeasuredHeight();
			}
			if (itemHeight == 0) {
				itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
			}
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : itemHeight() * visibleItems;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void scrollBy(float dy) {
		offset += dy;
		int h = itemHeight();
		// Steps one row per full height: with 40px rows, an offset of 95 moves two items on and
		// leaves 15. At the end of a non-cyclic wheel, the offset and any fling are dropped
		// instead.
		while (Math.abs(offset) >= h) {
			int step = offset > 0 ? 1 : -1;
			if (index(currentItem + step) < 0) {
				offset = 0;
				scroller.forceFinished(true);
				break;
			}
			offset -= step * h;
			setCurrentItemKeepOffset(index(currentItem + step));
		}
		invalidate();
	}

	private void setCurrentItemKeepOffset(int index) {
		float keep = offset;
		// setCurrentItem zeroes offset, so it is saved and put back to keep the leftover pixels.
		setCurrentItem(index);
		offset = keep;
	}

	private void finishScrolling() {
		// Snaps to the neighbor once past half a row: with 40px rows, an offset of 25 moves one on
		// and 15 stays.
		if (Math.abs(offset) > itemHeight() / 2f && index(currentItem + (offset > 0 ? 1 : -1)) >= 0) {
			setCurrentItem(index(currentItem + (offset > 0 ? 1 : -1)));
		}
		offset = 0;
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			startScrolling();
			int y = scroller.getCurrY();
			// The Scroller gives absolute positions, so only the change since the last frame is
			// applied.
			scrollBy(y - lastScrollY);
			lastScrollY = y;
			if (scroller.isFinished()) {
				finishScrolling();
			} else {
				postInvalidateOnAnimation();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null) {
			// When disabled or without an adapter, touches are consumed but do nothing.
			return true;
		}
		boolean handled = gestures.onTouchEvent(event);
		// A drag ends here; if a fling is still running, computeScroll snaps once it finishes.
		if (event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
			finishScrolling();
		}
		return handled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = itemHeight();
		float center = getHeight() / 2f;
		// One extra row on each side fills the edges while partly turned: 5 visible items draw
		// rows -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = index(currentItem + i);
			// index returns -1 when there is no adapter, so a null adapter is never dereferenced
			// here.
			View item = index < 0 ? null : adapter.getItem(index, null, null);
			if (item == null) {
				continue;
			}
			item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			item.layout(0, 0, getWidth(), h);
			// Row i sits i heights from the centered row and moves up by offset.
			float top = center - h / 2f + i * h - offset;
			// Rows fade with distance from the center, down to 0.2.
			item.setAlpha(Math.max(0.2f, 1f - Math.abs(top + h / 2f - center) / (getHeight() / 2f + 1)));
			canvas.save();
			canvas.translate(0, top);
			item.draw(canvas);
			canvas.restore();
		}
		// The two lines mark the band of the selected row.
		canvas.drawLine(0, center - h / 2f, getWidth(), center - h / 2f, linePaint);
		canvas.drawLine(0, center + h / 2f, getWidth(), center + h / 2f, linePaint);
	}
}
