/*
 * Shows one already-cut page of posters in a fixed-column lazy grid with a page bar underneath;
 * the movie grid is a thin wrapper that maps MovieEntity fields onto the generic lambdas of the
 * shared grid. The grid never slices the list itself, and its page buttons only forward to
 * callbacks. Two launched effects share the LazyGridState: one scrolls to the top when the
 * category or page changes, the other scrolls to a pending focus key, waits until that item is
 * laid out, requests focus through a requester attached only to matching cards, and then calls
 * onFocusApplied so the caller can clear the key.
 */
package com.lornerel.tv.ui.movies

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.lornerel.data.model.MovieEntity
import com.lornerel.tv.ui.components.TvCard
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvText
import kotlinx.coroutines.flow.first

/** The movies of the current page as a poster grid, with page buttons below it. */
@Composable
fun MovieGrid(
    movies: List<MovieEntity>,
    onMovieClick: (MovieEntity) -> Unit,
    onMovieFocused: (MovieEntity) -> Unit,
    pendingFocusMovieId: Int?,
    onFocusApplied: () -> Unit,
    modifier: Modifier = Modifier,
    shouldReduceMotion: Boolean = false,
    columns: Int,
    currentPage: Int,
    totalPages: Int,
    hasMorePages: Boolean,
    hasPreviousPages: Boolean,
    onNextPage: () -> Unit,
    onPreviousPage: () -> Unit,
    selectedCategoryId: Int?,
) = PosterGrid(
    items = movies, id = { it.id }, title = { it.movie_name }, image = { it.movie_icon },
    onClick = onMovieClick, onFocused = onMovieFocused,
    pendingFocusKey = pendingFocusMovieId, onFocusApplied = onFocusApplied, modifier = modifier,
    gridState = rememberLazyGridState(), columns = columns, currentPage = currentPage,
    totalPages = totalPages, hasMorePages = hasMorePages, hasPreviousPages = hasPreviousPages,
    onNextPage = onNextPage, onPreviousPage = onPreviousPage,
    selectedCategoryId = selectedCategoryId, reduceMotion = shouldReduceMotion,
)

/**
 * Poster grid shared by the Movies and Series screens. The list is already one page: the page
 * buttons only ask the view model for the next or previous one. A pending focus key moves focus to
 * that item once it is laid out (focus coming back from the detail view).
 */
@Composable
internal fun <T> PosterGrid(
    items: List<T>,
    id: (T) -> Int,
    title: (T) -> String,
    image: (T) -> String?,
    onClick: (T) -> Unit,
    onFocused: (T) -> Unit,
    pendingFocusKey: Int?,
    onFocusApplied: () -> Unit,
    modifier: Modifier,
    gridState: LazyGridState,
    columns: Int,
    currentPage: Int,
    totalPages: Int,
    hasMorePages: Boolean,
    hasPreviousPages: Boolean,
    onNextPage: () -> Unit,
    onPreviousPage: () -> Unit,
    selectedCategoryId: Int?,
    reduceMotion: Boolean,
) {
    // Attached only to cards whose id equals the pending key; every other card gets a plain
    // Modifier.
    val pendingRequester = remember { FocusRequester() }
    // A new category or page starts at the top of the grid.
    LaunchedEffect(selectedCategoryId, currentPage) { gridState.scrollToItem(0) }
    // Re-runs when the key or the list changes, so a key set before its page has loaded is applied
    // once a list containing it arrives; only the first matching index is used.
    LaunchedEffect(pendingFocusKey, items) {
        val index = items.indexOfFirst { id(it) == pendingFocusKey }
        // With no key, or when the item is not on this page, the effect stops, leaving the key set
        // and onFocusApplied uncalled.
        if (pendingFocusKey == null || index < 0) return@LaunchedEffect
        // Jumps without animation when motion is reduced, otherwise scrolls smoothly to the item.
        if (reduceMotion) gridState.scrollToItem(index) else gridState.animateScrollToItem(index)
        // The requester is attached only once the item is laid out.
        snapshotFlow { gridState.layoutInfo.visibleItemsInfo.any { it.index == index } }.first { it }
        // Runs only once the item is visible, so the requester is attached when focus is
        // requested; the caller is then told so it can clear its pending key.
        pendingRequester.requestFocus()
        onFocusApplied()
    }
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Weight 1 gives the grid all the height left over by the page bar, so the bar stays on
        // screen below it.
        LazyVerticalGrid(
            columns = GridCells.Fixed(columns),
            state = gridState,
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // No item keys: favourites rebuilt from their stored name and image share one local id.
            items(items) { item ->
                val focusModifier = if (id(item) == pendingFocusKey) Modifier.focusRequester(pendingRequester) else Modifier
                // Cards keep a 2:3 poster shape, and gaining focus reports the item so the caller
                // can remember it and restore focus later.
                TvCard(
                    onClick = { onClick(item) },
                    modifier = focusModifier
                        .aspectRatio(2f / 3f)
                        .onFocusChanged { if (it.isFocused) onFocused(item) },
                    shape = RoundedCornerShape(10.dp),
                ) {
                    Box(modifier = Modifier.fillMaxSize()) {
                        AsyncImage(
                            model = image(item),
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                        // The title sits on a gradient from transparent to black at the bottom of
                        // the card, so it stays readable over any poster.
                        TvText(
                            text = title(item),
                            modifier = Modifier
                                .align(Alignment.BottomStart)
                                .fillMaxWidth()
                                .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.85f))))
                                .padding(8.dp),
                            color = Color.White,
                            style = TvMaterialTheme.typography.labelLarge,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }
        // The page bar appears only when there is more than one page.
        if (totalPages > 1) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Each button is shown only when the caller reports a page in that direction.
                if (hasPreviousPages) PageButton("Previous page", onPreviousPage)
                // currentPage is zero-based, so page 0 of 3 reads "Page 1 / 3".
                TvText(text = "Page ${currentPage + 1} / $totalPages", color = Color.White)
                if (hasMorePages) PageButton("Next page", onNextPage)
            }
        }
    }
}

/**
 * A focusable card with a text label, used for both page buttons.
 */
@Composable
private fun PageButton(label: String, onClick: () -> Unit) {
    TvCard(onClick = onClick, shape = RoundedCornerShape(8.dp)) {
        TvText(text = label, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), color = Color.White)
    }
}
