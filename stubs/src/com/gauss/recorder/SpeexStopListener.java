// Stand-in for the Speex recorder library's SpeexStopListener: told when playback of a voice message ends.
package com.gauss.recorder;

public interface SpeexStopListener {
    void onStop(String id);
}
