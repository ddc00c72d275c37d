// Stand-in for the Pangle (CSJ) ad SDK, written for com.quarevo.shiyan: only the members the app calls.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A reward "video" of about 3 s in a full-screen dialog; "关闭" skips it or, once it has played, closes it. */
public class TTRewardVideoAd {
    private static final long VIDEO_MS = 3000;
    private final Handler main = new Handler(Looper.getMainLooper());
    private RewardAdInteractionListener listener;
    private Dialog dialog;
    private TextView label;
    private long startedAt;
    private boolean complete;
    private boolean closed;
    private final Runnable finish = this::complete;

    TTRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The scene arguments are ignored, and a black full-screen dialog with a label stands in for
     * the video the real SDK would download and play.
     */
    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String scenesName) {
        if (dialog != null) return;
        float dp = activity.getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);
        label = new TextView(activity);
        label.setText("广告视频");
        label.setTextSize(28);
        label.setTextColor(Color.WHITE);
        root.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Button close = new Button(activity);
        close.setText("关闭");
        close.setAllCaps(false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        lp.setMargins(0, (int) (24 * dp), (int) (16 * dp), 0);
        root.addView(close, lp);
        close.setOnClickListener(v -> onCloseClicked());
        root.setOnClickListener(v -> {
            if (listener != null) listener.onAdVideoBarClick();
        });
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        dialog.setCancelable(false);
        dialog.show();
        startedAt = SystemClock.uptimeMillis();
        if (listener != null) listener.onAdShow();
        main.postDelayed(finish, VIDEO_MS);
    }

    private void complete() {
        if (complete) return;
        complete = true;
        main.removeCallbacks(finish);
        if (label != null) label.setText("广告视频 播放完毕");
        if (listener == null) return;
        listener.onVideoComplete();
        // The reward is always reported valid with fixed values, and onVideoError is never called
        // here, unlike the real SDK, which can report an invalid reward or a playback error.
        listener.onRewardVerify(true, 1, "奖励", 0, "");
        Bundle extra = new Bundle();
        extra.putString("rewardName", "奖励");
        extra.putInt("rewardAmount", 1);
        listener.onRewardArrived(true, 0, extra);
    }

    private void onCloseClicked() {
        if (closed) return;
        closed = true;
        // The clock may have passed the end before the Handler ran: the video has played then.
        if (!complete && SystemClock.uptimeMillis() - startedAt >= VIDEO_MS) complete();
        main.removeCallbacks(finish);
        dialog.dismiss();
        if (listener == null) return;
        if (!complete) listener.onSkippedVideo();
        listener.onAdClose();
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }
}
