/*
 * Shows a full-screen splash ad overlay on top of an Activity and moves through ad vendors, picked
 * at random by weight, until one loads or none are left. present() attaches the overlay and builds
 * the bottom branding bar and the countdown views through the Accessory. It then forces portrait
 * orientation, requests the first vendor and arms a forced-close timer. Vendor code reports back
 * through onLoadResult, which moves on to the next vendor on error, and through onShow, which
 * cancels the forced close. Each step is reported as a named splash event through the plugin's
 * Companion, and closeAd restores the saved orientation and detaches the overlay.
 */
package ads.overlay

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.obvito.lib.flutter.ads.base.AdsLibFlutterPlugin

/**
 * The plugin's static Companion field: Kotlin reads a qualified AdsLibFlutterPlugin.Companion call as one on the
 * nested class.
 */
private val splashEvents: AdsLibFlutterPlugin.Companion = AdsLibFlutterPlugin.Companion

@SuppressLint("ViewConstructor")
open class AdOverlay(private val activity: Activity) : FrameLayout(activity) {

    /**
     * Holds the overlay's content root, the bottom bar and countdown views built later, and the
     * sizes and colors those builders read. Size fields are dp values that callers convert with
     * dp, and text sizes are passed to TextView as sp.
     */
    class Accessory constructor(root: ViewGroup) {

        private var bottomBar: View? = null
        private var countdownContainer: ViewGroup? = null
        private var countdownText: TextView? = null
        private val root = root
        /**
         * Margins of the countdown container from the top-right corner, in dp; createCloseButton
         * adds the status bar height to the top one.
         */
        private var topMargin = 16
        private var rightMargin = 24
        /**
         * ARGB colors: opaque white for the overlay and bar background, and black at alpha 0xDE
         * and 0x8A for the app title and version text.
         */
        private var bottomBackground = 0xFFFFFFFF.toInt()
        /**
         * Bottom bar height and app icon edge, in dp; a height of 92 at density 2 becomes 184 px.
         */
        private var bottomHeight = 92
        private var iconSize = 48
        private var titleColor = 0xDE000000.toInt()
        private var versionColor = 0x8A000000.toInt()
        private var titleTextSize = 20
        private var versionTextSize = 16

        fun getRightMargin(): Int {
            return rightMargin
        }

        fun getTopMargin(): Int {
            return topMargin
        }

        fun getBackgroundColor(): Int {
            return bottomBackground
        }

        fun getBottomBar(): View? {
            return bottomBar
        }

        fun getRoot(): ViewGroup {
            return root
        }

        fun getBottomHeight(): Int {
            return bottomHeight
        }

        fun getIconSize(): Int {
            return iconSize
        }

        fun getTitleColor(): Int {
            return titleColor
        }

        fun getTitleTextSize(): Int {
            return titleTextSize
        }

        fun getVersionColor(): Int {
            return versionColor
        }

        fun getVersionTextSize(): Int {
            return versionTextSize
        }

        fun getCountdownText(): TextView? {
            return countdownText
        }

        fun getCountdownContainer(): ViewGroup? {
            return countdownContainer
        }

        fun setBottomBar(bottomBar: View?) {
            this.bottomBar = bottomBar
        }

        fun setCountdownIcon(countdownIcon: View?) {
        }

        fun setCountdownText(countdownText: TextView?) {
            this.countdownText = countdownText
        }

        fun setCountdownContainer(countdownContainer: ViewGroup?) {
            this.countdownContainer = countdownContainer
        }
    }

    companion object WeightedPicker {
        /**
         * Returns a key with probability weight/total by walking cumulative sums. For {a=1, b=3}
         * the total is 4, so a draw of 0 returns a and draws of 1 to 3 return b. An empty map
         * gives null, a single entry is returned whatever its weight, and when the weights sum to
         * 0 every key is equally likely.
         */
        fun pickWeightedKey(weights: Map<String, Int>): String? {
            val size = weights.size
            when {
                size == 0 -> {
                    return null
                }

                size == 1 -> {
                    return weights.keys.first()
                }

                else -> {
                    val total = weights.values.sum()
                    if (total == 0) {
                        return weights.keys.random()
                    }
                    // Math.random() lies in [0,1), so the truncated draw falls in 0 until total.
                    var random = (Math.random() * total).toInt()
                    var weightSum = 0
                    for (entry in weights) {
                        weightSum += entry.value
                        if (random < weightSum) {
                            return entry.key
                        }
                    }
                    return null
                }
            }
        }
    }

    /**
     * Assigned in present(); reading it earlier throws, so the create* builders that read it may
     * only run after that assignment.
     */
    lateinit var accessory: Accessory
    /**
     * Vendor key to factory and to weight; requestNextVendor removes a vendor from both maps
     * before requesting it, so each vendor is requested at most once per overlay.
     */
    private val vendorBuilders: HashMap<String, PresenterFactory> = HashMap()
    private val vendorWeights: HashMap<String, Int> = HashMap()
    /**
     * Set by onShow, it decides whether the close event carries the vendor.
     */
    private var shown = false
    private var vendor: String? = null
    /**
     * Timestamp taken in present() that scheduleClose measures elapsed time against.
     */
    private var openTime: Long = 0
    private var closeTimer: CountdownTimer? = null
    /**
     * Seconds before the timer from present() closes the overlay if no ad has been shown; 8 gives
     * 8000 ms.
     */
    open var forceCloseDelaySeconds = 8
    var countdownSeconds = 5
    var countdownFormat: String? = null
    /**
     * Minimum time in ms the overlay stays up once every vendor has failed; 0 disables the wait.
     */
    var minPresentDuration: Long = 0
    /**
     * Orientation the activity requested before present() forced portrait; closeAd restores it.
     */
    private var savedOrientation = 0

    /// Vendor load result: null means success, non-null means error message
    fun onLoadResult(errorMessage: String?) {
        // On error the fail event is sent before the next vendor is requested, so it comes before
        // that vendor's request event.
        if (errorMessage != null) {
            splashEvents.sendSplashEvent("fail", mapOf(Pair("error", errorMessage)))
            // Try next vendor
            requestNextVendor()
        } else {
            splashEvents.sendSplashEvent("receive", mapOf(Pair("vendor", vendor)))
        }
    }

    /// Ad displayed to user
    fun onShow() {
        splashEvents.sendSplashEvent("show", mapOf(Pair("vendor", vendor)))
        // Cancelling here stops the forced-close timer from present() once an ad is on screen.
        shown = true
        closeTimer?.cancel()
        closeTimer = null
    }

    /**
     * Builds a centered row holding the app icon and, 20 dp to its right, the app label above the
     * version name. Subclasses may override it and return null to leave the bar out.
     */
    open fun createBottomBar(context: Context): ViewGroup? {
        val container = createBottomContainer()
        val dpIconSize = accessory.getIconSize().dp
        val iconView = ImageView(context)
        iconView.layoutParams = LinearLayout.LayoutParams(dpIconSize, dpIconSize)
        iconView.background = getAppIcon(context)

        val row = LinearLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        val title = TextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            text = getAppLabel(context)
            textSize = accessory.getTitleTextSize().toFloat()
            setTextColor(accessory.getTitleColor())
            includeFontPadding = false
        }
        val version = TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                topMargin = 4.dp
            }
            // A missing version name shows as empty text.
            text = getVersionName(context) ?: ""
            textSize = accessory.getVersionTextSize().toFloat()
            setTextColor(accessory.getVersionColor())
            includeFontPadding = false
            paint.isFakeBoldText = true
        }
        val vertical = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                leftMargin = 20.dp
            }
            orientation = LinearLayout.VERTICAL
            addView(title)
            addView(version)
        }
        container.addView(iconView)
        container.addView(vertical)
        return container
    }

    /**
     * Full-width bar pinned to the bottom of the overlay, with the accessory's height and
     * background color.
     */
    fun createBottomContainer(): ViewGroup {
        val height = accessory.getBottomHeight().dp
        return LinearLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, height
            ).apply {
                gravity = Gravity.BOTTOM
            }
            setBackgroundColor(accessory.getBackgroundColor())
            setGravity(Gravity.CENTER)
        }
    }

    /**
     * The content root fills the overlay; present() later gives it a bottom margin equal to the
     * bar height.
     */
    open fun createAccessory(context: Context): Accessory {
        val root = FrameLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        return Accessory(root)
    }

    /// Pick next vendor and start loading
    fun requestNextVendor() {
        // A null key (no weights left) or a key without a builder ends the chain and schedules the
        // close.
        val vendor = WeightedPicker.pickWeightedKey(vendorWeights)
        val builder = if (vendor == null) null else vendorBuilders.remove(vendor)
        if (builder == null) {
            // All vendors failed
            scheduleClose()
            return
        }
        // Removing the key before invoking the builder keeps this vendor out of later picks if it
        // fails.
        vendorWeights.remove(vendor)
        this.vendor = vendor
        splashEvents.sendSplashEvent("request", mapOf(Pair("vendor", vendor)))
        builder.createBinder(this).fetchAndShow.invoke()
    }

    /// Restores the orientation, reports the close and removes the overlay
    fun closeAd() {
        activity.requestedOrientation = savedOrientation
        // Cancelling here keeps the forced-close timer from running closeAd a second time.
        closeTimer?.cancel()
        closeTimer = null
        // The close event carries loaded_vendor only when onShow ran; otherwise its payload is
        // null.
        splashEvents.sendSplashEvent(
            "close",
            if (shown) mapOf(Pair("loaded_vendor", vendor)) else null
        )
        (parent as? ViewGroup)?.removeView(this@AdOverlay)
    }

    /**
     * Builds the countdown pill, an icon plus white 10 dp text on the countdown background, and
     * hands the text and container to the accessory. This method does not attach them to the
     * overlay.
     */
    open fun createCloseButton(context: Context) {
        val container = LinearLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                18.dp
            ).apply {
                // Adding the status bar height keeps the pill below the status bar: 16 dp at
                // density 2 with a 48 px status bar gives 80 px.
                topMargin = (accessory.getTopMargin().dp + getStatusBarHeight())
                rightMargin = accessory.getRightMargin().dp
                // Gravity values are bit flags and are combined with or.
                gravity = Gravity.RIGHT or Gravity.TOP
            }
            setPadding(6.dp, 0, 6.dp, 0)
            gravity = Gravity.CENTER
            setBackgroundResource(AdResourceIds.countdownBackground)
        }
        val icon = ImageView(context).apply {
            setImageResource(AdResourceIds.countdownIcon)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
        val display = TextView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                leftMargin = 2.dp
            }
            gravity = Gravity.CENTER_VERTICAL
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
        }
        container.addView(icon)
        container.addView(display)
        accessory.setCountdownText(display)
        accessory.setCountdownIcon(icon)
        accessory.setCountdownContainer(container)
    }

    /**
     * Order matters here. The accessory must exist before createBottomBar and createCloseButton
     * read it, and the current orientation is saved before portrait is forced so that closeAd can
     * restore it.
     */
    open fun present(builders: Map<String, PresenterFactory>, weights: Map<String, Int>) {
        // putAll copies the entries into the overlay's own maps, so later changes to the caller's
        // maps do not affect which vendor is chosen.
        vendorBuilders.putAll(builders)
        vendorWeights.putAll(weights)
        accessory = createAccessory(activity)
        this.setBackgroundColor(accessory.getBackgroundColor())
        this.addView(accessory.getRoot())
        val bottomBar = createBottomBar(activity)
        if (bottomBar != null) {
            (accessory.getRoot().layoutParams as? FrameLayout.LayoutParams)?.bottomMargin =
                bottomBarHeight(bottomBar)
            accessory.setBottomBar(bottomBar)
            this.addView(bottomBar)
        }
        createCloseButton(activity)
        activity.addContentView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Focused, the overlay receives the BACK key that onKeyDown consumes.
        isFocusableInTouchMode = true
        requestFocus()
        savedOrientation = activity.requestedOrientation
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Taken before the first request, so scheduleClose measures from the moment of
        // presentation.
        openTime = System.currentTimeMillis()
        // The first vendor's request event is sent before the open event.
        requestNextVendor()
        splashEvents.sendSplashEvent("open", null)
        // This forces a close after forceCloseDelaySeconds (8 gives 8000 ms) unless onShow() or
        // closeAd() cancels it first.
        closeTimer =
            CountdownTimer.FACTORY.scheduleOnce({
                onCountdownEnd()
                closeAd()
            }, forceCloseDelaySeconds.toLong() * 1000)
    }

    /**
     * The bar's height in px: its layout height, or for WRAP_CONTENT and MATCH_PARENT the height it
     * measures to on the full screen.
     */
    fun bottomBarHeight(bar: View): Int {
        val params = bar.layoutParams
        // Non-negative heights are exact pixels; WRAP_CONTENT and MATCH_PARENT are negative
        // constants and fall through to measuring.
        if (params.height >= 0) {
            return params.height
        }
        val screen = resources.displayMetrics
        // With zero padding, getChildMeasureSpec turns WRAP_CONTENT into AT_MOST and MATCH_PARENT
        // into EXACTLY at the screen size.
        bar.measure(
            getChildMeasureSpec(MeasureSpec.makeMeasureSpec(screen.widthPixels, MeasureSpec.EXACTLY), 0, params.width),
            getChildMeasureSpec(MeasureSpec.makeMeasureSpec(screen.heightPixels, MeasureSpec.EXACTLY), 0, params.height)
        )
        return bar.measuredHeight
    }

    /**
     * If the overlay has been up no longer than minPresentDuration, the close waits for the
     * remainder; with a 3000 ms minimum and 1200 ms elapsed it waits 1800 ms. Otherwise it closes
     * at once.
     */
    fun scheduleClose() {
        val now = System.currentTimeMillis()
        val minDelay = minPresentDuration
        if (minDelay > 0 && now - openTime <= minDelay) {
            CountdownTimer.FACTORY.scheduleOnce({
                closeAd()
            }, (minPresentDuration - (now - openTime)))
        } else {
            closeAd()
        }
    }

    /**
     * Runs just before the forced close from the timer in present(); the base version does
     * nothing.
     */
    open fun onCountdownEnd() {
        // Subclass can override
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Intercept back key to prevent closing ad
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else {
            // Keys other than BACK get FrameLayout's default handling.
            super.onKeyDown(keyCode, event)
        }
    }

}
