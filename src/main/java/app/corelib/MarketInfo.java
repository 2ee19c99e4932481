/*
 * Wraps one app-store entry, sent as a map over the platform channel, to decide whether it can be
 * used on this device and to open it. The keys "package", "manufacturer" and "url" are read on
 * demand; a missing key or a non-String value reads as null, and getPackageName turns that into an
 * empty string.
 */
package app.corelib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.Map;

public final class MarketInfo {
    public final Map<?, ?> encoded;

    public MarketInfo(Map<?, ?> encoded) {
        this.encoded = encoded;
    }

    // A market with a url is always available; otherwise its package must be installed.
    @SuppressLint("WrongConstant")
    public final boolean isAvailable(Context context) {
        String url = getUrl();
        if (url != null && url.length() != 0) {
            return true;
        }
        // With no url, availability means the package is installed; an empty package name matches
        // no application, so the lookup throws and the market counts as unavailable.
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(getPackageName(), 0);
            return applicationInfo != null;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    public final Map<?, ?> getEncoded() {
        return encoded;
    }

    public final String getManufacturer() {
        Object obj = this.encoded.get("manufacturer");
        return (String) (obj instanceof String ? obj : null);
    }

    public final String getPackageName() {
        Object obj = this.encoded.get("package");
        String packageName = (String) (obj instanceof String ? obj : null);
        return packageName == null ? "" : packageName;
    }

    public final String getUrl() {
        Object obj = this.encoded.get("url");
        return (String) (obj instanceof String ? obj : null);
    }

    @SuppressLint("WrongConstant")
    public final boolean openMarket(Context context) {
        try {
            // The details page is for this app's own package, not the market's; setPackage then
            // routes the intent to the market app named in the map.
            String appPackageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
            Uri uri = Uri.parse("market://details?id=" + appPackageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String toString() {
        // For example, package "p" with no manufacturer gives "p ", keeping the separating space.
        StringBuilder sb = new StringBuilder();
        sb.append(getPackageName());
        sb.append(' ');
        String manufacturer = getManufacturer();
        if (manufacturer == null) {
            manufacturer = "";
        }
        sb.append(manufacturer);
        return sb.toString();
    }
}
