/*
 * Holds app-wide constants: the app name and version, string keys for flags, the Umeng key and
 * channel, share-platform credentials, and the button captions for each feature. Captions come in
 * pairs: the plain caption and an _AD variant whose text asks the user to watch a video before
 * getting the result.
 */
package com.quarevo.shiyan;

/**
 * 常量
 *
 */
public final class AppConst {

    public static final String APP_NAME = "识颜AI测颜值";
    public static final String APP_VERSION = "2.1.5";
    /**
     * 是否已上传oaid标识
     */
    public static final String IS_UPLOAD_OAID = "is_upload_oaid";
    /**
     * 是否显示广告奖励标识
     */
    public static final String REWARD_AD_SHOW = "reward_ad_show";
    /**
     * 是否允许跳过广告奖励
     */
    public static final String ALLOW_SKIP_REWARD = "allow_skip_reward";
    /**
     * A string key kept alongside the flag keys above.
     */
    public static final String SHOW_REWARD_ANALYSIS = "show_reward_analysis";
    /**
     * Another string key in the same group as the flag keys.
     */
    public static final String REWARD_AD_CODE = "reward_ad_code";
    /**
     * MyApplication passes this key, together with APP_CHANNEL, to both UMConfigure.preInit and
     * UMConfigure.init.
     */
    public static final String UMENG_APP_ID = "UMENG_APP_KEY_PLACEHOLDER";
    /**
     * 渠道信息
     */
    public static final String APP_CHANNEL = "vivo";

    //微信参数
    public static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
    /**
     * initSharePlatforms passes this secret to PlatformConfig.setWeixin together with WX_APP_ID.
     */
    public static final String WX_APP_SECRET = "WX_APP_SECRET_PLACEHOLDER";

    //微博参数
    public static final String WB_APP_ID = "WB_APP_ID_PLACEHOLDER";
    /**
     * initSharePlatforms passes this secret to PlatformConfig.setSinaWeibo together with
     * WB_APP_ID.
     */
    public static final String WB_APP_SECRET = "WB_APP_SECRET_PLACEHOLDER";

    //QQ参数
    public static final String QQ_APP_ID = "QQ_APP_ID_PLACEHOLDER";
    public static final String QQ_APP_SECRET = "QQ_APP_SECRET_PLACEHOLDER";

    // 识颜内容 开始
    /**
     * 测颜值按钮文案
     */
    public static final String BEAUTY_BTN_TXT = "查看颜值报告";
    /**
     * 测颜值按钮文案（广告）
     */
    public static final String BEAUTY_BTN_TXT_AD = "看视频获取颜值报告";
    /**
     * 头像按钮文案
     */
    public static final String PORTRAIT_BTN_TXT = "获取头像";
    /**
     * 头像按钮文案（广告）
     */
    public static final String PORTRAIT_BTN_TXT_AD = "看视频获取头像";
    /**
     * Uses the same text as FAMOUS_BTN_TXT, and the _AD line below matches FAMOUS_BTN_TXT_AD.
     */
    public static final String STAR_BTN_TXT = "查看结果";
    public static final String STAR_BTN_TXT_AD = "看视频查看结果";
    /**
     * 皮肤测试按钮文案
     */
    public static final String SKIN_BTN_TXT = "获取报告";
    /**
     * 皮肤测试按钮文案（广告）
     */
    public static final String SKIN_BTN_TXT_AD = "看视频获取报告";
    /**
     * 年龄按钮文案
     */
    public static final String AGE_BTN_TXT = "查看穿越结果";
    /**
     * 年龄按钮文案（广告）
     */
    public static final String AGE_BTN_TXT_AD = "看视频查看穿越结果";
    /**
     * 比拼按钮文案
     */
    public static final String MULTI_BEAUTY_BTN_TXT = "查看比拼报告";
    /**
     * 比拼按钮文案（广告）
     */
    public static final String MULTI_BEAUTY_BTN_TXT_AD = "看视频获取比拼报告";
    /**
     * Caption pair for the food feature, in the same plain and _AD pattern as the others.
     */
    public static final String FOOD_BTN_TXT = "获取识别结果";
    public static final String FOOD_BTN_TXT_AD = "看视频获取识别结果";
    /**
     * 名人按钮文案
     */
    public static final String FAMOUS_BTN_TXT = "查看结果";
    /**
     * 名人按钮文案（广告）
     */
    public static final String FAMOUS_BTN_TXT_AD = "看视频查看结果";
    // 识颜内容 结束

}
