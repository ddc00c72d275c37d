// Stand-in for the Pangle (CSJ) ad SDK, written for com.quarevo.shiyan: only the members the app calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdManager {
    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new AdNative(context);
    }

    private static class AdNative implements TTAdNative {
        private final Context context;
        private final Handler main = new Handler(Looper.getMainLooper());

        AdNative(Context context) {
            this.context = context;
        }

        @Override
        public void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeoutMs) {
            // Ignores slot and timeout and always succeeds a main-loop turn later; the real SDK
            // loads over the network and can fail.
            main.post(() -> {
                CSJSplashAd ad = new CSJSplashAd(context);
                listener.onSplashLoadSuccess(ad);
                listener.onSplashRenderSuccess(ad);
            });
        }

        @Override
        public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
            main.post(() -> {
                TTRewardVideoAd ad = new TTRewardVideoAd();
                listener.onRewardVideoAdLoad(ad);
                listener.onRewardVideoCached();
                listener.onRewardVideoCached(ad);
            });
        }
    }
}
