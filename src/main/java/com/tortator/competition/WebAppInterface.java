/*
 * Bridge object whose annotated methods a WebView page can call from JavaScript.
 * getCompetitionContent posts request data taken from the inherited bundle and hands the server's
 * reply string back to the page. showDialog asks the user to start or leave; on start it calls the
 * page's startTimer function.
 */
package com.tortator.competition;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tortator.core.BaseWebAppInterface;
import com.tortator.toserver.EnglishRequestToServer;
import com.example.materialdialoglibrary.MaterialDialog;

public class WebAppInterface extends BaseWebAppInterface {
	private WebView webView;
	private Activity activity;
	private Handler mHandler = new Handler();

	public WebAppInterface(Context ctx, WebView webView) {
		super(ctx);
		this.webView = webView;
		// The context must be an Activity, or this cast throws. The activity is used to run UI
		// work and to finish the screen.
		this.activity = (Activity) ctx;
	}

	@JavascriptInterface
	public String getCompetitionContent() {
		Bundle bundle = getBundle();
		String jsonInfo = bundle.getString("jsonInfo");
		String partUrl = bundle.getString("partUrl");
		String serverVersion = bundle.getString("serverVersion");
		EnglishRequestToServer englishRequestToServer = new EnglishRequestToServer();
		// The reply is returned straight to the page, so this post blocks the thread the WebView
		// uses for JavaScript calls until it finishes.
		String result = englishRequestToServer.doPost(partUrl, "jsonInfo",
				jsonInfo, "version", serverVersion);
		return result;
	}

	@JavascriptInterface
	@Override
	public void showDialog(final String message) {
		// JavaScript bridge calls arrive off the UI thread, so the dialog is built and shown on
		// the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		final MaterialDialog mMaterialDialog = new MaterialDialog(mContext);
		mMaterialDialog
				.setMessage(message)
				.setPositiveButton("开始答题", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								webView.loadUrl("javascript:startTimer()");
							}
						});
					}
				})
				.setNegativeButton("返回", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
						activity.finish();
					}
				}).setCanceledOnTouchOutside(false).show();
			}
		});
	}

	@JavascriptInterface
	@Override
	public String getHtmlContent() {
		return "";
	}
}
