/*
 * Hosts the navigation graph, a toolbar shown only on the crop screen, and an optional banner ad
 * laid out below the nav host. On creation it registers observers on the shared source view model
 * and then asks it whether an update is needed. A true answer sends the user to the config screen,
 * while a false one reads an ACTION_SEND intent and hands its image URI to the view model. When
 * the view model signals that the source image was saved, the activity navigates to the crop
 * screen and reloads the banner.
 */
package pics.phocus.autocrop.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.customview.widget.Openable
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import androidx.navigation.ui.NavigationUI
import com.google.android.play.core.review.ReviewInfo
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import pics.phocus.autocrop.R
import pics.phocus.autocrop.ads.AdManager
import pics.phocus.autocrop.presentation.SourceViewModel

@Suppress("UNUSED_ANONYMOUS_PARAMETER")
class MainActivity : AppCompatActivity() {

    private val sourceViewModel: SourceViewModel by viewModel()
    /**
     * Assigned in setupNavController; any read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var navController: NavController
    private val adManager: AdManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // Must run before the observers below, since their callbacks navigate through
        // navController.
        setupNavController()

        loadBannerAd()

        // The root layout is made visible only once the update check answers; popUpTo on
        // config_fragment, inclusive, removes any earlier copy from the back stack so repeated
        // answers do not stack it.
        sourceViewModel.isNeededUpdate.observe(this, {
            findViewById<ConstraintLayout>(R.id.root_layout).visibility = View.VISIBLE
            if (it) {
                val navOptions =
                    NavOptions.Builder().setPopUpTo(R.id.config_fragment, true).build()
                navController.navigate(R.id.config_fragment, null, navOptions)
            } else {
                processIncomingIntent()
            }
        })
        sourceViewModel.sourceImageSavedAction.run {
            // Clears observers this activity already registered, so each emission triggers
            // navigateToCrop once.
            removeObservers(this@MainActivity)
            observe(this@MainActivity, {
                navigateToCrop()
            })
        }

        // Called last so both observers are in place before any result is delivered.
        sourceViewModel.checkIsNeededUpdate()
    }

    private fun loadBannerAd() {
        // When no banner is created, the layout is left untouched.
        val adView = adManager.createBannerAd(this) ?: return
        // A generated id lets the nav host constrain its bottom edge to the ad's top.
        adView.id = View.generateViewId()
        adView.minimumHeight = resources.getDimensionPixelSize(R.dimen.ad_min_height)

        val layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        // Falls back to UNSET when the nav host has no view yet; the !! throws if the fragment is
        // absent.
        layoutParams.topToBottom =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.view?.id ?: ConstraintLayout.LayoutParams.UNSET
        layoutParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.default_margin)

        findViewById<ConstraintLayout>(R.id.root_layout).addView(adView, layoutParams)

        // The nav host's bottom is tied to the ad's top, and the ad's top to the host's bottom, so
        // the two stack vertically with a default margin between them.
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.view?.run {
            val params =
                supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.view?.layoutParams as? ConstraintLayout.LayoutParams
            params?.run {
                bottomToTop = adView.id
                bottomMargin = this@MainActivity.resources.getDimensionPixelSize(R.dimen.default_margin)
            }
            this.layoutParams = params
        }

        // Forces a pass so the new constraints take effect.
        findViewById<ConstraintLayout>(R.id.root_layout).requestLayout()
        adManager.loadBannerAd(adView)
        // Kept so navigateToCrop can reload the same banner later.
        mAdBanner = adView
    }

    override fun onSupportNavigateUp(): Boolean {
        // No drawer is passed, so Up only moves back through the graph.
        return NavigationUI.navigateUp(navController, null as Openable?)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // super receives a fresh Bundle rather than outState, so nothing the superclass saves,
        // fragment state included, is written into outState.
        super.onSaveInstanceState(Bundle())
    }

    private fun setupNavController() {
        navController =
            Navigation.findNavController(
                this,
                R.id.nav_host_fragment
            )
        // Only the crop destination shows the toolbar and sets its title; every other destination
        // hides it.
        navController.addOnDestinationChangedListener { controller, destination, arguments ->
            when (destination.id) {
                R.id.gallery_fragment -> findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
                R.id.crop_fragment -> {
                    findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
                    supportActionBar?.title = getString(R.string.crop_title)
                }
                R.id.edit_fragment -> findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
                else -> findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
            }
        }
    }

    /**
     * Only ACTION_SEND is handled; intents with any other action are ignored.
     */
    private fun processIncomingIntent() {
        intent?.run {
            if (action == Intent.ACTION_SEND) {
                var incomingUri: Uri? = null
                try {
                    // An empty ClipData makes getItemAt(0) throw, which is swallowed here and
                    // leaves the URI null.
                    clipData?.getItemAt(0)?.let { incomingUri = it.uri }
                } catch (e: Exception) {
                }
                // A missing URI, whether there was no clip data or the read failed, ends in the
                // error toast.
                incomingUri?.let {
                    saveSourceImageUri(it)
                } ?: run {
                    Toast.makeText(
                        this@MainActivity,
                        "Cannot load this image!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    private fun saveSourceImageUri(sourceImageUri: Uri) {
        sourceViewModel.saveSourceImageUri(sourceImageUri)
    }

    private fun navigateToCrop() {
        // The action is defined only from the gallery destination; from elsewhere it throws
        // IllegalArgumentException and the fallback navigates to the crop destination directly.
        try {
            navController.navigate(
                R.id.action_gallery_fragment_to_crop_fragment
            )
        } catch (e: IllegalArgumentException) {
            navController.navigate(R.id.crop_fragment)
        }

        // Reloads the banner after each move to crop, when one exists.
        mAdBanner?.let {
            adManager.loadBannerAd(it)
        }
    }

    var reviewInfo: ReviewInfo? = null
    /**
     * Stays null when createBannerAd returned null.
     */
    private var mAdBanner: View? = null
}
