// Stand-in for the ad service SDK, which is not served: nothing is requested, loaded or shown.
@file:Suppress("UNUSED_PARAMETER")

package com.google.android.gms.ads

import android.content.Context
import android.view.View

object MobileAds {
    fun initialize(context: Context) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError(val code: Int, val message: String)

/** A banner that stays empty; it measures to its minimum size. */
class AdView(context: Context) : View(context) {

    fun loadAd(request: AdRequest) {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = setMeasuredDimension(
        resolveSize(suggestedMinimumWidth, widthMeasureSpec),
        resolveSize(suggestedMinimumHeight, heightMeasureSpec)
    )
}
