/*
 * Asks the server once per process whether content is encrypted and caches the returned
 * "isEncrypt" string in a static field, so later helpers can answer without a request.
 * getIfEncrypt() either answers from the cache at once or sends a request through HttpUtil, whose
 * reply arrives as a Message on the main-thread handler. That handler passes what == 1 to JSON
 * parsing and treats 300 and 600 as failures. Each helper calls its listener at most once, then
 * drops it.
 */
package com.app.util.encryption;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.app.util.request.HttpUtil;

import org.json.JSONObject;

/**
 * @desc: 获取是否加密的工具
 *
 */

public final class EncryptHelper {

    static String ifEncrypt;
    static final int FUNC_TYPE_IF_ENCRYPT = 1;//获取是否加密

    EncryptListener mListener;

    public EncryptHelper(EncryptListener mListener) {
        this.mListener = mListener;
    }

    /**
     * 获取是否加密
     */
    public void getIfEncrypt() {
        if (!TextUtils.isEmpty(ifEncrypt)) {
            onSuccess();
        } else {
            // The reply comes back to mHandler; its case 1 matches FUNC_TYPE_IF_ENCRYPT.
            HttpUtil.doRequest(mHandler, "lessongroup/isEncrypt", FUNC_TYPE_IF_ENCRYPT);
        }
    }

    /**
     * doRequest的结果
     */
    private void onResult(String result) {
        if (TextUtils.isEmpty(result)) {
            onFailure();
        } else {
            try {
                JSONObject json = new JSONObject(result);
                // A reply without the key is a failure and leaves the cache empty, so the next
                // call asks the server again.
                if (json.has("isEncrypt")) {
                    String isEncrypt = json.getString("isEncrypt");
                    ifEncrypt = isEncrypt;
                    onSuccess();
                } else {
                    onFailure();
                }
            } catch (Exception e) {
                e.printStackTrace();
                onFailure();
            }
        }
    }

    private void onSuccess() {
        if (mListener != null) {
            // Only the string "1" counts as encrypted; "0" or any other value gives false.
            boolean ifEncrypt = "1".equals(this.ifEncrypt);
            mListener.onSuccess(ifEncrypt);

            // Clearing the listener ensures it hears only one result, even if another message
            // arrives later.
            mListener = null;
        }
    }

    private void onFailure() {
        if (mListener != null) {
            mListener.onFailure();

            mListener = null;
        }
    }

    public interface EncryptListener {
        void onSuccess(boolean ifEncrypt);

        void onFailure();
    }

    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    String result = msg.getData().getString("BUNDLE_KEY_RESPONSE");
                    onResult(result);
                    break;
                case 300:
                case 600:
                    onFailure();
                    break;
                default:
                    break;
            }
        }
    };
}
