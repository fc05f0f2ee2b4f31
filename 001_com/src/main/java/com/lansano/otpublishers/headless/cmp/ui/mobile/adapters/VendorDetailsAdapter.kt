/*
 * Binds a JSONArray of vendor purpose texts into RecyclerView rows inside a fixed frame. The item
 * count is the array length plus three: position 0 holds the general vendor description, position
 * 1 the SDK list title, positions 2 to length+1 the array entries as plain text, and the last
 * position is a footer row. onBindViewHolder shows or hides the holder's views per position. Entry
 * rows take their color from textColor, which also tints their compound drawables through
 * TextDrawableTint, and take size, alignment and font from vendorDetailsUIProperty via
 * applyTypeface. The description and title rows are styled from uiProperty.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper
import com.lansano.otpublishers.headless.Internal.StringUtils
import com.lansano.otpublishers.headless.LayoutIds
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.ResourceIds
import com.lansano.otpublishers.headless.UI.Helper.TextStyleHelper
import com.lansano.otpublishers.headless.UI.Helper.UIHelper
import com.lansano.otpublishers.headless.UI.UIProperty.FontProperty
import com.lansano.otpublishers.headless.UI.UIProperty.OTUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty

import org.json.JSONArray

/**
 * sdkListTitle and detailsSummaryDescription are nullable; a null or empty value hides that row's
 * text instead of failing. textColor feeds Color.parseColor, which throws on a malformed value and
 * sends the row to the catch block.
 */
internal class VendorDetailsAdapter(
    private val context: Context,
    private val jsonArray: JSONArray,
    private val textColor: String,
    private val vendorDetailsUIProperty: OTUIProperty?,
    private val otConfiguration: OTConfiguration?,
    private val sdkListTitle: String?,
    private val uiProperty: OTUIProperty,
    private val detailsSummaryDescription: String?,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val DEFAULT_INDEX: Int = 0

        /**
         * Applies the font size of [textProperty] when it holds a parsable number.
         */
        @JvmStatic
        fun setTextSizeFromProperty(textView: TextView, textProperty: TextProperty) {
            // Each step can drop out: a null or empty size, or one that toFloatOrNull cannot
            // parse, leaves the current size unchanged. For example, "16" sets 16 sp, while "16sp"
            // changes nothing.
            textProperty.fontProperty.fontSize
                ?.takeIf { it.isNotEmpty() }
                ?.toFloatOrNull()
                ?.let { textView.textSize = it }
        }
    }

    /**
     * Resolves the typeface: a configured custom font first, then the font family, else the current typeface.
     */
    private fun getTypeFace(
        textView: TextView,
        otConfiguration: OTConfiguration?,
        fontProperty: FontProperty
    ): Typeface {
        val fontName = fontProperty.fontName
        if (!StringUtils.isNullOrEmpty(fontName) && otConfiguration != null) {
            val typeface = otConfiguration.getOtTypeFaceMap(fontName)
            if (typeface != null) {
                return typeface
            }
        }
        // This is reached only when no mapped custom font exists. For example, fontFamily "serif"
        // gives Typeface.create("serif", style), while no family keeps the view's current typeface
        // and changes only its style.
        val style = FontProperty.resolveTextStyle(textView, fontProperty.fontTextStyle)
        return if (!StringUtils.isNullOrEmpty(fontProperty.fontFamily)) {
            Typeface.create(fontProperty.fontFamily, style)
        } else {
            Typeface.create(textView.typeface, style)
        }
    }

    /**
     * Size and alignment are applied before the font lookup because the font steps leave
     * applyTypeface with a non-local return once a custom font or font family is set. Anything
     * placed after them would run only in the plain-style case. Nothing happens when
     * vendorDetailsUIProperty or its description property is null.
     */
    fun applyTypeface(
        holder: VendorViewHolder,
    ) {

        vendorDetailsUIProperty?.run {

            detailsSummaryDescriptionTextProperty?.let { textProperty ->

                setTextSizeFromProperty(holder.purpose, textProperty)
                UIHelper.setTextAlignment(holder.purpose, textProperty.textAlignment)

                val fontProperty = textProperty.fontProperty
                val fontName = fontProperty.fontName
                if (!StringUtils.isNullOrEmpty(fontName) && otConfiguration != null) {
                    val typeface = otConfiguration.getOtTypeFaceMap(fontName)
                    if (typeface != null) {
                        holder.purpose.setTypeface(typeface)
                        return
                    }
                }
                // Falls back to a font family combined with the resolved style. With no family,
                // TextStyleHelper applies only the style to the current font.
                val style = FontProperty.resolveTextStyle(holder.purpose, fontProperty.fontTextStyle)
                if (!StringUtils.isNullOrEmpty(fontProperty.fontFamily)) {
                    holder.purpose.setTypeface(Typeface.create(fontProperty.fontFamily, style))
                    return
                }
                TextStyleHelper.applyTextStyle(holder.purpose, style)

            }

        }

    }

    /**
     * Every position inflates the same layout; viewType is not used, so onBindViewHolder alone
     * decides what each row shows.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VendorViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    LayoutIds.vendor_purpose_item,
                    parent,
                    false
                )
        )
    }


    override fun getItemCount(): Int {
        // For example, 4 entries give 7 items, with entries at positions 2 to 5 and the footer at
        // 6.
        return jsonArray.length() + 3
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vendorHolder = (holder as VendorViewHolder)
        // The entry branch never sets purpose visible, while rows 0 and 1 and the footer hide it,
        // so holders are kept out of recycling. Otherwise a reused holder could bind an entry
        // whose text stays hidden.
        vendorHolder.setIsRecyclable(false)
        try {
            // Branches are tested in order. The footer value length+2 is at least 2, so it never
            // collides with 0 or 1. With an empty array it claims position 2 before else could
            // read a missing entry.
            when (position) {
                0 -> {

                    vendorHolder.purpose.visibility = View.GONE
                    vendorHolder.sdkListTitle.visibility = View.GONE
                    vendorHolder.poweredByLogo.visibility = View.GONE
                    if (!StringUtils.isNullOrEmpty(detailsSummaryDescription)) {

                        vendorHolder.generalVendorDescription.visibility = View.VISIBLE
                        UIHelper.setHtmlText(context, vendorHolder.generalVendorDescription, detailsSummaryDescription)
                        vendorHolder.generalVendorDescription.setTextColor(Color.parseColor(textColor))
                        vendorHolder.generalVendorDescription.setTypeface(
                            getTypeFace(
                                vendorHolder.generalVendorDescription,
                                otConfiguration,
                                uiProperty.detailsSummaryDescriptionTextProperty.fontProperty
                            )
                        )

                        val sdkDescriptionProperty = uiProperty.detailsSummaryDescriptionTextProperty
                        UIHelper.setTextAlignment(vendorHolder.generalVendorDescription, sdkDescriptionProperty.textAlignment)
                        setTextSizeFromProperty(
                            vendorHolder.generalVendorDescription,
                            sdkDescriptionProperty
                        )

                    } else {
                        vendorHolder.generalVendorDescription.visibility = View.GONE
                    }
                }
                1 -> {
                    vendorHolder.purpose.visibility = View.GONE
                    vendorHolder.generalVendorDescription.visibility = View.GONE
                    vendorHolder.poweredByLogo.visibility = View.GONE
                    if (!StringUtils.isNullOrEmpty(sdkListTitle)) {

                        vendorHolder.sdkListTitle.visibility = View.VISIBLE
                        vendorHolder.sdkListTitle.text = sdkListTitle
                        // The title color is parsed only when textColor has text; otherwise the
                        // title keeps the layout's color.
                        if (textColor.isNotEmpty()) {
                            vendorHolder.sdkListTitle.setTextColor(Color.parseColor(textColor))
                        }
                        ViewCompat.setAccessibilityHeading(vendorHolder.sdkListTitle, true)

                        vendorHolder.sdkListTitle.setTypeface(
                            getTypeFace(
                                vendorHolder.sdkListTitle,
                                otConfiguration,
                                uiProperty.detailsSummaryTitleTextProperty.fontProperty
                            )
                        )

                        val sdkTitleProperty = uiProperty.detailsSummaryTitleTextProperty
                        UIHelper.setTextAlignment(vendorHolder.sdkListTitle, sdkTitleProperty.textAlignment)
                        setTextSizeFromProperty(vendorHolder.sdkListTitle, sdkTitleProperty)

                    } else {
                        vendorHolder.sdkListTitle.visibility = View.GONE
                    }

                }
                // Footer row: the three text views are hidden, and poweredByLogo is left as the
                // layout inflated it.
                jsonArray.length() + 2 -> {
                    vendorHolder.purpose.visibility = View.GONE
                    vendorHolder.sdkListTitle.visibility = View.GONE
                    vendorHolder.generalVendorDescription.visibility = View.GONE
                }
                else -> {

                    // The index is position minus 2, so position 2 shows entry 0. Entries are set
                    // as plain text, not HTML.
                    vendorHolder.purpose.text = jsonArray.getString(position - 2)
                    vendorHolder.purpose.setTextColor(Color.parseColor(textColor))

                    // Compound drawables take the same color as the text.
                    TextDrawableTint.applyDrawableTint(vendorHolder.purpose, textColor)

                    vendorDetailsUIProperty?.run {
                        applyTypeface(vendorHolder)
                    }
                }
            }
        } catch (e: Exception) {

            // A failure in any branch is logged and leaves only that row partly bound; other rows
            // still bind.
            ErrorLogHelper.logException(
                e,
                StringBuilder("error while rendering purpose items in Vendor detail screen "),
                "OneTrust",
                6
            )

        }

    }

    /**
     * Initializes a view item with the required property
     */
    class VendorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each of the four IDs must exist in the vendor layout, because assigning a missing view
         * to these non-null properties throws.
         */
        val purpose: TextView = itemView.findViewById(ResourceIds.vd_purpose_item)
        val generalVendorDescription: TextView = itemView.findViewById(ResourceIds.general_vendor_description)
        val sdkListTitle: TextView = itemView.findViewById(ResourceIds.general_vendor_sdk_list_title)
        val poweredByLogo: TextView = itemView.findViewById(ResourceIds.view_powered_by_logo)
    }

    object TextDrawableTint {
        /**
         * Applies a color filter to all drawables of the provided [textView].
         */
        fun applyDrawableTint(textView: TextView, color: String) {
            // compoundDrawablesRelative has four slots (start, top, end, bottom), and empty slots
            // are null, so each drawable is reached through a safe call. SRC_IN keeps each
            // drawable's shape and alpha and replaces its colors with the parsed one. A malformed
            // color string throws IllegalArgumentException at the first non-null drawable.
            for (drawable in textView.compoundDrawablesRelative) {
                drawable?.setColorFilter(
                    PorterDuffColorFilter(
                        Color.parseColor(color),
                        PorterDuff.Mode.SRC_IN
                    )
                )
            }
        }
    }
}
