package com.lornerel.data.db

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider

/** An in-memory AppDatabase for one test (the tests run on a plain Application: they need no app parts). */
fun inMemoryDb(): AppDatabase =
    Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
        .allowMainThreadQueries()
        .build()
