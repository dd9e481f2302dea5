/*
 * Sends one blocking HTTP form POST and returns the reply as a String, turning every failure into
 * a fixed marker string instead of throwing. Alternating names and values are URL-encoded into a
 * form body and posted to the address built from Constant.SERVER_IP_URL_MOBILE. Because the call
 * blocks, Android callers must run it off the main thread.
 */
package com.tortator.toserver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.gartatra.util.Constant;

/** Synchronous form POST to {@code <mobileservice>/<api>.do}: doPost(api, name1, value1, name2, value2...). */
public class EnglishRequestToServer {

	/** @return the reply body, "error" on a non-200 status, "exception" when the call fails */
	public String doPost(String api, String... params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder param = new StringBuilder();
			// Arguments are taken two at a time, so a trailing name without a value is dropped,
			// and a null value is sent as empty. For example, ("a", "1", "b") sends a=1.
			for (int i = 0; i + 1 < params.length; i += 2) {
				if (param.length() > 0) param.append('&');
				param.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(Constant.SERVER_IP_URL_MOBILE + "/" + api + ".do").openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("charset", "utf-8");
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setReadTimeout(70000);
			conn.setConnectTimeout(30000);
			OutputStream out = conn.getOutputStream();
			out.write(param.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != 200) return "error";
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder response = new StringBuilder();
			// readLine strips line breaks, so a multi-line reply comes back joined into one line.
			for (String line; (line = in.readLine()) != null; ) response.append(line);
			in.close();
			return response.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "exception";
		} finally {
			// Runs on every path, including the early "error" return, so the connection is always
			// released.
			if (conn != null) conn.disconnect();
		}
	}
}
