/*
 * Exercises the edit screen's save, share and rate-prompt paths under Robolectric with native
 * graphics. openEdit mounts external storage, grants read permission and starts the app with a
 * 40×40 white PNG holding a red 20×20 square. It then waits until the workspace has both the
 * original and the mask; tap clicks a buttons_recycler row. Assertions inspect the file in the
 * app's external Pictures folder, its copy in the public "Background Changer" album, snackbars,
 * toasts, started intents and the top nav host's destination. Koin supplies SharedPreferences and
 * AppRater, and resetApp runs after each test.
 */
package pics.phocus.autocrop.ui.fragments.edit

import android.Manifest
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.testing.FakeReviewManager
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import pics.phocus.autocrop.R
import pics.phocus.autocrop.apprater.AppRater
import pics.phocus.autocrop.resetApp
import pics.phocus.autocrop.ui.MainActivity
import pics.phocus.autocrop.ui.views.WorkspaceView
import pics.phocus.autocrop.openEdit
import pics.phocus.autocrop.startApp
import pics.phocus.autocrop.waitFor
import java.io.ByteArrayOutputStream
import java.io.File

/** Save, share and the rate prompt, run from the edit screen's save and share buttons. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SaveShareRateTest {
    /**
     * Set by openEdit; any helper used before it throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: MainActivity

    @After fun tearDown() = resetApp()

    /**
     * Reified T lets a call like koin<SharedPreferences>() fetch from Koin's global context by
     * class, without passing the class.
     */
    private inline fun <reified T : Any> koin(): T = KoinJavaComponent.get(T::class.java)

    /** Starts the app with a cropped red square on white in the cache and opens edit, until its mask is in. */
    private fun openEdit() {
        // Saving needs mounted storage; the first test later switches it to unmounted to force the
        // error path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // The gallery's read request was answered before; a pending one would take edit's answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        activity = startApp()
        val photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            // The square covers x and y 10..29, so the centre (20,20) is red and (0,0) is white
            // border. The save test reads both of these points from the written PNG.
            for (x in 10 until 30) for (y in 10 until 30) setPixel(x, y, Color.RED)
        }
        val bytes = ByteArrayOutputStream().also { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        openEdit(activity, bytes)
        // Until its mask arrives the subject is veiled; the tests save what the user sees after.
        waitFor { activity.findViewById<WorkspaceView>(R.id.workspace_view)?.run { originalBitmap != null && maskBitmap != null } == true }
    }

    /** Taps the edit screen's button at [position] (4 save, 5 share). */
    private fun tap(position: Int) {
        val recycler = activity.findViewById<RecyclerView>(R.id.buttons_recycler)
        recycler.scrollToPosition(position)
        waitFor { recycler.findViewHolderForAdapterPosition(position) != null }
        // The click goes to the row's image_button, not to the row itself.
        recycler.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.image_button).performClick()
    }

    /**
     * The result is null until a snackbar's text view is in the hierarchy, which is how tests
     * detect that a save finished.
     */
    private fun snackbarText() = activity.findViewById<TextView>(R.id.snackbar_text)?.text?.toString()
    /**
     * single() throws unless the app's external Pictures folder holds exactly one file, so every
     * save or share in a test writes that same one file.
     */
    private fun savedFile() = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.single()
    private fun album() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Background Changer")
    /**
     * The loading placeholder is VISIBLE during a save and GONE once it ends, whether it succeeds
     * or fails.
     */
    private fun placeholder() = activity.findViewById<View>(R.id.loading_placeholder).visibility

    @Test fun saveWritesResultCopiesItToAlbumAndNamesIt() {
        openEdit()
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(4)
        // The placeholder is shown as soon as the click is handled, before any waiting.
        assertEquals(View.VISIBLE, placeholder())
        waitFor { snackbarText() != null }
        assertEquals(View.GONE, placeholder())
        // The album copy carries the same name as the private file.
        val copy = File(album(), savedFile().name)
        assertEquals("Image saved in ${copy.path}", snackbarText())
        // Byte equality shows the album copy is the private file copied as it is, not encoded
        // again.
        assertArrayEquals(savedFile().readBytes(), copy.readBytes())
        assertTrue(copy.path in ShadowMediaScannerConnection.getSavedPaths())
        val png = copy.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // The subject in the middle; no checkerboard where nothing is drawn.
        assertEquals(Color.RED, png.getPixel(png.width / 2, png.height / 2))
        // Alpha 0 at the white border shows the background was left transparent.
        assertEquals(0, Color.alpha(png.getPixel(0, 0)))
        // A storage that is not mounted is a real failure: the save error toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED)
        tap(4)
        // The toast check must wait, because the failure is reported only when the save attempt
        // ends.
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.error_save) }
        assertEquals(View.GONE, placeholder())
    }

    /**
     * Without write permission the save first writes the private file, then asks. Granting the
     * permission finishes the album copy and shows the snackbar with no error toast.
     */
    @Test fun saveWithoutPermissionAsksFirstAndGrantContinues() {
        openEdit()
        tap(4)
        // Both conditions are needed: the request shows the save paused, and a hidden placeholder
        // shows it is no longer busy.
        waitFor { shadowOf(activity).lastRequestedPermission != null && placeholder() == View.GONE }
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions)
        // savedFile() succeeds here, so the private file already exists while the album copy does
        // not.
        assertFalse(File(album(), savedFile().name).exists())
        assertNull(snackbarText())
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The permission result is fed straight to the activity, as the system would do after its
        // dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitFor { snackbarText() != null }
        assertTrue(File(album(), savedFile().name).exists())
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test fun shareOffersResultThroughFileProvider() {
        openEdit()
        tap(5)
        // peekNextStartedActivity leaves the intent queued for the nextStartedActivity call below,
        // which takes it.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // Infix and binds tighter than !=, so this checks the flag bit in the intent's flags.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Only scheme and authority are compared; the authority must be the fileprovider string
        // resource.
        assertEquals("content://${activity.getString(R.string.fileprovider)}", "${uri.scheme}://${uri.authority}")
        // Share serves the same bytes as the private file, which single() proves is the only one
        // written.
        assertArrayEquals(savedFile().readBytes(), activity.contentResolver.openInputStream(uri)!!.readBytes())
        // (The stream is left open: closing it needs java.io opened to reflection on this JDK.)
    }

    @Test fun rateAsksOnSaveAfterThresholdsCloseHidesItYesThenRateForbidsIt() {
        openEdit()
        // Play's review service is not on this machine; its library's fake stands in for it.
        loadKoinModules(module(override = true) { single<ReviewManager> { FakeReviewManager(activity) } })
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val prefs = koin<SharedPreferences>()
        val top = Navigation.findNavController(activity, R.id.edit_top_nav_host_fragment)
        // Opening edit with its mask counts as the first session.
        waitFor { prefs.getInt("app_rate_session_count", 0) == 1 }
        // Two more mask sessions and 30 minutes have passed since the first request.
        val returningUser = { actions: Int ->
            prefs.edit().putInt("app_rate_session_count", 3).putInt("app_rate_action_count", actions)
                .putLong("app_rate_last_time", System.currentTimeMillis() - 31 * 60_000).commit()
        }
        // The first round starts at 0 actions. Three shares leave no prompt, and the save that
        // follows brings it up.
        returningUser(0)
        repeat(3) {
            tap(5)
            // nextStartedActivity takes the chooser off the queue, so each wait needs a new
            // launch.
            waitFor { shadowOf(activity).nextStartedActivity != null }
        }
        assertNotEquals(R.id.app_rate_fragment, top.currentDestination!!.id)
        tap(4)
        waitFor { top.currentDestination!!.id == R.id.app_rate_fragment }
        // The yes/no question comes first.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.button_no).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.button_rate).visibility)
        activity.findViewById<View>(R.id.button_close).performClick()
        waitFor { top.currentDestination!!.id == R.id.empty_fragment }
        // The second round writes 3 actions straight into prefs before saving.
        returningUser(3)
        tap(4)
        waitFor { top.currentDestination!!.id == R.id.app_rate_fragment }
        activity.findViewById<View>(R.id.button_yes).performClick()
        // Answering yes swaps the question for the rate button.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.button_rate).visibility)
        activity.findViewById<View>(R.id.button_rate).performClick()
        // The save ends too, so no write of this test lands in the next one's folders.
        waitFor { prefs.getBoolean("app_rate_never_show", false) && top.currentDestination!!.id == R.id.empty_fragment && placeholder() == View.GONE }
        returningUser(3)
        // With the same thresholds met again, request() now returns false.
        assertFalse(koin<AppRater>().request())
    }
}
