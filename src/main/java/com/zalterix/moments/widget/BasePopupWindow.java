/*
 * Dims the host activity while the popup is showing. Each show override calls super and then sets
 * the activity window's alpha to mShowAlpha. An internal dismiss listener restores 1.0 and then
 * calls the caller's listener. Dimming happens only when the Context is an Activity; otherwise
 * showing and dismissing leave the window as it is.
 */
package com.zalterix.moments.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/** PopupWindow that dims its activity (to mShowAlpha) while shown and clears the dim on dismiss. */
public class BasePopupWindow extends PopupWindow {
	private final Context mContext;
	private float mShowAlpha = 0.6f;

	public BasePopupWindow(Context context) {
		super(context);
		mContext = context;
		setBackgroundDrawable(new ColorDrawable(0));
		setFocusable(true);
		setOutsideTouchable(true);
		// super is called because this class overrides setOnDismissListener to store the caller's
		// listener instead; going through the override would never install the alpha restore.
		super.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpha(1.0f);
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}
		});
	}

	public BasePopupWindow(Context context, int animationStyle) {
		this(context);
		setAnimationStyle(animationStyle);
	}

	private OnDismissListener dismissListener;

	@Override
	public void setOnDismissListener(OnDismissListener onDismissListener) {
		dismissListener = onDismissListener;
	}

	/**
	 * Takes effect at the next show; 1.0 means no dimming.
	 */
	public void setmShowAlpha(float mShowAlpha) {
		this.mShowAlpha = mShowAlpha;
	}

	private void setWindowAlpha(float alpha) {
		if (mContext instanceof Activity) {
			WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
			lp.alpha = alpha;
			((Activity) mContext).getWindow().setAttributes(lp);
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		setWindowAlpha(mShowAlpha);
	}

	@Override
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
		setWindowAlpha(mShowAlpha);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
		setWindowAlpha(mShowAlpha);
	}
}
