/*
 * Gathers the fixed build switches and the shared setup of the XMPP client: the IQ elements that
 * are parsed, a single list of packet listeners, and the server-tunable settings. Those settings
 * are read from GlobalSharedPreferences with defaults, so they are correct before the first config
 * reply arrives.
 */
package com.app.core;

import android.os.Environment;

import com.app.activity.OpinionActivity;
import com.app.activity.SuggestActivity;
import com.app.packet.BlackListPacketReceiver;
import com.app.packet.PhotoPacketReceiver;
import com.app.packet.ProfilePacket;
import com.app.packet.ProfilePacketReceiver;
import com.app.packet.process.ClassInfoTask;
import com.app.packet.process.ConfigTask;
import com.app.packet.process.FriendTask;
import com.app.packet.process.LoginErrorTask;
import com.app.packet.process.LoginTask;
import com.app.packet.process.MessageTask;
import com.app.packet.process.PingRecverTask;
import com.app.util.CheckUpdate;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Build switches and the client's XMPP setup: the IQ child elements the client parses, the packet
 * listeners that CustomPacketListener hands packets to, and the settings the server's config
 * reply may change (read from the global preferences, with their defaults).
 */
public class Configure {
	/**
	 * These are compile-time constants, so code guarded by them is fixed when the app is built.
	 */
	public static final boolean IS_DEBUG = false;
	public static final boolean IS_SHOW_LOG = false;
	/** When true every saved login keeps its password; when false only the last login is kept. */
	public static final boolean IS_REMEMBER = false;
	public static final boolean IS_SKIP_AD = false;
	/** Where downloaded chat face groups are kept, one folder a group. */
	public static String faceFilePath = Environment.getExternalStorageDirectory() + File.separator + "youxuetong"
			+ File.separator + "faces" + File.separator;

	/**
	 * Each entry is {element name, namespace}. The list from Arrays.asList cannot grow or shrink,
	 * so to add a parsed IQ, add it here.
	 */
	private static final List<String[]> ELEMENTS = Arrays.asList(
			new String[]{"query", "urn:ietf:params:xml:ns:xmpp-sasl"},
			new String[]{"query", "com:youxuetong:config"},
			new String[]{"query", "com:youxuetong:ping"},
			new String[]{"query", "com:youxuetong:logout"},
			new String[]{"query", "com:youxuetong:classInfo"},
			new String[]{"query", "com:youxuetong:addressBook"},
			new String[]{"query", "com:youxuetong:rosterext"},
			new String[]{"query", "com:youxuetong:black"},
			new String[]{"query", "com:youxuetong:userinfo"},
			new String[]{"query", "com:youxuetong:photo"},
			new String[]{"query", "com:youxuetong:suggestion"},
			new String[]{"query", "com:youxuetong:voice"},
			new String[]{"query", "com:youxuetong:group"},
			new String[]{"query", "com:youxuetong:report"},
			new String[]{"query", "register"});

	/**
	 * The list stays null until the first call to getPacketPacketListener.
	 */
	private static List<BasePacketListener> packetListeners;

	/** The (element, namespace) pairs of the IQs whose child the client reads. */
	public static List<String[]> elements() {
		return ELEMENTS;
	}

	/** The listeners of incoming packets, made once. */
	public static synchronized List<BasePacketListener> getPacketPacketListener() {
		// Synchronized, so two threads that call this at the same moment still get one shared
		// list.
		if (packetListeners == null) {
			// The list holds each class's own shared listener object, not copies, so state kept in
			// a listener is seen by every user of the list.
			packetListeners = new ArrayList<BasePacketListener>(Arrays.asList(
					LoginTask.getInstance(), LoginErrorTask.getInstance(), ConfigTask.getInstance(),
					MessageTask.getInstance(), FriendTask.getInstance(), ClassInfoTask.getInstance(),
					PingRecverTask.getInstance(), ProfilePacketReceiver.sPacketListener, ProfilePacket.sProfilePacketListener,
					BlackListPacketReceiver.sPacketListener, PhotoPacketReceiver.sPacketListener,
					CheckUpdate.versionListener, SuggestActivity.suggestListener, OpinionActivity.suggestListener));
		}
		return packetListeners;
	}

	public static String getConfigVer() {
		// "0" until a config reply has stored a version.
		return GlobalSharedPreferences.getInstance().getStringPreferences("config_version", "0");
	}

	/** The longest voice message, in milliseconds. */
	public static String getMaxDurationTime() {
		// The default "60000" is 60 seconds. The value is text, so parse it before using it as a
		// number.
		return GlobalSharedPreferences.getInstance().getStringPreferences("config_duration", "60000");
	}

	/** A value of the launch-screen setting (launchVersion, launchSdate, launchEdate). */
	public static String getLaunchVal(String key, String defValue) {
		// The caller supplies the default, because each of these keys has a different kind of
		// value.
		return GlobalSharedPreferences.getInstance().getStringPreferences(key, defValue);
	}
}
