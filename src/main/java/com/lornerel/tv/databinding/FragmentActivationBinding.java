/*
 * Binds the activation screen, a ConstraintLayout root holding eight views: title and subtitle
 * text, a text input layout and edit text for the code, an activate button, error text, a progress
 * indicator and a logo. Both inflate overloads inflate R.layout.fragment_activation and pass the
 * resulting root to bind. bind finds all eight ids before the private constructor runs, so a
 * half-filled binding cannot exist.
 */
package com.lornerel.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lornerel.tv.R;

/**
 * Binding class for fragment_activation.xml.
 * Provides type-safe access to all XML views.
 */
public final class FragmentActivationBinding implements ViewBinding {
    /**
     * Private; getRoot returns it typed as ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Each public view field is final and is assigned once from bind's lookups, so it refers to
     * the same view under this root for the binding's whole life.
     */
    @NonNull public final TextView title;
    @NonNull public final TextView subtitle;
    @NonNull public final TextInputLayout codeInputLayout;
    @NonNull public final TextInputEditText codeInput;
    @NonNull public final MaterialButton activateButton;
    @NonNull public final TextView errorText;
    @NonNull public final ProgressBar loadingIndicator;
    @NonNull public final ImageView logo;

    /**
     * Only bind calls this, and only after every lookup has succeeded.
     */
    private FragmentActivationBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull MaterialButton activateButton,
            @NonNull TextInputEditText codeInput,
            @NonNull TextInputLayout codeInputLayout,
            @NonNull TextView errorText,
            @NonNull ProgressBar loadingIndicator,
            @NonNull ImageView logo,
            @NonNull TextView subtitle,
            @NonNull TextView title
    ) {
        this.rootView = rootView;
        this.activateButton = activateButton;
        this.codeInput = codeInput;
        this.codeInputLayout = codeInputLayout;
        this.errorText = errorText;
        this.loadingIndicator = loadingIndicator;
        this.logo = logo;
        this.subtitle = subtitle;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Convenience form with no parent: nothing supplies layout parameters for the root, and
     * nothing attaches it.
     */
    @NonNull
    public static FragmentActivationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentActivationBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Passing false keeps the return value as the inflated root rather than the parent, which
        // the cast in bind relies on.
        View root = inflater.inflate(R.layout.fragment_activation, parent, false);
        // Precondition: attachToParent true needs a non-null parent, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Ids are checked in alphabetical order, from activateButton to title, and the first absent
     * one throws a NullPointerException with its resource name. A root that is not a
     * ConstraintLayout passes every lookup and then fails the final cast instead.
     */
    @NonNull
    public static FragmentActivationBinding bind(@NonNull View view) {
        // One variable serves every lookup, so the message always reports the id from the step
        // that failed.
        int id;

        id = R.id.activateButton;
        MaterialButton activateButton = ViewBindings.findChildViewById(view, id);
        if (activateButton == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.codeInput;
        TextInputEditText codeInput = ViewBindings.findChildViewById(view, id);
        if (codeInput == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.codeInputLayout;
        TextInputLayout codeInputLayout = ViewBindings.findChildViewById(view, id);
        if (codeInputLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.errorText;
        TextView errorText = ViewBindings.findChildViewById(view, id);
        if (errorText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.loadingIndicator;
        ProgressBar loadingIndicator = ViewBindings.findChildViewById(view, id);
        if (loadingIndicator == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.logo;
        ImageView logo = ViewBindings.findChildViewById(view, id);
        if (logo == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.subtitle;
        TextView subtitle = ViewBindings.findChildViewById(view, id);
        if (subtitle == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.title;
        TextView title = ViewBindings.findChildViewById(view, id);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        // title, subtitle and errorText are all TextViews, so swapping two of them would still
        // compile; keep this order matched to the constructor's parameters.
        return new FragmentActivationBinding(
                (ConstraintLayout) view,
                activateButton,
                codeInput,
                codeInputLayout,
                errorText,
                loadingIndicator,
                logo,
                subtitle,
                title
        );
    }
}
