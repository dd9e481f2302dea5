/*
 * Lets the user set an avatar. Tapping the round image offers album or camera, the chosen picture
 * goes to the system crop activity, and the 640×640 crop is uploaded and then registered with the
 * profile server. Each step comes back through onActivityResult, told apart by the three request
 * codes. The file URIs each step needs sit in fields kept across recreation by the saved state.
 * PhotoUploadListener chains the upload to the server update, and btnOk and the top-bar buttons
 * lead out only after that succeeds.
 */
package com.app.activity.profile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.app.activity.AppMainActivity;
import com.app.core.BaseFragmentActivity;
import com.app.core.MyApplication;
import com.app.core.UserServ;
import com.app.fragment.PhotoObtainDialogFragment;
import com.app.packet.ProfilePacketAccesser;
import com.app.util.DatabaseUtil;
import com.app.widget.ProgressDialog;
import com.app.widget.RoundImageView;
import com.app.widget.TopNavigationBar;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.upyun.api.ImageUploader;

import java.io.File;

public class AvatarEditAcitvity extends BaseFragmentActivity {
	public static final int REQUEST_CODE_AVATAR = 10;
	public static final int REQUEST_CODE_CAMERA_CAPTURE = 11;
	public static final int REQUEST_CODE_ALBUM = 12;

	private Uri avatarUri;
	private RoundImageView photo;
	private File cacheDir;
	/**
	 * Set once an upload has started. onBack() then returns RESULT_OK.
	 */
	private boolean isEdited = false;
	private Button btnOk;
	private Uri cameraUri;
	private TopNavigationBar topBar;
	/**
	 * Set only after the server accepts the new avatar. Until then, onBack() keeps the user on
	 * this screen.
	 */
	private boolean isDoneAvatar = false;
	private PhotoObtainDialogFragment photoObtainDialogFragment;
	private String avatar;
	private String hiNum;
	private DisplayImageOptions options;
	private ProgressDialog dialog;
	private ImageUploader uploader;

	/**
	 * Runs at construction, before onCreate. It reads the current username and builds image
	 * options that fall back to the default head on empty or failed URIs, with memory and disc
	 * caching. It also picks the app's cache directory for captured and cropped files.
	 */
	public AvatarEditAcitvity() {
		MyApplication application = MyApplication.getInstance();
		hiNum = UserServ.getUsername();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defaulthead)
				.showImageOnFail(R.drawable.defaulthead).cacheInMemory(true)
				.cacheOnDisc(true).build();
		cacheDir = StorageUtils.getCacheDirectory(application);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the URIs written in onSaveInstanceState, so a result arriving after the
		// activity was recreated still finds its file.
		if (savedInstanceState != null) {
			cameraUri = savedInstanceState.getParcelable("cameraUri");
			avatarUri = savedInstanceState.getParcelable("avatarUri");
		}
		setContentView(R.layout.activity_avatar_edit);

		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});

		topBar = (TopNavigationBar) findViewById(R.id.topBar);
		topBar.getLeftButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		topBar.getRightButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});

		photo = (RoundImageView) findViewById(R.id.imageViewHeader);
		photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (photoObtainDialogFragment == null) {
					photoObtainDialogFragment = new PhotoObtainDialogFragment();
					photoObtainDialogFragment.setOnActionListener(new PhotoObtainDialogFragment.OnActionListener() {

								@Override
								public void onChooseFromPhotoAlbum() {
									// Both sources need mounted external storage. Otherwise a
									// toast is shown and no activity is started.
									if (!Environment.getExternalStorageState()
											.equals(Environment.MEDIA_MOUNTED)) {
										Toast.makeText(
												getApplicationContext(),
												"未检测到SD卡", Toast.LENGTH_SHORT)
												.show();
										return;
									}
									Intent imagePickerIntent = new Intent(
											Intent.ACTION_PICK,
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									startActivityForResult(imagePickerIntent,
											REQUEST_CODE_ALBUM);
								}

								@Override
								public void onChooseFromCamera() {
									if (!Environment.getExternalStorageState()
											.equals(Environment.MEDIA_MOUNTED)) {
										Toast.makeText(
												getApplicationContext(),
												"未检测到SD卡", Toast.LENGTH_SHORT)
												.show();
										return;
									}

									Intent cameraIntent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// The capture goes to a file in the cache dir named after the
									// intent's hash. The result is read back from cameraUri, not
									// from the returned Intent. cameraUri is kept in the saved
									// instance state.
									cameraUri = Uri.fromFile(new File(
											cacheDir,
											cameraIntent.hashCode()
													+ ".jpg"));
									cameraIntent.putExtra(
											MediaStore.EXTRA_OUTPUT, cameraUri);
									startActivityForResult(cameraIntent,
											REQUEST_CODE_CAMERA_CAPTURE);
								}
							});
				}
				photoObtainDialogFragment.show(
						AvatarEditAcitvity.this.getSupportFragmentManager(),
						"PhotoObtainDialog");
			}
		});

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both URIs live only in fields, so they are saved here in case the activity is recreated
		// while the camera or crop activity is in front.
		outState.putParcelable("cameraUri", cameraUri);
		outState.putParcelable("avatarUri", avatarUri);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_ALBUM:
			// The album result is read from the returned Intent. When there is no Intent or no
			// data URI, an error toast is shown and no crop starts.
			if (data == null) {
				Toast.makeText(this, "系统错误", Toast.LENGTH_SHORT).show();
				return;
			}
			Uri uri = data.getData();
			if (uri == null) {
				Toast.makeText(this, "系统错误", Toast.LENGTH_SHORT).show();
				return;
			}
			cropPhoto(uri);
			break;
		case REQUEST_CODE_CAMERA_CAPTURE:
			// Only a completed capture starts the crop.
			if (resultCode != RESULT_OK)
				break;
			cropPhoto(cameraUri);
			break;
		// The crop result is only handled when the crop completed. isEdited is set once the
		// upload starts, not when it succeeds.
		case REQUEST_CODE_AVATAR:
			if (resultCode != RESULT_OK)
				break;
			try {
				// The progress dialog and the uploader are created on the first upload and reused
				// for later ones.
				if (dialog == null) {
					dialog = ProgressDialog.createProgressDialog(this);
					dialog.show();
				}
				if (uploader == null) {
					uploader = new ImageUploader();
					uploader.setOnUploadListener(new PhotoUploadListener(hiNum));
				}
				StringBuilder path = new StringBuilder();
				// The remote path is "/develop/" followed by the username, e.g. user 123 gives
				// "/develop/123".
				path.append("/develop/").append(hiNum);

				// Uploads the cropped file at avatarUri. Any exception here is only printed.
				uploader.uploadAvatar(avatarUri, path.toString(), null);
				isEdited = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private void cropPhoto(Uri uri) {
		try {

			// Uses the implicit crop action. When no activity handles it, the
			// ActivityNotFoundException leads to the unsupported-device toast.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 640);
			intent.putExtra("outputY", 640);
			intent.putExtra("scale", true);
			intent.putExtra("scaleUpIfNeeded", true);
			// Setting return-data to false makes the crop write to the output URI instead of
			// returning the bitmap in the result Intent. The REQUEST_CODE_AVATAR branch then
			// uploads from avatarUri.
			intent.putExtra("return-data", false);
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			// The output file is named after this Intent's hash code, in the cache dir, and is
			// stored in avatarUri before the crop starts.
			avatarUri = Uri.fromFile(new File(cacheDir, intent.hashCode()
					+ ".jpg"));
			intent.putExtra("output", avatarUri);
			startActivityForResult(intent, REQUEST_CODE_AVATAR);

		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "当前设备不支持照片裁剪功能", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shared by btnOk and both top-bar buttons. The result code is set first. The activity opens
	 * AppMainActivity and finishes only once the avatar was saved; otherwise it stays and shows a
	 * prompt.
	 */
	void onBack() {
		if (isEdited) {
			setResult(RESULT_OK);
		}
		if (isDoneAvatar) {
			startActivity(new Intent(AvatarEditAcitvity.this,
					AppMainActivity.class));
			finish();
		} else
			Toast.makeText(AvatarEditAcitvity.this, R.string.please_avatar,
					Toast.LENGTH_SHORT).show();
	}

	private class PhotoUploadListener implements
			ImageUploader.OnImageUploadListener {
		/**
		 * Shadows the outer hiNum with the value passed in when the uploader was first set up.
		 */
		private String hiNum;
		private String avatarPath;

		public PhotoUploadListener(String hiNum) {
			this.hiNum = hiNum;
		}

		/**
		 * Receives the uploaded image URL and sends it to the profile server for this user. The
		 * progress dialog closes when that request answers, with an error or not.
		 */
		@Override
		public void onUploadComplete(String avatarUrl, Bundle parameters) {
			avatarPath = avatarUrl;
			ProfilePacketAccesser.updateAvatar(hiNum, avatarPath,
					new ProfilePacketAccesser.OnUpdateListener() {
						public void onComplete(boolean isError, Bundle data) {
							if (dialog != null)
								dialog.dismiss();
							if (isError) {
								Toast.makeText(AvatarEditAcitvity.this,
										"头像上传失败", Toast.LENGTH_SHORT).show();
								return;
							}
							// When the server reports a coin "addition", a toast shows it as well.
							String coins = data.getString("addition");
							if (coins != null) {
								Toast.makeText(MyApplication.getInstance(),
										"完善个人资料，金币+" + coins,
										Toast.LENGTH_SHORT).show();
							}
							// Shows the URL stored under "prophead" for the current user in the
							// local database, not avatarPath.
							ImageLoader
									.getInstance()
									.displayImage(
											DatabaseUtil
													.getUserInfo(
															UserServ.getUsername())
													.getString("prophead"),
											photo, options);
							avatar = avatarPath;
							Toast.makeText(AvatarEditAcitvity.this,
									"头像修改成功", Toast.LENGTH_SHORT).show();
							isDoneAvatar = true;
						}
					});
		}

		@Override
		public void onUploadFailed(Bundle parameters) {
			// The failure toast is shown only when a progress dialog exists.
			if (dialog != null) {
				dialog.dismiss();
				Toast.makeText(AvatarEditAcitvity.this, "头像上传失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
