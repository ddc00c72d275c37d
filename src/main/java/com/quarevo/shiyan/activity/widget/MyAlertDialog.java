/*
 * Builds a configurable alert dialog on top of BaseDialog. Callers fill a Builder with an image,
 * title, message, optional bottom view and up to two buttons, then build() hands that builder to
 * the private constructor. onCreateView inflates the layout and binds the view fields, and
 * setUiBeforShow later reads the builder to fill and wire those views, so binding must come first.
 * Each click handler runs the caller's callback, if one was given, and then dismisses. show() only
 * goes ahead while the owning activity exists and is not finishing.
 */
package com.quarevo.shiyan.activity.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flyco.dialog.widget.base.BaseDialog;
import com.quarevo.shiyan.R;

/**
 * 对弹窗封装，方便各种弹窗的使用
 *
 */
public class MyAlertDialog extends BaseDialog<MyAlertDialog> {
    /**
     * These view fields are filled by ButterKnife.bind in onCreateView from the dialog_base layout
     * and stay null until then.
     */
    @BindView(R.id.iv_dialog_close)
    ImageView iv_dialog_close;
    @BindView(R.id.iv_dialog_image)
    ImageView iv_dialog_image;
    @BindView(R.id.tv_dialog_title)
    TextView tv_dialog_title;
    @BindView(R.id.tv_dialog_message)
    TextView tv_dialog_message;
    @BindView(R.id.ll_dialog_bottom_container)
    LinearLayout mLlDialogBottomContainer;
    @BindView(R.id.tv_dialog_btn_negative)
    TextView tv_dialog_btn_negative;
    @BindView(R.id.tv_dialog_btn_positive)
    TextView tv_dialog_btn_positive;

    /**
     * Kept so show() can check whether the activity is finishing before opening a window on it.
     */
    private Activity mActivity;
    /**
     * The dialog keeps the builder itself rather than copying its values, so options are read when
     * the UI is set up, not when the dialog is built.
     */
    private MyAlertDialog.Builder mBuilder;

    /**
     * Private, so instances come only from Builder.build().
     */
    private MyAlertDialog(Activity activity, Builder builder) {
        super(activity);
        this.mActivity = activity;
        this.mBuilder = builder;
    }

    @Override
    public View onCreateView() {
        // Sets the dialog width through BaseDialog's widthScale to 0.85 before the content view is
        // returned.
        widthScale(0.85f);
        View inflate = View.inflate(getContext(), R.layout.dialog_base, null);
        // Binding here fills the @BindView fields that setUiBeforShow relies on.
        ButterKnife.bind(this, inflate);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        // A tap outside does not close the dialog, so the close icon, the bottom view and the
        // buttons are the on-screen ways out.
        setCanceledOnTouchOutside(false);
        iv_dialog_image.setImageResource(mBuilder.imageRes);

        // A null or empty title hides its TextView so no blank row is left; the message follows
        // the same rule.
        tv_dialog_title.setVisibility(TextUtils.isEmpty(mBuilder.title) ? View.GONE : View.VISIBLE);
        tv_dialog_title.setText(mBuilder.title);
        tv_dialog_message.setVisibility(TextUtils.isEmpty(mBuilder.message) ? View.GONE : View.VISIBLE);
        tv_dialog_message.setText(mBuilder.message);

        // The close icon dismisses whether or not a close callback was set.
        iv_dialog_close.setOnClickListener(v -> {
            if (mBuilder.onCloseClickListener != null) mBuilder.onCloseClickListener.onClick();
            dismiss();
        });

        // The bottom container is hidden when no bottom view was given.
        mLlDialogBottomContainer.setVisibility(mBuilder.bottomView == null ? View.GONE : View.VISIBLE);
        if (mBuilder.bottomView != null) {
            mLlDialogBottomContainer.addView(mBuilder.bottomView);
            // The click listener is attached only when a callback exists, so a bottom view without
            // one does not dismiss the dialog.
            if (mBuilder.onBottomViewClick != null)
                mBuilder.bottomView.setOnClickListener(v -> {
                    mBuilder.onBottomViewClick.onClick();
                    dismiss();
                });
        }

        // Without button text, the negative button keeps what the layout gives it and gets no
        // click listener; the positive button below works the same way.
        if (mBuilder.negativeButtonText != null) {
            tv_dialog_btn_negative.setText(mBuilder.negativeButtonText);
            tv_dialog_btn_negative.setOnClickListener(v -> {
                if (mBuilder.onNegativeButtonClickListener != null)
                    mBuilder.onNegativeButtonClickListener.onClick();
                dismiss();
            });
        }

        if (mBuilder.positiveButtonText != null) {
            tv_dialog_btn_positive.setText(mBuilder.positiveButtonText);
            tv_dialog_btn_positive.setOnClickListener(v -> {
                if (mBuilder.onPositiveButtonClickListener != null)
                    mBuilder.onPositiveButtonClickListener.onClick();
                dismiss();
            });
        }

        // singlePositiveButton hides the negative button even if negative text and a callback were
        // set.
        if (mBuilder.singlePositiveButton) tv_dialog_btn_negative.setVisibility(View.GONE);
    }

    /**
     * Each setter stores one option and returns this for chaining; nothing is checked until
     * setUiBeforShow reads the values.
     */
    public static class Builder {
        private int imageRes;
        private CharSequence title;
        private CharSequence message;
        private View bottomView;
        private MyAlertDialog.OnClickListener onCloseClickListener;
        private MyAlertDialog.OnClickListener onBottomViewClick;
        private CharSequence negativeButtonText;
        private MyAlertDialog.OnClickListener onNegativeButtonClickListener;
        private CharSequence positiveButtonText;
        private MyAlertDialog.OnClickListener onPositiveButtonClickListener;
        private boolean singlePositiveButton;
        public Activity activity;

        public Builder(Activity context) {
            activity = context;
        }

        public Builder setImageResource(int imageRes) {
            this.imageRes = imageRes;
            return this;
        }

        /**
         * Shortcut for the shared ic_dialog_img_universal drawable instead of passing a resource
         * id.
         */
        public Builder setUniversalImage() {
            imageRes = R.drawable.ic_dialog_img_universal;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * The view and its callback are stored as a pair; a null callback leaves the view shown
         * but not wired to dismiss.
         */
        public Builder setBottomView(View bottomView, MyAlertDialog.OnClickListener onClick) {
            this.bottomView = bottomView;
            this.onBottomViewClick = onClick;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, MyAlertDialog.OnClickListener onClick) {
            negativeButtonText = text;
            this.onNegativeButtonClickListener = onClick;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, MyAlertDialog.OnClickListener onClick) {
            positiveButtonText = text;
            this.onPositiveButtonClickListener = onClick;
            return this;
        }

        public Builder setSinglePositiveButton() {
            singlePositiveButton = true;
            return this;
        }

        public Builder setOnCloseClickListener(MyAlertDialog.OnClickListener onClick) {
            this.onCloseClickListener = onClick;
            return this;
        }

        /**
         * The new dialog reads this same builder, so changes made after build() but before the
         * dialog sets up its UI still take effect.
         */
        public MyAlertDialog build() {
            return new MyAlertDialog(activity, this);
        }
    }

    /**
     * Argument-free callback used for every clickable part of the dialog.
     */
    public interface OnClickListener {
        void onClick();
    }

    /**
     * Skips showing when the activity is null or finishing, so no window is attached to an
     * activity that is going away.
     */
    @Override
    public void show() {
        if (mActivity != null && !mActivity.isFinishing()) super.show();
    }
}
