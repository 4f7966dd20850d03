/*
 * Builds a version 1 database file by hand, then opens it with DbModule.build to check that its
 * migrations keep existing data. The current schema is read from a fresh in-memory database,
 * leaving out the tables version 1 lacks or shapes differently, and replayed into app.db. Next,
 * favorites is created in its old shape with one row, and the file is marked as version 1.
 */
package com.lornerel.data.db

import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** An installed version 1 database opens through DbModule's migrations with its favourites kept. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DbModuleMigrationTest {
    @Test
    fun version1UpgradesToCurrentSchema() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Version 1: every table but category_order, favourites without a profile.
        val current = inMemoryDb().also { it.openHelper.writableDatabase }
        // Leaves out the two tables whose version 1 shape differs, and the bookkeeping tables that
        // Room or SQLite maintain themselves.
        val schema = current.openHelper.writableDatabase.query(
            "SELECT sql FROM sqlite_master WHERE sql IS NOT NULL AND tbl_name NOT IN ('category_order', 'favorites', 'room_master_table', 'android_metadata', 'sqlite_sequence')"
        ).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
        current.close()
        // The test expects DbModule.build to open this file. mkdirs creates the databases
        // directory if it does not exist yet.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("app.db").apply { parentFile?.mkdirs() }, null).use { db ->
            schema.forEach(db::execSQL)
            db.execSQL("CREATE TABLE favorites (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, favoriteType TEXT NOT NULL, itemServerId TEXT NOT NULL, itemName TEXT NOT NULL, itemIcon TEXT, addedAt INTEGER NOT NULL)")
            db.execSQL("CREATE UNIQUE INDEX index_favorites_favoriteType_itemServerId ON favorites (favoriteType, itemServerId)")
            db.execSQL("INSERT INTO favorites (favoriteType, itemServerId, itemName, addedAt) VALUES ('live', '100', 'News', 1)")
            // Setting this version is what makes the build run its migrations from 1.
            db.version = 1
        }

        val upgraded = DbModule.build(context)
        // The favourite inserted without a profile is found under profile "Me", with its old
        // favoriteType value "live" as the type.
        assertEquals(listOf("100"), upgraded.favoriteDao().getFavoriteServerIdsForProfile("Me", "live").first())
        // After the upgrade category_order exists and is empty.
        assertEquals(0, upgraded.categoryOrderDao().getOrderCount("Me", com.lornerel.data.model.ContentType.MOVIES))
        upgraded.close()
    }
}
