/*
 * Shows the upgrade prompt for an UpgradeInfo.NewInfo on the given activity, and does nothing when
 * the activity is finishing or destroyed.
 */
package com.quarevo.shiyan.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.quarevo.shiyan.entity.UpgradeInfo;

public class UpgradeDialogUtil {

    private UpgradeDialogUtil() {
        throw new UnsupportedOperationException("工具类无法通过new 创建");
    }

    /**
     * Offers the new version; "立即更新" opens its package URL. A forced upgrade
     * (isForceUpgrade 1) has no "以后再说" and cannot be cancelled.
     */
    public static void showNewVersionDialog(Activity activity, UpgradeInfo.NewInfo newInfo) {
        // Showing a dialog on an activity that is finishing or destroyed fails for want of a
        // window token, so the prompt is dropped instead.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Any value of isForceUpgrade other than 1 makes the prompt optional.
        boolean force = newInfo.getIsForceUpgrade() == 1;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本" + newInfo.getAppVersion())
                .setMessage(newInfo.getUpgradeBrief())
                .setCancelable(!force)
                .setPositiveButton("立即更新", (dialog, which) -> {
                    String url = newInfo.getPackageUrl();
                    // With an empty URL the button only closes the dialog; AlertDialog buttons
                    // dismiss it after the click, so a forced prompt also closes here.
                    if (StringUtil.isEmpty(url)) {
                        return;
                    }
                    try {
                        // The link opens in whatever app handles ACTION_VIEW for it, typically a
                        // browser.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // No app can open the link.
                    }
                });
        if (!force) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }
}
