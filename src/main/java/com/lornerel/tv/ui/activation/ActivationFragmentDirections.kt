/*
 * Supplies argument-free NavDirections for the activation screen's two navigation actions, one
 * leading to sync and one to profile.
 */
package com.lornerel.tv.ui.activation

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lornerel.tv.R

class ActivationFragmentDirections private constructor() {
  public companion object {
    public fun actionActivationToSync(): NavDirections =
        ActionOnlyNavDirections(R.id.action_activation_to_sync)

    public fun actionActivationToProfile(): NavDirections =
        ActionOnlyNavDirections(R.id.action_activation_to_profile)
  }
}
