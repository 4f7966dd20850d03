/*
 * Gives a caller direct fields for the 13 views of the settings layout, whose root is a
 * ScrollView. inflate builds the tree and delegates to bind, which looks up each view by id in a
 * fixed order. bind throws naming the first id it cannot find, and otherwise constructs the
 * binding with every view present. The class keeps no state beyond the references handed to its
 * constructor.
 */
package com.lornerel.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.lornerel.tv.R;

/**
 * ViewBinding for fragment_settings.xml
 */
public final class FragmentSettingsBinding implements ViewBinding {

    /**
     * Reachable only through getRoot; bind casts the bound root to ScrollView, so a root of
     * another type fails there.
     */
    private final ScrollView rootView;

    /**
     * Each public field refers to a view inside the hierarchy under rootView and is set once from
     * a lookup that succeeded, so none is null after bind returns.
     */
    public final MaterialCardView accountItem;
    public final MaterialCardView allowedContentItem;
    public final ImageButton backButton;
    public final MaterialCardView fontScaleItem;
    public final TextView fontScaleValue;
    public final MaterialCardView languageItem;
    public final TextView languageValue;
    public final MaterialCardView themeItem;
    public final TextView themeValue;
    public final MaterialCardView uiScaleItem;
    public final TextView uiScaleValue;
    public final MaterialCardView updateItem;
    public final TextView versionText;

    /**
     * Private, so instances come only from bind after all 13 lookups have succeeded.
     */
    private FragmentSettingsBinding(ScrollView rootView, MaterialCardView accountItem, MaterialCardView allowedContentItem, ImageButton backButton, MaterialCardView fontScaleItem, TextView fontScaleValue, MaterialCardView languageItem, TextView languageValue, MaterialCardView themeItem, TextView themeValue, MaterialCardView uiScaleItem, TextView uiScaleValue, MaterialCardView updateItem, TextView versionText) {
        this.rootView = rootView;
        this.accountItem = accountItem;
        this.allowedContentItem = allowedContentItem;
        this.backButton = backButton;
        this.fontScaleItem = fontScaleItem;
        this.fontScaleValue = fontScaleValue;
        this.languageItem = languageItem;
        this.languageValue = languageValue;
        this.themeItem = themeItem;
        this.themeValue = themeValue;
        this.uiScaleItem = uiScaleItem;
        this.uiScaleValue = uiScaleValue;
        this.updateItem = updateItem;
        this.versionText = versionText;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent or attachment; the caller adds getRoot to a container itself.
     */
    public static FragmentSettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A given parent only supplies layout parameters during inflation. Attaching is done by
     * addView afterwards, so root is the layout's own root and not the parent. A true
     * attachToParent with a null parent fails at addView.
     */
    public static FragmentSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The first null lookup breaks out of the labeled block; for example, if both themeValue and
     * versionText are absent, only themeValue is reported because it is checked first.
     */
    public static FragmentSettingsBinding bind(View rootView) {
        // Updated before each lookup, so it still holds the failing id when control leaves the
        // block.
        int id;
        missingId: {
            id = R.id.accountItem;
            MaterialCardView accountItem = ViewBindings.findChildViewById(rootView, id);
            if (accountItem == null) break missingId;

            id = R.id.allowedContentItem;
            MaterialCardView allowedContentItem = ViewBindings.findChildViewById(rootView, id);
            if (allowedContentItem == null) break missingId;

            id = R.id.backButton;
            ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) break missingId;

            id = R.id.fontScaleItem;
            MaterialCardView fontScaleItem = ViewBindings.findChildViewById(rootView, id);
            if (fontScaleItem == null) break missingId;

            id = R.id.fontScaleValue;
            TextView fontScaleValue = ViewBindings.findChildViewById(rootView, id);
            if (fontScaleValue == null) break missingId;

            id = R.id.languageItem;
            MaterialCardView languageItem = ViewBindings.findChildViewById(rootView, id);
            if (languageItem == null) break missingId;

            id = R.id.languageValue;
            TextView languageValue = ViewBindings.findChildViewById(rootView, id);
            if (languageValue == null) break missingId;

            id = R.id.themeItem;
            MaterialCardView themeItem = ViewBindings.findChildViewById(rootView, id);
            if (themeItem == null) break missingId;

            id = R.id.themeValue;
            TextView themeValue = ViewBindings.findChildViewById(rootView, id);
            if (themeValue == null) break missingId;

            id = R.id.uiScaleItem;
            MaterialCardView uiScaleItem = ViewBindings.findChildViewById(rootView, id);
            if (uiScaleItem == null) break missingId;

            id = R.id.uiScaleValue;
            TextView uiScaleValue = ViewBindings.findChildViewById(rootView, id);
            if (uiScaleValue == null) break missingId;

            id = R.id.updateItem;
            MaterialCardView updateItem = ViewBindings.findChildViewById(rootView, id);
            if (updateItem == null) break missingId;

            id = R.id.versionText;
            TextView versionText = ViewBindings.findChildViewById(rootView, id);
            if (versionText == null) break missingId;

            // Reached only when all 13 views were found; the ScrollView cast throws
            // ClassCastException if the root is some other type.
            return new FragmentSettingsBinding((ScrollView) rootView, accountItem, allowedContentItem,
                    backButton, fontScaleItem, fontScaleValue, languageItem, languageValue,
                    themeItem, themeValue, uiScaleItem, uiScaleValue, updateItem, versionText);
        }
        // Runs only after a break, since a full pass returns inside the block; the id is turned
        // into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
