/*
 * Integer result codes used to read the server's replies to user requests, such as invitations,
 * binding, verification codes and subscriptions. Each code has its own value, but the codes are
 * not declared in numeric order, so check the full list before adding one.
 */
package com.app.util;

/**
 * 用户返回信息类
 */
public class BackMsg {

    public static final int BACK_ADDITION = 1;
    public static final int BACK_ISINVITED = 2;// 被邀请了
    public static final int BACK_NOUSER = 3;
    public static final int BACK_NOINVITED = 4;
    public static final int BACK_HINO = 7;
    public static final int BACK_HINOS = 8;
    public static final int BACK_BINDED = 9;//已经认证
    public static final int BACK_BINDING = 10;//认证中
    public static final int BACK_UNBINDED = 12;//未认证
    public static final int BACK_CODE = 13;//验证码发送成功
    public static final int BACK_SUBSCRIBE = 16;//关注成功
    public static final int BACK_YES = 18;
    public static final int BACK_NO = 19;
    public static final int BACK_SUBSCANCEL = 17;//关注已解除
    public static final int BACK_SUCCESS = 20;
    public static final int BACK_FALURE = 21;
    public static final int BACK_ISBINDED = 6;//邀请有绑定了
    public static final int BACK_BINDEDTEL = 15;//验证发送手机已绑定
    public static final int BACK_ERROR = 11;//服务器内部错误
    public static final int BACK_ERRORCODE = 14;//验证码不存在或已过期

}
