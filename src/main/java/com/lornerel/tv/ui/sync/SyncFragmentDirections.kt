/*
 * Supplies argument-free NavDirections for the sync-to-profile action. The private constructor
 * stops the class from being instantiated.
 */
package com.lornerel.tv.ui.sync

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lornerel.tv.R

class SyncFragmentDirections private constructor() {
    companion object {
        fun actionSyncToProfile(): NavDirections = ActionOnlyNavDirections(R.id.action_sync_to_profile)
    }
}
