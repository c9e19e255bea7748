/*
 * Robolectric tests of the in-app camera screen, run against the real CameraImpl through a Koin
 * override that counts open() calls and answers takePicture with fixed bytes. RecordingSession
 * replaces the framework capture-session call and appends each repeating request, with its device,
 * to a shared list. host() clears that list, so a test reads the latest preview request from its
 * end. Each test first registers cameras and permissions as it needs, then calls host() to launch
 * MainActivity and add CameraFragment. It then advances the main looper with idle() or waitFor
 * before checking views, navigation, saved files or recorded requests.
 */
package pics.phocus.autocrop

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics.LENS_FACING
import android.hardware.camera2.CameraCharacteristics.LENS_FACING_BACK
import android.hardware.camera2.CameraCharacteristics.LENS_FACING_FRONT
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureRequest.CONTROL_AE_MODE
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import androidx.core.content.FileProvider
import androidx.navigation.Navigation
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.util.ReflectionHelpers
import pics.phocus.autocrop.domain.repository.ImageCacheRepository
import pics.phocus.autocrop.ui.MainActivity
import pics.phocus.autocrop.ui.fragments.intro.camera.CameraFragment
import pics.phocus.libs.camera.Camera
import pics.phocus.libs.camera.CameraImpl

/** Records the camera and request of each repeating request (the stock shadow keeps none). */
@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
class RecordingSession : ShadowCameraCaptureSessionImpl() {
    /**
     * The framework session this shadow is attached to; its private device field is read from it
     * below.
     */
    @RealObject lateinit var session: CameraCaptureSession

    /**
     * Replaces the framework call: no capture runs and the pair is only recorded, so each call
     * adds one entry, newest last.
     */
    @Implementation
    override fun setRepeatingRequest(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int {
        // Reads the session's private mDeviceImpl by reflection to learn which camera issued the
        // request; tests compare its id and its identity.
        repeating += ReflectionHelpers.getField<CameraDevice>(session, "mDeviceImpl") to request
        // Any int satisfies the signature; 1 is returned for every call.
        return 1
    }

    /**
     * Held in the companion, so it outlasts one test and one shadow instance; host() empties it
     * before each launch.
     */
    companion object { val repeating = mutableListOf<Pair<CameraDevice, CaptureRequest>>() }
}

/** The in-app camera screen, hosted directly in MainActivity (nothing navigates to it). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingSession::class])
class CameraFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Incremented by the wrapped Camera before every real open, retries included.
     */
    private var opens = 0
    /**
     * Kept so a test can drive the activity through pause and resume.
     */
    private lateinit var controller: ActivityController<MainActivity>

    @After fun tearDown() = resetApp()

    /** Binds CameraImpl, counting opens; [shot] stands for the JPEG the device would deliver. */
    private fun host(shot: ByteArray = ByteArray(0)): Pair<MainActivity, View> {
        RecordingSession.repeating.clear()
        // override = true lets this Camera definition replace the one already loaded; every other
        // Camera call is delegated to the real CameraImpl built from the Koin Android context.
        loadKoinModules(module(override = true) {
            single<Camera> {
                val real = CameraImpl(androidContext())
                object : Camera by real {
                    // Counts first, then opens, so an open that fails is still counted.
                    override fun open() { opens++; real.open() }
                    // Hands shot to the callback at once and never reaches the device, so every
                    // press yields the same bytes.
                    override fun takePicture(onPicture: (ByteArray) -> Unit) = onPicture(shot)
                }
            }
        })
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE) // the gallery under it asks for it first
        // setup() drives the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // commitNow adds the fragment synchronously over the whole content view, so its buttons
        // can be found on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, CameraFragment()).commitNow()
        return activity to activity.findViewById(R.id.button_camera_shot)
    }

    /**
     * Advances the main looper's clock by ms and runs every task due in that span, delayed ones
     * such as retries included; 3000 ms by default.
     */
    private fun idle(ms: Long = 3000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Registers camera "0" facing back and "1" facing front with the CameraManager shadow and
     * grants CAMERA, so the fragment can open a device without asking.
     */
    private fun addCameras() {
        val manager = shadowOf(app.getSystemService(CameraManager::class.java))
        listOf("0" to LENS_FACING_BACK, "1" to LENS_FACING_FRONT).forEach { (id, facing) ->
            manager.addCamera(id, ShadowCameraCharacteristics.newCameraCharacteristics().also { shadowOf(it).set(LENS_FACING, facing) })
        }
        shadowOf(app).grantPermissions(CAMERA)
    }

    /**
     * NATIVE graphics make Bitmap.compress produce real JPEG bytes and the preview decode real
     * pixels.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun shotPreviewDoneSavesCameraFileAndOpensCrop() {
        addCameras()
        // An 8x8 JPEG at quality 90; these exact bytes must come back from the saved file.
        val jpeg = ByteArrayOutputStream().also {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        val (activity, shot) = host(jpeg)
        idle()
        shot.performClick()
        val preview = activity.findViewById<View>(R.id.preview_shot_image_view)
        // Checked straight after the click: with takePicture answering synchronously the button is
        // already hidden, while the preview image is awaited with waitFor.
        assertEquals(View.GONE, shot.visibility)
        waitFor { preview.visibility == View.VISIBLE && (preview as ImageView).drawable != null }
        activity.findViewById<View>(R.id.button_cancel).performClick()
        assertEquals(View.GONE, preview.visibility)
        // A second shot is needed because cancel discarded the first; it returns the same bytes.
        shot.performClick()
        activity.findViewById<View>(R.id.button_done).performClick()
        val nav = Navigation.findNavController(activity, R.id.nav_host_fragment)
        waitFor { nav.currentDestination?.id == R.id.crop_fragment }
        // Done writes camerafile.jpg under the app's external Pictures dir and stores its
        // FileProvider content uri, authority pics.phocus.autocrop.fileprovider, as the source
        // image.
        val file = File(app.getExternalFilesDir("Pictures"), "camerafile.jpg")
        assertArrayEquals(jpeg, file.readBytes())
        assertEquals(FileProvider.getUriForFile(app, "pics.phocus.autocrop.fileprovider", file).toString(),
            GlobalContext.get().get<ImageCacheRepository>().getSourceImage()!!.url)
        // After the navigation the shot button is shown again.
        assertEquals(View.VISIBLE, shot.visibility)
    }

    /**
     * The preview goes to back camera "0" on the texture's surface. Each flash press reissues the
     * repeating request with the next AE mode, switch moves to "1", and pause then resume opens a
     * new device.
     */
    @Test fun cameraImplPreviewsChosenFacingWithFlashOnTheSurface() {
        addCameras()
        val (activity, _) = host()
        idle()
        val texture = SurfaceTexture(0)
        // The listener the fragment installed is called by hand as if the view's surface had
        // become ready at 640x480, which starts the preview.
        activity.findViewById<TextureView>(R.id.texture_view).surfaceTextureListener!!
            .onSurfaceTextureAvailable(texture, 640, 480)
        idle()
        val (device, request) = RecordingSession.repeating.last()
        assertEquals("0", device.id)
        // getTargets is not public, so it is called by reflection; the request must have exactly
        // one target, and that surface's shadow must wrap this texture.
        val targets = ReflectionHelpers.callInstanceMethod<Collection<Surface>>(request, "getTargets")
        assertEquals(texture, shadowOf(targets.single()).surfaceTexture)
        // Three presses, reading CONTROL_AE_MODE of the newest request after each: always flash,
        // then auto flash, then plain on.
        val modes = (1..3).map {
            activity.findViewById<View>(R.id.button_camera_flash).performClick()
            RecordingSession.repeating.last().second.get(CONTROL_AE_MODE)
        }
        assertEquals(listOf(CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH,
            CaptureRequest.CONTROL_AE_MODE_ON), modes)
        activity.findViewById<View>(R.id.button_camera_switch).performClick()
        idle()
        val front = RecordingSession.repeating.last().first
        assertEquals("1", front.id)
        controller.pause().resume() // closed on pause, so opened again on resume
        idle()
        // assertNotSame checks identity: an equal id is not enough, and only a fresh CameraDevice
        // shows the camera was reopened.
        assertNotSame(front, RecordingSession.repeating.last().first)
    }

    /**
     * No camera is registered and CAMERA is not held, so the fragment only requests the
     * permission. Once it is granted, every open fails and the retries stop at ten calls in all.
     */
    @Test fun startWaitsForPermissionThenRetriesTenTimes() {
        val (activity, _) = host()
        idle()
        assertEquals(0, opens)
        // The camera request is the last one because READ_EXTERNAL_STORAGE was already granted in
        // host().
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(CAMERA), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(CAMERA)
        // The shadow grant comes before the callback, as the system would hold the permission by
        // the time the dialog answers.
        activity.onRequestPermissionsResult(request.requestCode, arrayOf(CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle() // no camera is added, so every open fails and is retried
        // Exactly ten calls within the 3000 ms window, so the retries are bounded.
        assertEquals(10, opens)
    }

    /**
     * The external camera button starts ACTION_IMAGE_CAPTURE for a result. On RESULT_OK the source
     * becomes the EXTRA_OUTPUT uri it passed, not the returned data, which is empty here.
     */
    @Test fun externalCameraResultBecomesSource() {
        val (activity, _) = host()
        activity.findViewById<View>(R.id.button_camera_external).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.action)
        val uri = started.intent.getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT)!!
        // receiveResult matches the started intent to its request code and delivers RESULT_OK with
        // an empty Intent.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent())
        val nav = Navigation.findNavController(activity, R.id.nav_host_fragment)
        waitFor { nav.currentDestination?.id == R.id.crop_fragment }
        assertEquals(uri.toString(), GlobalContext.get().get<ImageCacheRepository>().getSourceImage()!!.url)
    }
}
