/*
 * Runs the WeChat OAuth sign-in chain from an authorization code. getAccessToken trades the code
 * for an access token, openid and refresh token. getUserInfo fetches the profile and posts a
 * WxLoginEvent carrying a ThirdLoginForm. An errcode reply sends control to refreshAccessToken,
 * which calls getUserInfo again with the new pair. Every step is asynchronous, and each failure
 * branch only logs or does nothing, so no event is posted.
 */
package com.quarevo.shiyan.third;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quarevo.shiyan.event.WxLoginEvent;
import com.quarevo.shiyan.http.ServerInterceptor;
import com.quarevo.shiyan.util.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WxAuth {

    /**
     * Builds the token-exchange URL by appending the code and grant type to a base that already
     * carries the app id and secret parameters.
     */
    public static void getAccessToken(String code) {
        StringBuffer sb = new StringBuffer("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=");
        sb.append(code).append("&grant_type=authorization_code");
        // A new client with ServerInterceptor is built for this one call. enqueue returns at once,
        // and the callbacks run on an OkHttp background thread.
        new OkHttpClient.Builder().addInterceptor(new ServerInterceptor()).build().newCall(new Request.Builder().url(sb.toString()).get().build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("wxauth", "onFailure: ");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body can be read only once. A reply without access_token, openid or
                        // refresh_token throws JSONException, and the chain stops here.
                        String result = response.body().string();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String accessToken = jsonObject.getString("access_token");
                            getUserInfo(jsonObject.getString("openid"), accessToken,
                                    jsonObject.getString("refresh_token"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * openId and refreshToken are final because the anonymous callback captures them for the form
     * and for a later refresh.
     */
    private static void getUserInfo(final String openId, String accessToken, final String refreshToken) {
        OkHttpUtils.builder().url("https://api.weixin.qq.com/sns/userinfo")
                .addParam("access_token", accessToken)
                .addParam("openid", openId)
                .get()
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onSuccessful(Call call, String result) {
                        JsonObject jsonObject = new Gson().fromJson(result, JsonObject.class);
                        // The branch rests on whether the parsed reply has errcode, not on the
                        // HTTP outcome.
                        if (!jsonObject.has("errcode")) {
                            String nickName = jsonObject.get("nickname").getAsString();
                            String headImg = jsonObject.get("headimgurl").getAsString();
                            ThirdLoginForm loginForm = new ThirdLoginForm("wx");
                            loginForm.setNickname(nickName);
                            loginForm.setHeadUrl(headImg);
                            loginForm.setThirdId(openId);
                            loginForm.setLoginType("wx");
                            EventBus.getDefault().post(new WxLoginEvent(loginForm));
                        } else {
                            // Each errcode reply leads to one refresh attempt, and its success
                            // calls this method again with the new tokens.
                            refreshAccessToken(refreshToken, openId);
                        }
                    }

                    @Override
                    public void onFailure(Call call, String errMessage) {
                        Log.i("WXInfo", errMessage);
                    }
                });
    }

    /**
     * Trades the refresh token for a new access and refresh token pair, keeping the same openId
     * for the next profile request.
     */
    private static void refreshAccessToken(final String refreshToken, final String openId) {
        OkHttpUtils.builder().url("https://api.weixin.qq.com/sns/oauth2/refresh_token")
                .addParam("appid", "YOUR_WX_APP_ID")
                .addParam("grant_type", "refresh_token")
                .addParam("refresh_token", refreshToken)
                .get()
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onSuccessful(Call call, String result) {
                        JsonObject jsonObject = new Gson().fromJson(result, JsonObject.class);
                        // An errcode reply, like a transport failure below, ends the chain with no
                        // event.
                        if (!jsonObject.has("errcode")) {
                            String accessToken = jsonObject.get("access_token").getAsString();
                            String newRefreshToken = jsonObject.get("refresh_token").getAsString();
                            getUserInfo(openId, accessToken, newRefreshToken);
                        }
                    }

                    @Override
                    public void onFailure(Call call, String errMessage) {

                    }
                });
    }
}
