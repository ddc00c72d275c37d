/*
 * Sends the user's feedback to a server as JSON and closes the screen once the post succeeds. The
 * submit button calls doSubmitFeedback, which refuses empty text and otherwise posts the text
 * asynchronously through OkHttpUtils. The callbacks return to the main thread to show a toast.
 */
package com.quarevo.shiyan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quarevo.shiyan.R;
import com.quarevo.shiyan.util.OkHttpUtils;
import com.quarevo.shiyan.util.PrefUtils;
import com.quarevo.shiyan.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class MyFeedbackActivity extends BaseTitleActivity {

    EditText mEtPhone;
    EditText mEtText;
    TextView tvSubmit;

    @Override
    protected int initLayout() {
        return R.layout.activity_my_feedback;
    }

    @Override
    protected void initView() {
        mEtPhone = findViewById(R.id.et_phone);
        mEtText = findViewById(R.id.et_text);
        tvSubmit = findViewById(R.id.tv_submit);
        tvSubmit.setOnClickListener(view ->  doSubmitFeedback());
    }

    @Override
    protected void initData() {
        // 先读取title属性
        Bundle bundle = getIntent().getExtras();
        // The title extra is optional; missing extras or an empty title leave the default title.
        if(bundle != null) {
            String title = bundle.getString("title");
            if(!StringUtil.isEmpty(title)) {
                setTitle(title);
            }
        }
    }

    /**
     * Gson serializes a map of four keys: type "feedback", userId from pref_user_oaid, contact
     * from the phone box, and brief from the text. userId and contact each fall back to
     * "anonymous" when empty. For example, with no phone and no stored id, both are sent as
     * "anonymous".
     */
    private void doSubmitFeedback () {
        String textStr = mEtText.getText().toString();
        String phoneStr = mEtPhone.getText().toString();
        // Empty feedback text stops here with a toast and no request, but the phone box may be
        // left empty.
        if(TextUtils.isEmpty(textStr)) {
            showToast("请填写您的意见或建议");
        } else {
            String contactStr = "anonymous";
            if(!TextUtils.isEmpty(phoneStr)) {
                contactStr = phoneStr;
            }

            Map<String, String> hashMap = new HashMap<>();
            hashMap.put( "type","feedback");
            String oaId = PrefUtils.get(this, "pref_user_oaid");
            if(StringUtil.isEmpty(oaId)) {
                oaId = "anonymous";
            }
            hashMap.put( "userId", oaId);
            hashMap.put("contact", contactStr);
            hashMap.put("brief", textStr);
            OkHttpUtils
                .builder()
                .url("https://api.example/gcapi/feedback/post")
                .post(new Gson().toJson(hashMap))
                .async(new OkHttpUtils.ICallBack() {
                    @Override
                    public void onSuccessful(Call call, String data) {
                        // The callback runs on an OkHttp thread: the toast and finish go to the
                        // main thread, and this thread returns to its pool.
                        runOnUiThread(() -> {
                            showToast("提交成功，感谢您宝贵的意见");
                            finish();
                        });
                    }

                    // Failure says so and keeps the screen open with what the user wrote.
                    @Override
                    public void onFailure(Call call, String msg) {
                        runOnUiThread(() -> showToast("提交失败，请重试"));
                    }
                });
        }
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_my_feedback;
    }
}
