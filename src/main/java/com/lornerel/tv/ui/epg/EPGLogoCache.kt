/*
 * Keeps decoded channel logo bitmaps in memory, keyed by icon URL. Drawing code reads them
 * synchronously through getBitmap, while preloadLogos fetches missing ones with Glide in the
 * background. The loading set and the cache together keep to one request per URL at a time, and
 * clear empties both.
 */
package com.lornerel.tv.ui.epg

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.LruCache
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lornerel.data.model.ChannelEntity

class EPGLogoCache(maxSize: Int = 100) {
    /**
     * Capacity counts entries, not bytes, because sizeOf is not overridden, so the default of 100
     * holds 100 logos and then evicts the least recently used one.
     */
    private val cache = LruCache<String, Bitmap>(maxSize)
    /**
     * URLs with a request in flight. Each callback removes its URL, so a failed or cleared load is
     * tried again on the next preload.
     */
    private val loading = mutableSetOf<String>()

    fun getBitmap(url: String?): Bitmap? {
        if (url.isNullOrBlank()) return null
        return cache.get(url)
    }

    fun preloadLogos(
        channels: List<ChannelEntity>,
        context: android.content.Context,
        logoSizePx: Int,
        onLoaded: () -> Unit
    ) {
        channels.forEach { channel ->
            val url = channel.channel_icon
            if (!url.isNullOrBlank() && cache.get(url) == null && url !in loading) {
                loading.add(url)
                // Passing one value to override makes the target square, logoSizePx by logoSizePx,
                // and centerInside scales the logo to fit inside it.
                Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .override(logoSizePx)
                    .centerInside()
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            cache.put(url, resource)
                            loading.remove(url)
                            // Fires once for each successful logo and never on failure, so a batch
                            // with ten new logos can trigger up to ten calls.
                            onLoaded()
                        }
                        override fun onLoadCleared(placeholder: Drawable?) {
                            loading.remove(url)
                        }
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            loading.remove(url)
                        }
                    })
            }
        }
    }

    fun clear() {
        cache.evictAll()
        loading.clear()
    }
}
