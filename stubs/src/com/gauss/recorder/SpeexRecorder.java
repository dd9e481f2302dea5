// Stand-in for the Speex voice recorder (microphone to Speex frames). There is no microphone here: it records
// silence, one 38-byte frame (narrowband, 20 ms) per 20 ms between setRecording(true) and setRecording(false)
// (SystemClock), and while recording posts the input level (0) to the handler every 100 ms as Message.what.
package com.gauss.recorder;

import android.os.Handler;
import android.os.SystemClock;

public class SpeexRecorder implements Runnable {
    static final int FRAME_BYTES = 38, FRAME_MS = 20;
    private long startedAt = -1, stoppedAt = -1;
    private volatile Handler handler;

    public synchronized void setRecording(boolean recording) {
        long now = SystemClock.elapsedRealtime();
        if (recording && startedAt < 0) startedAt = now;
        else if (!recording && stoppedAt < 0) stoppedAt = startedAt < 0 ? -2 : now;
        notifyAll();
    }

    public void setHandler(Handler handler) { this.handler = handler; }

    @Override
    public void run() {
        try {
            synchronized (this) {
                while (stoppedAt == -1) {
                    if (startedAt >= 0 && handler != null) handler.sendEmptyMessage(0);
                    wait(100);
                }
            }
        } catch (InterruptedException ignored) {
        }
    }

    /** The frames recorded so far (all of them once recording has stopped). */
    public synchronized byte[] getEncodebytes() {
        if (startedAt < 0) return new byte[0];
        long end = stoppedAt >= 0 ? stoppedAt : SystemClock.elapsedRealtime();
        return new byte[(int) ((end - startedAt) / FRAME_MS) * FRAME_BYTES];
    }
}
