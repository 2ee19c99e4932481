/*
 * Holds the one ad SDK manager object. init checks its arguments, builds the SDK config from them,
 * and starts the SDK, turning the SDK's callback into a single string-or-null outcome.
 * getAdManager hands the SDK's manager to the express ad views, which create their ad loaders from
 * it.
 */
package ads.toutiao.flutter;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Starts the ad SDK and hands out its manager; the init outcome goes to the callback as null on
 * success or "code message" on failure.
 */
public final class ToutiaoSdkManager {

  /**
   * The only instance, since the constructor is private.
   */
  public static final ToutiaoSdkManager INSTANCE = new ToutiaoSdkManager();

  private ToutiaoSdkManager() {
  }

  public final void init(Context context, String appId, boolean useTextureView, String appName, boolean allowShowNotify,
      boolean allowShowPageWhenScreenLock, boolean debug, boolean supportMultiProcess,
      List<Integer> directDownloadNetworkType, final Function1<String, Unit> callback) {
    // A null argument throws before anything is built, so the SDK is never started with a missing
    // value.
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(appId, "appId");
    Intrinsics.checkNotNullParameter(appName, "appName");
    Intrinsics.checkNotNullParameter(directDownloadNetworkType, "directDownloadNetworkType");
    Intrinsics.checkNotNullParameter(callback, "callback");
    // The SDK config takes an int array, so the list is unboxed in order: [4, 5] becomes {4, 5}.
    int[] networkTypes = new int[directDownloadNetworkType.size()];
    for (int i = 0; i < networkTypes.length; i++) {
      networkTypes[i] = directDownloadNetworkType.get(i);
    }

    TTAdConfig config = new TTAdConfig.Builder()
        .appId(appId)
        .useTextureView(useTextureView)
        .appName(appName)
        .allowShowNotify(allowShowNotify)
        .allowShowPageWhenScreenLock(allowShowPageWhenScreenLock)
        .debug(debug)
        .supportMultiProcess(supportMultiProcess)
        .directDownloadNetworkType(networkTypes)
        .build();
    TTAdSdk.init(context, config, new TTAdSdk.InitCallback() {
      @Override
      public void success() {
        callback.invoke(null);
      }

      @Override
      public void fail(int code, String msg) {
        // Failure text is the code, a space and the message, the same form the ad views use for
        // fail.
        callback.invoke(code + " " + msg);
      }
    });
  }

  public final TTAdManager getAdManager() {
    return TTAdSdk.getAdManager();
  }
}
