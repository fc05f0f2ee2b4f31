/*
 * Reacts only to ON_RESUME, with resumeCase choosing what to do to the detail fragments or buttons
 * held by fragment g0. Every other lifecycle event is ignored. The chosen action repeats on each
 * resume while the observer stays registered.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Runs an action of the vendor list screen on ON_RESUME; [resumeCase] selects the action.
 */
class ResumeLifecycleObserver(
    val fragment: g0,
    val resumeCase: Byte,
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        with(fragment) {
            when (resumeCase) {
                0.toByte() -> {
                    if (event == Lifecycle.Event.ON_RESUME) {
                        // Case 0 only calls a() on googleVendorDetailTVFragment.
                        googleVendorDetailTVFragment.a()
                    }
                }

                1.toByte() -> {
                    if (event == Lifecycle.Event.ON_RESUME) {
                        // After k() runs, the first candidate wins: a visible consentCard, then a
                        // visible legIntCard, then a policy link whose text a.p does not reject.
                        // If none qualifies, the with block returns and nothing happens.
                        val view = vendorDetailTVFragment.run {
                            k()

                            consentCard.takeIf { it.visibility == View.VISIBLE }
                                ?: legIntCard.takeIf { it.visibility == View.VISIBLE }
                                ?: tvPolicyUrl.takeIf {
                                    !com.lansano.otpublishers.headless.Internal.a.p(it.text.toString())
                                }
                                ?: tvPolicyLiUrl.takeIf {
                                    !com.lansano.otpublishers.headless.Internal.a.p(it.text.toString())
                                }
                        } ?: return@with
                        // The chosen view is marked important for accessibility. A runnable built
                        // from it is then posted to run on the view after 1000 ms.
                        view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                        view.postDelayed(com.lansano.otpublishers.headless.UI.TVUI.fragments.r(view, 4), 1000L)
                    }
                }

                2.toByte() -> {
                    if (event == Lifecycle.Event.ON_RESUME) {
                        // This is the same selection as case 1, limited to consentCard and
                        // tvPolicyUrl, with no k() call. The delayed runnable is built with 5.
                        val view = googleVendorDetailTVFragment.run {
                            consentCard.takeIf { it.visibility == View.VISIBLE }
                                ?: tvPolicyUrl.takeIf {
                                    !com.lansano.otpublishers.headless.Internal.a.p(it.text.toString())
                                }
                        } ?: return@with
                        view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                        view.postDelayed(com.lansano.otpublishers.headless.UI.TVUI.fragments.r(view, 5), 1000L)
                    }
                }

                3.toByte() -> {
                    if (event == Lifecycle.Event.ON_RESUME) {
                        // Clears focus from all three list buttons, so none of them keeps focus
                        // after a resume.
                        btnVlReject.clearFocus()
                        btnVlAccept.clearFocus()
                        btnVlConfirm.clearFocus()
                    }
                }

                else -> if (event == Lifecycle.Event.ON_RESUME) {
                    // Any other resumeCase calls m() on vendorDetailTVFragment.
                    vendorDetailTVFragment.m()
                }
            }
        }
    }
}
