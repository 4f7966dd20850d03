package com.lornerel.tv.sync

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.testing.TestListenableWorkerBuilder
import com.lornerel.data.db.DbModule
import com.lornerel.tv.awaitMain
import com.lornerel.tv.security.ActivationInfo
import com.lornerel.tv.security.ActivationPrefs
import com.lornerel.tv.startStandIn
import com.lornerel.tv.ui.sync.SyncStatusStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.ProxyStandIn

@RunWith(RobolectricTestRunner::class)
class SyncWorkerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server: ProxyStandIn = startStandIn()

    @After
    fun tearDown() = server.stop()

    @Test
    fun periodicWorkIsScheduledAndItsRunFillsAnEmptyDatabaseFromTheSavedActivation() {
        // Android starts the manifest's providers with the process, Robolectric on first use:
        // touching the startup provider runs its WorkManager initializer.
        context.contentResolver.acquireContentProviderClient("com.lornerel.tv.androidx-startup")!!.close()
        SyncScheduler.schedulePeriodicSync(context)
        val workInfo = SyncScheduler.getSyncWorkInfo(context)
        // The empty observer keeps the LiveData active, so its value gets filled in.
        workInfo.observeForever {}
        // awaitMain pumps the main looper, where the LiveData delivers its updates.
        awaitMain { workInfo.value?.singleOrNull()?.state == WorkInfo.State.ENQUEUED }

        // The worker runs from the saved activation, so it has to be saved before doWork.
        ActivationPrefs(context).save(ActivationInfo(true, 100, "100200300", "STB-0001", "4102444800"))
        // The builder runs the worker at once, apart from the scheduled job enqueued above.
        val result = runBlocking { TestListenableWorkerBuilder<SyncWorker>(context).build().doWork() }
        assertEquals(ListenableWorker.Result.success(), result)

        // Opens the database the worker wrote to, and closes it in finally even when an assertion
        // fails.
        val db = DbModule.build(context)
        try {
            // The stand-in's data: 3 categories of each type, 6 channels.
            assertEquals(9, runBlocking { db.categoryDao().count() })
            assertEquals(6, runBlocking { db.channelDao().observeCount().first() })
        } finally {
            db.close()
        }
        // A positive time shows that the run recorded its sync.
        assertTrue(SyncStatusStore(context).lastSyncTime > 0)
    }
}
