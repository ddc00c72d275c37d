/*
 * Bottom sheet for writing a private message to one user, titled with that user's display name.
 * Submitting non-empty text builds a LetterForm with the content and the recipient userId and
 * posts it through ApiService.submitLetter. The request runs on the io scheduler, its reply is
 * handled on the main thread, and bindRxLifecycle ties the subscription to this popup's lifecycle.
 * A counter tracks the length against 120 as the user types.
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
import com.quarevo.shiyan.form.LetterForm;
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

public class PopupLetterTextDialog extends BottomPopupView {

    private Context context;
    private Button submitBtn;
    private ImageView close;
    private EditText letterTxt;
    private TextView letterLen;
    private String userId;
    private String titleStr;
    private TextView title;

    public PopupLetterTextDialog(Context context, String userId, String name) {
        super(context);
        this.context = context;
        this.userId = userId;
        // The title is built once here and applied in onCreate; a null name becomes "私信-null"
        // through string concatenation.
        this.titleStr = "私信-" + name;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_bottom_letter;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        close = findViewById(R.id.close);
        letterTxt = findViewById(R.id.letterTxt);
        submitBtn = findViewById(R.id.submitBtn);
        letterLen = findViewById(R.id.letterLen);
        title = findViewById(R.id.title);
        title.setText(titleStr);
        close.setOnClickListener(view -> dismiss());
        submitBtn.setOnClickListener(view -> {
            // Empty text toasts and sends nothing; otherwise the current field text and the
            // recipient id go into a fresh form on each tap.
            if (StringUtil.isEmpty(letterTxt.getText().toString())) {
                Toast.makeText(context, "请输入私信内容", Toast.LENGTH_SHORT).show();
            } else {
                LetterForm form = new LetterForm();
                form.setContent(letterTxt.getText().toString());
                form.setUserId(userId);
                submitLetter(form);
            }
        });
        letterTxt.addTextChangedListener(new EditChangedListener());
        letterTxt.setFocusable(true);
        letterTxt.setFocusableInTouchMode(true);
        // The field takes focus first so that showSoftInput has a focused view to open the
        // keyboard for.
        letterTxt.requestFocus();
        InputMethodManager inputManager = (InputMethodManager)letterTxt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(letterTxt,0);

    }

    private void submitLetter(LetterForm form) {
        RetrofitUtils.getApiService().submitLetter(form).subscribeOn(Schedulers.io()) // 设置被观察者在io线程中进行
                .observeOn(AndroidSchedulers.mainThread()) // 设置观察者在主线程中执行
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(final HttpResult<String> result) {
                        // Only a reply that reports success closes the sheet and confirms;
                        // otherwise the sheet and the typed message stay, so the user can send
                        // again.
                        if (result.isSuccess()) {
                            PopupLetterTextDialog.this.dismiss();
                            ToastUtils.showToastAtCenter("私信成功");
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
     * subscribed in, so a late reply after the sheet is gone never reaches these handlers.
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
         * The counter is recomputed from the whole field after every change, e.g. pasting 5
         * characters into 10 shows "15/120".
         */
        @Override
        public void afterTextChanged(Editable s) {
            int number = letterTxt.getText().toString().length();
            String lenStr = number + "/120";
            letterLen.setText(lenStr);
        }
    }

}
