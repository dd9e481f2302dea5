/*
 * Shows the picked photos as a grid of four cells per row with a delete icon on each, and keeps
 * the last entry for the add button. That last entry is either an empty PhotoInfo, whose null path
 * marks the add cell, or the final photo. A cell draws its bitmap from an LruCache keyed by file
 * path when one is there; otherwise it loads the file through ImageLoader. Binding the last cell
 * starts BitmapWorkerTasks, which decode uncached photos into the cache in the background.
 * Deleting a photo appends an empty entry when the last entry no longer is one.
 */
package com.zalterix.moments.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.toolsfinal.DeviceUtils;

import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalterix.moments.util.ImageUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The adapter itself handles clicks on every delete icon, and the clicked position travels in that
 * icon's tag.
 */
public class GrowUpPhotoWallAdapter extends ArrayAdapter<PhotoInfo> implements View.OnClickListener {
    /**
     * 图片缓存技术的核心类，用于缓存所有解码好的图片，在程序内存达到设定值时会将最少最近使用的图片移除掉。
     */
    private LruCache<String, Bitmap> mMemoryCache;

    private Context context;

    private ArrayList<PhotoInfo> photoInfos;

    /**
     * 记录所有正在解码或等待解码的任务。
     */
    private Set<BitmapWorkerTask> taskCollection;

    /***
     * 屏幕宽度
     */
    private int mScreenWidth;

    private DisplayImageOptions options;

    /**
     * GrowUpPhotoWallAdapter的构造函数。
     * 
     * @param context
     *            上下文对象
     * @param objects
     *            照片列表，最后一项为添加按钮或最后一张照片
     * @param photoWall
     *            GridView的实例
     * @param activity
     *            用于获取屏幕宽度
     */
    public GrowUpPhotoWallAdapter(Context context, ArrayList<PhotoInfo> objects,
            GridView photoWall, Activity activity) {
        super(context, 0, objects);
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_gf_default_photo)
                .showImageForEmptyUri(
                        R.drawable.ic_gf_default_photo)
                .showImageOnLoading(
                        R.drawable.ic_gf_default_photo)
                .considerExifParams(true).build();
        this.context = context;
        this.photoInfos = objects;
        mScreenWidth = DeviceUtils.getScreenPix(activity).widthPixels;
        // Holds each started BitmapWorkerTask until its onPostExecute removes it.
        taskCollection = new HashSet<BitmapWorkerTask>();
        // 获取应用程序最大可用内存
        int maxMemory = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
        // A quarter of the maximum heap, clamped to int range first; for example, a 256 MB heap
        // gives a 64 MB cache.
        int cacheSize = maxMemory / 4;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Entries are weighed in bytes, so cacheSize is a byte budget and not an image
                // count.
                return bitmap.getByteCount();
            }
        };
       
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewH = new ViewHolder();
        // Each call inflates a new cell and ignores convertView, so tags and visibility are set
        // again every time.
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.ms_layout_photo, null);
        viewH.ivPhoto = (ImageView) convertView.findViewById(R.id.photo);
        viewH.deletePhoto = (ImageView) convertView.findViewById(R.id.image_delete);
        viewH.deletePhoto.setOnClickListener(this);
        setHeight(convertView);
        // Every entry before the last is a photo with a visible delete icon; only the last entry
        // can be the add button.
        if (position < photoInfos.size() - 1) {
            String currentPosition = getItem(position).getPhotoPath();
            viewH.ivPhoto.setTag(currentPosition);
            viewH.deletePhoto.setTag(position);
            viewH.deletePhoto.setVisibility(View.VISIBLE);
            if (getBitmapFromMemoryCache(currentPosition) == null) {
                String path = "file://" + currentPosition;
                ImageLoader.getInstance().displayImage(path, viewH.ivPhoto, options);
            } else {
                viewH.ivPhoto.setImageBitmap(getBitmapFromMemoryCache(currentPosition));
            }
        } else if (position == photoInfos.size() - 1) {
            String currentPosition = getItem(position).getPhotoPath();
            // A null path marks the add button, which has no delete icon and no tag.
            if (currentPosition == null) {
                viewH.ivPhoto.setImageResource(R.drawable.ms_icon_add_camera);
                viewH.deletePhoto.setVisibility(View.GONE);
            } else {
                viewH.deletePhoto.setTag(position);
                viewH.deletePhoto.setVisibility(View.VISIBLE);
                if (getBitmapFromMemoryCache(currentPosition) == null) {
                    String path = "file://" + currentPosition;
                    ImageLoader.getInstance().displayImage(path, viewH.ivPhoto, options);
                } else {
                    viewH.ivPhoto.setImageBitmap(getBitmapFromMemoryCache(currentPosition));
                }
            }

            // Pre-decoding starts only when the last cell is bound, and it covers every entry
            // except the last one.
            addBitmapsCache();
        }
        return convertView;
    }

    class ViewHolder {
        ImageView ivPhoto;
        ImageView deletePhoto;
    }

    /**
     * Makes each cell a quarter of the screen width minus 8 pixels tall; for example, 1080 pixels
     * of width gives 262.
     */
    private void setHeight(View convertView) {
        /* 每行四张，计算item的高度 */
        int imageViewSize = mScreenWidth / 4 - 8;
        convertView
                .setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, imageViewSize));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_delete:
                // For example, with the grid full as [A,B,C], deleting B leaves [A,C], whose last
                // path is not null, so an empty entry is appended to give [A,C,add]. With
                // [A,B,add], deleting A just leaves [B,add].
                int deletePosition = (Integer) v.getTag();
                photoInfos.remove(deletePosition);
                if (photoInfos.get(photoInfos.size() - 1).getPhotoPath() != null) {
                    photoInfos.add(new PhotoInfo());
                }
                notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    /**
     * 将一张图片存储到LruCache中。
     * 
     * @param key
     *            LruCache的键，这里传入图片的本地路径。
     * @param bitmap
     *            LruCache的值，这里传入本地图片解码后的Bitmap对象。
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Only the first bitmap stored for a path is kept; later puts for the same key are
        // ignored.
        if (getBitmapFromMemoryCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * 从LruCache中获取一张图片，如果不存在就返回null。
     * 
     * @param key
     *            LruCache的键，这里传入图片的本地路径。
     * @return 对应传入键的Bitmap对象，或者null。
     */
    public Bitmap getBitmapFromMemoryCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * 取本地图片
     * 
     * @param url
     * @return
     */
    public static Bitmap getLoacalBitmap(String url) {
        // Decodes the file at full size and returns null when the file does not exist.
        try {
            FileInputStream fis = new FileInputStream(url);
            return BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * 记录当前任务对应的图片路径。
         */
        private String imageUrl;

        @Override
        protected Bitmap doInBackground(String... params) {
            // Runs on a background thread and decodes through ImageUtil.getCameraBitmap. The
            // result comes back from the cache, so a failed decode returns null.
            String path = params[0];
            imageUrl = path;
            Bitmap bitmap = ImageUtil.getCameraBitmap(imageUrl);
            if (bitmap != null) {
                // 将缩放压缩后的图片保存到图片缓存中
                addBitmapToMemoryCache(params[0], bitmap);
            }

            return getBitmapFromMemoryCache(imageUrl);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Runs on the UI thread and only drops the finished task from taskCollection; the
            // decoded bitmap is used on the next bind.
            taskCollection.remove(this);
        }

    }

    public void clearLruCache() {
        if (mMemoryCache != null) {
            mMemoryCache = null;
        }
    }

    private void addBitmapsCache() {
        try {
            // Skips the last entry and starts a task for each earlier path that is not yet cached;
            // a path whose task is still running can get a second task.
            for (int i = 0; i < photoInfos.size()-1; i++) {
                String position = photoInfos.get(i).getPhotoPath();
                if (getBitmapFromMemoryCache(position) == null) {
                    BitmapWorkerTask task = new BitmapWorkerTask();
                    taskCollection.add(task);
                    task.execute(position);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
