package com.lornerel.tv.ui.activation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvText
import com.lornerel.tv.ui.theme.AdaptiveBackdrop
import com.lornerel.tv.ui.theme.LorneRelColors

/**
 * Device activation: shows the device id, takes the provider's code and reports the answer. The
 * form is read-only while a request runs, so one code is sent at a time.
 */
@Composable
fun ActivationScreen(
    state: ActivationState,
    onCodeChange: (String) -> Unit,
    onActivate: () -> Unit,
) {
    AdaptiveBackdrop(modifier = Modifier.fillMaxSize()) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(
                modifier = Modifier.width(520.dp).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                TvText(
                    text = "Activate this device",
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    style = TvMaterialTheme.typography.headlineLarge,
                )
                TvText(
                    text = "Device ID: ${state.deviceId}",
                    color = Color.White.copy(alpha = 0.7f),
                    style = TvMaterialTheme.typography.bodyLarge,
                )
                OutlinedTextField(
                    value = state.code,
                    onValueChange = onCodeChange,
                    label = { Text("Activation code") },
                    singleLine = true,
                    enabled = !state.loading,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { onActivate() }),
                    modifier = Modifier.fillMaxWidth(),
                )
                if (state.loading) {
                    CircularProgressIndicator(modifier = Modifier.size(32.dp), color = Color.White)
                } else {
                    Button(onClick = onActivate, modifier = Modifier.fillMaxWidth()) {
                        Text("Activate")
                    }
                }
                state.error?.let { error ->
                    TvText(
                        text = error,
                        color = LorneRelColors.SeatOrange,
                        style = TvMaterialTheme.typography.bodyLarge,
                    )
                }
                state.activatedMessage?.let { message ->
                    TvText(
                        text = message,
                        color = Color.White,
                        style = TvMaterialTheme.typography.bodyLarge,
                    )
                }
            }
        }
    }
}
