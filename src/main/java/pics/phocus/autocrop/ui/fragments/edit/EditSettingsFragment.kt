/*
 * Drives the brush controls of the edit screen: an eraser toggle, clear, undo and a brush size
 * slider, all acting on an EditSettingsViewModel shared with the grandparent fragment. User
 * actions flow one way into the view model. The view model's eraserMode and brushSizePercent
 * LiveData flow back to animate the eraser button and position the slider. Observers are bound in
 * onAttach, before the view exists, and listeners are set once the activity is created. The slider
 * listener ignores changes the user did not make, so the two directions do not feed each other.
 */
package pics.phocus.autocrop.ui.fragments.edit

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import pics.phocus.autocrop.analytics.AnalyticsManager
import pics.phocus.autocrop.presentation.EditSettingsViewModel
import pics.phocus.autocrop.ui.R

class EditSettingsFragment : Fragment() {

    private val analyticsManager by inject<AnalyticsManager>()

    /**
     * The owner is the grandparent fragment, so fragments that resolve the view model through that
     * same grandparent share one instance.
     */
    private val editSettingsViewModel by sharedViewModel<EditSettingsViewModel>(owner = { ViewModelOwner.fromAny(requireParentFragment().requireParentFragment()) })

    override fun onAttach(context: Context) {
        bindEditSettingsViewModel()
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_edit_settings,
            container,
            false
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initUI()
    }

    private fun initUI() {
        view!!.findViewById<AppCompatImageButton>(R.id.button_eraser)
            .setOnClickListener {
                editSettingsViewModel.toggleEraserMode()
            }

        view!!.findViewById<AppCompatImageButton>(R.id.button_clear)
            .setOnClickListener {
                editSettingsViewModel.clearDrawingActions()
            }

        view!!.findViewById<AppCompatImageButton>(R.id.button_undo)
            .setOnClickListener {
                editSettingsViewModel.undoDrawingAction()
            }

        // SRC_IN keeps each drawable's shape but paints it in colorTextOnSecondary; the track and
        // the thumb are tinted separately because they are separate drawables.
        view!!.findViewById<AppCompatSeekBar>(R.id.seekbar_brush_size)
            .progressDrawable
            .setColorFilter(
                requireContext().resources.getColor(R.color.colorTextOnSecondary),
                PorterDuff.Mode.SRC_IN
            )

        view!!.findViewById<AppCompatSeekBar>(R.id.seekbar_brush_size)
            .thumb
            .setColorFilter(
                requireContext().resources.getColor(R.color.colorTextOnSecondary),
                PorterDuff.Mode.SRC_IN
            )

        view!!.findViewById<AppCompatSeekBar>(R.id.seekbar_brush_size)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Only user drags are forwarded; when the brushSizePercent observer sets
                    // progress, fromUser is false, so the value is not pushed back into the view
                    // model.
                    if (fromUser) {
                        editSettingsViewModel.updateBrushSizePercent(progress)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}

            })
    }

    private fun bindEditSettingsViewModel() {
        // Removing existing observers first keeps a repeated onAttach from stacking a second
        // observer on the same LiveData.
        editSettingsViewModel.eraserMode.removeObservers(this)
        editSettingsViewModel.eraserMode.observe(this, Observer {
            if (it) {

                // Turning eraser mode on rotates the button half a turn about its centre over 250
                // ms, and fillAfter keeps it at 180 degrees after the animation ends.
                view!!.findViewById<AppCompatImageButton>(R.id.button_eraser)
                    .startAnimation(
                        RotateAnimation(
                            0f,
                            180f,
                            Animation.RELATIVE_TO_SELF,
                            0.5f,
                            Animation.RELATIVE_TO_SELF,
                            0.5f
                        ).apply {
                            duration = 250
                            fillAfter = true
                        }
                    )

                view!!.findViewById<AppCompatImageButton>(R.id.button_eraser)
                    .setColorFilter(requireContext().resources.getColor(R.color.colorPrimaryDark))
            } else {

                // Turning eraser mode off runs the reverse rotation, from 180 back to 0, and then
                // restores the white tint.
                view!!.findViewById<AppCompatImageButton>(R.id.button_eraser)
                    .startAnimation(
                        RotateAnimation(
                            180f,
                            0f,
                            Animation.RELATIVE_TO_SELF,
                            0.5f,
                            Animation.RELATIVE_TO_SELF,
                            0.5f
                        ).apply {
                            duration = 250
                            fillAfter = true
                        }
                    )

                view!!.findViewById<AppCompatImageButton>(R.id.button_eraser)
                    .setColorFilter(Color.WHITE)
            }
        })

        editSettingsViewModel.brushSizePercent.removeObservers(this)
        editSettingsViewModel.brushSizePercent.observe(this, Observer {

            // Setting progress here triggers onProgressChanged with fromUser false, which the
            // listener drops.
            view!!.findViewById<AppCompatSeekBar>(R.id.seekbar_brush_size).progress = it
        })
    }

    override fun onResume() {
        super.onResume()
        analyticsManager.logScreen(this)
    }
}
