package com.lornerel.tv.ui.movies

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lornerel.data.model.CategoryEntity
import com.lornerel.tv.ui.components.TvCard
import com.lornerel.tv.ui.components.TvCardDefaults
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvText
import com.lornerel.tv.ui.theme.LorneRelColors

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
            val selected = category.id == selectedCategoryId
            TvCard(
                onClick = { onCategorySelected(category.id) },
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
                    TvText(
                        text = category.category_name,
                        modifier = Modifier.weight(1f),
                        color = Color.White,
                        style = TvMaterialTheme.typography.bodyLarge,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    categoryCounts[category.id]?.let { count ->
                        TvText(
                            text = count.toString(),
                            color = LorneRelColors.SoftSky,
                            style = TvMaterialTheme.typography.labelLarge,
                        )
                    }
                }
            }
        }
    }
}
