// Stand-in for the MP3Recorder library (microphone to MP3 file). There is no microphone here: start() creates the
// file, stop() fills it with silent MPEG-1 Layer III frames (mono, 48 kHz, 32 kbit/s, 24 ms each) for the time that
// passed in between (SystemClock), so players read the recording's real duration.
package com.czt.mp3recorder;

import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MP3Recorder {
    private static final int FRAME_BYTES = 96, FRAME_MS = 24;
    private final File file;
    private long startedAt = -1;

    public MP3Recorder(File file) { this.file = file; }

    public void start() throws IOException {
        if (startedAt >= 0) return;
        new FileOutputStream(file).close();
        startedAt = SystemClock.elapsedRealtime();
    }

    public void stop() throws IOException {
        if (startedAt < 0) return;
        long frames = Math.max(1, (SystemClock.elapsedRealtime() - startedAt) / FRAME_MS);
        startedAt = -1;
        byte[] frame = new byte[FRAME_BYTES];
        frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = 0x14; frame[3] = (byte) 0xC0;
        try (OutputStream out = new FileOutputStream(file)) {
            for (long i = 0; i < frames; i++) out.write(frame);
        }
    }
}
