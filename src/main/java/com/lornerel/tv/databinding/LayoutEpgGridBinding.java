/*
 * Wraps the inflated EPG grid layout, holding its root FrameLayout and the canvas grid child so
 * callers can reach them without repeated lookups. Both inflate overloads inflate the layout and
 * delegate to bind, which finds the grid child by ID.
 */
package com.lornerel.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lornerel.tv.R;
import com.lornerel.tv.ui.epg.EPGCanvasGridView;

public final class LayoutEpgGridBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EPGCanvasGridView epgCanvasGrid;

  /**
   * Refers to the same FrameLayout object as rootView, because bind assigns the root to both
   * fields.
   */
  @NonNull
  public final FrameLayout epgGridContainer;

  private LayoutEpgGridBinding(@NonNull FrameLayout rootView,
      @NonNull EPGCanvasGridView epgCanvasGrid, @NonNull FrameLayout epgGridContainer) {
    this.rootView = rootView;
    this.epgCanvasGrid = epgCanvasGrid;
    this.epgGridContainer = epgGridContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEpgGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEpgGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent only supplies layout parameters; when
    // attachToParent is true the view is added afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_epg_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEpgGridBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this labeled block leaves id holding the lookup that failed, so the
    // exception can name it.
    missingId: {
      id = R.id.epgCanvasGrid;
      EPGCanvasGridView epgCanvasGrid = ViewBindings.findChildViewById(rootView, id);
      if (epgCanvasGrid == null) {
        break missingId;
      }

      FrameLayout epgGridContainer = (FrameLayout) rootView;

      return new LayoutEpgGridBinding((FrameLayout) rootView, epgCanvasGrid, epgGridContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
