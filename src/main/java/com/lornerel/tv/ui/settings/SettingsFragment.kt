/*
 * Builds the settings screen as a column of focusable cards, each opening a sub-screen, a
 * single-choice dialog or an update check. onViewCreated first wires clicks and focus styling in
 * setupViews, then fills each card's value label from the first value of the matching settings
 * flow or from the locale manager. Every dialog reads the stored value to pick the preselected
 * row, stores the chosen option in a coroutine, and then rewrites that card's label through the
 * same update functions the initial load uses. The view binding exists only between onCreateView
 * and onDestroyView, and choosing a theme recreates the whole activity.
 */
package com.lornerel.tv.ui.settings

import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.card.MaterialCardView
import com.lornerel.tv.MainActivity
import com.lornerel.tv.R
import com.lornerel.tv.databinding.FragmentSettingsBinding
import com.lornerel.tv.profile.ViewerProfile
import com.lornerel.tv.ui.theme.AppTheme
import com.lornerel.tv.ui.theme.GlassDialogBuilder
import com.lornerel.tv.util.AppLocaleManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Settings fragment with list items for account, allowed content, language, UI scale,
 * font scale, theme, updates and version info.
 * Uses CardViews for TV-friendly D-pad navigation with visual focus indicators.
 */
class SettingsFragment : Fragment() {

    /**
     * Holds the inflated layout only while the view exists; it is set in onCreateView and cleared
     * in onDestroyView.
     */
    private var _binding: FragmentSettingsBinding? = null
    /**
     * Non-null view of _binding for code that runs while the view exists; reading it before
     * onCreateView or after onDestroyView throws.
     */
    private val binding get() = _binding!!

    /**
     * Pairs of scale factor and label; list order is the dialog row order, so row index "which"
     * maps straight back to a factor.
     */
    val uiScaleOptions = listOf(
        0.5f to R.string.settings_scale_small,
        0.75f to R.string.settings_scale_default,
        1.0f to R.string.settings_scale_medium,
        1.25f to R.string.settings_scale_large,
    )

    /**
     * Same shape as uiScaleOptions; index 1 (1.0f) is the entry whose label matches the fallback
     * label in updateFontScaleDisplay.
     */
    val fontScaleOptions = listOf(
        0.85f to R.string.settings_font_small,
        1.0f to R.string.settings_font_default,
        1.15f to R.string.settings_font_large,
        1.3f to R.string.settings_font_extra_large,
    )

    val themeOptions = AppTheme.entries
    private val languageOptions = AppLocaleManager.languageOptions

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        loadCurrentSettings()
    }

    private fun setupViews() {
        val appContainer = (requireActivity() as MainActivity).appContainer
        val profileStore = appContainer.profileStore
        binding.backButton.setOnClickListener { findNavController().navigateUp() }

        binding.accountItem.setOnClickListener {
            findNavController().navigate(R.id.action_settings_to_account)
        }

        // The profile is read once when the view is set up, so only the Adults profile gets a
        // working allowed-content card; every other profile has the card hidden.
        if (profileStore.selectedProfile.value == ViewerProfile.Adults) {
            binding.allowedContentItem.setOnClickListener {
                findNavController().navigate(R.id.action_settings_to_allowed_content)
            }
        } else {
            binding.allowedContentItem.isVisible = false
        }

        binding.uiScaleItem.setOnClickListener { showUiScaleDialog() }
        binding.languageItem.setOnClickListener { showLanguageDialog() }
        binding.fontScaleItem.setOnClickListener { showFontScaleDialog() }
        binding.themeItem.setOnClickListener { showThemeDialog() }
        binding.updateItem.setOnClickListener { checkForUpdates() }

        // The version string is passed as the format argument of the settings_version resource.
        binding.versionText.text = getString(R.string.settings_version, "1.8.6")

        // Set up focus listeners for visual feedback on TV
        setupFocusListeners()

        // Request focus on first item
        binding.accountItem.requestFocus()
    }

    /**
     * One shared listener restyles whichever card gains or loses focus: thicker stroke and
     * on-surface color when focused, normal width and outline color otherwise.
     */
    private fun setupFocusListeners() {
        val focusListener = View.OnFocusChangeListener { v, hasFocus ->
            val card = v as? MaterialCardView ?: return@OnFocusChangeListener
            card.strokeWidth = if (hasFocus) {
                resources.getDimensionPixelSize(R.dimen.card_stroke_focused)
            } else {
                resources.getDimensionPixelSize(R.dimen.card_stroke_width)
            }
            card.strokeColor = if (hasFocus) {
                resolveThemeColor(R.attr.lunaColorOnSurface)
            } else {
                resolveThemeColor(R.attr.lunaColorOutline)
            }
        }
        binding.accountItem.onFocusChangeListener = focusListener
        binding.allowedContentItem.onFocusChangeListener = focusListener
        binding.languageItem.onFocusChangeListener = focusListener
        binding.uiScaleItem.onFocusChangeListener = focusListener
        binding.fontScaleItem.onFocusChangeListener = focusListener
        binding.themeItem.onFocusChangeListener = focusListener
        binding.updateItem.onFocusChangeListener = focusListener
    }

    /**
     * Resolves a theme attribute to a color through the current context theme; if the attribute
     * cannot be resolved, getColor returns the default of 0.
     */
    private fun resolveThemeColor(attrRes: Int): Int {
        val attrs = requireContext().obtainStyledAttributes(intArrayOf(attrRes))
        try {
            return attrs.getColor(0, 0)
        } finally {
            // The TypedArray is recycled in finally, so it is released even when getColor throws.
            attrs.recycle()
        }
    }

    /**
     * Runs in the view lifecycle scope, so the coroutine is cancelled when the view is destroyed.
     * The three flows are read one after another, each taking only its first emitted value.
     */
    private fun loadCurrentSettings() {
        val appContainer = (requireActivity() as MainActivity).appContainer
        viewLifecycleOwner.lifecycleScope.launch {
            updateLanguageDisplay()
            updateUiScaleDisplay(appContainer.settingsPrefs.uiScaleFlow.first())
            updateFontScaleDisplay(appContainer.settingsPrefs.fontScaleFlow.first())
            updateThemeDisplay(appContainer.settingsPrefs.appThemeFlow.first())
        }
    }

    /**
     * Matches the scale with exact float equality. For example, a stored 1.25f finds the large
     * label, but a stored 0.8f matches no entry and shows the default label (the one paired with
     * 0.75f).
     */
    fun updateUiScaleDisplay(scale: Float) {
        val labelRes = uiScaleOptions.find { it.first == scale }?.second
            ?: R.string.settings_scale_default
        // The ?. access skips the write when the view is gone, so a late call cannot touch a
        // cleared binding.
        _binding?.uiScaleValue?.text = getString(labelRes)
    }

    fun updateFontScaleDisplay(scale: Float) {
        val labelRes = fontScaleOptions.find { it.first == scale }?.second
            ?: R.string.settings_font_default
        _binding?.fontScaleValue?.text = getString(labelRes)
    }

    /**
     * The label always comes from whatever AppTheme.fromKey returns for the key.
     */
    fun updateThemeDisplay(themeKey: String) {
        val theme = AppTheme.fromKey(themeKey)
        _binding?.themeValue?.text = getString(theme.labelRes)
    }

    private fun updateLanguageDisplay() {
        val option = AppLocaleManager.currentOption(requireContext())
        _binding?.languageValue?.text = getString(option.labelRes)
    }

    /**
     * Reads the saved language tag to preselect a row; if no option has that tag, row 0 is
     * preselected.
     */
    private fun showLanguageDialog() {
        val labels = languageOptions.map { getString(it.labelRes) }.toTypedArray()
        val currentTag = AppLocaleManager.getSavedLanguageTag(requireContext())
        val currentIndex = languageOptions.indexOfFirst { it.languageTag == currentTag }.takeIf { it >= 0 } ?: 0

        GlassDialogBuilder(requireContext())
            .setTitle(R.string.settings_language)
            .setSingleChoiceItems(labels, currentIndex) { dialog, which ->
                val selected = languageOptions[which]
                // The new locale is stored before the label is refreshed, so updateLanguageDisplay
                // reads the newly chosen option.
                AppLocaleManager.setLocale(requireContext(), selected.languageTag)
                updateLanguageDisplay()
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel)
            .show()
    }

    private fun showUiScaleDialog() {
        val appContainer = (requireActivity() as MainActivity).appContainer
        val labels = uiScaleOptions.map { getString(it.second) }.toTypedArray()

        // The stored scale must be read from a flow, so the dialog is built inside a coroutine.
        // Labels are resolved beforehand, while the fragment is attached.
        viewLifecycleOwner.lifecycleScope.launch {
            val currentScale = appContainer.settingsPrefs.uiScaleFlow.first()
            // If the stored value is in no entry, row 1 (0.75f, the default label) is preselected,
            // which matches the label fallback in updateUiScaleDisplay.
            val currentIndex = uiScaleOptions.indexOfFirst { it.first == currentScale }.takeIf { it >= 0 } ?: 1

            GlassDialogBuilder(requireContext())
                .setTitle(R.string.settings_ui_scale)
                .setSingleChoiceItems(labels, currentIndex) { dialog, which ->
                    val newScale = uiScaleOptions[which].first
                    // Storing runs in its own coroutine, and the dialog is dismissed without
                    // waiting for it; the label updates only after setUiScale returns.
                    viewLifecycleOwner.lifecycleScope.launch {
                        appContainer.settingsPrefs.setUiScale(newScale)
                        updateUiScaleDisplay(newScale)
                    }
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.cancel)
                .show()
        }
    }

    private fun showFontScaleDialog() {
        val appContainer = (requireActivity() as MainActivity).appContainer
        val labels = fontScaleOptions.map { getString(it.second) }.toTypedArray()

        viewLifecycleOwner.lifecycleScope.launch {
            val currentScale = appContainer.settingsPrefs.fontScaleFlow.first()
            // The fallback index 1 is the 1.0f entry, whose label matches the fallback in
            // updateFontScaleDisplay.
            val currentIndex = fontScaleOptions.indexOfFirst { it.first == currentScale }.takeIf { it >= 0 } ?: 1

            GlassDialogBuilder(requireContext())
                .setTitle(R.string.settings_font_scale)
                .setSingleChoiceItems(labels, currentIndex) { dialog, which ->
                    val newScale = fontScaleOptions[which].first
                    viewLifecycleOwner.lifecycleScope.launch {
                        appContainer.settingsPrefs.setFontScale(newScale)
                        updateFontScaleDisplay(newScale)
                    }
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.cancel)
                .show()
        }
    }

    private fun showThemeDialog() {
        val appContainer = (requireActivity() as MainActivity).appContainer
        // Each label is a bullet, two spaces and the theme name. Only the bullet, the character
        // range 0 to 1, takes the theme's preview color, so the name keeps the dialog's text
        // color.
        val labels = themeOptions.map { theme ->
            val label = "●  ${getString(theme.labelRes)}"
            SpannableString(label).apply {
                setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(requireContext(), theme.previewColorRes)),
                    0,
                    1,
                    android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }
        }.toTypedArray()

        viewLifecycleOwner.lifecycleScope.launch {
            val currentThemeKey = appContainer.settingsPrefs.appThemeFlow.first()
            // Themes are matched by key, not by label; an unknown stored key preselects the first
            // entry.
            val currentIndex = themeOptions.indexOfFirst { it.key == currentThemeKey }.takeIf { it >= 0 } ?: 0

            GlassDialogBuilder(requireContext())
                .setTitle(R.string.settings_theme)
                .setSingleChoiceItems(labels, currentIndex) { dialog, which ->
                    val newTheme = themeOptions[which]
                    viewLifecycleOwner.lifecycleScope.launch {
                        appContainer.settingsPrefs.setAppTheme(newTheme.key)
                        updateThemeDisplay(newTheme.key)
                        // The activity is recreated only after setAppTheme returns, so the new key
                        // is already stored when the activity rebuilds.
                        requireActivity().recreate()
                    }
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.cancel)
                .show()
        }
    }

    /**
     * Passes true to checkForUpdate and handles the returned Result. A successful null means no
     * update was found; a non-null value carries the latest version shown in the toast.
     */
    private fun checkForUpdates() {
        val appContainer = (requireActivity() as MainActivity).appContainer
        viewLifecycleOwner.lifecycleScope.launch {
            val result = appContainer.updateRepository.checkForUpdate(true)
            result.onSuccess { update ->
                if (update != null) {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.update_available, update.latestVersion),
                        Toast.LENGTH_LONG,
                    ).show()
                } else {
                    Toast.makeText(
                        requireContext(),
                        R.string.update_up_to_date,
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }
            // On failure, the exception message is formatted into the toast text.
            result.onFailure {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.update_check_failed, it.message),
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding here means later code must use _binding with ?. rather than the
        // binding getter.
        _binding = null
    }
}
