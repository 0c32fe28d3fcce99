// Stand-in for the Umeng share SDK's com.umeng.socialize.bean.SHARE_MEDIA (not served by any
// registry): the share targets the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    WEIXIN_FAVORITE,
    QQ,
    QZONE,
    SINA
}
