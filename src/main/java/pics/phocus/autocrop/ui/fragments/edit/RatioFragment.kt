/*
 * Shows every Ratio value in a horizontal list and passes the one the user picks to a
 * RatioViewModel shared through the grandparent fragment, so other fragments reading it see the
 * choice. The list is filled once the activity is created, and the screen is logged on each
 * resume.
 */
package pics.phocus.autocrop.ui.fragments.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import pics.phocus.autocrop.analytics.AnalyticsManager
import pics.phocus.autocrop.presentation.RatioViewModel
import pics.phocus.autocrop.presentation.edit.Ratio
import pics.phocus.autocrop.ui.R
import pics.phocus.autocrop.ui.fragments.edit.common.HorizontalItemDecoration
import pics.phocus.autocrop.ui.fragments.edit.ratio.RatioAdapter

class RatioFragment : Fragment() {

  private val ratioViewModel: RatioViewModel by sharedViewModel(owner = { ViewModelOwner.fromAny(requireParentFragment().requireParentFragment()) })

  private val analyticsManager: AnalyticsManager by inject()
  /**
   * Built lazily on first use in initUI and reused afterwards; each picked item goes straight to
   * updateRatio.
   */
  private val adapter by lazy { RatioAdapter { ratioViewModel.updateRatio(it) } }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_ratio, container, false)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    initUI()
  }

  private fun initUI() {
    view!!.findViewById<RecyclerView>(R.id.ratio_list).run {
      setHasFixedSize(true)
      adapter = this@RatioFragment.adapter
      layoutManager = LinearLayoutManager(requireContext()).also {
        it.orientation = RecyclerView.HORIZONTAL
      }
      // Spacing comes from the list_spacing dimension, already converted to whole pixels.
      addItemDecoration(HorizontalItemDecoration(this@RatioFragment.resources.getDimensionPixelSize(R.dimen.list_spacing)))
    }
    // The whole enum, in declaration order, is the list content.
    adapter.setItems(Ratio.values().toList())
  }

  override fun onResume() {
    super.onResume()
    analyticsManager.logScreen(this)
  }

}
