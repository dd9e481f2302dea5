package com.app.util;

/** The network kind helper under the name the course screens use. */
public class NetUtil extends com.app.connect.NetUtil {
}
