/*
 * Both public methods take the number and body from stored settings and pass them to send(), which
 * only fills in the message, so the user still has to press send.
 */
package com.tortator.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.app.core.RoleServ;
import com.gartatra.util.SPUtils;

/** Opens the phone's SMS screen with the order message for the carrier (code and number as the home page stored them). */
public class SendMessageUtil {

	/** English practice order: sends the stored engSendCode to engSendTo. */
	public static void doSendSMSToUnion(Context context) {
		String soleId = RoleServ.getInstance().getSoleId();
		// Each soleId has its own keys, so each role keeps a separate number and code; the given
		// defaults apply when nothing is stored.
		send(context, SPUtils.get(context, soleId + "engSendTo", "10655950001").toString(),
				SPUtils.get(context, soleId + "engSendCode", "5").toString());
	}

	/** Campus service order: sends "KT3" to the same number. */
	public static void doSendKT3SMSToUnion(Context context) {
		send(context, SPUtils.get(context, RoleServ.getInstance().getSoleId() + "engSendTo", "10655950001").toString(), "KT3");
	}

	private static void send(Context context, String to, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
		intent.putExtra("sms_body", body);
		// FLAG_ACTIVITY_NEW_TASK lets the screen start even when context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
