/*
 * Bottom sheet where the user writes a complaint about another user, identified by the userId
 * given at construction. Submitting non-empty text builds a ComplaintForm of type USER and posts
 * it through ApiService.submitComplaint. The request runs on the io scheduler, the reply is
 * handled on the main thread, and bindRxLifecycle ties the subscription to this popup's lifecycle.
 * A live counter shows the typed length against 120.
 */
package com.quarevo.shiyan.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarevo.shiyan.R;
import com.quarevo.shiyan.api.ApiException;
import com.quarevo.shiyan.form.ComplaintForm;
import com.quarevo.shiyan.http.HttpResult;
import com.quarevo.shiyan.http.HttpResultSubscriber;
import com.quarevo.shiyan.util.RetrofitUtils;
import com.quarevo.shiyan.util.StringUtil;
import com.quarevo.shiyan.util.ToastUtils;
import com.lxj.xpopup.core.BottomPopupView;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PopupComplaintTextDialog extends BottomPopupView {

    private Context context;
    private Button submitBtn;
    private ImageView close;
    private EditText complaintTxt;
    private TextView complaintLen;
    private String userId;

    public PopupComplaintTextDialog(Context context, String userId) {
        super(context);
        this.context = context;
        this.userId = userId;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_bottom_complaint;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        close = findViewById(R.id.close);
        complaintTxt = findViewById(R.id.complaintTxt);
        submitBtn = findViewById(R.id.submitBtn);
        complaintLen = findViewById(R.id.complaintLen);
        close.setOnClickListener(view -> dismiss());
        submitBtn.setOnClickListener(view -> {
            // Text is read from the field at tap time, so the form carries exactly what is shown,
            // with userId as the complained-about object.
            if (StringUtil.isEmpty(complaintTxt.getText().toString())) {
                Toast.makeText(context, "请输入举报内容", Toast.LENGTH_SHORT).show();
            } else {
                ComplaintForm form = new ComplaintForm();
                form.setType("USER");
                form.setObject(userId);
                form.setContent(complaintTxt.getText().toString());
                submitComplaint(form);
            }
        });
        complaintTxt.addTextChangedListener(new EditChangedListener());
        complaintTxt.setFocusable(true);
        complaintTxt.setFocusableInTouchMode(true);
        // Focus is requested before showSoftInput because the input method opens only for a view
        // that holds focus.
        complaintTxt.requestFocus();
        InputMethodManager inputManager = (InputMethodManager)complaintTxt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(complaintTxt,0);
    }

    private void submitComplaint(ComplaintForm form) {
        RetrofitUtils.getApiService().submitComplaint(form).subscribeOn(Schedulers.io()) // 设置被观察者在io线程中进行
                .observeOn(AndroidSchedulers.mainThread()) // 设置观察者在主线程中执行
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(final HttpResult<String> result) {
                        // A reply that arrives but does not report success gives no toast and
                        // keeps the sheet open with its text.
                        if (result.isSuccess()) {
                            PopupComplaintTextDialog.this.dismiss();
                            ToastUtils.showToastAtCenter("举报成功");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        ToastUtils.showToastAtCenter("网络开小差了");
                    }
                });
    }

    /**
     * AutoDispose disposes the subscription at the lifecycle event that ends the state it was
     * subscribed in, so a reply arriving after the sheet is torn down is dropped.
     */
    public <T> AutoDisposeConverter<T> bindRxLifecycle() {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this));
    }

    class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //DO nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //DO nothing
        }

        /**
         * Counter text is the current length over 120, e.g. 37 characters show "37/120".
         */
        @Override
        public void afterTextChanged(Editable s) {
            int number = complaintTxt.getText().toString().length();
            String lenStr = number + "/120";
            complaintLen.setText(lenStr);
        }
    }

}
