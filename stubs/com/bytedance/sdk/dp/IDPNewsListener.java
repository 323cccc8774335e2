package com.bytedance.sdk.dp;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the DP SDK's news listener (the SDK is not served). A class, not an interface,
 * because callers subclass it and call super; every hook does nothing unless overridden. The
 * news fragment calls, on the main thread: onDPRequestStart, onDPRequestSuccess and
 * onDPRefreshFinish when the list is shown; onDPNewsItemClick then onDPNewsDetailEnter when an
 * article is opened; onDPNewsDetailExit when the article is left. Article maps hold "group_id"
 * (Long) and "title" (String).
 */
public abstract class IDPNewsListener {

    public void onDPPageStateChanged(DPPageState stateModel) {
    }

    public void onDPRefreshFinish() {
    }

    public void onDPNewsDetailEnter(Map<String, Object> data) {
    }

    public void onDPNewsDetailExit(Map<String, Object> data) {
    }

    public void onDPNewsItemClick(Map<String, Object> data) {
    }

    public void onDPNewsLike(Map<String, Object> data, IDPNativeData nativeData) {
    }

    public void onDPNewsFavor(Map<String, Object> data, IDPNativeData nativeData) {
    }

    public boolean onDPNewsClickShare(Map<String, Object> data) {
        return false;
    }

    public void onDPVideoPlay(Map<String, Object> data) {
    }

    public void onDPVideoPause(Map<String, Object> data) {
    }

    public void onDPVideoContinue(Map<String, Object> data) {
    }

    public void onDPVideoOver(Map<String, Object> data) {
    }

    public void onDPRequestStart(Map<String, Object> data) {
    }

    public void onDPRequestSuccess(List<Map<String, Object>> data) {
    }

    public void onDPRequestFail(int errorCode, String errorMsg, Map<String, Object> data) {
    }

    public void onDPNewsOtherE(Map<String, Object> data) {
    }
}
