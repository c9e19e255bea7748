/*
 * Lets the user adjust a mask's size offset and blur radius with two seek bars kept in step with a
 * MaskSettingsViewModel shared through the grandparent fragment. View-model values reach the bars
 * through LiveData observers registered at attach time. User drags go back through the update
 * methods, and only user-made changes are sent, so the two directions never feed each other.
 */
package pics.phocus.autocrop.ui.fragments.edit

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import pics.phocus.autocrop.analytics.AnalyticsManager
import pics.phocus.autocrop.presentation.MaskSettingsViewModel
import pics.phocus.autocrop.ui.R

class MaskSettingsFragment : Fragment() {

  /**
   * Scoped to the grandparent fragment, so fragments under the same grandparent share these
   * settings; requireParentFragment throws if either level is missing.
   */
  private val maskSettingsViewModel: MaskSettingsViewModel by sharedViewModel(owner = { ViewModelOwner.fromAny(requireParentFragment().requireParentFragment()) })

  private val analyticsManager: AnalyticsManager by inject()

  override fun onAttach(context: Context) {
    // With this fragment as lifecycle owner, values arrive only once it is started, when the view
    // the observers write to exists.
    bindMaskSettingsViewModel()
    super.onAttach(context)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_mask_settings, container, false)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    initUI()
  }

  private fun initUI() {
    view!!.findViewById<AppCompatSeekBar>(R.id.seekbar_size_offset).run {
      initSeekbar(this) { percent -> maskSettingsViewModel.updateSizeOffsetPercent(percent) }
    }
    view!!.findViewById<AppCompatSeekBar>(R.id.seekbar_blur_radius).run {
      initSeekbar(this) { percent -> maskSettingsViewModel.updateBlurRadiusPercent(percent) }
    }
  }

  private fun bindMaskSettingsViewModel() {
    maskSettingsViewModel.blurRadiusPercent.run {
      // Clearing first keeps one observer per fragment if onAttach runs again.
      removeObservers(this@MaskSettingsFragment)
      observe(this@MaskSettingsFragment, Observer { percent ->
        view!!.findViewById<AppCompatSeekBar>(R.id.seekbar_blur_radius).progress = percent
      })
    }
    maskSettingsViewModel.sizeOffsetPercent.run {
      removeObservers(this@MaskSettingsFragment)
      observe(this@MaskSettingsFragment, Observer { percent ->
        view!!.findViewById<AppCompatSeekBar>(R.id.seekbar_size_offset).progress = percent
      })
    }
  }

  private fun initSeekbar(seekBar: AppCompatSeekBar, onProgressChanged: (percent: Int) -> Unit) {
    // Track and thumb get the same tint; SRC_IN keeps each drawable's shape.
    seekBar.progressDrawable.setColorFilter(requireContext().resources.getColor(R.color.colorTextOnSecondary), PorterDuff.Mode.SRC_IN)
    seekBar.thumb.setColorFilter(requireContext().resources.getColor(R.color.colorTextOnSecondary), PorterDuff.Mode.SRC_IN)
    seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
      // Progress set by an observer arrives with fromUser false, so filtering on it stops a
      // view-model value being echoed straight back.
      override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) { if (fromUser) onProgressChanged(progress) }
      override fun onStartTrackingTouch(seekBar: SeekBar?) {
      }

      override fun onStopTrackingTouch(seekBar: SeekBar?) {
      }
    })
  }

  override fun onResume() {
    super.onResume()
    analyticsManager.logScreen(this)
  }

}
