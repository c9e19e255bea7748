/*
 * Decodes images into Bitmaps through Glide, either waiting for the result or handing back a
 * Future. All loads share the same options: no memory cache, optional disk cache, RGB_565 or
 * ARGB_8888, a 15-second timeout and CENTER_INSIDE downsampling. Requested sizes are capped per
 * side by MemoryManager.safeSizeForAllocatedBitmap before the request is submitted, so that
 * decoded bitmaps stay within that bound.
 */
package pics.phocus.autocrop.glide

import android.content.Context
import android.graphics.Bitmap

import androidx.annotation.DrawableRes

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestOptions

import java.util.concurrent.Future

import kotlin.math.min

import pics.phocus.autocrop.images.ImageLoader
import pics.phocus.autocrop.memory.MemoryManager

class GlideImageLoader: ImageLoader {

    override fun loadImageByUrl(
        context: Context,
        url: String,
        targetWidth: Int?,
        targetHeight: Int?,
        useCache: Boolean,
        lowQuality: Boolean
    ): Bitmap {
        val requestOptions = createRequestOptions(useCache, lowQuality)
        // get() blocks until the bitmap is decoded, and Glide rejects this call on the main
        // thread. A failed or timed-out load surfaces as an ExecutionException.
        return createFuture(context, url, requestOptions, targetWidth, targetHeight).get()
    }

    override fun loadImageByUrlWithFuture(
        context: Context,
        url: String,
        targetWidth: Int?,
        targetHeight: Int?,
        useCache: Boolean,
        lowQuality: Boolean
    ): Future<Bitmap> {
        // Returns immediately without waiting; the caller decides when to call get() or cancel().
        return createFuture(context, url, createRequestOptions(useCache, lowQuality), targetWidth, targetHeight)
    }

    override fun loadImageByResourceWithFuture(
        context: Context,
        @DrawableRes
        resId: Int,
        targetWidth: Int?,
        targetHeight: Int?,
        useCache: Boolean,
        lowQuality: Boolean
    ): Future<Bitmap> {
        return createFutureByResource(context, resId, createRequestOptions(useCache, lowQuality), targetWidth, targetHeight)
    }

    /**
     * RequestOptions are modified in place, so the settings below take effect even though their
     * return values are not kept.
     */
    private fun createRequestOptions(useCache: Boolean, lowQuality: Boolean): RequestOptions {
        val option = RequestOptions()
            .skipMemoryCache(true)
        if (useCache) {
            option.diskCacheStrategy(DiskCacheStrategy.ALL)
        } else {
            option.diskCacheStrategy(DiskCacheStrategy.NONE)
        }

        if (lowQuality) {
            option.format(DecodeFormat.PREFER_RGB_565)
        } else {
            option.format(DecodeFormat.PREFER_ARGB_8888)
        }

        // CENTER_INSIDE scales the image down to fit within the requested box while keeping its
        // aspect ratio, and it does not scale up.
        return option.timeout(15000)
            .downsample(DownsampleStrategy.CENTER_INSIDE)
    }

    private fun createFuture(context: Context,
                             url: String,
                             requestOptions: RequestOptions,
                             targetWidth: Int?,
                             targetHeight: Int?
    ) : Future<Bitmap> {
        val builder = Glide.with(context)
            .asBitmap()
            .load(url)
            .apply(requestOptions)

        val sizeOfAImage = MemoryManager.safeSizeForAllocatedBitmap

        val future: FutureTarget<Bitmap> =
            if (targetWidth != null && targetHeight != null) {
                // Each side is capped on its own; with a cap of 2048, a request of 4000x1000 is
                // submitted as 2048x1000.
                builder.submit(min(sizeOfAImage, targetWidth), min(sizeOfAImage, targetHeight))
            } else {
                // If either dimension is null, both are ignored and the image must fit a square of
                // cap x cap.
                builder.submit(sizeOfAImage, sizeOfAImage)
            }

        return future
    }

    /**
     * Same sizing rules as createFuture, but it loads a drawable resource id instead of a URL.
     */
    private fun createFutureByResource(context: Context,
                             @DrawableRes
                             resId: Int,
                             requestOptions: RequestOptions,
                             targetWidth: Int?,
                             targetHeight: Int?
    ) : Future<Bitmap> {
        val builder = Glide.with(context)
            .asBitmap()
            .load(resId)
            .apply(requestOptions)

        val sizeOfAImage = MemoryManager.safeSizeForAllocatedBitmap

        val future: FutureTarget<Bitmap> =
            if (targetWidth != null && targetHeight != null) {
                builder.submit(min(sizeOfAImage, targetWidth), min(sizeOfAImage, targetHeight))
            } else {
                builder.submit(sizeOfAImage, sizeOfAImage)
            }

        return future
    }
}
