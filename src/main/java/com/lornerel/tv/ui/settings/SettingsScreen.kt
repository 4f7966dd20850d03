package com.lornerel.tv.ui.settings

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.lornerel.data.SettingsPrefs
import com.lornerel.tv.ui.theme.AdaptiveBackdrop

@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onNavigateToAllowedContent: () -> Unit = {},
    onCheckForUpdates: () -> Unit = {}
) {
    val context = LocalContext.current
    // Remembered so recompositions reuse one SettingsPrefs instance instead of building a new one
    // each pass.
    val settingsPrefs = remember { SettingsPrefs(context) }
    val scope = rememberCoroutineScope()
    // These initial values are shown until the first value arrives from each flow.
    val uiScale by settingsPrefs.uiScaleFlow.collectAsState(initial = 0.75f)
    val fontScale by settingsPrefs.fontScaleFlow.collectAsState(initial = 1.0f)
    val minimalUi by settingsPrefs.minimalUiFlow.collectAsState(initial = false)
    
    var showPinChangeDialog by remember { mutableStateOf(false) }
    
    // Remembered so the list and its entries keep the same identity across recompositions, which
    // the selected category below is taken from.
    val categories = remember {
        listOf(
            SettingCategory("general", "General"),
            SettingCategory("kids", "Kids Profile")
        )
    }

    // Starts on the first entry, "general".
    var selectedCategory by remember { mutableStateOf(categories.first()) }
    
    val firstCategoryFocusRequester = remember { FocusRequester() }
    // Runs once when the screen enters composition, after SettingsShell has attached the
    // requester, so D-pad focus starts on the first category instead of nothing.
    LaunchedEffect(Unit) {
        firstCategoryFocusRequester.requestFocus()
    }

    AdaptiveBackdrop(modifier = Modifier.fillMaxSize()) {
    SettingsShell(
        onBack = onBack,
        categories = categories,
        firstCategoryFocusRequester = firstCategoryFocusRequester,
        categoryTitle = selectedCategory.title,
        content = {
            when (selectedCategory.key) {
                "kids" -> {
                    Text(
                        "Kids Profile",
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color.White
                    )
                    // Navigation is left to the caller.
                    SettingsAction(
                        title = "Parental Controls",
                        current = "PIN, Allowed Content, & Screen Time",
                        value = "Manage Controls",
                        onClick = {
                            onNavigateToAllowedContent()
                        }
                    )
                }
                else -> {
                    // Any key other than "kids" falls through to this General page.
                    Text(
                        "General",
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color.White
                    )
                    SettingsAction(
                        title = "Developer & Advanced",
                        current = "Repair app state or reset playback",
                        value = "Open Tools",
                        onClick = {
                        }
                    )
                }
            }
        },
        updatesCardFocusRequester = remember { FocusRequester() },
        onCheckForUpdates = onCheckForUpdates
    )
    }
}
