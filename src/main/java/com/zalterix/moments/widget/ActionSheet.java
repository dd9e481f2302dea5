/*
 * Builds a Dialog pinned to the bottom of the screen, with one full-width row per title plus an
 * optional cancel row; it is configured through Builder and shown by Builder.show. mCancel starts
 * true and only a tap on a title row clears it. That lets the dismiss callback tell a title pick
 * apart from cancel, an outside touch or the back key.
 */
package com.zalterix.moments.widget;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Sheet of buttons at the bottom of the screen; a tap on one reports its index, then it closes. */
public class ActionSheet {
	/**
	 * onDismiss fires on every close, with isCancel false only after a title tap;
	 * onOtherButtonClick gets the title's index in the array passed to setOtherButtonTitles.
	 */
	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	private final Dialog mDialog;
	private boolean mCancel = true;

	private ActionSheet(final Builder b) {
		mDialog = new Dialog(b.context);
		LinearLayout root = new LinearLayout(b.context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.rgb(240, 240, 240));
		// A null titles array adds no rows; index is copied to a final local so each click
		// listener keeps its own value.
		for (int i = 0; b.titles != null && i < b.titles.length; i++) {
			final int index = i;
			root.addView(button(b, b.titles[i], new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cleared before dismiss so the dismiss listener, whenever it runs, sees a
					// pick rather than a cancel.
					mCancel = false;
					mDialog.dismiss();
					if (b.listener != null) {
						b.listener.onOtherButtonClick(ActionSheet.this, index);
					}
				}
			}));
		}
		if (b.showCancel) {
			root.addView(button(b, b.cancelTitle, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only dismisses, leaving mCancel true.
					mDialog.dismiss();
				}
			}));
		}
		mDialog.setContentView(root);
		mDialog.setCanceledOnTouchOutside(b.cancelableOnTouchOutside);
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (b.listener != null) {
					b.listener.onDismiss(ActionSheet.this, mCancel);
				}
			}
		});
		// A transparent window background, bottom gravity and full width make the rows run edge to
		// edge at the foot of the screen.
		if (mDialog.getWindow() != null) {
			mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			mDialog.getWindow().setGravity(Gravity.BOTTOM);
			mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Rows get 14 dp of padding, and a 1 px top margin lets the sheet's grey background show
	 * between rows as a divider.
	 */
	private static TextView button(Builder b, String title, View.OnClickListener l) {
		TextView tv = new TextView(b.context);
		tv.setText(title);
		tv.setGravity(Gravity.CENTER);
		int pad = (int) (14 * b.context.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		// 0 means no selector was set, so the rows keep no background of their own.
		if (b.background != 0) {
			tv.setBackgroundResource(b.background);
		}
		tv.setOnClickListener(l);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = 1;
		tv.setLayoutParams(lp);
		return tv;
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context);
	}

	public static class Builder {
		private final Context context;
		/**
		 * Defaults: a cancel row with this title, no outside-touch cancel, no row selector and no
		 * listener.
		 */
		private String cancelTitle = "取消";
		private String[] titles;
		private int background;
		private boolean showCancel = true;
		private boolean cancelableOnTouchOutside;
		private ActionSheetListener listener;

		Builder(Context context) {
			this.context = context;
		}

		public Builder setCancelButtonTitle(String title) {
			cancelTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			this.titles = titles;
			return this;
		}

		public Builder setBackgroundSelector(int resId) {
			background = resId;
			return this;
		}

		public Builder setIsShowCancel(boolean show) {
			showCancel = show;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			cancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Each call builds and shows a new sheet from the builder's current settings.
		 */
		public ActionSheet show() {
			ActionSheet sheet = new ActionSheet(this);
			sheet.mDialog.show();
			return sheet;
		}
	}
}
