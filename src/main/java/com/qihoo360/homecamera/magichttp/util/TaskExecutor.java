/*
 * A static single-thread executor shared by every caller; tasks run one at a time in submission
 * order, and the thread is never shut down.
 */
package com.qihoo360.homecamera.magichttp.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One background thread that runs the file-log tasks in order. */
public final class TaskExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * No instances; callers use execute.
     */
    private TaskExecutor() {
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
