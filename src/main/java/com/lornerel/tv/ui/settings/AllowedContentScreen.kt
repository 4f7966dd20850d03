/*
 * Shows a TV settings screen where a parent picks, for each of three content types, which
 * categories kids may see. The rail on the left sets `selectedType`, which reloads that type's
 * categories from `CategoryDao` and picks one of three allowed-id sets streamed from `KidsPrefs`.
 * Picking a row in the right panel builds the new set and writes it back through the matching
 * `KidsPrefs` setter. The screen then waits for the preference flow to re-emit before the row
 * redraws as allowed or not. All state lives in `AllowedContentScreen`, and the private
 * composables below only receive values and callbacks.
 */
package com.lornerel.tv.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.lornerel.data.KidsPrefs
import com.lornerel.data.db.CategoryDao
import com.lornerel.data.model.CategoryEntity
import com.lornerel.tv.ui.components.TvCard
import com.lornerel.tv.ui.components.TvCardDefaults
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvText
import com.lornerel.tv.ui.theme.AdaptiveBackdrop
import com.lornerel.tv.ui.theme.LorneRelColors
import com.lornerel.tv.ui.theme.glassPanel
import kotlinx.coroutines.launch

/** A content type of the rail: [typeCode] is the categories' stored type, [id] the rail's key. */
private data class ContentType(val id: Int, val name: String, val typeCode: Int)

/**
 * Owns the screen's state and passes it down: the selected type and loaded categories are held
 * here, and the allowed sets come from preference flows.
 */
@Composable
fun AllowedContentScreen(
    categoryDao: CategoryDao,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    /**
     * `remember` keeps one `KidsPrefs` for as long as this call stays in the composition, so the
     * three flows below are not rebuilt on every recomposition.
     */
    val kidsPrefs = remember { KidsPrefs(context) }
    val scope = rememberCoroutineScope()
    
    /**
     * Each `typeCode` here must match a branch in both `when` blocks below (values 1 to 3). A new
     * type needs a new branch in each, or its set resolves to empty and toggles are never saved.
     */
    val contentTypes = remember {
        listOf(
            ContentType(1, "Live TV", 1),
            ContentType(2, "Movies", 2),
            ContentType(3, "Series", 3)
        )
    }
    
    /**
     * The screen starts on the first entry, Live TV. Because this is a `MutableState`, assigning
     * it recomposes the screen and restarts the `LaunchedEffect` keyed on it.
     */
    val selectedType = remember { mutableStateOf(contentTypes.first()) }
    val categories = remember { mutableStateOf<List<CategoryEntity>>(emptyList()) }
    
    /**
     * With `initial = emptySet()`, every row draws as not allowed until each flow delivers its
     * first stored value.
     */
    val allowedLiveTv by kidsPrefs.allowedLiveTvCategoriesFlow.collectAsState(initial = emptySet())
    val allowedMovies by kidsPrefs.allowedMoviesCategoriesFlow.collectAsState(initial = emptySet())
    val allowedSeries by kidsPrefs.allowedSeriesCategoriesFlow.collectAsState(initial = emptySet())
    
    // Load categories when selected type changes
    LaunchedEffect(selectedType.value) {
        // Switching type cancels any running load and starts a new one. Until the query returns,
        // `categories` still holds the previous type's list.
        categories.value = categoryDao.getCategoriesByType(selectedType.value.typeCode)
    }
    
    // Get allowed categories for current type
    val allowedCategories = when (selectedType.value.typeCode) {
        1 -> allowedLiveTv
        2 -> allowedMovies
        3 -> allowedSeries
        else -> emptySet()
    }
    
    // Adds or removes a category from the allowed set of the selected content type
    val toggleCategory: (String) -> Unit = remember(scope, allowedCategories, kidsPrefs) {
        { categoryId ->
            scope.launch {
                val updated = if (categoryId in allowedCategories) {
                    allowedCategories - categoryId
                } else {
                    allowedCategories + categoryId
                }
                // The type is read from `selectedType` when the coroutine runs, not captured. The
                // whole set is replaced, and the change reaches the UI only when the matching flow
                // above emits it.
                when (selectedType.value.typeCode) {
                    1 -> kidsPrefs.setAllowedLiveTvCategories(updated)
                    2 -> kidsPrefs.setAllowedMoviesCategories(updated)
                    3 -> kidsPrefs.setAllowedSeriesCategories(updated)
                }
            }
        }
    }
    
    AdaptiveBackdrop(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Header
            AllowedContentTopBar(onBack = onBack)
            
            // The rail has a fixed 280dp width and a 20dp gap after it. `weight(1f)` then gives
            // the categories panel all remaining width.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp)
            ) {
                // Content Types Sidebar
                ContentTypeRail(
                    types = contentTypes,
                    selectedId = selectedType.value.id,
                    onSelect = { selectedType.value = it },
                    modifier = Modifier
                        .width(280.dp)
                        .fillMaxHeight()
                )
                
                Spacer(modifier = Modifier.width(20.dp))
                
                // Categories List
                CategoriesPanel(
                    contentType = selectedType.value.name,
                    categories = categories.value,
                    allowedCategories = allowedCategories,
                    onToggleCategory = toggleCategory,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                )
            }
        }
    }
}

/**
 * Top bar with a back icon and title. `clip` comes before `clickable` so the press indication
 * follows the rounded shape. The `padding` after `clickable` shrinks only the drawn icon, and the
 * whole 44dp box stays clickable.
 */
@Composable
private fun AllowedContentTopBar(onBack: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            modifier = Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(16.dp))
                .clickable(onClick = onBack)
                .padding(8.dp),
            tint = Color.White
        )
        Spacer(modifier = Modifier.width(8.dp))
        TvText(
            text = "Allowed Content for Kids",
            color = Color.White,
            style = TvMaterialTheme.typography.headlineLarge
        )
    }
}

/**
 * Draws one chip per content type. A chip counts as selected when its `id` equals `selectedId`,
 * and clicking it passes the whole `ContentType` back so the screen can switch both the list and
 * the allowed set.
 */
@Composable
private fun ContentTypeRail(
    types: List<ContentType>,
    selectedId: Int,
    onSelect: (ContentType) -> Unit,
    modifier: Modifier = Modifier
) {
    Box(modifier = modifier.glassPanel()) {
        LazyColumn(
            contentPadding = PaddingValues(18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            items(types.size) { index ->
                val item = types[index]
                ContentTypeChip(
                    text = item.name,
                    selected = item.id == selectedId,
                    onClick = { onSelect(item) }
                )
            }
        }
    }
}

/**
 * Each row keeps its own focus flag to choose the border: 2dp solid white when focused, 1dp faint
 * white otherwise. The card's built-in border is set to 0dp transparent so only the inner `Box`
 * border shows. The fill color tells allowed rows from the rest.
 */
@Composable
private fun CategoryToggleRow(
    category: CategoryEntity,
    isAllowed: Boolean,
    onToggle: () -> Unit
) {
    var isFocused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(16.dp)
    
    TvCard(
        onClick = onToggle,
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged { isFocused = it.isFocused },
        shape = shape,
        colors = TvCardDefaults.cardColors(
            containerColor = if (isAllowed)
                LorneRelColors.VioletIndigo.copy(alpha = 0.25f)
            else
                LorneRelColors.MidnightPlum.copy(alpha = 0.5f)
        ),
        border = TvCardDefaults.border(
            BorderStroke(0.dp, Color.Transparent),
            BorderStroke(0.dp, Color.Transparent)
        )
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .border(
                    if (isFocused) 2.dp else 1.dp,
                    if (isFocused) Color.White else Color.White.copy(alpha = 0.3f),
                    shape
                )
                .padding(horizontal = 20.dp, vertical = 14.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                TvText(
                    text = category.category_name,
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    style = TvMaterialTheme.typography.titleMedium
                )
                
                // The spacer is inside the `if`, so rows that are not allowed get no trailing gap
                // and the name fills the full width.
                if (isAllowed) {
                    Spacer(modifier = Modifier.width(12.dp))
                    Icon(
                        imageVector = Icons.Filled.CheckCircle,
                        contentDescription = "Allowed",
                        modifier = Modifier.size(28.dp),
                        tint = LorneRelColors.SeatOrange
                    )
                }
            }
        }
    }
}

/**
 * A chip gets the thick white border when it is selected or focused, so the current type stays
 * marked after focus moves to the panel. Otherwise it uses a thin `Overlay20` border.
 */
@Composable
private fun ContentTypeChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    var isFocused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(14.dp)
    
    TvCard(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged { isFocused = it.isFocused },
        shape = shape,
        colors = TvCardDefaults.cardColors(
            containerColor = if (selected) LorneRelColors.VioletIndigo.copy(alpha = 0.35f) else LorneRelColors.MidnightPlum
        ),
        border = TvCardDefaults.border(
            BorderStroke(0.dp, Color.Transparent),
            BorderStroke(0.dp, Color.Transparent)
        )
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .border(
                    if (selected || isFocused) 2.dp else 1.dp,
                    if (selected || isFocused) Color.White else LorneRelColors.Overlay20,
                    shape
                )
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            TvText(
                text = text,
                color = Color.White,
                style = TvMaterialTheme.typography.titleMedium
            )
        }
    }
}

/**
 * Shows the header and either a message or the toggle list. Example header: a `contentType` of
 * "Movies" gives "Movies Categories".
 */
@Composable
private fun CategoriesPanel(
    contentType: String,
    categories: List<CategoryEntity>,
    allowedCategories: Set<String>,
    onToggleCategory: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier.glassPanel()
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Header
            Column(
                modifier = Modifier.padding(horizontal = 22.dp, vertical = 18.dp)
            ) {
                TvText(
                    text = "$contentType Categories",
                    color = Color.White,
                    style = TvMaterialTheme.typography.headlineMedium
                )
                Spacer(modifier = Modifier.height(6.dp))
                TvText(
                    text = "Select categories allowed for kids",
                    color = Color.White.copy(alpha = 0.7f),
                    style = TvMaterialTheme.typography.bodyMedium
                )
            }
            
            // Categories List
            if (categories.isEmpty()) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    TvText(
                        text = "No categories available",
                        color = Color.White.copy(alpha = 0.5f),
                        style = TvMaterialTheme.typography.bodyLarge
                    )
                }
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(horizontal = 22.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Keys must be unique within a `LazyColumn`, so two categories with the same
                    // `category_id` in one list would make composition fail. Stable keys keep each
                    // row's remembered focus flag tied to its category when the list changes.
                    items(categories.size, key = { index -> categories[index].category_id }) { index ->
                        val category = categories[index]
                        // Allowed ids are stored as strings. The same category_id text must be used
                        // here and in onToggle, or a category can be saved but never shown as
                        // allowed.
                        val isAllowed = allowedCategories.contains(category.category_id)
                        // Each row gets its own click lambda that passes its `category_id` to the
                        // screen's toggle.
                        CategoryToggleRow(
                            category = category,
                            isAllowed = isAllowed,
                            onToggle = { onToggleCategory(category.category_id) }
                        )
                    }
                }
            }
        }
    }
}
