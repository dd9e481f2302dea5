/*
 * Supplies per-platform share content for an invitation to watch campus live broadcasts, and is
 * applied to the share parameters before they are sent. WeChat chats get a title, a link and text.
 * Moments uses the invitation sentence as both title and text. Weibo gets the link appended to its
 * text plus a logo image URL. Any other platform keeps the parameters it already had.
 */
package com.zalterix.moments.activity.setting;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareCameraAppCustomizePlatform implements ShareContentCustomizeCallback {

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		// Platforms are matched by their SDK NAME constant, and there is no else branch.
		if (Wechat.NAME.equals(platform.getName())) {
			paramsToShare.setTitle("优学通");
			paramsToShare.setTitleUrl("http://mobile.example");
			paramsToShare.setText("我在用优学通看校园直播，一起来看吧！");

		} else if (WechatMoments.NAME.equals(platform.getName())) {
			paramsToShare.setTitle("我在用优学通看校园直播，一起来看吧！");
			paramsToShare.setTitleUrl("http://mobile.example");
			paramsToShare.setText("我在用优学通看校园直播，一起来看吧！");

		} else if (SinaWeibo.NAME.equals(platform.getName())) {
			// No title URL is set for Weibo, so the link is appended to the text instead.
			paramsToShare.setText("我在用优学通看校园直播，一起来看吧！" + "http://mobile.example");
			paramsToShare.setImageUrl("http://im.example:8088/pic/images/logo.png");
		}
	}
}
