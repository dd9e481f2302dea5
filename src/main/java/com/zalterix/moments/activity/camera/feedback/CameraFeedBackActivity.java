/*
 * Collects camera feedback (text, an optional phone number and at most one photo) and submits it
 * as a JSON request. onSendSubmit validates the input and posts message 100 to show a progress
 * dialog. With no photo it goes straight to the outside-IP lookup; otherwise upLoadImage starts
 * one ImageFileUploadTask per photo, and OnImageUploadListenerImp records each result in listUp.
 * When every upload has reported, handlerRequestResult asks NetWorkUtil for the outside IP, and
 * its FUN_GET_OUT_IP reply triggers sendFeedBack, whose SUBMIT_COMPLETE reply switches the screen
 * to the success view. isPublishing spans the whole chain and blocks a second submit until a
 * result or failure message clears it.
 */
package com.zalterix.moments.activity.camera.feedback;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.PhotoPreviewActivity;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.toolsfinal.StringUtils;

import com.app.bean.PermissionRequest;
import com.app.core.MyApplication;
import com.app.core.RoleServ;
import com.app.core.WeakRequestHandler;
import com.app.util.PhoneCheckUtil;
import com.app.widget.TopNavigationBar;
import com.gartatra.util.Constant;
import com.gartatra.util.GetVersionTools;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zalterix.moments.Loader.UILImageLoader;
import com.zalterix.moments.activity.BaseHideSoftWareActivity;
import com.zalterix.moments.activity.notice.NoticeTeaRoleActivity;
import com.zalterix.moments.listener.UILPauseOnScrollListener;
import com.zalterix.moments.upload.ImageFileUploadTask;
import com.zalterix.moments.util.ImageUtil;
import com.zalterix.moments.util.MaterialResultDialogUtil;
import com.zalterix.moments.util.NetWorkUtil;
import com.zalterix.moments.widget.ActionSheet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 摄像头反馈界面
 */
public class CameraFeedBackActivity extends BaseHideSoftWareActivity implements View.OnClickListener {

    /**
     * Result message for the feedback request; sendFeedBack is called with requestType 1, the same
     * value, so the reply is expected under this case.
     */
    private final int SUBMIT_COMPLETE = 1; // 提交完成
    private static final int PUBLISH_PIC_COMPLETE = 4;    // 发布图片完成，准备调用后台接口send
    private static final int PUBLISH_FAIL_COMPLETE = 6;    // 发布失败，
    private static final int PERMISSION_RECORD_AUDIO = 1;//录音
    /**
     * Request code handed to PermissionRequest and ActivityCompat.requestPermissions in
     * startTakePhoto.
     */
    private static final int PERMISSION_CAMERA = 3;//拍照
    /**
     * Message code given to NetWorkUtil.getNetIp; the reply carries the address in its Bundle
     * under "ip".
     */
    private static final int FUN_GET_OUT_IP = 7;// 获取外网IP

    /**
     * Read from the "cameraId" extra, defaulting to 0, and sent as a quoted string in the JSON.
     */
    private int cameraId;
    private String sn;
    /**
     * 上传文件flag
     */
    private int upFile = 0;
    /**
     * Size of list captured at submit time; PUBLISH_PIC_COMPLETE only continues when upFile has
     * reached this value.
     */
    private int upCountAll=0;
    /**
     * Read from the "speed" extra and sent unchanged as downloadSpeed; a missing extra leaves it
     * null.
     */
    private String downSpeed; // 下载速度
    /**
     * Stays empty until the FUN_GET_OUT_IP reply fills it, and is then copied into the "ip" field.
     */
    private String outIp="";// 外网ip
    /**
     * Set by onSendSubmit and sendFeedBack, cleared by the failure cases, 300, 600 and a non-token
     * SUBMIT_COMPLETE; while it is true, submit only shows a toast.
     */
    private boolean isPublishing;//是否正在发布

    private EditText editText; // 内容
    private EditText editPhone; //联系电话
    private ImageView imgPhoto;
    private ImageView imgDelete;
    TopNavigationBar topBar;
    private ImageView imgCancel;
    private RelativeLayout rlSuccess;
    private TextView txtFeedback;

    /**
     * 设置图片最多选择图片张数
     */
    private static int SELECT_MAXSIZE = 1;

    /**
     * Photos picked through GalleryFinal; it is also passed back to the gallery as the preselected
     * set and emptied by the delete button.
     */
    private ArrayList<PhotoInfo> list;
    /**
     * One PhotoInfo per successful upload, whose id is the photo's index in list and whose path is
     * the server's reply string.
     */
    private ArrayList<PhotoInfo> listUp;
    /**
     * Upload tasks from the current submit, kept so cancelAllTasks can cancel the rest after a
     * failure or in onDestroy.
     */
    private Set<ImageFileUploadTask> taskCollectionUpload;//上传文件集合
    /**
     * Number of uploads started by upLoadImage; entries with a null path are not counted.
     */
    private int upcount;//上传文件数量

    private final int REQUEST_CODE_GALLERY = 1001;
    private final int REQUEST_CODE_CAMERA = 1000;
    /**
     * Decoded bitmaps keyed by local photo path; its budget is in bytes (see initData).
     */
    private LruCache<String, Bitmap> mMemoryCache;
    private Set<BitmapWorkerTask> taskCollection;

    //UIL
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.ic_gf_default_photo)
            .showImageForEmptyUri(R.drawable.ic_gf_default_photo)
            .showImageOnLoading(R.drawable.ic_gf_default_photo)
            .considerExifParams(true)
            .build();

    /**
     * One callback serves both the gallery and the camera; results are appended to list and only
     * the first one is shown in imgPhoto.
     */
    final GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // Starts background decoding for paths already in list; the new results are appended
            // after this call, so they are not part of this pass.
            addBitmapsCache();
            if (resultList != null) {

                list.addAll(resultList);
                // resultList is indexed without a size check, so an empty non-null list would
                // throw here.
                String path = resultList.get(0).getPhotoPath();
                // The "file://" prefix makes the local path a URI that ImageLoader can read. If the
                // format is not an image, the photo has still already been added to list.
                if (ImageUtil.isImageFile("file://" + path)) {
                    // A cached bitmap is shown directly; otherwise ImageLoader loads the file
                    // asynchronously, with the default photo shown while loading or on failure.
                    if (getBitmapFromMemoryCache(path) == null) {
                        ImageLoader.getInstance().displayImage("file://" + path, imgPhoto, options);

                    } else {
                        imgPhoto.setImageBitmap(getBitmapFromMemoryCache(path));
                    }

                    imgDelete.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(CameraFeedBackActivity.this, "图片格式不正确", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(CameraFeedBackActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    // 此Handler为弱引用handler，防止内存泄露
    WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);


    /**
     * 本地文件上传监听器
     *
     */

    private class OnImageUploadListenerImp implements ImageFileUploadTask.onImageFileUploadListener {
        /**
         * Index of the photo in list, passed as a string by upLoadImage and parsed back to an int
         * for the recorded PhotoInfo.
         */
        String id;

        OnImageUploadListenerImp(String id) {
            this.id = id;
        }

        @Override
        public void onUploadComplete(String data) {
            // A null reply counts as failure: the other uploads are cancelled and
            // PUBLISH_FAIL_COMPLETE dismisses the dialog and clears isPublishing.
            if (data == null) {
                cancelAllTasks();
                weakRequestHandler.sendEmptyMessage(PUBLISH_FAIL_COMPLETE);
                return;
            }

            // Locks listUp so that the add, the upFile increment and the completion check happen
            // together for each finished upload.
            synchronized (listUp) {

                PhotoInfo pInfo = new PhotoInfo();
                pInfo.setPhotoId(Integer.valueOf(id));
                // The stored path is the server's reply, not a local file; getListUpImages later
                // keeps only the part after its last '='.
                pInfo.setPhotoPath(data);

                listUp.add(pInfo);
                Log.e("url", data);

                // Counts successful uploads; the handler compares it with upCountAll before it
                // goes on to the IP lookup.
                upFile++;

                // Publishing starts only when every upload that was started has reported back.
                // upcount counts only list entries with a non-null path, so a null path does not
                // stall the count. A null result fails the publish before this point.
                if (listUp.size() == upcount) {

                    weakRequestHandler.sendEmptyMessage(PUBLISH_PIC_COMPLETE);
                }
            }
        }

        @Override
        public void transferred(int progress) {
        }

        @Override
        public void onUploadFailed() {
            // Cancels the remaining uploads; the 600 case then clears isPublishing and shows the
            // network error toast.
            cancelAllTasks();
            weakRequestHandler.sendEmptyMessage(200);
            weakRequestHandler.sendEmptyMessage(600);
        }
    }

    /**
     * Decodes a photo path on a background thread only to fill mMemoryCache; the result is not
     * shown, and onPostExecute just drops the task from taskCollection.
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private String imageUrl;

        @Override
        protected Bitmap doInBackground(String... params) {

            imageUrl = params[0];

            // A null bitmap is not cached, so the lookup below returns either an entry another
            // task already stored or null.
            Bitmap bitmap = ImageUtil.getCameraBitmap(imageUrl);

            if (bitmap != null) {
                addBitmapToMemoryCache(params[0], bitmap);
            }

            return getBitmapFromMemoryCache(imageUrl);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            taskCollection.remove(this);

        }
    }

    @Override
    protected void handlerRequestResult(Message msg) {
        // The base class sees every message first; the switch then handles this screen's codes.
        super.handlerRequestResult(msg);

        switch (msg.what) {

            case PUBLISH_PIC_COMPLETE://文件上传完成
                // Example: one photo gives upCountAll 1; its upload sets upFile to 1 and
                // listUp.size() to 1, equal to upcount, so PUBLISH_PIC_COMPLETE arrives and this
                // check passes.
                if (upFile == upCountAll) {
                    getOUT_IP();
                }
                break;
            case PUBLISH_FAIL_COMPLETE://文件上传失败

                // Dismisses the dialog that case 100 opened.
                RequestUtil.disDialog();
                isPublishing = false;
                Toast.makeText(CameraFeedBackActivity.this, "服务器出错或网络异常", Toast.LENGTH_SHORT).show();
                break;
            case FUN_GET_OUT_IP:
                Bundle b = msg.getData();
                outIp = b.getString("ip");

                Log.e("CameraFeed-outIp", outIp);
                // Only now does outIp hold a value, so the feedback is sent after the IP lookup
                // and not before it.
                sendFeedBack(1);

                break;
            // Clears isPublishing and reports a server error.
            case 300:
                isPublishing = false;
                Toast.makeText(CameraFeedBackActivity.this, "服务器出错", Toast.LENGTH_SHORT).show();
                break;
            case SUBMIT_COMPLETE:

                Bundle data = msg.getData();

                // When the reply flags the token, a message is shown (the server's "state" text or
                // a fallback), MyApplication.tokenValid is called, and isPublishing stays true.
                if (data.getBoolean("tokenValid", false) == true) {
                    Toast.makeText(CameraFeedBackActivity.this, data.getString("state", "Token 失效，请重新登录"), Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().tokenValid();
                    break;
                }

                isPublishing = false;

                // "1" is written by the pI parser in sendFeedBack only when the server's result
                // field equals "success".
                if ("1".equals(data.getString("result"))) {

                    // Success swaps the form, photo and navigation buttons for the success panel,
                    // whose cancel image closes the screen.
                    rlSuccess.setVisibility(View.VISIBLE);
                    txtFeedback.setVisibility(View.VISIBLE);
                    imgCancel.setVisibility(View.VISIBLE);

                    editText.setVisibility(View.GONE);
                    editPhone.setVisibility(View.GONE);

                    topBar.getTitleTextView().setVisibility(View.GONE);
                    topBar.getRightButton().setVisibility(View.GONE);
                    topBar.getLeftButton().setVisibility(View.GONE);
                    imgPhoto.setVisibility(View.GONE);
                    imgDelete.setVisibility(View.GONE);

                    // Resets inputs and upload state so that nothing from this submit is left
                    // behind.
                    clearFeedbackResult();
                } else {
                    MaterialResultDialogUtil.showDialog(CameraFeedBackActivity.this, "提交失败", "确定");
                }

                break;

            case 600:
                isPublishing = false;

                Toast.makeText(CameraFeedBackActivity.this, "服务器出错或网络异常", Toast.LENGTH_SHORT).show();
                break;
            // Posted by onSendSubmit with obj 4; obj is unboxed to an int, so another sender must
            // also supply an Integer.
            case 100:
                int flag = (int) msg.obj;
                if (flag == 4) {
                    RequestUtil.showDialog(CameraFeedBackActivity.this, "正在提交...");
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nj_activity_camera_feed_back);

        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right navigation button is the only way to submit.
        topBar.getRightButton().setText("提交");
        topBar.getRightButton().setVisibility(View.VISIBLE);
        topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendSubmit();
            }
        });
        // initView must run before any click can reach the views, and initData creates the
        // collections that the callbacks and onSendSubmit use.
        initView();
        initData();
    }

    private void initView() {
        imgPhoto = (ImageView) findViewById(R.id.img_photo);
        imgDelete = (ImageView) findViewById(R.id.img_delete);
        imgPhoto.setOnClickListener(this);
        imgDelete.setOnClickListener(this);

        rlSuccess = (RelativeLayout) findViewById(R.id.rl_success);
        txtFeedback = (TextView) findViewById(R.id.txt_feed_back_left);
        imgCancel = (ImageView) findViewById(R.id.img_cancel);
        editText = (EditText) findViewById(R.id.edt_feed_back);
        editPhone = (EditText) findViewById(R.id.edt_phone);
        // setMaxEms limits the field's width in ems, not the number of characters.
        editText.setMaxEms(180);

        // The success views start hidden and are only shown by a successful SUBMIT_COMPLETE.
        rlSuccess.setVisibility(View.GONE);
        txtFeedback.setVisibility(View.GONE);
        imgCancel.setVisibility(View.GONE);

        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });
    }


    private void initData() {

        Intent intent = getIntent();
        // A missing "sn" extra leaves sn null; sendFeedBack replaces a blank value with "" before
        // building the JSON.
        cameraId = intent.getIntExtra("cameraId", 0);
        sn = intent.getStringExtra("sn");
        downSpeed = intent.getStringExtra("speed");

        Log.e("camerafeedback", "cameraid" + cameraId + "sn" + sn);
        taskCollectionUpload = new HashSet<ImageFileUploadTask>();
        taskCollection = new HashSet<BitmapWorkerTask>();
        // 获取应用程序最大可用内存
        int maxMemory = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
        // The heap limit is capped at Integer.MAX_VALUE before the cast; a 256 MiB heap gives a
        // cache of 64 MiB.
        int cacheSize = maxMemory / 4;
        // sizeOf returns byte counts, so the limit above is measured in bytes and not in number of
        // bitmaps.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // 重写此方法来衡量每张图片的大小，默认返回图片数量。
                return bitmap.getByteCount();
            }
        };

        list = new ArrayList<>();
        listUp = new ArrayList<>();
    }

    /**
     * Becomes upCountAll; this includes entries with a null path that upLoadImage skips.
     */
    private int getAllCount() {
        return list.size();
    }

    // 上传图片
    private void upLoadImage() {
        // With an empty list nothing is started and upcount keeps its last value.
        if (list.size() > 0) {
            // Each submit resets the count, the results and the task set before starting new
            // uploads.
            upcount = 0;
            listUp.clear();
            taskCollectionUpload.clear();

            int size = list.size();

            for (int i = 0; i < size; i++) {

                if (list.get(i).getPhotoPath() != null) {
                    upcount++;

                    ImageFileUploadTask uploadTask = new ImageFileUploadTask();
                    // The loop index becomes the listener's id, so each result can be matched to
                    // its position in list.
                    uploadTask.setOnUploadListener(new OnImageUploadListenerImp(i + ""));
                    // Passes the local path and the literal "path" as the task's arguments.
                    uploadTask.execute(list.get(i).getPhotoPath(), "path");
                    taskCollectionUpload.add(uploadTask);

                }
            }
        }
    }

    /**
     * 获取外网ip
     */
    private void getOUT_IP() {

        // The lookup replies through weakRequestHandler under FUN_GET_OUT_IP, which continues the
        // submit in handlerRequestResult.
        NetWorkUtil.getNetIp(weakRequestHandler, FUN_GET_OUT_IP);

    }

    /**
     * 发送json界面
     */

    private void sendFeedBack(int requestType) {

        isPublishing = true;

        String mPhone = editPhone.getText().toString().trim();
        String mcontent = editText.getText().toString().trim();

        if (StringUtils.isBlank(mPhone)) {
            mPhone = "";
        }

        // Apostrophes become an HTML entity and newlines are dropped; backslashes are then doubled
        // before quotes are escaped, so a"b becomes a\"b and the added backslash is not doubled
        // again.
        mcontent = mcontent.replace("'", "&#39;").replace("\n", "");
        // 转义反斜杠和双引号，保证拼接出的JSON合法
        mcontent = mcontent.replace("\\", "\\\\").replace("\"", "\\\"");

        String version; // app版本号

        // A failed version lookup sends an empty version instead of stopping the submit.
        try {
            version = GetVersionTools.getAppVersionName(CameraFeedBackActivity.this);
        } catch (Exception e1) {
            e1.printStackTrace();
            version = "";
        }

        String os = "2"; // 系统：android  2
        String osVersion = Build.VERSION.RELEASE;  // 系统版本号
        String model = android.os.Build.MODEL; // 手机型号
        String netType = NetWorkUtil.getCurrentNetTypeForNum(CameraFeedBackActivity.this); // 网络类型
        String ip = outIp; // 外网ip
        // Pings a fixed host and sends the address it reports as cdnIp.
        String cdnIp = NetWorkUtil.pingGetIp(1, "bs-play.edu.uvod.cn"); //就近ip

        // Semicolon-joined URLs of the uploaded photos, or "" when there are none.
        String imgString = getListUpImages();

        if (StringUtils.isBlank(sn)) {
            sn = "";
        }

        // Built by concatenation: only content is escaped, and createType, os and netType are
        // written unquoted, so they must already be numeric text.
        String parmString = "{\"cameraId\":\"" + cameraId + "\",\"sn\":\"" + sn
                + "\",\"content\":\"" + mcontent + "\",\"createId\":\"" + RequestUtil.getRoleId()
                + "\",\"createName\":\"" + RoleServ.getInstance().getYxt().getRoleName()
                + "\",\"createType\":" + RequestUtil.getRoleType() + ",\"mobile\":\"" + mPhone
                + "\",\"version\":\"" + version + "\",\"os\":" + os + ",\"osVersion\":\"" + osVersion + "\",\"model\":\"" + model
                + "\",\"netType\":" + netType + ",\"ip\":\"" + ip + "\",\"cdnIp\":\"" + cdnIp
                + "\",\"downloadSpeed\":\"" + downSpeed + "\",\"sysMobile\":\"" + RequestUtil.getRoleMobile()
                + "\",\"fileUrl\":\"" + imgString + "\",\"fileType\":1}";

        // Maps the reply to "1" only for result "success"; a missing or different result gives "0"
        // and the failure dialog.
        RequestUtil.ParseJsonInterfaceListener pI = new RequestUtil.ParseJsonInterfaceListener() {
            @Override
            public Bundle onParse(JSONObject jb) throws Exception {
                Bundle b = new Bundle();
                b.putString("result", "0");

                if (jb.has("result")) {
                    if ("success".equals(jb.getString("result"))) {
                        b.putString("result", "1");
                    }
                }
                return b;
            }
        };

        Log.e("CameraFeedBack", parmString);

        String roleMobile = RequestUtil.getRoleMobile(this);

        // The role's mobile plus "_" and the app token form the identity argument of the request.
        roleMobile = roleMobile + "_" + MyApplication.getInstance().getToken();
        // Sent with requestType 1, which handlerRequestResult handles as SUBMIT_COMPLETE.
        RequestUtil.getRequestDataWithToken(weakRequestHandler, "camera/feedback/add",
                parmString, "1_0_0", roleMobile, requestType, pI);
    }

    /**
     * 提交按钮点击事件
     */

    public void onSendSubmit() {
        // Blocks a new submit while an earlier one is still on its way.
        if (isPublishing) {
            Toast.makeText(this, "正在提交，请稍后点击", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(editText.getText().toString().trim())) {
            Toast.makeText(getApplicationContext(), "请输入反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // The phone number is optional, but if one is entered it must pass PhoneCheckUtil.
        if (!(StringUtils.isBlank(editPhone.getText().toString().trim()))) {
            if (!(PhoneCheckUtil.checkPhoneNumber(editPhone.getText().toString().trim()))) {
                Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The dialog is opened through the handler with code 100 and flag 4 instead of being shown
        // directly here.
        Message message = new Message();
        message.what = 100;
        message.obj = 4;
        weakRequestHandler.sendMessage(message);

        // Both counters are set before any upload starts, so early completions compare against the
        // current submit.
        upFile = 0;
        upCountAll = getAllCount();
        isPublishing = true;

        // With no photo, the upload stage is skipped and the IP lookup starts at once.
        if (list.size() <= 0) {
            getOUT_IP();
        } else { // 上传文件
            upLoadImage();
        }
    }

    /**
     * 清除反馈结果
     */

    public void clearFeedbackResult() {
        // Clears text, photos and upload state after a successful submit; upFile is reset by the
        // next onSendSubmit.
        editPhone.setText("");
        editText.setText("");
        list.clear();
        upcount = 0;
        listUp.clear();
        taskCollectionUpload.clear();
        imgDelete.setVisibility(View.INVISIBLE);
        imgPhoto.setImageResource(R.drawable.en_img_photo);
    }

    private void showActionSheet() {
        // GalleryFinal and ImageLoader are configured before the sheet opens, so both choices use
        // the current selection.
        initGallery();

        setTheme(R.style.ActionSheetStyleiOS7);

        ActionSheet.createBuilder(CameraFeedBackActivity.this, getFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("打开相册", "拍照")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Index 0 opens the gallery, index 1 the camera; both report to
                        // mOnHanlderResultCallback.
                        switch (index) {
                            case 0:
                                //打开相册
                                GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, GalleryFinal.getCoreConfig()
                                        .getFunctionConfig(), mOnHanlderResultCallback);
                                break;
                            case 1:
                                //拍照
                                GalleryFinal.openCamera(REQUEST_CODE_CAMERA, GalleryFinal.getCoreConfig()
                                        .getFunctionConfig(), mOnHanlderResultCallback);
                                break;
                        }
                    }
                })
                .show();
    }

    private void initGallery() {

        ThemeConfig theme = ThemeConfig.GRAY;
        ThemeConfig.Builder themeBuilder = new ThemeConfig.Builder();
        themeBuilder.build();
        FunctionConfig.Builder functionBuilder = new FunctionConfig.Builder();
        functionBuilder.setEnableCamera(false);//是否开启相机
        functionBuilder.setEnableEdit(false);//是否开启编辑功能
        functionBuilder.setEnableCrop(true);//开启裁剪功能
        functionBuilder.setEnableRotate(true);//开启旋转功能
        functionBuilder.setCropSquare(true);//裁剪正方形
        functionBuilder.setEnablePreview(true);//开启预览
        // SELECT_MAXSIZE is 1, so the gallery allows a single photo.
        functionBuilder.setMutiSelectMaxSize(SELECT_MAXSIZE);//多选最大张数

        // Marks the photos already in list as selected in the gallery.
        functionBuilder.setSelected((Collection<PhotoInfo>) list);

        FunctionConfig functionConfig = functionBuilder.build();

        //配置imageloader
        UILImageLoader imageloader = new UILImageLoader();

        UILPauseOnScrollListener pausrOnScrollListener = new UILPauseOnScrollListener(false, true);

        CoreConfig coreConfig = new CoreConfig.Builder(CameraFeedBackActivity.this, imageloader, theme)
                .setFunctionConfig(functionConfig)
                .setPauseOnScrollListener(pausrOnScrollListener)
                .setNoAnimcation(false)
                .build();
        // GalleryFinal is reinitialised each time the sheet opens, so the preselection follows
        // list's contents.
        GalleryFinal.init(coreConfig);

        // The ImageLoader singleton configured here is also the one the result callback uses to
        // show the photo.
        initImageLoader(this);
    }

    /**
     * 图片加载初始化
     *
     * @param context
     */
    private void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // Sets a 50 MiB disk cache; LIFO loads the newest requests first and the low thread
        // priority limits their impact on the UI thread.
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }


    /**
     * 隐藏软键盘
     */
    private void hideSoftInput() {
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses editText's window token to close the keyboard.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 取消所有上传任务。
     */
    public void cancelAllTasks() {

        // cancel(false) does not interrupt uploads that are already running; it only marks the
        // tasks as cancelled.
        if (taskCollectionUpload != null) {
            for (ImageFileUploadTask task : taskCollectionUpload) {
                task.cancel(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_photo:
                // An empty list starts the permission and picker flow; otherwise the photo opens
                // in PhotoPreviewActivity at position 0.
                if (list.size() == 0) {

                    startTakePhoto();
                } else {

                    Intent intent = new Intent(CameraFeedBackActivity.this, PhotoPreviewActivity.class);
                    ArrayList<PhotoInfo> photoList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        photoList.add(list.get(0));
                    }
                    intent.putExtra("photo_list", photoList);
                    intent.putExtra("photo_current", 0);
                    CameraFeedBackActivity.this.startActivity(intent);
                }
                break;
            case R.id.img_delete:
                // Only list and the preview are reset; cached bitmaps stay in mMemoryCache.
                list.clear();
                imgDelete.setVisibility(View.INVISIBLE);
                imgPhoto.setImageResource(R.drawable.en_img_photo);
                break;
        }
    }

    private void startTakePhoto() {

        // check has sdcard
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getApplicationContext(), "未检测到SD卡", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // The first Runnable opens the action sheet once the camera permission is granted, and the
        // second reports a refusal.
        PermissionRequest request = new PermissionRequest(PERMISSION_CAMERA, Manifest.permission.CAMERA, new Runnable() {
            @Override
            public void run() {
                //已授权
                showActionSheet();
            }
        }, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CameraFeedBackActivity.this, "因为无法获取摄像机的权限，操作无法正常进行", Toast.LENGTH_SHORT).show();
            }
        });
        // The explanation dialog's confirm action asks for the permission again with the same
        // code.
        request.configDeniedDialog(CameraFeedBackActivity.this, "权限提醒", "为了使用摄像机拍照，" +
                "我们需要通过您的许可", null,
                new Runnable() {
                    @Override
                    public void run() {
                        ActivityCompat.requestPermissions(CameraFeedBackActivity.this, new String[]{request.getPermission()}, request.getRequestCode());
                    }
                });
        request.configNoLongerAskDialog(CameraFeedBackActivity.this, "权限提醒", "因为无法获取摄像机的权限，" +
                "操作无法正常进行，请开启摄像机权限后再进行操作" + "\n\n" + "设置路径：系统设置-优学通-权限", null);

        // Hands the configured request to the base activity, which decides which Runnable or
        // dialog runs.
        requestPermission(request);
    }

    /**
     * Keeps the text after the last '=' of each server reply, maps it through Constant.getFileUrl
     * and joins the results with ';'; replies "a=x1" and "y2" give
     * getFileUrl("x1")+";"+getFileUrl("y2").
     */
    private String getListUpImages() {
        String imagePath = "";
        for (int i = 0; i < listUp.size(); i++) {
            String image = listUp.get(i).getPhotoPath();

            if (image.contains("=")) {
                int index = image.lastIndexOf("=");
                image = image.substring(index + 1);
            }

            String imgUrl = Constant.getFileUrl(image);
            imagePath = imagePath + imgUrl + ";";
        }

        // Removes the trailing separator; with no uploads the result is "".
        if (imagePath.length() != 0) {
            return imagePath.substring(0, imagePath.length() - 1);
        }

        return imagePath;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the cache reference and cancels any uploads still running when the activity is
        // destroyed.
        clearLruCache();
        cancelAllTasks();
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {

        // An existing entry is kept, so the first decode of a path wins.
        if (getBitmapFromMemoryCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }


    /**
     * 异步加载图片
     */
    private void addBitmapsCache() {

        // LruCache throws NullPointerException for a null key, so a null path ends the loop here,
        // in the catch.
        try {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                String imgURL = list.get(i).getPhotoPath();
                if (getBitmapFromMemoryCache(imgURL) == null) {//内存无该图片
                    // Each cache miss gets its own task and is recorded in taskCollection until
                    // onPostExecute removes it.
                    BitmapWorkerTask task = new BitmapWorkerTask();
                    taskCollection.add(task);
                    task.execute(imgURL);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public Bitmap getBitmapFromMemoryCache(String key) {

        return mMemoryCache.get(key);
    }

    /**
     * 清除LruCache
     */
    public void clearLruCache() {

        // Only the reference is dropped; later lookups through getBitmapFromMemoryCache would then
        // have no cache.
        if (mMemoryCache != null)
            mMemoryCache = null;
    }


    /**
     * 返回时设置结果
     */
    @Override
    public void onBackPressed() {

        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives code 5001.
        setResult(5001, new Intent(CameraFeedBackActivity.this, NoticeTeaRoleActivity.class));
        super.onBackPressed();

    }
}
