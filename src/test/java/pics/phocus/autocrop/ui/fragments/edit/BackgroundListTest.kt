/*
 * Drives the edit screen's backgrounds panel under Robolectric with native graphics. Each UI test
 * starts the app, opens edit with a small red PNG, and taps rows of the background_list
 * RecyclerView by adapter position. It then checks the workspace's background bitmap, the colour
 * drawn at its corner, the list's item count, or the url of a picked image. The last test checks
 * AdManagerImpl's interstitial gate against Robolectric's shadowed system clock, and resetApp runs
 * after every test.
 */
package pics.phocus.autocrop.ui.fragments.edit

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xwray.groupie.GroupAdapter
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock
import pics.phocus.autocrop.R
import pics.phocus.autocrop.ads.AdInterstitialType
import pics.phocus.autocrop.ads.AdManagerImpl
import pics.phocus.autocrop.config.Config
import pics.phocus.autocrop.resetApp
import pics.phocus.autocrop.ui.MainActivity
import pics.phocus.autocrop.ui.fragments.edit.backgrounds.PictureItem
import pics.phocus.autocrop.ui.views.WorkspaceView
import pics.phocus.autocrop.openEdit
import pics.phocus.autocrop.startApp
import pics.phocus.autocrop.waitFor

/** The backgrounds panel of the edit screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BackgroundListTest {
    @After fun tearDown() = resetApp()

    /**
     * PNG is lossless, so the quality value has no effect and every decoded pixel keeps exactly
     * the given colour; the blue gallery pick relies on this for its exact corner check.
     */
    private fun png(color: Int, out: java.io.OutputStream) =
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, out)

    /** Opens edit with a cropped image in the cache; returns the activity once the panel lists its 7 rows. */
    private fun openEdit(): MainActivity {
        val activity = startApp()
        openEdit(activity, java.io.ByteArrayOutputStream().also { png(Color.RED, it) }.toByteArray())
        // Seven rows is the collapsed count, which the expand test returns to once every cover is
        // closed; the null-safe chain keeps waiting while the list or its adapter is not yet
        // attached.
        waitFor { activity.findViewById<RecyclerView>(R.id.background_list)?.adapter?.itemCount == 7 }
        return activity
    }

    /**
     * scrollToPosition only requests a layout, so the holder may not exist yet; waiting for it is
     * what makes the !! on the click safe.
     */
    private fun MainActivity.tap(position: Int) {
        val list = findViewById<RecyclerView>(R.id.background_list)
        list.scrollToPosition(position)
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** The colour the user sees at the workspace's top-left corner, outside the subject. */
    private fun WorkspaceView.corner() =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }.getPixel(1, 1)

    /**
     * Steps run in order on one list: cover pick, clear, scroll restore across a panel switch,
     * then a gallery pick that needs the list as it is after the switch.
     */
    @Test fun coverPictureClearAndGalleryPick() {
        val activity = openEdit()
        val workspace = activity.findViewById<WorkspaceView>(R.id.workspace_view)
        activity.tap(2) // colors
        activity.tap(3) // its first picture
        // Decoding the picture is asynchronous, so the wait comes before any pixel is read.
        waitFor { workspace.backgroundBitmap != null }
        val asset = BitmapFactory.decodeStream(activity.assets.open("colors/back_full_1.webp"))
        // The check holds only if the asset's top-left pixel is what ends up drawn at the
        // workspace's pixel (1,1).
        assertEquals(asset.getPixel(0, 0), workspace.corner())

        // Row 0 removes the background, so the bitmap goes back to null.
        activity.tap(0)
        waitFor { workspace.backgroundBitmap == null }

        // The scroll position survives a switch to the brush panel and back.
        val buttons = activity.findViewById<RecyclerView>(R.id.buttons_recycler)
        // Index 0 of the buttons row opens the backgrounds panel and index 1 the brush panel.
        fun panel(index: Int) = buttons.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<View>(R.id.image_button).performClick()
        activity.findViewById<RecyclerView>(R.id.background_list).scrollToPosition(12)
        waitFor { activity.findViewById<RecyclerView>(R.id.background_list).findViewHolderForAdapterPosition(12) != null }
        // The first visible row after scrolling to 12 is the value the panel must restore.
        val first = (activity.findViewById<RecyclerView>(R.id.background_list).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        panel(1)
        // A null lookup shows the list has left the view tree, so the restore below comes from a
        // rebuilt list rather than a hidden one.
        waitFor { activity.findViewById<View>(R.id.background_list) == null }
        panel(0)
        // Elvis binds tighter than the comparison, so a missing list counts as 0 children and the
        // wait goes on.
        waitFor { activity.findViewById<RecyclerView>(R.id.background_list)?.childCount ?: 0 > 0 }
        // A fresh lookup is needed, because the list found before the switch is no longer in the
        // tree.
        val list = activity.findViewById<RecyclerView>(R.id.background_list)
        assertEquals(first, (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())

        activity.tap(1)
        // Robolectric records the picker launch started by row 1 instead of running it.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        val picked = Uri.fromFile(File(activity.cacheDir, "picked.png").apply { outputStream().use { png(Color.BLUE, it) } })
        // This delivers the result to the activity as if the picker had returned the blue file's
        // Uri.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))
        // Right after the result, adapter position 2 holds a PictureItem whose url is the picked
        // Uri.
        assertEquals(picked.toString(), ((list.adapter as GroupAdapter<*>).getItem(2) as PictureItem).image.url)
        waitFor { workspace.backgroundBitmap != null }
        assertEquals(Color.BLUE, workspace.corner())
    }

    @Test fun onlyTheTappedCoverStaysExpanded() {
        val activity = openEdit()
        val adapter = activity.findViewById<RecyclerView>(R.id.background_list).adapter!!
        // Seven rows plus the 13 pictures inserted after the cover at position 2 give 20.
        activity.tap(2) // colors opens its 13 pictures
        assertEquals(20, adapter.itemCount)
        // The cover that sat at position 3 is now at 3 + 13 = 16. Opening it closes colors, so 17
        // = 7 + 10 means gradients has 10 pictures.
        activity.tap(16) // gradients opens, colors closes
        assertEquals(17, adapter.itemCount)
        // Colors keeps position 2 because gradients lies after it, and closing gradients leaves 7
        // + 13 = 20.
        activity.tap(2) // colors again: gradients, now after it, closes
        assertEquals(20, adapter.itemCount)
        activity.tap(2) // tapping the open cover closes it
        assertEquals(7, adapter.itemCount)
    }

    /**
     * A fresh manager may show an interstitial. After resetInterstitialTimer it may not for 59
     * seconds, and it may again at exactly 60. A paid config never shows one.
     */
    @Test fun interstitialIntervalGate() {
        // A bare Activity is built only to supply a Context.
        val context = Robolectric.buildActivity(Activity::class.java).setup().get()
        val config = Config(false, false, 1, "1", "paid", "free", false)
        val adManager = AdManagerImpl(context, config)
        assertTrue(adManager.canShowInterstitial())
        adManager.resetInterstitialTimer()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(59))
        assertFalse(adManager.canShowInterstitial())
        // The second step brings the total to exactly 60 seconds, the first moment the gate opens
        // again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        assertTrue(adManager.canShowInterstitial())

        val paid = AdManagerImpl(context, config.copy(isPaid = true))
        assertFalse(paid.canShowInterstitial())
        // showAd returns false for a paid config, so nothing is shown.
        assertFalse(paid.createInterstitialAd(AdInterstitialType.BACKGROUND).showAd(context))
    }
}
