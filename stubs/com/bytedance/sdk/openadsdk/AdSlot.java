// Stand-in for the Pangle (CSJ) ad SDK, written for com.quarevo.shiyan: only the members the app calls.
package com.bytedance.sdk.openadsdk;

/**
 * Values are only stored; the ad manager here never reads them, while the real SDK requests an ad
 * for the slot's code id.
 */
public class AdSlot {
    String codeId;
    int orientation;
    TTAdLoadType loadType;
    boolean supportDeepLink;
    int imageWidth;
    int imageHeight;
    float expressWidth;
    float expressHeight;

    private AdSlot() {
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType type) {
            slot.loadType = type;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            slot.supportDeepLink = support;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.imageWidth = width;
            slot.imageHeight = height;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressWidth = width;
            slot.expressHeight = height;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
