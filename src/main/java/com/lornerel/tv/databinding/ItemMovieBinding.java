/*
 * Binds the movie card layout, giving typed access to its poster, title, favorite icon, and rating
 * badge with its text. Both inflate overloads pass the inflated root to bind. bind takes the root
 * card as card and then resolves five child ids in sequence. The private constructor is called
 * only when all are found; otherwise a NullPointerException names the first absent id.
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

public final class ItemMovieBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final ImageView favoriteIcon;

  @NonNull
  public final ImageView posterImage;

  /**
   * Looked up under its own id, separately from ratingText.
   */
  @NonNull
  public final LinearLayout ratingBadge;

  @NonNull
  public final TextView ratingText;

  @NonNull
  public final TextView titleText;

  private ItemMovieBinding(@NonNull MaterialCardView rootView, @NonNull MaterialCardView card,
      @NonNull ImageView favoriteIcon, @NonNull ImageView posterImage,
      @NonNull LinearLayout ratingBadge, @NonNull TextView ratingText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.card = card;
    this.favoriteIcon = favoriteIcon;
    this.posterImage = posterImage;
    this.ratingBadge = ratingBadge;
    this.ratingText = ratingText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMovieBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMovieBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent for layout params only. addView runs below only when attachToParent
    // is true, so parent must be non-null then.
    View root = inflater.inflate(R.layout.item_movie, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMovieBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id tracks the current lookup so the throw below can name it. With favoriteIcon, posterImage
    // and ratingBadge found but ratingText absent, the message carries the resource name of
    // R.id.ratingText.
    missingId: {
      MaterialCardView card = (MaterialCardView) rootView;

      id = R.id.favoriteIcon;
      ImageView favoriteIcon = ViewBindings.findChildViewById(rootView, id);
      if (favoriteIcon == null) {
        break missingId;
      }

      id = R.id.posterImage;
      ImageView posterImage = ViewBindings.findChildViewById(rootView, id);
      if (posterImage == null) {
        break missingId;
      }

      id = R.id.ratingBadge;
      // The view under this id must be a LinearLayout, or the assignment fails with
      // ClassCastException rather than the missing-view error.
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

      return new ItemMovieBinding((MaterialCardView) rootView, card, favoriteIcon, posterImage,
          ratingBadge, ratingText, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
