// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer: a plain view (the subclass's layout) with the player's state
// machine and callbacks; there is no decoder here, so a started video reports prepared and playing at once.
// Touch: a tap calls onClickUiToggle, a second tap within 300 ms touchDoubleUp, a drag touchSurfaceMoveFullLogic.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

public class StandardGSYVideoPlayer extends FrameLayout implements View.OnTouchListener {
    public static final int CURRENT_STATE_NORMAL = 0, CURRENT_STATE_PREPAREING = 1, CURRENT_STATE_PLAYING = 2, CURRENT_STATE_PAUSE = 5;
    protected boolean mChangePosition, mChangeVolume, mBrightness;
    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected String mUrl, mTitle;
    protected VideoAllCallBack mVideoAllCallBack;
    private float downX, downY;
    private boolean moved;
    private long lastTapUp;

    public StandardGSYVideoPlayer(Context context) { super(context); init(); }

    /**
     * fullFlag is ignored in this stub; in the library it marks the view as a fullscreen player.
     */
    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) { super(context); init(); }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) { super(context, attrs); init(); }

    private void init() {
        if (getLayoutId() != 0) inflate(getContext(), getLayoutId(), this);
        setOnTouchListener(this);
    }

    /**
     * Returns 0, so a plain instance inflates no layout, unlike the library, which returns its
     * standard player layout; subclasses give their own.
     */
    public int getLayoutId() { return 0; }

    /**
     * cacheWithPlay is ignored: nothing is downloaded or cached in this stub, while the library
     * can cache the video as it plays.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mTitle = title;
        return true;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) { mVideoAllCallBack = callBack; }

    public GSYVideoManager getGSYVideoManager() { return GSYVideoManager.instance(); }

    public int getCurrentState() { return mCurrentState; }

    public void startPlayLogic() {
        GSYVideoManager m = GSYVideoManager.instance();
        if (m.getPlayer() != null && m.getPlayer() != this) m.getPlayer().release();
        m.setPlayer(this);
        mCurrentState = CURRENT_STATE_PREPAREING;
        if (mVideoAllCallBack != null) mVideoAllCallBack.onStartPrepared(mUrl, mTitle, this);
        post(() -> {
            if (mCurrentState != CURRENT_STATE_PREPAREING) return;
            mCurrentState = CURRENT_STATE_PLAYING;
            if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
        });
    }

    public void onVideoPause() { if (mCurrentState == CURRENT_STATE_PLAYING) mCurrentState = CURRENT_STATE_PAUSE; }

    /** Resumes a paused video (seek: whether to go back to the paused position; there is no position here). */
    public void onVideoResume(boolean seek) { if (mCurrentState == CURRENT_STATE_PAUSE) mCurrentState = CURRENT_STATE_PLAYING; }

    public void release() {
        mCurrentState = CURRENT_STATE_NORMAL;
        if (GSYVideoManager.instance().getPlayer() == this) GSYVideoManager.instance().setPlayer(null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX(); downY = event.getY(); moved = false;
                mChangePosition = mChangeVolume = mBrightness = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - downX), dy = Math.abs(event.getY() - downY);
                if (!moved && Math.max(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    moved = true;
                    touchSurfaceMoveFullLogic(dx, dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (moved) break;
                long now = event.getEventTime();
                if (now - lastTapUp < 300) { lastTapUp = 0; touchDoubleUp(); }
                else { lastTapUp = now; onClickUiToggle(); }
                break;
        }
        return true;
    }

    /** Chooses what a drag changes: horizontal seeks, vertical changes the volume (right half) or brightness (left). */
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        mChangePosition = absDeltaX >= absDeltaY;
        mChangeVolume = !mChangePosition && downX >= getWidth() / 2f;
        mBrightness = !mChangePosition && !mChangeVolume;
    }

    protected void onClickUiToggle() {}

    /** Double tap pauses or resumes. */
    protected void touchDoubleUp() {
        if (mCurrentState == CURRENT_STATE_PLAYING) onVideoPause();
        else onVideoResume(false);
    }
}
