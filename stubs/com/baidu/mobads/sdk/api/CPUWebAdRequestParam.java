// Stand-in for the Baidu mobads CPU content SDK (com.baidu.mobads.sdk.api), which is not served.
package com.baidu.mobads.sdk.api;

/**
 * The request settings for a {@link CpuAdView}. It only holds what the builder was given; the
 * landing page reads the font size and dark mode from it.
 */
public class CPUWebAdRequestParam {
    final CpuLpFontSize lpFontSize;
    final boolean lpDarkMode;
    final String customUserId;
    final String subChannelId;

    private CPUWebAdRequestParam(Builder builder) {
        this.lpFontSize = builder.lpFontSize;
        this.lpDarkMode = builder.lpDarkMode;
        this.customUserId = builder.customUserId;
        this.subChannelId = builder.subChannelId;
    }

    public static class Builder {
        private CpuLpFontSize lpFontSize = CpuLpFontSize.REGULAR;
        private boolean lpDarkMode;
        private String customUserId = "";
        private String subChannelId = "";

        public Builder setLpFontSize(CpuLpFontSize fontSize) {
            this.lpFontSize = fontSize == null ? CpuLpFontSize.REGULAR : fontSize;
            return this;
        }

        public Builder setLpDarkMode(boolean darkMode) {
            this.lpDarkMode = darkMode;
            return this;
        }

        public Builder setCustomUserId(String customUserId) {
            this.customUserId = customUserId;
            return this;
        }

        public Builder setSubChannelId(String subChannelId) {
            this.subChannelId = subChannelId;
            return this;
        }

        public CPUWebAdRequestParam build() {
            return new CPUWebAdRequestParam(this);
        }
    }
}
