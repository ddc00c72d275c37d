/*
 * Signs the user in by phone and SMS code, or through WeChat or QQ, and closes the screen when a
 * login succeeds. Phone login first requests a code with getSms and then posts the number and code
 * in login(). The WeChat and QQ routes start the vendor SDK and end in EventBus handlers, which
 * post a ThirdLoginForm to loginByThird with "wx" or "qq". QQ needs a fixed order: loginQQ sets up
 * qqInstance and the two listeners, then onActivityResult and onQQLoginEvent use them. Each
 * success saves the returned user's id under pref_token and stores the user with UserUtils. The
 * WeChat button, the QQ button and login() all stop at a toast until the agreement box is checked.
 */
package com.quarevo.shiyan.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarevo.shiyan.R;
import com.quarevo.shiyan.api.ApiException;
import com.quarevo.shiyan.entity.UserInfoBean;
import com.quarevo.shiyan.event.QqLoginEvent;
import com.quarevo.shiyan.event.WxAuthEvent;
import com.quarevo.shiyan.event.WxLoginEvent;
import com.quarevo.shiyan.form.LoginPhoneForm;
import com.quarevo.shiyan.http.HttpResult;
import com.quarevo.shiyan.http.HttpResultSubscriber;
import com.quarevo.shiyan.third.QQGetUserListener;
import com.quarevo.shiyan.third.QQLoginListener;
import com.quarevo.shiyan.third.ThirdLoginForm;
import com.quarevo.shiyan.third.WxAuth;
import com.quarevo.shiyan.util.CountDownTimerUtils;
import com.quarevo.shiyan.util.LoadDialogUtils;
import com.quarevo.shiyan.util.PrefUtils;
import com.quarevo.shiyan.util.RetrofitUtils;
import com.quarevo.shiyan.util.StringUtil;
import com.quarevo.shiyan.util.ToastUtils;
import com.quarevo.shiyan.util.UserUtils;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity {

    private CheckBox isAgree;
    private TextView privacyPolicyBtn;
    private TextView userProtocolBtn;
    private EditText phone;
    private EditText verifyCode;
    private Button returnBtn;
    private TextView notLogin;
    private Button verifyBtn;
    private Button loginBtn;
    private ImageView thirdWeixin;
    private ImageView thirdQQ;

    /**
     * Loading dialog for the WeChat and QQ routes. onWxAuthEvent or onActivityResult opens it, and
     * onActivityResult or the loginByThird callbacks close it.
     */
    private Dialog mDialog;

    /**
     * These are static so getWXAPI and getQQAPI can return them without a reference to the
     * activity. A new instance replaces the old one on every button press that passes the
     * agreement check.
     */
    private static IWXAPI wxInstance;
    private static Tencent qqInstance;
    /**
     * Both listeners are created in loginQQ. qqLoginListener gets the login result in
     * onActivityResult, and qqGetUserListener gets the reply to the user-info request.
     */
    private QQLoginListener qqLoginListener;
    private QQGetUserListener qqGetUserListener;

    @Override
    protected int initLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        isAgree = findViewById(R.id.isAgree);
        privacyPolicyBtn = findViewById(R.id.privacyPolicyBtn);
        // Both policy links open WebActivity with a "url" and a "title" in the bundle; neither one
        // needs the agreement box.
        privacyPolicyBtn.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("url", "https://portal.example/privacy.html");
            bundle.putString("title", "隐私政策");
            navigateToWithBundle(WebActivity.class, bundle);
        });
        userProtocolBtn = findViewById(R.id.userProtocolBtn);
        userProtocolBtn.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("url", "https://portal.example/user.html");
            bundle.putString("title", "用户协议");
            navigateToWithBundle(WebActivity.class, bundle);
        });
        returnBtn = findViewById(R.id.btn_return);
        notLogin = findViewById(R.id.notLogin);
        // The back button and the notLogin text both close the screen without signing in.
        returnBtn.setOnClickListener(view -> finish());
        notLogin.setOnClickListener(view -> finish());
        phone = findViewById(R.id.phone);
        verifyCode = findViewById(R.id.verifyCode);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        verifyCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        verifyBtn = findViewById(R.id.verifyBtn);
        loginBtn = findViewById(R.id.loginBtn);
        loginBtn.setClickable(false);
        // The timer gets the button, 60000 ms and 1000 ms. It starts as soon as the number box is
        // non-empty, before getSms sends anything.
        verifyBtn.setOnClickListener(view -> {
            if (!StringUtil.isEmpty(phone.getText().toString())) {
                // 计时器
                final CountDownTimerUtils countDownTimer = new CountDownTimerUtils(verifyBtn, 60000, 1000);
                countDownTimer.start();

                getSms();
            } else {
                showToast("请输入手机号");
            }
        });
        loginBtn.setOnClickListener(view -> {
            if (loginBtn.isClickable()) {
                login();
            }
        });

        verifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, deletions included. More than three characters are
                // needed: "123" makes the button not clickable and gray, while "1234" makes it
                // clickable with the active background.
                if (editable.length() > 3) {
                    loginBtn.setClickable(true);
                    loginBtn.setBackgroundResource(R.drawable.shape_btn_retest);
                } else {
                    loginBtn.setClickable(false);
                    loginBtn.setBackgroundResource(R.drawable.shape_btn_gray);
                }
            }
        });


        thirdWeixin = findViewById(R.id.thirdWeixin);
        thirdWeixin.setOnClickListener(view -> {
            if (!isAgree.isChecked()) {
                ToastUtils.showToastAtCenter("请先阅读并同意相关政策和协议");
                return;
            }

            // The instance is created and registered before the install check, so wxInstance is
            // already replaced even when the WeChat client is missing.
            wxInstance = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
            wxInstance.registerApp("YOUR_WX_APP_ID");

            if(!wxInstance.isWXAppInstalled()) {
                showToast("您还未安装微信客户端");
                return;
            }

            // Requests the snsapi_userinfo scope with a fixed state value. Nothing here waits for
            // a reply.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "shiyan_wx_login";
            wxInstance.sendReq(req);
        });

        thirdQQ = findViewById(R.id.thirdQQ);
        thirdQQ.setOnClickListener(view -> {
            loginQQ();
        });

    }

    @Override
    protected void initData() {
    }

    /**
     * Asks the server to text a code to the number as typed. The request runs on the IO scheduler
     * and its result arrives on the main thread. A non-success result and a transport failure show
     * the same network toast.
     */
    private void getSms() {
        String mobile = phone.getText().toString();
        RetrofitUtils.getApiService().getSms(mobile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> result) {
                        if (result.isSuccess()) {
                            showToast("短信发送成功");
                        } else {
                            showToast("网络开小差了");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showToast("网络开小差了");
                    }

                });
    }

    /**
     * Checks run in this order: agreement, then a non-empty number and code. Only then are both
     * posted as a LoginPhoneForm. Result code "4006" gets its own wrong-code toast, and every
     * other non-success result gets the network toast.
     */
    private void login() {
        if (!isAgree.isChecked()) {
            ToastUtils.showToastAtCenter("请先阅读并同意相关政策和协议");
            return;
        }
        String mobile = phone.getText().toString();
        String code = verifyCode.getText().toString();
        if (StringUtil.isEmpty(mobile) || StringUtil.isEmpty(code)) {
            showToast("请正确填写信息");
            return;
        }
        LoginPhoneForm form = new LoginPhoneForm();
        form.setPhone(mobile);
        form.setVerifyCode(code);

        RetrofitUtils.getApiService().loginByPhone(form)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<UserInfoBean>>() {
                    @Override
                    public void onSuccess(HttpResult<UserInfoBean> result) {
                        if (result.isSuccess()) {
                            showToast("登录成功");
                            PrefUtils.save("pref_token", result.getData().getId());
                            UserUtils.setUserInfo(result.getData());
                            finish();
                        } else if (result.getCode().equals("4006")) {
                            showToast("验证码错误");
                        } else {
                            showToast("网络开小差了");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showToast("网络开小差了");
                    }

                });
    }

    // wechat
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxAuthEvent(WxAuthEvent event) {
        // The dialog opens before the event's code goes to WxAuth.getAccessToken. The callbacks in
        // onWxLoginEvent close it.
        mDialog = LoadDialogUtils.createLoadingDialog(this, "登录中...");
        WxAuth.getAccessToken(event.getCode());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxLoginEvent(WxLoginEvent event) {
        // Posts the form from the event as a "wx" third-party login. Both callbacks close mDialog
        // first, so the loading dialog goes away whatever the outcome.
        ThirdLoginForm userBean = event.getUserBean();
        RetrofitUtils.getApiService().loginByThird("wx", userBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<UserInfoBean>>() {
                    @Override
                    public void onSuccess(HttpResult<UserInfoBean> result) {
                        LoadDialogUtils.closeDialog(mDialog);
                        if (result.isSuccess()) {
                            showToast("登录成功");
                            UserInfoBean resultData = result.getData();
                            PrefUtils.save("pref_token", resultData.getId());
                            UserUtils.setUserInfo(result.getData());

                            // finish() only marks the activity to close, so the check below still
                            // runs. An empty account opens LoginPerfectActivity.
                            finish();
                            if (StringUtil.isEmpty(resultData.getAccount())) {
                                navigateTo(LoginPerfectActivity.class);
                            }
                        } else {
                            showToast("网络开小差了");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        LoadDialogUtils.closeDialog(mDialog);
                        showToast("网络开小差了");
                    }

                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQQLoginEvent(QqLoginEvent event) {
        ThirdLoginForm userBean = event.getUserBean();
        // thirdId comes from qqInstance's open id, which loginQQ must have set up. The rest
        // mirrors onWxLoginEvent, using "qq".
        userBean.setThirdId(qqInstance.getOpenId());
        RetrofitUtils.getApiService().loginByThird("qq", userBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<UserInfoBean>>() {
                    @Override
                    public void onSuccess(HttpResult<UserInfoBean> result) {
                        LoadDialogUtils.closeDialog(mDialog);
                        if (result.isSuccess()) {
                            showToast("登录成功");
                            UserInfoBean resultData = result.getData();
                            PrefUtils.save("pref_token", resultData.getId());
                            UserUtils.setUserInfo(result.getData());

                            finish();
                            if (StringUtil.isEmpty(resultData.getAccount())) {
                                navigateTo(LoginPerfectActivity.class);
                            }
                        } else {
                            showToast("网络开小差了");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        LoadDialogUtils.closeDialog(mDialog);
                        showToast("网络开小差了");
                    }

                });
    }

    /**
     * Returns the instance from the most recent button press on any LoginActivity, or null if no
     * press has created one yet.
     */
    public static IWXAPI getWXAPI() {
        return wxInstance;
    }

    public static Tencent getQQAPI() { return qqInstance; }

    private void loginQQ() {
        if (!isAgree.isChecked()) {
            ToastUtils.showToastAtCenter("请先阅读并同意相关政策和协议");
            return;
        }
        // Each call builds a new Tencent instance and new listeners, so earlier ones are dropped.
        // The third argument is the app's file provider authority.
        qqInstance = Tencent.createInstance("YOUR_QQ_APP_ID", this, "com.quarevo.shiyan.fileprovider");
        Tencent.setIsPermissionGranted(true);

        qqLoginListener = new QQLoginListener(this);
        qqGetUserListener = new QQGetUserListener(this);

        // Starts QQ login with scope "all". The result is handled in onActivityResult.
        qqInstance.login(this, "all" , qqLoginListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing here runs until loginQQ has created qqInstance.
        if (qqInstance != null) {
            mDialog = LoadDialogUtils.createLoadingDialog(this, "登录中...");

            // QQ login request code
            if (requestCode == 11101) {
                // Only a completed QQ login passes the data on and starts the user-info request.
                if (resultCode == RESULT_OK) {
                    // The result data goes to qqLoginListener through both SDK entry points before
                    // the user-info request.
                    Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
                    Tencent.handleResultData(data, qqLoginListener);

                    // The user-info request uses the token that qqInstance now holds, and reports
                    // to qqGetUserListener.
                    UserInfo userInfo = new UserInfo(LoginActivity.this, qqInstance.getQQToken());
                    userInfo.getUserInfo(qqGetUserListener);
                }
                LoadDialogUtils.closeDialog(mDialog);
            }
        }
    }
}
