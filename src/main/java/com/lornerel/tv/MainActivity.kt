/*
 * Runs the TV app as a single activity whose content is one root composable that routes between
 * screens by holding a nullable destination in remembered state and switching on it. At startup a
 * one-shot effect schedules periodic sync, resolves the device identifier, reloads the activation
 * record, silently reactivates a stored code and then raises a bootstrapped flag. A second effect,
 * keyed on that flag, the activation check and kids mode, picks the first destination; later moves
 * come from the callbacks each route receives. Every route builds its ViewModel through an inline
 * factory fed from the AppContainer. One live player controller is shared by Home and LiveTv,
 * registered with the activity and paused or released by its lifecycle. An update check on start
 * can lay a dialog over whatever screen is shown.
 */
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
import androidx.activity.compose.BackHandler
import com.lornerel.tv.ui.activation.ActivationScreen
import com.lornerel.tv.ui.activation.ActivationViewModel
import com.lornerel.tv.ui.home.HomeDashboardState
import com.lornerel.tv.ui.home.HomeScreen
import com.lornerel.tv.player.SharedPlayerController
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvText
import com.lornerel.tv.ui.livetv.LiveTvScreen
import com.lornerel.tv.ui.livetv.LiveTvViewModel
import com.lornerel.tv.ui.theme.LorneRelColors
import kotlinx.coroutines.delay
import com.lornerel.tv.security.ActivationInfo
import com.lornerel.tv.ui.movies.MoviesScreen
import com.lornerel.tv.ui.movies.MoviesViewModel
import com.lornerel.tv.ui.series.SeriesScreen
import com.lornerel.tv.ui.series.SeriesViewModel
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.OutlinedButton
import androidx.compose.ui.graphics.Brush
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.work.WorkInfo
import com.lornerel.data.remote.dto.UpdateInfo
import com.lornerel.tv.ui.sync.SyncState
import com.lornerel.tv.update.AppUpdateManager
import com.lornerel.tv.ui.account.AccountScreen
import com.lornerel.tv.ui.search.SearchScreen
import com.lornerel.tv.ui.search.SearchViewModel
import com.lornerel.tv.ui.settings.AllowedContentScreen
import com.lornerel.tv.ui.settings.SettingsScreen
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.lornerel.tv.ui.theme.ProvideUiSizing

/**
 * The app's only activity: it owns the [AppContainer] and shows [LorneRelTvApp]. LorneRelTvApp hands
 * over the shared live player, which is paused when the activity stops and released when it ends.
 */
class MainActivity : ComponentActivity() {
    /**
     * Built on first access, which happens inside setContent during onCreate. It is built from
     * applicationContext rather than the activity, and a recreated activity instance builds a new
     * container.
     */
    private val appContainer by lazy { AppContainer(applicationContext) }
    /**
     * Null until the root composable's LaunchedEffect hands a controller over, so the lifecycle
     * callbacks below use safe calls and do nothing before that.
     */
    private var sharedPlayerController: SharedPlayerController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            ProvideUiSizing {
                // The app's exit path: routes pass this lambda to their screens, and calling it
                // finishes the activity.
                LorneRelTvApp(appContainer, onExit = { finish() })
            }
        }
    }

    /**
     * Called from LorneRelTvApp once its remembered controller exists; it keeps only the last
     * controller handed in.
     */
    fun setSharedPlayerController(controller: SharedPlayerController) {
        sharedPlayerController = controller
    }

    override fun onStop() {
        super.onStop()
        // Pauses instead of releasing, so the player and its stream stay allocated while the
        // activity is hidden.
        sharedPlayerController?.pause()
    }

    override fun onDestroy() {
        // Released before super.onDestroy so the player is freed while the activity is still
        // valid; the controller must not be used after this.
        sharedPlayerController?.release()
        super.onDestroy()
    }
}

private const val TAG_APP = "LorneRelTvApp"

/**
 * Composable racine : état, ViewModels et effets de démarrage, puis écran
 * selon la destination courante.
 */
@Composable
fun LorneRelTvApp(appContainer: AppContainer, onExit: () -> Unit) {
    // Used both as the receiver for the MainActivity cast and as the Context for sync scheduling,
    // KidsPrefs and device identifier lookup.
    val context = LocalContext.current
    // One controller for the whole app, so a stream started on Home keeps its player when the user
    // moves to LiveTv and back.
    val sharedLivePlayerController = rememberLivePlayerController()
    // Keyed on the controller, so it runs again only if a different controller instance is
    // remembered. Outside MainActivity the safe cast yields null and nothing is registered.
    LaunchedEffect(sharedLivePlayerController) {
        (context as? MainActivity)?.setSharedPlayerController(sharedLivePlayerController)
    }
    // Read synchronously so hasActivation has a value on the very first composition. The bootstrap
    // effect reloads it, and the Activation callback replaces it after a successful activation.
    var activationInfo by remember {
        mutableStateOf(appContainer.activationPrefs.getInfo())
    }
    // Kept as a State object as well as delegated, so applyKidsProfile can be handed the same
    // state that destination reads and writes. Null means no destination is chosen yet, and only
    // the splash is drawn.
    val destinationState = remember { mutableStateOf<AppDestination?>(null) }
    var destination by destinationState
    // Set true by a search channel click and set from Home's onOpenLiveTv argument; LiveTvRoute
    // reads it, and leaving LiveTv resets it to false.
    var liveTvStartFullScreen by remember { mutableStateOf(false) }
    // Goes true only after the bootstrap effect has finished, including any silent reactivation;
    // the destination effect does nothing until then.
    var bootstrapped by remember { mutableStateOf(false) }
    /** Identifiant device utilisé pour l'activation. */
    var activationDeviceId by remember { mutableStateOf("") }
    /** Éléments choisis dans Search, transmis aux écrans LiveTv / Films / Séries. */
    var searchSelectedChannel by remember { mutableStateOf<ChannelEntity?>(null) }
    // Set by a Search movie click and cleared both when MoviesRoute reports it consumed and when
    // Movies goes back to Home.
    var searchSelectedMovie by remember { mutableStateOf<MovieEntity?>(null) }
    // Same life cycle as searchSelectedMovie, but for SeriesRoute.
    var searchSelectedSeries by remember { mutableStateOf<SeriesEntity?>(null) }
    // Recomputed on every recomposition from activationInfo, and all four conditions must hold.
    // Example: activated = true, statusCode = 100, code "AB12" but stbId "" gives false, so the
    // destination effect routes to Activation. The bootstrap effect applies the same test to
    // freshly loaded prefs.
    val hasActivation = activationInfo.activated &&
        activationInfo.statusCode == 100 &&
        !activationInfo.code.isNullOrBlank() &&
        !activationInfo.stbId.isNullOrBlank()

    // Update ViewModel
    val updateViewModel: UpdateViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // viewModel() keeps one instance per ViewModelStoreOwner, so this factory runs
                // only the first time; any other class requested here throws
                // IllegalArgumentException.
                if (modelClass.isAssignableFrom(UpdateViewModel::class.java)) {
                    return UpdateViewModel(appContainer.updateRepository, appContainer.appUpdateManager) as T
                }
                throw IllegalArgumentException("Unknown ViewModel class ${modelClass.name}")
            }
        }
    )
    
    // The four update flows are collected here but only used by the overlay at the end of the Box,
    // which is drawn over any destination.
    val updateInfo by updateViewModel.updateInfo.collectAsState()
    val showUpdateDialog by updateViewModel.showUpdateDialog.collectAsState()
    val updateDownloadState by updateViewModel.downloadState.collectAsState()
    val showNoUpdateMessage by updateViewModel.showNoUpdateMessage.collectAsState()

    // Keyed on Unit, so it runs once each time LorneRelTvApp enters composition. The steps run in
    // order inside one coroutine: the device ID exists before activation, and the silent activate
    // call completes before bootstrapped flips. That means the destination is chosen from the
    // post-reactivation activation record.
    LaunchedEffect(Unit) {
        SyncScheduler.schedulePeriodicSync(context)

        // Résoudre l'identifiant device.
        val resolvedId = resolveActivationIdentifier(context)
        // Stored for later use: ActivationRoute takes it as its default identifier and the Account
        // screen shows it.
        activationDeviceId = resolvedId

        // Charger les prefs d'activation
        val info = appContainer.activationPrefs.getInfo()
        activationInfo = info

        // Réactivation silencieuse si déjà activé.
        val shouldSilentActivate = info.activated &&
            info.statusCode == 100 &&
            !info.code.isNullOrBlank() &&
            !info.stbId.isNullOrBlank()
        // The silent path reuses the stored code with the freshly resolved identifier. The call's
        // return value is not read; activationInfo is instead reloaded from prefs. If the
        // repository changed the stored record, hasActivation is recomputed and the destination
        // effect reacts.
        if (shouldSilentActivate) {
            // The non-null assertion holds because shouldSilentActivate already required code to
            // be non-blank.
            val code = info.code!!
            // Falls back to a fixed model string when Build.MODEL is null; every activation and
            // sync call in this file uses the same fallback.
            val model = Build.MODEL ?: "AndroidTV"
            appContainer.activationRepository.activate(code, resolvedId, model, null)
            activationInfo = appContainer.activationPrefs.getInfo()
        }

        // Set only after the silent activation, so the destination effect never decides from the
        // pre-reactivation record.
        bootstrapped = true

        // Vérification automatique des mises à jour au démarrage
        updateViewModel.checkForUpdate(showDialogIfAvailable = true, isManualCheck = false)
    }

    // Null until a profile is chosen. This file only ever stores "adults" or "kids" here, and a
    // non-null value lets a later first decision skip profile selection.
    var selectedProfile by remember { mutableStateOf<String?>(null) }

    // Mode enfant : sert de clé pour réévaluer la destination.
    val kidsPrefs = remember { KidsPrefs(context) }
    // Starts as false until the flow emits. A destination chosen while the value is still false is
    // kept when the real value arrives later, because the effect below only fills a null
    // destination.
    val kidsModeEnabled by kidsPrefs.kidsModeEnabledFlow.collectAsState(initial = false)

    // Destination selon l'etat resolu + mode enfant. Ne pas ecraser une destination
    // deja definie lorsque kidsModeEnabled se met a jour apres le demarrage.
    LaunchedEffect(bootstrapped, hasActivation, kidsModeEnabled) {
        // Being a key, bootstrapped relaunches this effect when it flips to true, so returning
        // early here loses nothing.
        if (!bootstrapped) return@LaunchedEffect
        // First decision only. With no activation the result is Activation. With activation, no
        // profile and kids mode on, it is ProfileSelection. With kids mode off, it selects adults
        // and goes to Home. If a profile is already set, it goes to Home. After a destination
        // exists, the only automatic move is back to Activation when hasActivation turns false.
        if (destination == null) {
            // Premier demarrage : etablir la destination initiale.
            destination = when {
                !hasActivation -> AppDestination.Activation
                selectedProfile == null -> {
                    if (kidsModeEnabled) AppDestination.ProfileSelection
                    else {
                        selectedProfile = "adults"
                        // The adult choice is recorded in profileStore as well as in the local
                        // selectedProfile, so ViewModels that read the store see the same profile.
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

    // Like every factory here, this runs once per owner. The activationInfo passed is the value
    // current at first creation, and later changes to activationInfo are not handed to this
    // ViewModel.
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
    // Collected even when Home is not shown, because Home's onOpenLiveTv reads
    // homeState.latestChannel at click time.
    val homeState by homeViewModel.state.collectAsState()
    // The SyncManager is built inside the factory, so exactly one exists per SyncViewModel, using
    // Dispatchers.IO for its work.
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
    // Drives SyncScreen and the done transition that moves the user out of Sync.
    val syncState by syncViewModel.ui.collectAsState()
    SyncScheduler.getSyncWorkInfo(context).observeAsState()

    // Copied into a local val because a delegated var cannot be smart-cast; the when below then
    // switches on a non-null value.
    val currentDestination = destination
    if (currentDestination == null) {
        // Returning here means nothing else composes yet, including the update dialog, until
        // bootstrap and the destination effect have set a destination.
        SplashPlaceholder()
        return
    }

    // Runs on every destination change. Example: Home to Movies pauses the player, and Movies back
    // to Home calls play again if a URL had been set. Pausing rather than stopping keeps the
    // loaded stream, so the player can resume it.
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
        // The Box stacks children, so the routed screen is drawn first and the update dialog or
        // the no-update message can lie over it.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        when (currentDestination) {
            // Activation is shown with the identifier found at bootstrap; onExit is forwarded
            // unchanged.
            AppDestination.Activation -> ActivationRoute(
                appContainer = appContainer,
                defaultDeviceId = activationDeviceId,
                onActivationComplete = { isFirstTimeActivation ->
                    activationInfo = appContainer.activationPrefs.getInfo()
                    // Première activation : synchronisation d'abord.
                    // Réactivation : écran profil si mode enfant, sinon Home avec le profil adultes.
                    destination = when {
                        // A first activation always goes to Sync, even in kids mode; the Sync
                        // branch then makes the profile choice when the sync finishes.
                        isFirstTimeActivation -> AppDestination.Sync
                        // On reactivation in kids mode, selectedProfile is left unchanged and the
                        // profile screen sets it.
                        kidsModeEnabled -> AppDestination.ProfileSelection
                        else -> {
                            selectedProfile = "adults"
                            appContainer.profileStore.selectProfile(ViewerProfile.Adults)
                            AppDestination.Home
                        }
                    }
                },
                onExit = onExit,
            )
            // Effects inside a when branch leave composition when the branch is left, so each
            // entry into Sync starts a new run, whether it comes from activation or from Home's
            // background-sync trigger.
            AppDestination.Sync -> {
                LaunchedEffect(Unit) {
                    val info = activationInfo
                    val code = info.code
                    val stbId = info.stbId
                    // Without both identifiers a sync cannot be started, so the user is sent back
                    // to Activation instead.
                    if (code.isNullOrBlank() || stbId.isNullOrBlank()) {
                        destination = AppDestination.Activation
                    } else {
                        syncViewModel.run(code, stbId, Build.MODEL ?: "AndroidTV")
                    }
                }
                // Leaves Sync only on the transition of done to true, so a done left by an earlier
                // sync does not. It picks ProfileSelection in kids mode, and otherwise selects
                // adults as after activation.
                var wasDone by remember { mutableStateOf(syncState.done) }
                LaunchedEffect(syncState.done) {
                    // Example: entering Sync with done false makes wasDone false; when done turns
                    // true, doneNow is true and the route changes. Entering with done already true
                    // makes wasDone true, so nothing happens until done drops and rises again.
                    val doneNow = syncState.done && !wasDone
                    wasDone = syncState.done
                    if (doneNow) {
                        destination = if (kidsModeEnabled) {
                            AppDestination.ProfileSelection
                        } else {
                            selectedProfile = "adults"
                            appContainer.profileStore.selectProfile(ViewerProfile.Adults)
                            AppDestination.Home
                        }
                    }
                }
                // Retry re-runs the sync with the same identifiers. When either is blank the tap
                // does nothing, unlike entry, which redirects to Activation.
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
            // The coroutine scope belongs to this branch and is cancelled once the user leaves
            // ProfileSelection.
            AppDestination.ProfileSelection -> {
                val scope = rememberCoroutineScope()
                // A second KidsPrefs instance remembered only for this branch, separate from the
                // root's instance.
                val kidsPrefs = remember { KidsPrefs(context) }
                // Any id other than "kids" maps to the adults profile. The live player is stopped,
                // not paused, before the switch, so the next profile starts without a loaded
                // stream.
                ProfileSelectionScreen(
                    onProfileSelected = { profileId ->
                        // Stopper le live avant de changer de profil.
                        sharedLivePlayerController.player.stop()
                        selectedProfile = profileId
                        val profile = if (profileId == "kids") ViewerProfile.Kids else ViewerProfile.Adults
                        scope.launch {
                            // setProfile finishes before applyKidsProfile runs, because both are
                            // sequential calls in one coroutine. applyKidsProfile gets
                            // destinationState so it can write the destination from that
                            // coroutine.
                            kidsPrefs.setProfile(profile)
                            applyKidsProfile(profile, kidsPrefs, appContainer, destinationState)
                        }
                    },
                    onExitApp = onExit,
                )
            }
            // Each Home callback only changes destination. Background sync reuses the Sync
            // destination, whose entry effect starts the run.
            AppDestination.Home -> {
                // Opening LiveTv from Home passes homeState.latestChannel as the initial channel,
                // so LiveTvRoute can request autoplay of it. The fullScreen argument picks whether
                // LiveTv opens full screen.
                HomeDashboard(
                    state = homeState,
                    livePlayerController = sharedLivePlayerController,
                    onOpenMovies = { destination = AppDestination.Movies },
                    onOpenSeries = { destination = AppDestination.Series },
                    onTriggerBackgroundSync = { destination = AppDestination.Sync },
                    onOpenLiveTv = { fullScreen ->
                        liveTvStartFullScreen = fullScreen
                        searchSelectedChannel = homeState.latestChannel
                        destination = AppDestination.LiveTv
                    },
                    onOpenSearch = { destination = AppDestination.Search },
                    onOpenAccount = { destination = AppDestination.Account },
                    onOpenSettings = { destination = AppDestination.Settings },
                    onExitApp = onExit,
                )
            }
            // The initial channel is cleared once consumed, so leaving and reopening LiveTv does
            // not autoplay it again. Back also resets the full-screen flag.
            AppDestination.LiveTv -> LiveTvRoute(
                appContainer = appContainer,
                livePlayerController = sharedLivePlayerController,
                startInFullScreen = liveTvStartFullScreen,
                initialChannel = searchSelectedChannel,
                onConsumeInitialChannel = {
                    searchSelectedChannel = null
                },
                onBack = {
                    liveTvStartFullScreen = false
                    searchSelectedChannel = null
                    destination = AppDestination.Home
                },
            )
            // Movies receives the current activationInfo for its device context. The search
            // selection is cleared both on consume and on back.
            AppDestination.Movies -> MoviesRoute(
                appContainer = appContainer,
                activationInfo = activationInfo,
                initialMovie = searchSelectedMovie,
                onConsumeInitialMovie = { searchSelectedMovie = null },
                onBack = { searchSelectedMovie = null; destination = AppDestination.Home },
            )
            // Same wiring as Movies, for series.
            AppDestination.Series -> SeriesRoute(
                appContainer = appContainer,
                activationInfo = activationInfo,
                initialSeries = searchSelectedSeries,
                onConsumeInitialSeries = { searchSelectedSeries = null },
                onBack = { searchSelectedSeries = null; destination = AppDestination.Home },
            )
            // A channel picked in Search always opens LiveTv in full screen. A movie or series
            // pick only stores the selection for the target route.
            AppDestination.Search -> SearchRoute(
                appContainer = appContainer,
                onChannelClick = { channel ->
                    searchSelectedChannel = channel
                    liveTvStartFullScreen = true
                    destination = AppDestination.LiveTv
                },
                onMovieClick = { movie ->
                    searchSelectedMovie = movie
                    destination = AppDestination.Movies
                },
                onSeriesClick = { series ->
                    searchSelectedSeries = series
                    destination = AppDestination.Series
                },
                onBack = { destination = AppDestination.Home },
            )
            // The settings check passes isManualCheck = true, unlike the startup check, and still
            // asks for the dialog when an update is available.
            AppDestination.Settings -> SettingsRoute(
                onBack = { destination = AppDestination.Home },
                onNavigateToAllowedContent = { destination = AppDestination.AllowedContent },
                onCheckForUpdates = { updateViewModel.checkForUpdate(showDialogIfAvailable = true, isManualCheck = true) },
            )
            // Back from AllowedContent returns to Settings, not Home, because the screen is
            // reached from Settings.
            AppDestination.AllowedContent -> AllowedContentRoute(
                appContainer = appContainer,
                onBack = { destination = AppDestination.Settings },
            )
            AppDestination.Account -> {
                // Read once each time this branch composes, then passed down as a plain value.
                val currentProfile = appContainer.profileStore.selectedProfile.value
                AccountRoute(
                    activationInfo = activationInfo,
                    deviceId = activationDeviceId,
                    currentProfile = currentProfile,
                    onSwitchProfile = { destination = AppDestination.ProfileSelection },
                    onBack = { destination = AppDestination.Home },
                )
            }
        }
        
        // Dialogue de mise à jour (overlay)
        if (showUpdateDialog && updateInfo != null) {
            // The non-null assertion is covered by the null check in the enclosing if; a delegated
            // property cannot be smart-cast, hence the operator.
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
            // Runs once each time this block enters composition, that is, each time
            // showNoUpdateMessage turns true. The acknowledgment is sent as soon as the message
            // first appears.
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
                // Placed 80 dp above the bottom edge and centred, over whatever screen is shown.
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

/**
 * Wraps ActivationScreen. It builds the ActivationViewModel, seeds it with the device identifier
 * and model, tries a saved code silently, and reports success through onActivationComplete with a
 * flag that tells a first activation from a repeat.
 */
@Composable
private fun ActivationRoute(
    appContainer: AppContainer,
    defaultDeviceId: String,
    onActivationComplete: (Boolean) -> Unit,
    onExit: () -> Unit
) {
    BackHandler(enabled = false, onBack = onExit)

    // The factory is remembered per appContainer, and viewModel() keeps the instance per owner. A
    // class other than ActivationViewModel fails the require check with IllegalArgumentException.
    val activationViewModel: ActivationViewModel = viewModel(
        factory = remember(appContainer) {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    require(modelClass.isAssignableFrom(ActivationViewModel::class.java)) {
                        "Unknown ViewModel class ${modelClass.name}"
                    }
                    @Suppress("UNCHECKED_CAST")
                    return ActivationViewModel(appContainer.activationRepository) as T
                }
            }
        }
    )
    val state by activationViewModel.ui.collectAsState()
    val context = LocalContext.current
    // Defaults to false and is set inside the effect below, before any silent activation starts.
    var wasFirstActivation by remember { mutableStateOf(false) }

    // Keyed on the identifier, so a changed default re-runs init and the silent attempt. A blank
    // default falls back to resolving the identifier again.
    LaunchedEffect(defaultDeviceId) {
        val deviceId = defaultDeviceId.takeIf { it.isNotBlank() } ?: resolveActivationIdentifier(context)
        activationViewModel.init(deviceId, Build.MODEL ?: "AndroidTV")

        // Detectar si es la primera activación (DB vacía = no hay sync previo)
        val catCount = appContainer.database.categoryDao().count()
        wasFirstActivation = catCount == 0

        // Auto-activate silently if a code was previously saved
        val savedCode = appContainer.activationPrefs.savedCode()
        // A saved code is put into the input field first and then activated without user input.
        // With no saved code, the user types one and presses activate.
        if (!savedCode.isNullOrBlank()) {
            activationViewModel.onCodeChange(savedCode)
            activationViewModel.activateSilently(savedCode)
        }
    }

    // Keyed on the flag, so the callback fires once each time activated turns true, not on every
    // recomposition.
    LaunchedEffect(state.activated) {
        // The flag is set before the silent attempt, so a silent success already reports the right
        // first-activation value.
        if (state.activated) {
            onActivationComplete(wasFirstActivation)
        }
    }

    // The callbacks are remembered per ViewModel, so the lambdas passed to ActivationScreen stay
    // the same instances across recompositions.
    ActivationScreen(
        state = state,
        onCodeChange = remember(activationViewModel) { activationViewModel::onCodeChange },
        onActivate = remember(activationViewModel) { { activationViewModel.activate() } }
    )
}

/**
 * Pure pass-through to HomeScreen with the same callbacks; it adds no state or handling.
 */
@Composable
private fun HomeDashboard(
    state: HomeDashboardState,
    livePlayerController: SharedPlayerController,
    onOpenMovies: () -> Unit,
    onOpenSeries: () -> Unit,
    onTriggerBackgroundSync: () -> Unit,
    onOpenLiveTv: (Boolean) -> Unit,
    onOpenSearch: () -> Unit,
    onOpenAccount: () -> Unit,
    onOpenSettings: () -> Unit,
    onExitApp: () -> Unit
) {
    HomeScreen(
        state = state,
        livePlayerController = livePlayerController,
        onOpenMovies = onOpenMovies,
        onOpenSeries = onOpenSeries,
        onTriggerBackgroundSync = onTriggerBackgroundSync,
        onOpenLiveTv = onOpenLiveTv,
        onOpenAccount = onOpenAccount,
        onOpenSettings = onOpenSettings,
        onOpenSearch = onOpenSearch,
        onExitApp = onExitApp
    )
}

/**
 * The live TV route composable.
 * It wires the live TV view model, the exit-confirmation state, the full-screen state,
 * the initial channel autoplay, and the exit hint overlay.
 */
@Composable
private fun LiveTvRoute(
    appContainer: AppContainer,
    livePlayerController: SharedPlayerController,
    startInFullScreen: Boolean,
    initialChannel: ChannelEntity? = null,
    onConsumeInitialChannel: () -> Unit = {},
    onBack: () -> Unit,
) {
    // First Back shows the hint, a second Back while it is shown leaves. The hint hides itself
    // after the timeout below.
    var showExitConfirmation by remember { mutableStateOf(false) }

    // Keyed on the flag: setting it true starts a 3000 ms wait that clears it. If the flag changes
    // during the wait, the effect is cancelled and restarted.
    LaunchedEffect(showExitConfirmation) {
        if (showExitConfirmation) {
            delay(3000)
            showExitConfirmation = false
        }
    }

    // Remembered per appContainer, so the same factory object is reused across recompositions.
    val factory = remember(appContainer) {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                if (modelClass.isAssignableFrom(LiveTvViewModel::class.java)) {
                    return LiveTvViewModel(
                        liveTvRepository = appContainer.liveTvRepository,
                        favoritesRepository = appContainer.favoritesRepository,
                        hiddenCategoriesRepository = appContainer.hiddenCategoriesRepository,
                        categoryOrderRepository = appContainer.categoryOrderRepository,
                        liveTvPrefs = appContainer.liveTvPrefs,
                        profileStore = appContainer.profileStore,
                    ) as T
                }
                throw IllegalArgumentException("Unknown ViewModel class ${modelClass.name}")
            }
        }
    }
    val liveTvViewModel: LiveTvViewModel = viewModel(factory = factory)
    // A local copy so LiveTvScreen can clear it through onFullScreenConsumed without touching the
    // caller's flag. Example: caller passes true, the local copy is true, the screen consumes it
    // and the copy is false, while the caller stays true until onBack.
    var startFullScreenState by remember { mutableStateOf(startInFullScreen) }
    // Re-syncs the local copy whenever the caller's value changes.
    LaunchedEffect(startInFullScreen) { startFullScreenState = startInFullScreen }
    // Keyed on the channel id. Consuming sets the caller's value to null, which relaunches this
    // effect with a null id, and that run does nothing.
    LaunchedEffect(initialChannel?.id) {
        initialChannel?.let {
            liveTvViewModel.requestAutoplay(it)
            onConsumeInitialChannel()
        }
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Back is handled through LiveTvScreen's onBack rather than a BackHandler in this route,
        // so the screen decides when Back reaches this logic.
        LiveTvScreen(
            viewModel = liveTvViewModel,
            livePlayerController = livePlayerController,
            startInFullScreen = startFullScreenState,
            onFullScreenConsumed = { startFullScreenState = false },
            onBack = {
                if (showExitConfirmation) {
                    onBack()
                } else {
                    showExitConfirmation = true
                }
            },
        )

        if (showExitConfirmation) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.BottomCenter,
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(LorneRelColors.MidnightPlum.copy(alpha = 0.95f))
                        .padding(vertical = 24.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    TvText(
                        text = "Press Back again to return to home",
                        color = Color.White,
                        style = TvMaterialTheme.typography.headlineSmall,
                    )
                }
            }
        }
    }
}

// Movies route: a Back press first shows an exit prompt, a second one within
// three seconds leaves the screen.
@Composable
private fun MoviesRoute(
    appContainer: AppContainer,
    activationInfo: ActivationInfo,
    initialMovie: MovieEntity? = null,
    onConsumeInitialMovie: () -> Unit = {},
    onBack: () -> Unit,
) {
    var showExitConfirmation by remember { mutableStateOf(false) }
    // Remembered per appContainer; the factory passes six dependencies, including settingsPrefs,
    // which the live route does not use.
    val viewModelFactory = remember(appContainer) {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                if (modelClass.isAssignableFrom(MoviesViewModel::class.java)) {
                    return MoviesViewModel(
                        appContainer.moviesRepository,
                        appContainer.favoritesRepository,
                        appContainer.hiddenCategoriesRepository,
                        appContainer.categoryOrderRepository,
                        appContainer.profileStore,
                        appContainer.settingsPrefs,
                    ) as T
                }
                throw IllegalArgumentException("Unknown ViewModel class ${modelClass.name}")
            }
        }
    }
    val moviesViewModel: MoviesViewModel = viewModel(factory = viewModelFactory)
    val context = LocalContext.current
    // Keyed on code and stbId, so the context is sent again when either changes. A null stbId
    // falls back to the resolved device identifier. Example: code null gives "", and the call is
    // skipped.
    LaunchedEffect(activationInfo.code, activationInfo.stbId) {
        val stbCode = activationInfo.code.orEmpty()
        val deviceIdentifier = activationInfo.stbId ?: resolveActivationIdentifier(context)
        val model = Build.MODEL ?: "AndroidTV"
        // Only pass the device context on once both code and identifier are known
        if (stbCode.isNotBlank() && deviceIdentifier.isNotBlank()) {
            moviesViewModel.setStbContext(
                stbCode = stbCode,
                deviceIdentifier = deviceIdentifier,
                model = model,
            )
        }
    }

    // Report the initial movie as consumed once it has been handed to the screen
    LaunchedEffect(initialMovie?.id) {
        // Once reported, the caller clears the selection, so the next composition passes null to
        // MoviesScreen.
        if (initialMovie != null) {
            onConsumeInitialMovie()
        }
    }

    // Manage exit confirmation timer
    LaunchedEffect(showExitConfirmation) {
        // Same 3000 ms self-clearing hint as LiveTvRoute; a new Back press during the wait
        // restarts nothing, because the flag is already true.
        if (showExitConfirmation) {
            delay(3000)
            showExitConfirmation = false
        }
    }

    // Custom Back press handling
    BackHandler(enabled = true) {
        // The second press within the 3000 ms window calls onBack; any press outside it only shows
        // the hint again.
        if (showExitConfirmation) {
            onBack()
        } else {
            showExitConfirmation = true
        }
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The Movies screen gets empty lambdas for series, category, account and settings
        // requests, so those actions do nothing from here.
        MoviesScreen(
            viewModel = moviesViewModel,
            onSeriesSelected = {},
            onAddCategoryRequested = {},
            onAccountRequested = {},
            onSettingsRequested = {},
            initialMovie = initialMovie,
        )

        // The hint is drawn after MoviesScreen in the Box, so it lies on top of it along the
        // bottom edge.
        if (showExitConfirmation) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.BottomCenter
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(LorneRelColors.MidnightPlum.copy(alpha = 0.95f))
                        .padding(vertical = 24.dp),
                    contentAlignment = Alignment.Center
                ) {
                    TvText(
                        text = "Press Back again to return to home",
                        style = TvMaterialTheme.typography.headlineSmall,
                        color = Color.White,
                    )
                }
            }
        }
    }
}

/**
 * Series counterpart of MoviesRoute: the same two-press Back handling with a 3000 ms hint, device
 * context from the activation record, and one-shot consumption of a search selection.
 */
@Composable
private fun SeriesRoute(
    appContainer: AppContainer,
    activationInfo: ActivationInfo,
    initialSeries: SeriesEntity? = null,
    onConsumeInitialSeries: () -> Unit = {},
    onBack: () -> Unit
) {
    var showExitConfirmation by remember { mutableStateOf(false) }
    LaunchedEffect(showExitConfirmation) {
        // Setting the flag starts a 3000 ms wait that clears it again.
        if (showExitConfirmation) { delay(3000L); showExitConfirmation = false }
    }
    // First press shows the prompt, a second press while it is shown leaves the route.
    BackHandler {
        if (showExitConfirmation) {
            onBack()
        } else {
            showExitConfirmation = true
        }
    }

    // Remembered per appContainer and kept per owner by viewModel(); the ViewModel is built with
    // named arguments from the container.
    val viewModel: SeriesViewModel = viewModel(
        factory = remember(appContainer) {
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    if (modelClass.isAssignableFrom(SeriesViewModel::class.java)) {
                        return SeriesViewModel(
                            repository = appContainer.seriesRepository,
                            favoritesRepository = appContainer.favoritesRepository,
                            hiddenCategoriesRepository = appContainer.hiddenCategoriesRepository,
                            categoryOrderRepository = appContainer.categoryOrderRepository,
                            profileStore = appContainer.profileStore,
                            settingsPrefs = appContainer.settingsPrefs
                        ) as T
                    }
                    throw IllegalArgumentException("Unknown ViewModel class ${modelClass.name}")
                }
            }
        }
    )
    val context = LocalContext.current

    LaunchedEffect(activationInfo.code, activationInfo.stbId) {
        val code = activationInfo.code.orEmpty()
        // Like Movies, a missing stbId falls back to the resolved identifier, and the call is
        // skipped unless both values are non-blank.
        val stbId = activationInfo.stbId ?: resolveActivationIdentifier(context)
        val deviceModel = Build.MODEL ?: "AndroidTV"
        if (code.isNotBlank() && stbId.isNotBlank()) {
            viewModel.setStbContext(code, stbId, deviceModel)
        }
    }

    LaunchedEffect(initialSeries?.id) {
        // The caller clears the selection once this reports it, so SeriesScreen gets null on the
        // next composition.
        if (initialSeries != null) {
            onConsumeInitialSeries()
        }
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // The four empty lambdas fill the callback parameters that sit positionally between the
        // ViewModel and initialSeries.
        SeriesScreen(
            viewModel,
            { },
            { },
            { },
            { },
            initialSeries
        )

        // Overlay hint at the bottom, shown while the two-press window is open.
        if (showExitConfirmation) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.BottomCenter
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(LorneRelColors.MidnightPlum.copy(alpha = 0.95f))
                        .padding(vertical = 24.dp),
                    contentAlignment = Alignment.Center
                ) {
                    TvText(
                        text = "Press Back again to return to home",
                        color = Color.White,
                        style = TvMaterialTheme.typography.headlineSmall
                    )
                }
            }
        }
    }
}

@Composable
private fun SimplePlaceholder(
    title: String,
    description: String,
    onBack: () -> Unit
) {
    BackHandler(onBack = onBack)
    TvSurface(modifier = Modifier.fillMaxSize(), colors = TvSurfaceDefaults.colors(containerColor = Color.Black)) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(Color.Black, LorneRelColors.MidnightPlum.copy(alpha = 0.85f)))),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier.padding(32.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                TvText(text = title, color = Color.White, style = TvMaterialTheme.typography.headlineLarge)
                TvText(text = description, color = Color.White.copy(alpha = 0.7f), style = TvMaterialTheme.typography.bodyLarge)
                                OutlinedButton(
                                        onClick = onBack,
                                        content = { Text("Return to launcher") }
                                )
            }
        }
    }
}

@Composable
private fun SplashPlaceholder() {
    // A plain black full-screen surface, shown by the root composable while no destination is
    // chosen.
    TvSurface(modifier = Modifier.fillMaxSize(), colors = TvSurfaceDefaults.colors(containerColor = Color.Black)) {
                Box(modifier = Modifier.fillMaxSize())
    }
}

private inline fun <reified VM : ViewModel> viewModelFactory(crossinline factory: () -> VM): ViewModelProvider.Factory =
    object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return if (modelClass.isAssignableFrom(VM::class.java)) {
                factory() as T
            } else {
                throw IllegalArgumentException("Unknown ViewModel class ${modelClass.name}")
            }
        }
    }

// Checks whether the preferred ID is a plain 16-character alphanumeric value, but returns it in every case.
private fun resolveActivationIdentifier(context: Context): String {
    val deviceId = DeviceIdManager.getPreferredDeviceId(context)
    return if (!deviceId.contains(":") && deviceId.length == 16 && deviceId.all { it.isLetterOrDigit() }) {
        deviceId
    } else {
        deviceId
    }
}

// Small state read and write helpers that the main TV app composable uses for its delegated
// UI state, such as activation, navigation, search selections, update status and sync state.
private fun readActivationInfo(state: MutableState<ActivationInfo>) = state.value
private fun writeActivationInfo(state: MutableState<ActivationInfo>, info: ActivationInfo) {
    state.value = info
}

private fun readDestination(state: MutableState<AppDestination>) = state.value
private fun writeDestination(state: MutableState<AppDestination>, destination: AppDestination) {
    state.value = destination
}

private fun readLiveTvStartFullScreen(state: MutableState<Boolean>) = state.value
private fun writeLiveTvStartFullScreen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readBootstrapStarted(state: MutableState<Boolean>) = state.value
private fun writeBootstrapStarted(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readActivationDeviceId(state: MutableState<String>) = state.value
private fun writeActivationDeviceId(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readSearchSelectedChannel(state: MutableState<ChannelEntity?>) = state.value
private fun writeSearchSelectedChannel(state: MutableState<ChannelEntity?>, value: ChannelEntity?) {
    state.value = value
}

private fun readSearchSelectedMovie(state: MutableState<MovieEntity?>) = state.value
private fun writeSearchSelectedMovie(state: MutableState<MovieEntity?>, value: MovieEntity?) {
    state.value = value
}

private fun readSearchSelectedSeries(state: MutableState<SeriesEntity?>) = state.value
private fun writeSearchSelectedSeries(state: MutableState<SeriesEntity?>, value: SeriesEntity?) {
    state.value = value
}

private fun readUpdateInfo(state: State<UpdateInfo?>) = state.value
private fun readShowUpdateDialog(state: State<Boolean>) = state.value
private fun readUpdateDownloadState(state: State<AppUpdateManager.DownloadState>) = state.value
private fun readShowNoUpdateMessage(state: State<Boolean>) = state.value

private fun readSelectedProfile(state: MutableState<String>) = state.value
private fun writeSelectedProfile(state: MutableState<String>, value: String) {
    state.value = value
}
private fun readKidsModeEnabled(state: State<Boolean>) = state.value

private fun readHomeState(state: State<HomeDashboardState>) = state.value

private fun readSyncState(state: State<SyncState>) = state.value

private fun readSyncWorkInfo(state: State<List<WorkInfo>>) = state.value

private fun readExitConfirmation(state: MutableState<Boolean>): Boolean = state.value

private fun writeExitConfirmation(
    state: MutableState<Boolean>,
    confirmed: Boolean,
) {
    state.value = confirmed
}

/** Der erste Zurueck-Druck setzt nur die Bestaetigung; erst der zweite ruft onBack auf. */
private fun seriesBackPress(
    onBack: () -> Unit,
    showExitConfirmation: MutableState<Boolean>,
) {
    if (readExitConfirmation(showExitConfirmation)) {
        onBack()
    } else {
        writeExitConfirmation(showExitConfirmation, true)
    }
}

/**
 * Wraps SearchScreen. Back is handled here and also forwarded to the screen, and each result type
 * is handed to the caller's click callback.
 */
@Composable
private fun SearchRoute(
    appContainer: AppContainer,
    onChannelClick: (ChannelEntity) -> Unit,
    onMovieClick: (MovieEntity) -> Unit,
    onSeriesClick: (SeriesEntity) -> Unit,
    onBack: () -> Unit,
) {
    BackHandler(onBack = onBack)

    val viewModel: SearchViewModel = viewModel(
        factory = remember(appContainer) {
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // A class other than SearchViewModel fails the require check with
                    // IllegalArgumentException.
                    require(modelClass.isAssignableFrom(SearchViewModel::class.java)) {
                        "Unknown ViewModel class ${modelClass.name}"
                    }
                    return SearchViewModel(
                        appContainer.database.channelDao(),
                        appContainer.database.movieDao(),
                        appContainer.database.seriesDao(),
                        appContainer.database.categoryDao(),
                        appContainer.profileStore,
                    ) as T
                }
            }
        },
    )
    // Query and results come from the ViewModel's state flow; method references pass query edits
    // and search execution straight to it.
    val state by viewModel.state.collectAsState()

    SearchScreen(
        state = state,
        onQueryChange = viewModel::updateQuery,
        onSearch = viewModel::executeSearch,
        onChannelClick = onChannelClick,
        onMovieClick = onMovieClick,
        onSeriesClick = onSeriesClick,
        onBack = onBack,
    )
}

/**
 * Thin wrapper: registers Back and forwards the three callbacks to SettingsScreen.
 * onCheckForUpdates defaults to a no-op when the caller passes none.
 */
@Composable
private fun SettingsRoute(
    onBack: () -> Unit,
    onNavigateToAllowedContent: () -> Unit,
    onCheckForUpdates: () -> Unit = {},
) {
    BackHandler(onBack = onBack)

    SettingsScreen(
        onBack = onBack,
        onNavigateToAllowedContent = onNavigateToAllowedContent,
        onCheckForUpdates = onCheckForUpdates,
    )
}

/**
 * Registers Back and hands the category DAO straight to AllowedContentScreen, which works on the
 * data itself.
 */
@Composable
private fun AllowedContentRoute(
    appContainer: AppContainer,
    onBack: () -> Unit,
) {
    BackHandler(onBack = onBack)

    AllowedContentScreen(
        categoryDao = appContainer.database.categoryDao(),
        onBack = onBack,
    )
}

/**
 * Registers Back and passes the activation record, device identifier and profile to AccountScreen
 * as plain values, read when the root composed this route.
 */
@Composable
private fun AccountRoute(
    activationInfo: ActivationInfo,
    deviceId: String,
    currentProfile: ViewerProfile,
    onSwitchProfile: () -> Unit,
    onBack: () -> Unit,
) {
    BackHandler(onBack = onBack)

    AccountScreen(
        activationInfo = activationInfo,
        deviceId = deviceId,
        currentProfile = currentProfile,
        onSwitchProfile = onSwitchProfile,
        onBack = onBack,
    )
}
