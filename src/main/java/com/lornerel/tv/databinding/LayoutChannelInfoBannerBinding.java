/*
 * Binds the layout_channel_info_banner layout to an object that exposes its card root and
 * twenty-two child views. The children include ten chip text views for audio, video, frame rate,
 * resolution, buffer health and category details. They also include the channel logo and name, a
 * date and time text, the program time and title, description, progress bar and percent, a
 * next-program row and text, and the tech info container, divider and horizontal scroller. Callers
 * get an instance from an inflate overload or from bind on an existing tree. bind checks all
 * twenty-two ids in turn, returns an instance only when every one resolves, and otherwise throws
 * naming the first absent id.
 */
package com.lornerel.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.lornerel.tv.R;

public final class LayoutChannelInfoBannerBinding implements ViewBinding {
  /**
   * getRoot returns this card, and channelInfoBanner refers to the same object.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView audioChannelsChip;

  @NonNull
  public final TextView audioCodecChip;

  @NonNull
  public final TextView audioSampleRateChip;

  @NonNull
  public final TextView bufferHealthChip;

  @NonNull
  public final TextView categoryChip;

  /**
   * This field is not found by id. bind fills it by casting the root, so it is never a separate
   * child card.
   */
  @NonNull
  public final MaterialCardView channelInfoBanner;

  @NonNull
  public final ImageView channelLogo;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final TextView dateTimeText;

  @NonNull
  public final TextView fpsChip;

  @NonNull
  public final LinearLayout nextProgramRow;

  @NonNull
  public final TextView nextProgramText;

  @NonNull
  public final TextView programDescription;

  @NonNull
  public final ProgressBar programProgress;

  @NonNull
  public final TextView programTimeTitle;

  @NonNull
  public final TextView progressPercent;

  @NonNull
  public final TextView resolutionChip;

  @NonNull
  public final LinearLayout techInfoContainer;

  /**
   * This field is typed as plain View, so a view of any class carrying this id satisfies the
   * lookup.
   */
  @NonNull
  public final View techInfoDivider;

  @NonNull
  public final HorizontalScrollView techInfoScrollView;

  @NonNull
  public final TextView videoBitrateChip;

  @NonNull
  public final TextView videoCodecChip;

  @NonNull
  public final TextView videoResolutionChip;

  /**
   * The constructor is private and reached only from bind. Its arguments follow the field order,
   * so adding a view means changing the fields, this list and the call in bind together.
   */
  private LayoutChannelInfoBannerBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView audioChannelsChip, @NonNull TextView audioCodecChip,
      @NonNull TextView audioSampleRateChip, @NonNull TextView bufferHealthChip,
      @NonNull TextView categoryChip, @NonNull MaterialCardView channelInfoBanner,
      @NonNull ImageView channelLogo, @NonNull TextView channelName,
      @NonNull TextView dateTimeText, @NonNull TextView fpsChip,
      @NonNull LinearLayout nextProgramRow, @NonNull TextView nextProgramText,
      @NonNull TextView programDescription, @NonNull ProgressBar programProgress,
      @NonNull TextView programTimeTitle, @NonNull TextView progressPercent,
      @NonNull TextView resolutionChip, @NonNull LinearLayout techInfoContainer,
      @NonNull View techInfoDivider, @NonNull HorizontalScrollView techInfoScrollView,
      @NonNull TextView videoBitrateChip, @NonNull TextView videoCodecChip,
      @NonNull TextView videoResolutionChip) {
    this.rootView = rootView;
    this.audioChannelsChip = audioChannelsChip;
    this.audioCodecChip = audioCodecChip;
    this.audioSampleRateChip = audioSampleRateChip;
    this.bufferHealthChip = bufferHealthChip;
    this.categoryChip = categoryChip;
    this.channelInfoBanner = channelInfoBanner;
    this.channelLogo = channelLogo;
    this.channelName = channelName;
    this.dateTimeText = dateTimeText;
    this.fpsChip = fpsChip;
    this.nextProgramRow = nextProgramRow;
    this.nextProgramText = nextProgramText;
    this.programDescription = programDescription;
    this.programProgress = programProgress;
    this.programTimeTitle = programTimeTitle;
    this.progressPercent = progressPercent;
    this.resolutionChip = resolutionChip;
    this.techInfoContainer = techInfoContainer;
    this.techInfoDivider = techInfoDivider;
    this.techInfoScrollView = techInfoScrollView;
    this.videoBitrateChip = videoBitrateChip;
    this.videoCodecChip = videoCodecChip;
    this.videoResolutionChip = videoResolutionChip;
  }

  /**
   * Returns the card that bind received, whether it came from inflate or straight from a caller.
   */
  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutChannelInfoBannerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutChannelInfoBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, because an attaching inflate returns the parent,
    // and bind could not cast that to a card. When attachToParent is true, the root is added with
    // addView instead.
    View root = inflater.inflate(R.layout.layout_channel_info_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups run in field order, and the first null ends the search, so no later view is
   * checked once one is missing.
   */
  @NonNull
  public static LayoutChannelInfoBannerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Every lookup writes id before calling findChildViewById, which searches the root's
      // descendants. If the view found has the wrong class, the assignment throws
      // ClassCastException instead of reaching the missing-id path.
      id = R.id.audioChannelsChip;
      TextView audioChannelsChip = ViewBindings.findChildViewById(rootView, id);
      if (audioChannelsChip == null) {
        break missingId;
      }

      id = R.id.audioCodecChip;
      TextView audioCodecChip = ViewBindings.findChildViewById(rootView, id);
      if (audioCodecChip == null) {
        break missingId;
      }

      id = R.id.audioSampleRateChip;
      TextView audioSampleRateChip = ViewBindings.findChildViewById(rootView, id);
      if (audioSampleRateChip == null) {
        break missingId;
      }

      id = R.id.bufferHealthChip;
      TextView bufferHealthChip = ViewBindings.findChildViewById(rootView, id);
      if (bufferHealthChip == null) {
        break missingId;
      }

      id = R.id.categoryChip;
      TextView categoryChip = ViewBindings.findChildViewById(rootView, id);
      if (categoryChip == null) {
        break missingId;
      }

      // This cast comes after five lookups. A root that is not a card reports a missing id if one
      // of those five children is absent, and otherwise fails here with ClassCastException.
      MaterialCardView channelInfoBanner = (MaterialCardView) rootView;

      id = R.id.channelLogo;
      ImageView channelLogo = ViewBindings.findChildViewById(rootView, id);
      if (channelLogo == null) {
        break missingId;
      }

      id = R.id.channelName;
      TextView channelName = ViewBindings.findChildViewById(rootView, id);
      if (channelName == null) {
        break missingId;
      }

      id = R.id.dateTimeText;
      TextView dateTimeText = ViewBindings.findChildViewById(rootView, id);
      if (dateTimeText == null) {
        break missingId;
      }

      id = R.id.fpsChip;
      TextView fpsChip = ViewBindings.findChildViewById(rootView, id);
      if (fpsChip == null) {
        break missingId;
      }

      id = R.id.nextProgramRow;
      LinearLayout nextProgramRow = ViewBindings.findChildViewById(rootView, id);
      if (nextProgramRow == null) {
        break missingId;
      }

      id = R.id.nextProgramText;
      TextView nextProgramText = ViewBindings.findChildViewById(rootView, id);
      if (nextProgramText == null) {
        break missingId;
      }

      id = R.id.programDescription;
      TextView programDescription = ViewBindings.findChildViewById(rootView, id);
      if (programDescription == null) {
        break missingId;
      }

      id = R.id.programProgress;
      ProgressBar programProgress = ViewBindings.findChildViewById(rootView, id);
      if (programProgress == null) {
        break missingId;
      }

      id = R.id.programTimeTitle;
      TextView programTimeTitle = ViewBindings.findChildViewById(rootView, id);
      if (programTimeTitle == null) {
        break missingId;
      }

      id = R.id.progressPercent;
      TextView progressPercent = ViewBindings.findChildViewById(rootView, id);
      if (progressPercent == null) {
        break missingId;
      }

      id = R.id.resolutionChip;
      TextView resolutionChip = ViewBindings.findChildViewById(rootView, id);
      if (resolutionChip == null) {
        break missingId;
      }

      id = R.id.techInfoContainer;
      LinearLayout techInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (techInfoContainer == null) {
        break missingId;
      }

      id = R.id.techInfoDivider;
      View techInfoDivider = ViewBindings.findChildViewById(rootView, id);
      if (techInfoDivider == null) {
        break missingId;
      }

      id = R.id.techInfoScrollView;
      HorizontalScrollView techInfoScrollView = ViewBindings.findChildViewById(rootView, id);
      if (techInfoScrollView == null) {
        break missingId;
      }

      id = R.id.videoBitrateChip;
      TextView videoBitrateChip = ViewBindings.findChildViewById(rootView, id);
      if (videoBitrateChip == null) {
        break missingId;
      }

      id = R.id.videoCodecChip;
      TextView videoCodecChip = ViewBindings.findChildViewById(rootView, id);
      if (videoCodecChip == null) {
        break missingId;
      }

      id = R.id.videoResolutionChip;
      TextView videoResolutionChip = ViewBindings.findChildViewById(rootView, id);
      if (videoResolutionChip == null) {
        break missingId;
      }

      // rootView and channelInfoBanner are passed as the same card, cast twice.
      return new LayoutChannelInfoBannerBinding((MaterialCardView) rootView, audioChannelsChip,
          audioCodecChip, audioSampleRateChip, bufferHealthChip, categoryChip, channelInfoBanner,
          channelLogo, channelName, dateTimeText, fpsChip, nextProgramRow, nextProgramText,
          programDescription, programProgress, programTimeTitle, progressPercent, resolutionChip,
          techInfoContainer, techInfoDivider, techInfoScrollView, videoBitrateChip, videoCodecChip,
          videoResolutionChip);
    }
    // Example: if the first nine looked-up views are present and nextProgramRow is absent, the
    // tenth check breaks out. id is then R.id.nextProgramRow, and the exception message ends with
    // that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
