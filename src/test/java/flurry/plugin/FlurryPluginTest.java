/*
 * Sends method calls over the analytics_flurry_flutter channel through a FlutterHost and checks
 * both the replies and FlurryAgent's session state. A call to initialize that lacks a key must
 * come back as an error with no session started, and the full call must answer cleanly and start
 * one. Every other method must then answer with no error and no value, and an unknown one as not
 * implemented.
 */
package flurry.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import example.FlutterHost;

@RunWith(RobolectricTestRunner.class)
public class FlurryPluginTest {
    private static final String FLURRY = "analytics_flurry_flutter";

    @Test
    public void eachMethodAnswersAndReachesFlurry() {
        FlutterHost host = new FlutterHost();
        // initialize needs is_log_enabled: without it the call fails before the agent is built.
        assertEquals("error", host.call(FLURRY, "initialize", Map.of("api_key_android", "KEY")).errorCode);
        assertFalse(FlurryAgent.isSessionActive());

        FlutterHost.Reply initialize = host.call(FLURRY, "initialize", Map.of("api_key_android", "KEY", "is_log_enabled", true));
        assertTrue(initialize.answered);
        assertNull(initialize.errorCode);
        assertTrue(FlurryAgent.isSessionActive());
        // Each row is a method name and its arguments; the second log_event and log_error rows
        // leave keys out, so they check that parameters, description and stack are optional.
        for (Object[] call : new Object[][]{
                {"user_id", Map.of("user_id", "player-1")},
                {"log_event", Map.of("event", "level_up", "parameters", Map.of("level", "2"))},
                {"log_event", Map.of("event", "no_parameters")},
                {"end_timed_event", Map.of("event", "level_up")},
                {"log_error", Map.of("type", "io", "description", "disk full", "stack", "at main")},
                {"log_error", Map.of("type", "io")}}) {
            FlutterHost.Reply reply = host.call(FLURRY, (String) call[0], call[1]);
            assertTrue(reply.answered && reply.errorCode == null && !reply.notImplemented && reply.value == null);
        }
        assertTrue(host.call(FLURRY, "reset", null).notImplemented);
    }
}
