/*
 * Binds the episode card layout to typed fields for its number, title, duration, play icon and
 * thumbnail. Inflation in either overload feeds bind. bind takes the root card as card, then
 * checks five child ids in turn before building the instance. If any is absent, the labelled block
 * is left early and a NullPointerException names that id, so no partly bound object is returned.
 */
package com.lornerel.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.lornerel.tv.R;

public final class ItemEpisodeBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Same MaterialCardView as rootView, exposed under a public name.
   */
  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final TextView episodeDuration;

  @NonNull
  public final TextView episodeNumber;

  @NonNull
  public final TextView episodeTitle;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final ImageView thumbnailImage;

  private ItemEpisodeBinding(@NonNull MaterialCardView rootView, @NonNull MaterialCardView card,
      @NonNull TextView episodeDuration, @NonNull TextView episodeNumber,
      @NonNull TextView episodeTitle, @NonNull ImageView playIcon,
      @NonNull ImageView thumbnailImage) {
    this.rootView = rootView;
    this.card = card;
    this.episodeDuration = episodeDuration;
    this.episodeNumber = episodeNumber;
    this.episodeTitle = episodeTitle;
    this.playIcon = playIcon;
    this.thumbnailImage = thumbnailImage;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEpisodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes from the XML are dropped and the caller must
    // add the view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEpisodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_episode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpisodeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // This runs first and without a lookup, so a root that is not a MaterialCardView throws
      // ClassCastException before id is ever assigned.
      MaterialCardView card = (MaterialCardView) rootView;

      id = R.id.episodeDuration;
      TextView episodeDuration = ViewBindings.findChildViewById(rootView, id);
      if (episodeDuration == null) {
        break missingId;
      }

      // Lookups run in this fixed order and stop at the first null. For example, if both
      // episodeNumber and thumbnailImage were absent, only episodeNumber would be reported.
      id = R.id.episodeNumber;
      TextView episodeNumber = ViewBindings.findChildViewById(rootView, id);
      if (episodeNumber == null) {
        break missingId;
      }

      id = R.id.episodeTitle;
      TextView episodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (episodeTitle == null) {
        break missingId;
      }

      id = R.id.playIcon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = R.id.thumbnailImage;
      ImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      return new ItemEpisodeBinding((MaterialCardView) rootView, card, episodeDuration,
          episodeNumber, episodeTitle, playIcon, thumbnailImage);
    }
    // id here always holds the id whose lookup just returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
