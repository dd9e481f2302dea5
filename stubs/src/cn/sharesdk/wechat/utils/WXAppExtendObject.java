// Stand-in for ShareSDK's WeChat WXAppExtendObject: app-defined data (extInfo) carried by a WeChat message.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
