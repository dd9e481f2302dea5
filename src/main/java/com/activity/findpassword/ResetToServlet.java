/*
 * Packs the phone number and new password into a JSON object and sends it through
 * VerificationToServlet.post to userInfo/resetPasswordByJson, blocking until the reply text or a
 * failure string comes back.
 */
package com.activity.findpassword;

import org.json.JSONObject;

/** Sets a new password for the account of a verified phone number (synchronous). */
public class ResetToServlet {
	/** Reply {"result":"success"|"error","text":...}; "exception" when the server cannot be reached. */
	public String doPost(String newPassword, String mobile) {
		JSONObject json = new JSONObject();
		try {
			json.put("mobile", mobile).put("newPassword", newPassword);
		} catch (Exception e) {
			return "exception";
		}
		return VerificationToServlet.post("userInfo/resetPasswordByJson", json.toString());
	}
}
