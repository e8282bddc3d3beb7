// Stand-in for the TapAd SDK's AdRequest: what one ad request asks for.
package com.tapsdk.tapad;

public final class AdRequest {
    final long spaceId;
    final String rewardName;
    final int rewardAmount;
    final String userId;
    final String extra1;

    private AdRequest(Builder builder) {
        spaceId = builder.spaceId;
        rewardName = builder.rewardName;
        rewardAmount = builder.rewardAmount;
        userId = builder.userId;
        extra1 = builder.extra1;
    }

    public static final class Builder {
        private long spaceId;
        private String rewardName;
        private int rewardAmount;
        private String userId;
        private String extra1;

        public Builder withSpaceId(long spaceId) {
            this.spaceId = spaceId;
            return this;
        }

        public Builder withRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public Builder withRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        public Builder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder withExtra1(String extra1) {
            this.extra1 = extra1;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
