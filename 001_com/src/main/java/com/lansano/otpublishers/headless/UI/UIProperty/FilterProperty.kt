package com.lansano.otpublishers.headless.UI.UIProperty

/** A list's search bar: colours, placeholder and the text shown when nothing matches. */
class FilterProperty {
    var textColor: String? = null
    var hintTextColor: String? = null
    var iconColor: String? = null
    var clearIconColor: String? = null
    var backgroundColor: String? = null
    var placeholderText: String? = null
    var noResultsText: String? = null

    var noResultText by this::noResultsText
}
