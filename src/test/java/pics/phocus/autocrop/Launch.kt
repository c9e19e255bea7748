/*
 * Builds MainActivity under Robolectric on a 360dp x 640dp xhdpi screen with native graphics. It
 * waits until the root layout is visible, then draws the window's decor view into a bitmap, saves
 * it as a PNG under target and prints the resource name of the current navigation destination.
 * resetApp runs afterwards so the global Koin, Glide and FileProvider state does not carry over
 * into another test in the same JVM.
 */
package pics.phocus.autocrop

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.navigation.Navigation
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import pics.phocus.autocrop.ui.MainActivity
import java.io.File

/**
 * Starts the app as run.sh does (not one of the tests): MainActivity in Robolectric, against the
 * config server that run.sh starts; writes target/screenshot.png and prints the screen shown.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Launch {
    @After fun tearDown() = resetApp()

    @Test fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.findViewById<View>(R.id.root_layout)
        // waitFor keeps idling the main looper, so background results are delivered before
        // anything is drawn or read.
        waitFor { root.visibility == View.VISIBLE }
        val destination = Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination!!
        val decor = activity.window.decorView
        // The bitmap takes the decor view's laid-out size in pixels; xhdpi is 2 px per dp, so the
        // 360dp width becomes 720 px.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File("target/screenshot.png")
        // PNG is lossless, so the quality of 100 has no effect; the relative path resolves against
        // the working directory.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // getResourceEntryName turns the destination id into its name, such as gallery_fragment.
        println("App started on screen: ${activity.resources.getResourceEntryName(destination.id)}; screenshot: ${file.absolutePath}")
    }
}
