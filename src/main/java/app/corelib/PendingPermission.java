/*
 * Holds the Dart reply for a permission request while it waits in pendingResults.
 */
package app.corelib;

import io.flutter.plugin.common.MethodChannel;

public final class PendingPermission {
  public final MethodChannel.Result result;

  public PendingPermission(MethodChannel.Result result, String permission) {
    this.result = result;
  }
}
