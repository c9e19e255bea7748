package pics.phocus.autocrop.data.paddle

import android.content.Context
import java.io.File

object Utils {
    /**
     * Copies an asset folder, with its subfolders, to a real folder. An asset path that lists
     * nothing is a file.
     */
    fun copyDirectoryFromAssets(context: Context, assetDir: String, destDir: String) {
        val assets = context.assets
        File(destDir).mkdirs()
        for (name in assets.list(assetDir).orEmpty()) {
            val src = "$assetDir/$name"
            val dest = "$destDir/$name"
            if (assets.list(src).isNullOrEmpty()) {
                assets.open(src).use { input -> File(dest).outputStream().use { input.copyTo(it) } }
            } else {
                copyDirectoryFromAssets(context, src, dest)
            }
        }
    }
}
