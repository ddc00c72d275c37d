// Stand-in for the ActionSheet library (com.guoqi.actionsheet), written for com.quarevo.shiyan: only the members the app calls.
package com.guoqi.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/** Bottom sheet with 相册 (100), 拍照 (200) and 取消 (300). */
public final class ActionSheet {
    private ActionSheet() {
    }

    public interface OnActionSheetSelected {
        void onClick(int whichButton);
    }

    public static Dialog showSheet(Context context, OnActionSheetSelected actionSheetSelected,
                                   DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (10 * dp);
        root.setPadding(pad, pad, pad, pad);
        LinearLayout group = new LinearLayout(context);
        group.setOrientation(LinearLayout.VERTICAL);
        group.setBackground(round(dp));
        group.addView(button(context, dialog, "相册", 100, actionSheetSelected, dp));
        View line = new View(context);
        line.setBackgroundColor(Color.rgb(221, 221, 221));
        group.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        group.addView(button(context, dialog, "拍照", 200, actionSheetSelected, dp));
        root.addView(group);
        Button cancel = button(context, dialog, "取消", 300, actionSheetSelected, dp);
        cancel.setBackground(round(dp));
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cancel.getLayoutParams();
        lp.topMargin = pad;
        root.addView(cancel);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        if (cancelListener != null) dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    private static Button button(Context context, Dialog dialog, String text, int which,
                                 OnActionSheetSelected listener, float dp) {
        Button b = new Button(context);
        b.setText(text);
        b.setAllCaps(false);
        b.setTextSize(17);
        b.setTextColor(which == 300 ? Color.rgb(102, 102, 102) : Color.rgb(0, 122, 255));
        b.setBackgroundColor(Color.TRANSPARENT);
        b.setStateListAnimator(null);
        b.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * dp)));
        b.setOnClickListener(v -> {
            // 取消 goes through cancel(), so the cancel listener hears it too.
            if (which == 300) dialog.cancel();
            else dialog.dismiss();
            if (listener != null) listener.onClick(which);
        });
        return b;
    }

    private static GradientDrawable round(float dp) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(Color.WHITE);
        d.setCornerRadius(10 * dp);
        return d;
    }
}
