// Stand-in for Umeng Social's SHARE_MEDIA: the share platforms of the app's share board.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
