package com.lornerel.tv

import android.os.Build
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lornerel.data.KidsPrefs
import com.lornerel.data.model.ChannelEntity
import com.lornerel.data.model.MovieEntity
import com.lornerel.data.model.SeriesEntity
import com.lornerel.data.sync.SyncManager
import com.lornerel.tv.profile.ViewerProfile
import com.lornerel.tv.sync.SyncScheduler
import com.lornerel.tv.ui.components.TvSurface
import com.lornerel.tv.ui.components.TvSurfaceDefaults
import com.lornerel.tv.ui.home.HomeDashboardViewModel
import com.lornerel.tv.ui.livetv.rememberLivePlayerController
import com.lornerel.tv.ui.profile.ProfileSelectionScreen
import com.lornerel.tv.ui.sync.SyncScreen
import com.lornerel.tv.ui.sync.SyncViewModel
import com.lornerel.tv.update.UpdateDialog
import com.lornerel.tv.update.UpdateViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val TAG_APP = "LorneRelTvApp"

/**
 * Composable racine : état, ViewModels et effets de démarrage, puis écran
 * selon la destination courante.
 */
@Composable
fun LorneRelTvApp(appContainer: AppContainer, onExit: () -> Unit) {
    val context = LocalContext.current
    val sharedLivePlayerController = rememberLivePlayerController()
    // Reruns only if the controller instance changes. When the context is not a MainActivity, the
    // controller is not handed over.
    LaunchedEffect(sharedLivePlayerController) {
        (context as? MainActivity)?.setSharedPlayerController(sharedLivePlayerController)
    }
    var activationInfo by remember {
        mutableStateOf(appContainer.activationPrefs.getInfo())
    }
    var destination by remember { mutableStateOf<AppDestination?>(null) }
    var liveTvStartFullScreen by remember { mutableStateOf(false) }
    var bootstrapped by remember { mutableStateOf(false) }
    /** Identifiant device utilisé pour l'activation. */
    var activationDeviceId by remember { mutableStateOf("") }
    /** Éléments choisis dans Search, transmis aux écrans LiveTv / Films / Séries. */
    var searchSelectedChannel by remember { mutableStateOf<ChannelEntity?>(null) }
    var searchSelectedMovie by remember { mutableStateOf<MovieEntity?>(null) }
    var searchSelectedSeries by remember { mutableStateOf<SeriesEntity?>(null) }
    // All four conditions must hold: activated, status code 100, and non-blank code and stbId. The
    // same test decides silent reactivation at startup.
    val hasActivation = activationInfo.activated &&
        activationInfo.statusCode == 100 &&
        !activationInfo.code.isNullOrBlank() &&
        !activationInfo.stbId.isNullOrBlank()

    // Update ViewModel
    val updateViewModel: UpdateViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            // The unchecked cast is covered by the isAssignableFrom test, and any other class is
            // rejected below.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                if (modelClass.isAssignableFrom(UpdateViewModel::class.java)) {
                    return UpdateViewModel(appContainer.updateRepository, appContainer.appUpdateManager) as T
                }
                throw IllegalArgumentException("Unknown ViewModel class ${modelClass.name}")
            }
        }
    )
    
    val updateInfo by updateViewModel.updateInfo.collectAsState()
    val showUpdateDialog by updateViewModel.showUpdateDialog.collectAsState()
    val updateDownloadState by updateViewModel.downloadState.collectAsState()
    val showNoUpdateMessage by updateViewModel.showNoUpdateMessage.collectAsState()

    LaunchedEffect(Unit) {
        SyncScheduler.schedulePeriodicSync(context)

        // Résoudre l'identifiant device.
        val resolvedId = resolveActivationIdentifier(context)
        activationDeviceId = resolvedId

        // Charger les prefs d'activation
        val info = appContainer.activationPrefs.getInfo()
        activationInfo = info

        // Réactivation silencieuse si déjà activé.
        val shouldSilentActivate = info.activated &&
            info.statusCode == 100 &&
            !info.code.isNullOrBlank() &&
            !info.stbId.isNullOrBlank()
        if (shouldSilentActivate) {
            // The isNullOrBlank check above guarantees code is non-null here.
            val code = info.code!!
            // Build.MODEL may be null, in which case the fallback "AndroidTV" is used.
            val model = Build.MODEL ?: "AndroidTV"
            appContainer.activationRepository.activate(code, resolvedId, model, null)
            // Re-reads the preferences after activate(). If reactivation clears the activation,
            // hasActivation turns false and the destination effect sends the user to Activation.
            activationInfo = appContainer.activationPrefs.getInfo()
        }

        // Set only after reactivation, so the destination effect sees the refreshed
        // activationInfo.
        bootstrapped = true

        // Vérification automatique des mises à jour au démarrage
        updateViewModel.checkForUpdate(showDialogIfAvailable = true, isManualCheck = false)
    }

    var selectedProfile by remember { mutableStateOf<String?>(null) }

    // Mode enfant : sert de clé pour réévaluer la destination.
    val kidsPrefs = remember { KidsPrefs(context) }
    val kidsModeEnabled by kidsPrefs.kidsModeEnabledFlow.collectAsState(initial = false)

    // Destination selon l'etat resolu + mode enfant. Ne pas ecraser une destination
    // deja definie lorsque kidsModeEnabled se met a jour apres le demarrage.
    LaunchedEffect(bootstrapped, hasActivation, kidsModeEnabled) {
        if (!bootstrapped) return@LaunchedEffect
        if (destination == null) {
            // Premier demarrage : etablir la destination initiale.
            destination = when {
                !hasActivation -> AppDestination.Activation
                selectedProfile == null -> {
                    if (kidsModeEnabled) AppDestination.ProfileSelection
                    else {
                        // Without kids mode there is no profile screen, so the adults profile is
                        // selected in the store automatically.
                        selectedProfile = "adults"
                        appContainer.profileStore.selectProfile(ViewerProfile.Adults)
                        AppDestination.Home
                    }
                }
                else -> AppDestination.Home
            }
        } else if (!hasActivation && destination != AppDestination.Activation) {
            // Activation perdue : retour a l'activation.
            destination = AppDestination.Activation
        }
    }

    // viewModel() calls the factory only when no HomeDashboardViewModel is stored for this owner.
    // It therefore receives the activationInfo current at that first call, and later updates do
    // not reach it.
    val homeViewModel: HomeDashboardViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                if (modelClass.isAssignableFrom(HomeDashboardViewModel::class.java)) {
                    return HomeDashboardViewModel(
                        channelDao = appContainer.database.channelDao(),
                        movieDao = appContainer.database.movieDao(),
                        seriesDao = appContainer.database.seriesDao(),
                        categoryDao = appContainer.database.categoryDao(),
                        liveTvRepository = appContainer.liveTvRepository,
                        hiddenCategoriesRepository = appContainer.hiddenCategoriesRepository,
                        syncStatusStore = appContainer.syncStatusStore,
                        liveTvPrefs = appContainer.liveTvPrefs,
                        profileStore = appContainer.profileStore,
                        activationInfo = activationInfo,
                    ) as T
                }
                throw IllegalArgumentException("Unknown ViewModel class ${modelClass.name}")
            }
        }
    )
    val homeState by homeViewModel.state.collectAsState()
    val syncViewModel: SyncViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                if (modelClass.isAssignableFrom(SyncViewModel::class.java)) {
                    return SyncViewModel(
                        appContainer.database,
                        SyncManager(appContainer.syncRepository, Dispatchers.IO),
                        appContainer.syncStatusStore,
                    ) as T
                }
                throw IllegalArgumentException("Unknown ViewModel class ${modelClass.name}")
            }
        }
    )
    val syncState by syncViewModel.ui.collectAsState()
    SyncScheduler.getSyncWorkInfo(context).observeAsState()

    // Everything above runs during the splash. The effects and screens below start only once a
    // destination is set.
    val currentDestination = destination
    if (currentDestination == null) {
        SplashPlaceholder()
        return
    }

    // Restarts on each destination change. Home and LiveTv resume playback only when a URL is
    // already loaded, and every other screen pauses it.
    LaunchedEffect(currentDestination) {
        // Le lecteur live ne joue que sur Home et LiveTv.
        if (currentDestination == AppDestination.Home || currentDestination == AppDestination.LiveTv) {
            if (sharedLivePlayerController.currentUrl != null) {
                sharedLivePlayerController.player.play()
            }
        } else {
            sharedLivePlayerController.player.pause()
        }
    }

    TvSurface(
        modifier = Modifier.fillMaxSize(),
        colors = TvSurfaceDefaults.colors(Color.Black),
    ) {
        // Children drawn later sit on top, so the update dialog and the no-update message overlay
        // the current screen.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        when (currentDestination) {
            AppDestination.Activation -> ActivationRoute(
                container = appContainer,
                deviceId = activationDeviceId,
                onActivated = { isFirstTimeActivation ->
                    activationInfo = appContainer.activationPrefs.getInfo()
                    // Première activation : synchronisation d'abord.
                    // Réactivation : écran profil si mode enfant, sinon Home avec le profil adultes.
                    destination = when {
                        // A first activation always goes through Sync before any profile choice.
                        isFirstTimeActivation -> AppDestination.Sync
                        kidsModeEnabled -> AppDestination.ProfileSelection
                        else -> {
                            // "adults" matches the id ProfileSelection uses for the adults
                            // profile.
                            selectedProfile = "adults"
                            appContainer.profileStore.selectProfile(ViewerProfile.Adults)
                            AppDestination.Home
                        }
                    }
                },
                onExit = onExit,
            )
            AppDestination.Sync -> {
                // Restarts each time Sync is entered. Without a code and stbId, sync cannot run,
                // so the user goes back to Activation.
                LaunchedEffect(Unit) {
                    val info = activationInfo
                    val code = info.code
                    val stbId = info.stbId
                    if (code.isNullOrBlank() || stbId.isNullOrBlank()) {
                        destination = AppDestination.Activation
                    } else {
                        syncViewModel.run(code, stbId, Build.MODEL ?: "AndroidTV")
                    }
                }
                // Leaves Sync only on the transition of done to true. It picks ProfileSelection in
                // kids mode, and otherwise selects adults as after activation.
                LaunchedEffect(syncState.done) {
                    if (syncState.done) {
                        destination = if (kidsModeEnabled) {
                            AppDestination.ProfileSelection
                        } else {
                            selectedProfile = "adults"
                            appContainer.profileStore.selectProfile(ViewerProfile.Adults)
                            AppDestination.Home
                        }
                    }
                }
                // Retry does nothing while code or stbId is blank.
                SyncScreen(
                    state = syncState,
                    onRetry = {
                        val info = activationInfo
                        val code = info.code
                        val stbId = info.stbId
                        if (!stbId.isNullOrBlank() && !code.isNullOrBlank()) {
                            val model = Build.MODEL ?: "AndroidTV"
                            syncViewModel.run(code, stbId, model)
                        }
                    },
                )
            }
            AppDestination.ProfileSelection -> {
                val scope = rememberCoroutineScope()
                val kidsPrefs = remember { KidsPrefs(context) }
                // Playback is stopped before the switch so the previous profile's stream does not
                // keep playing.
                ProfileSelectionScreen(
                    onProfileSelected = { profileId ->
                        // Stopper le live avant de changer de profil.
                        sharedLivePlayerController.player.stop()
                        selectedProfile = profileId
                        val profile = if (profileId == "kids") ViewerProfile.Kids else ViewerProfile.Adults
                        scope.launch {
                            kidsPrefs.setProfile(profile)
                            appContainer.profileStore.selectProfile(profile)
                            // Navigation waits until the preferences and profile store are
                            // written, so Home starts with the new profile.
                            destination = AppDestination.Home
                        }
                    },
                    onExit = onExit,
                )
            }
            AppDestination.Home -> {
                // Opening LiveTv from Home passes homeState.latestChannel as the direct channel,
                // along with the requested full-screen flag.
                HomeDashboard(
                    state = homeState,
                    sharedLivePlayerController = sharedLivePlayerController,
                    onOpenMovies = { destination = AppDestination.Movies },
                    onOpenSeries = { destination = AppDestination.Series },
                    onOpenSync = { destination = AppDestination.Sync },
                    onOpenLiveTv = { fullScreen ->
                        liveTvStartFullScreen = fullScreen
                        searchSelectedChannel = homeState.latestChannel
                        destination = AppDestination.LiveTv
                    },
                    onOpenSearch = { destination = AppDestination.Search },
                    onOpenAccount = { destination = AppDestination.Account },
                    onOpenSettings = { destination = AppDestination.Settings },
                    onExit = onExit,
                )
            }
            // The direct channel is cleared once consumed and again on back, so re-entering LiveTv
            // does not replay an old search selection.
            AppDestination.LiveTv -> LiveTvRoute(
                container = appContainer,
                sharedLivePlayerController = sharedLivePlayerController,
                initialFullScreen = liveTvStartFullScreen,
                directChannel = searchSelectedChannel,
                onDirectChannelConsumed = {
                    searchSelectedChannel = null
                },
                onBack = {
                    liveTvStartFullScreen = false
                    searchSelectedChannel = null
                    destination = AppDestination.Home
                },
            )
            AppDestination.Movies -> MoviesRoute(
                container = appContainer,
                info = activationInfo,
                directMovie = searchSelectedMovie,
                onDirectMovieConsumed = { searchSelectedMovie = null },
                onBack = { searchSelectedMovie = null; destination = AppDestination.Home },
            )
            AppDestination.Series -> SeriesRoute(
                container = appContainer,
                info = activationInfo,
                directSeries = searchSelectedSeries,
                onDirectSeriesConsumed = { searchSelectedSeries = null },
                onBack = { searchSelectedSeries = null; destination = AppDestination.Home },
            )
            // A channel chosen here always opens LiveTv in full screen. Movies and series are
            // handed over through their own slots, which are cleared on consumption or back.
            AppDestination.Search -> SearchRoute(
                container = appContainer,
                onChannel = { ch ->
                    searchSelectedChannel = ch
                    liveTvStartFullScreen = true
                    destination = AppDestination.LiveTv
                },
                onMovie = { movie ->
                    searchSelectedMovie = movie
                    destination = AppDestination.Movies
                },
                onSeries = { series ->
                    searchSelectedSeries = series
                    destination = AppDestination.Series
                },
                onBack = { destination = AppDestination.Home },
            )
            AppDestination.Settings -> SettingsRoute(
                onBack = { destination = AppDestination.Home },
                onAllowedContent = { destination = AppDestination.AllowedContent },
                onCheckUpdate = { updateViewModel.checkForUpdate(showDialogIfAvailable = true, isManualCheck = true) },
            )
            // Back from AllowedContent returns to Settings, not Home.
            AppDestination.AllowedContent -> AllowedContentRoute(
                container = appContainer,
                onBack = { destination = AppDestination.Settings },
            )
            AppDestination.Account -> {
                val currentProfile = appContainer.profileStore.selectedProfile.value
                AccountRoute(
                    info = activationInfo,
                    deviceId = activationDeviceId,
                    profile = currentProfile,
                    onSwitchProfile = { destination = AppDestination.ProfileSelection },
                    onBack = { destination = AppDestination.Home },
                )
            }
        }
        
        // Dialogue de mise à jour (overlay)
        if (showUpdateDialog && updateInfo != null) {
            // updateInfo is a delegated property, so the null check above cannot smart-cast it and
            // the !! is needed.
            UpdateDialog(
                updateInfo = updateInfo!!,
                downloadState = updateDownloadState,
                onDownload = { updateViewModel.downloadUpdate() },
                onInstall = { updateViewModel.installUpdate() },
                onLater = { updateViewModel.laterUpdate() },
                onIgnore = { updateViewModel.ignoreThisVersion() },
                onDismiss = { updateViewModel.dismissUpdateDialog() }
            )
        }
        
        // Message "Aucune mise à jour disponible"
        if (showNoUpdateMessage) {
            // Restarts each time showNoUpdateMessage becomes true again, acknowledging the message
            // while it is still drawn this frame.
            LaunchedEffect(Unit) {
                updateViewModel.showNoUpdateAcknowledged()
            }
            // Message discret en bas de l'écran
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(bottom = 80.dp),
                contentAlignment = Alignment.BottomCenter
            ) {
                Surface(
                    modifier = Modifier
                        .padding(horizontal = 32.dp)
                        .wrapContentSize(),
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFF4CAF50),
                    tonalElevation = 8.dp
                ) {
                    Text(
                        text = "Aucune mise à jour disponible",
                        color = Color.White,
                    )
                }
            }
        }
        } // Box
    }
}
