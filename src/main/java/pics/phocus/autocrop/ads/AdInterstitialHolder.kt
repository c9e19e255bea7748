/*
 * Contract for showing a preloaded interstitial; reports whether it showed.
 */
package pics.phocus.autocrop.ads

import android.app.Activity

interface AdInterstitialHolder {
    fun showAd(activity: Activity): Boolean
}
