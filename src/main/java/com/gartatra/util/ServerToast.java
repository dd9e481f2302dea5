/*
 * Holds integer message codes for dialogs, server results, statistics and list refreshes, and maps
 * a server status string onto one of them.
 */
package com.gartatra.util;

/**
 * @Desc 服务器消息提示
 */

public class ServerToast {

    //显示对话框
    public static final int SHOW_DIALOG = 100;
    //对话框取消
    public static final int DISMISS_DIALOG = 200;
    //服务器完成了请求却返回了失败，调取成功
    public static final int SERVER_ERROR = 300;
    //服务器异常
    public static final int SERVER_EXCEPTION = 600;

    public static final int APP_STATISTICS_SEND = 800;
    public static final int APP_STATISTICS_UPDATE = 801;

    //刷新功能
    public static final int LOAD_COMPLETE = 701;
    public static final int LOAD_MORE_COMPLETE = 702;
    public static final int REFRESH_COMPLETE = 703;

    /**
     * Maps "error" to 300 and "exception" to 600, and any other value to 0. A null argument throws
     * because equals is called on it.
     */
    public static int Toast(String type) {
        //正常数据为空
        if (type.equals("error")) {
            return SERVER_ERROR;
        }
        //服务器异常
        else if (type.equals("exception")) {
            return SERVER_EXCEPTION;
        }
        return 0;
    }

}
