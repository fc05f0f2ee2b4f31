/*
 * Binds a JSONArray of illustration texts into RecyclerView rows inside a fixed frame. The item
 * count is the array length plus three: position 0 is a general description, position 1 is an SDK
 * list title, positions 2 to length+1 show array entries, and the last position shows the
 * powered-by logo. Every row inflates one layout, and onBindViewHolder picks, per position, which
 * holder views to show or hide. The nullable vendorDetailsUIProperty styles entry rows through
 * applyTypeface, while uiProperty styles the description and title rows through getTypeFace and
 * setTextSizeFromProperty. Custom fonts are looked up in OTConfiguration by font name before any
 * font-family fallback.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.StringUtils
import com.lansano.otpublishers.headless.LayoutIds
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.ResourceIds
import com.lansano.otpublishers.headless.UI.Helper.TextStyleHelper
import com.lansano.otpublishers.headless.UI.Helper.UIHelper
import com.lansano.otpublishers.headless.UI.UIProperty.FontProperty
import com.lansano.otpublishers.headless.UI.UIProperty.OTUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import com.lansano.otpublishers.headless.cmp.ui.CmpUiUtils
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PCData

import org.json.JSONArray

/**
 * textColor must be a string that Color.parseColor accepts. A malformed value throws inside
 * onBindViewHolder, where the catch block logs it and leaves that row partly bound.
 */
internal class IllustrationsAdapter(
    private val context: Context,
    private val jsonArray: JSONArray,
    private val textColor: String,
    private val vendorDetailsUIProperty: OTUIProperty?,
    private val otConfiguration: OTConfiguration?,
    private val uiProperty: OTUIProperty,
    private val pcData: PCData,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val sdkListTitle = ""
    private val sdkListTitleColor = 0
    private val detailsSummaryDescription = ""

    companion object {
        /**
         * Applies the font size of [textProperty], logging when it is missing.
         */
        @JvmStatic
        fun setTextSizeFromProperty(textView: TextView, textProperty: TextProperty) {
            // A size is applied only when fontSize has text. toFloat throws NumberFormatException
            // on non-numeric text such as "14sp", and that exception reaches the caller; inside
            // onBindViewHolder it ends in the catch block. TextView.textSize treats the value as
            // scaled pixels (sp).
            if (!StringUtils.isNullOrEmpty(textProperty.fontProperty.fontSize)) {
                if (textProperty.fontProperty.fontSize == null) {
                    OTLogger.log("SafeUnWrapUtil", 6, "Null value detected: uiProperty.fontProperty.fontSize")
                }
                textProperty.fontProperty.fontSize?.let { textView.textSize = it.toFloat() }
            }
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
        // This is reached only when no mapped custom font exists. The resolved style is combined
        // with a named family, so fontFamily "serif" gives Typeface.create("serif", style); with
        // no family, the style is layered onto the view's existing typeface and its family is
        // kept.
        val style = FontProperty.resolveTextStyle(textView, fontProperty.fontTextStyle)
        return if (!StringUtils.isNullOrEmpty(fontProperty.fontFamily)) {
            Typeface.create(fontProperty.fontFamily, style)
        } else {
            Typeface.create(textView.typeface, style)
        }
    }

    /**
     * Styles an entry row's purpose text from vendorDetailsUIProperty's
     * detailsSummaryDescriptionTextProperty in three passes: size, then alignment, then font. The
     * font pass leaves applyTypeface through non-local returns, so any step added after it would
     * be skipped whenever a custom font or font family is found. A null vendorDetailsUIProperty is
     * only logged and leaves the row unstyled.
     */
    fun applyTypeface(
        holder: IllustrationViewHolder,
    ) {

        when {
            vendorDetailsUIProperty == null -> {
                OTLogger.log("SafeUnWrapUtil", 6, "Null value detected: vendorDetailsUIProperty")
            }
        }

        vendorDetailsUIProperty?.run {

            detailsSummaryDescriptionTextProperty?.let { textProperty ->

                setTextSizeFromProperty(holder.purpose, textProperty)

            }

        }

        vendorDetailsUIProperty?.run {

            detailsSummaryDescriptionTextProperty?.let { textProperty ->
                textProperty.textAlignment?.let { UIHelper.setTextAlignment(holder.purpose, it) }
            }

        }


        vendorDetailsUIProperty?.run {

            detailsSummaryDescriptionTextProperty?.let {
                it.fontProperty?.let { fontProperty ->
                    val fontName = fontProperty.fontName
                    // Uses the same priority as getTypeFace but sets the typeface directly. When
                    // neither a mapped font nor a family is available, TextStyleHelper applies
                    // only the resolved style to the current font.
                    if (!StringUtils.isNullOrEmpty(fontName) && otConfiguration != null) {
                        val typeface = otConfiguration.getOtTypeFaceMap(fontName)
                        if (typeface != null) {
                            holder.purpose.setTypeface(typeface)
                            return
                        }
                    }
                    val style = FontProperty.resolveTextStyle(holder.purpose, fontProperty.fontTextStyle)
                    if (!StringUtils.isNullOrEmpty(fontProperty.fontFamily)) {
                        holder.purpose.setTypeface(Typeface.create(fontProperty.fontFamily, style))
                        return
                    }
                    TextStyleHelper.applyTextStyle(holder.purpose, style)
                }
            }
        }

    }

    /**
     * Every position inflates the same layout without attaching it to the parent. viewType is not
     * used, so onBindViewHolder alone shapes each row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return IllustrationViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    LayoutIds.illustration_purpose_item,
                    parent,
                    false
                )
        )
    }

    override fun getItemCount(): Int {
        // Adds three rows beyond the array: the description, the SDK title and the logo footer.
        // For example, 3 entries give 6 items, with entries at positions 2, 3 and 4 and the footer
        // at 5.
        return jsonArray.length() + 3
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val illustrationHolder = (holder as IllustrationViewHolder)
        // The entry branch never makes purpose visible again, while the other branches hide it, so
        // holders are kept out of recycling. Otherwise a reused holder could show an entry with
        // its text hidden.
        illustrationHolder.setIsRecyclable(false)
        try {
            when {
                // The footer test must come before position > 1 because the footer position is
                // itself greater than 1. With an empty array the footer sits at position 2, which
                // would otherwise fall into the entry branch and fail on getString(0).
                position == jsonArray.length() + 2 -> {
                    illustrationHolder.purpose.visibility = View.GONE
                    illustrationHolder.sdkListTitle.visibility = View.GONE
                    illustrationHolder.generalVendorDescription.visibility = View.GONE
                    CmpUiUtils.setPoweredByLogo(
                        illustrationHolder.poweredByLogo, otConfiguration, pcData.poweredByLogoProperty
                    )
                }

                position > 1 -> {

                    when (position) {
                        // Position 2 holds the first entry, so its divider is hidden and only
                        // later entries show one.
                        2 -> {

                            illustrationHolder.itemDivider.visibility = View.GONE

                        }
                    }
                    illustrationHolder.itemHeader.visibility = View.VISIBLE
                    // The array index is position minus 2, so position 2 reads entry 0. The entry
                    // text is rendered as HTML.
                    UIHelper.setHtmlText(
                        context, illustrationHolder.purpose, jsonArray.getString(position - 2)
                    )
                    illustrationHolder.purpose.setTextColor(Color.parseColor(textColor))



                    vendorDetailsUIProperty?.run {
                        applyTypeface(illustrationHolder)
                    }
                }
                // Description row: generalVendorDescription is shown only when
                // detailsSummaryDescription has text, and the purpose, title and logo views are
                // hidden.
                position == 0 -> {
                    illustrationHolder.purpose.visibility = View.GONE
                    illustrationHolder.sdkListTitle.visibility = View.GONE
                    illustrationHolder.poweredByLogo.visibility = View.GONE
                    if (!StringUtils.isNullOrEmpty(detailsSummaryDescription)) {

                        illustrationHolder.generalVendorDescription.visibility = View.VISIBLE
                        UIHelper.setHtmlText(
                            context,
                            illustrationHolder.generalVendorDescription,
                            detailsSummaryDescription
                        )
                        illustrationHolder.generalVendorDescription.setTextColor(Color.parseColor(textColor))


                        // Font, alignment and size come from uiProperty rather than
                        // vendorDetailsUIProperty, so this row keeps its styling even when
                        // vendorDetailsUIProperty is null.
                        illustrationHolder.generalVendorDescription.setTypeface(
                            getTypeFace(
                                illustrationHolder.generalVendorDescription,
                                otConfiguration,
                                uiProperty.detailsSummaryDescriptionTextProperty.fontProperty
                            )
                        )

                        val sdkDescriptionProperty = uiProperty.detailsSummaryDescriptionTextProperty
                        UIHelper.setTextAlignment(illustrationHolder.generalVendorDescription, sdkDescriptionProperty.textAlignment)
                        setTextSizeFromProperty(
                            illustrationHolder.generalVendorDescription,
                            sdkDescriptionProperty
                        )

                    } else {
                        illustrationHolder.generalVendorDescription.visibility = View.GONE
                    }
                }
                // Title row: when the title has text, sdkListTitle is shown as an accessibility
                // heading, colored with sdkListTitleColor and styled from uiProperty's title
                // property; otherwise it is hidden.
                position == 1 -> {
                    illustrationHolder.purpose.visibility = View.GONE
                    illustrationHolder.generalVendorDescription.visibility = View.GONE
                    illustrationHolder.poweredByLogo.visibility = View.GONE
                    if (!StringUtils.isNullOrEmpty(sdkListTitle)) {

                        illustrationHolder.sdkListTitle.visibility = View.VISIBLE
                        illustrationHolder.sdkListTitle.text = sdkListTitle
                        sdkListTitle.let { illustrationHolder.sdkListTitle.setTextColor(sdkListTitleColor) }
                        ViewCompat.setAccessibilityHeading(illustrationHolder.sdkListTitle, true)

                        illustrationHolder.sdkListTitle.setTypeface(
                            getTypeFace(
                                illustrationHolder.sdkListTitle,
                                otConfiguration,
                                uiProperty.detailsSummaryTitleTextProperty.fontProperty
                            )
                        )

                        val sdkTitleProperty = uiProperty.detailsSummaryTitleTextProperty
                        UIHelper.setTextAlignment(illustrationHolder.sdkListTitle, sdkTitleProperty.textAlignment)
                        setTextSizeFromProperty(illustrationHolder.sdkListTitle, sdkTitleProperty)

                    } else {
                        illustrationHolder.sdkListTitle.visibility = View.GONE
                    }

                }
            }
        } catch (e: Exception) {

            // An exception while binding one row is logged through ErrorLogHelper, and that row
            // stays as far as it got; other rows still bind.
            ErrorLogHelper.logException(
                e,
                StringBuilder("error while rendering purpose items in Illustrations screen "),
                "OneTrust",
                6
            )

        }

    }

    /**
     * Initializes a view item with the required property
     */
    class IllustrationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per holder. Each of the six IDs must exist in the inflated
         * layout, because assigning a missing view to these non-null properties throws.
         */
        val purpose: TextView = itemView.findViewById(ResourceIds.illustration_purpose_item)
        val itemHeader: RelativeLayout = itemView.findViewById(ResourceIds.illustration_item_header)
        val itemDivider: View = itemView.findViewById(ResourceIds.illustration_purpose_item_divider)
        val generalVendorDescription: TextView = itemView.findViewById(ResourceIds.general_vendor_description)
        val sdkListTitle: TextView = itemView.findViewById(ResourceIds.general_vendor_sdk_list_title)
        val poweredByLogo: TextView = itemView.findViewById(ResourceIds.view_powered_by_logo)
    }
}
