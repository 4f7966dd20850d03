/*
 * Binds the category item layout: inflate builds the tree with a FrameLayout root, and bind
 * resolves the icon, name and count views by id, throwing for the first one not found. The
 * container field is not looked up but is the root itself, so it holds the same object that
 * getRoot returns.
 */
package com.lornerel.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lornerel.tv.R;

/**
 * ViewBinding class for item_category.xml
 */
public final class ItemCategoryBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView categoryIcon;

    @NonNull
    public final TextView categoryName;

    /**
     * Same object as rootView; bind assigns the cast root instead of searching by id, so this view
     * can never be the one reported missing.
     */
    @NonNull
    public final FrameLayout container;

    @NonNull
    public final TextView itemCount;

    private ItemCategoryBinding(@NonNull FrameLayout rootView,
            @NonNull ImageView categoryIcon,
            @NonNull TextView categoryName,
            @NonNull FrameLayout container,
            @NonNull TextView itemCount) {
        this.rootView = rootView;
        this.categoryIcon = categoryIcon;
        this.categoryName = categoryName;
        this.container = container;
        this.itemCount = itemCount;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemCategoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent only supplies layout parameters during inflation; attaching happens through addView
     * when attachToParent is true, which requires a non-null parent.
     */
    @NonNull
    public static ItemCategoryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_category, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookup order is categoryIcon, categoryName, itemCount; the first null breaks out, and the
     * exception names that id.
     */
    @NonNull
    public static ItemCategoryBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.categoryIcon;
            ImageView categoryIcon = ViewBindings.findChildViewById(rootView, id);
            if (categoryIcon == null) {
                break missingId;
            }

            id = R.id.categoryName;
            TextView categoryName = ViewBindings.findChildViewById(rootView, id);
            if (categoryName == null) {
                break missingId;
            }

            // The root is cast here, before itemCount is checked, so a root that is not a
            // FrameLayout throws ClassCastException even if itemCount is also missing.
            FrameLayout container = (FrameLayout) rootView;

            id = R.id.itemCount;
            TextView itemCount = ViewBindings.findChildViewById(rootView, id);
            if (itemCount == null) {
                break missingId;
            }

            // Casts the root again for the rootView field; both casts yield the same reference.
            return new ItemCategoryBinding((FrameLayout) rootView, categoryIcon,
                    categoryName, container, itemCount);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
