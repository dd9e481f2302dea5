/*
 * Describes the four consumption menu entries, each an id, a label and a drawable resource. A
 * static map, filled once when the class loads, holds one shared instance per ModuleId constant,
 * and getModule looks them up. The nested listener interface reports a clicked module together
 * with its view and list position.
 */
package com.pelviza.bean;

import android.view.View;

import com.altavio.youxuetong.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 消费记录选项模块实体类
 */
public class ConsumeModule {
    /**
     * Keys are the ModuleId values 1 to 4, and no code here adds or removes entries after the
     * static block.
     */
    private static Map<Integer, ConsumeModule> moduleMap = new HashMap<>();

    static {
        moduleMap.put(ModuleId.MODULE_1, new ConsumeModule(ModuleId.MODULE_1, "就餐情况", R.drawable.icon_jumper_consume_eat_status));
        moduleMap.put(ModuleId.MODULE_2, new ConsumeModule(ModuleId.MODULE_2, "消费分析", R.drawable.icon_jumper_consume_detail));
        moduleMap.put(ModuleId.MODULE_3, new ConsumeModule(ModuleId.MODULE_3, "消费报表", R.drawable.icon_jumper_consume_report));
        moduleMap.put(ModuleId.MODULE_4, new ConsumeModule(ModuleId.MODULE_4, "未圈存情况", R.drawable.icon_jumper_consume_trap_history));
    }

    /**
     * Returns null for any id other than the four ModuleId constants. The same instance is handed
     * out on every call, so setters applied to it change what every later caller sees.
     */
    public static ConsumeModule getModule(int id) {
        return moduleMap.get(id);
    }

    /**
     * 模块ID
     */
    private int id;

    /**
     * 模块名称
     */
    private String name;

    /**
     * 模块图标ID
     */
    private int iconId;

    public ConsumeModule(int id, String name, int iconId) {
        this.id = id;
        this.name = name;
        this.iconId = iconId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    @Override
    public String toString() {
        return "ConsumeModule{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", iconId=" + iconId +
                '}';
    }

    /**
     * 点击监听器
     */
    public interface OnItemClickListener {
        /**
         * 点击事件
         * @param view 点击视图
         * @param position 位置
         * @param module 点击的模块
         */
        void onItemClick(View view, int position, ConsumeModule module);
    }

    /**
     * These values are the map keys above. A new constant needs a matching put in the static
     * block, or getModule returns null for it.
     */
    public static class ModuleId {
        public static final int MODULE_1 = 1;
        public static final int MODULE_2 = 2;
        public static final int MODULE_3 = 3;
        public static final int MODULE_4 = 4;
    }
}
