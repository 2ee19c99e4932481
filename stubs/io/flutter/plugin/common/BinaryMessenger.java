// Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger (the engine's messenger, served by no registry here).
// It routes method calls in process, with no binary codec: a host sends Dart-side calls to a channel's handler
// through send, and calls that native code makes towards Dart reach the host's DartSide.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * A class that routes calls in process, unlike Flutter's BinaryMessenger, an interface carrying
 * encoded ByteBuffer messages; here send runs the handler synchronously on the caller's thread.
 */
public class BinaryMessenger {

    /** The Dart side of the channels: receives each call that native code sends. */
    public interface DartSide {
        void onCall(String channel, MethodCall call);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final DartSide dartSide;

    public BinaryMessenger(DartSide dartSide) {
        this.dartSide = dartSide;
    }

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    void invokeMethod(String channel, MethodCall call) {
        dartSide.onCall(channel, call);
    }

    /**
     * Sends a Dart-side call to the handler on that channel. With no handler the call is not implemented, and an
     * exception that the handler throws becomes an error reply, as Flutter's channel makes it.
     */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), null);
        }
    }
}
