package com.lansano.otpublishers.headless.UI.UIProperty

/** Picks a colour of the UI data for the theme mode: 11 (dark) takes the dark colour, any other mode the light one; "" when that one is empty. */
class DataParserUtils {
    fun getColor(color: String?, themeMode: Int, colorDark: String?): String = Companion.getColor(color, themeMode, colorDark)

    companion object {
        fun getColor(color: String?, themeMode: Int, colorDark: String?): String =
            (if (themeMode == 11) colorDark else color).takeUnless { it.isNullOrEmpty() } ?: ""
    }
}
