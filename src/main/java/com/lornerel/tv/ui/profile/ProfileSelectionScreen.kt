/*
 * Shows a "who's watching" screen with two fixed profile tiles and reports the chosen profile's id
 * through onProfileSelected, putting PIN-marked tiles behind a four-digit keypad dialog.
 * ProfileSelectionScreen owns the screen state (selected profile, dialog visibility, exit prompt)
 * and passes callbacks down to ProfileCard and PinEntryDialog. The dialog collects digits and
 * calls back with a full PIN, which verifyProfilePin checks in a coroutine against ProfilePrefs. A
 * match hides the dialog and reports the id, while a mismatch sets an error flag that makes the
 * dialog clear its digits. Three BackHandlers whose enabled flags never overlap give a
 * press-twice-to-exit flow outside the dialog and a cancel inside it.
 */
package com.lornerel.tv.ui.profile

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lornerel.data.ProfilePrefs
import com.lornerel.tv.ui.components.TvCard
import com.lornerel.tv.ui.components.TvCardDefaults
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvText
import com.lornerel.tv.ui.theme.AdaptiveBackdrop
import com.lornerel.tv.ui.theme.LorneRelColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Hosts all screen state. The PIN dialog and the exit prompt are driven by the flags below, and
 * onExitApp is called only on a second back press while the prompt is still visible.
 */
@Composable
fun ProfileSelectionScreen(
    onProfileSelected: (String) -> Unit,
    onExitApp: () -> Unit = {}
) {
    val context = LocalContext.current
    // Built once and kept by remember, so the same instance is used across recompositions and the
    // stableOnPinEntered key does not change.
    val profilePrefs = remember { ProfilePrefs(context) }
    val coroutineScope = rememberCoroutineScope()
    
    // A fixed list kept by remember, so each Profile instance stays the same across recompositions
    // and the remember keys of each tile's click lambda stay equal.
    val profiles = remember {
        listOf(
            Profile(id = "me", name = "Me", icon = Icons.Default.Person, requiresPin = true),
            Profile(id = "kids", name = "Kids", icon = Icons.Default.Face, requiresPin = false)
        )
    }

    // A tap on a PIN tile sets both selectedProfile and showPinDialog, and the dialog is composed
    // only while both are set.
    var selectedProfile by remember { mutableStateOf<Profile?>(null) }
    var showPinDialog by remember { mutableStateOf(false) }
    // Decides which of the two screen BackHandlers is enabled and whether the bottom prompt is
    // drawn.
    var showExitConfirmation by remember { mutableStateOf(false) }

    // Handle exit confirmation timeout
    LaunchedEffect(showExitConfirmation) {
        // The effect restarts whenever the flag changes, and turning the flag off again cancels a
        // pending wait. For example, back at 0 s shows the prompt, a second back before 3 s exits,
        // and after 3 s the prompt hides so the next back only shows it again.
        if (showExitConfirmation) {
            delay(3000) // Hide after 3 seconds
            showExitConfirmation = false
        }
    }

    // Back button handler
    BackHandler(enabled = !showPinDialog && !showExitConfirmation) {
        // On profile screen, back pressed - show exit confirmation
        showExitConfirmation = true
    }

    // Handle back again to exit
    BackHandler(enabled = !showPinDialog && showExitConfirmation) {
        // Back pressed twice - exit the app
        onExitApp()
    }

    AdaptiveBackdrop(modifier = Modifier.fillMaxSize()) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                TvText(
                    text = "Who's Watching?",
                    style = TvMaterialTheme.typography.displayMedium,
                    color = Color.White,
                    fontWeight = FontWeight.Bold
                )

                Spacer(modifier = Modifier.height(60.dp))

                Row(
                    horizontalArrangement = Arrangement.spacedBy(80.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Each tile gets a click lambda remembered per profile and callback, so
                    // recomposition does not hand the card a new lambda. Its writes go through the
                    // state delegates, so they still reach the live state.
                    profiles.forEach { profile ->
                        val stableOnClick = remember(profile, onProfileSelected) {
                            {
                                // With the fixed list, tapping "me" opens the dialog, while
                                // tapping "kids" calls onProfileSelected("kids") at once.
                                if (profile.requiresPin) {
                                    // Show PIN dialog for profiles that require it
                                    selectedProfile = profile
                                    showPinDialog = true
                                } else {
                                    // Instant navigation for profiles without PIN
                                    onProfileSelected(profile.id)
                                }
                            }
                        }
                        
                        ProfileCard(
                            profile = profile,
                            onClick = stableOnClick
                        )
                    }
                }
            }
        }

        // PIN Entry Dialog
        if (showPinDialog && selectedProfile != null) {
            // Remembered inside this conditional branch, so the flag is discarded when the dialog
            // leaves composition and starts as false each time it reopens.
            var pinError by remember { mutableStateOf(false) }
            
            // The enclosing condition has just checked that selectedProfile is non-null. Copying
            // it into a val means the lambdas below keep that exact profile.
            val currentSelectedProfile = selectedProfile!!
            // Verification runs in the screen's coroutine scope, so leaving the screen cancels it.
            // Because the profile is part of the key, a different selection rebuilds the lambda.
            val stableOnPinEntered: (String) -> Unit = remember(coroutineScope, profilePrefs, onProfileSelected, currentSelectedProfile) {
                { pin: String ->
                    coroutineScope.launch {
                        verifyProfilePin(
                            profilePrefs = profilePrefs,
                            pin = pin,
                            onProfileSelected = onProfileSelected,
                            selectedProfile = currentSelectedProfile,
                            setShowPinDialog = { showPinDialog = it },
                            setPinError = { pinError = it }
                        )
                    }
                }
            }
            
            // This lambda needs no keys because it only writes state through delegates. Resetting
            // all three values means the next tap starts with a fresh dialog.
            val stableOnPinDismissed = remember {
                {
                    showPinDialog = false
                    selectedProfile = null
                    pinError = false
                }
            }
            
            // hasError is passed down as a plain value. The dialog never writes it and only reacts
            // to its changes.
            PinEntryDialog(
                hasError = pinError,
                onPinEntered = stableOnPinEntered,
                onDismiss = stableOnPinDismissed
            )
        }

        // Exit confirmation toast
        if (showExitConfirmation) {
            // A full-width band pinned to the bottom that shows the exit hint for as long as
            // showExitConfirmation is true.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.BottomCenter
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(LorneRelColors.MidnightPlum.copy(alpha = 0.95f))
                        .padding(horizontal = 0.dp, vertical = 24.dp),
                    contentAlignment = Alignment.Center
                ) {
                    TvText(
                        text = "Press Back again to exit app",
                        style = TvMaterialTheme.typography.headlineSmall,
                        color = Color.White
                    )
                }
            }
        }
    }
}

/**
 * A circular focusable tile. TvCard's own border is given zero width and no colour, and a
 * focus-dependent border is drawn on the inner box instead.
 */
@Composable
private fun ProfileCard(
    profile: Profile,
    onClick: () -> Unit
) {
    // Updated from the card's onFocusChanged, this value switches the ring style and the label's
    // colour and weight.
    var isFocused by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .width(200.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        TvCard(
            onClick = onClick,
            modifier = Modifier
                .size(180.dp)
                .onFocusChanged { isFocused = it.isFocused },
            shape = CircleShape,
            colors = TvCardDefaults.cardColors(
                containerColor = Color.Transparent
            ),
            border = BorderStroke(0.dp, Color.Transparent)
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .then(
                        if (isFocused) {
                            Modifier.border(
                                width = 4.dp,
                                color = Color.White,
                                shape = CircleShape
                            )
                        } else {
                            Modifier.border(
                                width = 2.dp,
                                color = LorneRelColors.VioletIndigo.copy(alpha = 0.5f),
                                shape = CircleShape
                            )
                        }
                    )
                    .clip(CircleShape)
                    .background(
                        brush = Brush.radialGradient(
                            colors = listOf(
                                LorneRelColors.VioletIndigo.copy(alpha = 0.6f),
                                LorneRelColors.DeepIndigo.copy(alpha = 0.8f)
                            )
                        )
                    ),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    Icon(
                        imageVector = profile.icon,
                        contentDescription = profile.name,
                        modifier = Modifier.size(80.dp),
                        tint = Color.White
                    )
                    // The lock badge under the avatar appears only on tiles that require the PIN.
                    if (profile.requiresPin) {
                        Spacer(modifier = Modifier.height(8.dp))
                        Icon(
                            imageVector = Icons.Default.Lock,
                            contentDescription = "PIN Protected",
                            modifier = Modifier.size(24.dp),
                            tint = LorneRelColors.SeatOrange
                        )
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(20.dp))

        // The name sits below the circle, in full white and bold when focused and in 70% white
        // otherwise.
        TvText(
            text = profile.name,
            style = TvMaterialTheme.typography.titleLarge,
            color = if (isFocused) Color.White else Color.White.copy(alpha = 0.7f),
            fontWeight = if (isFocused) FontWeight.Bold else FontWeight.Normal,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Keeps the typed digits locally. The parent sees them only through onPinEntered, and closing is
 * requested only through onDismiss.
 */
@Composable
private fun PinEntryDialog(
    hasError: Boolean,
    onPinEntered: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Holds zero to four digit characters, and every append path checks that the length is below 4
    // first.
    var pin by remember { mutableStateOf("") }
    val firstButtonFocusRequester = remember { FocusRequester() }

    // Handle back button - cancel PIN entry and return to profile selection
    BackHandler(enabled = true) {
        onDismiss()
    }

    // Clears the digits when hasError changes to true. A first wrong "1234" therefore stays
    // visible only until verification sets the error.
    LaunchedEffect(hasError) {
        if (hasError) {
            pin = ""
        }
    }

    // Request focus on first number button when dialog appears
    LaunchedEffect(Unit) {
        // Runs once when the dialog enters composition, putting D-pad focus on button "1" so
        // keypad navigation starts inside the dialog.
        firstButtonFocusRequester.requestFocus()
    }

    // Runs on every change to pin. Typing the fourth digit submits automatically without pressing
    // the checkmark.
    LaunchedEffect(pin) {
        if (pin.length == 4) {
            onPinEntered(pin)
            // With an error already shown, a further wrong PIN leaves hasError unchanged, so the
            // effect above would not clear these digits: they are cleared once submitted.
            if (hasError) pin = ""
        }
    }

    // Dims the whole screen behind the dialog panel.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.85f))
            .clickable(enabled = false) { },
        contentAlignment = Alignment.Center
    ) {
        // focusGroup groups the keypad buttons for D-pad focus traversal within the panel.
        Column(
            modifier = Modifier
                .width(360.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(LorneRelColors.MidnightPlum.copy(alpha = 0.95f), LorneRelColors.DeepIndigo.copy(alpha = 0.95f))
                    )
                )
                .border(2.dp, LorneRelColors.VioletIndigo.copy(alpha = 0.5f), RoundedCornerShape(20.dp))
                .padding(28.dp)
                .focusGroup(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Icon(
                imageVector = Icons.Default.Lock,
                contentDescription = "PIN",
                modifier = Modifier.size(36.dp),
                tint = LorneRelColors.SeatOrange
            )

            Spacer(modifier = Modifier.height(12.dp))

            TvText(
                text = "Enter PIN",
                style = TvMaterialTheme.typography.headlineSmall,
                color = Color.White,
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.height(20.dp))

            // PIN Indicators
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // One dot per PIN position, filled for each digit typed. For example, pin "12"
                // fills dots 0 and 1 and leaves dots 2 and 3 faint.
                repeat(4) { index ->
                    Box(
                        modifier = Modifier
                            .size(16.dp)
                            .clip(CircleShape)
                            .background(
                                if (index < pin.length) Color.White
                                else Color.White.copy(alpha = 0.3f)
                            )
                    )
                }
            }

            Spacer(modifier = Modifier.height(24.dp))

            // Number pad
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The 3×3 grid maps to 1–9 using row * 3 + col + 1. For example, row 0, col 0
                // gives 1, row 1, col 2 gives 6, and row 2, col 2 gives 9.
                repeat(3) { row ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        repeat(3) { col ->
                            val number = row * 3 + col + 1
                            // Only button "1" is attached to firstButtonFocusRequester, which the
                            // startup effect focuses.
                            NumericButton(
                                text = number.toString(),
                                onClick = {
                                    if (pin.length < 4) {
                                        pin += number.toString()
                                    }
                                },
                                modifier = if (number == 1) Modifier.focusRequester(firstButtonFocusRequester) else Modifier
                            )
                        }
                    }
                }

                // Bottom row with backspace, 0, and checkmark
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Backspace (left)
                    NumericButton(
                        text = "←",
                        onClick = {
                            if (pin.isNotEmpty()) {
                                // On an empty PIN the backspace acts as cancel and calls the same
                                // onDismiss as the back button.
                                pin = pin.dropLast(1)
                            } else {
                                // If PIN is empty, back button cancels PIN entry
                                onDismiss()
                            }
                        }
                    )

                    // 0 (center)
                    NumericButton(
                        text = "0",
                        onClick = {
                            if (pin.length < 4) {
                                // Zero sits below the grid and follows the same four-digit cap as
                                // the other digits.
                                pin += "0"
                            }
                        }
                    )

                    // Checkmark (right)
                    NumericButton(
                        text = "✓",
                        onClick = { if (pin.length == 4) onPinEntered(pin) }
                    )
                }
            }

            // The message stays while hasError is true, even after the digits are cleared and new
            // ones typed. It disappears only when the dialog closes.
            if (hasError) {
                Spacer(modifier = Modifier.height(12.dp))
                TvText(
                    text = "Incorrect PIN. Please try again.",
                    style = TvMaterialTheme.typography.bodySmall,
                    color = LorneRelColors.SeatOrange,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * A square keypad key whose background colour and border follow its own focus state. An optional
 * modifier lets the caller attach a focus requester.
 */
@Composable
private fun NumericButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Set from onFocusChanged. Because that modifier sits before focusable() in the chain, it
    // reports the focus of this button's focus target.
    var isFocused by remember { mutableStateOf(false) }

    TvCard(
        onClick = onClick,
        modifier = modifier
            .size(72.dp)
            .onFocusChanged { isFocused = it.isFocused }
            .focusable(),
        shape = RoundedCornerShape(12.dp),
        colors = TvCardDefaults.cardColors(
            containerColor = if (isFocused)
                LorneRelColors.VioletIndigo.copy(alpha = 0.6f)
            else
                LorneRelColors.MidnightPlum.copy(alpha = 0.5f)
        ),
        border = BorderStroke(0.dp, Color.Transparent)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .then(
                    if (isFocused) {
                        Modifier.border(
                            width = 2.dp,
                            color = Color.White,
                            shape = RoundedCornerShape(12.dp)
                        )
                    } else {
                        Modifier.border(
                            width = 1.dp,
                            color = Color.White.copy(alpha = 0.3f),
                            shape = RoundedCornerShape(12.dp)
                        )
                    }
                ),
            contentAlignment = Alignment.Center
        ) {
            TvText(
                text = text,
                style = TvMaterialTheme.typography.headlineSmall,
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/** A profile tile; [requiresPin] puts the parental PIN gate in front of it. */
private data class Profile(
    val id: String,
    val name: String,
    val icon: ImageVector,
    val requiresPin: Boolean,
)

/**
 * Checks [pin] against the parental PIN set in Settings. A match closes the dialog and selects
 * [selectedProfile]; a wrong PIN keeps the dialog open and shows its error.
 */
private suspend fun verifyProfilePin(
    profilePrefs: ProfilePrefs,
    pin: String,
    onProfileSelected: (String) -> Unit,
    selectedProfile: Profile,
    setShowPinDialog: (Boolean) -> Unit,
    setPinError: (Boolean) -> Unit,
) {
    /**
     * Checks the PIN through ProfilePrefs.verifyPin, while the caller's coroutine keeps the UI
     * responsive.
     */
    if (profilePrefs.verifyPin(pin)) {
        setPinError(false)
        // Hiding the dialog removes it from composition, which also discards its pinError and
        // typed digits before navigation is reported.
        setShowPinDialog(false)
        // The id reported is the profile captured when the dialog's callback was built, not
        // whichever profile is read later.
        onProfileSelected(selectedProfile.id)
    } else {
        // Setting true while the flag is already true changes nothing, which is why the dialog
        // clears repeated wrong entries itself after submitting them.
        setPinError(true)
    }
}
