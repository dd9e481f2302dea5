/*
 * Keeps one shared holder per class key in a static map, each holding a single object. All access
 * is synchronized, so every thread sees the latest value.
 */
package com.app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one object per class for handing between places that cannot pass it directly (the last
 * packet sent, kept for a resend after reconnecting).
 */
public class IntentCacheHelper<T> {
	private static final Map<Class<?>, IntentCacheHelper<?>> HELPERS = new HashMap<Class<?>, IntentCacheHelper<?>>();
	private T object;

	@SuppressWarnings("unchecked")
	public static synchronized <T> IntentCacheHelper<T> getInstance(Class<T> type) {
		// The cast is unchecked but holds, since each key maps only to a holder created for that
		// same type.
		IntentCacheHelper<T> helper = (IntentCacheHelper<T>) HELPERS.get(type);
		if (helper == null) {
			helper = new IntentCacheHelper<T>();
			HELPERS.put(type, helper);
		}
		return helper;
	}

	public synchronized T getObject() {
		return object;
	}

	public synchronized void setObject(T object) {
		this.object = object;
	}

	/** Drops the held object. */
	public synchronized void recycle() {
		object = null;
	}
}
