/*
 * Shows selected photos as grid cells, loading each from its local path through the shared
 * ImageLoader, with a delete icon on every cell. A tap on that icon removes the photo at the
 * icon's tagged position from the list given to the constructor and redraws the grid. Because the
 * list is held by reference, the caller's list shrinks too.
 */
package com.zalterix.moments.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class MyHomeWorkGridViewAdapter extends ArrayAdapter<PhotoInfo> implements View.OnClickListener {

    private Context ctx;
    private List<PhotoInfo> imgList;
    /**
     * One default photo drawable stands for empty, loading and failed images. RGB_565 uses two
     * bytes per pixel and IN_SAMPLE_INT decodes at a whole-number downsampling to keep memory low,
     * while EXIF orientation is honoured.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.ic_gf_default_photo)
            .showImageOnLoading(R.drawable.ic_gf_default_photo)
            .showImageOnFail(R.drawable.ic_gf_default_photo)
            .cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

    public MyHomeWorkGridViewAdapter(Context ctx, List<PhotoInfo> strings) {
        super(ctx, 0, strings);
        this.ctx = ctx;
        this.imgList = strings;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid rather than an exception.
        return imgList == null ? 0 : imgList.size();
    }

    @Override
    public PhotoInfo getItem(int position) {
        return imgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(ctx, R.layout.ms_layout_photo, null);
            setHeight(convertView);
            holder.imageView = (ImageView) convertView.findViewById(R.id.photo);
            holder.deletePhoto = (ImageView) convertView.findViewById(R.id.image_delete);
            // The listener is attached once per inflated cell. The position it acts on is
            // refreshed on each bind below, so recycled cells delete their current photo.
            holder.deletePhoto.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.deletePhoto.setTag(position);
        ImageLoader.getInstance().displayImage("file://" + imgList.get(position).getPhotoPath(), holder.imageView, options);
        return convertView;
    }

    class ViewHolder {
        private ImageView imageView;
        private ImageView deletePhoto;
    }

    private void setHeight(View convertView) {
        // Cell height is a third of the screen width less 14 pixels: 1080 / 3 = 360, minus 14
        // gives 346.
        int width = getScreenWidth() / 3;
        int height = width - 14;
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, height);
        convertView.setLayoutParams(layoutParams);
    }

    private int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_delete) {
            // The tag unboxes to a primitive int, so remove takes it as an index rather than as an
            // object to find.
            int i = (int) v.getTag();
            imgList.remove(i);
            notifyDataSetChanged();
        }
    }
}
