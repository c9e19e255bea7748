/*
 * Names the two kinds of interstitial that AdManager can create.
 */
package pics.phocus.autocrop.ads

enum class AdInterstitialType {
    BACKGROUND, SHARE
}
