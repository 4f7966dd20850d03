package com.lornerel.tv

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvSurface
import com.lornerel.tv.ui.components.TvSurfaceDefaults
import com.lornerel.tv.ui.components.TvText
import com.lornerel.tv.ui.theme.LorneRelColors

@Composable
private fun SimplePlaceholder(
    title: String,
    description: String,
    onBack: () -> Unit
) {
    // System back and the button below both call onBack, so either one leaves this screen the same
    // way.
    BackHandler(onBack = onBack)
    TvSurface(modifier = Modifier.fillMaxSize(), colors = TvSurfaceDefaults.colors(containerColor = Color.Black)) {
        // The gradient runs top to bottom, from black into plum at 85% alpha.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(Color.Black, LorneRelColors.MidnightPlum.copy(alpha = 0.85f)))),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier.padding(32.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                TvText(text = title, color = Color.White, style = TvMaterialTheme.typography.headlineLarge)
                TvText(text = description, color = Color.White.copy(alpha = 0.7f), style = TvMaterialTheme.typography.bodyLarge)
                                OutlinedButton(
                                        onClick = onBack,
                                        content = { Text("Return to launcher") }
                                )
            }
        }
    }
}

@Composable
private fun SplashPlaceholder() {
    TvSurface(modifier = Modifier.fillMaxSize(), colors = TvSurfaceDefaults.colors(containerColor = Color.Black)) {
                // An empty full-size box keeps the black surface covering the whole screen with
                // nothing drawn on it.
                Box(modifier = Modifier.fillMaxSize())
    }
}

/**
 * reified lets VM::class.java be read at run time; crossinline is needed because factory is called
 * inside the anonymous object rather than in the inline body.
 */
private inline fun <reified VM : ViewModel> viewModelFactory(crossinline factory: () -> VM): ViewModelProvider.Factory =
    object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // This passes when the requested class is VM or a supertype of it, so the cast on the
            // next line holds; any other class throws.
            return if (modelClass.isAssignableFrom(VM::class.java)) {
                factory() as T
            } else {
                throw IllegalArgumentException("Unknown ViewModel class ${modelClass.name}")
            }
        }
    }

// Checks whether the preferred ID is a plain 16-character alphanumeric value, but returns it in every case.
private fun resolveActivationIdentifier(context: Context): String {
    val deviceId = DeviceIdManager.getPreferredDeviceId(context)
    return if (!deviceId.contains(":") && deviceId.length == 16 && deviceId.all { it.isLetterOrDigit() }) {
        deviceId
    } else {
        deviceId
    }
}
