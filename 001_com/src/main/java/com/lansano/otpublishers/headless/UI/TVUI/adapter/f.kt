/*
 * Lists a JSON array of illustration texts as plain TextView rows built in code, one row for each
 * entry, reading each row's text from the array when it binds.
 */
package com.lansano.otpublishers.headless.UI.TVUI.adapter

import android.graphics.Color
import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONArray

/** The TV illustrations sheet's list (variant 0): one text row per illustration, in [textColor]. */
class f(
    private val context: Context,
    private val textColor: String,
    private val illustrations: JSONArray,
    private val variant: Int,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * There is one view type, so each holder wraps a new TextView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        TextView(context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // 12 raw pixels above and below, not scaled by density.
            setPadding(0, 12, 0, 12)
            // Color.parseColor throws IllegalArgumentException when textColor is not a parsable
            // colour.
            setTextColor(Color.parseColor(textColor))
        },
    ) {}

    /**
     * optString gives "" for a missing or null entry instead of throwing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = illustrations.optString(position)
    }

    override fun getItemCount() = illustrations.length()
}
