/*
 * Robolectric tests of each way a photo reaches the crop screen: the gallery grid, the picker, the
 * external camera app and a share. GalleryImageDataSourceImpl and GalleryDiffUtilCallback are also
 * tested on their own. MediaStoreStandIn, registered under the "media" authority, answers
 * MediaStore image and thumbnail uris from an in-memory SQLite database and serves each row's
 * file. addImage writes a solid PNG to a temporary folder and inserts its row. setUp stores an old
 * cropped-image key, and assertCropShows checks that the path taken cleared it, saved the source
 * uri and shows the source's size and colour.
 */
package pics.phocus.autocrop

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.core.content.FileProvider
import androidx.navigation.Navigation
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import pics.phocus.autocrop.data.datasource.GalleryImageDataSourceImpl
import pics.phocus.autocrop.domain.entity.GalleryImage
import pics.phocus.autocrop.ui.MainActivity
import pics.phocus.autocrop.ui.fragments.intro.gallery.GalleryDiffUtilCallback
import pics.phocus.autocrop.ui.fragments.intro.gallery.GalleryListItem
import pics.phocus.libs.imagecropper.CropImageView
import java.io.File
import kotlin.math.abs

/** Stand-in for the device's MediaStore: image and thumbnail rows in memory, files served by their _data. */
class MediaStoreStandIn : ContentProvider() {
    /**
     * create(null) gives an in-memory database that lasts only as long as this provider; its
     * columns are the ones inserted and queried in these tests.
     */
    private val db = SQLiteDatabase.create(null).apply {
        execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER, date_modified INTEGER)")
        execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, image_id INTEGER, kind INTEGER)")
    }
    private fun table(uri: Uri) = uri.pathSegments[2]
    override fun onCreate() = true
    /**
     * Passes the query straight to SQLite with no grouping; projection, selection and sort come
     * from the caller.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?) =
        db.query(table(uri), projection, selection, args, null, null, sortOrder)
    override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, db.insert(table(uri), null, values))
    /**
     * Finds the row whose _id is the uri's last segment and opens the file named by its _data
     * read-only; the uri must name an existing row.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        query(uri, arrayOf("_data"), "_id = ?", arrayOf(uri.lastPathSegment), null).use { it.moveToFirst(); ParcelFileDescriptor.open(File(it.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY) }
    /**
     * Every uri reports image/png, whatever it points to.
     */
    override fun getType(uri: Uri) = "image/png"
    /**
     * Update and delete change nothing and report zero rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
}

/** A photo reaches crop from the gallery grid, the picker, the camera app or a share. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GalleryTest {
    /**
     * A fresh directory per test for the PNGs that addImage writes.
     */
    @get:Rule val folder = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The app's default preferences, where the source and cropped image keys are checked.
     */
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    private lateinit var media: MediaStoreStandIn

    @Before fun setUp() {
        // Registers the provider for authority "media", so the app's content resolver reaches it
        // through MediaStore uris.
        media = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
        // A previous session's cache, which every way in must clear.
        prefs.edit().putString("cropped_image_cache_key", "file:///old/cropped.jpg").commit()
    }

    @After fun tearDown() = resetApp()

    /**
     * Writes a width x height PNG filled with one colour into file and returns file.
     */
    private fun png(file: File, width: Int, height: Int, color: Int) = file.apply {
        outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * bucket_id is always 7; modified sets the date_modified that orders the list.
     */
    private fun addImage(id: Long, modified: Long, width: Int, height: Int, color: Int): File {
        val file = png(folder.newFile("img$id.png"), width, height, color)
        media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put("_id", id); put("_data", file.path); put("bucket_id", 7); put("date_modified", modified)
        })
        return file
    }

    /**
     * A plain ACTION_MAIN launch unless a test passes another intent.
     */
    private fun start(intent: Intent = Intent(Intent.ACTION_MAIN)) = startApp(intent)

    private fun grantRead() = shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE)

    /**
     * Checks that the pending request asks only for READ_EXTERNAL_STORAGE, then answers it. On a
     * grant, the shadow application gets the permission before the callback, so a later check
     * agrees with the result.
     */
    private fun answerPermission(activity: Activity, result: Int) {
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(READ_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        if (result == PERMISSION_GRANTED) grantRead()
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
    }

    /** The source is saved over a cleared cache, and crop shows that image's pixels. */
    private fun assertCropShows(activity: MainActivity, source: Uri, width: Int, height: Int, color: Int) {
        val nav = Navigation.findNavController(activity, R.id.nav_host_fragment)
        // Both the crop destination and a decoded image are awaited before prefs or pixels are
        // read.
        waitFor { nav.currentDestination?.id == R.id.crop_fragment && activity.findViewById<CropImageView>(R.id.crop_image_view)?.croppedImage != null }
        assertEquals(source.toString(), prefs.getString("source_image_cache_key", null))
        assertFalse(prefs.contains("cropped_image_cache_key"))
        val bitmap = activity.findViewById<CropImageView>(R.id.crop_image_view).croppedImage!!
        // No crop has been applied yet, so the shown bitmap has the source's size; the centre
        // pixel, e.g. (15, 25) for 30x50, must match within 8 per channel.
        assertEquals(width to height, bitmap.width to bitmap.height)
        val shown = bitmap.getPixel(width / 2, height / 2)
        assertTrue(listOf(16, 8, 0).all { abs((shown shr it and 255) - (color shr it and 255)) < 8 })
    }

    /**
     * Two images modified at 100 and 200. The grid fills only after the read permission is
     * granted, holding both with the newest first. Tapping that cell opens crop on a file uri
     * built from its _data path.
     */
    @Test fun galleryListsImagesNewestFirstAfterGrantAndTapOpensCrop() {
        addImage(1, 100, 40, 30, Color.RED)
        val newest = addImage(2, 200, 30, 50, Color.BLUE)
        val activity = start()
        answerPermission(activity, PERMISSION_GRANTED)
        val list = activity.findViewById<RecyclerView>(R.id.gallery_list)
        // The grid has three columns.
        assertEquals(3, (list.layoutManager as GridLayoutManager).spanCount)
        // Waits until both cells are laid out and their images have loaded.
        waitFor { list.childCount == 2 && (0..1).all { list.getChildAt(it).findViewById<ImageView>(R.id.image_view).drawable != null } }
        assertEquals("Photo from ${newest.path}", list.getChildAt(0).findViewById<View>(R.id.image_view).contentDescription)
        list.getChildAt(0).performClick()
        assertCropShows(activity, Uri.fromFile(newest), 30, 50, Color.BLUE)
    }

    @Test fun pickedImageOpensInCrop() {
        addImage(5, 100, 20, 10, Color.GREEN)
        grantRead()
        val activity = start()
        activity.findViewById<View>(R.id.button_photos_open).performClick()
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT to "image/*", intent.action to intent.type)
        val picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 5)
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, Intent().setData(picked))
        assertCropShows(activity, picked, 20, 10, Color.GREEN)
    }

    /**
     * The capture intent carries the FileProvider uri of camerafile.jpg in the external Pictures
     * dir and exactly the read and write grant flags. The result carries no data, so the source is
     * that same output uri.
     */
    @Test fun cameraPhotoOpensInCrop() {
        grantRead()
        val activity = start()
        activity.findViewById<View>(R.id.button_camera_open).performClick()
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        val file = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camerafile.jpg")
        val output = FileProvider.getUriForFile(app, "pics.phocus.autocrop.fileprovider", file)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE to output, intent.action to intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT))
        assertEquals(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.flags)
        // The camera app writes its photo through the uri it was given.
        val photo = png(folder.newFile(), 16, 12, Color.YELLOW)
        // Writes the 16x12 yellow PNG through the given uri, as the camera app would.
        app.contentResolver.openOutputStream(output)!!.use { it.write(photo.readBytes()) }
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null)
        assertCropShows(activity, output, 16, 12, Color.YELLOW)
    }

    /**
     * A share with the image in ClipData opens crop on that uri; a share with no ClipData shows
     * the error toast instead.
     */
    @Test fun sharedImageOpensInCropAndSendWithoutImageShowsError() {
        addImage(3, 100, 12, 24, Color.CYAN)
        grantRead()
        val shared = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 3)
        val send = Intent(Intent.ACTION_SEND).setType("image/png")
        send.clipData = ClipData.newRawUri("", shared)
        assertCropShows(start(send), shared, 12, 24, Color.CYAN)
        start(Intent(Intent.ACTION_SEND).setType("image/png"))
        assertEquals("Cannot load this image!", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Rows modified at 300, 100 and 200 must come back as ids 1, 3, 2. Only kind-1 thumbnails are
     * attached, by image_id: image 3 gets "/t3" and image 1's kind-3 thumbnail is ignored. The
     * thumbnail for image 9, which has no row, attaches to nothing.
     */
    @Test fun thumbnailsAttachByImageIdAndImagesComeNewestFirst() {
        addImage(1, 300, 1, 1, Color.RED)
        addImage(2, 100, 1, 1, Color.RED)
        addImage(3, 200, 1, 1, Color.RED)
        val thumbs = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI
        listOf(Triple(3, 1, "/t3"), Triple(1, 3, "/micro1"), Triple(9, 1, "/t9")).forEach { (image, kind, path) ->
            media.insert(thumbs, ContentValues().apply { put("image_id", image); put("kind", kind); put("_data", path) })
        }
        val images = GalleryImageDataSourceImpl(app.contentResolver).getAllImages()
        assertEquals(listOf(1, 3, 2), images.map { it.id })
        // Fields in order: id, bucket 7, the file path from _data, and the thumbnail path.
        assertEquals(GalleryImage(3, 7, folder.root.path + "/img3.png", "/t3"), images[1])
        // Images without a kind-1 thumbnail get an empty miniThumb.
        assertEquals("" to "", images[0].miniThumb to images[2].miniThumb)
    }

    /**
     * A denial leaves the list empty and stops a spinner already running; after a grant, a refresh
     * reloads the rows.
     */
    @Test fun deniedPermissionStopsSpinnerAndRefreshReloads() {
        addImage(1, 100, 4, 4, Color.RED)
        val activity = start()
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
        val list = activity.findViewById<RecyclerView>(R.id.gallery_list)
        // The spinner is set running by hand so the denial has one to stop.
        refresh.isRefreshing = true
        answerPermission(activity, PERMISSION_DENIED)
        assertFalse(refresh.isRefreshing)
        assertEquals(0, list.adapter!!.itemCount)
        // Pull-to-refresh once the permission is held loads the new list and stops the spinner.
        grantRead()
        addImage(2, 200, 4, 4, Color.RED)
        refresh.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { list.adapter!!.itemCount == 2 && !refresh.isRefreshing }
    }

    /**
     * The constructor takes the new list first and the old second, as the sizes below show; items
     * match by url, and contents also compare the thumbnail.
     */
    @Test fun diffTreatsSameUrlAsSameItem() {
        val old = listOf(GalleryListItem("/a", ""))
        val new = listOf(GalleryListItem("/b", ""), GalleryListItem("/a", "/ta"))
        val diff = GalleryDiffUtilCallback(new, old)
        assertEquals(1 to 2, diff.oldListSize to diff.newListSize)
        // Old 0 and new 1 are both "/a", so the items match; their thumbnails differ ("" against
        // "/ta"), so their contents do not.
        assertTrue(diff.areItemsTheSame(0, 1))
        assertFalse(diff.areItemsTheSame(0, 0))
        assertFalse(diff.areContentsTheSame(0, 1))
    }
}
