/*
 * Receives app-download callbacks from the ad SDK and does nothing with them except reject a null
 * file or app name.
 */
package ads.toutiao.flutter;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;

import kotlin.jvm.internal.Intrinsics;

public final class AppDownloadListener implements TTAppDownloadListener {

  /**
   * onIdle takes no arguments, so there is nothing to check and the body stays empty.
   */
  @Override
  public void onIdle() {
  }

  @Override
  public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
    // Each callback's only effect is this null check: a null fileName or appName throws here, and
    // no progress is recorded or reported.
    Intrinsics.checkNotNullParameter(fileName, "fileName");
    Intrinsics.checkNotNullParameter(appName, "appName");
  }

  @Override
  public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
    Intrinsics.checkNotNullParameter(fileName, "fileName");
    Intrinsics.checkNotNullParameter(appName, "appName");
  }

  @Override
  public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
    Intrinsics.checkNotNullParameter(fileName, "fileName");
    Intrinsics.checkNotNullParameter(appName, "appName");
  }

  @Override
  public void onDownloadFinished(long totalBytes, String fileName, String appName) {
    Intrinsics.checkNotNullParameter(fileName, "fileName");
    Intrinsics.checkNotNullParameter(appName, "appName");
  }

  @Override
  public void onInstalled(String fileName, String appName) {
    Intrinsics.checkNotNullParameter(fileName, "fileName");
    Intrinsics.checkNotNullParameter(appName, "appName");
  }
}
