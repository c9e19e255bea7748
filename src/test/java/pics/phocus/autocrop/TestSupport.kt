package pics.phocus.autocrop

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.navigation.Navigation
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pics.phocus.autocrop.domain.entity.ImageData
import pics.phocus.autocrop.domain.repository.ImageCacheRepository
import pics.phocus.autocrop.ui.MainActivity
import java.io.File
import java.net.InetSocketAddress

/** Runs the main looper until [condition] holds, letting background work finish. */
fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    throw AssertionError("condition not met in $timeoutMs ms")
}

/** Starts MainActivity with [intent] and waits until the update check has shown the root layout. */
fun startApp(intent: Intent? = null): MainActivity =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { activity ->
        waitFor { activity.findViewById<View>(R.id.root_layout).visibility == View.VISIBLE }
    }

/** Saves [cropped] as CropViewModel does, then opens edit as its Next does. */
fun openEdit(activity: MainActivity, cropped: ByteArray) {
    runBlocking { GlobalContext.get().get<ImageCacheRepository>().saveCroppedImage(ImageData(cropped)) }
    Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.edit_fragment)
}

/** The config server (R.string.config_base_url) serving the files of [dir] on this machine. */
fun startConfigServer(dir: File, onServed: () -> Unit = {}): HttpServer =
    HttpServer.create(InetSocketAddress("127.0.0.1", 8765), 0).apply {
        createContext("/") { exchange ->
            val file = File(dir, exchange.requestURI.path.trimStart('/'))
            val body = if (file.isFile) file.readBytes() else ByteArray(0)
            exchange.sendResponseHeaders(if (file.isFile) 200 else 404, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
            onServed()
        }
        start()
    }

/**
 * Koin is global: each Robolectric test starts a new App, so the last one is stopped; so is Glide,
 * whose bitmap pool would outlive it. FileProvider keeps its roots in a static cache, while each
 * test has its own files folder.
 */
fun resetApp() {
    stopKoin()
    Glide.tearDown()
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}
