/*
 * Shows and hides two kinds of permission tip popups through XPopup. Each kind keeps its last
 * popup in a static field. A call with true builds and shows a new popup, and a call with false
 * dismisses the stored one, or does nothing if none exists.
 */
package com.quarevo.shiyan.popup;

import android.content.Context;

import com.lxj.xpopup.XPopup;

public class PopupPermissionUtil {

    private static PopupPermissionTip popupPermissionTip;
    private static PopupPermissionTipPortrait popupPermissionTipPortrait;

    public static void showPermissionsTip(Context context, boolean isShow) {
        if (isShow) {
            // Replaces the stored reference, so a popup shown earlier can no longer be dismissed
            // here.
            popupPermissionTip = new PopupPermissionTip(context);
            new XPopup.Builder(context).asCustom(popupPermissionTip).show();
        } else {
            if (popupPermissionTip != null) {
                popupPermissionTip.dismiss();
            }
        }
    }

    public static void showPermissionsTipPortrait(Context context, boolean isShow) {
        if (isShow) {
            popupPermissionTipPortrait = new PopupPermissionTipPortrait(context);
            new XPopup.Builder(context).asCustom(popupPermissionTipPortrait).show();
        } else {
            if (popupPermissionTipPortrait != null) {
                popupPermissionTipPortrait.dismiss();
            }
        }
    }
}
