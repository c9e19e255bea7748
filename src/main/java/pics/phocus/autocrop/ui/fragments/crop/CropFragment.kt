/*
 * Shows the source image in a crop view, lets the user rotate, flip and crop it, and moves on to
 * the edit screen once the crop is saved. Observers are bound in onAttach. The shared source view
 * model delivers an image, which is loaded through the crop view model from a runnable posted on
 * the crop view. The resulting bitmap either restores a saved crop state or starts with a crop
 * rectangle covering the full image. onPause stores the crop view's state in the crop view model
 * so that a reloaded bitmap keeps the user's crop window. The next action hands the cropped bitmap
 * to the view model, and its save signal triggers navigation.
 */
package pics.phocus.autocrop.ui.fragments.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import kotlinx.android.synthetic.main.fragment_crop.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import pics.phocus.autocrop.analytics.AnalyticsEvent
import pics.phocus.autocrop.analytics.AnalyticsManager
import pics.phocus.autocrop.domain.entity.Image
import pics.phocus.autocrop.logging.logDebug
import pics.phocus.autocrop.presentation.CropViewModel
import pics.phocus.autocrop.presentation.SourceViewModel
import pics.phocus.autocrop.ui.R
import pics.phocus.autocrop.ui.fragments.base.applyTheme
import pics.phocus.libs.imagecropper.CropImageView

class CropFragment : Fragment() {

    /**
     * Analytics
     */
    private val analyticsManager: AnalyticsManager by inject()

    /**
     * ViewModels
     */
    private val sourceViewModel: SourceViewModel by sharedViewModel()
    private val cropViewModel: CropViewModel by viewModel()

    /**
     * [Runnable] that will be posted on the UI thread when a new image will be loaded.
     */
    private var loadImageAction: Runnable? = null

    /*
    ************************************************************************
    ********************************* Setup ********************************
    ************************************************************************
     */

    override fun onAttach(context: Context) {
        // Bindings run before super.onAttach, and each one removes earlier observers first, so
        // attaching the fragment again never stacks duplicate observers on the same LiveData.
        bindViewModels()
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag onCreateOptionsMenu is not called and the crop menu never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_crop, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Clears any earlier bitmap so that an old image is not shown while the source image is
        // being fetched.
        crop_image_view.setImageBitmap(null)
        sourceViewModel.fetchSourceImage()
    }

    private fun bindViewModels() {
        // Load received image
        sourceViewModel.sourceImage.removeObservers(this)
        sourceViewModel.sourceImage.observe(this, Observer {
            logDebug("Source image observed by Crop Fragment ${it.url}")
            // Cancels a load still waiting in the view's queue, so that only the newest source
            // image is loaded when several arrive close together.
            loadImageAction?.let {
                crop_image_view.removeCallbacks(it)
            }
            loadImageAction = loadImage(it)
            // Posting defers the load until the view's message queue runs it, rather than loading
            // inside the observer callback.
            crop_image_view.post(loadImageAction)
        })

        // Bind success
        cropViewModel.croppedBitmap.removeObservers(this)
        cropViewModel.croppedBitmap.observe(this, Observer {
            handleCropImageLoad(it)
        })

        // Bind load error
        cropViewModel.cropImageLoadError.removeObservers(this)
        cropViewModel.cropImageLoadError.observe(this, Observer {
            handleCropImageLoadError(it)
        })

        // Crop image action
        cropViewModel.saveCroppedImageAction.removeObservers(this)
        cropViewModel.saveCroppedImageAction.observe(this, Observer {
            handleCropImage()
        })

        // Crop image error
        cropViewModel.saveCroppedImageError.removeObservers(this)
        cropViewModel.saveCroppedImageError.observe(this, Observer {
            handleCropImageError(it)
        })
    }

    /*
    ************************************************************************
    ********************************* Image ********************************
    ************************************************************************
     */

    private fun loadImage(image: Image) = Runnable {
        // A failure while starting the load is reported through the crop error path instead of
        // escaping the posted runnable.
        try {
            cropViewModel.loadImage(image, requireContext())
        } catch (e: Exception) {
            handleCropImageError(e)
        }
    }

    private fun handleCropImageLoad(bitmap: Bitmap) {
        logDebug("handle crop image load bitmap $bitmap ${bitmap.width} ${bitmap.height} ${bitmap.byteCount}")
        analyticsManager.logEvent(AnalyticsEvent.CROP_IMAGE_LOAD)

        // If we have an existing state, restore it, otherwise, init a new crop window
        val state = cropViewModel.cropViewState.value
        // A non-null state was stored by onPause, so the saved crop window is restored before the
        // bitmap is set. A fresh image sets the bitmap first and then gets a full-size crop
        // rectangle.
        if (state != null) {
            restoreCropImageView(state)
            // The safe calls skip the update when the synthetic view lookup returns null.
            crop_image_view?.setImageBitmap(bitmap)
        } else {
            crop_image_view?.setImageBitmap(bitmap)
            initCropImageView(bitmap.width, bitmap.height)
        }
    }

    private fun handleCropImageLoadError(error: Throwable) {
        analyticsManager.reportError(error, "Handle crop image load error")
    }

    private fun restoreCropImageView(cropState: Bundle) {
        crop_image_view?.restoreState(cropState)
    }

    private fun initCropImageView(width: Int, height: Int) {
        // Selects the whole image. For a 4000 by 3000 bitmap the rectangle is Rect(0, 0, 4000,
        // 3000).
        crop_image_view?.cropRect = Rect(0, 0, width, height)
    }

    /*
    ************************************************************************
    ***************************** State management *************************
    ************************************************************************
     */

    override fun onPause() {
        super.onPause()
        (crop_image_view.saveState() as? Bundle)?.let {
            cropViewModel.setCropViewState(it)
        }
    }

    override fun onResume() {
        super.onResume()
        analyticsManager.logScreen(this)
    }

    /*
    ************************************************************************
    **************************** Global actions ****************************
    ************************************************************************
     */

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        inflater.inflate(R.menu.menu_crop, menu)
        menu.applyTheme(requireContext())
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handled items return true to consume the event, and any other item falls back to the
        // default handling.
        return when (item.itemId) {
            R.id.action_rotate -> {
                rotateImageCW()
                true
            }
            R.id.action_flip_horizontal -> {
                flipImageHorizontally()
                true
            }
            R.id.action_next -> {
                // Navigation does not happen here: it waits for the saveCroppedImageAction signal
                // observed in bindViewModels.
                cropViewModel.cropImage(crop_image_view.croppedImage)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun rotateImageCW() {
        // Each tap turns the image 90 degrees, so four taps bring it back to its starting
        // orientation.
        crop_image_view.rotateImage(90)
    }

    private fun flipImageHorizontally() {
        crop_image_view.flipImageHorizontally()
    }

    /**
     * Runs on each saveCroppedImageAction emission: it logs the crop event, then leaves for the
     * edit screen.
     */
    private fun handleCropImage() {
        // Analytics
        analyticsManager.logEvent(AnalyticsEvent.CROP_IMAGE)
        navigateToCollage()
    }

    private fun handleCropImageError(error: Throwable) {
        analyticsManager.reportError(error, "Handle crop image error")
    }

    /*
    ************************************************************************
    ********************************* Navigation ***************************
    ************************************************************************
     */

    private fun navigateToCollage() {
        try {
            // The action id resolves only from the crop destination. If navigate throws
            // IllegalArgumentException, the edit destination is opened directly by its own id.
            findNavController().navigate(R.id.action_crop_fragment_to_edit_fragment)
        } catch (ex: IllegalArgumentException) {
            findNavController().navigate(R.id.edit_fragment)
        }
    }
}
