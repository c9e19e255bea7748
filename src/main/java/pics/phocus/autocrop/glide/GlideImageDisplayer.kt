/*
 * Shows images in an ImageView through Glide from four sources: URL, drawable resource, in-memory
 * Bitmap and byte array. Each request center-crops to the view, skips Glide's memory cache,
 * prefers the 2-byte RGB_565 format over 4-byte ARGB and times out after 10 seconds. A 10%
 * thumbnail is shown first, until the full image arrives. URL and resource loads are cached on
 * disk, while Bitmap and byte-array loads are not. clearTarget cancels whatever request is bound
 * to a view.
 */
package pics.phocus.autocrop.glide

import android.graphics.Bitmap
import android.widget.ImageView

import androidx.annotation.DrawableRes

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import pics.phocus.autocrop.images.ImageDisplayer

class GlideImageDisplayer: ImageDisplayer {

    /**
     * A null placeholder or error id leaves that option unset, so Glide shows nothing while
     * loading or when loading fails.
     */
    override fun displayImageByUrl(url: String, target: ImageView, @DrawableRes placeholderResId: Int?, @DrawableRes errorStubResId: Int?) {
        var requestOptions = RequestOptions()
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.ALL) // ✅ сохраняем thumbnail на диск
            .skipMemoryCache(true)                   // ✅ но не держим его в RAM

        placeholderResId?.let { requestOptions = requestOptions.placeholder(it) }
        errorStubResId?.let { requestOptions = requestOptions.error(it) }

        // RGB_565 drops the alpha channel, so transparent areas of a PNG may render opaque.
        requestOptions = requestOptions.format(DecodeFormat.PREFER_RGB_565)
        // Timeout is in milliseconds: 10000 means 10 seconds.
        requestOptions = requestOptions.timeout(10000)

        // Glide.with(target) ties the request to the view's lifecycle, and into(target) replaces
        // any earlier request on the same view. thumbnail(0.1f) first decodes at 10% of the target
        // size, for example 100x80 for a 1000x800 view.
        Glide.with(target)
            .asDrawable()
            .apply(requestOptions)
            .load(url)
            .thumbnail(0.1f)
            .into(target)
    }

    override fun displayImageByResource(
        @DrawableRes
        resId: Int,
        target: ImageView,
        @DrawableRes
        placeholderResId: Int?,
        @DrawableRes
        errorStubResId: Int?
    ) {
        var requestOptions = RequestOptions()
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(true)

        placeholderResId?.let { requestOptions = requestOptions.placeholder(it) }
        errorStubResId?.let { requestOptions = requestOptions.error(it) }

        requestOptions = requestOptions.format(DecodeFormat.PREFER_RGB_565)
        requestOptions = requestOptions.timeout(10000)

        Glide.with(target)
            .asDrawable()
            .apply(requestOptions)
            .load(resId)
            .thumbnail(0.1f)
            .into(target)
    }

    /**
     * Has no placeholder or error stub, because the bitmap is already in memory.
     */
    override fun displayBitmap(bitmap: Bitmap, target: ImageView) {
        val requestOptions = RequestOptions()
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.NONE) // ✅ не сохраняем Bitmap на диск
            .skipMemoryCache(true)
            .format(DecodeFormat.PREFER_RGB_565)
            .timeout(10000)

        Glide.with(target)
            .asDrawable()
            .apply(requestOptions)
            .load(bitmap)
            .thumbnail(0.1f)
            .into(target)
    }

    /**
     * The bytes are decoded on every call, because they are neither cached in memory nor written
     * to disk.
     */
    override fun displayByteArray(
        byteArray: ByteArray,
        target: ImageView,
        @DrawableRes
        placeholderResId: Int?,
        @DrawableRes
        errorStubResId: Int?
    ) {
        var requestOptions = RequestOptions()
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)

        placeholderResId?.let { requestOptions = requestOptions.placeholder(it) }
        errorStubResId?.let { requestOptions = requestOptions.error(it) }

        requestOptions = requestOptions.format(DecodeFormat.PREFER_RGB_565)
        requestOptions = requestOptions.timeout(10000)

        Glide.with(target)
            .asDrawable()
            .apply(requestOptions)
            .load(byteArray)
            .thumbnail(0.1f)
            .into(target)
    }

    /**
     * Cancels any pending load for the view and releases the resources Glide holds for it.
     */
    override fun clearTarget(target: ImageView) {
        Glide.with(target).clear(target)
    }
}
