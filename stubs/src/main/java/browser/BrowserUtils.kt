/*
 * Stand-in for the web-shop payments SDK (renamed com.privonor.* and its de-packaged parts), which is
 * not served as a library: its browser helpers, which hand a pay page to a custom tab or a browser
 * through androidx.browser and the package manager. Only the members the app calls.
 */
package browser

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent

object BrowserUtils {
    fun isBrowserAvailable(context: Context): Boolean =
        context.packageManager.resolveActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://")), 0) != null

    fun isCustomTabsAvailable(context: Context): Boolean = CustomTabsClient.getPackageName(context, null) != null

    fun openInCustomTab(context: Context, url: String) {
        CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url))
    }

    fun openInBrowser(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
