// Stand-in for Flutter's io.flutter.plugin.platform.PlatformViewRegistry: where plugins register view factories by
// view type.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
