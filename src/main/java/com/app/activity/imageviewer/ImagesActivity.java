/*
 * Shows a swipeable set of images whose urls come from the launching intent's "urls" list, opening
 * on the page whose url equals the "url" extra. The adapter's constructor inflates one page per
 * url up front into the shared images list and works out the 1-based start page; onCreate then
 * turns that into a pager position. Each DragImageView gets its url and the activity's handler,
 * and the handler treats a message's obj as an image url, offering a save dialog only when it
 * matches the page in curPosition. A tap on an image or its page finishes the activity.
 */
package com.app.activity.imageviewer;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.core.BaseActivity;
import com.app.core.GlobalSharedPreferences;
import com.app.util.DisplayUtil;
import com.app.util.ImageUtil;
import com.app.widget.DragImageView;
import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ImagesActivity extends BaseActivity {

    private ViewPager mViewPager = null;
    private ImagePagerAdapter mImagePagerAdapter;
    private LayoutInflater mInflater = null;
    private TextView mTvNum = null;
    private String firstUrl = null;
    private List<String> urls = null;
    /**
     * One entry per url, in intent order, so a list index equals a pager position; the adapter and
     * the save handler both read it.
     */
    private List<ImageItem> images = new ArrayList<ImagesActivity.ImageItem>();
    /**
     * 1-based index of the page whose url equals firstUrl, filled while the adapter is built; it
     * stays 0 if nothing matches. For urls [a, b, c] and firstUrl b it becomes 2, the counter
     * reads "2 / 3" and the pager opens at position 1.
     */
    private int firstPage = 0;
    /**
     * Zero-based selected page, written only by onPageSelected and read by the save handler.
     */
    private int curPosition;
    /**
     * Preference key set to true after a save that does not throw.
     */
    private static final String NEED_REFRESH_ALBUM = "refreshalbum";
    private DragImageView.DragImageViewOnClickListener dragImageViewOnClickListener = new DragImageView.DragImageViewOnClickListener() {
        @Override
        public void OnClick() {
            finish();
        }
    };
    // Receives the url of a long-pressed image and offers to save it if it is the current page
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String url = (String) msg.obj;
            // A url from any page other than the selected one is ignored, so at most the visible
            // image is offered for saving.
            if (urls.get(curPosition).equals(url)) {
                final AlertDialog dialog = new AlertDialog.Builder(ImagesActivity.this).create();
                // The dialog is created but never shown while the activity is finishing.
                if (isFinishing())
                    return;

                dialog.show();
                Window window = dialog.getWindow();
                // The custom layout goes in after show(), because AlertDialog installs its own
                // content when first shown and would replace a layout set earlier.
                window.setContentView(R.layout.saveimage_dialog);
                window.findViewById(R.id.save_img_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Saving needs mounted external storage; otherwise only the no-card toast
                        // appears.
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            try {
                                // Converts whatever drawable the selected page currently shows, so
                                // a failed load saves the defaulthead placeholder the adapter's
                                // options put there.
                                Bitmap bitmap = ImageUtil.drawableToBitmap(mImagePagerAdapter.getImages().get(curPosition).mImage.getDrawable());
                                // A name built from the current time in milliseconds keeps
                                // successive saves from overwriting each other.
                                ImageUtil.saveImageBitmap(ImagesActivity.this, System.currentTimeMillis() + ".jpg", bitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            // The refresh flag and success toast are set only when the save
                            // does not throw.
                            GlobalSharedPreferences.getInstance().setBoolPreferences(
                                    NEED_REFRESH_ALBUM, true);
                            String successInfo = "图片保存成功";
                            Toast.makeText(ImagesActivity.this, successInfo, Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(ImagesActivity.this, R.string.nosdcard,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            // Every message reaches the base handler, whether or not a dialog was offered.
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_images);
        mInflater = LayoutInflater.from(this);
        mViewPager = (ViewPager) findViewById(R.id.vpPhoto);
        mTvNum = (TextView) findViewById(R.id.tv_num);
        Intent intent = getIntent();
        firstUrl = intent.getStringExtra("url");
        // Without a "urls" list no adapter is set and the pager stays empty.
        urls = intent.getStringArrayListExtra("urls");
        if (urls != null) {
            // Building the adapter fills images and firstPage, so setCurrentItem must come after
            // it.
            mImagePagerAdapter = new ImagePagerAdapter(urls);
            mViewPager.setAdapter(mImagePagerAdapter);
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    curPosition = position;
                    // The counter is 1-based: position 0 of 5 shows "1 / 5".
                    mTvNum.setText((position + 1) + " / " + urls.size());
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });
            // Converts the 1-based firstPage to a 0-based pager position.
            mViewPager.setCurrentItem(firstPage - 1);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Drops the page views held by the shared list when the activity is destroyed.
        images.clear();
        super.onDestroy();
    }

    /**
     * One page: its inflated root view, progress bar, image view and url.
     */
    private class ImageItem {

        private View item = null;
        private ProgressBar mPrgress = null;
        private DragImageView mImage = null;
        private String url = null;
    }


    /**
     * Pages are prebuilt in the constructor; instantiateItem only starts the image load and
     * attaches the view.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        /**
         * Shows defaulthead for an empty url or a failed load, and caches in memory and on disk so
         * a revisited page loads from cache.
         */
        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.defaulthead)
                .showImageOnFail(R.drawable.defaulthead).cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        /**
         * Eagerly builds a page for every url, in list order.
         */
        public ImagePagerAdapter(List<String> urls) {
            for (String url : urls) {
                ImageItem imageItem = new ImageItem();
                imageItem.item = mInflater.inflate(R.layout.item_drag_image,
                        null);
                imageItem.mPrgress = (ProgressBar) imageItem.item
                        .findViewById(R.id.pbLarge);
                imageItem.mImage = (DragImageView) imageItem.item
                        .findViewById(R.id.iv_bigImage);
                imageItem.mImage.setmActivity(ImagesActivity.this);
                imageItem.mImage.setScreen_H(DisplayUtil.getDisplayMetrics().heightPixels);
                imageItem.mImage.setScreen_W(DisplayUtil.getDisplayMetrics().widthPixels);
                imageItem.url = url;
                images.add(imageItem);
                if (firstUrl.equals(url)) {
                    // images.size() right after add is the new item's 1-based index; if firstUrl
                    // appears twice, the later match wins.
                    firstPage = images.size();
                }
                imageItem.mImage.setDragImageViewOnClickListener(dragImageViewOnClickListener);
                imageItem.item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
            // Sets the counter before any page-selection event, e.g. "2 / 3" for the example
            // above.
            mTvNum.setText(firstPage + " / " + urls.size());
        }

        /**
         * Returns the activity's own list, so changes through it affect the pager's data.
         */
        public List<ImageItem> getImages() {
            return images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key is the page view itself, matching what instantiateItem returns.
            return view == (View) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position > images.size()) {
                return null;
            }
            ImageItem imageItem = images.get(position);
            // The progress bar is stored as the image view's tag so the loader callbacks can find
            // it from the view they receive.
            imageItem.mImage.setTag(imageItem.mPrgress);
            ImageLoader.getInstance().displayImage(imageItem.url,
                    imageItem.mImage, options, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            ProgressBar pb = (ProgressBar) view.getTag();
                            pb.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                View view, Bitmap loadedImage) {
                            ProgressBar pb = (ProgressBar) view.getTag();
                            pb.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    }
            );
            // Gives the image view its url and the handler that checks that url against the
            // current page.
            imageItem.mImage.setImgId(imageItem.url);
            if (handler != null) {
                imageItem.mImage.setHandler(handler);
            }
            ((ViewPager) container).addView(imageItem.item, 0);
            return imageItem.item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view leaves the pager; its ImageItem stays in images, so the page can be
            // re-added and loaded again later.
            container.removeView((View) object);
        }
    }

}
