package com.quarevo.shiyan.util;

/**
 * 系统所有的SharedPreference的key
 */
public final class PrefConstant {
    /***用户token记录**/
    public static final String PREF_TOKEN = "pref_token";
    /***device id id记录**/
    public static final String PREF_DEVICE_ID = "pref_devid";
    /**隐私政策*/
    public static final String PREF_POLICY_FLAG = "pref_policy_flag";
    /**广告设置**/
    public static final String PREF_AD_SET = "pref_ad_set";
    /** oaid*/
    public static final String PREF_USER_OAID = "pref_user_oaid";
    /**vaid*/
    public static final String PREF_USER_VAID = "pref_user_vaid";
    /**userInfo*/
    public static final String PREF_USER_INFO = "pref_user_info";
}
