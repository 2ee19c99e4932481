/*
 * Holds a constant channel path, readable directly or through the static getter.
 */
package ads.toutiao.flutter;

public final class InterstitialChannel {

  public static final String path = "toutiao/interstitial/view";

  public static final String getPath() {
    return path;
  }
}
