/*
 * Wraps one private SharedPreferences file with type-dispatching put and get, plus remove,
 * contains and clear, and every write goes through apply. A list can be stored by first turning it
 * into a Base64 string with SceneList2String, then rebuilt later with String2SceneList.
 */
package com.gartatra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * The app's general settings file. put stores a value by its type; get reads a key with the type
 * of its default value and returns the default when the key is absent.
 */
public class SPUtils {
	public static final String FILE_NAME = "share_data";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Dispatch is on the runtime type. A Double, for instance, matches no branch and is saved as
	 * its toString text, so reading it back with a Double default returns that String through the
	 * last line of get.
	 */
	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = sp(context).edit();
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else if (object == null) {
			editor.remove(key);
		} else {
			editor.putString(key, object.toString());
		}
		// apply updates the in-memory map at once and writes the file in the background.
		editor.apply();
	}

	/**
	 * The stored type must match the default's type: an Integer default on a key saved as a String
	 * makes getInt throw ClassCastException.
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = sp(context);
		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// A null or other-typed default returns whatever is stored, of any type, or the default
		// itself when the key is missing.
		return sp.contains(key) ? sp.getAll().get(key) : defaultObject;
	}

	public static void remove(Context context, String key) {
		sp(context).edit().remove(key).apply();
	}

	public static boolean contains(Context context, String key) {
		return sp(context).contains(key);
	}

	public static void clear(Context context) {
		sp(context).edit().clear().apply();
	}

	/** Serializes a list of Serializable items into a Base64 string for storing with put. */
	public static String SceneList2String(List<?> sceneList) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// Every element must be Serializable, or writeObject throws NotSerializableException.
		out.writeObject(sceneList);
		out.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
	}

	public static List<?> String2SceneList(String sceneListString) throws IOException, ClassNotFoundException {
		// DEFAULT decoding matches the line-wrapped DEFAULT encoding used above.
		byte[] data = Base64.decode(sceneListString.getBytes(), Base64.DEFAULT);
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
		try {
			return (List<?>) in.readObject();
		} finally {
			in.close();
		}
	}
}
