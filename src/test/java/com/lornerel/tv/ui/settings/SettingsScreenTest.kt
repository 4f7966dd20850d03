/*
 * Tests the settings screens by composing them with the compose rule and checking what they save
 * through the preference classes, which tests also call directly to set the starting state. The
 * tests cover the UI scale and font scale applied by ProvideUiSizing, the update-check callback,
 * turning on Kids mode, the parental PIN shared with ProfileSelectionScreen, and the allowed
 * categories that applyKidsProfile turns into ProfileStore filters. Steps that write the DataStore
 * are awaited with waitUntil, because their results arrive off the main thread.
 */
package com.lornerel.tv.ui.settings

import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.lornerel.data.KidsPrefs
import com.lornerel.data.ProfilePrefs
import com.lornerel.data.SettingsPrefs
import com.lornerel.data.model.CategoryEntity
import com.lornerel.tv.AppContainer
import com.lornerel.tv.AppDestination
import com.lornerel.tv.applyKidsProfile
import com.lornerel.tv.profile.ContentFilterType
import com.lornerel.tv.profile.ViewerProfile
import com.lornerel.tv.ui.profile.ProfileSelectionScreen
import com.lornerel.tv.ui.withComponentActivity
import com.lornerel.tv.ui.theme.LocalUiSizing
import com.lornerel.tv.ui.theme.ProvideUiSizing
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Settings and Allowed content as SettingsRoute and AllowedContentRoute compose them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class SettingsScreenTest {
    /**
     * Compose rule that is wrapped by withComponentActivity into the rule JUnit applies.
     */
    private val compose = createComposeRule()

    @get:Rule
    val rules = withComponentActivity(compose)

    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Clicks each text in turn. onNodeWithText fails if a text matches no node or more than one.
     */
    private fun clickAll(vararg texts: String) = texts.forEach { compose.onNodeWithText(it).performClick() }

    // PIN checks read the DataStore off the main thread, so their answers are waited for.
    private fun waitForText(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun scaleChosenIsSavedAndReadByUiSizing() {
        // The UI sizing applies the saved scale as it is on a TV.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        // These values are saved before composition, so the screen starts from a scale of 0.75 and
        // a font scale of 1.2.
        runBlocking { SettingsPrefs(context).setUiScale(0.75f); SettingsPrefs(context).setFontScale(1.2f) }
        var scale = 0f
        var textScale = 0f
        compose.setContent {
            ProvideUiSizing {
                // Both values are reassigned on every recomposition, so they track what
                // ProvideUiSizing currently provides.
                scale = LocalUiSizing.current.scale
                textScale = LocalDensity.current.fontScale
                SettingsScreen(onBack = {})
            }
        }
        // Choosing this device preset must save a UI scale of 1.35.
        clickAll("Android 9 TV Box (Chinese)")
        compose.waitUntil(5_000) { scale == 1.35f }
        // The preset's scale is also what SettingsPrefs now returns.
        assertEquals(1.35f, runBlocking { SettingsPrefs(context).getUiScaleOnce() })
        // Large font size scales the sp texts inside the sizing.
        assertEquals(1.2f, textScale)
    }

    @Test
    fun checkForUpdatesCallsItsCallback() {
        var checks = 0
        // The callback counts how many times it is called.
        compose.setContent { SettingsScreen(onBack = {}, onCheckForUpdates = { checks++ }) }
        // The General panel's list is the last scrollable one, after the category rail.
        compose.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText("Check for updates"))
        clickAll("Check for updates")
        // One click makes exactly one call.
        assertEquals(1, checks)
    }

    @Test
    fun kidsModeTurnsOnFromTheKidsPanel() {
        val kidsPrefs = KidsPrefs(context)
        // Starting with Kids mode off makes the switch to on observable.
        runBlocking { kidsPrefs.setKidsModeEnabled(false) }
        compose.setContent { SettingsScreen(onBack = {}) }
        // This opens the Kids Profile panel, then presses its enable button.
        clickAll("Kids Profile", "Enable Kids Profile")
        // This polls the first value of the DataStore flow until it reads true.
        compose.waitUntil(5_000) { runBlocking { kidsPrefs.kidsModeEnabledFlow.first() } }
        compose.onNodeWithText("Kids mode is ON").assertExists()
    }

    @Test
    fun pinSetInSettingsIsTheOneProfileSelectionAsksFor() {
        // 1357 is the current PIN the dialog asks for first.
        runBlocking { ProfilePrefs(context).setParentalPin("1357") }
        // Snapshot state lets the test swap screens within one setContent.
        var onSettings by mutableStateOf(true)
        var chosen: String? = null
        compose.setContent {
            if (onSettings) SettingsScreen(onBack = {}) else ProfileSelectionScreen(onProfileSelected = { chosen = it })
        }
        // Current PIN, new PIN, then the new PIN again.
        clickAll("Kids Profile", "Set / Change PIN", "1", "3", "5", "7")
        waitForText("Enter New PIN")
        // The new PIN 2468, typed twice as entry and confirmation.
        clickAll("2", "4", "6", "8", "2", "4", "6", "8")
        // The change is saved once ProfilePrefs accepts 2468.
        compose.waitUntil(5_000) { runBlocking { ProfilePrefs(context).verifyPin("2468") } }

        onSettings = false
        compose.onNodeWithContentDescription("Me").performClick()
        // The old PIN 1357 must now be rejected.
        clickAll("1", "3", "5", "7")
        waitForText("Incorrect PIN. Please try again.")
        // A second wrong PIN is cleared as well, so the right one can still be typed.
        clickAll("1", "1", "1", "1")
        // No profile has been chosen after two wrong PINs.
        assertNull(chosen)
        clickAll("2", "4", "6", "8")
        // The new PIN selects the profile with the id "me".
        compose.waitUntil(5_000) { chosen == "me" }
    }

    @Test
    fun categoriesAllowedHereAreTheKidsProfileFilters() {
        // The container supplies both the database the screen lists categories from and the
        // profileStore checked at the end.
        val container = AppContainer(context)
        val kidsPrefs = KidsPrefs(context)
        runBlocking {
            // Clearing the allowed set makes the only allowed id the one the click below adds.
            kidsPrefs.setAllowedLiveTvCategories(emptySet())
            // Two categories, with ids 11 and 12, for the screen to list.
            container.database.categoryDao().upsertAll(
                listOf(
                    CategoryEntity(category_type = 1, category_id = "11", category_name = "Cartoons", category_order = 1),
                    CategoryEntity(category_type = 1, category_id = "12", category_name = "News", category_order = 2),
                ),
            )
        }
        compose.setContent { AllowedContentScreen(categoryDao = container.database.categoryDao(), onBack = {}) }
        clickAll("Cartoons")
        // Clicking Cartoons saves its category_id, 11, as the only allowed Live TV category.
        compose.waitUntil(5_000) { runBlocking { kidsPrefs.getAllowedLiveTvCategoriesOnce() } == setOf("11") }

        runBlocking {
            // The destination state starts at ProfileSelection, as it does when a profile is
            // picked.
            applyKidsProfile(ViewerProfile.Kids, kidsPrefs, container, mutableStateOf<AppDestination?>(AppDestination.ProfileSelection))
        }
        // The set saved in KidsPrefs becomes the profileStore's Live TV filter.
        assertEquals(setOf("11"), container.profileStore.kidsCategories(ContentFilterType.LiveTv).value)
        assertTrue(container.profileStore.selectedProfile.value == ViewerProfile.Kids)
    }
}
