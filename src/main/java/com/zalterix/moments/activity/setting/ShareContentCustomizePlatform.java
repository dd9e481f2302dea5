/*
 * Supplies per-platform share content that promotes the app with its slogan. WeChat chats get the
 * app title, a link and the slogan. Moments combines title and slogan into a single line. Weibo
 * gets the slogan with the link appended plus a logo image URL. Platforms with no matching branch
 * keep their parameters unchanged.
 */
package com.zalterix.moments.activity.setting;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareContentCustomizePlatform implements ShareContentCustomizeCallback {

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		// Matching uses each platform's NAME constant; a platform that matches no branch falls
		// through untouched.
		if (Wechat.NAME.equals(platform.getName())) {
			paramsToShare.setTitle("优学通");
			paramsToShare.setTitleUrl("http://mobile.example");
			paramsToShare.setText("您身边的教育专家");

		} else if (WechatMoments.NAME.equals(platform.getName())) {
			paramsToShare.setTitle("优学通,您身边的教育专家");
			paramsToShare.setTitleUrl("http://mobile.example");
			paramsToShare.setText("优学通,您身边的教育专家");

		} else if (SinaWeibo.NAME.equals(platform.getName())) {
			// Weibo gets no title URL, so the link is carried inside the text.
			paramsToShare.setText("优学通,您身边的教育专家" + "http://mobile.example");
			paramsToShare.setImageUrl("http://im.example:8088/pic/images/logo.png");
		}
	}
}
