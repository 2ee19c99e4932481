// Stand-in for the ad SDK's com.bytedance.sdk.openadsdk.TTAdConstant (an ad service no registry serves): the scenes a
// reward video is shown in.
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    /**
     * Only one scene here; the SDK's enum has many more.
     */
    enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
