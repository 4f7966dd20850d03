/*
 * Binds the movies list layout to typed fields. inflate builds R.layout.fragment_movies and passes
 * the root to bind, which looks up fifteen child views by ID in a fixed order before calling the
 * private constructor. Every public field is therefore a non-null view from one tree. getRoot
 * exposes the LinearLayout root.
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
 * Keeps references only and configures nothing, so listeners, adapters and visibility are all left
 * to the caller.
 */
public final class FragmentMoviesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout categoriesSidebar;

  /**
   * categoryList and moviesGrid are two separate RecyclerViews; the binding sets no adapter or
   * layout manager on either.
   */
  @NonNull
  public final RecyclerView categoryList;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final ImageButton favoritesButton;

  @NonNull
  public final TextView favoritesIndicator;

  @NonNull
  public final ImageButton gridColumnsButton;

  @NonNull
  public final LinearLayout headerBar;

  @NonNull
  public final ImageButton hideCategoriesButton;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final TextView movieCount;

  @NonNull
  public final RecyclerView moviesGrid;

  @NonNull
  public final ImageButton reorderCategoriesButton;

  @NonNull
  public final ImageButton searchButton;

  @NonNull
  public final ImageButton sortButton;

  @NonNull
  public final TextView titleText;

  /**
   * Private so that only bind, after every lookup has succeeded, can create an instance.
   */
  private FragmentMoviesBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout categoriesSidebar, @NonNull RecyclerView categoryList,
      @NonNull TextView emptyText, @NonNull ImageButton favoritesButton,
      @NonNull TextView favoritesIndicator, @NonNull ImageButton gridColumnsButton,
      @NonNull LinearLayout headerBar, @NonNull ImageButton hideCategoriesButton,
      @NonNull ProgressBar loadingProgress, @NonNull TextView movieCount,
      @NonNull RecyclerView moviesGrid, @NonNull ImageButton reorderCategoriesButton,
      @NonNull ImageButton searchButton, @NonNull ImageButton sortButton,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.categoriesSidebar = categoriesSidebar;
    this.categoryList = categoryList;
    this.emptyText = emptyText;
    this.favoritesButton = favoritesButton;
    this.favoritesIndicator = favoritesIndicator;
    this.gridColumnsButton = gridColumnsButton;
    this.headerBar = headerBar;
    this.hideCategoriesButton = hideCategoriesButton;
    this.loadingProgress = loadingProgress;
    this.movieCount = movieCount;
    this.moviesGrid = moviesGrid;
    this.reorderCategoriesButton = reorderCategoriesButton;
    this.searchButton = searchButton;
    this.sortButton = sortButton;
    this.titleText = titleText;
  }

  /**
   * Returns the LinearLayout root that bind cast, the view a host returns as its content.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMoviesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since the view is then added to it with
   * parent.addView.
   */
  @NonNull
  public static FragmentMoviesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout root itself even when parent is given, and
    // parent still supplies its layout parameters.
    View root = inflater.inflate(R.layout.fragment_movies, parent, false);
    // Adding the view afterwards keeps root as the inflated view, so bind always receives the
    // layout's own root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a view already inflated from fragment_movies; each child is searched by ID among
   * rootView's descendants, and a null result means that view is absent.
   */
  @NonNull
  public static FragmentMoviesBinding bind(@NonNull View rootView) {
    // The first view that is not found breaks out with its ID, which the error then names.
    int id;
    // Checks run in the listed order, so if categoryList and titleText are both missing, the error
    // reports categoryList.
    missingId: {
      id = R.id.categoriesSidebar;
      LinearLayout categoriesSidebar = ViewBindings.findChildViewById(rootView, id);
      if (categoriesSidebar == null) {
        break missingId;
      }

      id = R.id.categoryList;
      // The assignment casts the found view to RecyclerView, so a view with this ID but another
      // class throws ClassCastException rather than reaching the missing-view error.
      RecyclerView categoryList = ViewBindings.findChildViewById(rootView, id);
      if (categoryList == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.favoritesButton;
      ImageButton favoritesButton = ViewBindings.findChildViewById(rootView, id);
      if (favoritesButton == null) {
        break missingId;
      }

      id = R.id.favoritesIndicator;
      TextView favoritesIndicator = ViewBindings.findChildViewById(rootView, id);
      if (favoritesIndicator == null) {
        break missingId;
      }

      id = R.id.gridColumnsButton;
      ImageButton gridColumnsButton = ViewBindings.findChildViewById(rootView, id);
      if (gridColumnsButton == null) {
        break missingId;
      }

      id = R.id.headerBar;
      LinearLayout headerBar = ViewBindings.findChildViewById(rootView, id);
      if (headerBar == null) {
        break missingId;
      }

      id = R.id.hideCategoriesButton;
      ImageButton hideCategoriesButton = ViewBindings.findChildViewById(rootView, id);
      if (hideCategoriesButton == null) {
        break missingId;
      }

      id = R.id.loadingProgress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.movieCount;
      TextView movieCount = ViewBindings.findChildViewById(rootView, id);
      if (movieCount == null) {
        break missingId;
      }

      id = R.id.moviesGrid;
      RecyclerView moviesGrid = ViewBindings.findChildViewById(rootView, id);
      if (moviesGrid == null) {
        break missingId;
      }

      id = R.id.reorderCategoriesButton;
      ImageButton reorderCategoriesButton = ViewBindings.findChildViewById(rootView, id);
      if (reorderCategoriesButton == null) {
        break missingId;
      }

      id = R.id.searchButton;
      ImageButton searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.sortButton;
      ImageButton sortButton = ViewBindings.findChildViewById(rootView, id);
      if (sortButton == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeed; the root must be a LinearLayout or the cast
      // throws ClassCastException.
      return new FragmentMoviesBinding((LinearLayout) rootView, categoriesSidebar, categoryList,
          emptyText, favoritesButton, favoritesIndicator, gridColumnsButton, headerBar,
          hideCategoriesButton, loadingProgress, movieCount, moviesGrid, reorderCategoriesButton,
          searchButton, sortButton, titleText);
    }
    // Converts the numeric ID into its package:id/name form, so a missing sortButton yields a name
    // ending in id/sortButton.
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException carries that name, and no partial binding is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
