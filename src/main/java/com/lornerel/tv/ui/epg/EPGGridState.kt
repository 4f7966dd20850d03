/*
 * Holds the paging, time-window and cursor state of an EPG grid and turns the channel list into
 * positioned, drawable rows. The layout sizes must be set before rebuildVisibleData runs. It
 * slices the current page of channels, keeps the programs that overlap the time window, places
 * them with calcEventPosAndWidth, then clamps the cursor and refreshes selectionRect. The move,
 * page, epoch and jump methods change pageIndex, timeOffsetEpochs, timeEpochMinutes or the cursor.
 * Then they either rebuild or only refresh the selection rectangle, and every lookup reads from
 * visibleData.
 */
package com.lornerel.tv.ui.epg

import android.graphics.RectF
import com.lornerel.data.model.ChannelEntity
import com.lornerel.data.model.ProgramEntity
import com.lornerel.tv.ui.livetv.ChannelEpgData
import java.util.Calendar
import kotlin.math.ceil

class EPGGridState(
    // Input data
    val allChannels: List<ChannelEpgData>,
) {
    companion object {
        /**
         * Maps a time span onto pixels in proportion to the window and clips it to the range 0 to
         * areaWidth. Example: a 60-minute window over 600px and a 30-minute event starting 10
         * minutes before the window give xPos -100 and width 300, clipped to xPos 0 and width 200.
         * An event wholly outside the window comes out with zero or negative width.
         */
        fun calcEventPosAndWidth(
            startTime: Long, duration: Long,
            windowStart: Long, windowEnd: Long, areaWidth: Float
        ): Pair<Float, Float> {
            val windowDuration = windowEnd - windowStart
            // An empty or inverted window would divide by zero, so nothing is drawn.
            if (windowDuration <= 0L) return Pair(0f, 0f)
            var xPos = ((startTime - windowStart).toFloat() / windowDuration) * areaWidth
            var width = (duration.toFloat() / windowDuration) * areaWidth
            if (xPos < 0f) { width += xPos; xPos = 0f }
            if (xPos + width > areaWidth) { width = areaWidth - xPos }
            return Pair(xPos, width)
        }
    }

    // Pagination
    var pageIndex = 0
    /**
     * Rows per page; pageStart, totalPages and jumpToChannel are all computed from it.
     */
    var visibleRows = 7

    // Time window, anchored to the current half hour
    val timeBase = Calendar.getInstance().apply {
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        set(Calendar.MINUTE, (get(Calendar.MINUTE) / EPGViewConfig.TIME_SLOT_MINUTES) * EPGViewConfig.TIME_SLOT_MINUTES)
    }.timeInMillis
    /**
     * Signed count of whole epochs the window is shifted from timeBase, which is the current time
     * floored to a TIME_SLOT_MINUTES boundary with seconds cleared (with 30-minute slots, 14:47:12
     * becomes 14:30:00).
     */
    var timeOffsetEpochs = 0
    var timeEpochMinutes = EPGViewConfig.DEFAULT_TIME_EPOCH_MINUTES

    /**
     * The offset is multiplied by the current epoch length, so changing timeEpochMinutes also
     * moves the start: offset 2 at 60 minutes starts 120 minutes after timeBase, but at 30 minutes
     * only 60 minutes after.
     */
    val windowStart: Long get() = timeBase + timeOffsetEpochs.toLong() * timeEpochMinutes * 60_000L
    val windowEnd: Long get() = windowStart + timeEpochMinutes * 60_000L

    // Visible data built from allChannels
    var visibleData: List<ChannelRowRenderData> = emptyList()
        private set

    // Cursor
    var cursorRow = 0
    var cursorEvent = 0
    /**
     * One instance updated in place, in grid pixel space that includes the channel column and
     * timeline offsets.
     */
    var selectionRect = RectF()

    // Layout dims
    var timelineHeight = 0f
    var rowHeight = 0f
    var channelColumnWidth = 0f
    /**
     * Until this is above zero, rebuildVisibleData produces no rows.
     */
    var eventAreaWidth = 0f

    // Page computed values
    val pageStart: Int get() = pageIndex * visibleRows
    val pageEnd: Int get() = minOf(pageStart + visibleRows, allChannels.size)
    /**
     * Never below one, so an empty list still counts as one page; 15 channels at 7 rows give 3
     * pages, the last holding only index 14.
     */
    val totalPages: Int get() =
        if (allChannels.isEmpty()) 1 else ceil(allChannels.size.toFloat() / visibleRows).toInt()
    val pageChannelCount: Int get() = pageEnd - pageStart

    /**
     * Program times are in epoch seconds and are converted to milliseconds before they are
     * compared with the window.
     */
    fun rebuildVisibleData() {
        val now = System.currentTimeMillis()
        val wStart = windowStart
        val wEnd = windowEnd
        val areaW = eventAreaWidth
        if (areaW <= 0f) { visibleData = emptyList(); return }

        val pageChannels = allChannels.subList(pageStart, pageEnd)
        visibleData = pageChannels.map { channelData ->
            val programsInWindow = channelData.programs
                .filter { it.start_time * 1000L < wEnd && it.end_time * 1000L > wStart }
            // Sorting by start is what makes cursorEvent a left-to-right index within the row.
            val events = programsInWindow.sortedBy { it.start_time }.map { prog ->
                val pStart = prog.start_time * 1000L
                val pDuration = prog.durationSeconds * 1000L
                // Events whose clipped width is zero or less are dropped by the filter after this
                // map.
                val (xPos, width) = calcEventPosAndWidth(pStart, pDuration, wStart, wEnd, areaW)
                val airing = now in pStart until prog.end_time * 1000L
                val ended = now >= prog.end_time * 1000L
                // Progress is the elapsed share of the duration, e.g. 15 minutes into a 60-minute
                // program gives 0.25.
                val progress = if (airing) ((now - pStart).toFloat() / pDuration).coerceIn(0f, 1f) else 0f
                EventRenderData(prog, xPos, width, airing, ended, progress)
            }.filter { it.width > 0f }
            // Keeps the full program list, not only the windowed events.
            ChannelRowRenderData(channelData.channel, channelData.programs, events)
        }
        // Pulls the row back onto a shorter last page, such as after moveUp sets visibleRows - 1;
        // an empty page leaves row 0.
        if (cursorRow >= visibleData.size) cursorRow = (visibleData.size - 1).coerceAtLeast(0)
        clampCursorEvent()
        updateSelectionRect()
    }

    // ── Cursor movement ──

    fun moveUp(): Boolean {
        if (cursorRow > 0) {
            // The centre is read before the row changes, so the new row lands on the event nearest
            // the same time.
            val center = focusedEventCenterTime
            cursorRow--
            snapCursorEventToTime(center)
            updateSelectionRect()
            return true
        }
        // From the top of a page, go to the last row of the previous page; false only on the very
        // first row.
        if (pageIndex > 0) { pageIndex--; cursorRow = visibleRows - 1; rebuildVisibleData(); return true }
        return false
    }

    fun moveDown(): Boolean {
        if (cursorRow < visibleData.size - 1) {
            val center = focusedEventCenterTime
            cursorRow++
            snapCursorEventToTime(center)
            updateSelectionRect()
            return true
        }
        // From the bottom of a page, go to the first row of the next page.
        if (pageIndex < totalPages - 1) { pageIndex++; cursorRow = 0; rebuildVisibleData(); return true }
        return false
    }

    fun moveLeft(): Boolean {
        if (cursorEvent > 0) { cursorEvent--; updateSelectionRect(); return true }
        // At the first event, shift the window one epoch earlier and focus the row's last event;
        // this branch always reports the move as handled.
        timeOffsetEpochs--; rebuildVisibleData()
        cursorEvent = (visibleData.getOrNull(cursorRow)?.visibleEvents?.size ?: 1) - 1
        updateSelectionRect(); return true
    }

    fun moveRight(): Boolean {
        // Returns false only when the cursor row does not exist.
        val rowEvents = visibleData.getOrNull(cursorRow)?.visibleEvents ?: return false
        if (cursorEvent < rowEvents.size - 1) { cursorEvent++; updateSelectionRect(); return true }
        // Past the last event, shift the window one epoch later and focus the first event.
        timeOffsetEpochs++; rebuildVisibleData(); cursorEvent = 0; updateSelectionRect(); return true
    }

    /**
     * Both page jumps reset the cursor to the top row and do nothing at the first or last page.
     */
    fun pageUp() { if (pageIndex > 0) { pageIndex--; cursorRow = 0; rebuildVisibleData() } }
    fun pageDown() { if (pageIndex < totalPages - 1) { pageIndex++; cursorRow = 0; rebuildVisibleData() } }

    fun jumpToNow() {
        timeOffsetEpochs = 0; rebuildVisibleData()
        val rowEvents = visibleData.getOrNull(cursorRow)?.visibleEvents
        if (rowEvents != null) {
            // Focus the program now airing, or the first event if none is.
            cursorEvent = rowEvents.indexOfFirst { it.isAiring }.takeIf { it >= 0 } ?: 0
        }
        updateSelectionRect()
    }

    fun changeTimeEpoch(newEpoch: Int) {
        // Values outside TIME_EPOCHS are ignored; timeOffsetEpochs is kept as is.
        if (newEpoch in EPGViewConfig.TIME_EPOCHS) { timeEpochMinutes = newEpoch; rebuildVisibleData() }
    }

    fun decreaseTimeEpoch() {
        // If the current epoch is not in TIME_EPOCHS, indexOf gives -1 and neither step changes
        // it.
        val idx = EPGViewConfig.TIME_EPOCHS.indexOf(timeEpochMinutes)
        if (idx > 0) changeTimeEpoch(EPGViewConfig.TIME_EPOCHS[idx - 1])
    }

    fun increaseTimeEpoch() {
        val idx = EPGViewConfig.TIME_EPOCHS.indexOf(timeEpochMinutes)
        if (idx in 0 until EPGViewConfig.TIME_EPOCHS.size - 1) changeTimeEpoch(EPGViewConfig.TIME_EPOCHS[idx + 1])
    }

    // ── Lookups from visibleData ──

    fun findFocusedProgram(): ProgramEntity? {
        return visibleData.getOrNull(cursorRow)?.visibleEvents?.getOrNull(cursorEvent)?.program
    }

    fun findChannelForCursorRow(): ChannelEntity? {
        return visibleData.getOrNull(cursorRow)?.channel
    }

    fun jumpToChannel(channelId: String) {
        val idx = allChannels.indexOfFirst { it.channel.channel_id == channelId }
        if (idx < 0) return
        // Index 10 with 7 rows per page lands on page 1, row 3.
        pageIndex = idx / visibleRows
        cursorRow = idx % visibleRows
        rebuildVisibleData()
        val rowEvents = visibleData.getOrNull(cursorRow)?.visibleEvents
        if (rowEvents != null) {
            cursorEvent = rowEvents.indexOfFirst { it.isAiring }.takeIf { it >= 0 } ?: 0
        }
        updateSelectionRect()
    }

    // ── Cursor helpers ──

    private val focusedEventCenterTime: Long get() {
        val ev = visibleData.getOrNull(cursorRow)?.visibleEvents?.getOrNull(cursorEvent)
        // Start seconds times 1000 plus half the duration (seconds times 500) gives the centre in
        // ms.
        return if (ev != null) ev.program.start_time * 1000L + ev.program.durationSeconds * 500L
        else windowStart + (windowEnd - windowStart) / 2
    }

    /**
     * Picks the event in the cursor row whose centre is closest to [center], the focused event's
     * centre time read before the row changed.
     */
    private fun snapCursorEventToTime(center: Long) {
        val rowEvents = visibleData.getOrNull(cursorRow)?.visibleEvents ?: return
        if (rowEvents.isEmpty()) { cursorEvent = 0; return }
        // The strict comparison keeps the earlier event on a tie.
        var bestIdx = 0; var bestDist = Long.MAX_VALUE
        rowEvents.forEachIndexed { i, ev ->
            val evCenter = ev.program.start_time * 1000L + ev.program.durationSeconds * 500L
            val dist = Math.abs(evCenter - center)
            if (dist < bestDist) { bestDist = dist; bestIdx = i }
        }
        cursorEvent = bestIdx
    }

    private fun clampCursorEvent() {
        val maxIdx = (visibleData.getOrNull(cursorRow)?.visibleEvents?.size ?: 1) - 1
        // A missing row gives maxIdx 0 and an empty row gives -1, which is raised to 0.
        cursorEvent = cursorEvent.coerceIn(0, maxIdx.coerceAtLeast(0))
    }

    /**
     * With no event at the cursor the rectangle spans the row's whole event area; with no row it
     * is emptied.
     */
    fun updateSelectionRect() {
        val row = visibleData.getOrNull(cursorRow)
        val ev = row?.visibleEvents?.getOrNull(cursorEvent)
        if (ev != null) {
            // Rows sit below the timeline and events to the right of the channel column, so both
            // offsets are added.
            val top = timelineHeight + cursorRow * rowHeight
            selectionRect.set(channelColumnWidth + ev.xPos, top,
                channelColumnWidth + ev.xPos + ev.width, top + rowHeight)
        } else if (row != null) {
            val top = timelineHeight + cursorRow * rowHeight
            selectionRect.set(channelColumnWidth, top, channelColumnWidth + eventAreaWidth, top + rowHeight)
        } else { selectionRect.setEmpty() }
    }
}
