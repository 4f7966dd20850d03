/*
 * Inflates the search screen layout, whose root is a LinearLayout, and binds eleven of its
 * descendant views to public final fields, among them an EditText, a ProgressBar and a
 * RecyclerView. The inflate overloads hand the new root to bind. bind looks up every view by ID
 * and builds the instance only when none is missing; otherwise it throws, naming the first absent
 * ID.
 */
package com.lornerel.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

public final class FragmentSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public field is written once by the constructor and cannot be null afterwards, because
   * bind passes in only lookups that returned a view.
   */
  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageButton clearButton;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final ImageButton gridColumnsButton;

  @NonNull
  public final LinearLayout headerBar;

  @NonNull
  public final LinearLayout initialState;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final TextView resultsCount;

  @NonNull
  public final RecyclerView resultsGrid;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final TextView titleText;

  private FragmentSearchBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backButton,
      @NonNull ImageButton clearButton, @NonNull TextView emptyText,
      @NonNull ImageButton gridColumnsButton, @NonNull LinearLayout headerBar,
      @NonNull LinearLayout initialState, @NonNull ProgressBar loadingProgress,
      @NonNull TextView resultsCount, @NonNull RecyclerView resultsGrid,
      @NonNull EditText searchInput, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.clearButton = clearButton;
    this.emptyText = emptyText;
    this.gridColumnsButton = gridColumnsButton;
    this.headerBar = headerBar;
    this.initialState = initialState;
    this.loadingProgress = loadingProgress;
    this.resultsCount = resultsCount;
    this.resultsGrid = resultsGrid;
    this.searchInput = searchInput;
    this.titleText = titleText;
  }

  /**
   * Returns the same LinearLayout that bind received, typed so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here; the view is added to parent by hand below when requested, which
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the first missing view can be reported.
    int id;
    // The labeled block gives one shared exit for all eleven checks. Any null breaks out with id
    // holding the failed ID, and the statements after the block build the error from it.
    missingId: {
      id = R.id.backButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.clearButton;
      ImageButton clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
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

      id = R.id.initialState;
      LinearLayout initialState = ViewBindings.findChildViewById(rootView, id);
      if (initialState == null) {
        break missingId;
      }

      id = R.id.loadingProgress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.resultsCount;
      TextView resultsCount = ViewBindings.findChildViewById(rootView, id);
      if (resultsCount == null) {
        break missingId;
      }

      id = R.id.resultsGrid;
      // A view found under this ID must be a RecyclerView; any other class fails the assignment
      // with a ClassCastException rather than reaching the null check.
      RecyclerView resultsGrid = ViewBindings.findChildViewById(rootView, id);
      if (resultsGrid == null) {
        break missingId;
      }

      id = R.id.searchInput;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root cast to LinearLayout throws ClassCastException if bind is called on a view of
      // another type.
      return new FragmentSearchBinding((LinearLayout) rootView, backButton, clearButton, emptyText,
          gridColumnsButton, headerBar, initialState, loadingProgress, resultsCount, resultsGrid,
          searchInput, titleText);
    }
    // For example, with searchInput absent the message ends in id/searchInput. An ID unknown to
    // the resources would instead make getResourceName throw.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
