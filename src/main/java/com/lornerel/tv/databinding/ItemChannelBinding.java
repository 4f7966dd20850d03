/*
 * Inflates or binds the channel list item layout and holds typed references to its views. Either
 * inflate overload ends in bind. bind looks up every required child by id, casts the root to
 * FrameLayout, and passes them all to the private constructor, so a built instance never holds a
 * missing view. A layout lacking any of those ids makes bind throw instead of returning.
 */
package com.lornerel.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lornerel.tv.R;

public final class ItemChannelBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView channelLogo;

  @NonNull
  public final TextView channelMeta;

  @NonNull
  public final TextView channelName;

  /**
   * This is the same object as rootView; bind fills it by casting the root rather than by an id
   * lookup.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final View liveIndicator;

  @NonNull
  public final View playingBorder;

  private ItemChannelBinding(@NonNull FrameLayout rootView, @NonNull ImageView channelLogo,
      @NonNull TextView channelMeta, @NonNull TextView channelName,
      @NonNull FrameLayout container, @NonNull View liveIndicator, @NonNull View playingBorder) {
    this.rootView = rootView;
    this.channelLogo = channelLogo;
    this.channelMeta = channelMeta;
    this.channelName = channelName;
    this.container = container;
    this.liveIndicator = liveIndicator;
    this.playingBorder = playingBorder;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChannelBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes from the XML are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attaching false lets the inflater build layout params for the root from
    // the parent's type without adding it. Attaching happens below only on request, so parent must
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChannelBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step assigns id before its lookup, so when one fails and breaks out, id still names
    // that view. For example, if only playingBorder is absent, four lookups pass and the message
    // ends with the resource name of R.id.playingBorder.
    missingId: {
      id = R.id.channelLogo;
      ImageView channelLogo = ViewBindings.findChildViewById(rootView, id);
      if (channelLogo == null) {
        break missingId;
      }

      id = R.id.channelMeta;
      TextView channelMeta = ViewBindings.findChildViewById(rootView, id);
      if (channelMeta == null) {
        break missingId;
      }

      id = R.id.channelName;
      TextView channelName = ViewBindings.findChildViewById(rootView, id);
      if (channelName == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails here with ClassCastException, not with the
      // missing-view exception.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.liveIndicator;
      View liveIndicator = ViewBindings.findChildViewById(rootView, id);
      if (liveIndicator == null) {
        break missingId;
      }

      id = R.id.playingBorder;
      View playingBorder = ViewBindings.findChildViewById(rootView, id);
      if (playingBorder == null) {
        break missingId;
      }

      return new ItemChannelBinding((FrameLayout) rootView, channelLogo, channelMeta, channelName,
          container, liveIndicator, playingBorder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
