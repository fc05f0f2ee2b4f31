/*
 * Publishes a list of quick actions as the app's dynamic launcher shortcuts, replacing whatever
 * set was published before. publish maps each entry through buildShortcut, which sets the labels,
 * an optional drawable looked up from a fixed index table, and an intent that either views the
 * entry's url or launches the app. The previous set is cleared before the new one is added, and
 * any exception from either step is swallowed.
 */
package app.device

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.norsalix.green.generalcocossdk.DrawableIds

class ShortcutPublisher(private val activity: Activity) {
    // Icon index of a quick action mapped to its resource id
    private val iconMap = mapOf(
        0 to DrawableIds.drawableId7f08015a,
        1 to DrawableIds.drawableId7f08015b,
        2 to DrawableIds.drawableId7f08015c,
        3 to DrawableIds.drawableId7f08015d,
        4 to DrawableIds.drawableId7f08015e,
        5 to DrawableIds.drawableId7f08015f,
        6 to DrawableIds.drawableId7f080160,
        7 to DrawableIds.drawableId7f080161,
        8 to DrawableIds.drawableId7f080162,
        9 to DrawableIds.drawableId7f080163,
        10 to DrawableIds.drawableId7f080164,
        11 to DrawableIds.drawableId7f080165,
        12 to DrawableIds.drawableId7f080166,
        13 to DrawableIds.drawableId7f080167,
        14 to DrawableIds.drawableId7f080168,
        15 to DrawableIds.drawableId7f080169,
        16 to DrawableIds.drawableId7f08016a,
        17 to DrawableIds.drawableId7f08016b,
        18 to DrawableIds.drawableId7f08016c,
        19 to DrawableIds.drawableId7f08016d,
        20 to DrawableIds.drawableId7f08016e,
        21 to DrawableIds.drawableId7f08016f,
        22 to DrawableIds.drawableId7f080170,
        23 to DrawableIds.drawableId7f080171,
        24 to DrawableIds.drawableId7f080172,
        25 to DrawableIds.drawableId7f080173,
        26 to DrawableIds.drawableId7f080174,
        27 to DrawableIds.drawableId7f080175,
        28 to DrawableIds.drawableId7f080176,
    )

    private fun QuickActionData.buildShortcut(): ShortcutInfoCompat {
        // The type string is the shortcut id, body becomes the short label and title the long
        // label.
        val builder = ShortcutInfoCompat.Builder(activity, type)
            .setShortLabel(body)
            .setLongLabel(title)

        // A null icon becomes -1, which has no entry, as does any index outside 0..28, so such
        // shortcuts are built without an icon; for example icon 3 picks the fourth drawable.
        iconMap[icon ?: -1]?.let {
            builder.setIcon(IconCompat.createWithResource(activity, it))
        }

        // Without a url the shortcut opens the app itself
        url?.let { Uri.parse(it) }?.let { uri ->
            builder.setIntent(Intent(Intent.ACTION_VIEW, uri))
        } ?: builder.setIntent(
            activity.packageManager.getLaunchIntentForPackage(activity.packageName)
                ?: Intent(Intent.ACTION_MAIN)
        )

        return builder.build()
    }

    fun publish(list: List<QuickActionData>) {
        // runCatching catches every Throwable here, so publish never throws and callers get no
        // signal when clearing or adding fails.
        runCatching {
            // Removing first makes the new list replace the old set instead of adding to it, so an
            // action left out of the list disappears; if adding then fails, no dynamic shortcuts
            // remain.
            ShortcutManagerCompat.removeAllDynamicShortcuts(activity)
            ShortcutManagerCompat.addDynamicShortcuts(activity, list.map { it.buildShortcut() })
        }
    }
}
