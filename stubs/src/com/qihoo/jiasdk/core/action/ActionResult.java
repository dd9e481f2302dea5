// Stand-in for the 360 camera SDK's ActionResult: what an ActionListener returns for an event it does not handle.
package com.qihoo.jiasdk.core.action;

public class ActionResult {
    public static final Object NOT_HANDLED = new Object();
}
