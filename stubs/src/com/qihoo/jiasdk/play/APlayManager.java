// Stand-in for the 360 camera SDK's play manager base: the engine's one-time init state (set by PlayerInitListener),
// the event listeners of a stream (events are delivered on the main thread, to each listener until one handles it),
// its camera serial number, mute state and video view.
package com.qihoo.jiasdk.play;

import android.os.Handler;
import android.os.Looper;

import com.qihoo.jia.play.jnibase.JPlayer;
import com.qihoo.jiasdk.core.action.ActionResult;
import com.qihoo.jiasdk.core.action.listener.ActionListener;
import com.qihoo.jiasdk.entity.Camera;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class APlayManager {
    public enum InitStatus { NotInit, Initing, InitSucceed, InitFailed }

    public interface StatusListener {
        void onInitSucceeded();

        void updatePlayStatus(PlayEnums.PlayStatus status, String msg);
    }

    static final int STATUS = 629145601, SNAPSHOT = 629145603, QUALITY = 629145604, TIME = 629145607, RECORD = 629145608;
    static volatile InitStatus initStatus = InitStatus.NotInit;
    static StatusListener statusListener;

    static void notifyInitFinished() { synchronized (APlayManager.class) { APlayManager.class.notifyAll(); } }

    public final String sn;
    final PlayEnums.PlayTypes playType;
    private final List<ActionListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    Object videoView;
    boolean muted, playing;

    APlayManager(Camera camera, PlayEnums.PlayTypes playType) {
        this.sn = camera == null ? null : camera.getSn();
        this.playType = playType;
    }

    public void addActionListener(ActionListener l) { listeners.add(l); }
    public void removeActionListener(ActionListener l) { listeners.remove(l); }
    public void setVideoView(Object view) { videoView = view; }
    public boolean isMuted() { return muted; }
    public void setMute(boolean muted) { this.muted = muted; }

    void fire(final int actionId, final Object... param) {
        main.post(() -> {
            for (ActionListener l : listeners) if (l.actionPerformed(actionId, param) != ActionResult.NOT_HANDLED) break;
        });
    }

    /** Connects the stream: inits the engine on first use, then reports Playing (or the engine's failure). */
    void connect() {
        fire(STATUS, PlayEnums.PlayStatus.PlayerConnecting, "");
        Runnable play = () -> { playing = true; fire(STATUS, PlayEnums.PlayStatus.Playing, ""); };
        if (initStatus == InitStatus.InitSucceed) { play.run(); return; }
        statusListener = new StatusListener() {
            public void onInitSucceeded() { play.run(); }
            public void updatePlayStatus(PlayEnums.PlayStatus status, String msg) { fire(STATUS, status, msg); }
        };
        initStatus = InitStatus.Initing;
        JPlayer.init(new PlayerInitListener());
    }

    public void stopPlay() { playing = false; }

    public void destroy() {
        stopPlay();
        listeners.clear();
    }
}
