/*
 * Runs a Paddle Lite model over an image file on the device and writes the result as a PNG mask.
 * Each processMask call reloads the predictor from the model directory copied out of assets. It
 * then scales the picture to 256x256, fills and normalizes the shared inputData buffer, and runs
 * the predictor. The output becomes a white bitmap whose alpha is the thresholded model score,
 * scaled back to the source size. inputData and paddlePredictor are instance fields used by every
 * call.
 */
package pics.phocus.autocrop.data.datasource

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color

import com.baidu.paddle.lite.MobileConfig
import com.baidu.paddle.lite.PaddlePredictor
import com.baidu.paddle.lite.PowerMode

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer

import pics.phocus.autocrop.data.paddle.Utils
import pics.phocus.autocrop.domain.entity.Image

class LocalMaskProcessingDataSourceImpl(val context: Context) :
    LocalMaskProcessingDataSource {
    val modelPath = "models"
    var paddlePredictor: PaddlePredictor? = null
    var isLoaded = false
    /**
     * NCHW layout: batch 1, 3 channels, height 256 at index 2, width 256 at index 3.
     */
    val inputShape = longArrayOf(1, 3, 256, 256)
    /**
     * 3 * 256 * 256 = 196608 floats, one per channel value of the scaled input.
     */
    val inputData = FloatArray(3 * 256 * 256)

    override suspend fun processMask(file: File): Image {
        loadModel()
        return runModel(file)
    }

    private fun loadModel() {
        // Drops the previous predictor reference, so every processMask call builds a fresh
        // predictor.
        releaseModel()

        var realModelDirPath = modelPath
        val isRealPath = modelPath.substring(0, 1) == "/"
        if (!isRealPath) {
            // Assets are not files; copy the model directory into the cache first
            realModelDirPath = context.cacheDir.path + "/" + modelPath
            Utils.copyDirectoryFromAssets(context, modelPath, realModelDirPath)
        }

        val config = MobileConfig()
        // With the copy branch taken, this resolves to cacheDir/models/modnetmodel.nb.
        val modelFilePath = realModelDirPath + File.separator + "modnetmodel.nb"
        config.modelFromFile = modelFilePath
        config.threads = 1
        config.powerMode = PowerMode.LITE_POWER_HIGH
        paddlePredictor = PaddlePredictor.createPaddlePredictor(config)
    }

    private fun releaseModel() {
        paddlePredictor = null
        isLoaded = false
    }

    private fun runModel(bitmapPath: File): Image {
        // Returns a default-constructed Image instead of throwing when no predictor exists.
        if (paddlePredictor == null) {
            return Image()
        }

        val originalBitmap = BitmapFactory.decodeFile(bitmapPath.absolutePath)
        // createScaledBitmap takes width before height, hence index 3 before index 2; true enables
        // filtering.
        val inputBitmap =
            Bitmap.createScaledBitmap(
                originalBitmap, inputShape[3].toInt(), inputShape[2].toInt(), true
            )

        val inputTensor = paddlePredictor!!.getInput(0)
        inputTensor.resize(inputShape)

        // Order matters: fillInputData writes raw 0..255 values and normalize rescales them in
        // place to -1..1, so 0 becomes -1, 127.5 becomes 0 and 255 becomes 1.
        fillInputData(inputBitmap)
        normalize()
        inputTensor.setData(inputData)

        paddlePredictor!!.run()

        val outputTensor = paddlePredictor?.getOutput(0)
        val outputData = outputTensor!!.floatData
        val shape = outputTensor.shape()

        // One pixel is written per output float, so the output must hold width * height values.
        val bm: Bitmap = floatArrayToBitmap(outputData.toList(), shape[3].toInt(), shape[2].toInt())
        val maskBitmap =
            Bitmap.createScaledBitmap(bm, originalBitmap.width, originalBitmap.height, true)
        // The same file name is used on every call, so each run overwrites the previous mask.
        val maskFile = File(context.getExternalFilesDir("imageDir"), "localmask.png")
        try {
            FileOutputStream(maskFile).use { fos ->
                maskBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // No mask file was written, so the mask fails.
            throw e
        }
        return Image("file://" + maskFile.absolutePath)
    }

    private fun normalize() {
        val size = inputData.size
        var i = 0
        while (i < size) {
            // Maps 0..255 to -1..1; for example, 51 gives (0.2 - 0.5) / 0.5 = -0.6.
            inputData[i] = ((((inputData[i] / 255) - 0.5) / 0.5).toFloat())
            ++i
        }
    }

    // Writes the pixels in planar CHW order: all red, then all green, then all blue
    private fun fillInputData(inputImage: Bitmap) {
        val width: Int = inputShape[3].toInt()
        val height: Int = inputShape[2].toInt()
        val d = floatArrayOf(0F, 1F, 2F)
        // Plane start offsets 0, 65536 and 131072 for red, green and blue.
        val index = intArrayOf(0, width * height, 2 * (width * height))

        for (i in 0 until height) {
            for (j in 0 until width) {
                val pixel = inputImage.getPixel(j, i)
                val rf = Color.red(pixel).toFloat()
                val gf = Color.green(pixel).toFloat()
                val bf = Color.blue(pixel).toFloat()
                val rgb = floatArrayOf(rf, gf, bf)
                // For the pixel at j = 2, i = 1: red goes to index 258, green to 65794 and blue to
                // 131330.
                inputData[i * width + j + index[0]] = rgb[d[0].toInt()]
                inputData[i * width + j + index[1]] = rgb[d[1].toInt()]
                inputData[i * width + j + index[2]] = rgb[d[2].toInt()]
            }
        }
    }

    private fun floatArrayToBitmap(
        floatArrayList: List<Float>,
        width: Int,
        height: Int
    ): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Bytes are written at absolute indexes, so the buffer position stays 0 and
        // copyPixelsFromBuffer reads from the start.
        val pixels = ByteBuffer.allocate(width * height * 4 * 3)

        val eps = 1e-11f
        val maxA = floatArrayList.max()
        val minA = floatArrayList.min()
        // eps keeps the division finite when all values are equal; every base is then 0, giving
        // alpha 0.
        val range = maxA - minA + eps

        var i = 0
        for (x in floatArrayList) {
            val base = (x - minA) / range * 255f

            val a: Float
            // Min-max scaled scores above 180 become opaque and those below 70 transparent. With
            // min 0.1 and max 0.9, x = 0.5 gives 127.5 (kept as 127) and x = 0.8 gives about 223
            // (becomes 255).
            if (base > 180f) {
                a = 255f
            } else if (base < 70f) {
                a = 0f
            } else {
                a = base
            }
            // -1 is byte 0xFF, so every pixel is white and only alpha varies.
            pixels.put(4 * i + 0, -1)
            pixels.put(4 * i + 1, -1)
            pixels.put(4 * i + 2, -1)
            // toByte keeps the low eight bits; for example, 200 is stored as -56, which has the
            // same bits as 0xC8.
            pixels.put(4 * i + 3, a.toInt().toByte())
            i++
        }

        bitmap.copyPixelsFromBuffer(pixels)
        return bitmap
    }
}
