package com.lornerel.tv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import coil.request.ImageRequest
import com.lornerel.tv.ui.theme.LocalUiSizing

/**
 * Reusable image component that adapts loading strategy to device performance.
 * Halves the requested size, reduces image quality and disables crossfade on weak devices.
 */
@Composable
fun AdaptiveAsyncImage(
    model: Any?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    alignment: Alignment = Alignment.Center,
    contentScale: ContentScale = ContentScale.Fit,
    alpha: Float = 1f,
    colorFilter: ColorFilter? = null,
    onState: ((AsyncImagePainter.State) -> Unit)? = null,
    targetWidth: Int? = null,
    targetHeight: Int? = null
) {
    val context = LocalContext.current
    val sizing = LocalUiSizing.current
    // Either flag alone marks the device as weak. The poster and backdrop helpers use the same
    // test, so their sizes stay in step.
    val isWeakDevice = sizing.isMinimalUi || sizing.isLowMemory

    // On weak devices: request images at half the target size
    val effectiveWidth = targetWidth?.let { if (isWeakDevice) it / 2 else it }
    // Integer division rounds down, so a 301-pixel target becomes 150 on weak devices.
    val effectiveHeight = targetHeight?.let { if (isWeakDevice) it / 2 else it }

    val imageRequest = ImageRequest.Builder(context)
        .data(model)
        .apply {
            // Apply size constraints if specified; a width alone gives a square size
            if (effectiveWidth != null && effectiveHeight != null) {
                // Coil decodes to this size rather than the view's size, which is where the memory
                // saving comes from.
                size(effectiveWidth, effectiveHeight)
            } else if (effectiveWidth != null) {
                // A width alone gives a square. A height alone sets no size, so Coil uses its
                // default sizing.
                size(effectiveWidth, effectiveWidth)
            }

            // On weak devices: disable crossfade
            crossfade(!isWeakDevice)
        }
        .build()

    // On weak devices, low filter quality trades scaling smoothness for cheaper drawing.
    AsyncImage(
        model = imageRequest,
        contentDescription = contentDescription,
        modifier = modifier,
        alignment = alignment,
        contentScale = contentScale,
        alpha = alpha,
        colorFilter = colorFilter,
        onState = onState,
        filterQuality = if (isWeakDevice) FilterQuality.Low else FilterQuality.Medium
    )
}

/**
 * Helper to get adaptive poster size based on device capability
 */
@Composable
fun getAdaptivePosterSize(): Pair<Int, Int> {
    val sizing = LocalUiSizing.current
    val isWeakDevice = sizing.isMinimalUi || sizing.isLowMemory

    // Posters keep a 2:3 ratio either way. The weak size is exactly half, so 300×450 becomes
    // 150×225.
    return if (isWeakDevice) {
        // Weak device: smaller images
        Pair(150, 225) // width, height
    } else {
        // Normal: high quality
        Pair(300, 450)
    }
}

/**
 * Helper to get adaptive backdrop size based on device capability
 */
@Composable
fun getAdaptiveBackdropSize(): Pair<Int, Int> {
    val sizing = LocalUiSizing.current
    val isWeakDevice = sizing.isMinimalUi || sizing.isLowMemory

    // Backdrops keep a 16:9 ratio either way. The weak size is half of 1280×720.
    return if (isWeakDevice) {
        // Weak device: smaller backdrops
        Pair(640, 360)
    } else {
        // Normal: high quality
        Pair(1280, 720)
    }
}
