// Stand-in for the on-device inference engine, which is not served: it refuses a model file it
// cannot read, and its output is computed from the input tensor by the rule documented on run().
@file:Suppress("UNUSED_PARAMETER")

package com.baidu.paddle.lite

import java.io.File
import kotlin.math.sqrt

enum class PowerMode { LITE_POWER_HIGH }

class MobileConfig {
    var modelFromFile = ""
    var threads = 1
    var powerMode = PowerMode.LITE_POWER_HIGH
}

class Tensor internal constructor() {

    private var dims = LongArray(0)

    var floatData = FloatArray(0)
        private set

    fun resize(shape: LongArray) {
        dims = shape.copyOf()
    }

    fun setData(data: FloatArray) {
        floatData = data.copyOf()
    }

    fun shape(): LongArray = dims
}

class PaddlePredictor private constructor() {

    private val input = Tensor()
    private val output = Tensor()

    fun getInput(offset: Int) = input

    fun getOutput(offset: Int) = output

    /**
     * Input 1×3×H×W (planar channels), output 1×1×H×W in 0..1. The border colour is the mean
     * colour of the input's outermost pixels (first and last row and column); each output pixel is
     * the Euclidean distance of the input's colour at that position from the border colour,
     * divided by the largest such distance in the image (all 0 for a plain image). Pixels coloured
     * like the border (background) score near 0, the subject near 1.
     */
    fun run() {
        val (_, _, h, w) = input.shape().map { it.toInt() }
        val data = input.floatData
        val plane = h * w
        val border = (0 until plane).filter { it / w == 0 || it / w == h - 1 || it % w == 0 || it % w == w - 1 }
        val mean = FloatArray(3) { c -> border.map { data[c * plane + it] }.average().toFloat() }
        val distances = FloatArray(plane) { i ->
            sqrt((0 until 3).sumOf { c -> (data[c * plane + i] - mean[c]).let { it * it }.toDouble() }).toFloat()
        }
        val max = distances.max()
        output.resize(longArrayOf(1, 1, h.toLong(), w.toLong()))
        output.setData(FloatArray(plane) { if (max > 0f) distances[it] / max else 0f })
    }

    companion object {
        /** Returns null when the model file cannot be read. */
        fun createPaddlePredictor(config: MobileConfig): PaddlePredictor? =
            if (File(config.modelFromFile).run { isFile && canRead() }) PaddlePredictor() else null
    }
}
