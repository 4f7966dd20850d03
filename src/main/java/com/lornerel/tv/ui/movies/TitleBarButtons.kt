package com.lornerel.tv.ui.movies

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.lornerel.tv.ui.components.TvCard
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvText

/** Title bar button of the Movies and Series screens that shows the grid's column count. */
@Composable
fun GridColumnsButton(columns: Int, onClick: () -> Unit) {
    TvCard(onClick = onClick, shape = RoundedCornerShape(8.dp)) {
        TvText(
            text = "Columns: $columns",
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            color = Color.White,
            style = TvMaterialTheme.typography.labelLarge,
        )
    }
}

/** Icon-only title bar button; the content description names its action. */
@Composable
fun ActionIconButton(icon: ImageVector, contentDescription: String, onClick: () -> Unit) {
    TvCard(onClick = onClick, shape = RoundedCornerShape(8.dp)) {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = Modifier.padding(8.dp).size(24.dp),
            tint = Color.White,
        )
    }
}
