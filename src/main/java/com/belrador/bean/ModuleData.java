/*
 * Holds two public flags, an isVip string and a needEncrypt boolean, and is Serializable.
 */
package com.belrador.bean;

import java.io.Serializable;

public class ModuleData implements Serializable {
    public String isVip;
    //是否需要加密
    public boolean needEncrypt;

    @Override
    public String toString() {
        return "ModuleData{" +
                "needEncrypt=" + needEncrypt +
                ", isVip='" + isVip + '\'' +
                '}';
    }
}
