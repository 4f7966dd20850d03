package com.lornerel.data.db

import android.app.Application
import com.lornerel.data.model.ProgramEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The EPG rules of the info banner and the guide grid; times are epoch seconds. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProgramDaoTest {
    private val db = inMemoryDb()
    private val dao = db.programDao()

    @After
    fun close() = db.close()

    private fun program(channel: String, start: Long, end: Long) =
        ProgramEntity(channel_id = channel, start_time = start, end_time = end, title = "$channel@$start")

    @Test
    fun currentAndNextProgrammeForChannels() = runBlocking {
        dao.upsertAll(listOf(program("a", 0, 100), program("a", 100, 200), program("a", 200, 300), program("b", 150, 250)))

        assertEquals("a@100", dao.getCurrentProgram("a", 100)?.title)
        assertNull(dao.getCurrentProgram("b", 100))
        assertEquals(listOf("a@100"), dao.getCurrentProgramsForChannels(listOf("a", "b"), 120).map { it.title })
        assertEquals(setOf("a@200", "b@150"), dao.getNextProgramsForChannels(listOf("a", "b"), 120).map { it.title }.toSet())
    }

    @Test
    fun programmesInTimeWindowAndRefetch() = runBlocking {
        dao.upsertAll(listOf(program("a", 0, 100), program("a", 100, 200), program("a", 200, 300), program("b", 300, 400)))
        // The same channel and start time again replaces the row.
        dao.upsertAll(listOf(program("a", 100, 200).copy(title = "renamed")))

        assertEquals(listOf("renamed", "a@200"), dao.getProgramsForChannelsByTimeRange(listOf("a", "b"), 150, 300).map { it.title })
    }
}
