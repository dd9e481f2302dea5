// Stand-in for the 360 camera SDK's QihooCallback: SDK errors and message-socket state reports.
package com.qihoo.jiasdk;

public interface QihooCallback {
    void onErrorMsg(int errorCode, String errorMsg, Object... args);

    void onMsgSocketStateChanged(int state, String msg);
}
