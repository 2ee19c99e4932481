/*
 * Runs the same kind of channel checks against collection_lib_flutter through a fresh FlutterHost
 * for each test: market filtering and opening, waiting permission checks, settings and exit. One
 * test passes raw outcomes to the static CollectionPlugin.permissionHelper, without going through
 * the host. It shows that only the grant at the requested permission's own index decides the
 * answer, and that an outcome is used once.
 */
package collection.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import example.FlutterHost;

@RunWith(RobolectricTestRunner.class)
public class CollectionPluginTest {
    private static final String COLLECTION = "collection_lib_flutter";
    private FlutterHost host;

    @Before
    public void setUp() {
        host = new FlutterHost();
    }

    private FlutterHost.Reply call(String method, Object arguments) {
        return host.call(COLLECTION, method, arguments);
    }

    @Test
    public void marketsAreFilteredAndOpened() {
        Map<String, Object> withUrl = Map.of("url", "https://example.invalid/app");
        Map<String, Object> installed = Map.of("package", host.application.getPackageName());
        assertEquals(List.of(withUrl, installed), call("filter_available_markets", Map.of("markets", List.of(withUrl, installed, Map.of("package", "not.installed")))).value);
        // With null arguments the filter answers an empty list.
        assertEquals(List.of(), call("filter_available_markets", null).value);

        assertEquals(true, call("open_market", Map.of("market", Map.of("package", "com.market"))).value);
        assertEquals("com.market", shadowOf(host.application).getNextStartedActivity().getPackage());
        // With null arguments open_market answers false.
        assertEquals(false, call("open_market", null).value);
    }

    @Test
    public void checkPermissionWaitsForTheActivitysOutcome() {
        // Installs are not allowed, so the install check waits and is answered by the outcome,
        // here true.
        shadowOf(host.application.getPackageManager()).setCanRequestPackageInstalls(false);
        FlutterHost.Reply install = call("check_permission", Map.of("name", "install"));
        assertFalse(install.answered);
        host.answerPermission(true);
        assertEquals(true, install.value);

        FlutterHost.Reply storage = call("check_permission", Map.of("name", "write_external_storage"));
        host.answerPermission(false);
        assertEquals(false, storage.value);
        assertTrue(call("check_permission", Map.of("name", "camera")).notImplemented);
    }

    @Test
    public void theOutcomeCountsOnlyTheRequestedPermissionsOwnGrant() {
        String storage = "android.permission.WRITE_EXTERNAL_STORAGE";
        FlutterHost.Reply reply = call("check_permission", Map.of("name", "write_external_storage"));
        // CAMERA is granted but the requested storage permission, at index 1, is denied. The
        // answer is false because other permissions' grants are not counted.
        CollectionPlugin.permissionHelper.handlePermissionResult(110, new String[]{"android.permission.CAMERA", storage},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(false, reply.value);

        reply = call("check_permission", Map.of("name", "write_external_storage"));
        // The grant array is empty, so there is no grant at the storage permission's index and the
        // answer is false.
        CollectionPlugin.permissionHelper.handlePermissionResult(110, new String[]{storage}, new int[0]);
        assertEquals(false, reply.value);
        // The request was answered and dropped, so a late outcome for the same code changes nothing.
        CollectionPlugin.permissionHelper.handlePermissionResult(110, new String[]{storage}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(false, reply.value);
    }

    @Test
    public void settingsOpenAndExitFinishes() {
        // This settings screen opens from the activity for a result. Any other settings name is
        // notImplemented.
        assertEquals(true, call("open_settings", Map.of("name", "unknown_app_sources")).value);
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(host.activity).getNextStartedActivityForResult().intent.getAction());
        assertTrue(call("open_settings", Map.of("name", "wifi")).notImplemented);
        call("exit", null);
        assertTrue(host.activity.isFinishing());
    }
}
