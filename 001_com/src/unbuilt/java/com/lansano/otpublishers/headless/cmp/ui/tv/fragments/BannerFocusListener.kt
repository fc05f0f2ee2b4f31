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
    val fragment: g,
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
                        a(J)
                    }
                }

                1.toByte() -> {
                    if (isFocused) {
                        OTLogger.d("OTBannerTVFragment", 3, "Forwarding focus to right side of banner view.")

                        if (I && C?.takeIf { L != null }
                                ?.let { com.lansano.otpublishers.headless.Internal.Helper.g.f(it) } != null && n()
                        ) {
                            qrCodeLyt.requestFocus()
                        } else if (I && m()) {
                            (if (btnCloseText.visibility == View.VISIBLE) btnCloseText else if (bannerClose.visibility == View.VISIBLE) bannerClose else return).requestFocus()
                        } else {
                            a(J)
                        }
                    }
                }

                2.toByte() -> {
                    if (isFocused) {
                        OTLogger.d("OTBannerTVFragment", 3, "Moving focus from outside the button view")

                        if (I) {
                            (
                                if (H || (N?.e?.g as String?)?.contains(
                                        "href",
                                    ) == true || (if (L != null) com.lansano.otpublishers.headless.Internal.Helper.g.f(C!!) else null) != null
                                ) {
                                    when {
                                        // M acts as a one-shot flag. The first focus gain while it
                                        // is true resets it and jumps straight to
                                        // nestedScrollView; later gains take the posted path.
                                        M -> {
                                            M = false
                                            nestedScrollView
                                        }

                                        else -> {
                                            firstFocusedDetailViewItem.let {
                                                // The runnable is queued on nestedScrollView rather
                                                // than run now. The return skips the requestFocus
                                                // below because nothing is focused synchronously
                                                // here.
                                                nestedScrollView.post(
                                                    com.lansano.otpublishers.headless.cmp.ui.tv.fragments.a(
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
                                M -> {
                                    M = false
                                    nestedScrollView.requestFocus()
                                }

                                else -> {
                                    firstFocusedDetailViewItem.let {
                                        nestedScrollView.post(
                                            com.lansano.otpublishers.headless.cmp.ui.tv.fragments.a(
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
                    firstFocusedDetailViewItem = view as TextView
                }
            }
        }
    }
}
