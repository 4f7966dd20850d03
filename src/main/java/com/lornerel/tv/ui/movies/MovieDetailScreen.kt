/*
 * Renders a full-screen TV detail overlay for one movie, shown while `movie` is non-null and faded
 * in and out by `AnimatedVisibility`. A cropped backdrop image with two gradient scrims sits
 * underneath, and a bottom-aligned column stacks the metadata chips, the action buttons and the
 * labelled info rows on top of it. The screen keeps no movie state of its own: visibility,
 * favorite status and player status come from the caller, and every action is reported back
 * through a callback. Back presses dismiss the overlay only while it is visible and no player is
 * showing. Focus is pulled to the Play/Resume card shortly after each new movie id appears.
 */
package com.lornerel.tv.ui.movies

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.lornerel.data.model.MovieEntity
import com.lornerel.tv.ui.components.TvCard
import com.lornerel.tv.ui.components.TvCardDefaults
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvText
import com.lornerel.tv.ui.theme.AdaptiveBackdrop
import com.lornerel.tv.ui.theme.LorneRelColors
import kotlinx.coroutines.delay

/**
 * Visibility is derived only from whether `movie` is null, so the caller opens the overlay by
 * passing a movie and closes it by passing null, usually from `onDismiss`.
 */
@Composable
fun MovieDetailScreen(
    movie: MovieEntity?,
    onDismiss: () -> Unit,
    onPlay: () -> Unit,
    onResume: () -> Unit,
    onAddToList: () -> Unit = {},
    onToggleFavorite: () -> Unit = {},
    isFavorite: Boolean = false,
    isPlayerShowing: Boolean = false,
    modifier: Modifier = Modifier
) {
    val isVisible = movie != null
    
    // Handle Back Button to dismiss dialog, but ONLY if the video player is NOT showing!
    BackHandler(enabled = isVisible && !isPlayerShowing) {
        onDismiss()
    }

    AnimatedVisibility(
        visible = isVisible,
        modifier = modifier,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // The repeated null check gives a smart-cast `MovieEntity` for the children. During the
        // exit fade `movie` is already null, so this branch draws nothing while the fade runs.
        if (movie != null) {
            AdaptiveBackdrop(modifier = Modifier.fillMaxSize()) {
                Box(modifier = Modifier.fillMaxSize()) {
                    // This is drawn first inside the Box, so the Column declared after it paints
                    // on top of the image and gradients.
                    HeroBackdrop(movie = movie)

                    // `spacedBy` with `Alignment.Bottom` packs the three sections against the
                    // bottom padding with 24 dp gaps, leaving the upper area to the backdrop.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(48.dp),
                        verticalArrangement = Arrangement.spacedBy(24.dp, Alignment.Bottom)
                    ) {
                        MetadataRow(movie = movie)
                        ActionButtons(
                            movie = movie,
                            onPlay = onPlay,
                            onResume = onResume,
                            onAddToList = onAddToList,
                            onToggleFavorite = onToggleFavorite,
                            isFavorite = isFavorite
                        )
                        InfoSection(movie = movie)
                    }
                }
            }
        }
    }
}

/**
 * Stacks the image and two full-size scrims in paint order. The vertical scrim darkens the top and
 * bottom edges, and the horizontal scrim darkens the left side where the text sits.
 */
@Composable
private fun HeroBackdrop(movie: MovieEntity) {
    Box(modifier = Modifier.fillMaxSize()) {
        // `movie_icon` is used only when `movie_image` is null. Crop scaling fills the whole
        // screen and may cut off the image edges.
        AsyncImage(
            model = movie.movie_image ?: movie.movie_icon,
            contentDescription = movie.movie_name,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // Gradient 1: Vertical from top to bottom
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color.Black.copy(alpha = 0.6f),
                            Color.Transparent,
                            Color.Black.copy(alpha = 0.95f)
                        ),
                        startY = 0f,
                        endY = 1500f
                    )
                )
        )
        
        // Gradient 2: Horizontal from left to right for text readability
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.horizontalGradient(
                        colors = listOf(
                            Color.Black.copy(alpha = 0.7f),
                            Color.Transparent
                        ),
                        startX = 0f,
                        endX = 1000f
                    )
                )
        )
    }
}

/**
 * Lays out an optional rating badge, an optional duration text and up to three genre chips in one
 * row. Any part whose field is null is left out.
 */
@Composable
private fun MetadataRow(movie: MovieEntity) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Rating Badge
        val ratingValue = movie.rating ?: movie.rate
        // `rating` is preferred, and `rate` is used only when `rating` is null. The badge is left
        // out only when both are null. "%.1f" rounds to one decimal using the default locale, so
        // 7.25 shows as "★ 7.3" (or "7,3" in comma-decimal locales).
        if (ratingValue != null) {
            Box(
                modifier = Modifier
                    .background(
                        color = LorneRelColors.SoftSky.copy(alpha = 0.2f),
                        shape = RoundedCornerShape(6.dp)
                    )
                    .border(1.dp, LorneRelColors.SoftSky.copy(alpha = 0.5f), RoundedCornerShape(6.dp))
                    .padding(horizontal = 12.dp, vertical = 6.dp)
            ) {
                TvText(
                    text = "★ ${String.format("%.1f", ratingValue)}",
                    color = LorneRelColors.SoftSky,
                    style = TvMaterialTheme.typography.titleMedium
                )
            }
        }
        
        // Duration
        movie.duration?.let {
            // Duration is shown as the stored string, without parsing or reformatting.
            TvText(
                text = it,
                color = Color.White.copy(alpha = 0.8f),
                style = TvMaterialTheme.typography.titleMedium
            )
        }
        
        // Genre (only first few)
        val genreText = movie.genre
        if (genreText != null) {
            // Splits on commas, trims each piece and keeps at most three. "Action, Drama, Crime,
            // Thriller" yields the chips Action, Drama and Crime. The full list still appears in
            // InfoSection.
            val genres = genreText.split(',').map { it.trim() }.take(3)
            genres.forEach { genre ->
                Box(
                    modifier = Modifier
                        .background(
                            color = LorneRelColors.VioletIndigo.copy(alpha = 0.3f),
                            shape = RoundedCornerShape(6.dp)
                        )
                        .padding(horizontal = 12.dp, vertical = 6.dp)
                ) {
                    TvText(
                        text = genre,
                        color = Color.White,
                        style = TvMaterialTheme.typography.labelLarge
                    )
                }
            }
        }
    }
}

/**
 * Chooses between Play and Resume from the watch progress, shows the favorite toggle, and moves
 * initial focus onto the first button.
 */
@Composable
private fun ActionButtons(
    movie: MovieEntity,
    onPlay: () -> Unit,
    onResume: () -> Unit,
    onAddToList: () -> Unit,
    onToggleFavorite: () -> Unit = {},
    isFavorite: Boolean = false
) {
    // Remembered so the same requester survives recomposition and stays attached to the first
    // card.
    val playFocusRequester = remember { FocusRequester() }

    // Auto-focus the first button shortly after the movie changes
    LaunchedEffect(movie.id) {
        // Keyed on `movie.id`, so switching to another movie cancels any pending wait and starts a
        // new one. Focus then moves to the Play/Resume card 200 ms later, even if the user has
        // already moved focus elsewhere.
        delay(200)
        playFocusRequester.requestFocus()
    }

    Row(
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null or non-positive `continue_watch` means Play via `onPlay`. Any positive value, for
        // example 1200, turns the button into Resume and routes the click to `onResume` instead.
        val isResuming = (movie.continue_watch ?: 0) > 0
        
        LargeActionButton(
            icon = Icons.Default.PlayArrow,
            label = if (isResuming) "Resume" else "Play",
            onClick = if (isResuming) onResume else onPlay,
            isPrimary = true,
            focusRequester = playFocusRequester
        )
        
        // The label and icon follow `isFavorite` from the caller. Clicking only invokes
        // `onToggleFavorite`, so the visual state changes only after the caller passes a new
        // `isFavorite`. This card has no requester and is reached by D-pad navigation.
        LargeActionButton(
            icon = if (isFavorite) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
            label = if (isFavorite) "Remove from Favorites" else "Add to Favorites",
            onClick = onToggleFavorite,
            isPrimary = false,
            focusRequester = null
        )
    }
}

/**
 * Builds a focusable TvCard containing an icon and a label. The focus state tracked locally here
 * drives its fill and border colors.
 */
@Composable
private fun LargeActionButton(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    isPrimary: Boolean,
    focusRequester: FocusRequester? = null
) {
    // This state is local to each button instance and is updated only by `onFocusChanged` below.
    // It starts as unfocused.
    var isFocused by remember { mutableStateOf(false) }
    
    val focusedColor = Color(0xFFE53935)
    // When unfocused, the button shows a translucent white fill over the dark backdrop. When
    // focused, it switches to the solid red, which is also passed as the card's own
    // `focusContainerColor`.
    val backgroundColor = if (isFocused) focusedColor else Color.White.copy(alpha = 0.15f)
    val textColor = Color.White
    // The 3 dp border changes color with focus, matching the fill. A border of the same width is
    // kept in both states, so the card size does not shift when focus moves.
    val borderColor = if (isFocused) focusedColor else Color.White.copy(alpha = 0.5f)

    // The requester is attached only when one is given (the primary button). Otherwise an empty
    // Modifier keeps the chain unchanged.
    TvCard(
        onClick = onClick,
        modifier = Modifier
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged { isFocused = it.isFocused },
        shape = RoundedCornerShape(8.dp),
        colors = TvCardDefaults.cardColors(
            containerColor = backgroundColor,
            focusContainerColor = focusedColor
        ),
        border = BorderStroke(3.dp, borderColor)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 32.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = icon,
                contentDescription = label,
                modifier = Modifier.size(28.dp),
                tint = textColor
            )
            TvText(
                text = label,
                color = textColor,
                style = TvMaterialTheme.typography.titleLarge
            )
        }
    }
}

/**
 * Shows up to three labelled rows: Cast, Genres and Quality. A row is skipped when its field is
 * null, empty or whitespace only. The fixed 120 dp label width lines the values up in a single
 * column.
 */
@Composable
private fun InfoSection(movie: MovieEntity) {
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        if (!movie.cast.isNullOrBlank()) {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                TvText(
                    text = "Cast: ",
                    modifier = Modifier.width(120.dp),
                    color = Color.White.copy(alpha = 0.6f),
                    style = TvMaterialTheme.typography.bodyLarge
                )
                // Long cast lists are cut at two lines with an ellipsis, so the bottom-anchored
                // column does not grow upward over the buttons.
                TvText(
                    text = movie.cast,
                    color = Color.White,
                    style = TvMaterialTheme.typography.bodyLarge,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        
        if (!movie.genre.isNullOrBlank()) {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                TvText(
                    text = "Genres: ",
                    modifier = Modifier.width(120.dp),
                    color = Color.White.copy(alpha = 0.6f),
                    style = TvMaterialTheme.typography.bodyLarge
                )
                // Unlike the chips in MetadataRow, this shows the whole genre string and limits it
                // only by the two-line ellipsis.
                TvText(
                    text = movie.genre,
                    color = Color.White,
                    style = TvMaterialTheme.typography.bodyLarge,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        
        if (!movie.bitrate.isNullOrBlank()) {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                TvText(
                    text = "Quality: ",
                    modifier = Modifier.width(120.dp),
                    color = Color.White.copy(alpha = 0.6f),
                    style = TvMaterialTheme.typography.bodyLarge
                )
                // The bitrate is shown as stored, with no line limit, unlike the two rows above.
                TvText(
                    text = movie.bitrate,
                    color = Color.White,
                    style = TvMaterialTheme.typography.bodyLarge
                )
            }
        }
    }
}
