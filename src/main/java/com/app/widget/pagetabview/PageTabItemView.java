/*
 * A single tab made of an inflated title and indicator. It remembers its position among the tabs
 * and, when selected or deselected, switches the indicator's visibility and the title's color.
 */
package com.app.widget.pagetabview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.altavio.youxuetong.R;

public class PageTabItemView extends FrameLayout {
    private TextView tvTitle;
    private View vIndicator;
    private int mIndex;

    int colorNormal = Color.parseColor("#666666");
    int colorSelected = Color.parseColor("#3cad6b");


    public PageTabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as root attaches the layout's children directly to this
        // FrameLayout.
        View layout = View.inflate(context,R.layout.layout_page_tab_item_view,this);
        tvTitle = (TextView) layout.findViewById(R.id.tv_title);
        vIndicator = layout.findViewById(R.id.v_indicator);
    }

    public PageTabItemView(Context context) {
        this(context,null);
    }

    public PageTabItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * Sets the title together with the index that PageTabView uses for selection and lookup.
     */
    public void setText(int index,CharSequence title){
        this.mIndex = index;
        tvTitle.setText(title);
    }

    /**
     * Changes only the title and keeps the stored index.
     */
    public void setText(CharSequence title){
        tvTitle.setText(title);
    }

    public int getIndex(){
        return mIndex;
    }

    public void ifSelected(boolean selected) {
        if(selected){
            vIndicator.setVisibility(VISIBLE);
            tvTitle.setTextColor(colorSelected);
        }else{
            // INVISIBLE rather than GONE keeps the indicator's space, so the tab does not change
            // size when deselected.
            vIndicator.setVisibility(INVISIBLE);
            tvTitle.setTextColor(colorNormal);
        }
    }
}
