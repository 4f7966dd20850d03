/*
 * Holds a glowing node's centre, tint and base radius for the backdrop.
 */
package com.lornerel.tv.ui.theme

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

data class Node(val center: Offset, val tint: Color, val radius: Float)
