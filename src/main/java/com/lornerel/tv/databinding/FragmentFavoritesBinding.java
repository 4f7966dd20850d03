/*
 * Binds the favorites screen, a LinearLayout root, and exposes fourteen views: a header bar, a
 * back button, title and count texts, a grid-columns button, a filter sidebar with All, Movies,
 * Series and Live TV entries, a progress bar, an empty-state group with its text, and the
 * favorites RecyclerView. inflate builds R.layout.fragment_favorites and delegates to bind, which
 * is also the entry point for a tree inflated elsewhere. bind checks all fourteen ids in
 * alphabetical order and throws on the first absent one, so no instance exists with a missing
 * view. Fields are final and are set once.
 */
package com.lornerel.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lornerel.tv.R;

/**
 * View binding for fragment_favorites.xml.
 */
public final class FragmentFavoritesBinding implements ViewBinding {

    /**
     * Private; getRoot hands it out typed as LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton backButton;

    @NonNull
    public final TextView titleText;

    /**
     * A plain TextView; this class writes no count into it, so the displayed number depends
     * entirely on what the holder sets.
     */
    @NonNull
    public final TextView favoritesCount;

    /**
     * Bound like any other view; this class tracks no column count, so whatever the button toggles
     * lives outside the binding.
     */
    @NonNull
    public final ImageButton gridColumnsButton;

    @NonNull
    public final LinearLayout filterSidebar;

    @NonNull
    public final TextView filterAll;

    @NonNull
    public final TextView filterMovies;

    @NonNull
    public final TextView filterSeries;

    /**
     * A fourth filter entry beside All, Movies and Series. It is a plain TextView with no
     * selection state kept here, so marking it active is up to the caller.
     */
    @NonNull
    public final TextView filterLiveTv;

    @NonNull
    public final ProgressBar loadingProgress;

    /**
     * Bound alongside the grid and the progress bar without any visibility change; deciding which
     * of the three shows belongs to the code that holds the binding.
     */
    @NonNull
    public final LinearLayout emptyState;

    @NonNull
    public final TextView emptyText;

    /**
     * The RecyclerView is returned exactly as found, with no adapter or layout manager attached by
     * this class.
     */
    @NonNull
    public final RecyclerView favoritesGrid;

    @NonNull
    public final LinearLayout headerBar;

    /**
     * Private; the parameters after rootView are alphabetical, matching both the lookup order in
     * bind and the argument order at its return.
     */
    private FragmentFavoritesBinding(
            @NonNull LinearLayout rootView,
            @NonNull ImageButton backButton,
            @NonNull LinearLayout emptyState,
            @NonNull TextView emptyText,
            @NonNull TextView favoritesCount,
            @NonNull RecyclerView favoritesGrid,
            @NonNull TextView filterAll,
            @NonNull TextView filterLiveTv,
            @NonNull TextView filterMovies,
            @NonNull TextView filterSeries,
            @NonNull LinearLayout filterSidebar,
            @NonNull ImageButton gridColumnsButton,
            @NonNull LinearLayout headerBar,
            @NonNull ProgressBar loadingProgress,
            @NonNull TextView titleText
    ) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.emptyState = emptyState;
        this.emptyText = emptyText;
        this.favoritesCount = favoritesCount;
        this.favoritesGrid = favoritesGrid;
        this.filterAll = filterAll;
        this.filterLiveTv = filterLiveTv;
        this.filterMovies = filterMovies;
        this.filterSeries = filterSeries;
        this.filterSidebar = filterSidebar;
        this.gridColumnsButton = gridColumnsButton;
        this.headerBar = headerBar;
        this.loadingProgress = loadingProgress;
        this.titleText = titleText;
    }

    /**
     * Returns the exact view bind was given, the inflated layout root when the binding came from
     * inflate.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The no-parent form: the root is inflated without a container to derive layout parameters
     * from, and it is not attached.
     */
    @NonNull
    public static FragmentFavoritesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentFavoritesBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflates with attach false so that the call returns the layout root rather than the
        // parent, since bind casts the returned view to LinearLayout.
        View root = inflater.inflate(R.layout.fragment_favorites, parent, false);
        // attachToParent true requires a non-null parent, because addView is called on it without
        // a check.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Fourteen lookups in alphabetical order, each throwing a NullPointerException at the first
     * absent id; for example, a layout missing filterLiveTv gets past backButton through
     * favoritesGrid and filterAll and then fails on filterLiveTv. A root of any class other than
     * LinearLayout fails the cast at the end instead.
     */
    @NonNull
    public static FragmentFavoritesBinding bind(@NonNull View view) {
        // Initialized with the first id and reassigned before each later lookup, so
        // getResourceName in the message always describes the view currently being sought.
        int id = R.id.backButton;
        ImageButton backButton = ViewBindings.findChildViewById(view, id);
        if (backButton == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.emptyState;
        LinearLayout emptyState = ViewBindings.findChildViewById(view, id);
        if (emptyState == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.emptyText;
        TextView emptyText = ViewBindings.findChildViewById(view, id);
        if (emptyText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.favoritesCount;
        TextView favoritesCount = ViewBindings.findChildViewById(view, id);
        if (favoritesCount == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.favoritesGrid;
        RecyclerView favoritesGrid = ViewBindings.findChildViewById(view, id);
        if (favoritesGrid == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.filterAll;
        TextView filterAll = ViewBindings.findChildViewById(view, id);
        if (filterAll == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.filterLiveTv;
        TextView filterLiveTv = ViewBindings.findChildViewById(view, id);
        if (filterLiveTv == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.filterMovies;
        TextView filterMovies = ViewBindings.findChildViewById(view, id);
        if (filterMovies == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.filterSeries;
        TextView filterSeries = ViewBindings.findChildViewById(view, id);
        if (filterSeries == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.filterSidebar;
        LinearLayout filterSidebar = ViewBindings.findChildViewById(view, id);
        if (filterSidebar == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.gridColumnsButton;
        ImageButton gridColumnsButton = ViewBindings.findChildViewById(view, id);
        if (gridColumnsButton == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.headerBar;
        LinearLayout headerBar = ViewBindings.findChildViewById(view, id);
        if (headerBar == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.loadingProgress;
        ProgressBar loadingProgress = ViewBindings.findChildViewById(view, id);
        if (loadingProgress == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.titleText;
        TextView titleText = ViewBindings.findChildViewById(view, id);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        // Every argument has already passed its null check. Because several arguments share a
        // type, keep this order matched to the constructor's parameter list, or views would be
        // stored in the wrong fields without a compile error.
        return new FragmentFavoritesBinding(
                (LinearLayout) view,
                backButton,
                emptyState,
                emptyText,
                favoritesCount,
                favoritesGrid,
                filterAll,
                filterLiveTv,
                filterMovies,
                filterSeries,
                filterSidebar,
                gridColumnsButton,
                headerBar,
                loadingProgress,
                titleText
        );
    }
}
