// Stand-in for ShareSDK's WechatHandlerActivity: the activity WeChat starts with a request. It reads the request from
// the start intent (the WeChat API's bundle keys: _wxapi_command_type 3 = get message from WeChat, 4 = show message
// from WeChat; _wxobject_title, _wxobject_description, _wxappextendobject_extInfo), passes it on and finishes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            WXMediaMessage msg = new WXMediaMessage();
            msg.title = b.getString("_wxobject_title");
            msg.description = b.getString("_wxobject_description");
            if (b.containsKey("_wxappextendobject_extInfo")) {
                WXAppExtendObject o = new WXAppExtendObject();
                o.extInfo = b.getString("_wxappextendobject_extInfo");
                msg.mediaObject = o;
            }
            int cmd = b.getInt("_wxapi_command_type");
            if (cmd == 3) onGetMessageFromWXReq(msg);
            else if (cmd == 4) onShowMessageFromWXReq(msg);
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {}

    public void onShowMessageFromWXReq(WXMediaMessage msg) {}
}
