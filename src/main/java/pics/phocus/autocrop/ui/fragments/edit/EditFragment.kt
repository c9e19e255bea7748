/*
 * Runs the photo edit screen: a workspace view layers the original photo, a person mask and a
 * chosen background, and a row of buttons switches between background, brush, mask and ratio
 * panels in nested navigation hosts. Observers on five view models are registered in onAttach.
 * After the view exists, onActivityCreated starts loading the original image and the cached mask,
 * and results flow back through those observers into the workspace. Save and Share read the
 * workspace's result bitmap and hand it to EditViewModel, whose SavedResult either goes to a share
 * chooser or is copied into the public Pictures folder. A copy that needs storage permission first
 * is kept in savedFile until the permission callback resumes it.
 */
package pics.phocus.autocrop.ui.fragments.edit

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.review.ReviewManager

import java.io.File

import kotlinx.android.synthetic.main.fragment_edit.view.*

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named

import pics.phocus.autocrop.ads.AdInterstitialHolder
import pics.phocus.autocrop.analytics.AnalyticsEvent
import pics.phocus.autocrop.analytics.AnalyticsManager
import pics.phocus.autocrop.config.Config
import pics.phocus.autocrop.logging.logDebug
import pics.phocus.autocrop.logging.logError
import pics.phocus.autocrop.presentation.BackgroundImageViewModel
import pics.phocus.autocrop.presentation.EditSettingsViewModel
import pics.phocus.autocrop.presentation.EditViewModel
import pics.phocus.autocrop.presentation.MaskSettingsViewModel
import pics.phocus.autocrop.presentation.RatioViewModel
import pics.phocus.autocrop.presentation.edit.EditMode
import pics.phocus.autocrop.presentation.model.SavedResult
import pics.phocus.autocrop.presentation.model.SavedResultError
import pics.phocus.autocrop.ui.MainActivity
import pics.phocus.autocrop.ui.R
import pics.phocus.autocrop.ui.fragments.edit.buttons.BaseButtonItem
import pics.phocus.autocrop.ui.fragments.edit.buttons.ButtonsAdapter
import pics.phocus.autocrop.ui.fragments.edit.buttons.RegularButtonItem
import pics.phocus.autocrop.ui.fragments.edit.common.HorizontalItemDecoration
import pics.phocus.autocrop.utils.android.scanFile
import pics.phocus.autocrop.utils.exceptions.NoConnectivityException

class EditFragment : Fragment() {

    /**
     * Holds the cached result file between a save that had to ask for storage permission and the
     * permission callback. Only saveResult writes it and nothing clears it, so a later grant
     * reuses the last file stored.
     */
    private var savedFile: File? = null

    /**
     * Koin resolves the interstitial registered under the "share" qualifier. startSavingResult
     * uses the Boolean from showAd to decide whether to show the in-fragment progress overlay.
     */
    private val adInterstitialShare: AdInterstitialHolder by inject(qualifier = named("share"))

    /**
     * Each view model comes from Koin's viewModel delegate, so it is created on first access and
     * retained across configuration changes for this fragment.
     */
    private val editViewModel: EditViewModel by viewModel()
    private val backgroundImageViewModel: BackgroundImageViewModel by viewModel()
    private val editSettingsViewModel: EditSettingsViewModel by viewModel()
    private val maskSettingsViewModel: MaskSettingsViewModel by viewModel()
    private val ratioViewModel: RatioViewModel by viewModel()

    private val analyticsManager: AnalyticsManager by inject()
    private val reviewManager: ReviewManager by inject()
    private val config: Config by inject()

    /**
     * Created on first use and kept for the fragment's lifetime, so the same adapter instance
     * receives both initUI's items and editMode updates.
     */
    private val buttonsAdapter by lazy {
        ButtonsAdapter()
    }

    /**
     * Observers are registered here, before any view exists. Each binder removes this owner's
     * earlier observers first, so a second attach does not double every callback. LiveData only
     * delivers while the owner is at least started, after onCreateView has run, which the
     * requireView calls inside the observers depend on.
     */
    override fun onAttach(context: Context) {
        bindEditViewModel()
        bindBackgroundImageViewModel()
        bindEditSettingsViewModel()
        bindMaskSettingsViewModel()
        bindRatioViewModel()

        super.onAttach(context)
    }

    override fun onDestroyView() {
        // Releases the workspace view's resources before the view hierarchy is torn down; the ?.
        // skips it when the layout has no workspace_view.
        requireView().workspace_view?.dispose()
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initUI runs before the loads start so the retry button is hidden and the button list
        // exists when the first results arrive through the observers bound in onAttach.
        initUI()

        editViewModel.fetchOriginalImage(requireContext())
        fetchMask()
    }

    override fun onResume() {
        super.onResume()
        // The app bar is hidden while this screen is in the foreground and shown again in onPause.
        // Both calls do nothing when the activity has no framework action bar.
        hideAppBar()

        analyticsManager.logScreen(this)
    }

    override fun onPause() {
        super.onPause()
        showAppBar()
    }

    private fun showAppBar() {
        requireActivity().actionBar?.show()
    }

    private fun hideAppBar() {
        requireActivity().actionBar?.hide()
    }

    // region # Save/Share

    private fun startSavingResult(toShare: Boolean) {
        // When the interstitial is shown, the overlay and the isLoading flag are left untouched.
        // Only the no-ad path sets isLoading to true, and that flag is what the Save and Share
        // buttons check before starting another save.
        if (!adInterstitialShare.showAd(requireActivity())) {
            showCasualProgressDialog()
        }

        // Reading resultBitmap can throw. The failure goes through the same handler as a failed
        // save, which hides the overlay and shows a toast, and nothing is sent to the view model.
        val resultBitmap = try {
            requireView().workspace_view.resultBitmap
        } catch (e: Exception) {
            handleSavedResultError(SavedResultError(e, toShare))
            return
        }
        // The view model does the saving, and its outcome comes back asynchronously through
        // savedResult or savedResultError, both observed in bindEditViewModel.
        editViewModel.saveResult(resultBitmap, toShare)
    }

    /**
     * Shows the full-screen placeholder and spinner and marks the view model as loading. Every
     * success and error path later calls hideCasualProgressDialog to undo all three.
     */
    private fun showCasualProgressDialog() {
        requireView().loading_progress_bar?.show()
        requireView().loading_placeholder?.visibility = View.VISIBLE

        editViewModel.updateIsLoading(true)
    }

    private fun hideCasualProgressDialog() {
        requireView().loading_progress_bar?.hide()
        requireView().loading_placeholder?.visibility = View.GONE

        editViewModel.updateIsLoading(false)
    }

    private fun handleSavedResult(savedResult: SavedResult) {
        // The toShare flag given to startSavingResult travels through the view model inside
        // SavedResult and selects the branch here.
        if (savedResult.toShare) {
            shareResult(savedResult.file)
        } else {
            saveResult(savedResult.file)
        }

        // Also runs when saveResult has only requested permission, so the overlay is gone while
        // the system permission dialog is open.
        hideCasualProgressDialog()
    }

    private fun shareResult(savedFile: File) {
        analyticsManager.logEvent(AnalyticsEvent.SHARE_RESULT)

        // FileProvider maps the cache file to a content URI under the authority from
        // R.string.fileprovider. getUriForFile throws IllegalArgumentException for a file outside
        // the provider's configured paths.
        val resultUri = FileProvider.getUriForFile(
            requireContext(),
            getString(R.string.fileprovider),
            savedFile
        )

        val shareIntent = Intent(Intent.ACTION_SEND)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .putExtra(Intent.EXTRA_STREAM, resultUri)
            .setType("image/*")

        startActivity(Intent.createChooser(shareIntent, "Share via"))
    }

    private fun saveResult(savedFile: File) {
        // requestStoragePermission both checks for the permission and, when it is missing, asks
        // for it. A false result therefore means a system dialog is pending, and this method is
        // entered again from continueSavingResult on grant.
        if (requestStoragePermission()) {
            Log.d("MYTAGGY", "HAVE PERMISSION")
            try {
                if (!isExternalStorageWritable()) {
                    throw IllegalStateException("external storage is not writable")
                }

                val albumDir = getPublicAlbumStorageDir("Background Changer") // HARDCODE
                // The copy keeps the cache file's name, placed in a named folder under the shared
                // Pictures directory.
                val newFile = File(albumDir, savedFile.name)

                // Kotlin's copyTo does not overwrite by default. If a file with that name already
                // exists in the album, it throws FileAlreadyExistsException, which the catch below
                // turns into a save error.
                savedFile.copyTo(newFile)
                scanFile(requireContext(), newFile.path)

                // The confirmation shows the full path of the copy and is anchored on the
                // workspace container; nothing is shown if the container is missing.
                requireView().workspace_container?.let { container ->
                    Snackbar.make(container, "Image saved in ${newFile.path}", Snackbar.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                handleSavedResultError(SavedResultError(e, toShare = false))
            }
        } else {
            Log.d("MYTAGGY", "dont have permission")

            // Kept so continueSavingResult can make the copy once the permission is granted.
            this@EditFragment.savedFile = savedFile
        }
    }

    private fun isExternalStorageWritable(): Boolean {
        // Only MEDIA_MOUNTED counts as writable. Read-only, shared or removed media all make
        // saveResult throw into its error path.
        return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    }

    private fun getPublicAlbumStorageDir(albumName: String): File {
        val file = File(
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            ), albumName
        )
        // mkdirs returns false both on failure and when the folder already exists. Its result is
        // ignored, so a failed creation only surfaces when copyTo throws.
        file.mkdirs()
        return file
    }

    private fun handleSavedResultError(savedResultError: SavedResultError) {
        hideCasualProgressDialog()

        // The report text names the operation from toShare, for example "Handle share result
        // error", and the same flag picks the toast string.
        analyticsManager.reportError(
            savedResultError.e,
            "Handle ${if (savedResultError.toShare) "share" else "save"} result error"
        )

        val resourceId = if (savedResultError.toShare) R.string.error_share else R.string.error_save
        showError(resources.getString(resourceId))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the storage request code is handled. A denial, or an empty result from a cancelled
        // dialog, does nothing: the file stays stored and the overlay is already hidden.
        if( requestCode == PERMISSION_WRITE_STORAGE) {
            if(grantResults.isNotEmpty()) {
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    continueSavingResult()
                }
            }
        }
    }

    private fun requestStoragePermission(): Boolean {
        if(ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED) {
            // Fragment.requestPermissions routes the answer back to this fragment's
            // onRequestPermissionsResult with PERMISSION_WRITE_STORAGE as the request code.
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_WRITE_STORAGE)
            return false
        }

        return true
    }

    private fun continueSavingResult() {
        // After a grant, saveResult runs again with the stored file and now passes the permission
        // check. If no file was stored, the user gets the save error toast instead.
        savedFile?.let { saveResult(it) }
            ?: handleSavedResultError(SavedResultError(IllegalStateException("Saved file is lost:("), toShare = false))
    }

    // endregion Save/Share

    // region # Ratio

    private fun changeRatio(ratio: Float) {
        logDebug("Trying to init ratio $ratio")

        // The ratio is width divided by height, and 0 means fill the container. Without both views
        // there is nothing to resize.
        if (requireView().workspace_view == null || requireView().workspace_container == null) return

        val workspaceLayoutParams = requireView().workspace_view.layoutParams
        val containerWidth = requireView().workspace_container.width
        val containerHeight = requireView().workspace_container.height
        // Example: a 1000x800 container has containerRatio 1.25. Ratio 1.5 is wider, so the view
        // becomes 1000x666 (1000/1.5 truncated) and moves down by (800-666)/2 = 67 px to sit
        // vertically centred.
        val containerRatio = containerWidth.toFloat() / containerHeight.toFloat()
        logDebug("container w $containerWidth container h $containerHeight")

        // a ratio of 0 fills the whole container
        if (ratio == 0f) {
            requireView().workspace_view.translationX = 0f
            requireView().workspace_view.translationY = 0f
            workspaceLayoutParams.width = containerWidth
            workspaceLayoutParams.height = containerHeight
        } else if (ratio > containerRatio) { // target is wider than the container
            val newHeight = (containerWidth.toFloat() / ratio).toInt()
            requireView().workspace_view.translationX = 0f
            requireView().workspace_view.translationY =
                ((containerHeight - newHeight).toFloat() / 2f)

            workspaceLayoutParams.width = containerWidth
            workspaceLayoutParams.height = newHeight
        } else {
            // Example with the same 1000x800 container and ratio 1.0: the view becomes 800x800 and
            // shifts right by (1000-800)/2 = 100 px. The translation centres it without changing
            // the container's layout.
            val newWidth = (containerHeight.toFloat() * ratio).toInt()
            requireView().workspace_view.translationY = 0f
            requireView().workspace_view.translationX = ((containerWidth - newWidth).toFloat() / 2f)

            workspaceLayoutParams.height = containerHeight
            workspaceLayoutParams.width = newWidth
        }

        // Reassigning layoutParams schedules a new layout pass. rescaleToFit receives the target
        // size directly because the view's own width and height change only after that pass.
        requireView().workspace_view.layoutParams = workspaceLayoutParams

        requireView().workspace_view.rescaleToFit(
            workspaceLayoutParams.width,
            workspaceLayoutParams.height
        )
        requireView().workspace_view.invalidate()
    }

    // endregion Ratio

    // region # Editing

    private fun fetchMask() {
        // Shows the loading destination, then asks the view model for the cached mask. The outcome
        // arrives through the mask or maskBitmap observers, which hide the loading again.
        showProgressBar()
        editViewModel.tryLoadMaskBitmapFromCache(requireContext())
    }

    private fun fetchMaskLocal() {
        showProgressBar()
        editViewModel.tryLoadMaskBitmapFromCache(requireContext())
    }

    private fun displayMaskBitmap(bitmap: Bitmap?) {
        // A null bitmap shows the retry button and also clears any mask already on the workspace.
        hideProgressBar()

        if (bitmap == null) {
            showRetryButton()
        } else {
            hideRetryButton()
        }

        requireView().workspace_view?.maskBitmap = bitmap
        requireView().workspace_view?.invalidate()
    }

    private fun showProgressBar() {
        hideRetryButton()
        // Loading is a destination in the top nav host rather than a view, and hideProgressBar
        // navigates the same host to an empty destination.
        Navigation.findNavController(requireActivity(), R.id.edit_top_nav_host_fragment)
            .navigate(R.id.edit_loading_fragment)
    }

    private fun hideProgressBar() {
        // navigate throws IllegalArgumentException when the destination is unknown to the host's
        // current graph state. Here it is reported and ignored, so a late hide does not crash the
        // screen.
        try {
            Navigation.findNavController(requireActivity(), R.id.edit_top_nav_host_fragment)
                .navigate(R.id.empty_fragment)
        } catch (e: IllegalArgumentException) {
            analyticsManager.reportError(e, "Hide progress bar silent fix")
        }
    }

    // endregion Editing

    // region # ViewModelBinding

    private fun bindEditViewModel() {
        editViewModel.mask.run {
            removeObservers(this@EditFragment)
            observe(this@EditFragment, Observer { mask ->
                val url = mask.url
                // Only a mask with a URL triggers a bitmap load. A non-null return from
                // loadMaskBitmap ends the handler. A missing URL or a null return clears the mask
                // and shows the retry button.
                if (url != null) {
                    hideRetryButton()
                    if (editViewModel.loadMaskBitmap(requireContext(), url) != null) {
                        return@Observer
                    }
                }
                displayMaskBitmap(null)
            })
        }

        editViewModel.originalBitmap.run {
            removeObservers(this@EditFragment)
            observe(this@EditFragment, Observer { originalBitmap ->
                handleLoadOriginalImage(originalBitmap)
                // Every new original image resets the ratio to 0, so the workspace fills the
                // container whatever ratio was chosen before.
                changeRatio(0f)
            })
        }

        editViewModel.loadOriginalBitmapError.run {
            removeObservers(this@EditFragment)
            observe(this@EditFragment, Observer { throwable ->
                handleLoadOriginalImageError(throwable)
            })
        }

        editViewModel.errorType.run {
            removeObservers(this@EditFragment)
            // NoConnectivityException gets its own message. Every other error from this stream is
            // shown as a mask loading failure.
            observe(this@EditFragment, Observer { throwable ->
                when (throwable) {
                    is NoConnectivityException -> showError(resources.getString(R.string.error_no_connectivity))
                    else -> showError(resources.getString(R.string.error_load_mask_image))
                }
            })
        }

        editViewModel.editMode.run {
            removeObservers(this@EditFragment)
            observe(this@EditFragment, Observer { editMode ->
                buttonsAdapter.setEditMode(editMode)
                // The workspace's brush mode is on only for EditMode.BRUSH; every other mode, NONE
                // included, turns it off.
                requireView().workspace_view?.brushMode = editMode == EditMode.BRUSH
            })
        }

        editViewModel.savedResult.run {
            removeObservers(this@EditFragment)
            observe(this@EditFragment, Observer { savedResult -> handleSavedResult(savedResult) })
        }

        editViewModel.savedResultError.run {
            removeObservers(this@EditFragment)
            observe(this@EditFragment, Observer { savedResultError -> handleSavedResultError(savedResultError) })
        }

        editViewModel.maskBitmap.run {
            removeObservers(this@EditFragment)
            observe(this@EditFragment, Observer { maskBitmap ->
                hideProgressBar()
                displayMaskBitmap(maskBitmap)

                if (maskBitmap == null) {
                    showRetryButton()
                }
            })
        }

        editViewModel.backgroundBitmap.run {
            removeObservers(this@EditFragment)
            observe(this@EditFragment, Observer { bitmap -> handleLoadBackgroundImage(bitmap) })
        }

        editViewModel.loadBackgroundBitmapError.run {
            removeObservers(this@EditFragment)
            observe(this@EditFragment, Observer { throwable -> handleLoadBackgroundImageError(throwable) })
        }
    }

    private fun showError(message: String) {
        // A detached fragment has no context, so the message is dropped instead of throwing.
        context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
    }

    private fun bindEditSettingsViewModel() {
        editSettingsViewModel.eraserMode.run {
            removeObservers(this@EditFragment)
            observe(this@EditFragment, Observer { eraserMode ->
                requireView().workspace_view?.eraserMode = eraserMode
            })
        }

        editSettingsViewModel.brushSizePercent.run {
            removeObservers(this@EditFragment)
            observe(this@EditFragment, Observer { brushSizePercent ->
                requireView().workspace_view?.updateBrushSizePercent(brushSizePercent)
            })
        }

        // The values of clearAction and undoAction are not read. Each emission performs one clear
        // or one undo on the workspace.
        editSettingsViewModel.clearAction.run {
            removeObservers(this@EditFragment)
            observe(this@EditFragment, Observer { clearDrawingActions() })
        }

        editSettingsViewModel.undoAction.run {
            removeObservers(this@EditFragment)
            observe(this@EditFragment, Observer { undoDrawingAction() })
        }
    }

    private fun bindMaskSettingsViewModel() {
        maskSettingsViewModel.blurRadiusPercent.run {
            removeObservers(this@EditFragment)
            // The percent values go to the workspace unchanged; the workspace's update methods
            // decide how they map to pixels.
            observe(this@EditFragment, Observer { blurRadiusPercent ->
                requireView().workspace_view?.updateBlurMaskRadiusPercent(blurRadiusPercent)
            })
        }

        maskSettingsViewModel.sizeOffsetPercent.run {
            removeObservers(this@EditFragment)
            observe(this@EditFragment, Observer { sizeOffsetPercent ->
                requireView().workspace_view?.updateMaskSizeOffsetPercent(sizeOffsetPercent)
            })
        }
    }

    private fun bindRatioViewModel() {
        ratioViewModel.ratio.run {
            removeObservers(this@EditFragment)
            // Each ratio item is unwrapped to its float and applied by changeRatio, where 0 means
            // fill.
            observe(this@EditFragment, Observer { ratio -> changeRatio(ratio.ratio) })
        }
    }

    private fun handleLoadOriginalImage(originalBitmap: Bitmap) {
        // Without a workspace view the bitmap is not applied and the load event is not logged.
        requireView().workspace_view?.let { workspaceView ->
            workspaceView.originalBitmap = originalBitmap
            workspaceView.invalidate()

            analyticsManager.logEvent(AnalyticsEvent.LOAD_ORIGINAL_IMAGE)
        }
    }

    private fun handleLoadOriginalImageError(throwable: Throwable) {
        showError(resources.getString(R.string.error_load_original_image))
        analyticsManager.reportError(throwable, "Handle load original image error")
    }

    private fun bindBackgroundImageViewModel() {
        backgroundImageViewModel.currentBackgroundImage.run {
            removeObservers(this@EditFragment)
            observe(this@EditFragment, Observer { backgroundImage ->
                if (backgroundImage != null) {
                    editViewModel.loadBackgroundImage(requireContext(), backgroundImage)
                } else {
                    displayBackgroundBitmap(null)
                }
            })
        }
    }

    private fun handleLoadBackgroundImage(bitmap: Bitmap) {
        displayBackgroundBitmap(bitmap)
        analyticsManager.logEvent(AnalyticsEvent.LOAD_AND_DISPLAY_BACKGROUND)
    }

    private fun handleLoadBackgroundImageError(throwable: Throwable) {
        // Background load failures are only reported to analytics. Unlike an original image
        // failure, no message is shown.
        analyticsManager.reportError(throwable, "Handle load and display background error")
    }

    private fun displayBackgroundBitmap(bitmap: Bitmap?) {
        requireView().workspace_view?.backgroundBitmap = bitmap
        requireView().workspace_view?.invalidate()
    }

    // endregion ViewModelBinding

    // region # UI

    private fun initUI() {
        hideRetryButton()

        requireView().buttons_recycler?.run {
            // Horizontal list of the edit buttons. setHasFixedSize tells RecyclerView that content
            // changes do not alter its own size, and the decoration adds the list_spacing
            // dimension between items.
            setHasFixedSize(true)
            adapter = buttonsAdapter
            layoutManager = LinearLayoutManager(requireContext()).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            addItemDecoration(HorizontalItemDecoration(spacing = this@EditFragment.resources.getDimensionPixelSize(R.dimen.list_spacing)))
        }

        requireView().button_retry_create_mask?.run {
            setOnClickListener {
                // Retry hides itself and restarts the cache lookup; fetchMask shows the loading
                // destination again.
                hideRetryButton()
                fetchMask()
            }
        }

        buttonsAdapter.apply {
            setItems(createButtonsList())
        }

        requireView().loading_progress_bar?.indeterminateDrawable?.run {
            setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
        }
    }

    private fun createButtonsList(): List<BaseButtonItem> {
        val buttonsList = ArrayList<BaseButtonItem>()

        // Each of the four mode buttons opens its panel in the bottom nav host and then sets the
        // edit mode. The editMode observer feeds that mode back into the adapter and the
        // workspace.
        val regularButtons = listOf(
            RegularButtonItem(
                image = R.drawable.ic_backgrounds,
                editMode = EditMode.BACKGROUND,
                description = R.string.backgrounds,
                action = {
                    Navigation.findNavController(requireActivity(), R.id.edit_nav_host_fragment)
                        .navigate(R.id.background_list_fragment)

                    editViewModel.updateEditMode(EditMode.BACKGROUND)
                }
            ),
            RegularButtonItem(
                image = R.drawable.ic_edit,
                editMode = EditMode.BRUSH,
                description = R.string.edit,
                action = {
                    Navigation.findNavController(requireActivity(), R.id.edit_nav_host_fragment)
                        .navigate(R.id.edit_settings_fragment)

                    editViewModel.updateEditMode(EditMode.BRUSH)
                }
            ),
            RegularButtonItem(
                image = R.drawable.ic_person_mask,
                editMode = EditMode.MASK,
                description = R.string.mask_settings,
                action = {
                    Navigation.findNavController(requireActivity(), R.id.edit_nav_host_fragment)
                        .navigate(R.id.mask_settings_fragment)

                    editViewModel.updateEditMode(EditMode.MASK)
                }
            ),
            RegularButtonItem(
                image = R.drawable.ic_aspect_ratio,
                editMode = EditMode.RATIO,
                description = R.string.change_aspect_ratio,
                action = {
                    Navigation.findNavController(requireActivity(), R.id.edit_nav_host_fragment)
                        .navigate(R.id.ratio_fragment)

                    editViewModel.updateEditMode(EditMode.RATIO)
                }
            )
        )
        buttonsList.addAll(regularButtons)

        // Save and Share carry EditMode.NONE because they start an action rather than open a
        // panel. Both call appRateSaveAction and skip starting a save while isLoading is true.
        // Only Save can open the review flow.
        val actionButtons = listOf(
            RegularButtonItem(
                image = R.drawable.ic_save,
                editMode = EditMode.NONE,
                description = R.string.save,
                action = {
                    editViewModel.appRateSaveAction()

                    if (editViewModel.requestAppRate()) {
                        // The review request is asynchronous, so the save below starts without
                        // waiting for it.
                        showAppRateDialog()
                    }

                    if (editViewModel.isLoading.value != true) {
                        startSavingResult(toShare = false)
                    }
                }
            ),
            RegularButtonItem(
                image = R.drawable.ic_share,
                editMode = EditMode.NONE,
                description = R.string.share,
                action = {
                    editViewModel.appRateSaveAction()

                    if (editViewModel.isLoading.value != true) {
                        startSavingResult(toShare = true)
                    }
                }
            )
        )

        buttonsList.addAll(actionButtons)

        return buttonsList
    }

    private fun showAppRateDialog() {
        // On success the ReviewInfo is stored on MainActivity, and if it is non-null the top nav
        // host opens app_rate_fragment. In any other activity the result is discarded.
        reviewManager.requestReviewFlow().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                (activity as? MainActivity)?.run {
                    reviewInfo = task.result
                    reviewInfo?.let {
                        Navigation.findNavController(requireActivity(), R.id.edit_top_nav_host_fragment)
                            .navigate(R.id.app_rate_fragment)
                    }
                }
            } else {
                // Failures are logged only when the exception carries a message.
                task.exception?.let { exception ->
                    val errorMessage = exception.message
                    if (errorMessage != null) logError(exception, errorMessage)
                }
            }
        }
    }

    private fun showRetryButton() {
        requireView().button_retry_create_mask?.show()
    }

    private fun hideRetryButton() {
        requireView().button_retry_create_mask?.hide()
    }

    // endregion UI

    private fun undoDrawingAction() {
        // Undo and clear go straight to the workspace and are skipped when it is absent.
        requireView().workspace_view?.undoDrawingAction()
    }

    private fun clearDrawingActions() {
        requireView().workspace_view?.clearDrawingActions()
    }

    companion object {
        /**
         * Request code given to requestPermissions and matched in onRequestPermissionsResult to
         * recognise the storage permission answer.
         */
        const val PERMISSION_WRITE_STORAGE = 1488
    }

}
