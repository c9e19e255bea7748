/*
 * Holds at most one loaded Google Mobile Ads interstitial for one ad unit and shows it on request.
 * A load starts on construction and again after each show. The load callback fills or clears the
 * shared field, and AdManager decides whether a loaded ad may show.
 */
package pics.phocus.autocrop.ads

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class AdInterstitialHolderImpl(
        private val adManager: AdManager,
        private val context: Context,
        private val adUnitId: String
): AdInterstitialHolder {

    /**
     * Set asynchronously by the load callback; null means nothing is ready to show.
     */
    private var interstitialAd: InterstitialAd? = null

    init {
        loadAd()
    }

    private fun loadAd() {
        InterstitialAd.load(
                context,
                adUnitId,
                AdRequest.Builder().build(),
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        // A failed load leaves the holder empty, and only init or a successful
                        // show starts a new load, so showAd keeps returning false.
                        interstitialAd = null
                    }

                    override fun onAdLoaded(ad: InterstitialAd) {
                        interstitialAd = ad
                    }
                })
    }

    override fun showAd(activity: Activity): Boolean {
        // An ad must be loaded and AdManager must allow an interstitial right now.
        if (interstitialAd != null && adManager.canShowInterstitial()) {
            interstitialAd?.show(activity)
            // An interstitial shows once, so the next one is loaded in its place.
            interstitialAd = null
            loadAd()
            // The shared timer restarts only when an ad was actually shown.
            adManager.resetInterstitialTimer()
            return true
        }
        return false
    }

}
