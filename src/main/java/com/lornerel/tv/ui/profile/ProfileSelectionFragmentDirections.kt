/*
 * Exposes the single action from profile selection to home, which carries no arguments. The
 * private constructor stops any instance being created.
 */
package com.lornerel.tv.ui.profile

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lornerel.tv.R

class ProfileSelectionFragmentDirections private constructor() {

    companion object {
        fun actionProfileToHome(): NavDirections =
            ActionOnlyNavDirections(R.id.action_profile_to_home)
    }
}
