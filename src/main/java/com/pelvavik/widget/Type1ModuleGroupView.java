package com.pelvavik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvavik.bean.Module;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out modules in rows of mSpanCount equal-width cells and forwards clicks with the item
 * position.
 */
public class Type1ModuleGroupView extends LinearLayout implements View.OnClickListener {

    private List<Module> mModuleList;
    private com.pelvavik.bean.Module.OnItemClickListener mOnItemClickListener;

    private List<Type1ModuleView> mModuleViewList = new ArrayList<>();

    private int mSpanCount;

    public Type1ModuleGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.VERTICAL);
    }

    public Type1ModuleGroupView(Context context) {
        this(context, null);
    }

    public Type1ModuleGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * spanCount must be positive, or the modulo in showModule throws. Existing rows are removed
     * first, so each call replaces the rows shown.
     */
    public void setModuleList(List<Module> moduleList, int spanCount) {
        removeAllViews();
        mModuleViewList.clear();
        mModuleList = moduleList;
        mSpanCount = spanCount;

        showModule();
    }

    private void showModule() {

        if (mModuleList == null) {
            return;
        }

        LinearLayout mLayout = null;

        for (int i = 0; i < mModuleList.size(); i++) {

            // mLayout is created here, so index 0 always sets it before the first cell is added.
            if (i % mSpanCount == 0) {// 起始

                mLayout = new LinearLayout(getContext());
                mLayout.setOrientation(LinearLayout.HORIZONTAL);
                addView(mLayout);
            }

            Module module = mModuleList.get(i);

            Type1ModuleView moduleView = new Type1ModuleView(getContext());
            moduleView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            moduleView.setModule(module, i, mSpanCount);
            moduleView.setOnClickListener(this);
            mLayout.addView(moduleView);
            mModuleViewList.add(moduleView);

            if (i + 1 >= mModuleList.size()) {// 如果是最后一个

                // A filler whose weight equals the missing cell count keeps the short last row
                // aligned. Example: 5 items and 3 spans give a filler of weight 1.
                if ((i + 1) % mSpanCount != 0 && mSpanCount - (i + 1) % mSpanCount > 0) {// 可能需要空白部分
                    int size = mSpanCount - (i + 1) % mSpanCount;
                    View view = new View(getContext());
                    view.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, size));
                    mLayout.addView(view);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            Type1ModuleView view = ((Type1ModuleView) v);

            Module module = view.getModule();
            int position = view.getPosition();

            mOnItemClickListener.onItemClick(v, position, module);
        }
    }

    /**
     * Re-reads each module's current fields, such as the message count, into the existing views.
     */
    public void notifyDataSetChanged() {
        for (Type1ModuleView view : mModuleViewList) {
            view.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(com.pelvavik.bean.Module.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
