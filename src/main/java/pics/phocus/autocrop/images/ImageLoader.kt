package pics.phocus.autocrop.images

import android.content.Context
import android.graphics.Bitmap

import androidx.annotation.DrawableRes

import java.util.concurrent.Future

/**
 * All three loaders share the same options: target width and height default to null, and useCache
 * and lowQuality default to false. Only loadImageByUrl returns the result directly. The Future variants hand back a non-null Bitmap through get().
 */
interface ImageLoader {
    /**
     * Start image loading process by resource
     * @param context Context
     * @param resId Resource that contains image
     * @param targetWidth If defined, image will be downloaded in given size
     * @param targetHeight If defined, image will be downloaded in given size
     */
    fun loadImageByResourceWithFuture(
        context: Context,
        @DrawableRes resId: Int,
        targetWidth: Int? = null,
        targetHeight: Int? = null,
        useCache: Boolean = false,
        lowQuality: Boolean = false
    ): Future<Bitmap>

    /**
     * Load image by url.
     * @param context Context
     * @param url Url of image
     * @param targetWidth If defined, image will be downloaded in given size
     * @param targetHeight If defined, image will be downloaded in given size
     */
    fun loadImageByUrl(
        context: Context,
        url: String,
        targetWidth: Int? = null,
        targetHeight: Int? = null,
        useCache: Boolean = false,
        lowQuality: Boolean = false
    ): Bitmap

    /**
     * Start image loading process by url. Use future to obtain the result.
     * @param context Context
     * @param url Url of image
     * @param targetWidth If defined, image will be downloaded in given size
     * @param targetHeight If defined, image will be downloaded in given size
     */
    fun loadImageByUrlWithFuture(
        context: Context,
        url: String,
        targetWidth: Int? = null,
        targetHeight: Int? = null,
        useCache: Boolean = false,
        lowQuality: Boolean = false
    ): Future<Bitmap>
}
