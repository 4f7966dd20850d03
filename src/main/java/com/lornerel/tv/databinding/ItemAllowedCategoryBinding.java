/*
 * Binds the allowed-category layout, a LinearLayout root holding a MaterialCheckBox and a
 * TextView: inflate builds it, and bind looks up both children by id. bind throws naming the first
 * child that is absent, otherwise it returns the binding.
 */
package com.lornerel.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.lornerel.tv.R;

/**
 * ViewBinding for item_allowed_category.xml
 */
public final class ItemAllowedCategoryBinding implements ViewBinding {

    private final LinearLayout rootView;

    public final MaterialCheckBox allowedCheckbox;
    public final TextView categoryName;

    private ItemAllowedCategoryBinding(LinearLayout rootView, MaterialCheckBox allowedCheckbox, TextView categoryName) {
        this.rootView = rootView;
        this.allowedCheckbox = allowedCheckbox;
        this.categoryName = categoryName;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemAllowedCategoryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Attaching is done by addView after inflation, so root stays the layout's own root; a true
     * attachToParent needs a non-null parent.
     */
    public static ItemAllowedCategoryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_allowed_category, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * allowedCheckbox is checked before categoryName, so if both are missing the exception names
     * allowedCheckbox.
     */
    public static ItemAllowedCategoryBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.allowedCheckbox;
            MaterialCheckBox allowedCheckbox = ViewBindings.findChildViewById(rootView, id);
            if (allowedCheckbox == null) break missingId;

            id = R.id.categoryName;
            TextView categoryName = ViewBindings.findChildViewById(rootView, id);
            if (categoryName == null) break missingId;

            // Casting the root to LinearLayout throws ClassCastException for a different root
            // type, even when both children exist.
            return new ItemAllowedCategoryBinding((LinearLayout) rootView, allowedCheckbox, categoryName);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
