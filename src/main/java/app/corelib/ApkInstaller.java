/*
 * Android helpers that find a cache directory, read the CPU architecture, hand an APK to the
 * system installer and open a URL in another app. The cache path is memoized in the static
 * cachedPath, which every caller shares.
 */
package app.corelib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;

public final class ApkInstaller {

    public static final ApkInstaller INSTANCE = new ApkInstaller();

    public static String cachedPath;

    public final String getCachePath(Context context) {
        // The first non-null path is kept for the process, whatever context calls later; when
        // neither directory exists, null is returned and the lookup runs again on the next call.
        if (cachedPath == null) {
            File cachePath = getExternalCacheDir(context);
            if (cachePath == null) {
                cachePath = context.getCacheDir();
            }

            if (cachePath == null) return null;

            cachedPath = cachePath.getPath() + File.separator;
        }

        return cachedPath;
    }

    public final File getExternalCacheDir(Context context) {
        // External cache is used only while shared storage is mounted; otherwise the caller falls
        // back to internal cache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return context.getExternalCacheDir();
        } else {
            return null;
        }
    }

    public final String getArch() {
        return System.getProperty("os.arch");
    }

    public final boolean installApk(Context context, String path) {
        if (path != null && path.length() != 0 && new File(path).exists()) {
            File file = new File(path);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }

            // addFlags keeps the read grant set above, and NEW_TASK lets a non-activity context
            // start the installer.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);

            return true;
        } else {
            return false;
        }
    }

    public final void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
