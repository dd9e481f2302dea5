/*
 * Sends a phone number, SMS code and session id as JSON to userInfo/checkValidateCodeByJson and
 * returns the raw reply. The package-private post helper does the blocking HTTP work and is shared
 * with ResetToServlet, so its results ("error", "exception" or the body) reach both callers.
 */
package com.activity.findpassword;

import com.gartatra.util.Constant;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Checks an SMS code sent for password recovery (synchronous; call off the main thread). */
public class VerificationToServlet {
	/** Reply {"result":"success"|"error","text":...}; "exception" when the server cannot be reached. */
	public String doPost(String mobile, String validateCode, String sessionId) {
		JSONObject json = new JSONObject();
		try {
			json.put("mobile", mobile).put("validateCode", validateCode).put("sessionId", sessionId);
		} catch (Exception e) {
			return "exception";
		}
		return post("userInfo/checkValidateCodeByJson", json.toString());
	}

	/** POSTs jsonInfo as a form field to the mobile service's api and returns the body. */
	static String post(String api, String jsonInfo) {
		HttpURLConnection conn = null;
		try {
			// The URL is the base address plus api plus ".do", so
			// "userInfo/checkValidateCodeByJson" becomes base/userInfo/checkValidateCodeByJson.do.
			conn = (HttpURLConnection) new URL(Constant.SERVER_IP_URL_MOBILE + "/" + api + ".do").openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(70000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			// The whole JSON goes as one form field, URL-encoded so braces, quotes and ampersands
			// survive the form body.
			out.write(("jsonInfo=" + URLEncoder.encode(jsonInfo, "UTF-8")).getBytes("UTF-8"));
			out.close();
			// Any status other than 200 yields the plain word "error", which is not a JSON reply.
			if (conn.getResponseCode() != 200) {
				return "error";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "exception";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
