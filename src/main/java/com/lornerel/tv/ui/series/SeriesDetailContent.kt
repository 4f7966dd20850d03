/*
 * Builds the series detail screen as a hero backdrop with one vertically scrolling column on top,
 * holding the title, metadata, favorite button, plot, season tabs and an episode row. It owns the
 * focus requesters for the favorite button, the first season tab and each episode, and it moves
 * focus between these rows through D-pad callbacks passed to the child composables. The caller
 * owns the selected season through a MutableState; picking a tab writes to it and resets the
 * remembered episode position. On the first visibility for each series id, focus goes to the
 * favorite button after a short delay.
 */
package com.lornerel.tv.ui.series

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.lornerel.data.model.EpisodeEntity
import com.lornerel.data.model.SeriesEntity
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvText

import kotlinx.coroutines.delay

/**
 * Scrollable content panel: metadata, overview, seasons and episodes — all in a vertical scroll.
 */
@Composable
internal fun SeriesDetailContent(
    series: SeriesEntity,
    seasonEpisodes: List<EpisodeEntity>,
    visible: Boolean,
    isFavorite: Boolean,
    onToggleFavorite: () -> Unit,
    seasons: List<String>,
    selectedSeason: MutableState<String?>,
    onPlay: (EpisodeEntity) -> Unit
) {
    // Box draws its children in order, so the backdrop sits behind the column that follows it.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Focuses the episode at the given index, clamped to the episode list bounds
        fun requestEpisodeFocusAt(
            seasonEpisodes: List<EpisodeEntity>,
            episodeRequesters: List<FocusRequester>,
            index: Int?
        ) {
            // With an empty list lastIndex is -1, and coerceIn(0, -1) would throw
            // IllegalArgumentException, so this guard must come before the clamp.
            if (seasonEpisodes.isEmpty()) return
            // A null index means the first episode. With 5 episodes, index 7 clamps to 4 and index
            // -2 clamps to 0.
            val idx = (index ?: 0).coerceIn(0, seasonEpisodes.lastIndex)
            // getOrNull skips the request instead of throwing if the requester list is shorter
            // than the episode list.
            episodeRequesters.getOrNull(idx)?.requestFocus()
        }

        HeroBackdrop(series = series)

        val playButtonRequester = remember { FocusRequester() }
        val firstSeasonRequester = remember { FocusRequester() }
        // Keyed on the episode list, so each new season list gets one fresh requester per episode,
        // matched by index.
        val episodesRequesters = remember(seasonEpisodes) {
            seasonEpisodes.map { FocusRequester() }
        }
        val firstEpisodeFocusRequester = remember(episodesRequesters) {
            episodesRequesters.firstOrNull()
        }
        // Not keyed on the season, so the last episode position survives recomposition until
        // onSeasonSelected resets it to 0.
        var lastFocusedEpisodeIndex by remember { mutableStateOf(0) }
        var focusedSeasonIndex by remember { mutableStateOf(0) }
        var focusedEpisodeIndex by remember { mutableStateOf(0) }
        val scrollState = rememberScrollState()

        // Track whether we've already attempted initial focus for this series
        var hasRequestedInitialFocus by remember(series.id) { mutableStateOf(false) }

        // Not keyed on the flag, so setting it below does not cancel this attempt during its delay.
        LaunchedEffect(visible, series.id) {
            // The flag is remembered per series.id, so hiding and showing the same series again
            // does not move focus a second time.
            if (visible && !hasRequestedInitialFocus) {
                hasRequestedInitialFocus = true
                // The 500 ms pause gives the favorite button time to attach its requester.
                // requestFocus throws IllegalStateException if it is still unattached, and the
                // catch below swallows that.
                delay(500)
                try {
                    playButtonRequester.requestFocus()
                } catch (_: IllegalStateException) {
                    // Button not attached yet
                }
            }
        }

        // The 280 dp top padding leaves the upper part of the backdrop uncovered before the title
        // starts.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(start = 60.dp, end = 60.dp, top = 280.dp, bottom = 40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Title
            TvText(
                text = series.series_name,
                style = TvMaterialTheme.typography.displayLarge,
                color = Color.White,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(bottom = 16.dp)
            )

            // Metadata row
            MetadataRow(series = series)

            Spacer(modifier = Modifier.height(24.dp))

            // Favorite toggle button
            FavoriteButton(
                isFavorite = isFavorite,
                onToggleFavorite = onToggleFavorite,
                requester = playButtonRequester,
                onMoveRight = {
                    playButtonRequester.requestFocus()
                },
                onMoveDown = {
                    if (seasons.isNotEmpty()) {
                        // Down from the favorite button prefers the season tabs. Only when there
                        // are no seasons does it jump straight to the episodes.
                        firstSeasonRequester.requestFocus()
                    } else if (seasonEpisodes.isNotEmpty()) {
                        // Restores the last focused episode. For example, leaving episode 3 for
                        // the button and pressing down returns to index 3, clamped if the list is
                        // now shorter.
                        requestEpisodeFocusAt(
                            seasonEpisodes,
                            episodesRequesters,
                            lastFocusedEpisodeIndex
                        )
                    }
                }
            )

            Spacer(modifier = Modifier.height(32.dp))

            // Overview / Plot
            series.plot?.takeIf { it.isNotBlank() }?.let { plot ->
                TvText(
                    text = "Overview",
                    style = TvMaterialTheme.typography.titleLarge,
                    color = Color.White,
                    modifier = Modifier.padding(bottom = 12.dp)
                )
                // The plot is capped at three lines with an ellipsis, and its line height is 1.3
                // times the bodyLarge default.
                TvText(
                    text = plot,
                    style = TvMaterialTheme.typography.bodyLarge,
                    color = Color.White.copy(alpha = 0.85f),
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                    lineHeight = TvMaterialTheme.typography.bodyLarge.lineHeight * 1.3f
                )
            }

            // This spacer is outside the plot block, so the gap appears even when there is no
            // plot.
            Spacer(modifier = Modifier.height(28.dp))

            // Seasons section
            if (seasons.isNotEmpty()) {
                TvText(
                    text = "Seasons",
                    style = TvMaterialTheme.typography.titleLarge,
                    color = Color.White,
                    modifier = Modifier.padding(bottom = 12.dp)
                )
                // Selecting a season sets the caller's state and resets the remembered position to
                // 0, so a later move down lands on the first episode. Up goes to the favorite
                // button, down restores the last focused episode, and the focused tab index is
                // recorded.
                SeasonTabsRow(
                    seasons = seasons,
                    selectedSeason = selectedSeason.value,
                    onSeasonSelected = { season ->
                        selectedSeason.value = season
                        lastFocusedEpisodeIndex = 0
                        requestEpisodeFocusAt(
                            seasonEpisodes,
                            episodesRequesters,
                            0
                        )
                    },
                    firstSeasonRequester = firstSeasonRequester,
                    onMoveUp = {
                        playButtonRequester.requestFocus()
                    },
                    onMoveDownToEpisodes = {
                        requestEpisodeFocusAt(
                            seasonEpisodes,
                            episodesRequesters,
                            lastFocusedEpisodeIndex
                        )
                    },
                    onSeasonFocused = { index ->
                        focusedSeasonIndex = index
                    }
                )
            }

            // Episodes section
            if (seasonEpisodes.isNotEmpty()) {
                // The spacer and header sit inside the non-empty check, so an empty season leaves
                // no gap or title.
                Spacer(modifier = Modifier.height(24.dp))
                TvText(
                    text = "Episodes",
                    style = TvMaterialTheme.typography.titleLarge,
                    color = Color.White,
                    modifier = Modifier.padding(bottom = 12.dp)
                )
                // Each focused episode updates lastFocusedEpisodeIndex, which the favorite button
                // and season tabs use to return to the same card. Moving up always targets the
                // first season tab, not the selected one.
                EpisodesHorizontalRow(
                    series = series,
                    episodes = seasonEpisodes,
                    onPlay = onPlay,
                    episodesRequesters = episodesRequesters,
                    onMoveUpToSeasons = {
                        firstSeasonRequester.requestFocus()
                    },
                    onEpisodeFocused = { index ->
                        focusedEpisodeIndex = index
                        lastFocusedEpisodeIndex = index
                    },
                    requestFocusOnLoad = true
                )
            }
        }
    }
}
