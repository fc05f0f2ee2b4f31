/*
 * Pairs a theme with a resource id as a value-equal key with compact text.
 */
package unnamed

import android.content.res.Resources

/**
 * Key made of a theme instance and a resource id.
 */
data class ThemeKey(
    val theme: Resources.Theme,
    val resourceId: Int,
) {
    override fun toString(): String = "Key(theme=$theme, id=$resourceId)"
}
