/*
 * Checks which screen the app opens after it reads a config JSON from a local HTTP server.
 * startWithConfig writes the JSON into a temporary folder and serves it with startConfigServer. It
 * then starts MainActivity and waits until the root layout is visible and a request has been
 * answered, plus a further half second. It returns the activity and the nav destination id, and
 * stops the server in finally so the fixed port is free for the next test. A null config starts no
 * server, so the app's request fails.
 */
package pics.phocus.autocrop

import android.content.Intent
import android.view.View
import androidx.navigation.Navigation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pics.phocus.autocrop.ui.MainActivity

/** The app starts to the gallery, or to the config screen when the server forces an update. */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    @get:Rule val folder = TemporaryFolder()

    @After fun tearDown() = resetApp()

    private fun startWithConfig(configJson: String?): Pair<MainActivity, Int> {
        // With no config nothing will ever be served, so the flag starts true and the wait depends
        // on the root layout alone.
        var served = configJson == null
        val server = configJson?.let {
            folder.newFile("config.json").writeText(it)
            // onServed runs on the server's thread once the response is written; the waiting loop
            // on the test thread reads the flag it sets.
            startConfigServer(folder.root) { served = true }
        }
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val root = activity.findViewById<View>(R.id.root_layout)
            waitFor { root.visibility == View.VISIBLE && served }
            // The answer arrives after the first (false) value; give it time to be handled.
            val end = System.currentTimeMillis() + 500
            // The condition stays false for about 500 ms, and each pass idles the main looper, so
            // messages posted after the answer arrives are still handled.
            waitFor { System.currentTimeMillis() > end }
            val nav = Navigation.findNavController(activity, R.id.nav_host_fragment)
            // The activity is returned too, so a test can click its views after the server has
            // stopped.
            return activity to nav.currentDestination!!.id
        } finally {
            // stop(0) closes at once; because it sits in finally, a timeout in waitFor cannot
            // leave the port bound.
            server?.stop(0)
        }
    }

    @Test fun noForcedUpdateOpensGallery() {
        // A much higher version code with forceUpdate false still opens the gallery, so a newer
        // version alone does not force the config screen.
        assertEquals(R.id.gallery_fragment, startWithConfig("""{"forceUpdate": false, "versionCode": 900000000}""").second)
    }

    @Test fun sameVersionForcedOpensGallery() {
        // Forced, but the version code is the one the test names as the same version, so no update
        // is needed.
        assertEquals(R.id.gallery_fragment, startWithConfig("""{"forceUpdate": true, "versionCode": 800000024}""").second)
    }

    @Test fun newerForcedVersionOpensConfigWhoseButtonOpensStore() {
        // One above the code used in the same-version test, and forced, so the app stops on the
        // config screen.
        val (activity, destination) = startWithConfig("""{"forceUpdate": true, "versionCode": 800000025}""")
        assertEquals(R.id.config_fragment, destination)
        activity.findViewById<View>(R.id.button_update).performClick()
        // nextStartedActivity takes the intent Robolectric recorded from startActivity, so it must
        // be read after the click.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=pics.phocus.autocrop", intent.dataString)
    }

    @Test fun unreachableServerOpensGallery() {
        assertEquals(R.id.gallery_fragment, startWithConfig(null).second)
    }
}
