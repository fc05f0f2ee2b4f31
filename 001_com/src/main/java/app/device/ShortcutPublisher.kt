package app.device

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.norsalix.green.generalcocossdk.ShortcutIcons

class ShortcutPublisher(private val activity: Activity) {
    // Icon index of a quick action mapped to its resource id
    private val iconMap = mapOf(
        0 to ShortcutIcons.icon0,
        1 to ShortcutIcons.icon1,
        2 to ShortcutIcons.icon2,
        3 to ShortcutIcons.icon3,
        4 to ShortcutIcons.icon4,
        5 to ShortcutIcons.icon5,
        6 to ShortcutIcons.icon6,
        7 to ShortcutIcons.icon7,
        8 to ShortcutIcons.icon8,
        9 to ShortcutIcons.icon9,
        10 to ShortcutIcons.icon10,
        11 to ShortcutIcons.icon11,
        12 to ShortcutIcons.icon12,
        13 to ShortcutIcons.icon13,
        14 to ShortcutIcons.icon14,
        15 to ShortcutIcons.icon15,
        16 to ShortcutIcons.icon16,
        17 to ShortcutIcons.icon17,
        18 to ShortcutIcons.icon18,
        19 to ShortcutIcons.icon19,
        20 to ShortcutIcons.icon20,
        21 to ShortcutIcons.icon21,
        22 to ShortcutIcons.icon22,
        23 to ShortcutIcons.icon23,
        24 to ShortcutIcons.icon24,
        25 to ShortcutIcons.icon25,
        26 to ShortcutIcons.icon26,
        27 to ShortcutIcons.icon27,
        28 to ShortcutIcons.icon28,
    )

    private fun QuickActionData.buildShortcut(): ShortcutInfoCompat {
        // Type becomes the shortcut id, so two actions with the same type share one id.
        val builder = ShortcutInfoCompat.Builder(activity, type)
            .f(body)
            .setLongLabel(title)

        // A null icon, or an index outside 0..28, leaves the shortcut without an icon.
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
        // Any failure is swallowed, including one from building a single shortcut, so nothing is
        // published and nothing is reported.
        runCatching {
            ShortcutManagerCompat.f(activity)
            // Every shortcut is built before any is passed on, so one bad entry drops the whole
            // list.
            ShortcutManagerCompat.a(activity, list.map { it.buildShortcut() })
        }
    }
}
