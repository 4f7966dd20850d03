package com.lornerel.tv.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Callers that omit onCheckForUpdates get a no-op handler.
 */
@Composable
private fun GeneralPanel(
    appVersion: String,
    onAbout: () -> Unit,
    onChangeScale: (Float) -> Unit,
    currentScale: Float,
    currentFontScale: Float,
    onChangeFontScale: (Float) -> Unit,
    isMinimalUi: Boolean,
    onChangeUiMode: (Boolean) -> Unit,
    onCheckForUpdates: () -> Unit = {}
) {
    Column(modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            contentPadding = PaddingValues(horizontal = 50.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            item { SectionHeader("UI Scale") }

            val scaleOptions = listOf(
                0.75f to "Android TV / Google TV",
                1.35f to "Android 9 TV Box (Chinese)"
            )
            // Keys come from the Float's string form, such as "scale-0.75", and must stay unique
            // within the list. Selection uses exact Float equality, so a stored scale that is not
            // exactly one of these literals leaves no row selected.
            items(
                items = scaleOptions,
                key = { "scale-${it.first}" }
            ) { (scale, label) ->
                OptionRow(
                    label = label,
                    subtitle = null,
                    isSelected = currentScale == scale,
                    onClick = { onChangeScale(scale) }
                )
            }

            item { SectionHeader("Font Size") }

            val fontScaleOptions = listOf(0.8f to "Small", 1.0f to "Normal", 1.2f to "Large")
            // The same exact-equality rule applies here: only 0.8f, 1.0f or 1.2f marks a row.
            items(
                items = fontScaleOptions,
                key = { "font-${it.first}" }
            ) { (fontScale, label) ->
                OptionRow(
                    label = label,
                    subtitle = null,
                    isSelected = currentFontScale == fontScale,
                    onClick = { onChangeFontScale(fontScale) }
                )
            }

            // As its own item, this spacer also gets the 20dp spacing on each side, making a 48dp
            // gap (20 + 8 + 20) before the next header.
            item { Spacer(modifier = Modifier.height(8.dp)) }
            item { SectionHeader("UI Mode") }

            // Each option is (isMinimalUi to label) to subtitle.
            val uiModeOptions = listOf(
                (false to "Full UI") to "Rich visuals with cosmic backdrop effects",
                (true to "Minimal UI") to "Simple gradients for low-powered TV boxes"
            )
            // Only two options, so the Boolean alone gives the distinct keys "uimode-false" and
            // "uimode-true".
            items(
                items = uiModeOptions,
                key = { "uimode-${it.first.first}" }
            ) { (option, subtitle) ->
                val (mode, label) = option
                OptionRow(
                    label = label,
                    subtitle = subtitle,
                    isSelected = isMinimalUi == mode,
                    onClick = { onChangeUiMode(mode) }
                )
            }

            item { Spacer(modifier = Modifier.height(8.dp)) }
            item { CheckForUpdatesRow(onCheckForUpdates) }
        }
    }
}

private fun isFocusedOptionRow(focusedDelegate: MutableState<Boolean>): Boolean {
    return focusedDelegate.value
}

private fun setFocusedOptionRow(focusedDelegate: MutableState<Boolean>, value: Boolean) {
    val focused = value
    focusedDelegate.value = focused
}
