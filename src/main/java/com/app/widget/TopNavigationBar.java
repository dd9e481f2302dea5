/*
 * Wraps a reusable top bar and caches its left image button, left text button, right button, right
 * image button, title, divider and container. Only the attribute-taking constructor reads XML
 * attributes, which set visibility, backgrounds and texts. Every setter checks its view for null,
 * so a layout that lacks one of these ids is tolerated. Getters hand out the raw views so callers
 * can attach listeners or styles directly.
 */
package com.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavio.youxuetong.R;

public class TopNavigationBar extends RelativeLayout {

    private ImageView btnLeft = null;
    private Button buttonLeft = null;
    private Button btnRight = null;
    private ImageView imgBtnRight = null;
    private TextView tvTitle = null;
    private View viewLine;//分割线
    private RelativeLayout rlTopBar;

    public ImageView getLeftButton() {
        return btnLeft;
    }

    public Button getButtonLeft() {
        return buttonLeft;
    }

    public TextView getTitleTextView() {
        return tvTitle;
    }

    public Button getRightButton() {
        return btnRight;
    }

    public ImageView getRightImageButton() {
        return imgBtnRight;
    }

    /**
     * Null checks are needed because findViewById returns null when the inflated layout has no
     * view with that id.
     */
    public void setTitleText(CharSequence text) {
        if (tvTitle != null)
            tvTitle.setText(text);
    }

    public void setTitleBackgroundResource(int resId) {
        if (tvTitle != null) {
            tvTitle.setBackgroundResource(resId);
        }
    }

    public void setButtonLeftText(String pText) {
        if (buttonLeft != null) {
            buttonLeft.setText(pText);
        }
    }


    public void setLeftButtonBackgroundResource(int resId) {
        if (btnLeft != null)
            btnLeft.setBackgroundResource(resId);
    }

    public void setLeftButtonBackgroundVisibility(int viewVisibility) {
        if (btnLeft != null)
            btnLeft.setVisibility(viewVisibility);
    }

    public void setRightButtonText(CharSequence text) {
        if (btnRight != null)
            btnRight.setText(text);
    }

    /**
     * The size is read as sp, e.g. 16 means 16sp, not pixels.
     */
    public void setRightButtonTextSize(int textSize) {
        if (btnRight != null)
            btnRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void setRightButtonBackgroundResource(int resId) {
        if (btnRight != null)
            btnRight.setBackgroundResource(resId);
    }

    public void setRightButtonBackgroundVisibility(int viewVisibility) {
        if (btnRight != null)
            btnRight.setVisibility(viewVisibility);
    }

    public void setRightImageButtonResource(int resId) {
        if (imgBtnRight != null) {
            imgBtnRight.setImageResource(resId);
        }
    }

    /**
     * Reads no attributes, so every view keeps what widget_top_navigation_bar declares.
     */
    public TopNavigationBar(Context context) {
        super(context);

        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        factory.inflate(R.layout.widget_top_navigation_bar, this, true);

        btnLeft = (ImageView) findViewById(R.id.btnTopBarLeft);
        buttonLeft = (Button) findViewById(R.id.buttonTopBarLeft);
        btnRight = (Button) findViewById(R.id.btnTopBarRight);
        imgBtnRight = (ImageView) findViewById(R.id.imgBtnTopBarRight);
        tvTitle = (TextView) findViewById(R.id.tvTopBarTitle);
        viewLine = findViewById(R.id.topbar_divline);
        rlTopBar = (RelativeLayout) findViewById(R.id.rl_top_bar);
    }

    /**
     * The views must be looked up before initializeAttributes, which only configures views it
     * found.
     */
    public TopNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        factory.inflate(R.layout.widget_top_navigation_bar, this, true);

        btnLeft = (ImageView) findViewById(R.id.btnTopBarLeft);
        buttonLeft = (Button) findViewById(R.id.buttonTopBarLeft);
        btnRight = (Button) findViewById(R.id.btnTopBarRight);
        imgBtnRight = (ImageView) findViewById(R.id.imgBtnTopBarRight);
        tvTitle = (TextView) findViewById(R.id.tvTopBarTitle);
        viewLine = findViewById(R.id.topbar_divline);
        rlTopBar = (RelativeLayout) findViewById(R.id.rl_top_bar);

        initializeAttributes(context, attrs);
    }

    private void initializeAttributes(Context context, AttributeSet attrs) {
        if (attrs == null)
            return;

        // Reads the styleable by index: 4, 10 and 7 are visibility flags for the left button,
        // divider and right button (default true); 2, 5 and 8 are background resources; 6 is the
        // right-button text; 9 and 0 are the title sources.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TopNavigationBar);
        //----------------------------------------
        // 左边（返回）按钮
        //----------------------------------------
        if (btnLeft != null) {
            boolean showLeftButton = a.getBoolean(4, true);
            if (!showLeftButton) {
                btnLeft.setVisibility(View.GONE);
            }

            // A resource id of 0 means the attribute is unset, so the layout's background stays.
            int leftButtonId = a.getResourceId(2, 0);
            if (leftButtonId != 0) {
                btnLeft.setBackgroundResource(leftButtonId);
            }
        }

        //----------------------------------------
        // 分割线
        //----------------------------------------
        if (viewLine != null) {
            boolean showViewLine = a.getBoolean(10, true);
            if (!showViewLine) {
                viewLine.setVisibility(View.GONE);
            }
        }

        //----------------------------------------
        // 右边（页面操作）按钮
        //----------------------------------------
        if (btnRight != null) {
            boolean showRightButton = a.getBoolean(7, true);
            if (!showRightButton) {
                btnRight.setVisibility(View.GONE);
            }

            int rightButtonBackgroundId = a.getResourceId(5, 0);
            if (rightButtonBackgroundId != 0) {
                btnRight.setBackgroundResource(rightButtonBackgroundId);
            }

            // Always called, so without attribute 6 the button's layout text is replaced by empty
            // text, since TextView treats null as empty.
            btnRight.setText(a.getText(6));
        }

        //----------------------------------------
        // 标题
        //----------------------------------------
        if (tvTitle != null) {
            // Attribute 9 wins; attribute 0 is used only when 9 is missing or empty.
            CharSequence text = a.getText(9);
            if (text == null || text.length() == 0) {
                text = a.getText(0);
            }
            tvTitle.setText(text);

            int backgroundResourceId = a.getResourceId(8, 0);
            if (backgroundResourceId != 0) {
                tvTitle.setBackgroundResource(backgroundResourceId);
            }
        }
    }

    public View getViewLine() {
        return viewLine;
    }

    /**
     * Only replaces the field: the view hierarchy is unchanged, and later calls to getViewLine
     * return the view passed in here.
     */
    public void setViewLine(View view) {
        this.viewLine = view;
    }

    public RelativeLayout getRlTopBar() {
        return rlTopBar;
    }

    /**
     * Same as setViewLine: only the stored reference changes.
     */
    public void setRlTopBar(RelativeLayout rlTopBar) {
        this.rlTopBar = rlTopBar;
    }

}
