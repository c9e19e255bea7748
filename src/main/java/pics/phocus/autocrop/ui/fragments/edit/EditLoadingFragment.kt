/*
 * Shows a loading screen while a mask is being built. It copies the progress value of an
 * EditViewModel, shared with its grandparent fragment, onto a HorizontalProgressBar. Its cancel
 * action leaves the screen and tells the view model to reset the mask and stop loading. The
 * observer is bound in onAttach, before the view exists, and the click listener is set only once
 * the activity is created.
 */
package pics.phocus.autocrop.ui.fragments.edit

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import pics.phocus.autocrop.analytics.AnalyticsManager
import pics.phocus.autocrop.presentation.EditViewModel
import pics.phocus.autocrop.ui.R
import pics.phocus.autocrop.ui.views.HorizontalProgressBar

class EditLoadingFragment : Fragment() {

    private val analyticsManager by inject<AnalyticsManager>()
    /**
     * The owner is the grandparent fragment, so fragments that resolve the view model through that
     * same grandparent share one EditViewModel instance.
     */
    private val editViewModel by sharedViewModel<EditViewModel>(owner = { ViewModelOwner.fromAny(requireParentFragment().requireParentFragment()) })

    override fun onAttach(context: Context) {
        bindEditViewModel()
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_edit_loading,
            container,
            false
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initUI()
    }

    private fun initUI() {
        view!!.findViewById<HorizontalProgressBar>(R.id.progress_layout)
            .setOnClickCancelListener {
                // This navigates away first, then resets the mask and cancels the loading.
                hide()
                editViewModel.resetMask()
                editViewModel.cancelMaskLoading()
            }
    }

    private fun hide() {
        Navigation.findNavController(
            requireActivity(),
            R.id.edit_top_nav_host_fragment
        ).navigate(R.id.empty_fragment)
    }

    private fun bindEditViewModel() {
        // Clearing earlier observers for this owner keeps a repeated onAttach from adding a second
        // observer that would set the progress twice.
        editViewModel.progress.removeObservers(this)
        editViewModel.progress.observe(this, Observer {
            // LiveData only delivers once this fragment is started, which comes after
            // onCreateView, so the view is already there.
            view!!.findViewById<HorizontalProgressBar>(R.id.progress_layout).setProgress(it)
        })
    }

    override fun onResume() {
        super.onResume()
        analyticsManager.logScreen(this)
    }
}
