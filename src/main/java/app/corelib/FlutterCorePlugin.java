/*
 * Bridges the Dart side of the app to Android over the "core_lib_flutter" method channel.
 * onMethodCall dispatches each call by name to crypto, permission, market, install, settings and
 * device-info helpers, answers through the call's Result, and turns any thrown exception into an
 * error reply. The engine-attach callback creates the channel and stores the application context
 * that most handlers use, so it has to run before them. Activity-attach callbacks keep the current
 * Activity in a static field and register lifecycle callbacks that count started activities and
 * push foreground and background events back to Dart over the same channel. Permission checks that
 * must ask the user park their Result in the static pendingResults map under a request code.
 */
package app.corelib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class FlutterCorePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    /**
     * Shared by all plugin instances; it holds no state of its own, and the requests it starts
     * record their replies in pendingResults.
     */
    public static final PermissionHelper permissionHelper = new PermissionHelper();
    /**
     * Maps a permission request code (100 for install, 110 for storage) to the Dart reply still
     * waiting on it; being static, entries outlive any one plugin instance, and a new request with
     * the same code replaces the earlier entry.
     */
    public static HashMap<Integer, PendingPermission> pendingResults = new HashMap();

    /**
     * Null until onAttachedToEngine; sendLifecycleEvent and onDetachedFromEngine check for that.
     */
    public MethodChannel channel;

    /**
     * Current Activity, set on attach and reattach and cleared on either detach; handlers that
     * need an Activity test it for null first, and being static every instance sees the latest
     * one.
     */
    @SuppressLint({"StaticFieldLeak"})
    public static Activity activity;
    /**
     * Application context from the engine binding, set in onAttachedToEngine and used by most
     * handlers and by onDetachedFromActivity to reach the Application.
     */
    public Context context;

    /**
     * Pushes "enter_foreground" or "enter_background" to Dart as an app_lifecycle_changed call;
     * does nothing while the channel does not exist yet.
     */
    public final void sendLifecycleEvent(String action) {

        MethodChannel methodChannel = this.channel;
        if (methodChannel != null) {
            methodChannel.invokeMethod("app_lifecycle_changed", action);
        }
    }

    /**
     * Returns true when the system screen for allowing installs from this app was launched, which
     * is not the same as the permission being granted; false below Android 8.0 (API 26), where
     * that screen does not exist, or while no Activity is attached.
     */
    public final boolean openUnknownSourcesSettings() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        Activity currentActivity = activity;
        if (currentActivity == null) {
            return false;
        }
        // The package: URI opens the page for this app itself, and 111 is the request code the
        // result comes back under.
        currentActivity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + currentActivity.getPackageName())), 111);
        return true;
    }

    @Override // io.flutter.embedding.engine.plugins.activity.ActivityAware
    public void onAttachedToActivity(ActivityPluginBinding activityPluginBinding) {

        Activity boundActivity = activityPluginBinding.getActivity();
        Application application = boundActivity.getApplication();
        // Registering on the Application lets the callbacks see every activity of the app, which
        // is what lets the start and stop count tell foreground from background.
        if (application != null) {
            application.registerActivityLifecycleCallbacks(FlutterCorePlugin.this.lifecycleCallbacks);
        }
        FlutterCorePlugin.activity = activityPluginBinding.getActivity();
    }

    @Override // io.flutter.embedding.engine.plugins.FlutterPlugin
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {

        // The handler is set right away, so Dart calls can be answered before any Activity is
        // attached.
        this.channel = new MethodChannel(binding.getBinaryMessenger(), "core_lib_flutter");
        this.channel.setMethodCallHandler(this);
        this.context = binding.getApplicationContext();
    }

    @Override // io.flutter.embedding.engine.plugins.activity.ActivityAware
    public void onDetachedFromActivity() {
        // The callbacks registered on attach are taken off, so a later attach adds no second copy.
        ((Application) this.context.getApplicationContext()).unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
        activity = null;
    }

    @Override // io.flutter.embedding.engine.plugins.activity.ActivityAware
    public void onDetachedFromActivityForConfigChanges() {
        // Only the activity is cleared; the lifecycle callbacks stay registered, so the started
        // count carries on across the recreation.
        activity = null;
    }

    @Override // io.flutter.embedding.engine.plugins.FlutterPlugin
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {

        MethodChannel methodChannel = this.channel;
        if (methodChannel != null) {
            // Removing the handler stops this plugin answering Dart calls on the channel.
            methodChannel.setMethodCallHandler(null);
        }
    }

    @Override // io.flutter.plugin.common.MethodChannel.MethodCallHandler
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {

        // Each branch either replies once and returns, or throws; the catch turns any exception
        // into an error reply whose code is the exception's simple class name.
        try {
            String method = call.method;
            if (method == null) {
                // A call with no method name is treated like an unknown one.
                result.notImplemented();
                return;
            }
            switch (method) {
                case "aes_cbc":
                    // Content is read as raw bytes and key and iv as strings; all three go to
                    // AesCipher unchecked, with PKCS7Padding as the padding name.
                    String action = call.argument("action");
                    String key = call.argument("key");
                    String iv = call.argument("iv");
                    byte[] content = call.argument("content");
                    // A missing action, or one other than decrypt or encrypt, replies
                    // notImplemented.
                    if (action == null) {
                        result.notImplemented();
                        return;
                    }
                    if (action.equals("decrypt")) {
                        result.success(AesCipher.decrypt(content, key, iv, "PKCS7Padding"));
                        return;
                    } else if (action.equals("encrypt")) {
                        result.success(AesCipher.encrypt(content, key, iv, "PKCS7Padding"));
                        return;
                    }
                    result.notImplemented();
                    return;
                case "check_permission":
                    // Permission checks need a live Activity; without one the reply is the error
                    // code container_not_attached rather than notImplemented.
                    if (activity != null) {
                        String permissionName = call.argument("name");
                        if (permissionName == null) {
                            result.notImplemented();
                            return;
                        }
                        if (permissionName.equals("install")) {
                            // These helpers may reply at once, or leave the reply pending in
                            // pendingResults while the user is asked.
                            permissionHelper.checkInstallPermission(activity, result);
                            return;
                        } else if (permissionName.equals("write_external_storage")) {
                            permissionHelper.checkStoragePermission(activity, result);
                            return;
                        }
                        result.notImplemented();
                        return;
                    }
                    result.error("container_not_attached", null, null);
                    return;
                case "device_model":
                    // For example, MANUFACTURER "maker" and MODEL "X1" give "maker X1".
                    String deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
                    result.success(deviceModel);
                    return;
                case "exit":
                    // Replies null whether or not an Activity was there to finish.
                    if (activity != null) {
                        activity.finish();
                    }
                    result.success(null);
                    return;
                case "filter_available_markets":
                    // A missing list replies an empty list rather than an error.
                    List markets = call.argument("markets");
                    if (markets != null) {
                        // Keeps only the markets available on this device: with a url, or installed
                        ArrayList<MarketInfo> availableMarkets = new ArrayList<>();
                        for (Object item : markets) {
                            // Items that are not maps are dropped instead of causing a
                            // ClassCastException.
                            Map marketMap = item instanceof Map ? (Map) item : null;
                            MarketInfo marketInfo;
                            if (marketMap != null) {
                                marketInfo = new MarketInfo(marketMap);
                                if (!marketInfo.isAvailable(this.context)) {
                                    marketInfo = null;
                                }
                            } else {
                                marketInfo = null;
                            }
                            if (marketInfo != null) {
                                availableMarkets.add(marketInfo);
                            }
                        }
                        // Input order is kept; for example, three entries where one is not a map
                        // and one is unavailable give a one-element list of encoded maps.
                        ArrayList encodedMarkets = new ArrayList(availableMarkets.size());
                        Iterator<MarketInfo> iterator = availableMarkets.iterator();
                        while (iterator.hasNext()) {
                            encodedMarkets.add(iterator.next().getEncoded());
                        }
                        result.success(encodedMarkets);
                        return;
                    }
                    result.success(Collections.emptyList());
                    return;
                case "get_cache_folder":
                    result.success(ApkInstaller.INSTANCE.getCachePath(this.context));
                    return;
                case "get_os_arch":
                    result.success(ApkInstaller.INSTANCE.getArch());
                    return;
                case "get_signature":
                    // Only the first signer is returned, as its hex character string.
                    String signature = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toCharsString();
                    // An empty signatures array throws ArrayIndexOutOfBoundsException on the line
                    // above, and the catch turns it into an error reply.
                    result.success(signature);
                    return;
                case "install_apk":
                    String path = call.argument("path");
                    // The path is passed on as given, even when absent, and the reply is whatever
                    // installApk returns.
                    result.success(ApkInstaller.INSTANCE.installApk(this.context, path));
                    return;
                case "meta_string":
                    PackageManager packageManager = this.context.getPackageManager();
                    // Without GET_META_DATA metaData is null. An absent key replies null; a null
                    // bundle throws into the catch below.
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
                    String metaValue = applicationInfo.metaData.getString(call.argument("name"));
                    result.success(metaValue);
                    return;
                case "open_market":
                    Map market = call.argument("market");
                    if (market != null) {
                        // Opening a market needs its map; without one the reply is false.
                        MarketInfo selectedMarket = new MarketInfo(market);
                        result.success(selectedMarket.openMarket(this.context));
                        return;
                    }
                    result.success(Boolean.FALSE);
                    return;
                case "open_settings":
                    String settingsName = call.argument("name");
                    // Only unknown_app_sources is handled; any other or missing name replies
                    // notImplemented.
                    if (settingsName != null && settingsName.equals("unknown_app_sources")) {
                        result.success(openUnknownSourcesSettings());
                        return;
                    }
                    result.notImplemented();
                    return;
                case "open_url":
                    String url = call.argument("url");
                    if (url == null) {
                        result.success(Boolean.FALSE);
                        return;
                    }
                    // True means only that openUrl returned without throwing; a thrown exception
                    // becomes an error reply instead.
                    ApkInstaller.INSTANCE.openUrl(this.context, url);
                    result.success(Boolean.TRUE);
                    return;
                default:
                    result.notImplemented();
                    return;
            }
        } catch (Exception exception) {
            result.error(exception.getClass().getSimpleName(), exception.getMessage(), exception);
        }
    }

    @Override // io.flutter.embedding.engine.plugins.activity.ActivityAware
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding activityPluginBinding) {

        // Only the activity is swapped here; the lifecycle callbacks registered on attach stay in
        // place until onDetachedFromActivity.
        FlutterCorePlugin.activity = activityPluginBinding.getActivity();
    }

    // Reports to Dart when the app enters the foreground or the background
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        // Number of the app's activities currently between onStart and onStop.
        private int startedCount;
        // False until the first start is seen, so launching the app sends no enter_foreground.
        private boolean wasStarted;


        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Only a 0 to 1 step after an earlier start counts as a return to the foreground. For
            // example, launch goes 0 to 1 with wasStarted false, so no event; pressing Home goes 1
            // to 0 and sends enter_background; coming back goes 0 to 1 and sends enter_foreground.
            // Switching from activity A to B starts B (1 to 2) before A stops (2 to 1), so no
            // event fires.
            int count = this.startedCount + 1;
            this.startedCount = count;
            if (count == 1 && this.wasStarted) {
                FlutterCorePlugin.this.sendLifecycleEvent("enter_foreground");
            }
            this.wasStarted = true;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            int count = this.startedCount - 1;
            this.startedCount = count;
            // Reaching zero means no activity of the app is started any more.
            if (count == 0) {
                FlutterCorePlugin.this.sendLifecycleEvent("enter_background");
            }
        }
    };

    /**
     * Each check either replies true at once, or starts a system request and leaves the reply
     * stored in pendingResults.
     */
    public static final class PermissionHelper {
        public PermissionHelper() {
        }

        public final void checkInstallPermission(Activity activity, MethodChannel.Result result) {
            // Below Android 8.0 (API 26) there is no per-app install permission to query, so true
            // is replied at once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || activity.getPackageManager().canRequestPackageInstalls()) {
                result.success(true);
            } else {
                // On this path the Result is not answered here.
                requestPermission(activity, Manifest.permission.REQUEST_INSTALL_PACKAGES, 100, result);
            }
        }

        public final void checkStoragePermission(Activity activity, MethodChannel.Result result) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                result.success(true);
            } else {
                requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 110, result);
            }
        }

        public final void requestPermission(Activity activity, String permission, int requestCode, MethodChannel.Result result) {
            // The reply is stored before the request starts, so it is already in the map when the
            // asynchronous system answer arrives after the user decides.
            FlutterCorePlugin.pendingResults.put(requestCode, new PendingPermission(result, permission));
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }
}
