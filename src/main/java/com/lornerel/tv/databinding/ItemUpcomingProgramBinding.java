/*
 * Binds the item_upcoming_program layout, a LinearLayout root with a time view and a title text
 * view, to a small holder object. Both inflation and direct binding go through bind.
 */
package com.lornerel.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lornerel.tv.R;

public final class ItemUpcomingProgramBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView programTime;

  @NonNull
  public final TextView programTitle;

  /**
   * The constructor is private, so instances come only from bind, which supplies views it has
   * already checked.
   */
  private ItemUpcomingProgramBinding(@NonNull LinearLayout rootView,
      @NonNull TextView programTime, @NonNull TextView programTitle) {
    this.rootView = rootView;
    this.programTime = programTime;
    this.programTitle = programTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUpcomingProgramBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUpcomingProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater only borrows parent to build layout params. addView attaches the row
    // afterwards, so the view handed to bind is the row itself, not the parent.
    View root = inflater.inflate(R.layout.item_upcoming_program, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUpcomingProgramBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.programTime;
      TextView programTime = ViewBindings.findChildViewById(rootView, id);
      if (programTime == null) {
        break missingId;
      }

      id = R.id.programTitle;
      TextView programTitle = ViewBindings.findChildViewById(rootView, id);
      if (programTitle == null) {
        break missingId;
      }

      // Here the cast to LinearLayout comes after the lookups. A root of another type that has
      // both children passes both checks and then throws ClassCastException on this line.
      return new ItemUpcomingProgramBinding((LinearLayout) rootView, programTime, programTitle);
    }
    // If programTime is absent, the first check breaks out with id still set to R.id.programTime,
    // so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
