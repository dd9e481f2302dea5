package com.pelvavik.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.util.DisplayUtil;
import com.pelvavik.bean.Module;
import com.pelvavik.bean.ModuleGroup;
import com.altavio.youxuetong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a titled group of modules two per row, separated by dashed lines.
 */
public class ModuleGroupView extends LinearLayout {

    private ModuleGroup moduleGroup;
    private List<ModuleView> moduleViewList = new ArrayList<>();
    private ModuleView.OnModuleClickListener listener;

    private int dividerWidth = DisplayUtil.dip2px(1);

    public ModuleGroupView(Context context, ModuleView.OnModuleClickListener listener) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        this.listener = listener;
        setBackgroundColor(Color.WHITE);
    }

    /**
     * All child views and the lookup list are cleared first, so calling this again rebuilds the
     * view instead of stacking rows.
     */
    public void setModuleGroup(ModuleGroup moduleGroup) {
        removeAllViews();
        moduleViewList.clear();
        this.moduleGroup = moduleGroup;
        addTitle();
        addModule();
    }

    /**
     * 添加标题
     */
    private void addTitle() {
        TextView textView = new TextView(getContext());
        textView.setBackgroundColor(getResources().getColor(R.color.activity_bg_main));
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(25)));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(getResources().getColor(R.color.gray_text_light));
        textView.setText(moduleGroup.getTitle());
        textView.setPadding(DisplayUtil.dip2px(20), 0, 0, 0);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        addView(textView);
    }

    /**
     * 添加模块
     */
    private void addModule() {
        List<Module> moduleList = moduleGroup.getModuleList();

        LinearLayout container = null;
        for (int i = 0; i < moduleList.size(); i++) {

            // Even indices start a new row; the odd index after them joins that same container.
            if (i % 2 == 0) {// 起始

                // 添加HorizontalDivider
                if (i != 0) {
                    // No divider goes above the first row, only between rows.
                    addHorizontalDivider();
                }

                container = newContainer();

                // 加入到布局
                addNewModuleView(container, moduleList.get(i));

                // 添加间隔线
                addVerticalDivider(container);

                // 加入到布局
                if (i + 1 >= moduleList.size()) {// 如果是最后一个
                    // With an odd count, the last row is padded with an empty weighted cell so its
                    // single module stays half width.
                    addSpace(container);
                }

                // The container is attached before its second module is added; later items keep
                // writing into the same reference.
                addView(container);

            } else {

                // 加入到布局
                addNewModuleView(container, moduleList.get(i));

            }
        }
    }

    /**
     * 创建容器
     */
    private LinearLayout newContainer() {
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        container.setGravity(Gravity.CENTER_VERTICAL);
        return container;
    }

    /**
     * 添加新View, 加入到布局
     */
    private void addNewModuleView(LinearLayout container, Module module) {
        ModuleView moduleView = new ModuleView(getContext());
        // Zero width with weight 1 splits the row evenly among the modules.
        moduleView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        moduleView.setOnModuleClickListener(listener);
        moduleView.setModule(module);
        container.addView(moduleView);
        moduleViewList.add(moduleView);
    }

    /**
     * 添加水平虚线
     */
    private void addHorizontalDivider() {
        DashLine divider = new DashLine(getContext(), DashLine.ORIENTATION_HORIZONTAL);
        divider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dividerWidth));
        addView(divider);
    }

    /**
     * 添加垂直虚线
     */
    private void addVerticalDivider(LinearLayout container) {
        DashLine divider = new DashLine(getContext(), DashLine.ORIENTATION_VERTICAL);
        divider.setLayoutParams(new LinearLayout.LayoutParams(dividerWidth, DisplayUtil.dip2px(70)));
        container.addView(divider);
    }

    /**
     * 添加空白
     */
    private void addSpace(LinearLayout container) {
        View space = new View(getContext());
        space.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        container.addView(space);
    }

    /**
     * 根据moduleId获取对应的View的TextView
     */
    public TextView getModuleViewTextById(int moduleId) {
        for (ModuleView moduleView : moduleViewList) {
            TextView textDesc = moduleView.getModuleViewTextById(moduleId);
            if (textDesc != null) {
                return textDesc;
            }
        }
        return null;
    }

}
