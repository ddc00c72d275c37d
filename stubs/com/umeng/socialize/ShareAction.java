// Stand-in for the Umeng share SDK (com.umeng.socialize), written for com.quarevo.shiyan: only the members the app calls.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/** Share panel: an AlertDialog listing the display platforms; picking one reports a finished share. */
public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];
    private String text;
    private UMImage media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        platforms = list == null ? new SHARE_MEDIA[0] : list.clone();
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void open() {
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            SHARE_MEDIA p = platforms[i];
            names[i] = p == SHARE_MEDIA.WEIXIN || p == SHARE_MEDIA.WEIXIN_CIRCLE || p == SHARE_MEDIA.SINA
                    ? p.getName() : p.name();
        }
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(names, (d, which) -> {
                    // Picking a platform calls onStart and then onResult at once and sends
                    // nothing; the real SDK passes the text and image to the chosen platform and
                    // reports the result only after that share ends.
                    if (callback == null) return;
                    callback.onStart(platforms[which]);
                    callback.onResult(platforms[which]);
                })
                .setNegativeButton("取消", (d, which) -> cancelled())
                .setOnCancelListener(d -> cancelled())
                .show();
    }

    private void cancelled() {
        if (callback != null && platforms.length > 0) callback.onCancel(platforms[0]);
    }
}
