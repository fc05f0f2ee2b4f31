package com.lansano.otpublishers.headless.UI.DataModels

import com.lansano.otpublishers.headless.UI.UIProperty.BannerUIProperty

/** The mobile banner's data: its UI data, and the title and description the view model falls back to. */
class BannerDataModel(
    val bannerUIProperty: BannerUIProperty?,
    val bannerTitle: String? = null,
    val bannerDescription: String? = null,
)
