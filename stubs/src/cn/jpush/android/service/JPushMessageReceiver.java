// Stand-in for the JPush SDK's JPushMessageReceiver: turns the RECEIVE_MESSAGE broadcast sent by JPushInterface
// into the operation-result callbacks that subclasses override.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.LinkedHashSet;

import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String[] tags = intent.getStringArrayExtra("tags");
        JPushMessage m = new JPushMessage(intent.getStringExtra("alias"), tags == null ? null : new LinkedHashSet<>(Arrays.asList(tags)),
                intent.getIntExtra("errorCode", 0), intent.getIntExtra("sequence", 0));
        String op = String.valueOf(intent.getStringExtra("op"));
        if (op.equals("alias")) onAliasOperatorResult(context, m);
        else if (op.equals("tags")) onTagOperatorResult(context, m);
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {}
    public void onTagOperatorResult(Context context, JPushMessage message) {}
    /**
     * The stub's onReceive never calls this or the mobile-number callback, which JPush fires for
     * checkTagBindState and setMobileNumber.
     */
    public void onCheckTagOperatorResult(Context context, JPushMessage message) {}
    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {}
}
