package com.lansano.otpublishers.headless.UI.UIProperty

import com.lansano.otpublishers.headless.UI.DataModels.PurposeData

/** The universal consent preference sheet's data: header, summary texts and purposes. */
class UcpData {
    var visibleFlag: String? = null
    var pageHeader: String? = null
    var cpOptionsTitle: String? = null
    var summaryTitle: TextProperty = TextProperty()
    var summaryDescription: TextProperty = TextProperty()
    var purposes: List<PurposeData>? = null
    /** Whether the sheet shows the powered-by text; the UI data gives no such flag. */
    var showPoweredBy: Boolean? = null

    var title by this::pageHeader
    var mainText by this::summaryTitle
    var mainInfoText by this::summaryDescription

    override fun toString() = "UcpData(pageHeader=$pageHeader, purposes=${purposes?.size ?: 0})"
}
