/*
 * Keeps one shared, mutable Module per known module id in a static map, filled once when the class
 * loads. The icons set at load equal those changeIconToTypeA assigns, so the map starts in style
 * A. getModule hands out these same instances. changeIconToTypeA and changeIconToTypeB therefore
 * swap icons in place, and any adapter sees the new icon on its next bind. Adapters treat an icon
 * id of 0 as "show the default icon". The unread count and description start at 0 and null, and
 * callers set them on the shared objects.
 */
package com.pelvavik.bean;

import android.view.View;

import com.altavio.youxuetong.R;

import java.util.HashMap;
import java.util.Map;

public class Module
{
    private int id;
    private String name;
    private String desc;
    private int iconId;
    private int newMsgCount;

    /**
     * Keyed by ModuleId value. Ids 305, 306 and 701 to 704 exist in ModuleId but get no entry
     * here, so getModule returns null for them.
     */
    private static Map<Integer, Module> moduleMap = new HashMap<>();

    static {
        // Entries are grouped by the hundreds digit of the id. An icon id of 0 means the module
        // has no icon of its own, and adapters then show their default.
        moduleMap.put(ModuleId.MODULE_101, new Module(ModuleId.MODULE_101, "作业", 0));
        // 102 and 103 have an icon in style A and a different one in style B, while 101 gets an
        // icon only in style B.
        moduleMap.put(ModuleId.MODULE_102, new Module(ModuleId.MODULE_102, "通知", R.drawable.icon_module_102));
        moduleMap.put(ModuleId.MODULE_103, new Module(ModuleId.MODULE_103, "校园直播", R.drawable.icon_module_103));

        moduleMap.put(ModuleId.MODULE_201, new Module(ModuleId.MODULE_201, "字母学习", 0));
        moduleMap.put(ModuleId.MODULE_202, new Module(ModuleId.MODULE_202, "自然拼读", 0));
        moduleMap.put(ModuleId.MODULE_203, new Module(ModuleId.MODULE_203, "国际音标", 0));
        moduleMap.put(ModuleId.MODULE_204, new Module(ModuleId.MODULE_204, "单词学习", 0));
        moduleMap.put(ModuleId.MODULE_205, new Module(ModuleId.MODULE_205, "课文学习", 0));
        moduleMap.put(ModuleId.MODULE_206, new Module(ModuleId.MODULE_206, "选题组卷", 0));
        moduleMap.put(ModuleId.MODULE_207, new Module(ModuleId.MODULE_207, "问答区", 0));
        moduleMap.put(ModuleId.MODULE_208, new Module(ModuleId.MODULE_208, "课堂模式", 0));
        moduleMap.put(ModuleId.MODULE_209, new Module(ModuleId.MODULE_209, "名校真题", 0));
        moduleMap.put(ModuleId.MODULE_210, new Module(ModuleId.MODULE_210, "综合学习", 0));
        moduleMap.put(ModuleId.MODULE_211, new Module(ModuleId.MODULE_211, "学习记录", 0));
        moduleMap.put(ModuleId.MODULE_212, new Module(ModuleId.MODULE_212, "错题本", 0));
        moduleMap.put(ModuleId.MODULE_213, new Module(ModuleId.MODULE_213, "英语天天练", 0));

        moduleMap.put(ModuleId.MODULE_301, new Module(ModuleId.MODULE_301, "学生沃卡", 0));
        moduleMap.put(ModuleId.MODULE_302, new Module(ModuleId.MODULE_302, "小红花", 0));
        moduleMap.put(ModuleId.MODULE_303, new Module(ModuleId.MODULE_303, "短信积分", 0));
        moduleMap.put(ModuleId.MODULE_304, new Module(ModuleId.MODULE_304, "意见反馈", 0));

        moduleMap.put(ModuleId.MODULE_501, new Module(ModuleId.MODULE_501, "启动", 0));
        moduleMap.put(ModuleId.MODULE_502, new Module(ModuleId.MODULE_502, "退出", 0));
        moduleMap.put(ModuleId.MODULE_503, new Module(ModuleId.MODULE_503, "活动", 0));
        moduleMap.put(ModuleId.MODULE_504, new Module(ModuleId.MODULE_504, "优学公告", R.drawable.icon_module_504));
        moduleMap.put(ModuleId.MODULE_505, new Module(ModuleId.MODULE_505, "门禁查询", R.drawable.icon_module_505));
        moduleMap.put(ModuleId.MODULE_506, new Module(ModuleId.MODULE_506, "宿管查询", 0));
        moduleMap.put(ModuleId.MODULE_507, new Module(ModuleId.MODULE_507, "教育缴费", R.drawable.icon_module_507));
        moduleMap.put(ModuleId.MODULE_508, new Module(ModuleId.MODULE_508, "一卡通", 0));

        moduleMap.put(ModuleId.MODULE_601, new Module(ModuleId.MODULE_601, "精品课", 0));
        moduleMap.put(ModuleId.MODULE_602, new Module(ModuleId.MODULE_602, "教育广播", R.drawable.icon_module_602));
        moduleMap.put(ModuleId.MODULE_603, new Module(ModuleId.MODULE_603, "云校生", 0));
        moduleMap.put(ModuleId.MODULE_604, new Module(ModuleId.MODULE_604, "广告页", 0));

        // 801 keeps the same drawable in both styles, because both change methods assign it the
        // same resource.
        moduleMap.put(ModuleId.MODULE_801, new Module(ModuleId.MODULE_801, "微观教育", R.drawable.nj_micro_education));
    }

    /**
     * 将模块修改成风格B的图标
     */
    public static void changeIconToTypeB()
    {
        // Every mapped id is assigned here, including 0 for modules with no style B image, so
        // switching from A to B leaves no style A icon behind. For example, 102 moves to its style
        // B drawable, while 202 stays 0 in both styles. Each id used must be in the map; otherwise
        // getModule returns null and setIconId throws a NullPointerException.
        getModule(Module.ModuleId.MODULE_101).setIconId(R.drawable.icon_module_type_b_101);
        getModule(Module.ModuleId.MODULE_102).setIconId(R.drawable.icon_module_type_b_102);
        getModule(Module.ModuleId.MODULE_103).setIconId(R.drawable.icon_module_type_b_103);
        getModule(Module.ModuleId.MODULE_201).setIconId(0);
        getModule(Module.ModuleId.MODULE_202).setIconId(0);
        getModule(Module.ModuleId.MODULE_203).setIconId(0);
        getModule(Module.ModuleId.MODULE_204).setIconId(0);
        getModule(Module.ModuleId.MODULE_205).setIconId(0);
        getModule(Module.ModuleId.MODULE_206).setIconId(0);
        getModule(Module.ModuleId.MODULE_207).setIconId(0);
        getModule(Module.ModuleId.MODULE_208).setIconId(0);
        getModule(Module.ModuleId.MODULE_209).setIconId(0);
        getModule(Module.ModuleId.MODULE_210).setIconId(0);
        getModule(Module.ModuleId.MODULE_211).setIconId(0);
        getModule(Module.ModuleId.MODULE_212).setIconId(0);
        // 213 is the only 2xx module that gets a style B icon.
        getModule(Module.ModuleId.MODULE_213).setIconId(R.drawable.icon_module_type_b_213);
        getModule(Module.ModuleId.MODULE_301).setIconId(0);
        getModule(Module.ModuleId.MODULE_302).setIconId(0);
        getModule(Module.ModuleId.MODULE_303).setIconId(0);
        getModule(Module.ModuleId.MODULE_304).setIconId(0);
        getModule(Module.ModuleId.MODULE_501).setIconId(0);
        getModule(Module.ModuleId.MODULE_502).setIconId(0);
        getModule(Module.ModuleId.MODULE_503).setIconId(R.drawable.icon_module_type_b_503);
        getModule(Module.ModuleId.MODULE_504).setIconId(R.drawable.icon_module_type_b_504);
        getModule(Module.ModuleId.MODULE_505).setIconId(0);
        getModule(Module.ModuleId.MODULE_506).setIconId(0);
        getModule(Module.ModuleId.MODULE_507).setIconId(R.drawable.icon_module_type_b_507);
        getModule(Module.ModuleId.MODULE_508).setIconId(R.drawable.icon_module_type_b_508);
        getModule(Module.ModuleId.MODULE_601).setIconId(R.drawable.icon_module_type_b_601);
        getModule(Module.ModuleId.MODULE_602).setIconId(0);
        getModule(Module.ModuleId.MODULE_603).setIconId(R.drawable.icon_module_type_b_603);
        getModule(ModuleId.MODULE_604).setIconId(0);
        getModule(Module.ModuleId.MODULE_801).setIconId(R.drawable.nj_micro_education);
    }

    /**
     * 修改图片为风格A的图片
     */
    public static void changeIconToTypeA()
    {
        // Restores exactly the icons the static block assigns, so calling this after
        // changeIconToTypeB returns the map to its load-time state. This class keeps no record of
        // which style is active, so callers must track it.
        getModule(Module.ModuleId.MODULE_101).setIconId(0);
        getModule(Module.ModuleId.MODULE_102).setIconId(R.drawable.icon_module_102);
        getModule(Module.ModuleId.MODULE_103).setIconId(R.drawable.icon_module_103);
        getModule(Module.ModuleId.MODULE_201).setIconId(0);
        getModule(Module.ModuleId.MODULE_202).setIconId(0);
        getModule(Module.ModuleId.MODULE_203).setIconId(0);
        getModule(Module.ModuleId.MODULE_204).setIconId(0);
        getModule(Module.ModuleId.MODULE_205).setIconId(0);
        getModule(Module.ModuleId.MODULE_206).setIconId(0);
        getModule(Module.ModuleId.MODULE_207).setIconId(0);
        getModule(Module.ModuleId.MODULE_208).setIconId(0);
        getModule(Module.ModuleId.MODULE_209).setIconId(0);
        getModule(Module.ModuleId.MODULE_210).setIconId(0);
        getModule(Module.ModuleId.MODULE_211).setIconId(0);
        getModule(Module.ModuleId.MODULE_212).setIconId(0);
        getModule(Module.ModuleId.MODULE_213).setIconId(0);
        getModule(Module.ModuleId.MODULE_301).setIconId(0);
        getModule(Module.ModuleId.MODULE_302).setIconId(0);
        getModule(Module.ModuleId.MODULE_303).setIconId(0);
        getModule(Module.ModuleId.MODULE_304).setIconId(0);
        getModule(Module.ModuleId.MODULE_501).setIconId(0);
        getModule(Module.ModuleId.MODULE_502).setIconId(0);
        getModule(Module.ModuleId.MODULE_503).setIconId(0);
        getModule(Module.ModuleId.MODULE_504).setIconId(R.drawable.icon_module_504);
        getModule(Module.ModuleId.MODULE_505).setIconId(R.drawable.icon_module_505);
        getModule(Module.ModuleId.MODULE_506).setIconId(0);
        getModule(Module.ModuleId.MODULE_507).setIconId(R.drawable.icon_module_507);
        getModule(Module.ModuleId.MODULE_508).setIconId(0);
        getModule(Module.ModuleId.MODULE_601).setIconId(0);
        getModule(Module.ModuleId.MODULE_602).setIconId(R.drawable.icon_module_602);
        getModule(Module.ModuleId.MODULE_603).setIconId(0);
        getModule(ModuleId.MODULE_604).setIconId(0);
        getModule(Module.ModuleId.MODULE_801).setIconId(R.drawable.nj_micro_education);
    }

    /**
     * Returns the shared instance rather than a copy, so changes made through it apply everywhere.
     * It returns null for an id with no entry, for example 305.
     */
    public static Module getModule(int moduleId)
    {
        return moduleMap.get(moduleId);
    }

    /**
     * Leaves desc null and newMsgCount 0; callers set them afterwards.
     */
    public Module(int id, String name, int iconId)
    {
        this.id = id;
        this.name = name;
        this.iconId = iconId;
    }

    public int getId()
    {
        return id;
    }

    /**
     * Changing the id does not move the module to another key in moduleMap, so getModule still
     * finds it under its old id.
     */
    public void setId(int id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Reflects whichever change method ran last, since both rewrite this field on the shared
     * instance.
     */
    public int getIconId()
    {
        return iconId;
    }

    /**
     * 0 selects the adapters' default icon. Any other value must be a drawable resource id,
     * because the adapters pass it to setImageResource.
     */
    public void setIconId(int iconId)
    {
        this.iconId = iconId;
    }

    public int getNewMsgCount()
    {
        return newMsgCount;
    }

    /**
     * ModuleGroup1Adapter shows at most 99 and hides its badge when this is 0 or below.
     */
    public void setNewMsgCount(int newMsgCount)
    {
        this.newMsgCount = newMsgCount;
    }

    public String getDesc()
    {
        return desc;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    /**
     * Lists all five fields, so the current icon id and unread count of a shared instance can be
     * inspected.
     */
    @Override
    public String toString()
    {
        return "Module{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", iconId=" + iconId +
                ", newMsgCount=" + newMsgCount +
                '}';
    }

    /**
     * Has the same method as ModuleGroup1Adapter.OnItemClickListener but is a separate type. An
     * object implementing one cannot be passed where the other is expected.
     */
    public interface OnItemClickListener
    {
        public void onItemClick(View view, int position, Module module);
    }

    /**
     * Plain int constants whose values equal the number in their names; the leading digit groups
     * related modules.
     */
    public static class ModuleId
    {
        public static final int MODULE_101 = 101;
        public static final int MODULE_102 = 102;
        public static final int MODULE_103 = 103;
        public static final int MODULE_201 = 201;
        public static final int MODULE_202 = 202;
        public static final int MODULE_203 = 203;
        public static final int MODULE_204 = 204;
        public static final int MODULE_205 = 205;
        public static final int MODULE_206 = 206;
        public static final int MODULE_207 = 207;
        public static final int MODULE_208 = 208;
        public static final int MODULE_209 = 209;
        public static final int MODULE_210 = 210;
        public static final int MODULE_211 = 211;
        public static final int MODULE_212 = 212;
        public static final int MODULE_213 = 213;
        public static final int MODULE_301 = 301;
        public static final int MODULE_302 = 302;
        public static final int MODULE_303 = 303;
        public static final int MODULE_304 = 304;
        public static final int MODULE_305 = 305;
        public static final int MODULE_306 = 306;
        public static final int MODULE_501 = 501;
        public static final int MODULE_502 = 502;
        public static final int MODULE_503 = 503;
        public static final int MODULE_504 = 504;
        public static final int MODULE_505 = 505;
        public static final int MODULE_506 = 506;
        public static final int MODULE_507 = 507;
        public static final int MODULE_508 = 508;
        public static final int MODULE_601 = 601;
        public static final int MODULE_602 = 602;
        public static final int MODULE_603 = 603;
        public static final int MODULE_604 = 604;
        /**
         * Like 305 and 306, the ids 701 to 704 have no Module in the map, so this class gives them
         * no name or icon.
         */
        public static final int MODULE_701 = 701;
        public static final int MODULE_702 = 702;
        public static final int MODULE_703 = 703;
        public static final int MODULE_704 = 704;
        public static final int MODULE_801 = 801;
    }
}
