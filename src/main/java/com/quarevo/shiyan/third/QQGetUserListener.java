/*
 * Receives the QQ SDK's user-info result and turns it into a login event. On success the JSON's
 * nickname and avatar URL fill a ThirdLoginForm of type qq, which is posted as a QqLoginEvent on
 * the default EventBus. Errors show a short toast, while cancel and warning do nothing.
 */
package com.quarevo.shiyan.third;

import android.content.Context;
import android.widget.Toast;

import com.quarevo.shiyan.event.QqLoginEvent;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class QQGetUserListener implements IUiListener {
    private Context context;

    public QQGetUserListener(Context context) {
        this.context = context;
    }

    @Override
    public void onComplete(Object response) {
        try {
            JSONObject data = (JSONObject) response;
            String nickname = data.getString("nickname");
            String headPic = data.getString("figureurl_qq");
            ThirdLoginForm loginForm = new ThirdLoginForm("qq");
            loginForm.setNickname(nickname);
            loginForm.setHeadUrl(headPic);
            loginForm.setLoginType("qq");
            EventBus.getDefault().post(new QqLoginEvent(loginForm));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "获取信息失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(UiError e) {
        Toast.makeText(context, "获取信息失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onWarning(int i) {

    }
}
