/*
 * Shared blocking HTTP helper for the template requests: it builds the endpoint URL, writes the
 * form body, reads the whole reply as UTF-8 and maps failures onto two fixed strings.
 */
package com.altavio.frm.youxuetongs.messagemodel;

import com.gartatra.util.Constant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts jsonInfo to a message-template API (msgModel/*) and returns the reply text, or
 * "SERVER_EXCEPTION" / "IO_EXCEPTION" when the call fails.
 */
class ModelToServer {
	static String post(String api, String jsonInfo) {
		HttpURLConnection conn = null;
		try {
			// For api "search" the URL is base/msgModel/search.do.
			conn = (HttpURLConnection) new URL(Constant.SERVER_IP_URL_MOBILE + "/msgModel/" + api + ".do").openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(70000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// Caching is off so each template query reaches the server.
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(("jsonInfo=" + URLEncoder.encode(jsonInfo, "UTF-8")).getBytes("UTF-8"));
			out.close();
			// A status other than 200 counts as a server failure, not an IO one.
			if (conn.getResponseCode() != 200) return "SERVER_EXCEPTION";
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
			in.close();
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "IO_EXCEPTION";
		} catch (Exception e) {
			e.printStackTrace();
			return "SERVER_EXCEPTION";
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
