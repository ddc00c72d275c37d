// Stand-in for the Umeng share SDK (com.umeng.socialize), written for com.quarevo.shiyan: only the members the app calls.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("微信"), WEIXIN_CIRCLE("朋友圈"), SINA("微博"), QQ("QQ"), QZONE("QZONE");

    private final String displayName;

    SHARE_MEDIA(String displayName) {
        this.displayName = displayName;
    }

    public String getName() {
        return displayName;
    }
}
