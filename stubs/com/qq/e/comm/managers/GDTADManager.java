// Stand-in for the Tencent ad SDK's com.qq.e.comm.managers.GDTADManager (an ad service that no registry serves):
// initialises the SDK with an app id.
package com.qq.e.comm.managers;

import android.content.Context;

public final class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();

    private Context context;
    private String appId;

    private GDTADManager() {
    }

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    /** Stores the context and app id; returns whether the app id is non-empty. */
    public synchronized boolean initWith(Context context, String appId) {
        this.context = context;
        this.appId = appId;
        return appId != null && !appId.isEmpty();
    }
}
