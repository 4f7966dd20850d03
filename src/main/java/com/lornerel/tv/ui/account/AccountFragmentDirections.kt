/*
 * Builds the argument-free NavDirections for the action from the account screen to the profile
 * screen.
 */
package com.lornerel.tv.ui.account

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lornerel.tv.R

class AccountFragmentDirections private constructor() {
  public companion object {
    public fun actionAccountToProfile(): NavDirections =
        ActionOnlyNavDirections(R.id.action_account_to_profile)
  }
}
