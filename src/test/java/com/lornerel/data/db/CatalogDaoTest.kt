/*
 * Checks the catalogue DAOs against an in-memory Room database. Each test writes rows through
 * upsertAll and reads them back, from a Flow query by its first emission or from a suspend lookup,
 * all inside runBlocking. The expected values pin down several behaviours: a repeated server id
 * replaces its row, counts and paging work by category, LIKE search ignores case, detail and
 * progress patches reach the row, and episode and season strings sort as numbers.
 */
package com.lornerel.data.db

import android.app.Application
import com.lornerel.data.model.CategoryEntity
import com.lornerel.data.model.ChannelEntity
import com.lornerel.data.model.EpisodeEntity
import com.lornerel.data.model.MovieEntity
import com.lornerel.data.model.SeriesEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Channels, movies, series and episodes as the sync writes them and the screens read them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CatalogDaoTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own empty database.
     */
    private val db = inMemoryDb()

    /**
     * Closing the in-memory database after each test discards its data.
     */
    @After
    fun close() = db.close()

    /**
     * Derives the other fields from the arguments: channel("100", 1, "A") gets category_server_id
     * "c1" and a URL ending in "/100". Order is always 0.
     */
    private fun channel(serverId: String, categoryId: Int, name: String) =
        ChannelEntity(category_id = categoryId, category_server_id = "c$categoryId", channel_id = serverId,
            channel_order = 0, channel_name = name, channel_icon = null, channel_url = "http://127.0.0.1/$serverId")

    /**
     * Each entity type is written twice under the same server id with a different name. Every read
     * below expects exactly one row, carrying the second name, so upsert replaces the row instead
     * of adding one.
     */
    @Test
    fun upsertKeepsOneRowPerServerId() = runBlocking {
        db.categoryDao().upsertAll(listOf(CategoryEntity(category_type = 0, category_id = "5", category_name = "News", category_order = 0)))
        db.categoryDao().upsertAll(listOf(CategoryEntity(category_type = 0, category_id = "5", category_name = "World", category_order = 0)))
        db.channelDao().upsertAll(listOf(channel("100", 1, "Old name")))
        db.channelDao().upsertAll(listOf(channel("100", 1, "New name")))
        db.movieDao().upsertAll(listOf(MovieEntity(category_id = 1, movie_id = "7", movie_name = "A", movie_icon = null)))
        db.movieDao().upsertAll(listOf(MovieEntity(category_id = 1, movie_id = "7", movie_name = "B", movie_icon = null)))
        db.seriesDao().upsertAll(listOf(SeriesEntity(category_id = 1, series_id = "9", series_name = "S", series_icon = null)))
        db.seriesDao().upsertAll(listOf(SeriesEntity(category_id = 1, series_id = "9", series_name = "T", series_icon = null)))

        assertEquals(listOf("World"), db.categoryDao().getCategoriesByType(0).map { it.category_name })
        assertEquals(listOf("New name"), db.channelDao().observeAll().first().map { it.channel_name })
        assertEquals(listOf("B"), db.movieDao().observeAll().first().map { it.movie_name })
        assertEquals(listOf("T"), db.seriesDao().observeAll().first().map { it.series_name })
    }

    @Test
    fun countsAndLookUpsByCategoryAndServerId() = runBlocking {
        // Channels 100 and 101 are in category 1 and channel 102 is in category 2.
        db.channelDao().upsertAll(listOf(channel("100", 1, "A"), channel("101", 1, "B"), channel("102", 2, "C")))
        db.movieDao().upsertAll(listOf(
            MovieEntity(category_id = 1, movie_id = "7", movie_name = "M1", movie_icon = null),
            MovieEntity(category_id = 2, movie_id = "8", movie_name = "M2", movie_icon = null)
        ))

        // Category 1 holds 2 channels, and categories 1 and 2 together hold 3.
        assertEquals(2, db.channelDao().observeCountByCategory(1).first())
        assertEquals(3, db.channelDao().observeCountByCategories(listOf(1, 2)).first())
        assertEquals(1, db.movieDao().observeCountByCategory(2).first())
        // With both paging arguments set to 1, only "B" comes back: the second of category 1's two
        // channels, so "A" sorts ahead of it.
        assertEquals(listOf("B"), db.channelDao().getByCategoryPaginated(1, 1, 1).map { it.channel_name })
        // Looked up by the server's channel ids, not the local row ids.
        assertEquals(listOf("C"), db.channelDao().getByChannelIds(listOf("102")).map { it.channel_name })
        // The single lookup returns a nullable row; server id "100" is channel A.
        assertEquals("A", db.channelDao().getByChannelId("100")?.channel_name)
    }

    @Test
    fun searchByName() = runBlocking {
        // Both news channels end in capital "News", in different categories.
        db.channelDao().upsertAll(listOf(channel("1", 1, "BBC News"), channel("2", 2, "Sky News"), channel("3", 1, "Cartoons")))
        db.movieDao().upsertAll(listOf(MovieEntity(category_id = 1, movie_id = "7", movie_name = "The Matrix", movie_icon = null)))

        // The caller supplies the wildcards. Lowercase "%news%" still matches "News" because
        // SQLite's LIKE ignores ASCII case, and "Cartoons" is left out.
        assertEquals(listOf("BBC News", "Sky News"), db.channelDao().searchByName("%news%").map { it.channel_name })
        // Restricting the search to category 1 drops Sky News, which is in category 2.
        assertEquals(listOf("BBC News"), db.channelDao().searchByNameInCategories("%news%", listOf(1)).map { it.channel_name })
        assertEquals(listOf("The Matrix"), db.movieDao().searchByTitle("%matrix%").map { it.movie_name })
    }

    @Test
    fun savedProgressAndDetailsReachTheRow() = runBlocking {
        db.movieDao().upsertAll(listOf(MovieEntity(category_id = 1, movie_id = "7", movie_name = "M", movie_icon = null)))
        // The server id "7" gives the local row, and the patch and progress calls below take that
        // row's id.
        val movie = db.movieDao().getByServerId("7")!!
        // The assertions below read back rating 7.5 and cast "cast" from this patch.
        db.movieDao().patchDetails(movie.id, "img", "plot", "cast", "01:30:00", "4000", null, 7.5, "Drama")
        // 600 is stored as continue_watch, which the movies-with-progress query reads below.
        db.movieDao().updateProgress(movie.id, 600, "5400")
        db.episodeDao().upsertAll(listOf(
            EpisodeEntity(series_id = 1, series_server_id = "9", season_number = "1", episode_number = "1",
                episode_name = "E1", episode_icon = null, episode_image = null, episode_url = "u1"),
            EpisodeEntity(series_id = 1, series_server_id = "9", season_number = "1", episode_number = "2",
                episode_name = "E2", episode_icon = null, episode_image = null, episode_url = "u2")
        ))
        // The first episode the series emits is E1, and only it gets progress.
        val episode = db.episodeDao().observeBySeries(1).first().first()
        db.episodeDao().updateProgress(episode.id, 120, "2400")

        // single() fails unless exactly one movie has progress.
        val withProgress = db.movieDao().observeMoviesWithProgress().first().single()
        assertEquals(600, withProgress.continue_watch)
        assertEquals(7.5, withProgress.rating)
        assertEquals("cast", withProgress.cast)
        // E2 has no saved progress, so only E1 is listed.
        assertEquals(listOf("E1"), db.episodeDao().observeEpisodesWithProgress().first().map { it.episode_name })
        // Both episodes are in season "1", so the season list holds it once.
        assertEquals(listOf("1"), db.episodeDao().observeSeasonsForSeries(1).first())
        // An unknown server id yields null rather than an exception.
        assertNull(db.movieDao().getByServerId("8"))
    }

    @Test
    fun episodesAndSeasonsComeInNumberOrder() = runBlocking {
        // The (season, episode) string pairs are given out of order.
        db.episodeDao().upsertAll(listOf("10" to "1", "2" to "10", "2" to "2", "1" to "1").map { (season, number) ->
            EpisodeEntity(series_id = 1, series_server_id = "9", season_number = season, episode_number = number,
                episode_name = "S${season}E$number", episode_icon = null, episode_image = null, episode_url = "u")
        })

        // The expected order is numeric. Compared as text, "10" sorts before "2", which would put
        // S10E1 ahead of S2E2 and S2E10 ahead of S2E2.
        assertEquals(listOf("S1E1", "S2E2", "S2E10", "S10E1"), db.episodeDao().observeBySeries(1).first().map { it.episode_name })
        // Seasons come back distinct and in numeric order as well.
        assertEquals(listOf("1", "2", "10"), db.episodeDao().observeSeasonsForSeries(1).first())
    }
}
