/*
 * Builds plain-text ACTION_SEND intents and opens them in the system chooser. Every public method
 * collapses its inputs into a subject and a body: the moment's text and first picture, or title,
 * content and url joined line by line. Every path ends in the private send.
 */
package com.zalterix.moments.activity.moments;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zalterix.moments.entity.ItemMomentsEntity;

import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

/**
 * Sharing through the system share sheet (ACTION_SEND): a moment, or a link to the app or a page.
 * platform and silent pick a target and skip editing in a share SDK; the share sheet lets the
 * user pick, so they are not used here.
 */
public class ShareUtil {
	private static final String APP_TITLE = "优学通,您身边的教育专家";
	/**
	 * The address placed in the app-share text.
	 */
	private static final String APP_URL = "http://mobile.example";

	private static void send(Context context, String title, String text) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser's title is "分享到"; the user picks the target app.
		Intent chooser = Intent.createChooser(send, "分享到");
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
		// startActivity throws.
		if (!(context instanceof android.app.Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	/**
	 * Joins the non-empty parts with newlines and skips null or empty ones, e.g. join("a", null,
	 * "", "b") gives "a\nb", and all-empty input gives an empty String.
	 */
	private static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String p : parts) {
			if (p != null && p.length() > 0) {
				sb.append(sb.length() > 0 ? "\n" : "").append(p);
			}
		}
		return sb.toString();
	}

	/** Shares a moment: its text and its first picture's address. */
	public static void showShare(Context context, String platform, boolean silent, ItemMomentsEntity entity) {
		// Uses the first image address only when the list exists and is not empty; otherwise pic
		// is null and join drops it.
		String pic = entity.getImageUrls() != null && !entity.getImageUrls().isEmpty() ? entity.getImageUrls().get(0) : null;
		send(context, APP_TITLE, join(entity.getContent(), pic));
	}

	public static void showShareApp(Context context, String platform, boolean silent) {
		// The body is the app title then APP_URL on the next line.
		send(context, APP_TITLE, join(APP_TITLE, APP_URL));
	}

	public static void showShareApp(Context context, boolean silent, String url, String title, String content) {
		// The given title is the subject and also the first line of the body, followed by content
		// and url.
		send(context, title, join(title, content, url));
	}

	public static void showShareApp(Context context, String platform, boolean silent, String url, String title, String content) {
		send(context, title, join(title, content, url));
	}

	public static void showShareApp(Context context, String platform, boolean silent, String url, String title, String content,
			String imageUrl) {
		send(context, title, join(title, content, url));
	}

	/** Shares the app link; customize and customerListener serve share-SDK platforms, which the share sheet has not. */
	public static void showShareApp(Context context, String platform, boolean silent, ShareContentCustomizeCallback customize,
			View.OnClickListener customerListener) {
		showShareApp(context, platform, silent);
	}
}
