/*
 * Wraps the series detail layout in one object, so a caller reaches each of its 23 named views
 * through a final field instead of repeated lookups. Either inflate overload builds the view tree
 * and hands its root to bind. bind resolves every view by id, stops at the first one that is not
 * found and throws an exception naming that id; otherwise it passes all of them to the private
 * constructor. bind can also be called directly on a root inflated elsewhere. After construction
 * an instance only holds references to the views living in that hierarchy.
 */
package com.lornerel.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.lornerel.tv.R;

/**
 * ViewBinding class for fragment_series_detail.xml
 */
public final class FragmentSeriesDetailBinding implements ViewBinding {

    /**
     * Kept private and exposed only through getRoot; it must be a FrameLayout, because bind casts
     * the root to that type.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageButton backButton;

    @NonNull
    public final ImageView backdropImage;

    @NonNull
    public final TextView castLabel;

    @NonNull
    public final TextView castText;

    @NonNull
    public final TextView descriptionText;

    /**
     * Typed as plain View, so callers get only View methods here unless they cast.
     */
    @NonNull
    public final View divider1;

    @NonNull
    public final View divider2;

    @NonNull
    public final TextView durationText;

    @NonNull
    public final MaterialButton episodesButton;

    @NonNull
    public final ImageButton favoriteButton;

    @NonNull
    public final TextView genre1;

    @NonNull
    public final TextView genre2;

    @NonNull
    public final TextView genre3;

    @NonNull
    public final LinearLayout genreContainer;

    @NonNull
    public final ProgressBar loadingIndicator;

    @NonNull
    public final LinearLayout plotCard;

    @NonNull
    public final ImageView posterImage;

    @NonNull
    public final RatingBar ratingBar;

    @NonNull
    public final TextView ratingOutOf;

    @NonNull
    public final TextView ratingText;

    @NonNull
    public final TextView seasonsText;

    @NonNull
    public final ImageView timerIcon;

    @NonNull
    public final TextView titleText;

    /**
     * Reachable only from bind, which has checked every argument for null, so no field is null in
     * a built instance.
     */
    private FragmentSeriesDetailBinding(@NonNull FrameLayout rootView,
            @NonNull ImageButton backButton,
            @NonNull ImageView backdropImage,
            @NonNull TextView castLabel,
            @NonNull TextView castText,
            @NonNull TextView descriptionText,
            @NonNull View divider1,
            @NonNull View divider2,
            @NonNull TextView durationText,
            @NonNull MaterialButton episodesButton,
            @NonNull ImageButton favoriteButton,
            @NonNull TextView genre1,
            @NonNull TextView genre2,
            @NonNull TextView genre3,
            @NonNull LinearLayout genreContainer,
            @NonNull ProgressBar loadingIndicator,
            @NonNull LinearLayout plotCard,
            @NonNull ImageView posterImage,
            @NonNull RatingBar ratingBar,
            @NonNull TextView ratingOutOf,
            @NonNull TextView ratingText,
            @NonNull TextView seasonsText,
            @NonNull ImageView timerIcon,
            @NonNull TextView titleText) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.backdropImage = backdropImage;
        this.castLabel = castLabel;
        this.castText = castText;
        this.descriptionText = descriptionText;
        this.divider1 = divider1;
        this.divider2 = divider2;
        this.durationText = durationText;
        this.episodesButton = episodesButton;
        this.favoriteButton = favoriteButton;
        this.genre1 = genre1;
        this.genre2 = genre2;
        this.genre3 = genre3;
        this.genreContainer = genreContainer;
        this.loadingIndicator = loadingIndicator;
        this.plotCard = plotCard;
        this.posterImage = posterImage;
        this.ratingBar = ratingBar;
        this.ratingOutOf = ratingOutOf;
        this.ratingText = ratingText;
        this.seasonsText = seasonsText;
        this.timerIcon = timerIcon;
        this.titleText = titleText;
    }

    /**
     * Returns the exact root object that bind received, not a copy.
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the inflater has no container to build the root's layout
     * parameters for; the caller attaches and sizes the root itself.
     */
    @NonNull
    public static FragmentSeriesDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A true attachToParent requires a non-null parent, because addView is called on it directly.
     */
    @NonNull
    public static FragmentSeriesDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed so the root's layout attributes become layout parameters for that
        // container type. The false keeps the inflater from attaching, so the value returned is
        // the layout's own root, not the parent that bind would otherwise receive.
        View root = inflater.inflate(R.layout.fragment_series_detail, parent, false);
        if (attachToParent) {
            // Throws NullPointerException if attachToParent is true while parent is null.
            parent.addView(root);
        }
        // Binding happens after attachment, so a missing view throws while the root is already
        // inside the parent.
        return bind(root);
    }

    /**
     * Resolves the 23 child views by id in a fixed order; the root itself is not searched for,
     * only cast.
     */
    @NonNull
    public static FragmentSeriesDetailBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block, so that after a break it still holds the id of the
        // view that was missing.
        int id;
        // Completing every lookup returns from inside this block, and any break skips that return
        // and falls through to the throw. The throw therefore runs only when a view is missing.
        missingId: {
            // Each step sets id before its lookup, which is what lets the exception report the
            // right name. Because the checks run in this order, if both backButton and titleText
            // are missing, only backButton is reported.
            id = R.id.backButton;
            ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.backdropImage;
            ImageView backdropImage = ViewBindings.findChildViewById(rootView, id);
            if (backdropImage == null) {
                break missingId;
            }

            id = R.id.castLabel;
            TextView castLabel = ViewBindings.findChildViewById(rootView, id);
            if (castLabel == null) {
                break missingId;
            }

            id = R.id.castText;
            TextView castText = ViewBindings.findChildViewById(rootView, id);
            if (castText == null) {
                break missingId;
            }

            id = R.id.descriptionText;
            TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
            if (descriptionText == null) {
                break missingId;
            }

            id = R.id.divider1;
            View divider1 = ViewBindings.findChildViewById(rootView, id);
            if (divider1 == null) {
                break missingId;
            }

            id = R.id.divider2;
            View divider2 = ViewBindings.findChildViewById(rootView, id);
            if (divider2 == null) {
                break missingId;
            }

            id = R.id.durationText;
            TextView durationText = ViewBindings.findChildViewById(rootView, id);
            if (durationText == null) {
                break missingId;
            }

            id = R.id.episodesButton;
            MaterialButton episodesButton = ViewBindings.findChildViewById(rootView, id);
            if (episodesButton == null) {
                break missingId;
            }

            id = R.id.favoriteButton;
            ImageButton favoriteButton = ViewBindings.findChildViewById(rootView, id);
            if (favoriteButton == null) {
                break missingId;
            }

            id = R.id.genre1;
            TextView genre1 = ViewBindings.findChildViewById(rootView, id);
            if (genre1 == null) {
                break missingId;
            }

            id = R.id.genre2;
            TextView genre2 = ViewBindings.findChildViewById(rootView, id);
            if (genre2 == null) {
                break missingId;
            }

            id = R.id.genre3;
            TextView genre3 = ViewBindings.findChildViewById(rootView, id);
            if (genre3 == null) {
                break missingId;
            }

            id = R.id.genreContainer;
            LinearLayout genreContainer = ViewBindings.findChildViewById(rootView, id);
            if (genreContainer == null) {
                break missingId;
            }

            id = R.id.loadingIndicator;
            ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
            if (loadingIndicator == null) {
                break missingId;
            }

            id = R.id.plotCard;
            LinearLayout plotCard = ViewBindings.findChildViewById(rootView, id);
            if (plotCard == null) {
                break missingId;
            }

            id = R.id.posterImage;
            ImageView posterImage = ViewBindings.findChildViewById(rootView, id);
            if (posterImage == null) {
                break missingId;
            }

            id = R.id.ratingBar;
            RatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
            if (ratingBar == null) {
                break missingId;
            }

            id = R.id.ratingOutOf;
            TextView ratingOutOf = ViewBindings.findChildViewById(rootView, id);
            if (ratingOutOf == null) {
                break missingId;
            }

            id = R.id.ratingText;
            TextView ratingText = ViewBindings.findChildViewById(rootView, id);
            if (ratingText == null) {
                break missingId;
            }

            id = R.id.seasonsText;
            TextView seasonsText = ViewBindings.findChildViewById(rootView, id);
            if (seasonsText == null) {
                break missingId;
            }

            id = R.id.timerIcon;
            ImageView timerIcon = ViewBindings.findChildViewById(rootView, id);
            if (timerIcon == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the bound root is not a FrameLayout, even
            // though every child was found.
            return new FragmentSeriesDetailBinding((FrameLayout) rootView, backButton, backdropImage,
                    castLabel, castText, descriptionText, divider1, divider2, durationText,
                    episodesButton, favoriteButton, genre1, genre2, genre3, genreContainer,
                    loadingIndicator, plotCard, posterImage, ratingBar, ratingOutOf, ratingText,
                    seasonsText, timerIcon, titleText);
        }
        // getResourceName turns the integer id into its resource name, so a missing castText is
        // reported by name rather than by its numeric value.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
