package com.quarevo.shiyan.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quarevo.shiyan.MyApplication;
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
     * The cached profile, or null when none is stored or it cannot be read.
     */
    public static UserInfoBean getUserInfo() {
        String json = PrefUtils.get(PrefConstant.PREF_USER_INFO, "");
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, UserInfoBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Stores the profile as JSON; null removes it.
     */
    public static void setUserInfo(UserInfoBean userInfo) {
        if (userInfo == null) {
            PrefUtils.remove(MyApplication.getInstance(), PrefConstant.PREF_USER_INFO);
        } else {
            PrefUtils.save(PrefConstant.PREF_USER_INFO, new Gson().toJson(userInfo));
        }
    }
}
