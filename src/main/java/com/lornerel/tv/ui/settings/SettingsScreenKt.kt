package com.lornerel.tv.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lornerel.data.ProfilePrefs
import com.lornerel.tv.ui.components.TvCard
import com.lornerel.tv.ui.components.TvCardDefaults
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvText
import com.lornerel.tv.ui.theme.LorneRelColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Accessors for the PIN change dialog's state.
private fun pinStep(step: MutableState<Int>): Int = step.value

private fun setPinStep(step: MutableState<Int>, value: Int) {
    step.value = value
}

private fun getCurrentPinInput(state: MutableState<String>): String = state.value

private fun setCurrentPinInput(state: MutableState<String>, value: String) {
    state.value = value
}

private fun getNewPinInput(state: MutableState<String>): String = state.value

private fun setNewPinInput(state: MutableState<String>, value: String) {
    state.value = value
}

private fun getConfirmPinInput(state: MutableState<String>): String = state.value

private fun setConfirmPinInput(state: MutableState<String>, value: String) {
    state.value = value
}

private fun getErrorMessage(state: MutableState<String?>): String? = state.value

private fun setErrorMessage(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun handlePinComplete(
    scope: CoroutineScope,
    pinStep: MutableState<Int>,
    profilePrefs: ProfilePrefs,
    currentPinInput: MutableState<String>,
    errorMessage: MutableState<String?>,
    newPinInput: MutableState<String>,
    confirmPinInput: MutableState<String>,
    onPinChanged: () -> Unit,
    input: String
) {
    // Step 1 checks the current PIN, step 2 takes the new PIN and step 3 confirms it. Any other
    // step value does nothing.
    when (pinStep(pinStep)) {
        1 -> {
            // The step changes only after verifyPin returns, so digits typed meanwhile still go to
            // the current-PIN input. That input is cleared on both success and failure.
            scope.launch {
                val isValid = profilePrefs.verifyPin(input)
                if (isValid) {
                    setPinStep(pinStep, 2) // Move to enter new PIN
                    setCurrentPinInput(currentPinInput, "")
                    setErrorMessage(errorMessage, null)
                } else {
                    setErrorMessage(errorMessage, "Current PIN is incorrect. Try again.")
                    setCurrentPinInput(currentPinInput, "")
                }
            }
        }
        2 -> {
            setNewPinInput(newPinInput, input)
            setPinStep(pinStep, 3) // Move to confirm new PIN
            setErrorMessage(errorMessage, null)
        }
        3 -> {
            setConfirmPinInput(confirmPinInput, input)
            // The comparison runs right away on the value just stored. Only the save waits for the
            // coroutine.
            if (getNewPinInput(newPinInput) == getConfirmPinInput(confirmPinInput)) {
                // PINs match, save new PIN
                scope.launch {
                    profilePrefs.setParentalPin(getNewPinInput(newPinInput))
                    onPinChanged()
                }
            } else {
                // On a mismatch both new and confirm inputs are cleared, so the user re-enters the
                // new PIN from the start, not just the confirmation.
                setErrorMessage(errorMessage, "PINs do not match. Try again.")
                setNewPinInput(newPinInput, "")
                setConfirmPinInput(confirmPinInput, "")
                setPinStep(pinStep, 2) // Back to enter new PIN
            }
        }
    }
}

private fun onPinDigitPressed(
    currentInput: String,
    digit: Int,
    pinStep: MutableState<Int>,
    currentPinInput: MutableState<String>,
    newPinInput: MutableState<String>,
    confirmPinInput: MutableState<String>
) {
    // The limit is checked on the currentInput argument, not the step's state. Callers must pass
    // the active step's input, or the 4-digit cap applies to the wrong value.
    if (currentInput.length >= 4) return // Already 4 digits
    
    when (pinStep(pinStep)) {
        // The digit is appended as its decimal text.
        1 -> setCurrentPinInput(currentPinInput, getCurrentPinInput(currentPinInput) + digit.toString())
        2 -> setNewPinInput(newPinInput, getNewPinInput(newPinInput) + digit.toString())
        3 -> setConfirmPinInput(confirmPinInput, getConfirmPinInput(confirmPinInput) + digit.toString())
    }
}

private fun onPinBackspacePressed(
    currentInput: String,
    onDismiss: () -> Unit,
    pinStep: MutableState<Int>,
    currentPinInput: MutableState<String>,
    newPinInput: MutableState<String>,
    confirmPinInput: MutableState<String>
) {
    // Backspace on an empty input closes the dialog rather than going back a step.
    if (currentInput.isEmpty()) {
        onDismiss()
        return
    }
    
    when (pinStep(pinStep)) {
        1 -> setCurrentPinInput(currentPinInput, getCurrentPinInput(currentPinInput).dropLast(1))
        2 -> setNewPinInput(newPinInput, getNewPinInput(newPinInput).dropLast(1))
        3 -> setConfirmPinInput(confirmPinInput, getConfirmPinInput(confirmPinInput).dropLast(1))
    }
}

private fun onPinZeroPressed(
    currentInput: String,
    pinStep: MutableState<Int>,
    currentPinInput: MutableState<String>,
    newPinInput: MutableState<String>,
    confirmPinInput: MutableState<String>
) {
    // Same 4-digit cap as onPinDigitPressed, so a zero cannot make a fifth digit.
    if (currentInput.length >= 4) return // Already 4 digits
    
    when (pinStep(pinStep)) {
        1 -> setCurrentPinInput(currentPinInput, getCurrentPinInput(currentPinInput) + "0")
        2 -> setNewPinInput(newPinInput, getNewPinInput(newPinInput) + "0")
        3 -> setConfirmPinInput(confirmPinInput, getConfirmPinInput(confirmPinInput) + "0")
    }
}

@Composable
private fun PinNumericButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Focus state drives both the fill colour and the border, since a TV remote has no hover.
    var isFocused by remember { mutableStateOf(false) }
    
    TvCard(
        onClick = onClick,
        modifier = modifier
            .size(72.dp)
            .onFocusChanged { isFocused = it.isFocused }
            .focusable(),
        colors = TvCardDefaults.cardColors(
            containerColor = if (isFocused) LorneRelColors.VioletIndigo.copy(alpha = 0.6f) 
            else LorneRelColors.MidnightPlum.copy(alpha = 0.5f)
        ),
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(0.dp, Color.Transparent),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .border(
                    width = if (isFocused) 2.dp else 1.dp,
                    color = if (isFocused) Color.White else Color.White.copy(alpha = 0.3f),
                    shape = RoundedCornerShape(12.dp)
                ),
            contentAlignment = Alignment.Center
        ) {
            TvText(
                text = text,
                style = TvMaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                color = Color.White
            )
        }
    }
}
