/*
 * Runs on the main looper, so it can change TimeLineView fields and redraw the view directly. It
 * holds the view weakly, so a queued message neither keeps a discarded view alive nor acts on it
 * once it is collected.
 */
package com.qihoo.jiasdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * TimeLineView's timer: message 0 (half a second after a drag ends on a recorded span) reports the chosen time;
 * message 1 (a while later, unless playback has reached that time) gives the selection up.
 */
class TimeLineHandler extends Handler {
    /**
     * 10 seconds, in milliseconds.
     */
    private static final long SELECTION_TIMEOUT = 10 * 1000;
    private final WeakReference<TimeLineView> mView;

    TimeLineHandler(TimeLineView view) {
        super(Looper.getMainLooper());
        mView = new WeakReference<>(view);
    }

    @Override
    public void handleMessage(Message msg) {
        TimeLineView view = mView.get();
        if (view == null) {
            return;
        }
        if (msg.what == 0) {
            if (view.listener != null) {
                view.listener.onChooseComplete(view.selectedTime);
            }
            // Each report schedules a new clear; an earlier pending clear is not removed here.
            sendEmptyMessageDelayed(1, SELECTION_TIMEOUT);
        } else if (msg.what == 1) {
            // 0 means no selection; invalidate redraws the view without the mark.
            view.selectedTime = 0;
            view.invalidate();
        }
    }
}
