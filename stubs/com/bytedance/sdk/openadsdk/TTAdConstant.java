// Stand-in for the Pangle (CSJ) ad SDK, written for com.quarevo.shiyan: only the members the app calls.
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    int VERTICAL = 1;
    int HORIZONTAL = 2;

    enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
