// Stand-in for the Umeng share SDK (com.umeng.socialize), written for com.quarevo.shiyan: only the members the app calls.
package com.umeng.socialize;

public final class PlatformConfig {
    static String weixinId;
    static String weixinSecret;
    static String weixinFileProvider;
    static String sinaKey;
    static String sinaSecret;
    static String sinaRedirectUrl;
    static String sinaFileProvider;

    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String appSecret) {
        weixinId = appId;
        weixinSecret = appSecret;
    }

    public static void setWXFileProvider(String authority) {
        weixinFileProvider = authority;
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        sinaKey = appKey;
        sinaSecret = appSecret;
        sinaRedirectUrl = redirectUrl;
    }

    public static void setSinaFileProvider(String authority) {
        sinaFileProvider = authority;
    }
}
