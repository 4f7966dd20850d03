/*
 * Inflates or wraps the home screen layout and exposes its views as typed, non-null fields, so
 * callers avoid looking them up one by one. Both inflate overloads create the view tree and pass
 * it to bind. bind finds each required child by id and builds the binding only when every lookup
 * succeeds. If any view is missing, bind stops at the first one and throws with that id's resource
 * name. Apart from the optional attach to a parent, the class only reads the tree; the views stay
 * owned by their layout.
 */
package com.lornerel.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.lornerel.tv.R;

/**
 * Holds one reference per required view of the layout plus the root, all fixed at construction, so
 * a binding cannot change which views it points to.
 */
public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Root of the layout tree, returned by getRoot; every other field refers to a view found beneath
   * it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field is final and assigned once from a lookup in bind, so it is non-null for
   * the life of the binding and lies inside rootView.
   */
  @NonNull
  public final LinearLayout accountButton;

  @NonNull
  public final TextView appTitle;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final MaterialCardView cardContinueWatching;

  @NonNull
  public final MaterialCardView cardFavorites;

  @NonNull
  public final MaterialCardView cardLiveTv;

  @NonNull
  public final MaterialCardView cardMovies;

  @NonNull
  public final MaterialCardView cardSearch;

  @NonNull
  public final MaterialCardView cardSeries;

  @NonNull
  public final TextView categoryBadge;

  @NonNull
  public final TextView channelCount;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final TextView clockText;

  @NonNull
  public final TextView continueWatchingCount;

  @NonNull
  public final TextView favoritesCount;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final TextView liveBadge;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ProgressBar miniPlayerBuffering;

  @NonNull
  public final MaterialCardView miniPlayerCard;

  @NonNull
  public final LinearLayout miniPlayerPlaceholder;

  @NonNull
  public final ProgressBar miniPlayerProgress;

  /**
   * Only the view is held here; nothing in this class attaches a player to it, so callers must do
   * that before it shows video.
   */
  @NonNull
  public final PlayerView miniPlayerView;

  @NonNull
  public final TextView movieCount;

  @NonNull
  public final LinearLayout playerControls;

  @NonNull
  public final ImageView profileAvatar;

  @NonNull
  public final TextView profileName;

  @NonNull
  public final TextView programDescription;

  @NonNull
  public final LinearLayout programInfoPanel;

  @NonNull
  public final TextView programMeta;

  @NonNull
  public final TextView programPercentage;

  @NonNull
  public final ProgressBar programProgressBar;

  @NonNull
  public final TextView programTimeText;

  @NonNull
  public final TextView programTitle;

  @NonNull
  public final TextView seriesCount;

  @NonNull
  public final ImageButton settingsButton;

  @NonNull
  public final ImageButton syncButton;

  /**
   * Private, so bind is the only way to build an instance, and bind has already null-checked every
   * view. The argument order in bind must match this parameter list exactly: many neighbouring
   * parameters share a type, so a swap would still compile and silently bind the wrong view.
   */
  private FragmentHomeBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout accountButton,
      @NonNull TextView appTitle, @NonNull ImageButton btnPlayPause,
      @NonNull MaterialCardView cardContinueWatching, @NonNull MaterialCardView cardFavorites,
      @NonNull MaterialCardView cardLiveTv, @NonNull MaterialCardView cardMovies,
      @NonNull MaterialCardView cardSearch, @NonNull MaterialCardView cardSeries,
      @NonNull TextView categoryBadge, @NonNull TextView channelCount, @NonNull TextView channelName,
      @NonNull TextView clockText, @NonNull TextView continueWatchingCount,
      @NonNull TextView favoritesCount, @NonNull LinearLayout header, @NonNull TextView liveBadge,
      @NonNull ImageView logo, @NonNull ProgressBar miniPlayerBuffering,
      @NonNull MaterialCardView miniPlayerCard, @NonNull LinearLayout miniPlayerPlaceholder,
      @NonNull ProgressBar miniPlayerProgress, @NonNull PlayerView miniPlayerView,
      @NonNull TextView movieCount, @NonNull LinearLayout playerControls,
      @NonNull ImageView profileAvatar, @NonNull TextView profileName,
      @NonNull TextView programDescription, @NonNull LinearLayout programInfoPanel,
      @NonNull TextView programMeta, @NonNull TextView programPercentage,
      @NonNull ProgressBar programProgressBar, @NonNull TextView programTimeText,
      @NonNull TextView programTitle, @NonNull TextView seriesCount,
      @NonNull ImageButton settingsButton, @NonNull ImageButton syncButton) {
    // Plain assignments with no checks of their own; the non-null guarantee rests entirely on
    // bind.
    this.rootView = rootView;
    this.accountButton = accountButton;
    this.appTitle = appTitle;
    this.btnPlayPause = btnPlayPause;
    this.cardContinueWatching = cardContinueWatching;
    this.cardFavorites = cardFavorites;
    this.cardLiveTv = cardLiveTv;
    this.cardMovies = cardMovies;
    this.cardSearch = cardSearch;
    this.cardSeries = cardSeries;
    this.categoryBadge = categoryBadge;
    this.channelCount = channelCount;
    this.channelName = channelName;
    this.clockText = clockText;
    this.continueWatchingCount = continueWatchingCount;
    this.favoritesCount = favoritesCount;
    this.header = header;
    this.liveBadge = liveBadge;
    this.logo = logo;
    this.miniPlayerBuffering = miniPlayerBuffering;
    this.miniPlayerCard = miniPlayerCard;
    this.miniPlayerPlaceholder = miniPlayerPlaceholder;
    this.miniPlayerProgress = miniPlayerProgress;
    this.miniPlayerView = miniPlayerView;
    this.movieCount = movieCount;
    this.playerControls = playerControls;
    this.profileAvatar = profileAvatar;
    this.profileName = profileName;
    this.programDescription = programDescription;
    this.programInfoPanel = programInfoPanel;
    this.programMeta = programMeta;
    this.programPercentage = programPercentage;
    this.programProgressBar = programProgressBar;
    this.programTimeText = programTimeText;
    this.programTitle = programTitle;
    this.seriesCount = seriesCount;
    this.settingsButton = settingsButton;
    this.syncButton = syncButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot set to false, even when attaching is wanted.
    // LayoutInflater returns the parent rather than the new view when it attaches, and bind needs
    // the inflated root itself. Passing parent still lets the root's layout parameters come from
    // that container.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      // Attaches by hand after inflation, giving the same end state as inflating with attach
      // enabled while keeping root pointing at the new view.
      parent.addView(root);
    }
    // Both inflate paths end here, so an inflated layout that lacks a required view fails the same
    // way as a view handed straight to bind.
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id left in "id" for the error message.
    int id;
    // Labelled block used as an early exit: a break skips the return below and falls through to
    // the error path, with id still holding the view that was not found.
    missingId: {
      id = R.id.accountButton;
      // Searches the children of rootView and their descendants, not rootView itself. A view that
      // is absent, or a rootView that is not a ViewGroup, yields null and ends the block.
      LinearLayout accountButton = ViewBindings.findChildViewById(rootView, id);
      if (accountButton == null) {
        break missingId;
      }

      id = R.id.appTitle;
      TextView appTitle = ViewBindings.findChildViewById(rootView, id);
      if (appTitle == null) {
        break missingId;
      }

      id = R.id.btnPlayPause;
      ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      // Lookups run in field order, so when several views are missing only the first is reported.
      // For example, if cardFavorites and header are both absent, the break happens here at
      // cardFavorites and header is never checked.
      id = R.id.cardContinueWatching;
      MaterialCardView cardContinueWatching = ViewBindings.findChildViewById(rootView, id);
      if (cardContinueWatching == null) {
        break missingId;
      }

      id = R.id.cardFavorites;
      MaterialCardView cardFavorites = ViewBindings.findChildViewById(rootView, id);
      if (cardFavorites == null) {
        break missingId;
      }

      id = R.id.cardLiveTv;
      MaterialCardView cardLiveTv = ViewBindings.findChildViewById(rootView, id);
      if (cardLiveTv == null) {
        break missingId;
      }

      id = R.id.cardMovies;
      MaterialCardView cardMovies = ViewBindings.findChildViewById(rootView, id);
      if (cardMovies == null) {
        break missingId;
      }

      id = R.id.cardSearch;
      MaterialCardView cardSearch = ViewBindings.findChildViewById(rootView, id);
      if (cardSearch == null) {
        break missingId;
      }

      id = R.id.cardSeries;
      MaterialCardView cardSeries = ViewBindings.findChildViewById(rootView, id);
      if (cardSeries == null) {
        break missingId;
      }

      id = R.id.categoryBadge;
      TextView categoryBadge = ViewBindings.findChildViewById(rootView, id);
      if (categoryBadge == null) {
        break missingId;
      }

      id = R.id.channelCount;
      TextView channelCount = ViewBindings.findChildViewById(rootView, id);
      if (channelCount == null) {
        break missingId;
      }

      id = R.id.channelName;
      TextView channelName = ViewBindings.findChildViewById(rootView, id);
      if (channelName == null) {
        break missingId;
      }

      id = R.id.clockText;
      TextView clockText = ViewBindings.findChildViewById(rootView, id);
      if (clockText == null) {
        break missingId;
      }

      id = R.id.continueWatchingCount;
      TextView continueWatchingCount = ViewBindings.findChildViewById(rootView, id);
      if (continueWatchingCount == null) {
        break missingId;
      }

      id = R.id.favoritesCount;
      TextView favoritesCount = ViewBindings.findChildViewById(rootView, id);
      if (favoritesCount == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.liveBadge;
      TextView liveBadge = ViewBindings.findChildViewById(rootView, id);
      if (liveBadge == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // Mini-player views are checked like all others, so a layout variant without the mini player
      // cannot be bound by this class.
      id = R.id.miniPlayerBuffering;
      ProgressBar miniPlayerBuffering = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerBuffering == null) {
        break missingId;
      }

      id = R.id.miniPlayerCard;
      MaterialCardView miniPlayerCard = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerCard == null) {
        break missingId;
      }

      id = R.id.miniPlayerPlaceholder;
      LinearLayout miniPlayerPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerPlaceholder == null) {
        break missingId;
      }

      id = R.id.miniPlayerProgress;
      ProgressBar miniPlayerProgress = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerProgress == null) {
        break missingId;
      }

      id = R.id.miniPlayerView;
      PlayerView miniPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerView == null) {
        break missingId;
      }

      id = R.id.movieCount;
      TextView movieCount = ViewBindings.findChildViewById(rootView, id);
      if (movieCount == null) {
        break missingId;
      }

      id = R.id.playerControls;
      LinearLayout playerControls = ViewBindings.findChildViewById(rootView, id);
      if (playerControls == null) {
        break missingId;
      }

      id = R.id.profileAvatar;
      ImageView profileAvatar = ViewBindings.findChildViewById(rootView, id);
      if (profileAvatar == null) {
        break missingId;
      }

      id = R.id.profileName;
      TextView profileName = ViewBindings.findChildViewById(rootView, id);
      if (profileName == null) {
        break missingId;
      }

      id = R.id.programDescription;
      TextView programDescription = ViewBindings.findChildViewById(rootView, id);
      if (programDescription == null) {
        break missingId;
      }

      id = R.id.programInfoPanel;
      LinearLayout programInfoPanel = ViewBindings.findChildViewById(rootView, id);
      if (programInfoPanel == null) {
        break missingId;
      }

      id = R.id.programMeta;
      TextView programMeta = ViewBindings.findChildViewById(rootView, id);
      if (programMeta == null) {
        break missingId;
      }

      id = R.id.programPercentage;
      TextView programPercentage = ViewBindings.findChildViewById(rootView, id);
      if (programPercentage == null) {
        break missingId;
      }

      id = R.id.programProgressBar;
      ProgressBar programProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (programProgressBar == null) {
        break missingId;
      }

      id = R.id.programTimeText;
      TextView programTimeText = ViewBindings.findChildViewById(rootView, id);
      if (programTimeText == null) {
        break missingId;
      }

      id = R.id.programTitle;
      TextView programTitle = ViewBindings.findChildViewById(rootView, id);
      if (programTitle == null) {
        break missingId;
      }

      id = R.id.seriesCount;
      TextView seriesCount = ViewBindings.findChildViewById(rootView, id);
      if (seriesCount == null) {
        break missingId;
      }

      id = R.id.settingsButton;
      ImageButton settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      // Last lookup; reaching past this check means every required view was found.
      id = R.id.syncButton;
      ImageButton syncButton = ViewBindings.findChildViewById(rootView, id);
      if (syncButton == null) {
        break missingId;
      }

      // The root is cast only after all children are found. A root that is not a LinearLayout
      // throws ClassCastException here instead of the missing-view error.
      return new FragmentHomeBinding((LinearLayout) rootView, accountButton, appTitle, btnPlayPause,
          cardContinueWatching, cardFavorites, cardLiveTv, cardMovies, cardSearch, cardSeries,
          categoryBadge, channelCount, channelName, clockText, continueWatchingCount, favoritesCount,
          header, liveBadge, logo, miniPlayerBuffering, miniPlayerCard, miniPlayerPlaceholder,
          miniPlayerProgress, miniPlayerView, movieCount, playerControls, profileAvatar, profileName,
          programDescription, programInfoPanel, programMeta, programPercentage, programProgressBar,
          programTimeText, programTitle, seriesCount, settingsButton, syncButton);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so the message names
    // the view. For example, a missing header gives a name ending in id/header rather than a bare
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported with an exception instead of a null result, so callers never
    // receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
