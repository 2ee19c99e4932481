/*
 * Connects a Flutter app to the ad SDK on Android. On engine attach, the plugin stores itself in a
 * static slot, opens the "ads_tencent_flutter" method channel, registers banner and native
 * platform view factories, and registers splash, rewarded and interstitial makers under "tencent"
 * in the shared AdsRegistry. Activity callbacks keep the current Activity in step with attach and
 * detach events, and other classes read it and the messenger through the companion getters. The
 * "config" call initialises the SDK with the app ID sent from Dart.
 */
package com.obvito.lib.flutter.ads.tencent

import android.app.Activity
import android.content.Context
import android.util.Log
import ads.overlay.AdsRegistry
import ads.overlay.Presentable
import ads.overlay.PresenterFactory
import ads.tencent.views.BannerPlatformView
import ads.tencent.views.ExpressInterstitialAd
import ads.tencent.views.InterstitialAd
import ads.tencent.views.NativeAdPlatformView
import ads.tencent.views.RewardVideoAd
import ads.tencent.views.SplashAdProvider
import com.qq.e.comm.managers.GDTADManager
import com.qq.e.comm.managers.status.SDKStatus
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.platform.PlatformViewRegistry

class AdsTencentFlutterPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    companion object {
        /**
         * Overwritten on each engine attach, so the most recently attached plugin is the one the
         * static getters read through.
         */
        private var instance: AdsTencentFlutterPlugin? = null
        private var appID = ""
        /**
         * Returns null before any activity attaches and between a config-change detach and
         * reattach, so callers must handle null.
         */
        fun getActivity(): Activity? {
            return instance?.activity
        }

        fun getMessenger(): BinaryMessenger? {
            return instance?.messenger
        }

        /**
         * Flutter matches these view type strings against the viewType the Dart side asks for when
         * it creates a platform view.
         */
        private fun registerPlatformViews(registry: PlatformViewRegistry, messenger: BinaryMessenger) {
            registry.registerViewFactory("ads_tencent_flutter/banner", BannerPlatformView.BannerViewFactory(messenger))
            registry.registerViewFactory("ads_tencent_flutter/native", NativeAdPlatformView.Factory(messenger))
        }
    }

    private var applicationContext: Context? = null

    // Keep track of both the engine's messenger, and the activity's
    private var channel: MethodChannel? = null
    private var messenger: BinaryMessenger? = null

    private var activity: Activity? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        instance = this
        initChannel(binding.binaryMessenger)
        registerPlatformViews(binding.platformViewRegistry, binding.binaryMessenger)

        applicationContext = binding.applicationContext
        // The splash maker is keyed only by network, while presentable makers are keyed by network
        // and ad kind.
        AdsRegistry.INSTANCE.registerNativeMaker("tencent", SplashFactory)
        AdsRegistry.INSTANCE.registerPresentableMaker("tencent", "rewarded", RewardedFactory)
        AdsRegistry.INSTANCE.registerPresentableMaker("tencent", "interstitial", InterstitialFactory)
    }

    private fun initChannel(messenger: BinaryMessenger) {
        this.messenger = messenger
        channel = MethodChannel(messenger, "ads_tencent_flutter")
        channel?.setMethodCallHandler(this)
    }


    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is cleared here; instance, messenger and applicationContext keep their
        // values.
        channel?.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        Log.d("ads_tencent_flutter", "onMethodCall(${call.method},${call.arguments})")
        // The cast runs before dispatch, so every call, including "sdk_version", must pass a map;
        // null or non-map arguments throw here.
        val argMap = call.arguments as Map<*, *>
        when (call.method) {
            "config" -> {
                // toString() turns a missing key into the text "null" rather than failing.
                appID = argMap["app_id"].toString()
                GDTADManager.getInstance().initWith(applicationContext, appID)
                result.success(true)
            }
            "sdk_version" -> {
                val sdkVersion = SDKStatus.getIntegrationSDKVersion()
                result.success(sdkVersion)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * Returns a PresenterFactory rather than a Presentable, passing the raw map straight to
     * SplashAdProvider.
     */
    object SplashFactory : Function2<String, Map<*, *>, PresenterFactory> {
        override fun invoke(unitID: String, rawData: Map<*, *>): PresenterFactory {
            return SplashAdProvider(unitID, rawData)
        }
    }

    object InterstitialFactory : Function2<String, Map<*, *>, Presentable> {
        override fun invoke(unitID: String, raw: Map<*, *>): Presentable {
            // The safe cast yields null for a missing or non-Boolean value.
            val isExpress = raw["is_express"] as? Boolean
            // Only an explicit false picks the plain interstitial: {"is_express": false} gives
            // InterstitialAd, while {} or {"is_express": "no"} gives ExpressInterstitialAd.
            return if (isExpress == false) {
                InterstitialAd(unitID)
            } else {
                ExpressInterstitialAd(unitID, true)
            }
        }
    }

    object RewardedFactory : Function2<String, Map<*, *>, Presentable> {
        /**
         * The raw map is ignored, so every rewarded request builds a RewardVideoAd from the unit
         * ID alone.
         */
        override fun invoke(unitID: String, raw: Map<*, *>): Presentable {
            return RewardVideoAd(unitID)
        }
    }
}
