/*
 * Wires up D-pad and accessibility focus for the TV banner once its views are laid out, or, in
 * other modes, moves focus to the fragment's first detail item. In mode 0 it first compares the
 * scaled height of seven text views with the scroll view's height to set keyNavEnabled. Together
 * with whether the description contains "href" and the result of accessHelper.f, that flag decides
 * where the close, QR code and button views send focus on left, right, up, down and forward. It
 * then sets closeFocused and decides whether nestedScrollView and the focusViews may take focus.
 * The heights come from measuredHeight and height, so they only mean something after a layout
 * pass.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import puzzle.merge.hotel.empire.R

/**
 * mode 0 runs the full focus setup; any other value only requests focus on
 * firstFocusedDetailViewItem.
 */
internal class TvBannerFocusTask(
    private val fragment: BannerTvFragment,
    private val mode: Byte
) : Runnable {
    override fun run() {
        when (mode) {
            0.toByte() -> {
                // The summed height is multiplied by this factor before it is compared with the
                // viewport.
                val fontScale: Float = fragment.resources.configuration.fontScale
                val heights = arrayListOf(
                    fragment.tvBannerDesc.measuredHeight,
                    fragment.tvBannerTitle.measuredHeight,
                    fragment.iabDesc.measuredHeight,
                    fragment.iabTitle.measuredHeight,
                    fragment.bannerDescriptionTextAfterDesc.measuredHeight,
                    fragment.bannerDescriptionTextAfterDPD.measuredHeight,
                    fragment.bannerDescriptionTextAfterTitle.measuredHeight
                )
                // A Double accumulator lets the Int heights be multiplied by the Float scale
                // without truncation.
                var totalHeight = 0.0
                for (height in heights) {
                    totalHeight += height
                }
                // Example: heights summing to 400 px at fontScale 1.3 give 520; against a 480 px
                // nestedScrollView this sets keyNavEnabled to true.
                val nestedScrollContentHeight = totalHeight * fontScale
                // keyNavEnabled drives most of the branches below and the final focusability step,
                // so it must be set first.
                fragment.keyNavEnabled = nestedScrollContentHeight > fragment.nestedScrollView.height

                // With no hostActivity the whole focus-id block is skipped, but keyNavEnabled
                // above and the closeFocused step below still run.
                fragment.hostActivity?.let { activity ->
                    val bannerProperty = fragment.uiProperty
                    val description = bannerProperty?.e?.text
                    val hasHref = description != null && description.contains("href", false)
                    // The result is kept here, but several checks below call f(activity) again
                    // instead of using it.
                    val accessOutOfResources = fragment.accessHelper?.f(activity)
                    val hasFocusableTarget =
                        fragment.keyNavEnabled || hasHref || accessOutOfResources != null

                    // When f returns null, this and the next block are complementary: left from
                    // the close views goes to the out-of button if there is something to focus,
                    // otherwise to their own id so focus stays put.
                    if (fragment.accessHelper!!.f(activity) == null && (fragment.keyNavEnabled || hasHref)) {
                        fragment.btnCloseText.nextFocusLeftId = R.id.banner_accessibility_out_of_button
                        fragment.bannerClose.nextFocusLeftId = R.id.banner_accessibility_out_of_button
                    }

                    if (fragment.accessHelper!!.f(activity) == null && !fragment.keyNavEnabled && !hasHref) {
                        fragment.btnCloseText.nextFocusLeftId = fragment.btnCloseText.id
                        fragment.bannerClose.nextFocusLeftId = fragment.bannerClose.id
                    }

                    // When f returns a value, left from the close views goes to the banner title
                    // and up is pinned to the views themselves.
                    if (accessOutOfResources != null) {
                        fragment.btnCloseText.nextFocusLeftId = R.id.banner_title_tv
                        fragment.bannerClose.nextFocusLeftId = R.id.banner_title_tv
                        fragment.btnCloseText.nextFocusUpId = fragment.btnCloseText.id
                        fragment.bannerClose.nextFocusUpId = fragment.bannerClose.id
                    }
                    if (accessOutOfResources != null) {
                        // The QR layout keeps focus on a right press, and goes left to the out-of
                        // button only when there is a focusable target.
                        if (fragment.isQrCodeLayoutVisible()) {
                            if (hasFocusableTarget) {
                                fragment.qrCodeLyt.nextFocusLeftId = R.id.banner_accessibility_out_of_button
                            }
                            fragment.qrCodeLyt.nextFocusRightId = fragment.qrCodeLyt.id
                        }
                    }

                    if (accessOutOfResources != null) {
                        if (hasFocusableTarget) {
                            fragment.tvBannerTitle.nextFocusForwardId = R.id.banner_accessibility_out_of_button
                            fragment.tvBannerTitle.nextFocusDownId = R.id.banner_accessibility_out_of_button
                        }
                    }

                    // Each configureFocusRedirects call gets the Boolean result of the call for
                    // the button before it, so the four buttons are processed in a fixed order
                    // from accept to vendor list.
                    if (fragment.bottomLayoutMode) {
                        val acceptResult = BannerTvFragment.configureFocusRedirects(fragment.btnAcceptTV, false)
                        val rejectResult = BannerTvFragment.configureFocusRedirects(fragment.btnRejectTV, acceptResult)
                        val managePrefResult =
                            BannerTvFragment.configureFocusRedirects(fragment.btnManagePrefTV, rejectResult)
                        BannerTvFragment.configureFocusRedirects(fragment.btnVendorListLinkTV, managePrefResult)

                        val vendorListLink = fragment.btnVendorListLinkTV
                        val managePref = fragment.btnManagePrefTV
                        val reject = fragment.btnRejectTV
                        val accept = fragment.btnAcceptTV
                        // The right-most visible button keeps the focus when moving right
                        when {
                            vendorListLink.visibility == 0 -> {
                                vendorListLink.nextFocusRightId = vendorListLink.id
                            }
                            managePref.visibility == 0 -> {
                                managePref.nextFocusRightId = managePref.id
                            }
                            reject.visibility == 0 -> {
                                reject.nextFocusRightId = reject.id
                            }
                            accept.visibility == 0 -> {
                                accept.nextFocusRightId = accept.id
                            }
                        }

                        // Down and forward from all three close views lead to the out-of button
                        // only when there is a focusable target and no QR layout is shown.
                        if (hasFocusableTarget && !fragment.isQrCodeLayoutVisible()) {
                            fragment.closeIconText.nextFocusDownId = R.id.banner_accessibility_out_of_button
                            fragment.btnCloseText.nextFocusDownId = R.id.banner_accessibility_out_of_button
                            fragment.bannerClose.nextFocusDownId = R.id.banner_accessibility_out_of_button
                            fragment.btnCloseText.nextFocusForwardId = R.id.banner_accessibility_out_of_button
                            fragment.bannerClose.nextFocusForwardId = R.id.banner_accessibility_out_of_button
                            fragment.closeIconText.nextFocusForwardId = R.id.banner_accessibility_out_of_button

                        } else {
                            // In the f-null case closeIconText keeps its previous down and forward
                            // ids; only btnCloseText and bannerClose point at the redirector.
                            if (fragment.accessHelper!!.f(activity) == null) {
                                fragment.btnCloseText.nextFocusDownId =
                                    R.id.banner_detail_down_focus_redirector
                                fragment.bannerClose.nextFocusDownId = R.id.banner_detail_down_focus_redirector
                                fragment.btnCloseText.nextFocusForwardId =
                                    R.id.banner_detail_down_focus_redirector
                                fragment.bannerClose.nextFocusForwardId =
                                    R.id.banner_detail_down_focus_redirector
                            } else {
                                // accessOutOfResources holds the earlier result of the same f
                                // call, so this check repeats the else condition.
                                if (accessOutOfResources != null) {
                                    if (!fragment.isQrCodeLayoutVisible()) {
                                        fragment.closeIconText.nextFocusDownId =
                                            R.id.banner_detail_down_focus_redirector
                                        fragment.btnCloseText.nextFocusDownId =
                                            R.id.banner_detail_down_focus_redirector
                                        fragment.bannerClose.nextFocusDownId =
                                            R.id.banner_detail_down_focus_redirector
                                        fragment.btnCloseText.nextFocusForwardId =
                                            R.id.banner_detail_down_focus_redirector
                                        fragment.bannerClose.nextFocusForwardId =
                                            R.id.banner_detail_down_focus_redirector
                                        fragment.closeIconText.nextFocusForwardId =
                                            R.id.banner_detail_down_focus_redirector
                                    }
                                }
                            }
                        }

                        // A shown QR layout sends down presses to the redirector whenever f
                        // returned a value.
                        if (accessOutOfResources != null) {
                            if (fragment.isQrCodeLayoutVisible()) {
                                fragment.qrCodeLyt.nextFocusDownId = R.id.banner_detail_down_focus_redirector
                            }
                        }
                    } else {
                        // chooseFocusTarget is chained from accept to vendor list, each call
                        // taking the previous result as its second argument; the first call passes
                        // btnAcceptTV as both.
                        val acceptTarget = BannerTvFragment.chooseFocusTarget(
                            fragment.btnAcceptTV,
                            fragment.btnAcceptTV,
                            hasFocusableTarget
                        )
                        val rejectTarget = BannerTvFragment.chooseFocusTarget(
                            fragment.btnRejectTV,
                            acceptTarget,
                            hasFocusableTarget
                        )
                        val managePrefTarget = BannerTvFragment.chooseFocusTarget(
                            fragment.btnManagePrefTV,
                            rejectTarget,
                            hasFocusableTarget
                        )
                        val lastTarget = BannerTvFragment.chooseFocusTarget(
                            fragment.btnVendorListLinkTV,
                            managePrefTarget,
                            hasFocusableTarget
                        )
                        // With a QR layout shown and f returning a value, the QR layout is pinned
                        // on down instead of lastTarget.
                        when {
                            fragment.isQrCodeLayoutVisible() -> {
                                if (fragment.accessHelper!!.f(activity) != null) {
                                    fragment.qrCodeLyt.nextFocusDownId = fragment.qrCodeLyt.id
                                } else {
                                    // Pointing forward and down at its own id keeps focus on
                                    // lastTarget at the end of the chain.
                                    lastTarget.nextFocusForwardId = lastTarget.id
                                    lastTarget.nextFocusDownId = lastTarget.id
                                }
                            }
                            else -> {
                                lastTarget.nextFocusForwardId = lastTarget.id
                                lastTarget.nextFocusDownId = lastTarget.id
                            }
                        }
                    }
                }

                // closeFocused is true when h.f is 0, when h.i.l is 0, or when h.i.m equals "true"
                // ignoring case; a null h makes all three false.
                val bannerProperty = fragment.uiProperty
                val uiProperty = bannerProperty?.h
                fragment.closeFocused =
                    (uiProperty != null && uiProperty.f == 0) ||
                            (uiProperty != null && uiProperty.i.l == 0) ||
                            uiProperty?.i?.m.toBoolean()

                // These values are worked out again, independently of the block above, so they
                // also exist when hostActivity is null, in which case accessOutOfResources2 is
                // null.
                val description2 = bannerProperty?.e?.text
                val hasHref2 = description2 != null && description2.contains("href", false)
                val hostActivity = fragment.hostActivity
                val accessOutOfResources2 = if (hostActivity != null && fragment.accessHelper != null) {
                    fragment.accessHelper?.f(hostActivity)
                } else {
                    null
                }

                when {
                    // Nothing to scroll or follow, so the scroll view loses focusability and focus
                    // goes to the buttons; if closeFocused is true and the other conditions are
                    // false, neither branch runs and focusability is left as it was.
                    !fragment.closeFocused && !fragment.keyNavEnabled && !hasHref2 -> {
                        val message = "Banner content is not scrollable, setting focus to button layout " +
                                fragment.closeFocused
                        OTLogger.d("OTTVBanner", 3, message)
                        fragment.nestedScrollView.isFocusable = false
                        fragment.nestedScrollView.isFocusableInTouchMode = false
                    }
                    fragment.keyNavEnabled || hasHref2 || accessOutOfResources2 != null -> {
                        fragment.nestedScrollView.isFocusable = true
                        fragment.nestedScrollView.isFocusableInTouchMode = true
                        // focusViews are walked from last to first; null entries are skipped by
                        // the safe calls, and each view gets a BannerFocusListener in mode 3.
                        for (index in fragment.focusViews.size downTo 1) {
                            val view = fragment.focusViews[index - 1]
                            view?.isFocusable = true
                            view?.isFocusableInTouchMode = true
                            view?.onFocusChangeListener = BannerFocusListener(fragment, 3)
                        }
                    }
                }
            }
            1.toByte() -> {
                // The accessibility event follows the focus request so services are told about the
                // view that now has focus.
                fragment.firstVisibleView?.requestFocus()
                fragment.firstVisibleView?.sendAccessibilityEvent(8)
            }
            else -> {
                fragment.firstVisibleView?.requestFocus()
                fragment.firstVisibleView?.sendAccessibilityEvent(8)
            }
        }
    }
}
