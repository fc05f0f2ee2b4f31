/*
 * Shows one checkbox per purpose object, in one of two modes fixed by the public constructor used.
 * With a PurposeChangeListener, it tracks checked purposes by purposeId in selectedCategories and
 * sends a copy of that map on each change. With a FilterUpdateListener, it tracks checked purpose
 * objects by groupId in userSelectedCategories and sends that list. Each constructor sets the
 * starting selection, which onBindViewHolder reads to set each box.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.UI.UIProperty.ConsentUIProperty
import com.lansano.otpublishers.headless.cmp.ui.ColorParser
import org.json.JSONObject

/**
 * The purposes of a TV filter, one checkbox each: the vendor filter keeps the chosen IAB purpose
 * ids, the SDK filter the chosen preference center purposes.
 */
class TvFilterAdapter private constructor(
    private val purposes: List<JSONObject>,
    private val textColor: String,
    private val purposeListener: PurposeChangeListener?,
    private val filterListener: FilterUpdateListener?,
) : RecyclerView.Adapter<TvFilterAdapter.CheckBoxViewHolder>() {
    /** The vendor filter: purpose id to chosen. */
    interface PurposeChangeListener {
        fun onPurposesUpdated(updatedPurposes: HashMap<Int, Boolean>)
    }

    /** The SDK filter: the chosen purposes. */
    interface FilterUpdateListener {
        fun onPurposesUpdated(updatedPurposes: ArrayList<Any>)
    }

    class CheckBoxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkBox: CheckBox = itemView.findViewById(R.id.ot_tv_filter_item_cb)
    }

    /**
     * Holds only true values: an unchecked purpose is removed, not stored as false.
     */
    var selectedCategories: HashMap<Int, Boolean> = HashMap()
    var userSelectedCategories: ArrayList<Any> = ArrayList()

    constructor(
        purposes: List<JSONObject>,
        purposeHeaderColor: String,
        selectedPurposeIds: Map<Int, Boolean>?,
        fragment: PurposeChangeListener,
        consentUIProperty: ConsentUIProperty?,
    ) : this(purposes, purposeHeaderColor, fragment, null) {
        // Copied, so later checks do not write into the caller's map; null starts with nothing
        // checked.
        selectedCategories = HashMap(selectedPurposeIds ?: emptyMap())
    }

    constructor(
        categories: List<JSONObject>,
        color: String,
        selected: ArrayList<Any>?,
        listener: FilterUpdateListener,
        pcProperty: ConsentUIProperty,
    ) : this(categories, color, null, listener) {
        // The caller's list is used as given until the first change, which swaps in a new list;
        // null starts with nothing checked.
        userSelectedCategories = selected ?: ArrayList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CheckBoxViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ot_tv_filter_item, parent, false))

    override fun getItemCount() = purposes.size

    override fun onBindViewHolder(holder: CheckBoxViewHolder, position: Int) {
        val purpose = purposes[position]
        // A purpose without a purposeId reads as 0.
        val purposeId = purpose.optInt("purposeId")
        val groupId = purpose.optString("groupId")
        // Cleared before isChecked is set, so restoring a recycled box's state does not fire the
        // old listener and change the selection.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.text = purpose.optString("groupName")
        holder.checkBox.setTextColor(ColorParser.parseColorOrDefault(Color.WHITE, textColor))
        // In SDK mode, a box is checked when any chosen object has the same groupId. For example,
        // a chosen [{groupId:"C1"}] checks the row for C1.
        holder.checkBox.isChecked = if (purposeListener != null) selectedCategories[purposeId] == true
        else userSelectedCategories.any { (it as? JSONObject)?.optString("groupId") == groupId }
        holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            if (purposeListener != null) {
                if (isChecked) selectedCategories[purposeId] = true else selectedCategories.remove(purposeId)
                // Sends a copy, so the listener cannot change this adapter's map.
                purposeListener.onPurposesUpdated(HashMap(selectedCategories))
            } else {
                // Drops any earlier entry for this group first, so checking twice still leaves one
                // entry and unchecking removes it.
                userSelectedCategories = ArrayList(userSelectedCategories.filter { (it as? JSONObject)?.optString("groupId") != groupId })
                if (isChecked) userSelectedCategories.add(purpose)
                // Sends the field's list itself, so changes the listener makes to it show up here.
                filterListener?.onPurposesUpdated(userSelectedCategories)
            }
        }
        holder.checkBox.setOnKeyListener { _, keyCode, event ->
            if (ButtonUIHelper.mapKeyCode(keyCode, event) == 21) {
                // Mapped code 21 toggles the box, which fires the change listener above just as a
                // tap does.
                holder.checkBox.isChecked = !holder.checkBox.isChecked
                true
            } else false
        }
        holder.itemView.accessibilityDelegate = CheckBoxAccessibilityDelegate(holder)
    }
}
