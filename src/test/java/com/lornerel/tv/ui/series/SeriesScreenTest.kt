package com.lornerel.tv.ui.series

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import com.lornerel.data.model.SeriesEntity
import com.lornerel.tv.ui.VodScreenTest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** SeriesScreen with its view model built as SeriesRoute builds it, over a catalogue synced from the stand-in. */
@Config(application = android.app.Application::class, qualifiers = "w960dp-h540dp-land")
@RunWith(RobolectricTestRunner::class)
class SeriesScreenTest : VodScreenTest() {
    private fun show(initialSeries: SeriesEntity? = null): SeriesViewModel {
        val vm = SeriesViewModel(
            repository = container.seriesRepository,
            favoritesRepository = container.favoritesRepository,
            hiddenCategoriesRepository = container.hiddenCategoriesRepository,
            categoryOrderRepository = container.categoryOrderRepository,
            profileStore = container.profileStore,
            settingsPrefs = container.settingsPrefs,
        )
        vm.setStbContext(CODE, STB, MODEL)
        rule.setContent { SeriesScreen(vm, { }, { }, { }, { }, initialSeries) }
        return vm
    }

    private fun focused(node: SemanticsMatcher) = rule.onAllNodes(node and isFocused()).fetchSemanticsNodes().isNotEmpty()

    private fun series(serverId: String) = runBlocking { db.seriesDao().getByServerId(serverId)!! }

    private fun episode(name: String) = runBlocking {
        db.episodeDao().observeBySeries(series("301").id).first().first { it.episode_name == name }
    }

    @Test
    fun initialSeriesOpensWithItsEpisodesAndPlaysOneThenTheNextKeepingProgress() {
        val vm = show(initialSeries = series("301"))
        // Seasons and episodes are not in the catalogue: they are fetched on opening.
        await { shown("Season 2") && shown("The Night Shift") }
        // Focus starts on the first episode; Up reaches the first season tab and Down comes back.
        val firstEpisode = hasText("The Night Shift") and hasClickAction()
        val firstTab = hasText("Season 1") and hasClickAction()
        await { focused(firstEpisode) }
        rule.onNode(firstEpisode).performKeyInput { pressKey(Key.DirectionUp) }
        await { focused(firstTab) }
        rule.onNode(firstTab).performKeyInput { pressKey(Key.DirectionDown) }
        await { focused(firstEpisode) }
        rule.onNodeWithText("The Night Shift").performClick()
        playOnTestClock()
        await { (episode("The Night Shift").continue_watch ?: 0) > 0 }
        // Its end plays the next episode, which saves progress in turn.
        await { (episode("Low Tide").continue_watch ?: 0) > 0 }
        repeat(2) { back() }
        // The detail's episodes come back with the saved progress, which their cards show.
        await { vm.episodesCache.value.values.flatten().any { it.episode_name == "Low Tide" && (it.continue_watch ?: 0) > 0 } }
    }

    @Test
    fun favouriteAppearsUnderFavoritesAndACategoryShowsItsSeries() {
        show(initialSeries = series("311"))
        await { shown("Add to Favorites") }
        rule.onNodeWithText("Add to Favorites").performClick()
        await { shown("Remove from Favorites") }
        back()
        // Favorites is the grid's first selection.
        await { !shown("Remove from Favorites") && shown("Flat Share") }

        rule.onNodeWithText("Crime").performClick()
        await { shown("Harbor Precinct") }
        rule.onNode(hasText("Crime") and hasText("2")).assertExists()
        assertEquals(listOf("Harbor Precinct", "Cold Files"), texts().filter { it in setOf("Harbor Precinct", "Cold Files", "Flat Share") })
        // The catalogue's rating sorts without opening any details.
        rule.onNodeWithText("Sort").performClick()
        rule.onNodeWithText("Rating").performClick()
        await { texts().filter { it in setOf("Harbor Precinct", "Cold Files") } == listOf("Cold Files", "Harbor Precinct") }
    }
}
