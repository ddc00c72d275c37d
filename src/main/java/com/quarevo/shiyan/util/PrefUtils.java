/*
 * Reads and writes string and boolean values in one private SharedPreferences file named after the
 * app's package. Overloads without a Context use the application instance from MyApplication, so
 * they reach the same file as the Context ones. Writes use commit, which saves synchronously and
 * returns whether it succeeded.
 */
package com.quarevo.shiyan.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quarevo.shiyan.MyApplication;

/**
 * Pref Utils
 */
public class PrefUtils {

    private static SharedPreferences getPref(Context ctx){
        return ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
    }

    public static boolean save(String key, String value){
        return getPref(MyApplication.getInstance()).edit().putString(key, value).commit();
    }

    public static boolean remove(Context context, String key){
        return getPref(context).edit().remove(key).commit();
    }

    public static boolean contains(Context context, String key){
        return getPref(context).contains(key);
    }

    /**
     * A missing key returns an empty string rather than null.
     */
    public static String get(Context context, String key){
        return getPref(context).getString(key, "");
    }

    public static String get(String key, String def){
        return getPref(MyApplication.getInstance()).getString(key, def);
    }

    public static String get(Context context, String key, String def){
        return getPref(context).getString(key, def);
    }

    public static boolean get(String key, boolean defValue) {
        return getPref(MyApplication.getInstance()).getBoolean(key, defValue);
    }

    public static boolean save(String key, boolean value) {
        return getPref(MyApplication.getInstance()).edit().putBoolean(key, value).commit();
    }
}
