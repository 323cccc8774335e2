// Stand-in for the Baidu mobads CPU content SDK (com.baidu.mobads.sdk.api), which is not served.
package com.baidu.mobads.sdk.api;

/**
 * The request settings for {@link NativeCPUManager}. It only holds what the builder was given; the
 * landing page reads the dark mode from it.
 */
public class CPUAdRequest {
    final int downloadAppConfirmPolicy;
    final String customUserId;
    final boolean lpDarkMode;
    final String subChannelId;

    private CPUAdRequest(Builder builder) {
        this.downloadAppConfirmPolicy = builder.downloadAppConfirmPolicy;
        this.customUserId = builder.customUserId;
        this.lpDarkMode = builder.lpDarkMode;
        this.subChannelId = builder.subChannelId;
    }

    public static class Builder {
        private int downloadAppConfirmPolicy;
        private String customUserId = "";
        private boolean lpDarkMode;
        private String subChannelId = "";

        public Builder setDownloadAppConfirmPolicy(int policy) {
            this.downloadAppConfirmPolicy = policy;
            return this;
        }

        public Builder setCustomUserId(String customUserId) {
            this.customUserId = customUserId;
            return this;
        }

        public Builder setLpDarkMode(boolean darkMode) {
            this.lpDarkMode = darkMode;
            return this;
        }

        public Builder setSubChannelId(String subChannelId) {
            this.subChannelId = subChannelId;
            return this;
        }

        public CPUAdRequest build() {
            return new CPUAdRequest(this);
        }
    }
}
