/*
 * Runs submitted tasks in two stages: a cached thread pool hands each task to a three-thread
 * executor built by Universal Image Loader's factory. shutDown stops only the first stage, and the
 * next submit rebuilds both executors.
 */
package com.app.util;

import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorUtils {
	private Executor mTaskExecutor;
	private ExecutorService mTaskDistributor;

	public ExecutorUtils() {
		createTaskExecutor();
	}

	public void shutDown(){
		if(mTaskDistributor != null){
			mTaskDistributor.shutdown();
		}
	}

	private void createTaskExecutor() {
		mTaskDistributor = Executors.newCachedThreadPool();
		mTaskExecutor = DefaultConfigurationFactory.createExecutor(3, 3,
				ImageLoaderConfiguration.Builder.DEFAULT_TASK_PROCESSING_TYPE);
	}

	private void initExecutorsIfNeed() {
		// Only the distributor's state is checked, because shutDown shuts down only that one.
		if (mTaskDistributor.isShutdown()) {
			createTaskExecutor();
		}
	}
	public void submit(final Runnable task){
		initExecutorsIfNeed();
		mTaskDistributor.execute(new Runnable() {
	        @Override public void run() {
	        	mTaskExecutor.execute(task);
	        }
	    });
	}
	
}
