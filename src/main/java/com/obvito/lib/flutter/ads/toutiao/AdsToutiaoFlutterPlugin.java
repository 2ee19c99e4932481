/*
 * Sets up the Toutiao ad SDK for Flutter: it answers register, request_permission and sdk_version
 * on its own channel, adds the SDK's ad makers to the shared ad registry under vendor toutiao, and
 * registers banner, native and interstitial platform views. Engine attach must come before
 * activity attach, because view registration uses the stored engine binding. The latest
 * engine-attached instance is kept in a static field so the Companion can hand its activity and
 * messenger to view code.
 */
package com.obvito.lib.flutter.ads.toutiao;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import ads.overlay.AdsRegistry;

import ads.toutiao.flutter.BannerExpressAdView;
import ads.toutiao.flutter.InterstitialExpressAdView;
import ads.toutiao.flutter.NativeExpressAdView;
import ads.toutiao.flutter.ToutiaoSdkManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/** AdsToutiaoFlutterPlugin */
public final class AdsToutiaoFlutterPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    /**
     * Overwritten on each engine attach and never cleared, so the Companion reads the newest
     * instance.
     */
    private static AdsToutiaoFlutterPlugin instance;
    public static final Companion Companion = new Companion();

    private MethodChannel channel;
    private Context applicationContext;
    private Activity activity;
    /**
     * Saved on engine attach for use when the activity attaches, since view registration needs it.
     */
    private FlutterPlugin.FlutterPluginBinding pluginBinding;

    private BinaryMessenger messenger;

    /**
     * Called from onAttachedToActivity; each view is made with the activity attached when it is
     * created (Companion.getActivity). Dart must use these exact view type ids.
     */
    private void registerWith(FlutterPlugin.FlutterPluginBinding binding) {
        binding.getPlatformViewRegistry().registerViewFactory("ads_toutiao_flutter/banner", new BannerExpressAdView.Factory(binding.getBinaryMessenger()));
        binding.getPlatformViewRegistry().registerViewFactory("ads_toutiao_flutter/native", new NativeExpressAdView.Factory(binding.getBinaryMessenger()));
        binding.getPlatformViewRegistry().registerViewFactory("ads_toutiao_flutter/interstitial", new InterstitialExpressAdView.Factory(binding.getBinaryMessenger()));
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activity = binding.getActivity();

        // Throws if the engine has not attached yet or the binding gave no activity.
        Intrinsics.checkNotNull(pluginBinding);
        Intrinsics.checkNotNull(activity);
        // Runs on a first activity attach but not on a reattach after a configuration change.
        registerWith(pluginBinding);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        instance = this;
        messenger = binding.getBinaryMessenger();
        channel = new MethodChannel(binding.getBinaryMessenger(), "ads_toutiao_flutter");
        channel.setMethodCallHandler(this);
        this.applicationContext = binding.getApplicationContext();
        this.pluginBinding = binding;

        // Done at engine attach, so the makers are in the registry before any activity exists.
        registerOverlayFactories();
    }

    private void registerOverlayFactories() {
        // The native maker is keyed by vendor only, the rewarded maker by vendor and ad type, so
        // other Toutiao ad types get no presentable maker here.
        AdsRegistry.INSTANCE.registerNativeMaker("toutiao", SplashAdFactory.INSTANCE);
        AdsRegistry.INSTANCE.registerPresentableMaker("toutiao", "rewarded", RewardedAdFactory.INSTANCE);
    }

    @Override
    public void onDetachedFromActivity() {
        activity = null;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        activity = null;
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        if (channel != null) {
            // Only unhooks the handler; the static field still references this instance, and its
            // messenger stays readable through the Companion.
            channel.setMethodCallHandler(null);
        }
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String method = call.method;
        if ("register".equals(method)) {
            // The id is trimmed before checking, so a value of only spaces fails like a missing
            // one; app_name below follows the same rule.
            String appID = call.<String>argument("app_id");
            if (appID != null) {
                appID = appID.trim();
            }
            if (appID == null || appID.isEmpty()) {
                result.error("invalid_app_id", "app_id can't be empty", null);
            } else {
                String appName = call.<String>argument("app_name");
                if (appName != null) {
                    appName = appName.trim();
                }
                if (appName == null || appName.isEmpty()) {
                    result.error("invalid_app_name", "app_name can't be empty", null);
                } else {
                    // Each optional flag defaults to false when absent.
                    Boolean useTextureView = call.<Boolean>argument("use_texture_view");
                    if (useTextureView == null) {
                        useTextureView = Boolean.FALSE;
                    }
                    Boolean allowShowNotify = call.<Boolean>argument("allow_show_notify");
                    if (allowShowNotify == null) {
                        allowShowNotify = Boolean.FALSE;
                    }
                    Boolean allowShowPageWhenScreenLock = call.<Boolean>argument("allow_show_page_when_screen_lock");
                    if (allowShowPageWhenScreenLock == null) {
                        allowShowPageWhenScreenLock = Boolean.FALSE;
                    }
                    Boolean debug = call.<Boolean>argument("debug");
                    if (debug == null) {
                        debug = Boolean.FALSE;
                    }
                    Boolean supportMultiProcess = call.<Boolean>argument("support_multi_process");
                    if (supportMultiProcess == null) {
                        supportMultiProcess = Boolean.FALSE;
                    }
                    List<Integer> directDownloadNetworkType = call.<List<Integer>>argument("direct_download_network_type");
                    if (directDownloadNetworkType == null) {
                        // A missing network type list becomes an empty list.
                        directDownloadNetworkType = CollectionsKt.emptyList();
                    }
                    Log.d("ads_toutiao_flutter", "init: appID=" + appID);
                    // Needs engine attach to have stored the context; throws otherwise.
                    Intrinsics.checkNotNull(applicationContext);
                    ToutiaoSdkManager.INSTANCE.init(applicationContext, appID, useTextureView, appName, allowShowNotify,
                            allowShowPageWhenScreenLock, debug, supportMultiProcess, directDownloadNetworkType,
                            InitErrorLogger.INSTANCE);
                    // Replies true as soon as init returns; the message InitErrorLogger receives
                    // only reaches the log, never Dart.
                    result.success(Boolean.TRUE);
                }
            }
        } else if ("request_permission".equals(method)) {
            // Replies true whatever the permission request does.
            ToutiaoSdkManager.INSTANCE.getAdManager().requestPermissionIfNecessary(applicationContext);
            result.success(Boolean.TRUE);
        } else if ("sdk_version".equals(method)) {
            String sdkVersion = ToutiaoSdkManager.INSTANCE.getAdManager().getSDKVersion();
            // Both a null and an empty version count as failure.
            if (TextUtils.isEmpty(sdkVersion)) {
                result.error("failed", "failure get sdk version", null);
            } else {
                result.success(sdkVersion);
            }
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        // Reattach only refreshes the activity; the view factories stay as registered at the first
        // attach.
        activity = binding.getActivity();
    }

    public static final class Companion {
        private Companion() {
        }

        /** The activity attached now, or null between a detach and the next attach. */
        public final Activity getActivity() {
            AdsToutiaoFlutterPlugin plugin = instance;
            return plugin != null ? plugin.activity : null;
        }

        public final BinaryMessenger getMessenger() {
            AdsToutiaoFlutterPlugin plugin = instance;
            // Null until some engine has attached.
            return plugin != null ? plugin.messenger : null;
        }
    }
}
