// Stand-in for the 360 camera SDK's SDRecordData: the SD card's size, free space and recordings.
package com.qihoo.jiasdk.entity;

import java.util.ArrayList;
import java.util.List;

public class SDRecordData extends Head {
    public int sdTotalMB, sdFreeMB;
    public List<Record> index = new ArrayList<>();

    @Override
    public String toString() { return "SDRecordData{errorCode=" + errorCode + ", total=" + sdTotalMB + ", free=" + sdFreeMB + ", index=" + index + "}"; }
}
