/*
 * Gets its answers in three ways. The net type comes straight from ConnectivityManager. The device
 * address is found on a new thread and delivered in a Handler message. A host's address comes from
 * a blocking DNS lookup on the calling thread, so that call must not run on the main thread.
 */
package com.zalterix.moments.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** Network facts sent with a camera feedback: net type, this device's address, a host's address. */
public class NetWorkUtil {
	/** "0" no network, "1" Wi-Fi, "2" mobile data, "3" other. */
	public static String getCurrentNetTypeForNum(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that is still connecting, not yet connected, also counts as "0".
		if (info == null || !info.isConnected()) {
			return "0";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "1" : info.getType() == ConnectivityManager.TYPE_MOBILE ? "2" : "3";
	}

	/** Looks up this device's IPv4 address off the main thread and sends it to handler as "ip" in a message of what. */
	public static void getNetIp(final Handler handler, final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String ip = "";
				try {
					// The first non-loopback IPv4 address found is kept, because ip.isEmpty()
					// stops later ones from replacing it; IPv6 addresses are skipped, and with
					// none found "ip" is sent as an empty string.
					for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
						for (InetAddress a : Collections.list(ni.getInetAddresses())) {
							if (!a.isLoopbackAddress() && a instanceof Inet4Address && ip.isEmpty()) {
								ip = a.getHostAddress();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message is sent even when the interface scan threw, so the handler still
				// gets its reply.
				Message msg = handler.obtainMessage(what);
				Bundle b = new Bundle();
				b.putString("ip", ip);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}).start();
	}

	/** The address host resolves to ("" when it does not); count is the number of tries. */
	public static String pingGetIp(int count, String host) {
		// Returns on the first lookup that succeeds; a count of 0 or less returns "" without
		// trying.
		for (int i = 0; i < count; i++) {
			try {
				return InetAddress.getByName(host).getHostAddress();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}
}
