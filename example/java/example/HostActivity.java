/*
 * Stands in for a Flutter activity. onCreate attaches the plugins through the static host, which
 * FlutterHost sets before building the activity, and permission outcomes go to two waiting places:
 * the collection plugin's helper and the core plugin's pending results, keyed by request code.
 */
package example;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.corelib.FlutterCorePlugin;
import app.corelib.PendingPermission;
import collection.plugin.CollectionPlugin;

/**
 * The app's activity, as a Flutter activity would be: the engine attaches the plugins to it when it is created, and
 * it hands permission outcomes to the plugins that wait on them.
 */
public class HostActivity extends Activity {

    /** The engine that attaches to the next activity created. */
    static FlutterHost host;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs for each activity created, so the plugins are attached again to any new activity.
        host.attachToActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The helper receives every outcome, whatever the request code.
        CollectionPlugin.permissionHelper.handlePermissionResult(requestCode, permissions, grantResults);
        // remove, not get, so each pending request is answered once and a repeated code finds
        // nothing.
        PendingPermission pending = FlutterCorePlugin.pendingResults.remove(requestCode);
        if (pending != null) {
            // Only the first permission decides the answer; an empty result array answers false.
            pending.result.success(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
