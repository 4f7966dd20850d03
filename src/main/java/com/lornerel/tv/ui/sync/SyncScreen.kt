/*
 * Shows the sync state that the caller passes in and only reports Retry presses back; the focus
 * requester is its only state of its own.
 */
package com.lornerel.tv.ui.sync

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvText
import com.lornerel.tv.ui.theme.AdaptiveBackdrop
import com.lornerel.tv.ui.theme.LorneRelColors

/**
 * The library sync: the status text with a spinner while it runs, and on failure the error with
 * a Retry button. Leaving the screen once it is done is the caller's part.
 */
@Composable
fun SyncScreen(
    state: SyncState,
    onRetry: () -> Unit,
) {
    // Remembered so the same requester stays attached to the Retry button across recompositions.
    val retryFocusRequester = remember { FocusRequester() }
    // An error left in the state while a retry runs does not count as failed, so the spinner
    // replaces the message and the button.
    val failed = state.error != null && !state.running
    // The Retry button is the only control, so it takes focus as soon as it appears.
    LaunchedEffect(failed) {
        // The effect runs only when failed changes, after the composition that added the button,
        // so the requester is already attached when it becomes true.
        if (failed) retryFocusRequester.requestFocus()
    }

    AdaptiveBackdrop(modifier = Modifier.fillMaxSize()) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(
                modifier = Modifier.width(560.dp).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                TvText(
                    text = "Library sync",
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    style = TvMaterialTheme.typography.headlineLarge,
                )
                // The spinner depends only on running; any status text shows under it in every
                // state.
                if (state.running) {
                    CircularProgressIndicator(modifier = Modifier.size(40.dp), color = Color.White)
                }
                // A null status adds no line at all.
                state.status?.let { status ->
                    TvText(
                        text = status,
                        color = Color.White,
                        textAlign = TextAlign.Center,
                        style = TvMaterialTheme.typography.titleMedium,
                    )
                }
                if (failed) {
                    // state.error is still a nullable type here, since failed is a separate value
                    // the compiler cannot smart cast through, so orEmpty gives a String.
                    TvText(
                        text = state.error.orEmpty(),
                        color = LorneRelColors.SeatOrange,
                        textAlign = TextAlign.Center,
                        style = TvMaterialTheme.typography.bodyLarge,
                    )
                    Button(
                        onClick = onRetry,
                        modifier = Modifier.focusRequester(retryFocusRequester),
                    ) { Text("Retry") }
                }
            }
        }
    }
}
