package com.lornerel.data.db

import android.content.Context
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object DbModule {
    // Migration from version 1 to 2: Add profileName to favorites and update indices
    private val MIGRATION_1_2 = object : Migration(1, 2) {
        // Existing favorites are assigned to the profile 'Me'. SQLite needs the default to add a
        // NOT NULL column to a table that already has rows.
        override fun migrate(database: SupportSQLiteDatabase) {
            // Add profileName column with default value for existing rows
            database.execSQL("ALTER TABLE favorites ADD COLUMN profileName TEXT NOT NULL DEFAULT 'Me'")

            // Drop old index
            database.execSQL("DROP INDEX IF EXISTS `index_favorites_favoriteType_itemServerId`")

            // Create new unique index including profileName
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_favorites_profileName_favoriteType_itemServerId` ON favorites (profileName, favoriteType, itemServerId)")
        }
    }

    // Migration from version 2 to 3: Add category_order table
    private val MIGRATION_2_3 = object : Migration(2, 3) {
        // The table and index must match what Room derives from CategoryOrderEntity, or the check
        // after migrating fails on open. IF NOT EXISTS lets the step run again.
        override fun migrate(database: SupportSQLiteDatabase) {
            // Add category_order table
            database.execSQL("""
                CREATE TABLE IF NOT EXISTS category_order (
                    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    profileName TEXT NOT NULL,
                    contentType TEXT NOT NULL,
                    categoryServerId TEXT NOT NULL,
                    customOrder INTEGER NOT NULL,
                    updatedAt INTEGER NOT NULL
                )
            """)

            // Create unique index for category_order
            database.execSQL("""
                CREATE UNIQUE INDEX IF NOT EXISTS
                index_category_order_profileName_contentType_categoryServerId
                ON category_order (profileName, contentType, categoryServerId)
            """)
        }
    }

    /**
     * Migrations chain, so a version 1 database runs 1→2 and then 2→3. No destructive fallback is
     * set, so a missing step makes opening fail instead of wiping data.
     */
    fun build(context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "app.db")
            .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
            .build()
}
