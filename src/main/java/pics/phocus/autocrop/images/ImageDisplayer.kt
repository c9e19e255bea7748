package pics.phocus.autocrop.images

import android.graphics.Bitmap
import android.widget.ImageView

/**
 * Draws into an ImageView from a bitmap, encoded bytes, a resource or a URL.
 */
interface ImageDisplayer {
    /**
     * Skip image drawing
     *
     * @param target Target for image
     */
    fun clearTarget(target: ImageView)

    /**
     * Takes no placeholder or error stub, unlike the other display methods.
     */
    fun displayBitmap(
        bitmap: Bitmap,
        target: ImageView
    )

    /**
     * Same optional placeholder and error stub as the resource and URL variants, both defaulting
     * to null.
     */
    fun displayByteArray(
        byteArray: ByteArray,
        target: ImageView,
        placeholderResId: Int? = null,
        errorStubResId: Int? = null
    )

    /**
     * Start drawing image loaded by resource
     * @param resId Id of resource in R class
     * @param target Target for image
     * @param placeholderResId Placeholder, shown in loading process
     * @param errorStubResId Error stub, shown if error while loading
     */
    fun displayImageByResource(
        resId: Int,
        target: ImageView,
        placeholderResId: Int? = null,
        errorStubResId: Int? = null
    )

    /**
     * Start drawing image loaded by URl
     * @param url Url to load image by
     * @param target Target for image
     * @param placeholderResId Placeholder, shown in loading process
     * @param errorStubResId Error stub, shown if error while loading
     */
    fun displayImageByUrl(
        url: String,
        target: ImageView,
        placeholderResId: Int? = null,
        errorStubResId: Int? = null
    )
}
