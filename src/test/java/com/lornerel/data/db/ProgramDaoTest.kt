/*
 * Checks the programme queries on an in-memory database and the guide grid's cursor movement. Each
 * programme's title is "channel@start", so the assertions name rows by channel and start time.
 */
package com.lornerel.data.db

import android.app.Application
import com.lornerel.data.model.ChannelEntity
import com.lornerel.data.model.ProgramEntity
import com.lornerel.tv.ui.epg.EPGGridState
import com.lornerel.tv.ui.livetv.ChannelEpgData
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

    /**
     * For example, program("a", 100, 200) is titled "a@100".
     */
    private fun program(channel: String, start: Long, end: Long) =
        ProgramEntity(channel_id = channel, start_time = start, end_time = end, title = "$channel@$start")

    @Test
    fun currentAndNextProgrammeForChannels() = runBlocking {
        dao.upsertAll(listOf(program("a", 0, 100), program("a", 100, 200), program("a", 200, 300), program("b", 150, 250)))

        // At 100, a@0 ends and a@100 begins, and the current one is a@100. Channel b starts at
        // 150, so it has nothing at 100.
        assertEquals("a@100", dao.getCurrentProgram("a", 100)?.title)
        assertNull(dao.getCurrentProgram("b", 100))
        assertEquals(listOf("a@100"), dao.getCurrentProgramsForChannels(listOf("a", "b"), 120).map { it.title })
        // At 120 a's next is a@200, and b's next is b@150, which has not started yet. The result
        // is compared as a set, so its order is not checked.
        assertEquals(setOf("a@200", "b@150"), dao.getNextProgramsForChannels(listOf("a", "b"), 120).map { it.title }.toSet())
    }

    @Test
    fun programmesInTimeWindowAndRefetch() = runBlocking {
        dao.upsertAll(listOf(program("a", 0, 100), program("a", 100, 200), program("a", 200, 300), program("b", 300, 400)))
        // The same channel and start time again replaces the row.
        dao.upsertAll(listOf(program("a", 100, 200).copy(title = "renamed")))

        // The window from 150 to 300 takes a@100 (it runs to 200) and a@200. It leaves out a@0,
        // which ends at 100, and b@300, which starts at the window's end.
        assertEquals(listOf("renamed", "a@200"), dao.getProgramsForChannelsByTimeRange(listOf("a", "b"), 150, 300).map { it.title })
    }

    @Test
    fun guideCursorKeepsItsTimeBetweenRows() {
        // The grid's windowStart is divided by 1000 to match the programmes' epoch seconds.
        val windowStart = EPGGridState(emptyList()).windowStart / 1000
        // Programmes of the given lengths in minutes, back to back from the window's start.
        fun row(channel: String, vararg minutes: Long) = ChannelEpgData(
            ChannelEntity(category_id = 1, category_server_id = "c1", channel_id = channel, channel_order = 0,
                channel_name = channel, channel_icon = null, channel_url = "u"),
            programs = minutes.runningFold(windowStart) { start, length -> start + length * 60 }
                .zipWithNext { start, end -> program(channel, start, end) }
        )
        // Row a runs 0–30, 30–60 and 60–90 minutes. Row b runs 0–15, 15–30, 30–45 and 45–90.
        val grid = EPGGridState(listOf(row("a", 30, 30, 30), row("b", 15, 15, 15, 45)))
        // The grid gets a width before it computes its visible data.
        grid.eventAreaWidth = 900f
        grid.rebuildVisibleData()
        // Two moves right go from a's first programme to its third.
        grid.moveRight(); grid.moveRight()
        // From a's third programme (60 to 90 minutes), down lands on b's 45 to 90 minute one.
        grid.moveDown()
        // The focus lands on b's programme starting 45 minutes into the window, not the one
        // nearest in row order.
        assertEquals(windowStart + 45 * 60, grid.findFocusedProgram()?.start_time)
    }
}
