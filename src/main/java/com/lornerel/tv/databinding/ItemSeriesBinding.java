/*
 * Wraps the item_series layout in an object whose fields point at the layout's views. The layout
 * is a card that holds a favorite icon, a poster image, a rating badge with its text, and a title.
 * Inflating through either overload and binding an existing tree directly both finish in bind.
 * bind resolves all five children or throws, so no partly filled instance can escape.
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

public final class ItemSeriesBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * card and rootView are one object, because the root is cast rather than looked up by id.
   */
  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final ImageView favoriteIcon;

  @NonNull
  public final ImageView posterImage;

  @NonNull
  public final LinearLayout ratingBadge;

  @NonNull
  public final TextView ratingText;

  @NonNull
  public final TextView titleText;

  private ItemSeriesBinding(@NonNull MaterialCardView rootView, @NonNull MaterialCardView card,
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
  public static ItemSeriesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSeriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater, because attaching there makes inflate
    // return the parent. The root is added by hand afterwards, so bind still receives the card.
    View root = inflater.inflate(R.layout.item_series, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSeriesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // A root that is not a card fails here with ClassCastException, before any of the five
      // lookups run.
      MaterialCardView card = (MaterialCardView) rootView;

      id = R.id.favoriteIcon;
      // Each lookup assigns id first, so a break leaves id naming the view that was absent. If the
      // view found under that id has the wrong type, this assignment throws ClassCastException
      // instead.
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

      return new ItemSeriesBinding((MaterialCardView) rootView, card, favoriteIcon, posterImage,
          ratingBadge, ratingText, titleText);
    }
    // Example: if favoriteIcon is found but posterImage is not, the second check breaks out with
    // id equal to R.id.posterImage. getResourceName then turns that id into a package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
