/*
 * Shows the progress of a sync run and moves on to the profile screen once it succeeds. It builds
 * a SyncViewModel from the host activity's appContainer, starts sync with the preferred device ID,
 * and renders each state from viewModel.state into the progress bar, message text and retry
 * button. Retry hides itself and restarts sync with a freshly read device ID. The binding exists
 * only between onCreateView and onDestroyView, and state collection follows the view lifecycle, so
 * it stops before the binding is cleared.
 */
package com.lornerel.tv.ui.sync

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.lornerel.tv.DeviceIdManager
import com.lornerel.tv.MainActivity
import com.lornerel.tv.R
import com.lornerel.tv.databinding.FragmentSyncBinding
import com.lornerel.tv.util.gone
import com.lornerel.tv.util.visible
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class SyncFragment : Fragment() {

    private var _binding: FragmentSyncBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null outside
     * that window.
     */
    private val binding get() = _binding!!

    private lateinit var viewModel: SyncViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentSyncBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fragment must be hosted by MainActivity, or this cast throws ClassCastException.
        val appContainer = (requireActivity() as MainActivity).appContainer
        // The factory ignores modelClass and always builds a SyncViewModel. ViewModelProvider
        // reuses a stored instance for this fragment, so create runs only when none exists yet.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : androidx.lifecycle.ViewModel> create(modelClass: Class<T>): T {
                return SyncViewModel(
                    appContext = requireContext().applicationContext,
                    syncManager = appContainer.syncManager,
                    syncStatusStore = appContainer.syncStatusStore,
                    activationPrefs = appContainer.activationPrefs,
                    settingsPrefs = appContainer.settingsPrefs,
                ) as T
            }
        }).get(SyncViewModel::class.java)

        setupViews()
        observeState()
        val deviceId = DeviceIdManager.getPreferredDeviceId(requireContext())
        // This runs on every onViewCreated, so sync is requested again whenever the view is
        // recreated.
        viewModel.startSync(deviceId)
    }

    private fun setupViews() {
        binding.retryButton.setOnClickListener {
            binding.retryButton.gone()
            val deviceId = DeviceIdManager.getPreferredDeviceId(requireContext())
            viewModel.startSync(deviceId)
        }
    }

    private fun observeState() {
        // The view lifecycle scope is cancelled at onDestroyView, so this collector never touches
        // a nulled binding.
        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest cancels an unfinished handler when a newer state arrives. These
            // branches do not suspend, so each state is fully rendered.
            viewModel.state.collectLatest { state ->
                when (state) {
                    is SyncState.Idle -> {
                        binding.progressBar.progress = 0
                        binding.progressText.text = getString(R.string.loading)
                    }
                    is SyncState.Syncing -> {
                        binding.progressBar.progress = state.progress
                        binding.progressText.text = state.message
                        binding.retryButton.gone()
                    }
                    is SyncState.Success -> {
                        // Fills the bar whatever the last Syncing progress was, for example 100
                        // after 85.
                        binding.progressBar.progress = 100
                        binding.progressText.text = getString(R.string.sync_complete)
                        navigateToProfile()
                    }
                    is SyncState.Error -> {
                        // Error leaves the bar at its last progress and changes only the text and
                        // the retry button.
                        binding.progressText.text = state.message
                        binding.retryButton.visible()
                    }
                }
            }
        }
    }

    private fun navigateToProfile() {
        findNavController().navigate(R.id.action_sync_to_profile)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped here to release the
        // destroyed view hierarchy.
        _binding = null
    }
}
