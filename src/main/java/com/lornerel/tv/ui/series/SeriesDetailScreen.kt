/*
 * Renders a full-screen series detail overlay for a TV remote, made of a backdrop image, a
 * scrollable metadata panel, season tabs, a favourite toggle and a horizontal row of episode cards
 * for the chosen season. SeriesDetailScreen builds the sorted season list and the selected
 * season's sorted episodes from the flat episode list. It then passes shared FocusRequesters and
 * callbacks down to SeasonTabsRow, FavoriteButton and EpisodesHorizontalRow, so D-pad up and down
 * jump between those areas through explicit requestFocus calls. Left and right inside the two rows
 * are handled by each row's own key handler, which keeps a focused index, moves focus by index and
 * scrolls its LazyRow to match. Back and Escape dismiss the overlay unless a player is showing.
 */
package com.lornerel.tv.ui.series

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
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.lornerel.data.model.EpisodeEntity
import com.lornerel.data.model.SeriesEntity
import com.lornerel.tv.ui.components.ProgressBar
import com.lornerel.tv.ui.components.TvCard
import com.lornerel.tv.ui.components.TvCardDefaults
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvText
import com.lornerel.tv.ui.components.calculateProgress
import com.lornerel.tv.ui.theme.LorneRelColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A null series hides the whole overlay; episodes holds every season's episodes, which are split
 * by season here. While isPlayerShowing is true, neither the BackHandler nor the root key handler
 * reacts, so back presses are left for whatever shows the player.
 */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
@Composable
fun SeriesDetailScreen(
    series: SeriesEntity?,
    episodes: List<EpisodeEntity>,
    onDismiss: () -> Unit,
    onPlay: (EpisodeEntity) -> Unit,
    onToggleFavorite: () -> Unit = {},
    isFavorite: Boolean = false,
    isPlayerShowing: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // This one flag drives the BackHandler, the fade animation and the initial-focus effect, so
    // passing a series is all it takes to open the screen.
    val isVisible = series != null

    // Disabled both when hidden and while a player is on screen, so the system back press is not
    // taken by this screen in either case.
    BackHandler(enabled = isVisible && !isPlayerShowing, onBack = onDismiss)

    val seasons = remember(episodes) {
        // Seasons sort numerically, and strings that are not integers go after every number and
        // are ordered alphabetically among themselves. For example, "10", "2", "Specials", "1"
        // become "1", "2", "10", "Specials". distinct() also makes each season string unique,
        // which SeasonTabsRow relies on for its item keys.
        episodes.map { it.season_number }.distinct().sortedWith(
            compareBy<String> { it.toIntOrNull() ?: Int.MAX_VALUE }.thenBy { it },
        )
    }
    // Keyed on seasons, so a new episode list resets the selection to its first season. The "1"
    // fallback only applies when there are no episodes, and then seasonEpisodes is empty whatever
    // the selection is.
    var selectedSeason by remember(seasons) { mutableStateOf(seasons.firstOrNull() ?: "1") }

    // Episodes are ordered by numeric episode_number, with non-numeric numbers last and ties
    // broken by episode_name. For example, "3", "1", "Bonus" becomes 1, 3, Bonus.
    val seasonEpisodes = remember(episodes, selectedSeason) {
        episodes
            .filter { it.season_number == selectedSeason }
            .sortedWith(
                compareBy<EpisodeEntity> { it.episode_number.toIntOrNull() ?: Int.MAX_VALUE }
                    .thenBy { it.episode_name },
            )
    }

    // Content is composed only while visible or fading out. During the fade-out, series is already
    // null, which is why the body still null-checks it. The requesters remembered inside are
    // created anew each time the overlay reappears.
    AnimatedVisibility(
        visible = isVisible,
        modifier = modifier,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        // These three requesters are the fixed targets for vertical moves: the first episode card,
        // the favourite button and the first season tab.
        val firstEpisodeFocusRequester = remember { FocusRequester() }
        val favoriteBtnFocusRequester = remember { FocusRequester() }
        val firstSeasonTabFocusRequester = remember { FocusRequester() }
        // One requester per card, index-aligned with seasonEpisodes. EpisodesHorizontalRow indexes
        // this list directly, so both lists must always have the same size.
        // The first card takes firstEpisodeFocusRequester, which the season tabs move down to.
        val episodeRequesters = remember(seasonEpisodes) {
            // For three episodes this yields [firstEpisodeFocusRequester, new, new], rebuilt
            // whenever the season's list changes.
            seasonEpisodes.indices.map { if (it == 0) firstEpisodeFocusRequester else FocusRequester() }
        }
        // Index of the episode card last reported as focused. The favourite button's down move
        // reads it when there are no season tabs.
        val currentFocusedEpisodeIndex = remember { mutableStateOf(0) }
        // Resets to the first card when the season or its episode count changes, so a stale index
        // from the previous season is not used with the new requester list.
        LaunchedEffect(selectedSeason, seasonEpisodes.size) {
            currentFocusedEpisodeIndex.value = 0
        }

        // Move initial focus to the first episode card on open
        LaunchedEffect(isVisible, seasonEpisodes.size) {
            // Nothing to focus when hidden or when the selected season has no episodes, and
            // requesting focus on a requester attached to no card would fail.
            if (!isVisible || seasonEpisodes.isEmpty()) return@LaunchedEffect
            // Waits before requesting focus so the fade-in and the LazyRow's first item have
            // composed and attached the requester. The effect is also keyed on the episode count,
            // so a change in size pulls focus back to the first card.
            delay(350)
            (episodeRequesters.firstOrNull() ?: firstEpisodeFocusRequester).requestFocus()
        }

        // A preview handler on the root sees key events before any focused child does. Only
        // key-down events of Back and Escape are consumed here, and nothing is consumed while a
        // player is showing.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.radialGradient(listOf(LorneRelColors.DeepIndigo, LorneRelColors.MidnightPlum)))
                .onPreviewKeyEvent { keyEvent ->
                    if (keyEvent.type != KeyEventType.KeyDown || isPlayerShowing) return@onPreviewKeyEvent false
                    when (keyEvent.key) {
                        // Returning true stops the focused child from also receiving the key.
                        Key.Back -> { onDismiss(); true }
                        Key.Escape -> { onDismiss(); true }
                        else -> false
                    }
                },
        ) {
            // Drawn first so the translucent panel below sits on top of the backdrop.
            if (series != null) {
                HeroBackdrop(series)
            }

            // Padding comes before background, so the dark rounded panel is inset 56 dp and 32 dp
            // from the edges and the backdrop shows around it. Inside it, the metadata column
            // takes the remaining height via weight(1f) and scrolls, while the bottom section
            // keeps its full measured height.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 56.dp, vertical = 32.dp)
                    .background(Color.Black.copy(alpha = 0.85f), RoundedCornerShape(16.dp)),
            ) {
                // Scrollable Metadata (Title, Description, Genre, Rating)
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(24.dp),
                ) {
                    // Shows an empty string only during the fade-out, when series has become null.
                    TvText(
                        text = series?.series_name ?: "",
                        style = TvMaterialTheme.typography.displaySmall,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(bottom = 12.dp),
                    )

                    if (series != null) {
                        MetadataRow(series)
                    }

                    // A null or blank plot both show "N/A".
                    TvText(
                        text = series?.plot?.ifBlank { null } ?: "N/A",
                        style = TvMaterialTheme.typography.bodyLarge,
                        maxLines = 4,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(bottom = 8.dp),
                    )

                    // Genre and rating badges - only shown if there's valid data to display
                    if (series != null) {
                        // Copied into locals once so the checks below and the !! uses read the
                        // same values.
                        val genre = series.genre
                        val rating = series.rating
                        val hasGenre = !genre.isNullOrBlank()
                        // The rating must parse as a number: "8" passes, while "N/A" and ""
                        // produce no badge.
                        val hasRating = !rating.isNullOrBlank() && rating.toDoubleOrNull() != null

                        // The row is emitted only when at least one badge will be drawn, so no
                        // empty padded row appears.
                        if (hasGenre || hasRating) {
                            Row(
                                modifier = Modifier.padding(top = 12.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                if (hasGenre) {
                                    // Splits on commas and slashes, trims, drops empty pieces and
                                    // keeps three. "Drama / Crime, , Thriller, Mystery" gives
                                    // Drama, Crime, Thriller. hasGenre guarantees genre is
                                    // non-null here. MetadataRow above draws the same genres in
                                    // larger badges, with up to four.
                                    val genreBadges = genre!!.split(Regex("[,/]"))
                                        .map { it.trim() }
                                        .filter { it.isNotBlank() }
                                        .take(3)

                                    genreBadges.forEach { badge ->
                                        Box(
                                            modifier = Modifier
                                                .background(LorneRelColors.VioletIndigo.copy(alpha = 0.15f), RoundedCornerShape(4.dp))
                                                .border(1.dp, LorneRelColors.VioletIndigo.copy(alpha = 0.3f), RoundedCornerShape(4.dp))
                                                .padding(horizontal = 8.dp, vertical = 4.dp)
                                        ) {
                                            TvText(
                                                text = badge,
                                                color = LorneRelColors.SoftSky,
                                                style = TvMaterialTheme.typography.labelSmall,
                                            )
                                        }
                                    }
                                }

                                if (hasRating) {
                                    // hasRating already proved the string is non-null and parses,
                                    // so both !! hold. "%.1f" uses the default locale, so "8"
                                    // shows as "★ 8.0", or with a comma separator in some locales.
                                    val ratingValue = rating!!.toDoubleOrNull()!!
                                    Box(
                                        modifier = Modifier
                                            .padding(start = if (hasGenre) 12.dp else 0.dp)
                                            .background(LorneRelColors.SoftSky.copy(alpha = 0.15f), RoundedCornerShape(4.dp))
                                            .border(1.dp, LorneRelColors.SoftSky.copy(alpha = 0.3f), RoundedCornerShape(4.dp))
                                            .padding(horizontal = 8.dp, vertical = 4.dp)
                                    ) {
                                        TvText(
                                            text = "★ ${"%.1f".format(ratingValue)}",
                                            color = Color.White,
                                            style = TvMaterialTheme.typography.labelSmall,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                // Season Tabs + Favorite + Episodes Section (not affected by scroll)
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 24.dp)
                        .padding(end = 24.dp, bottom = 8.dp),
                    verticalArrangement = Arrangement.Bottom,
                ) {
                    // Season Tabs
                    if (seasons.isNotEmpty()) {
                        // Up from the tabs goes to the favourite button. Down goes to the first
                        // episode card and resets the tracked episode index to 0, so later moves
                        // start from that card.
                        SeasonTabsRow(
                            seasons = seasons,
                            selectedSeason = selectedSeason,
                            onSeasonSelected = { selectedSeason = it },
                            firstSeasonTabFocusRequester = firstSeasonTabFocusRequester,
                            onMoveUp = {
                                favoriteBtnFocusRequester.requestFocus()
                            },
                            onMoveDownToEpisode = {
                                currentFocusedEpisodeIndex.value = 0
                                firstEpisodeFocusRequester.requestFocus()
                            },
                            onFocusedIndexChanged = { idx ->
                                currentFocusedEpisodeIndex.value = idx
                            },
                        )
                        // The spacer exists only with the tabs, so without seasons the favourite
                        // button sits at the top of this section.
                        Spacer(modifier = Modifier.height(16.dp))
                    }

                    // Favorite Button
                    Row(
                        modifier = Modifier.padding(bottom = 16.dp),
                    ) {
                        // Up keeps focus on the button itself. Down goes to the first season tab
                        // when tabs exist; otherwise it goes to the card at the tracked index,
                        // falling back to firstEpisodeFocusRequester when that index has no
                        // requester, for example when the list is empty.
                        FavoriteButton(
                            isFavorite = isFavorite,
                            onClick = onToggleFavorite,
                            focusRequester = favoriteBtnFocusRequester,
                            onMoveUp = {
                                favoriteBtnFocusRequester.requestFocus()
                            },
                            onMoveDown = {
                                if (seasons.isNotEmpty()) {
                                    firstSeasonTabFocusRequester.requestFocus()
                                } else {
                                    val target = episodeRequesters.getOrNull(
                                        currentFocusedEpisodeIndex.value,
                                    ) ?: firstEpisodeFocusRequester
                                    target.requestFocus()
                                }
                            },
                        )
                    }

                    // Episodes
                    if (series != null) {
                        // Composed only while series is non-null, so it disappears at the start of
                        // the fade-out. With trapEdges false, a move past either end still runs
                        // clampTo, which snaps back to the same edge card. Down is consumed
                        // without moving, so focus stays in the row.
                        EpisodesHorizontalRow(
                            series = series,
                            episodes = seasonEpisodes,
                            onPlay = onPlay,
                            episodeRequesters = episodeRequesters,
                            onMoveUp = {
                                if (seasons.isNotEmpty()) {
                                    // Up returns to the first season tab, not to whichever tab was
                                    // focused last.
                                    firstSeasonTabFocusRequester.requestFocus()
                                } else {
                                    // Without season tabs, the favourite button is the only area
                                    // above the episodes.
                                    favoriteBtnFocusRequester.requestFocus()
                                }
                            },
                            onMoveDown = {
                                // Stay on last episode
                            },
                            onFocusedIndexChanged = { idx ->
                                currentFocusedEpisodeIndex.value = idx
                            },
                            trapEdges = false,
                        )
                    }
                }
            }
        }
    }
}

/**
 * A cropped full-size backdrop with two darkening overlays. It uses series_icon only when
 * series_image is null, while a blank image string is still passed to the loader.
 */
@Composable
private fun HeroBackdrop(series: SeriesEntity) {
    Box(modifier = Modifier.fillMaxSize()) {
        AsyncImage(
            model = series.series_image ?: series.series_icon,
            contentDescription = series.series_name,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // Vertical fade from 60% black at the top to clear to 95% black. Gradient bounds are in
        // pixels and clamp past endY, so everything below 1500 px stays 95% black.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color.Black.copy(alpha = 0.6f),
                            Color.Transparent,
                            Color.Black.copy(alpha = 0.95f),
                        ),
                        startY = 0f,
                        endY = 1500f,
                    ),
                ),
        )
        // Darkens the left side from 70% black to clear over the first 1000 px, behind the
        // left-aligned panel text.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        colors = listOf(
                            Color.Black.copy(alpha = 0.7f),
                            Color.Transparent,
                        ),
                        startX = 0f,
                        endX = 1000f,
                    ),
                ),
        )
    }
}

/**
 * Shows a large rating badge, only when the rating parses as a number, followed by up to four
 * genre badges. It uses the same comma and slash splitting as the smaller badges in the scrolling
 * panel.
 */
@Composable
private fun MetadataRow(series: SeriesEntity) {
    // spacedBy places 12 dp between badges, and no gap is left when the rating badge is absent.
    Row(
        modifier = Modifier.padding(bottom = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val rating = series.rating
        if (!rating.isNullOrBlank()) {
            val ratingValue = rating.toDoubleOrNull()
            if (ratingValue != null) {
                Box(
                    modifier = Modifier
                        .background(LorneRelColors.SoftSky.copy(alpha = 0.2f), RoundedCornerShape(6.dp))
                        .border(1.dp, LorneRelColors.SoftSky.copy(alpha = 0.5f), RoundedCornerShape(6.dp))
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                ) {
                    TvText(
                        text = "★ ${"%.1f".format(ratingValue)}",
                        color = LorneRelColors.SoftSky,
                        style = TvMaterialTheme.typography.titleMedium,
                    )
                }
            }
        }
        val genre = series.genre
        if (!genre.isNullOrBlank()) {
            // "Action/Adventure, Sci-Fi, Comedy, Drama, War" keeps Action, Adventure, Sci-Fi and
            // Comedy.
            val genreBadges = genre.split(Regex("[,/]"))
                .map { it.trim() }
                .filter { it.isNotBlank() }
                .take(4)
            genreBadges.forEach { badge ->
                Box(
                    modifier = Modifier
                        .background(LorneRelColors.VioletIndigo.copy(alpha = 0.3f), RoundedCornerShape(6.dp))
                        .border(1.dp, LorneRelColors.VioletIndigo.copy(alpha = 0.5f), RoundedCornerShape(6.dp))
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                ) {
                    TvText(
                        text = badge,
                        color = Color.White,
                        style = TvMaterialTheme.typography.labelLarge,
                    )
                }
            }
        }
    }
}

/**
 * Horizontal row of season tabs that moves focus itself. It keeps its own focused-tab index, and
 * left and right at either end are consumed without moving, so focus never leaves the row
 * sideways. Up and down are always consumed and handed to the callbacks, and nothing happens when
 * a callback is null.
 */
@Composable
private fun SeasonTabsRow(
    seasons: List<String>,
    selectedSeason: String,
    onSeasonSelected: (String) -> Unit,
    firstSeasonTabFocusRequester: FocusRequester,
    onMoveUp: (() -> Unit)? = null,
    onMoveDownToEpisode: (() -> Unit)? = null,
    onFocusedIndexChanged: (Int) -> Unit,
) {
    // Scrolling is driven only from this composable's key and focus handlers through this state.
    val listState = remember { LazyListState() }
    val coroutineScope = rememberCoroutineScope()
    // The first tab takes firstSeasonTabFocusRequester, which the favourite button and the episodes
    // move to.
    val seasonRequesters = remember(seasons) {
        // Index-aligned with seasons. Index 0 reuses the caller's requester so other areas can
        // target the first tab.
        seasons.indices.map { if (it == 0) firstSeasonTabFocusRequester else FocusRequester() }
    }
    // Track which season tab currently has focus
    val currentSeasonTabIndex = remember { mutableStateOf(0) }

    // Coerces the target into 0..lastIndex, scrolls to it, focuses it and records it. With three
    // tabs, a target of 3 becomes 2. Seasons must not be empty, because coerceIn(0, -1) throws;
    // the caller only composes this row when seasons has items. The focus request also fires the
    // tab's onFocus, which records the same index again.
    fun clampTo(target: Int) {
        val clamped = target.coerceIn(0, seasons.lastIndex)
        coroutineScope.launch { listState.animateScrollToItem(clamped) }
        seasonRequesters.getOrNull(clamped)?.requestFocus()
        currentSeasonTabIndex.value = clamped
        onFocusedIndexChanged(clamped)
    }

    LazyRow(
        state = listState,
        contentPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier.onPreviewKeyEvent { keyEvent ->
            if (keyEvent.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
            when (keyEvent.key) {
                Key.DirectionLeft -> {
                    // At the first tab the key is consumed without moving, so default traversal
                    // cannot carry focus out of the row to the left.
                    if (currentSeasonTabIndex.value == 0) return@onPreviewKeyEvent true // trap
                    clampTo(currentSeasonTabIndex.value - 1)
                    true
                }
                Key.DirectionRight -> {
                    // The same trap at the last tab; with a single season, both left and right are
                    // trapped.
                    if (currentSeasonTabIndex.value >= seasons.lastIndex) return@onPreviewKeyEvent true // trap
                    clampTo(currentSeasonTabIndex.value + 1)
                    true
                }
                Key.DirectionUp -> {
                    onMoveUp?.invoke()
                    true
                }
                Key.DirectionDown -> {
                    onMoveDownToEpisode?.invoke()
                    true
                }
                else -> false
            }
        },
    ) {
        // Season strings serve as item keys, which requires them to be unique; the caller's
        // distinct() ensures that.
        itemsIndexed(seasons, key = { _, season -> season }) { index, season ->
            SeasonTab(
                season = season,
                isSelected = season == selectedSeason,
                onClick = { onSeasonSelected(season) },
                focusRequester = seasonRequesters.getOrElse(index) {
                    // Used only if index falls outside seasonRequesters. A requester created here
                    // is new on each recomposition and is not shared with anything.
                    if (index == 0) firstSeasonTabFocusRequester else FocusRequester()
                },
                index = index,
                onFocus = { idx ->
                    currentSeasonTabIndex.value = idx
                    onFocusedIndexChanged(idx)
                    coroutineScope.launch { listState.animateScrollToItem(idx) }
                },
            )
        }
    }
}

/**
 * One season tab, where isSelected controls the fill colour and focus controls a 2 dp white
 * border. onFocus receives this tab's index only when it gains focus.
 */
@Composable
private fun SeasonTab(
    season: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    focusRequester: FocusRequester,
    index: Int,
    onFocus: (Int) -> Unit,
) {
    // Holds the last focus state so the focus callback can detect a change.
    val isFocused = remember { mutableStateOf(false) }

    // Selected: violet background
    // Focused: white border
    TvCard(
        onClick = onClick,
        modifier = Modifier
            .focusRequester(focusRequester)
            .onFocusChanged {
                val nowFocused = it.isFocused
                // Fires only on the change from unfocused to focused, so repeated focus callbacks
                // without a change do not report or scroll again.
                if (nowFocused && !isFocused.value) {
                    onFocus(index)
                }
                isFocused.value = nowFocused
            },
        shape = RoundedCornerShape(8.dp),
        colors = TvCardDefaults.cardColors(
            containerColor = when {
                isSelected -> LorneRelColors.VioletIndigo.copy(alpha = 0.9f)
                else -> LorneRelColors.MidnightPlum.copy(alpha = 0.8f)
            },
            pressedContainerColor = LorneRelColors.VioletIndigo,
        ),
        border = BorderStroke(
            if (isFocused.value) 2.dp else 0.dp,
            if (isFocused.value) Color.White else Color.Transparent
        ),
    ) {
        Box(
            modifier = Modifier
                .padding(horizontal = 24.dp, vertical = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Season strings are shown as given, for example "Season 2" or "Season Specials".
            TvText(
                text = "Season $season",
                color = if (isSelected || isFocused.value) Color.White else Color.White.copy(alpha = 0.9f),
                style = TvMaterialTheme.typography.titleMedium,
            )
        }
    }
}

/**
 * Horizontal row of episode cards that moves focus itself, like SeasonTabsRow. episodeRequesters
 * must be index-aligned with episodes and the same size, because cards read it with a plain index.
 * With trapEdges true, edge presses are consumed without moving. With it false, clampTo still runs
 * and snaps back to the edge card, so in both cases focus stays in the row.
 */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
@Composable
private fun EpisodesHorizontalRow(
    series: SeriesEntity,
    episodes: List<EpisodeEntity>,
    onPlay: (EpisodeEntity) -> Unit,
    episodeRequesters: List<FocusRequester>,
    onMoveUp: (() -> Unit)? = null,
    onMoveDown: (() -> Unit)? = null,
    onFocusedIndexChanged: (Int) -> Unit,
    trapEdges: Boolean,
) {
    // Scroll position is owned here and changed only by clampTo and the cards' onFocus.
    val listState = remember { LazyListState() }
    val coroutineScope = rememberCoroutineScope()
    // Track which episode card currently has focus
    val currentFocusedIndex = remember { mutableStateOf(0) }

    // Moves focus to target, clamped into 0..lastIndex. With five episodes, pressing right on
    // index 4 gives target 5, which clamps to 4 and refocuses the same card. The list must not be
    // empty, or coerceIn throws; these keys arrive here only while a card inside the row holds
    // focus.
    fun clampTo(target: Int) {
        val clamped = target.coerceIn(0, episodes.lastIndex)
        coroutineScope.launch { listState.animateScrollToItem(clamped) }
        episodeRequesters.getOrNull(clamped)?.requestFocus()
        currentFocusedIndex.value = clamped
        onFocusedIndexChanged(clamped)
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(12.dp))
            .padding(vertical = 12.dp),
    ) {
        LazyRow(
            state = listState,
            modifier = Modifier.onPreviewKeyEvent { keyEvent ->
                if (keyEvent.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                when (keyEvent.key) {
                    Key.DirectionLeft -> {
                        // With trapEdges false, this falls through to clampTo(-1), which clamps to
                        // 0.
                        if (trapEdges && currentFocusedIndex.value == 0) return@onPreviewKeyEvent true
                        clampTo(currentFocusedIndex.value - 1)
                        true
                    }
                    Key.DirectionRight -> {
                        if (trapEdges && currentFocusedIndex.value >= episodes.lastIndex) return@onPreviewKeyEvent true
                        clampTo(currentFocusedIndex.value + 1)
                        true
                    }
                    // Up and down are consumed even when the callback is null, so default
                    // traversal never takes focus out of the row vertically.
                    Key.DirectionUp -> {
                        onMoveUp?.invoke()
                        true
                    }
                    Key.DirectionDown -> {
                        onMoveDown?.invoke()
                        true
                    }
                    else -> false
                }
            },
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Episode ids are the item keys, so each card keeps its state across reordering as
            // long as ids are unique within the season.
            itemsIndexed(episodes, key = { _, ep -> ep.id }) { index, ep ->
                HorizontalEpisodeCard(
                    series = series,
                    episode = ep,
                    onClick = { onPlay(ep) },
                    focusRequester = episodeRequesters[index],
                    index = index,
                    onFocus = { idx ->
                        currentFocusedIndex.value = idx
                        onFocusedIndexChanged(idx)
                        coroutineScope.launch { listState.animateScrollToItem(idx) }
                    },
                )
            }
        }
    }
}

/**
 * A fixed 320 by 180 dp card (16:9) showing artwork, a play badge, the episode number and name,
 * and a progress bar for partly watched episodes. Focus is shown by a 3 dp red border, and onFocus
 * reports index on gaining focus.
 */
@Composable
private fun HorizontalEpisodeCard(
    series: SeriesEntity,
    episode: EpisodeEntity,
    onClick: () -> Unit,
    focusRequester: FocusRequester,
    index: Int,
    onFocus: (Int) -> Unit,
) {
    val isFocused = remember { mutableStateOf(false) }
    val cardWidth = 320.dp
    val cardHeight = 180.dp

    TvCard(
        onClick = onClick,
        modifier = Modifier
            .focusRequester(focusRequester)
            .width(cardWidth)
            .height(cardHeight)
            .onFocusChanged { state ->
                val nowFocused = state.isFocused
                // Reports only on gaining focus, which makes the row record the index and scroll
                // to it.
                if (nowFocused && !isFocused.value) {
                    onFocus(index)
                }
                isFocused.value = nowFocused
            },
        shape = RoundedCornerShape(12.dp),
        colors = TvCardDefaults.cardColors(
            containerColor = LorneRelColors.MidnightPlum.copy(alpha = 0.6f),
            pressedContainerColor = LorneRelColors.VioletIndigo.copy(alpha = 0.5f),
        ),
        border = BorderStroke(
            if (isFocused.value) 3.dp else 0.dp,
            if (isFocused.value) Color(0xFFE53935) else Color.Transparent
        ),
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            // Uses the first non-blank of episode icon, episode image, series image and series
            // icon. Unlike HeroBackdrop, blank strings are skipped here.
            val imageUrl = listOf(episode.episode_icon, episode.episode_image, series.series_image, series.series_icon)
                .firstOrNull { !it.isNullOrBlank() }

            if (imageUrl != null) {
                AsyncImage(
                    model = imageUrl,
                    contentDescription = episode.episode_name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                // With no usable URL, a plain fill keeps the card from being empty behind the
                // text.
                Box(modifier = Modifier.fillMaxSize().background(LorneRelColors.DeepIndigo))
            }

            // Gradient
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                Color.Black.copy(alpha = 0.7f),
                            ),
                        ),
                    ),
            )

            // Play Icon in Top Right
            Column(
                modifier = Modifier.fillMaxSize().padding(12.dp),
                verticalArrangement = Arrangement.SpaceBetween,
            ) {
                // The surrounding column uses SpaceBetween, so this row sits at the top and the
                // episode text at the bottom.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    Box(
                        modifier = Modifier
                            .size(36.dp)
                            .background(Color.Black.copy(alpha = 0.6f), CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = Icons.Default.PlayArrow,
                            contentDescription = "Play",
                            modifier = Modifier.size(20.dp),
                            tint = Color.White,
                        )
                    }
                }

                Column {
                    // episode_number is shown raw, so a non-numeric value such as "Bonus" reads
                    // "Episode Bonus".
                    TvText(
                        text = "Episode ${episode.episode_number}",
                        color = LorneRelColors.SoftSky,
                        style = TvMaterialTheme.typography.labelMedium,
                    )
                    TvText(
                        text = episode.episode_name,
                        color = Color.White,
                        style = TvMaterialTheme.typography.titleSmall,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }

            // Progress Bar
            val progress = calculateProgress(episode.continue_watch, episode.duration)
            // Hidden both for unwatched episodes (0) and for those at or beyond 98%, so only
            // partly watched episodes get a bar. For example, 0.5 shows a half bar and 0.99 shows
            // none.
            if (progress > 0f && progress < 0.98f) {
                ProgressBar(
                    progress = progress,
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter),
                    height = 4.dp,
                    backgroundColor = Color.Black.copy(alpha = 0.7f),
                    progressColor = LorneRelColors.SeatOrange,
                )
            }
        }
    }
}

/**
 * A toggle card whose icon and label follow isFavorite. Up and down key-downs are always consumed
 * and handed to the callbacks, while left and right are left to default focus traversal.
 * focusRequester is optional and attached only when given.
 */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
@Composable
private fun FavoriteButton(
    isFavorite: Boolean,
    onClick: () -> Unit,
    focusRequester: FocusRequester? = null,
    onMoveUp: (() -> Unit)? = null,
    onMoveDown: (() -> Unit)? = null,
) {
    val isFocused = remember { mutableStateOf(false) }

    TvCard(
        onClick = onClick,
        modifier = Modifier
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged { isFocused.value = it.isFocused }
            .onPreviewKeyEvent { keyEvent ->
                if (keyEvent.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                when (keyEvent.key) {
                    Key.DirectionUp -> { onMoveUp?.invoke(); true }
                    Key.DirectionDown -> { onMoveDown?.invoke(); true }
                    else -> false
                }
            },
        shape = RoundedCornerShape(12.dp),
        colors = TvCardDefaults.cardColors(
            containerColor = Color.White.copy(alpha = 0.15f),
            pressedContainerColor = Color.White.copy(alpha = 0.25f),
        ),
        border = BorderStroke(
            if (isFocused.value) 2.dp else 0.dp,
            // Focused: solid white border as focus indicator
            if (isFocused.value) Color.White else Color.Transparent
        ),
    ) {
        Row(
            modifier = Modifier
                .padding(horizontal = 24.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // No content description, because the text label beside the icon already states the
            // action.
            Icon(
                imageVector = if (isFavorite) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = if (isFavorite) Color.Red else Color.White,
            )
            TvText(
                text = if (isFavorite) "Remove from Favorites" else "Add to Favorites",
                color = Color.White,
                style = TvMaterialTheme.typography.labelLarge,
            )
        }
    }
}
