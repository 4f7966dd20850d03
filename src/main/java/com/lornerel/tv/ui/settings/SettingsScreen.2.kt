package com.lornerel.tv.ui.settings

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvText
import com.lornerel.tv.ui.theme.glassPanel

@Composable
private fun BackButtonBar(onBack: () -> Unit, modifier: Modifier = Modifier) {
    // Only drives the focus outline; an unfocused button shows a zero-width transparent border.
    var isFocused by remember { mutableStateOf(false) }
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Modifier order matters here. onFocusChanged sits before focusable so it observes that
        // node's focus, and the border is drawn before the clip so it is not clipped away. Padding
        // comes last, insetting the arrow inside the 44dp outlined area.
        androidx.compose.material3.Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            "Back",
            modifier = Modifier
                .size(44.dp)
                .border(if (isFocused) 2.dp else 0.dp, if (isFocused) Color.White else Color.Transparent, androidx.compose.foundation.shape.RoundedCornerShape(16.dp))
                .clip(androidx.compose.foundation.shape.RoundedCornerShape(16.dp))
                .clickable(onClick = onBack)
                .onFocusChanged { isFocused = it.isFocused }
                .focusable()
                .padding(8.dp),
            tint = Color.White,
        )
        Spacer(Modifier.width(8.dp))
        TvText("Settings", color = Color.White, style = TvMaterialTheme.typography.headlineLarge)
    }
}

@Composable
internal fun SettingsCategoryRail(
    categories: List<SettingCategory>,
    selectedId: String,
    onSelect: (SettingCategory) -> Unit,
    firstItemFocusRequester: FocusRequester,
    modifier: Modifier = Modifier,
) {
    // The glass panel is on the Box, not the LazyColumn, so the panel stays fixed while the list
    // scrolls inside it.
    Box(modifier = modifier.glassPanel()) {
        LazyColumn(
            contentPadding = PaddingValues(18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Only the item at index 0 receives the requester, so focus entering the rail lands on
            // the top category. With an empty list the requester is attached to nothing.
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
    val focusManager = LocalFocusManager.current
    // Pressing up always moves focus upward and reports true.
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
