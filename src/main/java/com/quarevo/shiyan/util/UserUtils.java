package com.quarevo.shiyan.util;

import com.google.gson.Gson;
import com.quarevo.shiyan.entity.UserInfoBean;

/**
 * The signed-in user as kept in PrefUtils: the token, the device id and the cached profile.
 */
public class UserUtils {

    private UserUtils() {
        throw new UnsupportedOperationException("工具类无法通过new 创建");
    }

    /**
     * Signed in means a token is stored.
     */
    public static boolean isLogin() {
        return !StringUtil.isEmpty(getUserToken());
    }

    /**
     * "" when nobody is signed in.
     */
    public static String getUserToken() {
        return PrefUtils.get(PrefConstant.PREF_TOKEN, "");
    }

    public static String getDeviceId() {
        return PrefUtils.get(PrefConstant.PREF_DEVICE_ID, "");
    }

    /**
     * The cached profile, or null when none is stored.
     */
    public static UserInfoBean getUserInfo() {
        return new Gson().fromJson(PrefUtils.get(PrefConstant.PREF_USER_INFO, ""), UserInfoBean.class);
    }

    /**
     * Stores the profile as JSON.
     */
    public static void setUserInfo(UserInfoBean userInfo) {
        PrefUtils.save(PrefConstant.PREF_USER_INFO, new Gson().toJson(userInfo));
    }
}
