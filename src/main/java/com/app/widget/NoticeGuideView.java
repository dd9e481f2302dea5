/*
 * Shows notice images as stacked full-size layers, each image URL at most once, since a URL is
 * stored in shared preferences as seen when its layer is added. setData builds the stack from a
 * Guide, displayImage adds one layer per unseen URL, and each tap on the view hides the topmost
 * visible layer until none are left. show and hide tell the optional listener before changing this
 * view's visibility.
 */
package com.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.app.bean.Guide;
import com.gartatra.util.SPUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * <pre>
 *     desc   : 公告引导页控件
 * </pre>
 */
public class NoticeGuideView extends FrameLayout implements View.OnClickListener {
    /**
     * Stays null until setData runs; onClick treats a null guide like an empty list and just hides
     * the view.
     */
    Guide mGuide;
    OnDisplayStateChangeListener mListener;
    private ImageLoader mImageLoader;

    public NoticeGuideView(Context context) {
        this(context, null);
    }

    public NoticeGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoticeGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
        mImageLoader = ImageLoader.getInstance();
    }

    public void setData(Guide guide) {
        mGuide = guide;
        // Any value other than "1" hides the view without adding layers or marking URLs as seen.
        if ("1".equals(mGuide.getIsShowGuide())) {
            // 逆序显示，第0个在最上面
            for (int i = mGuide.getImageUrlList().size() - 1; i >= 0; i--)
                displayImage(mGuide.getImageUrlList().get(i));
            // No child was added, either because the list is empty or because every URL was
            // already seen, so the view and listener report hidden.
            if (getChildCount() == 0)
                hide();
        } else {
            hide();
        }
    }

    private void displayImage(String url) {
        // The preference key is the URL itself, defaulting to false. A URL stored as true is
        // skipped, so it never shows again.
        if ((Boolean) SPUtils.get(getContext(), url, false))
            return;
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        if (layoutParams == null)
            layoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        mImageLoader.displayImage(url, imageView);
        addView(imageView);
        // This runs once per added layer, so three unseen URLs call onShow three times.
        show();
        // The URL is marked as seen when its layer is added, not when the user taps it away.
        SPUtils.put(getContext(), url, true);
    }

    @Override
    public void onClick(View v) {
        if (mGuide == null || mGuide.getImageUrlList().size() == 0) {
            setVisibility(View.GONE);
        } else {
            // Each tap hides the topmost visible child; hiding child 0, the last layer, hides the
            // whole view and calls onHide.
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    child.setVisibility(View.GONE);
                    // Child 0 was added last but sits at the bottom. With three children, three
                    // taps hide children 2, 1 and 0, and the third tap also hides the view.
                    if (i == 0)
                        hide();
                    break;
                }
            }
        }
    }

    private void show() {
        if (mListener != null)
            mListener.onShow();
        setVisibility(View.VISIBLE);
    }

    private void hide() {
        if (mListener != null)
            mListener.onHide();
        setVisibility(View.GONE);
    }

    public void setOnDisplayStateChangeListener(
            OnDisplayStateChangeListener listener) {
        this.mListener = listener;
    }

    public interface OnDisplayStateChangeListener {
        void onHide();

        void onShow();
    }
}
