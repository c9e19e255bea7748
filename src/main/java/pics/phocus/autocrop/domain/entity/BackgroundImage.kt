/*
 * Pairs an id with full and thumbnail URLs and optional resource ids for each.
 */
package pics.phocus.autocrop.domain.entity

data class BackgroundImage(
    val id: Int,
    val url: String,
    val thumbUrl: String,
    val resId: Int? = null,
    val thumbResId: Int? = null
)
