/*
 * Binds a phone number using an SMS code: the user requests a code, types it, and the number and
 * code are posted as a LoginPerfectForm, which closes the screen on success. A watcher on the code
 * box sets canSubmit, and the login button reads it. The button itself is never disabled, so the
 * flag decides whether a click sends anything.
 */
package com.quarevo.shiyan.activity;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quarevo.shiyan.R;
import com.quarevo.shiyan.api.ApiException;
import com.quarevo.shiyan.form.LoginPerfectForm;
import com.quarevo.shiyan.http.HttpResult;
import com.quarevo.shiyan.http.HttpResultSubscriber;
import com.quarevo.shiyan.util.CountDownTimerUtils;
import com.quarevo.shiyan.util.RetrofitUtils;
import com.quarevo.shiyan.util.StringUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LoginPerfectActivity extends BaseActivity {

    /**
     * Set only by the code watcher; it becomes true once the code box holds four or more
     * characters.
     */
    private boolean canSubmit = false;

    private TextView notPerfect;
    private EditText phone;
    private EditText verifyCode;
    private Button verifyBtn;
    private Button loginBtn;

    @Override
    protected int initLayout() {
        return R.layout.activity_login_perfect;
    }

    @Override
    protected void initView() {
        notPerfect = findViewById(R.id.notPerfect);
        // Skipping just closes the screen; nothing is sent.
        notPerfect.setOnClickListener(view -> finish());
        phone = findViewById(R.id.phone);
        verifyCode = findViewById(R.id.verifyCode);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        verifyCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        verifyBtn = findViewById(R.id.verifyBtn);
        loginBtn = findViewById(R.id.loginBtn);
        // The countdown starts as soon as a number is present, before getSms sends the request.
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
            String mobile = phone.getText().toString();
            String code = verifyCode.getText().toString();
            // Empty fields are checked before canSubmit. An empty code shows a toast, while a code
            // like "123" is ignored with no message.
            if (StringUtil.isEmpty(mobile) || StringUtil.isEmpty(code)) {
                showToast("请正确填写信息");
                return;
            }
            if (!canSubmit) {
                return;
            }
            LoginPerfectForm form = new LoginPerfectForm();
            form.setPhone(mobile);
            form.setVerifyCode(code);

            RetrofitUtils.getApiService().loginPerfect(form)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(bindRxLifecycle())
                    .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                        @Override
                        public void onSuccess(HttpResult<String> result) {
                            // Success closes the screen without a toast. "4006" shows as a wrong
                            // code, "4010" as a number that is already bound, and any other result
                            // as a network problem.
                            if (result.isSuccess()) {
                                finish();
                            } else if (result.getCode().equals("4006")) {
                                showToast("验证码错误");
                            } else if (result.getCode().equals("4010")) {
                                showToast("该手机号已绑定");
                            } else {
                                showToast("网络开小差了");
                            }
                        }

                        @Override
                        public void onFailure(ApiException e) {
                            showToast("网络开小差了");
                        }

                    });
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
                // length() > 3: "123" clears canSubmit and grays the button, while "1234" sets it
                // and switches to the active background.
                if (editable.length() > 3) {
                    canSubmit = true;
                    loginBtn.setBackgroundResource(R.drawable.shape_btn_retest);
                } else {
                    canSubmit = false;
                    loginBtn.setBackgroundResource(R.drawable.shape_btn_gray);
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * The same SMS request as LoginActivity.getSms. The number is sent as typed, and a non-success
     * result or a failure gives the same network toast.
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
}
