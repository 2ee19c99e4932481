/*
 * Plays the Flutter engine's role for the plugins under Robolectric. The constructor sets the
 * device offline, attaches the plugins to the engine binding, and then builds HostActivity, whose
 * onCreate calls back into attachToActivity. Dart-side calls go through the messenger with a Reply
 * that records and prints the answer, and every call the plugins send towards Dart is kept in
 * order. Each public step ends by idling the main looper, so work that a plugin posted has run
 * before the next step. show and parse convert between plugin values and the JSON form of the call
 * file, and each reads what the other writes.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Base64;

import com.obvito.lib.flutter.ads.base.AdsLibFlutterPlugin;
import com.obvito.lib.flutter.ads.tencent.AdsTencentFlutterPlugin;
import com.obvito.lib.flutter.ads.toutiao.AdsToutiaoFlutterPlugin;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.corelib.FlutterCorePlugin;
import collection.plugin.CollectionPlugin;
import flurry.plugin.FlurryPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/**
 * Does the Flutter engine's part, under Robolectric: attaches every plugin as Flutter's generated registrant would,
 * sends Dart-side calls, and keeps (and prints) the calls that native code sends towards Dart.
 */
public final class FlutterHost {

    /** A Dart-side call's reply, once it has come. */
    public static final class Reply implements MethodChannel.Result {
        /**
         * The channel and method, used only to label printed lines.
         */
        public final String label;
        public boolean answered;
        public boolean notImplemented;
        public Object value;
        public String errorCode;
        public String errorMessage;

        public Reply(String label) {
            this.label = label;
        }

        @Override
        public void success(Object result) {
            // answer runs before any field is set, so a second reply throws and leaves the first
            // reply's fields as they were.
            answer();
            value = result;
            System.out.println("  reply " + label + " = " + show(result));
        }

        @Override
        public void error(String code, String message, Object details) {
            answer();
            errorCode = code;
            errorMessage = message;
            System.out.println("  reply " + label + " = error " + code + ": " + message);
        }

        @Override
        public void notImplemented() {
            answer();
            notImplemented = true;
            System.out.println("  reply " + label + " = not implemented");
        }

        /**
         * Allows one reply per call, whichever of the three kinds it is, as a real Flutter result
         * would.
         */
        private void answer() {
            if (answered) {
                throw new IllegalStateException("Reply already submitted");
            }
            answered = true;
        }
    }

    /** Every call that native code sent towards Dart, in order. */
    public final List<String[]> toDart = new ArrayList<>();
    /**
     * Filled together with toDart, so index i of both lists describes the same call.
     */
    public final List<MethodCall> toDartCalls = new ArrayList<>();
    /**
     * Keyed by view type; createView looks factories up here.
     */
    public final Map<String, PlatformViewFactory> viewFactories = new HashMap<>();
    /**
     * The lambda is the Dart side: it receives each call that a plugin sends towards Dart and
     * keeps it in both lists.
     */
    public final BinaryMessenger messenger = new BinaryMessenger((channel, call) -> {
        toDart.add(new String[]{channel, call.method});
        toDartCalls.add(call);
        System.out.println("  dart  " + channel + " " + call.method + " " + show(call.arguments));
    });
    public final Application application = RuntimeEnvironment.getApplication();
    /**
     * Only the plugins in this list are attached to the activity; the plugin registered through a
     * Registrar below is not in it.
     */
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    public ActivityController<HostActivity> controller;
    public Activity activity;

    /** Attaches the plugins to the engine, then starts the activity, to which they attach as it is created. */
    public FlutterHost() {
        // This machine reaches no outside server, so the app runs offline: analytics keep their reports.
        android.net.ConnectivityManager connectivity = application.getSystemService(android.net.ConnectivityManager.class);
        // With no active network and the default network inactive, connectivity checks report the
        // device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).setDefaultNetworkActive(false);
        // The permission is granted so that reading the network state does not fail.
        shadowOf(application).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
        plugins.add(new AdsLibFlutterPlugin());
        plugins.add(new AdsToutiaoFlutterPlugin());
        plugins.add(new AdsTencentFlutterPlugin());
        plugins.add(new CollectionPlugin());
        plugins.add(new FlutterCorePlugin());
        // As in Flutter's registry, a second factory for a view type that has one is refused.
        FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(application, messenger, (type, factory) -> viewFactories.putIfAbsent(type, factory) == null);
        // Every plugin is attached to the engine before the activity is built, so attachToActivity
        // finds the whole list when onCreate calls it.
        for (FlutterPlugin plugin : plugins) {
            plugin.onAttachedToEngine(binding);
        }
        FlurryPlugin.registerWith(new PluginRegistry.Registrar() {
            @Override
            public BinaryMessenger messenger() {
                return messenger;
            }

            @Override
            public android.content.Context context() {
                return application;
            }
        });
        // HostActivity.onCreate reads this static field, so it must be set before buildActivity
        // creates the activity.
        HostActivity.host = this;
        // setup takes the activity through create, start and resume, so it is in the foreground
        // when the constructor returns.
        controller = Robolectric.buildActivity(HostActivity.class).setup();
        idle();
    }

    /**
     * Called from HostActivity.onCreate, and again for each new activity created. The lambda is a
     * binding that only supplies that activity.
     */
    void attachToActivity(HostActivity created) {
        activity = created;
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(() -> created);
            }
        }
    }

    /** Sends a Dart-side call and lets the main looper run what it posted. */
    public Reply call(String channel, String method, Object arguments) {
        System.out.println("call " + channel + " " + method + " " + show(arguments));
        Reply reply = new Reply(channel + " " + method);
        // The reply may be answered at once or later, from work posted to the looper or from a
        // timer, so the caller checks answered.
        messenger.send(channel, new MethodCall(method, arguments), reply);
        // Runs what the call posted to the main looper, so a reply that a plugin posts is in
        // before call returns.
        idle();
        return reply;
    }

    /** Waits ms of real time, with the main looper's clock kept alongside, so that timers of both kinds run. */
    public void waitMs(long ms) {
        // The wait goes in 20 ms steps and is rounded up: waitMs(50) loops at 0, 20 and 40 and
        // waits 60 ms. waitMs(0) only idles.
        for (long waited = 0; waited < ms; waited += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait ends at once, without the final
                // idle.
                Thread.currentThread().interrupt();
                return;
            }
            // The looper's clock moves by the same 20 ms that really passed, so delayed messages
            // fall due in step with real-time timers.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        idle();
    }

    public PlatformView createView(String type, int id, Object params) {
        System.out.println("view " + type + " " + id + " " + show(params));
        PlatformViewFactory factory = viewFactories.get(type);
        if (factory == null) {
            System.out.println("  no view type " + type);
            return null;
        }
        // The view is built with the current activity as its context. The factories shown in these
        // files take the activity from their plugin, not from this context.
        PlatformView view = factory.create(activity, id, params);
        idle();
        return view;
    }

    /** The app goes to the background (stop) or comes back (start). */
    public void stop() {
        System.out.println("stop");
        // Pause comes before stop, the order Android uses when an app goes to the background.
        controller.pause().stop();
        idle();
    }

    public void start() {
        System.out.println("start");
        // restart runs onRestart and onStart before resume, the order Android uses when an app
        // returns.
        controller.restart().resume();
        idle();
    }

    /** Answers the permission request last made, as the user would. */
    public void answerPermission(boolean grant) {
        // Robolectric keeps the last request that the activity made; it is null when nothing was
        // asked.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        System.out.println((grant ? "grant " : "deny ") + (request == null ? "(nothing asked)" : String.join(",", request.requestedPermissions)));
        if (request == null) {
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        // Every permission in the request gets the same answer: granting a request for two
        // permissions gives two PERMISSION_GRANTED results.
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting on the application as well makes later permission checks see the new state,
            // not just this callback.
            shadowOf(application).grantPermissions(request.requestedPermissions);
        }
        // The system's permission dialog has closed, so the activity may ask again.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        // Goes straight to HostActivity's override, which hands the outcome to the plugins waiting
        // on it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /**
     * Runs every message due on the main looper now, including ones those messages post, without
     * moving its clock.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A value as the call file writes it: JSON, with a byte array as "bytes:text" or "base64:data". */
    public static String show(Object value) {
        // The cases are tested in order, so a byte array is checked before the Map, List and
        // default cases.
        if (value == null) {
            return "null";
        }
        if (value instanceof String) {
            return org.json.JSONObject.quote((String) value);
        }
        if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            String text = new String(bytes, StandardCharsets.UTF_8);
            // Text is printable only if every char is in 0x20 to 0x7e and encoding it again gives
            // the same bytes: {0x68, 0x69} shows as "bytes:hi", and a byte 0x0a shows as base64.
            boolean printable = text.chars().allMatch(c -> c >= 0x20 && c < 0x7f) && java.util.Arrays.equals(text.getBytes(StandardCharsets.UTF_8), bytes);
            return org.json.JSONObject.quote(printable ? "bytes:" + text : "base64:" + Base64.encodeToString(bytes, Base64.NO_WRAP));
        }
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys go through String.valueOf and are then quoted, so a key of 1 prints as "1".
                // The separator is added only after the opening brace.
                out.append(out.length() > 1 ? ", " : "").append(show(String.valueOf(entry.getKey()))).append(": ").append(show(entry.getValue()));
            }
            return out.append("}").toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                out.append(out.length() > 1 ? ", " : "").append(show(item));
            }
            return out.append("]").toString();
        }
        // Numbers and booleans print as Java writes them; any other object prints through its
        // toString.
        return String.valueOf(value);
    }

    /** Reads JSON into the maps, lists and values that Flutter's codec hands a plugin, with byte arrays as above. */
    public static Object parse(String json) throws org.json.JSONException {
        // A null or blank argument text means no arguments. nextValue reads only the first JSON
        // value in the text.
        return json == null || json.trim().isEmpty() ? null : fromJson(new org.json.JSONTokener(json).nextValue());
    }

    private static Object fromJson(Object value) throws org.json.JSONException {
        if (value instanceof org.json.JSONObject) {
            org.json.JSONObject object = (org.json.JSONObject) value;
            // Values are converted one by one; keys stay as the JSON text has them.
            Map<String, Object> map = new HashMap<>();
            for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (value instanceof org.json.JSONArray) {
            org.json.JSONArray array = (org.json.JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        if (value instanceof String && ((String) value).startsWith("bytes:")) {
            // Six is the length of "bytes:", so "bytes:hi" becomes the two UTF-8 bytes of "hi".
            return ((String) value).substring(6).getBytes(StandardCharsets.UTF_8);
        }
        if (value instanceof String && ((String) value).startsWith("base64:")) {
            // Seven is the length of "base64:". Prefixed strings are converted anywhere in the
            // value, including inside maps and lists.
            return Base64.decode(((String) value).substring(7), Base64.NO_WRAP);
        }
        // JSON null becomes a Java null, as the codec would give it; numbers, booleans and other
        // strings pass through unchanged.
        return value == org.json.JSONObject.NULL ? null : value;
    }
}
