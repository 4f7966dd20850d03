/*
 * Declares the Room database: twelve entity tables at schema version 3, Converters for Boolean
 * columns, and one abstract accessor per DAO that Room implements. Version 3 must match the
 * migrations DbModule registers, 1 to 2 and 2 to 3. If an entity changes without a version bump
 * and a matching migration, Room fails when it opens an existing database.
 */
package com.lornerel.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.lornerel.data.dao.CategoryOrderDao
import com.lornerel.data.dao.HiddenCategoryDao
import com.lornerel.data.dao.RecentlyViewedDao
import com.lornerel.data.dao.RecentlyViewedMovieDao
import com.lornerel.data.dao.RecentlyViewedSeriesDao
import com.lornerel.data.model.CategoryEntity
import com.lornerel.data.model.CategoryOrderEntity
import com.lornerel.data.model.ChannelEntity
import com.lornerel.data.model.EpisodeEntity
import com.lornerel.data.model.FavoriteEntity
import com.lornerel.data.model.HiddenCategoryEntity
import com.lornerel.data.model.MovieEntity
import com.lornerel.data.model.ProgramEntity
import com.lornerel.data.model.RecentlyViewedEntity
import com.lornerel.data.model.RecentlyViewedMovieEntity
import com.lornerel.data.model.RecentlyViewedSeriesEntity
import com.lornerel.data.model.SeriesEntity

/**
 * Every table a DAO queries must be listed here, or Room rejects the query at build time.
 */
@Database(
    entities = [
        CategoryEntity::class,
        ChannelEntity::class,
        MovieEntity::class,
        SeriesEntity::class,
        EpisodeEntity::class,
        FavoriteEntity::class,
        RecentlyViewedEntity::class,
        RecentlyViewedMovieEntity::class,
        RecentlyViewedSeriesEntity::class,
        ProgramEntity::class,
        CategoryOrderEntity::class,
        HiddenCategoryEntity::class
    ],
    version = 3,
    exportSchema = true
)
/**
 * Registered at database level, so the Boolean conversion applies to every entity and DAO.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun categoryDao(): CategoryDao
    abstract fun channelDao(): ChannelDao
    abstract fun movieDao(): MovieDao
    abstract fun seriesDao(): SeriesDao
    abstract fun episodeDao(): EpisodeDao
    abstract fun favoriteDao(): FavoriteDao
    abstract fun recentlyViewedDao(): RecentlyViewedDao
    abstract fun recentlyViewedMovieDao(): RecentlyViewedMovieDao
    abstract fun recentlyViewedSeriesDao(): RecentlyViewedSeriesDao
    abstract fun programDao(): ProgramDao
    abstract fun categoryOrderDao(): CategoryOrderDao
    abstract fun hiddenCategoryDao(): HiddenCategoryDao
}
