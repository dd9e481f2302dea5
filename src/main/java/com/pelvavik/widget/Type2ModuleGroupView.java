package com.pelvavik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.app.util.DisplayUtil;
import com.pelvavik.bean.Module;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-column variant that puts dashed dividers between cells and between rows.
 */
public class Type2ModuleGroupView extends LinearLayout implements View.OnClickListener {

    private List<Module> mModuleList;
    private Module.OnItemClickListener mOnItemClickListener;

    private List<Type2ModuleView> mModuleViewList = new ArrayList<>();

    private int mSpanCount;

    public Type2ModuleGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.VERTICAL);
    }

    public Type2ModuleGroupView(Context context) {
        this(context, null);
    }

    public Type2ModuleGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setModuleList(List<Module> moduleList) {
        removeAllViews();
        mModuleViewList.clear();
        mModuleList = moduleList;
        // The column count is fixed at 2, so the filler below is at most one cell wide.
        mSpanCount = 2;

        showModule();
    }

    private void showModule() {

        if (mModuleList == null) {
            return;
        }

        LinearLayout mLayout = null;

        for (int i = 0; i < mModuleList.size(); i++) {

            if (i % mSpanCount == 0) {// 起始

                // 添加HorizontalDivider
                if (i != 0) {
                    // The row divider is 0.5dp high and inset 15dp on each side.
                    LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(0.5f));
                    layoutParams.setMargins(DisplayUtil.dip2px(15), 0, DisplayUtil.dip2px(15), 0);
                    DashLine divider = new DashLine(getContext(), DashLine.ORIENTATION_HORIZONTAL);
                    divider.setLayoutParams(layoutParams);
                    addView(divider);
                }

                mLayout = new LinearLayout(getContext());
                mLayout.setOrientation(LinearLayout.HORIZONTAL);
                addView(mLayout);

            } else {// 非起始，需要添加VerticalDivider

                // 添加VerticalDivider
                DashLine divider = new DashLine(getContext(), DashLine.ORIENTATION_VERTICAL);
                // A match-parent height lets the divider follow the row's height.
                divider.setLayoutParams(new LayoutParams(DisplayUtil.dip2px(0.5f), LayoutParams.MATCH_PARENT));
                mLayout.addView(divider);
            }

            Module module = mModuleList.get(i);

            Type2ModuleView moduleView = new Type2ModuleView(getContext());
            moduleView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            // The position passed in is the index in the module list, which is reported back on
            // click.
            moduleView.setModule(module, i);
            moduleView.setOnClickListener(this);
            mLayout.addView(moduleView);
            mModuleViewList.add(moduleView);

            if (i + 1 >= mModuleList.size()) {// 如果是最后一个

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
            Type2ModuleView view = ((Type2ModuleView) v);

            Module module = view.getModule();
            int position = view.getPosition();

            mOnItemClickListener.onItemClick(v, position, module);
        }
    }

    public void notifyDataSetChanged() {
        for (Type2ModuleView view : mModuleViewList) {
            view.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(Module.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
