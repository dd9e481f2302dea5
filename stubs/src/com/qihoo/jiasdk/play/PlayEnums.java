// Stand-in for the 360 camera SDK's PlayEnums: player states and stream kinds.
package com.qihoo.jiasdk.play;

public class PlayEnums {
    public enum PlayStatus { Unknown, MasterConnecting, MasterFailed, PlayerConnecting, PlayerWaiting, PlayerFailed, Playing, CameraOffline, SoftSwitchOff, JPlayerFailed }

    public enum PlayTypes { RealLive, RecordCloud }
}
