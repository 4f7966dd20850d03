package com.lornerel.tv.ui.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.lornerel.tv.profile.ViewerProfile
import com.lornerel.tv.security.ActivationInfo
import com.lornerel.tv.ui.components.ScreenTitleBar
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvText
import com.lornerel.tv.ui.theme.AdaptiveBackdrop
import com.lornerel.tv.ui.theme.LorneRelColors
import com.lornerel.tv.ui.theme.glassPanel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The account page: device id, activation code, expiry date and whether the subscription is
 * active, the current profile, and the way to switch profile.
 */
@Composable
fun AccountScreen(
    activationInfo: ActivationInfo,
    deviceId: String,
    currentProfile: ViewerProfile,
    onSwitchProfile: () -> Unit,
    onBack: () -> Unit,
) {
    val (expiry, active) = expiryAndStatus(activationInfo)
    AdaptiveBackdrop(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize().padding(24.dp)) {
            ScreenTitleBar(title = "Account", onBack = onBack, modifier = Modifier.fillMaxWidth())
            Column(
                modifier = Modifier
                    .padding(top = 24.dp)
                    .width(640.dp)
                    .glassPanel()
                    .padding(28.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                AccountRow("Device ID", deviceId)
                AccountRow("Activation code", activationInfo.code ?: "Not available")
                AccountRow("Expires", expiry)
                AccountRow(
                    "Status",
                    if (active) "Active" else "Expired",
                    if (active) Color(0xFF4CAF50) else LorneRelColors.SeatOrange,
                )
                AccountRow("Profile", currentProfile.key)
                Button(onClick = onSwitchProfile) { Text("Switch profile") }
            }
        }
    }
}

@Composable
private fun AccountRow(label: String, value: String, valueColor: Color = Color.White) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        TvText(
            text = label,
            modifier = Modifier.width(200.dp),
            color = Color.White.copy(alpha = 0.7f),
            style = TvMaterialTheme.typography.titleMedium,
        )
        TvText(text = value, color = valueColor, style = TvMaterialTheme.typography.titleMedium)
    }
}

/**
 * The expiry as a date and whether the account is active. The proxy gives the expiry in epoch
 * seconds; a value that is not a number is shown as it is, and no expiry means no end date. A
 * device that is not activated is never active.
 */
private fun expiryAndStatus(info: ActivationInfo): Pair<String, Boolean> {
    val expire = info.expire ?: return "Not available" to info.activated
    val millis = expire.toLongOrNull()?.times(1000L) ?: return expire to info.activated
    val date = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(Date(millis))
    return date to (info.activated && millis > System.currentTimeMillis())
}
