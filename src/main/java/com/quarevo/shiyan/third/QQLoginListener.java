/*
 * Handles the QQ SDK's login result by copying openid, access token and expiry from the response
 * JSON onto the QQ API object that LoginActivity exposes. Parse failures and SDK errors show a
 * login-failed toast, cancellation shows its own toast, and warnings are ignored.
 */
package com.quarevo.shiyan.third;

import android.content.Context;
import android.widget.Toast;

import com.quarevo.shiyan.activity.LoginActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLoginListener implements IUiListener {
    private Context context;

    public QQLoginListener(Context context) {
        this.context = context;

    }

    @Override
    public void onComplete(Object response) {
        try {
            JSONObject data = (JSONObject) response;
            String openid = data.getString("openid");
            String accessToken = data.getString("access_token");
            String expiresIn = data.getString("expires_in");

            // All three keys are read before anything is stored, so a missing key leaves the API
            // object unchanged.
            LoginActivity.getQQAPI().setOpenId(openid);
            LoginActivity.getQQAPI().setAccessToken(accessToken, expiresIn);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(UiError e) {
        Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        Toast.makeText(context, "登录取消", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWarning(int value) {

    }
}
