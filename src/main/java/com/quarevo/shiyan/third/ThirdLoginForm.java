package com.quarevo.shiyan.third;

/**
 * Sign-in through WeChat ("wx") or QQ ("qq"): the profile the third party gave and its user id.
 */
public class ThirdLoginForm {

    private String nickname;
    private String headUrl;
    private String thirdId;
    private String loginType;

    public ThirdLoginForm(String loginType) {
        this.loginType = loginType;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }
}
