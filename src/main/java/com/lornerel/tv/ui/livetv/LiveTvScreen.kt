/*
 * Builds the Live TV screen from view-model flows and from remembered flags. The screen, its key
 * handler, the mini player and the guide all hold the same MutableState objects, so a change made
 * in any one of them recomposes the others. Starting a channel follows one path: the
 * playing-channel state is set, the view model is told, then the shared controller gets the stream
 * url. Keys travel from the focused element up to the root Box, whose handler acts only on what
 * the children leave unconsumed. Local flags open the search, sort, hide and reorder dialogs,
 * which are composed only while their flag is true.
 */
package com.lornerel.tv.ui.livetv

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.lornerel.data.model.CategoryEntity
import com.lornerel.data.model.ChannelEntity
import com.lornerel.data.model.ProgramEntity
import com.lornerel.tv.player.SharedPlayerController
import com.lornerel.tv.ui.components.ReorderCategoriesDialog
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvText
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Live TV: categories (the view model's specials first), the current page of the selected
 * category's channels (or the replay items), and the mini player with the playing channel's
 * programme. Selecting a channel plays it; selecting the playing one again goes full screen, where
 * Up and Down zap across pages, Right shows the info banner then the details, Left opens the guide
 * and Menu the audio tracks. Back closes the innermost overlay first, then hands on to [onBack].
 */
@Composable
fun LiveTvScreen(
    viewModel: LiveTvViewModel,
    livePlayerController: SharedPlayerController,
    startInFullScreen: Boolean,
    onFullScreenConsumed: () -> Unit,
    onBack: () -> Unit,
) {
    val vm = viewModel
    // This is kept as a State rather than a delegated value. zap and the page helpers it is handed
    // to then read what the state holds when they read it, not the snapshot from the composition
    // that built them.
    val ui = vm.getUi().collectAsState()
    val counts by vm.getCategoryCountsFlow().collectAsState()
    val favoriteIds by vm.getFavoriteChannelIds().collectAsState()
    val replayItems by vm.getReplayProgramsFlow().collectAsState(initial = emptyList())
    val autoplayChannel by vm.getAutoplayChannel().collectAsState()
    // currentPage and hasMore are delegated, so each read inside zap goes to the State when zap is
    // called. The page decision therefore uses the latest page number and more-pages flag.
    val currentPage by vm.getCurrentPage().collectAsState()
    val hasMore by vm.getHasMoreChannels().collectAsState()

    // These flags live in remember, so they survive recomposition but are dropped when the screen
    // leaves composition.
    val playingChannel = remember { mutableStateOf<ChannelEntity?>(null) }
    val fullScreen = remember { mutableStateOf(false) }
    // Width and height stay 0 until a player reports a size, and a height of 0 makes the banner
    // show SD.
    val videoW = remember { mutableStateOf(0) }
    val videoH = remember { mutableStateOf(0) }
    // Whichever player is composed fills this list. The audio menu lists it, and an empty list
    // shows the "No audio tracks" line.
    val audioTracks = remember { mutableStateOf<List<AudioTrackInfo>>(emptyList()) }
    val streamInfo = remember { mutableStateOf<StreamInfo?>(null) }
    // This is set when a track is chosen in the audio menu. It is passed to both players as a
    // plain value, so the player composed at that moment receives it.
    val pendingAudioSelection = remember { mutableStateOf<AudioSelection?>(null) }
    val epgGridOpen = remember { mutableStateOf(false) }
    val audioMenuOpen = remember { mutableStateOf(false) }
    val detailedInfoOpen = remember { mutableStateOf(false) }
    val showInfo = remember { mutableStateOf(false) }
    var searchOpen by remember { mutableStateOf(false) }
    var sortOpen by remember { mutableStateOf(false) }
    var hideOpen by remember { mutableStateOf(false) }
    var reorderOpen by remember { mutableStateOf(false) }
    // This requester is attached to the channel LazyColumn. Leaving fullscreen by Back or by Enter
    // requests focus here, so the D-pad lands on the channel list again.
    val channelsFocus = remember { FocusRequester() }
    val fullScreenFocus = remember { FocusRequester() }
    val scope = rememberCoroutineScope()

    // Starts the stream; the caller has already made the channel the playing one. The previous
    // stream's details are dropped until the new tracks arrive.
    val onPlay: (ChannelEntity) -> Unit = remember(vm, livePlayerController) {
        { ch ->
            streamInfo.value = null
            // For a replay row the url has already been replaced by the catch-up url, so this same
            // call also starts catch-up.
            livePlayerController.playUrl(ch.channel_url)
            // The current programme and the EPG are requested by channel_id, while playChannel
            // reports the local id to the view model.
            vm.refreshCurrentProgram(ch.channel_id)
            vm.fetchEpgForChannel(ch)
        }
    }
    // The list, zapping, autoplay and search all start channels through here. The state is set
    // first, so the row highlight, the banner and the favorite label follow the new channel before
    // the stream answers.
    val playChannel: (ChannelEntity) -> Unit = remember(vm, onPlay) {
        { ch ->
            playingChannel.value = ch
            vm.onChannelSelected(ch.id)
            vm.saveLastPlayedChannel(ch)
            onPlay(ch)
        }
    }

    // Zapping: within the page, then onto the next or previous page, wrapping at either end.
    fun zap(step: Int) {
        val channels = ui.value.channels
        val index = channels.indexOfFirst { it.id == playingChannel.value?.id }
        // && binds tighter than ||, so this reads as "a valid neighbour on this page" or "nothing
        // on this page is playing and the page is not empty". Example with 10 channels: playing
        // index 3 with step -1 plays index 2. Playing index 9 with step 1 gives 10, which is
        // outside 0..9, so the page branch below runs. When the playing channel is not on this
        // page, index 0 plays whichever way the step points.
        if (index >= 0 && index + step in channels.indices || index < 0 && channels.isNotEmpty()) {
            playChannel(channels[if (index < 0) 0 else index + step])
            // Zapping always raises the banner and drops the detailed panel. The channel change
            // restarts the banner's 7 s timer.
            showInfo.value = true
            detailedInfoOpen.value = false
            return
        }
        // Crossing a page boundary runs in a coroutine from this composition's scope, which is
        // cancelled if the screen leaves. The cases are: forward with more pages goes to the next
        // page's first channel; forward on the last page resets pagination; backward past page 0
        // goes to the previous page's last channel; backward on page 0 goes to the last page.
        scope.launch {
            when {
                step > 0 && hasMore -> loadNextPageAndPlayFirst(vm, onPlay, ui, playingChannel, showInfo, detailedInfoOpen)
                step > 0 -> resetPaginationAndPlayFirst(vm, onPlay, ui, playingChannel, showInfo, detailedInfoOpen)
                currentPage > 0 -> loadPreviousPageAndPlayLast(vm, onPlay, ui, playingChannel, showInfo, detailedInfoOpen)
                else -> loadLastPageAndPlayLast(vm, onPlay, ui, playingChannel, showInfo, detailedInfoOpen)
            }
        }
    }
    // The handler is built anew on every recomposition. It holds only references, and its flags
    // read through to the same MutableStates, so each fresh instance sees the same values. The zap
    // lambdas capture this composition's zap.
    val keyHandler = LiveTvKeyHandler(
        navigateToNextChannel = { zap(1) },
        navigateToPreviousChannel = { zap(-1) },
        vm = vm,
        channelsFocus = channelsFocus,
        epgGridOpenState = epgGridOpen,
        fullScreenState = fullScreen,
        audioMenuOpenState = audioMenuOpen,
        detailedInfoOpenState = detailedInfoOpen,
        showInfoState = showInfo,
    )

    // The autoplay request: the route's channel (from Search or Home) or the last played one. As
    // the route's request comes first, a later restore does not replace a channel already playing.
    LaunchedEffect(autoplayChannel) {
        // A null request is ignored. The request is cleared before the playing check, so a request
        // that arrives while something already plays is consumed with no effect. In that case
        // fullscreen is not entered and onFullScreenConsumed is not called.
        val ch = autoplayChannel ?: return@LaunchedEffect
        vm.clearAutoplayRequest()
        if (playingChannel.value != null) return@LaunchedEffect
        playChannel(ch)
        if (startInFullScreen) {
            fullScreen.value = true
            showInfo.value = true
            onFullScreenConsumed()
        }
    }
    // This runs after the composition that turned fullscreen on, when the fullscreen Box and its
    // requester already exist, so the request has a target. Turning fullscreen off does nothing
    // here, because the closing paths move focus themselves.
    LaunchedEffect(fullScreen.value) {
        if (fullScreen.value) fullScreenFocus.requestFocus()
    }
    // The banner hides itself 7 s after it was shown or the channel changed.
    LaunchedEffect(showInfo.value, playingChannel.value) {
        // Setting showInfo to true while it is already true leaves the keys unchanged, so the
        // timer is not extended; a new channel does restart it. When showInfo turns false, the
        // pending delay is cancelled with the old effect.
        if (showInfo.value) {
            delay(7000)
            showInfo.value = false
        }
    }

    // The detailed panel is checked before fullscreen, so it is already false by the time
    // fullscreen closes; showInfo is cleared along with fullscreen. Closing the guide also clears
    // its data, as choosing a channel in the guide does.
    BackHandler {
        when {
            epgGridOpen.value -> {
                epgGridOpen.value = false
                vm.clearEpgGrid()
            }
            audioMenuOpen.value -> audioMenuOpen.value = false
            detailedInfoOpen.value -> detailedInfoOpen.value = false
            fullScreen.value -> {
                fullScreen.value = false
                showInfo.value = false
                channelsFocus.requestFocus()
            }
            else -> onBack()
        }
    }

    // The Guide button and Left in fullscreen both open the grid this way: the flag is set first,
    // then the grid for the selected category is fetched.
    val openGuide: () -> Unit = {
        epgGridOpen.value = true
        vm.fetchEpgGridForCurrentCategory()
    }
    // The ui state is read once per composition, and the whole layout below draws from this one
    // snapshot.
    val state = ui.value
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0B0B12))
            .onKeyEvent { keyHandler(it) }
    ) {
        Column(Modifier.fillMaxSize().padding(24.dp)) {
            // Scrolls sideways rather than squeezing the last buttons on a narrow screen.
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TvText(text = "Live TV", color = Color.White, style = TvMaterialTheme.typography.headlineSmall)
                // With nothing playing, the favorite toggle acts on the view model's selected
                // channel. With neither a playing nor a selected channel, the button shows an
                // empty star and does nothing.
                val current = playingChannel.value ?: state.selectedChannel
                ActionButton("Search") { searchOpen = true }
                ActionButton("Sort") { sortOpen = true }
                ActionButton("Guide", onClick = openGuide)
                // favoriteIds holds channel_id values, not the local id used for rows and
                // selection.
                ActionButton(if (current != null && current.channel_id in favoriteIds) "★ Favorite" else "☆ Favorite") {
                    current?.let { vm.toggleFavorite(it) }
                }
                ActionButton("Audio") { audioMenuOpen.value = true }
                ActionButton("Hide categories") { hideOpen = true }
                ActionButton("Reorder categories") { reorderOpen = true }
                // The button does nothing until a channel plays, so fullscreen does not open
                // without a url.
                ActionButton("Full screen") { if (playingChannel.value != null) fullScreen.value = true }
            }
            Row(Modifier.fillMaxSize().padding(top = 16.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                LazyColumn(Modifier.width(260.dp).fillMaxHeight()) {
                    // Counts are keyed by the local category id, and a category missing from the
                    // map shows its name without a count. Row keys must be unique: a repeated id
                    // makes LazyColumn throw.
                    items(state.categories, key = { it.id }) { cat ->
                        val count = counts[cat.id]
                        ListRow(
                            text = if (count != null) "${cat.category_name} ($count)" else cat.category_name,
                            selected = cat.id == state.selectedCategoryId,
                            onClick = { vm.selectCategory(cat.id) },
                        )
                    }
                }
                Column(Modifier.width(340.dp).fillMaxHeight()) {
                    // This list is the target of channelsFocus, the focus request made when
                    // leaving fullscreen.
                    LazyColumn(
                        Modifier.weight(1f).focusRequester(channelsFocus).focusGroup()
                    ) {
                        // A selected category id of -4 switches the list to replay items. Replay
                        // rows have no key, so they are keyed by position. Their click sets the
                        // playing state and starts the catch-up copy without telling the view
                        // model or saving a last-played channel. The copy keeps the channel's id.
                        if (state.selectedCategoryId == -4) {
                            // Replay plays the programme's catch-up stream under its channel.
                            items(replayItems) { item ->
                                ListRow(
                                    text = "${item.channel.channel_name} • ${item.program.title}",
                                    selected = false,
                                    onClick = {
                                        val ch = item.channel.copy(channel_url = item.catchUpUrl)
                                        playingChannel.value = ch
                                        onPlay(ch)
                                    },
                                )
                            }
                        } else {
                            // Rows are keyed by local id, so two channels with the same id on one
                            // page make LazyColumn throw. Focusing a row reports it to the view
                            // model, which is separate from playing it.
                            items(state.channels, key = { it.id }) { ch ->
                                ListRow(
                                    text = (if (ch.channel_id in favoriteIds) "★ " else "") + ch.channel_name,
                                    selected = ch.id == playingChannel.value?.id,
                                    onFocus = { vm.onChannelFocused(ch) },
                                    onClick = {
                                        // The playing channel selected again goes full screen.
                                        if (ch.id == playingChannel.value?.id) fullScreen.value = true
                                        else playChannel(ch)
                                    },
                                )
                            }
                        }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The back arrow appears only past page 0 and the forward arrow only while
                        // more channels exist. The label is one-based, so page 0 reads "Page 1".
                        if (currentPage > 0) ActionButton("◀") { vm.loadPreviousPage() }
                        TvText(text = "Page ${currentPage + 1}", color = Color.White, style = TvMaterialTheme.typography.labelLarge)
                        if (hasMore) ActionButton("▶") { vm.loadNextPage() }
                    }
                }
                Column(Modifier.weight(1f)) {
                    // Clicking the mini player goes full screen only when a channel is playing.
                    Box(
                        Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(RoundedCornerShape(24.dp))
                            .background(Color.Black).clickable { if (playingChannel.value != null) fullScreen.value = true }
                    ) {
                        // The MutableState objects themselves are passed, so the mini player
                        // writes size, tracks and stream info into the same states that the
                        // fullscreen banner and the audio menu read.
                        LiveTvMiniPlayerContent(
                            livePlayerController, playingChannel, fullScreen, videoW, videoH,
                            audioTracks, streamInfo, pendingAudioSelection,
                        )
                    }
                    // The channel name appears only while something plays, and the programme line
                    // only when the view model has a current programme.
                    playingChannel.value?.let { ch ->
                        TvText(text = ch.channel_name, color = Color.White, style = TvMaterialTheme.typography.titleLarge, modifier = Modifier.padding(top = 12.dp))
                        state.currentProgram?.let { program ->
                            TvText(text = programLine(program), color = Color.White.copy(alpha = 0.8f), style = TvMaterialTheme.typography.bodyMedium)
                        }
                    }
                }
            }
        }

        // This overlay is drawn after the main column inside the same Box, so it covers it. The
        // mini player leaves composition at the same moment, leaving this LivePlayer as the one on
        // the shared controller.
        if (fullScreen.value) {
            Box(
                Modifier.fillMaxSize().background(Color.Black)
                    .focusRequester(fullScreenFocus).focusable()
            ) {
                LivePlayer(
                    controller = livePlayerController,
                    url = playingChannel.value?.channel_url,
                    modifier = Modifier.fillMaxSize(),
                    onVideoSize = { w, h -> videoW.value = w; videoH.value = h },
                    onAudioTracks = { audioTracks.value = it },
                    onStreamInfo = { streamInfo.value = it },
                    pendingAudioSelection = pendingAudioSelection.value,
                )
                val ch = playingChannel.value
                if (showInfo.value && ch != null) {
                    Box(Modifier.align(Alignment.BottomCenter).padding(32.dp)) {
                        ChannelInfoBanner(
                            channel = ch,
                            categoryName = state.categories.firstOrNull { it.category_id == ch.category_server_id }?.category_name ?: "",
                            resolution = when {
                                videoH.value >= 2160 -> "4K"
                                videoH.value >= 1080 -> "FHD"
                                videoH.value >= 720 -> "HD"
                                else -> "SD"
                            },
                            currentProgram = state.currentProgram,
                            streamInfo = streamInfo.value,
                            onDismiss = { showInfo.value = false },
                        )
                    }
                }
                // The panel is independent of the banner. Right opens it only after the banner,
                // but both can stay on screen together.
                if (detailedInfoOpen.value) {
                    Column(
                        Modifier.align(Alignment.CenterEnd).width(380.dp).fillMaxHeight()
                            .background(Color(0xE6101018)).padding(24.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        val program = state.currentProgram
                        if (program == null) {
                            TvText(text = "No programme information", color = Color.White, style = TvMaterialTheme.typography.bodyMedium)
                        } else {
                            TvText(text = program.title, color = Color.White, style = TvMaterialTheme.typography.titleLarge)
                            // Only the time range is kept: for "20:00 - 21:00 • News", the text up
                            // to the first " •" is "20:00 - 21:00".
                            TvText(text = programLine(program).substringBefore(" •"), color = Color.White.copy(alpha = 0.8f), style = TvMaterialTheme.typography.labelLarge)
                            // A null, empty or whitespace-only description shows nothing.
                            program.description?.takeIf { it.isNotBlank() }?.let {
                                TvText(text = it, color = Color.White.copy(alpha = 0.8f), style = TvMaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
            }
        }

        // The menu is drawn over either view. While it is open, the key handler leaves Up, Down,
        // Left and Right alone, so the D-pad moves through the tracks instead of zapping.
        if (audioMenuOpen.value) {
            // The requester is remembered inside the if, so a new one is made each time the menu
            // opens.
            val firstTrack = remember { FocusRequester() }
            Column(
                Modifier.align(Alignment.Center).width(360.dp).background(Color(0xF0101018), RoundedCornerShape(16.dp)).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                TvText(text = "Audio", color = Color.White, style = TvMaterialTheme.typography.titleLarge)
                if (audioTracks.value.isEmpty()) {
                    TvText(text = "No audio tracks", color = Color.White, style = TvMaterialTheme.typography.bodyMedium)
                }
                // Only the first row takes the requester. Choosing a track stores its group and
                // track index for the players and closes the menu. The ● mark follows isSelected
                // as the player reports it, not the pending choice.
                audioTracks.value.forEachIndexed { i, track ->
                    ListRow(
                        text = (if (track.isSelected) "● " else "○ ") + track.label,
                        selected = track.isSelected,
                        modifier = if (i == 0) Modifier.focusRequester(firstTrack) else Modifier,
                        onClick = {
                            pendingAudioSelection.value = AudioSelection(track.groupIndex, track.trackIndex)
                            audioMenuOpen.value = false
                        },
                    )
                }
            }
            // This runs each time the menu enters composition. With no tracks there is nothing to
            // focus, and tracks that arrive while the menu is open do not run it again.
            LaunchedEffect(Unit) { if (audioTracks.value.isNotEmpty()) firstTrack.requestFocus() }
        }

        // The full-size, centred Box places the grid in the middle of the screen, on top of every
        // layer drawn before it.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            AnimatedVisibility(visible = epgGridOpen.value) {
                // The loading text appears only while loading with no data yet; the grid is
                // composed in either case.
                if (state.epgGridLoading && state.epgGridData.isEmpty()) {
                    TvText(text = "Loading guide…", color = Color.White, style = TvMaterialTheme.typography.titleLarge)
                }
                LiveTvEpgGridContent(vm, state, playingChannel, epgGridOpen, onPlay)
            }
        }
    }

    // Both a result click and dismissal close the dialog and clear the results, so reopening
    // starts with an empty list.
    if (searchOpen) {
        LiveTvSearchDialog(
            vm = vm,
            onChannelClick = { ch -> searchOpen = false; vm.clearSearchResults(); playChannel(ch) },
            onDismiss = { searchOpen = false; vm.clearSearchResults() },
        )
    }
    if (sortOpen) {
        // The sort option is collected only while the dialog is composed.
        val sort by vm.getChannelSortOption().collectAsState()
        Dialog(onDismissRequest = { sortOpen = false }) {
            DialogColumn("Sort channels") {
                // Options other than A_TO_Z and Z_TO_A are labelled "Default order". Picking any
                // option stores it and closes the dialog.
                ChannelSortOption.values().forEach { option ->
                    ListRow(
                        text = when (option) {
                            ChannelSortOption.A_TO_Z -> "Name A-Z"
                            ChannelSortOption.Z_TO_A -> "Name Z-A"
                            else -> "Default order"
                        },
                        selected = option == sort,
                        onClick = { vm.setChannelSortOption(option); sortOpen = false },
                    )
                }
            }
        }
    }
    if (hideOpen) {
        // This is the full list, hidden categories included, collected only while the dialog is
        // open. It starts empty, so no rows show until the flow emits.
        val all by vm.getAllCategoriesForHideDialog().collectAsState(initial = emptyList())
        Dialog(onDismissRequest = { hideOpen = false }) {
            DialogColumn("Hide categories") {
                // A category is hidden when the visible list (same profile filter) leaves it out.
                LazyColumn {
                    // The key maps each index to that category's local id, and every row gets a
                    // null content type. Both wrappers read from this composition's list.
                    items(
                        count = all.size,
                        key = HideCategoriesItemKey({ _, item -> (item as CategoryEntity).id }, all),
                        contentType = HideCategoriesItemContentType(all),
                    ) { index ->
                        val cat = all[index]
                        // Example: a category whose category_id is missing from state.categories
                        // shows ☐ and is not highlighted. A click asks the view model to toggle
                        // it, and the row changes once the visible list changes.
                        val hidden = state.categories.none { it.category_id == cat.category_id }
                        ListRow(
                            text = (if (hidden) "☐ " else "☑ ") + cat.category_name,
                            selected = !hidden,
                            onClick = { vm.toggleCategoryHidden(cat) },
                        )
                    }
                }
            }
        }
    }
    if (reorderOpen) {
        // Reorder works on its own full list. Each move goes straight to the view model, and the
        // dialog closes only on dismiss.
        val categories by vm.getAllCategoriesForReorderDialog().collectAsState(initial = emptyList())
        ReorderCategoriesDialog(
            categories = categories,
            onMoveUp = { vm.moveCategoryUp(it) },
            onMoveDown = { vm.moveCategoryDown(it) },
            onMoveToTop = { vm.moveCategoryToTop(it) },
            onMoveToBottom = { vm.moveCategoryToBottom(it) },
            onResetOrder = { vm.resetCategoryOrder() },
            onDismiss = { reorderOpen = false },
        )
    }
}

/** "HH:mm - HH:mm • title" from the programme's epoch seconds. */
private fun programLine(program: ProgramEntity): String {
    // The formatter is built on each call with the default locale, so times show in the device's
    // default time zone. Seconds are multiplied by 1000 because Date takes milliseconds:
    // start_time 3600 becomes 3600000 ms.
    val format = SimpleDateFormat("HH:mm", Locale.getDefault())
    return "${format.format(Date(program.start_time * 1000))} - ${format.format(Date(program.end_time * 1000))} • ${program.title}"
}

/** Channel search: Enter in the field (SearchKeyHandler) or the button searches, a result plays. */
@Composable
private fun LiveTvSearchDialog(vm: LiveTvViewModel, onChannelClick: (ChannelEntity) -> Unit, onDismiss: () -> Unit) {
    // This uses plain remember, so the typed query is dropped when the dialog closes.
    val query = remember { mutableStateOf("") }
    val results by vm.getSearchResults().collectAsState()
    val loading by vm.getSearchLoading().collectAsState()
    val fieldFocus = remember { FocusRequester() }
    // The focus request runs once, when the dialog enters composition.
    LaunchedEffect(Unit) { requestSearchFocus(fieldFocus) }
    // Spans the screen, as the Movies and Series dialogs do: a window that wraps its content never
    // settles on a size around the text field.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        DialogColumn("Search channels") {
            OutlinedTextField(
                value = query.value,
                onValueChange = { query.value = it },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().focusRequester(fieldFocus)
                    .onPreviewKeyEvent(SearchKeyHandler(vm, query)),
            )
            // A blank or whitespace-only query does nothing. Results and the loading flag come
            // back through the view model's flows.
            ActionButton("Search") { if (query.value.isNotBlank()) vm.searchChannels(query.value) }
            if (loading) TvText(text = "Searching…", color = Color.White, style = TvMaterialTheme.typography.bodyMedium)
            LazyColumn {
                // Results are keyed by local id.
                items(results, key = { it.id }) { ch ->
                    ListRow(text = ch.channel_name, selected = false, onClick = { onChannelClick(ch) })
                }
            }
        }
    }
}

/**
 * This is the shared frame for the sort, hide and search dialogs: a full-width rounded panel with
 * the title first and the caller's content below, 8 dp apart.
 */
@Composable
private fun DialogColumn(title: String, content: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxWidth().background(Color(0xF0101018), RoundedCornerShape(16.dp)).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        TvText(text = title, color = Color.White, style = TvMaterialTheme.typography.titleLarge)
        content()
    }
}

/**
 * Every button in this file goes through here, so the label style is set in one place.
 */
@Composable
private fun ActionButton(label: String, onClick: () -> Unit) {
    Button(onClick = onClick) { TvText(text = label, style = TvMaterialTheme.typography.labelLarge) }
}

/** A focusable, clickable list line; focus and selection are shown by its background. */
@Composable
private fun ListRow(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onFocus: () -> Unit = {},
) {
    // Focus is tracked per row. The focus colour is checked before the selected colour, so a row
    // that is both focused and selected shows the focus colour.
    var focused by remember { mutableStateOf(false) }
    // The outer 2 dp vertical padding sits outside the background, leaving a gap between rows; the
    // inner padding sits inside the clickable area. onFocus runs each time the row gains focus,
    // not when it loses it.
    TvText(
        text = text,
        color = Color.White,
        style = TvMaterialTheme.typography.bodyLarge,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp)
            .background(
                when {
                    focused -> Color(0xFF3A5A7A)
                    selected -> Color(0xFF23324A)
                    else -> Color.Transparent
                },
                RoundedCornerShape(8.dp),
            )
            .onFocusChanged { focused = it.isFocused; if (it.isFocused) onFocus() }
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
    )
}

/**
 * Contenu du mini-player (vue normale).
 */
@Composable
private fun BoxScope.LiveTvMiniPlayerContent(
    livePlayerController: SharedPlayerController,
    playingChannel: MutableState<ChannelEntity?>,
    fullScreen: MutableState<Boolean>,
    videoW: MutableState<Int>,
    videoH: MutableState<Int>,
    audioTracks: MutableState<List<AudioTrackInfo>>,
    streamInfo: MutableState<StreamInfo?>,
    pendingAudioSelection: MutableState<AudioSelection?>,
) {
    // The mini-player exists only outside fullscreen, so this player leaves composition when
    // fullscreen starts.
    if (!fullScreen.value) {
        // Playback does not start by itself here, and a null channel gives a null url. Video size,
        // audio tracks and stream info are written back to the shared states.
        LivePlayer(
            controller = livePlayerController,
            url = playingChannel.value?.channel_url,
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(24.dp)),
            playWhenReady = false,
            onVideoSize = { w, h -> videoW.value = w; videoH.value = h },
            onAudioTracks = { tracks -> audioTracks.value = tracks },
            onStreamInfo = { info ->
                streamInfo.value = info
            },
            pendingAudioSelection = pendingAudioSelection.value,
        )
    }
}

/**
 * Contenu de la grille EPG fullscreen.
 */
@Composable
private fun AnimatedVisibilityScope.LiveTvEpgGridContent(
    vm: LiveTvViewModel,
    ui: LiveTvUiState,
    playingChannel: MutableState<ChannelEntity?>,
    epgGridOpen: MutableState<Boolean>,
    onPlay: (ChannelEntity) -> Unit,
) {
    // Starting a channel from the grid repeats playChannel's steps. The lambda is remembered on vm
    // and onPlay, and the two MutableStates it writes are the same objects on every pass, so it is
    // not rebuilt on each recomposition. The grid marks the current channel by local id.
    TvGuideGrid(
        data = ui.epgGridData,
        currentChannelId = playingChannel.value?.id,
        onChannelProgramClicked = remember(vm, onPlay) {
            { ch: ChannelEntity ->
                playingChannel.value = ch
                vm.onChannelSelected(ch.id)
                vm.saveLastPlayedChannel(ch)
                onPlay(ch)
                // After playback starts, the grid is closed and its data cleared.
                epgGridOpen.value = false
                vm.clearEpgGrid()
            }
        },
        modifier = Modifier
            .fillMaxWidth(0.95f)
            .fillMaxHeight(0.85f),
    )
}

/**
 * Gestionnaire de touches clavier pour LiveTV fullscreen.
 */
private class LiveTvKeyHandler(
    private val navigateToNextChannel: () -> Unit,
    private val navigateToPreviousChannel: () -> Unit,
    private val vm: LiveTvViewModel,
    private val channelsFocus: FocusRequester,
    epgGridOpenState: MutableState<Boolean>,
    fullScreenState: MutableState<Boolean>,
    audioMenuOpenState: MutableState<Boolean>,
    detailedInfoOpenState: MutableState<Boolean>,
    showInfoState: MutableState<Boolean>,
) {
    /**
     * These delegates read and write the shared states, so changes made here reach everyone
     * observing them.
     */
    private var epgGridOpen by epgGridOpenState
    private var fullScreen by fullScreenState
    private var audioMenuOpen by audioMenuOpenState
    private var detailedInfoOpen by detailedInfoOpenState
    private var showInfo by showInfoState

    /**
     * The operator form lets the screen call the instance as keyHandler(it). A true result
     * consumes the key; false lets it pass on to handlers further up.
     */
    operator fun invoke(event: KeyEvent): Boolean {
        // While the EPG grid is open, no key is handled; returning false leaves the event
        // unconsumed.
        if (epgGridOpen) return false
        // Only KeyDown is handled, so each press acts once and KeyUp falls through.
        return if (event.type == KeyEventType.KeyDown) {
            when (event.key) {
                // Up and Down change channel only in fullscreen and only while the audio menu is
                // closed.
                Key.DirectionUp -> {
                    // Up zaps with step +1 and Down with step -1.
                    if (fullScreen && !audioMenuOpen) {
                        navigateToNextChannel()
                        true
                    } else false
                }
                Key.DirectionDown -> {
                    if (fullScreen && !audioMenuOpen) {
                        navigateToPreviousChannel()
                        true
                    } else false
                }
                Key.DirectionLeft -> {
                    if (fullScreen && !audioMenuOpen) {
                        // Left steps back one level: detailed info goes back to the banner, and
                        // the banner or plain video opens the EPG grid for the current category.
                        when {
                            // The detailed panel is checked first, so with both the panel and the
                            // banner open, one Left only closes the panel and shows the banner.
                            detailedInfoOpen -> {
                                detailedInfoOpen = false
                                showInfo = true
                            }
                            showInfo -> {
                                showInfo = false
                                // The banner is turned off before the grid opens, so it does not
                                // stay up behind the guide.
                                epgGridOpen = true
                                vm.fetchEpgGridForCurrentCategory()
                            }
                            else -> {
                                epgGridOpen = true
                                vm.fetchEpgGridForCurrentCategory()
                            }
                        }
                        true
                    } else false
                }
                Key.DirectionRight -> {
                    if (fullScreen && !audioMenuOpen) {
                        // Right opens the banner first, then the detailed panel; once both are
                        // open the key is still consumed.
                        when {
                            !showInfo -> showInfo = true
                            !detailedInfoOpen -> detailedInfoOpen = true
                        }
                        true
                    } else false
                }
                // Leaving fullscreen also closes both info overlays and sends focus back to the
                // channel list.
                Key.Enter, Key.DirectionCenter -> {
                    // Outside fullscreen this returns false and leaves Enter alone. In fullscreen
                    // the focused Box is focusable but not clickable, so Enter and the centre key
                    // reach this handler.
                    if (fullScreen) {
                        fullScreen = false
                        showInfo = false
                        detailedInfoOpen = false
                        channelsFocus.requestFocus()
                        true
                    } else false
                }
                // Menu or Space toggles the audio menu, whether in fullscreen or not.
                Key.Menu, Key.Spacebar -> {
                    if (!epgGridOpen) {
                        // This toggle works in both views, and while the menu is open Up and Down
                        // stop zapping.
                        audioMenuOpen = !audioMenuOpen
                        true
                    } else false
                }
                else -> false
            }
        } else false
    }
}

/**
 * Key implementation pour les items de la liste.
 */
private class HideCategoriesItemKey(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * For this screen the key lambda ignores the index and returns the category's local id, so a
     * row keeps its key when the list is reordered. A repeated id would make LazyColumn throw.
     */
    override fun invoke(index: Int): Any {
        // Throws if index is outside items; the key depends on both position and item.
        return key(index, items[index])
    }
}

/**
 * ContentType implementation pour les items de la liste.
 */
private class HideCategoriesItemContentType(
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * Reading items[index] makes an out-of-range index throw here, as it would in the key.
     */
    override fun invoke(index: Int): Any? {
        // Accès conservé : vérifie que l'index est dans les bornes
        items[index]
        // Every item gets the same null content type, so all are treated alike.
        return null
    }
}
