// Stand-in for the ad SDK's com.bytedance.sdk.openadsdk.TTAdManager (an ad service no registry serves): the SDK's
// manager, from TTAdSdk.getAdManager(). It counts the permission requests it gets and makes ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManager {
    /** The stand-in's own version. */
    public static final String SDK_VERSION = "0.1.0-stand-in";

    /** How many times requestPermissionIfNecessary was called. */
    public int permissionRequests;

    TTAdManager() {
    }

    /**
     * Only counts here; the SDK asks for the permissions it lacks.
     */
    public void requestPermissionIfNecessary(Context context) {
        permissionRequests++;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
