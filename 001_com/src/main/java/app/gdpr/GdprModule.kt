/*
 * Shows a one-time consent notice over the activity and signals when that flow is finished.
 * loadAndShow checks a default shared-preference flag and finishes at once if it is set. Otherwise
 * it decodes the action list off the calling thread and adds a full-screen view with one button
 * per action plus an OK button. Action buttons open their URL in another app, while OK stores the
 * flag, finishes and removes the view. Finishing runs the callback at most once but calls
 * GdprErrorLog.notifyDismissed on every call.
 */
package app.gdpr

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.preference.PreferenceManager

import com.norsalix.green.generalcocossdk.BaseJsbModule
import com.norsalix.green.generalcocossdk.LayoutIds
import com.norsalix.green.generalcocossdk.ViewIds
import com.norsalix.green.generalcocossdk.jsb.nativecall.Gdpr
import com.safedk.android.utils.Logger

import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString

import log.GdprErrorLog

/**
 * Shows the GDPR notice unless it was shown before; [onDismiss] runs once the flow ends.
 */
class GdprModule(activity: Activity, private var onDismiss: Runnable?) :
    BaseJsbModule(activity), GdprHandle {

    /**
     * Ends the flow without storing the shown flag, so a later loadAndShow shows the notice again.
     */
    override fun cancel() {
        dismiss()
    }

    override fun onDestroy() {
        Gdpr.onDestroy()
    }

    /**
     * Clearing the callback after its first run means that a cancel followed by OK invokes
     * onDismiss only once.
     */
    private fun dismiss() {
        onDismiss?.run()
        onDismiss = null
        GdprErrorLog.notifyDismissed()
    }

    private fun createButton(text: String): View {
        val view = activity.getLayoutInflater().inflate(LayoutIds.gdprButton, null)
        view.findViewById<TextView>(ViewIds.gdprButtonText)!!.setText(text)
        return view
    }

    private fun showDialog(title: String?, body: String?, actions: List<ActionData>) {
        val view = activity.getLayoutInflater().inflate(LayoutIds.gdprDialog, null)
        view.findViewById<TextView>(ViewIds.gdprTitle)!!.text = title
        view.findViewById<TextView>(ViewIds.gdprBody)!!.text = body

        val buttonLayout = view.findViewById<LinearLayout>(ViewIds.gdprButtons)!!
        for (action in actions) {
            val button = createButton(action.title)
            // Each listener captures its own action, so each button opens only its own URL.
            button.setOnClickListener { openUrl(action, this, it) }
            buttonLayout.addView(button)
        }
        // OK is added last, so it follows every action button in the layout order.
        val okButton = createButton("OK")
        okButton.setOnClickListener { onOkClick(this, view, it) }
        buttonLayout.addView(okButton)

        // -1 is MATCH_PARENT for both dimensions, so the notice covers the whole content area on
        // top of the existing views.
        activity.addContentView(view, ViewGroup.LayoutParams(-1, -1))
    }

    private fun openUrl(action: ActionData, module: GdprModule, view: View?) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(action.url))
        // If no installed app handles the URL, the click does nothing, and any exception thrown
        // while starting the activity is also swallowed.
        if (intent.resolveActivity(module.activity.getPackageManager()) != null) {
            try {
                safedkStartActivity(module.activity, intent)
            } catch (ignored: Throwable) {
            }
        }
    }

    /**
     * The flag is stored before the callback runs, so code triggered by onDismiss already sees the
     * notice as shown.
     */
    private fun onOkClick(module: GdprModule, parent: View, view: View?) {
        module.markShown()
        module.dismiss()
        (parent.parent as ViewGroup).removeView(parent)
    }

    private fun markShown() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity).edit()
        prefs.putBoolean(GDPR_SHOWED, true)
        // apply updates the in-memory preferences at once and writes them to disk later, so the
        // next getBoolean returns true right away.
        prefs.apply()
    }

    /**
     * A null or malformed actionsJson yields an empty list, leaving only OK; for example,
     * [{"url":"x","title":"Privacy"}] gives a Privacy button followed by OK.
     */
    override suspend fun loadAndShow(title: String?, body: String?, actionsJson: String?) {
        val shared = PreferenceManager.getDefaultSharedPreferences(activity)
        if (shared.getBoolean(GDPR_SHOWED, false)) {
            dismiss()
        } else {
            val dispatcher = Dispatchers.Default
            val actions = actionsJson?.let {
                // Decoding runs on the Default dispatcher, and withContext resumes in the caller's
                // context before any view is touched.
                withContext(dispatcher) {
                    runCatching {
                        val json = BaseJsbModule.json
                        json.decodeFromString<List<ActionData>>(it)
                    }.getOrNull()
                }
            } ?: emptyList()

            // The activity may begin finishing while decoding is suspended; in that case the
            // dialog is skipped and the flow ends.
            if (activity.isFinishing) {
                dismiss()
            } else {
                showDialog(title, body, actions)
            }
        }
    }

    companion object {
        private const val GDPR_SHOWED = "gdpr_showed"

        // Logged wrapper around Activity.startActivity; a null intent is ignored.
        @JvmStatic
        fun safedkStartActivity(activity: Activity, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            activity.startActivity(intent)
        }
    }
}
