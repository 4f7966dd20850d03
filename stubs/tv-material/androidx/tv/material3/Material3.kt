/*
 * Stand-in for the two members of androidx.tv:tv-material (androidx.tv.material3) that the app
 * calls, Button and Text. That library is not available to this build; these hand on to Compose
 * material3 with the same call shapes.
 */
package androidx.tv.material3

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** TV button: hands on to material3's Button. */
@Composable
fun Button(onClick: () -> Unit, content: @Composable RowScope.() -> Unit) {
    androidx.compose.material3.Button(onClick = onClick, content = content)
}

/** TV text: hands on to material3's Text. */
@Composable
fun Text(text: String) {
    androidx.compose.material3.Text(text = text)
}
