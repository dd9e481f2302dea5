/*
 * Shows a zoomable, draggable image by attaching a PhotoViewAttacher in the constructor. A tap
 * calls the click listener, and a long press sends the handler a message with what 0 and obj set
 * to the image id. The listener, handler and id can be set at any time; until they are set, taps
 * and long presses do nothing.
 */
package com.app.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.app.widget.photoview.PhotoViewAttacher;

/**
 * A picture of the image pager that can be zoomed and dragged; a tap goes to the click listener, a
 * long press posts the picture's id (its url) to the handler set.
 */
public class DragImageView extends ImageView {

	public interface DragImageViewOnClickListener {
		void OnClick();
	}

	private DragImageViewOnClickListener clickListener;
	private Handler handler;
	private String imgId;
	private Activity mActivity;
	private int screenW, screenH;

	public DragImageView(Context context) {
		this(context, null);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		PhotoViewAttacher attacher = new PhotoViewAttacher(this);
		attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				if (clickListener != null) {
					clickListener.OnClick();
				}
			}
		});
		attacher.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (handler != null) {
					// The id is read at press time, so a later setImgId changes what is sent.
					handler.sendMessage(Message.obtain(handler, 0, imgId));
				}
				// Returning true consumes the long press even when there is no handler.
				return true;
			}
		});
	}

	public void setDragImageViewOnClickListener(DragImageViewOnClickListener listener) {
		clickListener = listener;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	public void setmActivity(Activity activity) {
		mActivity = activity;
	}

	public void setScreen_W(int screenW) {
		this.screenW = screenW;
	}

	public void setScreen_H(int screenH) {
		this.screenH = screenH;
	}
}
