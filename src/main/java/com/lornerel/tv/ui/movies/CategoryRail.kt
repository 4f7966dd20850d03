package com.lornerel.tv.ui.movies

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lornerel.data.model.CategoryEntity

/**
 * Vertical list of categories for the Movies and Series screens. Each row shows the category name
 * and, when the counts map has an entry for the category's local id, its item count.
 */
@Composable
fun CategoryRail(
    categories: List<CategoryEntity>,
    selectedCategoryId: Int?,
    categoryCounts: Map<Int, Int>,
    onCategorySelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyColumn(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        items(categories, key = { it.id }) { category ->
            DialogRow(
                text = category.category_name,
                selected = category.id == selectedCategoryId,
                onClick = { onCategorySelected(category.id) },
                trailing = categoryCounts[category.id]?.toString(),
            )
        }
    }
}
