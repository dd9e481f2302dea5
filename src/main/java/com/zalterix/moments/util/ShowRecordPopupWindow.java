/*
 * Builds its layout in code: a white vertical panel, full screen width, with the hint text above
 * the record image. The image and hint are exposed through getters so the caller can run recording
 * and update them. Every close, whether by outside touch, back key or dismiss, is passed on to the
 * listener set with setDiListenter.
 */
package com.zalterix.moments.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altavio.youxuetong.R;

/** Bottom panel with the record button and its hint; tells the listener when it closes. */
public class ShowRecordPopupWindow extends PopupWindow {
	public interface dismissListenter {
		void onDismiss();
	}

	private final ImageView imgRecord;
	private final TextView txtTip;
	private dismissListenter diListenter;

	public ShowRecordPopupWindow(Context context) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setBackgroundColor(Color.WHITE);
		// 16 dp in pixels; the image is five times that on each side, e.g. 240 px at density 3.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		txtTip = new TextView(context);
		imgRecord = new ImageView(context);
		imgRecord.setImageResource(R.drawable.ms_icon_record_start);
		root.addView(txtTip);
		root.addView(imgRecord, new LinearLayout.LayoutParams(pad * 5, pad * 5));
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0));
		setFocusable(true);
		setOutsideTouchable(true);
		// The platform listener is installed only here; setting another OnDismissListener directly
		// would replace this forwarding.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (diListenter != null) {
					diListenter.onDismiss();
				}
			}
		});
	}

	public void setDiListenter(dismissListenter listener) {
		diListenter = listener;
	}

	public ImageView getImgRecord() {
		return imgRecord;
	}

	public TextView getTxtTip() {
		return txtTip;
	}
}
