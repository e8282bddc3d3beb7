// Stand-in for the Pangle SDK's AdSlot: what one ad request asks for.
package com.bytedance.sdk.openadsdk;

/**
 * Keeps each builder value in a package-private field and offers no getters, unlike the SDK's
 * AdSlot, which exposes them through getters such as getCodeId.
 */
public final class AdSlot {
    final String codeId;
    final String rewardName;
    final int rewardAmount;
    final boolean supportDeepLink;
    final int orientation;
    final String userId;
    final String mediaExtra;
    final float expressWidthDp;
    final float expressHeightDp;
    final int imageWidth;
    final int imageHeight;

    private AdSlot(Builder builder) {
        codeId = builder.codeId;
        rewardName = builder.rewardName;
        rewardAmount = builder.rewardAmount;
        supportDeepLink = builder.supportDeepLink;
        orientation = builder.orientation;
        userId = builder.userId;
        mediaExtra = builder.mediaExtra;
        expressWidthDp = builder.expressWidthDp;
        expressHeightDp = builder.expressHeightDp;
        imageWidth = builder.imageWidth;
        imageHeight = builder.imageHeight;
    }

    public static final class Builder {
        private String codeId;
        private String rewardName;
        private int rewardAmount;
        private boolean supportDeepLink;
        private int orientation;
        private String userId;
        private String mediaExtra;
        private float expressWidthDp;
        private float expressHeightDp;
        private int imageWidth;
        private int imageHeight;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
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

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            this.supportDeepLink = supportDeepLink;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setUserID(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            this.mediaExtra = mediaExtra;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            expressWidthDp = widthDp;
            expressHeightDp = heightDp;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            imageWidth = width;
            imageHeight = height;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
