/*
 * Guards ad SDK start-up with a class-level flag so repeated init calls configure it only once.
 */
package com.quarevo.shiyan.adutil;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.quarevo.shiyan.AppConst;

/**
 * Initialises the ad SDK once, from whichever caller comes first.
 */
public class TTAdManagerHolder {

    private static boolean sInit;

    public static synchronized void init(Context context) {
        if (!sInit) {
            TTAdSdk.init(context, new TTAdConfig.Builder()
                    .appId("YOUR_AD_APP_ID")
                    .appName(AppConst.APP_NAME)
                    .build());
            // Set only after TTAdSdk.init returns; if it throws, the flag stays false and the next
            // call tries again.
            sInit = true;
        }
    }
}
