/*
 * Shows one reply row that slides sideways to reveal a delete button. The reply view is widened to
 * the screen width, so the button starts off-screen, and on finger release the touch listener
 * snaps the scroll open or shut. Clicks, long clicks and delete taps report the row index from
 * setposition to FriendViewListener, but while the row is open a click or long click on the reply
 * only closes it.
 */
package com.app.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.app.listener.FriendViewListener;
import com.app.util.DisplayUtil;
import com.altavio.youxuetong.R;

public class ReplyDelView extends HorizontalScrollView {
	public ReplyView m_reply = null; // reply
	public Button m_del = null; // del button
	private HorizontalScrollView hv = this;
	/**
	 * Scroll offset of the last snap target: 0 when shut, childWidth when open.
	 */
	private int lastScrollX = 0;
	/**
	 * How far the content extends past the view, which is the full open scroll; measured lazily on
	 * the first touch, after layout.
	 */
	private int childWidth = 0;
	private int position = -1;
	private FriendViewListener friendViewListener = null;
	public ReplyDelView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.reply_remind_del, this, true);
		m_reply = (ReplyView)findViewById(R.id.reply);
		int width = DisplayUtil.getDisplayMetrics().widthPixels;
		int height = m_reply.getLayoutParams().height;
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(width,height);
		m_reply.setLayoutParams(linearParams);
		this.setHorizontalScrollBarEnabled(false);
		m_reply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener may claim the click first, in which case neither the friend click
				// nor the closing happens.
				if (friendViewListener != null && friendViewListener.InterceptClick(position)) {
					return;
				}
				if (hv.getScrollX() == 0) {
					if (friendViewListener != null) {
						friendViewListener.OnFriendClick(position);
					}
				} else {
					setBtnDelGone();
				}
			}
		});
		m_reply.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				if (hv.getScrollX() == 0) {
					if (friendViewListener != null) {
						friendViewListener.OnFriendLongClick(position);
					}
				} else {
					setBtnDelGone();
				}
				return true;
			}
		});
		m_del = (Button)findViewById(R.id.btn_del);
		m_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (friendViewListener != null) {
					friendViewListener.OnBtnDelClick(position);
				}
			}
		});
		this.setOnTouchListener(new ScrollOnTouchListener());
	}
	public void setReplyBundle(Bundle bundle) {
		if (bundle != null) {
			m_reply.setReplyBundle(bundle);
		}
	}
	public int getPosition() {
		return this.position;
	}
	public void setposition(int i){
			this.position = i;
	}
	public void setBtnDelGone() {
		hv.post(new Runnable() {
			@Override
			public void run() {
				hv.smoothScrollTo(0, hv.getScrollY());
				lastScrollX = 0;
			}
		});
	}
	public void setBtnDelVisible() {
		hv.post(new Runnable() {
			@Override
			public void run() {
				hv.smoothScrollTo(childWidth, hv.getScrollY());
				lastScrollX = childWidth;
			}
		});
	}
	public boolean isBtnDelVisible() {
		if (hv.getScrollX() > 0) {
			return true;
		} else {
			return false;
		}
	}
	public void setFriendViewListener(FriendViewListener friendViewListener) {
		this.friendViewListener = friendViewListener;
	}
	private class ScrollOnTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			// Widths are zero before layout, so this waits for the first touch. For example,
			// content 1280 px wide in a 1080 px view gives 200.
			if (childWidth == 0) {
				int count = hv.getChildCount();
				for (int i = 0; i < count; i++) {
					View childView = hv.getChildAt(i);
					childWidth += childView.getWidth();
				}
				childWidth -= hv.getMeasuredWidth();
			}
			switch (action) {
				case MotionEvent.ACTION_UP:
					int currentX = hv.getScrollX();
					// Opens only when released further right than the last snap and past a quarter
					// of childWidth. With 200, releasing at 60 from shut opens the row, but
					// dragging an open row back to 150 closes it.
					if ((currentX > lastScrollX) && (currentX >= childWidth / 4)) {
						setBtnDelVisible();
					} else {
						setBtnDelGone();
					}
					break;
				default:
					break;
			}
			// Returning false leaves normal scrolling to HorizontalScrollView.
			return false;
		}
	}
}
