package com.lornerel.tv.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.lornerel.tv.ui.theme.ThemeColors

/*
 * The TV building blocks every screen uses: text, theme typography, surface and focusable card.
 * They are built on Compose material3 and foundation; the TV material library is not available
 * to this build.
 */

/** Text in the app's style; an unspecified color falls back to the style's or the content color. */
@Composable
fun TvText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    style: TextStyle = LocalTextStyle.current,
) {
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontWeight = fontWeight,
        textAlign = textAlign,
        lineHeight = lineHeight,
        overflow = overflow,
        maxLines = maxLines,
        style = style,
    )
}

/** The theme values the screens read; the typography is material3's. */
object TvMaterialTheme {
    val typography: Typography
        @Composable
        @ReadOnlyComposable
        get() = MaterialTheme.typography
}

/** Container and content colors of a [TvSurface]. */
@Immutable
class TvSurfaceColors(val containerColor: Color, val contentColor: Color)

object TvSurfaceDefaults {
    // Content on the app's dark surfaces is light unless a caller says otherwise.
    fun colors(
        containerColor: Color = ThemeColors.Surface,
        contentColor: Color = ThemeColors.TextPrimary,
    ): TvSurfaceColors = TvSurfaceColors(containerColor, contentColor)
}

/** A non-interactive surface: background, shape and the content color its children inherit. */
@Composable
fun TvSurface(
    modifier: Modifier = Modifier,
    shape: Shape = RectangleShape,
    colors: TvSurfaceColors = TvSurfaceDefaults.colors(),
    tonalElevation: Dp = 0.dp,
    content: @Composable () -> Unit,
) {
    Surface(
        modifier = modifier,
        shape = shape,
        color = colors.containerColor,
        contentColor = colors.contentColor,
        tonalElevation = tonalElevation,
        content = content,
    )
}

/** Container colors of a [TvCard] at rest, focused and pressed. */
@Immutable
class TvCardColors(
    val containerColor: Color,
    val focusContainerColor: Color,
    val pressedContainerColor: Color,
)

/** Borders of a [TvCard] at rest and focused. */
@Immutable
class TvCardBorder(val border: BorderStroke, val focusedBorder: BorderStroke)

object TvCardDefaults {
    val shape: Shape = RoundedCornerShape(8.dp)

    // Focus and press keep the resting color unless given their own.
    fun cardColors(
        containerColor: Color = ThemeColors.SurfaceVariant,
        focusContainerColor: Color = containerColor,
        pressedContainerColor: Color = focusContainerColor,
    ): TvCardColors = TvCardColors(containerColor, focusContainerColor, pressedContainerColor)

    fun border(border: BorderStroke, focusedBorder: BorderStroke = border): TvCardBorder =
        TvCardBorder(border, focusedBorder)
}

/**
 * A clickable card for D-pad and touch: Enter or a tap calls [onClick]; the container color and
 * border follow focus and press.
 */
@Composable
fun TvCard(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    shape: Shape = TvCardDefaults.shape,
    colors: TvCardColors = TvCardDefaults.cardColors(),
    border: TvCardBorder? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    val pressed by interactionSource.collectIsPressedAsState()
    val containerColor = when {
        pressed -> colors.pressedContainerColor
        focused -> colors.focusContainerColor
        else -> colors.containerColor
    }
    Card(
        onClick = onClick,
        modifier = modifier,
        shape = shape,
        colors = CardDefaults.cardColors(containerColor = containerColor, contentColor = ThemeColors.TextPrimary),
        border = if (focused) border?.focusedBorder else border?.border,
        interactionSource = interactionSource,
        content = content,
    )
}

/** A card with one border whatever its focus. */
@Composable
fun TvCard(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    shape: Shape = TvCardDefaults.shape,
    colors: TvCardColors = TvCardDefaults.cardColors(),
    border: BorderStroke,
    content: @Composable ColumnScope.() -> Unit,
) = TvCard(onClick, modifier, shape, colors, TvCardDefaults.border(border), content)
