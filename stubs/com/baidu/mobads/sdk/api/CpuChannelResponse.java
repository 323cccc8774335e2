// Stand-in for the Baidu mobads CPU content SDK (com.baidu.mobads.sdk.api), which is not served.
package com.baidu.mobads.sdk.api;

/**
 * One content channel, a display name and the channel id that {@link CpuAdView} and {@link
 * NativeCPUManager} take.
 */
public class CpuChannelResponse {
    private final String channelName;
    private final int channelId;

    CpuChannelResponse(String channelName, int channelId) {
        this.channelName = channelName;
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getChannelId() {
        return channelId;
    }
}
