/*
 * Binds the player layout to typed fields. inflate builds R.layout.fragment_player and passes the
 * root to bind, which looks up nineteen child views by ID in a fixed order and gives them to the
 * private constructor. A binding is returned only when all of them are found, so every public
 * field is a non-null view from one tree. getRoot exposes the FrameLayout root that contains the
 * PlayerView and the overlays.
 */
package com.lornerel.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.lornerel.tv.R;

/**
 * Holds references only; the binding attaches no player, starts no playback and sets no listeners.
 */
public final class FragmentPlayerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton audioButton;

  @NonNull
  public final ImageButton backButton;

  /**
   * bufferingProgress is a plain ProgressBar, while progressBar further down is typed as a
   * SeekBar, so only the latter accepts user dragging.
   */
  @NonNull
  public final ProgressBar bufferingProgress;

  @NonNull
  public final LinearLayout controlsOverlay;

  @NonNull
  public final TextView currentTimeText;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final LinearLayout errorOverlay;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final ImageButton playPauseButton;

  /**
   * The media3 PlayerView is handed over as found; any player must be attached to it by the
   * caller.
   */
  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final SeekBar progressBar;

  @NonNull
  public final LinearLayout progressContainer;

  @NonNull
  public final MaterialButton retryButton;

  @NonNull
  public final ImageButton seekBackButton;

  @NonNull
  public final ImageButton seekForwardButton;

  @NonNull
  public final ImageButton subtitleButton;

  /**
   * timeText and currentTimeText are two separate required lookups, so both must exist in the
   * layout.
   */
  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout topBar;

  /**
   * Private so that bind, after proving every view exists, is the only way to create a binding.
   */
  private FragmentPlayerBinding(@NonNull FrameLayout rootView, @NonNull ImageButton audioButton,
      @NonNull ImageButton backButton, @NonNull ProgressBar bufferingProgress,
      @NonNull LinearLayout controlsOverlay, @NonNull TextView currentTimeText,
      @NonNull TextView durationText, @NonNull LinearLayout errorOverlay,
      @NonNull TextView errorText, @NonNull ImageButton playPauseButton,
      @NonNull PlayerView playerView, @NonNull SeekBar progressBar,
      @NonNull LinearLayout progressContainer, @NonNull MaterialButton retryButton,
      @NonNull ImageButton seekBackButton, @NonNull ImageButton seekForwardButton,
      @NonNull ImageButton subtitleButton, @NonNull TextView timeText, @NonNull TextView titleText,
      @NonNull LinearLayout topBar) {
    this.rootView = rootView;
    this.audioButton = audioButton;
    this.backButton = backButton;
    this.bufferingProgress = bufferingProgress;
    this.controlsOverlay = controlsOverlay;
    this.currentTimeText = currentTimeText;
    this.durationText = durationText;
    this.errorOverlay = errorOverlay;
    this.errorText = errorText;
    this.playPauseButton = playPauseButton;
    this.playerView = playerView;
    this.progressBar = progressBar;
    this.progressContainer = progressContainer;
    this.retryButton = retryButton;
    this.seekBackButton = seekBackButton;
    this.seekForwardButton = seekForwardButton;
    this.subtitleButton = subtitleButton;
    this.timeText = timeText;
    this.titleText = titleText;
    this.topBar = topBar;
  }

  /**
   * Returns the FrameLayout root, matching the cast made in bind.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, because that branch calls parent.addView.
   */
  @NonNull
  public static FragmentPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attach false makes the inflater return the inflated root itself, even when a parent
    // is given for layout parameters.
    View root = inflater.inflate(R.layout.fragment_player, parent, false);
    // Adding the view by hand afterwards lets bind search the layout's own root whether or not it
    // was attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Takes a view already inflated from fragment_player; each ID is searched among rootView's
   * descendants, and a null result means that view is absent.
   */
  @NonNull
  public static FragmentPlayerBinding bind(@NonNull View rootView) {
    // The first view that is not found breaks out with its ID, which the error then names.
    int id;
    // Lookups run in the listed order, so with both audioButton and topBar missing the error
    // reports audioButton.
    missingId: {
      id = R.id.audioButton;
      ImageButton audioButton = ViewBindings.findChildViewById(rootView, id);
      if (audioButton == null) {
        break missingId;
      }

      id = R.id.backButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bufferingProgress;
      ProgressBar bufferingProgress = ViewBindings.findChildViewById(rootView, id);
      if (bufferingProgress == null) {
        break missingId;
      }

      id = R.id.controlsOverlay;
      LinearLayout controlsOverlay = ViewBindings.findChildViewById(rootView, id);
      if (controlsOverlay == null) {
        break missingId;
      }

      id = R.id.currentTimeText;
      TextView currentTimeText = ViewBindings.findChildViewById(rootView, id);
      if (currentTimeText == null) {
        break missingId;
      }

      id = R.id.durationText;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.errorOverlay;
      LinearLayout errorOverlay = ViewBindings.findChildViewById(rootView, id);
      if (errorOverlay == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.playPauseButton;
      ImageButton playPauseButton = ViewBindings.findChildViewById(rootView, id);
      if (playPauseButton == null) {
        break missingId;
      }

      id = R.id.playerView;
      // The assignment casts to PlayerView, so a view that has this ID but a different class
      // throws ClassCastException instead of breaking out.
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      SeekBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressContainer;
      LinearLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.retryButton;
      MaterialButton retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.seekBackButton;
      ImageButton seekBackButton = ViewBindings.findChildViewById(rootView, id);
      if (seekBackButton == null) {
        break missingId;
      }

      id = R.id.seekForwardButton;
      ImageButton seekForwardButton = ViewBindings.findChildViewById(rootView, id);
      if (seekForwardButton == null) {
        break missingId;
      }

      id = R.id.subtitleButton;
      ImageButton subtitleButton = ViewBindings.findChildViewById(rootView, id);
      if (subtitleButton == null) {
        break missingId;
      }

      id = R.id.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // Reached only after all nineteen views are found; the cast requires the root to be a
      // FrameLayout and throws ClassCastException otherwise.
      return new FragmentPlayerBinding((FrameLayout) rootView, audioButton, backButton,
          bufferingProgress, controlsOverlay, currentTimeText, durationText, errorOverlay,
          errorText, playPauseButton, playerView, progressBar, progressContainer, retryButton,
          seekBackButton, seekForwardButton, subtitleButton, timeText, titleText, topBar);
    }
    // Converts the numeric ID into its package:id/name form, so a missing retryButton yields a
    // name ending in id/retryButton.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws a NullPointerException naming the view, so no partly filled binding ever reaches the
    // caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
