/*
 * Shows one swipe-to-delete list row: a horizontal scroller holds a screen-wide item view followed
 * by a delete button, which scrolling right reveals. A touch listener snaps the row fully open or
 * closed when the finger lifts. It compares the scroll offset with the last settled offset and
 * with a quarter of the hidden width. Clicks and long clicks on the item reach the
 * FriendViewListener with the row position only while the row is closed; on an open row they close
 * it instead. The remaining public methods forward display data to the inner NormalItemView.
 */
package com.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.listener.FriendViewListener;
import com.app.util.DateUtil;
import com.app.util.DisplayUtil;
import com.altavio.youxuetong.R;

public class FriendView extends HorizontalScrollView
{
	public NormalItemView m_friend = null;
	public Button m_del = null;
	private HorizontalScrollView scrollView = this;
	/**
	 * Scroll X the row last snapped to, 0 when closed and childWidth when open; a release is
	 * compared with it to learn the swipe direction.
	 */
	private int lastScrollX = 0;
	/**
	 * Width hidden beyond the view, i.e. how far the row can scroll; computed on the first touch.
	 */
	private int childWidth = 0;

	/**
	 * Row index passed to every listener callback; -1 until setposition is called.
	 */
	private int position = -1;

	private FriendViewListener friendViewListener = null;

	public FriendView(Context context) {
		super(context);
		init(context);
	}

	public FriendView(Context context, AttributeSet attrs) {
		super(context,attrs);
		init(context);
	}

	private void init(Context context) {

		LayoutInflater.from(context).inflate(R.layout.friend_del_item, this, true);

		m_friend = (NormalItemView) findViewById(R.id.friend);

		// The item is exactly screen-wide, so the delete button starts off-screen and only
		// scrolling shows it.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.getDisplayMetrics().widthPixels, m_friend.getLayoutParams().height);
		m_friend.setLayoutParams(layoutParams);

		setHorizontalScrollBarEnabled(false);

		m_friend.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

				// The listener can swallow the click before any open or closed check.
				if (friendViewListener != null && friendViewListener.InterceptClick(position)) {
					return ;
				}

				if (scrollView.getScrollX() == 0) {
					if (friendViewListener != null) {

						friendViewListener.OnFriendClick(position);
					}
				}
				else {
					setBtnDelGone();
				}
			}
		});

		m_friend.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View view) {
				if (scrollView.getScrollX() == 0) {
					if (friendViewListener != null) {
						friendViewListener.OnFriendLongClick(position);
					}
				}
				else {
					setBtnDelGone();
				}

				// Consumes the long press so no click follows it.
				return true;
			}
		});
		
		m_del = (Button)findViewById(R.id.btn_del);
		m_del.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (friendViewListener != null) {
					friendViewListener.OnBtnDelClick(position);
				}
			}
		});

		setOnTouchListener(new ScrollOnTouchListener());
	}
	
	public void showSex(){
		m_friend.showSex();
	}

	public void setAvatar(int resid) {

		m_friend.setAvatar(resid);
	}

	public void setAvatar(String avatarUrl) {

		m_friend.setAvatar(avatarUrl);
	}

	public void setSex_Age(boolean isMale, String strAge) {
		m_friend.setSex_Age(isMale, strAge);
	}

	public void setName(String name) {

		m_friend.setTopLeftText(name);
	}

	public void setText(String text) {

		m_friend.setBottomText(text);
	}

	public void setTime(String date) {
		// Dates shorter than 11 characters, or ones DateUtil returns null for, leave the time text
		// unchanged.
		if(date!=null&&date.length()>=11) {
			String time = DateUtil.getShorTime(date);
			if (time != null) {
				m_friend.setTopRightText(time);
			}
		}
	}

	public void setDistance(String distanse) {
		m_friend.setDistanceText(distanse);
	}

	public void setAge(CharSequence age)
	{
		m_friend.setTopRightText(age);
	}

	public void setMsgNum(int num) {
		m_friend.setMsgNum(num);
	}

	public ImageView getAvatar()
	{
		return m_friend.getAvatar();
	}

	public TextView getTextView(){
		return m_friend.getBottomTextView();
	}
	
	public int getPosition()
	{
		return position;
	}

	public void setposition(int i)
	{
		position = i;
	}
	
	public void setBtnDelGone() {
		// Posted so the scroll runs after any pending layout; lastScrollX resets to the closed
		// offset.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.smoothScrollTo(0, scrollView.getScrollY());
				lastScrollX = 0;
			}
		});
	}

	public void setBtnDelVisible() {
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.smoothScrollTo(childWidth, scrollView.getScrollY());
				lastScrollX = childWidth;
			}
		});
	}

	public boolean isBtnDelVisible() {
		// Any non-zero offset counts as visible, including one mid-animation.
		return scrollView.getScrollX() > 0;
	}

	public void setFriendViewListener(FriendViewListener listener) {
		friendViewListener = listener;
	}

	private class ScrollOnTouchListener implements OnTouchListener
	{
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			int eventaction = event.getAction();
			// Measured lazily because widths are zero before layout: a 1280 px child in a 1080 px
			// view gives 200.
			if (childWidth == 0) {

				for (int i=0; i<scrollView.getChildCount(); i++) {
					childWidth += scrollView.getChildAt(i).getWidth();
				}
				childWidth -= scrollView.getMeasuredWidth();
			}

			switch (eventaction) {
				case MotionEvent.ACTION_UP:
					// Opens only if the swipe went further right than the last snapped offset and
					// reached a quarter of the hidden width (50 px of 200); any leftward or
					// shorter swipe closes.
					if (scrollView.getScrollX() > lastScrollX && scrollView.getScrollX() >= childWidth/4){
						setBtnDelVisible();
					}else {
						setBtnDelGone();
					}
					break;
			}
			// Returns false so HorizontalScrollView still performs the scrolling itself.
			return false;
		}
	}
}
