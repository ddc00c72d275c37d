/*
 * Shows a consent dialog that can't be dismissed by back or outside taps, with text holding two
 * tappable links that open WebActivity with a URL and title. onCreateDialog inflates the layout
 * and wires the buttons, and onActivityCreated then fills the text through hintPolicy. Agreeing
 * dismisses the dialog, saves pref_policy_flag and posts OnAgreePolicyEvent. The first cancel
 * swaps in a warning text and relabels the button, and a second cancel finishes the activity and
 * calls MyApplication.exitClient. The window animation is cleared in onStop and set again 500 ms
 * after each onResume.
 */
package com.quarevo.shiyan.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.quarevo.shiyan.MyApplication;
import com.quarevo.shiyan.R;
import com.quarevo.shiyan.activity.WebActivity;
import com.quarevo.shiyan.event.OnAgreePolicyEvent;
import com.quarevo.shiyan.util.PrefUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * @FullName com.quarevo.shiyan.fragment.PolicyDialogFragment
 */
public class PolicyDialogFragment extends BaseDialogFragment {

    /**
     * The span offsets in hintPolicy are tied to these lengths: TEXT_HINT_1 is 72 characters,
     * TEXT_HINT_1_AGAIN is 6, TEXT_HINT_2 and TEXT_HINT_4 are 6 each, and TEXT_HINT_3 is 1, so
     * editing any of them moves the links.
     */
    private static final String TEXT_HINT_1 = "尊敬的用户，您好！欢迎使用识颜AI测颜值（以下简称：识颜）APP！识颜APP非常重视您的隐私和个人信息保护。在您开始使用识颜APP前，请认真阅读";
    private static final String TEXT_HINT_1_AGAIN = "如果您不同意";
    private static final String TEXT_HINT_2 = "《用户协议》";
    private static final String TEXT_HINT_3 = "和";
    private static final String TEXT_HINT_4 = "《隐私协议》";
    private static final String TEXT_HINT_5 = "，您同意并接受全部条款方可开始使用识颜APP。 ";
    private static final String TEXT_HINT_5_AGAIN = "，您将无法使用识颜APP。 ";

    protected View mRootView;

    private TextView mTvHint;

    private Button mBtnCancel;
    private Button mBtnOk;

    /**
     * False until the first cancel tap, so onCancelClick exits only on the second tap.
     */
    private boolean mIsAgainHint = false;

    /**
     * Created in the constructor on the thread building the fragment; it carries the delayed
     * animation task from onResume and is emptied in onDestroy.
     */
    private Handler handler;

    /**
     * Passes an empty argument Bundle; the dialog needs no inputs.
     */
    public static PolicyDialogFragment newInstance() {
        Bundle args = new Bundle();
        PolicyDialogFragment fragment = new PolicyDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public PolicyDialogFragment() {
        handler = new Handler();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Must run after mRootView is inflated in onCreateDialog, since every lookup here goes through
     * it.
     */
    public void initView() {
        mTvHint = mRootView.findViewById(R.id.tv_hint);
        mBtnCancel = mRootView.findViewById(R.id.btn_cancel);
        mBtnOk = mRootView.findViewById(R.id.btn_ok);

        mBtnCancel.setOnClickListener((view -> onCancelClick()));
        mBtnOk.setOnClickListener((view -> onOkClick()));
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Inflated with a null parent because the dialog window, not a container, hosts the view;
        // initView below depends on this field being set.
        mRootView = LayoutInflater.from(getActivity()).inflate(getContentViewResId(), null);
        ButterKnife.bind(this, mRootView);
        dialog.setContentView(mRootView);
        initView();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Full width and content height, with the transparent background above, let the layout's
        // own shape show centred across the screen.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // Together with the key listener, this leaves the two buttons as the only way to close the
        // dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey( DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Returns true for a back key-down so the event is consumed; the key-up falls
                // through but has nothing to cancel.
                return (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN);
            }
        });
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateDialog has already run at this point in the fragment lifecycle, so mTvHint
        // exists when the first text is built.
        hintPolicy(false);
    }

    /**
     * Builds the hint text and marks the two agreement titles as clickable spans. The first span
     * starts right after the lead text, and the second skips the one-character joiner between the
     * titles.
     */
    private void hintPolicy(boolean isAgain) {
        SpannableStringBuilder splString = new SpannableStringBuilder();
        int start1;
        if (isAgain) {
            splString.append(TEXT_HINT_1_AGAIN).append(TEXT_HINT_2).append(TEXT_HINT_3).append(TEXT_HINT_4).append(TEXT_HINT_5_AGAIN);
            // Length of TEXT_HINT_1_AGAIN, so the span starts on TEXT_HINT_2.
            start1 = 6;
        } else {
            splString.append(TEXT_HINT_1).append(TEXT_HINT_2).append(TEXT_HINT_3).append(TEXT_HINT_4).append(TEXT_HINT_5);
            // Length of TEXT_HINT_1; e.g. the first link covers [72, 78) and the second [79, 85).
            start1 = 72;
        }
        // setSpan treats the end as exclusive, so adding 6 covers exactly the six characters of
        // the title.
        int end1 = start1 + 6;

        splString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState( TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setFakeBoldText(true);
                // Colors the link text and turns off the default underline, in bold.
                textPaint.setColor(ContextCompat.getColor(mActivity, R.color.color_2d98e8));
                textPaint.setUnderlineText(false);
            }

            @Override
            public void onClick( View view) {
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://policy.example/user.html");
                bundle.putString("title", "用户协议");
                navigateToWithBundle(WebActivity.class, bundle);
            }
        }, start1, end1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Skips the one-character TEXT_HINT_3 so the second span covers TEXT_HINT_4.
        int start2 = end1 + 1;
        int end2 = start2 + 6;
        splString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState( TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setFakeBoldText(true);
                textPaint.setColor(ContextCompat.getColor(mActivity, R.color.color_2d98e8));
                textPaint.setUnderlineText(false);
            }

            @Override
            public void onClick( View view) {
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://policy.example/privacy.html");
                bundle.putString("title", "隐私政策");
                navigateToWithBundle(WebActivity.class, bundle);
            }
        }, start2, end2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mTvHint.setText(splString);
        // Without LinkMovementMethod the ClickableSpans would not receive taps; the transparent
        // highlight hides the press tint.
        mTvHint.setMovementMethod(LinkMovementMethod.getInstance());
        mTvHint.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getDialog() == null || getDialog().getWindow() == null) {
        } else {
            // Clears the window animation so the window shows no style animation when it comes
            // back after a stop.
            getDialog().getWindow().setWindowAnimations(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The style animation is set back only after 500 ms, so the window's reappearance on
        // resume is not animated.
        handler.postDelayed(() -> {
            if (getDialog() == null || getDialog().getWindow() == null) {
            } else {
                getDialog().getWindow().setWindowAnimations(R.style.BottomDialogStyle);
            }
        }, 500);
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Drops any pending animation task so it can't run against a destroyed fragment.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * The dialog is dismissed first; the saved flag and the posted event then tell the rest of the
     * app that consent was given.
     */
    public void onOkClick() {
        dismiss();
        PrefUtils.save("pref_policy_flag", true);
        EventBus.getDefault().post(new OnAgreePolicyEvent());
    }

    /**
     * First tap shows the warning text with the cancel button relabelled; only a tap while
     * mIsAgainHint is true closes the activity and the app.
     */
    public void onCancelClick() {
        if (mIsAgainHint) {
            dismiss();
            mActivity.finish();
            MyApplication.exitClient();
        } else {
            mIsAgainHint = true;
            hintPolicy(mIsAgainHint);
            mBtnCancel.setText("退出");
        }
    }

    /**
     * Inflated by onCreateDialog as the dialog's content.
     */
    public int getContentViewResId() {
        return R.layout.dialog_policy;
    }
}
