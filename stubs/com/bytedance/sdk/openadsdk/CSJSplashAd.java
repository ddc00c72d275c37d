// Stand-in for the Pangle (CSJ) ad SDK, written for com.quarevo.shiyan: only the members the app calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A splash ad that shows for about 3 s, or until its "跳过" button is clicked. */
public class CSJSplashAd {
    private static final long SHOW_MS = 3000;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final FrameLayout view;
    private SplashAdListener listener;
    private boolean shown;
    private boolean closed;
    private final Runnable autoClose = () -> close(2);

    CSJSplashAd(Context context) {
        float dp = context.getResources().getDisplayMetrics().density;
        // The view is a fixed coloured panel with a label and a skip button, not a creative served
        // by the ad network as in the real SDK.
        view = new FrameLayout(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(Color.rgb(255, 138, 101));
        TextView label = new TextView(context);
        label.setText("广告");
        label.setTextSize(36);
        label.setTextColor(Color.WHITE);
        view.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Button skip = new Button(context);
        skip.setText("跳过");
        skip.setAllCaps(false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        lp.setMargins(0, (int) (24 * dp), (int) (16 * dp), 0);
        view.addView(skip, lp);
        skip.setOnClickListener(v -> close(1));
        view.setOnClickListener(v -> {
            if (listener != null && !closed) listener.onSplashAdClick(this);
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Posted, so a listener set right after addView still hears about the show.
                main.post(CSJSplashAd.this::onShown);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                main.removeCallbacks(autoClose);
            }
        });
    }

    private void onShown() {
        if (shown || closed || !view.isAttachedToWindow()) return;
        shown = true;
        if (listener != null) listener.onSplashAdShow(this);
        main.postDelayed(autoClose, SHOW_MS);
    }

    private void close(int closeType) {
        if (closed) return;
        closed = true;
        main.removeCallbacks(autoClose);
        if (listener != null) listener.onSplashAdClose(this, closeType);
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
