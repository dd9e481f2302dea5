/*
 * Declares a single no-argument callback for custom views that take over their parent's touches.
 */
package com.app.listener;

public interface OnDragTouchListener {
    /**
     * 在自定义View 拦截了其父控件的Touch事件后，自定义View获取到焦点时给出的接口
     *  允许父控件继续拦截Touch事件
     */
    public void OnTouch();
}
