/*
 * Shows each JSON object in groupMap as a focusable TV menu row. Each row is coloured from
 * ConsentUIProperty.menuProperty in one of three states: normal, focused and selected. Binding
 * sets the row's text and base colours and installs a focus listener, which reports the focused
 * group to GroupListener through scrollAndNotify and scrollToGroup. It also installs a key
 * listener that maps TVUtils direction codes to listener callbacks. The key handler records
 * focusedPosition, and onViewAttachedToWindow reads it to put focus back on that row when its view
 * is attached again. configureFocus sets next-focus ids based on accessibility state and row
 * position.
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
import android.view.ViewParent
import android.view.accessibility.AccessibilityManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Internal.Helper.ErrorLogger
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.TVUtils
import com.lansano.otpublishers.headless.UI.Helper.UIHelper
import com.lansano.otpublishers.headless.UI.UIProperty.ConsentUIProperty
import com.lansano.otpublishers.headless.cmp.ui.ColorParser
import com.lansano.otpublishers.headless.accessibility.getEnabledAccessibilityManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GroupsAdapter(
    context: FragmentActivity,
    private val groupMap: JSONArray,
    private val mListener: GroupListener,
    private val otPCUIProperty: ConsentUIProperty,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Kept as a plain Context because configureFocus and scrollAndNotify only need it for system
     * service lookups.
     */
    private val context: Context = context
    /**
     * Position of the row that takes focus on attach. It starts at 0, so the first row is focused
     * at first, and it changes only in the key handler's branch for direction code 22.
     */
    private var focusedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        GroupViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.ot_pc_purpose_item_tv_wcag, parent, false
            )
        )

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        holder as GroupViewHolder
        super.onViewAttachedToWindow(holder)
        // When a recycled or scrolled-back view for the remembered position is attached again,
        // focus is requested on it, so focus returns to the last selected row.
        if (holder.adapterPosition == focusedPosition) {
            holder.itemView.requestFocus()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindGroup(holder as GroupViewHolder)
    }

    /**
     * Reads the row from holder.adapterPosition rather than a position argument. A JSONException
     * (missing groupName, index out of range) or a StringIndexOutOfBoundsException is logged and
     * leaves the row partly bound, and configureFocus is then not reached.
     */
    fun bindGroup(holder: GroupViewHolder) {
        try {
            val menuProps = otPCUIProperty.menuProperty
            val pos = holder.adapterPosition
            holder.itemView.isFocusable = true
            // This object is captured by the focus listener below, so focus callbacks report the
            // JSON read at bind time.
            val groupJson = groupMap.getJSONObject(pos)
            holder.groupName.setTextColor(Color.parseColor(menuProps.textColor))
            holder.groupLayout.setBackgroundColor(Color.parseColor(menuProps.backgroundColor))
            UIHelper.applyText(
                holder.groupLayout.context, holder.groupName, groupJson.getString("groupName")
            )
            // On gaining focus, the listener reports the group and switches to focus colours, with
            // Color.GRAY passed as the default for focusTextColor. On losing focus, it restores
            // the base colours, which also replaces any selected colours set by the key handler.
            holder.itemView.setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    scrollAndNotify(holder, holder.adapterPosition, groupJson)
                    holder.groupLayout.setBackgroundColor(Color.parseColor(menuProps.focusBackgroundColor))
                    holder.groupName.setTextColor(ColorParser.parseColorOrDefault(Color.GRAY, menuProps.focusTextColor))
                } else {
                    holder.groupLayout.setBackgroundColor(Color.parseColor(menuProps.backgroundColor))
                    holder.groupName.setTextColor(Color.parseColor(menuProps.textColor))
                }
            }
            // Direction codes as returned by TVUtils.getKeyDirection
            holder.itemView.setOnKeyListener { view, keyCode, event ->
                if (TVUtils().getKeyDirection(keyCode, event) == 22) {
                    // Stores the position before notifying, so onFocusMoved and later reattachment
                    // both see the same value. Returning true consumes the key.
                    focusedPosition = holder.adapterPosition
                    mListener.onFocusMoved(focusedPosition)
                    holder.groupLayout.setBackgroundColor(Color.parseColor(menuProps.selectedBackgroundColor))
                    holder.groupName.setTextColor(ColorParser.parseColorOrDefault(Color.GRAY, menuProps.selectedTextColor))
                    true
                } else if (TVUtils().getKeyDirection(
                        keyCode, event
                    ) == 24
                ) {
                    mListener.onDownKey()
                    // Returns false after notifying, so the key still reaches default focus
                    // handling.
                    false
                } else if (TVUtils().getKeyDirection(
                        keyCode, event
                    ) == 23
                ) {
                    mListener.onSelect()
                    true
                } else if (holder.adapterPosition == groupMap.length()
                        .minus(1) && TVUtils().getKeyDirection(keyCode, event) == 26
                ) {

                    // On the last row, code 26 puts focus back on the same row and consumes the
                    // key, so focus does not leave the list from the bottom.
                    holder.itemView.requestFocus()
                    true
                } else {
                    false
                }
            }
            configureFocus(holder)
        } catch (e: JSONException) {
            ErrorLogger.logError(e, StringBuilder("TV PC: error in rendering groups "), "OneTrust", 6)
        } catch (e: StringIndexOutOfBoundsException) {
            OTLogger.log("OneTrust", 6, "TV PC: error in rendering groups due to corrupted data,  $e")
        }
    }

    override fun getItemCount(): Int = groupMap.length()

    class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val groupName: TextView = itemView.findViewById(R.id.tv_grp_name)
        val groupLayout: LinearLayout = itemView.findViewById(R.id.tv_grp_layout)
    }

    fun configureFocus(holder: GroupViewHolder) {
        val accessibilityManager =
            (context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager).takeIf { it.isEnabled }
        // The right-focus override is set only when accessibility is enabled, and not when the
        // device is in television UI mode and the manufacturer matches the name in the check.
        if (accessibilityManager != null) {
            if ((context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType != Configuration.UI_MODE_TYPE_TELEVISION || !Build.MANUFACTURER.equals(
                    "Amazon",
                    ignoreCase = true
                )
            ) {
                // Set next focus to the right (for accessibility)
                holder.itemView.nextFocusRightId = R.id.ot_purposes_button

            }

        }
        // Row 0 points up to the allow-all button. Every other row resets the up target to NO_ID,
        // because recycled holders would otherwise keep the row-0 override.
        if (holder.adapterPosition == 0) {
            holder.itemView.nextFocusUpId = R.id.ot_pc_purpose_allow_all
        } else {
            holder.itemView.nextFocusUpId = View.NO_ID
        }
    }

    fun scrollAndNotify(holder: GroupViewHolder, pos: Int, groupJson: JSONObject) {
        // With no enabled accessibility manager, the group is reported at once and no scrolling is
        // done.
        context.getEnabledAccessibilityManager() ?: run {
            mListener.onGroupSelected(pos, groupJson)
            return
        }
        if (pos != RecyclerView.NO_POSITION) {
            // Posted so the scroll runs after the current focus pass. It is skipped for an unbound
            // holder (NO_POSITION) or a view that was detached before the post ran.
            holder.itemView.post {
                if (holder.itemView.isAttachedToWindow) {
                    scrollToGroup(holder, holder.itemView.parent, pos, groupJson)
                }
            }
        }
    }

    fun scrollToGroup(holder: GroupViewHolder, parent: ViewParent?, pos: Int, groupJson: JSONObject) {
        // Inside a RecyclerView, the list smooth-scrolls to the row and onGroupSelected is delayed
        // 50 ms so it follows the scroll start. Any other parent gets an immediate callback.
        if (parent is RecyclerView) {
            parent.smoothScrollToPosition(pos)
            holder.itemView.postDelayed({
                mListener.onGroupSelected(pos, groupJson)
            }, 50L)
            return
        }
        mListener.onGroupSelected(pos, groupJson)
    }

    interface GroupListener {
        fun onDownKey()
        fun onSelect()
        fun onFocusMoved(position: Int)
        fun onGroupSelected(position: Int, json: JSONObject)
    }

}
