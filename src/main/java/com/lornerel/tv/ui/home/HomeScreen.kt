/*
 * Builds the home dashboard entirely from a HomeDashboardState and a set of callbacks, so
 * everything shown follows whatever state the caller passes in. The only state it keeps itself is
 * the exit-hint flag, which the Back handler and a three-second timer share. The mini player plays
 * the state's channel through LivePlayer on the shared controller. NowPlaying and ProgramProgress
 * show the programme on air, and a one-second clock keeps its progress bar and counters moving.
 * HomeEntry and SmallEntry are focusable cards that forward clicks to the given callbacks.
 */
package com.lornerel.tv.ui.home

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lornerel.data.model.ProgramEntity
import com.lornerel.tv.player.SharedPlayerController
import com.lornerel.tv.ui.components.ProgressBar
import com.lornerel.tv.ui.components.TvCard
import com.lornerel.tv.ui.components.TvCardDefaults
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvText
import com.lornerel.tv.ui.livetv.LivePlayer
import com.lornerel.tv.ui.theme.AdaptiveBackdrop
import com.lornerel.tv.ui.theme.LorneRelColors
import com.lornerel.tv.ui.theme.glassPanel
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * The home dashboard: the live mini player on [HomeDashboardState.latestChannel] (selecting it
 * opens Live TV full screen) with the programme on air and its progress, the entries to Live TV,
 * Movies, Series and Search with their counts, and Sync, Account and Settings. Back once shows a
 * hint; Back again within three seconds calls [onExitApp].
 */
@Composable
fun HomeScreen(
    state: HomeDashboardState,
    livePlayerController: SharedPlayerController,
    onOpenMovies: () -> Unit,
    onOpenSeries: () -> Unit,
    onTriggerBackgroundSync: () -> Unit,
    onOpenLiveTv: (Boolean) -> Unit,
    onOpenAccount: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenSearch: () -> Unit,
    onExitApp: () -> Unit,
) {
    // The flag is held with remember, so it starts false every time Home enters composition.
    var showExitConfirmation by remember { mutableStateOf(false) }
    // Keyed on the flag, so this effect restarts each time the flag flips between shown and
    // hidden.
    LaunchedEffect(showExitConfirmation) {
        // A later change cancels this timer, so it never hides a newer confirmation early.
        if (showExitConfirmation) {
            // Three seconds is the window for the second Back press; once it passes, the hint
            // hides and the next Back only shows it again.
            delay(3000)
            showExitConfirmation = false
        }
    }
    // This handler takes every Back press while Home is composed, so the only way out of the app
    // from here is onExitApp on a second press.
    BackHandler {
        if (showExitConfirmation) onExitApp() else showExitConfirmation = true
    }

    AdaptiveBackdrop(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize().padding(32.dp), verticalArrangement = Arrangement.spacedBy(24.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                TvText(
                    text = "Profile: ${state.profileName}",
                    color = Color.White,
                    style = TvMaterialTheme.typography.headlineSmall,
                    modifier = Modifier.weight(1f),
                )
                SmallEntry("Sync", Icons.Default.Sync, onTriggerBackgroundSync)
                SmallEntry("Account", Icons.Default.AccountCircle, onOpenAccount)
                SmallEntry("Settings", Icons.Default.Settings, onOpenSettings)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                // The mini player opens Live TV with true, while the Live TV entry below passes
                // false.
                MiniPlayer(state, livePlayerController, onClick = { onOpenLiveTv(true) })
                NowPlaying(state, modifier = Modifier.weight(1f))
            }
            // Counts use the device locale's grouping; for example, 12345 shows as "12,345" in an
            // English locale. The formatter is remembered so it is built only once.
            val numberFormat = remember { NumberFormat.getNumberInstance(Locale.getDefault()) }
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // Each subtitle reflects only the categories the selected profile may browse,
                // because that is how the view model counts them.
                HomeEntry("Live TV", "${numberFormat.format(state.channelCount)} channels", Icons.Default.LiveTv) { onOpenLiveTv(false) }
                HomeEntry("Movies", "${numberFormat.format(state.movieCount)} movies", Icons.Default.Movie, onOpenMovies)
                HomeEntry("Series", "${numberFormat.format(state.seriesCount)} series", Icons.Default.VideoLibrary, onOpenSeries)
                HomeEntry("Search", "Channels, movies, series", Icons.Default.Search, onOpenSearch)
            }
        }
        // Placed after the column, so the hint draws on top of the dashboard, anchored to the
        // bottom centre.
        if (showExitConfirmation) {
            TvText(
                text = "Press Back again to exit",
                color = Color.White,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 32.dp)
                    .background(LorneRelColors.Overlay90, RoundedCornerShape(12.dp))
                    .padding(horizontal = 24.dp, vertical = 12.dp),
            )
        }
    }
}

/** The latest channel playing small; a placeholder until a channel is known. */
@Composable
private fun MiniPlayer(state: HomeDashboardState, controller: SharedPlayerController, onClick: () -> Unit) {
    // The card is fixed at 400 dp wide and 16:9, so it is always 225 dp tall whatever room the row
    // offers.
    TvCard(onClick = onClick, modifier = Modifier.width(400.dp).aspectRatio(16f / 9f)) {
        Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
            val channel = state.latestChannel
            // latestChannel is null before any sync, and also when neither the last-played nor the
            // latest channel belongs to a category the profile browses.
            if (channel == null) {
                TvText(text = "No channel yet", color = Color.White.copy(alpha = 0.7f))
            } else {
                // This loads the channel's URL into the shared controller; according to
                // LivePlayer, a URL that is already loaded keeps playing, so recomposition does
                // not restart the stream.
                LivePlayer(controller = controller, url = channel.channel_url, modifier = Modifier.fillMaxSize())
                TvText(
                    text = "LIVE",
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(8.dp)
                        .background(LorneRelColors.BrandRed, RoundedCornerShape(4.dp))
                        .padding(horizontal = 8.dp, vertical = 2.dp),
                )
            }
        }
    }
}

/** Channel, category and the programme on air with its times and progress. */
@Composable
private fun NowPlaying(state: HomeDashboardState, modifier: Modifier = Modifier) {
    // Without a channel, nothing is drawn here, and the weighted space in the row stays empty.
    val channel = state.latestChannel ?: return
    Column(modifier = modifier.glassPanel().padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // A missing or blank category name falls back to "LIVE"; otherwise the name is uppercased,
        // so "news" shows as "NEWS".
        TvText(
            text = state.categoryName?.takeIf { it.isNotBlank() }?.uppercase() ?: "LIVE",
            color = LorneRelColors.SeatOrange,
            style = TvMaterialTheme.typography.labelLarge,
        )
        TvText(text = channel.channel_name, color = Color.White, style = TvMaterialTheme.typography.headlineSmall)
        val program = state.currentProgram
        if (program == null) {
            TvText(text = "No programme information", color = Color.White.copy(alpha = 0.7f))
        } else {
            ProgramProgress(program)
        }
    }
}

@Composable
private fun ProgramProgress(program: ProgramEntity) {
    // Epoch seconds, ticking so the progress moves while Home is shown.
    val now by produceState(System.currentTimeMillis() / 1000, program) {
        // The loop runs until the producer is cancelled. That happens when this leaves
        // composition, or when a new program restarts the producer because program is one of its
        // keys.
        while (true) {
            delay(1000)
            value = System.currentTimeMillis() / 1000
        }
    }
    // Programme length in seconds, never below 1, so the divisions below cannot divide by zero; an
    // end time at or before the start gives 1.
    val duration = (program.end_time - program.start_time).coerceAtLeast(1)
    // Clamped so a programme that has not started shows 0 and one that has ended shows full. For
    // example, start 1000, end 4600 and now 2800 give a duration of 3600, an elapsed time of 1800
    // and 50%.
    val elapsed = (now - program.start_time).coerceIn(0, duration)
    // The formatter uses the device's default time zone, and it is remembered so it is not rebuilt
    // on each one-second tick.
    val timeFormat = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }
    TvText(text = program.title, color = Color.White, style = TvMaterialTheme.typography.titleLarge)
    // The times are epoch seconds, so they are multiplied by 1000 for Date. The minute count
    // truncates, so 3599 seconds shows as 59 min.
    TvText(
        text = "${timeFormat.format(Date(program.start_time * 1000))} - ${timeFormat.format(Date(program.end_time * 1000))}" +
            " (${duration / 60} min)",
        color = Color.White.copy(alpha = 0.7f),
    )
    program.description?.takeIf { it.isNotBlank() }?.let {
        TvText(text = it, color = Color.White.copy(alpha = 0.8f), maxLines = 3, overflow = TextOverflow.Ellipsis)
    }
    // Because elapsed is clamped to 0..duration, this ratio always lies in 0..1.
    ProgressBar(progress = elapsed.toFloat() / duration, modifier = Modifier.fillMaxWidth())
    // The integer percentage rounds down: 1799 of 3600 seconds shows 49%.
    TvText(
        text = "${formatDuration(elapsed)} / ${formatDuration(duration)} (${elapsed * 100 / duration}%)",
        color = Color.White.copy(alpha = 0.7f),
    )
}

/** 3725 seconds gives "1:02:05" and 125 seconds "2:05". */
private fun formatDuration(seconds: Long): String {
    val hours = seconds / 3600
    val minutes = (seconds % 3600) / 60
    val secs = seconds % 60
    // Hours appear only when non-zero, and Locale.ROOT keeps the output to ASCII digits whatever
    // the device locale is.
    return if (hours > 0) String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, secs)
    else String.format(Locale.ROOT, "%d:%02d", minutes, secs)
}

/**
 * As a RowScope extension it can use weight(1f), so the four entries split the row's width
 * equally.
 */
@Composable
private fun RowScope.HomeEntry(title: String, subtitle: String, icon: ImageVector, onClick: () -> Unit) {
    TvCard(
        onClick = onClick,
        modifier = Modifier.weight(1f),
        colors = TvCardDefaults.cardColors(focusContainerColor = LorneRelColors.VioletIndigo),
    ) {
        Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The icon has no description because the title text next to it already labels the
            // card.
            Icon(icon, contentDescription = null, tint = Color.White, modifier = Modifier.size(36.dp))
            TvText(text = title, color = Color.White, style = TvMaterialTheme.typography.titleLarge)
            TvText(text = subtitle, color = Color.White.copy(alpha = 0.7f))
        }
    }
}

@Composable
private fun SmallEntry(title: String, icon: ImageVector, onClick: () -> Unit) {
    // Unlike HomeEntry, this card has no weight and sizes to its content; focus changes its colour
    // to VioletIndigo, as the Home entries do.
    TvCard(onClick = onClick, colors = TvCardDefaults.cardColors(focusContainerColor = LorneRelColors.VioletIndigo)) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(icon, contentDescription = null, tint = Color.White, modifier = Modifier.size(20.dp))
            Spacer(modifier = Modifier.width(8.dp))
            TvText(text = title, color = Color.White)
        }
    }
}
