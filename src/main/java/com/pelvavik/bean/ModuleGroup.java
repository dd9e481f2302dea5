/*
 * Pairs a title with a list of Module items.
 */
package com.pelvavik.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of home page modules (ModuleGroupView).
 */
public class ModuleGroup {
    private String title;
    private List<Module> moduleList = new ArrayList<>();

    public ModuleGroup(String title, List<Module> moduleList) {
        this.title = title;
        // The given list is held, not copied, and it replaces the initial empty one, so a null
        // argument leaves null.
        this.moduleList = moduleList;
    }

    public String getTitle() { return title; }
    public List<Module> getModuleList() { return moduleList; }
}
