// Stand-in for GSYVideoPlayer's GSYVideoManager: the one shared player (the view now playing) and its mute state.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();
    private StandardGSYVideoPlayer player;
    private boolean needMute;

    public static GSYVideoManager instance() { return INSTANCE; }

    /** Stops and forgets the view that is playing. */
    public static void releaseAllVideos() {
        // No media player exists in this stub, so this only returns the playing view to its normal
        // state; the library's releaseAllVideos also releases its media player.
        if (INSTANCE.player != null) INSTANCE.player.release();
    }

    public void setNeedMute(boolean needMute) { this.needMute = needMute; }

    public boolean isNeedMute() { return needMute; }

    /** The view playing now, or null. */
    public StandardGSYVideoPlayer getPlayer() { return player; }

    public void stop() { if (player != null) player.release(); }

    /** Called by a view that starts (player) or stops (null) playing. */
    public void setPlayer(StandardGSYVideoPlayer player) { this.player = player; }
}
