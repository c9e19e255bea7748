/*
 * Tests the on-device mask step of the edit screen. Each test opens edit on an image saved in the
 * image cache, then watches the workspace mask, the destination of the top nav host, the retry
 * button and toasts. Two tests replace the LocalMaskProcessingDataSource bound in Koin: one holds
 * the real call behind a CompletableDeferred to keep the job loading, and one gives it a context
 * whose assets come from the system, so the model is missing.
 */
package pics.phocus.autocrop.mask

import android.content.ContextWrapper
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.Navigation
import java.io.File
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import pics.phocus.autocrop.R
import pics.phocus.autocrop.data.datasource.LocalMaskProcessingDataSource
import pics.phocus.autocrop.data.datasource.LocalMaskProcessingDataSourceImpl
import pics.phocus.autocrop.domain.entity.Image
import pics.phocus.autocrop.domain.entity.ImageData
import pics.phocus.autocrop.domain.repository.ImageCacheRepository
import pics.phocus.autocrop.images.BitmapToByteArrayConverter
import pics.phocus.autocrop.resetApp
import pics.phocus.autocrop.ui.views.WorkspaceView
import pics.phocus.autocrop.openEdit
import pics.phocus.autocrop.startApp
import pics.phocus.autocrop.waitFor

/** Edit makes the mask on the device from the cropped image and shows it on the workspace. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditMaskTest {
    @After fun tearDown() = resetApp()

    /**
     * The first access starts MainActivity; tests that replace the data source touch it first, for
     * its application, and load the override before edit opens.
     */
    private val activity by lazy { startApp() }
    /**
     * These are getters, so each access looks the view up again as fragments change.
     */
    private val workspace get() = activity.findViewById<WorkspaceView>(R.id.workspace_view)
    private val retry get() = activity.findViewById<View>(R.id.button_retry_create_mask)

    /** A red square on a white ground. */
    private val photo by lazy {
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            // A 40 x 40 red square covering pixels 30 to 69 of the 100 px image.
            for (x in 30 until 70) for (y in 30 until 70) setPixel(x, y, Color.RED)
        }
        GlobalContext.get().get<BitmapToByteArrayConverter>().convert(bitmap, 100)
    }

    /** Opens edit on [cropped]; returns the top panel's controller. */
    private fun openEdit(cropped: ByteArray): NavController {
        openEdit(activity, cropped)
        // Idling runs the navigation and the start of the mask work before the top controller is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        return Navigation.findNavController(activity, R.id.edit_top_nav_host_fragment)
    }

    private fun useLocalMasks(dataSource: LocalMaskProcessingDataSource) =
        loadKoinModules(module(override = true) { single { dataSource } })

    @Test fun croppedImageGetsMaskOnWorkspace() {
        val top = openEdit(photo)
        waitFor(30_000) { workspace.maskBitmap != null }
        val mask = workspace.maskBitmap!!
        // The centre is on the red square and so is opaque; (2, 2) is on the white ground and so
        // is transparent.
        assertEquals(255, Color.alpha(mask.getPixel(mask.width / 2, mask.height / 2)))
        assertEquals(0, Color.alpha(mask.getPixel(2, 2)))
        assertEquals(R.id.empty_fragment, top.currentDestination!!.id)
        assertTrue(retry.visibility != View.VISIBLE)
        // Making the mask leaves the model as a file under the cache's models folder.
        assertTrue(File(activity.cacheDir, "models/modnetmodel.nb").isFile)
    }

    @Test fun closeCancelsAndRetryStartsAgain() {
        val gate = CompletableDeferred<Unit>()
        val real = LocalMaskProcessingDataSourceImpl(activity.application)
        useLocalMasks(object : LocalMaskProcessingDataSource {
            // The real call runs only after gate completes, so the job stays suspended and the
            // loading panel stays up.
            override suspend fun processMask(file: File): Image = gate.await().let { real.processMask(file) }
        })
        val top = openEdit(photo)
        waitFor { top.currentDestination!!.id == R.id.edit_loading_fragment }
        val text = activity.findViewById<TextView>(R.id.progress_text).text.toString()
        // The progress text must read "Creating mask: N%".
        assertTrue(text, Regex("Creating mask: \\d+%").matches(text))

        activity.findViewById<View>(R.id.button_progress_close).performClick()
        waitFor { top.currentDestination!!.id == R.id.empty_fragment && retry.visibility == View.VISIBLE }
        // About 400 ms more of looper turns, to check that the cancellation shows no error toast.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertNull(ShadowToast.getTextOfLatestToast())

        // Completing the gate lets the retried call reach the real data source, which then
        // produces a mask.
        gate.complete(Unit)
        retry.performClick()
        waitFor(30_000) { workspace.maskBitmap != null }
        assertEquals(R.id.empty_fragment, top.currentDestination!!.id)
    }

    @Test fun unreadableImageOrRefusedModelEndInErrorAndRetry() {
        // The data source reads assets without the model, so the engine refuses the missing file.
        useLocalMasks(LocalMaskProcessingDataSourceImpl(object : ContextWrapper(activity.application) {
            // System resources hold only framework assets, so the model asset is absent.
            override fun getAssets() = Resources.getSystem().assets
        }))
        val error = activity.getString(R.string.error_load_mask_image)
        // These bytes are not an image any decoder can read.
        val top = openEdit("not an image".toByteArray())
        waitFor { ShadowToast.showedToast(error) }
        assertEquals(R.id.empty_fragment, top.currentDestination!!.id)
        assertEquals(View.VISIBLE, retry.visibility)

        // Clears the recorded toasts, so the next wait needs a new one.
        ShadowToast.reset()
        // The image is valid now, but the model is still missing, so the retry fails again and no
        // mask is set.
        runBlocking { GlobalContext.get().get<ImageCacheRepository>().saveCroppedImage(ImageData(photo)) }
        retry.performClick()
        waitFor { ShadowToast.showedToast(error) }
        assertEquals(R.id.empty_fragment, top.currentDestination!!.id)
        assertEquals(View.VISIBLE, retry.visibility)
        assertNull(workspace.maskBitmap)
    }
}
