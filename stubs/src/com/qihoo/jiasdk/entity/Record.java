// Stand-in for the 360 camera SDK's Record: one stretch of recording on the camera's SD card (seconds).
package com.qihoo.jiasdk.entity;

public class Record {
    public long from, to;

    @Override
    public String toString() { return "Record{" + from + "-" + to + "}"; }
}
