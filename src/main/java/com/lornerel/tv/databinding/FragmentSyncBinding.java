/*
 * Binds the sync layout: inflate creates the view tree under a ConstraintLayout root, and bind
 * looks up its seven views by id. bind throws with the name of the first view missing, or else
 * returns an object whose fields hold all seven. Callers place the layout through getRoot and
 * reach the views through the fields.
 */
package com.lornerel.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lornerel.tv.R;

/**
 * ViewBinding for fragment_sync.xml
 */
public final class FragmentSyncBinding implements ViewBinding {

    /**
     * Not exposed as a field; getRoot returns it, typed as ConstraintLayout because bind casts the
     * root to that type.
     */
    private final ConstraintLayout rootView;

    public final ImageView logo;
    public final ProgressBar progressBar;
    public final LinearLayout progressCard;
    public final TextView progressText;
    public final Button retryButton;
    public final TextView subtitle;
    public final TextView title;

    private FragmentSyncBinding(ConstraintLayout rootView, ImageView logo, ProgressBar progressBar,
            LinearLayout progressCard, TextView progressText, Button retryButton, TextView subtitle, TextView title) {
        this.rootView = rootView;
        this.logo = logo;
        this.progressBar = progressBar;
        this.progressCard = progressCard;
        this.progressText = progressText;
        this.retryButton = retryButton;
        this.subtitle = subtitle;
        this.title = title;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static FragmentSyncBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is passed only for layout parameters and the inflater is told not to attach, so
     * root is the layout's own root. addView then attaches it when asked, which needs a non-null
     * parent.
     */
    public static FragmentSyncBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_sync, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks run logo, progressBar, progressCard, progressText, retryButton, subtitle, title; the
     * first null stops the rest, and id keeps that view's id for the exception.
     */
    public static FragmentSyncBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.logo;
            ImageView logo = ViewBindings.findChildViewById(rootView, id);
            if (logo == null) break missingId;

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) break missingId;

            id = R.id.progressCard;
            LinearLayout progressCard = ViewBindings.findChildViewById(rootView, id);
            if (progressCard == null) break missingId;

            id = R.id.progressText;
            TextView progressText = ViewBindings.findChildViewById(rootView, id);
            if (progressText == null) break missingId;

            id = R.id.retryButton;
            Button retryButton = ViewBindings.findChildViewById(rootView, id);
            if (retryButton == null) break missingId;

            id = R.id.subtitle;
            TextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) break missingId;

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) break missingId;

            // Reached only if all seven lookups succeeded; a root that is not a ConstraintLayout
            // throws ClassCastException here.
            return new FragmentSyncBinding((ConstraintLayout) rootView, logo, progressBar, progressCard,
                    progressText, retryButton, subtitle, title);
        }
        // getResourceName turns the integer id into its resource name, so the message identifies
        // which view was missing.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
