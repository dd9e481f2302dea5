/*
 * Tells apart a held press, a click and a double click on a RelativeLayout by timing touch events
 * with delayed runnables posted to the view. A press that stays down for 250 ms without moving
 * more than 100 px on either axis fires listener.onTap. A release before then counts as a click,
 * and two clicks within 500 ms reach onDoubleClick. The down position and two flags are shared
 * between onTouchEvent and the runnables, which check the flags to decide whether they still
 * apply.
 */
package com.zalterix.moments.activity.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CustomRelativeLayout extends RelativeLayout
{

	/**
	 * Invoked from mTimerForUpEvent only; it may be null, in which case nothing is notified.
	 */
	onSingleTapListener listener;

	public onSingleTapListener getListener()
	{
		return listener;
	}

	public void setListener(onSingleTapListener listener)
	{
		this.listener = listener;
	}

	private String LOG_TAG = "CustomLinearLayout";

	//记录按下时的坐标
	int mDownX = 0;
	/**
	 * Down coordinates are truncated to whole pixels and are the reference for every later
	 * distance check.
	 */
	int mDownY = 0;

	//记录移动时的坐标
	int mTempX = 0;
	int mTempY = 0;

	//单击最大间隔时间
	private static final int MAX_INTERVAL_FOR_CLICK = 250;
	/**
	 * True from ACTION_DOWN until the press is cancelled, released or held long enough;
	 * mTimerForUpEvent only acts while it is still true.
	 */
	boolean mIsWaitUpEvent = false;

	//双击最大间隔时间
	private static final int MAX_DOUBLE_CLICK_INTERVAL = 500;
	/**
	 * True between a first click and either a second click or the end of the 500 ms window.
	 */
	boolean mIsWaitDoubleClick = false;

	//按下位置与移动/抬起位置之间的最大误差距离
	private static final int MAX_DISTANCE_FOR_CLICK = 100;

	public CustomRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomRelativeLayout(Context context)
	{
		super(context);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{

		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// A new press resets the reference point, so distances are always measured from
				// the latest down event.
				mDownX = (int)event.getX();
				mDownY = (int)event.getY();
				mIsWaitUpEvent = true;

				// postDelayed(runnable,delayMills)
				// 表示延迟一段时间执行一个runnable,我们利用这个设置一个任务，用来排除长按,当任务执行时表示达到了单击的条件。
				postDelayed(mTimerForUpEvent,MAX_INTERVAL_FOR_CLICK);

				break;

			case MotionEvent.ACTION_MOVE:
				mTempX = (int)event.getX();
				mTempY = (int)event.getY();
				// Each axis is checked separately. Down at (50,50) and move to (180,60) gives 130
				// on x, which is over 100 and cancels. Move to (120,90) gives 70 and 40, which
				// keeps the press.
				if(Math.abs(mTempX - mDownX) > MAX_DISTANCE_FOR_CLICK || Math.abs(mTempY - mDownY) > MAX_DISTANCE_FOR_CLICK)
				{
					//表示移动距离太大，取消点击事件
					mIsWaitUpEvent = false;
					// Removing the pending runnable, not just clearing the flag, keeps a stale
					// timer from firing during a later press.
					removeCallbacks(mTimerForUpEvent);
					Log.e(LOG_TAG,"The move distance too far:cancel the click");

					return super.onTouchEvent(event);
				}
				break;

			case MotionEvent.ACTION_CANCEL:
				//表示事件被取消，取消点击事件
				mIsWaitUpEvent = false;
				removeCallbacks(mTimerForUpEvent);
				Log.e(LOG_TAG,"The touch cancel state:cancel the click");
				break;

			case MotionEvent.ACTION_UP:
				mTempX = (int)event.getX();
				mTempY = (int)event.getY();

				// Both branches return, so ACTION_UP never falls into the default case. Up within
				// 100 px on both axes counts as a click.
				if(Math.abs(mTempX - mDownX) > MAX_DISTANCE_FOR_CLICK || Math.abs(mTempY - mDownY) > MAX_DISTANCE_FOR_CLICK)
				{
					//表示移动距离太大，取消点击事件
					mIsWaitUpEvent = false;
					removeCallbacks(mTimerForUpEvent);
					Log.e(LOG_TAG,"The touch down and up distance too far:cancel the click");
					return super.onTouchEvent(event);
				}
				else
				{

					//执行单击事件
					mIsWaitUpEvent = false;
					removeCallbacks(mTimerForUpEvent);

					// The click result becomes the return value of onTouchEvent: true for a first
					// click, false for a second click.
					return onSingleClick();
				}

			default:
				//处于其他状态
				Log.e(LOG_TAG,"irrelevant MotionEvent state:"+event.getAction());
				break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Fires 250 ms after a down event. Because an early release removes it, onTap is reached only
	 * when the finger stays down and near its start point for the full interval.
	 */
	Runnable mTimerForUpEvent = new Runnable()
	{
		@Override
		public void run()
		{

			if(mIsWaitUpEvent)
			{
				Log.e(LOG_TAG,"The mTimerForUpEvent has executed, so set the mIsWaitUpEvent as false");
				mIsWaitUpEvent = false;

				if(listener != null)
				{
					listener.onTap();
				}

			}
			else
			{
				Log.e(LOG_TAG,"The mTimerForUpEvent has executed, mIsWaitUpEvent is false,so do nothing");
			}
		}
	};

	//判断是单击还是双击
	public boolean onSingleClick()
	{

		// The first click arms the 500 ms window and returns true. A click while the window is
		// armed counts as a double click, disarms it and returns false.
		if(!mIsWaitDoubleClick)
		{
			mIsWaitDoubleClick = true;
			//表示可能要执行双击事件，延迟一定时间来执行可能存在的双击事件
			postDelayed(mTimerForSecondClick,MAX_DOUBLE_CLICK_INTERVAL);
			Log.e(LOG_TAG,"单击");
			return true;
		}
		else
		{
			//执行双击事件
			onDoubleClick();
			mIsWaitDoubleClick = false;
			// Removing the timer keeps it from clearing the flag during a new click pair that
			// starts within the same 500 ms.
			removeCallbacks(mTimerForSecondClick);
		}

		Log.e(LOG_TAG,"双击");
		return false;

	}

	Runnable mTimerForSecondClick = new Runnable()
	{
		@Override
		public void run()
		{
			// When no second click came in time, the flag is cleared so the next click starts a
			// new pair.
			if(mIsWaitDoubleClick)
			{
				Log.e(LOG_TAG,"The mTimerForSecondClick has executed,so as a singleClick");
				mIsWaitDoubleClick = false;

			}
			else
			{
				Log.e(LOG_TAG,"The mTimerForSecondClick has executed, the doubleclick has executed ,so do thing");
			}
		}
	};

	/**
	 * Only logs, so a double click has no effect beyond resetting the click state.
	 */
	public void onDoubleClick()
	{

		Log.e(LOG_TAG,"we can do sth for double click here");
	}

	public interface onSingleTapListener
	{
		void onTap();

	}
}
