package com.lornerel.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lornerel.data.model.FavoriteEntity
import kotlinx.coroutines.flow.Flow

/**
 * Most queries come in pairs: one filtered by profileName and one spanning all profiles. The
 * unique index covers (profileName, favoriteType, itemServerId), so the same item can exist once
 * per profile. The cross-profile forms therefore may see several rows: getFavorite returns just
 * one of them, and removeFavorite deletes the item from every profile. addFavorite uses REPLACE
 * against that index, so adding an item again for the same profile replaces its row instead of
 * duplicating it. Type and server id are matched with SQL =, which is case-sensitive for text. The
 * EXISTS queries return false, never null, when nothing matches. Lists are ordered newest first by
 * addedAt. Rows present before the 1→2 migration belong to the profile 'Me'.
 */
@Dao
interface FavoriteDao {

    // ==================== Get favorites ====================

    /**
     * Get all favorites of all profiles
     */
    @Query("SELECT * FROM favorites ORDER BY addedAt DESC")
    fun getAllFavorites(): Flow<List<FavoriteEntity>>

    /**
     * Get favorites by type of all profiles
     */
    @Query("SELECT * FROM favorites WHERE favoriteType = :type ORDER BY addedAt DESC")
    fun getFavoritesByType(type: String): Flow<List<FavoriteEntity>>

    /**
     * Get favorites by type for a specific profile
     */
    @Query("SELECT * FROM favorites WHERE profileName = :profileName AND favoriteType = :type ORDER BY addedAt DESC")
    fun getFavoritesByTypeAndProfile(profileName: String, type: String): Flow<List<FavoriteEntity>>

    /**
     * Get favorite entry by type and server ID in any profile
     */
    @Query("SELECT * FROM favorites WHERE favoriteType = :type AND itemServerId = :serverId LIMIT 1")
    suspend fun getFavorite(type: String, serverId: String): FavoriteEntity?

    /**
     * Get favorite entry for a specific profile
     */
    @Query("SELECT * FROM favorites WHERE profileName = :profileName AND favoriteType = :type AND itemServerId = :serverId LIMIT 1")
    suspend fun getFavoriteForProfile(profileName: String, type: String, serverId: String): FavoriteEntity?

    /**
     * Check if item is favorite in any profile
     */
    @Query("SELECT EXISTS(SELECT 1 FROM favorites WHERE favoriteType = :type AND itemServerId = :serverId LIMIT 1)")
    suspend fun isFavorite(type: String, serverId: String): Boolean

    /**
     * Check if item is favorite for a specific profile
     */
    @Query("SELECT EXISTS(SELECT 1 FROM favorites WHERE profileName = :profileName AND favoriteType = :type AND itemServerId = :serverId LIMIT 1)")
    suspend fun isFavoriteForProfile(profileName: String, type: String, serverId: String): Boolean

    /**
     * Observe if item is favorite (as Flow) in any profile
     */
    @Query("SELECT EXISTS(SELECT 1 FROM favorites WHERE favoriteType = :type AND itemServerId = :serverId LIMIT 1)")
    fun isFavoriteFlow(type: String, serverId: String): Flow<Boolean>

    /**
     * Observe if item is favorite (as Flow) for a specific profile
     */
    @Query("SELECT EXISTS(SELECT 1 FROM favorites WHERE profileName = :profileName AND favoriteType = :type AND itemServerId = :serverId LIMIT 1)")
    fun isFavoriteForProfileFlow(profileName: String, type: String, serverId: String): Flow<Boolean>

    /**
     * Get count of favorites by type of all profiles
     */
    @Query("SELECT COUNT(*) FROM favorites WHERE favoriteType = :type")
    fun getFavoritesCountByType(type: String): Flow<Int>

    /**
     * Get count of favorites by type for a specific profile
     */
    @Query("SELECT COUNT(*) FROM favorites WHERE profileName = :profileName AND favoriteType = :type")
    fun getFavoritesCountByTypeAndProfile(profileName: String, type: String): Flow<Int>

    /**
     * Get all favorite server IDs by type of all profiles
     */
    @Query("SELECT itemServerId FROM favorites WHERE favoriteType = :type ORDER BY addedAt DESC")
    fun getFavoriteServerIds(type: String): Flow<List<String>>

    /**
     * Get all favorite server IDs by type for a specific profile
     */
    @Query("SELECT itemServerId FROM favorites WHERE profileName = :profileName AND favoriteType = :type ORDER BY addedAt DESC")
    fun getFavoriteServerIdsForProfile(profileName: String, type: String): Flow<List<String>>

    // ==================== Modify favorites ====================

    /**
     * Add favorite
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addFavorite(favorite: FavoriteEntity)

    /**
     * Remove favorite by type + serverId in all profiles
     */
    @Query("DELETE FROM favorites WHERE favoriteType = :type AND itemServerId = :serverId")
    suspend fun removeFavorite(type: String, serverId: String)

    /**
     * Remove favorite by specific values (profileName + type + serverId)
     */
    @Query("DELETE FROM favorites WHERE profileName = :profileName AND favoriteType = :type AND itemServerId = :serverId")
    suspend fun removeFavoriteForProfile(profileName: String, type: String, serverId: String)

    /**
     * Remove favorite entity
     */
    @Delete
    suspend fun deleteFavorite(favorite: FavoriteEntity)

    /**
     * Delete all favorites of a type in all profiles
     */
    @Query("DELETE FROM favorites WHERE favoriteType = :type")
    suspend fun clearFavoritesByType(type: String)

    /**
     * Delete all favorites
     */
    @Query("DELETE FROM favorites")
    suspend fun clearAllFavorites()
}
