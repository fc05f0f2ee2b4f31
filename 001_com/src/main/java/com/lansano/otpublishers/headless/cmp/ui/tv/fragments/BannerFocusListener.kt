/*
 * Routes D-pad focus when the view this listener is attached to gains focus, and focusCase picks
 * one of four behaviours. Every case works on fragment g's own fields and views inside
 * with(fragment). The listener holds no state of its own; it changes only g's M flag and
 * firstFocusedDetailViewItem. Focus losses are ignored in every case.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.view.View
import android.widget.TextView

import com.lansano.otpublishers.headless.Internal.Log.OTLogger

/**
 * Moves focus between the parts of the TV banner; [focusCase] selects which view this listener serves.
 */
class BannerFocusListener(
    val fragment: BannerTvFragment,
    val focusCase: Byte
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, isFocused: Boolean) {
        with(fragment) {
            when (focusCase) {
                0.toByte() -> {
                    if (isFocused) {
                        OTLogger.d(
                            "OTBannerTVFragment",
                            3,
                            "Forwarding focus from Banner detail page.",
                        )
                        // Case 0 has no condition: once focus arrives it always calls a with J.
                        focusButton(focusedButtonIndex.toInt())
                    }
                }

                1.toByte() -> {
                    if (isFocused) {
                        OTLogger.d("OTBannerTVFragment", 3, "Forwarding focus to right side of banner view.")

                        if (bottomLayoutMode && hostActivity?.takeIf { accessHelper != null }
                                ?.let { accessHelper!!.f(it) } != null && isQrCodeLayoutVisible()
                        ) {
                            qrCodeLyt.requestFocus()
                        } else if (bottomLayoutMode && isCloseVisible()) {
                            (if (btnCloseText.visibility == View.VISIBLE) btnCloseText else if (bannerClose.visibility == View.VISIBLE) bannerClose else return).requestFocus()
                        } else {
                            focusButton(focusedButtonIndex.toInt())
                        }
                    }
                }

                2.toByte() -> {
                    if (isFocused) {
                        OTLogger.d("OTBannerTVFragment", 3, "Moving focus from outside the button view")

                        if (bottomLayoutMode) {
                            (
                                if (keyNavEnabled || uiProperty?.e?.text?.contains(
                                        "href",
                                    ) == true || (if (accessHelper != null) accessHelper!!.f(hostActivity!!) else null) != null
                                ) {
                                    when {
                                        // M acts as a one-shot flag. The first focus gain while it
                                        // is true resets it and jumps straight to
                                        // nestedScrollView; later gains take the posted path.
                                        managePrefFocused -> {
                                            managePrefFocused = false
                                            nestedScrollView
                                        }

                                        else -> {
                                            firstVisibleView.let {
                                                // The runnable is queued on nestedScrollView rather
                                                // than run now. The return skips the requestFocus
                                                // below because nothing is focused synchronously
                                                // here.
                                                nestedScrollView.post(
                                                    TvBannerFocusTask(
                                                        fragment,
                                                        2,
                                                    ),
                                                )
                                            }
                                            return
                                        }
                                    }
                                } else {
                                    // bannerClose is checked before btnCloseText here, the reverse
                                    // of case 1's order. With neither visible, focus is left
                                    // alone.
                                    when {
                                        bannerClose.visibility == View.VISIBLE -> bannerClose
                                        btnCloseText.visibility == View.VISIBLE -> btnCloseText
                                        else -> return
                                    }
                                }
                                ).requestFocus()
                        } else {
                            // Without I, the same M check applies, but the posted runnable is
                            // built with 1 instead of 2.
                            when {
                                managePrefFocused -> {
                                    managePrefFocused = false
                                    nestedScrollView.requestFocus()
                                }

                                else -> {
                                    firstVisibleView.let {
                                        nestedScrollView.post(
                                            TvBannerFocusTask(
                                                fragment,
                                                1,
                                            ),
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                else -> if (isFocused) {
                    // The default case only records the view that gained focus in
                    // firstFocusedDetailViewItem. The view must be a TextView or the cast throws
                    // ClassCastException.
                    firstVisibleView = view as TextView
                }
            }
        }
    }
}
