// Stand-in for the Umeng share SDK (com.umeng.socialize), written for com.quarevo.shiyan: only the members the app calls.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final Context context;
    private final String url;
    private final int resId;
    private UMImage thumb;

    public UMImage(Context context, String url) {
        this.context = context;
        this.url = url;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.context = context;
        this.url = null;
        this.resId = resId;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
