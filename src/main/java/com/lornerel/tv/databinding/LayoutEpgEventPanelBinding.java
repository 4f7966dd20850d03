/*
 * Binds the layout_epg_event_panel layout to an object that holds its card root and thirteen child
 * views. The children are a title, a time range, a description, a now-playing label, a progress
 * bar with its percent text and row, category, language and rating chips with their container, a
 * divider and a no-info text. Both inflate overloads and direct calls to bind end in bind. bind
 * casts the root, resolves the thirteen children by id, and returns an instance only when all of
 * them are present.
 */
package com.lornerel.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.lornerel.tv.R;

public final class LayoutEpgEventPanelBinding implements ViewBinding {
  /**
   * getRoot returns this card, and epgEventPanel holds the same reference.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView epgEventPanel;

  @NonNull
  public final TextView epgPanelCategoryChip;

  @NonNull
  public final LinearLayout epgPanelChipsContainer;

  @NonNull
  public final TextView epgPanelDescription;

  /**
   * This field is declared as plain View, so the lookup accepts a view of any class under this id.
   */
  @NonNull
  public final View epgPanelDivider;

  @NonNull
  public final TextView epgPanelLanguageChip;

  @NonNull
  public final TextView epgPanelNoInfo;

  @NonNull
  public final TextView epgPanelNowPlayingLabel;

  @NonNull
  public final ProgressBar epgPanelProgress;

  @NonNull
  public final TextView epgPanelProgressPercent;

  @NonNull
  public final LinearLayout epgPanelProgressRow;

  @NonNull
  public final TextView epgPanelRatingChip;

  @NonNull
  public final TextView epgPanelTimeRange;

  @NonNull
  public final TextView epgPanelTitle;

  /**
   * Only bind calls this constructor, and it passes the root twice, as rootView and as
   * epgEventPanel.
   */
  private LayoutEpgEventPanelBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView epgEventPanel, @NonNull TextView epgPanelCategoryChip,
      @NonNull LinearLayout epgPanelChipsContainer, @NonNull TextView epgPanelDescription,
      @NonNull View epgPanelDivider, @NonNull TextView epgPanelLanguageChip,
      @NonNull TextView epgPanelNoInfo, @NonNull TextView epgPanelNowPlayingLabel,
      @NonNull ProgressBar epgPanelProgress, @NonNull TextView epgPanelProgressPercent,
      @NonNull LinearLayout epgPanelProgressRow, @NonNull TextView epgPanelRatingChip,
      @NonNull TextView epgPanelTimeRange, @NonNull TextView epgPanelTitle) {
    this.rootView = rootView;
    this.epgEventPanel = epgEventPanel;
    this.epgPanelCategoryChip = epgPanelCategoryChip;
    this.epgPanelChipsContainer = epgPanelChipsContainer;
    this.epgPanelDescription = epgPanelDescription;
    this.epgPanelDivider = epgPanelDivider;
    this.epgPanelLanguageChip = epgPanelLanguageChip;
    this.epgPanelNoInfo = epgPanelNoInfo;
    this.epgPanelNowPlayingLabel = epgPanelNowPlayingLabel;
    this.epgPanelProgress = epgPanelProgress;
    this.epgPanelProgressPercent = epgPanelProgressPercent;
    this.epgPanelProgressRow = epgPanelProgressRow;
    this.epgPanelRatingChip = epgPanelRatingChip;
    this.epgPanelTimeRange = epgPanelTimeRange;
    this.epgPanelTitle = epgPanelTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEpgEventPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the new panel gets no container layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEpgEventPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by addView rather than by the inflater, because an attaching inflate
    // returns the parent, and bind must receive the panel card itself.
    View root = inflater.inflate(R.layout.layout_epg_event_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEpgEventPanelBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The root cast comes first, so a root that is not a MaterialCardView throws
      // ClassCastException before any child lookup.
      MaterialCardView epgEventPanel = (MaterialCardView) rootView;

      // Each step sets id and then searches the root's descendants. A null result breaks to the
      // throw below with id left at that step, while a view of the wrong class throws
      // ClassCastException on assignment.
      id = R.id.epgPanelCategoryChip;
      TextView epgPanelCategoryChip = ViewBindings.findChildViewById(rootView, id);
      if (epgPanelCategoryChip == null) {
        break missingId;
      }

      id = R.id.epgPanelChipsContainer;
      LinearLayout epgPanelChipsContainer = ViewBindings.findChildViewById(rootView, id);
      if (epgPanelChipsContainer == null) {
        break missingId;
      }

      id = R.id.epgPanelDescription;
      TextView epgPanelDescription = ViewBindings.findChildViewById(rootView, id);
      if (epgPanelDescription == null) {
        break missingId;
      }

      id = R.id.epgPanelDivider;
      View epgPanelDivider = ViewBindings.findChildViewById(rootView, id);
      if (epgPanelDivider == null) {
        break missingId;
      }

      id = R.id.epgPanelLanguageChip;
      TextView epgPanelLanguageChip = ViewBindings.findChildViewById(rootView, id);
      if (epgPanelLanguageChip == null) {
        break missingId;
      }

      id = R.id.epgPanelNoInfo;
      TextView epgPanelNoInfo = ViewBindings.findChildViewById(rootView, id);
      if (epgPanelNoInfo == null) {
        break missingId;
      }

      id = R.id.epgPanelNowPlayingLabel;
      TextView epgPanelNowPlayingLabel = ViewBindings.findChildViewById(rootView, id);
      if (epgPanelNowPlayingLabel == null) {
        break missingId;
      }

      id = R.id.epgPanelProgress;
      ProgressBar epgPanelProgress = ViewBindings.findChildViewById(rootView, id);
      if (epgPanelProgress == null) {
        break missingId;
      }

      id = R.id.epgPanelProgressPercent;
      TextView epgPanelProgressPercent = ViewBindings.findChildViewById(rootView, id);
      if (epgPanelProgressPercent == null) {
        break missingId;
      }

      id = R.id.epgPanelProgressRow;
      LinearLayout epgPanelProgressRow = ViewBindings.findChildViewById(rootView, id);
      if (epgPanelProgressRow == null) {
        break missingId;
      }

      id = R.id.epgPanelRatingChip;
      TextView epgPanelRatingChip = ViewBindings.findChildViewById(rootView, id);
      if (epgPanelRatingChip == null) {
        break missingId;
      }

      id = R.id.epgPanelTimeRange;
      TextView epgPanelTimeRange = ViewBindings.findChildViewById(rootView, id);
      if (epgPanelTimeRange == null) {
        break missingId;
      }

      id = R.id.epgPanelTitle;
      TextView epgPanelTitle = ViewBindings.findChildViewById(rootView, id);
      if (epgPanelTitle == null) {
        break missingId;
      }

      // This line is reached only when all thirteen lookups succeeded, so every field of the new
      // instance is non-null.
      return new LayoutEpgEventPanelBinding((MaterialCardView) rootView, epgEventPanel,
          epgPanelCategoryChip, epgPanelChipsContainer, epgPanelDescription, epgPanelDivider,
          epgPanelLanguageChip, epgPanelNoInfo, epgPanelNowPlayingLabel, epgPanelProgress,
          epgPanelProgressPercent, epgPanelProgressRow, epgPanelRatingChip, epgPanelTimeRange,
          epgPanelTitle);
    }
    // Example: if everything up to epgPanelNoInfo resolves but epgPanelNowPlayingLabel does not,
    // id is R.id.epgPanelNowPlayingLabel, and its full resource name ends the NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
