// Stand-in for the Tencent ad SDK's com.qq.e.comm.managers.status.SDKStatus (an ad service that no registry serves):
// reports the SDK's version, which is this stand-in's own version.
package com.qq.e.comm.managers.status;

public final class SDKStatus {
    /** The version of this stand-in. */
    private static final String SDK_VERSION = "0.1.0-standin";

    private SDKStatus() {
    }

    public static String getIntegrationSDKVersion() {
        return SDK_VERSION;
    }
}
