package pics.phocus.autocrop.utils.files

import java.io.File

/**
 * Deletes the file, or the folder with its contents, if it exists.
 */
fun File.safeDelete() {
    if (exists()) deleteRecursively()
}

fun File.safeMakeParentDirs() {
    parentFile?.mkdirs()
}
