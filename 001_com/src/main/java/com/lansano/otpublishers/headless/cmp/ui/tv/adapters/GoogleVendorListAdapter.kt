/*
 * Shows the SDK's Google vendors as focusable TV rows, which stay empty until refreshVendorList
 * runs. That method reloads the vendor data into otVendorUtils and keeps the vendors whose name
 * starts in one of the alphabetBracket ranges. It then sorts them and stores them as the rows.
 * Focus changes restyle a row from pcUIProperty and report it to the listener, and the key
 * listener turns mapped key codes into listener calls. focusedPosition lets a reattached row take
 * focus back.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.LayoutIds
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.uiutils.OTVendorUtils
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.UI.UIProperty.ConsentUIProperty
import com.lansano.otpublishers.headless.cmp.ui.ColorParser
import org.json.JSONObject
import java.util.Locale

/** The TV list of Google vendors, in the chosen letter ranges; rows and keys as in the IAB list. */
class GoogleVendorListAdapter(
    var otVendorUtils: OTVendorUtils?,
    private val listener: GoogleVendorListListener,
    private val sdk: OTPublishersHeadlessSDK,
    private val context: Context,
) : RecyclerView.Adapter<IabVendorListAdapter.VendorViewHolder>() {
    interface GoogleVendorListListener : IabVendorListAdapter.IabVendorListListener

    var pcUIProperty: ConsentUIProperty? = null
    var alphabetBracket: ArrayList<String> = ArrayList()
    var focusedPosition = 0
    private var vendors = ArrayList<JSONObject>()

    /** Rebuilds the rows from the SDK's Google vendors and returns them. */
    fun refreshVendorList(): ArrayList<JSONObject> {
        // Reloads the "google" list from the SDK each time, falling back to an empty object when
        // the SDK returns null. With otVendorUtils null, nothing is stored and the list read below
        // is empty.
        otVendorUtils?.setVendorsListObject("google", sdk.getVendorListUI("google") ?: JSONObject(), false)
        val all = otVendorUtils?.getVendorsListObject("google") ?: JSONObject()
        // Each entry's first and last characters, lowercased, bound an inclusive range: "A-F"
        // gives 'a'..'f', and "M" gives 'm'..'m'. Each entry needs at least one character.
        val ranges = alphabetBracket.map { it.first().lowercaseChar()..it.last().lowercaseChar() }
        vendors = ArrayList()
        all.keys().forEach { id ->
            val vendor = all.optJSONObject(id) ?: return@forEach
            val first = vendor.optString("name").lowercase(Locale.ROOT).firstOrNull()
            // With no ranges, every vendor is kept. Otherwise, a vendor with an empty name, or one
            // whose name starts outside all ranges (a digit, for example), is dropped.
            if (ranges.isEmpty() || ranges.any { first != null && first in it }) vendors.add(vendor)
        }
        // Row order comes from VendorNameComparator, not from the order of the keys.
        vendors.sortWith(IabVendorListAdapter.VendorNameComparator())
        return vendors
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        IabVendorListAdapter.VendorViewHolder(LayoutInflater.from(parent.context).inflate(LayoutIds.list_item_tv_wcag, parent, false))

    override fun getItemCount() = vendors.size

    override fun onBindViewHolder(holder: IabVendorListAdapter.VendorViewHolder, position: Int) {
        val vendor = vendors[position]
        val vendorId = vendor.optString("id")
        holder.nameText.text = vendor.optString("name")
        style(holder, false)
        // Set on every bind, replacing the previous row's listener on a recycled holder.
        holder.itemView.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            style(holder, hasFocus)
            if (hasFocus) {
                // Remembered so that onViewAttachedToWindow can give focus back to this row when
                // it is attached again.
                focusedPosition = holder.adapterPosition
                // Rows marked IS_EMPTY_OBJECT take the focus styling but are not reported to the
                // listener.
                if (!vendor.has("IS_EMPTY_OBJECT")) listener.onItemFocus(position, vendorId)
            }
        }
        // Returning true consumes the key; returning false leaves it to the default handling.
        holder.itemView.setOnKeyListener { _, keyCode, event ->
            when (ButtonUIHelper.mapKeyCode(keyCode, event)) {
                22 -> listener.onRightKey()
                23 -> listener.onItemClick()
                // Mapped code 25 goes to onLeftKey only on the first row; on other rows it is not
                // consumed.
                25 -> if (holder.adapterPosition == 0) listener.onLeftKey() else return@setOnKeyListener false
                else -> return@setOnKeyListener false
            }
            true
        }
    }

    override fun onViewAttachedToWindow(holder: IabVendorListAdapter.VendorViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The row at focusedPosition requests focus each time it is attached, so focus returns to
        // it after scrolling or a rebind.
        if (holder.adapterPosition == focusedPosition) holder.itemView.requestFocus()
    }

    private fun style(holder: IabVendorListAdapter.VendorViewHolder, focused: Boolean) {
        // With no pcUIProperty, the row keeps its current colours. Otherwise, white and
        // transparent are the defaults passed to ColorParser for text and background.
        val colors = pcUIProperty?.listItemProperty ?: return
        holder.nameText.setTextColor(ColorParser.parseColorOrDefault(Color.WHITE, if (focused) colors.selectedTextColor else colors.textColor))
        holder.groupLayout.setBackgroundColor(ColorParser.parseColorOrDefault(Color.TRANSPARENT, if (focused) colors.selectedBgColor else colors.bgColor))
    }
}
