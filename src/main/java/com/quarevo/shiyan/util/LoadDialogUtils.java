package com.quarevo.shiyan.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;

import com.quarevo.shiyan.R;

/**
 * Loading dialog with a message under a spinner.
 */
public class LoadDialogUtils {

    private LoadDialogUtils() {
        throw new UnsupportedOperationException("工具类无法通过new 创建");
    }

    /**
     * Creates and shows the dialog. Back closes it; a touch outside does not. Call it on the main
     * thread.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        TextView tipTextView = dialog.findViewById(R.id.tipTextView);
        tipTextView.setText(msg);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        Activity activity = findActivity(context);
        if (activity == null || !(activity.isFinishing() || activity.isDestroyed())) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Dismisses the dialog on the main thread. Accepts null, a dialog already closed and a dialog
     * whose activity is gone; it may be called from any thread.
     */
    public static void closeDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        Runnable dismiss = () -> {
            Activity activity = findActivity(dialog.getContext());
            if (activity != null && activity.isDestroyed()) {
                return;
            }
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // The window was already removed with its activity.
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismiss.run();
        } else {
            new Handler(Looper.getMainLooper()).post(dismiss);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
