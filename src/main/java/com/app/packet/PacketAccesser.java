/*
 * A single shared hub for server requests: it keeps pending PacketAccessInfo entries keyed by a
 * string and runs finish tasks on background threads. init must run before any other method, since
 * the executors, Handler and map are null until then. Replies look up and remove their entry by
 * packet ID, and submit passes each task through a cached pool into a fixed pool of ten threads.
 */
package com.app.packet;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 服务器交互处理类-单例
 * 
 * */

public class PacketAccesser {
	/** 实现单例，含双重检查判空 */
	private static volatile PacketAccesser instance;

	private static final int THREAD_POOL_SIZE = 10;
	private ExecutorService mTaskDistributor;

	private Executor mTaskExecutor;
	private Handler mHandler;

	private Map<String, PacketAccessInfo> mPacketAccessMap;

	public static PacketAccesser getInstance() {
		// Double-checked locking on the volatile field creates one instance even when first calls
		// race.
		if (instance == null) {
			synchronized (PacketAccesser.class) {
				if (instance == null) {
					instance = new PacketAccesser();
				}
			}
		}
		return instance;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public void init() {
		this.mTaskDistributor = Executors.newCachedThreadPool();
		this.mTaskExecutor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
		// Handler() binds to the Looper of the thread calling init, so init needs a thread that
		// has a Looper.
		this.mHandler = new Handler();
		this.mPacketAccessMap = new HashMap<String, PacketAccessInfo>();
	}

	public void submit(final Runnable task) {
		// The cached pool only forwards the task, so submit returns at once while at most ten
		// tasks run together.
		Runnable taskSubmittor = new Runnable() {
			public void run() {
				mTaskExecutor.execute(task);
			}
		};
		mTaskDistributor.execute(taskSubmittor);
	}

	public void addAccess(PacketAccessInfo accessInfo) {

		// Keyed by the decimal hashCode, e.g. 12345 becomes "12345"; a reply needs that string as
		// its packet ID for removeAccess to find it, and an equal key replaces the older entry.
		mPacketAccessMap.put("" + accessInfo.hashCode(), accessInfo);
	}

	public PacketAccessInfo removeAccess(String key) {
		return mPacketAccessMap.remove(key);
	}
}
