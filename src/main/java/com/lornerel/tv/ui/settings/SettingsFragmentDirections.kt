/*
 * Builds navigation directions for three actions leaving the settings screen. The private
 * constructor makes the companion factories the only entry point.
 */
package com.lornerel.tv.ui.settings

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lornerel.tv.R

/**
 * Directions for [SettingsFragment] navigation actions.
 */
class SettingsFragmentDirections private constructor() {
    companion object {
        /**
         * ActionOnlyNavDirections carries only the action id and no arguments. The id must exist
         * in the navigation graph, or navigating with it fails at runtime.
         */
        fun actionSettingsToAllowedContent(): NavDirections =
            ActionOnlyNavDirections(R.id.action_settings_to_allowed_content)

        fun actionSettingsToAccount(): NavDirections =
            ActionOnlyNavDirections(R.id.action_settings_to_account)

        fun actionSettingsToProfile(): NavDirections =
            ActionOnlyNavDirections(R.id.action_settings_to_profile)
    }
}
