/*
 * Lists subgroups from a JSONArray as TV rows. Each row shows a name, either an always-active
 * label or an active/inactive status read from the SDK's local consent, and a show-more icon.
 * bindSubGroup sets the texts and colours through SubGroupColorUtils: a lighter shade of the
 * background when unfocused and the menu focus colours when focused. It then calls
 * setupFocusAndKeys, which sets focus ids, key handling and an accessibility click action. Both
 * the code-21 key branch and the accessibility click call navigateToSubGroups, which opens
 * ConsentDetailFragment for the row's JSON, fills it on first resume and forwards consent changes
 * to SubGroupListener.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.adapters

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogger
import com.lansano.otpublishers.headless.Internal.StringUtils
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.TVUtils
import com.lansano.otpublishers.headless.UI.Helper.UIHelper
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PCData
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.ConsentDetailFragment
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * context must be a FragmentActivity for navigateToSubGroups. Otherwise the cast throws, the error
 * is logged under LOG_TAG and false is returned.
 */
class SubGroupsAdapter(
    private val subGroups: JSONArray,
    private val context: Context,
    private val otPublishersHeadlessSDK: OTPublishersHeadlessSDK,
    private val actionListener: SubGroupListener,
    private val pcData: PCData,
    private val LOG_TAG: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class SubGroupViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.tv_grp_name)
        val alwaysActiveText: TextView = itemView.findViewById(R.id.always_active_textview)
        val statusText: TextView = itemView.findViewById(R.id.group_status_text)
        val showMoreIcon: ImageView = itemView.findViewById(R.id.group_show_more)
        val groupLayout: LinearLayout = itemView.findViewById(R.id.tv_grp_layout)

    }

    interface SubGroupListener {
        fun onConsentChanged(position: Int, isConsented: Boolean, isFromUser: Boolean)
        fun onBack()
        fun onItemClicked(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.ot_pc_subgroupitem_tv, parent, false)
        return SubGroupViewHolder(view)
    }

    override fun getItemCount(): Int = subGroups.length()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val subHolder = holder as SubGroupViewHolder
        bindSubGroup(subHolder, position)
    }

    /**
     * type, state and name are read via holder.adapterPosition, while the groupId for the consent
     * lookup is read via the position argument.
     */
    fun bindSubGroup(holder: SubGroupViewHolder, position: Int) {
        try {
            val type =
                subGroups.getJSONObject(holder.adapterPosition).optString("type")
            val dataGroupState =
                subGroups.getJSONObject(holder.adapterPosition).optInt("consentToggleStatus")
            // optInt gives 0 for a missing status, so only an explicit 2 or a missing, empty or
            // blank type shows the always-active label. Example:
            // {"type":"","consentToggleStatus":1} shows the label and hides the status text.
            if (dataGroupState == 2 || StringUtils.isNullOrEmpty(type) || StringUtils.isNullOrWhitespace(type)) {
                holder.alwaysActiveText.visibility = View.VISIBLE
                holder.alwaysActiveText.text =
                    pcData.purposeTreeUi?.alwaysActiveLabel?.text
                holder.statusText.visibility = View.GONE
            } else {
                holder.alwaysActiveText.visibility = View.GONE
                holder.statusText.visibility = View.VISIBLE
            }
            val json = subGroups.getJSONObject(holder.adapterPosition)
            UIHelper.applyText(
                context,
                holder.nameText,
                json.optString("groupName")
            )
            holder.showMoreIcon.visibility = View.VISIBLE
            // optString gives "" when groupId is absent, and that empty id is passed to the SDK.
            val subGroupConsentState = otPublishersHeadlessSDK.getPurposeConsentLocal(
                subGroups.getJSONObject(position)
                    .optString("groupId", "")
            )
            // Only a consent value of 1 shows activeText, and any other value shows inActiveText.
            // A null label throws NullPointerException through !!, which the JSONException catch
            // does not handle.
            holder.statusText.text =
                (if (subGroupConsentState == 1)
                    pcData.purposeTreeUi?.activeText
                else
                    pcData.purposeTreeUi?.inActiveText)!!
            val backgroundColor = pcData.consentUIProperty.backgroundColor!!
            // Computed once per bind and reused by the focus-loss branch, so the unfocused colours
            // match the initial ones.
            val lighterColor = TVUtils().getLighterColor(backgroundColor)
            SubGroupColorUtils.applyColors(
                holder,
                pcData.consentUIProperty.buttonProperty.textColor!!,
                lighterColor
            )
            holder.itemView.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    // Color strings go through Color.parseColor in applyColors, so a malformed
                    // value throws IllegalArgumentException out of the listener.
                    SubGroupColorUtils.applyColors(
                        holder,
                        pcData.consentUIProperty.menuProperty.focusTextColor!!,
                        pcData.consentUIProperty.menuProperty.focusColor!!
                    )

                } else {
                    SubGroupColorUtils.applyColors(
                        holder,
                        pcData.consentUIProperty.buttonProperty.textColor!!,
                        lighterColor
                    )
                }
            }
        } catch (e: JSONException) {
            // The catch covers only JSON errors. setupFocusAndKeys is outside the try, so keys and
            // focus are still wired after a failed bind.
            ErrorLogger.logError(e, StringBuilder("Error while rendering subgroup "), LOG_TAG, 6)
        }
        setupFocusAndKeys(holder)
    }

    fun setupFocusAndKeys(holder: SubGroupViewHolder) {
        val accessibilityManager =
            (context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager).takeIf { it.isEnabled }
        if (accessibilityManager != null) {
            // Same test as in GroupsAdapter: accessibility is on, and the device is not television
            // mode with the manufacturer in the check.
            if ((context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType != Configuration.UI_MODE_TYPE_TELEVISION || !Build.MANUFACTURER.equals(
                    "Amazon",
                    ignoreCase = true
                )
            ) {
                holder.itemView.nextFocusRightId = R.id.ot_pc_purpose_layout
                holder.itemView.nextFocusLeftId = R.id.ot_pc_subgroup_back_arrow
                // The last row targets itself for down and forward focus, so focus stays in the
                // list. Other rows reset only the down target to NO_ID for recycled holders, and
                // the forward target is not reset.
                if (holder.adapterPosition == subGroups.length() - 1) {
                    holder.itemView.nextFocusDownId = holder.itemView.id
                    holder.itemView.nextFocusForwardId = holder.itemView.id

                } else {
                    holder.itemView.nextFocusDownId = View.NO_ID
                }
            }

        }
        // Direction codes as returned by TVUtils.getKeyDirection
        holder.itemView.setOnKeyListener { view: View, keyCode: Int, event: KeyEvent ->
            when {
                // Branches are tried in order, so on the last row code 26 is consumed here before
                // any later test.
                TVUtils().getKeyDirection(keyCode, event) == 26 &&
                        holder.adapterPosition == subGroups.length().minus(1) -> {
                    holder.itemView.requestFocus()
                    true
                }

                TVUtils().getKeyDirection(keyCode, event) == 22 -> {
                    // Consumes the key after calling onItemClicked with the value 22.
                    actionListener.onItemClicked(22)
                    true
                }

                // The code-21 branch opens the details only in the complement of the condition
                // under which focus ids were set above. Where nextFocusLeftId is set, the branch
                // is skipped, the key returns false and default focus navigation applies. The
                // result of navigateToSubGroups becomes the listener's return value.
                TVUtils().getKeyDirection(
                    keyCode,
                    event
                ) == 21 && ((context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager).takeIf { it.isEnabled } == null
                        || ((context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
                        && Build.MANUFACTURER.equals("Amazon", ignoreCase = true))) -> {
                    navigateToSubGroups(holder)
                }

                TVUtils().getKeyDirection(keyCode, event) == 24 ||
                        TVUtils().getKeyDirection(keyCode, event) == 23 -> {
                    // Returns false after onBack, so default handling of codes 24 and 23 still
                    // runs.
                    actionListener.onBack()
                    false
                }

                else -> false
            }
        }

        // Enable accessibility action
        holder.itemView.setAccessibilityDelegate(object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(
                host: View,
                info: AccessibilityNodeInfo
            ) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
            }

            override fun performAccessibilityAction(
                host: View,
                action: Int,
                args: Bundle?
            ): Boolean {
                if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                    navigateToSubGroups(holder)
                    return true
                }
                return super.performAccessibilityAction(host, action, args)
            }
        })
    }

    fun navigateToSubGroups(holder: SubGroupViewHolder): Boolean {
        try {
            val existingFragment =
                (context as FragmentActivity).supportFragmentManager.findFragmentByTag(
                    "OT_PC_DETAILS"
                )
            // The check looks up the tag "OT_PC_DETAILS", the same tag the dialog is shown
            // under, so an open detail dialog is not opened a second time.
            if (existingFragment == null || !existingFragment.isAdded) {
                val detailsFragment = ConsentDetailFragment()
                detailsFragment.pcData = pcData
                detailsFragment.isSubGroupDetail = true
                detailsFragment.groupDetails =
                    subGroups.getJSONObject(holder.adapterPosition)
                detailsFragment.otPublishersHeadlessSDK = otPublishersHeadlessSDK
                // show only commits a transaction, so the dialog's views are not ready on return.
                // That is why applyDetails waits for ON_RESUME in the observer below.
                detailsFragment.show(
                    context.supportFragmentManager, "OT_PC_DETAILS"
                )
                val detailFragment = detailsFragment
                detailsFragment.lifecycle.addObserver(object : LifecycleEventObserver {
                    override fun onStateChanged(
                        source: LifecycleOwner,
                        event: Lifecycle.Event
                    ) {
                        if (event == Lifecycle.Event.ON_RESUME) {
                            detailFragment.applyDetails()
                            // The observer removes itself after the first resume, so later resumes
                            // do not apply the details again.
                            detailFragment.lifecycle.removeObserver(this)
                        }
                    }
                })
                val detailFragmentListener = object : ConsentDetailFragment.ActionListener {

                    // onDismiss does nothing, while consent changes are forwarded unchanged to the
                    // adapter's listener.
                    override fun onDismiss() {
                    }

                    override fun onConsentChanged(
                        position: Int,
                        isConsented: Boolean,
                        isFromUser: Boolean
                    ) {
                        actionListener.onConsentChanged(position, isConsented, isFromUser)
                    }
                }
                detailsFragment.actionListener = detailFragmentListener
            }
            // Also returns true when the dialog is already added, so the key counts as handled.
            // false is returned only after a caught exception.
            return true
        } catch (e: Exception) {
            ErrorLogHelper.logError(e, StringBuilder("Error in navigating to subgroups : "), LOG_TAG, 6)
        }
        return false
    }

    object SubGroupColorUtils {
        /**
         * Every colour is parsed again on each call. The icon tint changes the drawable returned
         * by showMoreIcon.drawable.
         */
        fun applyColors(
            holder: SubGroupViewHolder,
            textColorHex: String,
            backgroundColorHex: String
        ) {
            holder.groupLayout.setBackgroundColor(Color.parseColor(backgroundColorHex))
            holder.nameText.setTextColor(Color.parseColor(textColorHex))
            holder.statusText.setTextColor(Color.parseColor(textColorHex))
            holder.alwaysActiveText.setTextColor(Color.parseColor(textColorHex))
            holder.showMoreIcon.drawable.setTint(Color.parseColor(textColorHex))
        }

    }

}
