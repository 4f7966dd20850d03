package com.lornerel.tv.ui.movies

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.lornerel.data.model.CategoryEntity
import com.lornerel.tv.ui.components.TvCard
import com.lornerel.tv.ui.components.TvCardDefaults
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvText
import com.lornerel.tv.ui.theme.LorneRelColors

/** Dialog frame shared by the title bar dialogs of the Movies and Series screens. */
@Composable
internal fun VodDialog(title: String, onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // The window spans the screen: one that wraps its content never settles on a size around the
    // search field (seen on wide screens).
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            modifier = Modifier
                .width(600.dp)
                .heightIn(max = 560.dp)
                .background(LorneRelColors.MidnightPlum.copy(alpha = 0.95f), RoundedCornerShape(16.dp))
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            TvText(text = title, color = Color.White, style = TvMaterialTheme.typography.headlineSmall)
            content()
        }
    }
}

/** One clickable row of a dialog or of the category rail; the selected one is highlighted. */
@Composable
internal fun DialogRow(text: String, selected: Boolean, onClick: () -> Unit, trailing: String? = null) {
    TvCard(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        colors = TvCardDefaults.cardColors(
            containerColor = if (selected) LorneRelColors.VioletIndigo else Color.White.copy(alpha = 0.08f),
            focusContainerColor = LorneRelColors.SoftSky.copy(alpha = 0.4f),
        ),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TvText(text = text, modifier = Modifier.weight(1f), color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (trailing != null) TvText(text = trailing, color = LorneRelColors.SoftSky)
        }
    }
}

/** A single choice (column count, sort order): choosing closes the dialog. */
@Composable
internal fun ChoiceDialog(title: String, options: List<String>, selectedIndex: Int, onSelect: (Int) -> Unit, onDismiss: () -> Unit) {
    VodDialog(title, onDismiss) {
        options.forEachIndexed { index, option ->
            DialogRow(option, index == selectedIndex, onClick = { onSelect(index); onDismiss() })
        }
    }
}

/** Search field with the view model's results below it; a result is handed to [onResultClick]. */
@Composable
internal fun <T> SearchDialog(
    title: String,
    results: List<T>,
    label: (T) -> String,
    onQueryChange: (String) -> Unit,
    onResultClick: (T) -> Unit,
    onDismiss: () -> Unit,
) {
    var query by remember { mutableStateOf("") }
    VodDialog(title, onDismiss) {
        OutlinedTextField(
            value = query,
            onValueChange = { query = it; onQueryChange(it) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            label = { TvText("Search") },
        )
        LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            items(results) { item -> DialogRow(label(item), false, onClick = { onResultClick(item) }) }
        }
    }
}

/** Every category with its state; a click hides a shown category or shows a hidden one. */
@Composable
internal fun HideCategoriesDialog(
    categories: List<CategoryEntity>,
    hiddenServerIds: Set<String>,
    onToggle: (CategoryEntity) -> Unit,
    onDismiss: () -> Unit,
) {
    VodDialog("Hide Categories", onDismiss) {
        LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            items(categories, key = { it.id }) { category ->
                val hidden = category.category_id in hiddenServerIds
                DialogRow(category.category_name, hidden, onClick = { onToggle(category) }, trailing = if (hidden) "Hidden" else "Shown")
            }
        }
    }
}
