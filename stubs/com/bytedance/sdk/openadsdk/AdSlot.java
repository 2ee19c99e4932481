// Stand-in for the ad SDK's com.bytedance.sdk.openadsdk.AdSlot (an ad service no registry serves): what an app asks a
// load for. The stand-in's ads read the code id, the reward and the express size from it.
package com.bytedance.sdk.openadsdk;

/**
 * The stub's ads never read deep-link support, user id, orientation, media extra or image width,
 * unlike the SDK, which uses these for the request and for the ad it serves.
 */
public final class AdSlot {
    final String codeId;
    final boolean supportDeepLink;
    final int adCount;
    final String rewardName;
    final int rewardAmount;
    final String userID;
    final int orientation;
    final String mediaExtra;
    final float expressViewAcceptedWidth;
    final float expressViewAcceptedHeight;
    final int imgAcceptedWidth;
    final int imgAcceptedHeight;

    AdSlot(Builder builder) {
        this.codeId = builder.codeId;
        this.supportDeepLink = builder.supportDeepLink;
        this.adCount = builder.adCount;
        this.rewardName = builder.rewardName;
        this.rewardAmount = builder.rewardAmount;
        this.userID = builder.userID;
        this.orientation = builder.orientation;
        this.mediaExtra = builder.mediaExtra;
        this.expressViewAcceptedWidth = builder.expressViewAcceptedWidth;
        this.expressViewAcceptedHeight = builder.expressViewAcceptedHeight;
        this.imgAcceptedWidth = builder.imgAcceptedWidth;
        this.imgAcceptedHeight = builder.imgAcceptedHeight;
    }

    public static final class Builder {
        private String codeId;
        private boolean supportDeepLink;
        private int adCount = 1;
        private String rewardName;
        private int rewardAmount;
        private String userID;
        private int orientation;
        private String mediaExtra;
        private float expressViewAcceptedWidth;
        private float expressViewAcceptedHeight;
        private int imgAcceptedWidth;
        private int imgAcceptedHeight;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            this.supportDeepLink = supportDeepLink;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        public Builder setUserID(String userID) {
            this.userID = userID;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            this.mediaExtra = mediaExtra;
            return this;
        }

        /** The express size in dp. */
        public Builder setExpressViewAcceptedSize(float width, float height) {
            this.expressViewAcceptedWidth = width;
            this.expressViewAcceptedHeight = height;
            return this;
        }

        /** The image size in px. */
        public Builder setImageAcceptedSize(int width, int height) {
            this.imgAcceptedWidth = width;
            this.imgAcceptedHeight = height;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
