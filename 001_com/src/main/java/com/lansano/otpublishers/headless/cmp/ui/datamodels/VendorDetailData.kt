package com.lansano.otpublishers.headless.cmp.ui.datamodels

/** Texts of the vendor details screen used to show a retention period. */
class VendorDetailData(
    val dayText: String,
    val daysText: String,
    val monthText: String,
    val monthsText: String,
)
