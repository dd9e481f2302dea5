// Stand-in for the 360 camera SDK's native player engine (JPlayer). There is no native engine here; init reports
// success at once, and the managers in com.qihoo.jiasdk.play stand in for the streams.
package com.qihoo.jia.play.jnibase;

public class JPlayer {
    public interface IJPlayerEventListener {
        void onJPlayerInitResult(boolean success);
    }

    public static void init(IJPlayerEventListener listener) { listener.onJPlayerInitResult(true); }
}
