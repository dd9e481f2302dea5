/*
 * Logs what the SDK reports under the Qihoo360Camera tag: errors at error level with their code
 * and message, and socket state changes at debug level; the extra args are ignored.
 */
package com.zalterix.ministry.callback;

import android.util.Log;

import com.qihoo.jiasdk.QihooCallback;

public class MyQihooCallback implements QihooCallback
{

    @Override
    public void onErrorMsg(int errorCode,String errorMsg, Object... args) {
        Log.e("Qihoo360Camera", "errorCode:" + errorCode + "  errorMsg:" + errorMsg);
    }
    @Override
    public void onMsgSocketStateChanged(int state, String msg) {
        Log.d("Qihoo360Camera", "onMsgSocketStateChanged state:" + state + " msg:" + msg);
    }
}
