/*
 * Ad contract: banner views are created then loaded, and interstitial holders are built per type,
 * gated by a shared timer.
 */
package pics.phocus.autocrop.ads

import android.content.Context
import android.view.View

interface AdManager {

    fun init()
    fun createBannerAd(context: Context): View
    fun loadBannerAd(adView: View)
    fun createInterstitialAd(type: AdInterstitialType): AdInterstitialHolder
    fun canShowInterstitial(): Boolean
    fun resetInterstitialTimer()

}
