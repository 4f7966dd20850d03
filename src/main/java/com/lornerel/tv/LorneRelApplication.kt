/*
 * Builds the app-wide Coil image loader, sizing its memory and disk caches by whether the device
 * counts as low-memory. newImageLoader asks isLowMemoryDevice, ORs in FORCE_MINIMAL_UI, and picks
 * either the small or the larger pair of cache limits.
 */
package com.lornerel.tv

import android.app.ActivityManager
import android.app.Application
import android.content.Context

import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import coil.request.CachePolicy

/**
 * Application de la app de TV.
 *
 * CRÍTICO:
 * - Configura ImageLoader (Coil) con límites de memoria/caché.
 */
class LorneRelApplication : Application(), ImageLoaderFactory {

    private fun isLowMemoryDevice(): Boolean {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        // totalMem is in bytes and integer division truncates to whole MiB, so 2,147,483,648 bytes
        // gives 2048, which counts as low memory because the test is inclusive.
        val totalMb = memoryInfo.totalMem / (1024L * 1024L)
        return totalMb <= 2048L
    }

    override fun newImageLoader(): ImageLoader {
        val lowMemory = isLowMemoryDevice() || FORCE_MINIMAL_UI
        // A fraction rather than a percent number, so 0.10 is ten percent.
        val memoryPercent = if (lowMemory) 0.10 else 0.15
        // 100 MiB is 104,857,600 bytes and 256 MiB is 268,435,456 bytes.
        val diskBytes = if (lowMemory) 100L * 1024L * 1024L else 256L * 1024L * 1024L
        return ImageLoader.Builder(this)
            .memoryCache {
                // With strong references disabled, the memory cache keeps only weak references to
                // bitmaps.
                MemoryCache.Builder(this)
                    .maxSizePercent(memoryPercent)
                    .strongReferencesEnabled(false)
                    .build()
            }
            .diskCache {
                // The cache lives in the image_cache subfolder of the app's cache directory.
                DiskCache.Builder()
                    .directory(cacheDir.resolve("image_cache"))
                    .maxSizeBytes(diskBytes)
                    .build()
            }
            // Sin animaciones en pósters.
            .crossfade(false)
            .respectCacheHeaders(false)
            .diskCachePolicy(CachePolicy.ENABLED)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .allowHardware(false)
            .build()
    }

    /**
     * Con FORCE_MINIMAL_UI en true se usan siempre los límites de poca memoria.
     */
    private companion object {
        private const val FORCE_MINIMAL_UI = true
    }
}
