/*
 * Draws the update offer as a full-screen overlay whose buttons change with the download state
 * passed in; each button only calls back, so the caller advances the download and closes the
 * dialog. One focus requester follows whichever main button is present, Download or Install, and
 * an effect keyed on reaching Downloaded moves focus to it.
 */
package com.lornerel.tv.update

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lornerel.data.remote.dto.UpdateInfo
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvText
import com.lornerel.tv.ui.theme.LorneRelColors

/**
 * The update offer, drawn over the current screen: version and notes, then Download, its
 * progress and Install as [downloadState] moves on. Later and Ignore this version close it; Back
 * dismisses it.
 */
@Composable
fun UpdateDialog(
    updateInfo: UpdateInfo,
    downloadState: AppUpdateManager.DownloadState,
    onDownload: () -> Unit,
    onInstall: () -> Unit,
    onLater: () -> Unit,
    onIgnore: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Back takes its own callback, separate from Later and Ignore.
    BackHandler(onBack = onDismiss)
    val primaryFocusRequester = remember { FocusRequester() }
    // Only this flag is a key, so progress updates do not request focus again.
    val downloaded = downloadState is AppUpdateManager.DownloadState.Downloaded
    // Focus moves to Install once the package is there, so one press of OK installs it.
    LaunchedEffect(downloaded) {
        // This also runs when the dialog first shows, when the requester sits on Download in every
        // state except Downloading and Downloaded.
        primaryFocusRequester.requestFocus()
    }

    // The empty click handler keeps clicks from reaching the screen below.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.85f))
            .clickable(enabled = false) { },
        contentAlignment = Alignment.Center,
    ) {
        // focusGroup makes the panel's buttons one group for D-pad focus moves.
        Column(
            modifier = Modifier
                .width(520.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(LorneRelColors.MidnightPlum.copy(alpha = 0.95f))
                .border(2.dp, LorneRelColors.VioletIndigo.copy(alpha = 0.5f), RoundedCornerShape(20.dp))
                .padding(28.dp)
                .focusGroup(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            TvText(
                text = "Update available",
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = TvMaterialTheme.typography.headlineSmall,
            )
            TvText(
                text = "Version ${updateInfo.latestVersion}",
                color = Color.White,
                style = TvMaterialTheme.typography.titleMedium,
            )
            // Null or blank notes show no line.
            updateInfo.notes?.takeIf { it.isNotBlank() }?.let { notes ->
                TvText(
                    text = notes,
                    color = Color.White.copy(alpha = 0.7f),
                    style = TvMaterialTheme.typography.bodyMedium,
                )
            }

            // Idle and Downloaded add no status line here; Downloaded shows only through its
            // Install button.
            when (downloadState) {
                is AppUpdateManager.DownloadState.Downloading -> {
                    TvText(
                        text = "Downloading… ${downloadState.progress}%",
                        color = Color.White,
                        style = TvMaterialTheme.typography.bodyMedium,
                    )
                    // The percentage maps onto 0 to 1, so 45 shows as 0.45; it stays at 0 while
                    // the server sends no length.
                    LinearProgressIndicator(
                        progress = { downloadState.progress / 100f },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                is AppUpdateManager.DownloadState.Error -> TvText(
                    text = downloadState.message,
                    color = LorneRelColors.SeatOrange,
                    style = TvMaterialTheme.typography.bodyMedium,
                )
                else -> Unit
            }

            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // At most one of these buttons exists at a time, so the single requester is
                // attached to at most one.
                when (downloadState) {
                    is AppUpdateManager.DownloadState.Downloaded -> Button(
                        onClick = onInstall,
                        modifier = Modifier.focusRequester(primaryFocusRequester),
                    ) { Text("Install") }
                    // No second download while one runs; an error offers it again.
                    is AppUpdateManager.DownloadState.Downloading -> Unit
                    else -> Button(
                        onClick = onDownload,
                        modifier = Modifier.focusRequester(primaryFocusRequester),
                    ) { Text("Download") }
                }
                // Later and Ignore stay available in every state, including during a download.
                OutlinedButton(onClick = onLater) { Text("Later") }
                OutlinedButton(onClick = onIgnore) { Text("Ignore this version") }
            }
        }
    }
}
