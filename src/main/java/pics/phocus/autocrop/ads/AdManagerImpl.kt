package pics.phocus.autocrop.ads

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.view.View
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import pics.phocus.autocrop.config.Config

/**
 * Nothing is created, loaded or shown when config.isPaid. Between two shown interstitials at least
 * INTERSTITIAL_INTERVAL_MS must pass.
 */
class AdManagerImpl(
    private val context: Context,
    private val config: Config
) : AdManager {

    // One interval back, so the first interstitial may show at once.
    private var lastInterstitialTime = -INTERSTITIAL_INTERVAL_MS

    override fun init() {
        if (!config.isPaid) MobileAds.initialize(context)
    }

    /**
     * The paid build gets a gone, empty view in place of the banner.
     */
    override fun createBannerAd(context: Context): View =
        if (config.isPaid) View(context).apply { visibility = View.GONE } else AdView(context)

    override fun loadBannerAd(adView: View) {
        (adView as? AdView)?.loadAd(AdRequest.Builder().build())
    }

    override fun createInterstitialAd(type: AdInterstitialType): AdInterstitialHolder =
        if (config.isPaid) {
            object : AdInterstitialHolder {
                override fun showAd(activity: Activity) = false
            }
        } else {
            AdInterstitialHolderImpl(this, context, "interstitial_${type.name.lowercase()}")
        }

    override fun canShowInterstitial() =
        !config.isPaid && SystemClock.elapsedRealtime() - lastInterstitialTime >= INTERSTITIAL_INTERVAL_MS

    override fun resetInterstitialTimer() {
        lastInterstitialTime = SystemClock.elapsedRealtime()
    }

    private companion object {
        const val INTERSTITIAL_INTERVAL_MS = 60_000L
    }
}
