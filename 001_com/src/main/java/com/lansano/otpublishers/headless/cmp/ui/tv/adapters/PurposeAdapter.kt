/*
 * Shows a JSONArray of purpose objects as text rows, one row per array element, each displaying
 * the object's "name" in the supplied color. When each row is bound, it checks whether
 * accessibility is enabled on a device that is not an Amazon television. If so, it sets left and
 * right focus targets, and on the last row it keeps downward and forward focus in place. Rows are
 * marked non-recyclable, so focus ids written onto the last row's view are never carried over to
 * another position.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.adapters

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogHelper
import com.lansano.otpublishers.headless.UI.Helper.ButtonUIHelper
import com.lansano.otpublishers.headless.R

import org.json.JSONArray

class PurposeAdapter(
    private val context: Context,
    private val textColor: String,
    private val purposes: JSONArray
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class PurposeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tv_vd_purpose_item)
    }

    /**
     * Handle dynamic focus navigation between recyclerview child items when accessibility is enabled
     * */
    fun applyFocusNavigation(holder: RecyclerView.ViewHolder) {
        // This uses the same check as CheckBoxAccessibilityDelegate: an enabled
        // AccessibilityManager counts only when the UI mode is not television on an Amazon device.
        val isTalkBackEnabled = (context.getSystemService(
            Context.ACCESSIBILITY_SERVICE
        ) as AccessibilityManager).run {
            isEnabled && !((context.getSystemService(
                Context.UI_MODE_SERVICE
            ) as UiModeManager).currentModeType == Configuration.UI_MODE_TYPE_TELEVISION &&
                    Build.MANUFACTURER.equals("Amazon", true))
        }

        if (isTalkBackEnabled) {
            holder.itemView.nextFocusRightId = R.id.tv_right_chevron
            holder.itemView.nextFocusLeftId = R.id.logo

            //last item in the recycler view
            if (holder.adapterPosition==purposes.length()-1){
                holder.itemView.nextFocusDownId = holder.itemView.id
                holder.itemView.nextFocusForwardId = holder.itemView.id
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val h = holder as PurposeViewHolder
        holder.setIsRecyclable(false)
        try {
            // A missing "name" key or a color string that parseColor rejects throws here, and the
            // exception is logged instead of crashing. The title may then be left with its text
            // set but not styled.
            val purpose = purposes.getJSONObject(h.adapterPosition)
            h.title.text = purpose.getString("name")
            h.title.setTextColor(Color.parseColor(textColor))
            ButtonUIHelper.applyTextStyle(h.title, textColor)
            applyFocusNavigation(holder)
        } catch (e: Exception) {
            ErrorLogHelper.log(
                e,
                StringBuilder("error while rendering purpose items in Vendor detail screen "),
                "OneTrust",
                6
            )
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.purpose_item, parent, false)
        return PurposeViewHolder(view)
    }

    /**
     * An empty array yields zero rows.
     */
    override fun getItemCount(): Int {
        return purposes.length()
    }
}
