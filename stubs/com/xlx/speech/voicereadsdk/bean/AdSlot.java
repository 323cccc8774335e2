// Stand-in for the xlx voice-ad SDK (com.xlx.speech.voicereadsdk), which is not served.
package com.xlx.speech.voicereadsdk.bean;

/** What an ad request names: the ad slot (resourceId) and the user it is for. */
public class AdSlot {
    private final String resourceId;
    private final String userId;

    private AdSlot(Builder builder) {
        resourceId = builder.resourceId == null ? "" : builder.resourceId;
        userId = builder.userId == null ? "" : builder.userId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getUserId() {
        return userId;
    }

    public static class Builder {
        private String resourceId;
        private String userId;

        public Builder resourceId(String resourceId) {
            this.resourceId = resourceId;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
