// Stand-in for the Pangle (CSJ) ad SDK, written for com.quarevo.shiyan: only the members the app calls.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    PRELOAD
}
