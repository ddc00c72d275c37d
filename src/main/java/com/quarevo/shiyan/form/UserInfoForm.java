package com.quarevo.shiyan.form;

/**
 * Profile update. A null headUrl is left out of the JSON, so the avatar stays as it is.
 */
public class UserInfoForm {

    private String nickname;
    private String brief;
    private String headUrl;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }
}
