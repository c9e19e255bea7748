/*
 * Shows a horizontal list of background images for the edit screen, whose adapter and scroll state
 * live in a view model scoped to the grandparent fragment. When attached, the fragment observes
 * the view model's covers. The first emission fills the adapter with a clear item, a gallery item
 * and one expandable group per cover, whose child pictures set the current background. Scroll
 * position is saved to the view model on pause and restored both when the list is built and when
 * covers emit again. An image picked from an external gallery is inserted after the two fixed
 * items and selected at once.
 */
package pics.phocus.autocrop.ui.fragments.edit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xwray.groupie.ExpandableGroup
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.qualifier.named
import pics.phocus.autocrop.ui.R
import pics.phocus.autocrop.ads.AdInterstitialHolder
import pics.phocus.autocrop.analytics.AnalyticsManager
import pics.phocus.autocrop.domain.entity.BackgroundImage
import pics.phocus.autocrop.images.ImageDisplayer
import pics.phocus.autocrop.logging.logDebug
import pics.phocus.autocrop.presentation.BackgroundImageViewModel
import pics.phocus.autocrop.presentation.model.Expandable
import pics.phocus.autocrop.ui.fragments.edit.backgrounds.ClearBackgroundItem
import pics.phocus.autocrop.ui.fragments.edit.backgrounds.CoverPictureItem
import pics.phocus.autocrop.ui.fragments.edit.backgrounds.GetFromGalleryItem
import pics.phocus.autocrop.ui.fragments.edit.backgrounds.PictureItem
import pics.phocus.autocrop.ui.fragments.edit.common.HorizontalItemDecoration

class BackgroundListFragment : Fragment() {

    private val adInterstitialBackground: AdInterstitialHolder by inject(named("background"))
    /**
     * The owner is the parent fragment's parent, so the adapter and saved scroll state outlive
     * this fragment's view. The fragment must be nested two levels deep, or requireParentFragment
     * throws.
     */
    private val backgroundImageViewModel: BackgroundImageViewModel by sharedViewModel(owner = { ViewModelOwner.fromAny(requireParentFragment().requireParentFragment()) })
    private val analyticsManager: AnalyticsManager by inject()
    private val imageDisplayer: ImageDisplayer by inject()

    override fun onAttach(context: Context) {
        // The observer is registered before super.onAttach, with this fragment as the lifecycle
        // owner.
        bindViewModels()
        super.onAttach(context)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_background_list, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initUI()
    }

    private fun initUI() {
        // Runs from onActivityCreated, which comes after onCreateView, so the view exists here.
        val listView = view!!.findViewById<RecyclerView>(R.id.background_list).apply {
            setHasFixedSize(true)
            adapter = backgroundImageViewModel.adapter
        }

        val linearLayoutManager = LinearLayoutManager(requireContext()).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }

        // State is restored on the layout manager before it is attached to the list. The cast in
        // the log message throws if the saved state is not a LinearLayoutManager.SavedState.
        backgroundImageViewModel.recyclerViewState.value?.let {
            logDebug("Try to restore state ${it as LinearLayoutManager.SavedState}")
            linearLayoutManager.onRestoreInstanceState(it)
        }

        listView.layoutManager = linearLayoutManager

        val spacingInPixels = resources.getDimensionPixelSize(R.dimen.list_spacing)
        listView.addItemDecoration(HorizontalItemDecoration(spacingInPixels))
    }

    private fun bindViewModels() = with(backgroundImageViewModel) {
        // Dropping earlier observers first keeps a repeated onAttach on the same instance from
        // stacking duplicate callbacks.
        covers.removeObservers(this@BackgroundListFragment)
        covers.observe(this@BackgroundListFragment, Observer { items ->
            if (!backgroundImageViewModel.isInitialized()) {
                // These two fixed items take adapter positions 0 and 1, which
                // BACKGROUND_PICTURE_START_POSITION relies on.
                backgroundImageViewModel.addItem(ClearBackgroundItem { clearBackgroundImage() })
                backgroundImageViewModel.addItem(GetFromGalleryItem { openExternalGallery() })

                val groups = items.map { item ->
                    ExpandableGroup(CoverPictureItem(imageDisplayer, item, ::onClickCoverItem)).apply {
                        addAll(item.urls.map { child ->
                            PictureItem(imageDisplayer, child) { image ->
                                logDebug("Click picture item $image")
                                // The interstitial is requested before the background changes.
                                adInterstitialBackground.showAd(requireActivity())
                                this@BackgroundListFragment.setCurrentBackgroundImage(image)
                            }
                        })
                    }
                }
                backgroundImageViewModel.addItems(groups)
            }

            // Restoring after the items are added lets the saved position point into a populated
            // list.
            backgroundImageViewModel.recyclerViewState.value?.let {
                logDebug("Try to restore state $it")
                val recyclerView = view!!.findViewById<RecyclerView>(R.id.background_list)
                recyclerView?.layoutManager?.onRestoreInstanceState(it)
            }
        })
    }

    /**
     * It expands or collapses tapped item among another second level items which have the same parent.
     *
     * @param position an item position
     * @param itemGroup a cover's collection which is needed for expanding or collapsing
     * @param coverItem the tapped cover item
     */
    private fun onClickCoverItem(
            position: Int,
            coverItem: CoverPictureItem,
            itemGroup: Expandable
    ) {
        logDebug("Click cover picture item $position")
        // The view model toggles the tapped group first. It then collapses every other group, so
        // at most the tapped one stays expanded.
        backgroundImageViewModel.onClickCover(position, coverItem.coverImage, itemGroup)
        backgroundImageViewModel.collapseAllGroupsExcept(position)
    }

    override fun onResume() {
        super.onResume()
        analyticsManager.logScreen(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for other requests, or cancelled picks, are passed on to the superclass.
        if (requestCode == REQUEST_GET_BACKGROUND_IMAGE && resultCode == Activity.RESULT_OK) {
            data?.data?.let { uri ->
                val backgroundImage = BackgroundImage(
                        -1,
                        uri.toString(),
                        uri.toString()
                )
                val pictureItem = PictureItem(imageDisplayer, backgroundImage) { image ->
                    adInterstitialBackground.showAd(requireActivity())
                    setCurrentBackgroundImage(image)
                }

                // Inserting at position 2 places the picture right after the clear item (0) and
                // the gallery item (1). The picture is then selected without a tap.
                backgroundImageViewModel.addItem(pictureItem, BACKGROUND_PICTURE_START_POSITION)
                setCurrentBackgroundImage(pictureItem.image)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * It processes image clicking logic.
     *
     * @param backgroundImage a background image
     */
    private fun setCurrentBackgroundImage(backgroundImage: BackgroundImage) {
        backgroundImageViewModel.setCurrentBackgroundImage(backgroundImage)
    }

    /**
     * It processes removing background logic.
     */
    private fun clearBackgroundImage() {
        backgroundImageViewModel.clearCurrentBackgroundImage()
    }

    /**
     * It allows you to get a picture from an external picture gallery.
     */
    private fun openExternalGallery() {
        Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "image/*"
        }.let { startActivityForResult(it, REQUEST_GET_BACKGROUND_IMAGE) }
    }

    override fun onPause() {
        super.onPause()

        // Saving on pause lets initUI or the covers observer restore the scroll position when the
        // view is rebuilt.
        val state = view!!.findViewById<RecyclerView>(R.id.background_list)
                ?.layoutManager
                ?.onSaveInstanceState()
        logDebug("Try to save state $state")
        backgroundImageViewModel.saveRecyclerViewState(state)
    }

    companion object {
        /**
         * This code tags the gallery request from openExternalGallery so that onActivityResult can
         * recognise its result.
         */
        const val REQUEST_GET_BACKGROUND_IMAGE = 228
        private const val BACKGROUND_PICTURE_START_POSITION = 2
    }
}
