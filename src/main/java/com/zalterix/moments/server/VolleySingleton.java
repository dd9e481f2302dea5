/*
 * Creates one Volley RequestQueue lazily on the first getVolleySingleton call and gives every
 * later caller that same instance, whatever Context they pass.
 */
package com.zalterix.moments.server;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** The app's one Volley request queue. */
public class VolleySingleton {
	private static VolleySingleton sInstance;
	private final RequestQueue mRequestQueue;

	/**
	 * The application context is used so that the static instance keeps no Activity alive.
	 */
	private VolleySingleton(Context context) {
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	/**
	 * synchronized so two threads calling at once cannot each build a queue.
	 */
	public static synchronized VolleySingleton getVolleySingleton(Context context) {
		if (sInstance == null) {
			sInstance = new VolleySingleton(context);
		}
		return sInstance;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		mRequestQueue.add(request);
	}
}
