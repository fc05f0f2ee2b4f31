package com.lansano.otpublishers.headless.accessibility

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import androidx.fragment.app.FragmentActivity

/**
 * Utility object to help announce alphabet labels to screen readers (TalkBack)
 */
object AccessibilityAnnouncer {

    /**
     * Handles accessibility announcement for alphabet filter labels
     * 
     * @param alphabetFilterAriaLabel The format template (e.g., "Companies starting with <X>-<Y>")
     * @param buttonLabel The button's label (e.g., "A-D")
     * @param isSelected Whether this button is selected
     * @param isEnabled Whether this button is enabled
     * @param isVisible Whether this button is visible
     * @param selectedText The text to use for selected state (e.g., "Currently Selected")
     * @return Formatted announcement text
     */
    fun formatAlphabetLabel(
        alphabetFilterAriaLabel: String,
        buttonLabel: String,
        isSelected: Boolean,
        isEnabled: Boolean,
        isVisible: Boolean,
        selectedText: String
    ): String {
        // The prefix is added only when all three flags hold; a selected but disabled or hidden
        // button reads as unselected.
        if (isSelected && isEnabled && isVisible) {
            // buttonLabel must not be empty: first() and last() throw on an empty string. For
            // "A-D" the template "Companies starting with <X>-<Y>" becomes "Companies starting
            // with A-D"; a one-letter label "E" gives "E-E".
            return "$selectedText. ${
                alphabetFilterAriaLabel
                    .replace("<X>", buttonLabel.first().toString())
                    .replace("<Y>", buttonLabel.last().toString())
            }"
        }
        
        // Only the first and last characters are used, so any middle text such as "-" in the label
        // is dropped and comes from the template.
        return alphabetFilterAriaLabel
            .replace("<X>", buttonLabel.first().toString())
            .replace("<Y>", buttonLabel.last().toString())
    }

    /**
     * Prefixes the aria label with the selected text when the item is selected, enabled and visible
     */
    fun formatAriaLabel(
        ariaLabel: String,
        isSelected: Boolean,
        isEnabled: Boolean,
        isVisible: Boolean,
        selectedText: String
    ): String {
        // Same rule as formatAlphabetLabel: the selected text leads, separated by ". ", so it is
        // spoken first.
        return if (isSelected && isEnabled && isVisible) "$selectedText. $ariaLabel" else ariaLabel
    }

    /**
     * Announces text to screen readers with a delay
     */
    fun announceWithDelay(context: Context, text: String) {
        // Null here means the service is off; the second isEnabled check re-reads the flag but
        // adds no new condition.
        val accessibilityManager = getEnabledAccessibilityManager(context)

        if (accessibilityManager != null && accessibilityManager.isEnabled) {
            // The 500 ms wait runs on the main thread; the enabled state is not re-checked when
            // the event fires.
            Handler(Looper.getMainLooper()).postDelayed({
                // The text goes in both the event text list and contentDescription.
                AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT).apply {
                    this.text.add(text)
                    contentDescription = text
                    accessibilityManager.sendAccessibilityEvent(this)
                }
            }, 500)
        }
    }

    /**
     * Announces text to screen readers with a short delay for alphabet filter clicks
     */
    fun announceWithShortDelay(context: FragmentActivity, text: String) {
        val accessibilityManager = getEnabledAccessibilityManager(context)

        if (accessibilityManager != null && accessibilityManager.isEnabled) {
            // 100 ms instead of 500 ms, so a filter click is announced sooner.
            Handler(Looper.getMainLooper()).postDelayed({
                AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT).apply {
                    this.text.add(text)
                    contentDescription = text
                    accessibilityManager.sendAccessibilityEvent(this)
                }
            }, 100)
        }
    }

    /**
     * Gets accessibility manager if accessibility is enabled, null otherwise
     */
    fun getEnabledAccessibilityManager(context: Context): AccessibilityManager? {
        // Throws ClassCastException if the system returns null for the accessibility service.
        val accessibilityManager =
            context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

        return if (accessibilityManager.isEnabled) accessibilityManager else null
    }

    /**
     * Checks if the app is running on Amazon TV
     */
    fun isAmazonTv(activity: FragmentActivity): Boolean {
        val uiModeManager = activity.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        // Both a television UI mode and a manufacturer string containing "Amazon" in any case are
        // required.
        return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION &&
                Build.MANUFACTURER.contains("Amazon", ignoreCase = true)
    }

    /**
     * Announces text to screen readers with a delay using FragmentActivity context
     */
    fun announceWithDelayFromActivity(context: FragmentActivity, text: String) {
        val accessibilityManager = getEnabledAccessibilityManager(context)

        if (accessibilityManager != null && accessibilityManager.isEnabled) {
            Handler(Looper.getMainLooper()).postDelayed({
                // Unlike the other announce methods, this sets only the event text, not
                // contentDescription.
                AccessibilityEvent.obtain().apply {
                    eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
                    this.text.add(text)
                    accessibilityManager.sendAccessibilityEvent(this)
                }
            }, 500)
        }
    }

    /**
     * Checks if accessibility is enabled and the app is running on Amazon TV
     */
    fun canAnnounceOnAmazonTv(context: FragmentActivity): Boolean {
        // Order matters only for cost: the UiModeManager lookup is skipped when accessibility is
        // off.
        return getEnabledAccessibilityManager(context) != null && isAmazonTv(context)
    }
}
