// Stand-in for the 360 camera SDK's Camera entity: a camera, known by its serial number.
package com.qihoo.jiasdk.entity;

import java.io.Serializable;

public class Camera implements Serializable {
    private final String sn;

    public Camera(String sn) { this.sn = sn; }

    public String getSn() { return sn; }
}
