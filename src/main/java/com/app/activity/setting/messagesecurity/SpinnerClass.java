/*
 * Id and name of one class choice in the filter, serialisable so whole lists can be stored and
 * restored.
 */
package com.app.activity.setting.messagesecurity;

import java.io.Serializable;

/**
 * A class in the grade/class filter; id -1 stands for "全部". Serializable because the lists are
 * cached through SPUtils.
 */
public class SpinnerClass implements Serializable {
    private int id;
    private String name;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
