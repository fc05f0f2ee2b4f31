package com.lansano.otpublishers.headless.UI.UIProperty

import android.view.View

/**
 * One text of the consent UI data: content, colour, font, alignment code (UIHelper.getTextAlignment)
 * and visibility. The parsers and screens use several names for the same values; each pair below
 * is one value.
 */
class TextProperty {
    var text: String? = null
    var textColor: String? = null
    var fontProperty: FontProperty = FontProperty()
    var textAlignment: String? = null
    var visibility: Int = View.VISIBLE
    /** "true" or "false" as the UI data gives it. */
    var visibleFlag: String? = null

    var color by this::textColor
    var font by this::fontProperty
    var fontStyle by this::fontProperty
    var textAlign by this::textAlignment
    var show by this::visibleFlag
    var visible by this::visibleFlag
}
