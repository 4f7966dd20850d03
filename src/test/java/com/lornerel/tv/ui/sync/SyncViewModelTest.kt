package com.lornerel.tv.ui.sync

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.lornerel.data.db.AppDatabase
import com.lornerel.data.db.DbModule
import com.lornerel.data.remote.ProxyApi
import com.lornerel.data.sync.SyncManager
import com.lornerel.data.sync.SyncRepository
import com.lornerel.tv.awaitMain
import com.lornerel.tv.startStandIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.ProxyStandIn

// The manifest's LorneRelApplication only sets up image loading, which these tests don't use.
@Config(application = android.app.Application::class)
@RunWith(RobolectricTestRunner::class)
class SyncViewModelTest {
    private lateinit var server: ProxyStandIn
    private lateinit var context: Context
    private lateinit var db: AppDatabase

    @Before
    fun setUp() {
        server = startStandIn()
        context = ApplicationProvider.getApplicationContext()
        db = DbModule.build(context)
    }

    @After
    fun tearDown() {
        db.close()
        server.stop()
    }

    /** As LorneRelTvApp's factory builds it. */
    private fun newViewModel() = SyncViewModel(
        db,
        SyncManager(SyncRepository(db, ProxyApi.create()), Dispatchers.IO),
        SyncStatusStore(context),
    )

    private fun counts() = runBlocking {
        listOf(
            db.categoryDao().count(),
            db.channelDao().observeCount().first(),
            db.movieDao().observeCount().first(),
            db.seriesDao().observeCount().first(),
        )
    }

    private fun sync(code: String): SyncState {
        val vm = newViewModel()
        vm.run(code, "STB-0001", "AndroidTV")
        awaitMain { vm.ui.value.done || vm.ui.value.error != null }
        return vm.ui.value
    }

    @Test
    fun fullSyncFillsTheDatabaseAndARepeatedOneAddsNoRows() {
        assertTrue(sync("100200300").done)
        // The stand-in's data: 3 categories of each type, 6 channels, 7 movies, 5 series.
        assertEquals(listOf(9, 6, 7, 5), counts())
        assertTrue(SyncStatusStore(context).lastSyncTime > 0)
        val kidsChannel = runBlocking { db.channelDao().getByChannelId("121")!! }
        assertEquals("12", runBlocking { db.categoryDao().getById(kidsChannel.category_id)!!.category_id })

        assertTrue(sync("100200300").done)
        assertEquals(listOf(9, 6, 7, 5), counts())
        assertEquals(kidsChannel, runBlocking { db.channelDao().getByChannelId("121") })
    }

    @Test
    fun refusedSyncReachesTheErrorState() {
        val state = sync("999999999")
        assertEquals("Invalid activation code", state.error)
        assertEquals("Sync failed", state.status)
        assertFalse(state.done)
        assertEquals(0L, SyncStatusStore(context).lastSyncTime)
    }
}
