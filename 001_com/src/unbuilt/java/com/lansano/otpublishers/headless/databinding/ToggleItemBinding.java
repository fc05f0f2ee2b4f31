/*
 * Binds the toggle_item layout: inflate builds the view tree and looks up six required children,
 * and the constructor stores them with the root for direct field access. A missing child stops
 * inflation with an exception that names it.
 */
package com.lansano.otpublishers.headless.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansano.otpublishers.headless.R;

public final class ToggleItemBinding implements ViewBinding {

    public final RelativeLayout rootView;

    public final ImageView iconView;

    public final SwitchCompat toggleSwitch;

    public final TextView titleText;

    public final View divider;

    public final TextView descriptionText;

    public final RelativeLayout container;

    public ToggleItemBinding(RelativeLayout rootView, ImageView iconView, SwitchCompat toggleSwitch, TextView titleText, View divider, TextView descriptionText, RelativeLayout container) {
        this.rootView = rootView;
        this.iconView = iconView;
        this.toggleSwitch = toggleSwitch;
        this.titleText = titleText;
        this.divider = divider;
        this.descriptionText = descriptionText;
        this.container = container;
    }

    @NonNull
    public static ToggleItemBinding inflate(@NonNull LayoutInflater layoutInflater, ViewGroup parent) {
        // attachToRoot is false, so parent only supplies layout parameters and the caller decides
        // when to add the row.
        View itemView = layoutInflater.inflate(R.layout.toggle_item, parent, false);
        // id is set before each lookup, so after a break it still names the view that failed; for
        // example, a layout without title_text leaves id at R.id.title_text, and the message names
        // that resource.
        int id = R.id.icon_view;
        // Each null result breaks out of this labelled block to the throw below; only a complete
        // set of views reaches the return.
        missingView:
        {
            ImageView statusIcon = ViewBindings.findChildViewById(itemView, id);
            if (statusIcon == null) {
                break missingView;
            }
            id = R.id.toggle_switch;
            SwitchCompat toggleSwitch = ViewBindings.findChildViewById(itemView, id);
            if (toggleSwitch == null) {
                break missingView;
            }
            id = R.id.title_text;
            TextView titleText = ViewBindings.findChildViewById(itemView, id);
            if (titleText == null) {
                break missingView;
            }
            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(itemView, id);
            if (divider == null) {
                break missingView;
            }
            id = R.id.description_text;
            TextView subtitleText = ViewBindings.findChildViewById(itemView, id);
            if (subtitleText == null) {
                break missingView;
            }
            id = R.id.container;
            RelativeLayout container = ViewBindings.findChildViewById(itemView, id);
            if (container != null) {
                // The root is cast to RelativeLayout, so the layout's top element must be one; any
                // other type raises ClassCastException.
                return new ToggleItemBinding((RelativeLayout) itemView, statusIcon, toggleSwitch, titleText, divider, subtitleText, container);
            }
        }

        String resourceName = itemView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
