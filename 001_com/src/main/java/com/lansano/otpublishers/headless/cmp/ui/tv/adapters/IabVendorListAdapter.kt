/*
 * Backs a TV RecyclerView of IAB vendors. The constructor fetches the vendor object, filtered by
 * purpose when asked, and registers it with OTVendorUtils under "iab". buildVendorList re-fetches
 * and re-registers it, reads it back, applies the alphabet filters and sorts by name into
 * vendorObjects; getItemCount and binding read that list, so it stays empty until buildVendorList
 * runs. Binding applies uiProperty colours and wires focus and key listeners that report to
 * IabVendorListListener. focusedPosition remembers the focused or activated row and refocuses it
 * when its view reattaches.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.adapters

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper2
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogger
import com.lansano.otpublishers.headless.Internal.JsonUtils
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.LayoutIds
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.uiutils.OTVendorUtils
import com.lansano.otpublishers.headless.ResourceIds
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.UI.TVUI.adapter.AccessibilityServiceHelper
import com.lansano.otpublishers.headless.UI.TVUI.adapter.SystemServiceHelper
import com.lansano.otpublishers.headless.UI.UIProperty.ConsentUIProperty
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

class IabVendorListAdapter(
    vendorUtils: OTVendorUtils?,
    mListener: IabVendorListListener,
    otPublishersHeadlessSDK: OTPublishersHeadlessSDK,
    filterByPurpose: Boolean,
    purposeVendors: Map<out Any?, Any?>?,
    context: FragmentActivity,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * When null, or when a colour string is null or empty, rows keep the layout's own colours.
     */
    var uiProperty: ConsentUIProperty? = null
    var vendorUtils: OTVendorUtils? = null
    /**
     * Holds the codes "A_F", "G_L", "M_R" and "S_Z"; null or empty means no filter, and
     * buildVendorList turns null into an empty list.
     */
    var alphabetFilters: ArrayList<String>? = null
    /**
     * Updated on focus and on the key with code 22; onViewAttachedToWindow refocuses this row.
     */
    var focusedPosition = 0
    /**
     * Replaced as a whole by buildVendorList; the adapter's item count is its size.
     */
    var vendorObjects: ArrayList<JSONObject>
    /**
     * The vendor map read back from vendorUtils, keyed by vendor id; rows get their name only
     * while this is non-null and has names.
     */
    var vendorListObject: JSONObject? = null
    val listener: IabVendorListListener
    val sdk: OTPublishersHeadlessSDK
    var filterByPurpose: Boolean = false
    var purposeVendors: Map<out Any?, Any?>? = null
    val context: Context

    init {
        this.vendorUtils = vendorUtils
        this.listener = mListener
        this.sdk = otPublishersHeadlessSDK
        this.filterByPurpose = filterByPurpose
        // The empty HashMap is overwritten two lines later by the constructor argument, which may
        // be null.
        this.purposeVendors = HashMap()
        this.vendorObjects = ArrayList()

        this.purposeVendors = purposeVendors
        this.context = context
        this.vendorUtils?.refreshList("iab")
        val vendorListObject = getVendorsObject()
        this.vendorUtils?.setVendorsListObject(
            "iab",
            vendorListObject,
            false,
        )
    }

    /**
     * Each branch returns a JSONObject, never null. With filterByPurpose on and purposeVendors
     * null, the result is empty, so no vendors are listed.
     */
    fun getVendorsObject(): JSONObject {
        return if (this.filterByPurpose) {
            var vendorsObject: JSONObject? = null
            if (this.purposeVendors != null) {
                // Filter vendor list by purposes
                vendorsObject = vendorUtils?.getVendorsByPurpose(
                    this.purposeVendors!!,
                    this.sdk.getVendorListUI("iab"),
                )
            }
            if (vendorsObject == null) {
                vendorsObject = JSONObject()
            }
            OTLogger.log("TVVendorlist", 3, "Total vendors count with filtered purpose : ${vendorsObject.length()}")
            vendorsObject
        } else {
            val vendorsObject = this.sdk.getVendorListUI("iab") ?: JSONObject()
            OTLogger.log("TVVendorlist", 3, "Total IAB vendors count without filter : ${vendorsObject.length()}")
            vendorsObject
        }
    }

    fun bindVendorHolder(holder: VendorViewHolder) {
        // The position is captured at bind time and closed over by the focus listener, so that
        // callback reports the bind-time index.
        val position = holder.adapterPosition
        OTLogger.log("TVVendorlist", 2, "filtered vendors count ${vendorObjects.size}")
        var selectedVendorId = ""

        vendorListObject?.names()?.let {
            try {
                // The row is marked non-recyclable once vendor data exists, so its view stays tied
                // to this holder.
                holder.setIsRecyclable(false)
                // A vendor without "name" throws JSONException, which is logged; the row text is
                // left unset while selectedVendorId already holds the id.
                val selectedVendor = vendorObjects[position]
                val vendorId = selectedVendor.optString("id")
                selectedVendorId = vendorId
                holder.nameText.text = selectedVendor.getString("name")
            } catch (e: JSONException) {
                ErrorLogHelper2.log(
                    e,
                    StringBuilder("exception thrown when rendering vendors, err : "),
                    "OneTrust",
                    6,
                )
            }
        }

        // Applies the unfocused colours; Color.parseColor throws IllegalArgumentException for a
        // string it cannot parse.
        with(uiProperty?.listItemProperty) {
            if (this != null) {
                if (textColor?.isNotEmpty() == true) {
                    holder.nameText.setTextColor(Color.parseColor(textColor))
                }
                if (bgColor?.isNotEmpty() == true) {
                    holder.groupLayout.setBackgroundColor(Color.parseColor(bgColor))
                }
            }
        }

        val accessibilityManager = AccessibilityServiceHelper.getService(
            context,
            "context",
            context,
            "context",
            "accessibility",
        ) as AccessibilityManager
        // Non-null only when the accessibility manager reports itself enabled.
        val talkBackEnabled = if (accessibilityManager.isEnabled) accessibilityManager else null
        // Only looked up when accessibility is enabled
        val amazonFireStick = {
            (
                SystemServiceHelper.getService(
                    context, "context", "uimode", "null cannot be cast to non-null type android.app.UiModeManager",
                ) as UiModeManager
                ).currentModeType == Configuration.UI_MODE_TYPE_TELEVISION &&
                Build.MANUFACTURER.equals("Amazon", ignoreCase = true)
        }

        // This runs with accessibility on and outside an Amazon TV device. Right moves focus to
        // right_focus_view, the first row's up goes to top_focus_view, and the last row's down and
        // forward point to itself. With 5 rows, row 4 keeps focus on down.
        if (talkBackEnabled != null && !amazonFireStick()) {
            holder.itemView.nextFocusRightId = ResourceIds.right_focus_view

            if (holder.adapterPosition == vendorObjects.size - 1) {
                holder.itemView.nextFocusDownId = holder.itemView.id
                holder.itemView.nextFocusForwardId = holder.itemView.id
            }
            if (holder.adapterPosition == 0) {
                holder.itemView.nextFocusUpId = ResourceIds.top_focus_view
            }
        }

        // On focus, the listener gets the row index and the vendor id captured above.
        holder.itemView.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            onVendorFocusChange(selectedVendorId, position, holder, hasFocus)
        }

        holder.itemView.setOnKeyListener { _, keyCode, event ->
            onVendorKey(holder, keyCode, event)
        }
    }

    private fun onVendorFocusChange(
        selectedVendorId: String,
        position: Int,
        holder: VendorViewHolder,
        hasFocus: Boolean,
    ) {
        // Focused rows switch to the selected colours and unfocused rows revert to the normal
        // ones; focusedPosition only takes valid positions that differ from the current one.
        if (hasFocus) {
            listener.onItemFocus(position, selectedVendorId)
            with(uiProperty?.listItemProperty) {
                if (this != null) {
                    if (selectedTextColor?.isNotEmpty() == true) {
                        holder.nameText.setTextColor(Color.parseColor(selectedTextColor))
                    }

                    if (selectedBgColor?.isNotEmpty() == true) {
                        holder.groupLayout.setBackgroundColor(Color.parseColor(selectedBgColor))
                    }
                }
            }
            if (holder.adapterPosition != RecyclerView.NO_POSITION && holder.adapterPosition != focusedPosition) {
                focusedPosition = holder.adapterPosition
            }
        } else {
            with(uiProperty?.listItemProperty) {
                if (this != null) {
                    if (textColor?.isNotEmpty() == true) {
                        holder.nameText.setTextColor(Color.parseColor(textColor))
                    }

                    if (bgColor?.isNotEmpty() == true) {
                        holder.groupLayout.setBackgroundColor(Color.parseColor(bgColor))
                    }
                }
            }
        }
    }

    private fun onVendorKey(
        holder: VendorViewHolder,
        keyCode: Int,
        keyEvent: KeyEvent,
    ): Boolean {
        // The helper maps the key event to its own action codes
        return if (ButtonUIHelper.resolveKey(keyCode, keyEvent) == 22) {
            // Recording the row here lets it regain focus when its view reattaches.
            focusedPosition = holder.adapterPosition
            listener.onRightKey()
            with(uiProperty?.listItemProperty) {
                if (this != null) {
                    if (activeTextColor?.isNotEmpty() == true) {
                        holder.nameText.setTextColor(Color.parseColor(activeTextColor))
                    }

                    if (activeBgColor?.isNotEmpty() == true) {
                        holder.groupLayout.setBackgroundColor(Color.parseColor(activeBgColor))
                    }
                }
            }
            true
        } else if (holder.adapterPosition == 0 && ButtonUIHelper.resolveKey(keyCode, keyEvent) == 25) {
            listener.onLeftKey()
            true
        } else if (ButtonUIHelper.resolveKey(keyCode, keyEvent) == 23) {
            listener.onItemClick()
            true
        } else if (holder.adapterPosition == vendorObjects.size - 1 && ButtonUIHelper.resolveKey(keyCode, keyEvent) == 26) {
            holder.itemView.requestFocus()
            true
        } else {
            false
        }
    }

    /**
     * The letter ranges do not overlap, so a vendor is added at most once. For example, "Beta Ads"
     * lowercases to "beta ads" and is added only if "A_F" is active. A name starting with a digit
     * or symbol never matches, and a missing name throws JSONException to the caller.
     */
    fun addIfMatchesFilter(
        vendorObjects: ArrayList<JSONObject>,
        vendorObj: JSONObject,
    ) {
        val vendorName = vendorObj.getString("name").lowercase(Locale.ROOT)

        if (alphabetFilters?.contains("A_F") == true) {
            if (vendorName.matches(Regex("(a|b|c|d|e|f).*"))) {
                vendorObjects.add(vendorObj)
            }
        }

        if (alphabetFilters?.contains("G_L") == true) {
            if (vendorName.matches(Regex("(g|h|i|j|k|l).*"))) {
                vendorObjects.add(vendorObj)
            }
        }

        if (alphabetFilters?.contains("M_R") == true) {
            if (vendorName.matches(Regex("(m|n|o|p|q|r).*"))) {
                vendorObjects.add(vendorObj)
            }
        }

        if (alphabetFilters?.contains("S_Z") == true) {
            if (vendorName.matches(Regex("(s|t|u|v|w|x|y|z).*"))) {
                vendorObjects.add(vendorObj)
            }
        }
    }

    fun buildVendorList(): ArrayList<JSONObject> {
        val vendorListObject = getVendorsObject()

        // Re-registering before reading back means vendorListObject reflects whatever vendorUtils
        // holds for "iab" after this update.
        if (vendorUtils != null) {
            vendorUtils!!.setVendorsListObject(
                "iab",
                vendorListObject,
                false,
            )
        }
        this.vendorListObject = JSONObject()
        this.vendorListObject = vendorUtils?.getVendorsListObject("iab")

        vendorObjects = ArrayList()

        // A null filter list is treated as no filter, the same as an empty one.
        if (alphabetFilters == null) {
            alphabetFilters = ArrayList()
        }

        // A missing or empty vendor map is logged and returns the empty list just created.
        if (JsonUtils.isNullOrEmpty(this.vendorListObject)) {
            OTLogger.log(
                "TVVendorlist",
                6,
                "setVendorListObject: Empty data found for Vendors",
            )
            return vendorObjects
        }

        val vendorIds = this.vendorListObject?.names()
        if (vendorIds == null) {
            OTLogger.log(
                "TVVendorlist",
                6,
                "setVendorListObject: Vendor data is empty",
            )
            return vendorObjects
        }

        var vendorObj: JSONObject?

        for (i in 0 until (this.vendorListObject?.length() ?: 0)) {
            try {
                vendorObj = this.vendorListObject?.getJSONObject(vendorIds[i].toString())
                // With no filters, every vendor is added.
                if (alphabetFilters?.isEmpty() == true) {
                    if (vendorObj != null) {
                        vendorObjects.add(vendorObj)
                    }
                } else {
                    if (vendorObj != null) {
                        addIfMatchesFilter(vendorObjects, vendorObj)
                    }
                }
            } catch (e: JSONException) {
                ErrorLogger.log(
                    "error while constructing VL json object lists,err : ",
                    e,
                    "TVVendorlist",
                    6,
                )
            }
        }
        // Sorts by lowercased name; Collections.sort is stable, so equal names keep their map
        // order.
        Collections.sort(
            vendorObjects,
            VendorNameComparator(),
        )

        return vendorObjects
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(
            LayoutIds.list_item_tv_wcag,
            parent,
            false,
        )
        return VendorViewHolder(view)
    }

    /**
     * A remembered row regains focus whenever its view is attached again, for example after
     * scrolling back to it.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder.adapterPosition == focusedPosition) {
            holder.itemView.requestFocus()
        }
    }

    override fun getItemCount(): Int {
        return vendorObjects.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        bindVendorHolder(holder as VendorViewHolder)
    }

    class VendorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(ResourceIds.tv_grp_name)
        val groupLayout: LinearLayout = itemView.findViewById(ResourceIds.tv_grp_layout)
    }

    /**
     * A null object or missing name compares as the empty string, so such entries sort first.
     * Names compare lowercased with Locale.ROOT.
     */
    class VendorNameComparator : Comparator<JSONObject> {
        override fun compare(o1: JSONObject?, o2: JSONObject?): Int {
            var leftName = ""
            var rightName = ""
            try {
                leftName = (o1?.getString("name") ?: "").lowercase(Locale.ROOT)
            } catch (e: JSONException) {
                ErrorLogger.log(
                    "error while sorting VL json object lists,err : ",
                    e,
                    "TVVendorlist",
                    6,
                )
            }
            try {
                rightName = (o2?.getString("name") ?: "").lowercase(Locale.ROOT)
            } catch (e: JSONException) {
                ErrorLogger.log(
                    "error while sorting VL json object lists,err : ",
                    e,
                    "TVVendorlist",
                    6,
                )
            }

            return leftName.compareTo(rightName)
        }
    }

    /**
     * Callbacks the adapter fires from row focus and key handling; positions are adapter indexes
     * and ids are vendor ids.
     */
    interface IabVendorListListener {
        fun onLeftKey()

        fun onItemFocus(
            position: Int,
            id: String,
        )

        fun onItemClick()

        fun onRightKey()
    }
}
