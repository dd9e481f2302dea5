/*
 * Displays one image named by the intent's "url" extra, wrapped in a PhotoViewAttacher that
 * delivers tap and long-press events. A tap finishes the activity, and a long press opens a
 * reusable one-item menu that saves the image. The progress bar is shown when loading starts and
 * hidden on completion, failure or cancellation. Saving reads the copy the image loader stored in
 * its disk cache for the same url rather than the bitmap on screen.
 */
package com.app.activity.imageviewer;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.BaseActivity;
import com.app.util.ImageUtil;
import com.app.util.StringUtils;
import com.app.widget.photoview.PhotoViewAttacher;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;

public class PhotoViewerActivity extends BaseActivity {
    private ImageView mPhotoView = null;
    private ProgressBar mProgressBar = null;
    private String url;
    /**
     * Built on the first long press and reused on later ones.
     */
    private AlertDialog mAlertMenu = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        mPhotoView = (ImageView) findViewById(R.id.photoView);
        mProgressBar = (ProgressBar) findViewById(R.id.pgbLoading);
        PhotoViewAttacher mAttacher = new PhotoViewAttacher(mPhotoView);
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }
        });
        url = getIntent().getStringExtra("url");
        // An empty url returns before loading and before the long-press listener is set, so a tap
        // still closes the screen but no save menu can open.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        // Disk caching matters here because the save action reads the disk-cached file.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true).build();

        ImageLoader.getInstance().displayImage(url, mPhotoView, options,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1,
                            FailReason arg2) {
                        mProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1,
                            Bitmap arg2) {
                        mProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        mProgressBar.setVisibility(View.GONE);
                    }

                });
        mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                showDialog();
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }

    private void showDialog() {

        // Later calls skip building and show the same dialog again.
        if (mAlertMenu == null) {
            mAlertMenu = new AlertDialog.Builder(this).create();
            View view = LayoutInflater.from(this).inflate(
                    R.layout.alert_msg_menu, null);

            TextView del = (TextView) view.findViewById(R.id.del);
            // The menu's del view is relabelled as the save-to-phone action.
            del.setText("保存到手机");
            mAlertMenu.setView(view);
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAlertMenu.dismiss();
                    try {
                        // Save the copy held in the image loader's disk cache
                        File file = new File(ImageLoader.getInstance().getDiskCache().get(url).getPath());
                        // A missing cache file gives the failure toast instead of a save.
                        if (file.exists()) {
                            Bitmap bitmap = ImageUtil.getBitmapByPath(ImageLoader.getInstance().getDiskCache().get(url).getPath());
                            // 11111 is the file-name stem only if reading the clock throws.
                            long time = 11111;
                            try {
                                time = System.currentTimeMillis();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Saved with a millisecond-based .png name.
                            ImageUtil.saveImageBitmap(PhotoViewerActivity.this, time + ".png", bitmap);
                            Toast.makeText(PhotoViewerActivity.this, "已经保存到youxuetong文件夹下", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PhotoViewerActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        Toast.makeText(PhotoViewerActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });
        }
        mAlertMenu.show();

    }
}
