/*
 * Pairs a waiting channel reply with the permission it asked for; requestPermission stores one per
 * request code, and handlePermissionResult reads both fields to answer it.
 */
package collection.plugin;

import io.flutter.plugin.common.MethodChannel;

public final class PendingPermission {

    public final MethodChannel.Result result;

    public final String permission;

    public PendingPermission(MethodChannel.Result result, String permission) {
        this.result = result;
        this.permission = permission;
    }

    public final String getPermission() {
        return permission;
    }

    public final MethodChannel.Result getResult() {
        return result;
    }
}
