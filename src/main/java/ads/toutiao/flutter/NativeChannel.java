/*
 * Holds a constant channel path, readable directly or through the static getter.
 */
package ads.toutiao.flutter;

public final class NativeChannel {

  public static final String path = "toutiao/native";

  public static final String getPath() {
    return path;
  }
}
