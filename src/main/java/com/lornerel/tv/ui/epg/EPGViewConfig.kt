/*
 * Fixed dimensions and time settings for the guide grid.
 */
package com.lornerel.tv.ui.epg

object EPGViewConfig {
    const val CHANNEL_WIDTH_DP = 160
    const val ROW_HEIGHT_DP = 36
    const val TIME_HEADER_HEIGHT_DP = 40
    const val STATUS_BAR_HEIGHT_DP = 32
    const val CHANNEL_NUMBER_SIZE_DP = 16
    const val LOGO_SIZE_DP = 22
    const val TOTAL_HOURS = 24
    const val VISIBLE_HOURS = 3
    /**
     * At 4 px per minute, a 30-minute slot spans 120 px and 24 hours span 5760 px.
     */
    const val PIXELS_PER_MINUTE = 4f
    const val TIME_SLOT_MINUTES = 30
    const val FOCUS_BORDER_WIDTH_DP = 2f
    const val PROGRAM_CELL_PADDING_DP = 1f
    const val PROGRAM_CELL_CORNER_RADIUS_DP = 3f
    const val SCROLL_INCREMENT_DP = 200
    const val DEFAULT_TIME_EPOCH_MINUTES = 180
    /**
     * Durations in minutes; the default of 180 is one of these.
     */
    val TIME_EPOCHS = intArrayOf(60, 120, 180, 240, 300)
}
