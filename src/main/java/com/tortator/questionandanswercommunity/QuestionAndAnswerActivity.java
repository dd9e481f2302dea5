/*
 * Lets the user write a question or, when the intent extra isQuestion is false, an answer to
 * questionId, optionally with one photo, and posts it to the server. Picking a photo first asks
 * for the camera permission, then shows an action sheet that opens GalleryFinal (set up in
 * initGallery); the picker callback appends to list and shows a preview from the LruCache or
 * through ImageLoader. On submit, if a photo is chosen, an ImageFileUploadTask uploads the first
 * one; its listener collects the returned URL into listUp and, once listUp reaches upcount, posts
 * QUESTION_PIC_COMPLETE so that handlerRequestResult calls submit. The server reply comes back
 * through weakRequestHandler as QUESTION_COMPLETE, which either reports a rejected token or
 * returns position and mode to the caller and finishes.
 */
package com.tortator.questionandanswercommunity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.PhotoPreviewActivity;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.app.bean.PermissionRequest;
import com.app.core.MyApplication;
import com.app.core.WeakRequestHandler;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zalterix.moments.Loader.UILImageLoader;
import com.zalterix.moments.activity.BaseHideSoftWareActivity;
import com.zalterix.moments.listener.UILPauseOnScrollListener;
import com.zalterix.moments.upload.ImageFileUploadTask;
import com.zalterix.moments.util.ImageUtil;
import com.zalterix.moments.widget.ActionSheet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 提问or回答
 */
public class QuestionAndAnswerActivity extends BaseHideSoftWareActivity implements
		View.OnClickListener {

	private EditText edtContent;
	private TextView txtCancle, txtTitle, txtSure;
	private ImageView imgPhoto, imgDelete;

	private static final int PERMISSION_CAMERA = 0;

	/**
	 * Photos picked by the user; initGallery hands it to the picker as the selected set, and only
	 * its first entry is uploaded on submit.
	 */
	private ArrayList<PhotoInfo> list;
	/**
	 * Uploaded photos whose path holds the server URL; filled by the upload listener under a lock
	 * on this list and read by getListUpImages.
	 */
	private ArrayList<PhotoInfo> listUp;
	/**
	 * Picker multi-select limit, applied in initGallery.
	 */
	private static int SELECT_MAXSIZE = 1;
	private final int REQUEST_CODE_CAMERA = 1000;
	private final int REQUEST_CODE_GALLERY = 1001;

	private final static int QUESTION_COMPLETE = 1;// 提交回答/提问完成
	private final static int QUESTION_PIC_COMPLETE = 2;// 图片上传完成

	private boolean isQuestion;
	/**
	 * Answer-mode values read from the intent; questionId goes into the answer request and
	 * position is echoed back in the result intent.
	 */
	private int questionId = 0;// 问题ID
	private int answerCount = 0;// 答案数量
	private int position;// 问题位置

	private DisplayImageOptions options;// DisplayImageOptions是用于设置图片显示的类

	/**
	 * BitmapWorkerTasks in flight; each removes itself in onPostExecute.
	 */
	private Set<BitmapWorkerTask> taskCollection;
	/**
	 * Decoded bitmaps keyed by file path; capacity is counted in bytes.
	 */
	private LruCache<String, Bitmap> mMemoryCache;

	/**
	 * Hides Activity.RESULT_OK (-1) inside this class, so a caller has to compare against
	 * QuestionAndAnswerActivity.RESULT_OK.
	 */
	public static final int RESULT_OK = 10004;// 完成提问/回答

	@Override
	protected void handlerRequestResult(Message msg) {
		super.handlerRequestResult(msg);
		switch (msg.what) {
		// Posted by the submit click with obj 2, which opens the submitting dialog; any other obj
		// value does nothing here.
		case 100:
			int layer = (Integer) msg.obj;
			if (layer == 2) {
				RequestUtil.showDialog(this, "正在提交...");
			}
			break;
		// Posted once every upload started by the current submit has returned a URL; the text is
		// sent only then, carrying the URLs from listUp.
		case QUESTION_PIC_COMPLETE:
			submit(QUESTION_COMPLETE);
			break;
		case QUESTION_COMPLETE:
			Bundle datas = msg.getData();
			// The parse listener sets tokenValid to true only when the server answered tokenValid
			// "0", so true means the token was rejected: the user is told and the screen stays
			// open.
			boolean isTokenValid = datas.getBoolean("tokenValid", false);
			if (isTokenValid) {
				String state = datas.getString("state", "Token 失效，请重新登录");
				Toast.makeText(this, state, Toast.LENGTH_SHORT).show();
				MyApplication.getInstance().tokenValid();
				return;
			}
			// Success path: hand position and mode back to the launching screen and close.
			Intent it = new Intent();
			it.putExtra("position", position);
			it.putExtra("isQuestion", isQuestion);
			setResult(RESULT_OK, it);
			finish();
			break;
		}

	}

	/**
	 * Carries request results and upload progress messages back to this activity.
	 */
	private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qa_activity_ask_question);

		// DisplayImageOptions是用于设置图片显示的类
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.ic_gf_default_photo)
				.showImageForEmptyUri(R.drawable.ic_gf_default_photo)
				.showImageOnLoading(R.drawable.ic_gf_default_photo)
				.considerExifParams(true).build();

		taskCollection = new HashSet<BitmapWorkerTask>();

		// maxMemory() returns a long; clamping it to Integer.MAX_VALUE before the cast keeps the
		// int from wrapping. Example: a 256 MB limit gives a 64 MB cache.
		int maxMemory = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);// 获取最大的运行内存
		int cacheSize = maxMemory / 4;// 给LruCache分配1/4的内存

		// sizeOf returns bytes, so the capacity above is a byte count; a 1000x1000 ARGB_8888
		// bitmap counts as 4,000,000.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};

		initView();
	}

	public void initView() {

		edtContent = (EditText) findViewById(R.id.edt_content);
		txtCancle = (TextView) findViewById(R.id.txt_cancle);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtSure = (TextView) findViewById(R.id.txt_sure);
		imgPhoto = (ImageView) findViewById(R.id.img_photo);
		imgDelete = (ImageView) findViewById(R.id.img_delete);

		imgPhoto.setOnClickListener(this);
		imgDelete.setOnClickListener(this);
		txtCancle.setOnClickListener(this);
		txtSure.setOnClickListener(this);
		txtCancle.getPaint().setFakeBoldText(true);
		txtTitle.getPaint().setFakeBoldText(true);
		txtSure.getPaint().setFakeBoldText(true);

		list = new ArrayList<PhotoInfo>();
		listUp = new ArrayList<PhotoInfo>();
		taskCollectionUpload = new HashSet<ImageFileUploadTask>();

		// getExtras() is dereferenced directly, so the launching intent has to carry extras with
		// isQuestion, plus questionId, answerCount and position in answer mode; a missing int
		// reads as 0.
		if (getIntent() != null) {

			isQuestion = getIntent().getExtras().getBoolean("isQuestion");

			if (isQuestion)
				txtTitle.setText("提问");
			else {
				txtTitle.setText("回答");
				edtContent.setHint("请写下您的回答");
				questionId = getIntent().getExtras().getInt("questionId");
				answerCount = getIntent().getExtras().getInt("answerCount");
				position = getIntent().getExtras().getInt("position");
			}
		}

	}

	/**
	 * Number of uploads started by the current submit; the upload listener compares listUp's size
	 * against it.
	 */
	private int upcount;// 需要上传的数量

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.txt_cancle:
			finish();
			return;
		case R.id.txt_sure:

			// Checks the raw text; submit trims it later.
			if (edtContent.getText().toString().equals("")) {
				Toast.makeText(QuestionAndAnswerActivity.this, "您所填内容为空，无法提交",
						Toast.LENGTH_SHORT).show();
			} else {

				// Resets the per-submit state so a retry does not count URLs or tasks from an
				// earlier attempt.
				upcount = 0;
				listUp.clear();
				taskCollectionUpload.clear();
				if (list.size() == 0) {// 无图片可以上传
					submit(QUESTION_COMPLETE);
				} else {
					// Only the first photo is uploaded, in line with SELECT_MAXSIZE being 1; the
					// listener id "0" becomes the uploaded PhotoInfo's id.
					if (list.get(0).getPhotoPath() != null) {
						upcount++;
						ImageFileUploadTask detailUploadTask = new ImageFileUploadTask();
						detailUploadTask
								.setOnUploadListener(new OnImageUploadListenerImp("0"));

						detailUploadTask.execute(list.get(0).getPhotoPath(),
								"path");
						taskCollectionUpload.add(detailUploadTask);
					}

				}

				// Sent on both branches, so the submitting dialog opens whether or not a photo is
				// being uploaded.
				Message msg = new Message();
				msg.what = 100;
				msg.obj = 2;
				weakRequestHandler.sendMessage(msg);
			}

			return;
		case R.id.img_photo:

			// With no photo, a tap starts picking one; with a photo, it opens the library's
			// preview screen at index 0.
			if (list.size() == 0)
				beforeChoosePicture();
			else {
				Intent it = new Intent(this, PhotoPreviewActivity.class);
				ArrayList<PhotoInfo> listedit = new ArrayList<PhotoInfo>();
				for (int i = 0; i < list.size(); i++) {
					listedit.add(list.get(0));
				}
				it.putExtra("photo_list", listedit);
				it.putExtra("photo_current", 0);
				startActivity(it);
			}

			return;
		case R.id.img_delete:
			// Clears only the selection; listUp is reset at the next submit.
			list.clear();
			imgDelete.setVisibility(View.INVISIBLE);
			imgPhoto.setImageResource(R.drawable.en_img_photo);

			break;
		}
	}

	/**
	 * Wraps the CAMERA permission in a PermissionRequest. When granted, it shows the action sheet,
	 * so the album choice is gated on the camera permission too. When denied, it shows a toast.
	 * The denied dialog's confirm action asks again with the same request code, and the
	 * no-longer-ask dialog tells the user where to enable the permission.
	 */
	private void beforeChoosePicture() {
		final PermissionRequest cameraRequest = new PermissionRequest(
				PERMISSION_CAMERA, Manifest.permission.CAMERA, new Runnable() {
					@Override
					public void run() {
						showActionSheet();
					}
				}, new Runnable() {
					@Override
					public void run() {
						Toast.makeText(QuestionAndAnswerActivity.this,
								"因为无法获取摄像机的权限，操作无法正常进行", Toast.LENGTH_SHORT)
								.show();
					}
				});
		cameraRequest
				.configDeniedDialog(
						this,
						"权限提醒",
						"为了使用摄像机拍照，我们需要通过您的许可",
						null,
						new Runnable() {
							@Override
							public void run() {

								ActivityCompat.requestPermissions(
										QuestionAndAnswerActivity.this,
										new String[] { cameraRequest
												.getPermission() },
										cameraRequest.getRequestCode());
							}
						});
		cameraRequest
				.configNoLongerAskDialog(
						this,
						"权限提醒",
						"因为无法获取摄像机的权限，操作无法正常进行，请开启摄像机权限后再进行操作\n\n设置路径：系统设置-优学通-权限",
						null);
		requestPermission(cameraRequest);
	}

	/**
	 * 取消图片上传任务
	 */
	public void cancelAllTasks() {
		if (taskCollectionUpload != null) {
			for (ImageFileUploadTask task : taskCollectionUpload) {
				task.cancel(false);
			}
		}

	}

	/**
	 * 提交回答/提问
	 * 
	 */
	public void submit(int flag) {

		// 转义反斜杠和单引号，避免破坏单引号包裹的参数
		String content = edtContent.getText().toString().trim()
				.replace("\\", "\\\\").replace("'", "\\'");
		if (isQuestion) {

			// Single-quoted parameter text built by concatenation; pictures is the
			// semicolon-joined list from getListUpImages, empty when no photo was uploaded.
			String params_USE_add = "{'operatorId':'"
					+ RequestUtil.getRoleId()
					+ "','operatorType':'"
					+ RequestUtil.getRoleType()
					+ "','content':'"
					+ content
					+ "','pictures':'"
					+ getListUpImages() + "'}";

			// Builds the Bundle that the QUESTION_COMPLETE case reads; an empty Bundle means
			// success.
			RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
				@Override
				public Bundle onParse(JSONObject jsonObj) throws Exception {
					Bundle bundle = new Bundle();
					if (jsonObj.has("tokenValid")) {
						String tokenValid = jsonObj.getString("tokenValid");
						if ("0".equals(tokenValid)) {
							bundle.putBoolean("tokenValid", true);
							if (jsonObj.has("state")) {
								String state = jsonObj.getString("state");
								bundle.putString("state", state);
							}
						}
					}
					return bundle;
				}
			};
			String route_add = "ttl/ask/question/add";

			// Request identity is the role's mobile number and the app token, joined by "_".
			String roleString = RequestUtil.getRoleMobile(MyApplication
					.getInstance())
					+ "_"
					+ MyApplication.getInstance().getToken();

			RequestUtil.getRequestDataWithToken(weakRequestHandler, route_add,
					params_USE_add, "2_0_0", roleString, flag, listener);
		} else {

			// Same shape as the question request, plus questionId, and the image field key here is
			// 'picture'.
			String params_USE_add = "{'operatorId':'"
					+ RequestUtil.getRoleId()
					+ "','operatorType':'"
					+ RequestUtil.getRoleType()
					+ "','questionId':'"
					+ questionId
					+ "','content':'"
					+ content
					+ "','picture':'"
					+ getListUpImages() + "'}";

			RequestUtil.ParseJsonInterfaceListener listener = new RequestUtil.ParseJsonInterfaceListener() {
				@Override
				public Bundle onParse(JSONObject jsonObj) throws Exception {
					Bundle bundle = new Bundle();
					if (jsonObj.has("tokenValid")) {
						String tokenValid = jsonObj.getString("tokenValid");
						if ("0".equals(tokenValid)) {
							bundle.putBoolean("tokenValid", true);
							if (jsonObj.has("state")) {
								String state = jsonObj.getString("state");
								bundle.putString("state", state);
							}
						}
					}
					return bundle;
				}
			};
			String route_add = "ttl/ask/answer/add";

			String roleString = RequestUtil.getRoleMobile(MyApplication
					.getInstance())
					+ "_"
					+ MyApplication.getInstance().getToken();
			RequestUtil.getRequestDataWithToken(weakRequestHandler, route_add,
					params_USE_add, "2_0_0", roleString, flag, listener);
		}
	}

	private String getListUpImages() {
		String pics = "";
		for (int i = 0; i < listUp.size(); i++) {
			String uploadPic = listUp.get(i).getPhotoPath();
			if (uploadPic.contains("=")) {
				uploadPic = uploadPic.substring(uploadPic.lastIndexOf("=") + 1);
			}
			pics = pics + uploadPic + ";";
		}
		if (pics.length() != 0)
			pics = pics.substring(0, pics.length() - 1);
		return pics;

	}

	/**
	 * Receives picker results for both the album and the camera. addBitmapsCache runs before the
	 * new results are appended, so it starts caching only photos already in list.
	 */
	final GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
		public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
			addBitmapsCache();

			if (resultList != null) {
				list.addAll(resultList);

				String path = resultList.get(0).getPhotoPath();

				if (getBitmapFromMemoryCache(path) == null)
					ImageLoader.getInstance().displayImage("file://" + path,
							imgPhoto, options);
				else
					imgPhoto.setImageBitmap(getBitmapFromMemoryCache(path));

				imgDelete.setVisibility(View.VISIBLE);
			}
		}

		public void onHanlderFailure(int requestCode, String errorMsg) {
			Toast.makeText(QuestionAndAnswerActivity.this, errorMsg,
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * initGallery has to run first because both buttons read GalleryFinal.getCoreConfig(); index 0
	 * opens the album and index 1 opens the camera.
	 */
	private void showActionSheet() {

		initGallery();
		setTheme(R.style.ActionSheetStyleiOS7);
		ActionSheet.createBuilder(this, getFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("打开相册", "拍照")
				.setBackgroundSelector(R.drawable.ms_btn_message_selector)
				.setIsShowCancel(false).setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {

					public void onOtherButtonClick(ActionSheet actionSheet,
							int index) {

						switch (index) {
						case 0:
							GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY,
									GalleryFinal.getCoreConfig()
											.getFunctionConfig(),
									mOnHanlderResultCallback);
							break;
						case 1:
							GalleryFinal.openCamera(REQUEST_CODE_CAMERA,
									GalleryFinal.getCoreConfig()
											.getFunctionConfig(),
									mOnHanlderResultCallback);
							break;
						}
					}

					public void onDismiss(ActionSheet actionSheet,
							boolean isCancel) {
					}

				}).show();
	}

	// 对GalleryFinal做一些配置
	private void initGallery() {

		ThemeConfig theme = ThemeConfig.GRAY;
		new ThemeConfig.Builder().build();

		// Built each time the sheet opens, so the current list is passed as the selection.
		FunctionConfig.Builder functionBuilder = new FunctionConfig.Builder();
		functionBuilder.setEnableCamera(false); // 禁止拍照功能
		functionBuilder.setEnableEdit(false); // 禁止编辑功能
		functionBuilder.setEnableCrop(true); // 开启裁剪功能
		functionBuilder.setEnableRotate(true); // 开启旋转功能
		functionBuilder.setCropSquare(true); // 裁剪正方形
		functionBuilder.setEnablePreview(true); // 开启预览功能
		functionBuilder.setMutiSelectMaxSize(SELECT_MAXSIZE); // 配置多选数量 1
		functionBuilder.setSelected((ArrayList<PhotoInfo>) list);// 添加过滤集合

		FunctionConfig functionConfig = functionBuilder.build();
		UILImageLoader imageLoader = new UILImageLoader();

		UILPauseOnScrollListener pauseOnScrollListener = new UILPauseOnScrollListener(
				false, true);

		CoreConfig coreConfig = new CoreConfig.Builder(this, imageLoader, theme)
				.setFunctionConfig(functionConfig)
				.setPauseOnScrollListener(pauseOnScrollListener)
				.setNoAnimcation(false).build();

		// GalleryFinal and ImageLoader are re-initialised every time the sheet is shown.
		GalleryFinal.init(coreConfig);
		initImageLoader(this);
	}

	// 配置ImageLoader
	@SuppressWarnings("deprecation")
	private void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context);
		// Loader threads run below normal priority so that decoding competes less with the UI
		// thread.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		// 50 * 1024 * 1024 = 52,428,800 bytes of disk cache.
		config.diskCacheSize(50 * 1024 * 1024); // 缓存图片50M
		// LIFO means the most recently requested images load first.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs(); // Remove for release app
		ImageLoader.getInstance().init(config.build());
	}

	/**
	 * 异步加载相册图片
	 * 
	 */
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

		private String imageUrl;

		public BitmapWorkerTask() {

		}

		@Override
		protected Bitmap doInBackground(String... params) {
			imageUrl = params[0];

			Bitmap bitmap = ImageUtil.getCameraBitmap(imageUrl);

			if (bitmap != null)
				addBitmapToMemoryCache(params[0], bitmap);

			return getBitmapFromMemoryCache(imageUrl);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);

			// onPostExecute runs on the UI thread, so taskCollection is only modified there and in
			// addBitmapsCache.
			taskCollection.remove(this);
		}
	}

	/**
	 * 将一张图片放到缓存中
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Keeps the first bitmap stored for a key and ignores later puts. It is called from
		// BitmapWorkerTask's background thread, and LruCache's methods are synchronized.
		if (getBitmapFromMemoryCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	/**
	 * 异步加载图片添加到缓存
	 * 
	 */
	private void addBitmapsCache() {
		// Starts one BitmapWorkerTask for each listed path not already cached; errors from
		// starting a task are only printed.
		try {

			for (int i = 0; i < list.size(); i++) {
				String path = list.get(i).getPhotoPath();

				if (getBitmapFromMemoryCache(path) == null) {
					BitmapWorkerTask task = new BitmapWorkerTask();

					taskCollection.add(task);
					task.execute(path);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * 从缓存中获取一张图片
	 */
	public Bitmap getBitmapFromMemoryCache(String key) {
		return mMemoryCache.get(key);
	}

	@Override
	protected void onDestroy() {
		// On destroy, drops the bitmap cache and cancels any uploads still running.
		super.onDestroy();
		clearLruCache();
		cancelAllTasks();
	}

	/**
	 * 清空缓存
	 */
	public void clearLruCache() {
		if (mMemoryCache != null)
			mMemoryCache = null;
	}

	/**
	 * Uploads started by the current submit; cleared at each submit and cancelled on failure or
	 * destroy.
	 */
	private Set<ImageFileUploadTask> taskCollectionUpload;

	/**
	 * The id is parsed with Integer.valueOf, so it has to be a numeric string.
	 */
	private class OnImageUploadListenerImp implements
			ImageFileUploadTask.onImageFileUploadListener {
		String id;

		OnImageUploadListenerImp(String id) {
			this.id = id;
		}

		@Override
		public void onUploadComplete(String url) {
			// A null URL is handled as a failed upload, so the text is not submitted.
			if (url == null) {
				onUploadFailed();
				return;
			}
			// The lock makes the add and the size check happen together, so with several uploads
			// only one completion sees size == upcount; with upcount 1, the first URL triggers the
			// submit.
			synchronized (listUp) {

				PhotoInfo photoInfo = new PhotoInfo();
				photoInfo.setPhotoId(Integer.valueOf(id));
				photoInfo.setPhotoPath(url);

				listUp.add(photoInfo);
				Log.e("url", url);

				if (listUp.size() == upcount)
					weakRequestHandler.sendEmptyMessage(QUESTION_PIC_COMPLETE);
			}
		}

		@Override
		public void onUploadFailed() {
			// Cancels the other uploads and posts messages 200 and 600, which this class's switch
			// does not handle; only the superclass handler sees them.
			cancelAllTasks();
			weakRequestHandler.sendEmptyMessage(200);
			weakRequestHandler.sendEmptyMessage(600);
		}

		@Override
		public void transferred(int progress) {
		}
	}

}
