/*
 * Checks the per-profile DAOs on an in-memory database that each test instance gets fresh. Every
 * row carries a profile name, and the tests check that writes under one profile leave the other
 * profile's rows alone. Flows are read by their first emission inside runBlocking.
 */
package com.lornerel.data.db

import android.app.Application
import com.lornerel.data.model.CategoryOrderEntity
import com.lornerel.data.model.ContentType
import com.lornerel.data.model.FavoriteEntity
import com.lornerel.data.model.HiddenCategoryEntity
import com.lornerel.data.model.RecentlyViewedMovieEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** What each profile keeps: favourites, recently viewed, hidden categories and category order. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileDataDaoTest {
    private val db = inMemoryDb()

    @After
    fun close() = db.close()

    @Test
    fun favouritesPerProfile() = runBlocking {
        val dao = db.favoriteDao()
        dao.addFavorite(FavoriteEntity(profileName = "Me", itemType = "movie", itemServerId = "7", itemName = "M", itemIcon = null))
        // Adding the same favourite again for "Me" must not create a second row: the count below
        // expects 1.
        dao.addFavorite(FavoriteEntity(profileName = "Me", itemType = "movie", itemServerId = "7", itemName = "M", itemIcon = null))
        // The same item under "Kids" is a separate favourite, which survives the removal for "Me".
        dao.addFavorite(FavoriteEntity(profileName = "Kids", itemType = "movie", itemServerId = "7", itemName = "M", itemIcon = null))

        assertEquals(1, dao.getFavoritesCountByTypeAndProfile("Me", "movie").first())
        dao.removeFavoriteForProfile("Me", "movie", "7")
        assertFalse(dao.isFavoriteForProfile("Me", "movie", "7"))
        assertTrue(dao.isFavoriteForProfile("Kids", "movie", "7"))
    }

    @Test
    fun recentlyViewedTrimmedToNewest() = runBlocking {
        val dao = db.recentlyViewedMovieDao()
        // Six views, m1 to m6, with viewedAt values 1 to 6.
        for (i in 1..6) dao.insertRecentlyViewed(RecentlyViewedMovieEntity(profileName = "Me", movieServerId = "m$i", viewedAt = i.toLong()))
        // Viewing one again moves it to the front instead of adding a row.
        dao.insertRecentlyViewed(RecentlyViewedMovieEntity(profileName = "Me", movieServerId = "m1", viewedAt = 10))
        dao.insertRecentlyViewed(RecentlyViewedMovieEntity(profileName = "Kids", movieServerId = "m1", viewedAt = 1))
        // Keeping the three newest for "Me" leaves m1 (viewedAt 10), m6 and m5. The "Kids" row is
        // untouched, so its count stays 1.
        dao.deleteOldestEntries("Me", 3)

        // The newest view comes first.
        assertEquals(listOf("m1", "m6", "m5"), dao.getRecentlyViewedForProfile("Me").first().map { it.movieServerId })
        assertEquals(1, dao.getCountForProfile("Kids"))
    }

    @Test
    fun hiddenCategoriesAndCustomOrder() = runBlocking {
        // The positional arguments are profile, content type, category server id and category
        // name.
        val hidden = HiddenCategoryEntity("Me", ContentType.MOVIES, "5", "Drama")
        db.hiddenCategoryDao().hide(hidden)
        assertEquals(listOf("5"), db.hiddenCategoryDao().getHiddenCategoryIds("Me", ContentType.MOVIES))
        // Hiding is per content type: the same profile has nothing hidden under SERIES.
        assertTrue(db.hiddenCategoryDao().getHiddenCategoryIds("Me", ContentType.SERIES).isEmpty())
        // Unhiding with a changed name still removes the row, so it is matched without the name.
        db.hiddenCategoryDao().unhide(hidden.copy(categoryName = "renamed"))
        assertFalse(db.hiddenCategoryDao().isHidden("Me", ContentType.MOVIES, "5").first())

        val orders = db.categoryOrderDao()
        orders.upsertAll(listOf(CategoryOrderEntity(profileName = "Me", contentType = ContentType.LIVE_TV, categoryServerId = "5", customOrder = 0)))
        // The same profile, type and category again replaces order 0 with 3, leaving one row.
        orders.upsertAll(listOf(CategoryOrderEntity(profileName = "Me", contentType = ContentType.LIVE_TV, categoryServerId = "5", customOrder = 3)))
        assertEquals(listOf(3), orders.getOrdersForProfile("Me", ContentType.LIVE_TV).map { it.customOrder })
    }
}
