/*
 * Wraps a four-column NormalFilterItemView and translates between its cell indexes, which count
 * the optional 全部 cell, and real positions, which index the content list. mRealPosition holds the
 * wanted selection, so refresh can restore it whenever the data or the 全部 flag change.
 */
package com.belrador.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrador.bean.Dicts;

import java.util.ArrayList;
import java.util.List;

/**
 * One filter of the course list: a title over its choices. With "select all" the first choice is 全部, whose real
 * position is -1; the other real positions index the given contents.
 */
public class FilterItemView extends LinearLayout {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private final TextView mTitle;
    private final NormalFilterItemView mChoices;
    private List<Dicts.Content> mContents = new ArrayList<>();
    private boolean mWithSelectAll;
    private int mRealPosition;

    /**
     * realPosition is the choice selected first. It is applied on the first refresh, and a value
     * outside the list falls back to the first cell.
     */
    public FilterItemView(Context context, int realPosition) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(30, 20, 30, 20);
        mRealPosition = realPosition;
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.parseColor("#333333"));
        addView(mTitle);
        mChoices = new NormalFilterItemView(context);
        mChoices.configGridView(4, 20, 20);
        addView(mChoices);
    }

    public void setData(Dicts.Choice choice) {
        setData(choice.getName(), choice.getContentList());
    }

    public void setData(String title, List<Dicts.Content> contents) {
        mTitle.setText(title);
        // A null list becomes empty, which leaves only 全部 when that is on, or no cells at all.
        mContents = contents == null ? new ArrayList<Dicts.Content>() : contents;
        refresh();
    }

    public void setWithSelectAll(boolean withSelectAll) {
        mWithSelectAll = withSelectAll;
        refresh();
    }

    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        mChoices.setOnItemSelectedListener(new NormalFilterItemView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // With 全部 shown, cell 0 maps to -1 and cell 3 maps to content 2.
                mRealPosition = mWithSelectAll ? index - 1 : index;
                if (listener != null) listener.onItemSelected(mRealPosition);
            }
        });
    }

    public int getRealPosition() {
        // Read from the grid's current index, so it always matches the highlighted cell.
        return mWithSelectAll ? mChoices.getRealPosition() - 1 : mChoices.getRealPosition();
    }

    /** Back to the first choice (全部 when there is one). */
    public void reset() {
        mRealPosition = mWithSelectAll ? -1 : 0;
        mChoices.setSelectIndex(0);
    }

    private void refresh() {
        List<String> names = new ArrayList<>();
        if (mWithSelectAll) names.add("全部");
        for (Dicts.Content c : mContents) names.add(c.getName());
        mChoices.setData(names);
        // Turns the remembered real position back into a cell index. For example, real 2 with 全部
        // is cell 3, while -1 without 全部 is out of range and falls back to cell 0.
        int index = mWithSelectAll ? mRealPosition + 1 : mRealPosition;
        mChoices.setSelectIndex(index < 0 || index >= names.size() ? 0 : index);
    }
}
