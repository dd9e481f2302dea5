/*
 * Declares the callbacks a gesture source delivers for drag deltas, flings, and pinch scaling
 * around a focus point.
 */
package com.app.widget.photoview.gestures;

/** What a photo gesture detector reports: drags, flings and pinches. */
public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
