/*
 * A compound item with an icon, a label and a red-dot badge inside an inflated layout with a
 * state-list background. The label and icon can come from XML attributes that are read by plain
 * name in the res-auto namespace, with no declared styleable. They can also be set later through
 * the public setters, which, like the badge setter, change the inflated child views directly.
 */
package com.app.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortator.util.SelectorUtil;
import com.altavio.youxuetong.R;

public class PelviZaSubItem extends RelativeLayout {

    /**
     * Attributes are looked up in this namespace by name, so app:text and app:src in layout XML
     * reach initAttrs.
     */
    private static final String NAME_SPACE = "http://schemas.android.com/apk/res-auto";
    private FrameLayout frame;
    private ImageView imageView;
    private TextView textView;
    private ImageView ivRedDot;

    public PelviZaSubItem(Context context) {
        super(context);
        onCreate(context, null);
    }

    public PelviZaSubItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate(context, attrs);
    }

    public PelviZaSubItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreate(context, attrs);
    }

    private void onCreate(Context context, AttributeSet attrs) {
        // Inflating with this as root attaches the layout to this item and returns this, so the
        // background below applies to the whole item.
        View rootView = LayoutInflater.from(context).inflate(
                R.layout.layout_one_card_pass_sub_item, this);
        // The selector is built from two color resources; its last argument is passed as 0.
        rootView.setBackgroundDrawable(SelectorUtil.createSelector(context,
                R.color.white,
                R.color.edu_payment_account_press_bg,
                0));
        imageView = (ImageView) rootView.findViewById(R.id.image);
        ivRedDot = (ImageView) rootView.findViewById(R.id.redDot);
        textView = (TextView) rootView.findViewById(R.id.text);
        frame = (FrameLayout) rootView.findViewById(R.id.frame);
        // Runs after the child lookups because it writes into textView and imageView.
        initAttrs(attrs);
    }

    private void initAttrs(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        String text = attrs.getAttributeValue(NAME_SPACE, "text");
        // A missing or empty text attribute keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }

        // The result is -1 when src is absent or not a resource reference. For example,
        // app:src="@drawable/x" yields that drawable's ID.
        int resId = attrs.getAttributeResourceValue(NAME_SPACE, "src", -1);
        if (resId != -1) {
            imageView.setImageResource(resId);
        }
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    /**
     * Takes a View visibility constant, such as View.VISIBLE to show the badge.
     */
    public void setRedDotVisibility(int visibility) {
        ivRedDot.setVisibility(visibility);
    }
}
