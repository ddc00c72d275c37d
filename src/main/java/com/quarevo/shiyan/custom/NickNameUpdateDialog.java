/*
 * Bottom sheet for editing a nickname: it opens pre-filled with the current name, and a live
 * counter shows the typed length. On confirm the text goes to the hosting Context, which must
 * implement ConfirmCallback. The keyboard is raised on creation, and the keyboard's Done action
 * routes through the same confirm button, so both paths apply one length rule.
 */
package com.quarevo.shiyan.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarevo.shiyan.R;
import com.quarevo.shiyan.util.StringUtil;
import com.lxj.xpopup.core.BottomPopupView;

public class NickNameUpdateDialog extends BottomPopupView {

    private Context context;
    private ConfirmCallback confirmCallback;
    private Button confirmBtn;
    private ImageView close;
    private TextView nicknameLen;
    private EditText nicknameTxt;
    private String nickname = "";

    /**
     * nickname must not be null, because onCreate reads its length.
     */
    public NickNameUpdateDialog(Context context, String nickname) {
        super(context);
        this.context = context;
        // The host Context is cast at construction, so a Context that does not implement
        // ConfirmCallback throws ClassCastException here rather than on confirm.
        this.confirmCallback = (ConfirmCallback) context;
        this.nickname = nickname;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_bottom_nickname_update;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        close = findViewById(R.id.close);
        nicknameLen = findViewById(R.id.nicknameLen);
        nicknameTxt = findViewById(R.id.nicknameTxt);
        nicknameTxt.setText(nickname);
        // Seeds the counter before the watcher is attached; e.g. "abcd" shows "4/12".
        nicknameLen.setText(nickname.length() + "/12");
        confirmBtn = findViewById(R.id.confirmBtn);

        nicknameTxt.addTextChangedListener(new NickNameEditChangedListener());
        close.setOnClickListener(view -> dismiss());
        confirmBtn.setOnClickListener(view -> {
            String confirmNickname = nicknameTxt.getText().toString();
            // Rejects empty text and anything under 4 characters: "abc" toasts and keeps the sheet
            // open, while "abcd" is sent to the callback and the sheet dismisses.
            if (StringUtil.isEmpty(confirmNickname) || confirmNickname.length() < 4 ) {
                Toast.makeText(context, "请输入不少于4个字符的昵称", Toast.LENGTH_SHORT).show();
            } else {
                confirmCallback.onClick(nicknameTxt.getText().toString());
                dismiss();
            }
        });

        nicknameTxt.setFocusable(true);
        nicknameTxt.setFocusableInTouchMode(true);
        nicknameTxt.requestFocus();
        InputMethodManager inputManager = (InputMethodManager)nicknameTxt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(nicknameTxt,0);
        nicknameTxt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        nicknameTxt.setOnEditorActionListener((v, actionId, event) -> {
            // Fires on the Done action or on an Enter key event; event may be null for
            // soft-keyboard actions, hence the null check, and returning true consumes the action.
            if ((actionId == EditorInfo.IME_ACTION_DONE)||(event!=null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // Done confirms as the button does, with the same length check.
                confirmBtn.performClick();
                inputManager.hideSoftInputFromWindow(nicknameTxt.getWindowToken(),0);
                return true;
            }
            return false;
        });
    }

    public interface ConfirmCallback {
        void onClick(String s);
    }

    class NickNameEditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //DO nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //DO nothing
        }

        /**
         * Recomputes the counter from the whole field after each edit, e.g. deleting one character
         * from "abcde" shows "4/12".
         */
        @Override
        public void afterTextChanged(Editable s) {
            int number = nicknameTxt.getText().toString().length();
            String lenStr = number + "/12";
            nicknameLen.setText(lenStr);
        }
    }

}
