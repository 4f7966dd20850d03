/*
 * Holds a backdrop tile's top-left offset, size and fill alpha, in pixels.
 */
package com.lornerel.tv.ui.theme

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size

data class Tile(val offset: Offset, val size: Size, val alpha: Float)
