package com.lornerel.tv

import android.content.Context
import com.lornerel.data.KidsPrefs
import com.lornerel.data.LiveTvPrefs
import com.lornerel.data.SettingsPrefs
import com.lornerel.data.UpdatePrefs
import com.lornerel.data.db.AppDatabase
import com.lornerel.data.db.DbModule
import com.lornerel.data.remote.ProxyApi
import com.lornerel.data.repo.CategoryOrderRepository
import com.lornerel.data.repo.FavoritesRepository
import com.lornerel.data.repo.HiddenCategoriesRepository
import com.lornerel.data.repo.LiveTvRepository
import com.lornerel.data.repo.MoviesRepository
import com.lornerel.data.repo.SeriesRepository
import com.lornerel.data.sync.SyncRepository
import com.lornerel.tv.auth.ActivateRepository
import com.lornerel.tv.profile.ProfileStore
import com.lornerel.tv.security.ActivationPrefs
import com.lornerel.tv.ui.sync.SyncStatusStore
import com.lornerel.tv.update.AppUpdateManager
import com.lornerel.tv.update.UpdateRepository

/**
 * The app's shared objects, made once from the application context: one database, one proxy
 * client, the preferences, the repositories and the profile store that every screen's view-model
 * factory reads.
 */
class AppContainer(context: Context) {
    private val appContext = context.applicationContext
    private val api: ProxyApi = ProxyApi.create()

    val database: AppDatabase = DbModule.build(appContext)

    val activationPrefs = ActivationPrefs(appContext)
    val activationRepository = ActivateRepository(api, activationPrefs)

    val kidsPrefs = KidsPrefs(appContext)
    val liveTvPrefs = LiveTvPrefs(appContext)
    val settingsPrefs = SettingsPrefs(appContext)

    val liveTvRepository = LiveTvRepository(database, api, activationPrefs)
    val moviesRepository = MoviesRepository(database, api)
    val seriesRepository = SeriesRepository(database, api)
    val favoritesRepository = FavoritesRepository(
        database.favoriteDao(),
        database.channelDao(),
        database.movieDao(),
        database.seriesDao(),
    )
    val hiddenCategoriesRepository = HiddenCategoriesRepository(database.hiddenCategoryDao())
    val categoryOrderRepository = CategoryOrderRepository(database.categoryOrderDao())

    /** One per app, so the selected profile and the Kids filters hold across screens. */
    val profileStore = ProfileStore(hiddenCategoriesRepository)

    val syncRepository = SyncRepository(database, api)
    val syncStatusStore = SyncStatusStore(appContext)

    val updateRepository = UpdateRepository(api, UpdatePrefs(appContext))
    val appUpdateManager = AppUpdateManager(appContext)
}
