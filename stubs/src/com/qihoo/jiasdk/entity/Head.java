// Stand-in for the 360 camera SDK's command result head: 0 or an error code.
package com.qihoo.jiasdk.entity;

public class Head {
    public int errorCode;
    public String errorMsg;
}
