/*
 * Draws the global search screen entirely from the SearchState it is given and keeps no search
 * state of its own. Typing goes out through onQueryChange, and both the Search button and the
 * keyboard's search action call onSearch, so the caller decides when a query runs. Below the
 * field, one of three things appears: a spinner while a search runs, a no-results line once a
 * finished search found nothing, or up to three result rows. Every result row comes from one
 * generic ResultRow that is given lambdas for each kind's name and image.
 */
package com.lornerel.tv.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lornerel.data.model.ChannelEntity
import com.lornerel.data.model.MovieEntity
import com.lornerel.data.model.SeriesEntity
import com.lornerel.tv.ui.components.AdaptiveAsyncImage
import com.lornerel.tv.ui.components.ScreenTitleBar
import com.lornerel.tv.ui.components.TvCard
import com.lornerel.tv.ui.components.TvCardDefaults
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvText
import com.lornerel.tv.ui.theme.AdaptiveBackdrop
import com.lornerel.tv.ui.theme.LorneRelColors

/**
 * The global search: a query field that searches on Search (button or keyboard action) and one
 * row of results per kind. A result is handed to its callback.
 */
@Composable
fun SearchScreen(
    state: SearchState,
    onQueryChange: (String) -> Unit,
    onSearch: () -> Unit,
    onChannelClick: (ChannelEntity) -> Unit,
    onMovieClick: (MovieEntity) -> Unit,
    onSeriesClick: (SeriesEntity) -> Unit,
    onBack: () -> Unit,
) {
    AdaptiveBackdrop(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            ScreenTitleBar(title = "Search", onBack = onBack, modifier = Modifier.fillMaxWidth())
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // The field shows state.query, so each keystroke has to come back through
                // onQueryChange and the state before it appears.
                OutlinedTextField(
                    value = state.query,
                    onValueChange = onQueryChange,
                    modifier = Modifier.width(520.dp),
                    singleLine = true,
                    placeholder = { Text("Channels, movies, series") },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { onSearch() }),
                    colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White),
                )
                // Calls the same onSearch as the keyboard action, so both paths run the same
                // search.
                Button(onClick = onSearch) { Text("Search") }
            }
            when {
                // Checked first, so a new search replaces the earlier results with the spinner
                // until it finishes.
                state.isSearching -> CircularProgressIndicator()
                // Requiring searched keeps this message off before the first search. In that case
                // the else branch runs, and every row there draws nothing.
                state.searched && state.channels.isEmpty() && state.movies.isEmpty() && state.series.isEmpty() ->
                    TvText(text = "No results for \"${state.query.trim()}\"", color = Color.White.copy(alpha = 0.7f))
                // Three rows at most, so a plain scrolling column composes them all.
                else -> Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // Each row receives the accessors for its own entity's name and icon fields.
                    ResultRow("Channels", state.channels, { it.channel_name }, { it.channel_icon }, onChannelClick)
                    ResultRow("Movies", state.movies, { it.movie_name }, { it.movie_icon }, onMovieClick)
                    ResultRow("Series", state.series, { it.series_name }, { it.series_icon }, onSeriesClick)
                }
            }
        }
    }
}

/** A titled row of result cards; nothing when [results] is empty. */
@Composable
private fun <T> ResultRow(
    title: String,
    results: List<T>,
    name: (T) -> String,
    image: (T) -> String?,
    onClick: (T) -> Unit,
) {
    // Returning early emits nothing, so an empty kind leaves neither a header nor extra spacing in
    // the column.
    if (results.isEmpty()) return
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The header shows the result count, for example "Movies (12)".
        TvText(text = "$title (${results.size})", color = Color.White, style = TvMaterialTheme.typography.titleLarge)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            items(results) { result ->
                TvCard(
                    onClick = { onClick(result) },
                    modifier = Modifier.width(160.dp),
                    colors = TvCardDefaults.cardColors(focusContainerColor = LorneRelColors.VioletIndigo),
                ) {
                    // The fixed 160 by 100 black box keeps all cards the same size, whether or not
                    // an image loads. Crop fills the box without distortion.
                    Box(modifier = Modifier.fillMaxWidth().height(100.dp).background(Color.Black)) {
                        AdaptiveAsyncImage(
                            model = image(result),
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                    }
                    // Long names wrap to two lines and are then cut with an ellipsis, so every
                    // card keeps the same height limit.
                    TvText(
                        text = name(result),
                        color = Color.White,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(8.dp),
                    )
                }
            }
        }
    }
}
