/*
 * Binds the continue-watching screen, a LinearLayout root, and exposes thirteen views: a header
 * bar, a back button, title and item-count texts, a grid-columns button, a filter sidebar with
 * All, Movies and Series entries, a progress bar, an empty-state group with its text, and the grid
 * RecyclerView. Either inflate overload inflates R.layout.fragment_continue_watching and passes
 * the root to bind, which also serves trees that are already inflated. Lookups run in alphabetical
 * id order and stop at the first missing view, so a binding exists only when all thirteen are
 * present.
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
 * View binding for fragment_continue_watching.xml.
 */
public final class FragmentContinueWatchingBinding implements ViewBinding {

    /**
     * Reachable only through getRoot, typed as LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton backButton;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView itemCount;

    @NonNull
    public final ImageButton gridColumnsButton;

    /**
     * Typed as LinearLayout, like headerBar and emptyState, so callers can use LinearLayout
     * methods without casting; the filter texts are separate fields rather than children fetched
     * from this container.
     */
    @NonNull
    public final LinearLayout filterSidebar;

    /**
     * The three filter entries are plain TextViews; this class keeps no selected-filter state, so
     * any highlighting of the active entry is applied by whoever holds the binding.
     */
    @NonNull
    public final TextView filterAll;

    @NonNull
    public final TextView filterMovies;

    @NonNull
    public final TextView filterSeries;

    @NonNull
    public final ProgressBar loadingProgress;

    /**
     * The empty-state group, the progress bar and the grid are all bound unconditionally; this
     * class sets no visibility on any of them, so choosing which one shows is left to the holder
     * of the binding.
     */
    @NonNull
    public final LinearLayout emptyState;

    @NonNull
    public final TextView emptyText;

    @NonNull
    public final RecyclerView continueWatchingGrid;

    @NonNull
    public final LinearLayout headerBar;

    /**
     * Private; the parameters after rootView follow alphabetical order, the same sequence in which
     * bind resolves them.
     */
    private FragmentContinueWatchingBinding(
            @NonNull LinearLayout rootView,
            @NonNull ImageButton backButton,
            @NonNull RecyclerView continueWatchingGrid,
            @NonNull LinearLayout emptyState,
            @NonNull TextView emptyText,
            @NonNull TextView filterAll,
            @NonNull TextView filterMovies,
            @NonNull TextView filterSeries,
            @NonNull LinearLayout filterSidebar,
            @NonNull ImageButton gridColumnsButton,
            @NonNull LinearLayout headerBar,
            @NonNull TextView itemCount,
            @NonNull ProgressBar loadingProgress,
            @NonNull TextView titleText
    ) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.continueWatchingGrid = continueWatchingGrid;
        this.emptyState = emptyState;
        this.emptyText = emptyText;
        this.filterAll = filterAll;
        this.filterMovies = filterMovies;
        this.filterSeries = filterSeries;
        this.filterSidebar = filterSidebar;
        this.gridColumnsButton = gridColumnsButton;
        this.headerBar = headerBar;
        this.itemCount = itemCount;
        this.loadingProgress = loadingProgress;
        this.titleText = titleText;
    }

    /**
     * Returns the view passed to bind, which is the inflated layout root when the binding came
     * from inflate.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Uses no parent and no attach, so the root gets no container layout parameters until the
     * caller adds it somewhere.
     */
    @NonNull
    public static FragmentContinueWatchingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentContinueWatchingBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Attach is forced to false so the call returns the inflated root itself, the view that
        // bind must cast to LinearLayout.
        View root = inflater.inflate(R.layout.fragment_continue_watching, parent, false);
        // Precondition: a true flag needs a non-null parent, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each id goes through ViewBindings.findChildViewById on the given view, and the first null
     * result throws. For example, if only titleText is absent, all twelve earlier lookups succeed
     * and the exception names titleText's resource.
     */
    @NonNull
    public static FragmentContinueWatchingBinding bind(@NonNull View view) {
        // A single variable, reassigned before each lookup, so the message built with
        // getResourceName reports the id just tried.
        int id = R.id.backButton;
        ImageButton backButton = ViewBindings.findChildViewById(view, id);
        if (backButton == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.continueWatchingGrid;
        RecyclerView continueWatchingGrid = ViewBindings.findChildViewById(view, id);
        if (continueWatchingGrid == null) {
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

        id = R.id.filterAll;
        TextView filterAll = ViewBindings.findChildViewById(view, id);
        if (filterAll == null) {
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

        id = R.id.itemCount;
        TextView itemCount = ViewBindings.findChildViewById(view, id);
        if (itemCount == null) {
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

        // Thirteen views plus the root. The two ImageButtons and the many TextViews share types,
        // so the argument order must follow the constructor's parameters exactly, or views would
        // land in the wrong fields with no compile error.
        return new FragmentContinueWatchingBinding(
                (LinearLayout) view,
                backButton,
                continueWatchingGrid,
                emptyState,
                emptyText,
                filterAll,
                filterMovies,
                filterSeries,
                filterSidebar,
                gridColumnsButton,
                headerBar,
                itemCount,
                loadingProgress,
                titleText
        );
    }
}
