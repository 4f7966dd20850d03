/*
 * Renders the settings screen: a title bar above a row that holds a category rail and a glass
 * panel whose content follows the selected category. The shared selectedCategory state links the
 * two: the rail's onSelect writes it, and the panel's when block reads it again on recomposition.
 * Preference edits from the general panel are written through SettingsPrefs in coroutines on the
 * supplied scope, while the values shown come from the State parameters read here. The PIN dialog
 * is driven by showPinChangeDialog, which the kids panel sets and either dialog callback clears.
 */
package com.lornerel.tv.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.lornerel.data.SettingsPrefs
import com.lornerel.tv.ui.components.ScreenTitleBar
import com.lornerel.tv.ui.theme.LocalUiSizing
import com.lornerel.tv.ui.theme.glassPanel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Settings screen content. Holds the layout and panels for the settings UI.
 */
internal class SettingsScreenContent(
    private val onBack: () -> Unit,
    private val categories: List<SettingCategory>,
    private val firstCategoryFocusRequester: FocusRequester,
    private val selectedCategory: MutableState<SettingCategory>,
    private val scope: CoroutineScope,
    private val settingsPrefs: SettingsPrefs,
    private val onCheckForUpdates: () -> Unit,
    private val onNavigateToAllowedContent: () -> Unit,
    private val currentScale: State<Float>,
    private val currentFontScale: State<Float>,
    private val isMinimalUi: State<Boolean>,
    private val showPinChangeDialog: MutableState<Boolean>
) {
    /**
     * Declared on BoxScope, so callers must invoke it from a Box's content; the Column and the
     * optional dialog are both emitted into that Box.
     */
    @Composable
    fun BoxScope.SettingsContent() {
        val uiSizing = LocalUiSizing.current
        // Padding grows with the UI scale: at scale 1.25 it is 20dp, and the title bar's bottom
        // padding is half of that, 10dp.
        val contentPadding = 16.dp * uiSizing.scale
        // Compact layouts get a narrower rail and tighter spacing; these widths are fixed and are
        // not multiplied by the scale.
        val railWidth = if (uiSizing.isCompact) 280.dp else 320.dp
        val panelSpacing = if (uiSizing.isCompact) 16.dp else 20.dp

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ScreenTitleBar(
                title = "Settings",
                onBack = onBack,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = contentPadding, top = contentPadding, end = contentPadding, bottom = contentPadding / 2)
            )

            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(contentPadding),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The rail highlights by id, while onSelect stores the whole category object in
                // the shared state, which recomposes the panel below.
                SettingsCategoryRail(
                    categories = categories,
                    selectedId = selectedCategory.value.id,
                    onSelect = { category -> selectedCategory.value = category },
                    firstItemFocusRequester = firstCategoryFocusRequester,
                    modifier = Modifier
                        .width(railWidth)
                        .fillMaxHeight()
                )

                Spacer(modifier = Modifier.width(panelSpacing))

                // weight(1f) gives the panel all the row width left after the rail and the spacer.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .glassPanel(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Panels are chosen by id string, so any id other than "general" or "kids"
                    // leaves the panel empty. The suspend setters run in launched coroutines
                    // rather than in the click handler. The panel keeps showing the values held in
                    // currentScale, currentFontScale and isMinimalUi, so it reflects a change only
                    // once those states update.
                    when (selectedCategory.value.id) {
                        "general" -> GeneralPanel(
                            appVersion = "LorneRelKids v1.0.0",
                            onAbout = {},
                            currentScale = currentScale.value,
                            onChangeScale = { newScale ->
                                scope.launch { settingsPrefs.setUiScale(newScale) }
                            },
                            currentFontScale = currentFontScale.value,
                            onChangeFontScale = { scale ->
                                scope.launch { settingsPrefs.setFontScale(scale) }
                            },
                            isMinimalUi = isMinimalUi.value,
                            onChangeUiMode = { minimal ->
                                scope.launch { settingsPrefs.setMinimalUi(minimal) }
                            },
                            onCheckForUpdates = onCheckForUpdates
                        )
                        "kids" -> KidsProfilePanel(
                            onChangePIN = { showPinChangeDialog.value = true },
                            onManageAllowedContent = onNavigateToAllowedContent
                        )
                    }
                }
            }
        }

        // The dialog stays in composition while the flag is true; both dismissal and a completed
        // PIN change clear the flag, which removes it.
        if (showPinChangeDialog.value) {
            PinChangeDialog(
                onDismiss = { showPinChangeDialog.value = false },
                onPinChanged = { showPinChangeDialog.value = false }
            )
        }
    }
}
