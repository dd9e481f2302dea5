/*
 * Drives an ImageView's image matrix from touch gestures. The drawn matrix is baseMatrix followed
 * by suppMatrix. baseMatrix fits the picture centered in the view and is rebuilt on layout.
 * suppMatrix holds the user's zoom and pan, and getScale reads it alone, so 1 means fitted.
 * Gesture callbacks edit suppMatrix and call apply(), which clamps the position and hands the
 * result to the view.
 */
package com.app.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: the picture is fitted into the view, pinching zooms it (1x to 4x),
 * dragging moves a zoomed picture, a double tap zooms in or back out. A tap on the picture and a
 * long press go to the listeners set here.
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {
	private static final float MAX_SCALE = 4f;

	public interface OnPhotoTapListener {
		/** x and y are the tapped point as fractions of the picture's width and height. */
		void onPhotoTap(View view, float x, float y);
	}

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	/**
	 * Combined matrix last given to the view; getDisplayRect maps through it, so it is current
	 * only after apply().
	 */
	private final Matrix drawMatrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private OnPhotoTapListener photoTapListener;
	private View.OnLongClickListener longClickListener;
	private Drawable fittedDrawable;
	private int fittedWidth, fittedHeight;

	public PhotoViewAttacher(ImageView view) {
		imageView = view;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float scale = getScale();
				// Clamps the step so the total stays within 1 to 4: at scale 3 a pinch factor of 2
				// is cut to 4/3, reaching 4; at scale 1 a factor of 0.5 is raised to 1.
				factor = Math.max(1f / scale, Math.min(factor, MAX_SCALE / scale));
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				apply();
				return true;
			}
		});
		gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getScale() > 1f) {
					// Scroll distances run from the new point to the old, so they are negated; a
					// fitted picture does not pan.
					suppMatrix.postTranslate(-distanceX, -distanceY);
					apply();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom goes straight back to the fit; a fitted picture doubles around the
				// tapped point.
				if (getScale() > 1f) {
					suppMatrix.reset();
				} else {
					suppMatrix.postScale(2f, 2f, e.getX(), e.getY());
				}
				apply();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF rect = getDisplayRect();
				if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
					// With the picture drawn from x 100 to x 500, a tap at x 300 reports 0.5.
					photoTapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (longClickListener != null) {
					longClickListener.onLongClick(imageView);
				}
			}
		});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		longClickListener = listener;
	}

	public float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Where the picture is drawn in the view, or null without a picture. */
	public RectF getDisplayRect() {
		Drawable d = imageView.getDrawable();
		if (d == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.mapRect(rect);
		return rect;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (imageView.getDrawable() == null) {
			// Without a picture, touches are not consumed and go on to other handlers.
			return false;
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void onGlobalLayout() {
		Drawable d = imageView.getDrawable();
		// Compares the drawable by reference and the size, so a re-layout with nothing changed
		// keeps the user's zoom; any change resets it.
		if (d != fittedDrawable || imageView.getWidth() != fittedWidth || imageView.getHeight() != fittedHeight) {
			fittedDrawable = d;
			fittedWidth = imageView.getWidth();
			fittedHeight = imageView.getHeight();
			baseMatrix.reset();
			suppMatrix.reset();
			// Drawables without a positive intrinsic size keep the identity base matrix.
			if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
				baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
						new RectF(0, 0, fittedWidth, fittedHeight), Matrix.ScaleToFit.CENTER);
			}
			apply();
		}
	}

	/** Draws with the fitted and the user's matrix, keeping a zoomed picture over the view's edges. */
	private void apply() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		RectF rect = getDisplayRect();
		if (rect != null) {
			float w = imageView.getWidth(), h = imageView.getHeight();
			// A picture narrower than the view is centered: view width 1000 and picture width 600
			// at left 100 give dx 100. A wider one is pulled so no gap shows: left -300 and right
			// 800 give dx 200, bringing the right edge to 1000.
			float dx = rect.width() <= w ? (w - rect.width()) / 2 - rect.left : Math.min(0, -rect.left) + Math.max(0, w - rect.right);
			float dy = rect.height() <= h ? (h - rect.height()) / 2 - rect.top : Math.min(0, -rect.top) + Math.max(0, h - rect.bottom);
			if (rect.width() > w && rect.left > 0) dx = -rect.left;
			if (rect.height() > h && rect.top > 0) dy = -rect.top;
			// The correction is written into suppMatrix so the next gesture starts from the
			// clamped position; drawMatrix is then rebuilt with it.
			suppMatrix.postTranslate(dx, dy);
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
		}
		imageView.setImageMatrix(drawMatrix);
	}
}
