// Stand-in for the 360 camera SDK's CloudRecord: a recording kept in the cloud (HLS address and play key).
package com.qihoo.jiasdk.entity;

public class CloudRecord {
    public String eventHls, playKey;
}
