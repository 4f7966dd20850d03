/*
 * Binds the episode row used in a dialog, exposing its number, title, thumbnail and play button.
 * Each inflate path calls bind. bind resolves four child ids in order and casts the root to
 * LinearLayout only when building the instance. The first missing id aborts binding with a
 * NullPointerException carrying that id's resource name.
 */
package com.lornerel.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lornerel.tv.R;

public final class ItemEpisodeDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView episodeNumber;

  @NonNull
  public final TextView episodeTitle;

  /**
   * Typed as ImageButton, so the view under this id must be one; a plain ImageView there fails the
   * assignment in bind with ClassCastException.
   */
  @NonNull
  public final ImageButton playButton;

  @NonNull
  public final ImageView thumbnailImage;

  private ItemEpisodeDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView episodeNumber, @NonNull TextView episodeTitle,
      @NonNull ImageButton playButton, @NonNull ImageView thumbnailImage) {
    this.rootView = rootView;
    this.episodeNumber = episodeNumber;
    this.episodeTitle = episodeTitle;
    this.playButton = playButton;
    this.thumbnailImage = thumbnailImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEpisodeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEpisodeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; the addView below requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_episode_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpisodeDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // No field here comes from the root itself, so all four depend on lookups. With playButton
    // missing, the two text lookups pass and id is R.id.playButton at the throw.
    missingId: {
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

      id = R.id.playButton;
      ImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.thumbnailImage;
      ImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      // The root cast happens only after all lookups succeed, so a wrongly typed root with missing
      // children reports the missing id first.
      return new ItemEpisodeDialogBinding((LinearLayout) rootView, episodeNumber, episodeTitle,
          playButton, thumbnailImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
