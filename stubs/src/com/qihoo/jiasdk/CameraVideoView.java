// Stand-in for the 360 camera SDK's CameraVideoView: a plain view holding the surface (GLVideoView) a player draws
// on; the surface is ready once it is attached to a window, and then tells its status listener.
package com.qihoo.jiasdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class CameraVideoView extends FrameLayout {
    public interface StatusChangeListener {
        void onSurfaceReady();
    }

    public static class GLVideoView extends View {
        private StatusChangeListener listener;

        public GLVideoView(Context context) { super(context); }

        public void setStatusChangeListener(StatusChangeListener listener) { this.listener = listener; }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (listener != null) listener.onSurfaceReady();
        }
    }

    private final GLVideoView glVideoView;

    public CameraVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        glVideoView = new GLVideoView(context);
        addView(glVideoView, new LayoutParams(-1, -1));
    }

    public GLVideoView getGlVideoView() { return glVideoView; }

    public boolean isViewReady() { return glVideoView.isAttachedToWindow(); }

    // Nothing renders here, so pausing and resuming the surface changes nothing.
    public void onPause() {}

    public void onResume() {}

    public void onDestroy() { removeAllViews(); }
}
