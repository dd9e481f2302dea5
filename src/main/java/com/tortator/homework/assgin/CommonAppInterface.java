/*
 * Exposes methods that page JavaScript can call from a WebView. Two of them read values from the
 * base class's bundle under fixed keys, and one logs a paper id. getContentDo starts an activity
 * chosen by its class name and passes those two bundle values along as the extras "Id" and
 * "activityType".
 */
package com.tortator.homework.assgin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tortator.core.BaseWebAppInterface;

public class CommonAppInterface extends BaseWebAppInterface {
	/**
	 * Created with the constructing thread's looper, so posted work runs there rather than on the
	 * WebView's JavaScript bridge thread.
	 */
	private Handler mHandler = new Handler();
	private String Id;
	public CommonAppInterface(Context context) {
		super(context);
	}

	@JavascriptInterface
	public String getId() {
		return getBundle().getString("StringKey");
	}

	@JavascriptInterface
	public String getType(){
		return getBundle().getString("StringType");
	}

	@JavascriptInterface
	public void getTopicContent(String Id) {
		Log.e("试卷id",Id);
	}

	@Override
	@JavascriptInterface
	public String getHtmlContent() {
		return "";
	}

	@JavascriptInterface
	public void getContentDo( final String className) {
		Log.e("LOG" ,"getLessonListenContent");
		// startActivity is deferred through the handler so it runs on that looper instead of
		// inside the JavaScript call.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// Class.forName needs a fully qualified class name. If no such class exists,
					// the stack trace is printed and nothing starts.
					Intent intent = new Intent(mContext, Class.forName(className));
					intent.putExtra("Id",getId());
					intent.putExtra("activityType",getType());
					mContext.startActivity(intent);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
