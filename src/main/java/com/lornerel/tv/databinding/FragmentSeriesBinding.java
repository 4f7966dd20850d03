/*
 * Inflates the series screen layout and binds fifteen of its descendant views to public final
 * fields under a LinearLayout root, including two RecyclerViews, six ImageButtons and a
 * ProgressBar. Instances come only from the static inflate or bind methods. inflate creates the
 * view tree and defers to bind, which verifies every ID in turn and either returns a complete
 * binding or throws for the first missing one.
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

public final class FragmentSeriesBinding implements ViewBinding {
  /**
   * Held privately and exposed through getRoot; it is the view passed to bind, cast there to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field is final and set by the constructor from a lookup that bind has already
   * confirmed non-null, so readers can use them without null checks.
   */
  @NonNull
  public final LinearLayout categoriesSidebar;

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
  public final ImageButton reorderCategoriesButton;

  @NonNull
  public final ImageButton searchButton;

  @NonNull
  public final TextView seriesCount;

  @NonNull
  public final RecyclerView seriesGrid;

  @NonNull
  public final ImageButton sortButton;

  @NonNull
  public final TextView titleText;

  /**
   * Private and reached only from bind, after all fifteen lookups have succeeded; the arguments
   * follow the same order as the lookups.
   */
  private FragmentSeriesBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout categoriesSidebar, @NonNull RecyclerView categoryList,
      @NonNull TextView emptyText, @NonNull ImageButton favoritesButton,
      @NonNull TextView favoritesIndicator, @NonNull ImageButton gridColumnsButton,
      @NonNull LinearLayout headerBar, @NonNull ImageButton hideCategoriesButton,
      @NonNull ProgressBar loadingProgress, @NonNull ImageButton reorderCategoriesButton,
      @NonNull ImageButton searchButton, @NonNull TextView seriesCount,
      @NonNull RecyclerView seriesGrid, @NonNull ImageButton sortButton,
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
    this.reorderCategoriesButton = reorderCategoriesButton;
    this.searchButton = searchButton;
    this.seriesCount = seriesCount;
    this.seriesGrid = seriesGrid;
    this.sortButton = sortButton;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSeriesBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so the root gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSeriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater. The root is added to parent by hand below
    // instead, which throws if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.fragment_series, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing view makes bind throw after the root may already be in parent.
    return bind(root);
  }

  @NonNull
  public static FragmentSeriesBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the first missing view can be reported.
    int id;
    // Lookups run in alphabetical ID order and stop at the first null. If both emptyText and
    // sortButton were absent, only emptyText would be reported, because id is reassigned just
    // before each lookup.
    missingId: {
      id = R.id.categoriesSidebar;
      // findChildViewById looks through the children of rootView, not rootView itself, and returns
      // null when the ID is not found or rootView is not a ViewGroup.
      LinearLayout categoriesSidebar = ViewBindings.findChildViewById(rootView, id);
      if (categoriesSidebar == null) {
        break missingId;
      }

      id = R.id.categoryList;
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

      id = R.id.seriesCount;
      TextView seriesCount = ViewBindings.findChildViewById(rootView, id);
      if (seriesCount == null) {
        break missingId;
      }

      id = R.id.seriesGrid;
      RecyclerView seriesGrid = ViewBindings.findChildViewById(rootView, id);
      if (seriesGrid == null) {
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

      // Reached only when every lookup succeeded; this return skips the error path below.
      return new FragmentSeriesBinding((LinearLayout) rootView, categoriesSidebar, categoryList,
          emptyText, favoritesButton, favoritesIndicator, gridColumnsButton, headerBar,
          hideCategoriesButton, loadingProgress, reorderCategoriesButton, searchButton, seriesCount,
          seriesGrid, sortButton, titleText);
    }
    // getResourceName converts the stored numeric ID to a package:type/entry name, for example one
    // ending in id/seriesGrid if that grid is missing, and the message is raised as a
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
