package com.lansano.otpublishers.headless.UI.UIProperty

/** The header row of a list. */
class ListHeaderProperty {
    var titleProperty: TextProperty = TextProperty()

    var titleTextProperty by this::titleProperty
}
