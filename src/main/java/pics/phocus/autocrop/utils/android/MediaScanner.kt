package pics.phocus.autocrop.utils.android

import android.content.Context
import android.media.MediaScannerConnection

/**
 * Asks the media scanner to index a saved file, so it shows up in galleries.
 */
fun scanFile(context: Context, path: String) {
    MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
}
