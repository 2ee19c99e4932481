/*
 * Bridges Dart to a shared ad registry over one method channel: showing a splash, loading
 * presentable ads, and showing them with their events sent back on a per-ad channel. Channel,
 * messenger and activity are static, so every plugin instance, whether built by the engine or by
 * the old registerWith path, shares and overwrites the same state, and the latest registration
 * wins. Activity callbacks keep the activity current for show_splash, and the Companion exposes it
 * and pushes splash events to Dart.
 */
package com.obvito.lib.flutter.ads.base;

import ads.overlay.AdsRegistry;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Map;

/** AdsLibFlutterPlugin */
public final class AdsLibFlutterPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

   public static final Companion Companion = new Companion();

   // for old
   public static final void registerWith(PluginRegistry.Registrar registrar) {
      // Builds its own plugin instance rather than receiving one from an engine.
      Companion.register(registrar);
   }
   // end for old

   private static Context applicationContext = null;
   private static MethodChannel channel = null;
   @SuppressLint("StaticFieldLeak")
   private static Activity activity = null;
   /**
    * Lets show_presentable open per-ad channels and lets a detach recognise the engine that owns
    * the channel.
    */
   private static BinaryMessenger messenger = null;

   /**
    * Name of the main channel, the log tag and the prefix of every per-ad channel; Dart must use
    * the same string.
    */
   public static final String channelName = "ads_lib_flutter";

   @Override
   public void onAttachedToActivity(ActivityPluginBinding binding) {
      Intrinsics.checkNotNullParameter(binding, "binding");
      activity = binding.getActivity();
   }

   @Override
   public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
      Intrinsics.checkNotNullParameter(binding, "binding");

      channel = new MethodChannel(binding.getBinaryMessenger(), channelName);
      channel.setMethodCallHandler(this);
      applicationContext = binding.getApplicationContext();
      messenger = binding.getBinaryMessenger();

      Log.i(channelName, "onAttachedToEngine");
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
   public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
      Intrinsics.checkNotNullParameter(binding, "binding");

      // Only the engine that attached last owns the shared channel; an earlier one leaves it alone.
      if (channel != null && messenger == binding.getBinaryMessenger()) {
         channel.setMethodCallHandler(null);
         channel = null;
         messenger = null;
      }

      Log.i(channelName, "onDetachedFromEngine");
   }

   @Override
   public void onMethodCall(MethodCall call, MethodChannel.Result result) {
      Intrinsics.checkNotNullParameter(call, "call");
      Intrinsics.checkNotNullParameter(result, "result");
      // Non-map arguments, including null, become an empty map so the lookups below return null
      // instead of throwing.
      Map<?, ?> arguments = call.arguments instanceof Map
            ? (Map<?, ?>) call.arguments
            : new HashMap<Object, Object>();
      String method = call.method;
      if ("show_splash".equals(method)) {
         Object dataValue = arguments.get("data");
         Map<?, ?> data = dataValue instanceof Map ? (Map<?, ?>) dataValue : null;
         // A missing, non-map or empty data entry is rejected before the registry is asked.
         String error = data == null || data.isEmpty() ? "no_data" : null;
         if (error == null) {
            // Throws if no activity is attached, for example during a configuration change.
            Intrinsics.checkNotNull(activity);
            // The registry returns null on success or an error message, which becomes the message
            // of an invalid_argument error.
            error = AdsRegistry.INSTANCE.presentVendors(activity, data);
         }
         if (error == null) {
            result.success(null);
         } else {
            result.error("invalid_argument", error, "should be: {'data':{'vendor': {vendor_name: {detail}}, ...}}");
         }
      } else if ("load_presentable".equals(method)) {
         Object vendor = arguments.get("vendor");
         Object adType = arguments.get("ad_type");
         Object unitId = arguments.get("unit_id");
         // Absent or non-string vendor, ad_type and unit_id are passed as empty strings; the reply
         // comes later from one of the two callbacks.
         AdsRegistry.INSTANCE.loadPresentable(
               vendor instanceof String ? (String) vendor : "",
               adType instanceof String ? (String) adType : "",
               unitId instanceof String ? (String) unitId : "",
               arguments,
               new SuccessCallback(result),
               new FailureCallback(result)
         );
      } else if ("show_presentable".equals(method)) {
         if (messenger == null) {
            // Messenger is set by onAttachedToEngine or a v1 registration; after a detach it is gone.
            result.error("plugin_not_registered", null, null);
         } else {
            Object nativeIdValue = arguments.get("native_id");
            String nativeId = nativeIdValue instanceof String ? (String) nativeIdValue : "";
            // 每个广告使用独立的 channel: ads_lib_flutter/<ad_type>/<native_id>
            Object adType = arguments.get("ad_type");
            if (adType == null) {
               adType = "";
            }
            // ad_type is used through its string form whatever its type; ad_type rewarded and
            // native_id abc give ads_lib_flutter/rewarded/abc, and with no native_id the name ends
            // in a slash.
            MethodChannel methodChannel = new MethodChannel(messenger, channelName + "/" + adType + "/" + nativeId);
            // A null return means the ad was shown and the reply is true; any other string becomes
            // the error code.
            String error = AdsRegistry.INSTANCE.showPresentable(nativeId, new EventForwarder(methodChannel));
            if (error == null) {
               result.success(Boolean.TRUE);
            } else {
               result.error(error, null, null);
            }
         }
      } else {
         result.notImplemented();
      }
   }

   @Override
   public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
      Intrinsics.checkNotNullParameter(binding, "binding");
      activity = binding.getActivity();
   }

   public static final class Companion {
      private Companion() {
      }

      public final Activity getActivity() {
         return activity;
      }

      public final void register(PluginRegistry.Registrar registrar) {
         MethodChannel channel_ = new MethodChannel(registrar.messenger(), channelName);
         // The handler is a fresh instance, but because the state is static it shares everything
         // with engine-made instances.
         channel_.setMethodCallHandler(new AdsLibFlutterPlugin());
         channel = channel_;
         messenger = registrar.messenger();

         Log.i(channelName, "register");

         setApplicationContext(registrar.context().getApplicationContext());
      }

      public final void setApplicationContext(Context context) {
         applicationContext = context;
      }

      public final void sendSplashEvent(String event, Object arg) {
         if (channel != null) {
            // Event names get a splash_ prefix, so closed is sent as splash_closed; with no
            // channel the event is dropped silently.
            channel.invokeMethod("splash_" + event, arg);
         }
      }
   }
}
