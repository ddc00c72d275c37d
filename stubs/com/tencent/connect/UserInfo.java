// Stand-in for the QQ sign-in SDK (com.tencent.tauth / com.tencent.connect), written for com.quarevo.shiyan: only the members the app calls.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * Nothing is fetched, unlike the SDK, which asks QQ's servers for the profile: the nickname is
     * built from the open id's last four characters and the avatar URL is empty.
     */
    public void getUserInfo(IUiListener listener) {
        String openId = token == null ? null : token.getOpenId();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (openId == null || openId.isEmpty()) {
                listener.onError(new UiError(-1, "未登录QQ", "no openid"));
                return;
            }
            try {
                JSONObject user = new JSONObject();
                user.put("nickname", "QQ用户" + openId.substring(Math.max(0, openId.length() - 4)));
                user.put("figureurl_qq", "");
                listener.onComplete(user);
            } catch (JSONException e) {
                listener.onError(new UiError(-4, e.getMessage(), null));
            }
        });
    }
}
