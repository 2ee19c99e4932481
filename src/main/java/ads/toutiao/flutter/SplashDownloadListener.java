/*
 * Logs a splash ad's download lifecycle callbacks under the toutiao/splash tag and reports them
 * nowhere else.
 */
package ads.toutiao.flutter;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;

public final class SplashDownloadListener implements TTAppDownloadListener {

  /**
   * Starts false and is set on the first active callback, so progress that arrives repeatedly is
   * logged only once per listener.
   */
  public boolean activeReported;

  @Override
  public void onIdle() {
  }

  @Override
  public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
    if (!this.activeReported) {
      Log.e("toutiao/splash", "download active");
      this.activeReported = true;
    }

  }

  /**
   * Every other state is logged each time it occurs; sizes and names are ignored.
   */
  @Override
  public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
    Log.e("toutiao/splash", "download pause");
  }

  @Override
  public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
    Log.e("toutiao/splash", "download failure");
  }

  @Override
  public void onDownloadFinished(long totalBytes, String fileName, String appName) {
    Log.e("toutiao/splash", "download finish");
  }

  @Override
  public void onInstalled(String fileName, String appName) {
    Log.e("toutiao/splash", "download installed");
  }
}
