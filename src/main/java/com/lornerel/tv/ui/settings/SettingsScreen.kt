/*
 * Draws the TV settings screen: a rail of categories beside a panel, plus a dialog for changing
 * the parental PIN. Stored UI scale, font size and UI mode are collected as state from
 * SettingsPrefs, and the General panel writes choices back through callbacks. The Kids panel
 * toggles kids mode in KidsPrefs and links to the PIN dialog and allowed-content management. The
 * PIN dialog runs three steps: verify the current PIN, enter a new one, then confirm it. A
 * four-digit entry moves it on, and the step picks which of three input buffers the digit pad
 * edits.
 */
package com.lornerel.tv.ui.settings

import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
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
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusDirection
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lornerel.data.KidsPrefs
import com.lornerel.data.ProfilePrefs
import com.lornerel.data.SettingsPrefs
import com.lornerel.tv.ui.components.TvCard
import com.lornerel.tv.ui.components.TvCardDefaults
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvText
import com.lornerel.tv.ui.theme.AdaptiveBackdrop
import com.lornerel.tv.ui.theme.LocalUiSizing
import com.lornerel.tv.ui.theme.LorneRelColors
import com.lornerel.tv.ui.theme.glassPanel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onNavigateToAllowedContent: () -> Unit = {},
    onCheckForUpdates: () -> Unit = {}
) {
    val context = LocalContext.current
    // Kept in remember so recomposition reuses one SettingsPrefs for this screen instead of
    // building a new one on every pass.
    val settingsPrefs = remember { SettingsPrefs(context) }
    val scope = rememberCoroutineScope()
    // Each flow shows its initial value until the first emission. The value 0.75f equals the first
    // UI Scale option, so that row is checked from the start.
    val uiScale = settingsPrefs.uiScaleFlow.collectAsState(initial = 0.75f)
    // The initial value 1.0f equals the "Normal" font option, so that row is marked before the
    // stored value arrives.
    val fontScale = settingsPrefs.fontScaleFlow.collectAsState(initial = 1.0f)
    // Here false stands for the full UI, matching the first UI Mode option.
    val minimalUi = settingsPrefs.minimalUiFlow.collectAsState(initial = false)
    
    // A MutableState rather than a delegated var, so the content object can read and write the
    // same box to open or close the dialog.
    val showPinChangeDialog = remember { mutableStateOf(false) }
    
    // Remembered so the list and its entries stay the same instances across recompositions. The
    // first entry is also the default selection below.
    val categories = remember {
        listOf(
            SettingCategory("general", "General"),
            SettingCategory("kids", "Kids Profile")
        )
    }

    // Starts on "general". The state object is passed down, so a write from the rail recomposes
    // whatever reads it.
    val selectedCategory = remember { mutableStateOf(categories.first()) }
    
    val firstCategoryFocusRequester = remember { FocusRequester() }
    // Runs once when the screen enters composition, after the category rail has attached the
    // requester, so D-pad focus starts on the first category instead of nothing.
    LaunchedEffect(Unit) {
        firstCategoryFocusRequester.requestFocus()
    }

    AdaptiveBackdrop(modifier = Modifier.fillMaxSize()) {
        // SettingsScreenContent holds the title bar, the category rail, the panel of the selected
        // category and the PIN dialog; the backdrop's BoxScope lets the dialog sit on top.
        val content = SettingsScreenContent(
            onBack = onBack,
            categories = categories,
            firstCategoryFocusRequester = firstCategoryFocusRequester,
            selectedCategory = selectedCategory,
            scope = scope,
            settingsPrefs = settingsPrefs,
            onCheckForUpdates = onCheckForUpdates,
            onNavigateToAllowedContent = onNavigateToAllowedContent,
            currentScale = uiScale,
            currentFontScale = fontScale,
            isMinimalUi = minimalUi,
            showPinChangeDialog = showPinChangeDialog,
        )
        // SettingsContent runs with content as its receiver, so it reaches the values gathered
        // above through that object.
        with(content) { SettingsContent() }
    }
}

@Composable
private fun BackButtonBar(onBack: () -> Unit, modifier: Modifier = Modifier) {
    // Only this button's focus affects the white border drawn around the arrow.
    var isFocused by remember { mutableStateOf(false) }
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // onFocusChanged sits before focusable so it sees that node's focus. The padding comes
        // last, so the arrow is drawn 8dp inside the 44dp focus box.
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            "Back",
            modifier = Modifier
                .size(44.dp)
                .border(if (isFocused) 2.dp else 0.dp, if (isFocused) Color.White else Color.Transparent, RoundedCornerShape(16.dp))
                .clip(RoundedCornerShape(16.dp))
                .clickable(onClick = onBack)
                .onFocusChanged { isFocused = it.isFocused }
                .focusable()
                .padding(8.dp),
            tint = Color.White,
        )
        Spacer(Modifier.width(8.dp))
        // The title is plain text and takes no focus, so the arrow is the row's only focus target.
        TvText("Settings", color = Color.White, style = TvMaterialTheme.typography.headlineLarge)
    }
}

/** One entry of the settings rail; [id] picks the panel shown beside it. */
internal data class SettingCategory(
    val id: String,
    val title: String,
    val subtitle: String = "",
)

@Composable
internal fun SettingsCategoryRail(
    categories: List<SettingCategory>,
    selectedId: String,
    onSelect: (SettingCategory) -> Unit,
    firstItemFocusRequester: FocusRequester,
    modifier: Modifier = Modifier,
) {
    /**
     * The glass panel is drawn behind the whole list, so the rail reads as one surface.
     */
    Box(modifier = modifier.glassPanel()) {
        LazyColumn(
            contentPadding = PaddingValues(18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Only index 0 gets the shared requester, which is the one SettingsScreen focuses on
            // entry. Every other item gets null, so the requester is attached to a single node.
            itemsIndexed(categories) { index, category ->
                RailCategoryItem(
                selected = category.id == selectedId,
                entry = category,
                firstItemFocusRequester = if (index == 0) firstItemFocusRequester else null,
                onSelect = { onSelect(category) },
                )
            }
        }
    }
}

@Composable
private fun RailCategoryItem(
    selected: Boolean,
    entry: SettingCategory,
    firstItemFocusRequester: FocusRequester? = null,
    onSelect: () -> Unit,
) {
    // The focus manager is read here, during composition, and the onMoveUp lambda closes over it.
    val focusManager = LocalFocusManager.current
    // Resolves to the overload that takes a title and subtitle as plain strings.
    RailCategoryItem(
        selected = selected,
        title = entry.title,
        subtitle = entry.subtitle,
        focusRequester = firstItemFocusRequester,
        onMoveUp = {
            focusManager.moveFocus(FocusDirection.Up)
            true
        },
        onSelect = onSelect,
    )
}

/**
 * A rail entry drawn as a category chip. The subtitle is not drawn: the chip holds one line.
 * [onMoveUp] takes the Up key so the rail's own callback decides where focus goes.
 */
@Composable
private fun RailCategoryItem(
    selected: Boolean,
    title: String,
    subtitle: String,
    focusRequester: FocusRequester?,
    onMoveUp: () -> Boolean,
    onSelect: () -> Unit,
) {
    CategoryChip(
        text = title,
        selected = selected,
        onClick = onSelect,
        modifier = Modifier
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onPreviewKeyEvent { it.type == KeyEventType.KeyDown && it.key == Key.DirectionUp && onMoveUp() },
    )
}

@Composable
private fun CategoryChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val uiSizing = LocalUiSizing.current
    // The scale comes from the surrounding LocalUiSizing, so chips grow or shrink with the chosen
    // UI scale.
    val cardScale = uiSizing.scale
    // Paddings follow the current UI sizing scale
    val horizontalPadding = 16.dp * cardScale
    val verticalPadding = 12.dp * cardScale

    var focused by remember { mutableStateOf(false) }
    // A chip is idle only when it is neither focused nor selected. A selected chip keeps the
    // larger scale and bright border even without focus.
    val idle = !focused && !selected

    // The background depends only on selection. Focus shows only through the scale and the border
    // gradient.
    val bg = when {
        selected -> LorneRelColors.VioletIndigo.copy(alpha = 0.35f)
        else -> LorneRelColors.MidnightPlum
    }
    // Changes in colour and scale are animated toward their targets instead of jumping.
    val aniBg by animateColorAsState(targetValue = bg, label = "catBg")
    // Focused or selected chips grow by 6 percent. Because scale comes before the border in the
    // chain, the border grows with them.
    val aniScale by animateFloatAsState(targetValue = if (idle) 1.0f else 1.06f, label = "catScale")
    val shape = RoundedCornerShape(14.dp)

    TvCard(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .scale(aniScale)
            .onFocusChanged { focused = it.isFocused }
            .border(
                width = 1.5.dp,
                brush = Brush.linearGradient(
                    listOf(
                        if (idle) LorneRelColors.Overlay20 else LorneRelColors.SoftSky,
                        if (idle) LorneRelColors.Overlay20 else LorneRelColors.VioletIndigo
                    )
                ),
                shape = shape
            )
            .focusable(),
        shape = shape,
        colors = TvCardDefaults.cardColors(aniBg)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = horizontalPadding, vertical = verticalPadding),
            verticalAlignment = Alignment.CenterVertically
        ) {
            TvText(
                text = text,
                color = Color.White,
                style = TvMaterialTheme.typography.titleMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

@Composable
private fun PanelHeader(title: String, subtitle: String) {
    Column(
        modifier = Modifier.padding(horizontal = 22.dp, vertical = 18.dp),
    ) {
        TvText(text = title, color = Color.White, style = TvMaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(6.dp))
        TvText(
            text = subtitle,
            color = Color.White.copy(alpha = 0.7f),
            style = TvMaterialTheme.typography.bodyMedium,
        )
    }
}

// Option row composable: draws one selectable entry with a focus border, a leading
// slot, a title and subtitle, and a check mark when it is selected.
@Composable
private fun OptionRow(
    item: OptionItem,
    isSelected: Boolean = false,
    widthFraction: Float = 0.8f,
) {
    // Each row holds its own focus flag, so only the focused row gets the white 2dp border.
    val focused = remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(24.dp)
    val borderColor = if (focused.value) Color.White else LorneRelColors.Overlay20
    val borderWidth = if (focused.value) 2.dp else 1.dp

    // The card is transparent and has a zero-width border. All the visible drawing, including the
    // focus border, happens in the Box inside it.
    TvCard(
        onClick = item.action,
        modifier = Modifier
            .fillMaxWidth(widthFraction)
            .wrapContentWidth(Alignment.CenterHorizontally)
            .onFocusChanged { focused.value = it.isFocused },
        shape = shape,
        colors = TvCardDefaults.cardColors(containerColor = Color.Transparent),
        border = BorderStroke(0.dp, Color.Transparent),
    ) {
        Box(
            modifier = Modifier
                .border(borderWidth, borderColor, shape)
                .clip(shape)
                .background(LorneRelColors.MidnightPlum.copy(alpha = 0.85f))
                .padding(horizontal = 20.dp, vertical = 16.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The leading slot is always 48dp, even when the icon draws nothing. With the 16dp
                // spacer, text-only rows start their title 64dp in.
                Box(
                    modifier = Modifier.size(48.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    item.icon()
                }
                Spacer(Modifier.width(16.dp))
                // Weight 1f gives the text column all the width left over, which pushes the check
                // mark to the row's end.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    TvText(
                        text = item.title,
                        color = Color.White,
                        style = TvMaterialTheme.typography.titleMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // A blank subtitle is skipped along with its 4dp gap, so title-only rows stay
                    // shorter.
                    if (item.subtitle.isNotBlank()) {
                        Spacer(Modifier.height(4.dp))
                        TvText(
                            text = item.subtitle,
                            color = Color.White.copy(alpha = 0.7f),
                            style = TvMaterialTheme.typography.bodyMedium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                // The check mark badge and its spacer appear only for the selected row.
                if (isSelected) {
                    Spacer(Modifier.width(12.dp))
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .background(LorneRelColors.SeatOrange, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        TvText(
                            text = "\u2713",
                            color = Color.White,
                            style = TvMaterialTheme.typography.titleMedium,
                        )
                    }
                }
            }
        }
    }
}

/** One row of a settings panel: [icon] fills the leading slot and [action] runs on click. */
internal data class OptionItem(
    val id: String,
    val title: String,
    val subtitle: String,
    val icon: @Composable () -> Unit,
    val action: () -> Unit,
)

/** A text-only option row, as the General panel lists its choices. */
@Composable
private fun OptionRow(
    label: String,
    subtitle: String?,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    /**
     * A null subtitle becomes an empty string, which the blank check then hides. The label doubles
     * as the id, and the leading slot is left empty.
     */
    OptionRow(
        item = OptionItem(id = label, title = label, subtitle = subtitle.orEmpty(), icon = {}, action = onClick),
        isSelected = isSelected,
    )
}

@Composable
private fun SectionHeader(title: String) {
    // Section titles are plain text and take no focus, so D-pad movement skips over them.
    TvText(text = title, color = Color.White, style = TvMaterialTheme.typography.titleLarge)
}

/** The manual update check; the caller decides what a check does. */
@Composable
private fun CheckForUpdatesRow(onCheckForUpdates: () -> Unit) {
    // The row never shows as selected. It only passes the click on.
    OptionRow(
        label = "Check for updates",
        subtitle = "Look for a newer version of the app",
        isSelected = false,
        onClick = onCheckForUpdates,
    )
}

/**
 * An option row of the Kids panel. [onRight] gets the Right key and lets it move focus on as
 * usual. [isFirstItem] marks the top row, which focus reaches first by D-pad order alone.
 */
@Composable
private fun SettingsOptionRow(
    option: OptionItem,
    isFirstItem: Boolean,
    onRight: () -> Unit,
) {
    // Right key-down runs onRight. The handler always returns false, so the event still reaches
    // normal focus movement.
    Box(
        modifier = Modifier.onPreviewKeyEvent {
            if (it.type == KeyEventType.KeyDown && it.key == Key.DirectionRight) onRight()
            false
        },
        contentAlignment = Alignment.Center,
    ) {
        // The defaults apply here: the row is never marked selected and takes 0.8 of the width.
        OptionRow(item = option)
    }
}

@Composable
internal fun GeneralPanel(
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
            // Every section header is its own lazy item, so it scrolls with the rows under it.
            item { SectionHeader("UI Scale") }

            // A row is checked only when the stored scale equals its float exactly. A stored 0.76f
            // would match neither row, and neither would show a check mark.
            val scaleOptions = listOf(
                0.75f to "Android TV / Google TV",
                1.35f to "Android 9 TV Box (Chinese)"
            )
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

            // These choices are compared by exact equality too. With a stored 1.2f, only "Large"
            // is checked.
            val fontScaleOptions = listOf(0.8f to "Small", 1.0f to "Normal", 1.2f to "Large")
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

            item { Spacer(modifier = Modifier.height(8.dp)) }
            item { SectionHeader("UI Mode") }

            // Each option is (isMinimalUi to label) to subtitle.
            val uiModeOptions = listOf(
                (false to "Full UI") to "Rich visuals with cosmic backdrop effects",
                (true to "Minimal UI") to "Simple gradients for low-powered TV boxes"
            )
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
            // The update check sits last, after an 8dp spacer item.
            item { CheckForUpdatesRow(onCheckForUpdates) }
        }
    }
}

/**
 * Reads and writes a row's focus flag through its MutableState box.
 */
private fun isFocusedOptionRow(focusedState: MutableState<Boolean>): Boolean {
    return focusedState.value
}

private fun setFocusedOptionRow(focusedState: MutableState<Boolean>, value: Boolean) {
    focusedState.value = value
}

// Kids profile settings: the kids mode toggle plus the PIN and allowed-content options.
@Composable
fun KidsProfilePanel(
    onChangePIN: () -> Unit,
    onManageAllowedContent: () -> Unit
) {
    val context = LocalContext.current
    // Remembered so the panel keeps one KidsPrefs across recompositions.
    val kidsPrefs = remember { KidsPrefs(context) }
    // Reads false until the flow emits, so the subtitle says OFF until then.
    val kidsModeEnabled by kidsPrefs.kidsModeEnabledFlow.collectAsState(initial = false)
    // Coroutines launched here are cancelled when the panel leaves composition, along with any
    // write still running.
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

        // The list is rebuilt on every recomposition, so the toggle's subtitle and action always
        // use the latest kidsModeEnabled.
        val options = listOf(
            OptionItem(
                id = "kids-mode-toggle",
                title = "Enable Kids Profile",
                subtitle = if (kidsModeEnabled) "Kids mode is ON" else "Kids mode is OFF",
                icon = { Icon(Icons.Default.Face, contentDescription = null) },
                action = {
                    coroutineScope.launch {
                        // This writes the inverse of the value captured when the list was built.
                        // For example, true writes false, the flow emits false, and the row
                        // recomposes to say OFF.
                        kidsPrefs.setKidsModeEnabled(!kidsModeEnabled)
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
            // The ids are distinct, so the keys are unique. Only the kids-mode toggle gets
            // isFirstItem true.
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

// ─── PIN Change Dialog — 3-step flow: current → new → confirm ─────────────────

/**
 * PIN change dialog with 3 steps:
 * 1. Verify current PIN
 * 2. Enter new PIN
 * 3. Confirm new PIN (must match)
 */
@Composable
fun PinChangeDialog(
    onDismiss: () -> Unit,
    onPinChanged: () -> Unit
) {
    val context = LocalContext.current
    // Kept in remember so verify and save calls go through one ProfilePrefs for as long as the
    // dialog is shown.
    val prefs = remember { ProfilePrefs(context) }
    val scope = rememberCoroutineScope()

    // Dialog state; step is 1 (current), 2 (new) or 3 (confirm)
    var step by remember { mutableStateOf(1) }
    // Each step keeps its own buffer. newPinInput must survive into step 3 so the confirmation can
    // be compared against it.
    var currentPinInput by remember { mutableStateOf("") }
    var newPinInput by remember { mutableStateOf("") }
    var confirmPinInput by remember { mutableStateOf("") }
    // Null hides the error line at the bottom of the dialog.
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // Attached to the "1" key so the dialog opens with focus on the pad.
    val firstButtonFocusRequester = remember { FocusRequester() }

    // Back press dismisses the dialog
    BackHandler(enabled = true) {
        // Enabled whenever the dialog is composed. Back takes the same path as backspace on an
        // empty entry.
        onDismiss()
    }

    // Auto-focus first digit-pad button on dialog open
    LaunchedEffect(Unit) {
        firstButtonFocusRequester.requestFocus()
    }

    // Clear error on step change
    LaunchedEffect(step) {
        errorMessage = null
    }

    // Drives the four dots, the auto-submit effect and the key handlers. The else branch yields an
    // empty entry for any step outside 1 to 3.
    val currentInput = when (step) {
        1 -> currentPinInput
        2 -> newPinInput
        3 -> confirmPinInput
        else -> ""
    }

    // Handles a completed entry according to the current step
    val handlePinComplete = { pin: String ->
        when (step) {
            1 -> {
                // verifyPin suspends, so the step changes only after it returns. A wrong PIN
                // clears the entry, which empties the dots and re-arms auto-submit.
                scope.launch {
                    if (prefs.verifyPin(pin)) {
                        step = 2
                        currentPinInput = ""
                    } else {
                        errorMessage = "Incorrect PIN"
                        currentPinInput = ""
                    }
                }
            }
            2 -> {
                // Only the step moves on. newPinInput keeps its four digits for the match check in
                // step 3.
                step = 3
            }
            3 -> {
                // The confirmation must equal the stored new entry exactly. For example, "1234"
                // against "1234" saves, while "1243" goes back to step 2.
                if (pin == newPinInput) {
                    scope.launch {
                        // onPinChanged runs in the same coroutine after savePin returns, so the
                        // caller is told only after the save.
                        prefs.savePin(pin)
                        errorMessage = null
                        onPinChanged()
                    }
                } else {
                    errorMessage = "PINs do not match"
                    // Both buffers are cleared, so the user enters the new PIN again from the
                    // start.
                    newPinInput = ""
                    confirmPinInput = ""
                    step = 2
                }
            }
        }
    }

    // Auto-submit once four digits are entered
    LaunchedEffect(currentInput) {
        // Keyed on the entry's value. Typing 1, 2, 3, 4 in step 1 makes the key "1234", and this
        // effect then starts verification.
        if (currentInput.length == 4) {
            handlePinComplete(currentInput)
        }
    }

    // Full-screen overlay backdrop; the empty click handler absorbs clicks
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.85f))
            .clickable { },
        contentAlignment = Alignment.Center
    ) {
        // Dialog container
        Column(
            modifier = Modifier
                .width(360.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(
                    Brush.verticalGradient(
                        listOf(
                            LorneRelColors.MidnightPlum.copy(alpha = 0.95f),
                            LorneRelColors.DeepIndigo.copy(alpha = 0.95f)
                        )
                    )
                )
                .border(
                    width = 2.dp,
                    color = LorneRelColors.VioletIndigo.copy(alpha = 0.5f),
                    shape = RoundedCornerShape(20.dp)
                )
                .padding(28.dp)
                .focusGroup(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Title based on step
            TvText(
                text = when (step) {
                    // The title follows the step, giving one heading for each of the three steps.
                    1 -> "Enter Current PIN"
                    2 -> "Enter New PIN"
                    3 -> "Confirm New PIN"
                    else -> ""
                },
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = TvMaterialTheme.typography.headlineSmall
            )

            Spacer(Modifier.height(20.dp))

            // PIN indicator dots
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // A dot is filled for each digit entered. For "12", the first two dots are white
                // and the last two are dim.
                repeat(4) { index ->
                    Box(
                        modifier = Modifier
                            .size(16.dp)
                            .clip(CircleShape)
                            .background(
                                if (index < currentInput.length) {
                                    Color.White
                                } else {
                                    Color.White.copy(alpha = 0.3f)
                                }
                            )
                    )
                }
            }

            Spacer(Modifier.height(24.dp))

            // Number pad — 3x3 grid + bottom row (backspace, 0, done)
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Rows 1-3 (digits 1-9)
                repeat(3) { row ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The digit is row * 3 + col + 1. Row 0 gives 1 to 3, and row 2, col 0
                        // gives 7.
                        repeat(3) { col ->
                            val digit = row * 3 + col + 1

                            PinNumericButton(
                                text = "$digit",
                                onClick = {
                                    // Auto-submit happens in the LaunchedEffect above
                                    digitPressed(currentInput, digit, step,
                                        { currentPinInput = it },
                                        { newPinInput = it },
                                        { confirmPinInput = it })
                                },
                                modifier = if (digit == 1) {
                                    // Only the "1" key carries the requester that the opening
                                    // effect focuses.
                                    Modifier.focusRequester(firstButtonFocusRequester)
                                } else {
                                    Modifier
                                }
                            )
                        }
                    }
                }

                // Bottom row: backspace, 0, done
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Backspace
                    PinNumericButton(
                        text = "←",
                        onClick = {
                            backspacePressed(currentInput, step, onDismiss,
                                { currentPinInput = it },
                                { newPinInput = it },
                                { confirmPinInput = it })
                        }
                    )

                    // 0
                    PinNumericButton(
                        text = "0",
                        onClick = {
                            zeroPressed(currentInput, step,
                                { currentPinInput = it },
                                { newPinInput = it },
                                { confirmPinInput = it })
                        }
                    )

                    // Done/Confirm button
                    PinNumericButton(
                        text = "✓",
                        onClick = {
                            // Submit only a complete four-digit entry
                            if (currentInput.length == 4) {
                                // Submits only a full four-digit entry. It calls the same handler
                                // that the auto-submit effect calls.
                                handlePinComplete(currentInput)
                            }
                        }
                    )
                }
            }

            // Error message
            errorMessage?.let { msg ->
                Spacer(Modifier.height(12.dp))
                // Shown in orange under the keypad while errorMessage is not null.
                TvText(
                    text = msg,
                    color = LorneRelColors.SeatOrange,
                    fontWeight = FontWeight.Bold,
                    style = TvMaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

private fun digitPressed(
    currentInput: String,
    digit: Int,
    step: Int,
    updateCurrent: (String) -> Unit,
    updateNew: (String) -> Unit,
    updateConfirm: (String) -> Unit
) {
    // Entries stop growing at six characters. Past this return the length is under 6, so the digit
    // is always appended.
    if (currentInput.length >= 6) return
    val newInput = if (currentInput.length < 6) currentInput + digit.toString() else currentInput
    // Steps 1, 2 and 3 write to their own buffers. For example, "12" plus digit 3 in step 2 calls
    // updateNew("123"). Any other step writes nothing.
    when (step) {
        1 -> updateCurrent(newInput)
        2 -> updateNew(newInput)
        3 -> updateConfirm(newInput)
    }
}

private fun backspacePressed(
    currentInput: String,
    step: Int,
    onDismiss: () -> Unit,
    updateCurrent: (String) -> Unit,
    updateNew: (String) -> Unit,
    updateConfirm: (String) -> Unit
) {
    // For example, "123" becomes "12" in the current step's buffer.
    if (currentInput.isNotEmpty()) {
        val newInput = currentInput.dropLast(1)
        when (step) {
            1 -> updateCurrent(newInput)
            2 -> updateNew(newInput)
            3 -> updateConfirm(newInput)
        }
    } else {
        // Backspace on an empty entry closes the dialog
        onDismiss()
    }
}

private fun zeroPressed(
    currentInput: String,
    step: Int,
    updateCurrent: (String) -> Unit,
    updateNew: (String) -> Unit,
    updateConfirm: (String) -> Unit
) {
    // Cap matches digitPressed
    if (currentInput.length >= 6) return
    // Appends "0" with the same routing by step as digitPressed.
    val newInput = if (currentInput.length < 6) currentInput + "0" else currentInput
    when (step) {
        1 -> updateCurrent(newInput)
        2 -> updateNew(newInput)
        3 -> updateConfirm(newInput)
    }
}

// Accessors for the PIN change dialog's state.
private fun pinStep(step: MutableState<Int>): Int = step.value

/**
 * Plain setters and getters over the state boxes, used by the helpers below.
 */
private fun setPinStep(step: MutableState<Int>, value: Int) {
    step.value = value
}

private fun getCurrentPinInput(state: MutableState<String>): String = state.value

private fun setCurrentPinInput(state: MutableState<String>, value: String) {
    state.value = value
}

private fun getNewPinInput(state: MutableState<String>): String = state.value

private fun setNewPinInput(state: MutableState<String>, value: String) {
    state.value = value
}

private fun getConfirmPinInput(state: MutableState<String>): String = state.value

private fun setConfirmPinInput(state: MutableState<String>, value: String) {
    state.value = value
}

private fun getErrorMessage(state: MutableState<String?>): String? = state.value

private fun setErrorMessage(state: MutableState<String?>, value: String?) {
    state.value = value
}

/**
 * Works on MutableState boxes. Step 1 checks the entry asynchronously and moves to step 2 on
 * success. Step 2 stores the entry as the new PIN. Step 3 stores the confirmation and saves
 * through setParentalPin only when it matches, otherwise clearing both and returning to step 2.
 */
private fun handlePinComplete(
    scope: CoroutineScope,
    pinStep: MutableState<Int>,
    profilePrefs: ProfilePrefs,
    currentPinInput: MutableState<String>,
    errorMessage: MutableState<String?>,
    newPinInput: MutableState<String>,
    confirmPinInput: MutableState<String>,
    onPinChanged: () -> Unit,
    input: String
) {
    when (pinStep(pinStep)) {
        1 -> {
            scope.launch {
                // The step advances only after verifyPin returns true. A wrong entry is cleared
                // and keeps step 1.
                if (profilePrefs.verifyPin(input)) {
                    setPinStep(pinStep, 2) // Move to enter new PIN
                    setCurrentPinInput(currentPinInput, "")
                    setErrorMessage(errorMessage, null)
                } else {
                    setErrorMessage(errorMessage, "Current PIN is incorrect. Try again.")
                    setCurrentPinInput(currentPinInput, "")
                }
            }
        }
        2 -> {
            setNewPinInput(newPinInput, input)
            setPinStep(pinStep, 3) // Move to confirm new PIN
            setErrorMessage(errorMessage, null)
        }
        3 -> {
            setConfirmPinInput(confirmPinInput, input)
            // Both values are read back from their boxes after the confirmation was stored just
            // above.
            if (getNewPinInput(newPinInput) == getConfirmPinInput(confirmPinInput)) {
                // PINs match, save new PIN
                scope.launch {
                    profilePrefs.setParentalPin(getNewPinInput(newPinInput))
                    onPinChanged()
                }
            } else {
                setErrorMessage(errorMessage, "PINs do not match. Try again.")
                setNewPinInput(newPinInput, "")
                setConfirmPinInput(confirmPinInput, "")
                setPinStep(pinStep, 2) // Back to enter new PIN
            }
        }
    }
}

private fun onPinDigitPressed(
    currentInput: String,
    digit: Int,
    pinStep: MutableState<Int>,
    currentPinInput: MutableState<String>,
    newPinInput: MutableState<String>,
    confirmPinInput: MutableState<String>
) {
    // The four-digit cap is checked against the entry passed in, while the digit is appended to
    // the step's own state value.
    if (currentInput.length >= 4) return // Already 4 digits
    
    when (pinStep(pinStep)) {
        1 -> setCurrentPinInput(currentPinInput, getCurrentPinInput(currentPinInput) + digit.toString())
        2 -> setNewPinInput(newPinInput, getNewPinInput(newPinInput) + digit.toString())
        3 -> setConfirmPinInput(confirmPinInput, getConfirmPinInput(confirmPinInput) + digit.toString())
    }
}

private fun onPinBackspacePressed(
    currentInput: String,
    onDismiss: () -> Unit,
    pinStep: MutableState<Int>,
    currentPinInput: MutableState<String>,
    newPinInput: MutableState<String>,
    confirmPinInput: MutableState<String>
) {
    // An empty entry closes the dialog and leaves every buffer as it is.
    if (currentInput.isEmpty()) {
        onDismiss()
        return
    }
    
    when (pinStep(pinStep)) {
        1 -> setCurrentPinInput(currentPinInput, getCurrentPinInput(currentPinInput).dropLast(1))
        2 -> setNewPinInput(newPinInput, getNewPinInput(newPinInput).dropLast(1))
        3 -> setConfirmPinInput(confirmPinInput, getConfirmPinInput(confirmPinInput).dropLast(1))
    }
}

private fun onPinZeroPressed(
    currentInput: String,
    pinStep: MutableState<Int>,
    currentPinInput: MutableState<String>,
    newPinInput: MutableState<String>,
    confirmPinInput: MutableState<String>
) {
    // Same four-digit cap as the digit handler above, checked against the entry passed in.
    if (currentInput.length >= 4) return // Already 4 digits
    
    when (pinStep(pinStep)) {
        1 -> setCurrentPinInput(currentPinInput, getCurrentPinInput(currentPinInput) + "0")
        2 -> setNewPinInput(newPinInput, getNewPinInput(newPinInput) + "0")
        3 -> setConfirmPinInput(confirmPinInput, getConfirmPinInput(confirmPinInput) + "0")
    }
}

@Composable
private fun PinNumericButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Each key keeps its own focus flag, which sets both its fill colour and its border.
    var isFocused by remember { mutableStateOf(false) }
    
    TvCard(
        onClick = onClick,
        modifier = modifier
            .size(72.dp)
            .onFocusChanged { isFocused = it.isFocused }
            .focusable(),
        colors = TvCardDefaults.cardColors(
            containerColor = if (isFocused) LorneRelColors.VioletIndigo.copy(alpha = 0.6f) 
            else LorneRelColors.MidnightPlum.copy(alpha = 0.5f)
        ),
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(0.dp, Color.Transparent),
    ) {
        // The inner Box draws the visible border, 2dp white when focused and 1dp dim otherwise,
        // because the card's own border is zero width.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .border(
                    width = if (isFocused) 2.dp else 1.dp,
                    color = if (isFocused) Color.White else Color.White.copy(alpha = 0.3f),
                    shape = RoundedCornerShape(12.dp)
                ),
            contentAlignment = Alignment.Center
        ) {
            TvText(
                text = text,
                style = TvMaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                color = Color.White
            )
        }
    }
}
