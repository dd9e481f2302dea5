// Stand-in for ShareSDK's WeChat WXMediaMessage: a message WeChat hands to the app.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public String title, description;
    public IMediaObject mediaObject;

    public interface IMediaObject {}
}
