/*
 * Holds typed references to the views that the live TV fragment layout needs, looked up once so
 * callers read fields instead of calling findViewById. Control enters through inflate, which
 * inflates R.layout.fragment_live_tv and hands the root to bind, or through bind directly on a
 * root that is already inflated. bind looks up each ID under the root in a fixed order, wraps
 * three included sub-layouts in their own binding classes, and passes everything to the private
 * constructor. If any ID is absent, bind stops at the first one and throws a NullPointerException
 * that names it. After construction the instance only hands back these stored references, with
 * getRoot giving the top FrameLayout.
 */
package com.lornerel.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lornerel.tv.R;

/**
 * Every public field is final and set once in the constructor, so a binding instance points at the
 * same view objects for its whole life; getting references into a different view tree needs a new
 * inflate or bind call.
 */
public final class FragmentLiveTvBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; its type is FrameLayout because bind casts the
   * root it receives to FrameLayout before storing it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout actionBar;

  @NonNull
  public final ImageButton btnEpg;

  @NonNull
  public final ImageButton btnEpgGuide;

  @NonNull
  public final ImageButton btnFavoritesToggle;

  @NonNull
  public final ImageButton btnFullscreen;

  @NonNull
  public final ImageButton btnHideCategories;

  @NonNull
  public final ImageButton btnNextChannel;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final ImageButton btnPlayerSettings;

  @NonNull
  public final ImageButton btnPrevChannel;

  @NonNull
  public final ImageButton btnReorderCategories;

  @NonNull
  public final ImageButton btnSearch;

  @NonNull
  public final ImageButton btnSort;

  @NonNull
  public final ImageButton btnVolume;

  @NonNull
  public final ProgressBar bufferingProgress;

  @NonNull
  public final LinearLayout categoriesSidebar;

  /**
   * Like channelList and upcomingProgramsList, this RecyclerView is stored bare: nothing in this
   * class sets an adapter or layout manager, so the caller has to do that before it can show
   * items.
   */
  @NonNull
  public final RecyclerView categoryList;

  @NonNull
  public final TextView channelCount;

  @NonNull
  public final RecyclerView channelList;

  @NonNull
  public final LinearLayout channelsPanel;

  @NonNull
  public final TextView emptyChannelsText;

  /**
   * Not a plain view but a nested binding: bind finds the included view under R.id.epgEventPanel
   * and wraps it with LayoutEpgEventPanelBinding.bind, so that layout's children are reached
   * through this object rather than through fields here.
   */
  @NonNull
  public final LayoutEpgEventPanelBinding epgEventPanel;

  /**
   * Same nesting as epgEventPanel, built from the view found under R.id.epgGridInclude through
   * LayoutEpgGridBinding.bind; epgGridOverlay below is a separate FrameLayout with its own ID.
   */
  @NonNull
  public final LayoutEpgGridBinding epgGridInclude;

  @NonNull
  public final FrameLayout epgGridOverlay;

  @NonNull
  public final LinearLayout epgInfoContainer;

  @NonNull
  public final ScrollView epgScrollView;

  /**
   * Third nested binding, wrapping the view under R.id.fullscreenChannelBanner with
   * LayoutChannelInfoBannerBinding.bind.
   */
  @NonNull
  public final LayoutChannelInfoBannerBinding fullscreenChannelBanner;

  @NonNull
  public final FrameLayout fullscreenContainer;

  @NonNull
  public final TextView liveBadge;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final LinearLayout noChannelPlaceholder;

  @NonNull
  public final TextView noChannelText;

  @NonNull
  public final TextView noEpgText;

  @NonNull
  public final TextView nowPlayingBadge;

  @NonNull
  public final LinearLayout playerBottomControls;

  @NonNull
  public final TextView playerChannelName;

  @NonNull
  public final FrameLayout playerContainer;

  @NonNull
  public final LinearLayout playerSection;

  @NonNull
  public final LinearLayout playerTopBar;

  /**
   * A media3 PlayerView that this class only stores; attaching a player to it and releasing that
   * player is left to the caller.
   */
  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final TextView programDescription;

  @NonNull
  public final TextView programElapsedTime;

  @NonNull
  public final TextView programInfo;

  @NonNull
  public final ProgressBar programProgress;

  /**
   * Separate from programProgress: each of the two ProgressBars has its own ID, and bind requires
   * both to exist in the layout.
   */
  @NonNull
  public final ProgressBar programProgressBar;

  @NonNull
  public final TextView programTime;

  @NonNull
  public final TextView programTitle;

  @NonNull
  public final TextView programTotalTime;

  @NonNull
  public final LinearLayout progressContainer;

  @NonNull
  public final TextView progressPercent;

  @NonNull
  public final RecyclerView upcomingProgramsList;

  /**
   * Private, so the only way to build an instance is through bind, which has already null-checked
   * every argument. Many parameters share a type (ImageButton, TextView, LinearLayout,
   * ProgressBar), so the compiler cannot catch two swapped arguments; the argument order in bind
   * must match this parameter list exactly, or fields would silently point at the wrong views.
   */
  private FragmentLiveTvBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout actionBar,
      @NonNull ImageButton btnEpg, @NonNull ImageButton btnEpgGuide,
      @NonNull ImageButton btnFavoritesToggle, @NonNull ImageButton btnFullscreen,
      @NonNull ImageButton btnHideCategories, @NonNull ImageButton btnNextChannel,
      @NonNull ImageButton btnPlayPause, @NonNull ImageButton btnPlayerSettings,
      @NonNull ImageButton btnPrevChannel, @NonNull ImageButton btnReorderCategories,
      @NonNull ImageButton btnSearch, @NonNull ImageButton btnSort, @NonNull ImageButton btnVolume,
      @NonNull ProgressBar bufferingProgress, @NonNull LinearLayout categoriesSidebar,
      @NonNull RecyclerView categoryList, @NonNull TextView channelCount,
      @NonNull RecyclerView channelList, @NonNull LinearLayout channelsPanel,
      @NonNull TextView emptyChannelsText, @NonNull LayoutEpgEventPanelBinding epgEventPanel,
      @NonNull LayoutEpgGridBinding epgGridInclude, @NonNull FrameLayout epgGridOverlay,
      @NonNull LinearLayout epgInfoContainer, @NonNull ScrollView epgScrollView,
      @NonNull LayoutChannelInfoBannerBinding fullscreenChannelBanner,
      @NonNull FrameLayout fullscreenContainer, @NonNull TextView liveBadge,
      @NonNull ProgressBar loadingProgress, @NonNull LinearLayout mainContent,
      @NonNull LinearLayout noChannelPlaceholder, @NonNull TextView noChannelText,
      @NonNull TextView noEpgText, @NonNull TextView nowPlayingBadge,
      @NonNull LinearLayout playerBottomControls, @NonNull TextView playerChannelName,
      @NonNull FrameLayout playerContainer, @NonNull LinearLayout playerSection,
      @NonNull LinearLayout playerTopBar, @NonNull PlayerView playerView,
      @NonNull TextView programDescription, @NonNull TextView programElapsedTime,
      @NonNull TextView programInfo, @NonNull ProgressBar programProgress,
      @NonNull ProgressBar programProgressBar, @NonNull TextView programTime,
      @NonNull TextView programTitle, @NonNull TextView programTotalTime,
      @NonNull LinearLayout progressContainer, @NonNull TextView progressPercent,
      @NonNull RecyclerView upcomingProgramsList) {
    // Plain assignments with no checks of their own; their order does not matter because each line
    // writes a different field.
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.btnEpg = btnEpg;
    this.btnEpgGuide = btnEpgGuide;
    this.btnFavoritesToggle = btnFavoritesToggle;
    this.btnFullscreen = btnFullscreen;
    this.btnHideCategories = btnHideCategories;
    this.btnNextChannel = btnNextChannel;
    this.btnPlayPause = btnPlayPause;
    this.btnPlayerSettings = btnPlayerSettings;
    this.btnPrevChannel = btnPrevChannel;
    this.btnReorderCategories = btnReorderCategories;
    this.btnSearch = btnSearch;
    this.btnSort = btnSort;
    this.btnVolume = btnVolume;
    this.bufferingProgress = bufferingProgress;
    this.categoriesSidebar = categoriesSidebar;
    this.categoryList = categoryList;
    this.channelCount = channelCount;
    this.channelList = channelList;
    this.channelsPanel = channelsPanel;
    this.emptyChannelsText = emptyChannelsText;
    this.epgEventPanel = epgEventPanel;
    this.epgGridInclude = epgGridInclude;
    this.epgGridOverlay = epgGridOverlay;
    this.epgInfoContainer = epgInfoContainer;
    this.epgScrollView = epgScrollView;
    this.fullscreenChannelBanner = fullscreenChannelBanner;
    this.fullscreenContainer = fullscreenContainer;
    this.liveBadge = liveBadge;
    this.loadingProgress = loadingProgress;
    this.mainContent = mainContent;
    this.noChannelPlaceholder = noChannelPlaceholder;
    this.noChannelText = noChannelText;
    this.noEpgText = noEpgText;
    this.nowPlayingBadge = nowPlayingBadge;
    this.playerBottomControls = playerBottomControls;
    this.playerChannelName = playerChannelName;
    this.playerContainer = playerContainer;
    this.playerSection = playerSection;
    this.playerTopBar = playerTopBar;
    this.playerView = playerView;
    this.programDescription = programDescription;
    this.programElapsedTime = programElapsedTime;
    this.programInfo = programInfo;
    this.programProgress = programProgress;
    this.programProgressBar = programProgressBar;
    this.programTime = programTime;
    this.programTitle = programTitle;
    this.programTotalTime = programTotalTime;
    this.progressContainer = progressContainer;
    this.progressPercent = progressPercent;
    this.upcomingProgramsList = upcomingProgramsList;
  }

  /**
   * Meets ViewBinding.getRoot with a narrower return type, so callers get the FrameLayout without
   * casting.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Overload for when no parent is at hand. With a null parent the inflater has nothing to build
   * layout parameters from, so the root's own layout_ attributes are not applied until the view is
   * added to a container.
   */
  @NonNull
  public static FragmentLiveTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLiveTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater, even when attachToParent is true. The parent is
    // supplied only so the inflater can build layout parameters for the root, and attaching is
    // done by hand below. Passing false also makes inflate return the layout root itself rather
    // than the parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.fragment_live_tv, parent, false);
    // When attachToParent is true, parent must be non-null; with a null parent, the addView call
    // throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so if a required view is missing, the exception is thrown
    // after the root has already been added to parent.
    return bind(root);
  }

  /**
   * Works on a root inflated elsewhere as well as on one coming from inflate. rootView must be a
   * FrameLayout, because the result casts it, and it must contain every ID looked up below; none
   * of these views is optional.
   */
  @NonNull
  public static FragmentLiveTvBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its ID in id before searching and breaks out of this labeled block on the
    // first null, skipping the constructor call. Control then falls to the code after the block,
    // where id still holds the ID that failed, so the thrown message names exactly that view. For
    // example, if btnSort is missing, btnEpg through btnSearch are found, id becomes R.id.btnSort,
    // the lookup returns null, and the exception reports that name; btnVolume and later views are
    // never searched.
    missingId: {
      id = R.id.actionBar;
      // ViewBindings.findChildViewById calls findViewById on the children of rootView, so a view
      // matches anywhere below the root, but the root's own ID is not considered. The result type
      // comes from the local variable, so a view of another class under this ID fails with a
      // ClassCastException rather than the missing-ID error.
      LinearLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.btnEpg;
      ImageButton btnEpg = ViewBindings.findChildViewById(rootView, id);
      if (btnEpg == null) {
        break missingId;
      }

      id = R.id.btnEpgGuide;
      ImageButton btnEpgGuide = ViewBindings.findChildViewById(rootView, id);
      if (btnEpgGuide == null) {
        break missingId;
      }

      id = R.id.btnFavoritesToggle;
      ImageButton btnFavoritesToggle = ViewBindings.findChildViewById(rootView, id);
      if (btnFavoritesToggle == null) {
        break missingId;
      }

      id = R.id.btnFullscreen;
      ImageButton btnFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (btnFullscreen == null) {
        break missingId;
      }

      id = R.id.btnHideCategories;
      ImageButton btnHideCategories = ViewBindings.findChildViewById(rootView, id);
      if (btnHideCategories == null) {
        break missingId;
      }

      id = R.id.btnNextChannel;
      ImageButton btnNextChannel = ViewBindings.findChildViewById(rootView, id);
      if (btnNextChannel == null) {
        break missingId;
      }

      id = R.id.btnPlayPause;
      ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btnPlayerSettings;
      ImageButton btnPlayerSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayerSettings == null) {
        break missingId;
      }

      id = R.id.btnPrevChannel;
      ImageButton btnPrevChannel = ViewBindings.findChildViewById(rootView, id);
      if (btnPrevChannel == null) {
        break missingId;
      }

      id = R.id.btnReorderCategories;
      ImageButton btnReorderCategories = ViewBindings.findChildViewById(rootView, id);
      if (btnReorderCategories == null) {
        break missingId;
      }

      id = R.id.btnSearch;
      ImageButton btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.btnSort;
      ImageButton btnSort = ViewBindings.findChildViewById(rootView, id);
      if (btnSort == null) {
        break missingId;
      }

      id = R.id.btnVolume;
      ImageButton btnVolume = ViewBindings.findChildViewById(rootView, id);
      if (btnVolume == null) {
        break missingId;
      }

      id = R.id.bufferingProgress;
      ProgressBar bufferingProgress = ViewBindings.findChildViewById(rootView, id);
      if (bufferingProgress == null) {
        break missingId;
      }

      id = R.id.categoriesSidebar;
      LinearLayout categoriesSidebar = ViewBindings.findChildViewById(rootView, id);
      if (categoriesSidebar == null) {
        break missingId;
      }

      id = R.id.categoryList;
      RecyclerView categoryList = ViewBindings.findChildViewById(rootView, id);
      if (categoryList == null) {
        break missingId;
      }

      id = R.id.channelCount;
      TextView channelCount = ViewBindings.findChildViewById(rootView, id);
      if (channelCount == null) {
        break missingId;
      }

      id = R.id.channelList;
      RecyclerView channelList = ViewBindings.findChildViewById(rootView, id);
      if (channelList == null) {
        break missingId;
      }

      id = R.id.channelsPanel;
      LinearLayout channelsPanel = ViewBindings.findChildViewById(rootView, id);
      if (channelsPanel == null) {
        break missingId;
      }

      id = R.id.emptyChannelsText;
      TextView emptyChannelsText = ViewBindings.findChildViewById(rootView, id);
      if (emptyChannelsText == null) {
        break missingId;
      }

      id = R.id.epgEventPanel;
      // Included layouts are fetched as a plain View first, and the null check has to come before
      // the nested bind call, which expects a non-null root.
      View epgEventPanel = ViewBindings.findChildViewById(rootView, id);
      if (epgEventPanel == null) {
        break missingId;
      }
      // Delegates to the included layout's own bind. Any exception it throws is not caught here
      // and propagates unchanged, bypassing the missing-ID message at the end of this method.
      LayoutEpgEventPanelBinding binding_epgEventPanel = LayoutEpgEventPanelBinding.bind(epgEventPanel);

      id = R.id.epgGridInclude;
      View epgGridInclude = ViewBindings.findChildViewById(rootView, id);
      if (epgGridInclude == null) {
        break missingId;
      }
      LayoutEpgGridBinding binding_epgGridInclude = LayoutEpgGridBinding.bind(epgGridInclude);

      id = R.id.epgGridOverlay;
      FrameLayout epgGridOverlay = ViewBindings.findChildViewById(rootView, id);
      if (epgGridOverlay == null) {
        break missingId;
      }

      id = R.id.epgInfoContainer;
      LinearLayout epgInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (epgInfoContainer == null) {
        break missingId;
      }

      id = R.id.epgScrollView;
      ScrollView epgScrollView = ViewBindings.findChildViewById(rootView, id);
      if (epgScrollView == null) {
        break missingId;
      }

      id = R.id.fullscreenChannelBanner;
      View fullscreenChannelBanner = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenChannelBanner == null) {
        break missingId;
      }
      LayoutChannelInfoBannerBinding binding_fullscreenChannelBanner = LayoutChannelInfoBannerBinding.bind(fullscreenChannelBanner);

      id = R.id.fullscreenContainer;
      FrameLayout fullscreenContainer = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenContainer == null) {
        break missingId;
      }

      id = R.id.liveBadge;
      TextView liveBadge = ViewBindings.findChildViewById(rootView, id);
      if (liveBadge == null) {
        break missingId;
      }

      id = R.id.loadingProgress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.mainContent;
      LinearLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.noChannelPlaceholder;
      LinearLayout noChannelPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (noChannelPlaceholder == null) {
        break missingId;
      }

      id = R.id.noChannelText;
      TextView noChannelText = ViewBindings.findChildViewById(rootView, id);
      if (noChannelText == null) {
        break missingId;
      }

      id = R.id.noEpgText;
      TextView noEpgText = ViewBindings.findChildViewById(rootView, id);
      if (noEpgText == null) {
        break missingId;
      }

      id = R.id.nowPlayingBadge;
      TextView nowPlayingBadge = ViewBindings.findChildViewById(rootView, id);
      if (nowPlayingBadge == null) {
        break missingId;
      }

      id = R.id.playerBottomControls;
      LinearLayout playerBottomControls = ViewBindings.findChildViewById(rootView, id);
      if (playerBottomControls == null) {
        break missingId;
      }

      id = R.id.playerChannelName;
      TextView playerChannelName = ViewBindings.findChildViewById(rootView, id);
      if (playerChannelName == null) {
        break missingId;
      }

      id = R.id.playerContainer;
      FrameLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer == null) {
        break missingId;
      }

      id = R.id.playerSection;
      LinearLayout playerSection = ViewBindings.findChildViewById(rootView, id);
      if (playerSection == null) {
        break missingId;
      }

      id = R.id.playerTopBar;
      LinearLayout playerTopBar = ViewBindings.findChildViewById(rootView, id);
      if (playerTopBar == null) {
        break missingId;
      }

      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.programDescription;
      TextView programDescription = ViewBindings.findChildViewById(rootView, id);
      if (programDescription == null) {
        break missingId;
      }

      id = R.id.programElapsedTime;
      TextView programElapsedTime = ViewBindings.findChildViewById(rootView, id);
      if (programElapsedTime == null) {
        break missingId;
      }

      id = R.id.programInfo;
      TextView programInfo = ViewBindings.findChildViewById(rootView, id);
      if (programInfo == null) {
        break missingId;
      }

      id = R.id.programProgress;
      ProgressBar programProgress = ViewBindings.findChildViewById(rootView, id);
      if (programProgress == null) {
        break missingId;
      }

      id = R.id.programProgressBar;
      ProgressBar programProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (programProgressBar == null) {
        break missingId;
      }

      id = R.id.programTime;
      TextView programTime = ViewBindings.findChildViewById(rootView, id);
      if (programTime == null) {
        break missingId;
      }

      id = R.id.programTitle;
      TextView programTitle = ViewBindings.findChildViewById(rootView, id);
      if (programTitle == null) {
        break missingId;
      }

      id = R.id.programTotalTime;
      TextView programTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (programTotalTime == null) {
        break missingId;
      }

      id = R.id.progressContainer;
      LinearLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.progressPercent;
      TextView progressPercent = ViewBindings.findChildViewById(rootView, id);
      if (progressPercent == null) {
        break missingId;
      }

      id = R.id.upcomingProgramsList;
      // Last lookup; reaching the constructor call below means every required view, including the
      // three included layouts, was found.
      RecyclerView upcomingProgramsList = ViewBindings.findChildViewById(rootView, id);
      if (upcomingProgramsList == null) {
        break missingId;
      }

      // The cast of rootView to FrameLayout happens only here, after all lookups succeed, so a
      // root of another class that holds every ID fails with a ClassCastException instead of the
      // missing-ID error. For the three included layouts the nested bindings are passed, not their
      // raw views.
      return new FragmentLiveTvBinding((FrameLayout) rootView, actionBar, btnEpg, btnEpgGuide,
          btnFavoritesToggle, btnFullscreen, btnHideCategories, btnNextChannel, btnPlayPause,
          btnPlayerSettings, btnPrevChannel, btnReorderCategories, btnSearch, btnSort, btnVolume,
          bufferingProgress, categoriesSidebar, categoryList, channelCount, channelList,
          channelsPanel, emptyChannelsText, binding_epgEventPanel, binding_epgGridInclude,
          epgGridOverlay, epgInfoContainer, epgScrollView, binding_fullscreenChannelBanner,
          fullscreenContainer, liveBadge, loadingProgress, mainContent, noChannelPlaceholder,
          noChannelText, noEpgText, nowPlayingBadge, playerBottomControls, playerChannelName,
          playerContainer, playerSection, playerTopBar, playerView, programDescription,
          programElapsedTime, programInfo, programProgress, programProgressBar, programTime,
          programTitle, programTotalTime, progressContainer, progressPercent, upcomingProgramsList);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its full
    // package:type/entry name for the message, and it throws Resources.NotFoundException instead
    // if the ID is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
