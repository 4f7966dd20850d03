package com.lornerel.tv.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lornerel.data.KidsPrefs
import kotlinx.coroutines.launch

// Kids profile settings: the kids mode toggle plus the PIN and allowed-content options.
@Composable
fun KidsProfilePanel(
    onChangePIN: () -> Unit,
    onManageAllowedContent: () -> Unit
) {
    val context = androidx.compose.ui.platform.LocalContext.current
    // remember keeps one KidsPrefs across recompositions instead of creating a new one each time.
    val kidsPrefs = androidx.compose.runtime.remember { KidsPrefs(context) }
    // Shows false (OFF) until the flow's first emission, so the stored value may appear only after
    // a short delay.
    val kidsModeEnabled by kidsPrefs.kidsModeEnabledFlow.collectAsState(initial = false)
    // Launched writes are cancelled if this panel leaves composition.
    val coroutineScope = rememberCoroutineScope()

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        PanelHeader(
            title = "Kids Profile",
            subtitle = "Manage child profile & safety settings"
        )

        // Rebuilt on every recomposition so the toggle's subtitle follows kidsModeEnabled.
        val options = listOf(
            OptionItem(
                id = "kids-mode-toggle",
                title = "Enable Kids Profile",
                subtitle = if (kidsModeEnabled) "Kids mode is ON" else "Kids mode is OFF",
                icon = { Icon(Icons.Default.Face, contentDescription = null) },
                action = {
                    coroutineScope.launch {
                        // Inverts the value from the last recomposition; the subtitle changes only
                        // after the flow emits the stored result.
                        val nextValue = !kidsModeEnabled
                        kidsPrefs.setKidsModeEnabled(nextValue)
                    }
                }
            ),
            OptionItem(
                id = "kids-pin",
                title = "Set / Change PIN",
                subtitle = "Protect settings and exits",
                icon = { Icon(Icons.Default.Lock, contentDescription = null) },
                action = onChangePIN
            ),
            OptionItem(
                id = "allowed-content",
                title = "Allowed Content for Kids",
                subtitle = "Manage categories for Live TV, Movies, and Series",
                icon = { Icon(Icons.Rounded.Settings, contentDescription = null) },
                action = onManageAllowedContent
            )
        )

        LazyColumn(
            contentPadding = PaddingValues(horizontal = 50.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Ids serve as item keys and must stay unique; LazyColumn rejects duplicate keys.
            items(options, key = { it.id }) { option ->
                SettingsOptionRow(
                    option = option,
                    isFirstItem = options.indexOf(option) == 0,
                    onRight = {}
                )
            }
        }
    }
}
