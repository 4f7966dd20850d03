package com.lornerel.tv.ui.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lornerel.data.ProfilePrefs
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvText
import com.lornerel.tv.ui.theme.LorneRelColors
import kotlinx.coroutines.launch

// ─── PIN Change Dialog — 3-step flow: current → new → confirm ─────────────────

/**
 * PIN change dialog with 3 steps:
 * 1. Verify current PIN
 * 2. Enter new PIN
 * 3. Confirm new PIN (must match)
 */
@Composable
fun PinChangeDialog(
    onDismiss: () -> Unit,
    onPinChanged: () -> Unit
) {
    val context = LocalContext.current
    // Kept across recompositions so the dialog uses a single ProfilePrefs instance.
    val prefs = remember { ProfilePrefs(context) }
    // Coroutines started here belong to the dialog's composition and are cancelled when the dialog
    // leaves it.
    val scope = rememberCoroutineScope()

    // Dialog state; step is 1 (current), 2 (new) or 3 (confirm)
    var step by remember { mutableStateOf(1) }
    var currentPinInput by remember { mutableStateOf("") }
    var newPinInput by remember { mutableStateOf("") }
    var confirmPinInput by remember { mutableStateOf("") }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    val firstButtonFocusRequester = remember { FocusRequester() }

    // Back press dismisses the dialog
    BackHandler(enabled = true) {
        // Back closes the dialog from any step and discards whatever has been entered.
        onDismiss()
    }

    // Auto-focus first digit-pad button on dialog open
    LaunchedEffect(Unit) {
        firstButtonFocusRequester.requestFocus()
    }

    // Clear error on step change
    LaunchedEffect(step) {
        // Runs when the step value changes, not on each recomposition, so an error raised within
        // the same step stays visible.
        errorMessage = null
    }

    // Every key handler reads this value and writes back through the setter for the same step.
    // Steps outside 1–3 show an empty entry.
    val currentInput = when (step) {
        1 -> currentPinInput
        2 -> newPinInput
        3 -> confirmPinInput
        else -> ""
    }

    // Handles a completed entry according to the current step
    val handlePinComplete = { pin: String ->
        when (step) {
            1 -> {
                // verifyPin runs in a coroutine, so the step only advances once the check returns.
                // A failed check keeps step 1 and empties the entry for another try.
                scope.launch {
                    val valid = prefs.verifyPin(pin)
                    if (valid) {
                        step = 2
                        currentPinInput = ""
                    } else {
                        errorMessage = "Incorrect PIN"
                        currentPinInput = ""
                    }
                }
            }
            2 -> {
                // newPinInput is kept on purpose, because step 3 compares the confirmation against
                // it.
                step = 3
            }
            3 -> {
                // The confirmation is compared with the stored new entry. The current PIN from
                // step 1 plays no part here.
                if (pin == newPinInput) {
                    scope.launch {
                        // onPinChanged runs only after savePin has finished in the same coroutine,
                        // so the caller sees the PIN already stored.
                        prefs.savePin(pin)
                        errorMessage = null
                        onPinChanged()
                    }
                } else {
                    errorMessage = "PINs do not match"
                    // Both new and confirm buffers are emptied so that returning to step 2 starts
                    // from a blank entry.
                    newPinInput = ""
                    confirmPinInput = ""
                    step = 2
                }
            }
        }
    }

    // Auto-submit once four digits are entered
    LaunchedEffect(currentInput) {
        // Runs each time the shown entry changes, including the switch to another step's buffer.
        // Only an entry of exactly four characters is submitted, so five or six never trigger it.
        if (currentInput.length == 4) {
            handlePinComplete(currentInput)
        }
    }

    // Full-screen overlay backdrop; the empty click handler absorbs clicks
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.85f))
            .clickable { },
        contentAlignment = Alignment.Center
    ) {
        // Dialog container
        Column(
            modifier = Modifier
                .width(360.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(
                    Brush.verticalGradient(
                        listOf(
                            LorneRelColors.MidnightPlum.copy(alpha = 0.95f),
                            LorneRelColors.DeepIndigo.copy(alpha = 0.95f)
                        )
                    )
                )
                .border(
                    width = 2.dp,
                    color = LorneRelColors.VioletIndigo.copy(alpha = 0.5f),
                    shape = RoundedCornerShape(20.dp)
                )
                .padding(28.dp)
                .focusGroup(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Title based on step
            TvText(
                text = when (step) {
                    1 -> "Enter Current PIN"
                    2 -> "Enter New PIN"
                    3 -> "Confirm New PIN"
                    else -> ""
                },
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = TvMaterialTheme.typography.headlineSmall
            )

            Spacer(Modifier.height(20.dp))

            // PIN indicator dots
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Dots show up to four filled positions. An entry of five or six characters shows
                // all four as filled.
                repeat(4) { index ->
                    Box(
                        modifier = Modifier
                            .size(16.dp)
                            .clip(CircleShape)
                            .background(
                                if (index < currentInput.length) {
                                    Color.White
                                } else {
                                    Color.White.copy(alpha = 0.3f)
                                }
                            )
                    )
                }
            }

            Spacer(Modifier.height(24.dp))

            // Number pad — 3x3 grid + bottom row (backspace, 0, done)
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Rows 1-3 (digits 1-9)
                repeat(3) { row ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        repeat(3) { col ->
                            val digit = row * 3 + col + 1

                            PinNumericButton(
                                text = "$digit",
                                onClick = {
                                    // Auto-submit happens in the LaunchedEffect above
                                    digitPressed(currentInput, digit, step,
                                        { currentPinInput = it },
                                        { newPinInput = it },
                                        { confirmPinInput = it })
                                },
                                modifier = if (digit == 1) {
                                    // Only the "1" button carries the requester that the opening
                                    // LaunchedEffect focuses. That effect runs after the first
                                    // composition, when this modifier is already attached.
                                    Modifier.focusRequester(firstButtonFocusRequester)
                                } else {
                                    Modifier
                                }
                            )
                        }
                    }
                }

                // Bottom row: backspace, 0, done
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Backspace
                    PinNumericButton(
                        text = "←",
                        onClick = {
                            backspacePressed(currentInput, step, onDismiss,
                                { currentPinInput = it },
                                { newPinInput = it },
                                { confirmPinInput = it })
                        }
                    )

                    // 0
                    PinNumericButton(
                        text = "0",
                        onClick = {
                            zeroPressed(currentInput, step,
                                { currentPinInput = it },
                                { newPinInput = it },
                                { confirmPinInput = it })
                        }
                    )

                    // Done/Confirm button
                    PinNumericButton(
                        text = "✓",
                        onClick = {
                            // Submit only a complete four-digit entry
                            if (currentInput.length == 4) {
                                handlePinComplete(currentInput)
                            }
                        }
                    )
                }
            }

            // Error message
            errorMessage?.let { msg ->
                Spacer(Modifier.height(12.dp))
                TvText(
                    text = msg,
                    color = LorneRelColors.SeatOrange,
                    fontWeight = FontWeight.Bold,
                    style = TvMaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

private fun digitPressed(
    currentInput: String,
    digit: Int,
    step: Int,
    updateCurrent: (String) -> Unit,
    updateNew: (String) -> Unit,
    updateConfirm: (String) -> Unit
) {
    // An entry holds at most six characters. Since submitting needs exactly four, a fifth or sixth
    // digit must be deleted with backspace before ✓ does anything.
    if (currentInput.length >= 6) return
    val newInput = if (currentInput.length < 6) currentInput + digit.toString() else currentInput
    when (step) {
        1 -> updateCurrent(newInput)
        2 -> updateNew(newInput)
        3 -> updateConfirm(newInput)
    }
}

private fun backspacePressed(
    currentInput: String,
    step: Int,
    onDismiss: () -> Unit,
    updateCurrent: (String) -> Unit,
    updateNew: (String) -> Unit,
    updateConfirm: (String) -> Unit
) {
    // Removes only the last character of the active step's buffer. The other buffers are
    // untouched.
    if (currentInput.isNotEmpty()) {
        val newInput = currentInput.dropLast(1)
        when (step) {
            1 -> updateCurrent(newInput)
            2 -> updateNew(newInput)
            3 -> updateConfirm(newInput)
        }
    } else {
        // Backspace on an empty entry closes the dialog
        onDismiss()
    }
}

private fun zeroPressed(
    currentInput: String,
    step: Int,
    updateCurrent: (String) -> Unit,
    updateNew: (String) -> Unit,
    updateConfirm: (String) -> Unit
) {
    // Cap matches digitPressed
    if (currentInput.length >= 6) return
    // Past the guard, the length is always below six here.
    val newInput = if (currentInput.length < 6) currentInput + "0" else currentInput
    when (step) {
        1 -> updateCurrent(newInput)
        2 -> updateNew(newInput)
        3 -> updateConfirm(newInput)
    }
}
