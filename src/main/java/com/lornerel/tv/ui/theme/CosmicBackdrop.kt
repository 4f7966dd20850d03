/*
 * Paints a fixed sci-fi scene on a Canvas and stacks the caller's content above it inside one
 * full-screen Box. Every coordinate is a fraction of the canvas width or height, so the scene
 * scales with the screen and keeps its proportions. Layers are drawn back to front: gradients and
 * vignette, then grid lines, translucent tiles, circuit polylines built by pathFor, and glowing
 * nodes that sit on circuit corners. Circuit, Tile and Node only carry the geometry and style that
 * these drawing loops read.
 */
package com.lornerel.tv.ui.theme

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate

/**
 * Full-screen backdrop wrapper that paints a layered cosmic scene with
 * circuit traces, glass tiles and glowing nodes underneath [content].
 * The scene is deterministic (no random values) so it draws the same way for
 * every recomposition.
 */
@Composable
fun CosmicBackdrop(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    // Box stacks its children in declaration order, so the Canvas lies underneath the content box
    // that is added after it.
    Box(modifier = modifier.fillMaxSize().background(ThemeColors.Background)) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // DrawScope sizes are in pixels; minDimension ties the round gradients to the shorter
            // edge, e.g. 1080 on a 1920x1080 screen, so they keep their scale in landscape or
            // portrait.
            val w = size.width
            val h = size.height
            val minSide = size.minDimension

            // Base gradient — soft cosmic field.
            drawRect(
                brush = Brush.linearGradient(
                    colors = listOf(
                        Color(0xFF010104),
                        Color(0xFF040914),
                        Color(0xFF010206),
                    ),
                    start = Offset(0f, 0f),
                    end = Offset(0f, h),
                ),
                topLeft = Offset.Zero,
                size = size,
            )

            // Soft dark vignette centred low on the screen.
            drawRect(
                brush = Brush.radialGradient(
                    colors = listOf(Color.Transparent, Color(0xCC000000)),
                    center = Offset(w / 2f, h * 0.78f),
                    radius = minSide * 1.1f,
                ),
                topLeft = Offset.Zero,
                size = size,
            )

            // Faint aurora glow.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        Color(0x3300E5FF),
                        Color.Transparent,
                    ),
                    center = Offset(w * 0.55f, h * 0.45f),
                    radius = minSide * 0.55f,
                ),
                radius = minSide * 0.55f,
                center = Offset(w * 0.55f, h * 0.45f),
            )

            // Subtle grid lines.
            val gridStep = w / 16f
            // The guard matters when the canvas has zero width, as in an unmeasured pass: a zero
            // step would leave gx at 0 and the loops would never end.
            if (gridStep > 0f) {
                var gx = 0f
                // The bound is inclusive, so a 1920 px wide canvas gets gridStep 120 and 17
                // vertical lines, the last on the right edge.
                while (gx <= w) {
                    drawLine(
                        color = ThemeColors.GlassOutline.copy(alpha = 0.14f),
                        start = Offset(gx, 0f),
                        end = Offset(gx, h),
                        strokeWidth = 1f,
                    )
                    gx += gridStep
                }
                var gy = 0f
                while (gy <= h) {
                    drawLine(
                        color = ThemeColors.GlassOutline.copy(alpha = 0.11f),
                        start = Offset(0f, gy),
                        end = Offset(w, gy),
                        strokeWidth = 1f,
                    )
                    // Rows are spaced at 85% of the column step: on 1920x1080 that is 102 px,
                    // giving 11 rows from 0 to 1020 and none on the bottom edge.
                    gy += gridStep * 0.85f
                }
            }

            // -- Floating glow tiles ------------------------------------
            val tiles = listOf(
                Tile(
                    offset = Offset(w * 0.14f, h * 0.30f),
                    size = Size(w * 0.28f, h * 0.16f),
                    alpha = 0.32f,
                ),
                Tile(
                    offset = Offset(w * 0.48f, h * 0.20f),
                    size = Size(w * 0.22f, h * 0.12f),
                    alpha = 0.28f,
                ),
                Tile(
                    offset = Offset(w * 0.35f, h * 0.55f),
                    size = Size(w * 0.34f, h * 0.18f),
                    alpha = 0.30f,
                ),
            )
            // translate moves the origin to each tile's corner, so the fill gradient and both
            // rounded rects are drawn from Offset.Zero in tile-local coordinates.
            tiles.forEach { t ->
                translate(left = t.offset.x, top = t.offset.y) {
                    drawRoundRect(
                        brush = Brush.linearGradient(
                            colors = listOf(
                                ThemeColors.ContainerLow.copy(alpha = t.alpha),
                                ThemeColors.ContainerHigh.copy(alpha = t.alpha * 0.85f),
                            ),
                            start = Offset.Zero,
                            end = Offset(0f, t.size.height),
                        ),
                        topLeft = Offset.Zero,
                        size = t.size,
                        cornerRadius = CornerRadius(24f, 24f),
                    )
                    // The outline reuses the fill's size and corner radius, with alpha raised by
                    // 1.3 (0.32 becomes about 0.42) so the edge reads brighter than the fill.
                    drawRoundRect(
                        color = ThemeColors.GlassOutline.copy(alpha = t.alpha * 1.3f),
                        topLeft = Offset.Zero,
                        size = t.size,
                        cornerRadius = CornerRadius(24f, 24f),
                        style = Stroke(width = 1.6f),
                    )
                }
            }

            // -- Circuit traces ------------------------------------------
            val circuits = listOf(
                Circuit(
                    points = listOf(
                        Offset(w * 0.20f, h * 0.28f),
                        Offset(w * 0.45f, h * 0.28f),
                        Offset(w * 0.60f, h * 0.35f),
                        Offset(w * 0.78f, h * 0.35f),
                    ),
                    colors = listOf(VibrantCyan, ElectricBlue),
                    width = 5f,
                    alpha = 0.35f,
                ),
                Circuit(
                    points = listOf(
                        Offset(w * 0.16f, h * 0.60f),
                        Offset(w * 0.32f, h * 0.48f),
                        Offset(w * 0.55f, h * 0.48f),
                        Offset(w * 0.68f, h * 0.62f),
                        Offset(w * 0.86f, h * 0.62f),
                    ),
                    colors = listOf(MintGreen, BrightYellow),
                    width = 4f,
                    alpha = 0.28f,
                ),
                Circuit(
                    points = listOf(
                        Offset(w * 0.30f, h * 0.72f),
                        Offset(w * 0.52f, h * 0.72f),
                        Offset(w * 0.66f, h * 0.80f),
                    ),
                    colors = listOf(LorneRelColors.BrandRed, NeonPink),
                    width = 4f,
                    alpha = 0.23f,
                ),
            )
            // Each path is built once and stroked twice, so the coloured trace and its highlight
            // share exactly the same geometry.
            circuits.forEach { c ->
                val path = pathFor(c.points)
                // The gradient runs along the straight line from the first to the last point
                // rather than following the bends, and round caps and joins soften the polyline's
                // corners.
                drawPath(
                    path = path,
                    brush = Brush.linearGradient(
                        colors = c.colors,
                        start = c.points.first(),
                        end = c.points.last(),
                    ),
                    alpha = c.alpha,
                    style = Stroke(width = c.width, cap = StrokeCap.Round, join = StrokeJoin.Round),
                )
                // A narrower white stroke at 8% of the circuit alpha, 0.028 for the first trace,
                // adds a faint core line on top of the coloured trace.
                drawPath(
                    path = path,
                    color = Color.White.copy(alpha = c.alpha * 0.08f),
                    style = Stroke(width = c.width * 0.6f, cap = StrokeCap.Round, join = StrokeJoin.Round),
                )
            }

            // -- Glowing nodes -------------------------------------------
            val nodes = listOf(
                Node(Offset(w * 0.45f, h * 0.28f), tint = VibrantCyan, radius = 5f),
                Node(Offset(w * 0.60f, h * 0.35f), tint = ElectricBlue, radius = 6f),
                Node(Offset(w * 0.32f, h * 0.48f), tint = MintGreen, radius = 5f),
                Node(Offset(w * 0.68f, h * 0.62f), tint = BrightYellow, radius = 5f),
                Node(Offset(w * 0.52f, h * 0.72f), tint = LorneRelColors.BrandRed, radius = 5f),
            )
            // Node centres coincide with interior corners of the circuits above, such as (0.45w,
            // 0.28h) on the first trace, so each glow marks a bend and is drawn after the traces
            // to sit over them.
            nodes.forEach { n ->
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(n.tint.copy(alpha = 0.85f), Color.Transparent),
                        center = n.center,
                        radius = n.radius * 5f,
                    ),
                    radius = n.radius * 5f,
                    center = n.center,
                )
                // The white dot is drawn after the glow so it stays visible; with radius 5 the
                // glow reaches 25 px and the dot 2.25 px.
                drawCircle(
                    color = Color.White.copy(alpha = 0.4f),
                    radius = n.radius * 0.45f,
                    center = n.center,
                )
            }
        }

        // Declared after the Canvas, this Box is drawn above the backdrop and fills it, running
        // content in BoxScope so callers can align their children.
        Box(modifier = Modifier.fillMaxSize(), content = content)
    }
}

/**
 * Builds an open polyline that starts at the first point and adds a straight segment to each later
 * point in order; the path is never closed.
 */
private fun pathFor(points: List<Offset>): Path {
    val path = Path()
    // An empty list returns an empty Path, and a single point yields only a moveTo with no visible
    // segment.
    if (points.isEmpty()) return path
    path.moveTo(points.first().x, points.first().y)
    for (i in 1 until points.size) {
        path.lineTo(points[i].x, points[i].y)
    }
    return path
}
