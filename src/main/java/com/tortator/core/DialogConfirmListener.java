package com.tortator.core;

/**
 * 用于一些必须要确认的对话框
 */
public interface DialogConfirmListener {
    /**
     * 取消按钮被点击
     */
    public void onCancel(String[] strings);
    /**
     * 确定按钮被点击
     */
    public void onConfirm(String[] strings);

}
