/*
 * Inflates the profile selection layout and collects twelve of its descendant views, found by ID,
 * into public final fields. Both inflate overloads end in bind. bind checks every required view in
 * a fixed order before calling the private constructor, so an instance is built only when all
 * views exist. getRoot returns the stored root view.
 */
package com.lornerel.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.lornerel.tv.R;

public final class FragmentProfileSelectionBinding implements ViewBinding {
  /**
   * bind casts the view it was given to ConstraintLayout, so a layout whose root has another type
   * fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView adultsCard;

  @NonNull
  public final ImageView adultsIcon;

  @NonNull
  public final FrameLayout adultsIconContainer;

  @NonNull
  public final ImageView adultsLockIcon;

  @NonNull
  public final TextView adultsText;

  @NonNull
  public final TextView exitHint;

  @NonNull
  public final MaterialCardView kidsCard;

  @NonNull
  public final ImageView kidsIcon;

  @NonNull
  public final FrameLayout kidsIconContainer;

  @NonNull
  public final TextView kidsText;

  @NonNull
  public final LinearLayout profilesContainer;

  @NonNull
  public final TextView title;

  /**
   * Private so that bind is the only way in, which means each argument has already passed a null
   * check.
   */
  private FragmentProfileSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView adultsCard, @NonNull ImageView adultsIcon,
      @NonNull FrameLayout adultsIconContainer, @NonNull ImageView adultsLockIcon,
      @NonNull TextView adultsText, @NonNull TextView exitHint, @NonNull MaterialCardView kidsCard,
      @NonNull ImageView kidsIcon, @NonNull FrameLayout kidsIconContainer,
      @NonNull TextView kidsText, @NonNull LinearLayout profilesContainer, @NonNull TextView title) {
    this.rootView = rootView;
    this.adultsCard = adultsCard;
    this.adultsIcon = adultsIcon;
    this.adultsIconContainer = adultsIconContainer;
    this.adultsLockIcon = adultsLockIcon;
    this.adultsText = adultsText;
    this.exitHint = exitHint;
    this.kidsCard = kidsCard;
    this.kidsIcon = kidsIcon;
    this.kidsIconContainer = kidsIconContainer;
    this.kidsText = kidsText;
    this.profilesContainer = profilesContainer;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container to resolve the root's layout parameters against.
   */
  @NonNull
  public static FragmentProfileSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach fixed to false lets the inflater build layout parameters for
    // parent, while the add happens in the explicit step below. attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_profile_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the add, so a missing view throws once the root is already inside parent.
    return bind(root);
  }

  @NonNull
  public static FragmentProfileSelectionBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the first missing view can be reported.
    int id;
    // On a failed lookup, break jumps past the return to the error path with id still set to the
    // failing ID. Lookups go in alphabetical ID order, so if adultsIcon and kidsIcon are both
    // absent, adultsIcon is reported.
    missingId: {
      id = R.id.adultsCard;
      // findChildViewById searches only the children of rootView and their descendants, returning
      // null when none has the ID. A match of another class fails the typed assignment with a
      // ClassCastException.
      MaterialCardView adultsCard = ViewBindings.findChildViewById(rootView, id);
      if (adultsCard == null) {
        break missingId;
      }

      id = R.id.adultsIcon;
      ImageView adultsIcon = ViewBindings.findChildViewById(rootView, id);
      if (adultsIcon == null) {
        break missingId;
      }

      id = R.id.adultsIconContainer;
      FrameLayout adultsIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (adultsIconContainer == null) {
        break missingId;
      }

      id = R.id.adultsLockIcon;
      ImageView adultsLockIcon = ViewBindings.findChildViewById(rootView, id);
      if (adultsLockIcon == null) {
        break missingId;
      }

      id = R.id.adultsText;
      TextView adultsText = ViewBindings.findChildViewById(rootView, id);
      if (adultsText == null) {
        break missingId;
      }

      id = R.id.exitHint;
      TextView exitHint = ViewBindings.findChildViewById(rootView, id);
      if (exitHint == null) {
        break missingId;
      }

      id = R.id.kidsCard;
      MaterialCardView kidsCard = ViewBindings.findChildViewById(rootView, id);
      if (kidsCard == null) {
        break missingId;
      }

      id = R.id.kidsIcon;
      ImageView kidsIcon = ViewBindings.findChildViewById(rootView, id);
      if (kidsIcon == null) {
        break missingId;
      }

      id = R.id.kidsIconContainer;
      FrameLayout kidsIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (kidsIconContainer == null) {
        break missingId;
      }

      id = R.id.kidsText;
      TextView kidsText = ViewBindings.findChildViewById(rootView, id);
      if (kidsText == null) {
        break missingId;
      }

      id = R.id.profilesContainer;
      LinearLayout profilesContainer = ViewBindings.findChildViewById(rootView, id);
      if (profilesContainer == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new FragmentProfileSelectionBinding((ConstraintLayout) rootView, adultsCard,
          adultsIcon, adultsIconContainer, adultsLockIcon, adultsText, exitHint, kidsCard, kidsIcon,
          kidsIconContainer, kidsText, profilesContainer, title);
    }
    // getResourceName gives the full package:type/entry name, so a missing title yields a message
    // ending in id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
