// Stand-in for the QQ sign-in SDK (com.tencent.tauth / com.tencent.connect), written for com.quarevo.shiyan: only the members the app calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * login() asks the QQ app (action com.tencent.mobileqq.action.LOGIN) for a result with request code
 * 11101; the QQ app answers RESULT_OK with extras openid, access_token, expires_in, or RESULT_CANCELED.
 */
public class Tencent {
    private static final int REQUEST_LOGIN = 11101;
    private static final String ACTION_LOGIN = "com.tencent.mobileqq.action.LOGIN";
    private static boolean sPermissionGranted;
    private static IUiListener sLoginListener;
    private static Intent sHandled;
    private static boolean sJustHandled;
    private final String appId;
    private final Context context;
    private final QQToken token;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId, context);
    }

    public static void setIsPermissionGranted(boolean granted) {
        sPermissionGranted = granted;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        sLoginListener = listener;
        sJustHandled = false;
        sHandled = null;
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("appId", appId);
        intent.putExtra("scope", scope);
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
            return 0;
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-1, "没有安装QQ", e.getMessage()));
            return -1;
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) return false;
        IUiListener l = listener != null ? listener : sLoginListener;
        if (l == null) return false;
        if (resultCode == Activity.RESULT_CANCELED) {
            l.onCancel();
        } else if (resultCode == Activity.RESULT_OK) {
            deliver(data, l);
        } else {
            l.onError(new UiError(resultCode, "QQ登录失败", null));
        }
        sHandled = data;
        sJustHandled = true;
        return true;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
        // The same result already went through onActivityResultData: deliver it once only.
        if (sJustHandled && data == sHandled) {
            sJustHandled = false;
            sHandled = null;
            return;
        }
        IUiListener l = listener != null ? listener : sLoginListener;
        if (l == null) return;
        if (data == null) l.onCancel();
        else deliver(data, l);
    }

    @SuppressWarnings("deprecation") // Bundle.get: the QQ app may send expires_in as a String or a number
    private static void deliver(Intent data, IUiListener l) {
        Bundle extras = data == null ? null : data.getExtras();
        if (extras == null || extras.getString("openid") == null || extras.getString("access_token") == null) {
            int code = extras == null ? -1 : extras.getInt("error_code", -1);
            String msg = extras == null ? null : extras.getString("error_msg");
            String detail = extras == null ? null : extras.getString("error_detail");
            l.onError(new UiError(code, msg != null ? msg : "QQ登录失败", detail));
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("openid", extras.getString("openid"));
            json.put("access_token", extras.getString("access_token"));
            Object expires = extras.get("expires_in");
            json.put("expires_in", expires == null ? "7776000" : String.valueOf(expires));
            l.onComplete(json);
        } catch (JSONException e) {
            l.onError(new UiError(-4, e.getMessage(), null));
        }
    }

    public QQToken getQQToken() {
        return token;
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }
}
