/*
 * Runs a small rating prompt inside the edit screen. It opens on a yes/no question, then switches
 * to either a please-rate step or a feedback input. Each step first hides every prompt view and
 * then shows only its own. Button taps are logged as analytics events. The feedback input, a sent
 * message and a finished review flow call forbidAppRate on the shared EditViewModel, and ending
 * the prompt navigates the edit top nav host to the empty fragment.
 */
package pics.phocus.autocrop.ui.fragments.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.play.core.review.ReviewManager
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import pics.phocus.autocrop.analytics.AnalyticsEvent
import pics.phocus.autocrop.analytics.AnalyticsManager
import pics.phocus.autocrop.config.Config
import pics.phocus.autocrop.logging.logDebug
import pics.phocus.autocrop.presentation.EditViewModel
import pics.phocus.autocrop.ui.MainActivity
import pics.phocus.autocrop.ui.R

class AppRateFragment : Fragment() {
    // Shared with the grandparent fragment's view model store
    private val editViewModel: EditViewModel by sharedViewModel(owner = {
        ViewModelOwner.fromAny(requireParentFragment().requireParentFragment())
    })
    /**
     * Takes the events and screens logged by every button handler and by onResume.
     */
    private val analyticsManager: AnalyticsManager by inject()
    /**
     * Used only by goToGooglePlay, together with the reviewInfo held by MainActivity.
     */
    private val reviewManager: ReviewManager by inject()
    private val config: Config by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_app_rate, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The setup runs here, after the view exists, because every step calls requireView and
        // would throw before onCreateView returns.
        initUI()
    }

    private fun initUI() {
        // The yes/no question is shown first.
        showAppRateText()
        requireView().findViewById<MaterialButton>(R.id.button_yes)
            .setOnClickListener {
                analyticsManager.logEvent(AnalyticsEvent.APP_RATE_GOOD_RATE)
                showPleaseRate()
            }
        requireView().findViewById<MaterialButton>(R.id.button_no)
            .setOnClickListener {
                analyticsManager.logEvent(AnalyticsEvent.APP_RATE_BAD_RATE)
                showWhatIsWrong()
            }
        requireView().findViewById<AppCompatImageButton>(R.id.button_send)
            .setOnClickListener {
                sendReview()
            }
        requireView().findViewById<MaterialButton>(R.id.button_rate)
            .setOnClickListener {
                analyticsManager.logEvent(AnalyticsEvent.APP_RATE_GO_TO_GOOGLE_PLAY)
                goToGooglePlay()
            }
        requireView().findViewById<AppCompatImageButton>(R.id.button_close)
            .setOnClickListener {
                analyticsManager.logEvent(AnalyticsEvent.APP_RATE_CLOSE_DIALOG)
                hide()
            }
    }

    private fun showAppRateText() {
        // Starting from a fully hidden state means each step only lists the views it shows, not
        // the ones it must hide.
        hideAllElements()
        requireView().findViewById<AppCompatTextView>(R.id.app_rate_text).visibility = View.VISIBLE
        requireView().findViewById<MaterialButton>(R.id.button_yes).visibility = View.VISIBLE
        requireView().findViewById<MaterialButton>(R.id.button_no).visibility = View.VISIBLE
    }

    private fun showPleaseRate() {
        hideAllElements()
        requireView().findViewById<AppCompatTextView>(R.id.please_rate_text).visibility = View.VISIBLE
        requireView().findViewById<MaterialButton>(R.id.button_rate).visibility = View.VISIBLE
    }

    private fun showWhatIsWrong() {
        hideAllElements()
        requireView().findViewById<TextInputLayout>(R.id.what_is_wrong_input).visibility = View.VISIBLE
        // Clearing the field means the input always opens empty, even if text was left from an
        // earlier visit.
        requireView().findViewById<TextInputEditText>(R.id.what_is_wrong_input_edit_text).setText("")
        requireView().findViewById<AppCompatTextView>(R.id.what_is_wrong_text).visibility = View.VISIBLE
        requireView().findViewById<AppCompatImageButton>(R.id.button_send).visibility = View.VISIBLE
        // This is already called when the user answers no, so that path reaches forbidAppRate even
        // if the user closes the prompt without sending.
        editViewModel.forbidAppRate()
    }

    /**
     * Lists the views of all three steps. A view added to the layout must also be hidden here, or
     * it stays visible in the other steps.
     */
    private fun hideAllElements() {
        requireView().findViewById<AppCompatTextView>(R.id.app_rate_text).visibility = View.GONE
        requireView().findViewById<MaterialButton>(R.id.button_yes).visibility = View.GONE
        requireView().findViewById<MaterialButton>(R.id.button_no).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.please_rate_text).visibility = View.GONE
        requireView().findViewById<MaterialButton>(R.id.button_rate).visibility = View.GONE
        requireView().findViewById<TextInputLayout>(R.id.what_is_wrong_input).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.what_is_wrong_text).visibility = View.GONE
        requireView().findViewById<AppCompatImageButton>(R.id.button_send).visibility = View.GONE
    }

    private fun sendReview() {
        // A null text skips only the analytics event. An empty field still logs an empty message.
        // In both cases the toast, forbidAppRate and hide still run.
        requireView().findViewById<TextInputEditText>(R.id.what_is_wrong_input_edit_text).text?.let {
            analyticsManager.logEvent(AnalyticsEvent.APP_RATE_BAD_REVIEW, mapOf("message" to it.toString()))
        }
        Toast.makeText(requireContext(), getString(R.string.thank_you_text), Toast.LENGTH_SHORT).show()
        editViewModel.forbidAppRate()
        hide()
    }

    private fun goToGooglePlay() {
        // If the host is not MainActivity or it has no reviewInfo, this returns with nothing shown
        // or logged, and the please-rate step stays on screen.
        val reviewInfo = (activity as? MainActivity)?.reviewInfo ?: return
        val flow = reviewManager.launchReviewFlow(requireActivity(), reviewInfo)
        // The listener runs whether the flow succeeded or failed, so the prompt is forbidden and
        // dismissed either way.
        flow.addOnCompleteListener {
            logDebug("Flow is successful: ${it.isSuccessful}")
            editViewModel.forbidAppRate()
            hide()
        }
    }

    private fun hide() {
        // Looks up the nav host by its id in the activity rather than this fragment's own
        // controller. It throws if that host is not in the activity's views.
        val navController = Navigation.findNavController(requireActivity(), R.id.edit_top_nav_host_fragment)
        navController.navigate(R.id.empty_fragment)
    }

    override fun onResume() {
        super.onResume()
        // Logs this screen on every resume, not just on first display.
        analyticsManager.logScreen(this)
    }
}
