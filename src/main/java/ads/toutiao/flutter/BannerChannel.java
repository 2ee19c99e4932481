/*
 * Holds a constant channel path, readable directly or through the static getter.
 */
package ads.toutiao.flutter;

public final class BannerChannel {

  public static final String path = "ads_toutiao_flutter/banner";

  public static final String getPath() {
    return path;
  }

}
