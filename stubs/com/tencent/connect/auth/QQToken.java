// Stand-in for the QQ sign-in SDK (com.tencent.tauth / com.tencent.connect), written for com.quarevo.shiyan: only the members the app calls.
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;
    private String openId;
    private String accessToken;
    private long expiresAt;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
        try {
            expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
        } catch (NumberFormatException e) {
            expiresAt = 0;
        }
    }
}
