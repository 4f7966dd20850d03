/*
 * Draws the live TV channel overlay card: a clock, the channel logo and name, the current
 * programme with a progress bar, category and resolution badges, and an optional row of stream
 * statistics. Inside ChannelInfoBanner, one coroutine writes two pieces of state once per second:
 * the formatted clock text and the programme progress fraction. The layout only reads them.
 * InfoChip and TechInfoChip are the small badge builders used by the card. toMbpsLabel turns
 * free-form bitrate text into a uniform "N Mbps" label.
 */
package com.lornerel.tv.ui.livetv

import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lornerel.data.model.ChannelEntity
import com.lornerel.data.model.ProgramEntity
import com.lornerel.tv.ui.components.AdaptiveAsyncImage
import com.lornerel.tv.ui.components.TvSurface
import com.lornerel.tv.ui.components.TvSurfaceDefaults
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvText
import com.lornerel.tv.ui.theme.LorneRelColors
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Programme start_time and end_time are treated as epoch seconds throughout this function. The
 * ticker multiplies the clock's milliseconds down to seconds, and the EPG line multiplies the
 * times up by 1000 to build a Date. Blank strings for categoryName and the stream fields hide the
 * matching badge instead of showing an empty one.
 */
@Composable
fun ChannelInfoBanner(
    channel: ChannelEntity,
    categoryName: String = "",
    resolution: String = "SD",
    epgNow: String? = null,
    currentProgram: ProgramEntity? = null,
    streamInfo: StreamInfo? = null,
    onDismiss: () -> Unit = {}
) {
    // Starts empty, so the clock row shows nothing until the first tick of the effect below. That
    // tick runs right after the first composition.
    var currentDateTime by remember { mutableStateOf("") }
    // Holds a fraction clamped to 0..1 and is shared by the progress bar and the percentage label.
    // It keeps its last value whenever the latest programme is null or has a non-positive
    // duration.
    var programProgress by remember { mutableFloatStateOf(0f) }
    // The loop below reads the latest program, which may arrive or change while the banner shows.
    val latestProgram by rememberUpdatedState(currentProgram)

    // The Unit key starts this loop once, when the banner enters composition. Compose cancels it
    // when the banner leaves, which is the only way the endless loop stops.
    LaunchedEffect(Unit) {
        while (true) {
            val now = Date()
            // The pattern includes seconds, so the label visibly changes on every one-second tick.
            currentDateTime = SimpleDateFormat("EEE, MMM d • HH:mm:ss", Locale.getDefault()).format(now)

            // Calculate program progress
            latestProgram?.let { program ->
                val currentTimeSeconds = now.time / 1000
                // Both times are epoch seconds, which matches currentTimeSeconds above.
                val startTime = program.start_time
                val endTime = program.end_time
                // With start 1000 and end 4600, the duration is 3600 seconds. If the clock reads
                // 2800, elapsed is 1800 and the progress is 1800 / 3600 = 0.5.
                val duration = endTime - startTime
                // A zero or negative duration would divide by zero or flip the sign, so such a
                // programme leaves the progress untouched.
                if (duration > 0) {
                    val elapsed = currentTimeSeconds - startTime
                    // The clamp covers a clock that is still before the start (negative elapsed)
                    // and a programme that has already ended (fraction above 1).
                    programProgress = (elapsed.toFloat() / duration).coerceIn(0f, 1f)
                }
            }

            // Paces both the clock and the progress updates. Each pass also redraws whatever reads
            // the two state values.
            delay(1000)
        }
    }

    // The border and shadow use the same 18dp corner radius as the surface shape, so their
    // outlines line up with the card edge. The width is held between 480dp and 1000dp whatever the
    // content.
    TvSurface(
        modifier = Modifier
            .wrapContentHeight()
            .widthIn(min = 480.dp, max = 1000.dp)
            .border(
                width = 1.5.dp,
                brush = Brush.linearGradient(
                    colors = listOf(LorneRelColors.Overlay20, LorneRelColors.SoftSky.copy(alpha = 0.45f))
                ),
                shape = RoundedCornerShape(18.dp)
            )
            .shadow(28.dp, RoundedCornerShape(18.dp), clip = false),
        shape = RoundedCornerShape(18.dp),
        colors = TvSurfaceDefaults.colors(
            containerColor = LorneRelColors.MidnightPlum.copy(alpha = 0.92f)
        ),
        tonalElevation = 8.dp
    ) {
        Column(modifier = Modifier.padding(16.dp).fillMaxWidth()) {
            // Top Row: Date & Time
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                TvText(
                    text = currentDateTime,
                    color = LorneRelColors.SoftSky,
                    style = TvMaterialTheme.typography.labelLarge
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            // Main Content Row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Left: Channel Logo
                Box(
                    modifier = Modifier
                        .size(80.dp)
                        .background(LorneRelColors.MidnightPlum, RoundedCornerShape(14.dp))
                        .border(1.dp, Color.White.copy(alpha = 0.25f), RoundedCornerShape(14.dp))
                ) {
                    // Requests a 160×160 image for an 80dp box. Crop fills the square, trimming
                    // logos whose aspect ratio differs.
                    AdaptiveAsyncImage(
                        model = channel.channel_icon,
                        contentDescription = channel.channel_name,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                        targetWidth = 160,
                        targetHeight = 160
                    )
                }

                Spacer(modifier = Modifier.width(14.dp))

                // Center: Channel Info & EPG
                Column(
                    modifier = Modifier.weight(1f)
                ) {
                    TvText(
                        text = channel.channel_name,
                        color = Color.White,
                        style = TvMaterialTheme.typography.titleLarge,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )

                    // A loaded programme takes priority over the epgNow text. For example, start
                    // and end times of 09:00 and 10:00 give "09:00 - 10:00 • <title>". epgNow is
                    // used only when currentProgram is null.
                    val epgDisplay = currentProgram?.let {
                        val startTime = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(it.start_time * 1000))
                        val endTime = SimpleDateFormat("HH:mm", Locale.getDefault())
                            .format(Date(it.end_time * 1000))
                        "$startTime - $endTime • ${it.title}"
                    } ?: epgNow

                    // The spacer sits inside the let, so a null or blank EPG line leaves no gap
                    // either.
                    epgDisplay?.takeIf { it.isNotBlank() }?.let {
                        Spacer(modifier = Modifier.height(3.dp))
                        TvText(
                            text = it,
                            color = LorneRelColors.SoftSky.copy(alpha = 0.9f),
                            style = TvMaterialTheme.typography.labelLarge,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }

                    // basicMarquee scrolls a description that is too long for one line, in place
                    // of a static ellipsis.
                    currentProgram?.description?.takeIf { it.isNotBlank() }?.let {
                        Spacer(modifier = Modifier.height(2.dp))
                        TvText(
                            text = it,
                            color = Color.White.copy(alpha = 0.7f),
                            style = TvMaterialTheme.typography.bodySmall,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.basicMarquee()
                        )
                    }

                    // Program Progress Bar
                    currentProgram?.let {
                        Spacer(modifier = Modifier.height(8.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Passing progress as a lambda means the indicator reads the state
                            // value at draw time.
                            LinearProgressIndicator(
                                progress = { programProgress },
                                modifier = Modifier
                                    .weight(1f)
                                    .height(6.dp)
                                    .clip(RoundedCornerShape(3.dp)),
                                color = LorneRelColors.SoftSky,
                                trackColor = Color.White.copy(alpha = 0.2f)
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            // toInt truncates, so a progress of 0.999 shows "99%", and 100%
                            // appears only once the clamp reaches exactly 1.
                            TvText(
                                text = "${(programProgress * 100).toInt()}%",
                                color = LorneRelColors.SoftSky.copy(alpha = 0.9f),
                                style = TvMaterialTheme.typography.labelSmall
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.width(10.dp))

                // Right: Badges
                if (categoryName.isNotBlank()) {
                    // The trailing spacer lives inside the condition, so a missing category leaves
                    // no gap before the resolution badge.
                    InfoChip(categoryName, LorneRelColors.VioletIndigo.copy(alpha = 0.6f))
                    Spacer(modifier = Modifier.width(8.dp))
                }
                // The resolution badge is always shown and falls back to "SD" when the caller
                // passes nothing.
                InfoChip(resolution, Color(0xFF00695C))
            }

            // Stream Info Section (if available)
            if (streamInfo != null) {
                Spacer(modifier = Modifier.height(12.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(Color.White.copy(alpha = 0.15f))
                )
                Spacer(modifier = Modifier.height(12.dp))

                // Each chip is added only when its field carries something worth showing, so the
                // row's length varies with what the player reports.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    if (streamInfo.videoCodec.isNotBlank()) {
                        TechInfoChip("Video", streamInfo.videoCodec, "🎥")
                    }
                    if (streamInfo.videoResolution.isNotBlank()) {
                        TechInfoChip("Resolution", streamInfo.videoResolution, "📺")
                    }
                    if (streamInfo.videoBitrate.isNotBlank()) {
                        TechInfoChip("Bitrate", streamInfo.videoBitrate, "📊")
                    }
                    if (streamInfo.fps.isNotBlank()) {
                        TechInfoChip("FPS", streamInfo.fps, "🎬")
                    }

                    if (streamInfo.audioCodec.isNotBlank()) {
                        TechInfoChip("Audio", streamInfo.audioCodec, "🔊")
                    }
                    if (streamInfo.audioChannels.isNotBlank()) {
                        TechInfoChip("Channels", streamInfo.audioChannels, "🎵")
                    }
                    if (streamInfo.audioSampleRate.isNotBlank()) {
                        TechInfoChip("Sample", streamInfo.audioSampleRate, "🎶")
                    }
                    if (streamInfo.audioBitrate.isNotBlank()) {
                        TechInfoChip("A-Rate", streamInfo.audioBitrate, "📡")
                    }

                    // Zero dropped frames is the normal case and produces no chip.
                    if (streamInfo.droppedFrames > 0) {
                        TechInfoChip("Dropped", "${streamInfo.droppedFrames}", "⚠️")
                    }
                    // A buffer state of exactly "Good" is hidden, so this chip appears only for
                    // other non-blank states.
                    if (streamInfo.bufferHealth.isNotBlank() && streamInfo.bufferHealth != "Good") {
                        TechInfoChip("Status", streamInfo.bufferHealth, "⚡")
                    }
                }
            }
        }
    }
}

/**
 * The badge is a single line of text with its own rounded background. Long text is cut with an
 * ellipsis rather than wrapping.
 */
@Composable
private fun InfoChip(text: String, backgroundColor: Color) {
    TvText(
        text = text,
        color = Color.White,
        style = TvMaterialTheme.typography.labelLarge,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier
            .background(backgroundColor, RoundedCornerShape(8.dp))
            .padding(horizontal = 10.dp, vertical = 6.dp)
    )
}

/**
 * Lays out an optional icon next to a two-line stack: a dim label above a brighter value.
 */
@Composable
private fun TechInfoChip(label: String, value: String, icon: String = "") {
    Row(
        modifier = Modifier
            .background(
                LorneRelColors.WineShadow.copy(alpha = 0.35f),
                RoundedCornerShape(8.dp)
            )
            .border(
                0.5.dp,
                Color.White.copy(alpha = 0.15f),
                RoundedCornerShape(8.dp)
            )
            .padding(horizontal = 10.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With the default empty icon, no icon text is emitted, so the spacedBy gap is not taken
        // up.
        if (icon.isNotBlank()) {
            TvText(text = icon, color = Color.White, style = TvMaterialTheme.typography.labelSmall)
        }
        Column {
            TvText(
                text = label,
                color = LorneRelColors.SoftSky.copy(alpha = 0.7f),
                style = TvMaterialTheme.typography.labelSmall,
                maxLines = 1
            )
            TvText(
                text = value,
                color = Color.White,
                style = TvMaterialTheme.typography.labelLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * Returns null for input that is empty or has no readable number, for a value at or below zero,
 * and for an unknown unit.
 */
private fun String.toMbpsLabel(): String? {
    val normalized = trim()
    if (normalized.isEmpty()) return null

    val match = Regex("([\\d.]+)\\s*(kbps|mbps)?", RegexOption.IGNORE_CASE).find(normalized)
        ?: return null

    val value = match.groupValues.getOrNull(1)?.toDoubleOrNull() ?: return null
    // An optional group that did not take part in the match gives an empty string in groupValues,
    // which is why "" is handled next to null below.
    val unit = match.groupValues.getOrNull(2)?.lowercase()
    // A bare number or kbps is divided by 1000. For example, "2500 kbps" becomes 2.5 and a plain
    // "800" becomes 0.8, while "4 Mbps" stays 4.0.
    val mbps = when (unit) {
        "mbps" -> value
        "kbps", null, "" -> value / 1000.0
        else -> return null
    }

    // Values of 1 Mbps or more get one decimal, such as "2.5 Mbps", while smaller ones get two,
    // such as "0.80 Mbps". String.format uses the default locale, so the decimal separator can be
    // a comma.
    return if (mbps <= 0.0) null else {
        val formatted = if (mbps >= 1.0) {
            String.format("%.1f", mbps)
        } else {
            String.format("%.2f", mbps)
        }
        "$formatted Mbps"
    }
}
