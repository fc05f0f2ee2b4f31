package com.lansano.otpublishers.headless.UI.UIProperty

/** The vendor details styling to use: the app's own when it gives one, else the UI data's. */
object OTUIPropertyBuilder {
    fun build(appProperty: OTUIProperty?, dataProperty: OTUIProperty, themeMode: Int): OTUIProperty = appProperty ?: dataProperty

    /** The preference center's styling: the app's own when it gives one, else the UI data's. */
    fun build(appProperty: ConsentUIProperty?, dataProperty: ConsentUIProperty, underline: UnderlineProperty?): ConsentUIProperty = appProperty ?: dataProperty
}
