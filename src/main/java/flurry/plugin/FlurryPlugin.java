/*
 * Handles calls from a Flutter method channel and forwards them to FlurryAgent. onMethodCall picks
 * a handler by method name, and each handler calls the agent only when its required arguments are
 * non-null, otherwise doing nothing. Every known method then replies with success and a null
 * value, even when it was skipped, while unknown methods get notImplemented.
 */
package flurry.plugin;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Map;

public class FlurryPlugin implements MethodChannel.MethodCallHandler {

	/**
	 * Carries the reported error's domain, falling back to the "type" argument when "domain" is
	 * absent, and its stack text; it is passed to FlurryAgent.onError as the error object.
	 */
	public static class ErrorReport extends Throwable {
		public String domain;
		public String stack;

		public ErrorReport(MethodCall arg) {
			domain = arg.argument("domain");
			if (domain == null) {
				domain = arg.argument("type");
			}
			stack = arg.argument("stack");
		}

		@Override
		public String toString() {
			return "Error{" +
					"domain='" + domain + '\'' +
					", stack='" + stack + '\'' +
					'}';
		}
	}

	public Context context;
	public MethodChannel channel;

	public FlurryPlugin(Context context, MethodChannel channel) {
		this.context = context;
		this.channel = channel;
		channel.setMethodCallHandler(this);
	}

	public static void registerWith(PluginRegistry.Registrar registrar) {
		final MethodChannel methodChannel =
				 new MethodChannel(registrar.messenger(), "analytics_flurry_flutter");
		methodChannel.setMethodCallHandler(new FlurryPlugin(registrar.context(), methodChannel));
	}

	@Override
	public void onMethodCall(MethodCall call, MethodChannel.Result result) {
		Object response = null;
		switch (call.method) {
			case "initialize":
				response = initialize(call, result);
				break;
			case "user_id":
				response = setUserId(call, result);
				break;
			case "log_event":
				response = logEvent(call, result);
				break;
			case "end_timed_event":
				response = endTimedEvent(call, result);
				break;
			case "log_error":
				String type = call.argument("type");
				String description = call.argument("description");
				// Both type and description are required; without either, the error is dropped and
				// the call still replies with success.
				if ((type != null) && (description != null)) {
					FlurryAgent.onError(type, description, new ErrorReport(call));
				}
				break;
			default:
				result.notImplemented();
				return;
		}

		result.success(response);
	}


	public final Object initialize(MethodCall call, MethodChannel.Result result) {
		String apiKey = call.argument("api_key_android");
		boolean isLogEnabled = call.argument("is_log_enabled");

		// The continue-session time is 10 * 1000 = 10000 ms; the log level is fixed at debug,
		// while whether logging is on depends on is_log_enabled.
		new FlurryAgent.Builder()
				.withLogEnabled(isLogEnabled)
				.withCaptureUncaughtExceptions(true)
				.withContinueSessionMillis(10 * 1000)
				.withLogLevel(Log.DEBUG)
				.build(context, apiKey);

		return null;
	}

	public final Object setUserId(MethodCall call, MethodChannel.Result result) {
		String userId = call.argument("user_id");
		if(userId != null) {
			FlurryAgent.setUserId(userId);
		}
		return null;
	}

	public final Object logEvent(MethodCall call, MethodChannel.Result result) {
		String eventName = call.argument("event");
		// parameters must arrive as a string-to-string map.
		Map<String, String> parameters = call.argument("parameters");
		if(eventName != null && parameters != null) {
			FlurryAgent.logEvent(eventName, parameters);
		}
		return null;
	}

	public final Object endTimedEvent(MethodCall call, MethodChannel.Result result) {
		String eventName = call.argument("event");
		if(eventName != null) {
			FlurryAgent.endTimedEvent(eventName);
		}
		return null;
	}
}
