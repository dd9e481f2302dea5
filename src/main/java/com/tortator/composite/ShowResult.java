/*
 * Shows a right-answer or wrong-answer image in a dialog with a transparent background; the two
 * methods differ only in which image they use. Tapping the image or touching outside the dialog
 * closes it. The dialog is shown only when the activity is non-null and not finishing.
 */
package com.tortator.composite;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.example.materialdialoglibrary.MaterialDialog;
import com.altavio.youxuetong.R;

/**
 * class for showing right or wrong
 */
public class ShowResult {

	/**
	 * show the result of answer you may right.
	 */
	public static void showRight(final Activity activity) {
		final MaterialDialog mMaterialDialog = new MaterialDialog(activity);
		mMaterialDialog.setBackgroundResource(R.drawable.bg_transparent_img);
		final ImageView imageView = new ImageView(activity);

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mMaterialDialog.dismiss();
			}
		});

		imageView.setImageResource(R.drawable.word_result_right);
		mMaterialDialog.setView(imageView);
		mMaterialDialog.setCanceledOnTouchOutside(true);
		if (activity != null && !activity.isFinishing()) {
			mMaterialDialog.show();
		}
	}

	/**
	 * show the result of answer you may wrong.
	 */
	public static void showWrong(final Activity activity) {
		// Same steps as showRight, with the wrong-answer image.
		final MaterialDialog mMaterialDialog = new MaterialDialog(activity);
		mMaterialDialog.setBackgroundResource(R.drawable.bg_transparent_img);
		final ImageView imageView = new ImageView(activity);

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mMaterialDialog.dismiss();
			}
		});

		imageView.setImageResource(R.drawable.word_result_wrong);
		mMaterialDialog.setView(imageView);
		mMaterialDialog.setCanceledOnTouchOutside(true);
		if (activity != null && !activity.isFinishing()) {
			mMaterialDialog.show();
		}
	}

}
