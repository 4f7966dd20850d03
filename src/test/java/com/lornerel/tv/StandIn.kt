package com.lornerel.tv

import android.os.Looper
import com.lornerel.data.remote.ProxyApi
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
