/*
 * Turns the item_search_result layout into an object with typed references to its card root and
 * five child views: a poster image, a rating badge with its text, a title and a type badge. Both
 * inflate overloads build the view tree and pass it to bind, and callers can also call bind
 * directly on a tree inflated elsewhere. bind either returns an instance with every view filled in
 * or throws, so a caller never receives one with a view missing.
 */
package com.lornerel.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.lornerel.tv.R;

public final class ItemSearchResultBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * This is the same object as rootView, because bind gets it by casting the root rather than by
   * looking up a child id.
   */
  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final ImageView posterImage;

  @NonNull
  public final LinearLayout ratingBadge;

  @NonNull
  public final TextView ratingText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView typeBadge;

  private ItemSearchResultBinding(@NonNull MaterialCardView rootView, @NonNull MaterialCardView card,
      @NonNull ImageView posterImage, @NonNull LinearLayout ratingBadge,
      @NonNull TextView ratingText, @NonNull TextView titleText, @NonNull TextView typeBadge) {
    this.rootView = rootView;
    this.card = card;
    this.posterImage = posterImage;
    this.ratingBadge = ratingBadge;
    this.ratingText = ratingText;
    this.titleText = titleText;
    this.typeBadge = typeBadge;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSearchResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build matching layout params. Attachment is left
    // to addView below, because an attaching inflate returns the parent, and bind needs the card
    // root itself.
    View root = inflater.inflate(R.layout.item_search_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSearchResultBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a MaterialCardView fails with
      // ClassCastException instead of the missing-id exception.
      MaterialCardView card = (MaterialCardView) rootView;

      id = R.id.posterImage;
      ImageView posterImage = ViewBindings.findChildViewById(rootView, id);
      if (posterImage == null) {
        break missingId;
      }

      id = R.id.ratingBadge;
      LinearLayout ratingBadge = ViewBindings.findChildViewById(rootView, id);
      if (ratingBadge == null) {
        break missingId;
      }

      id = R.id.ratingText;
      TextView ratingText = ViewBindings.findChildViewById(rootView, id);
      if (ratingText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.typeBadge;
      TextView typeBadge = ViewBindings.findChildViewById(rootView, id);
      if (typeBadge == null) {
        break missingId;
      }

      return new ItemSearchResultBinding((MaterialCardView) rootView, card, posterImage, ratingBadge,
          ratingText, titleText, typeBadge);
    }
    // id still holds the lookup that failed. For example, if posterImage is found and ratingBadge
    // is absent, the second check breaks out and the message names R.id.ratingBadge by its full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
