/*
 * Koin module exposing two singleton interstitial holders, told apart by the qualifiers
 * "background" and "share", each created by the shared AdManager for its own interstitial type.
 */
package pics.phocus.autocrop.app.di.ads

import org.koin.core.qualifier.named
import org.koin.dsl.module
import pics.phocus.autocrop.ads.AdInterstitialHolder
import pics.phocus.autocrop.ads.AdInterstitialType
import pics.phocus.autocrop.ads.AdManager

val adsModule = module {
    // Lookups must pass this exact qualifier to get this holder.
    single<AdInterstitialHolder>(named("background")) {
        get<AdManager>().createInterstitialAd(AdInterstitialType.BACKGROUND)
    }

    single<AdInterstitialHolder>(named("share")) {
        get<AdManager>().createInterstitialAd(AdInterstitialType.SHARE)
    }
}
