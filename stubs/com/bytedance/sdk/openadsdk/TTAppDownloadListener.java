// Stand-in for the ad SDK's com.bytedance.sdk.openadsdk.TTAppDownloadListener (an ad service no registry serves): the
// progress of an app that an ad downloads. The stand-in's ads are blank and download nothing, so none is reported.
package com.bytedance.sdk.openadsdk;

public interface TTAppDownloadListener {
    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
