/*
 * Lets the viewer pick the Adults or Kids profile on a TV screen, records the choice in the
 * profile store and then navigates to home. Choosing Adults first asks the profile prefs whether a
 * PIN exists. If one does, a four-digit number-pad dialog collects the digits and validatePin
 * compares them with the stored PIN before running the same select-and-navigate callback.
 * DPAD_CENTER and ENTER on each card are routed through performClick, so remote presses and clicks
 * share one path. The back-press callback and a main-thread Handler share the backPressedOnce
 * flag, and onDestroyView cancels the pending reset before dropping the binding.
 */
package com.lornerel.tv.ui.profile

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.card.MaterialCardView
import com.lornerel.tv.MainActivity
import com.lornerel.tv.R
import com.lornerel.tv.databinding.DialogPinEntryBinding
import com.lornerel.tv.databinding.FragmentProfileSelectionBinding
import com.lornerel.tv.profile.ViewerProfile
import com.lornerel.tv.ui.theme.ThemeColors
import com.lornerel.tv.util.gone
import com.lornerel.tv.util.visible
import kotlinx.coroutines.launch

/**
 * Full-screen profile picker with an Adults tile (D-pad default focus) and a Kids tile.
 *
 * Adults is PIN gated when a PIN is set; Kids goes straight to home.
 */
class ProfileSelectionFragment : Fragment() {

    /**
     * Holds the view binding only between onCreateView and onDestroyView, where it is set back to
     * null.
     */
    private var _binding: FragmentProfileSelectionBinding? = null
    /**
     * Throws if read while _binding is null, so callers must run only while the view exists.
     */
    private val binding get() = _binding!!

    // Back-press-to-exit: first press shows the exit hint, second exits
    private var backPressedOnce = false
    private val exitHandler = Handler(Looper.getMainLooper())
    /**
     * Clears the armed state and hides the hint, which is why onDestroyView removes this runnable
     * before the binding is nulled.
     */
    private val resetBackPressedRunnable = Runnable {
        backPressedOnce = false
        binding.exitHint.gone()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentProfileSelectionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val container = (requireActivity() as MainActivity).appContainer
        val store = container.profileStore

        // Double-back to exit: first press toggles the hint + arms a 3-second reset window
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                // For example, a press at 0s shows the hint and a press at 2s finishes the
                // activity. A press at 4s comes after the reset, so it only shows the hint again.
                override fun handleOnBackPressed() {
                    if (backPressedOnce) {
                        // Second press within 3s → exit
                        requireActivity().finish()
                    } else {
                        backPressedOnce = true
                        binding.exitHint.visible()
                        // Removing any queued reset before posting keeps at most one pending, so
                        // the 3-second window always counts from the latest press.
                        exitHandler.removeCallbacks(resetBackPressedRunnable)
                        exitHandler.postDelayed(resetBackPressedRunnable, 3000)
                    }
                }
            }
        )

        // Show/hide the Adults tile's lock icon based on whether a PIN is set
        viewLifecycleOwner.lifecycleScope.launch {
            // Runs in a coroutine because hasMePin is called there, so the lock icon keeps its
            // layout default until the result arrives.
            val hasPin = container.profilePrefs.hasMePin()
            binding.adultsLockIcon.visibility = if (hasPin) View.VISIBLE else View.GONE
        }

        // Adults tile: PIN gated when a PIN is set; otherwise go straight in
        binding.adultsCard.setOnClickListener {
            viewLifecycleOwner.lifecycleScope.launch {
                // The PIN state is read again on every click instead of trusting the lock icon, so
                // a PIN that exists at click time still gates entry.
                val gateEnabled = container.profilePrefs.hasMePin()
                if (gateEnabled) {
                    showPinDialog {
                        store.selectProfile(ViewerProfile.Adults)
                        navigateToHome()
                    }
                } else {
                    store.selectProfile(ViewerProfile.Adults)
                    navigateToHome()
                }
            }
        }
        // D-pad CENTER / ENTER key support for remote controls
        binding.adultsCard.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN &&
                (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                // Turns the key press into the click listener's action. Returning true consumes
                // only ACTION_DOWN, while other actions and keys fall through as false.
                binding.adultsCard.performClick()
                true
            } else false
        }

        // Kids tile: no PIN gate
        binding.kidsCard.setOnClickListener {
            // Selects and navigates synchronously, with no PIN or coroutine involved.
            store.selectProfile(ViewerProfile.Kids)
            navigateToHome()
        }
        binding.kidsCard.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN &&
                (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                binding.kidsCard.performClick()
                true
            } else false
        }

        setupFocusListeners()
        // Gives Adults the initial D-pad focus, which also triggers its focused stroke through the
        // listener set just above.
        binding.adultsCard.requestFocus()
    }

    private fun setupFocusListeners() {
        // One listener serves both cards: a focused card gets the thicker stroke and white colour,
        // an unfocused card gets the base width and gray_700, and views that are not a
        // MaterialCardView are ignored.
        val focusListener = View.OnFocusChangeListener { v, hasFocus ->
            val card = v as? MaterialCardView ?: return@OnFocusChangeListener
            card.strokeWidth = if (hasFocus) {
                resources.getDimensionPixelSize(R.dimen.card_stroke_focused)
            } else {
                resources.getDimensionPixelSize(R.dimen.card_stroke_width)
            }
            card.strokeColor = if (hasFocus) {
                ThemeColors.get(requireContext(), R.color.white)
            } else {
                ThemeColors.get(requireContext(), R.color.gray_700)
            }
        }
        binding.adultsCard.onFocusChangeListener = focusListener
        binding.kidsCard.onFocusChangeListener = focusListener
    }

    /**
     * Shows a PIN-entry dialog with a number pad.
     * Calls [onSuccess] when the PIN matches the stored one.
     */
    private fun showPinDialog(onSuccess: () -> Unit) {
        val container = (requireActivity() as MainActivity).appContainer
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val dialogBinding = DialogPinEntryBinding.inflate(layoutInflater)
        dialog.setContentView(dialogBinding.root)

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // Mutable state local to this dialog, captured by the helper functions and the key
        // listener, so each new dialog starts empty.
        var enteredPin = ""
        val pinDots = listOf(
            dialogBinding.pinDot1, dialogBinding.pinDot2,
            dialogBinding.pinDot3, dialogBinding.pinDot4
        )

        // Fills one dot per entered digit, so with "12" entered dots 1 and 2 are filled and dots 3
        // and 4 are empty.
        fun updatePinDots() {
            pinDots.forEachIndexed { i, view ->
                view.setBackgroundResource(
                    if (i < enteredPin.length) R.drawable.pin_dot_filled else R.drawable.pin_dot_empty
                )
            }
        }

        fun removeDigit() {
            if (enteredPin.isNotEmpty()) {
                enteredPin = enteredPin.dropLast(1)
                updatePinDots()
                dialogBinding.pinErrorText.gone()
            }
        }

        // Caps the PIN at four digits and ignores extra input. Reaching the fourth digit validates
        // at once, and the error callback clears the digits for a new try.
        fun addDigit(digit: String) {
            if (enteredPin.length < 4) {
                enteredPin += digit
                updatePinDots()
                dialogBinding.pinErrorText.gone()
                if (enteredPin.length == 4) {
                    validatePin(enteredPin, dialog, onSuccess, dialogBinding) {
                        enteredPin = ""; updatePinDots()
                    }
                }
            }
        }

        // ── D-pad number pad buttons ──────────────────────────
        dialogBinding.btn0.setOnClickListener { addDigit("0") }
        dialogBinding.btn1.setOnClickListener { addDigit("1") }
        dialogBinding.btn2.setOnClickListener { addDigit("2") }
        dialogBinding.btn3.setOnClickListener { addDigit("3") }
        dialogBinding.btn4.setOnClickListener { addDigit("4") }
        dialogBinding.btn5.setOnClickListener { addDigit("5") }
        dialogBinding.btn6.setOnClickListener { addDigit("6") }
        dialogBinding.btn7.setOnClickListener { addDigit("7") }
        dialogBinding.btn8.setOnClickListener { addDigit("8") }
        dialogBinding.btn9.setOnClickListener { addDigit("9") }

        dialogBinding.btnBackspace.setOnClickListener { removeDigit() }

        // Validates only a complete four-digit PIN, the same call addDigit already makes
        // automatically on the fourth digit.
        dialogBinding.btnSubmit.setOnClickListener {
            if (enteredPin.length == 4) {
                validatePin(enteredPin, dialog, onSuccess, dialogBinding) {
                    enteredPin = ""; updatePinDots()
                }
            }
        }

        // ── D-pad / TV remote key support ────────────────────
        // Digit keys map directly; BACK / DEL removes the last digit.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
            // Number keys on a remote or keyboard feed the same addDigit path as the on-screen
            // buttons.
            when (keyCode) {
                KeyEvent.KEYCODE_0 -> { addDigit("0"); true }
                KeyEvent.KEYCODE_1 -> { addDigit("1"); true }
                KeyEvent.KEYCODE_2 -> { addDigit("2"); true }
                KeyEvent.KEYCODE_3 -> { addDigit("3"); true }
                KeyEvent.KEYCODE_4 -> { addDigit("4"); true }
                KeyEvent.KEYCODE_5 -> { addDigit("5"); true }
                KeyEvent.KEYCODE_6 -> { addDigit("6"); true }
                KeyEvent.KEYCODE_7 -> { addDigit("7"); true }
                KeyEvent.KEYCODE_8 -> { addDigit("8"); true }
                KeyEvent.KEYCODE_9 -> { addDigit("9"); true }
                KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DEL -> {
                    // When the PIN is empty, BACK returns false, so the dialog's own default back
                    // handling runs instead of a deletion.
                    if (enteredPin.isNotEmpty()) { removeDigit(); true } else false
                }
                else -> false
            }
        }

        // Focus the centre button of the number pad so the remote navigates immediately.
        dialogBinding.btn5.requestFocus()

        dialog.show()
    }

    private fun validatePin(
        enteredPin: String,
        dialog: Dialog,
        onSuccess: () -> Unit,
        dialogBinding: DialogPinEntryBinding,
        onError: () -> Unit
    ) {
        val container = (requireActivity() as MainActivity).appContainer
        // Runs on the fragment view's lifecycle scope, so the check is cancelled if the view is
        // destroyed before the stored PIN is read.
        viewLifecycleOwner.lifecycleScope.launch {
            val correctPin = container.profilePrefs.getMePinOnce()
            // A missing stored PIN (null) never matches, so that case always takes the error
            // branch.
            if (correctPin != null && enteredPin == correctPin) {
                // Dismisses the dialog before onSuccess, so the dialog closes first and then the
                // profile is selected and navigation runs.
                dialog.dismiss()
                onSuccess()
            } else {
                // Shows the error and then calls onError, which empties enteredPin and clears the
                // dots. The error stays visible until the next digit or deletion hides it.
                dialogBinding.pinErrorText.visible()
                onError()
            }
        }
    }

    private fun navigateToHome() {
        // Navigates by the action id, which must exist from this destination in the navigation
        // graph.
        findNavController().navigate(R.id.action_profile_to_home)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The reset runnable is cancelled before _binding is nulled, because it reads binding and
        // would throw if it ran afterwards.
        exitHandler.removeCallbacks(resetBackPressedRunnable)
        _binding = null
    }
}
