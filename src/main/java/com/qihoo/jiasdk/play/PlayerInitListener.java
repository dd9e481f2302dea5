/*
 * Handles the JPlayer init result by storing it in the static APlayManager.initStatus, reporting
 * success or JPlayerFailed to statusListener, and then calling notifyInitFinished on both paths.
 */
package com.qihoo.jiasdk.play;

import com.qihoo.jia.play.jnibase.JPlayer;
import com.qihoo.jiasdk.util.Logger;

final class PlayerInitListener implements JPlayer.IJPlayerEventListener {
    PlayerInitListener() {
    }

    @Override
    public final void onJPlayerInitResult(boolean success) {
        if (success) {
            APlayManager.initStatus = APlayManager.InitStatus.InitSucceed;
            APlayManager.statusListener.onInitSucceeded();
        } else {
            APlayManager.initStatus = APlayManager.InitStatus.InitFailed;
            APlayManager.statusListener.updatePlayStatus(PlayEnums.PlayStatus.JPlayerFailed, "");
            Logger.log("JPlayer init failed!");
        }

        APlayManager.notifyInitFinished();
    }
}
