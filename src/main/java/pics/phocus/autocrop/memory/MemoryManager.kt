/*
 * Estimates the largest square bitmap side that fits in the heap still available, from the
 * runtime's current memory figures.
 */
package pics.phocus.autocrop.memory

import pics.phocus.autocrop.logging.logDebug

/**
 * Decides, how many memory we are allowed to allocate.
 */
object MemoryManager {
    private const val BYTES_FOR_PIXEL = 4

    val safeSizeForAllocatedBitmap: Int get() {
        val runtime = Runtime.getRuntime()
        val usedMemInBytes = runtime.totalMemory() - runtime.freeMemory()
        val maxHeapSizeInBytes = runtime.maxMemory()
        val availableHeapSizeInBytes = maxHeapSizeInBytes - usedMemInBytes
        logDebug("Available heap size ${availableHeapSizeInBytes.toMegabytes()}MB")

        val pixelCount = availableHeapSizeInBytes / BYTES_FOR_PIXEL
        logDebug("Available pixel count $pixelCount")

        // Dividing by five leaves headroom: with 100 MB available, 26,214,400 pixels / 5 =
        // 5,242,880, whose square root gives a side of 2289.
        val maximumBitmapSide = Math.sqrt(pixelCount / 5.0).toInt()
        logDebug("Safe size for allocation $maximumBitmapSide")

        return maximumBitmapSide
    }

    private fun Long.toMegabytes(): Float {
        return this / 1024 / 1024f
    }
}
