/*
 * Reads the host app's icon, label and version name, and converts sizes between dp and pixels
 * using the system display density. AdOverlay uses these helpers to fill its bottom bar and to
 * place the countdown below the status bar.
 */
@file:JvmName("DisplayUtils")

package ads.overlay

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager

/**
 * Tries the app icon at XHIGH, then HIGH, then TV density, skipping any density that throws
 * NotFoundException. Any other failure falls through to ApplicationInfo.loadIcon, and the result
 * is null only if that lookup also fails.
 */
fun getAppIcon(context: Context): Drawable? {
    try {
        val packageManager = context.packageManager
        val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
        // Try to load icon from different density directories
        val otherAppContext = context.createPackageContext(context.packageName, Context.CONTEXT_IGNORE_SECURITY)
        // Tried in this order; the first non-null drawable wins.
        val densities = arrayOf(DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_TV)
        for (density in densities) {
            try {
                val icon: Drawable? =
                    otherAppContext.getResources().getDrawableForDensity(
                        packageInfo.applicationInfo!!.icon,
                        density
                    )
                if (icon != null) {
                    return icon
                }
            } catch (ignored: Resources.NotFoundException) {
                // Try next density
            }
        }
    } catch (e: Exception) {
        // Fall back to the icon of the application info
    }
    return try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .loadIcon(context.packageManager)
    } catch (ignored: PackageManager.NameNotFoundException) {
        null
    }
}

/**
 * If the package lookup fails, the label comes from the context's own ApplicationInfo instead.
 */
fun getAppLabel(context: Context): CharSequence {
    try {
        val applicationInfo = context.packageManager.getApplicationInfo(context.applicationInfo.packageName, 0)
        return context.packageManager.getApplicationLabel(applicationInfo)
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        return context.applicationInfo.loadLabel(context.packageManager)
    }
}

/**
 * Returns null when the package lookup fails; versionName itself may also be null.
 */
fun getVersionName(context: Context): String? {
    return try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        null
    }
}

/**
 * Inverse of dp: divides by the density and truncates, so 10 at density 3 gives 3.
 */
fun Int.px(): Int {
    return (this / Resources.getSystem().displayMetrics.density).toInt()
}

/**
 * Multiplies by the system density and truncates: 4 at density 2.625 is 10.5, which gives 10.
 */
val Int.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

fun getStatusBarHeight(): Int {
    val resources = Resources.getSystem()
    // getIdentifier returns 0 when the dimen is not found, and the height is then 0.
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (resourceId > 0) {
        resources.getDimensionPixelSize(resourceId)
    } else 0
}

fun getDisplayMetrics(context: Context): DisplayMetrics {
    val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = DisplayMetrics()
    // On API 17 and later getRealMetrics reports the full display size; older versions use
    // getMetrics.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        windowManager.defaultDisplay.getRealMetrics(display)
    else
        windowManager.defaultDisplay.getMetrics(display)
    return display
}
