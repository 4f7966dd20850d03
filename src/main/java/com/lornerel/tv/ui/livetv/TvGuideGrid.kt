/*
 * Draws the programme guide from an EPGGridState built from the guide rows, which holds the
 * window, paging and cursor, while this composable only feeds it key presses and measured sizes
 * and then paints what it reports. Each handled key calls a state method and bumps a version
 * counter, and the whole header-and-rows block is keyed on that counter, so it is rebuilt from the
 * state's current window, visible rows and cursor. A launched effect, re-run when the state or the
 * box size changes, must first hand the pixel sizes to the state, then rebuild its visible data,
 * jump to the playing channel and take focus.
 */
package com.lornerel.tv.ui.livetv

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.lornerel.data.model.ChannelEntity
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvText
import com.lornerel.tv.ui.epg.EPGGridState
import com.lornerel.tv.ui.epg.EPGViewConfig
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The EPG guide: channels down, programmes across the time window of [EPGGridState], which also
 * holds the paging and the cursor. D-pad moves the cursor (past the edges it pages or shifts the
 * window), Enter plays the cursor row's channel.
 */
@Composable
fun TvGuideGrid(
    data: List<ChannelEpgData>,
    currentChannelId: Int?,
    onChannelProgramClicked: (ChannelEntity) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on data, so a new list gives a fresh EPGGridState and any cursor position on the old
    // one is dropped; the sizing effect below is also keyed on state, so it runs again for the new
    // one.
    val state = remember(data) { EPGGridState(data) }
    // EPGGridState is plain mutable state: each move bumps this counter so the rows recompose.
    var version by remember { mutableIntStateOf(0) }
    // Requested at the end of the sizing effect so D-pad presses reach this box's onKeyEvent,
    // which works only because the box is also focusable.
    val focusRequester = remember { FocusRequester() }
    val density = LocalDensity.current
    // Remembered once with the device locale; SimpleDateFormat also uses the default time zone, so
    // the header shows local clock times.
    val timeFormat = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }
    BoxWithConstraints(
        modifier
            .background(Color(0xF0101018))
            .focusRequester(focusRequester)
            .focusable()
            .onKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
                // The move methods report whether they acted; returning false lets the key event
                // go on to the default handling, while paging and Enter always count as handled.
                val handled = when (event.key) {
                    Key.DirectionUp -> state.moveUp()
                    Key.DirectionDown -> state.moveDown()
                    Key.DirectionLeft -> state.moveLeft()
                    Key.DirectionRight -> state.moveRight()
                    Key.PageUp, Key.ChannelUp -> { state.pageUp(); true }
                    Key.PageDown, Key.ChannelDown -> { state.pageDown(); true }
                    // Plays the channel of the cursor row, not the programme under the cursor;
                    // when no channel is found nothing is called, yet the key is still consumed.
                    Key.Enter, Key.DirectionCenter -> {
                        state.findChannelForCursorRow()?.let(onChannelProgramClicked)
                        true
                    }
                    else -> false
                }
                // Only a handled key bumps the counter, so a press the grid ignores causes no
                // rebuild.
                if (handled) version++
                handled
            }
    ) {
        // Sizes are kept in dp here and converted to pixels with the current density inside the
        // effect, because the state works in pixels.
        val rowHeight = EPGViewConfig.ROW_HEIGHT_DP.dp
        val headerHeight = EPGViewConfig.TIME_HEADER_HEIGHT_DP.dp
        val channelWidth = EPGViewConfig.CHANNEL_WIDTH_DP.dp
        LaunchedEffect(state, constraints.maxWidth, constraints.maxHeight) {
            with(density) {
                state.channelColumnWidth = channelWidth.toPx()
                state.eventAreaWidth = constraints.maxWidth - channelWidth.toPx()
                state.timelineHeight = headerHeight.toPx()
                state.rowHeight = rowHeight.toPx()
                // Rows that fit under the header, rounded down and never fewer than one: for
                // example 600 px high with a 60 px header and 90 px rows gives (600 - 60) / 90 = 6
                // rows.
                state.visibleRows = ((constraints.maxHeight - headerHeight.toPx()) / rowHeight.toPx()).toInt().coerceAtLeast(1)
            }
            // Comes after all the size assignments so the rebuild uses the new widths and row
            // count.
            state.rebuildVisibleData()
            // Opens on the playing channel's row, at the programme airing now.
            data.firstOrNull { it.channel.id == currentChannelId }
                ?.let { state.jumpToChannel(it.channel.channel_id) }
            // The effect changes the state outside any key press, so it bumps the counter itself
            // to repaint with the new sizes and position.
            version++
            focusRequester.requestFocus()
        }
        // key(version) drops and recomposes this whole block whenever the counter changes, which
        // is how changes inside the plain EPGGridState become visible.
        key(version) { Column {
            // Time labels every half hour across the window.
            Box(Modifier.fillMaxWidth().height(headerHeight)) {
                // Slot length in milliseconds: 30 minutes gives 30 × 60,000 = 1,800,000 ms between
                // labels.
                val slotMillis = EPGViewConfig.TIME_SLOT_MINUTES * 60_000L
                // Labels start at windowStart itself, so they fall on slot boundaries only if the
                // window does.
                var t = state.windowStart
                while (t < state.windowEnd) {
                    // Only the x offset is used; it is relative to the event area, so the channel
                    // column width is added to place the label over the grid.
                    val (x, _) = EPGGridState.calcEventPosAndWidth(t, slotMillis, state.windowStart, state.windowEnd, state.eventAreaWidth)
                    TvText(
                        text = timeFormat.format(Date(t)),
                        color = Color.White.copy(alpha = 0.7f),
                        style = TvMaterialTheme.typography.labelSmall,
                        modifier = Modifier.offset { IntOffset((state.channelColumnWidth + x).toInt(), 0) }.padding(8.dp),
                    )
                    t += slotMillis
                }
            }
            // rowIndex counts from the first visible row and is compared with cursorRow directly
            // to find the selected cell.
            state.visibleData.forEachIndexed { rowIndex, row ->
                Row(Modifier.fillMaxWidth().height(rowHeight).clickable { onChannelProgramClicked(row.channel) }) {
                    // The highlight compares the local id, the same field the effect uses to find
                    // the row it passes to jumpToChannel.
                    TvText(
                        text = row.channel.channel_name,
                        color = if (row.channel.id == currentChannelId) Color(0xFF8FC8FF) else Color.White,
                        style = TvMaterialTheme.typography.labelLarge,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.width(channelWidth).padding(horizontal = 8.dp, vertical = 6.dp),
                    )
                    Box(Modifier.fillMaxHeight().fillMaxWidth()) {
                        row.visibleEvents.forEachIndexed { eventIndex, event ->
                            val selected = rowIndex == state.cursorRow && eventIndex == state.cursorEvent
                            // xPos and width come from the state in pixels; xPos is used as a
                            // pixel offset, and width is converted back to dp for the width
                            // modifier.
                            val cell = Modifier
                                .offset { IntOffset(event.xPos.toInt(), 0) }
                                .width(with(density) { event.width.toDp() })
                                .fillMaxHeight()
                                .padding(EPGViewConfig.PROGRAM_CELL_PADDING_DP.dp)
                                .background(
                                    when {
                                        // Airing is checked before past, so a programme flagged as
                                        // both is drawn as airing.
                                        event.isAiring -> Color(0xFF2A4A6A)
                                        event.isPast -> Color(0xFF22222A)
                                        else -> Color(0xFF30303C)
                                    }
                                )
                            // The cursor cell gets a white border drawn on the same padded box as
                            // its background; the padding added after it keeps the title clear of
                            // the border.
                            TvText(
                                text = event.program.title,
                                color = if (event.isPast) Color.White.copy(alpha = 0.5f) else Color.White,
                                style = TvMaterialTheme.typography.labelMedium,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                modifier = (if (selected) cell.border(EPGViewConfig.FOCUS_BORDER_WIDTH_DP.dp, Color.White) else cell)
                                    .padding(horizontal = 6.dp, vertical = 6.dp),
                            )
                        }
                    }
                }
            }
        } }
    }
}
