/*
 * Account record of the signed-in user: id, bound account and uniqueId are read-only, while
 * nickname, avatar URL and brief have setters so edits can be applied in place.
 */
package com.quarevo.shiyan.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user. The id doubles as the session token.
 */
public class UserInfoBean {

    private String id;
    private String account;//绑定的手机号，空则未绑定
    private String uniqueId;
    /**
     * Reading accepts either key spelling; if a reply holds both, Gson keeps whichever comes last,
     * and writing always uses nickName.
     */
    @SerializedName(value = "nickName", alternate = {"nickname"})
    private String nickName;
    private String headUrl;
    private String brief;

    public String getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }
}
