/*
 * Tests that drive MoviesScreen through the rule inherited from VodScreenTest, against a catalogue
 * held in that class's db and container. Each test first calls show(), which builds the view model
 * and composes the screen. Each step then acts on the UI and waits with await until the screen
 * text or a database row changes. The tests cover opening a given movie and resuming it, category
 * counts, sorting and favourites, search, and hiding and reordering categories.
 */
package com.lornerel.tv.ui.movies

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.test.espresso.Espresso
import com.lornerel.data.model.MovieEntity
import com.lornerel.tv.ui.VodScreenTest
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** MoviesScreen with its view model built as MoviesRoute builds it, over a catalogue synced from the stand-in. */
@Config(application = android.app.Application::class, qualifiers = "w960dp-h540dp-land")
@RunWith(RobolectricTestRunner::class)
class MoviesScreenTest : VodScreenTest() {
    /**
     * Builds the view model from the same six container dependencies for every test, so the
     * favourites, hidden categories, order and settings it writes go to the shared container. With
     * initialMovie left null, the screen starts on its category list rather than a detail.
     */
    private fun show(initialMovie: MovieEntity? = null) {
        val vm = MoviesViewModel(
            container.moviesRepository,
            container.favoritesRepository,
            container.hiddenCategoriesRepository,
            container.categoryOrderRepository,
            container.profileStore,
            container.settingsPrefs,
        )
        // The STB context is set before the screen is composed.
        vm.setStbContext(CODE, STB, MODEL)
        // The four empty lambdas are screen callbacks these tests never check.
        rule.setContent { MoviesScreen(vm, {}, {}, {}, {}, initialMovie) }
    }

    /**
     * Each call reads the row afresh from Room, so polling it inside await sees saved progress.
     * The !! fails the test at once if the server id was not synced.
     */
    private fun movie(serverId: String) = runBlocking { db.movieDao().getByServerId(serverId)!! }

    @Test
    fun initialMovieOpensItsDetailsAndSavedProgressComesBackAsResume() {
        show(initialMovie = movie("211"))
        // The cast is not in the catalogue: it comes with the details fetched on opening.
        await { shown("Eva Lind, Paul Marr") }
        rule.onNodeWithText("Play").performClick()
        playOnTestClock()
        // A null continue_watch counts as 0, so this waits until the player has written a positive
        // position.
        await { (movie("211").continue_watch ?: 0) > 0 }
        // Back twice leaves the player (at once, before it reaches the end); the detail offers to resume.
        repeat(2) { back() }
        await { shown("Resume") }
    }

    @Test
    fun categoryShowsItsMoviesAndCountSortsByNameAndAFavouriteAppearsUnderFavorites() {
        show()
        await { shown("Action") }
        rule.onNodeWithText("Action").performClick()
        await { shown("Night Runner") }
        // The Action rail entry must hold both its name and its count of 3, matching the three
        // titles in ACTION.
        rule.onNode(hasText("Action") and hasText("3")).assertExists()
        // The sort is saved in the app's settings: by name, by the catalogue's rating, then back to the provider's order.
        rule.onNodeWithContentDescription("Sort movies").performClick()
        rule.onNodeWithText("Name").performClick()
        // The filter keeps only the Action titles, in screen order. Sorting by name must give Iron
        // Harbor, Last Signal, Night Runner.
        await { texts().filter { it in ACTION } == ACTION.sorted() }
        rule.onNodeWithContentDescription("Sort movies").performClick()
        rule.onNodeWithText("Rating").performClick()
        await { texts().filter { it in ACTION } == listOf("Night Runner", "Last Signal", "Iron Harbor") }
        rule.onNodeWithContentDescription("Sort movies").performClick()
        rule.onNodeWithText("Order").performClick()
        // Going back to the provider's order restores ACTION exactly as listed.
        await { texts().filter { it in ACTION } == ACTION }

        rule.onNodeWithText("Iron Harbor").performClick()
        await { shown("Add to Favorites") }
        rule.onNodeWithText("Add to Favorites").performClick()
        await { shown("Remove from Favorites") }
        back()
        rule.onNodeWithText("\u2b50 Favorites").performClick()
        // Only the title marked as a favourite is listed, even though all three are Action movies.
        await { texts().filter { it in ACTION } == listOf("Iron Harbor") }
    }

    @Test
    fun searchFindsAMovieAndOpensIt() {
        show()
        rule.onNodeWithContentDescription("Search movies").performClick()
        // The search field is found as the one node with editable text. The lower-case query still
        // matches "Iron Harbor".
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText)).performTextInput("harbor")
        await { shown("Iron Harbor") }
        rule.onNodeWithText("Iron Harbor").performClick()
        // Seeing the cast confirms that the click opened the movie's detail.
        await { shown("Lee Park, Mia Stone") }
    }

    @Test
    fun hiddenAndReorderedCategoriesChangeTheRail() {
        show()
        await { shown("Drama") }
        rule.onNodeWithContentDescription("Hide Categories").performClick()
        // The Drama row is the one that both names Drama and shows its Shown state, and clicking
        // it toggles that state.
        rule.onNode(hasText("Drama") and hasText("Shown")).performClick()
        await { shown("Hidden") }
        Espresso.pressBack()
        // After the dialog closes, Drama is gone from the rail.
        await { !shown("Drama") }

        rule.onNodeWithContentDescription("Reorder Categories").performClick()
        await { shown("1.") }
        // Right moves the selected (first) category one place down.
        rule.onNodeWithText("1.").performKeyInput { pressKey(Key.DirectionRight) }
        // Drama stays out of the list. While the dialog is open, each remaining name is counted
        // twice, once in the reorder list and once in the rail.
        await { texts().filter { it in RAIL } == listOf("Kids Movies", "Action", "Kids Movies", "Action") }
        // Down past the last category reaches the buttons.
        rule.onNodeWithText("1.").performKeyInput { pressKey(Key.DirectionDown) }
        // The Reset button, not a category row, now holds focus.
        rule.onNode(hasText("Reset") and isFocused()).assertExists()
        rule.onNodeWithText("Done").performClick()
        // After Done, each name appears once and the rail keeps the new order.
        await { texts().filter { it in RAIL } == listOf("Kids Movies", "Action") }
    }

    private companion object {
        /**
         * These are the Action titles in the provider's order, which is the order the Order sort
         * must restore.
         */
        val ACTION = listOf("Night Runner", "Iron Harbor", "Last Signal")
        /**
         * These are the category names used to pick rail entries out of all the texts on screen.
         */
        val RAIL = setOf("Action", "Drama", "Kids Movies")
    }
}
