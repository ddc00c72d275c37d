package com.quarevo.shiyan.util;

import android.content.Context;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the device's advertising ids for the app. The MSA identifier SDK that supplies OAID, VAID
 * and AAID is not in this build: the device's ANDROID_ID stands in for each id asked for.
 */
public class OaidHelper {

    private final AppIdsUpdater appIdsUpdater;

    public OaidHelper(AppIdsUpdater appIdsUpdater) {
        this.appIdsUpdater = appIdsUpdater;
    }

    public void getDeviceIds(Context context, boolean getOaid, boolean getVaid, boolean getAaid) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Map<String, String> ids = new HashMap<>();
        if (getOaid) {
            ids.put("oaid", id);
        }
        if (getVaid) {
            ids.put("vaid", id);
        }
        if (getAaid) {
            ids.put("aaid", id);
        }
        appIdsUpdater.onIdsValid(ids);
    }

    public interface AppIdsUpdater {
        void onIdsValid(Map<String, String> ids);
    }
}
