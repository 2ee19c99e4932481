/*
 * Flutter plugin that answers calls on the "collection_lib_flutter" channel: it filters and opens
 * app markets, checks install and storage permissions, opens the unknown-sources settings screen
 * and finishes the activity. The current activity is kept in the static currentActivity, which the
 * ActivityAware callbacks set and clear and which the handlers read through PermissionHelper. A
 * permission check that needs a user prompt stores its channel result in the static
 * pendingPermissionChecks map under the request code, and the Dart side gets its answer only when
 * handlePermissionResult is later called with that code. Static state is shared by every plugin
 * instance in the process.
 */
package collection.plugin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.corelib.MarketInfo;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CollectionPlugin implements FlutterPlugin, ActivityAware {

    /**
     * Holds no state of its own; it reaches the activity and the pending map through the outer
     * class's static members.
     */
    public static final PermissionHelper permissionHelper = new PermissionHelper();

    @SuppressLint("StaticFieldLeak")
    public static Activity currentActivity;
    /**
     * Maps a request code to the channel reply waiting for it: 100 for install and 110 for
     * storage. Each code holds one entry, so a newer request with the same code replaces an older
     * one.
     */
    public static HashMap<Integer, PendingPermission> pendingPermissionChecks = new HashMap<>();

    public MethodChannel channel;

    public static final Activity getActivity() {
        return currentActivity;
    }

    public static final HashMap getPendingPermissionChecks() {
        return pendingPermissionChecks;
    }

    public static final boolean callOpenUnknownSourcesSettings(CollectionPlugin self) {
        return self.openUnknownSourcesSettings();
    }

    public final boolean openUnknownSourcesSettings() {
        // The per-app unknown-sources screen exists only from Android O, so older versions report
        // false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }

        Activity it = currentActivity;

        if (it == null) return false;

        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + it.getPackageName()));
        // The reply is sent at once and means the screen was launched, not that access was
        // granted.
        it.startActivityForResult(intent, 111);
        return true;
    }

    // Entry point

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // The application context outlives activities, so market lookups and launches still work
        // when no activity is attached.
        final Context context = flutterPluginBinding.getApplicationContext();

        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "collection_lib_flutter");
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                // A null method name falls through to the default branch and is answered
                // notImplemented.
                switch (call.method != null ? call.method : "") {
                    case "filter_available_markets": {
                        List<Map<?, ?>> markets = call.argument("markets");
                        if (markets != null) {
                            List<Map<?, ?>> filtered = new ArrayList<>();
                            // Entries that are not maps are skipped, the remaining maps are
                            // returned unchanged and in their original order, and a missing list
                            // gives an empty one.
                            for (Object it : markets) {
                                Map<?, ?> encoded = it instanceof Map ? (Map<?, ?>) it : null;
                                if (encoded == null) continue;

                                MarketInfo marketInfo = new MarketInfo(encoded);
                                if (marketInfo.isAvailable(context)) {
                                    filtered.add(marketInfo.getEncoded());
                                }
                            }
                            result.success(filtered);
                        } else {
                            result.success(Collections.emptyList());
                        }
                        break;
                    }
                    case "check_permission": {
                        Activity activity;

                        // Without an attached activity no prompt can be shown, so the call fails
                        // with the error code "container_not_attached".
                        if ((activity = permissionHelper.getActivity()) == null) {
                            result.error("container_not_attached", null, null);
                            return;
                        }

                        // An absent name becomes the empty string and, like any unknown name, is
                        // answered notImplemented.
                        switch (call.argument("name") != null ? (String) call.argument("name") : "") {
                            case "install": {
                                permissionHelper.checkInstallPermission(activity, result);
                                break;
                            }
                            case "write_external_storage": {
                                permissionHelper.checkStoragePermission(activity, result);
                                break;
                            }
                            default:
                                result.notImplemented();
                        }
                        break;
                    }
                    case "open_settings": {
                        String name = call.argument("name");
                        if (name == null) {
                            result.notImplemented();
                            break;
                        }

                        switch (name) {
                            case "unknown_app_sources": {
                                // Goes through the static wrapper and passes the enclosing plugin,
                                // because inside the anonymous handler this refers to the handler,
                                // not the plugin.
                                result.success(callOpenUnknownSourcesSettings(CollectionPlugin.this));
                                break;
                            }
                            default:
                                result.notImplemented();
                        }
                        break;
                    }
                    case "open_market": {
                        // A missing market map answers false, which matches openMarket's failure
                        // result.
                        Map<?, ?> encoded = call.argument("market");
                        if (encoded != null) {
                            result.success(new MarketInfo(encoded).openMarket(context));
                            return;
                        }
                        result.success(false);
                        break;
                    }
                    case "exit": {
                        // Replies null whether or not there was an activity to finish.
                        Activity it = permissionHelper.getActivity();
                        if (it != null) {
                            it.finish();
                        }
                        result.success(null);
                        break;
                    }
                    default: {
                        result.notImplemented();
                    }
                }
            }
        });
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Clearing the handler stops further calls from reaching this plugin; replies still
        // waiting in the map stay there.
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        currentActivity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        currentActivity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        currentActivity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        currentActivity = null;
    }

    public static final class PermissionHelper {

        public PermissionHelper() {
        }

        public final Activity getActivity() {
            return CollectionPlugin.getActivity();
        }

        public final void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
            // Codes with no waiting entry are ignored.
            PendingPermission pendingPermission = (PendingPermission) CollectionPlugin.getPendingPermissionChecks().get(requestCode);
            if (pendingPermission == null) return;

            // The requested permission is looked up by name, because grantResults runs parallel to
            // permissions.
            final int index = Arrays.asList(permissions).indexOf(pendingPermission.getPermission());

            // For example, permissions [WRITE_EXTERNAL_STORAGE] with grantResults
            // [PERMISSION_GRANTED] gives true, while an empty grantResults, as when the prompt is
            // interrupted, gives false.
            final boolean granted = index >= 0 &&
                    grantResults.length > index &&
                    grantResults[index] == PackageManager.PERMISSION_GRANTED;

            pendingPermission.getResult().success(granted);
            // Removing the entry after replying means each channel result is answered only once.
            CollectionPlugin.getPendingPermissionChecks().remove(requestCode);
        }

        public final void checkInstallPermission(Activity activity, MethodChannel.Result result) {
            // Below O, true is returned at once; from O on, the permission is requested only while
            // canRequestPackageInstalls is false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    !activity.getPackageManager().canRequestPackageInstalls()) {

                requestPermission(activity, Manifest.permission.REQUEST_INSTALL_PACKAGES, 100, result);
            } else {
                result.success(true);
            }
        }

        public final void checkStoragePermission(Activity activity, MethodChannel.Result result) {
            // If the permission is already granted, the answer comes at once; otherwise it waits
            // for handlePermissionResult under code 110.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED) {

                result.success(true);
            } else {
                requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 110, result);
            }
        }

        public final void requestPermission(Activity activity, String permission, int requestCode, MethodChannel.Result result) {
            // The entry is stored before the request so that the result callback can find it.
            CollectionPlugin.getPendingPermissionChecks().put(requestCode, new PendingPermission(result, permission));
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }
}
