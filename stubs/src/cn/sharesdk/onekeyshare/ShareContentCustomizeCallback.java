// Stand-in for ShareSDK OnekeyShare's ShareContentCustomizeCallback: lets the app adjust the content per platform.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
