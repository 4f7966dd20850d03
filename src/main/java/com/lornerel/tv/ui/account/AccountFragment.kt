/*
 * Shows the account screen: the device ID, activation code, expiry date and active or inactive
 * status, plus PIN management when the Adults profile is selected. onViewCreated runs setupViews,
 * which wires listeners and focus, and then loadAccountInfo, which fills in the values. Each PIN
 * flow chains showPinEntryDialog callbacks, so each step runs only after the previous dialog has
 * produced four digits. Reads and writes of the PIN go through appContainer.profilePrefs inside
 * coroutines on the view lifecycle scope, which is cancelled when the view is destroyed. The view
 * binding is valid only between onCreateView and onDestroyView.
 */
package com.lornerel.tv.ui.account

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.card.MaterialCardView
import com.lornerel.tv.DeviceIdManager
import com.lornerel.tv.MainActivity
import com.lornerel.tv.R
import com.lornerel.tv.databinding.DialogPinEntryBinding
import com.lornerel.tv.databinding.FragmentAccountBinding
import com.lornerel.tv.profile.ViewerProfile
import com.lornerel.tv.ui.theme.GlassDialogBuilder
import com.lornerel.tv.ui.theme.ThemeColors
import com.lornerel.tv.util.gone
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

class AccountFragment : Fragment() {

    /**
     * Backing field for the view binding; it is null before onCreateView and after onDestroyView.
     */
    private var _binding: FragmentAccountBinding? = null
    /**
     * Non-null accessor that throws if used while _binding is null, so it may only be read while
     * the view exists.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passes false for attachToRoot because the fragment manager attaches the returned view
        // itself.
        _binding = FragmentAccountBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
        loadAccountInfo()
    }

    private fun setupViews() {
        // The host activity must be a MainActivity, or this cast throws; every method here gets
        // appContainer the same way.
        val appContainer = (requireActivity() as MainActivity).appContainer
        val profileStore = appContainer.profileStore

        // Back button
        binding.backButton.setOnClickListener {
            findNavController().navigateUp()
        }

        // Switch Profile item
        binding.switchProfileItem.setOnClickListener {
            findNavController().navigate(R.id.action_account_to_profile)
        }

        // Show PIN item only when on Adults profile
        if (profileStore.selectedProfile.value == ViewerProfile.Adults) {
            binding.pinItem.visibility = View.VISIBLE
            binding.pinItem.setOnClickListener { onPinItemClicked() }
            updatePinStatus()
        }

        // Focus handling for clickable items
        val focusListener = View.OnFocusChangeListener { v, hasFocus ->
            (v as? MaterialCardView)?.apply {
                strokeWidth = if (hasFocus) {
                    this@AccountFragment.resources.getDimensionPixelSize(R.dimen.card_stroke_focused)
                } else {
                    this@AccountFragment.resources.getDimensionPixelSize(R.dimen.card_stroke_width)
                }
                setStrokeColor(
                    if (hasFocus)
                        ThemeColors.get(requireContext(), R.color.white)
                    else
                        ThemeColors.get(requireContext(), R.color.gray_700)
                )
            }
        }
        binding.accountCard.onFocusChangeListener = focusListener
        binding.pinItem.onFocusChangeListener = focusListener
        binding.switchProfileItem.onFocusChangeListener = focusListener

        // Gives the remote an initial focus target when the screen opens.
        binding.backButton.requestFocus()
    }

    /**
     * Reads the PIN flag asynchronously and sets the subtitle when the coroutine resumes. The set,
     * change and remove flows call it again after they write.
     */
    private fun updatePinStatus() {
        val appContainer = (requireActivity() as MainActivity).appContainer
        viewLifecycleOwner.lifecycleScope.launch {
            val hasPin = appContainer.profilePrefs.hasMePin()
            binding.pinItemSubtitle.text = getString(if (hasPin) R.string.pin_status_set else R.string.pin_status_not_set)
        }
    }

    /**
     * Chooses a flow from the stored state: an existing PIN opens the change or remove menu, and
     * no PIN starts the set flow.
     */
    private fun onPinItemClicked() {
        val appContainer = (requireActivity() as MainActivity).appContainer
        viewLifecycleOwner.lifecycleScope.launch {
            val hasPin = appContainer.profilePrefs.hasMePin()
            if (hasPin) {
                showPinOptionsDialog()
            } else {
                showSetPinDialog()
            }
        }
    }

    /**
     * Asks for the PIN twice. For example, 1234 then 1234 stores 1234, while 1234 then 1243 only
     * shows the mismatch toast and stores nothing, so the user must start again from the PIN item.
     */
    private fun showSetPinDialog() {
        showPinEntryDialog(getString(R.string.set_pin)) { enteredPin ->
            showPinEntryDialog(getString(R.string.confirm_pin)) { confirmPin ->
                if (enteredPin == confirmPin) {
                    val appContainer = (requireActivity() as MainActivity).appContainer
                    viewLifecycleOwner.lifecycleScope.launch {
                        appContainer.profilePrefs.setMePin(enteredPin)
                        updatePinStatus()
                        Toast.makeText(requireContext(), R.string.pin_set_success, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(requireContext(), R.string.pin_mismatch, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * The when below picks by position in options, so index 0 is change and index 1 is remove;
     * reordering the array means updating the when as well.
     */
    private fun showPinOptionsDialog() {
        val options = arrayOf(
            getString(R.string.change_pin),
            getString(R.string.remove_pin)
        )
        GlassDialogBuilder(requireContext())
            .setTitle(R.string.pin_management)
            .setItems(options) { dialog, which ->
                dialog.dismiss()
                when (which) {
                    0 -> showChangePinFlow()
                    1 -> showRemovePinFlow()
                }
            }
            .setNegativeButton(R.string.cancel)
            .show()
    }

    /**
     * Checks the entered PIN against the stored one before asking for a new PIN and its
     * confirmation. With 1111 stored, entering 2222 ends at the incorrect toast, and entering 1111
     * then 5678 and 5678 saves 5678.
     */
    private fun showChangePinFlow() {
        showPinEntryDialog(getString(R.string.current_pin)) { currentPin ->
            val appContainer = (requireActivity() as MainActivity).appContainer
            viewLifecycleOwner.lifecycleScope.launch {
                val savedPin = appContainer.profilePrefs.getMePinOnce()
                if (currentPin == savedPin) {
                    showPinEntryDialog(getString(R.string.new_pin)) { newPin ->
                        showPinEntryDialog(getString(R.string.confirm_pin)) { confirmPin ->
                            if (newPin == confirmPin) {
                                // A nested launch is needed because this callback runs from a
                                // dialog click, outside the enclosing coroutine.
                                viewLifecycleOwner.lifecycleScope.launch {
                                    appContainer.profilePrefs.setMePin(newPin)
                                    updatePinStatus()
                                    Toast.makeText(requireContext(), R.string.pin_changed, Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                Toast.makeText(requireContext(), R.string.pin_mismatch, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                } else {
                    Toast.makeText(requireContext(), R.string.pin_incorrect, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Checks the current PIN, then asks once more in a confirmation dialog. clearMePin runs only
     * from the positive button, so cancelling leaves the PIN in place.
     */
    private fun showRemovePinFlow() {
        showPinEntryDialog(getString(R.string.current_pin)) { currentPin ->
            val appContainer = (requireActivity() as MainActivity).appContainer
            viewLifecycleOwner.lifecycleScope.launch {
                val savedPin = appContainer.profilePrefs.getMePinOnce()
                if (currentPin == savedPin) {
                    GlassDialogBuilder(requireContext())
                        .setTitle(R.string.remove_pin)
                        .setMessage(R.string.remove_pin_confirm)
                        .setPositiveButton(R.string.remove_pin) { dialog ->
                            dialog.dismiss()
                            viewLifecycleOwner.lifecycleScope.launch {
                                appContainer.profilePrefs.clearMePin()
                                updatePinStatus()
                                Toast.makeText(requireContext(), R.string.pin_removed, Toast.LENGTH_SHORT).show()
                            }
                        }
                        .setNegativeButton(R.string.cancel)
                        .show()
                } else {
                    Toast.makeText(requireContext(), R.string.pin_incorrect, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Builds a new dialog on every call, with its own enteredPin state captured by the local
     * functions below. onPinEntered receives only a string of exactly four digits, after the
     * dialog has been dismissed.
     */
    private fun showPinEntryDialog(title: String, onPinEntered: (String) -> Unit) {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val dialogBinding = DialogPinEntryBinding.inflate(layoutInflater)
        dialog.setContentView(dialogBinding.root)
        // Removes the default window background so that only the layout's own background is drawn.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        dialogBinding.pinDialogTitle.text = title
        var enteredPin = ""
        // There are four dots, and the length limit of 4 in addDigit and submitPin must match this
        // count.
        val pinDots = listOf(
            dialogBinding.pinDot1,
            dialogBinding.pinDot2,
            dialogBinding.pinDot3,
            dialogBinding.pinDot4
        )

        // Fills one dot per entered digit. For example, "12" fills dots 0 and 1 and leaves dots 2
        // and 3 empty.
        fun updatePinDots() {
            for (i in pinDots.indices) {
                pinDots[i].setBackgroundResource(
                    if (i < enteredPin.length) R.drawable.pin_dot_filled
                    else R.drawable.pin_dot_empty
                )
            }
        }

        fun submitPin() {
            if (enteredPin.length == 4) {
                dialog.dismiss()
                onPinEntered(enteredPin)
            }
        }

        // Digits past the fourth are ignored. The fourth digit submits at once, so no confirm
        // press is needed.
        fun addDigit(digit: String) {
            if (enteredPin.length < 4) {
                enteredPin += digit
                updatePinDots()
                dialogBinding.pinErrorText.gone()
                if (enteredPin.length == 4) submitPin()
            }
        }

        // Does nothing on an empty PIN, so a backspace press there has no effect.
        fun removeDigit() {
            if (enteredPin.isNotEmpty()) {
                enteredPin = enteredPin.dropLast(1)
                updatePinDots()
                dialogBinding.pinErrorText.gone()
            }
        }

        // Number pad click listeners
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
        dialogBinding.btnSubmit.setOnClickListener { submitPin() }

        // Remote key listener: digit keys add, back/delete remove while a digit is entered
        dialog.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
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
                    KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_BACK -> {
                        if (enteredPin.isNotEmpty()) { removeDigit(); true } else false
                    }
                    else -> false
                }
            } else false
        }

        // Starts focus in the middle of the keypad for D-pad navigation.
        dialogBinding.btn5.requestFocus()
        dialog.show()
    }

    /**
     * Reads the activation info synchronously and decides the status. Not activated shows
     * inactive. Activated with no expiry, or with a non-numeric expiry, shows active. Activated
     * with a numeric expiry shows active or inactive depending on whether that time has passed.
     */
    private fun loadAccountInfo() {
        val appContainer = (requireActivity() as MainActivity).appContainer
        val activationPrefs = appContainer.activationPrefs

        // Device ID
        val deviceId = DeviceIdManager.getPreferredDeviceId(requireContext())
        binding.deviceIdValue.text = deviceId

        // Activation info
        val info = activationPrefs.info
        if (info.activated) {
            // Activation code
            binding.activationCodeValue.text = info.code ?: getString(R.string.not_available)

            // Expiry date
            info.expire?.let { expire ->
                try {
                    // The expiry is read as seconds since the epoch and converted to milliseconds
                    // for Date. For example, "86400" becomes 86400000.
                    val timestamp = expire.toLong() * 1000L
                    val date = Date(timestamp)
                    // The month name and pattern are formatted in the device's default locale.
                    val sdf = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
                    binding.expiryValue.text = sdf.format(date)

                    // Check if expired
                    val isExpired = timestamp <= System.currentTimeMillis()
                    if (isExpired) {
                        binding.statusValue.text = getString(R.string.account_inactive)
                        binding.statusValue.setTextColor(
                            ThemeColors.get(requireContext(), R.color.brand_red)
                        )
                    } else {
                        binding.statusValue.text = getString(R.string.account_active)
                        binding.statusValue.setTextColor(
                            ThemeColors.get(requireContext(), R.color.next_green)
                        )
                    }
                } catch (e: NumberFormatException) {
                    binding.expiryValue.text = expire
                    binding.statusValue.text = getString(R.string.account_active)
                    binding.statusValue.setTextColor(
                        ThemeColors.get(requireContext(), R.color.next_green)
                    )
                }
            } ?: run {
                binding.expiryValue.text = getString(R.string.not_available)
                binding.statusValue.text = getString(R.string.account_active)
                binding.statusValue.setTextColor(
                    ThemeColors.get(requireContext(), R.color.next_green)
                )
            }
        } else {
            // Not activated
            binding.activationCodeValue.text = info.code ?: getString(R.string.not_available)
            binding.expiryValue.text = getString(R.string.not_available)
            binding.statusValue.text = getString(R.string.account_inactive)
            binding.statusValue.setTextColor(
                ThemeColors.get(requireContext(), R.color.brand_red)
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding because the fragment can outlive its view, and keeping the binding
        // would hold onto the destroyed view hierarchy.
        _binding = null
    }
}
