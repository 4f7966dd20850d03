package com.lornerel.tv

import android.content.Context
import android.os.Looper
import com.lornerel.data.db.AppDatabase
import com.lornerel.data.remote.ProxyApi
import com.lornerel.data.sync.SyncManager
import com.lornerel.data.sync.SyncRepository
import com.lornerel.tv.auth.ActivateRepository
import com.lornerel.tv.security.ActivationPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import standin.ProxyStandIn
import java.io.File

/** Starts the stand-in proxy (stubs/server) on a loopback port and points ProxyApi.create() at it. */
fun startStandIn(): ProxyStandIn {
    val server = ProxyStandIn.start(0, File(System.getProperty("stubs.dir") ?: "stubs", "data"))
    System.setProperty(ProxyApi.BASE_URL_PROPERTY, "http://127.0.0.1:${server.port()}/")
    return server
}

/** Runs the main looper until [done] holds: view models launch on Main and wait for calls on IO. */
fun awaitMain(timeoutMs: Long = 15_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "Timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/** Activates the device on the stand-in and syncs its catalogue into [db], as Activation and Sync do. */
internal fun activateAndSync(context: Context, db: AppDatabase) = runBlocking {
    val api = ProxyApi.create()
    ActivateRepository(api, ActivationPrefs(context)).activate("100200300", "STB-0001", "AndroidTV", null).getOrThrow()
    SyncManager(SyncRepository(db, api), Dispatchers.IO).runFullSync("100200300", "STB-0001", "AndroidTV") {}.getOrThrow()
}
