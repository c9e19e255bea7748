// Stand-in for the ad service SDK, which is not served: no interstitial ever loads; load reports
// a LoadAdError to its callback at once.
@file:Suppress("UNUSED_PARAMETER")

package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError

abstract class InterstitialAd {

    abstract fun show(activity: Activity)

    companion object {
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: InterstitialAdLoadCallback) =
            loadCallback.onAdFailedToLoad(LoadAdError(NO_FILL, "No ads in this build"))

        private const val NO_FILL = 3
    }
}

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(ad: InterstitialAd) {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}
