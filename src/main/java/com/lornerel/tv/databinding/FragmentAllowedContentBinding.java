/*
 * Binds the allowed-content screen, rooted at a NestedScrollView, and exposes a back button plus a
 * card and a RecyclerView each for live TV, movies and series. inflate builds
 * R.layout.fragment_allowed_content and defers to bind. bind resolves all seven child ids and
 * throws at the first absent one before any instance exists. Nothing here sets adapters or layout
 * managers on the lists; they are handed out as found.
 */
package com.lornerel.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.lornerel.tv.R;

/**
 * View binding for fragment_allowed_content.xml.
 */
public final class FragmentAllowedContentBinding implements ViewBinding {

    /**
     * Exposed only through getRoot, typed as NestedScrollView.
     */
    @NonNull
    private final NestedScrollView rootView;

    // Header views
    @NonNull
    public final ImageButton backButton;

    // Live TV views
    @NonNull
    public final MaterialCardView liveTvCard;

    /**
     * Each list is its own lookup, separate from the card declared above it, so this code does not
     * require the list to sit inside that card.
     */
    @NonNull
    public final RecyclerView liveTvCategoriesList;

    // Movies views
    @NonNull
    public final MaterialCardView moviesCard;

    @NonNull
    public final RecyclerView moviesCategoriesList;

    // Series views
    @NonNull
    public final MaterialCardView seriesCard;

    @NonNull
    public final RecyclerView seriesCategoriesList;

    /**
     * Private; instances come only from bind, once all seven views are known to be present.
     */
    private FragmentAllowedContentBinding(
            @NonNull NestedScrollView rootView,
            @NonNull ImageButton backButton,
            @NonNull MaterialCardView liveTvCard,
            @NonNull RecyclerView liveTvCategoriesList,
            @NonNull MaterialCardView moviesCard,
            @NonNull RecyclerView moviesCategoriesList,
            @NonNull MaterialCardView seriesCard,
            @NonNull RecyclerView seriesCategoriesList
    ) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.liveTvCard = liveTvCard;
        this.liveTvCategoriesList = liveTvCategoriesList;
        this.moviesCard = moviesCard;
        this.moviesCategoriesList = moviesCategoriesList;
        this.seriesCard = seriesCard;
        this.seriesCategoriesList = seriesCategoriesList;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    /**
     * No parent is given, so the inflated root gets no layout parameters from a container and
     * stays unattached until the caller adds it.
     */
    @NonNull
    public static FragmentAllowedContentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentAllowedContentBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflating with attach false makes the call return the layout's own root, which bind
        // casts; adding it to the parent happens next, by hand.
        View root = inflater.inflate(R.layout.fragment_allowed_content, parent, false);
        // A true flag with a null parent throws NullPointerException here, before bind runs.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each required id is resolved under the given view in declaration order: back button first,
     * then each card followed by its list. The first id that is not found ends the method with a
     * NullPointerException that names its resource.
     */
    @NonNull
    public static FragmentAllowedContentBinding bind(@NonNull View view) {
        // Declared with the first id; each later lookup reassigns it, so the error message always
        // names the view that was not found.
        int id = R.id.backButton;
        ImageButton backButton = ViewBindings.findChildViewById(view, id);
        if (backButton == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.liveTvCard;
        MaterialCardView liveTvCard = ViewBindings.findChildViewById(view, id);
        if (liveTvCard == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.liveTvCategoriesList;
        RecyclerView liveTvCategoriesList = ViewBindings.findChildViewById(view, id);
        if (liveTvCategoriesList == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.moviesCard;
        MaterialCardView moviesCard = ViewBindings.findChildViewById(view, id);
        if (moviesCard == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.moviesCategoriesList;
        RecyclerView moviesCategoriesList = ViewBindings.findChildViewById(view, id);
        if (moviesCategoriesList == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.seriesCard;
        MaterialCardView seriesCard = ViewBindings.findChildViewById(view, id);
        if (seriesCard == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.seriesCategoriesList;
        RecyclerView seriesCategoriesList = ViewBindings.findChildViewById(view, id);
        if (seriesCategoriesList == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        // The cast requires the layout root to be a NestedScrollView; any other root class throws
        // ClassCastException here, even after all seven lookups have passed.
        return new FragmentAllowedContentBinding(
                (NestedScrollView) view,
                backButton,
                liveTvCard,
                liveTvCategoriesList,
                moviesCard,
                moviesCategoriesList,
                seriesCard,
                seriesCategoriesList
        );
    }
}
