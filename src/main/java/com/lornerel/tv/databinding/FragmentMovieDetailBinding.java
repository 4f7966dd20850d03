/*
 * Binds the movie detail layout to typed fields. inflate builds R.layout.fragment_movie_detail and
 * passes the root to bind, which looks up each of the twenty-five child views by ID and hands them
 * to the private constructor. A binding exists only when every lookup succeeds, so each public
 * field holds a non-null view from the same inflated tree. bind can also be called alone on a view
 * already inflated from this layout, and getRoot returns that root for the host to attach or
 * return.
 */
package com.lornerel.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.lornerel.tv.R;

/**
 * Holds plain references into one inflated tree and has no static state, so two inflations give
 * two independent bindings that share no views.
 */
public final class FragmentMovieDetailBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageView backdropImage;

  @NonNull
  public final TextView castLabel;

  @NonNull
  public final TextView castText;

  @NonNull
  public final ImageView ccBadge;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final ImageButton favoriteButton;

  /**
   * genre1, genre2 and genre3 are three separate required lookups, so this binding always exposes
   * exactly three genre text views.
   */
  @NonNull
  public final TextView genre1;

  @NonNull
  public final TextView genre2;

  @NonNull
  public final TextView genre3;

  @NonNull
  public final LinearLayout genreContainer;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final MaterialButton playButton;

  @NonNull
  public final LinearLayout plotCard;

  @NonNull
  public final ImageView posterImage;

  @NonNull
  public final LinearLayout progressContainer;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final TextView qualityBadge;

  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final TextView ratingText;

  @NonNull
  public final MaterialButton resumeButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ProgressBar watchProgress;

  @NonNull
  public final TextView yearText;

  /**
   * Private, so instances come only from bind, which has already proven that every argument was
   * found; the constructor itself checks nothing.
   */
  private FragmentMovieDetailBinding(@NonNull FrameLayout rootView, @NonNull ImageButton backButton,
      @NonNull ImageView backdropImage, @NonNull TextView castLabel, @NonNull TextView castText,
      @NonNull ImageView ccBadge, @NonNull TextView descriptionText,
      @NonNull TextView durationText, @NonNull ImageButton favoriteButton,
      @NonNull TextView genre1, @NonNull TextView genre2, @NonNull TextView genre3,
      @NonNull LinearLayout genreContainer, @NonNull ProgressBar loadingIndicator,
      @NonNull MaterialButton playButton, @NonNull LinearLayout plotCard,
      @NonNull ImageView posterImage, @NonNull LinearLayout progressContainer,
      @NonNull TextView progressText, @NonNull TextView qualityBadge, @NonNull RatingBar ratingBar,
      @NonNull TextView ratingText, @NonNull MaterialButton resumeButton,
      @NonNull TextView titleText, @NonNull ProgressBar watchProgress,
      @NonNull TextView yearText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.backdropImage = backdropImage;
    this.castLabel = castLabel;
    this.castText = castText;
    this.ccBadge = ccBadge;
    this.descriptionText = descriptionText;
    this.durationText = durationText;
    this.favoriteButton = favoriteButton;
    this.genre1 = genre1;
    this.genre2 = genre2;
    this.genre3 = genre3;
    this.genreContainer = genreContainer;
    this.loadingIndicator = loadingIndicator;
    this.playButton = playButton;
    this.plotCard = plotCard;
    this.posterImage = posterImage;
    this.progressContainer = progressContainer;
    this.progressText = progressText;
    this.qualityBadge = qualityBadge;
    this.ratingBar = ratingBar;
    this.ratingText = ratingText;
    this.resumeButton = resumeButton;
    this.titleText = titleText;
    this.watchProgress = watchProgress;
    this.yearText = yearText;
  }

  /**
   * Returns the root as a FrameLayout, the same type bind casts it to, so callers get it without a
   * cast of their own.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout parameters are not resolved against any
   * container and nothing is attached.
   */
  @NonNull
  public static FragmentMovieDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, because the true branch calls
   * parent.addView.
   */
  @NonNull
  public static FragmentMovieDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attach is false lets the inflater build layout parameters from parent
    // but still return the inflated root itself rather than parent, which is the tree bind must
    // search.
    View root = inflater.inflate(R.layout.fragment_movie_detail, parent, false);
    // Attaching by hand after inflation keeps root pointing at the layout's own root, so bind gets
    // the same view whether or not it was attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view inflated from fragment_movie_detail; each ID is searched among rootView's
   * descendants by ViewBindings.findChildViewById, which yields null when no view carries that ID.
   */
  @NonNull
  public static FragmentMovieDetailBinding bind(@NonNull View rootView) {
    // The first view that is not found breaks out with its ID, which the error then names.
    int id;
    // Lookups run in the written order, so when several views are missing the error names the
    // earliest; with both backButton and yearText absent, backButton is reported.
    missingId: {
      id = R.id.backButton;
      // The result is cast to the declared type on assignment, so a view that has this ID but a
      // different class throws ClassCastException instead of breaking out.
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.backdropImage;
      ImageView backdropImage = ViewBindings.findChildViewById(rootView, id);
      if (backdropImage == null) {
        break missingId;
      }

      id = R.id.castLabel;
      TextView castLabel = ViewBindings.findChildViewById(rootView, id);
      if (castLabel == null) {
        break missingId;
      }

      id = R.id.castText;
      TextView castText = ViewBindings.findChildViewById(rootView, id);
      if (castText == null) {
        break missingId;
      }

      id = R.id.ccBadge;
      ImageView ccBadge = ViewBindings.findChildViewById(rootView, id);
      if (ccBadge == null) {
        break missingId;
      }

      id = R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.durationText;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.favoriteButton;
      ImageButton favoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (favoriteButton == null) {
        break missingId;
      }

      id = R.id.genre1;
      TextView genre1 = ViewBindings.findChildViewById(rootView, id);
      if (genre1 == null) {
        break missingId;
      }

      id = R.id.genre2;
      TextView genre2 = ViewBindings.findChildViewById(rootView, id);
      if (genre2 == null) {
        break missingId;
      }

      id = R.id.genre3;
      TextView genre3 = ViewBindings.findChildViewById(rootView, id);
      if (genre3 == null) {
        break missingId;
      }

      id = R.id.genreContainer;
      LinearLayout genreContainer = ViewBindings.findChildViewById(rootView, id);
      if (genreContainer == null) {
        break missingId;
      }

      id = R.id.loadingIndicator;
      ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.playButton;
      MaterialButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.plotCard;
      LinearLayout plotCard = ViewBindings.findChildViewById(rootView, id);
      if (plotCard == null) {
        break missingId;
      }

      id = R.id.posterImage;
      ImageView posterImage = ViewBindings.findChildViewById(rootView, id);
      if (posterImage == null) {
        break missingId;
      }

      id = R.id.progressContainer;
      LinearLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.progressText;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.qualityBadge;
      TextView qualityBadge = ViewBindings.findChildViewById(rootView, id);
      if (qualityBadge == null) {
        break missingId;
      }

      id = R.id.ratingBar;
      RatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.ratingText;
      TextView ratingText = ViewBindings.findChildViewById(rootView, id);
      if (ratingText == null) {
        break missingId;
      }

      id = R.id.resumeButton;
      MaterialButton resumeButton = ViewBindings.findChildViewById(rootView, id);
      if (resumeButton == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.watchProgress;
      ProgressBar watchProgress = ViewBindings.findChildViewById(rootView, id);
      if (watchProgress == null) {
        break missingId;
      }

      id = R.id.yearText;
      TextView yearText = ViewBindings.findChildViewById(rootView, id);
      if (yearText == null) {
        break missingId;
      }

      // Reached only after all twenty-five lookups succeed; the cast requires the root to be a
      // FrameLayout and throws ClassCastException otherwise.
      return new FragmentMovieDetailBinding((FrameLayout) rootView, backButton, backdropImage,
          castLabel, castText, ccBadge, descriptionText, durationText, favoriteButton, genre1,
          genre2, genre3, genreContainer, loadingIndicator, playButton, plotCard, posterImage,
          progressContainer, progressText, qualityBadge, ratingBar, ratingText, resumeButton,
          titleText, watchProgress, yearText);
    }
    // getResourceName turns the numeric ID into its full package:id/name form, so a missing
    // titleText yields a name ending in id/titleText that the message can show.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means callers never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
