// Stand-in for the Speex voice player (no speaker here): "plays" the buffer for as long as its Speex frames last
// (38 bytes = 20 ms, as SpeexRecorder writes them) on the main thread's clock, then tells the stop listener.
package com.gauss.recorder;

import android.os.Handler;
import android.os.Looper;

public class SpeexPlayer {
    private static SpeexPlayer instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable finished = this::stop;
    private String id;
    private byte[] buffer;
    private SpeexStopListener listener;
    private boolean playing;

    public static synchronized SpeexPlayer getInstance() {
        if (instance == null) instance = new SpeexPlayer();
        return instance;
    }

    public void setId(String id) { this.id = id; }
    public void setBuffer(byte[] buffer) { this.buffer = buffer; }
    public void setSpeexStopListener(SpeexStopListener listener) { this.listener = listener; }
    public boolean isPlaying() { return playing; }

    public void startPlay() {
        if (playing) stop();
        playing = true;
        int frames = buffer == null ? 0 : buffer.length / SpeexRecorder.FRAME_BYTES;
        main.postDelayed(finished, (long) frames * SpeexRecorder.FRAME_MS);
    }

    public void stop() {
        main.removeCallbacks(finished);
        if (!playing) return;
        playing = false;
        if (listener != null) listener.onStop(id);
    }
}
