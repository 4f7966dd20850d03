/*
 * Binds the continue-watching card layout, exposing its poster, title, badges, progress bar and
 * time text as typed fields. Both inflate overloads hand the inflated root to bind. bind resolves
 * seven child ids in order, treats the root itself as the card, and only then calls the private
 * constructor. The first absent id stops the walk and becomes a NullPointerException naming that
 * id, so callers receive either a complete binding or none.
 */
package com.lornerel.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.lornerel.tv.R;

public final class ItemContinueWatchingBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView episodeInfo;

  /**
   * Alias of rootView: this is the root card itself, not a nested view.
   */
  @NonNull
  public final MaterialCardView itemCard;

  @NonNull
  public final ImageView poster;

  @NonNull
  public final TextView progressBadge;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView timeRemaining;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView typeBadge;

  private ItemContinueWatchingBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView episodeInfo, @NonNull MaterialCardView itemCard, @NonNull ImageView poster,
      @NonNull TextView progressBadge, @NonNull ProgressBar progressBar,
      @NonNull TextView timeRemaining, @NonNull TextView title, @NonNull TextView typeBadge) {
    this.rootView = rootView;
    this.episodeInfo = episodeInfo;
    this.itemCard = itemCard;
    this.poster = poster;
    this.progressBadge = progressBadge;
    this.progressBar = progressBar;
    this.timeRemaining = timeRemaining;
    this.title = title;
    this.typeBadge = typeBadge;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContinueWatchingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContinueWatchingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the root gets layout params suited to it; with attachToParent true,
    // a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_continue_watching, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContinueWatchingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned just before each lookup, which lets the code after the block report which
    // view was absent. For instance, with episodeInfo and poster present but no progressBadge, the
    // third lookup returns null and the thrown message carries the resource name for
    // R.id.progressBadge.
    missingId: {
      id = R.id.episodeInfo;
      TextView episodeInfo = ViewBindings.findChildViewById(rootView, id);
      if (episodeInfo == null) {
        break missingId;
      }

      // This is a cast, not a lookup, so it has no id check; a root of another type throws
      // ClassCastException before the remaining lookups run.
      MaterialCardView itemCard = (MaterialCardView) rootView;

      id = R.id.poster;
      ImageView poster = ViewBindings.findChildViewById(rootView, id);
      if (poster == null) {
        break missingId;
      }

      id = R.id.progressBadge;
      TextView progressBadge = ViewBindings.findChildViewById(rootView, id);
      if (progressBadge == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.timeRemaining;
      TextView timeRemaining = ViewBindings.findChildViewById(rootView, id);
      if (timeRemaining == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.typeBadge;
      TextView typeBadge = ViewBindings.findChildViewById(rootView, id);
      if (typeBadge == null) {
        break missingId;
      }

      return new ItemContinueWatchingBinding((MaterialCardView) rootView, episodeInfo, itemCard,
          poster, progressBadge, progressBar, timeRemaining, title, typeBadge);
    }
    // getResourceName gives the full package:type/entry form, which is appended to the fixed
    // message text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
