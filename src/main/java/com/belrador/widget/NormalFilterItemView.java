/*
 * Lays out text cells as a grid of horizontal LinearLayouts built in code and keeps one selected
 * index highlighted. A change to the data or the grid settings rebuilds every cell through
 * build(), while a change of selection or colour only repaints through refresh(). A tap updates
 * mSelectIndex, repaints, and then tells the listener.
 */
package com.belrador.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Choices laid out in rows of a few columns; a tap selects one and tells the listener its index. */
public class NormalFilterItemView extends LinearLayout {

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private final List<TextView> mItems = new ArrayList<>();
    private List<String> mData = new ArrayList<>();
    private OnItemSelectedListener mListener;
    /**
     * mSelectIndex starts at 0, so the first cell is highlighted until something else is chosen.
     */
    private int mColumns = 3, mHorizontalSpacing = 20, mVerticalSpacing = 10, mSelectIndex;
    private int mSelectColor = Color.parseColor("#3cad6b");

    public NormalFilterItemView(Context context) {
        this(context, null);
    }

    public NormalFilterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setData(List<String> data) {
        mData = data == null ? new ArrayList<String>() : data;
        // Keeps the old selection across new data while it still fits. An index past the end goes
        // back to the first cell.
        if (mSelectIndex >= mData.size()) mSelectIndex = 0;
        build();
    }

    public void configGridView(int numColumns, int horizontalSpacing, int verticalSpacing) {
        // At least one column, so the i % mColumns steps in build() never divide by zero.
        mColumns = Math.max(1, numColumns);
        mHorizontalSpacing = horizontalSpacing;
        mVerticalSpacing = verticalSpacing;
        build();
    }

    public void setColor(String color) {
        mSelectColor = Color.parseColor(color);
        refresh();
    }

    public void setSelectIndex(int index) {
        // No bounds check here: an index outside the cells leaves none highlighted. Selecting this
        // way does not call the listener.
        mSelectIndex = index;
        refresh();
    }

    public int getRealPosition() {
        return mSelectIndex;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    private void build() {
        removeAllViews();
        mItems.clear();
        LinearLayout row = null;
        for (int i = 0; i < mData.size(); i++) {
            // Each multiple of mColumns starts a new row, and only rows after the first get the
            // top gap.
            if (i % mColumns == 0) {
                row = new LinearLayout(getContext());
                LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                rowParams.topMargin = i == 0 ? 0 : mVerticalSpacing;
                addView(row, rowParams);
            }
            final int index = i;
            TextView item = new TextView(getContext());
            item.setText(mData.get(i));
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, 16, 0, 16);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectIndex = index;
                    refresh();
                    if (mListener != null) mListener.onItemSelected(index);
                }
            });
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            // The first cell of a row has no left gap, so spacing sits only between cells.
            params.leftMargin = i % mColumns == 0 ? 0 : mHorizontalSpacing;
            row.addView(item, params);
            mItems.add(item);
        }
        for (int i = mData.size(); row != null && i % mColumns != 0; i++) {   // keeps the last row's cells the same width
            // For example, 5 items in 4 columns gets 3 blank cells in row two, so its one real
            // cell keeps a quarter of the width.
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            params.leftMargin = mHorizontalSpacing;
            row.addView(new View(getContext()), params);
        }
        // The new cells are created unstyled, so they need their selected and unselected colours
        // here.
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < mItems.size(); i++) {
            boolean selected = i == mSelectIndex;
            mItems.get(i).setSelected(selected);
            mItems.get(i).setTextColor(selected ? Color.WHITE : Color.DKGRAY);
            // Unselected cells get a fixed light grey. The selected cell takes mSelectColor, which
            // setColor can change.
            mItems.get(i).setBackgroundColor(selected ? mSelectColor : Color.parseColor("#f2f2f2"));
        }
    }
}
