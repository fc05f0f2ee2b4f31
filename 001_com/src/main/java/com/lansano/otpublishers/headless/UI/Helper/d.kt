package com.lansano.otpublishers.headless.UI.Helper

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Shows a consent screen when its activity next resumes, then stops watching: the UCP sheet that
 * CmpUtils.showUiOnForeground hands in (variant 1), or a screen whose show came while the
 * activity's state was saved (the age gate, variant 0). The screen's tag is its FRAGMENT_TAG
 * argument, the UCP sheet's "OT_UC_PURPOSES" without one.
 */
class d(private val activity: FragmentActivity, private val fragment: DialogFragment, private val variant: Byte) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event != Lifecycle.Event.ON_RESUME) return
        activity.lifecycle.removeObserver(this)
        if (!fragment.isAdded) {
            fragment.show(activity.supportFragmentManager, fragment.arguments?.getString("FRAGMENT_TAG") ?: "OT_UC_PURPOSES")
        }
    }
}
