package com.quarevo.shiyan.adutil;

import android.app.Activity;
import android.content.Context;

import com.quarevo.shiyan.util.DensityUtils;

/**
 * Screen sizes in dp, as the ad requests take them.
 */
public class UIUtils {

    public static float getScreenWidthDp(Context context) {
        return DensityUtils.pxToDp(context, DensityUtils.getScreenWidthInPx(context));
    }

    public static float getScreenHeightDp(Activity activity) {
        return DensityUtils.getScreenHeightInDp(activity);
    }
}
