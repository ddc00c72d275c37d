/*
 * Fills an OkHttp Headers.Builder with the app's fixed client headers, and turns a Headers set
 * into one string. customHttpHeader always adds app, device, OS version, app version, platform and
 * channel. It adds the device id and token only when UserUtils returns a non-empty value and the
 * builder holds none yet. getHeader is a plain formatter with no state.
 */
package com.quarevo.shiyan.http;

import android.os.Build;
import android.text.TextUtils;

import com.quarevo.shiyan.AppConst;
import com.quarevo.shiyan.util.UserUtils;

import okhttp3.Headers;

/**
 * @FullName com.quarevo.shiyan.http.HttpHeaderUtils
 * @Description: Http自定义Header工具类
 */
public class HttpHeaderUtils {
    private static final String HEADER_APP_VERSION = "appver";
    private static final String HEADER_OS_VERSION = "osver";
    public static final String HEADER_DEVICE_ID = "devid";
    private static final String HEADER_DEVICE = "device";
    private static final String HEADER_PLATFORM = "platform";
    private static final String HEADER_CHANNEL = "channel";
    public static final String HEADER_TOKEN = "token";
    public static final String APP = "app";

    private HttpHeaderUtils() {
        // Throws even when reached through reflection, so the class is used only through its
        // static methods.
        throw new UnsupportedOperationException("工具类无法通过new 创建");
    }

    /**
     * 自定义Http自定义Header
     */
    public static void customHttpHeader(Headers.Builder headerBuilder) {
        // add keeps existing values, so calling this twice on one builder gives duplicate entries
        // for these headers.
        headerBuilder.add(APP, "shiyan")
                .add(HEADER_DEVICE, Build.BRAND + " " + Build.MODEL) // 设备
                .add(HEADER_OS_VERSION, Build.VERSION.RELEASE) // 操作系统版本
                .add(HEADER_APP_VERSION, AppConst.APP_VERSION) // App版本号
                .add(HEADER_PLATFORM, "android") // 平台
                .add(HEADER_CHANNEL, AppConst.APP_CHANNEL); // 渠道

        // 设备ID和token
        String deviceId  = UserUtils.getDeviceId();
        // A devid already on the builder wins; the stored id is added only when the builder has
        // none and the id is non-empty.
        if (!TextUtils.isEmpty(deviceId) && TextUtils.isEmpty(headerBuilder.get(HEADER_DEVICE_ID))) {
            headerBuilder.add(HEADER_DEVICE_ID, deviceId);
        }
        String token = UserUtils.getUserToken();
        // Same rule for the token: an empty token, as when no user is logged in per UserUtils,
        // adds nothing.
        if (!TextUtils.isEmpty(token) && TextUtils.isEmpty(headerBuilder.get(HEADER_TOKEN))) {
            headerBuilder.add(HEADER_TOKEN, token);
        }
    }

    /**
     * Joins each header as "name = value" with commas; e.g. a:1 and b:2 give "a = 1,b = 2". Null
     * or empty headers give "".
     */
    public static String getHeader(Headers headers) {
        StringBuilder sb = new StringBuilder();

        if (headers != null && headers.size() > 0) {
            for (int i = 0; i < headers.size(); i++) {
                sb.append(headers.name(i)).append(" = ").append(headers.value(i)).append(",");
            }
            if (sb.length() > 0) {
                // Removes the comma after the last pair.
                sb.deleteCharAt(sb.length() - 1);
            }
        }

        return sb.toString();
    }
}
