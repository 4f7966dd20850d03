/*
 * Wraps the account screen's view tree, which has a ScrollView at its root, and holds direct
 * references to eleven of its descendants: value texts, cards, a header title, a back button and
 * the PIN item texts. Callers get an instance through either inflate overload, which inflates
 * R.layout.fragment_account and passes the root to bind, or by calling bind on a tree they already
 * have. bind resolves every id before it constructs anything, so an instance exists only once all
 * eleven views have been found, and no field changes afterward.
 */
package com.lornerel.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.lornerel.tv.R;

/**
 * Binding class for fragment_account.xml.
 * Provides type-safe access to all XML views.
 */
public final class FragmentAccountBinding implements ViewBinding {
    /**
     * Kept private and reached only through getRoot, which narrows the return type to ScrollView.
     */
    @NonNull
    private final ScrollView rootView;

    // Views from XML
    @NonNull
    public final TextView deviceIdValue;
    @NonNull
    public final TextView statusValue;
    @NonNull
    public final TextView expiryValue;
    @NonNull
    public final TextView activationCodeValue;
    @NonNull
    public final MaterialCardView accountCard;
    @NonNull
    public final TextView headerTitle;
    @NonNull
    public final ImageButton backButton;
    @NonNull
    public final MaterialCardView pinItem;
    @NonNull
    public final TextView pinItemTitle;
    @NonNull
    public final TextView pinItemSubtitle;
    @NonNull
    public final MaterialCardView switchProfileItem;

    /**
     * Private, so every instance comes from bind, which has already null-checked each argument;
     * the constructor only stores the references.
     */
    private FragmentAccountBinding(
            @NonNull ScrollView rootView,
            @NonNull MaterialCardView accountCard,
            @NonNull TextView activationCodeValue,
            @NonNull ImageButton backButton,
            @NonNull TextView deviceIdValue,
            @NonNull TextView expiryValue,
            @NonNull TextView headerTitle,
            @NonNull MaterialCardView pinItem,
            @NonNull TextView pinItemSubtitle,
            @NonNull TextView pinItemTitle,
            @NonNull TextView statusValue,
            @NonNull MaterialCardView switchProfileItem
    ) {
        this.rootView = rootView;
        this.accountCard = accountCard;
        this.activationCodeValue = activationCodeValue;
        this.backButton = backButton;
        this.deviceIdValue = deviceIdValue;
        this.expiryValue = expiryValue;
        this.headerTitle = headerTitle;
        this.pinItem = pinItem;
        this.pinItemSubtitle = pinItemSubtitle;
        this.pinItemTitle = pinItemTitle;
        this.statusValue = statusValue;
        this.switchProfileItem = switchProfileItem;
    }

    /**
     * Returns the same ScrollView that bind received, so adding it to or removing it from a
     * container moves the whole tree that the public fields point into.
     */
    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent and no attach, so no container supplies layout parameters for the root
     * and nothing adds it anywhere; the caller places getRoot() itself.
     */
    @NonNull
    public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentAccountBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Always inflates with attach false, because LayoutInflater returns the parent instead of
        // the inflated view when asked to attach, and bind needs the layout's own root to cast it
        // to ScrollView.
        View root = inflater.inflate(R.layout.fragment_account, parent, false);
        // Attaching happens by hand after inflation; a true flag requires a non-null parent,
        // because addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up each required id under the given view in a fixed order and throws at the first one
     * not found, so a layout lacking both pinItem and statusValue reports only pinItem. The view
     * itself must be a ScrollView, or the final cast throws ClassCastException.
     */
    @NonNull
    public static FragmentAccountBinding bind(@NonNull View view) {
        // Reused for every lookup so that each throw names the id just searched, expanded to its
        // full resource name by getResourceName.
        int id;

        id = R.id.accountCard;
        MaterialCardView accountCard = ViewBindings.findChildViewById(view, id);
        if (accountCard == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.activationCodeValue;
        TextView activationCodeValue = ViewBindings.findChildViewById(view, id);
        if (activationCodeValue == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.backButton;
        ImageButton backButton = ViewBindings.findChildViewById(view, id);
        if (backButton == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.deviceIdValue;
        TextView deviceIdValue = ViewBindings.findChildViewById(view, id);
        if (deviceIdValue == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.expiryValue;
        TextView expiryValue = ViewBindings.findChildViewById(view, id);
        if (expiryValue == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.headerTitle;
        TextView headerTitle = ViewBindings.findChildViewById(view, id);
        if (headerTitle == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.pinItem;
        MaterialCardView pinItem = ViewBindings.findChildViewById(view, id);
        if (pinItem == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.pinItemSubtitle;
        TextView pinItemSubtitle = ViewBindings.findChildViewById(view, id);
        if (pinItemSubtitle == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.pinItemTitle;
        TextView pinItemTitle = ViewBindings.findChildViewById(view, id);
        if (pinItemTitle == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.statusValue;
        TextView statusValue = ViewBindings.findChildViewById(view, id);
        if (statusValue == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.switchProfileItem;
        MaterialCardView switchProfileItem = ViewBindings.findChildViewById(view, id);
        if (switchProfileItem == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        // Reached only after all eleven lookups succeed. Several arguments share the TextView
        // type, so a swap here would still compile but bind views to the wrong fields; the order
        // must match the constructor's parameter list.
        return new FragmentAccountBinding(
                (ScrollView) view,
                accountCard,
                activationCodeValue,
                backButton,
                deviceIdValue,
                expiryValue,
                headerTitle,
                pinItem,
                pinItemSubtitle,
                pinItemTitle,
                statusValue,
                switchProfileItem
        );
    }
}
