/*
 * Shows one page per class from the intent's class list, each with a name, a class code and a QR
 * code drawn with ZXing from a URL holding the class id. Save and share both snapshot the pager's
 * drawing cache as a JPEG under external storage. Sharing then uploads that file with
 * ImageFileUploadTask. Its listener collects the returned URL in listUp and, once listUp holds
 * upcount entries, posts PIC_UPLOAD_COMPLETE, which handlerRequestResult answers by calling
 * share(). The fields list, listUp and upcount are reset on each share tap and must be filled in
 * that order before share() runs.
 */
package com.zalterix.moments.activity.manage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.app.core.BaseActivity;
import com.app.core.WeakRequestHandler;
import com.app.util.DisplayUtil;
import com.app.widget.TopNavigationBar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.indicator.adapter.Indicator;
import com.indicator.viewpager.IndicatorViewPager;
import com.altavio.youxuetong.R;
import com.zalterix.moments.activity.moments.ShareUtil;
import com.zalterix.moments.entity.ItemMomentsEntity;
import com.zalterix.moments.upload.ImageFileUploadTask;
import com.zalterix.moments.util.ImageUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class ClassChangeQRCardActivity extends BaseActivity implements View.OnClickListener {
    private int currIndex = 0;
    private ViewPager viewPager;
    private IndicatorViewPager indicatorViewPager;

    private Button btnSave;
    private Button btnShare;
    /**
     * Holds the most recently generated QR bitmap; the pager builds pages ahead of display, so it
     * is not necessarily the code on screen.
     */
    private Bitmap bitmap;

    private LayoutInflater inflate;
    private ArrayList<View> views = new ArrayList<>();
    /**
     * Replaced in onCreate by the list from the intent extras; its size sets the page count and
     * each pager position indexes one entry.
     */
    private ArrayList<MyClass> itemClassQrList = new ArrayList<>();

    private WeakRequestHandler weakRequestHandler = new WeakRequestHandler(this);
    /**
     * 该引用用于保持当前加载图片的任务
     */
    private Set<BitmapWorkerTask> taskCollection;
    /**
     * 图片缓存，用于缓存所有加载好的图片
     */
    private LruCache<String, Bitmap> mMemoryCache;
    /**
     * Message code posted once every upload started by a share tap has reported a URL.
     */
    private static final int PIC_UPLOAD_COMPLETE = 0x01;
    private Set<ImageFileUploadTask> taskCollectionUpload;

    /**
     * Number of uploads started by the current share tap; onUploadComplete compares listUp's size
     * against it.
     */
    private int upcount;
    /**
     * list holds the local JPEG written for the current share and listUp the uploaded URL for it;
     * both are cleared before each share.
     */
    private ArrayList<PhotoInfo> list;
    private ArrayList<PhotoInfo> listUp;


    private List<String> imgUrls = new ArrayList<String>();
    /**
     * Target pixel size passed to the QR encoder and also used for the pixel array, so the code is
     * drawn one to one without rescaling.
     */
    private int QR_WIDTH = DisplayUtil.dip2px(250);
    private int QR_HEIGHT = DisplayUtil.dip2px(250);

    @Override
    protected void handlerRequestResult(Message msg) {
        // The base handling runs first; this class only reacts to PIC_UPLOAD_COMPLETE and leaves
        // every other code to super.
        super.handlerRequestResult(msg);
        switch (msg.what) {
            case PIC_UPLOAD_COMPLETE:
                share();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_class_change_qrcard);

        taskCollection = new HashSet<BitmapWorkerTask>();
        // 获取应用程序最大可用内存
        int maxMemory = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
        // Units are bytes because sizeOf returns getByteCount; for example a 256 MB heap limit
        // gives a 64 MB budget, of which one 750 by 750 ARGB_8888 bitmap takes 2,250,000 bytes.
        int cacheSize = maxMemory / 4;
        // 设置图片缓存大小为程序最大可用内存的1/4
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };

        if (getIntent() != null) {
            // getExtras() is read without a null check, so this screen expects to be started with
            // an itemClassQrList extra.
            itemClassQrList = (ArrayList<MyClass>) getIntent().getExtras().getSerializable("itemClassQrList");
        }

        initView();

        indicatorViewPager.setAdapter(new IndicatorViewPager.IndicatorViewPagerAdapter() {

            @Override
            public View getViewForTab(int position, View convertView, ViewGroup container) {
                // Dot visibility is set only when a tab view is first inflated; a single class
                // hides it, since there is nothing to page between.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.indicator_class_qr_tab, container, false);
                    View view_dot = convertView.findViewById(R.id.view_dot);

                    if (getCount() == 1) {
                        view_dot.setVisibility(View.GONE);
                    } else {
                        view_dot.setVisibility(View.VISIBLE);
                    }
                }
                return convertView;
            }

            @Override
            public View getViewForPage(int position, View convertView, ViewGroup container) {
                // A new page view is inflated on every call instead of reusing convertView, and
                // its QR code is encoded again each time.
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ms_fragment_class_change_qrcard, container, false);
                TextView txt_class_name = (TextView) convertView.findViewById(R.id.txt_class_name);
                TextView txt_code = (TextView) convertView.findViewById(R.id.txt_code);
                ImageView img_qr = (ImageView) convertView.findViewById(R.id.img_qr);

                txt_class_name.setText(itemClassQrList.get(position).getName());
                txt_code.setText("班级码：" + itemClassQrList.get(position).getCode());
                // The encoded URL carries the class id, while the visible text shows the class
                // code.
                createQRImage("https://short.school.example/mobileservice/student/changebegin.do?classId=" + itemClassQrList.get(position).getId(), img_qr);

                return convertView;
            }

            @Override
            public int getCount() {
                return itemClassQrList.size();
            }
        });
    }

    /**
     * 将一张图片存储到LruCache中（已存在时不覆盖）。
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemoryCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * 从LruCache中获取一张图片，如果不存在就返回null。
     */
    public Bitmap getBitmapFromMemoryCache(String key) {
        return mMemoryCache.get(key);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清空LruCache对象
        clearLruCache();
        // 清空所有任务
        cancelAllTasks();
    }

    public void cancelAllTasks() {
        if (taskCollectionUpload != null) {
            for (ImageFileUploadTask task : taskCollectionUpload) {
                // Each upload started from a share tap is cancelled here; onUploadFailed also
                // calls this to stop the rest after one failure.
                task.cancel(false);
            }
        }
    }

    public void clearLruCache() {
        if (mMemoryCache != null) {
            mMemoryCache = null;
        }
    }

    /**
     * 异步加载图片的任务。
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * 图片的地址
         */
        private String imageUrl;

        @Override
        protected Bitmap doInBackground(String... params) {
            // The URL is kept in a field so the lookup below uses the same key as the cache
            // insert.
            imageUrl = params[0];
            Bitmap bitmap = ImageUtil.getCameraBitmap(imageUrl);
            if (bitmap != null) {
                // 图片加载完成后缓存到LruCache中
                addBitmapToMemoryCache(params[0], bitmap);
            }
            // The result is read back from the cache, so a bitmap already cached under this URL is
            // returned even when this load produced null.
            return getBitmapFromMemoryCache(imageUrl);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // Removes itself on completion so finished tasks do not stay in taskCollection.
            taskCollection.remove(this);
        }

    }

    private void createQRImage(String content, ImageView imageView) {
        // 判断内容是否为空
        if (content == null || "".equals(content) || content.length() < 1) {
            return;
        }
        Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
        // UTF-8 is named so that any non-ASCII characters in the content are encoded consistently.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        try {
            // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,
                    QR_WIDTH, QR_HEIGHT, hints);
            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    // Row-major index: with QR_WIDTH 500, the module at x 3, y 2 lands at 2 * 500
                    // + 3 = 1003; set bits become opaque black and clear bits opaque white.
                    if (matrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            // The bitmap is also kept in the field, replacing the previous page's code.
            imageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // On an encoding failure the trace is printed and the ImageView keeps whatever it
            // showed before.
            e.printStackTrace();
        }
    }

    public void initView() {
        // 标题栏
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button only closes the screen; onDestroy then drops the cache reference
                // and cancels uploads.
                finish();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.view_pager_classqr);
        Indicator indicator = (Indicator) findViewById(R.id.guide_indicator);
        // The indicator tabs and the pager are bound here; onCreate sets the adapter afterward, so
        // initView must run first.
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);

        btnSave = (Button) findViewById(R.id.btn_save);
        btnShare = (Button) findViewById(R.id.btn_share);

        btnSave.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        list = new ArrayList<PhotoInfo>();
        listUp = new ArrayList<PhotoInfo>();
        // Created here rather than at declaration, which is why cancelAllTasks checks it for null.
        taskCollectionUpload = new HashSet<ImageFileUploadTask>();
    }


    @Override
    public void onClick(View view) {
        // The capture is taken before the switch so both buttons use the same snapshot of the
        // visible page with its QR code.
        viewPager.setDrawingCacheEnabled(true);
        viewPager.buildDrawingCache();
        Bitmap bitmap = viewPager.getDrawingCache();
        switch (view.getId()) {
            case R.id.btn_save:
                savePicture(bitmap);
                // The cache is destroyed only after compress has written the bitmap, since that
                // bitmap belongs to the view's drawing cache; the next tap then builds a fresh
                // capture.
                viewPager.destroyDrawingCache();
                break;
            case R.id.btn_share:
                // list 只保存本次截图这一项
                list.clear();
                // saveSharePicture appends the entry for this capture, so after the clear above it
                // sits at index 0.
                saveSharePicture(bitmap);
                viewPager.destroyDrawingCache();
                // Counters and the URL list are reset before any upload starts, so results from an
                // earlier share cannot count toward this one.
                upcount = 0;
                taskCollectionUpload.clear();
                listUp.clear();
                // The path set by saveSharePicture is a concatenated string, so upcount becomes 1
                // on each share tap.
                if (list.get(0).getPhotoPath() != null) {
                    upcount++;
                    // 传图
                    ImageFileUploadTask task = new ImageFileUploadTask();
                    // The current page index travels as a string and comes back as the photo id of
                    // the uploaded entry.
                    task.setOnUploadListener(new OnImageUploadListenerImp("" + indicatorViewPager.getCurrentItem()));
                    task.execute(list.get(0).getPhotoPath(), "path");
                    taskCollectionUpload.add(task);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 保存当前图片到SD卡
     *
     * @param bitmap 当前截图
     */
    public void savePicture(Bitmap bitmap) {
        Log.i("qrcard", "savePicture: ------------------------");
        // A null capture leaves nothing to write, so no file or broadcast is produced.
        if (bitmap == null) {
            Log.i("qrcard", "savePicture: ------------------图片为空------");
            return;
        }
        File file = new File(Environment.getExternalStorageDirectory() + "/youxuetong/");
        if (!file.exists()) {
            file.mkdirs();
        }
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        // The file name comes from the hash code of the new broadcast intent, and the same intent
        // then carries the file's URI to the media scanner.
        File myCaptureFile = new File(file, intent.hashCode() + ".jpg");
        try {
            if (!myCaptureFile.exists()) {
                myCaptureFile.createNewFile();
            }

            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            bos.flush();
            bos.close();
            intent.setData(Uri.fromFile(myCaptureFile));
            // The scan broadcast is sent after the stream is closed, so the scanner sees the
            // complete JPEG.
            sendBroadcast(intent);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Toast.makeText(this, "图片已保存至" + Environment.getExternalStorageDirectory() + "/youxuetong/", Toast.LENGTH_SHORT).show();
    }

    public void saveSharePicture(Bitmap bitmap) {
        // 制定目录
        int hashCode = 0;
        try {
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            // The same value names the file and is reused after the catch for the recorded path,
            // so both agree.
            hashCode = intent.hashCode();
            // Like savePicture, this method creates its directory when it is missing. If the
            // write still fails, it throws and is swallowed below.
            File myCaptureFile = new File(Environment.getExternalStorageDirectory() + "/youxuetong/ImageCache/", intent.hashCode() + ".jpg");
            if (!myCaptureFile.getParentFile().exists()) {
                myCaptureFile.getParentFile().mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(myCaptureFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
            intent.setData(Uri.fromFile(myCaptureFile));
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The entry is added even when the write threw, with the path built from the saved hash
        // code.
        PhotoInfo photoInfo = new PhotoInfo();
        photoInfo.setPhotoId(indicatorViewPager.getCurrentItem());
        photoInfo.setPhotoPath(Environment.getExternalStorageDirectory() + "/youxuetong/ImageCache/" + hashCode + ".jpg");
        list.add(photoInfo);
    }

    public void share() {
        imgUrls.clear();
        // Runs only after uploads complete, so listUp holds the server URL at index 0; the share
        // uses that remote image, not the local file.
        imgUrls.add(listUp.get(0).getPhotoPath());

        // 分享
        ItemMomentsEntity item = new ItemMomentsEntity();
        item.setContent("扫描二维码加入该班级");
        item.setImageUrls(imgUrls);
        ShareUtil.showShare(this, null, true, item);
        // The local JPEG is deleted right after handing the item to ShareUtil, as the shared item
        // refers only to the uploaded URL.
        new File(list.get(0).getPhotoPath()).delete();
    }

    /**
     * 后台传图监听
     */
    private class OnImageUploadListenerImp implements ImageFileUploadTask.onImageFileUploadListener {
        String id;

        OnImageUploadListenerImp(String id) {
            this.id = id;
        }

        @Override
        public void onUploadComplete(String imgUrl) {
            // A null URL is ignored, so listUp never reaches upcount and share() is not triggered
            // for that tap.
            if (imgUrl == null) {
                return;
            }
            // The add and the size check run under one lock on listUp, so with several callbacks
            // only the one that brings the size to upcount posts the message.
            synchronized (listUp) {
                PhotoInfo photoInfo = new PhotoInfo();
                photoInfo.setPhotoId(Integer.valueOf(id));
                photoInfo.setPhotoPath(imgUrl);
                listUp.add(photoInfo);
                Log.e("url", imgUrl);
                if (listUp.size() == upcount) {
                    // 全部传完 在进行下一步操作
                    weakRequestHandler.sendEmptyMessage(PIC_UPLOAD_COMPLETE);
                }
            }
        }

        @Override
        public void onUploadFailed() {
            // One failure cancels every upload still in taskCollectionUpload, then posts two
            // message codes that the switch in handlerRequestResult does not handle itself.
            cancelAllTasks();
            weakRequestHandler.sendEmptyMessage(200);
            weakRequestHandler.sendEmptyMessage(600);
        }

        @Override
        public void transferred(int progress) {

        }
    }
}
