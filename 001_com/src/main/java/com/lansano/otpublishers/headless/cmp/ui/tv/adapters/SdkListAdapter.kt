/*
 * Builds and shows the TV SDK list. filteredItems gathers the firstPartyCookies entries of the
 * chosen purposes, or of all purposes from TvPurposeDataHolder when selectedMap is null or empty.
 * It keeps the entries whose name starts in an alphabetBracket range, merges repeats by sdkId and
 * sorts by name. Its result becomes the rows, which stay empty until it runs. Focus on a row
 * restyles it from menuProperty and passes the SDK and its position to the listener.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.LayoutIds
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvPurposeDataHolder
import com.lansano.otpublishers.headless.UI.UIProperty.ConsentUIProperty
import com.lansano.otpublishers.headless.cmp.ui.ColorParser
import org.json.JSONObject
import java.util.Locale

/**
 * The TV SDK list: the SDKs of the chosen purposes (of all purposes when none is chosen), in the
 * chosen letter ranges; focusing a row shows the SDK in the detail pane.
 */
class SdkListAdapter(
    private val context: Context,
    private val listener: Listener,
    purposes: ArrayList<Any>?,
    private val pcProperty: ConsentUIProperty,
) : RecyclerView.Adapter<IabVendorListAdapter.VendorViewHolder>() {
    /**
     * Callbacks to the hosting screen, used when a row gains focus and when the first row passes
     * focus back to the filter.
     */
    interface Listener {
        fun onSdkItemSelected(sdkObj: JSONObject?, position: Int)
        fun onAlphabetReset()
        fun requestFilterFocus()
    }

    /** The purposes chosen in the filter. */
    var selectedMap: ArrayList<Any>? = purposes
    var alphabetBracket: ArrayList<String> = ArrayList()
    /** The row that takes focus when it is shown. */
    var scrollPosition = 0
    private var items = ArrayList<JSONObject>()

    /** Rebuilds the rows and returns them. */
    fun filteredItems(): ArrayList<JSONObject> {
        // Entries of the chosen list that are not JSONObjects are skipped below. A chosen list
        // with no objects therefore yields no rows rather than falling back to all purposes.
        val purposes = selectedMap?.takeIf { it.isNotEmpty() } ?: TvPurposeDataHolder.getInstance().getPurposes(context)
        // Same bracket rule as in the Google vendor list: the first and last characters bound a
        // lowercase inclusive range, so "G-L" gives 'g'..'l'.
        val ranges = alphabetBracket.map { it.first().lowercaseChar()..it.last().lowercaseChar() }
        // Keyed by sdkId, so an SDK listed under several purposes appears once; the later
        // purpose's object replaces the earlier one.
        val sdks = LinkedHashMap<String, JSONObject>()
        purposes.filterIsInstance<JSONObject>().forEach { purpose ->
            val cookies = purpose.optJSONArray("firstPartyCookies") ?: return@forEach
            for (i in 0 until cookies.length()) {
                val sdk = cookies.optJSONObject(i) ?: continue
                val first = sdk.optString("name").lowercase(Locale.ROOT).firstOrNull()
                // With no ranges, every SDK is kept; with ranges, an empty name matches none of
                // them.
                if (ranges.isEmpty() || ranges.any { first != null && first in it }) sdks[sdk.optString("sdkId")] = sdk
            }
        }
        // Sorted by lowercased name, so "beta" comes before "Gamma" whatever the order of the
        // purposes.
        items = ArrayList(sdks.values.sortedBy { it.optString("name").lowercase(Locale.ROOT) })
        return items
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        IabVendorListAdapter.VendorViewHolder(LayoutInflater.from(parent.context).inflate(LayoutIds.list_item_tv_wcag, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: IabVendorListAdapter.VendorViewHolder, position: Int) {
        val item = items[position]
        holder.nameText.text = item.optString("name")
        style(holder, false)
        holder.itemView.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            style(holder, hasFocus)
            // Reports the position at the time of focus. Placeholder rows marked IS_EMPTY_OBJECT
            // only change colour.
            if (hasFocus && !item.has("IS_EMPTY_OBJECT")) listener.onSdkItemSelected(item, holder.adapterPosition)
        }
        // Only mapped code 25 on the first row is consumed; every other key keeps its default
        // handling.
        holder.itemView.setOnKeyListener { _, keyCode, event ->
            if (holder.adapterPosition == 0 && ButtonUIHelper.mapKeyCode(keyCode, event) == 25) {
                listener.requestFilterFocus()
                true
            } else false
        }
    }

    override fun onViewAttachedToWindow(holder: IabVendorListAdapter.VendorViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The row at scrollPosition requests focus each time it is attached, so scrollPosition
        // needs to be set before the rows reattach.
        if (holder.adapterPosition == scrollPosition) holder.itemView.requestFocus()
    }

    private fun style(holder: IabVendorListAdapter.VendorViewHolder, focused: Boolean) {
        // Colours come from menuProperty, which is read without a null check. White and
        // transparent are the defaults passed to ColorParser.
        val colors = pcProperty.menuProperty
        holder.nameText.setTextColor(ColorParser.parseColorOrDefault(Color.WHITE, if (focused) colors.selectedTextColor else colors.textColor))
        holder.groupLayout.setBackgroundColor(ColorParser.parseColorOrDefault(Color.TRANSPARENT, if (focused) colors.selectedBgColor else colors.bgColor))
    }
}
