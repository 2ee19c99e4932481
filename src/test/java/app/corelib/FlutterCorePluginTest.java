/*
 * Sends calls on the core_lib_flutter method channel through a FlutterHost and checks what comes
 * back. Each test sends a method name with an argument map and reads the Reply's value, its
 * notImplemented or answered flags, or what Robolectric shadows record about started activities
 * and package state. setUp creates a new host before every test, so no pending request or sent
 * event carries over to the next test. Permission checks run in two steps: the call leaves its
 * Reply unanswered until host.answerPermission delivers the outcome. The lifecycle test reads
 * host.toDart and host.toDartCalls at the same index to pair each method name with its arguments.
 */
package app.corelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import example.FlutterHost;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

@RunWith(RobolectricTestRunner.class)
public class FlutterCorePluginTest {
    private static final String CORE = "core_lib_flutter";
    private FlutterHost host;

    @Before
    public void setUp() {
        host = new FlutterHost();
    }

    /**
     * Every call in this class goes to the CORE channel, so the tests only name the method.
     */
    private FlutterHost.Reply call(String method, Object arguments) {
        return host.call(CORE, method, arguments);
    }

    @Test
    public void aesCbcEncryptThenDecryptGivesTheInputBack() {
        byte[] input = "hello, flutter".getBytes(StandardCharsets.UTF_8);
        // Encrypting returns raw bytes. The decrypt below must use the same key and iv for the
        // round trip to give back the input.
        byte[] sealed = (byte[]) call("aes_cbc", Map.of("action", "encrypt", "key", "k3y", "iv", "0123456789abcdef", "content", input)).value;
        assertFalse(Arrays.equals(input, sealed));
        // The input "hello, flutter" is 14 UTF-8 bytes, and the output is one 16-byte AES block.
        assertEquals(16, sealed.length);
        assertArrayEquals(input, (byte[]) call("aes_cbc", Map.of("action", "decrypt", "key", "k3y", "iv", "0123456789abcdef", "content", sealed)).value);
        // An action other than encrypt or decrypt is answered notImplemented rather than as an
        // error.
        assertTrue(call("aes_cbc", Map.of("action", "rot13")).notImplemented);
    }

    @Test
    public void theKeyIsPaddedWithZerosOrCutToThirtyTwoCharacters() throws Exception {
        // A 3-character key is followed by 29 '0' characters, which brings it to the 32 characters
        // used as the key bytes.
        assertEquals("abc" + "0".repeat(29), new String(AesCipher.buildKey("abc").getEncoded(), StandardCharsets.UTF_8));
        // Only the first 32 of 40 characters are kept.
        assertEquals("x".repeat(32), new String(AesCipher.buildKey("x".repeat(40)).getEncoded(), StandardCharsets.UTF_8));
        // A null key still yields a full 32-character key, made only of padding.
        assertEquals("0".repeat(32), new String(AesCipher.buildKey(null).getEncoded(), StandardCharsets.UTF_8));
    }

    @Test
    public void filterAvailableMarketsKeepsAUrlOrAnInstalledPackage() {
        Map<String, Object> withUrl = Map.of("package", "not.installed", "url", "https://example.invalid/app");
        Map<String, Object> installed = Map.of("package", host.application.getPackageName());
        Map<String, Object> missing = Map.of("package", "not.installed");
        // withUrl is kept for its url although its package is missing. installed is kept because
        // its package is the app's own. missing has neither and is dropped, and the non-map entry
        // is skipped without an error. The kept entries keep their input order.
        assertEquals(List.of(withUrl, installed), call("filter_available_markets", Map.of("markets", List.of(withUrl, installed, missing, "not a map"))).value);
        // With no markets key the answer is an empty list, not null or an error.
        assertEquals(List.of(), call("filter_available_markets", Map.of()).value);
    }

    @Test
    public void openersStartTheirActivityAndAnswerTrue() throws Exception {
        assertEquals(true, call("open_market", Map.of("market", Map.of("package", "com.market"))).value);
        Intent market = shadowOf(host.application).getNextStartedActivity();
        // The details link always names this app's own package. The market's package only chooses
        // which app opens the link.
        assertEquals("market://details?id=" + host.application.getPackageName(), market.getDataString());
        assertEquals("com.market", market.getPackage());
        // With no market entry the answer is false and no activity is started.
        assertEquals(false, call("open_market", Map.of()).value);

        assertEquals(true, call("open_url", Map.of("url", "https://example.invalid/")).value);
        assertEquals("https://example.invalid/", shadowOf(host.application).getNextStartedActivity().getDataString());
        assertEquals(false, call("open_url", Map.of()).value);

        // The file is created inside the folder that get_cache_folder reports, so install_apk can
        // find it there.
        File apk = new File((String) call("get_cache_folder", null).value, "update.apk");
        assertTrue(apk.createNewFile());
        assertEquals(true, call("install_apk", Map.of("path", apk.getPath())).value);
        Intent install = shadowOf(host.application).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The started intent carries a content URI, not a file path.
        assertEquals("content", install.getData().getScheme());
        assertEquals(false, call("install_apk", Map.of("path", apk.getPath() + ".missing")).value);

        assertEquals(true, call("open_settings", Map.of("name", "unknown_app_sources")).value);
        // This screen is started for a result on the activity, so the activity's shadow is read,
        // not the application's.
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(host.activity).getNextStartedActivityForResult().intent.getAction());
        assertTrue(call("open_settings", Map.of("name", "wifi")).notImplemented);
    }

    @Test
    public void checkPermissionAnswersAtOnceWhenGrantedOrAfterTheOutcome() {
        // Storage is not granted at the start, so the call waits for an outcome and the Reply
        // stays unanswered.
        FlutterHost.Reply storage = call("check_permission", Map.of("name", "write_external_storage"));
        assertFalse(storage.answered);
        host.answerPermission(true);
        assertEquals(true, storage.value);
        // Once the permission is granted, a second check answers at once without a request.
        assertEquals(true, call("check_permission", Map.of("name", "write_external_storage")).value);

        // With installs not allowed, the install check must also wait for an outcome. A false
        // outcome is then passed back as the answer.
        shadowOf(host.application.getPackageManager()).setCanRequestPackageInstalls(false);
        FlutterHost.Reply install = call("check_permission", Map.of("name", "install"));
        assertFalse(install.answered);
        host.answerPermission(false);
        assertEquals(false, install.value);
        assertTrue(call("check_permission", Map.of("name", "camera")).notImplemented);
    }

    @Test
    public void deviceAndPackageQueriesAnswerWhatTheSystemHolds() throws Exception {
        // The model string is the manufacturer and the model joined by a single space.
        assertEquals(android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL, call("device_model", null).value);
        assertEquals(System.getProperty("os.arch"), call("get_os_arch", null).value);
        // The path ends with the separator, so a file name can be added to it directly.
        assertTrue(((String) call("get_cache_folder", null).value).endsWith(File.separator));

        // This edits the PackageInfo that the plugin reads, so the signature and meta-data set
        // below become the ones it reports.
        PackageInfo info = shadowOf(host.application.getPackageManager()).getInternalMutablePackageInfo(host.application.getPackageName());
        info.signatures = new Signature[]{new Signature("cafe01")};
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("channel", "store");
        assertEquals("cafe01", call("get_signature", null).value);
        assertEquals("store", call("meta_string", Map.of("name", "channel")).value);
        // A missing meta-data key answers null rather than an error.
        assertNull(call("meta_string", Map.of("name", "absent")).value);
    }

    @Test
    public void exitFinishesTheActivity() {
        call("exit", null);
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void stoppingAndStartingTheActivityReportsTheLifecycle() {
        host.stop();
        host.start();
        List<Object> events = new java.util.ArrayList<>();
        for (int i = 0; i < host.toDart.size(); i++) {
            // Only app_lifecycle_changed calls are kept, from any channel. The index i is used for
            // both parallel lists.
            if (host.toDart.get(i)[1].equals("app_lifecycle_changed")) {
                events.add(host.toDartCalls.get(i).arguments);
            }
        }
        assertEquals(List.of("enter_background", "enter_foreground"), events);
        assertNotNull(host.activity);
    }

    @Test
    public void aPluginDetachedFromItsActivityLeavesNoLifecycleCallbacks() {
        // Reads the Application's registered lifecycle callbacks through reflection, so leaks can
        // be counted.
        List<?> callbacks = ReflectionHelpers.getField(host.application, "mActivityLifecycleCallbacks");
        int before = callbacks.size();
        FlutterCorePlugin plugin = new FlutterCorePlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(host.application, host.messenger, null));
        // Two rounds of attach and detach check that each detach removes the callback that its
        // attach added, so nothing piles up across rounds.
        for (int i = 0; i < 2; i++) {
            plugin.onAttachedToActivity(() -> host.activity);
            plugin.onDetachedFromActivity();
        }
        assertEquals(before, callbacks.size());
    }
}
