/*
 * Lets the user pick a source image in three ways: tapping a thumbnail in a three-column grid of
 * device images, choosing one through the system content picker, or taking a new photo with the
 * camera app. Each route ends in sourceViewModel.saveSourceImageUri, and that view model is scoped
 * to the host activity. Loading the grid depends on the read-storage permission, which
 * bindViewModels checks at attach time and the pull-to-refresh checks again. If it is missing, the
 * request runs asynchronously and onRequestPermissionsResult starts the fetch once it is granted.
 * The camera route needs galleryViewModel.cameraFile to still hold the file created before launch,
 * so onActivityResult can turn it into a URI.
 */
package pics.phocus.autocrop.ui.fragments.intro.gallery

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File
import pics.phocus.autocrop.analytics.AnalyticsManager
import pics.phocus.autocrop.images.ImageDisplayer
import pics.phocus.autocrop.presentation.GalleryViewModel
import pics.phocus.autocrop.presentation.SourceViewModel
import pics.phocus.autocrop.ui.R
import pics.phocus.autocrop.ui.animations.Animator

class GalleryFragment : Fragment() {

    private val analyticsManager: AnalyticsManager by inject()
    private val imageDisplayer: ImageDisplayer by inject()

    internal val sourceViewModel: SourceViewModel by sharedViewModel()
    private val galleryViewModel: GalleryViewModel by viewModel()

    private val adapter by lazy {
        GalleryListAdapter(context!!, imageDisplayer) { item ->
            val uri = Uri.fromFile(File(item.url))
            sourceViewModel.saveSourceImageUri(uri)
        }
    }

    /**
     * Observers are registered before super.onAttach. Each LiveData has its old observers for this
     * fragment removed first, so a repeated attach does not stack duplicate callbacks.
     */
    override fun onAttach(context: Context) {
        bindViewModels()
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gallery, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initUI()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // grantResults can be empty when the request is interrupted. An empty, denied or unrelated
        // result only stops the refresh spinner.
        if (requestCode == PERMISSION_REQUEST_READ_EXTERNAL_STORAGE &&
            grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            galleryViewModel.fetchImagesFromGallery()
        } else {
            view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
        }
    }

    /**
     * Returns true only when the permission is already held. Otherwise it starts the system
     * request and returns false, and the outcome arrives later in onRequestPermissionsResult.
     */
    private fun requestReadPermission(): Boolean {
        var isPermissionGranted = false

        val readStoragePermission = ContextCompat.checkSelfPermission(
            context!!, READ_EXTERNAL_STORAGE)

        if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(READ_EXTERNAL_STORAGE), PERMISSION_REQUEST_READ_EXTERNAL_STORAGE)
        } else {
            isPermissionGranted = true
        }

        return isPermissionGranted
    }

    override fun onResume() {
        super.onResume()
        analyticsManager.logScreen(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_GET_IMAGE && resultCode == Activity.RESULT_OK) {
            // The content picker returns the chosen image as data.data. A missing intent or URI is
            // silently ignored.
            data?.data?.also { uri -> sourceViewModel.saveSourceImageUri(uri) }
        } else if (requestCode == REQUEST_TAKE_PICTURE && resultCode == Activity.RESULT_OK) {
            // This is the file that saveCameraFile recorded before the camera was launched; the
            // camera app wrote the photo into it.
            val file = galleryViewModel.cameraFile.value
            if (file != null) {
                // The same provider authority as in openExternalCamera, so this URI matches the
                // one handed to the camera.
                val uri = FileProvider.getUriForFile(
                    context!!,
                    resources.getString(R.string.fileprovider),
                    file
                )
                sourceViewModel.saveSourceImageUri(uri)
            } else throw Exception("Camera file is null")
        }
    }

    private fun openExternalGallery() {
        Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "image/*"
        }.also { startActivityForResult(it, REQUEST_GET_IMAGE) }
    }

    /**
     * Needs the inflated view, which is why it runs from onActivityCreated, after onCreateView.
     */
    private fun initUI() {
        view!!.findViewById<FloatingActionButton>(R.id.button_photos_open)
            .setOnClickListener {
                view!!.findViewById<FloatingActionButton>(R.id.button_photos_open).apply { Animator.tap(this) }
                openExternalGallery()
            }

        view!!.findViewById<FloatingActionButton>(R.id.button_camera_open)
            .setOnClickListener {
                // saveCameraFile both creates the target file and stores it in cameraFile for
                // onActivityResult to read back.
                openExternalCamera(galleryViewModel.saveCameraFile())
            }

        view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            if (requestReadPermission()) {
                galleryViewModel.fetchImagesFromGallery()
            } else {
                view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
            }
        }

        view!!.findViewById<RecyclerView>(R.id.gallery_list).apply {
            setHasFixedSize(true)
            adapter = this@GalleryFragment.adapter
            // Three columns per row. GridItemDecoration spaces items by the list_spacing
            // dimension.
            layoutManager = GridLayoutManager(this@GalleryFragment.context!!, 3)
            addItemDecoration(GridItemDecoration(this@GalleryFragment.resources.getDimensionPixelSize(R.dimen.list_spacing)))
            // Before a holder is reused, its image view is cleared through imageDisplayer so it
            // stops showing the previous item's image.
            setRecyclerListener { holder ->
                holder as GalleryListItemViewHolder
                imageDisplayer.clearTarget(holder.view.findViewById<AppCompatImageView>(R.id.image_view))
            }
        }
    }

    private fun openExternalCamera(cameraFile: File) {
        // With no attached activity, no camera is launched and nothing is reported.
        val packageManager = this.activity?.packageManager ?: return
        try {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            takePictureIntent.resolveActivity(packageManager)
            val photoURI = FileProvider.getUriForFile(
                context!!,
                resources.getString(R.string.fileprovider),
                cameraFile
            )
            // EXTRA_OUTPUT makes the camera app write the full-size photo to this content URI. The
            // two flags give it read and write access to that URI.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PICTURE)
        } catch (e: Exception) {
            // Any failure while building or starting the intent is reported instead of crashing,
            // and the fragment stays as it was.
            analyticsManager.reportError(e, "Handle open external camera error")
        }
    }

    private fun bindViewModels() {
        galleryViewModel.imagesFromGallery.apply {
            removeObservers(this@GalleryFragment)
            observe(this@GalleryFragment, Observer { photos ->
                adapter.setPhotos(photos.map { GalleryListItem(it.path, it.miniThumb) })
            })
        }
        galleryViewModel.isUpdating.apply {
            removeObservers(this@GalleryFragment)
            // Only a false value acts: it stops the pull-to-refresh spinner after a fetch
            // finishes. A true value does not start the spinner.
            observe(this@GalleryFragment, Observer { isUpdating ->
                if (!isUpdating) {
                    view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                }
            })
        }
        if (requestReadPermission()) {
            galleryViewModel.fetchImagesFromGallery()
        }
    }

    companion object {
        /**
         * These request codes route results: 0 to onRequestPermissionsResult, and 1 and 33 to the
         * two branches of onActivityResult.
         */
        const val PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 0
        const val REQUEST_GET_IMAGE = 1
        private const val REQUEST_TAKE_PICTURE = 33

        fun newInstance() = GalleryFragment()
    }

}
