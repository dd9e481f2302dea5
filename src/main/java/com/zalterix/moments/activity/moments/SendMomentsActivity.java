/*
 * Screen for composing and publishing a moment made of a chosen theme label, text and up to nine
 * photos. The photo wall shows one shared list of selected photos plus an empty add slot. The
 * theme label comes from a sliding label panel. Pressing send checks the input, then either
 * publishes right away or first starts one upload task per photo. When every upload has reported a
 * path, a message triggers the publish request. The activity sets its result and closes when the
 * publish request comes back with PUBLISH_MOMENT_COMPLETE.
 */
package com.zalterix.moments.activity.moments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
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

import com.app.bean.PermissionRequest;
import com.app.core.WeakRequestHandler;
import com.app.widget.TopNavigationBar;
import com.tortator.core.RequestUtil;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zalterix.moments.Loader.UILImageLoader;
import com.zalterix.moments.activity.BaseHideSoftWareActivity;
import com.zalterix.moments.adapter.GrowUpPhotoWallAdapter;
import com.zalterix.moments.adapter.LabelListAdapter;
import com.zalterix.moments.bean.LabelGridItem;
import com.zalterix.moments.bean.LabelItem;
import com.zalterix.moments.listener.ActivityBackRefreshListener;
import com.zalterix.moments.listener.UILPauseOnScrollListener;
import com.zalterix.moments.upload.ImageFileUploadTask;
import com.zalterix.moments.util.NoDoubleClickListener;
import com.zalterix.moments.widget.ActionSheet;
import com.zalterix.moments.widget.MyGridView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SendMomentsActivity extends BaseHideSoftWareActivity implements LabelListAdapter.onThemeLabelListener {

    /**
     * Handler passed to RequestUtil and to the upload callbacks, so request results and upload
     * progress arrive as message codes that handlerRequestResult reacts to.
     */
    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);

    /**
     * Used both as a message code and as the request flag passed to publishMomentsRequest, so a
     * finished publish comes back under this code.
     */
    private static final int PUBLISH_MOMENT_COMPLETE = 1;
    private static final int PUBLISH_MOMENT_PIC_COMPLETE = 2;
    private static final int PERMISSION_CAMERA = 0;

    private String reciever = "";
    /**
     * 成长档案动态图片上传
     */
    private Set<ImageFileUploadTask> taskCollection = null;
    /**
     * Photos shown on the wall. The last entry is an empty PhotoInfo with no path, used as the add
     * slot, whenever fewer than SELECT_MAXSIZE photos are chosen. A size of 1 or less therefore
     * means no real photo is selected.
     */
    private ArrayList<PhotoInfo> list;
    /**
     * 获取成长档案成功之后上传的文件路径
     */
    private ArrayList<PhotoInfo> listUp;

    private ActivityBackRefreshListener onBackRefreshListener;
    private EditText editText;
    private ListView labelListView;
    private List<LabelItem> labelItemList;
    private LabelListAdapter labelListAdapter;

    private MyGridView mPhotoWall;
    private GrowUpPhotoWallAdapter photoWallAdapter;
    /**
     * Upper limit passed to the gallery's multi-select and used to decide whether the add slot is
     * appended.
     */
    private static int SELECT_MAXSIZE = 9;

    private String isAdmin = "1";

    public void setOnBackRefreshListener(ActivityBackRefreshListener onBackRefreshListener) {
        this.onBackRefreshListener = onBackRefreshListener;
    }

    /**
     * Hides Activity.RESULT_OK inside this class, so the caller of this screen receives 10004, not
     * the platform value, when a publish succeeds.
     */
    public static final int RESULT_OK = 10004;
    public static final int REQUSET = 1;

    @Override
    protected void handlerRequestResult(Message msg) {
        super.handlerRequestResult(msg);
        // The super call runs first, then the message is dispatched on its code. Code 100 with obj
        // 2 is posted by the send button once the uploads are started.
        switch (msg.what) {
            case PUBLISH_MOMENT_COMPLETE:
                Bundle requestObj = msg.getData();
                setResult(RESULT_OK);
                finish();
                break;
            case 100:
                switch ((int) msg.obj) {
                    case 2:
                        RequestUtil.showDialog(SendMomentsActivity.this, "正在发布...");
                        break;
                }
                break;
            case PUBLISH_MOMENT_PIC_COMPLETE:
                // Runs once every upload has reported a path. The request uses flag 1, so its
                // reply ends in the PUBLISH_MOMENT_COMPLETE case and closes the screen.
                publishMomentsRequest(1);
                break;
        }
    }

    /**
     * 创建列表
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moments_publish);
        TopNavigationBar topBar = findViewById(R.id.topNavigationBar);
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        topBar.getRightButton().setText("发送");
        topBar.getRightButton().setVisibility(View.VISIBLE);
        topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the upload bookkeeping on every press, so a second send starts from an
                // empty listUp and count.
                upcount = 0;
                listUp.clear();
                taskCollection.clear();
                // Validation order: a theme must be chosen first. The content is then empty only
                // if the text is blank and the list holds nothing but the add slot.
                if (txtChooseLabel.getText().equals("添加主题")) {
                    Toast.makeText(getApplicationContext(), "请添加主题", Toast.LENGTH_SHORT).show();
                }else if ("".equals(editText.getText().toString().trim()) && list.size()<=1) {
                    Toast.makeText(getApplicationContext(), "请添加内容", Toast.LENGTH_SHORT).show();
                } else {
                    // With no real photos, publishing happens directly with an empty pictures
                    // field. Otherwise publishing waits for all upload callbacks.
                    if (list.size() <= 1) {
                        publishMomentsRequest(PUBLISH_MOMENT_COMPLETE);
                    } else {
                        upcount = 0;
                        listUp.clear();
                        taskCollection.clear();
                        for (int i = 0; i < list.size(); i++) {
                            // Skips the add slot. upcount ends as the number of tasks started, and
                            // onUploadComplete compares listUp against it. The index i is passed
                            // as the listener id and becomes the uploaded photo's id.
                            if (list.get(i).getPhotoPath() != null) {
                                upcount++;
                                ImageFileUploadTask mUploadHomeworkTask = new ImageFileUploadTask();
                                mUploadHomeworkTask.setOnUploadListener(new OnImageUploadListenerImp("" + i));
                                mUploadHomeworkTask.execute(list.get(i).getPhotoPath(), "path");
                                taskCollection.add(mUploadHomeworkTask);
                            }
                        }
                        Message message = new Message();
                        message.what = 100;
                        message.obj = 2;
                        weakRequestHandler.sendMessage(message);
                    }
                }
            }
        });
        // Created after the send listener is registered but before any click can run, so the
        // listener always finds a non-null set.
        taskCollection = new HashSet<ImageFileUploadTask>();
        initView();
        initData();
    }

    private TextView txtChooseLabel;

    private void initView() {
        editText = findViewById(R.id.growth_send_content);
        RelativeLayout label_icon = findViewById(R.id.cv_choose_label);
        labelListView = findViewById(R.id.list_view_label);
        txtChooseLabel = findViewById(R.id.txt_choose_label);

        // The wall starts with a single empty entry, so it shows only the add slot. The adapter is
        // given this same list object, which later code mutates in place before calling
        // notifyDataSetChanged.
        list = new ArrayList<>();
        listUp = new ArrayList<>();
        PhotoInfo photoInfo = new PhotoInfo();
        list.add(photoInfo);

        //初始化照片墙
        mPhotoWall = findViewById(R.id.photo_wall);
        photoWallAdapter = new GrowUpPhotoWallAdapter(this, list, mPhotoWall, this);
        mPhotoWall.setAdapter(photoWallAdapter);
        labelItemList = new ArrayList<>();
        labelListAdapter = new LabelListAdapter(this, labelItemList);
        labelListAdapter.setonThemeLabelListener(this);
        labelListView.setAdapter(labelListAdapter);

        mPhotoWall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap on the add slot starts the permission and picker flow. A tap on a real
                // photo opens the preview.
                if (list.get(i).getPhotoPath() == null) {
                    beforeChoosePicture();
                } else {
                    Intent intent = new Intent(SendMomentsActivity.this, PhotoPreviewActivity.class);
                    ArrayList<PhotoInfo> photoList = new ArrayList<>();
                    // Copies every entry but the last, then adds the last only when it has a path.
                    // With photos A, B and the add slot this gives [A, B]. With nine photos and no
                    // slot, all nine are kept.
                    for (int j = 0, max = list.size() - 1; j < max; j++) {
                        photoList.add(list.get(j));
                    }
                    if (list.get(list.size() - 1).getPhotoPath() != null)
                        photoList.add(list.get(list.size() - 1));
                    intent.putExtra("photo_list", photoList);
                    intent.putExtra("photo_current", i);
                    SendMomentsActivity.this.startActivity(intent);
                }
            }
        });

        // Hides the keyboard before sliding the label panel in from the right.
        label_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInput();
                findViewById(R.id.ly_label).setVisibility(View.VISIBLE);
                Animation an_show = AnimationUtils.loadAnimation(SendMomentsActivity.this, R.anim.slide_in_right);
                an_show.reset();
                findViewById(R.id.ly_label).startAnimation(an_show);
            }
        });

        // Any tap on the panel slides it out. It is only set to GONE when the animation ends, so
        // the exit animation stays visible.
        findViewById(R.id.ly_label).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Animation an_hide = AnimationUtils.loadAnimation(SendMomentsActivity.this, R.anim.slide_out_right);
                an_hide.reset();
                findViewById(R.id.ly_label).startAnimation(an_hide);
                an_hide.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        findViewById(R.id.ly_label).setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
    }

    /**
     * Wraps the camera permission check. showActionSheet is the first Runnable and the toast the
     * second, and the inherited requestPermission decides which of them runs. The denied dialog's
     * Runnable asks for the permission again with the same code.
     */
    private void beforeChoosePicture() {
        final PermissionRequest permissionRequest = new PermissionRequest(PERMISSION_CAMERA, Manifest.permission.CAMERA, new Runnable() {
            @Override
            public void run() {
                showActionSheet();
            }
        }, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SendMomentsActivity.this, "因为无法获取摄像机的权限，操作无法正常进行", Toast.LENGTH_SHORT).show();
            }
        });
        permissionRequest.configDeniedDialog(SendMomentsActivity.this, "权限提醒", "为了使用摄像机拍照，我们需要通过您的许可", null, new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(SendMomentsActivity.this, new String[]{permissionRequest.getPermission()}, permissionRequest.getRequestCode());
            }
        });
        permissionRequest.configNoLongerAskDialog(SendMomentsActivity.this, "权限提醒", "因为无法获取摄像机的权限，操作无法正常进行，请开启摄像机权限后再进行操作\n\n设置路径：系统设置-优学通-权限", null);
        requestPermission(permissionRequest);
    }

    /**
     * 标签数据初始化
     */
    private void initData() {
        // Parallel arrays indexed by the position in R.array.label_list. That array must not have
        // more than six entries, or the lookups throw ArrayIndexOutOfBoundsException.
        int[] labelGridArrayIds = {R.array.label_list_0, R.array.label_list_1, R.array.label_list_2, R.array.label_list_3, R.array.label_list_4, R.array.label_list_5};
        int[] labelImageIds = {R.drawable.tag_virtue, R.drawable.tag_chi, R.drawable.tag_body, R.drawable.tag_beauty, R.drawable.tag_lo, R.drawable.tag_comprehensive};
        String[] labelNames = getResources().getStringArray(R.array.label_list);
        for (int i = 0; i < labelNames.length; i++) {
            LabelItem labelItem = new LabelItem();
            labelItem.setLabelName(labelNames[i].toString());
            labelItem.setLabelImage(labelImageIds[i]);
            // Each top-level label gets its own grid of sub-labels, read from the matching string
            // array.
            String[] labelGridArrayNames = getResources().getStringArray(labelGridArrayIds[i]);
            List<LabelGridItem> labelGridItemList = new ArrayList<>();
            for (int j = 0; j < labelGridArrayNames.length; j++) {
                LabelGridItem labelGridItem = new LabelGridItem();
                labelGridItem.setLabelGridName(labelGridArrayNames[j].toString());
                labelGridItemList.add(labelGridItem);
            }
            labelItem.setLabelGridItems(labelGridItemList);
            labelItemList.add(labelItem);
        }
        labelListAdapter.notifyDataSetChanged();
    }


    /**
     * 发布动态
     *
     * @param flag 请求标识
     */
    public void publishMomentsRequest(int flag) {
        // The request is hand-built JSON with single-quoted strings. Backslashes are doubled first
        // so the escapes added next are not doubled again. The apostrophe becomes an HTML entity
        // so it cannot end the quoted value. Example: it's<newline>ok becomes it&#39;s\nok.
        String content = editText.getText().toString().trim().replace("\\", "\\\\").replace("'", "&#39;").replace("\r", "\\r").replace("\n", "\\n");
        // The label text is sent both as title and as tags. pictures carries the semicolon-joined
        // upload paths, which are empty when no photo was uploaded.
        String requestJson = "{'roleId':'" + RequestUtil.getRoleId() + "','roleType':'" + RequestUtil.getRoleType() + "','title':'" + txtChooseLabel.getText().toString().trim() + "','content':'" + content + "','pictures':'" + getListUpImages() + "','voices':'','tags':'" + txtChooseLabel.getText().toString().trim() + "'}";
        RequestUtil.getRequestData(weakRequestHandler, "moments/new", requestJson, flag, null);
    }

    private void showActionSheet() {
        // GalleryFinal is set up again before every picker opening, so the current list is passed
        // as the preselected photos.
        initGallery();
        setTheme(R.style.ActionSheetStyleiOS7);
        ActionSheet.createBuilder(this, getFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("打开相册", "拍照")
                .setBackgroundSelector(R.drawable.ms_btn_message_selector)
                .setIsShowCancel(false)
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Index 0 is the first extra button (open album, multi-select) and index 1
                        // is the camera. Both report to mOnHanlderResultCallback.
                        switch (index) {
                            // 选择本地照片
                            case 0:
                                GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, GalleryFinal.getCoreConfig().getFunctionConfig(), mOnHanlderResultCallback);
                                break;
                            // 拍照
                            case 1:
                                GalleryFinal.openCamera(REQUEST_CODE_CAMERA, GalleryFinal.getCoreConfig().getFunctionConfig(), mOnHanlderResultCallback);
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
    }

    /**
     * 操作图片之前先配置Gallery
     */
    private void initGallery() {
        ThemeConfig themeConfig = ThemeConfig.GRAY;

        ThemeConfig theme = new ThemeConfig.Builder()
                .build();

        FunctionConfig.Builder functionConfigBuilder = new FunctionConfig.Builder();
        // The camera inside the album grid is turned off because the sheet offers a separate
        // camera button.
        functionConfigBuilder.setEnableCamera(false);
        functionConfigBuilder.setEnableEdit(false);
        functionConfigBuilder.setEnableCrop(true);
        functionConfigBuilder.setEnableRotate(true);
        functionConfigBuilder.setCropSquare(true);
        functionConfigBuilder.setEnablePreview(true);
        functionConfigBuilder.setMutiSelectMaxSize(SELECT_MAXSIZE);
        // The shared wall list, including its empty add slot, is given as the current selection.
        functionConfigBuilder.setSelected(list);
        FunctionConfig functionConfig = functionConfigBuilder.build();
        //配置imageloader
        UILImageLoader imageLoader = new UILImageLoader();
        UILPauseOnScrollListener listener = new UILPauseOnScrollListener(false, true);
        CoreConfig coreConfig = new CoreConfig.Builder(this, imageLoader, themeConfig)
                .setFunctionConfig(functionConfig)
                .setPauseOnScrollListener(listener)
                .setNoAnimcation(false)
                .build();
        GalleryFinal.init(coreConfig);

        initImageLoader(this);
    }

    /**
     * 初始化ImageLoader
     *
     * @param context 上下文
     */
    private void initImageLoader(Context context) {
        @SuppressWarnings("deprecation") ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Loader threads run at priority 3, two below normal, so image decoding yields to the UI
        // thread.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache.
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO loads the most recently requested images first, which suits fast scrolling.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs(); // Remove for release app
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * 隐藏键盘
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 取消全部任务
     */
    public void cancelAllTasks() {
        // Tasks are cancelled with false, so uploads already running are not interrupted. Only the
        // tasks recorded by the latest send press are in the set.
        if (taskCollection != null) {
            for (ImageFileUploadTask task : taskCollection) {
                task.cancel(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The super call runs first. Pending uploads are then cancelled so their callbacks stop
        // driving a publish for a closed screen.
        cancelAllTasks();
        if (photoWallAdapter != null)
            photoWallAdapter.clearLruCache();
    }

    //监听照片选择结果回调
    private final int REQUEST_CODE_CAMERA = 1000;
    private final int REQUEST_CODE_GALLERY = 1001;
    private final int REQUEST_CODE_CROP = 1002;
    private final int REQUEST_CODE_EDIT = 1003;
    private int upcount;
    /**
     * A non-null result replaces the whole selection, since the picker was opened with the current
     * list preselected. The add slot is then appended again when room remains. Example: 3 photos
     * picked gives 4 entries; 9 picked gives 9 entries and no add slot. A null result leaves the
     * list unchanged.
     */
    final GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            if (resultList != null) {
                list.clear();
                list.addAll(resultList);
                if (list.size() < SELECT_MAXSIZE) {
                    list.add(new PhotoInfo());
                }
                photoWallAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(SendMomentsActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Upload callback for one photo. id is the photo's index in list as a decimal string.
     */
    private class OnImageUploadListenerImp implements ImageFileUploadTask.onImageFileUploadListener {

        String id = null;

        OnImageUploadListenerImp(String id) {
            this.id = id;
        }

        @Override
        public void transferred(int progress) {
        }

        @Override
        public void onUploadComplete(String filePath) {
            // A null path is ignored and not counted, so listUp never reaches upcount and
            // publishing does not happen.
            if (null == filePath) {
                return;
            }
            // Locked on listUp so the add and the size check happen as one step. The completion
            // message is sent only once, when the count equals upcount. listUp fills in completion
            // order, not in photo index order.
            synchronized (listUp) {
                PhotoInfo photo = new PhotoInfo();
                photo.setPhotoId(Integer.valueOf(id));
                photo.setPhotoPath(filePath);
                listUp.add(photo);
                Log.e("url", filePath);
                if (listUp.size() == upcount) {
                    weakRequestHandler.sendEmptyMessage(PUBLISH_MOMENT_PIC_COMPLETE);
                }
            }
        }

        @Override
        public void onUploadFailed() {
            // Any single failure cancels every other task of this send. The error handling is then
            // left to the message codes posted next.
            cancelAllTasks();
            weakRequestHandler.sendEmptyMessage(200);
            weakRequestHandler.sendEmptyMessage(600);
        }

    }

    /**
     * 取得上传图片的路径，以分号分隔
     */
    private String getListUpImages() {
        // Joins the uploaded paths with semicolons. For a path containing '=', only the text after
        // the last '=' is kept, so a?f=abc and def give abc;def. An empty listUp yields the empty
        // string, and the last separator is otherwise removed.
        String img_ids = "";
        for (int i = 0; i < listUp.size(); i++) {
            String path = listUp.get(i).getPhotoPath();
            if (path.contains("=")) {
                path = path.substring(path.lastIndexOf("=") + 1);
            }
            img_ids += path + ";";
        }
        if (img_ids.length() == 0) {
            return img_ids;
        }
        return img_ids.substring(0, img_ids.length() - 1);
    }

    /**
     * Called by LabelListAdapter when a label is picked. Setting the text fills the field that
     * send checks and publish sends. Clicking the panel programmatically reuses its slide-out
     * animation.
     */
    @Override
    public void onClick(String label) {
        txtChooseLabel.setText(label);
        findViewById(R.id.ly_label).performClick();
    }
}
